/*
 * Plus button for the cool-down field in the captured view: re-reads the field through
 * access$2600, adds one while below 999, and writes the result to coolDownTimeValue and back into
 * the field.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class TimerActivity$13
implements View.OnClickListener {
	final TimerActivity activity;
	final View view;

	TimerActivity$13(TimerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void onClick(View v) {
		TimerActivity.coolDownTimeValue = TimerActivity.access$2600(activity, this.view.findViewById(2131492950));
		if (TimerActivity.coolDownTimeValue < 999) {
			++TimerActivity.coolDownTimeValue;
		}
		((EditText)this.view.findViewById(2131492950)).setText(TimerActivity.coolDownTimeValue + "");
	}
}
