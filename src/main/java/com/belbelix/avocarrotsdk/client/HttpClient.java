/*
 * Sends JSON POST requests to the story and claim endpoints and turns each reply into a value the
 * caller can inspect. Each call builds a fresh DefaultHttpClient with its own timeouts, posts the
 * request fields together with device and SDK details, and reads the whole reply into memory.
 * Results come back as a plain Object rather than through exceptions: on HTTP 201 a Bundle or
 * JSONObject, otherwise the Exception itself, which callers such as Belbelix.SessionHandler tell
 * apart with instanceof. Endpoint bases and the user hash are fixed when the object is
 * constructed.
 */
package com.belbelix.avocarrotsdk.client;

import android.os.Bundle;

import com.belbelix.avocarrotsdk.Belbelix;
import com.belbelix.avocarrotsdk.models.StoryObject;
import com.belbelix.avocarrotsdk.utilities.DeviceInfo;
import com.belbelix.avocarrotsdk.utilities.Settings;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpClient {
	
	private final String apiKey;
	/**
	 * Taken from the Android ID in Belbelix.deviceInfo, which must already be set; if it is null,
	 * construction throws NullPointerException.
	 */
	private final String userHash;
	private final String trackingBaseUrl;
	private final String rewardBaseUrl;
	private final DeviceInfo deviceInfo;
	
	public HttpClient (String apiKey) {
		this.apiKey = apiKey;
		this.userHash = Belbelix.deviceInfo.getAndroidId();
		// Read once here, so a later Settings.setEnvironment call does not change where this
		// instance sends requests.
		this.trackingBaseUrl = Settings.getStoriesUrl();
		this.rewardBaseUrl = Settings.getClaimsUrl();
		this.deviceInfo = DeviceInfo.getInstance(); 
	}
	
	public Object sendAction (String action, StoryObject payload, String headline) {
		ByteArrayOutputStream outStream = null;
		HttpResponse response = null;
		HttpPost post = null;
		StringEntity se = null;
		StatusLine statusLine = null;
		JSONObject message = new JSONObject();
		Bundle bundle = new Bundle();
		
		HttpParams httpParams = new BasicHttpParams();
		// Both limits are in milliseconds: 6 s to connect and 6 s of silence allowed between
		// reads.
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 6000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		String url;
		try {			
			message.put("action", action);			
			message.put("user_hash", this.userHash);
			// A null payload throws here; the NullPointerException is caught below and returned
			// like any other failure.
			message.put("object", payload.toJSONObject());
			message.put("headline", headline);
			message.put("platform", "Android");
			message.put("sdk_version", Settings.getVersion());
			message.put("os_version", deviceInfo.getOsVersion());
			message.put("wifi", deviceInfo.isWifiConnected());
			message.put("device", deviceInfo.getDeviceModel());
			message.put("carrier", deviceInfo.getCarrierName());
			message.put("app_name", deviceInfo.getAppName());
			se = new StringEntity(message.toString(), "UTF-8");
			// The API key is appended directly to the base URL, so the base has to end where the
			// key belongs.
			url = this.trackingBaseUrl + apiKey;
			post = new HttpPost(url);
			post.setHeader("Content-Type", "application/json");
			post.setHeader("Accept", "text/html");
			post.setEntity(se);
			response = httpClient.execute(post);
			statusLine = response.getStatusLine();
			outStream = new ByteArrayOutputStream();
			// The body is read in full before the status is checked, so the text of an error reply
			// ends up in the returned exception.
			response.getEntity().writeTo(outStream);
			outStream.close();		
			// Only 201 Created counts as success; a 200 or any other code becomes an Exception
			// holding the status line and the body.
			if (statusLine.getStatusCode() == HttpStatus.SC_CREATED) {
				// An empty 201 body gives statusCode 0; any bytes at all, even whitespace, give
				// statusCode 1 and are passed on as html, decoded with the platform default
				// charset.
				if (outStream.size() == 0) {
					bundle.putInt("statusCode", 0);
					bundle.putString("statusMsg", "No Enhancement was triggered" );
				} else {
					bundle.putInt("statusCode", 1);
					bundle.putString("statusMsg", "A trigger has fired" );
					bundle.putString("html", outStream.toString());				
				}
			} else {
				throw new Exception(statusLine.toString() + ": " + outStream.toString());
			}
			
		}
		catch (Exception e) {
			// Returned rather than thrown so the worker thread can hand it to the handler as the
			// message object.
			return e;
		}
		return bundle;
	}
	
	/**
	 * Uses the same transport and success rule as sendAction, posting the reward and email instead
	 * of a story and setting no Accept header. On 201 the body must parse as a JSON object; if it
	 * does not, the JSONException is returned like any other failure.
	 */
	public Object claimReward (String reward, String email) {
		JSONObject message = new JSONObject();
		ByteArrayOutputStream outStream = null;
		HttpResponse response = null;
		HttpPost post = null;
		StringEntity se = null;
		StatusLine statusLine = null;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 6000);
		try {			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			String url; 
			message.put("reward", reward);
			message.put("email", email);
			message.put("user_hash", this.userHash);
			message.put("platform", "Android");
			message.put("sdk_version", Settings.getVersion());
			message.put("os_version", deviceInfo.getOsVersion());
			message.put("wifi", deviceInfo.isWifiConnected());
			message.put("device", deviceInfo.getDeviceModel());
			message.put("carrier", deviceInfo.getCarrierName());
			message.put("app_name", deviceInfo.getAppName());
			se = new StringEntity(message.toString(), "UTF-8");
			url = this.rewardBaseUrl + apiKey;
			post = new HttpPost(url);
			post.setHeader("Content-Type", "application/json");			
			post.setEntity(se);
			response = httpClient.execute(post);
			statusLine = response.getStatusLine();
			outStream = new ByteArrayOutputStream();
			response.getEntity().writeTo(outStream);
			outStream.close();		
			if (statusLine.getStatusCode() == HttpStatus.SC_CREATED) {
				return new JSONObject(outStream.toString());
			} else {
				throw new Exception(statusLine.toString() + ": " + outStream.toString());
			}
		}
		catch (Exception e) {
			return e;
		}

	}
	
}
