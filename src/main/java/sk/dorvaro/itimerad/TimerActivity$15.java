/*
 * Plus button for the repeats field in the captured view: re-reads the field through access$2600,
 * adds one while below 999, and writes the result to repeats_d and back into the field.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class TimerActivity$15
implements View.OnClickListener {
	final TimerActivity activity;
	final View view;

	TimerActivity$15(TimerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void onClick(View v) {
		TimerActivity.repeats_d = TimerActivity.access$2600(activity, this.view.findViewById(2131492954));
		if (TimerActivity.repeats_d < 999) {
			++TimerActivity.repeats_d;
		}
		((EditText)this.view.findViewById(2131492954)).setText(TimerActivity.repeats_d + "");
	}
}
