/*
 * Minus button for the preparation field: re-reads it through access$2600, subtracts one while
 * above -999, so the value may go negative down to -999, and writes the result to the static value
 * and the field.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class TimerActivity$12
implements View.OnClickListener {
	final TimerActivity activity;
	final View view;

	TimerActivity$12(TimerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void onClick(View v) {
		TimerActivity.preparationTimeValue = TimerActivity.access$2600(activity, this.view.findViewById(2131492946));
		if (TimerActivity.preparationTimeValue > -999) {
			--TimerActivity.preparationTimeValue;
		}
		((EditText)this.view.findViewById(2131492946)).setText(TimerActivity.preparationTimeValue + "");
	}
}
