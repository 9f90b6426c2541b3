package sk.dorvaro.itimer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import sk.dorvaro.itimer.fragments.SettingsFragment;
import sk.dorvaro.itimer.helper.Prefs;

/**
 * Hosts the framework SettingsFragment in the user's theme. Activity results and permission results of the
 * fragment reach it through the framework fragment manager.
 */
public class PreferencesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Prefs.getThemeId(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extended_workout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
