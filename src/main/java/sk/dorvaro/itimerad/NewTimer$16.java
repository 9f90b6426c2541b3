/*
 * Minus button for the repeat delta: unlike round and rest, it stops at zero, so a field value of
 * 0 or less is written back unchanged.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class NewTimer$16 implements View.OnClickListener {
	
	final NewTimer timer;
	final View view;
	
	NewTimer$16(NewTimer newTimer, View layout) {
		timer = newTimer;
		view = layout;
	}

	public void onClick(View arg0) {
		NewTimer.repeatDelta = timer.getIntValue(view.findViewById(R.id.repeat_duration));
		if (NewTimer.repeatDelta > 0) {
			NewTimer.repeatDelta--;
		}
		((EditText) view.findViewById(R.id.repeat_duration)).setText(NewTimer.repeatDelta + "");
	}	
}
