package sk.dorvaro.itimer.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import sk.dorvaro.itimer.R;

/**
 * Helper class for manipulating Preferences
 *
 */
public class Prefs {

    /**
     * get SharedPreferences, so that there is only one instance
     *
     * @return instance of SP
     */
    public static SharedPreferences getSharedPreferences(final Context context) {
        // Every key in this class lives in the app's default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * get shared preferences Editor
     *
     * @param context for SP access
     * @return instance of Editor
     */
    private static SharedPreferences.Editor getEditor(final Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.edit();
    }

    /**
     * sets shared preference to particular value
     *
     * @param context to get SharedPreferences
     * @param key     of value that we want
     * @param value   to be set
     */
    public static void setPreference(final Context context, final String key,
                                     int value) {

        // commit() writes synchronously on the calling thread and returns only when the write is
        // done; the other setters here do the same.
        getEditor(context).putInt(key, value).commit();

    }

    /**
     * @param context whatever calls this method
     * @return true if this is the first run
     */
    public static boolean isFirstRun(final Context context) {

        // A missing key means the app has not run yet, so the default is true.
        return getSharedPreferences(context).getBoolean(
                FIRST_RUN, true);
    }

    /**
     * @param context whatever calls this method
     * @param value   whether this is the first run
     */
    public static void setFirstRun(final Context context, boolean value) {
        getEditor(context).putBoolean(FIRST_RUN, value).commit();
    }


    /**
     * gets sorting id, name of interval column
     *
     * @param context from which it is called
     * @return id of column to be sorted by
     */
    public static int getTrainingsOrder(final Context context) {
        // When nothing is stored, column id 7 is the default sort.
        return getSharedPreferences(context).getInt(
                SORT_TRAINING_BY, 7);
    }

    /**
     * Getting user weight in kilos saved in units
     * 
     * @param context
     * @return weight in kilos
     */
    public static float getUserWeightFloat(final Context context) {

        // Stored in kilos whatever the display unit is; defaults to 80.
        return getSharedPreferences(context)
                .getFloat(USER_WEIGHT_FLOAT, Constants.WEIGHT_IN_KILOS);

    }

    /**
     * Setting user weight in kilos to units
     * 
     * @param context
     * @param weight
     */
    public static void setUserWeightFloat(final Context context, float weight) {
        getEditor(context).putFloat(USER_WEIGHT_FLOAT, weight).commit();

    }

    /**
     * Getting units
     * 
     * @param context
     * @return is application in kilos?
     */
    public static boolean getUnitsIsKilos(final Context context) {
        return getSharedPreferences(context).getBoolean(USER_WEIGHT_KILOS, true);
    }

    /**
     * Setting units
     * 
     * @param context
     * @param isKilos
     */
    public static void setUnitsIsKilos(final Context context, boolean isKilos) {
        getEditor(context).putBoolean(USER_WEIGHT_KILOS, isKilos).commit();
    }

    /**
     * Getting user weight formatted with units
     * 
     * @param context
     * @return user weight string: default value
     */
    public static final String getUserWeightString(final Context context) {
        // Kept apart from USER_WEIGHT_FLOAT; nothing here keeps the two in step, so the setters
        // must be called together.
        return getSharedPreferences(context).getString(USER_WEIGHT_STRING, "80.0 kg");
    }

    /**
     * Setting user weight formatted with units
     * 
     * @param context
     * @param weight
     */
    public static void setUserWeightString(final Context context, String weight) {
        getEditor(context).putString(USER_WEIGHT_STRING, weight).commit();
    }

    /**
     * gets pattern for particular KEY
     *
     * @param context from which it is called
     * @param key     one of PATTERN constant
     * @return pattern string
     */
    public static final String getPattern(final Context context, String key) {
        // Any key other than tick or next round, unknown keys included, falls back to the finish
        // pattern.
        if (VIBRATE_TICK.equals(key)) {
            return getSharedPreferences(context).getString(key,
                    Constants.PATTERN_TICK);
        } else if (VIBRATE_NEXT_ROUND.equals(key)) {
            return getSharedPreferences(context).getString(key,
                    Constants.PATTERN_NEXT_ROUND);
        } else {
            return getSharedPreferences(context).getString(key,
                    Constants.PATTERN_FINISH);
        }

    }

    /**
     * gets pattern for particular KEY
     *
     * @param context from which it is called
     * @param key     one of PATTERN constant
     * @return pattern as array of durations
     */
    public static long[] getPatternAsLongArray(final Context context, String key) {
        // A stored empty string yields null here, not the default pattern.
        if (VIBRATE_TICK.equals(key)) {
            return parseVibes(getSharedPreferences(context).getString(key,
                    Constants.PATTERN_TICK));
        } else if (VIBRATE_NEXT_ROUND.equals(key)) {
            return parseVibes(getSharedPreferences(context).getString(key,
                    Constants.PATTERN_NEXT_ROUND));
        } else {
            return parseVibes(getSharedPreferences(context).getString(key,
                    Constants.PATTERN_FINISH));
        }
    }

    /**
     * parses string for Vibrations vibes
     *
     * @param vibrationString represents string containing vibrations
     * @return array of vibrations
     */
    private static long[] parseVibes(String vibrationString) {
        long[] output = null;
        if ("".equals(vibrationString)) {
            output = null;
        } else {
            // Dots and commas are both accepted as separators.
            vibrationString = vibrationString.replace('.', ',');
            try {
                String[] tmp = vibrationString.split(",");
                output = new long[tmp.length];
                int x = 0;
                int i = 0;
                for (i = 0; i < tmp.length; i++) {
                    x += Integer.parseInt(tmp[i]);
                    output[i] = Integer.parseInt(tmp[i]);
                    // The value that pushes the total over 1000 is written to output, but i still
                    // points at it, so the trim below removes it.
                    if(x > 1000) {
                        // get out
                        break;
                    }
                }
                // i equals tmp.length only when the loop ran to completion without breaking.
                if(i != tmp.length) {
                    // we got out of here too soon
                    long[] trimmedOutput = new long[i];
                    System.arraycopy(output, 0, trimmedOutput, 0, i);
                    output = trimmedOutput;
                }
            } catch (Exception e) {
                Log.e(Constants.tag, "error during parsing vibes: " + vibrationString, e);
                // Fallback pattern when any part fails to parse.
                output = new long[]{0, 100};
            }
        }

        return output;
    }

    /**
     * Sets pattern to be saved as Key
     *
     * @param context   whatever is calling this method
     * @param vibration that we want to set
     */
    public static void setPattern(final Context context, final String KEY,
                                  String vibration) {
        // Stored as given; format and length limits are applied only on read by parseVibes.
        getEditor(context).putString(KEY, vibration).commit();
    }

    /**
     * Getting user account for backups
     * 
     * @param context
     * @return string of email account: empty string as default
     */
    public static final String getUserAccount(final Context context) {
        // Empty string when no account has been set.
        return getSharedPreferences(context).getString(USER_ACCOUNT, "");
    }

    /**
     * Setting user account for backups
     * 
     * @param context
     * @param account
     */
    public static void setUserAccount(final Context context, String account) {
        getEditor(context).putString(USER_ACCOUNT, account).commit();
    }

    /**
     * get theme from preferences, or Default as Default
     *
     * @param context any context from the app
     * @return theme name
     */
    public static final String getTheme(final Context context) {
        // The default theme name comes from resources, so it follows the locale or configuration.
        return getSharedPreferences(context).getString(THEME,
                context.getResources().getString(R.string.default_theme));
    }

    /**
     * get theme resource id according to preferences
     *
     * @param context any context from the app
     * @return style resource id of the theme
     */
    public static final int getThemeId(final Context context) {
        // Name matching is exact and case-sensitive; any name not listed, including the resource
        // default unless it equals one of these, maps to R.style.AppTheme.
        return ("Light".equals(Prefs.getTheme(context)) ? R.style.AppThemeLight : ("Green".equals(Prefs
                .getTheme(context)) ? R.style.AppThemeGreenLight : ("GreenDark".equals(Prefs
                .getTheme(context)) ? R.style.AppThemeGreenDark : ("Orange".equals(Prefs
                .getTheme(context)) ? R.style.AppThemeOrangeLight : ("OrangeDark".equals(Prefs
                .getTheme(context)) ? R.style.AppThemeOrangeDark : R.style.AppTheme)))));
    }

    /**
     * @param context whatever calls this method
     * @return true if screen should stay on
     */
    public static boolean isScreenAlwaysOn(final Context context) {
        // The screen stays on unless the user has turned this off.
        return getSharedPreferences(context).getBoolean(
                SCREEN_ON, true);

    }

    /**
     * @param context whatever calls this method
     * @return true if timer should pause on call
     */
    public static boolean isPauseOnCallEnabled(final Context context) {
        return getSharedPreferences(context).getBoolean(
                PAUSE_CALL, false);

    }

    /**
     * @param context whatever calls this method
     * @return true if timer should resume after call
     */
    public static boolean isResumeAfterCallEnabled(final Context context) {
        return getSharedPreferences(context).getBoolean(
                RESUME_CALL, true);

    }

    /**
     * gets preference for showing next interval
     *
     * @param context of activity
     * @return true if user wants to show
     */
    public static final boolean isNextIntervalVisible(final Context context) {
        // No constant defines this key, so the literal must match whatever writes it.
        return getSharedPreferences(context).getBoolean(
                "show_next_interval", true);
    }

    /**
     * @param context whatever calls this method
     * @return true if sounds are on
     */
    public static boolean isSoundAllowed(final Context context) {
        return getSharedPreferences(context).getBoolean(
                SOUNDS_ON, true);

    }

    /**
     * Sets And saves new value to SharedPrefs
     *
     * @param context of the app.
     * @param value   to set
     */
    public static void setSoundAllowed(final Context context, boolean value) {

        getEditor(context).putBoolean(SOUNDS_ON, value).commit();

    }

    /**
     * Sets And saves new value to SharedPrefs
     *
     * @param context of the app.
     * @param value   to set
     */
    public static void setTextToSpeechEnabled(final Context context, boolean value) {

        getEditor(context).putBoolean(SOUNDS_TTS_ON, value).commit();

    }

    /**
     * @param context whatever calls this method
     * @return true if vibrations are on
     */
    public static boolean isVibrateEnabled(final Context context) {
        return getSharedPreferences(context).getBoolean(
                VIBRATIONS, true);

    }

    /**
     * Sets And saves new value to SharedPrefs
     *
     * @param context of the app.
     * @param value   to set
     */
    public static void setVibrateAllowed(final Context context, boolean value) {

        getEditor(context).putBoolean(VIBRATIONS, value).commit();

    }

    /**
     * @param context whatever calls this method
     * @return true if text to speech is on
     */
    public static boolean isTextToSpeechEnabled(final Context context) {
        // Text to speech is on by default.
        return getSharedPreferences(context).getBoolean(
                SOUNDS_TTS_ON, true);

    }

    /**
     * @param context whatever calls this method
     * @return true if alarm volume is allowed for sounds
     */
    public static boolean isAlarmVolumeAllowed(final Context context) {
        // Off by default, so sounds play at normal volume unless enabled.
        return getSharedPreferences(context).getBoolean(
                SOUNDS_ALARM_ON, false);

    }


    /**
     * @param context whatever calls this method
     * @return true if timer should pause when leaving
     */
    public static boolean isPauseOnLeaveEnabled(final Context context) {
        return getSharedPreferences(context).getBoolean(
                PAUSE_LEAVE, false);

    }


    /**
     * @param context whatever calls this method
     * @return true if analog timer is on
     */
    public static boolean isAnalogEnabled(final Context context) {
        // No constant defines this key either; the analog timer defaults to on.
        return getSharedPreferences(context).getBoolean(
                "analog_timer", true);

    }

    /**
     * @param context whatever calls this method
     * @return true if precise analog timer is on
     */
    public static boolean isPreciseAnalogEnabled(final Context context) {
        return getSharedPreferences(context).getBoolean(
                ANALOG_PRECISE, false);

    }

    /**
     * gets sorting id, name of interval column
     *
     * @param context from which it is called
     * @return id of column to be sorted by
     */
    public static int getStatsOrder(final Context context) {

        // When nothing is stored, column id 11 is the default sort.
        return getSharedPreferences(context).getInt(
                SORT_STATISTICS_BY, 11);
    }

    /**
     * get current state of Workouts filter
     *
     * @param context from which its called
     * @return id of filter to filter workouts from activity
     */
    public static int getWorkoutsFilter(final Context context) {
        // Filter 0 is the default state.
        return getSharedPreferences(context).getInt(
                WORKOUTS_FILTER, 0);
    }

    /**
     * set current state of workouts filter
     *
     * @param context from which its called
     * @param value   of filter workouts in
     */
    public static void setWorkoutsFilter(final Context context, int value) {
        getEditor(context).putInt(WORKOUTS_FILTER, value).commit();
    }

    /**
     * Promo code method for unlocking all version when not free
     *
     * @param context from which method is called
     */
    public static void setUnlockedViaPromo(Context context, boolean unlocked) {
        // Writes to the same default file that getSharedPreferences reads.
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USER_UNLOCKED, unlocked);
        editor.commit();
    }

    /**
     * checks whether user unlocked the app by promo code or has the paid version
     *
     * @param context from which method is called
     * @return whether user unlocked
     */
    public static boolean isUnlockedViaPromo(Context context) {
        // Always true on a build where free_version is false, whatever is stored. The key string
        // is "user_weight_integer"; changing it would lose stored unlocks.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(USER_UNLOCKED, false) || !context.getResources().getBoolean(R.bool.free_version);
    }

    /**
     * whether the rate dialog logic already ran in this process
     */
    private static boolean hasRun = false;

    /**
     * displays rater dialog
     *
     * @param ctx from which the method was called
     */
    public static void displayRateDialog(final Context ctx) {

        // Static flag: the logic runs at most once per process, whatever activity calls it later.
        if(!hasRun) {
            hasRun = true;

            final SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(ctx);
            // After the permanent opt-out even the run counter stops advancing.
            if (sp.getBoolean("neverEverAgainBotherMeWithThisNonsense", false)) {
                return;
            }
            final SharedPreferences.Editor editor = sp.edit();
            int timesRun = sp.getInt("timesRun", 0);
            // The first counted run only records 1 and never shows the dialog.
            if (timesRun == 0) {
                timesRun++;
                editor.putInt("timesRun", timesRun);
                editor.commit();
            } else {

                // The stored count before increment is checked, so the dialog shows on counted
                // runs 10, 19, 28 and so on (stored count 9, 18, 27). Once rated, the count keeps
                // growing but the dialog never shows.
                if (timesRun % 9 == 0 && !sp.getBoolean("hasRatedAlready", false)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                            .setTitle(R.string.rate_title)
                            .setMessage(R.string.rate_message)
                            .setPositiveButton(R.string.rate,
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // Uses the editor from the outer call; the count has already
                                    // been committed by then, because show() does not wait for a
                                    // click.
                                    editor.putBoolean("hasRatedAlready",
                                            true);
                                    editor.commit();
                                    // Marks the app as rated before leaving for its page.
                                    Utils.goToURL(ctx, Utils.getAppURL(ctx));
                                }

                            })
                            .setNeutralButton(R.string.rate_later,
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }

                            });
                    // The opt-out button first appears at stored count 54, the first multiple of 9
                    // above 53.
                    if (timesRun > 53) {
                        builder.setNegativeButton(R.string.rate_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        editor.putBoolean(
                                                "neverEverAgainBotherMeWithThisNonsense",
                                                true);
                                        editor.commit();
                                    }

                                });
                    }
                    // Returns at once; the increment below is committed before the user answers.
                    builder.create().show();

            }
            timesRun++;
            editor.putInt("timesRun", timesRun);
            editor.commit();

        }
        }
    }

    /**
     * sets boolean to true so that the dialog did not occur again
     *
     * @param ctx from which called
     */
    public static void hasRated(final Context ctx) {

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        final SharedPreferences.Editor editor = sp.edit();

        // Same key the rate dialog checks, so calling this suppresses it.
        editor.putBoolean("hasRatedAlready", true);
        editor.commit();

    }

    /**
     * resets the application theme to default theme
     *
     * @param context application context
     */
    public static final void resetTheme(final Context context) {

        // Overwrites the stored theme with the resource default, the same value getTheme falls
        // back to.
        getSharedPreferences(context)
                .edit()
                .putString(THEME,
                        context.getResources().getString(R.string.default_theme))
                .commit();

    }

    /**
     * @param context from which setting is called
     * @return name of the sound for End interval
     */
    public static String getFinishSoundName(final Context context) {
        final String defaultValue = "Whistle";

        // The key is "finish_sound_name"; name and id are stored under separate keys and nothing
        // ties them together.
        return getSharedPreferences(context).getString(
                FINISH_SOUND + "name", defaultValue);
    }

    /**
     * @param context from which setting is called
     * @return id of the sound for End interval
     */
    public static int getFinishSoundId(final Context context) {
        // The key is "finish_sound_id"; the default id is 33.
        final int defaultValue = 33;
        return getSharedPreferences(context).getInt(
                FINISH_SOUND + "id", defaultValue);
    }

    /**
     * Sets finish sound name
     *
     * @param context from which setting is called
     */
    public static void setFinishSoundName(final Context context, final String finishSound) {
        getSharedPreferences(context).edit().putString(FINISH_SOUND + "name", finishSound).commit();
    }

    /**
     * Sets finish sound id
     *
     * @param context from which setting is called
     */
    public static void setFinishSoundId(final Context context, final int finishSoundId) {
        getSharedPreferences(context).edit().putInt(FINISH_SOUND + "id", finishSoundId).commit();
    }


    /**
     * used when workout is in cloud, or not
     *
     * @param cxt needed for retrieving preferences
     * @return if it is allowed to cache file to cloud
     */
    public static boolean isCloudBackupAllowed(Context cxt) {
        return getSharedPreferences(cxt).getBoolean(CLOUD_BACKUP,
                false);
    }

	/**
	 * @param context to deliver to preferences
	 * @return true if our tappx needs to be shown
	 */
	public static boolean showTappx(Context context) {
		// The counter starts at 1. Calls one to four return false and store 2 to 5; the fifth call
		// reads 5, returns true and resets to 1. So every fifth call returns true.
		int counter = getSharedPreferences(context).getInt("adCounter", 1);
		boolean answer = false;
		// Reset on true and increment on false both commit before the method returns.
		if (counter > 4) {
			answer = true;
            getSharedPreferences(context).edit().putInt("adCounter", 1).commit();
		} else {
            getSharedPreferences(context).edit().putInt("adCounter", counter + 1).commit();
		}
		return answer;
	}

    /**
     * Saved pattern to be used as pattern for
     * least warning sound vibration
     */
    public static final String VIBRATE_TICK = "vib_tick";

    /**
     * Saved pattern to be used for next interval vibration
     */
    public static final String VIBRATE_NEXT_ROUND = "vib_next_round";

    /**
     * Saved pattern to be used for finished workout vibration
     */
    public static final String VIBRATE_FINISH = "vib_finish";


    /**
     * KEY identifier for first time entry saving
     */
    public static final String FIRST_RUN = "first_run_3.0";

    /**
     * KEY identifier for design
     */
    public static final String DESIGN = "design";

    /**
     * KEY identifier for design name
     */
    public static final String DESIGN_NAME = "design_name";

    /**
     * KEY identifier for keeping screen on
     */
    public static final String SCREEN_ON = "screen_on";
    /**
     * KEY identifier for pause on call
     */
    public static final String PAUSE_CALL = "pause_when_call";
    /**
     * KEY identifier for resume after call
     */
    public static final String RESUME_CALL = "resume_after_call";
    /**
     * KEY identifier for choose THEME
     */
    public static final String THEME = "theme";


    /**
     * KEY identifier prefix for different finish sound
     */
    public static final String FINISH_SOUND = "finish_sound_";

    /**
     * KEY identifier for allowing cloud backup
     */
    public static final String CLOUD_BACKUP = "cloud_backup";

    /**
     * gets id of column by which should be sorted stats list
     */
    public static final String SORT_STATISTICS_BY = "stats.order.by";
    /**
     * gets id of the column by which should intervals be sorted
     */
    public static final String SORT_TRAINING_BY = "timer.order.by";



    /**
     * KEY id for preference workouts filter
     */
    public static final String WORKOUTS_FILTER = "workouts_filter";

    /**
     * Weight saved in float
     */
    public static final String USER_WEIGHT_FLOAT = "user_weight_float";
    /**
     * Unit of weight measurement
     */
    public static final String USER_WEIGHT_KILOS = "user_weight_kilos";
    /**
     * unlocked via promo code
     */
    public static final String USER_UNLOCKED = "user_weight_integer";
    /**
     * preference for user's weight representation
     */
    public static final String USER_WEIGHT_STRING = "user_weight_string";
    /**
     * preference for user's account for backups
     */
    public static final String USER_ACCOUNT = "user_account";


    /**
     * KEY identifier for vibration
     */
    private static final String VIBRATIONS = "vibration";

    /**
     * KEY identifier for tick sound
     */
    private static final String SOUNDS_ON = "sounds_on";

    /**
     * KEY identifier for text to speech
     */
    private static final String SOUNDS_TTS_ON = "parent_text2speech";

    /**
     * KEY identifier for alarm tick sound
     */
    private static final String SOUNDS_ALARM_ON = "sounds_alarm";

    /**
     * Identifier for pause when leave activity
     */
    public static final String PAUSE_LEAVE = "pause_when_leave";

    /**
     * Identifier for precise analog timer
     */
    public static final String ANALOG_PRECISE = "analog_timer_precise";

    /**
     * KEY identifier for import from iTimer
     */
    public static final String USER_IMPORT = "import_from_itimer";
    /**
     * KEY identifier for backup
     */
    public static final String USER_BACKUP = "backup";
    /**
     * KEY identifier for restore
     */
    public static final String USER_RESTORE = "restore";

}
