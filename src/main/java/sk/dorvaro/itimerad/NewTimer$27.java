/*
 * Dialog button that hands the stored stack traces to the reporter for sending, using the captured
 * context. It makes no dismiss call of its own.
 */
package sk.dorvaro.itimerad;

import android.content.Context;
import android.content.DialogInterface;

import sk.dorvaro.itimerad.helper.ErrorReporter;

final class NewTimer$27 implements android.content.DialogInterface.OnClickListener {

	final ErrorReporter reporter;
	final Context context; 
	
	NewTimer$27(ErrorReporter reporter, Context context) {
		
		this.reporter = reporter;
		this.context = context;
	}
	
	@Override public void onClick(DialogInterface d, int which) {
		
		reporter.sendStackTraces(context);
	} 
}
