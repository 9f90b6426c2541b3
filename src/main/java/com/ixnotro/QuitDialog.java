package com.ixnotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Asks before leaving: Quit finishes the activity it was given, Cancel keeps it. */
public class QuitDialog extends AlertDialog {

	public QuitDialog(final Activity activity) {
		super(activity);
		setTitle("Quit");
		setMessage("Do you want to quit?");
		setButton(BUTTON_POSITIVE, "Quit", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
	}
}
