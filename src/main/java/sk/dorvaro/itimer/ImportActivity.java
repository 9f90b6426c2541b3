/*
 * Handles files opened in the app through ACTION_VIEW. onStart reads the file's text, and if that
 * text is empty it falls back to a Gmail attachment. It then chooses what to do by extension:
 * ".itimer3" is imported at once, ".itimer3back" is restored by RestoreAsyncTask after the user
 * confirms, and anything else just finishes. Both import paths end by showing a toast, opening
 * MainActivity and finishing; restoreFinished does this for the async restore. The static
 * importWorkout is shared with importDefaultWorkouts, which loads bundled asset workouts.
 */
package sk.dorvaro.itimer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.helper.RestoreAsyncTask;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.FileContent;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.objects.WorkoutStats;

/**
 * Activity loaded to handle sending files to iTimer to import them.
 */
public class ImportActivity extends Activity implements RestoreAsyncTask.RestoreFinished {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Prefs.getThemeId(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs in onStart, so while the activity is still alive, becoming visible again
        // repeats the handling of the same intent.
        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {

            String pathToFile = intent.getData().getPath();
            String json = Utils.read(pathToFile);

            FileContent fc;
            if ("".equals(json)) {
                //workout from Gmail
                fc = Utils.gmailAttachment(this);
                if (fc != null) {
                    // The JSON is re-read from the attachment's path; if no attachment is found,
                    // fc stays null and the activity finishes below.
                    json = Utils.read(fc.getPath());
                }
            } else {
                // The extension keeps its leading dot, so "/sdcard/a.itimer3" gives ".itimer3",
                // and a path with no dot gives an empty extension, which matches no case and
                // finishes.
                fc = new FileContent(pathToFile, pathToFile.lastIndexOf(".") < 0 ? "" : pathToFile.substring(pathToFile.lastIndexOf(".")));
            }

            if (fc != null) {
                if (".itimer3".equals(fc.getExtension())) {
                    //import workout
                    importWorkout(this, json);
                    Toast.makeText(this, R.string.import_finished, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else if (".itimer3back".equals(fc.getExtension())) {
                    //restore
                    showRestoreDialog(json);
                } else {
                    //unsupported extension
                    finish();
                }
            } else {
                //unsupported content
                finish();
            }
        } else {
            //unsupported action
            finish();
        }
    }

    private void showRestoreDialog(final String json) {
        AlertDialog dialog = new AlertDialog.Builder(this).
                setTitle(R.string.restore).
                setMessage(R.string.restore_summary).
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This activity is both the task's context and its RestoreFinished
                        // listener, so restoreFinished is called back here.
                        new RestoreAsyncTask(ImportActivity.this, json, ImportActivity.this).execute();
                    }
                }).
                setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(ImportActivity.this, MainActivity.class));
                        finish();
                    }
                }).create();
        dialog.show();
    }

    /**
     * A null parse result is ignored, so nothing is inserted and nothing is reported.
     */
    public static void importWorkout(Context context, String json) {
        Workout workout = Workout.parseJSON(context, json);
        if (workout != null) {
            if (workout.isExtended()) {
                // Each sub-workout is inserted first to get its new database id, and its original
                // id is mapped to the inserted object. getIds then lists the original ids in
                // order, and they are translated through this map. For example, ids [5, 7, 5] with
                // kcal 40 for 5 and 60 for 7 give three entries and sumKcal 140. Every id in
                // getIds must match some sub-workout's original id.
                HashMap<Long, Workout> oldToWorkoutMapping = new HashMap<Long, Workout>();
                // Kcal is computed from the user's stored weight before each insert, so imported
                // workouts carry values for the current user.
                float weight = Prefs.getUserWeightFloat(context);
                for (Workout w : workout.getSubWorkouts()) {
                    WorkoutStats stats = WorkoutStats.computeStats(w, weight);
                    w.setKcal(stats.getKcal());
                    long id = DB.insertWorkout(context, w);
                    long oldId = w.getId();
                    w.setId(id);
                    oldToWorkoutMapping.put(oldId, w);
                }
                ArrayList<Workout> subWorkouts = new ArrayList<Workout>(workout.getIds().size());
                int sumKcal = 0;
                for (long id : workout.getIds()) {
                    Workout w = oldToWorkoutMapping.get(id);
                    sumKcal += w.getKcal();
                    subWorkouts.add(w);
                }
                workout.setKcal(sumKcal);
                DB.insertExtendedWorkout(context, workout, subWorkouts);
            } else {
                WorkoutStats stats = WorkoutStats.computeStats(workout, Prefs.getUserWeightFloat(context));
                workout.setKcal(stats.getKcal());
                DB.insertWorkout(context, workout);
            }
        }
    }

    @Override
    public void restoreFinished() {
        Toast.makeText(this, R.string.import_finished, Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public static void importDefaultWorkouts(Activity activity) {
        // Each string returned is passed straight to importWorkout as JSON text, so each asset is
        // imported independently.
        ArrayList<String> files = Utils.getFilesFromAssets(activity, "workouts");
        for (String s : files) {
            ImportActivity.importWorkout(activity, s);
        }
    }
}
