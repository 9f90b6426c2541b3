/*
 * Custom layout banner advertising one featured app with its title, slogan and image, hidden until
 * an app is found. The constructor inflates the layout and starts FeaturedAppsDownloaderTask. Its
 * background step stores the first featured app from AdManager in the view's app field, and its
 * post-execute step fills the views and shows the banner on the UI thread. A tap reports the click
 * and opens the app's store page.
 */
package com.ixnotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotro.images.ImageLoader;
import com.ixnotro.utils.App;
import com.ixnotro.utils.IConstants;
import com.ixnotro.utils.Utils;

import java.util.List;

public class FeatureView extends RelativeLayout{
	
	RelativeLayout layout = null;
	TextView sloganView;
	TextView titleView;
	ImageView image;
	AdManager adManager;
	Context context;
	App app;
	ImageLoader imageLoader;
	
	private View rootView;

	public FeatureView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		adManager = AdManager.getInstance(context);
		imageLoader = new ImageLoader(context);
				
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflator.inflate( R.layout.adc_featured_view, this );
		layout = (RelativeLayout) findViewById(R.id.featuredAppLayout);

		titleView = (TextView) rootView.findViewById(R.id.title);
		image = (ImageView) findViewById(R.id.featuredImage);
		
		// This lookup replaces the titleView found just above, so the app name is written into
		// featuredTitle.
		titleView = (TextView) rootView.findViewById(R.id.featuredTitle);
		sloganView = (TextView) rootView.findViewById(R.id.featuredSlogan);
		
		//hidden by default; use show() to display it
		rootView.setVisibility(View.GONE);
		
		FeaturedAppsDownloaderTask featuredAppsDownloader = new FeaturedAppsDownloaderTask(this);
		featuredAppsDownloader.execute();
	}

	public void show(){
		rootView.setVisibility(View.VISIBLE);
	}	

	class FeaturedAppsDownloaderTask extends AsyncTask<Void, App, Void>{
		
		final FeatureView view;
		
		FeaturedAppsDownloaderTask(FeatureView v){
			this.view = v;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				List featuredApps = view.adManager.getFeaturedApps();
				// An empty list throws here and the exception is swallowed, leaving app null so
				// the banner stays hidden.
				view.app = (App) featuredApps.get(0);
			}catch(Exception ex){}
			
			return null;
		}
		
		@Override
	    protected void onProgressUpdate(App... progress) {
	    }
		
		@Override
	    protected void onPostExecute(Void result) {
			// Runs on the UI thread, which is required because showFeaturedApp touches the views.
			showFeaturedApp();
	    }
		
		
		final void showFeaturedApp(){
			// Skips an app already installed on the device, so the banner stays hidden when the
			// only featured app is present.
			if(view.app!=null && !Utils.isPackageInstalled(view.getContext(), view.app.getPackageName())){
				view.titleView.setText(view.app.getName());
				view.sloganView.setText(view.app.getSlogan());
				view.imageLoader.displayImage(view.app.getImageUrl(), view.image);
				
				view.show();
				view.layout.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						view.adManager.reportAppId(view.app.getId());
						Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( IConstants.getStoreUrl() + view.app.getPackageName() ));
						try{
							view.context.startActivity(intent);
						}catch(Exception ex){
							// Fallback used when no activity can open the store link.
							view.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(IConstants.getDeveloperUrl())));
						}
					}
				});
			}
		}
	}
}
