package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.view.View;

final class NewTimer$29 implements View.OnClickListener {
	
	final AlertDialog dialog;
	
	NewTimer$29(AlertDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Plain close button that dismisses the dialog with no other effect.
	 */
	public void onClick(View arg0) {
		dialog.dismiss();
	}  
}
