/*
 * Drives ExerciseActivity's timer by advancing the main looper's clock. saveWorkout stores a
 * workout with four interval types, fixed sound codes and per-round names. start builds the
 * activity for its id, and ready waits for the background preparation to hide the progress view.
 * seconds moves time on so the count-down ticks. Tests then read the on-screen texts, the shadow
 * SoundPool, text-to-speech and vibrator, and the statistics the run stores. The activity keeps
 * its timer, intervals and workout in static fields, so stopTimer clears the timer after each
 * test, and some tests read or clear these fields by reflection.
 */
package sk.dorvaro.itimer;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Interval;
import sk.dorvaro.itimer.objects.IntervalName;
import sk.dorvaro.itimer.objects.IntervalSound;
import sk.dorvaro.itimer.objects.Statistic;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.sounds.SoundManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ExerciseActivityTest {

    /** Saves a simple workout as the add screen does: tick "23", start "33", one name per round. */
    static long saveWorkout(String name, int preparation, int work, int rest, int cooldown, int rounds, String tick) {
        return saveWorkout(name, preparation, work, rest, cooldown, rounds, tick, 0, "33");
    }

    /** The same, with a warning sound (28) warnEnd seconds before the end of each interval, and the given start sound. */
    static long saveWorkout(String name, int preparation, int work, int rest, int cooldown, int rounds, String tick, int warnEnd, String start) {
        ArrayList<Interval> intervals = new ArrayList<>();
        // The index is the interval type: 0 preparation, 1 work, 2 rest, 3 cooldown, matching
        // names and difficulties.
        int[] times = {preparation, work, rest, cooldown};
        String[] names = {"Prep", "Work", "Rest", "Cool"};
        float[] difficulties = {2.75f, 9f, 4.75f, 2f};
        for (int type = 0; type < 4; type++) {
            ArrayList<IntervalSound> sounds = new ArrayList<>();
            // One sound for each slot 0 to 3; only slot 3 carries the warnEnd lead.
            sounds.add(new IntervalSound(0, 0, 0, 0, tick));
            sounds.add(new IntervalSound(0, 0, 1, 0, start));
            sounds.add(new IntervalSound(0, 0, 2, 0, "27"));
            sounds.add(new IntervalSound(0, 0, 3, warnEnd, "28"));
            // Only work and rest repeat per round, so they get one numbered name per round ("Work
            // 1", "Work 2"); the others get a single name without a number.
            boolean perRound = type == 1 || type == 2;
            ArrayList<IntervalName> roundNames = new ArrayList<>();
            for (int r = 0; r < (perRound ? rounds : 1); r++) {
                roundNames.add(new IntervalName(0, 0, r, names[type] + (perRound ? " " + (r + 1) : "")));
            }
            intervals.add(new Interval(0, 0, type, times[type], difficulties[type], 0, sounds, roundNames, names[type]));
        }
        // Example: preparation 2, work 3, rest 2, cooldown 2 and rounds 2 give 2 + 2 + 2 × (3 + 2)
        // = 14, the total the first test expects stored.
        int total = preparation + cooldown + rounds * (work + rest);
        return DB.insertWorkout(RuntimeEnvironment.getApplication(), new Workout(0, name, total, 100, rounds * work,
                rounds * rest, rounds, 0, false, System.currentTimeMillis(), intervals, false));
    }

    /**
     * Controller of the activity under test; the saved-state test replaces it, and
     * configurationChange and recreate go through it.
     */
    private ActivityController<ExerciseActivity> controller;

    private ExerciseActivity start(long id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class).putExtra("workout.id", id);
        // The extra selects the stored workout; setup runs the lifecycle through resume.
        controller = Robolectric.buildActivity(ExerciseActivity.class, intent).setup();
        return ready();
    }

    private ExerciseActivity ready() throws InterruptedException {
        // the sounds and the timeline are prepared in an AsyncTask
        for (int i = 0; i < 1000 && controller.get().findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    private static void seconds(int n) {
        // Advances the looper clock by n seconds and runs everything due by then, so the
        // count-down ticks as if that time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private static String text(ExerciseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<Statistic> statistics() {
        // The range 0 to Long.MAX_VALUE takes in every statistic stored so far.
        return DB.getStatistics(RuntimeEnvironment.getApplication(), 0, Long.MAX_VALUE);
    }

    /** Presses OK on the dialog on screen and hands it back. */
    private static AlertDialog ok() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's work on the main looper run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The first workout earns the first award; its dialog closes the screen. */
    private static void closesWithTheFirstAward(ExerciseActivity activity) {
        // The dialog accepted here is the award dialog; after the click the activity must be
        // finishing.
        assertEquals(activity.getString(R.string.congratulations), shadowOf(ok()).getTitle().toString());
        assertTrue(activity.isFinishing());
    }

    @After
    public void stopTimer() {
        // the timer is static: each test starts without one, as a new process would
        ReflectionHelpers.setStaticField(ExerciseActivity.class, "countDownTimer", null);
    }

    @Test
    public void runsEveryIntervalInOrderThenStoresTheStatistic() throws Exception {
        // Six intervals adding up to 14 s; fifteen one-second steps cover the whole run.
        ExerciseActivity activity = start(saveWorkout("Short", 2, 3, 2, 2, 2, "23"));
        // The sound pool is a static field of SoundManager, read by reflection to see which
        // resources were played.
        ShadowSoundPool sounds = shadowOf((android.media.SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
        List<String> titles = new ArrayList<>();
        for (int s = 0; s < 15; s++) {
            String title = text(activity, R.id.t_current_interval);
            // Records a title only when it changes, so each interval appears once, in order.
            if (titles.isEmpty() || !title.equals(titles.get(titles.size() - 1))) titles.add(title);
            seconds(1);
        }
        assertEquals(Arrays.asList("Prep", "Work 1", "Rest 1", "Work 2", "Rest 2", "Cool"), titles);
        // The counter and the total both read 6 after the last interval.
        assertEquals("6", text(activity, R.id.t_actual_interval));
        assertEquals("6", text(activity, R.id.t_total_intervals));
        assertTrue(sounds.wasResourcePlayed(R.raw.tick));
        assertTrue(sounds.wasResourcePlayed(R.raw.workout_start));
        assertTrue(sounds.wasResourcePlayed(R.raw.training_finished));
        assertEquals("Prep", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().get(0));
        Vibrator vibrator = (Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // The finish vibration uses the pattern stored under "vib_finish".
        assertArrayEquals(Prefs.getPatternAsLongArray(activity, "vib_finish"), shadowOf(vibrator).getPattern());

        // The finish dialog is accepted first, then the stored statistic is checked.
        assertEquals(activity.getString(R.string.finish_text_ad), shadowOf(ok()).getMessage().toString());
        assertEquals(1, statistics().size());
        assertEquals("Short", statistics().get(0).getWorkoutName());
        // 14 s, the full total of the run.
        assertEquals(14, statistics().get(0).getTotal());
        closesWithTheFirstAward(activity);
    }

    /** An extended workout runs its parts one after the other, in their order. */
    @Test
    public void runsThePartsOfAnExtendedWorkoutInOrder() throws Exception {
        Workout one = DB.getWorkout(RuntimeEnvironment.getApplication(), saveWorkout("One", 1, 2, 1, 1, 1, "23"));
        Workout two = DB.getWorkout(RuntimeEnvironment.getApplication(), saveWorkout("Two", 1, 2, 1, 1, 2, "23"));
        // Parts in the order Two, One, 13 s in all: Two takes 1 + 2 × (2 + 1) + 1 = 8 s over six
        // intervals and One takes 1 + 2 + 1 + 1 = 5 s over four, ten intervals.
        long id = DB.insertExtendedWorkout(RuntimeEnvironment.getApplication(), new Workout(0, "Both", 13, 0, 0, 0, 1, 0, false, 0, null, true),
                new ArrayList<>(Arrays.asList(two, one)));
        ExerciseActivity activity = start(id);
        assertEquals("10", text(activity, R.id.t_total_intervals));
        List<String> titles = new ArrayList<>();
        for (int s = 0; s < 14; s++) {
            titles.add(text(activity, R.id.t_current_interval) + " " + text(activity, R.id.t_actual_interval));
            seconds(1);
        }
        // One entry per second: each 2 s work shows twice, the counter runs on across parts from 1
        // to 10, and the last "Cool 10" repeats because it stays on screen after the 13 s are
        // over.
        assertEquals(Arrays.asList("Prep 1", "Work 1 2", "Work 1 2", "Rest 1 3", "Work 2 4", "Work 2 4", "Rest 2 5", "Cool 6",
                "Prep 7", "Work 1 8", "Work 1 8", "Rest 1 9", "Cool 10", "Cool 10"), titles);
        assertEquals(activity.getString(R.string.finish_text_ad), shadowOf(ok()).getMessage().toString());
        assertEquals("Both", statistics().get(0).getWorkoutName());
    }

    @Test
    public void pausesResumesSkipsAndStops() throws Exception {
        // No preparation or cooldown; three rounds of 30 s work and 20 s rest.
        ExerciseActivity activity = start(saveWorkout("Long", 0, 30, 20, 0, 3, "23"));
        seconds(2);
        activity.findViewById(R.id.b_pause).performClick();
        String remaining = text(activity, R.id.t_remaining_time);
        seconds(5);
        // While paused, five seconds change nothing and the play button is shown.
        assertEquals(remaining, text(activity, R.id.t_remaining_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b_play).getVisibility());

        activity.findViewById(R.id.b_play).performClick();
        seconds(3);
        assertNotEquals(remaining, text(activity, R.id.t_remaining_time));

        assertEquals("Work 1", text(activity, R.id.t_current_interval));
        // A long click on fast-forward skips to the next interval.
        activity.findViewById(R.id.b_fast_forward).performLongClick();
        seconds(1);
        assertEquals("Rest 1", text(activity, R.id.t_current_interval));
        assertEquals("2", text(activity, R.id.t_actual_interval));

        activity.findViewById(R.id.b_stop).performClick();
        assertEquals(activity.getString(R.string.workout_end), shadowOf(ok()).getMessage().toString());
        assertEquals(1, statistics().size());
        // only the seconds that ran count: 2 + 3 before the skip, 1 after it
        assertEquals(6, statistics().get(0).getTotal());
        closesWithTheFirstAward(activity);
    }

    @Test
    public void withoutANewAwardClosesThroughTheInterstitial() throws Exception {
        // The same workout twice: the first run earns the first award, the second earns none.
        long id = saveWorkout("Twice", 0, 30, 20, 0, 3, "23");
        ExerciseActivity first = start(id);
        seconds(2);
        first.findViewById(R.id.b_stop).performClick();
        ok();
        closesWithTheFirstAward(first);

        ExerciseActivity second = start(id);
        seconds(2);
        second.findViewById(R.id.b_stop).performClick();
        AlertDialog stop = ok();
        assertEquals(2, statistics().size());
        // no award dialog: the interstitial stand-in has no ad loaded, so the screen closes at once
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == stop);
        // With no award dialog, the activity finishes right after the stop dialog is accepted.
        assertTrue(second.isFinishing());
    }

    @Test
    public void keepsRunningWhenTheScreenTurns() throws Exception {
        ExerciseActivity activity = start(saveWorkout("Turn", 0, 30, 20, 0, 3, "23"));
        // 35 s: past the 30 s of Work 1 and 5 s into Rest 1.
        seconds(35);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // Still the same instance, so the activity handled the change without being recreated.
        assertTrue(controller.get() == activity);
        assertEquals("Rest 1", text(activity, R.id.t_current_interval));
        assertEquals("2", text(activity, R.id.t_actual_interval));
        // Rest 1 had 15 s left, so 20 more seconds reach Work 2.
        seconds(20);
        assertEquals("Work 2", text(activity, R.id.t_current_interval));

        // the night mode coming on at dusk is no reason to start anew either
        Configuration night = new Configuration(activity.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(night);
        assertTrue(controller.get() == activity);
        // At 85 s: Work 2 ran from 50 s to 80 s, so Rest 2 is on.
        seconds(30);
        assertEquals("Rest 2", text(activity, R.id.t_current_interval));
    }

    /** Recreated from its saved state after the process was gone, the run goes on where it was. */
    @Test
    public void goesOnFromItsSavedStateAfterTheProcessWasGone() throws Exception {
        ExerciseActivity activity = start(saveWorkout("Long", 0, 30, 20, 0, 3, "23"));
        seconds(35);
        android.os.Bundle state = new android.os.Bundle();
        // Pause, stop and save the state, the steps an activity goes through before its process is
        // gone.
        controller.pause().stop().saveInstanceState(state);
        ((android.os.CountDownTimer) ReflectionHelpers.getStaticField(ExerciseActivity.class, "countDownTimer")).cancel();
        // Static fields are cleared as in a new process, leaving only the bundle to resume from.
        for (String field : new String[]{"countDownTimer", "intervals", "workout"}) {
            ReflectionHelpers.setStaticField(ExerciseActivity.class, field, null);
        }
        // The new intent has no workout id, so the run can come back only from the saved bundle.
        controller = Robolectric.buildActivity(ExerciseActivity.class, new Intent(activity, ExerciseActivity.class)).setup(state);
        ExerciseActivity again = ready();
        assertEquals("Rest 1", text(again, R.id.t_current_interval));
        // 01:55: the whole run is 3 × (30 + 20) = 150 s and 35 s have passed, so 115 s are left.
        assertEquals("01:55", text(again, R.id.t_remaining_time));
        // Rest 1 had 15 s left, so Work 2, the third interval, is on.
        seconds(15);
        assertEquals("Work 2", text(again, R.id.t_current_interval));
        assertEquals("3", text(again, R.id.t_actual_interval));
    }

    /** Recreated while the process lives on, so the old screen's static timer is still set, the run goes on too. */
    @Test
    public void goesOnWhenRecreatedInTheSameProcess() throws Exception {
        start(saveWorkout("Long", 0, 30, 20, 0, 3, "23"));
        seconds(35);
        // recreate keeps the static timer, intervals and workout, unlike the process-death test
        // above.
        controller.recreate();
        ExerciseActivity again = ready();
        seconds(15);
        assertEquals("Work 2", text(again, R.id.t_current_interval));
    }

    /** The digital layouts, portrait and landscape, and the precise dials count the same way. */
    @Test
    public void digitalLayoutsAndPreciseDialsCount() throws Exception {
        // With analog_timer off, the digital layouts are used.
        Prefs.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("analog_timer", false).commit();
        ExerciseActivity activity = start(saveWorkout("Digits", 0, 70, 20, 0, 2, "23"));
        seconds(5);
        // Work 1 is 70 s; after 5 s, 65 s are left and show as 01:05.
        assertEquals("01:05", text(activity, R.id.t_interval_time));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        seconds(5);
        // After 10 s in all, 60 s are left and show as 01:00, now in landscape.
        assertEquals("01:00", text(activity, R.id.t_interval_time));
        assertEquals("Work 1", text(activity, R.id.t_current_interval));
        // The digital layout has no small dial view.
        assertTrue(activity.findViewById(R.id.dialSmall) == null);
        ((android.os.CountDownTimer) ReflectionHelpers.getStaticField(ExerciseActivity.class, "countDownTimer")).cancel();
        // The first run's timer is cancelled and cleared so the second start begins without it.
        stopTimer();

        Prefs.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("analog_timer", true).commit();
        Prefs.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("analog_timer_precise", true).commit();
        activity = start(saveWorkout("Dials", 0, 70, 20, 0, 2, "23"));
        seconds(5);
        assertEquals("01:05", text(activity, R.id.t_interval_time));
        // The outer dial's angle is read by reflection and compared with getAngle(5, 60) within
        // 0.01.
        assertEquals(Utils.getAngle(5, 60), (float) ReflectionHelpers.getField(activity.findViewById(R.id.jogViewOuter), "angle"), 0.01f);
    }

    /** With "pause on call" on, a ringing call pauses the run and hanging up resumes it. */
    @Test
    public void aCallPausesAndTheEndOfItResumes() throws Exception {
        Prefs.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pause_when_call", true).commit();
        ExerciseActivity activity = start(saveWorkout("Call", 0, 30, 20, 0, 3, "23"));
        seconds(2);
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) activity.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // The shadow telephony reports a ringing call, which should pause the run.
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "123");
        String remaining = text(activity, R.id.t_remaining_time);
        seconds(5);
        // Paused: the flag is set and the remaining time does not move during the ring.
        assertTrue(activity.isPaused);
        assertEquals(remaining, text(activity, R.id.t_remaining_time));
        // Going back to idle ends the call, and the run resumes.
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE, "123");
        seconds(3);
        assertFalse(activity.isPaused);
        assertNotEquals(remaining, text(activity, R.id.t_remaining_time));
    }

    @Test
    public void speaksTheCountdownAndPlaysSilenceWhenSoundsAreOff() throws Exception {
        // The tick is set to "27" for this workout; after 3 s of the 10 s work, the last spoken
        // text is "7".
        ExerciseActivity activity = start(saveWorkout("Voice", 0, 10, 10, 0, 1, "27"));
        seconds(3);
        assertEquals("7", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // with speech off, the spoken countdown becomes a sound
        ShadowSoundPool sounds = shadowOf((android.media.SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
        // Speech is turned off: no new text is spoken, and the train_crossing resource plays
        // instead.
        activity.findViewById(R.id.switch_tts).performClick();
        seconds(1);
        assertEquals("7", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertTrue(sounds.wasResourcePlayed(R.raw.train_crossing));
        // Sounds are turned off too; 7 s later the R.raw.___ resource has played and workout_start
        // never has.
        activity.findViewById(R.id.switch_sounds).performClick();
        seconds(7);
        assertTrue(sounds.wasResourcePlayed(R.raw.___));
        assertFalse(sounds.wasResourcePlayed(R.raw.workout_start));
    }

    /** A start sound stored as the speech marker itself speaks the name of the interval. */
    @Test
    public void speaksTheNameForAStartSoundThatIsTheSpeechMarker() throws Exception {
        // The start sound is given as the marker string instead of a sound code.
        start(saveWorkout("Marker", 0, 2, 2, 0, 1, "23", 0, "--tts-countdown--"));
        // At 3 s the 2 s work is over and Rest 1 has started, so its name was the last text
        // spoken.
        seconds(3);
        assertEquals("Rest 1", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void warnsBeforeTheEndOfAnInterval() throws Exception {
        // Warning 3 s before the end of each 10 s interval.
        ExerciseActivity activity = start(saveWorkout("Warn", 0, 10, 10, 0, 1, "23", 3, "33"));
        ShadowSoundPool sounds = shadowOf((android.media.SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
        // At 6 s, with 4 s left, no warning yet.
        seconds(6);
        assertFalse(sounds.wasResourcePlayed(R.raw.warning_sirene));
        // At 8 s, with 2 s left and so inside the 3 s lead, the siren has played while Work 1
        // still runs.
        seconds(2);
        assertTrue(sounds.wasResourcePlayed(R.raw.warning_sirene));
        assertEquals("Work 1", text(activity, R.id.t_current_interval));
    }

    /** A skip past an interval's warning goes on through the following intervals. */
    @Test
    public void skipWithAWarningGoesOnToTheNextIntervals() throws Exception {
        ExerciseActivity activity = start(saveWorkout("Skip", 0, 30, 20, 0, 3, "23", 3, "33"));
        seconds(2);
        // Skips 2 s into Work 1, before its warning would sound.
        activity.findViewById(R.id.b_fast_forward).performLongClick();
        seconds(1);
        assertEquals("Rest 1", text(activity, R.id.t_current_interval));
        // Rest 1 lasts 20 s, after which Work 2, the third interval, is on.
        seconds(20);
        assertEquals("Work 2", text(activity, R.id.t_current_interval));
        assertEquals("3", text(activity, R.id.t_actual_interval));
    }

    @Test
    public void refusesAWorkoutThatIsGone() throws Exception {
        // An id that no stored workout has; the activity shows unable_to_parse and finishes.
        ExerciseActivity activity = start(12345L);
        assertEquals(activity.getString(R.string.unable_to_parse), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
