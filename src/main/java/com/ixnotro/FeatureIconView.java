/*
 * Custom layout that shows one featured app as a wobbling icon and opens its store page when
 * tapped. The constructor inflates the layout and starts FeaturedAppsDownloaderTask. That task
 * fetches the featured list through AdManager off the UI thread and keeps the first entry in app,
 * and bindIcon then binds it on the UI thread. The view becomes visible only after
 * setEnabled(true), because show() checks the enabled flag, which starts out false.
 */
package com.ixnotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnotro.images.ImageLoader;
import com.ixnotro.utils.App;
import com.ixnotro.utils.IConstants;

import java.util.List;

public class FeatureIconView extends RelativeLayout{
	private RelativeLayout appLayout = null;
	private ImageView iconImage;
	private View rootView;
	
	List features;
	AdManager adManager;
	Context context;
	App app;
	private boolean enabled;
	Animation wobbleAnimation;
	private ImageLoader imageLoader;
	

	public FeatureIconView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		adManager = AdManager.getInstance(context);
		imageLoader = new ImageLoader(context);
				
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflator.inflate( R.layout.adc_featured_icon_view, this );
		
		appLayout = (RelativeLayout) findViewById(R.id.featuredIconAppLayout);
		iconImage = (ImageView) findViewById(R.id.featuredIconImage);
		if(enabled)
			rootView.setVisibility(View.GONE);
		
		wobbleAnimation = AnimationUtils.loadAnimation(c, R.anim.wobble);
		
		FeaturedAppsDownloaderTask featuredAppsDownloader = new FeaturedAppsDownloaderTask(this);
		featuredAppsDownloader.execute();
	}

	
	public void show(){
		if(enabled)
			rootView.setVisibility(View.VISIBLE);
	}
	
	class FeaturedAppsDownloaderTask extends AsyncTask<Void, App, Void>{
		
		final FeatureIconView view;
		
		FeaturedAppsDownloaderTask(FeatureIconView v){
			view = v;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				List featuredApps = adManager.getFeaturedApps();
				// An empty list throws here and the catch leaves app null, so bindIcon returns
				// without doing anything.
				app = (App) featuredApps.get(0);
			}catch(Exception ex){}
			
			return null;
		}
		
		@Override
        protected void onProgressUpdate(App... progress) {
            bindIcon();
        }
		
		@Override
        protected void onPostExecute(Void result) {
            bindIcon();
        }
	}
	
	/**
	 * With an app present it loads the icon, shows the view if enabled, restarts the wobble from
	 * its start with fillAfter holding the last frame, and sets the click handler.
	 */
	final void bindIcon(){
		if(app == null) return;
		imageLoader.displayImage(app.getImageUrl(), iconImage);
		show();
		wobbleAnimation.reset();
		wobbleAnimation.setFillAfter(true);
		iconImage.startAnimation(wobbleAnimation);
		appLayout.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The click is reported on a background thread before the store page opens.
				adManager.reportAppId(app.getId());
				
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( IConstants.getStoreUrl() + app.getPackageName() ));
				try{
					context.startActivity(intent);
				}catch(Exception ex){
					// When no activity handles the store link, the developer page is opened
					// instead.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(IConstants.getDeveloperUrl())));
				}
			}
		});
	}
	
	@Override
	public void setEnabled(boolean val) {
		super.setEnabled(val);
		// show() checks this flag, so disabling hides the view and keeps later binds from showing
		// it again.
		this.enabled = val;
		if (!val) {
			rootView.setVisibility(View.GONE);
		}
	}
}
