/* Stand-in for the old AdMob banner (com.google.ads), which cannot be had here: an empty view that serves no ad. */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    public AdView(Activity activity, AdSize adSize, String publisherId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }
}
