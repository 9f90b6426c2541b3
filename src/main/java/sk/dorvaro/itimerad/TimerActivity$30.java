/*
 * Runnable that calls runScheduledUpdate on the captured activity, so the update can be queued and
 * run later.
 */
package sk.dorvaro.itimerad;

class TimerActivity$30
implements Runnable {
	final TimerActivity activity;

	TimerActivity$30(TimerActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.runScheduledUpdate();
	}
}
