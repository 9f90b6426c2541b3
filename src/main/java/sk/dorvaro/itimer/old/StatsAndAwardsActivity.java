/*
 * Hosts two tabs, statistics and awards, each running its own activity through an intent.
 */
package sk.dorvaro.itimer.old;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import sk.dorvaro.itimer.R;

public class StatsAndAwardsActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        TabHost tabHost = getTabHost();
        
        // Tags are only tab identifiers; each tab gets a label and an icon and launches
        // StatsActivity or AwardsActivity as its content.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.stats), getResources().getDrawable(R.drawable.stats))
                .setContent(new Intent(this, StatsActivity.class)));
        
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.awards), getResources().getDrawable(R.drawable.awards2))
                .setContent(new Intent(this, AwardsActivity.class)));
    }
}
