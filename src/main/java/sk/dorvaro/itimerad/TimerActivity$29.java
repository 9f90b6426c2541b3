/*
 * Button listener that only closes the dialog it was built with.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.view.View;

final class TimerActivity$29
implements View.OnClickListener {
	final AlertDialog dialog;

	TimerActivity$29(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
