/*
 * Long-press handler that adds ten to the repeat duration field when its value is below 990, so
 * 985 becomes 995 and 990 stays. Returning true consumes the press.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class NewTimer$22 implements View.OnLongClickListener {
	
	final NewTimer timer;
	final View view;
	
	NewTimer$22(NewTimer newTimer, View layout) {
		timer = newTimer;
		view = layout;
	}

	public boolean onLongClick(View arg0) {
		NewTimer.repeatDelta = timer.getIntValue(view.findViewById(R.id.repeat_duration));
		if (NewTimer.repeatDelta < 990) {
			NewTimer.repeatDelta = NewTimer.repeatDelta + 10;
		}
		((EditText) view.findViewById(R.id.repeat_duration)).setText(NewTimer.repeatDelta + "");
		return true;
	}	
}
