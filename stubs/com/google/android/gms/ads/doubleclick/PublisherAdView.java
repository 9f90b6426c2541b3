/* Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: no ad is ever served. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty publisher banner. */
public class PublisherAdView extends FrameLayout {

    public PublisherAdView(Context context) {
        super(context);
    }
}
