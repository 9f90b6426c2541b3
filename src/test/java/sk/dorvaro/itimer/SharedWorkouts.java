package sk.dorvaro.itimer;

import android.content.Context;

import java.util.ArrayList;

import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.objects.TestWorkouts;
import sk.dorvaro.itimer.objects.Workout;

/** Test helper: simple workouts in the shared-file (.itimer3) form, imported as ImportActivity does. */
public class SharedWorkouts {

    public static String json(Context context, String name, int work, int rest, int rounds) {
        return TestWorkouts.simple(name, rounds, work, rest).toJSON(context).toString();
    }

    /** Imports the workouts as a shared file would and returns them, oldest first. */
    public static ArrayList<Workout> imported(Context context, String... names) {
        for (String name : names) {
            ImportActivity.importWorkout(context, json(context, name, 20, 10, 2));
        }
        return DB.getWorkouts(context, false, 1);
    }
}
