/*
 * Click handler that closes a training dialog by passing its captured state to
 * NewTimer.closeTrainingDialog with false for the boolean flag. The activity, dialog, training and
 * the four interval and set counters are final and set at construction. A click therefore reports
 * the values from when the listener was built.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import sk.dorvaro.itimerad.objects.Training;

final class NewTimer$10 implements android.view.View.OnClickListener  { 
	
	final Activity activity;
	final AlertDialog dialog;
	final Training training; 
	final int activeTrainingIntervalsCount;
	final int activeIntervalIndex;
	final int activeTrainingSetIndex;
	final int activeTrainingSetsCount;	
	
	NewTimer$10(Activity activity, AlertDialog dialog, int activeTrainingIntervalsCount, int activeIntervalIndex,
			int activeTrainingSetIndex, int activeTrainingSetsCount, Training training) {
		
		this.activity = activity;
		this.dialog = dialog;
		this.activeTrainingIntervalsCount = activeTrainingIntervalsCount;
		this.activeIntervalIndex = activeIntervalIndex;
		this.activeTrainingSetIndex = activeTrainingSetIndex;
		this.activeTrainingSetsCount = activeTrainingSetsCount;
		this.training = training;
	} 
	
	@Override public void onClick(View v) {
		
		NewTimer.closeTrainingDialog(activity, dialog, false, activeTrainingIntervalsCount, activeIntervalIndex, activeTrainingSetIndex, activeTrainingSetsCount, training); 
	}
}
