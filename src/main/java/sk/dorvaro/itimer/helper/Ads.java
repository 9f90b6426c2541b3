package sk.dorvaro.itimer.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import sk.dorvaro.itimer.R;

/**
 * Helper class for ads 
 *
 */
public class Ads {
   
	private static boolean showAds;
	
	private Ads() {
		
	}

	private static InterstitialAd mInterstitialAd;

	/**
	 * inits an Interstitial ad
	 * 
	 * @param context
	 */
	public static void initInterstitial(Context context) {
		// Re-read on every init, so a build with free_version false never creates the interstitial
		// and later calls see showAds false.
		showAds = context.getResources().getBoolean(R.bool.free_version);
		// The null check keeps one shared interstitial across calls; the promo unlock is checked
		// again when the ad is about to show.
		if (showAds && !Prefs.isUnlockedViaPromo(context) && mInterstitialAd == null) {
			// Create the interstitial.
			mInterstitialAd = new InterstitialAd(context);
			mInterstitialAd.setAdUnitId(Constants.ADMOB_INTERSTITIAL_ID);

			// Create ad request.
			requestNewInterstitial();
		}
	}

	private static void requestNewInterstitial() {
		// Also reached from onAdClosed, so it must be a no-op once ads are off or nothing was
		// created.
		if (showAds && mInterstitialAd != null) {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(TEST_DEVICE)
					.build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * ID for override google ad when testing
	 */
	public static final String TEST_DEVICE = "YOUR_TEST_DEVICE_ID";

	/**
	 * displays interstitial if supported and possible, then closes the activity
	 * 
	 * @param activityToClose
	 */
	public static void displayInterstitial(final Activity activityToClose) {
		// Every path ends by finishing the activity; only when an ad is shown is finish() deferred
		// until the ad closes.
		if (showAds) {
			if (!Prefs.isUnlockedViaPromo(activityToClose)) {
				// Show the ad if it's ready, otherwise just close the activity.
				if (mInterstitialAd != null) {
                    if (mInterstitialAd.isLoaded()) {
                        // The listener is replaced on each show so the close callback finishes the
                        // current activity, not an earlier one.
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // Load the next ad and close the activity.
                                requestNewInterstitial();
                                activityToClose.finish();
                            }

                        });
						mInterstitialAd.show();
					} else {
						activityToClose.finish();
					}
				} else {
					activityToClose.finish();
				}
			} else {
				activityToClose.finish();
			}
		} else {
			activityToClose.finish();
		}
	}

	/**
	 * loads the banner ad if needed, hides it otherwise
	 * so we dont need to deal with that in the main app in components and in code too much
	 * 
	 * @param activity
	 */
	public static void startWithAds(final Activity activity) {
		showAds = activity.getResources().getBoolean(R.bool.free_version);
		if (showAds) {
			if (!Prefs.isUnlockedViaPromo(activity)) {
				AdView mAdView = (AdView) activity.findViewById(R.id.reklama);
				if(mAdView != null) {
					AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice(TEST_DEVICE)
							.build();
					mAdView.loadAd(adRequest);
				}
			} else {
				// Paid or unlocked: the banner view is hidden and no request is ever made.
				activity.findViewById(R.id.reklama).setVisibility(View.GONE);
			}
		} else {
			activity.findViewById(R.id.reklama).setVisibility(View.GONE);
		}
	}

}
