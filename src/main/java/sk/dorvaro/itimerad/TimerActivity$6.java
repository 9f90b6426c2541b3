/*
 * Key listener for the numeric fields on the timer screen. On each key release (action 1 is
 * KeyEvent.ACTION_UP) it parses the field's text and stores it in the static value matching the
 * field's id. It then calls access$3100 with two resource ids.
 */
package sk.dorvaro.itimerad;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class TimerActivity$6
implements View.OnKeyListener {
	final TimerActivity activity;

	TimerActivity$6(TimerActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(View view, int i, KeyEvent evt) {
		if (evt.getAction() == 1) {
			int val = 0;
			// Empty text, text like "12a" and numbers beyond int range all leave val at 0, so
			// clearing a field sets its value to 0; a typed 1500 is stored as 1500.
			if (!"".equals(((EditText)view).getText().toString())) {
				try {
					val = Integer.parseInt(((EditText)view).getText().toString());
				}
				catch (Exception e) {
					// not a number: keep 0
				}
			}
			// An id not listed changes no value, but access$3100 below still runs.
			switch (view.getId()) {
			case 2131493043: {
				TimerActivity.mens_d = val;
				break;
			}
			case 2131493108: {
				TimerActivity.roundsValue = val;
				break;
			}
			case 2131493112: {
				TimerActivity.roundTimeValue = val;
				break;
			}
			case 2131493115: {
				TimerActivity.restTimeValue = val;
				break;
			}
			case 2131493119: {
				TimerActivity.repeatsValue = val;
				break;
			}
			case 2131493122: {
				TimerActivity.sets_d = val;
				break;
			}
			case 2131493126: {
				TimerActivity.setRepeatValue = val;
				break;
			}
			case 2131493129: {
				TimerActivity.setResetValue = val;
				break;
			}
			case 2131493133: {
				TimerActivity.dropSetRepeatValue = val;
			}
			}
			TimerActivity.access$3100(activity, 2131493137, 2131165276);
		}
		// Returning false leaves the key unconsumed, so the EditText still handles the key event.
		return false;
	}
}
