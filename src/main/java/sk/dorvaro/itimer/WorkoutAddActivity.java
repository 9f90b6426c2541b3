package sk.dorvaro.itimer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import sk.dorvaro.itimer.fragments.WorkoutAddFragment;
import sk.dorvaro.itimer.helper.Prefs;

/**
 * Single-pane host of WorkoutAddFragment: the extras ("workout.id", long; -1 or none for a new
 * workout) are its arguments. A save ends it with RESULT_OK; its FAB saves and runs the workout
 * (WorkoutAddFragment.saveAndGo). Activity results, such as the ringtone picker's, reach the
 * fragment through FragmentActivity.onActivityResult.
 */
public class WorkoutAddActivity extends AppCompatActivity implements WorkoutAddFragment.RefreshListInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Prefs.getThemeId(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_add);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            WorkoutAddFragment fragment = new WorkoutAddFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.workout_detail_container, fragment)
                    .commit();
        }
        findViewById(R.id.fab_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WorkoutAddFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.workout_detail_container)).saveAndGo();
            }
        });
    }

    @Override
    public void refreshList(long id) {
        setResult(RESULT_OK);
        finish();
    }
}
