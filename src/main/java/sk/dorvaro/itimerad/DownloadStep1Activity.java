/*
 * Lets the user pick ranges for total, work and rest time plus a search name, and returns them to
 * the calling activity as the action string of a result Intent, with the order position as an
 * extra. onCreate chooses a layout from the preferences. onStart wires the OK and Cancel buttons,
 * hides the work and rest rows for extended training and then fills the spinners. onPause writes
 * every selection back to a private preferences file, so the next onStart restores it. The spinner
 * fields are assigned only in initSpinners, so the listeners, onPause and encodeSelections all
 * depend on onStart having run first.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import sk.dorvaro.itimerad.helper.Constants;

public class DownloadStep1Activity extends Activity {

    /**
     * Shared by every instance of this activity; only its vibrate pattern is set before it is
     * posted.
     */
    private static Notification notification = new Notification();
    /**
     * Static, so it keeps the layout choice of the most recent onCreate across instances; onStart
     * reads it to decide whether the old-style styling is applied.
     */
    private static boolean newDesign = false;

    private Spinner totalMinSpinner;
    private Spinner totalMaxSpinner;
    private Spinner workMinSpinner;
    private Spinner workMaxSpinner;
    private Spinner restMinSpinner;
    private Spinner restMaxSpinner;
    /**
     * Disabled in initSpinners, so its position only ever comes from the stored preference; it
     * travels in the result as the order_by extra rather than inside the encoded string.
     */
    Spinner orderSpinner;

    /**
     * Set in onStart before initSpinners runs, because initSpinners picks the order values array
     * from it; nothing in this activity sets it back to false.
     */
    private boolean extendedTraining = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which both branches below call.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The presence of the "edd" key, not its value, selects the newer layout; a further "_o"
        // key recolors the labels and gives the search field a bordered background.
        if (Prefs.getPreferences(this).contains("edd")) {
            newDesign = true;
            setContentView(R.layout.download_step_1);
            if (Prefs.getPreferences(this).contains("_o")) {
                int color = getResources().getColor(R.color.secondary);
                TimerActivity.setTextColor(this, R.id.captionTextView, color);
                TimerActivity.setTextColor(this, R.id.totalStartLabel, color);
                TimerActivity.setTextColor(this, R.id.totalEndLabel, color);
                TimerActivity.setTextColor(this, R.id.workEndLabel, color);
                TimerActivity.setTextColor(this, R.id.workStartLabel, color);
                TimerActivity.setTextColor(this, R.id.restStartLabel, color);
                TimerActivity.setTextColor(this, R.id.restEndLabel, color);
                TimerActivity.setTextColor(this, R.id.orderTextView, color);
                NewTimer.applyBackground(findViewById(android.R.id.content),
                        new int[]{R.id.searchNameEditText}, R.drawable.border);
            }
        } else {
            newDesign = false;
            setContentView(R.layout.download);
        }
    }

    /**
     * Binds the six range spinners to one shared adapter and the order spinner to an array that
     * depends on extendedTraining. It then restores each selection and the search text from the
     * values onPause saved, defaulting to position 0 and an empty name on first use. It runs at
     * the end of every onStart, so returning to the activity reloads the saved state.
     */
    private void initSpinners() {
        ArrayAdapter<CharSequence> aa = ArrayAdapter.createFromResource(this, R.array.totalWorkTimeValues, android.R.layout.simple_spinner_item);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<CharSequence> aaExtended = ArrayAdapter.createFromResource(this, extendedTraining ? R.array.downloadOrderValuesExtended : R.array.downloadOrderValues, android.R.layout.simple_spinner_item);
        aaExtended.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        totalMinSpinner = (Spinner) findViewById(R.id.totalStartSpinner);
        totalMaxSpinner = (Spinner) findViewById(R.id.totalEndSpinner);
        workMinSpinner = (Spinner) findViewById(R.id.workStartSpinner);
        workMaxSpinner = (Spinner) findViewById(R.id.workEndSpinner);
        restMinSpinner = (Spinner) findViewById(R.id.restStartSpinner);
        restMaxSpinner = (Spinner) findViewById(R.id.restEndSpinner);
        orderSpinner = (Spinner) findViewById(R.id.orderSpinner);
        // The user cannot change the order here; the stored position is shown and returned
        // unchanged.
        orderSpinner.setEnabled(false);

        totalMinSpinner.setAdapter(aa);
        totalMaxSpinner.setAdapter(aa);
        workMinSpinner.setAdapter(aa);
        workMaxSpinner.setAdapter(aa);
        restMinSpinner.setAdapter(aa);
        restMaxSpinner.setAdapter(aa);
        orderSpinner.setAdapter(aaExtended);

        SharedPreferences prefs = getSharedPreferences("skhalmiitimer", Context.MODE_PRIVATE);

        totalMinSpinner.setSelection(prefs.getInt("total_min", 0));
        totalMaxSpinner.setSelection(prefs.getInt("total_max", 0));
        workMinSpinner.setSelection(prefs.getInt("work_min", 0));
        workMaxSpinner.setSelection(prefs.getInt("work_max", 0));
        restMinSpinner.setSelection(prefs.getInt("rest_min", 0));
        restMaxSpinner.setSelection(prefs.getInt("rest_max", 0));
        // The saved order position is applied to whichever order array is bound, so the same index
        // can mean different entries in extended and normal training.
        orderSpinner.setSelection(prefs.getInt("order", 0));

        ((EditText)findViewById(R.id.searchNameEditText)).setText(prefs.getString("search.name", ""));

        // Keeps the keyboard from opening for the search field when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Saves each spinner position and the search text under the same keys initSpinners reads, and
     * commit writes them synchronously. This relies on initSpinners having assigned the spinner
     * fields, which onStart always does before the activity can pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = getSharedPreferences("skhalmiitimer", Context.MODE_PRIVATE).edit();
        editor.putInt("total_min", totalMinSpinner.getSelectedItemPosition());
        editor.putInt("total_max", totalMaxSpinner.getSelectedItemPosition());
        editor.putInt("work_min", workMinSpinner.getSelectedItemPosition());
        editor.putInt("work_max", workMaxSpinner.getSelectedItemPosition());
        editor.putInt("rest_min", restMinSpinner.getSelectedItemPosition());
        editor.putInt("rest_max", restMaxSpinner.getSelectedItemPosition());
        editor.putInt("order", orderSpinner.getSelectedItemPosition());
        editor.putString("search.name", ((EditText)findViewById(R.id.searchNameEditText)).getText().toString());
        editor.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The old layout needs the shared TimerActivity styling; the new layout was already
        // colored in onCreate.
        if (!newDesign) {
            styleViews();
        }
        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateNotification();
                // The encoded selections become the Intent action, which is how the caller
                // receives them; for example positions 0, 3, 1, 2, 0, 0 and the name "abc" give
                // the action "0˚3˚1˚2˚0˚0˚abc".
                Intent downloadData = new Intent(encodeSelections());
                downloadData.putExtra("order_by", orderSpinner.getSelectedItemPosition());
                setResult(RESULT_OK, downloadData);
                finish();
            }
        });

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateNotification();
                finish();
            }
        });

        // Any value of the "training.extended" extra counts; only its presence hides the work and
        // rest rows. The flag must be set before initSpinners below, which chooses the order array
        // from it.
        if (getIntent() != null && getIntent().hasExtra("training.extended")) {
            extendedTraining = true;
            findViewById(R.id.workStartLabel).setVisibility(View.GONE);
            findViewById(R.id.workEndLabel).setVisibility(View.GONE);
            findViewById(R.id.workStartSpinner).setVisibility(View.GONE);
            findViewById(R.id.workEndSpinner).setVisibility(View.GONE);
            findViewById(R.id.restStartLabel).setVisibility(View.GONE);
            findViewById(R.id.restEndLabel).setVisibility(View.GONE);
            findViewById(R.id.restStartSpinner).setVisibility(View.GONE);
            findViewById(R.id.restEndSpinner).setVisibility(View.GONE);
        }
        initSpinners();
    }

    // Spinner positions joined by '˚', followed by the search name
    final String encodeSelections() {
        // The fields come as total, work and rest pairs, min before max, so a reader splits on '˚'
        // and takes the text after the sixth separator as the name.
        return totalMinSpinner.getSelectedItemPosition() + "˚" +
                totalMaxSpinner.getSelectedItemPosition() + "˚" +
                workMinSpinner.getSelectedItemPosition() + "˚" +
                workMaxSpinner.getSelectedItemPosition() + "˚" +
                restMinSpinner.getSelectedItemPosition() + "˚" +
                restMaxSpinner.getSelectedItemPosition() + "˚" +
                ((EditText)findViewById(R.id.searchNameEditText)).getText().toString();
    }

    /**
     * Vibrates by posting the shared notification with a tick pattern, but only when vibration is
     * enabled in the preferences. Each post uses the app_name string as its id, so it replaces the
     * previous notification instead of adding another.
     */
    final void vibrateNotification() {
        if (Prefs.isVibrationEnabled(this)) {
            notification.vibrate = Constants.VIBRATE_PATTERN_TICK;
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.string.app_name, notification);
        }
    }

    /**
     * Applies the shared TimerActivity styles to the background, both buttons and every label;
     * onStart calls it only for the old layout.
     */
    private void styleViews() {
        TimerActivity.styleBackground(this, findViewById(R.id.topWrapper));
        TimerActivity.styleButton(this, (Button) findViewById(R.id.okButton));
        TimerActivity.styleButton(this, (Button) findViewById(R.id.cancelButton));
        TimerActivity.styleTextView(this, (TextView) findViewById(R.id.captionTextView));
        TimerActivity.styleTextView(this, (TextView) findViewById(R.id.totalStartLabel));
        TimerActivity.styleTextView(this, (TextView) findViewById(R.id.totalEndLabel));
        TimerActivity.styleTextView(this, (TextView) findViewById(R.id.workEndLabel));
        TimerActivity.styleTextView(this, (TextView) findViewById(R.id.workStartLabel));
        TimerActivity.styleTextView(this, (TextView) findViewById(R.id.restStartLabel));
        TimerActivity.styleTextView(this, (TextView) findViewById(R.id.restEndLabel));
        TimerActivity.styleTextView(this, (TextView) findViewById(R.id.orderTextView));
    }

}
