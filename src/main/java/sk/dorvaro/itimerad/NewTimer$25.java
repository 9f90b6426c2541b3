/*
 * Click handler that always dismisses its dialog first. Only when notify was true at construction
 * does it then ask the training to show the file-saved headline and message in the given context.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import sk.dorvaro.itimerad.objects.Training;

final class NewTimer$25 implements View.OnClickListener {

	final AlertDialog dialog;
	final boolean notify;
	final Training training;
	final Context context; 
	
	NewTimer$25(AlertDialog dialog, boolean notify, Training training, Context context) {
		
		this.dialog = dialog;
		this.notify = notify;
		this.training = training;
		this.context = context;
	} 
	
	@Override public void onClick(View v) {
		
		dialog.dismiss();
		if (notify) training.showMessage(context, R.string.file_saved_headline, R.string.file_saved_msg);
	} 
	
}
