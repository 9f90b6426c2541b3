package com.belbelix.avocarrotsdk.utilities;

import android.util.Log;

public class Logger {

    DeviceInfo deviceInfo;
    private boolean debugEnabled = false;

    private static Logger instance;
    private static final String TAG = "Belbelix";

    private Logger(DeviceInfo deviceInfo) {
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
        new Logger$AnalyticsClient(this).execute(message);
    }
}
