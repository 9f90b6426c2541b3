/*
 * Dialog button that passes the captured context to ErrorReporter.sendStackTraces; unlike
 * TimerActivity$26 it makes no dismiss call of its own.
 */
package sk.dorvaro.itimerad;

import android.content.Context;
import android.content.DialogInterface;

import sk.dorvaro.itimerad.helper.ErrorReporter;

final class TimerActivity$27
implements DialogInterface.OnClickListener {
	final Context context;
	final ErrorReporter reporter;

	TimerActivity$27(ErrorReporter reporter, Context context) {
		this.reporter = reporter;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.reporter.sendStackTraces(this.context);
	}
}
