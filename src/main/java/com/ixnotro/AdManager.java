/*
 * Process-wide singleton that supplies promoted-app lists parsed from a JSON config and reports
 * clicks and install referrals to the promotion server. getApps and getFeaturedApps both go
 * through getConfig, which keeps the config in SharedPreferences named by sdkKey. getConfig
 * contacts the network only once the local timeout has run out, and downloads the full config only
 * when the server's last-update stamp is newer than the stored one. Reads go through
 * fetchFromServer, while the counter reports run on their own threads and return at once.
 * getConfig does blocking network I/O, so the list methods must be called off the UI thread.
 */
package com.ixnotro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixnotro.images.FileCache;
import com.ixnotro.utils.APSLog;
import com.ixnotro.utils.App;
import com.ixnotro.utils.IConstants;
import com.ixnotro.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
	private static AdManager instance = null;
	private Context context;
	public String sdkKey;
	private static String TAG = "AdManager";
	
	
	/**
	 * Creates the instance on the first call only; the context given then is kept for the life of
	 * the process and later arguments are ignored.
	 */
	public static AdManager getInstance(Context context){	
		if(instance == null)
			{	Log.i(TAG, "Creating AdManager");
				instance = new AdManager(context);
			}
		return instance;
	}
	
	
	private AdManager(){
		
	}
	
	private AdManager(Context c){
		context = c;
		// The key names the SharedPreferences file used by getConfig and is appended to every
		// server URL, so it is fixed once here.
		sdkKey  = Utils.getAppKey(context);
		
	}
	
	/**
	 * Returns the apps array of the config as App objects in server order. Any exception, such as
	 * unparsable JSON or a missing apps key, ends parsing silently and the apps parsed so far are
	 * returned, so callers may get an empty list.
	 */
	public ArrayList getApps(){
		ArrayList apps = new ArrayList<App>();
		
		try 
		{	String appData = getConfig();
		
			JSONObject jobj = new JSONObject(appData);
			JSONArray jArr = jobj.getJSONArray("apps");
			
			for(int i=0; i< jArr.length(); i++)
			{
			
				// Each element is turned back into text and reparsed into its own JSONObject
				// before Utils.parseApp reads it.
				JSONObject appObj = new JSONObject(jArr.get(i).toString());
				App app = Utils.parseApp(appObj);
				apps.add(app);
				APSLog.log(app.getName());
			}
			
		} catch (Exception e) {
			
		}
		
		
		return apps;
	}
	

	/**
	 * Works like getApps but reads the featured array; on failure it logs and returns what it
	 * parsed, which is empty when the key is absent.
	 */
	public ArrayList getFeaturedApps(){
		ArrayList apps = new ArrayList<App>();
		
		try 
		{	String appData = getConfig();
		
			JSONObject jobj = new JSONObject(appData);
			JSONArray jArr = jobj.getJSONArray("featured");
			
			for(int i=0; i<jArr.length(); i++)
			{
				JSONObject appObj = new JSONObject(jArr.get(i).toString());
				App app = Utils.parseApp(appObj);
				apps.add(app);
				APSLog.logTagged("Featured app is ", app.getName());
				
				
			}
		} catch (Exception e) {
			APSLog.log(" No Featured app found");
		}
		
		return apps;
	}
	
	/**
	 * First stage: the server is checked when there is no config, when cacheTimeoutMillis is -1,
	 * or once the timeout has passed; e.g. a last check at 1,000,000 ms with a 60,000 ms timeout
	 * means a check at or after 1,060,000. Second stage: the full profile is downloaded only when
	 * the server's stamp is newer than the stored one or nothing is cached.
	 */
	private String getConfig(){	
		
		SharedPreferences prefs = context.getSharedPreferences(sdkKey, Context.MODE_PRIVATE);        
        String config = prefs.getString("config", null);
                
        // Both default to -1 when absent, which puts localTimeout plus the timeout in the past.
        long localTimeout = prefs.getLong("local_timeout_timestamp", -1);
        long serverTimeout = prefs.getLong("sprofile_edit_timestamp", -1);
        
        Log.i("PROMOSDK","sdkkey{" + sdkKey + "}: {\"config\": \"" + config + "\", \"local_timeout_timestamp\": " + localTimeout + "\", \"sprofile_edit_timestamp\": " + serverTimeout +"}");
        
        //if data is stale or not found refresh from server
        if(config == null || IConstants.cacheTimeoutMillis==-1 
        		|| System.currentTimeMillis() >= (localTimeout + IConstants.cacheTimeoutMillis)){
        		
        	Log.w("PROMOSDK","Config not present or expired, fetching fresh data" + ((System.currentTimeMillis()-localTimeout)+IConstants.cacheTimeoutMillis));
        	String url = IConstants.javaServlet + "lastUpdate?key=" + sdkKey;        	
            String serverTsResponse = fetchFromServer(url);
            
            long serverTimestamp = -1L;        
            try {
            	// A null or non-numeric reply leaves -1; with a stored stamp of 500, -1 > 500 is
            	// false and the cached config is kept.
            	serverTimestamp = Long.parseLong(serverTsResponse.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            SharedPreferences.Editor edit = prefs.edit();
            // The check time is stamped even when the server gave no usable reply, so the next
            // check waits a full timeout.
            edit.putLong("local_timeout_timestamp", System.currentTimeMillis());
            
            //now compare with local timestamp and if data is stale, fetch the data
            if(config == null ||  serverTimestamp > serverTimeout){  
            		Log.w("PROMOSDK","Data changed on server, fetching fresh data and deleting images");
	            	String dataUrl = IConstants.javaServlet + "profileData?key=" + sdkKey;
	            	// fetchFromServer returns null on failure, and that value is what gets stored
	            	// and returned here.
	            	config = fetchFromServer(dataUrl);
	            	
	            	/* Fresh data fetched, so store it */
	            	edit.putString("config", config);
	            	edit.putLong("sprofile_edit_timestamp", serverTimestamp);
	            	FileCache fc = new FileCache(context);
	            	// The FileCache is cleared on every new download, together with storing the
	            	// config and its server stamp.
	            	fc.clear();
	            	
            	}	            
            else{
            	Log.w("PROMOSDK","Nothing has changed on server, use local config");
            }
            
            // None of the edits above are written until this commit, so the check time, config and
            // stamp are saved together.
            edit.commit();
        }
        else{
        	Log.w("PROMOSDK","Local config available and valid");
        }
        
		return config;
	}
	
	
	/**
	 * Returns only the first line of the raw json resource, or an empty string if reading throws.
	 */
	private String readRawJson(){
		BufferedReader reader = new BufferedReader( 
				new InputStreamReader( 
				context.getResources().openRawResource(R.raw.json))); 
		String line = "";
		try {
			line = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return line;
	}
		
	/**
	 * Does a blocking GET and returns the body as a string, or null when there is no entity or the
	 * request fails; the status code is only logged, so error pages come back like normal bodies.
	 */
	private String fetchFromServer(String url)
	{
		try 
		{
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			String result = null;
			
			try 
			{
				HttpResponse response = client.execute(request);
				
				APSLog.logTagged("PROMOSDK", response.getStatusLine().toString());
				HttpEntity entity = response.getEntity();
				if (entity != null) 
				{
					InputStream instream = entity.getContent();
					result = Utils.convertStreamToString(instream);
				}
			}
			catch (ClientProtocolException e) 
			{
				Log.e("PROMOSDK", "Caught ClientProtocolException in getDataFromServer()", e);
			}
			catch (IOException e) 
			{
				Log.e("PROMOSDK", "Caught IOException in getDataFromServer()", e);
			}
		
			APSLog.log("App data recived is " + result);
			return result;
		} 
		catch (Exception e) 
		{
		
		}
		return null;
	}
	
	/**
	 * Click report on a new thread with the app id and this instance's sdkKey in the query string;
	 * a non-200 status or an I/O failure is only logged.
	 */
	public void reportAppId(final int id)
	{
		Thread thread = new Thread(new Runnable() {
			public void run() 
			{
		        String url = IConstants.javaServlet + "incrementCounter?app_id=" + id + "&key=" + sdkKey;
		        URL _url;
				try 
				{
					_url = new URL(url);
					HttpURLConnection conn = (HttpURLConnection)_url.openConnection();
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Accept", "application/json");
		
					if (conn.getResponseCode() != 200) {
						Log.e("PROMOSDK", "Failed : HTTP error code : "
								+ conn.getResponseCode());
					}
				} 
				catch (MalformedURLException e) 
				{
					e.printStackTrace();
				}
				catch (IOException e) 
		        {
					e.printStackTrace();
				}
			}
		});
		
		thread.start();
		
	}
		
	/**
	 * Static counterpart of reportAppId for the incrementRefCounter endpoint; taking the key as a
	 * parameter lets ReferrerReceiver report without an AdManager instance or Context.
	 */
	public static void reportReferrer(final int id, final String sdkKey)
	{
		Thread thread = new Thread(new Runnable() {
			public void run() 
			{
		        String url = IConstants.javaServlet + "incrementRefCounter?app_id=" + id +"&key=" + sdkKey;
		        URL _url;
				try 
				{
					_url = new URL(url);
					HttpURLConnection conn = (HttpURLConnection)_url.openConnection();
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Accept", "application/json");
				
					if (conn.getResponseCode() != 200) {
						Log.e("PROMOSDK", "Failed : HTTP error code : "
								+ conn.getResponseCode());
					}
				}
				catch (MalformedURLException e) 
				{
					e.printStackTrace();
				}
				catch (IOException e) 
		        {
					e.printStackTrace();
				}
			}
		});
		
		thread.start();
		
	}
		
	/**
	 * Posts formParams as a UTF-8 url-encoded form and returns the body text, or null when
	 * execution throws an IOException.
	 */
	static String postForm(List formParams, String url){		
	    final DefaultHttpClient httpclient = new DefaultHttpClient(); 
	    final HttpPost httpost = new HttpPost(url);
	    UrlEncodedFormEntity entity=null;
	    
	    try {
	    	entity = new UrlEncodedFormEntity(formParams, "utf-8");
	    } catch (UnsupportedEncodingException e) {
	     	e.printStackTrace();
	    }
	    
	    HttpParams params = createHttpParams();
	    httpclient.setParams(params);
	    httpost.setEntity(entity);
	    String serverResponse =null;
	    try {
	     	HttpResponse response = httpclient.execute(httpost);
	     	serverResponse = EntityUtils.toString(response.getEntity());
	     	APSLog.log("Server response is " + serverResponse);
	    } catch (IOException e) {
	     	e.printStackTrace();
	    }
	    
		return serverResponse;
    }
	
	/**
	 * HTTP/1.1 with UTF-8 content and Expect: 100-continue turned off, so the body goes out with
	 * the headers without waiting for an interim reply.
	 */
	private static HttpParams createHttpParams() 
	{
	    final HttpParams params = new BasicHttpParams();
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, "utf-8");
	    HttpProtocolParams.setUseExpectContinue(params, false);
	    
		return params;
    }
}
