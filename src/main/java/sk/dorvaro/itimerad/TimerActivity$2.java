/*
 * Button listener that only dismisses the dialog it was built with.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.view.View;

class TimerActivity$2
implements View.OnClickListener {
	final TimerActivity activity;
	final AlertDialog dialog;

	TimerActivity$2(TimerActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
	}
}
