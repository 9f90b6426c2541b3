/*
 * Checks that every file under the workouts asset folder becomes one stored workout, and that each
 * stored workout's saved figures agree with recomputation. For each workout, WorkoutStats at the
 * user's weight must give the stored total and kcal, the kcal must be positive, and the seconds of
 * its expanded individual intervals must add up to the total. Each assertion carries the workout's
 * name as its message, so a failure names the workout.
 */
package sk.dorvaro.itimer.helper;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.ImportActivity;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.objects.IndividualInterval;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.objects.WorkoutStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The default workouts of the first run, loaded from assets/workouts by
 * ImportActivity.importDefaultWorkouts as the workout list does.
 */
@RunWith(AppTestRunner.class)
public class DefaultWorkoutsTest {

    @Test
    public void defaultWorkoutsLoadFromAssetsAndRun() {
        // The activity is built but not set up; it only serves as a context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ImportActivity.importDefaultWorkouts(activity);

        ArrayList<Workout> workouts = DB.getWorkouts(activity, true, 1);
        // One workout per asset file, assuming the database was empty before the import.
        assertEquals(Utils.getFilesFromAssets(activity, "workouts").size(), workouts.size());
        for (Workout workout : workouts) {
            assertTrue(workout.getName(), workout.getIntervals().size() > 1);
            WorkoutStats stats = WorkoutStats.computeStats(workout, Prefs.getUserWeightFloat(activity));
            assertEquals(workout.getName(), stats.getTotal(), workout.getTotal());
            assertEquals(workout.getName(), stats.getKcal(), workout.getKcal());
            assertTrue(workout.getName(), workout.getKcal() > 0);

            int seconds = 0;
            // Expanding the workout round by round must give the same number of seconds as
            // WorkoutStats' total.
            for (IndividualInterval interval : workout.getIndividualIntervals(activity)) {
                seconds += interval.getTotal();
            }
            assertEquals(workout.getName(), workout.getTotal(), seconds);
        }
    }
}
