/*
 * Static, process-wide settings for server endpoints, environment and SDK version. The stories and
 * claims URLs end in "?api_key=" so callers can append the key directly. setServerUrl rewrites all
 * three endpoints together. Logger reads the environment only when it is constructed.
 */
package com.belbelix.avocarrotsdk.utilities;

public class Settings {

    private static String storiesUrl = "http://sdk.example/api/v1/stories/?api_key=";
    private static String claimsUrl = "http://sdk.example/api/v1/claims/?api_key=";
    private static String analyticsUrl = "http://analytics.sdk.example/";
    private static String environment = "PRODUCTION";
    private static String version = "v0.6.1";

    public static String getStoriesUrl() {
        return storiesUrl;
    }

    public static String getClaimsUrl() {
        return claimsUrl;
    }

    public static String getEnvironment() {
        return environment;
    }

    /**
     * Only "DEBUG" turns on Logger output, and it must be set before Logger.initialize to have any
     * effect.
     */
    public static void setEnvironment(String environment) {
        Settings.environment = environment;
    }

    public static String getVersion() {
        return version;
    }

    public static String getAnalyticsUrl() {
        return analyticsUrl;
    }

    /** Points the SDK at another server, e.g. "http://127.0.0.1:8080" (no trailing slash); call before Belbelix.init. */
    public static void setServerUrl(String url) {
        // With base B, this gives "B/api/v1/stories/?api_key=", and the claims URL follows the
        // same pattern.
        storiesUrl = url + "/api/v1/stories/?api_key=";
        claimsUrl = url + "/api/v1/claims/?api_key=";
        // Analytics then points at the same server, so error reports go to B +
        // "/events/sdk_error".
        analyticsUrl = url;
    }

}
