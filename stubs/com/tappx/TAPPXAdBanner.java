/* Stand-in for the Tappx banner SDK, which cannot be had here: it shows nothing and hands back the banner it was given. */
package com.tappx;

import android.app.Activity;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public final class TAPPXAdBanner {

    private TAPPXAdBanner() {
    }

    public static PublisherAdView ConfigureAndShowAtBottom(Activity activity, PublisherAdView banner, String key) {
        return banner;
    }

    public static void Destroy(PublisherAdView banner) {
    }

    public static void Pause(PublisherAdView banner) {
    }

    public static void Resume(PublisherAdView banner) {
    }
}
