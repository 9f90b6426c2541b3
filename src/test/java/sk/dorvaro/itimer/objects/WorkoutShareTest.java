/*
 * Checks that a workout survives being shared and imported, and that the stats arithmetic matches
 * what the timer runs. A workout stored through DB is shared, and the stream uri from the send
 * intent is handed to ImportActivity in an ACTION_VIEW intent. The stored copy is then compared
 * with the original, except for kcal, which must come out recomputed from the weight stored in
 * Prefs. An unreadable, empty or malformed file must leave the database empty while the activity
 * still finishes. The last test compares WorkoutStats totals with the sum of the individual
 * intervals.
 */
package sk.dorvaro.itimer.objects;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.ImportActivity;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share of a workout as a .itimer3 file and its way back in: the shared uri opened in
 * ImportActivity, which reads it and stores it through ImportActivity.importWorkout.
 */
@RunWith(AppTestRunner.class)
public class WorkoutShareTest {

    /**
     * Opens ImportActivity the way a file manager or share target would, and takes it through
     * setup, so whatever the activity does with the uri has already happened when this returns.
     */
    private static Activity open(Uri uri) {
        return Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    @Test
    public void sharedWorkoutFileIsImportedWithKcalForTheUsersWeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Workout workout = TestWorkouts.simple("Leg day?", 3, 40, 20);
        long id = DB.insertWorkout(activity, workout);

        DB.getWorkout(activity, id).share(activity);
        // Sharing starts a chooser, so the real send intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The name "Leg day?" becomes "Leg_day_": the space and the question mark each turn into
        // an underscore, and the .itimer3 extension is added.
        assertEquals("Leg_day_.itimer3", uri.getLastPathSegment());

        // The table is emptied so that afterwards the only workout is the imported one. The weight
        // of 50 differs from the one the original's kcal was computed with, so a copied figure
        // would fail the kcal checks.
        DB.deleteAll(activity);
        Prefs.setUserWeightFloat(activity, 50f);
        assertTrue(open(uri).isFinishing());

        Workout imported = DB.getWorkouts(activity, true, 0).get(0);
        assertEquals("Leg day?", imported.getName());
        assertEquals(workout.getTotal(), imported.getTotal());
        assertEquals(TestWorkouts.intervals(workout), TestWorkouts.intervals(imported));
        assertEquals(WorkoutStats.computeStats(workout, 50f).getKcal(), imported.getKcal());
        // A lower figure than the original's shows the kcal were recomputed for the lighter user
        // rather than carried over in the file.
        assertTrue(imported.getKcal() < workout.getKcal());
    }

    @Test
    public void unreadableOrEmptyFileImportsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File empty = new File(activity.getCacheDir(), "empty.itimer3");
        empty.createNewFile();
        // a workout file whose first sound lacks its sound name
        JSONObject json = TestWorkouts.simple("Broken", 3, 40, 20).toJSON(activity);
        // Drops col_sound from the first sound of the first interval, leaving a file that parses
        // as JSON but lacks a field.
        json.getJSONArray("table_intervals").getJSONObject(0).getJSONArray("table_sounds").getJSONObject(0).remove("col_sound");
        File broken = new File(activity.getCacheDir(), "broken.itimer3");
        FileOutputStream out = new FileOutputStream(broken);
        out.write(json.toString().getBytes("UTF-8"));
        out.close();

        // A content uri whose authority no provider serves, so the file can't even be opened.
        assertTrue(open(Uri.parse("content://nobody/file.itimer3")).isFinishing());
        assertTrue(open(Uri.fromFile(empty)).isFinishing());
        assertTrue(open(Uri.fromFile(broken)).isFinishing());
        // None of the three opens may store a workout, not even part of the broken one.
        assertTrue(DB.getWorkouts(activity, false, 0).isEmpty());
    }

    /** A rest that shrinks below 0 by the last round, whose rest is left out, adds nothing there. */
    @Test
    public void statsOfAShrinkingRestMatchWhatTheTimerRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Workout workout = TestWorkouts.simple("Shrinking", 3, 40, 10);
        // Per the doc comment, the third interval is the rest. It shrinks by 10 s a round: 10, 0,
        // then -10 in round 3, whose rest is left out. That sums to 10, as the rest-time assertion
        // expects.
        workout.getIntervals().get(2).setDifferencePerRound(-10);
        WorkoutStats stats = WorkoutStats.computeStats(workout, 80f);
        int seconds = 0;
        // The reference total is what the timer actually plays, summed interval by interval.
        for (IndividualInterval interval : workout.getIndividualIntervals(activity)) seconds += interval.getTotal();
        assertEquals(seconds, stats.getTotal());
        assertEquals(10, stats.getRestTime());
    }
}
