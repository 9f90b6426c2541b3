/*
 * Minus button for the cool-down field: re-reads it through access$2600, subtracts one while above
 * -999, so it may go negative down to -999, and writes the result to coolDownTimeValue and the
 * field.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class TimerActivity$14
implements View.OnClickListener {
	final TimerActivity activity;
	final View view;

	TimerActivity$14(TimerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void onClick(View v) {
		TimerActivity.coolDownTimeValue = TimerActivity.access$2600(activity, this.view.findViewById(2131492950));
		if (TimerActivity.coolDownTimeValue > -999) {
			--TimerActivity.coolDownTimeValue;
		}
		((EditText)this.view.findViewById(2131492950)).setText(TimerActivity.coolDownTimeValue + "");
	}
}
