/*
 * Turns each App in the activity's apps list into an adc_featured_view row. Title and slogan are
 * set directly, and the icon goes through an ImageLoader that fetches it off the UI thread into
 * its file cache.
 */
package com.ixnotro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotro.images.ImageLoader;
import com.ixnotro.utils.App;

/** The rows of MoreAppsListActivity (icon, title, slogan), backed by the activity's own apps list. */
public class AppsListAdapter extends ArrayAdapter<App> {
	private final ImageLoader imageLoader;

	@SuppressWarnings("unchecked")
	public AppsListAdapter(Context context, MoreAppsListActivity activity) {
		// ArrayAdapter keeps the list it is given, so the adapter's clear and addAll in
		// AppsDownloaderTask change activity.apps itself.
		super(context, R.layout.adc_featured_view, activity.apps);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as is; displayImage re-tags its icon view, so an older download
		// cannot land on it.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.adc_featured_view, parent, false);

		App app = getItem(position);
		((TextView) row.findViewById(R.id.featuredTitle)).setText(app.getName());
		((TextView) row.findViewById(R.id.featuredSlogan)).setText(app.getSlogan());
		imageLoader.displayImage(app.getImageUrl(), (ImageView) row.findViewById(R.id.featuredImage));
		return row;
	}
}
