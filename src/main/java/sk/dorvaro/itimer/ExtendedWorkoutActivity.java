/*
 * Hosts one fragment container holding an ExtendedListFragment and relays callbacks from child
 * views to it. onCreate applies the saved theme, sets up the toolbar with an up arrow, and passes
 * the launching intent's "workout.id" on as a fragment argument. selectionDone and onDelete look
 * up the fragment that currently fills the container and call it only when it is an
 * ExtendedListFragment. Any other fragment there means the callback is silently dropped.
 */
package sk.dorvaro.itimer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import java.util.ArrayList;

import sk.dorvaro.itimer.fragments.ExtendedListFragment;
import sk.dorvaro.itimer.fragments.WorkoutDetailFragment;
import sk.dorvaro.itimer.fragments.WorkoutListFragment;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.view.DynamicListView;

public class ExtendedWorkoutActivity extends AppCompatActivity implements WorkoutListFragment.NotifySelectionInterface, WorkoutDetailFragment.EditListenerInterface, DynamicListView.OnDeleteListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        setTheme(Prefs.getThemeId(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extended_workout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Fragment fr = new ExtendedListFragment();
        // Arguments are attached only when the intent carries the extra; otherwise the fragment is
        // created with no arguments at all.
        if (getIntent() != null && getIntent().hasExtra("workout.id")) {
            Bundle b = new Bundle();
            b.putLong("workout.id", getIntent().getLongExtra("workout.id", -1L));
            fr.setArguments(b);
        }

        // This replaces whatever the container holds, so a fresh ExtendedListFragment is installed
        // on the first onCreate; a recreated activity keeps its restored fragment.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fr).commit();

        // Keeps the soft keyboard hidden when the window first takes focus, even if a text field
        // in the fragment gets focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void selectionDone(ArrayList<Long> selectedIds) {
        // The fragment is looked up by container id on every call rather than held in a field, so
        // after recreation the restored instance receives the call.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment instanceof ExtendedListFragment)
        ((ExtendedListFragment)fragment).selectionDone(selectedIds);
    }

    @Override
    public void editWorkout(long position) {

    }

    @Override
    public void onDelete(Workout position) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null && fragment instanceof ExtendedListFragment)
            ((ExtendedListFragment) fragment).deleteWorkout(position);
    }
}
