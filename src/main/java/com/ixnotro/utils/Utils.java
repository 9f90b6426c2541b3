/*
 * Static helpers for the promotion code: reading the app key from manifest metadata, draining or
 * copying streams, building an App from JSON, checking whether a package is installed, and looking
 * up resource IDs by reflection. The helpers share no state. Most of them report failure through a
 * fallback value (a default key, null, false or 0) rather than an exception, while parseApp lets
 * JSONException through to its caller.
 */
package com.ixnotro.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	/***
	 * 
	 * Return App KEY from android manifest
	 */
	public static String getAppKey(Context context) {
		String APP_KEY = null;

		PackageManager pm = context.getPackageManager();
		try {
			// Without the GET_META_DATA flag the returned metaData bundle is null.
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null) {
				Bundle aBundle = ai.metaData;
				if (aBundle != null) {
					APP_KEY = aBundle.getString(IConstants.appKeyMetaName);
					// An empty value is treated like a missing one, so both reach the fallback
					// below.
					if (APP_KEY != null && APP_KEY.equals("")) {
						APP_KEY = null;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			APSLog.error(IConstants.tag, "App Key can't be empty.");
		}

		if (APP_KEY == null) {
			// Used whenever the manifest lacks a non-empty IXNOTRO_KEY, so this method never
			// returns null.
			APP_KEY = "YOUR_APP_KEY"; 
		}

		APSLog.debug(IConstants.tag, "APP_ID = [" + APP_KEY + "]");

		return APP_KEY;
	}

	public static String convertStreamToString(InputStream is) {
		// Decodes with the platform default charset and buffers 8192 chars at a time.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
		final StringBuilder result = new StringBuilder();

		try {
			String line;
			while ((line = rd.readLine()) != null) {
				// readLine drops each line ending, so '\n' is added back; '\r\n' becomes '\n', and
				// a last line without a terminator still gains one.
				result.append(line + "\n");
			}
		} catch (IOException e) {
			Log.e("IXNOTRO", "Caught IOException in convertStreamToString()", e);
			return null;
		} finally {
			// The stream is always closed; if closing fails, the method returns null even after a
			// full read, because the return in finally replaces the pending result.
			try {
				is.close();
			} catch (IOException e) {
				Log.e("IXNOTRO", "Caught IOException in convertStreamToString()", e);
				return null;
			}
		}

		return result.toString();
	}

	/**
	 * All five keys must be present; a missing key, or an id that cannot be read as an int, throws
	 * JSONException to the caller.
	 */
	public static App parseApp(JSONObject appObject) throws JSONException {
		App app = new App();
		
		app.setId(appObject.getInt("id"));
		app.setIconUrl(appObject.getString("iconURL"));
		app.setPackageName(appObject.getString("packageName"));
		app.setSlogan(appObject.getString("slogan"));
		app.setTitle(appObject.getString("title"));
		
		return app;
	}

	public static void copyStream(InputStream input, OutputStream output) {
		try {
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			// The loop ends only at end of stream (-1); neither stream is closed here, and an
			// exception stops the copy without being reported to the caller.
			while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {

		}
	}

	public static boolean isPackageInstalled(Context ctx, String payload) {
		boolean installed = true;
		
		/**
		 * Strip referrer data appended after the package name.
		 */

		if(payload.contains("referrer")) {
			// Keeps only the text before the first '&', so 'com.example.app&referrer=abc' becomes
			// 'com.example.app'; a payload without 'referrer' is used whole.
			String pckgAux = payload.split("&")[0];
			payload = pckgAux;
		}

		PackageManager pm = ctx.getPackageManager();
		try {
			// Only NameNotFoundException counts as not installed; the returned package info is not
			// used.
			pm.getPackageInfo(payload, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		
		return installed;
	}

	public static int getResourceId(String pkg, String resourceClass, String resName) {
		int id = 0;

		try {
			pkg += ".R";

			// Resource types are classes nested in R, so ('com.example.app', 'drawable', 'icon')
			// reads the static int com.example.app.R$drawable.icon.
			Class<?> ridClass = Class.forName(pkg);
			Class<?>[] classes = ridClass.getClasses();
			Class<?> desired = null;

			for (int i = 0; i < classes.length; i++) {
				// Compares the part of each nested class name after '$' with resourceClass.
				if (classes[i].getName().split("\\$")[1].equals(resourceClass)) {
					desired = classes[i];
					break;
				}
			}

			if (desired != null) {
				// The field is static, so the object passed to getInt is ignored.
				id = desired.getField(resName).getInt(desired);
			} else {
				id = 0;
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		// Stays 0 when the R class, the nested class or the field cannot be found.
		return id;
	}

}
