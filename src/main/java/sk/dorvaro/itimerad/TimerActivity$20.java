/*
 * Long press on the cool-down minus button: re-reads the field and subtracts ten while above -990,
 * e.g. -985 becomes -995 and stays there.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class TimerActivity$20
implements View.OnLongClickListener {
	final TimerActivity activity;
	final View view;

	TimerActivity$20(TimerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public boolean onLongClick(View v) {
		TimerActivity.coolDownTimeValue = TimerActivity.access$2600(activity, this.view.findViewById(2131492950));
		if (TimerActivity.coolDownTimeValue > -990) {
			TimerActivity.coolDownTimeValue -= 10;
		}
		((EditText)this.view.findViewById(2131492950)).setText(TimerActivity.coolDownTimeValue + "");
		// True consumes the long press so the single-step click does not also run.
		return true;
	}
}
