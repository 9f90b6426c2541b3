/* Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: no ad is ever served. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
