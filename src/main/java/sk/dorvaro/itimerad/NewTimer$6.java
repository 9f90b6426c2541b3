/*
 * Key listener that copies typed text into shared NewTimer values on each key release. The reps
 * field sets the round count. The duration fields take seconds or minutes:seconds and fold seconds
 * above 59 into minutes.
 */
package sk.dorvaro.itimerad;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class NewTimer$6 implements View.OnKeyListener {
	
	final NewTimer timer;
	
	NewTimer$6(NewTimer newTimer) {
		
		timer = newTimer;
	}
	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// Key presses and empty fields are passed on untouched.
		if (event.getAction() != KeyEvent.ACTION_UP || "".equals(((EditText) v).getText().toString())) {
			return false;
		}
		
		if (v.getId() == R.id.reps) {
			int reps = 0;
			try {
				reps = Integer.parseInt(((EditText) v).getText().toString());
			} catch (Exception e) {
				;
			}
			NewTimer.rounds = reps;
		} else {
			int min = 0;
			int sec = 0;
			// input is either plain seconds or "minutes:seconds"
			String secString = ((EditText) v).getText().toString();
			if (secString.contains(":")) {
				// split drops trailing empty parts, so "5:" gives one part and 5:00, while ":30"
				// fails the minutes parse and gives 0:30.
				String[] values = secString.split(":");
				if (values.length > 1) {
					try {
						sec = Integer.parseInt(values[1]);
					} catch (Exception e) {
						;
					}
				} 
				try {
					min = Integer.parseInt(values[0]);
				} catch (Exception e) {
					;
				}
			} else {
				try {
					sec = Integer.parseInt(secString);
				} catch (Exception e) {
					;
				}
			}
			// Example: "90" gives 1:30 and "1:75" gives 2:15.
			if (sec > 59) {
				min = min + (sec / 60);
				sec = sec % 60;
			}
			switch (v.getId()) {
				case R.id.round_h_m: {
					NewTimer.roundMinutes = min;
					NewTimer.roundSeconds = sec;
					break;
				}
				case R.id.rest_h_m: {
					NewTimer.restMinutes = min;
					NewTimer.restSeconds = sec;
					break;
				}
				case R.id.repeat_h_m: {
					NewTimer.repeatMinutes = min;
					NewTimer.repeatSeconds = sec;
					break;
				}
				case R.id.end_h_m: {
					NewTimer.endMinutes = min;
					NewTimer.endSeconds = sec;
					break;
				}
			}
		}
		// Shown for every handled release, even when the field id matches no case.
		timer.showInfo(R.id.title_info, R.string.toast_values_set);
		return false;
	}
}
