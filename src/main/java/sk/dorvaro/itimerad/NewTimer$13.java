/*
 * Plus button for the rest delta: reads the rest duration field, adds one unless the value is
 * already 999 or more, and writes the result back.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class NewTimer$13 implements View.OnClickListener {
	
	final NewTimer timer;
	final View view;
	
	NewTimer$13(NewTimer newTimer, View layout) {
		timer = newTimer;
		view = layout;
	}

	public void onClick(View arg0) {
		NewTimer.restDelta = timer.getIntValue(view.findViewById(R.id.rest_duration));
		if (NewTimer.restDelta < 999) {
			NewTimer.restDelta++;
		}
		((EditText) view.findViewById(R.id.rest_duration)).setText(NewTimer.restDelta + "");
	}	
}
