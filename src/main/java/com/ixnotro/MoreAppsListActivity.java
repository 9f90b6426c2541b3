/*
 * List screen of all promoted apps. onCreate sets up the adapter and the AdManager singleton.
 * onResume clears the list and calls loadApps, which shows the loading state and starts
 * AppsDownloaderTask. A tapped row reports the click and opens that app's store page, falling back
 * to the developer page.
 */
package com.ixnotro;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnotro.utils.APSLog;
import com.ixnotro.utils.App;
import com.ixnotro.utils.IConstants;

import java.util.ArrayList;

public class MoreAppsListActivity extends ListActivity{
 	ArrayList apps;
 	AdManager adManager;
 	AppsListAdapter adapter;
 	private ProgressBar progressBar;
 	private TextView emptyLabel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adc_more_apps_listview);
		
		progressBar = (ProgressBar) findViewById(R.id.emptyProgress);
		progressBar.setVisibility(View.GONE);
		
		emptyLabel = (TextView) findViewById(R.id.emptyLabel);
		emptyLabel.setVisibility(View.GONE);
					
		
		apps = new ArrayList<App>();
		adapter = new AppsListAdapter(this, this);
		setListAdapter(adapter);
		
		//Disable logs
		APSLog.setLoggingEnabled(false);
		
		// The application context is passed so the long-lived singleton does not keep this
		// activity alive.
		adManager = AdManager.getInstance(this.getApplicationContext());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clearing first keeps rows from an earlier visit from doubling up, since the list reloads
		// on every resume.
		adapter.clear();
		loadApps();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are matched to apps by position, so apps must hold the same items in the same order
		// as the adapter.
		App app = (App) apps.get(position);
		adManager.reportAppId(app.getId());
		
		try{
			startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( IConstants.getStoreUrl() + app.getPackageName() ) ));
		}catch(Exception ex){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(IConstants.getDeveloperUrl())));	
		}
	}
	
	public void loadApps(){
		showLoading();
		
		AppsDownloaderTask appsDownloader = new AppsDownloaderTask(this);
		appsDownloader.execute();
	}
	
	/**	Shows progress bar and "Loading.." text view. */
	public void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		emptyLabel.setVisibility(View.VISIBLE);
		emptyLabel.setText("loading...");
	}
		
	/**	Hides the progress bar and "Loading..." test view. */
	public void hideLoading() {
		// INVISIBLE, unlike the GONE used in onCreate, keeps the space of both views in the
		// layout.
		progressBar.setVisibility(View.INVISIBLE);
		emptyLabel.setVisibility(View.INVISIBLE);
		emptyLabel.setText("");
	}
}
