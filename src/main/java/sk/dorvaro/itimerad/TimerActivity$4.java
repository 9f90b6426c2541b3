/*
 * Dialog button that closes the dialog and sets the static TV flag to the value captured when the
 * listener was built.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.view.View;

class TimerActivity$4
implements View.OnClickListener {
	final TimerActivity activity;
	final AlertDialog dialog;
	final boolean enabled;

	TimerActivity$4(TimerActivity activity, AlertDialog dialog, boolean enabled) {
		this.activity = activity;
		this.dialog = dialog;
		this.enabled = enabled;
	}

	public void onClick(View view) {
		dialog.dismiss();
		TimerActivity.TV = this.enabled;
	}
}
