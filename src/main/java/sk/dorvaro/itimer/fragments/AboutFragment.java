/*
 * Builds the about view from resources and from the static helpers of the legacy AboutActivity.
 * The version label, about text and change log are filled once in onCreateView. The three buttons
 * call AboutActivity's helpers for the homepage, mail and Facebook, and the title is set in
 * onAttach.
 */
package sk.dorvaro.itimer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.AboutActivity;

/**
 * The about screen of the drawer UI: version, about text, change log and the links of the legacy about screen.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_about, container, false);
		// Kept final so the click listeners below can use it.
		final Context context = getActivity();
		((TextView) root.findViewById(R.id.t_version)).setText(getString(R.string.about_version, AboutActivity.getVersionName(context)));
		((TextView) root.findViewById(R.id.t_about)).setText(getResources().getText(R.string.about_text));
		((TextView) root.findViewById(R.id.t_change_log_data)).setText(AboutActivity.getArrayAsString(context, R.array.change_log_data, true));
		root.findViewById(R.id.b_homepage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.moreApps(context);
			}
		});
		root.findViewById(R.id.b_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.mailme(context);
			}
		});
		root.findViewById(R.id.b_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.goToFacebook(context);
			}
		});
		return root;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before the views exist, so the activity title changes as soon as the
		// fragment is attached.
		getActivity().setTitle(R.string.title_about);
	}
}
