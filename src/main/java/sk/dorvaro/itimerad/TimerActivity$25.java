/*
 * Dialog button that always dismisses the dialog and calls share on the captured training with the
 * context and two resource ids only when the captured enabled flag is true; otherwise the click
 * just closes the dialog.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import sk.dorvaro.itimerad.objects.Training;

final class TimerActivity$25
implements View.OnClickListener {
	final Context context;
	final AlertDialog dialog;
	final boolean enabled;
	final Training training;

	TimerActivity$25(AlertDialog dialog, boolean enabled, Training training, Context context) {
		this.dialog = dialog;
		this.enabled = enabled;
		this.training = training;
		this.context = context;
	}

	public void onClick(View view) {
		dialog.dismiss();
		if (enabled) {
			this.training.share(context, 2131165450, 2131165447);
		}
	}
}
