/*
 * A process-wide holder of a Context that reads device, network, carrier and app facts on demand.
 * initialize must run before getInstance, which returns null until then. Each call to initialize
 * replaces the previous instance. The Android ID is returned only as its SHA-1 hex digest.
 */
package com.belbelix.avocarrotsdk.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {

    private final Context context;
    private static DeviceInfo instance;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static DeviceInfo initialize(Context context) {
        instance = new DeviceInfo(context);
        return instance;
    }

    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // Avoids repeating the brand: manufacturer "abc" with model "abc X1" gives "Abc X1", and
        // with model "X1" also gives "Abc X1". The prefix check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public String getCarrierName() {
        TelephonyManager manager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    public String getAppName() {
        PackageManager packageManager = this.context.getPackageManager();
        return packageManager.getApplicationLabel(this.context.getApplicationInfo()).toString();
    }

    public String getAndroidId() {
        String androidId = android.provider.Settings.Secure.getString(this.context.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Returns 40 lowercase hex characters in place of the raw ID.
        return sha1(androidId);
    }

    public boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo.isConnected();
    }

    private static String sha1(String string) {
        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            crypt.update(string.getBytes("UTF-8"));
            byte[] digest = crypt.digest();

            for(int i=0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, which
                // keeps leading zeros: byte 0x0a gives "10a", then "0a".
                sha1 += Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring(1);
            }
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sha1;
    }

    private String capitalize(String text) {
        // A null or empty string gives ""; otherwise only the first char changes, so "abc" becomes
        // "Abc".
        if(text == null || text.length() == 0) {
            return "";
        }

        char first = text.charAt(0);
        if(Character.isUpperCase(first)) {
            return text;
        } else {
            return Character.toUpperCase(first) + text.substring(1);
        }
    }

}
