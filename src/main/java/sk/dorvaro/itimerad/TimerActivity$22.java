/*
 * Long press on the repeats plus button: re-reads the field and adds ten while below 990, so 989
 * becomes 999 but 990 is left unchanged.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class TimerActivity$22
implements View.OnLongClickListener {
	final TimerActivity activity;
	final View view;

	TimerActivity$22(TimerActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public boolean onLongClick(View v) {
		TimerActivity.repeats_d = TimerActivity.access$2600(activity, this.view.findViewById(2131492954));
		if (TimerActivity.repeats_d < 990) {
			TimerActivity.repeats_d += 10;
		}
		((EditText)this.view.findViewById(2131492954)).setText(TimerActivity.repeats_d + "");
		// True consumes the long press so the single-step click does not also run.
		return true;
	}
}
