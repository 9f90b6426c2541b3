package sk.dorvaro.itimer.helper;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.objects.IndividualInterval;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.objects.WorkoutStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The default workouts of the first run, read the way ImportActivity.importDefaultWorkouts reads
 * them (ImportActivity itself is out of the build until the screens compile).
 */
@RunWith(AppTestRunner.class)
public class DefaultWorkoutsTest {

    @Test
    public void defaultWorkoutsLoadFromAssetsAndRun() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ArrayList<String> files = Utils.getFilesFromAssets(activity, "workouts");
        assertFalse(files.isEmpty());
        for (String json : files) {
            Workout workout = Workout.parseJSON(activity, json);
            WorkoutStats stats = WorkoutStats.computeStats(workout, Prefs.getUserWeightFloat(activity));
            assertEquals(workout.getName(), stats.getTotal(), workout.getTotal());
            workout.setKcal(stats.getKcal());
            DB.insertWorkout(activity, workout);

            int seconds = 0;
            for (IndividualInterval interval : workout.getIndividualIntervals(activity)) {
                seconds += interval.getTotal();
            }
            assertEquals(workout.getName(), workout.getTotal(), seconds);
        }
        assertEquals(files.size(), DB.getWorkouts(activity, true, 1).size());
        assertTrue(DB.getWorkouts(activity, false, 0).get(0).getKcal() > 0);
    }
}
