package sk.dorvaro.itimer;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.objects.Workout;

/** Test helper: simple workouts in the shared-file (.itimer3) form that Workout.toJSON writes. */
public class TestWorkouts {

    public static String json(String name, int work, int rest, int rounds) throws JSONException {
        JSONArray intervals = new JSONArray();
        int[] times = {10, work, rest, 0};
        for (int type = 0; type < 4; type++) {
            JSONArray sounds = new JSONArray();
            for (int s = 0; s < 4; s++) {
                sounds.put(new JSONObject().put("col_type", s).put("col_seconds", 3).put("col_sound", "23"));
            }
            JSONArray names = new JSONArray();
            for (int r = 0; r < rounds; r++) {
                names.put(new JSONObject().put("col_position", r).put("row_name", name + " " + r));
            }
            intervals.put(new JSONObject().put("col_type", type).put("row_total", times[type]).put("col_difficulty", 9.0)
                    .put("col_difference_per_round", 0).put("row_name", name).put("table_sounds", sounds).put("table_names", names));
        }
        return new JSONObject().put("VERSION", 3.0).put("_id", 7).put("row_name", name)
                .put("row_total", 10 + (work + rest) * rounds).put("row_workout_time", work * rounds).put("row_rest_time", rest * rounds)
                .put("row_rounds", rounds).put("row_repeats", 1).put("row_disable_last_interval", false)
                .put("row_is_extended", false).put("table_intervals", intervals).toString();
    }

    /** Imports the workouts as a shared file would and returns them, oldest first. */
    public static ArrayList<Workout> imported(Context context, String... names) throws JSONException {
        for (String name : names) {
            ImportActivity.importWorkout(context, json(name, 20, 10, 2));
        }
        return DB.getWorkouts(context, false, 1);
    }
}
