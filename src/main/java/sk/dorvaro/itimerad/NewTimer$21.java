/*
 * Long-press handler that subtracts ten from the repeat duration field only when its value is
 * above 9, so 15 becomes 5 and 9 stays, which keeps it from going negative.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class NewTimer$21 implements View.OnLongClickListener {
	
	final NewTimer timer;
	final View view;
	
	NewTimer$21(NewTimer newTimer, View layout) {
		timer = newTimer;
		view = layout;
	}

	public boolean onLongClick(View arg0) {
		NewTimer.repeatDelta = timer.getIntValue(view.findViewById(R.id.repeat_duration));
		if (NewTimer.repeatDelta > 9) {
			NewTimer.repeatDelta = NewTimer.repeatDelta - 10;
		}
		((EditText) view.findViewById(R.id.repeat_duration)).setText(NewTimer.repeatDelta + "");
		return true;
	}	
}
