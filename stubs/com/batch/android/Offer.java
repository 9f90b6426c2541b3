/* Stand-in for the Batch SDK (promo codes and unlock offers), which cannot be had here: it answers unpaid. */
package com.batch.android;

import java.util.List;
import java.util.Map;

/** An unlock offer; the stand-in never makes one. */
public abstract class Offer {
    public abstract List<Feature> getFeatures();

    public abstract Map<String, String> getOfferAdditionalParameters();
}
