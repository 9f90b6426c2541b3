/*
 * Long press on the repeats minus button: subtracts ten only when the value is above 9, so 10
 * becomes 0 while 9 stays 9, keeping repeats_d at zero or more.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class TimerActivity$21
implements View.OnLongClickListener {
	final TimerActivity activity;
	final View view;

	TimerActivity$21(TimerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public boolean onLongClick(View v) {
		TimerActivity.repeats_d = TimerActivity.access$2600(activity, this.view.findViewById(2131492954));
		if (TimerActivity.repeats_d > 9) {
			TimerActivity.repeats_d -= 10;
		}
		((EditText)this.view.findViewById(2131492954)).setText(TimerActivity.repeats_d + "");
		// True consumes the long press so the single-step click does not also run.
		return true;
	}
}
