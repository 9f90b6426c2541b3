/*
 * Loads eleven sounds into soundManager slots 0 to 10, each from its Prefs choice with a resource
 * id as the third argument. It then queues a message with arg1 = 1 to the activity's handler,
 * delayed 50 ms.
 */
package sk.dorvaro.itimerad;

import android.os.Message;

class TimerActivity$5
implements Runnable {
	final TimerActivity activity;

	TimerActivity$5(TimerActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.soundManager.loadSound(0, Prefs.getRoundStartSound(activity), 2131099653);
		activity.soundManager.loadSound(1, Prefs.getRoundEndSound(activity), 2131099657);
		activity.soundManager.loadSound(2, Prefs.getRestStartSound(activity), 2131099655);
		activity.soundManager.loadSound(3, Prefs.getRestEndSound(activity), 2131099648);
		activity.soundManager.loadSound(4, Prefs.getSetStartSound(activity), 2131099654);
		activity.soundManager.loadSound(5, Prefs.getSetEndSound(activity), 2131099650);
		activity.soundManager.loadSound(6, Prefs.getWarningSound(activity), 2131099656);
		activity.soundManager.loadSound(7, Prefs.getHalfwaySound(activity), 2131099649);
		activity.soundManager.loadSound(8, Prefs.getCountdownSound(activity), 2131099652);
		activity.soundManager.loadSound(9, Prefs.getTrainingEndSound(activity), 2131099659);
		activity.soundManager.loadSound(10, Prefs.getPreparationSound(activity), 2131099658);
		// The message is sent only after every loadSound call has returned; Message.obtain takes a
		// message from the shared pool instead of allocating one.
		Message message = Message.obtain();
		message.arg1 = 1;
		activity.handler.sendMessageDelayed(message, 50);
	}
}
