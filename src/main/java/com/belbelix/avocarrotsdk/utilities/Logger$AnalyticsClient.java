package com.belbelix.avocarrotsdk.utilities;

import android.os.AsyncTask;

import com.belbelix.avocarrotsdk.Belbelix;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

class Logger$AnalyticsClient extends AsyncTask<String, Void, Void> {

    final com.belbelix.avocarrotsdk.utilities.Logger logger;

    Logger$AnalyticsClient(com.belbelix.avocarrotsdk.utilities.Logger logger) {
        super();
        this.logger = logger;
    }

    protected Void sendErrorReport(String... params) {
        JSONObject jsonObject = new JSONObject();
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
        HttpConnectionParams.setSoTimeout(httpParameters, 6000);
        try {
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            jsonObject.put("message", params[0]);
            jsonObject.put("platform", "Android");
            jsonObject.put("sdkVersion", Settings.getVersion());
            jsonObject.put("apiKey", Belbelix.getInstance().getApiKey());
            jsonObject.put("OSVersion", logger.deviceInfo.getOsVersion());
            jsonObject.put("wifi", logger.deviceInfo.isWifiConnected());
            jsonObject.put("device", logger.deviceInfo.getDeviceModel());
            jsonObject.put("carrier", logger.deviceInfo.getCarrierName());
            jsonObject.put("app_name", logger.deviceInfo.getAppName());

            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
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
        return sendErrorReport(params);
    }
}
