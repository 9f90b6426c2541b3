package sk.dorvaro.itimerad;

import android.content.DialogInterface;

import sk.dorvaro.itimerad.helper.ErrorReporter;

/**
 * Dialog button that deletes the stored stack traces through the reporter and then dismisses the
 * dialog.
 */
final class NewTimer$26 implements android.content.DialogInterface.OnClickListener {

	final ErrorReporter reporter;
	
	NewTimer$26(ErrorReporter reporter) {
		this.reporter = reporter;
	}
	
	@Override public void onClick(DialogInterface d, int w) {
		reporter.deleteStackTraces();
		d.dismiss();
	}  
}
