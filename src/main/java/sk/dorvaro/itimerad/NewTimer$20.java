/*
 * Long-press handler that subtracts ten from the rest duration field when its value is above -990,
 * so -985 becomes -995 and -990 stays. Returning true consumes the press.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class NewTimer$20 implements View.OnLongClickListener {
	
	final NewTimer timer;
	final View view;
	
	NewTimer$20(NewTimer newTimer, View layout) {
		timer = newTimer;
		view = layout;
	}

	public boolean onLongClick(View arg0) {
		NewTimer.restDelta = timer.getIntValue(view.findViewById(R.id.rest_duration));
		if (NewTimer.restDelta > -990) {
			NewTimer.restDelta = NewTimer.restDelta - 10;
		}
		((EditText) view.findViewById(R.id.rest_duration)).setText(NewTimer.restDelta + "");
		return true;
	}	
}
