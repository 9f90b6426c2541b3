/*
 * Holds the shared constants of the promotion code: endpoint and store URLs, query and manifest
 * key names, preference keys and the cache timeout. javaServlet and cacheTimeoutMillis are the
 * only non-final fields, so they are the only ones that can change at run time. getStoreUrl and
 * getDeveloperUrl both choose by STORE_DEFAULT, so that single constant decides the store used
 * everywhere. The 12-hour timeout is 43,200,000 ms; its product is evaluated in int before being
 * widened to long.
 */
package com.ixnotro.utils;

public class IConstants {

	public static final String siteUrl = "http://www.ixnotro.com";
	
	/**
	 * The key-based endpoints end in 'key=' so the caller appends the key value; viewAppUrl and
	 * installAppUrl end in '?' and take their whole query string after it.
	 */
	public static final String profileUrl = "http://www.ixnotro.com/api/profile?key=";
	public static final String profileDataUrl = "http://www.ixnotro.com/api/profileData?key=";
	public static final String lastUpdateUrl = "http://www.ixnotro.com/api/lastUpdate?key="; 
	
	public static final String viewAppUrl = "http://www.ixnotro.com/api/viewapp?";
	public static final String installAppUrl = "http://www.ixnotro.com/api/installapp?";

	/** The promotion server's API, ending in '/'; Ixnotro.setServerUrl points it elsewhere. */
	public static String javaServlet = "https://www.promo-service.example/api/";
	
	public static final String appIdParam = "app_id";
	public static final String keyParam = "key";

	public static final String sdkVersion = "0.0.1";

	public static final String tag = "IXNOTRO";

	public static final String appKeyMetaName = "IXNOTRO_KEY";

	public static final String packageSuffix = ".Ixnotro";

	public static final String profileEditTimestampKey = "sprofile_edit_timestamp";
	public static final String localTimeoutTimestampKey = "local_timeout_timestamp";

	public static final String configPrefsName = "config";

	/***
	 * 
	 * Different build versions (Market, Amazon, Slide me). Default one is Market 
	 */
	public static final int STORE_MARKET = 1;
	/**
	 * STORE_DEFAULT must equal one of these three values; otherwise both URL getters return an
	 * empty string.
	 */
	public static final int STORE_AMAZON = 2;
	public static final int STORE_SLIDEME = 3;
	public static final int STORE_DEFAULT = STORE_MARKET;
	
	/***
	 * 
	 * Market/store Urls
	 */
	public static final String marketDetailsUrl = "market://details?id=";
	public static final String amazonAppUrl = "http://www.amazon.com/gp/mas/dl/android?p=";
	public static final String slideMeAppsUrl = "http://m.slideme.org/applications?text=";
	
	public static final String googleDeveloperUrl = "https://play.google.com/store/apps/developer?id=example.dev";
	public static final String amazonDeveloperUrl = "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&amp;node=2350149011&amp;field-brandtextbin=example.dev";
	public static final String slideMeUserUrl = "https://slideme.org/user/exampledev";
	
	/***
	 * 
	 * Cache timeout. Default set to 12h.
	 */
	public static long cacheTimeoutMillis = 1000 * 60 * 60 * 12; 
	
	public static String getStoreUrl() {
		String storeUrl = "";
		
		// STORE_DEFAULT is a compile-time constant equal to STORE_MARKET, so only the first case
		// runs; changing that constant switches both getters together.
		switch(STORE_DEFAULT) {
		case STORE_MARKET:
			storeUrl = IConstants.marketDetailsUrl;
			break;
			
		case STORE_AMAZON:
			storeUrl = IConstants.amazonAppUrl;
			break;
			
		case STORE_SLIDEME:
			storeUrl = IConstants.slideMeAppsUrl;
			break;	
		}

		// Each store URL ends in a query parameter, for the caller to complete with its own value.
		return storeUrl;
	}

	public static String getDeveloperUrl() {
		String developerUrl = "";
		
		// Uses the same selection as getStoreUrl, so the developer page always matches the store
		// URL.
		switch(STORE_DEFAULT) {
		case STORE_MARKET:
			developerUrl = IConstants.googleDeveloperUrl;
			break;
			
		case STORE_AMAZON:
			developerUrl = IConstants.amazonDeveloperUrl;
			break;
			
		case STORE_SLIDEME:
			developerUrl = IConstants.slideMeUserUrl;
			break;
		}

		return developerUrl; 
	}

}
