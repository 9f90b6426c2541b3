/*
 * Plus button for the repeat delta: reads the repeat duration field, adds one unless the value is
 * already 999 or more, and writes the result back.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class NewTimer$15 implements View.OnClickListener {
	
	final NewTimer timer;
	final View view;
	
	NewTimer$15(NewTimer newTimer, View layout) {
		timer = newTimer;
		view = layout;
	}

	public void onClick(View arg0) {
		NewTimer.repeatDelta = timer.getIntValue(view.findViewById(R.id.repeat_duration));
		if (NewTimer.repeatDelta < 999) {
			NewTimer.repeatDelta++;
		}
		((EditText) view.findViewById(R.id.repeat_duration)).setText(NewTimer.repeatDelta + "");
	}	
}
