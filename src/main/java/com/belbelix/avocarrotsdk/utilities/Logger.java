/*
 * A singleton logger that writes info, debug and error lines to the Android log only when debug is
 * on. Every error, whatever that flag says, is also posted as a JSON report to the analytics
 * server on an AsyncTask. The debug flag is fixed at construction from Settings.getEnvironment, so
 * a later setEnvironment affects only loggers built afterwards. DeviceInfo supplies the device
 * fields of each report, and getInstance returns null until initialize runs.
 */
package com.belbelix.avocarrotsdk.utilities;

import android.os.AsyncTask;
import android.util.Log;

import com.belbelix.avocarrotsdk.Belbelix;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class Logger {

    DeviceInfo deviceInfo;
    private boolean debugEnabled = false;

    private static Logger instance;
    private static final String TAG = "Belbelix";

    private Logger(DeviceInfo deviceInfo) {
        // Any value other than "DEBUG" leaves debug off; the "PRODUCTION" branch just repeats the
        // default.
        if ("DEBUG".equals(Settings.getEnvironment())) {
            this.debugEnabled = true;
        } else if ("PRODUCTION".equals(Settings.getEnvironment())) {
            this.debugEnabled = false;
        }
        this.deviceInfo = deviceInfo;
    }

    public static Logger initialize(DeviceInfo deviceInfo) {
        instance = new Logger(deviceInfo);
        return instance;
    }

    public static Logger getInstance() {
        return instance;
    }

    public void info(String message) {
        if (debugEnabled) {
            Log.i(TAG, message);
        }
    }

    public void debug(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    public void error(String message) {
        if (debugEnabled) {
            Log.e(TAG, message);
        }
        // Every error gets a new task, because an AsyncTask instance can execute only once.
        new AnalyticsClient(this).execute(message);
    }

    static class AnalyticsClient extends AsyncTask<String, Void, Void> {

        final Logger logger;

        AnalyticsClient(Logger logger) {
            super();
            this.logger = logger;
        }

        protected Void sendErrorReport(String... params) {
            JSONObject jsonObject = new JSONObject();
            HttpParams httpParameters = new BasicHttpParams();
            // The connection and socket timeouts are both 6000 ms, so a stalled report gives up
            // after about six seconds per phase.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
            HttpConnectionParams.setSoTimeout(httpParameters, 6000);
            try {
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                jsonObject.put("message", params[0]);
                jsonObject.put("platform", "Android");
                jsonObject.put("sdkVersion", Settings.getVersion());
                // If the SDK singleton is missing, the exception this raises is caught below and
                // the report is dropped.
                jsonObject.put("apiKey", Belbelix.getInstance().getApiKey());
                jsonObject.put("OSVersion", logger.deviceInfo.getOsVersion());
                // These DeviceInfo calls run on the background thread, so each report reads the
                // current network and carrier state.
                jsonObject.put("wifi", logger.deviceInfo.isWifiConnected());
                jsonObject.put("device", logger.deviceInfo.getDeviceModel());
                jsonObject.put("carrier", logger.deviceInfo.getCarrierName());
                jsonObject.put("app_name", logger.deviceInfo.getAppName());

                StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                // setServerUrl expects no trailing slash, so the endpoint path carries its own
                // leading slash.
                HttpPost httpPost = new HttpPost(Settings.getAnalyticsUrl()
                        + "/events/sdk_error");
                httpPost.setHeader("Content-Type", "application/json");
                httpPost.setEntity(stringEntity);
                httpClient.execute(httpPost);
            } catch (Exception e) {
                // Reporting failures are ignored
            }
            return null;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Delegates so that the blocking HTTP post runs off the UI thread.
            return sendErrorReport(params);
        }
    }
}
