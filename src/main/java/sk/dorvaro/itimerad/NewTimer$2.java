/*
 * Click handler that only dismisses the dialog it was built with and leaves all timer state
 * untouched.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.view.View;

class NewTimer$2 implements android.view.View.OnClickListener {
	
	final NewTimer timer;
	final AlertDialog dialog;
	
	NewTimer$2(NewTimer ntr, AlertDialog ad) {
		timer = ntr;
		dialog = ad;
	}	
	
	public void onClick(View v) {
		dialog.dismiss();
	}	
}
