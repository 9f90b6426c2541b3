/*
 * Dialog button that closes the dialog and sets the shared votesEnabled flag to the value fixed
 * when this listener was built.
 */
package sk.dorvaro.itimerad;

import android.os.Message;

class NewTimer$5 implements Runnable {
	
	final NewTimer timer;
	
	NewTimer$5(NewTimer newTimer) {
		timer = newTimer;
	}

	/**
	 * Loads eleven sounds into soundManager slots 0 to 10, each from the choice Prefs returns
	 * paired with a bundled raw resource.
	 */
	public void run() {
		timer.soundManager.load(0, Prefs.getRoundSound(timer), R.raw.round);
		timer.soundManager.load(1, Prefs.getRestSound(timer), R.raw.rest);
		timer.soundManager.load(2, Prefs.getRepeatSound(timer), R.raw.repeat);
		timer.soundManager.load(3, Prefs.getEndSound(timer), R.raw.end);
		timer.soundManager.load(4, Prefs.getLast10Sound(timer), R.raw.last10);
		timer.soundManager.load(5, Prefs.getRoundWarn10Sound(timer), R.raw.round_warn10);
		timer.soundManager.load(6, Prefs.getRoundHalfSound(timer), R.raw.round_half);
		timer.soundManager.load(7, Prefs.getRestWarn10Sound(timer), R.raw.rest_warn10);
		timer.soundManager.load(8, Prefs.getPauseSound(timer), R.raw.pause);
		timer.soundManager.load(9, Prefs.getSidesSwitchSound(timer), R.raw.sides_switch);
		timer.soundManager.load(10, Prefs.getVoteSound(timer), R.raw.vote_happened);
		// Sent only after every load call has returned: a message with arg1 set to 1 is posted to
		// timer.handler after 50 ms.
		Message msg = Message.obtain();
		msg.arg1 = 1;
		timer.handler.sendMessageDelayed(msg, 50L);
	}
}
