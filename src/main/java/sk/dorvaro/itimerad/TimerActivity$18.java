/*
 * Long press on the preparation minus button: re-reads the field and subtracts ten while the value
 * is above -990, e.g. -989 becomes -999 but -990 stays.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class TimerActivity$18
implements View.OnLongClickListener {
	final TimerActivity activity;
	final View view;

	TimerActivity$18(TimerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public boolean onLongClick(View v) {
		TimerActivity.preparationTimeValue = TimerActivity.access$2600(activity, this.view.findViewById(2131492946));
		if (TimerActivity.preparationTimeValue > -990) {
			TimerActivity.preparationTimeValue -= 10;
		}
		((EditText)this.view.findViewById(2131492946)).setText(TimerActivity.preparationTimeValue + "");
		// True consumes the long press so the single-step click does not also run.
		return true;
	}
}
