/*
 * Minus button for the repeats field: re-reads it through access$2600, subtracts one only while
 * above 0, so unlike the preparation and cool-down fields it never goes negative.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class TimerActivity$16
implements View.OnClickListener {
	final TimerActivity activity;
	final View view;

	TimerActivity$16(TimerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void onClick(View v) {
		TimerActivity.repeats_d = TimerActivity.access$2600(activity, this.view.findViewById(2131492954));
		if (TimerActivity.repeats_d > 0) {
			--TimerActivity.repeats_d;
		}
		((EditText)this.view.findViewById(2131492954)).setText(TimerActivity.repeats_d + "");
	}
}
