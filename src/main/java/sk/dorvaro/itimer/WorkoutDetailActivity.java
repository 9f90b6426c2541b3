/*
 * Shows one workout's detail in a WorkoutDetailFragment and lets it be run or edited. The workout
 * id read from the intent is the shared state. The FAB passes it to ExerciseActivity, and
 * showDetail builds fresh fragment arguments from it. An edit that returns RESULT_OK under
 * REQ_EDIT_WORKOUT replaces the fragment, so the saved values are shown.
 */
package sk.dorvaro.itimer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import sk.dorvaro.itimer.fragments.WorkoutDetailFragment;
import sk.dorvaro.itimer.helper.Prefs;

/**
 * Single-pane host of WorkoutDetailFragment for the workout in the extra "workout.id" (long). Its
 * FAB runs the workout in ExerciseActivity; the fragment's edit action opens WorkoutAddActivity,
 * and a saved edit shows the detail anew.
 */
public class WorkoutDetailActivity extends AppCompatActivity implements WorkoutDetailFragment.EditListenerInterface {

    /**
     * Request code that tells the edit's result apart in onActivityResult.
     */
    private static final int REQ_EDIT_WORKOUT = 100;
    private long workoutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Prefs.getThemeId(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // -1 when the extra is missing; it is passed on unchanged.
        workoutId = getIntent().getLongExtra("workout.id", -1);
        findViewById(R.id.fab_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent exercise = new Intent(WorkoutDetailActivity.this, ExerciseActivity.class);
                exercise.putExtra("workout.id", workoutId);
                startActivity(exercise);
            }
        });
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            showDetail();
        }
    }

    /**
     * Builds a new fragment in single-pane mode ("two.pane" false) and replaces whatever is in the
     * container, so calling it again reloads the workout.
     */
    private void showDetail() {
        Bundle arguments = new Bundle();
        arguments.putLong("workout.id", workoutId);
        arguments.putBoolean("two.pane", false);
        WorkoutDetailFragment fragment = new WorkoutDetailFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.workout_detail_container, fragment)
                .commit();
    }

    @Override
    public void editWorkout(long id) {
        Intent edit = new Intent(this, WorkoutAddActivity.class);
        edit.putExtra("workout.id", id);
        startActivityForResult(edit, REQ_EDIT_WORKOUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super comes first so the framework still forwards results of requests made by fragments.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_EDIT_WORKOUT && resultCode == RESULT_OK) {
            showDetail();
        }
    }
}
