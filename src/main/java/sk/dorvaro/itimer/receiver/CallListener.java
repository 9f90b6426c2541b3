/*
 * Pauses the exercise with activity.call(true) when a call starts ringing and resumes it with
 * call(false) when the line goes idle. wasPaused stops an exercise the user had already paused
 * from being resumed.
 */
package sk.dorvaro.itimer.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import sk.dorvaro.itimer.ExerciseActivity;
import sk.dorvaro.itimer.helper.Prefs;

public class CallListener extends PhoneStateListener {
	private ExerciseActivity activity;
	private int previousState;
	private boolean wasPaused;

	/**
	 * Listener for incoming phone-calls
	 * 
	 * @param context
	 */
	public CallListener(ExerciseActivity context) {
		activity = context;
		previousState = TelephonyManager.CALL_STATE_IDLE;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		// incoming call ringing
		case TelephonyManager.CALL_STATE_RINGING:
			// Only the first RINGING event records wasPaused, so repeated events can't overwrite
			// it.
			if (previousState != TelephonyManager.CALL_STATE_RINGING) {
				wasPaused = activity.isPaused;
				if (!wasPaused) activity.call(true);
			}
			previousState = TelephonyManager.CALL_STATE_RINGING;
			break;
		// ending call
		case TelephonyManager.CALL_STATE_IDLE:
			// Checking previousState skips an IDLE report with no call before it. OFFHOOK is not
			// handled, so an answered call still resumes here.
			if (Prefs.isResumeAfterCallEnabled(activity)
					&& previousState != TelephonyManager.CALL_STATE_IDLE) {
				if (!wasPaused) activity.call(false);
			}
			previousState = TelephonyManager.CALL_STATE_IDLE;
			break;
		}
	}
}
