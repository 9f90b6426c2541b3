/*
 * Prefs is both the PreferenceActivity that shows the settings screen and a set of static
 * accessors that other code uses to read timer settings. The accessors read from two stores. The
 * default shared preferences back the widgets on this screen. A private file named "skhalmiitimer"
 * holds the per-phase sound paths, the sound and vibration switches, vibration patterns, colours
 * and saved trainings. On screen, onCreate loads the layout and wires the warning-second
 * summaries; onStart then wires the list summaries and calls hideVisualPreferences, which swaps
 * entries in the visuals category and recolours titles for the chosen design. The ad helpers at
 * the end keep provider state in the default store, and reading the alternating provider writes to
 * that store.
 */
package sk.dorvaro.itimer.old;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimerad.TimerActivity;

public class Prefs extends PreferenceActivity {
	/**
	 * Key in the default store for an int that is compared against AD_ADMOB, AD_AMAZON and
	 * AD_ALTERNATE. AD_ALTERNATE is the value read when nothing is stored.
	 */
	public static final String AD_PROVIDER = "ad_provider";
	public static final int AD_ADMOB = 0;
	public static final int AD_AMAZON = 1;
	public static final int AD_ALTERNATE = 3;
	/**
	 * Key of the boolean flag that setUnlockedViaPromo writes and isUnlockedViaPromo reads. The
	 * stored key string differs from the constant name, and changing the string would leave flags
	 * already saved under the current key unread.
	 */
	public static final String USER_UNLOCKED = "user_weight_integer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.old_preferences);
		// A transparent background and a zero cache hint keep the list from painting a solid
		// colour while scrolling, so backgrounds set later by setTextColor or setEddColors show
		// through.
		getListView().setBackgroundColor(0);
		getListView().setCacheColorHint(0);
		// The listener only refreshes the summary with the incoming value plus the seconds label.
		// Returning true lets the preference save the new value.
		findPreference("round_warn_seconds")
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						findPreference("round_warn_seconds").setSummary(newValue.toString() + " " + getString(R.string.seconds));
						return true;
					}
				});
		// The initial summary comes from the parsed stored value, so a missing or unparseable
		// entry shows as 0 seconds.
		findPreference("round_warn_seconds").setSummary(getRoundWarnSeconds(this) + " " + getString(R.string.seconds));
		findPreference("round_start_warn_seconds")
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						findPreference("round_start_warn_seconds").setSummary(newValue.toString() + " " + getString(R.string.seconds));
						return true;
					}
				});
		findPreference("round_start_warn_seconds").setSummary(
				getRoundStartWarnSeconds(this) + " " + getString(R.string.seconds));
	}

	/**
	 * Reads from the default store, the one backing this screen's widgets. It stays true until the
	 * user turns it off.
	 */
	public static boolean isScreenOnAllowed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("screen_on", true);
	}

	/**
	 * Sound paths per timer phase live in the private "skhalmiitimer" file, not in the default
	 * store. Each of these getters returns the empty default when its key is absent.
	 */
	public static String getSoundPathPrepStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("path_prep_s", "");
	}

	public static String getSoundPathPrepTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("path_prep_t", "");
	}

	public static String getSoundPathRoundStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("path_round_s", "");
	}

	public static String getSoundPathRoundTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("path_round_t", "");
	}

	public static String getSoundPathRoundWarn(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("path_round_w", "");
	}

	public static String getSoundPathRestStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("path_rest_s", "");
	}

	public static String getSoundPathRestTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("path_rest_t", "");
	}

	public static String getSoundPathCoolStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("path_cool_s", "");
	}

	public static String getSoundPathCoolTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("path_cool_t", "");
	}

	public static String getSoundPathFinish(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("path_finish", "");
	}

	/**
	 * Per-phase sound switches, from the same private file, each defaulting to on when never
	 * written.
	 */
	public static boolean isSoundEnabledPrepStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_prep_s", true);
	}

	public static boolean isSoundEnabledPrepTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_prep_t", true);
	}

	public static boolean isSoundEnabledRoundStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_round_s", true);
	}

	public static boolean isSoundEnabledRoundTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_round_t", true);
	}

	public static boolean isSoundEnabledRoundWarn(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_round_w", true);
	}

	public static boolean isSoundEnabledRestStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_rest_s", true);
	}

	public static boolean isSoundEnabledRestTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_rest_t", true);
	}

	public static boolean isSoundEnabledCoolStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_cool_s", true);
	}

	public static boolean isSoundEnabledCoolTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_cool_t", true);
	}

	public static boolean isSoundEnabledFinish(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_finish", true);
	}

	/**
	 * The master sound switch is stored apart from the per-phase switches, and nothing here
	 * combines the two; each is returned as stored.
	 */
	public static boolean isSoundEnabled(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_enabled", true);
	}

	/**
	 * Per-phase vibration switches follow the same pattern as the sound switches: private file,
	 * default on.
	 */
	public static boolean isVibrateEnabledPrepStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_on_prep_s", true);
	}

	public static boolean isVibrateEnabledPrepTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_on_prep_t", true);
	}

	public static boolean isVibrateEnabledRoundStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_on_round_s", true);
	}

	public static boolean isVibrateEnabledRoundTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_on_round_t", true);
	}

	public static boolean isVibrateEnabledRoundWarn(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_on_round_w", true);
	}

	public static boolean isVibrateEnabledRestStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_on_rest_s", true);
	}

	public static boolean isVibrateEnabledRestTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_on_rest_t", true);
	}

	public static boolean isVibrateEnabledCoolStart(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_on_cool_s", true);
	}

	public static boolean isVibrateEnabledCoolTick(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_on_cool_t", true);
	}

	public static boolean isVibrateEnabledFinish(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_on_finish", true);
	}

	public static boolean isVibrateEnabled(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_enabled", true);
	}

	/**
	 * Button vibration is a widget on this screen, so it comes from the default store, unlike the
	 * phase switches above.
	 */
	public static boolean isButtonVibrateEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("buttons_vibr_on", true);
	}

	/**
	 * Each vibration pattern has a raw-string getter and a parsed getter over the same key. The
	 * parsed getter returns null when the key is absent or the text fails to parse (see
	 * parseVibes).
	 */
	public static String getVibratePrepTickString(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_prep_t", "");
	}

	public static long[] getVibratePrepTick(Context context) {
		String vibes = context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_prep_t", "");
		return parseVibes(vibes);
	}

	public static String getVibrateRoundTickString(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_round_t", "");
	}

	public static long[] getVibrateRoundTick(Context context) {
		String vibes = context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_round_t", "");
		return parseVibes(vibes);
	}

	public static String getVibrateRoundWarnString(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_round_w", "");
	}

	public static long[] getVibrateRoundWarn(Context context) {
		String vibes = context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_round_w", "");
		return parseVibes(vibes);
	}

	public static String getVibrateRestTickString(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_rest_t", "");
	}

	public static long[] getVibrateRestTick(Context context) {
		String vibes = context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_rest_t", "");
		return parseVibes(vibes);
	}

	public static String getVibrateCoolTickString(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_cool_t", "");
	}

	public static long[] getVibrateCoolTick(Context context) {
		String vibes = context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_cool_t", "");
		return parseVibes(vibes);
	}

	public static String getVibratePrepStartString(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_prep_s", "");
	}

	public static long[] getVibratePrepStart(Context context) {
		String vibes = context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_prep_s", "");
		return parseVibes(vibes);
	}

	public static String getVibrateRoundStartString(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_round_s", "");
	}

	public static long[] getVibrateRoundStart(Context context) {
		String vibes = context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_round_s", "");
		return parseVibes(vibes);
	}

	public static String getVibrateRestStartString(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_rest_s", "");
	}

	public static long[] getVibrateRestStart(Context context) {
		String vibes = context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_rest_s", "");
		return parseVibes(vibes);
	}

	public static String getVibrateCoolStartString(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_cool_s", "");
	}

	public static long[] getVibrateCoolStart(Context context) {
		String vibes = context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_cool_s", "");
		return parseVibes(vibes);
	}

	public static String getVibrateFinishString(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_finish", "");
	}

	public static long[] getVibrateFinish(Context context) {
		String vibes = context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_finish", "");
		return parseVibes(vibes);
	}

	/**
	 * List and edit preferences keep numbers as strings, so the value is parsed here. A missing
	 * key parses "0", and any parse failure is swallowed, so the result is also 0.
	 */
	public static int getRoundWarnSeconds(Context context) {
		int warnSec = 0;
		try {
			warnSec = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(
					"round_warn_seconds", "0"));
		} catch (Exception e) {
		}
		return warnSec;
	}

	/**
	 * Same string-to-int rule as getRoundWarnSeconds: a missing key or unparseable text gives 0.
	 */
	public static int getRoundStartWarnSeconds(Context context) {
		int warnSec = 0;
		try {
			warnSec = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(
					"round_start_warn_seconds", "0"));
		} catch (Exception e) {
		}
		return warnSec;
	}

	/**
	 * Turns a comma-separated list of integers into a long array and accepts dots as separators
	 * too. Values are kept while the running total stays at or below 1000. The value that pushes
	 * the total past 1000 is dropped, and so is everything after it. Example: "500.400.300"
	 * becomes "500,400,300"; the sums run 500, 900, then 1200, which breaks at i = 2, so the
	 * result is {500, 400}.
	 */
	private static long[] parseVibes(String vibes) {
		long[] ls = null;
		// Empty text skips parsing and returns null.
		if (!"".equals(vibes)) {
			vibes = vibes.replace('.', ',');
			try {
				String[] intervals = vibes.split(",");
				ls = new long[intervals.length];
				// The running total is a plain int; negative entries parse fine and lower it,
				// letting more values through before the cutoff.
				int sum = 0;
				int i;
				for (i = 0; i < intervals.length; i++) {
					int j = Integer.parseInt(intervals[i]);
					sum += j;
					ls[i] = j;
					// The check runs after storing, so ls[i] briefly holds the overflowing value,
					// but i is not advanced past it, and the copy below leaves it out.
					if (sum > 1000) {
						break;
					}
				}
				// i equals the length only when the loop ran to the end without breaking. A first
				// value above 1000 breaks at i = 0 and yields an empty array, not null.
				if (i != intervals.length) {
					long[] temp = new long[i];
					System.arraycopy(ls, 0, temp, 0, i);
					ls = temp;
				}
			} catch (Exception e) {
				Log.e(Prefs.class.getSimpleName(), "error during parsing", e);
				ls = null;
			}
		}
		return ls;
	}

	/**
	 * Defaults to off. For the two edd designs, hideVisualPreferences also writes false here
	 * unless the app is unlocked.
	 */
	public static boolean isLandscapeAllowed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("landscape_on", false);
	}

	/**
	 * Custom colours are stored as ints in the private file. The four background and text colours
	 * fall back to colour resources; the two button colours fall back to 0.
	 */
	public static int getCol_back_top(Context context) {
		final SharedPreferences sp = context.getSharedPreferences("skhalmiitimer", 0);
		return sp.getInt("col_back_top", context.getResources().getColor(R.color.blue2));
	}

	public static int getCol_back_middle(Context context) {
		final SharedPreferences sp = context.getSharedPreferences("skhalmiitimer", 0);
		// color middle
		return sp.getInt("col_back_middle", context.getResources().getColor(R.color.black));
	}

	public static int getCol_back_bottom(Context context) {
		final SharedPreferences sp = context.getSharedPreferences("skhalmiitimer", 0);
		// color bottom
		return sp.getInt("col_back_bottom", context.getResources().getColor(R.color.black));
	}

	/**
	 * setTextColor reads this to tint titles and summaries on this screen for designs other than
	 * the edd pair.
	 */
	public static int getCol_text(Context context) {
		final SharedPreferences sp = context.getSharedPreferences("skhalmiitimer", 0);
		return sp.getInt("col_text", context.getResources().getColor(R.color.white));
	}

	public static int getCol_button_back(Context context) {
		final SharedPreferences sp = context.getSharedPreferences("skhalmiitimer", 0);
		return sp.getInt("col_button_back", 0);
	}

	public static int getCol_button_text(Context context) {
		final SharedPreferences sp = context.getSharedPreferences("skhalmiitimer", 0);
		return sp.getInt("col_button_text", 0);
	}

	/**
	 * Recolours a preference's title, then its summary. A missing preference or a null summary
	 * throws, and the exception is logged and ignored. With a null summary, the title has already
	 * been recoloured before the throw.
	 */
	private void setTitleColor(String prefName, int color) {
		try {
			Preference p = findPreference(prefName);
			p.setTitle(getColoredText(p.getTitle().toString(), color));
			p.setSummary(getColoredText(p.getSummary().toString(), color));
		} catch (Exception e) {
			Log.e(Prefs.class.getSimpleName(), "Layout trick failed: " + prefName, e);
		}
	}

	/**
	 * Applies one ForegroundColorSpan over the whole string. colorID is a resolved colour value,
	 * not a resource id; every caller here passes getCol_text output, a getColor result or
	 * Color.GRAY.
	 */
	private CharSequence getColoredText(String string, int colorID) {
		Spannable text = new SpannableString(string);
		text.setSpan(new ForegroundColorSpan(colorID), 0, text.length(), 0);
		return text;
	}

	/**
	 * Listeners and summaries are set on every start, after onCreate has loaded the layout, so
	 * findPreference can find the keys. hideVisualPreferences runs with the stored design so the
	 * category matches it before the user changes anything.
	 */
	protected void onStart() {
		super.onStart();
		setUpTimerType();
		findPreference("list_design").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				ListPreference listPref = (ListPreference) preference;
				// check, which entry has the key equal to changed value
				CharSequence[] entries = listPref.getEntries();
				CharSequence[] entryValues = listPref.getEntryValues();
				// Finds the position of the new value in entryValues and shows the label at the
				// same position in entries. If nothing matches, the summary is left as it was.
				int i = 0;
				for (CharSequence cs : entryValues) {
					if (((CharSequence) newValue).equals(cs)) {
						preference.setSummary(entries[i]);
						break;
					} else {
						i++;
					}
				}
				// The incoming value is passed on because the stored value is not yet updated
				// while a change listener runs.
				hideVisualPreferences(newValue);
				return true;
			}
		});
		// The initial summary is the label of the stored design, not its raw value.
		findPreference("list_design").setSummary(getDesignString());
		hideVisualPreferences(((ListPreference) findPreference("list_design")).getValue());
		// hideVisualPreferences, called just above, removes "colors" for the two edd designs, so
		// these lookups can return null and are guarded before a listener is attached.
		if (findPreference("sounds") != null) {
			findPreference("sounds").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(Prefs.this, SoundSettingsActivity.class));
					return true;
				}
			});
		}
		if (findPreference("vibrate") != null) {
			findPreference("vibrate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(Prefs.this, VibrationsSettingsActivity.class));
					return true;
				}
			});
		}
		if (findPreference("colors") != null) {
			findPreference("colors").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(Prefs.this, ColorsActivity.class));
					return true;
				}
			});
		}
	}

	/**
	 * Used for designs other than the edd pair. It passes the list view to
	 * TimerActivity.setBackgroundColor, then tints titles and summaries with the saved custom text
	 * colour. Every tint goes through a helper that catches and logs, so keys missing from the
	 * current layout do not stop the rest.
	 */
	private void setTextColor() {
		TimerActivity.setBackgroundColor(this, getListView());
		int textCol = getCol_text(this);
		// The two list preferences go through setTitleColorForList so their summaries are rebuilt
		// from the label of the current selection.
		setTitleColorForList("list_design", textCol, "category_visuals");
		setTitleColorForList("list_timer_type", textCol, "pc_other");
		setTitleColor("sounds", textCol);
		setTitleColor("vibrate", textCol);
		setTitleColor("buttons_vibr_on", textCol);
		setTitleColor("screen_on", textCol);
		setTitleColor("round_warn_seconds", textCol);
		setTitleColor("landscape_on", textCol);
		setTitleColor("colors", textCol);
		setTitleColor("round_start_warn_seconds", textCol);
		setTitleColor("sounds_alarm", textCol);
		setTitleColor("designer_link", textCol);
		setTitleColor("disable_last_rest", textCol);
		setTitleColor("disable_pocketchange", textCol);
		setTitleColor("disable_pocketchange", textCol);
		Constants.changeStatusBarColor(this);
	}

	/**
	 * Round-start warning settings use the same stores and defaults as the other phases: switches
	 * default on, the path defaults to empty, and the pattern goes through parseVibes.
	 */
	public static boolean isSoundEnabledRoundStartWarn(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("sounds_round_start_w", true);
	}

	public static String getSoundPathRoundStartWarn(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("path_round_start_w", "");
	}

	public static String getVibrateRoundStartWarnString(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_round_start_w", "");
	}

	public static boolean isVibrateEnabledRoundStartWarn(Context context) {
		return context.getSharedPreferences("skhalmiitimer", 0).getBoolean("vibrate_on_round_start_w", true);
	}

	public static long[] getVibrateRoundStartWarn(Context context) {
		String vibes = context.getSharedPreferences("skhalmiitimer", 0).getString("vibrate_pattern_round_start_w", "");
		return parseVibes(vibes);
	}

	/**
	 * Kept in the default store as a widget on this screen; defaults to off.
	 */
	public static boolean isAlarmVolumeEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sounds_alarm", false);
	}

	/**
	 * Defaults to "design_edd_b", so a fresh install starts with the layout that hides custom colours.
	 */
	public static String getDesign(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("list_design", "design_edd_b");
	}

	/**
	 * Label shown for the current design value, used as the list_design summary at start.
	 */
	private String getDesignString() {
		ListPreference lp_design = (ListPreference) findPreference("list_design");
		return lp_design.getEntry().toString();
	}

	/**
	 * Switches the visuals category between the two layouts. design_edd_b and design_edd_o show the
	 * designer link and hide the colour screen. Any other value does the reverse. The add steps
	 * check for an existing key first, so calling this repeatedly does not duplicate entries.
	 */
	protected void hideVisualPreferences(Object newValue) {
		PreferenceCategory mCategory = (PreferenceCategory) findPreference("category_visuals");
		if (newValue.equals("design_edd_b") || newValue.equals("design_edd_o")) {
			try {
				// Removal is wrapped because "colors" may already be gone from the category, and
				// findPreference then returns null.
				mCategory.removePreference(findPreference("colors"));
			} catch (Exception e) {
			}

			if (findPreference("designer_link") == null) {
				// The link is built in code as a preference screen with a view intent to a fixed
				// web page, so tapping it opens that page.
				PreferenceScreen intentPref = getPreferenceManager().createPreferenceScreen(this);
				intentPref.setIntent(new Intent().setAction(Intent.ACTION_VIEW).setData(
						Uri.parse("http://www.designer.example/")));
				intentPref.setKey("designer_link");
				intentPref.setTitle(R.string.edd_shepherd);
				mCategory.addPreference(intentPref);
			}
			// Only the fixed design colours are applied on this branch; setTextColor is not
			// called, so saved custom colours are not used.
			setEddColors(newValue);
			// When not unlocked, landscape is forced off in storage and its checkbox is disabled.
			// commit writes synchronously before the summary changes.
			if (!isUnlockedViaPromo(this)) {
				// allow this design only in portrait
				Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putBoolean("landscape_on", false);
				editor.commit();
				findPreference("landscape_on").setEnabled(false);
				findPreference("landscape_on").setSummary(R.string.new_design_landscape_disabled);
			}
		} else {
			try {
				// Wrapped for the same reason as the removal above: the link may not be present.
				mCategory.removePreference(findPreference("designer_link"));
			} catch (Exception e) {
			}

			if (findPreference("colors") == null) {
				PreferenceScreen intentPref = getPreferenceManager().createPreferenceScreen(this);
				// The colours entry is rebuilt with an explicit intent to ColorsActivity, so it
				// works even without the click listener onStart attaches.
				intentPref.setIntent(new Intent(this, ColorsActivity.class));
				intentPref.setKey("colors");
				intentPref.setTitle(R.string.colors);
				intentPref.setSummary(R.string.summary_colors);
				mCategory.addPreference(intentPref);
			}
			// Custom colours apply only on this branch. Landscape is re-enabled here without
			// touching its stored value, which may still be false from an earlier edd selection.
			setTextColor();
			findPreference("landscape_on").setEnabled(true);
			findPreference("landscape_on").setSummary(R.string.summary_landscape_on);
		}
	}

	/**
	 * Used for design_edd_b and design_edd_o. The text colour comes from a fixed resource for the chosen
	 * design, not from the saved custom colour.
	 */
	private void setEddColors(Object newValue) {
		getListView().setBackgroundColor(0);
		getListView().setCacheColorHint(0);
		// Clears the colour, then sets the alternate_back drawable as the list background,
		// replacing whatever setTextColor had set.
		getListView().setBackgroundResource(R.drawable.alternate_back);
		getCol_text(this);
		int textCol;
		// Anything other than design_edd_b, including design_edd_o, takes edd_text_orange_chk.
		if ("design_edd_b".equals(newValue)) {
			textCol = getResources().getColor(R.color.edd_text_blue_chk);
		} else {
			textCol = getResources().getColor(R.color.edd_text_orange_chk);
		}
		// Only titles are tinted on this path; summaries keep their default appearance.
		setJustTitleColor("list_design", textCol);
		setJustTitleColor("list_timer_type", textCol);
		setJustTitleColor("sounds", textCol);
		setJustTitleColor("vibrate", textCol);
		setJustTitleColor("buttons_vibr_on", textCol);
		setJustTitleColor("screen_on", textCol);
		setJustTitleColor("round_warn_seconds", textCol);
		setJustTitleColor("landscape_on", Color.GRAY);
		setJustTitleColor("colors", textCol);
		setJustTitleColor("round_start_warn_seconds", textCol);
		setJustTitleColor("sounds_alarm", textCol);
		setJustTitleColor("designer_link", textCol);
		setJustTitleColor("disable_last_rest", textCol);
		setJustTitleColor("landscape_on", textCol);
		setJustTitleColor("disable_pocketchange", textCol);
	}

	/**
	 * Like setTitleColor but leaves the summary alone. A missing key is logged and skipped.
	 */
	private void setJustTitleColor(String prefName, int color) {
		try {
			Preference p = findPreference(prefName);
			p.setTitle(getColoredText(p.getTitle().toString(), color));
		} catch (Exception e) {
			Log.e(Prefs.class.getSimpleName(), "Layout trick failed: " + prefName, e);
		}
	}

	/**
	 * Joins the trainings into one string with '~' as the separator, first stripping '~' from each
	 * entry so the separator stays unambiguous. Example: {"A", "B~C"} builds "A~BC~" and stores
	 * "A~BC". An empty array stores the empty string, and so does an array holding a single empty
	 * entry.
	 */
	public static void saveExtendedTrainings(Context context, String[] trainings) {
		StringBuilder trainingsSet = new StringBuilder();
		for (String training : trainings) {
			training = training.replaceAll("~", "");
			trainingsSet.append(training);
			trainingsSet.append('~');
		}
		final SharedPreferences sp = context.getSharedPreferences("skhalmiitimer", MODE_PRIVATE);
		final SharedPreferences.Editor ed = sp.edit();
		// Drops the trailing separator added after the last entry.
		if (trainingsSet.length() > 0) {
			ed.putString("trainings", trainingsSet.substring(0, trainingsSet.length() - 1));
		} else {
			ed.putString("trainings", "");
		}

		// commit writes synchronously, so a read right after this sees the new list.
		ed.commit();
	}

	/**
	 * Returns the '~'-joined string written by saveExtendedTrainings, or the empty default when
	 * nothing has been saved.
	 */
	public static String getSavedExtendedTrainings(Context context) {
		return context.getSharedPreferences("skhalmiitimer", MODE_PRIVATE).getString("trainings", "");
	}

	/**
	 * The default "menu" is also the value resetTimerType writes back.
	 */
	public static String getTimerType(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("list_timer_type", "menu");
	}

	public static void resetTimerType(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("list_timer_type", "menu").commit();
	}

	/**
	 * Uses the same label-lookup listener as list_design but changes no layout. The initial
	 * summary comes from getListEntry.
	 */
	private void setUpTimerType() {
		findPreference("list_timer_type").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// set new value as summary
				ListPreference listPref = (ListPreference) preference;
				// check, which entry has the key equal to changed value
				CharSequence[] entries = listPref.getEntries();
				CharSequence[] entryValues = listPref.getEntryValues();
				int i = 0;
				for (CharSequence cs : entryValues) {
					if (((CharSequence) newValue).equals(cs)) {
						preference.setSummary(entries[i]);
						break;
					} else {
						i++;
					}
				}
				return true;
			}
		});
		findPreference("list_timer_type").setSummary(getListEntry("list_timer_type"));
	}

	/**
	 * Maps the current value to its label by position in entryValues. If no entry value matches,
	 * the raw value itself is returned as text.
	 */
	private String getListEntry(String listName) {
		ListPreference listPref = (ListPreference) findPreference(listName);
		CharSequence entry = listPref.getValue();
		CharSequence[] entries = listPref.getEntries();

		// check, which entry has the same key
		CharSequence[] entryValues = listPref.getEntryValues();
		int i = 0;
		for (CharSequence cs : entryValues) {
			if (entry.equals(cs)) {
				entry = entries[i].toString();
				break;
			} else {
				i++;
			}
		}
		return entry.toString();
	}

	/**
	 * Looks the preference up inside the named category rather than across the whole screen. The
	 * summary is rebuilt from the current label so the coloured text matches the selection.
	 */
	private void setTitleColorForList(String prefName, int color, String prefCategory) {
		try {
			PreferenceCategory mCategory = (PreferenceCategory) findPreference(prefCategory);
			Preference p = mCategory.findPreference(prefName);
			p.setTitle(getColoredText(p.getTitle().toString(), color));
			String summary = getListEntry(prefName);
			p.setSummary(getColoredText(summary, color));
		} catch (Exception e) {
			Log.e(Prefs.class.getSimpleName(), "Layout trick failed: " + prefName, e);
		}
	}

	/**
	 * Default store, defaults to off.
	 */
	public static boolean isLastRestDisabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disable_last_rest", false);
	}

	/**
	 * Writes the flag that isUnlockedViaPromo reads; commit is synchronous.
	 */
	public static void setUnlockedViaPromo(Context context, boolean value) {
		final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(USER_UNLOCKED, value);
		editor.commit();
	}

	/**
	 * True when the flag is set or when the free_version resource is false, so a build with
	 * free_version false counts as unlocked without the flag.
	 */
	public static boolean isUnlockedViaPromo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(USER_UNLOCKED, false)
				|| !context.getResources().getBoolean(R.bool.free_version);
	}

	/**
	 * Returns the stored provider, defaulting to AD_ALTERNATE. For AD_ALTERNATE the answer comes
	 * from isAdmob, which flips its stored flag on every call. Successive calls therefore return
	 * AD_ADMOB, AD_AMAZON, AD_ADMOB and so on, starting from AD_ADMOB on a fresh store.
	 */
	public static int getIntersitialProvider(Context context) {
		int pro = PreferenceManager.getDefaultSharedPreferences(context).getInt(AD_PROVIDER, AD_ALTERNATE);
		if (AD_ALTERNATE == pro) {
			if (isAdmob(context)) {
				pro = AD_ADMOB;
			} else {
				pro = AD_AMAZON;
			}
		}
		return pro;
	}

	/**
	 * The private int overload does the write; the public string overload maps names onto it.
	 */
	private static void setIntersitialProvider(Context context, int provider) {
		final Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(AD_PROVIDER, provider);
		editor.commit();
	}

	/**
	 * Matching is case-insensitive. Null and any unrecognised name fall back to AD_ADMOB.
	 */
	public static void setIntersitialProvider(Context context, String provider) {
		if (provider == null) {
			setIntersitialProvider(context, AD_ADMOB);
		} else if (provider.equalsIgnoreCase("amazon")) {
			setIntersitialProvider(context, AD_AMAZON);
		} else if (provider.equalsIgnoreCase("alternate")) {
			setIntersitialProvider(context, AD_ALTERNATE);
		} else {
			setIntersitialProvider(context, AD_ADMOB);
		}
	}

	/**
	 * Read-and-flip: returns the stored flag (default true) and writes its negation, so two calls
	 * in a row give true, then false. Every call writes to storage, including calls made only to
	 * read.
	 */
	public static boolean isAdmob(Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		final boolean isAdmob = preferences.getBoolean("isAdmob", true);
		Editor editor = preferences.edit();
		editor.putBoolean("isAdmob", !isAdmob);
		editor.commit();
		return isAdmob;
	}
}
