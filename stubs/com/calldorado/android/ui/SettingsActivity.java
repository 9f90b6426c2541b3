/* Stand-in for the Calldorado SDK's settings screen, which cannot be had here: it closes at once. */
package com.calldorado.android.ui;

import android.app.Activity;
import android.os.Bundle;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
