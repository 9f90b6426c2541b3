/*
 * Minus button for the rest delta: reads the rest duration field, subtracts one unless the value
 * is -999 or lower, and writes the result back.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class NewTimer$14 implements View.OnClickListener {
	
	final NewTimer timer;
	final View view;
	
	NewTimer$14(NewTimer newTimer, View layout) {
		timer = newTimer;
		view = layout;
	}

	public void onClick(View arg0) {
		NewTimer.restDelta = timer.getIntValue(view.findViewById(R.id.rest_duration));
		if (NewTimer.restDelta > -999) {
			NewTimer.restDelta--;
		}
		((EditText) view.findViewById(R.id.rest_duration)).setText(NewTimer.restDelta + "");
	}	
}
