/*
 * Cancel button of the delta dialog. It closes the dialog and reloads the three deltas from
 * preferences, undoing steps the plus and minus buttons already wrote into the shared fields. Keys
 * that were never saved give 0.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

class NewTimer$24 implements View.OnClickListener {
	
	final NewTimer timer;
	final AlertDialog dialog;
	
	NewTimer$24(NewTimer newTimer, AlertDialog a1) {
		timer = newTimer;
		dialog = a1;
	}

	public void onClick(View arg0) {
		dialog.dismiss();
		SharedPreferences sp = timer.getSharedPreferences("skhalmiitimer", Activity.MODE_PRIVATE);
		NewTimer.roundDelta = sp.getInt("value_round_d", 0);
		NewTimer.restDelta = sp.getInt("value_rest_d", 0);
		NewTimer.repeatDelta = sp.getInt("value_repeat_d", 0);
	}	
}
