/*
 * Button that dismisses its dialog and opens a market search for this app's package name.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final class TimerActivity$28
implements View.OnClickListener {
	final Activity activity;
	final AlertDialog dialog;

	TimerActivity$28(AlertDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	public void onClick(View v) {
		dialog.dismiss();
        try {
            // If no app handles the market link, startActivity throws; the catch shows a short
            // toast instead, and access$4600 runs afterwards on both paths.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pname:" + AboutActivity.getAppPackage(activity))));
        } catch (Exception ex) {
        	Toast.makeText(activity, 2131165380, Toast.LENGTH_SHORT).show();
        }
		TimerActivity.access$4600(activity);
	}
}
