/*
 * Creates and holds one SDK object per init call, bundling device info, an HttpClient, a logger, a
 * SharedPreferences file and a Handler. loadStory runs HttpClient.sendAction on a new thread and
 * posts its result to SessionHandler. Back on the Handler's thread, SessionHandler either shows
 * the returned HTML in a RewardWebView or tells the popup listener that nothing was rewarded. One
 * of the init overloads must run before getInstance or loadStory.
 */
package com.belbelix.avocarrotsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.belbelix.avocarrotsdk.client.HttpClient;
import com.belbelix.avocarrotsdk.models.StoryObject;
import com.belbelix.avocarrotsdk.popup.RewardWebView;
import com.belbelix.avocarrotsdk.utilities.DeviceInfo;
import com.belbelix.avocarrotsdk.utilities.Logger;
import com.belbelix.avocarrotsdk.utilities.Settings;

public class Belbelix {

	final String apiKey;
	private static final String tag = "Belbelix"; 
	/**
	 * Replaced by each init call; getInstance returns null until the first one.
	 */
	private static Belbelix instance;
	private SharedPreferences preferences;
	
	HttpClient httpClient;
	Logger logger;
	/**
	 * Static so SessionHandler can reach it; each loadStory overwrites it, so any result is
	 * reported to the listener of the most recent call.
	 */
	public static Belbelix.PopupDismissedListener popupDismissedListener;
	Activity activity;
	SessionHandler sessionHandler;
	/**
	 * Static because the HttpClient constructor reads it directly, so it must be assigned before
	 * an HttpClient is built.
	 */
	public static DeviceInfo deviceInfo;

	/**
	 * Identify your application through your API key and start a new SDK instance.
	 * 
	 * @param context
	 * @param apiKey
	 */
	private Belbelix (Context context, String apiKey) {
		this.apiKey = apiKey;
		// Has to come before the HttpClient is created, since that constructor takes the user hash
		// from this field.
		deviceInfo = DeviceInfo.initialize(context);
		// The no-argument Handler constructor binds to the calling thread's Looper, so init must
		// run on a thread that has one; handleMessage later runs on that thread.
		sessionHandler = new SessionHandler(this);
		httpClient = new HttpClient(this.apiKey);
		logger = Logger.initialize(deviceInfo);
		this.preferences = context.getSharedPreferences(tag, 0);
	}

	public static Belbelix init (final Context context, final String apiKey, String environment) {		
		// The environment is set before construction because HttpClient captures its endpoint URLs
		// in its constructor.
		Settings.setEnvironment(environment);
		return instance = new Belbelix(context,apiKey);
	}
	
	public static Belbelix init (final Context context, final String apiKey) {		
		Settings.setEnvironment("PRODUCTION");
		return instance = new Belbelix(context,apiKey);
	}	

	/**
	 * Retrieve SDK singleton, set by {@link #init(Context, String)}.
	 * 
	 * @return
	 */
	public static Belbelix getInstance () {		
		return instance;
	}

	public String getApiKey () {
		return apiKey;
	}

	public void loadStory (final Activity activity, final String action , final StoryObject story, final String headline, final PopupDismissedListener popupDismissedListener) {
		try {
			this.activity = activity;
			Belbelix.popupDismissedListener = popupDismissedListener; 
			// sendAction returns either a Bundle or an Exception instead of throwing, and the
			// handler carries that object back to the Looper thread, where the web view is built.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Object ret = httpClient.sendAction(action, story, headline);
					Message msg = new Message();
					msg.obj = ret;
					sessionHandler.sendMessage(msg);
				}
			}).start();
		}
		catch (final Exception ex) {
			logger.error(ex.getMessage());
		}	
	}

	public interface PopupDismissedListener {
		public void onDismissed(boolean rewarded);
	}

	static class SessionHandler extends Handler{
		final Belbelix belbelix;

		SessionHandler(Belbelix belbelix) {
			super();
			this.belbelix = belbelix;
		}
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Object obj = message.obj;
			if (obj instanceof Exception) {
				Exception e = (Exception) obj;
				belbelix.logger.error(e.toString());
				popupDismissedListener.onDismissed(false);
			} else {
				// Anything that is not an Exception is taken to be the Bundle from sendAction:
				// statusCode 1 means a 201 reply with a non-empty body, 0 an empty one.
				Bundle data = (Bundle) obj;
				if (data.getInt("statusCode") == 1) {
					belbelix.logger.info("A trigger has fired. Enhancing moment!");
					try {
						WebView content = RewardWebView.create(belbelix.activity, belbelix.httpClient);
						// The null base URL loads the HTML as plain data; the listener is not
						// called on this path.
						content.loadDataWithBaseURL(null, data.getString("html"), "text/html", "UTF-8", null);
					} catch (Exception e) {
						belbelix.logger.error(e.getMessage());
						popupDismissedListener.onDismissed(false);
					}
				} else {
					belbelix.logger.info("No Enhancement was triggered");
					popupDismissedListener.onDismissed(false);
				}

			}
		}
	}

	public void clearSavedEmail() {
		// Edits the preferences file named by tag; commit writes synchronously.
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("email");
		editor.commit();
	}


}
