package sk.dorvaro.itimer.old;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.objects.Training;
import sk.dorvaro.itimerad.NewTimer;
import sk.dorvaro.itimerad.TimerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each legacy screen opens from old.MenuActivity, following the buttons a user presses.
 */
@RunWith(AppTestRunner.class)
public class LegacyScreensTest {

    /** The screen that the last click started must be the expected one; it is opened and returned. */
    static <T extends Activity> T opened(Activity from, Class<T> expected) {
        return open(shadowOf(from).getNextStartedActivity(), expected);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The intent of a tab's content, which the TabHost starts when the tab is shown. */
    private static Intent tab(TabActivity tabs, String tag) {
        TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(tabs.getTabHost())).getSpecByTag(tag);
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
    }

    private static <T extends Activity> T click(Activity from, int buttonId, Class<T> expected) {
        while (shadowOf(from).getNextStartedActivity() != null) ; // what earlier screens started on their own
        from.findViewById(buttonId).performClick();
        return opened(from, expected);
    }

    private static <T extends Activity> T clickPreference(Prefs prefs, String key, Class<T> expected) {
        prefs.findPreference(key).getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference(key));
        return opened(prefs, expected);
    }

    @Test
    public void everyScreenOpensFromTheMenu() {
        Prefs.saveExtendedTrainings(RuntimeEnvironment.getApplication(),
                new String[]{new Training(0L, "Boxing", 3, 0, 10, 3, 0, 1, 0, 0, 30, 0, 0).toString()});
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("list_design", "design_classic").commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        // The classic design: the simple timer hands over to the classic one.
        NewTimer simple = click(menu, R.id.b_simple, NewTimer.class);
        opened(simple, TimerActivity.class);

        CustomTrainingActivityICS extended = click(menu, R.id.b_extended, CustomTrainingActivityICS.class);
        click(extended, R.id.b_save, SaveActivity.class);
        LoadActivity load = click(extended, R.id.b_add, LoadActivity.class);
        click(load, R.id.b_download, DownloadStep1Activity.class);
        load.findViewById(R.id.b_import).performClick();
        Dialog importDialog = ShadowDialog.getLatestDialog();
        importDialog.findViewById(R.id.b_ok).performClick();
        opened(load, FileExplorerActivity.class);

        Prefs prefs = click(menu, R.id.b_settings, Prefs.class);
        clickPreference(prefs, "sounds", SoundSettingsActivity.class);
        clickPreference(prefs, "vibrate", VibrationsSettingsActivity.class);
        clickPreference(prefs, "colors", ColorsActivity.class);

        TabActivity tabs = click(menu, R.id.b_awards, StatsAndAwardsActivity.class);
        open(tab(tabs, "tab1"), StatsActivity.class);
        open(tab(tabs, "tab2"), AwardsActivity.class);

        click(menu, R.id.b_about, AboutActivity.class);

        // The simple design keeps NewTimer.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("list_design", "design_edd_b").commit();
        NewTimer eddTimer = click(menu, R.id.b_simple, NewTimer.class);
        assertFalse(eddTimer.isFinishing());
    }

    @Test
    public void screensWithoutAButtonOpen() {
        // The menu opens CustomTrainingActivity in place of the ICS one below Android 4.0 only.
        Robolectric.buildActivity(CustomTrainingActivity.class).setup();
        // ExportToNewTimerActivity is started by the new app for its result.
        Activity export = Robolectric.buildActivity(ExportToNewTimerActivity.class).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
    }
}
