/*
 * Robolectric tests that drive the settings screen of PreferencesActivity as a user would. Static
 * helpers open the activity, find the settings fragment in its fragment container, click or choose
 * preferences and press dialog OK buttons, idling the main looper after a step so that posted work
 * has run. Each test checks the outcome in two places: the value Prefs reads back and the summary
 * the preference shows. The tests cover theme, finish sound, vibration pattern, analog timer,
 * weight units and their effect on a stored workout's calories, the phone-state permission
 * request, the account picker, and entries that open other screens.
 */
package sk.dorvaro.itimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.calldorado.android.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Prefs;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    /** Drawer "settings": PreferencesActivity with the settings fragment. */
    static PreferenceFragment settings(Activity activity) {
        // The fragment is found by its container id, so this works only on an activity whose
        // lifecycle has already attached it, as open() provides.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static Activity open() {
        // setup() runs the activity through create, start and resume. Each call builds a new
        // activity, which is how the theme test sees what a fresh start applies.
        return Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    /** Clicks a preference as the list does; a dialog preference opens its dialog. */
    static void click(PreferenceFragment settings, String key) {
        // performClick with the preference screen takes the same path as a tap in the list, so
        // click listeners run and dialog preferences show their dialog. Idling afterwards lets
        // posted work, such as started intents or shown dialogs, finish before the caller inspects
        // it.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    /** Picks an entry of a list preference as its dialog does. */
    static void choose(PreferenceFragment settings, String key, String value) {
        ListPreference list = (ListPreference) settings.findPreference(key);
        // As a list dialog does, the change listener decides first and the value is stored only if
        // it returns true. The preference must have a change listener set, or this line throws.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) list.setValue(value);
    }

    static void ok(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void themeAppliesOnRestartAndFinishSoundPlaysAndIsKept() {
        Activity activity = open();
        PreferenceFragment settings = settings(activity);
        assertEquals(activity.getString(R.string.title_settings), activity.getTitle().toString());
        // The summary shown afterwards starts with the chosen name followed by a parenthesised
        // part.
        choose(settings, "theme", "Light");
        assertTrue(settings.findPreference("theme").getSummary().toString().startsWith("Light ("));
        // A second activity opened after the choice carries the light theme, so the choice is
        // applied when an activity starts rather than to the one already shown.
        assertEquals(R.style.AppThemeLight, open().getThemeResId());

        final ArrayList<MediaPlayer> players = new ArrayList<>();
        // The listener records each MediaPlayer created from here on, so index 0 is the first
        // player that choosing the sound creates, and that player must be playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Entry value "11" is stored as the finish sound id, and Prefs reports "Gong" as its name,
        // which also becomes the summary.
        choose(settings, "finish_sound", "11");
        assertTrue(players.get(0).isPlaying());
        assertEquals(11, Prefs.getFinishSoundId(activity));
        assertEquals("Gong", Prefs.getFinishSoundName(activity));
        assertEquals("Gong", settings.findPreference("finish_sound").getSummary().toString());
    }

    @Test
    public void vibrationPatternAndAnalogTimerAndWeightInPounds() throws Exception {
        SharedWorkouts.imported(RuntimeEnvironment.getApplication(), "Tabata");
        int kcalAt80 = DB.getWorkouts(RuntimeEnvironment.getApplication(), false, 1).get(0).getKcal();
        Activity activity = open();
        PreferenceFragment settings = settings(activity);

        click(settings, "vib_tick");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.e_pattern)).setText("0,100,50,100");
        ok(dialog);
        assertEquals("0,100,50,100", Prefs.getPattern(activity, "vib_tick"));
        assertEquals("0,100,50,100", settings.findPreference("vib_tick").getSummary().toString());

        CheckBoxPreference precise = (CheckBoxPreference) settings.findPreference("analog_timer_precise");
        // Clicking toggles the checkbox, so the test relies on precise analog timing starting off;
        // once enabled, the summary switches to the precise-mode text.
        click(settings, "analog_timer_precise");
        assertTrue(Prefs.isPreciseAnalogEnabled(activity));
        assertEquals(activity.getString(R.string.analog_timer_precise_summary), precise.getSummary().toString());

        click(settings, "user_weight_string");
        dialog = ShadowDialog.getLatestDialog();
        ((ToggleButton) dialog.findViewById(R.id.switch_units)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.e_weight)).setText("352.74");
        ok(dialog);
        assertEquals(160f, Prefs.getUserWeightFloat(activity), 0.1f);
        assertEquals("352.74 lbs", settings.findPreference("user_weight_string").getSummary().toString());
        int kcalAt160 = DB.getWorkouts(activity, false, 1).get(0).getKcal();
        // Calories scale with weight, so doubling the weight doubles the stored workout's kcal,
        // allowing a difference of 1 for rounding.
        assertEquals(2 * kcalAt80, kcalAt160, 1);
    }

    @Test
    public void pauseOnCallAsksForThePhoneStateAndAccountComesFromThePicker() {
        Activity activity = open();
        PreferenceFragment settings = settings(activity);
        click(settings, "pause_when_call");
        // The permission request shows up as an activity started for result; its request code is
        // 102, and the first requested name is READ_PHONE_STATE.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);

        click(settings, "user_account");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The account picker's reply is fed back through receiveResult; the account-name extra
        // becomes both the stored account and the summary.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.org"));
        assertEquals("me@example.org", Prefs.getUserAccount(activity));
        assertEquals("me@example.org", settings.findPreference("user_account").getSummary().toString());
    }

    /** The entries that open other screens: sound help, the caller-ID settings and terms of this package. */
    @Test
    public void soundHelpCallerIdAndTermsOpen() {
        Activity activity = open();
        PreferenceFragment settings = settings(activity);
        click(settings, "sounds_info");
        // The help screen gets the page to show in the ".what." extra.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("how-to-change-sounds.html", help.getStringExtra(".what."));
        click(settings, "Caller_id");
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(settings, "terms_and_conditions");
        // Terms open as a plain ACTION_VIEW intent and not as a screen of this app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Harmless mistake: a weight that is no number changes nothing. */
    @Test
    public void weightThatIsNoNumberIsIgnored() {
        Activity activity = open();
        PreferenceFragment settings = settings(activity);
        click(settings, "user_weight_string");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.e_weight)).setText("heavy");
        ok(dialog);
        // Text that is not a number leaves the stored weight at its default "80.0 kg", and the
        // summary keeps showing the stored string.
        assertEquals(Prefs.getUserWeightString(activity), settings.findPreference("user_weight_string").getSummary().toString());
        assertEquals("80.0 kg", Prefs.getUserWeightString(activity));
    }
}
