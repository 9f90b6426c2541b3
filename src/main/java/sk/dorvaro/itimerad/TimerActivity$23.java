/*
 * Confirm button for the dialog holding the preparation, cool-down and repeats fields. It
 * dismisses the dialog, reads all three fields into the static values and stores them in the
 * "skhalmiitimer" preferences.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

class TimerActivity$23
implements View.OnClickListener {
	final TimerActivity activity;
	final AlertDialog dialog;
	final View view;

	TimerActivity$23(TimerActivity activity, AlertDialog dialog, View view) {
		this.activity = activity;
		this.dialog = dialog;
		this.view = view;
	}

	public void onClick(View view) {
		this.dialog.dismiss();
		// this.view is required here because the onClick parameter of the same name is the pressed
		// button, not the dialog content that holds the fields.
		TimerActivity.preparationTimeValue = TimerActivity.access$2600(activity, this.view.findViewById(2131492946));
		TimerActivity.coolDownTimeValue = TimerActivity.access$2600(activity, this.view.findViewById(2131492950));
		TimerActivity.repeats_d = TimerActivity.access$2600(activity, this.view.findViewById(2131492954));
		// Preparation and cool-down are stored under "value_round_d" and "value_rest_d";
		// TimerActivity$24 reads these same three keys back, so a key renamed here must be renamed
		// there too.
		SharedPreferences prefs = activity.getSharedPreferences("skhalmiitimer", 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("value_round_d" , TimerActivity.preparationTimeValue);
		ed.putInt("value_rest_d", TimerActivity.coolDownTimeValue);
		ed.putInt("value_repeat_d", TimerActivity.repeats_d);
		ed.commit();
		// Ends with the same access$3100 call that the key listener makes after a typed edit.
		TimerActivity.access$3100(activity, 2131493137, 2131165276);
	}
}
