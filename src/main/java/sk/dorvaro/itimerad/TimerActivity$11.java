/*
 * Plus button for the preparation field in the captured view: re-reads the field through
 * access$2600 so typed edits count, adds one while below 999, and writes the result to the static
 * value and back into the field.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class TimerActivity$11
implements View.OnClickListener {
	final TimerActivity activity;
	final View view;

	TimerActivity$11(TimerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void onClick(View v) {
		TimerActivity.preparationTimeValue = TimerActivity.access$2600(activity, this.view.findViewById(2131492946));
		if (TimerActivity.preparationTimeValue < 999) {
			++TimerActivity.preparationTimeValue;
		}
		((EditText)this.view.findViewById(2131492946)).setText(TimerActivity.preparationTimeValue + "");
	}
}
