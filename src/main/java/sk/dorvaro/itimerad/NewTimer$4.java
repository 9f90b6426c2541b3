package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.view.View;

class NewTimer$4 implements android.view.View.OnClickListener {
	
	final NewTimer timer;
	final AlertDialog dialog;
	final boolean enabled;
	
	NewTimer$4(NewTimer ntr, AlertDialog ad, boolean b) {
		timer = ntr;
		dialog = ad;
		enabled = b;
	}	
	
	/**
	 * Applies the choice fixed at construction rather than toggling the current value.
	 */
	public void onClick(View v) {
		dialog.dismiss();
		NewTimer.votesEnabled = enabled;
	}	
}
