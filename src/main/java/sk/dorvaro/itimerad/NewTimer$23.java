/*
 * Confirm button of the delta dialog. It closes the dialog, reads the round, rest and repeat
 * duration fields into NewTimer's shared deltas, and stores them under their preference keys.
 * commit writes synchronously, so the values are saved before the confirmation toast appears.
 * These stored values are the ones the cancel handler reloads.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

class NewTimer$23 implements View.OnClickListener {
	
	final NewTimer timer;
	final AlertDialog dialog;
	final View view;
	
	NewTimer$23(NewTimer newTimer, AlertDialog a1, View layout) {
		timer = newTimer;
		dialog = a1;
		view = layout;
	}

	public void onClick(View arg0) {
		dialog.dismiss();
		NewTimer.roundDelta = timer.getIntValue(view.findViewById(R.id.round_duration));
		NewTimer.restDelta = timer.getIntValue(view.findViewById(R.id.rest_duration));
		NewTimer.repeatDelta = timer.getIntValue(view.findViewById(R.id.repeat_duration));		
		SharedPreferences.Editor editor = timer.getSharedPreferences("skhalmiitimer", Activity.MODE_PRIVATE).edit();
		editor.putInt("value_round_d", NewTimer.roundDelta);
		editor.putInt("value_rest_d", NewTimer.restDelta);
		editor.putInt("value_repeat_d", NewTimer.repeatDelta);		
		editor.commit();
		timer.showInfo(R.id.title_info, R.string.toast_values_set);
	}	
}
