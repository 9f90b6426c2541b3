/*
 * Dialog button that deletes stored stack traces through the ErrorReporter, then dismisses; the
 * dialog closes only after deleteStackTraces returns.
 */
package sk.dorvaro.itimerad;

import android.content.DialogInterface;

import sk.dorvaro.itimerad.helper.ErrorReporter;

final class TimerActivity$26
implements DialogInterface.OnClickListener {
	final ErrorReporter reporter;

	TimerActivity$26(ErrorReporter reporter) {
		this.reporter = reporter;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.reporter.deleteStackTraces();
		dialog.dismiss();
	}
}
