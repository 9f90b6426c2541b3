/*
 * Dismiss-and-restore button: closes the dialog and reloads preparationTimeValue,
 * coolDownTimeValue and repeats_d from the keys TimerActivity$23 writes. This replaces any stepper
 * changes made to the statics, and a key never saved yields 0.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

class TimerActivity$24
implements View.OnClickListener {
	final TimerActivity activity;
	final AlertDialog dialog;

	TimerActivity$24(TimerActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		this.dialog.dismiss();
        SharedPreferences prefs = activity.getSharedPreferences("skhalmiitimer", 0);
		TimerActivity.preparationTimeValue = prefs.getInt("value_round_d", 0);
		TimerActivity.coolDownTimeValue = prefs.getInt("value_rest_d", 0);
		TimerActivity.repeats_d = prefs.getInt("value_repeat_d", 0);
	}
}
