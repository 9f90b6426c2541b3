/*
 * Reacts to messages keyed by arg1 during a session. Message 0 ends the training. Message 1
 * re-enables a control, restores the title and hides a loading indicator. Message 2 refreshes the
 * round counter, shown as arg2 out of totalRounds. It reads and writes the same static NewTimer
 * fields that the countdown uses.
 */
package sk.dorvaro.itimerad;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import sk.dorvaro.itimerad.helper.Constants;
import sk.dorvaro.itimerad.objects.Training;

class NewTimer$8 extends Handler
{
  final NewTimer timer;

  NewTimer$8(NewTimer timer)
  {
    this.timer = timer;
  }

  @Override
  public void handleMessage(Message message)
  {
    switch (message.arg1)
    {
    case 0:
      NewTimer.access$3100(this.timer, 2131493059, 2131165277, 0);
      NewTimer.access$3100(this.timer, 2131493062, 2131165275, 0);
      // Clearing running stops the countdown from restarting itself in its onFinish. The cancel
      // call below stops the timer that is currently running.
      NewTimer.running = false;
      NewTimer.paused = false;
      NewTimer.phase = 4;
      this.timer.playSound(8);
      this.timer.vibrate(8);
      if (this.timer.counter != null)
        this.timer.counter.cancel();
      // In queue mode the next queued training is loaded until the index passes the end. At that
      // point the queue is cleared, and the activity returns result -1 and closes. Outside queue
      // mode the session's settings are saved as a Training instead.
      if (NewTimer.queueMode)
      {
        NewTimer.queueIndex += 1;
        if (NewTimer.queueIndex < NewTimer.queue.length)
        {
          this.timer.resetTimer();
          this.timer.loadQueueItem(NewTimer.queueIndex);
        }
        else
        {
          NewTimer.queueIndex = 0;
          NewTimer.queue = null;
          this.timer.resetTimer();
          this.timer.onQueueFinished();
          this.timer.setResult(-1, null);
          this.timer.finish();
        }
        break;
      }
      this.timer.resetTimer();
      NewTimer.saveTraining(this.timer, new Training(0L, this.timer.getTitle().toString(), NewTimer.rounds, NewTimer.prepareMinutes, NewTimer.prepareSeconds, NewTimer.workMinutes, NewTimer.workSeconds, NewTimer.restMinutes, NewTimer.restSeconds, NewTimer.cooldownMinutes, NewTimer.cooldownSeconds, NewTimer.extraValue, NewTimer.secondExtraValue));
      break;
    case 1:
      this.timer.findViewById(2131493047).setEnabled(true);
      this.timer.findViewById(2131493047).setClickable(true);
      if (Prefs.showTrainingName(this.timer))
        this.timer.setTitle(Constants.getTrainingName(this.timer, false));
      else
        this.timer.setTitle(2131165239);
      this.timer.setProgressBarIndeterminateVisibility(false);
      this.timer.findViewById(2131492921).setVisibility(View.GONE);
      if (Prefs.showTrainingName(this.timer))
        this.timer.setTitle(Constants.getTrainingName(this.timer, false));
      break;
    case 2:
      ((TextView)this.timer.findViewById(2131493056)).setText(NewTimer.formatNumber(message.arg2));
      ((TextView)this.timer.findViewById(2131493058)).setText(NewTimer.formatNumber(NewTimer.totalRounds));
      break;
    default:
      break;
    }
  }
}
