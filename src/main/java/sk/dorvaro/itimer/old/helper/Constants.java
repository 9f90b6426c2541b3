/*
 * Gathers the keys, codes and fixed values shared by the older timer screens, together with a few
 * static helpers. Constants named PREF_ are preference keys, and PREFS_NAME is the
 * SharedPreferences file that getTrainingName and saveTrainingName open. Those two methods read
 * and write the training name under one of two keys, chosen by the extended flag. The screen
 * helpers measure the default display, and the ad and status-bar helpers work on an activity whose
 * layout is already set, with ad loading for the newer banner and interstitial handed to Ads.
 */
package sk.dorvaro.itimer.old.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.helper.Ads;
import sk.dorvaro.itimer.old.Prefs;

public class Constants {

    public final static String PREF_VALUE_ROUND_S = "value_round_s";
    public final static String PREF_VALUE_ROUND_M = "value_round_m";
    public final static String PREF_VALUE_REST_S = "value_rest_s";
    public final static String PREF_VALUE_REST_M = "value_rest_m";
    public final static String PREF_VALUE_COOL_S = "value_cool_s";
    public final static String PREF_VALUE_COOL_M = "value_cool_m";
    public final static String PREF_VALUE_ROUNDS = "value_rounds";
    public final static String PREF_VALUE_ROUND_DURATION = "value_round_d";
    public final static String PREF_VALUE_REST_DURATION = "value_rest_d";
    public final static String PREF_VALUE_REPEAT_DURATION = "value_repeat_d";

    public final static String PREF_VIBRATE_ENABLED = "vibrate_enabled";
    public final static String PREF_BUTTONS_VIBRATE_ON = "buttons_vibr_on";
    public final static String PREF_VIBRATE_PATTERN_PREP_S = "vibrate_pattern_prep_s";
    public final static String PREF_VIBRATE_PATTERN_PREP_T = "vibrate_pattern_prep_t";
    public final static String PREF_VIBRATE_PATTERN_ROUND_S = "vibrate_pattern_round_s";
    public final static String PREF_VIBRATE_PATTERN_ROUND_T = "vibrate_pattern_round_t";
    public final static String PREF_VIBRATE_PATTERN_ROUND_W = "vibrate_pattern_round_w";
    public final static String PREF_VIBRATE_PATTERN_REST_S = "vibrate_pattern_rest_s";
    public final static String PREF_VIBRATE_PATTERN_REST_T = "vibrate_pattern_rest_t";
    public final static String PREF_VIBRATE_PATTERN_COOL_S = "vibrate_pattern_cool_s";
    public final static String PREF_VIBRATE_PATTERN_COOL_T = "vibrate_pattern_cool_t";
    public final static String PREF_VIBRATE_PATTERN_FINISH = "vibrate_pattern_finish";
    public final static String PREF_VIBRATE_PATTERN_ROUND_START_W = "vibrate_pattern_round_start_w";
    public final static String PREF_VIBRATE_ON_PREP_S = "vibrate_on_prep_s";
    public final static String PREF_VIBRATE_ON_PREP_T = "vibrate_on_prep_t";
    public final static String PREF_VIBRATE_ON_ROUND_S = "vibrate_on_round_s";


    /**
     * Renaming this file would leave every value saved under the old name unreachable.
     */
    public final static String PREFS_NAME = "skhalmiitimer";
    /**
     * 100000 ms, that is 100 seconds.
     */
    public final static long DELAY_MILLIS = 100000l;

    public final static String PREF_TRAINING = "training";
    public final static String PREF_MY_PRESETS = "myPresets";
    public final static String PREF_MY_STATS = "myStats";
    public final static String PREF_MY_AWARDS = "myAwards";

    public final static String NEWLINE = "\n";
    public final static String RING_ABOVE_SYMBOL = "˚";
    public final static String DOT_ABOVE_SYMBOL = "˙";

    public final static String PREF_FILTER = "filter";

    /**
     * Consecutive codes starting at 0. They are bare ints, so any code comparing or saving them
     * depends on these exact numbers; the same holds for the DISPLAY_MODE, LIST_MODE and
     * ORDER_BY_MODE groups.
     */
    public final static int SORT_MODE_0 = 0;
    public final static int SORT_MODE_1 = 1;
    public final static int SORT_MODE_2 = 2;
    public final static int SORT_MODE_3 = 3;

    public final static int DISPLAY_MODE_0 = 0;
    public final static int DISPLAY_MODE_1 = 1;
    public final static int DISPLAY_MODE_2 = 2;
    public final static int DISPLAY_MODE_3 = 3;
    public final static int DISPLAY_MODE_4 = 4;

    public final static String PREF_TOTAL_MIN = "total_min";
    public final static String PREF_TOTAL_MAX = "total_max";
    public final static String PREF_WORK_MIN = "work_min";
    public final static String PREF_WORK_MAX = "work_max";
    public final static String PREF_REST_MIN = "rest_min";
    public final static String PREF_REST_MAX = "rest_max";
    public final static String PREF_ORDER = "order";


    public final static String PREF_VIBRATE_ON_ROUND_T = "vibrate_on_round_t";
    public final static String PREF_VIBRATE_ON_ROUND_W = "vibrate_on_round_w";
    public final static String PREF_VIBRATE_ON_REST_S = "vibrate_on_rest_s";
    public final static String PREF_VIBRATE_ON_REST_T = "vibrate_on_rest_t";
    public final static String PREF_VIBRATE_ON_COOL_S = "vibrate_on_cool_s";
    public final static String PREF_VIBRATE_ON_COOL_T = "vibrate_on_cool_t";
    public final static String PREF_VIBRATE_ON_FINISH = "vibrate_on_finish";
    public final static String PREF_VIBRATE_ON_ROUND_START_W = "vibrate_on_round_start_w";

    public final static String PREF_ROUND_WARN_SECONDS = "round_warn_seconds";
    public final static String PREF_ROUND_START_WARN_SECONDS = "round_start_warn_seconds";
    public final static String PREF_SOUNDS_ROUND_START_W = "sounds_round_start_w";

    public final static int LIST_MODE_0 = 0;
    public final static int LIST_MODE_1 = 1;
    public final static int LIST_MODE_2 = 2;
    public final static int LIST_MODE_3 = 3;
    public final static int LIST_MODE_4 = 4;


    public final static String ITIMER_KEY = "itimer";
    public final static String SHARED_KEY = "YOUR_API_KEY";
    /**
     * Some keys use dots and others underscores. A preference is found only under the exact
     * string, so new code should use the constant rather than retype the key.
     */
    public final static String PREF_START_RIGHT_AWAY = "start.right.away";

    /**
     * PREF_TRAINING and PREF_TRAININGS differ by one letter and are separate keys.
     */
    public final static String PREF_TRAININGS = "trainings";

    public final static String PREF_LIST_TIMER_TYPE = "list_timer_type";
    public final static String PREF_SEARCH_NAME = "search.name";
    public final static String PREF_TRAINING_EXTENDED = "training.extended";
    public static final String SEPARATOR = ";";
    public static final String PREF_TRAINING_NAME_EXTENDED = "training_name_extended";
    
    public final static String AD_PUBLISHER_ID = "YOUR_AD_PUBLISHER_ID";
    public final static String CHECKSUM = "e9761fded77c29b385c3943d1d775bad4178f8d5";
    public static final boolean TRIAL_MODE = false;
    /**
     * 30 × 24 × 60 × 60 = 2,592,000 fits in an int, and the trailing l makes the last step long,
     * giving 2,592,000,000. Done wholly in int, this would exceed 2,147,483,647 and wrap.
     */
    public static final long THIRTY_DAYS_MILLIS = 30*24*60*60*1000l;
    
    /**
     * -1 lies outside the range 0 to 3 of SELECTION_0 to SELECTION_3, so it can stand for no
     * choice.
     */
    public final static int NO_SELECTION = -1;

    public final static int SELECTION_0 = 0;
    public final static int SELECTION_1 = 1;
    public final static int SELECTION_2 = 2;
    public final static int SELECTION_3 = 3;
    public static final String PREF_COMMENTED = "commented";

    public final static String PREF_LANDSCAPE_ON = "landscape_on";
    public final static String PREF_COL_BACK_TOP = "col_back_top";
    public final static String PREF_COL_BACK_MIDDLE = "col_back_middle";
    public final static String PREF_COL_BACK_BOTTOM = "col_back_bottom";
    public final static String PREF_COL_TEXT = "col_text";
    public final static String PREF_COL_BUTTON_BACK = "col_button_back";
    public final static String PREF_COL_BUTTON_TEXT = "col_button_text";

    public static final String PREF_TRAINING_NAME = "training_name";
    
    public static final String PREF_ORDER_BY = "order_by";
    public static final int ORDER_BY_MODE_0 = 0;
    public static final int ORDER_BY_MODE_1 = 1;
    public static final int ORDER_BY_MODE_2 = 2;
    public static final int ORDER_BY_MODE_3 = 3;
    public static final int ORDER_BY_MODE_4 = 4;


    /**
     * When the key is absent, the fallback is a string resource, with one resource for the
     * extended name and one for the plain name. The default is looked up on every call, even when
     * the key exists, because arguments are evaluated first.
     */
    public static String getTrainingName(Context context, boolean extended) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (extended) {
            return settings.getString(PREF_TRAINING_NAME_EXTENDED, context.getString(R.string.training_name_default_extended));
        } 
        return settings.getString(PREF_TRAINING_NAME, context.getString(R.string.training_name_default));
    }


    public static final String PREF_SOUNDS_ALARM = "sounds_alarm";

    public static final String PREF_LIST_DESIGN = "list_design";
    public static final String PREF_CATEGORY_VISUALS = "category_visuals";
    public static final String PREF_COLORS = "colors";

    public static final String PREF_PERSONAL_KEY = "jamie_rowe";
    public static final String PREF_SOUNDS_ENABLED = "sounds_enabled";
    public static final String PREF_SOUNDS_PREP_S = "sounds_prep_s";
    public static final String PREF_SOUNDS_PREP_T = "sounds_prep_t";
    public static final String PREF_SOUNDS_ROUND_S = "sounds_round_s";
    public static final String PREF_SOUNDS_ROUND_T = "sounds_round_t";
    public static final String PREF_SOUNDS_ROUND_W = "sounds_round_w";
    public static final String PREF_SOUNDS_REST_S = "sounds_rest_s";
    public static final String PREF_SOUNDS_REST_T = "sounds_rest_t";
    public static final String PREF_SOUNDS_COOL_S = "sounds_cool_s";
    public static final String PREF_SOUNDS_COOL_T = "sounds_cool_t";
    public static final String PREF_SOUNDS_FINISH = "sounds_finish";

    public static final String PREF_PATH_PREP_S = "path_prep_s";
    public static final String PREF_PATH_PREP_T = "path_prep_t";
    public static final String PREF_PATH_ROUND_S = "path_round_s";
    public static final String PREF_PATH_ROUND_T = "path_round_t";
    public static final String PREF_PATH_ROUND_W = "path_round_w";
    public static final String PREF_PATH_REST_S = "path_rest_s";
    public static final String PREF_PATH_REST_T = "path_rest_t";
    public static final String PREF_PATH_COOL_S = "path_cool_s";
    public static final String PREF_PATH_COOL_T = "path_cool_t";
    public static final String PREF_PATH_FINISH = "path_finish";
    public static final String PREF_PATH_ROUND_START_W = "path_round_start_w";  
    
    public static final String PREF_VALUE_PREP_S = "value_prep_s";
    public static final String PREF_VALUE_PREP_M = "value_prep_m";

    /**
     * Each pattern has an even length. In the form Android's Vibrator takes, entries alternate a
     * pause and a buzz in milliseconds, so the tick would wait 10 ms and buzz 50 ms. tickVibes
     * points to this same array, not a copy.
     */
    public final static long[] VIBRATE_PATTERN_TICK = { 10, 50};
    /** The button-click vibration of the old screens: the tick pattern. */
    public final static long[] tickVibes = VIBRATE_PATTERN_TICK;
    /**
     * final fixes only the array reference. Elements can still be changed, and every holder of the
     * constant would see the change.
     */
    public final static long[] VIBRATE_PATTERN_DOUBLE_LONG = { 50, 150, 410, 150};
    public final static long[] VIBRATE_PATTERN_SHORT_LONG = { 10, 200};
    public final static long[] VIBRATE_PATTERN_TRIPLE_TICK = { 10, 50, 100, 50, 100, 50, 100, 50};
    public final static long[] VIBRATE_PATTERN_ACCENT = { 10, 300, 100, 200, 100, 100};
    public final static long[] VIBRATE_PATTERN_PULSE = { 10, 500, 100, 50};
    public final static long[] VIBRATE_PATTERN_STACCATO = { 10, 100, 10, 200, 10, 600};
    public final static long[] VIBRATE_PATTERN_FAST_TICKS = { 100, 100, 100, 100, 100, 100, 100, 100};
    public final static long[] VIBRATE_PATTERN_BEEP = { 130, 200, 130, 200, 130, 200};
    public final static long[] VIBRATE_PATTERN_LONG = { 0, 700};

    public static boolean isSmallScreen(Context context) {
	WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
	Display d = w.getDefaultDisplay();
	DisplayMetrics metrics = new DisplayMetrics();
	d.getMetrics(metrics);
	// getOrientation gives the display rotation, not portrait or landscape. At ROTATION_0 the
	// width is tested, and at any of the other three rotations the height.
	if (d.getOrientation() == Surface.ROTATION_0) {
	    // The pixel size is multiplied by density and compared with 320. For example, 240 px at
	    // density 1.0 gives 240, which counts as small, while 480 px at density 1.5 gives 720,
	    // which does not.
	    if (d.getWidth() * metrics.density < 320) { 
		return true;
	    }
	} else {
	    if (d.getHeight() * metrics.density < 320) { 
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns pixel sizes from the default display. Both branches build the same {width, height}
     * array, so index 0 is always the current width, whatever the rotation.
     */
    public static int[] getScreenSize(Context context) {
	WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
	Display d = w.getDefaultDisplay();
	DisplayMetrics metrics = new DisplayMetrics();
	d.getMetrics(metrics);
	if (d.getOrientation() == Surface.ROTATION_0) { //portrait
	    return new int[]{d.getWidth(), d.getHeight()};
	} else {//landscape
	    return new int[]{d.getWidth(), d.getHeight()};
	}
    }

    /**
     * Writes the key that getTrainingName reads for the same extended flag. commit writes to
     * storage before returning.
     */
    public static void saveTrainingName(Context context, String name, boolean extended) {
	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();
	if (extended) {
	    editor.putString(PREF_TRAINING_NAME_EXTENDED, name);
	} else {
	    editor.putString(PREF_TRAINING_NAME, name);
	}
	editor.commit();
    }

    /**
     * Needs a RelativeLayout with id pref_main in the activity's current layout. Without it,
     * findViewById returns null and addView throws, and a view of another type fails the cast.
     */
    public static void addAdBanner(Activity activity) {
        // Builds the banner with the com.google.ads classes and AD_PUBLISHER_ID, unlike
        // showSmallAD, which uses the gms AdView set up by Ads.
        AdView adView = new AdView(activity, AdSize.g, AD_PUBLISHER_ID);

        // Add the adView to the layout
        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.pref_main);
        layout.addView(adView);

        // Initiate a generic request to load it with an ad
        adView.loadAd(new AdRequest());
    }

    /**
     * Paints the status bar (Android 5 and later) with the custom top background colour, so that
     * it matches the gradient the old screens draw below it.
     */
    public static void changeStatusBarColor(Activity activity) {
        // setStatusBarColor exists only from API level 21, so on older versions the call is
        // skipped and the bar keeps its theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Prefs.getCol_back_top(activity));
        }
    }

    /**
     * Loads the banner R.id.reklama of the activity's layout (or hides it, as Ads decides) and
     * returns it, so that the caller can pause, resume and destroy it.
     */
    public static com.google.android.gms.ads.AdView showSmallAD(Activity activity) {
        // Call after setContentView; otherwise findViewById returns null. Ads runs first, so the
        // view returned has already been set up.
        Ads.startWithAds(activity);
        return (com.google.android.gms.ads.AdView) activity.findViewById(R.id.reklama);
    }

    /**
     * Prepares the interstitial before a timer starts. Only the AdMob interstitial of Ads is
     * served, so every provider gets that one.
     */
    public static void initInterstitial(Context context, int provider) {
        // Passes the application context, which lives as long as the process, instead of the
        // caller's context.
        Ads.initInterstitial(context.getApplicationContext());
    }

}
