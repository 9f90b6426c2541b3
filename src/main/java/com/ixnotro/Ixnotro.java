/*
 * Static entry points for host apps: opening the more-apps list, showing the quit and rate
 * dialogs, and setting the cache timeout and server base URL that AdManager reads from IConstants.
 * The private constructor keeps the class from being instantiated.
 */
package com.ixnotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixnotro.utils.IConstants;

public class Ixnotro 
{
	private Ixnotro(){}
	
	public static void openMoreApps(Activity activity){
		Intent i = new Intent(activity, MoreAppsListActivity.class);
		activity.startActivity(i);
	}
	
	public static void showQuitDialog(Activity activity){
		QuitDialog quitDialog = new  QuitDialog(activity);
		quitDialog.show();
	}
	
	/**
	 * Each call either finishes the activity or shows a dialog whose buttons finish it; the
	 * counter in times_used_pref decides which.
	 */
	public static void showRateDialog(final Activity activity, String message){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final SharedPreferences.Editor editor = prefs.edit();

		final boolean rated = prefs.getBoolean("rated_pref", false);

		AlertDialog.Builder alertbox=new AlertDialog.Builder(activity);
		alertbox.setIcon(android.R.drawable.btn_star);
		alertbox.setTitle("Rate App");
		alertbox.setMessage(message);    
		alertbox.setPositiveButton("Rate",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The rated flag is saved before the store opens, so later rounds show the quit
				// dialog instead of asking again.
				editor.putBoolean("rated_pref", true);
				editor.commit();
				
				try { 
					Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse(IConstants.getStoreUrl() + activity.getPackageName() ));
					activity.startActivity(intent);
				}catch (Exception ex) {      	
				}
				activity.finish();
			}

		});


		alertbox.setNegativeButton("Later",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				activity.finish();
			}
		});


		int count = prefs.getInt("times_used_pref", 0);
		// Counts 0, 1 and 2 are raised to 1, 2 and 3 and the activity finishes; at 3 the rate
		// dialog, or the quit dialog once rated, is shown and the count resets to 0, so every
		// fourth call shows a dialog.
		if(count == 3) 
		{
			if(rated)
			{
				showQuitDialog(activity);
			}
			else
			{
				alertbox.show();
			}
			editor.putInt("times_used_pref", 0);
			editor.commit();
		}
		else
		{ 
			count++;
			editor.putInt("times_used_pref", count);
			editor.commit();
			activity.finish();
		}
		
	}
		
	public static void setLocalTimeout(long millis){
		// A value of -1 makes AdManager ask the server for its update stamp on every config read.
		IConstants.cacheTimeoutMillis = millis;
		return;
	}	

	/** Points the SDK at its promotion server, e.g. "http://127.0.0.1:8087/api/". */
	public static void setServerUrl(String url){
		// AdManager appends endpoint names such as lastUpdate directly to this value, so it must
		// end with its path separator.
		IConstants.javaServlet = url;
	}
}
