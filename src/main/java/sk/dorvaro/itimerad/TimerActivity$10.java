/*
 * Dialog button listener that holds a finished training's figures and, on click, passes them with
 * the dialog and a true flag to the static TimerActivity.completeTraining. The values passed are
 * those captured at construction, not re-read when the button is pressed.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import sk.dorvaro.itimerad.objects.Training;

final class TimerActivity$10
implements View.OnClickListener {
	final Activity activity;
	final AlertDialog dialog;
	final int rounds;
	final int restTime;
	final int repeats;
	final int sets;
	final Training training;

	TimerActivity$10(Activity activity, AlertDialog dialog, int rounds, int restTime, int repeats, int sets, Training training) {
		this.activity = activity;
		this.dialog = dialog;
		this.rounds = rounds;
		this.restTime = restTime;
		this.repeats = repeats;
		this.sets = sets;
		this.training = training;
	}

	public void onClick(View view) {
		TimerActivity.completeTraining(activity, dialog, true, rounds, restTime, repeats, sets, training);
	}
}
