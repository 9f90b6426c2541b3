/*
 * Dialog button that closes the dialog and tries to open a store page through a VIEW intent whose
 * URI ends with AboutActivity.getStoreQuery. If starting the activity throws, a short toast is
 * shown instead. NewTimer.storeVisited runs in both cases.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.ixnotro.utils.IConstants;

final class NewTimer$28 implements View.OnClickListener {
	
	final AlertDialog dialog;
	final Activity activity; 
	
	NewTimer$28(AlertDialog dialog, Activity activity) {
		
		this.dialog = dialog;
		this.activity = activity;
	}

	public void onClick(View arg0) {
		
		dialog.dismiss();
		
		try {
			activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(IConstants.a()+AboutActivity.getStoreQuery(activity))));
		} catch (Exception e) {
			Toast.makeText(activity, R.string.store_not_installed, Toast.LENGTH_SHORT).show();
		}
		
		NewTimer.storeVisited(activity);
	}  
}
