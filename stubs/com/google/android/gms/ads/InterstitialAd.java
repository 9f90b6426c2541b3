/* Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never loads: isLoaded() is always false. */
public final class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Nothing shows, so the ad is closed at once. */
    public void show() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
