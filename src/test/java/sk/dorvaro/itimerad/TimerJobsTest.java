package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.old.LoadActivity;
import sk.dorvaro.itimer.old.SaveActivity;
import sk.dorvaro.itimer.old.database.DB;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimer.old.objects.Training;
import sk.dorvaro.itimerad.sound.SoundManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both timers run a training and a playlist as the legacy screens start them. */
@RunWith(AppTestRunner.class)
public class TimerJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void design(String design) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("list_design", design).commit();
    }

    /** The setup the timers read: 3 rounds, prep 0:02, work 0:03, rest 0:01, cool-down 0:01. */
    private void savedSetup(int restIncrement) {
        context.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putInt("value_rounds", 3).putInt("value_prep_s", 2)
                .putInt("value_round_s", 3).putInt("value_rest_s", 1).putInt("value_cool_s", 1)
                .putInt("value_rest_d", restIncrement).commit();
    }

    /** What the timers' sound pool played. */
    private static org.robolectric.shadows.ShadowSoundPool sounds() throws Exception {
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(null));
    }

    /** Waits, as a user does, until the timer's loading thread has enabled Start (at most 10 s). */
    public static <T extends Activity> T loaded(T timer) throws InterruptedException {
        View start = timer.findViewById(timer instanceof TimerActivity ? R.id.start : R.id.button_start_ft);
        for (int i = 0; i < 500 && !start.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(start.isEnabled());
        return timer;
    }

    private static void runFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void classicTimerRunsEveryStageStoresTheStatAndSharesFromTheDoneDialog() throws Exception {
        design("design_classic");
        savedSetup(0);
        TimerActivity timer = loaded(Robolectric.buildActivity(TimerActivity.class).setup().get());
        assertEquals("3", ((EditText) timer.findViewById(R.id.round_input)).getText().toString());
        // The steppers set 4 rounds of 4 seconds' work.
        timer.findViewById(R.id.round_increase).performClick();
        timer.findViewById(R.id.work_s_increase).performClick();
        timer.findViewById(R.id.start).performClick();
        runFor(30);

        assertFalse(TimerActivity.running);
        assertEquals(1, DB.getTrainingsCount(context));
        assertEquals(16, DB.getSum(context, 2));
        for (int sound : new int[]{R.raw.preparation_start, R.raw.workout_start, R.raw.rest_start, R.raw.cooldown_start}) {
            assertTrue(sounds().wasResourcePlayed(sound));
        }
        // The first training earns an award: "continue" on the done dialog, then OK on the award dialog shares it.
        Dialog done = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.dialog_cancel_button) != null) done = dialog;
        }
        done.findViewById(R.id.dialog_cancel_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(timer).getNextStartedActivity().getAction());
    }

    @Test
    public void simpleTimerRunsEveryStageAndStoresTheStat() throws Exception {
        design("design_edd_o");
        savedSetup(0);
        NewTimer timer = loaded(Robolectric.buildActivity(NewTimer.class).setup().get());
        // The steppers set 4 rounds of 4 seconds' work.
        timer.findViewById(R.id.button_rounds_plus_ft).performClick();
        timer.findViewById(R.id.button_work_plus_ft).performClick();
        timer.findViewById(R.id.button_start_ft).performClick();
        assertTrue(NewTimer.running);
        runFor(30);

        assertFalse(NewTimer.running);
        assertEquals(1, DB.getTrainingsCount(context));
        assertEquals(16, DB.getSum(context, 2));
        for (int sound : new int[]{R.raw.preparation_start, R.raw.workout_start, R.raw.rest_start}) {
            assertTrue(sounds().wasResourcePlayed(sound));
        }
        // The first training earns an award: the done dialog hands over to the award dialog.
        Dialog done = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.dialog_negative_button) != null) done = dialog;
        }
        done.findViewById(R.id.neutral_button).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.image_total));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.image_total).getVisibility());
        // Idle again, the total follows the steppers: 5 rounds of 4 s' work, without the rest after the last.
        timer.findViewById(R.id.button_rounds_plus_ft).performClick();
        assertEquals("00:27", text(timer, R.id.e_total));
    }

    private static String text(Activity timer, int id) {
        return ((android.widget.TextView) timer.findViewById(id)).getText().toString();
    }

    /**
     * Pause holds the countdown, a second press goes on; stop holds it too and, once confirmed, ends the run without a
     * stat, and the setting keeps the 3 rounds, not the round the run stopped in, as it does when another screen opens
     * mid-run.
     */
    private <T extends Activity> T pauseAndStop(ActivityController<T> controller, int start, int pause, int label, int stop, int confirm)
            throws InterruptedException {
        T timer = loaded(controller.get());
        timer.findViewById(start).performClick();
        runFor(3);
        controller.pause().stop();
        assertEquals(3, context.getSharedPreferences(Constants.PREFS_NAME, 0).getInt("value_rounds", 0));
        controller.start().resume();
        timer.findViewById(pause).performClick();
        String held = text(timer, label);
        runFor(5);
        assertEquals(held, text(timer, label));
        timer.findViewById(pause).performClick();
        runFor(2);
        assertFalse(held.equals(text(timer, label)));
        timer.findViewById(stop).performClick();
        held = text(timer, label);
        runFor(2); // the countdown waits while the stop is being confirmed
        assertEquals(held, text(timer, label));
        ShadowDialog.getLatestDialog().findViewById(confirm).performClick();
        runFor(30);
        assertEquals(0, DB.getStats(context, -1, -1).size());
        controller.pause();
        assertEquals(3, context.getSharedPreferences(Constants.PREFS_NAME, 0).getInt("value_rounds", 0));
        return timer;
    }

    @Test
    public void bothTimersPauseAndStopKeepingTheirRounds() throws Exception {
        design("design_classic");
        savedSetup(0);
        pauseAndStop(Robolectric.buildActivity(TimerActivity.class).setup(),
                R.id.start, R.id.stop, R.id.goal, R.id.refresh, R.id.dialog_ok_button);
        assertFalse(TimerActivity.running);
        design("design_edd_b");
        NewTimer simple = pauseAndStop(Robolectric.buildActivity(NewTimer.class).setup(),
                R.id.button_start_ft, R.id.button_pause_ft, R.id.text_remaining_ft, R.id.button_stop_ft, R.id.neutral_button);
        assertFalse(NewTimer.running);
        // Idle again, the total follows the steppers: 4 rounds, without the rest after the last.
        simple.findViewById(R.id.button_rounds_plus_ft).performClick();
        assertEquals("00:18", text(simple, R.id.e_total));
    }

    /** Going on from the classic timer's pause dialog keeps the pace: the 14 s' training still runs after 10 s. */
    @Test
    public void theClassicTimerGoesOnFromItsPauseDialogAtItsPace() throws Exception {
        design("design_classic");
        savedSetup(0);
        TimerActivity timer = loaded(Robolectric.buildActivity(TimerActivity.class).setup().get());
        timer.findViewById(R.id.start).performClick();
        timer.findViewById(R.id.refresh).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_button).performClick();
        runFor(10);
        assertTrue(TimerActivity.running);
        runFor(30);
        assertEquals(1, DB.getTrainingsCount(context));
    }

    @Test
    public void theClassicTimersBoxesSilenceItsSoundsAndVibrations() throws Exception {
        design("design_classic");
        savedSetup(0);
        TimerActivity timer = loaded(Robolectric.buildActivity(TimerActivity.class).setup().get());
        timer.findViewById(R.id.checksound).performClick();
        timer.findViewById(R.id.checkvibrate).performClick();
        timer.findViewById(R.id.start).performClick();
        runFor(5);

        assertFalse(sounds().wasResourcePlayed(R.raw.preparation_start));
        assertFalse(sounds().wasResourcePlayed(R.raw.workout_start));
        assertEquals(null, shadowOf((android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        runFor(30); // to the end, so that the next test finds the timer idle
    }

    /** Starts what the click opened, for a result that goes back to the timer when it finishes. */
    private static <T extends Activity> T openForResult(Activity timer, int button, Class<T> screen) {
        timer.findViewById(button).performClick();
        Intent started = shadowOf(timer).peekNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, shadowOf(timer).getNextStartedActivity()).setup().get();
    }

    /** Loads the saved training into the timer from the load screen its trainings button opens. */
    private void load(Activity timer, int trainings) {
        LoadActivity load = openForResult(timer, trainings, LoadActivity.class);
        load.findViewById(R.id.b_load).performClick();
        shadowOf(timer).receiveResult(new Intent(context, LoadActivity.class), shadowOf(load).getResultCode(),
                shadowOf(load).getResultIntent());
    }

    /** A loaded training's values and total (4 rounds: 00:19, 00:18 in the simple timer, which never counts the last rest) are shown. */
    @Test
    public void aSetupSavedFromTheSimpleTimerIsLoadedIntoBothTimers() throws Exception {
        design("design_edd_b");
        savedSetup(0);
        NewTimer simple = loaded(Robolectric.buildActivity(NewTimer.class).setup().get());
        simple.findViewById(R.id.button_rounds_plus_ft).performClick();
        SaveActivity save = openForResult(simple, R.id.button_save_ft, SaveActivity.class);
        ((EditText) save.findViewById(R.id.e_filename)).setText("Morning");
        save.findViewById(R.id.b_save).performClick();
        assertEquals(4, DB.getTrainings(context).get(0).rounds);
        simple.findViewById(R.id.button_rounds_plus_ft).performClick();
        load(simple, R.id.button_trainings_ft);
        assertEquals("00:18", text(simple, R.id.e_total));

        design("design_classic");
        context.getSharedPreferences(Constants.PREFS_NAME, 0).edit().putInt("value_rounds", 9).commit();
        TimerActivity classic = loaded(Robolectric.buildActivity(TimerActivity.class).setup().get());
        load(classic, R.id.trainings);
        assertEquals("4", ((EditText) classic.findViewById(R.id.round_input)).getText().toString());
        assertEquals(3, TimerActivity.workSeconds);
        assertEquals(classic.getString(R.string.totaltime_0, "00", "19"), text(classic, R.id.totaltime));
    }

    private Intent playlist(Class<? extends Activity> timerClass) {
        String[] trainings = {new Training(0L, "A", 1, 0, 1, 0, 2, 0, 0, 0, 0, 0, 0).toString(),
                new Training(0L, "B", 2, 0, 0, 0, 2, 0, 1, 0, 0, 0, 0).toString()};
        return new Intent(context, timerClass).putExtra("start.right.away", true).putExtra("trainings", trainings);
    }

    /**
     * A stopped playlist stays stopped when the timer comes back from another screen; a new one runs to its end, also
     * when a long press on stepBack (if any) goes back to its first training mid-run.
     */
    private void playlistReturnsOk(Class<? extends Activity> timerClass, int stop, int confirm, int stepBack) {
        ActivityController<? extends Activity> stopped = Robolectric.buildActivity(timerClass, playlist(timerClass)).setup();
        stopped.get().findViewById(stop).performClick();
        ShadowDialog.getLatestDialog().findViewById(confirm).performClick();
        stopped.pause().stop().start().resume();
        runFor(30);
        assertEquals(0, DB.getStats(context, -1, -1).size());

        Activity timer = Robolectric.buildActivity(timerClass, playlist(timerClass)).setup().get();
        if (stepBack != 0) {
            runFor(1);
            timer.findViewById(stepBack).performLongClick();
        }
        runFor(30);

        assertEquals(2, DB.getTrainingsCount(context));
        assertEquals(Activity.RESULT_OK, shadowOf(timer).getResultCode());
        assertTrue(timer.isFinishing());
    }

    @Test
    public void classicTimerRunsAPlaylistAndReturnsOk() {
        design("design_classic");
        playlistReturnsOk(TimerActivity.class, R.id.refresh, R.id.dialog_ok_button, 0);
    }

    @Test
    public void simpleTimerRunsAPlaylistAndReturnsOk() {
        design("design_edd_b");
        playlistReturnsOk(NewTimer.class, R.id.button_stop_ft, R.id.neutral_button, R.id.button_pause_ft);
    }

    @Test
    public void anUnparsableRoundCountDoesNotStartAndKeepsTheWorkTime() throws Exception {
        design("design_classic");
        savedSetup(0);
        TimerActivity timer = loaded(Robolectric.buildActivity(TimerActivity.class).setup().get());
        ((EditText) timer.findViewById(R.id.round_input)).setText("x");
        timer.findViewById(R.id.start).performClick();

        assertFalse(TimerActivity.running);
        assertEquals(3, TimerActivity.workSeconds);
    }

    @Test
    public void theSimpleTimersDialogsShowTheirMessage() throws Exception {
        design("design_edd_b");
        savedSetup(0);
        NewTimer timer = loaded(Robolectric.buildActivity(NewTimer.class).setup().get());
        ((EditText) timer.findViewById(R.id.et_rounds_ft)).setText("x");
        timer.findViewById(R.id.button_start_ft).performClick();

        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text);
        assertTrue(message.isShown());
        assertEquals(timer.getString(R.string.invalid_parameters_text), message.getText().toString());
    }

    @Test
    public void aSkippedLastRestThatGrowsStillLetsTheTrainingFinish() throws Exception {
        design("design_classic");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("disable_last_rest", true).commit();
        savedSetup(5);
        TimerActivity timer = loaded(Robolectric.buildActivity(TimerActivity.class).setup().get());
        timer.findViewById(R.id.start).performClick();
        runFor(30);

        assertFalse(TimerActivity.running);
        assertEquals(1, DB.getTrainingsCount(context));
        // Stored total: prep 2 + cool 1 + work 3x3 + rests 1 and 1+5; the last rest, 1+2x5, is left out.
        assertEquals(19, DB.getSum(context, 1));
    }
}
