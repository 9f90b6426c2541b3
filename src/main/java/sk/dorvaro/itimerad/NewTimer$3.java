/*
 * Confirm button for a timer reset. It closes the dialog, refreshes the play-pause and clock views
 * with their animations, and restores the title. It then clears running and votesEnabled, updates
 * the controls, cancels any countdown, restores rounds from initialRounds and sets state to 4.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.view.View;

import sk.dorvaro.itimerad.helper.Constants;

class NewTimer$3 implements android.view.View.OnClickListener {
	
	final NewTimer timer;
	final AlertDialog dialog;

	NewTimer$3(NewTimer newTimer, AlertDialog d) {
		
		timer = newTimer;
		dialog = d;
	}	
	
	public void onClick(View v) {
		dialog.dismiss();
		NewTimer.playPausePanel.update(timer.findViewById(R.id.play_pause), null, null, null, null);
		timer.findViewById(R.id.play_pause).setAnimation(NewTimer.playPauseAnimation);
		timer.findViewById(R.id.play_pause).getAnimation().startNow();
		NewTimer.clockPanel.update(timer.findViewById(R.id.timer_clock));
		timer.findViewById(R.id.timer_clock).setAnimation(NewTimer.clockAnimation);
		timer.findViewById(R.id.timer_clock).getAnimation().startNow();
		timer.setTitle(Constants.getTrainingName(timer, false));
		NewTimer.running = false;
		NewTimer.votesEnabled = false;
		timer.updateControls();
		if (timer.countdown != null) {
			timer.countdown.cancel();
		}
		NewTimer.rounds = NewTimer.initialRounds;
		NewTimer.state = 4;
		// When finishOnReset is set, the activity closes once the reset is complete.
		if (NewTimer.finishOnReset) {
			timer.finish();
		}
	}
}
