/*
 * Reacts to three message kinds chosen by arg1: a round-title update, the end of a training, and
 * the end of loading. The counter posts the round-title message one second after a new round
 * begins. When a training ends, the handler starts the next circuit, finishes the activity once
 * every circuit is done, or restarts the same training from the current static values.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import sk.dorvaro.itimerad.helper.Constants;
import sk.dorvaro.itimerad.objects.Training;

class TimerActivity$8
  extends Handler
{
  final TimerActivity activity;

  @SuppressWarnings("WeakerAccess")
  TimerActivity$8(TimerActivity paramTimerActivity) {
    this.activity = paramTimerActivity;
  }

  public void handleMessage(Message paramMessage) {
    // Any other arg1 is ignored. arg2 is read only for the round title, where it carries the round
    // number.
    switch (paramMessage.arg1) {
    case 2: // Update the Round title
      ((TextView)activity.findViewById(R.id.round_title))
              .setText(activity.getString(R.string.round, paramMessage.arg2, TimerActivity.maxRounds));
      break;
    case 0: // Training finished
      TimerActivity.updateLabel(activity, R.id.prep_time, R.string.countdown, 0);

      TimerActivity.updateLabel(activity, R.id.total_time, R.string.time_left, 0);

      TimerActivity.running = false;
      TimerActivity.paused = false;
      // Phase 4 matches none of the counter's tick cases 0 to 3, so a late tick enters no phase
      // branch.
      TimerActivity.phase = 4;

      activity.setButtonsVisibility(8);
      activity.setTimerVisibility(8);

      activity.timer.cancel();

      if (TimerActivity.circuitMode) {
        // we are in circuit mode, so advance the circuit index. The result is set only when all circuits are
        // done
        TimerActivity.circuitIndex++;

        // The index is raised first, so with three circuits, finishing at index 2 gives 3, which
        // fails this bound and ends the activity with RESULT_OK.
        if (TimerActivity.circuitIndex < TimerActivity.circuits.length) {
          activity.resetTimerState();

          // process the next circuit
          activity.startCircuit(TimerActivity.circuitIndex);
        } else {
          // no more circuits, set the index to 0 and set the result
          TimerActivity.circuitIndex = 0;
          TimerActivity.circuits = null;

          activity.resetTimerState();

          activity.clearTraining();
          activity.setResult(Activity.RESULT_OK, null);
          activity.finish();
        }
      } else {
        // The timer state is reset before the new Training is built from the static values below.
        activity.resetTimerState();

        // not in circuit mode, pass the current training values on
        Training next = new Training(0, activity.getTitle().toString(),
                            TimerActivity.roundCount, TimerActivity.prepTime, TimerActivity.roundTime,
                            TimerActivity.restTime, TimerActivity.coolTime, TimerActivity.prepAlert,
                            TimerActivity.roundAlert, TimerActivity.restAlert, TimerActivity.coolAlert,
                            TimerActivity.extraA, TimerActivity.extraB);
        TimerActivity.startTraining(activity, next);
      }

      // This runs after every branch, including the one that has already called finish.
      activity.findViewById(R.id.counters).setVisibility(View.GONE);
      break;
    case 1: // Loading done, restore the main screen
      activity.findViewById(R.id.quick_start).setEnabled(true);
      activity.findViewById(R.id.quick_start).setClickable(true);
      // Only the window title follows this preference; training_name shows the training name
      // either way.
      if (Prefs.showTrainingTitle(activity)) {
        activity.setTitle(Constants.getTrainingName(activity, false));
      } else {
        activity.setTitle(R.string.app_name);
      }
      activity.setProgressBarIndeterminateVisibility(false);
      activity.findViewById(R.id.updateProgress).setVisibility(View.GONE);
      ((TextView)activity.findViewById(R.id.training_name)).setText(Constants.getTrainingName(activity, false));
      break;
    }
  }
}
