/*
 * Confirms stopping a running training. After dismissing the dialog it gives the stop and settings
 * listeners their views and starts the stop and settings animations on those views. It then
 * restores the training name, hides the run-only views, clears trainingStarted and TV, resets the
 * timer views and cancels the timer.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import sk.dorvaro.itimerad.helper.Constants;

class TimerActivity$3
implements View.OnClickListener {
	final TimerActivity activity;
	final AlertDialog dialog;

	TimerActivity$3(TimerActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.dismiss();
		TimerActivity.stopListener.setViews(activity.findViewById(2131493026), activity.findViewById(2131492914), activity.findViewById(2131493137), activity.findViewById(2131493140), activity.findViewById(2131492967));
		activity.findViewById(2131493026).setAnimation(TimerActivity.stopMainAnimation);
		activity.findViewById(2131493026).getAnimation().startNow();
		activity.findViewById(2131492914).setAnimation(TimerActivity.stopSideAnimation);
		activity.findViewById(2131492914).getAnimation().startNow();
		TimerActivity.settingsListener.setView(activity.findViewById(2131493052));
		activity.findViewById(2131493052).setAnimation(TimerActivity.settingsAnimation);
		activity.findViewById(2131493052).getAnimation().startNow();
		((TextView)activity.findViewById(2131493102)).setText(Constants.getTrainingName(activity, false));
		// 8 is View.GONE, so these views also give up their layout space rather than just turning
		// invisible.
		activity.findViewById(2131493063).setVisibility(8);
		activity.findViewById(2131493138).setVisibility(8);
		activity.findViewById(2131493139).setVisibility(8);
		TimerActivity.trainingStarted = false;
		TimerActivity.TV = false;
		activity.resetTimerViews();
		activity.timer.cancel();
		// mens_d returns to savedMens_d and timerState is set to 4 before the optional finish.
		TimerActivity.mens_d = TimerActivity.savedMens_d;
		TimerActivity.timerState = 4;
		activity.findViewById(2131493141).setVisibility(8);
		// With finishOnStop set the activity closes, but only after every reset above has run.
		if (TimerActivity.finishOnStop) {
			activity.finish();
		}
	}
}
