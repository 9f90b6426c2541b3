package com.ixnotro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * Class to handle the Referrer which came from Play Store on app install.
 * 
 * It will get the "app_id" and "sdkkey" from the referrer string and report them.
 * 
 * This class should be added to  the AndroidManifest.xml as a receiver with the action "com.android.vending.INSTALL_REFERRER"
 *
 */
public class ReferrerReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {

			// reading the extras unparcels them; a malformed bundle throws here
			Bundle extras = intent.getExtras();
			if(extras != null)
				extras.containsKey(null);
			
		} catch (Exception e) {
			return;
		}

		String action = intent.getAction();
		if(action.equals("com.android.vending.INSTALL_REFERRER"))
		{
			String referralString = intent.getStringExtra("referrer");
			
			if(referralString == null || referralString.length() == 0)
			{
				Log.e("Install Referrer", "No Referrer found");
				return;
			}
			
			String[] split = referralString.split("&");
			HashMap<String, String> references = new HashMap<String, String>();
			for (String string : split) {
				String[] keyValue = string.split("=");
				if(keyValue.length == 2)
					references.put(keyValue[0], keyValue[1]);
				else
					break;
			}
			
			String referrerSdkKey = references.get("sdkkey");
			int referrerAppId = -1;
			try {
				referrerAppId = Integer.valueOf(	references.get("app_id"));
			}
			catch (NumberFormatException e) {
			}
			
			if( referrerSdkKey != null && referrerAppId != -1)
				AdManager.reportReferrer(referrerAppId, referrerSdkKey);
			
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = defaultSharedPreferences.edit();
			edit.putString("Referrer", referralString);
			edit.putString("sdkKey", referrerSdkKey);
			edit.putString("app_id", referrerAppId + " # " + references.get("app_id"));
			edit.commit();
			
		}
	}

	private String parseReferrer(String referrer){
		URI uri = null;
		String split = null;
		try {
			uri = new URI(referrer);
			split = uri.getQuery().split("referrer=")[1];
		} catch (URISyntaxException e) {
		}
		return split;
	}
}
