/*
 * Checks MainActivity's navigation drawer. launch builds the activity from the launcher intent.
 * select calls the item handler directly, then flushes pending fragment transactions and the main
 * looper. The tests then check which fragment fills the frame or which intent was started. Entries
 * inside the app swap the fragment in the frame. Settings, extended workouts and the outward links
 * start activities, which the tests pop one by one in the order they were started.
 */
package sk.dorvaro.itimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import sk.dorvaro.itimer.fragments.AboutFragment;
import sk.dorvaro.itimer.fragments.AwardsFragment;
import sk.dorvaro.itimer.fragments.StatisticsFragment;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.helper.Utils;

/** The drawer entries, through MainActivity as the launcher starts it. */
@RunWith(AppTestRunner.class)
public class DrawerTest {

    /**
     * Calls onNavigationItemSelected instead of tapping the drawer; executePendingTransactions
     * makes a fragment swap visible to shown right away.
     */
    private static MainActivity select(MainActivity activity, int item) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static MainActivity launch() {
        // The package's own launch intent, so MainActivity starts as the launcher would; setup
        // runs the lifecycle through resume.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment now in the main frame, or null if there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static Intent started(MainActivity activity) {
        // Pops the next started intent, so each call consumes one and the calls must follow the
        // order the activity started them in.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionAndTextAndTheOtherScreensOpen() {
        MainActivity activity = select(launch(), R.id.menu_about);
        assertTrue(shown(activity) instanceof AboutFragment);
        assertEquals(activity.getString(R.string.title_about), activity.getTitle().toString());
        // The version text is the about_version format filled with the version name.
        assertEquals(activity.getString(R.string.about_version, "3.3.38"), ((TextView) activity.findViewById(R.id.t_version)).getText().toString());
        assertEquals(activity.getText(R.string.about_text).toString(), ((TextView) activity.findViewById(R.id.t_about)).getText().toString());
        // The Facebook button must start a view of the configured URL.
        activity.findViewById(R.id.b_facebook).performClick();
        assertEquals(activity.getString(R.string.facebook_url), started(activity).getDataString());

        assertTrue(shown(select(activity, R.id.menu_log)) instanceof StatisticsFragment);
        assertTrue(shown(select(activity, R.id.menu_awards)) instanceof AwardsFragment);
        // Settings and extended workouts open their own activities, checked by component class
        // name.
        assertEquals(PreferencesActivity.class.getName(), started(select(activity, R.id.menu_settings)).getComponent().getClassName());
        assertEquals(ExtendedWorkoutActivity.class.getName(), started(select(activity, R.id.menu_extended)).getComponent().getClassName());
    }

    @Test
    public void buyRateShareAndFacebookOpenTheirIntents() {
        MainActivity activity = select(launch(), R.id.menu_buy);
        // The buy entry asks first; accepting it starts the store page for the given package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Utils.getAppURL(activity, "sk.dorvaro.itimer"), started(activity).getDataString());

        assertEquals(Utils.getAppURL(activity), started(select(activity, R.id.menu_rate)).getDataString());
        // Share goes through a chooser; the ACTION_SEND intent inside carries the app URL as text.
        Intent share = started(select(activity, R.id.menu_share)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Utils.getAppURL(activity), share.getStringExtra(Intent.EXTRA_TEXT));
        // The fan page entry starts a plain ACTION_VIEW of the same URL as the about screen's
        // button.
        Intent facebook = started(select(activity, R.id.menu_fb_fan));
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(activity.getString(R.string.facebook_url), facebook.getDataString());
    }

    /** The promo code goes to the unlock stand-in, which refuses every code: nothing unlocks, the ads stay. */
    @Test
    public void promoCodeIsRefusedAndNothingUnlocks() {
        // The unlock entry shows a dialog whose view is the code field.
        MainActivity activity = select(launch(), R.id.menu_unlock_code);
        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(code).getView()).setText("FREE2026");
        code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal comes as a new alert carrying this message.
        assertEquals("This code is not working!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The promo flag stays false and the ad view stays visible.
        assertFalse(Prefs.isUnlockedViaPromo(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reklama).getVisibility());
    }
}
