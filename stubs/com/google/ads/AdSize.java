/* Stand-in for the old AdMob banner sizes (com.google.ads), which cannot be had here; g and j are the names the code uses. */
package com.google.ads;

public final class AdSize {

    public static final AdSize g = new AdSize(320, 50);
    public static final AdSize j = new AdSize(728, 90);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
