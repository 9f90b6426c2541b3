/*
 * Long-press handler that adds ten to the round duration field when its value is below 990, so 985
 * becomes 995 and 990 stays. Returning true consumes the press.
 */
package sk.dorvaro.itimerad;

import android.view.View;
import android.widget.EditText;

class NewTimer$17 implements View.OnLongClickListener {
	
	final NewTimer timer;
	final View view;
	
	NewTimer$17(NewTimer newTimer, View layout) {
		timer = newTimer;
		view = layout;
	}

	public boolean onLongClick(View arg0) {
		NewTimer.roundDelta = timer.getIntValue(view.findViewById(R.id.round_duration));
		if (NewTimer.roundDelta < 990) {
			NewTimer.roundDelta = NewTimer.roundDelta + 10;
		}
		((EditText) view.findViewById(R.id.round_duration)).setText(NewTimer.roundDelta + "");
		return true;
	}	
}
