/* Stand-in for the old AdMob ad request (com.google.ads), which cannot be had here. */
package com.google.ads;

public class AdRequest {
}
