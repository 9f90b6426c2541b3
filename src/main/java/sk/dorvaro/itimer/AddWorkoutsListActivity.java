/*
 * Hosts WorkoutListFragment with the intent's extras as its arguments and hands back its
 * selection. When the fragment calls selectionDone, the ids return to the caller as RESULT_OK data
 * and the activity closes.
 */
package sk.dorvaro.itimer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;

import sk.dorvaro.itimer.fragments.WorkoutListFragment;
import sk.dorvaro.itimer.helper.Prefs;

/**
 * Lets the user pick workouts for an extended workout: WorkoutListFragment in selection mode (the extras hold
 * "selection_mode"); the picked ids go back under "workout.ids".
 */
public class AddWorkoutsListActivity extends AppCompatActivity implements WorkoutListFragment.NotifySelectionInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views would
        // inflate with the default theme.
        setTheme(Prefs.getThemeId(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extended_workout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // On recreation the fragment manager restores the fragment, so a new one is added only on
        // first creation.
        if (savedInstanceState == null) {
            Fragment fr = new WorkoutListFragment();
            fr.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fr).commit();
        }
    }

    @Override
    public void selectionDone(ArrayList<Long> workouts) {
        setResult(RESULT_OK, new Intent().putExtra("workout.ids", workouts));
        finish();
    }
}
