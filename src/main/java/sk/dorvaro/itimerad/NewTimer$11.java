/*
 * Plus button for the round delta: reads the round duration field, adds one unless the value is
 * already 999 or more, and writes the result back.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class NewTimer$11 implements View.OnClickListener {
	
	final NewTimer timer;
	final View view;
	
	NewTimer$11(NewTimer newTimer, View layout) {
		timer = newTimer;
		view = layout;
	}

	public void onClick(View arg0) {
		NewTimer.roundDelta = timer.getIntValue(view.findViewById(R.id.round_duration));
		if (NewTimer.roundDelta < 999) {
			NewTimer.roundDelta++;
		}
		((EditText) view.findViewById(R.id.round_duration)).setText(NewTimer.roundDelta + "");
	}	
}
