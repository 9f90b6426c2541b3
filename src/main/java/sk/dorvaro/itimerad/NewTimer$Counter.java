/*
 * Drives a training session from a CountDownTimer. Each tick advances a state machine kept in
 * NewTimer's static fields: phase 0 counts prepareLeft, 1 counts workLeft, 2 counts restLeft and 3
 * counts cooldownLeft. Work and rest repeat until rounds reaches totalRounds; then cooldown runs
 * and finishTraining is called. Each round change is also posted to NewTimer's handler as an arg1
 * = 2 message.
 */
package sk.dorvaro.itimerad;

import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

public class NewTimer$Counter extends CountDownTimer
{
  final NewTimer timer;

  public NewTimer$Counter(NewTimer timer, long millisInFuture, long countDownInterval)
  {
    super(millisInFuture, countDownInterval);
    this.timer = timer;
  }

  @Override
  public void onFinish()
  {
    Log.i("timer", "finished");
    // Because the timer restarts while running, its length does not bound the session. Ticks
    // continue until NewTimer.running is cleared, and the session ends through the phase logic
    // rather than here.
    if (NewTimer.running)
      start();
  }

  // Each tick signals the pending event, then counts down the current phase.
  @Override
  public void onTick(long millisUntilFinished)
  {
    // While paused, the underlying timer keeps ticking but nothing is counted, so every phase
    // counter freezes.
    if (!NewTimer.paused)
    {
      // The signal played here was chosen by the previous tick, so each sound lags its phase
      // change by one tick. For example, the switch to work sets signal 1, which is heard on the
      // next tick.
      this.timer.playSound(NewTimer.signal);
      this.timer.vibrate(NewTimer.signal);
      NewTimer.access$3100(this.timer, 2131493062, 2131165275, NewTimer.secondsLeft);
      NewTimer.secondsLeft -= 1;
      switch (NewTimer.phase)
      {
      case 0:
        ((ImageView)this.timer.findViewById(2131493053)).setImageResource(2130837511);
        ((TextView)this.timer.findViewById(2131493059)).setTextColor(this.timer.getResources().getColor(2131296264));
        // Take prepareLeft 3 and announceSecond 2. The first tick shows 3 and sets signal 4. The
        // next shows 2 and sets signal 10. At 1 the phase turns to 1 with signal 1.
        if (NewTimer.prepareLeft == NewTimer.announceSecond)
        {
          NewTimer.access$3100(this.timer, 2131493059, 2131165277, NewTimer.prepareLeft);
          NewTimer.prepareLeft -= 1;
          NewTimer.signal = 10;
          break;
        }
        if (NewTimer.prepareLeft > 1)
        {
          NewTimer.access$3100(this.timer, 2131493059, 2131165277, NewTimer.prepareLeft);
          NewTimer.prepareLeft -= 1;
          NewTimer.signal = 4;
          break;
        }
        NewTimer.phase = 1;
        NewTimer.access$3100(this.timer, 2131493059, 2131165277, 1);
        NewTimer.signal = 1;
        break;
      case 1:
        ((ImageView)this.timer.findViewById(2131493053)).setImageResource(2130837510);
        ((TextView)this.timer.findViewById(2131493059)).setTextColor(this.timer.getResources().getColor(2131296273));
        if (NewTimer.workLeft > 1)
        {
          NewTimer.access$3100(this.timer, 2131493059, 2131165277, NewTimer.workLeft);
          // With warningSeconds 3, signal 9 is chosen when workLeft is 4. It therefore plays on
          // the next tick, which displays 3.
          if (NewTimer.workLeft == 1 + Prefs.warningSeconds(this.timer))
          {
            if (Prefs.warningSeconds(this.timer) > 0)
              NewTimer.signal = 9;
            else
              NewTimer.signal = 5;
          }
          else
            NewTimer.signal = 5;
          NewTimer.workLeft -= 1;
          break;
        }
        NewTimer.phase = 2;
        NewTimer.access$3100(this.timer, 2131493059, 2131165277, 1);
        // On the final round with skipLastRest set, rest is zeroed so the code below goes straight
        // to cooldown.
        if ((NewTimer.rounds == NewTimer.totalRounds) && (Prefs.skipLastRest(this.timer)))
          NewTimer.restLeft = 0;
        if (NewTimer.restLeft > 0)
        {
          NewTimer.signal = 2;
          break;
        }
        // With no rest, the next round begins directly in phase 1, and the round display message
        // is posted one second later.
        if (NewTimer.rounds < NewTimer.totalRounds)
        {
          NewTimer.rounds += 1;
          this.timer.showRound(NewTimer.rounds);
          NewTimer.phase = 1;
          NewTimer.access$3100(this.timer, 2131493059, 2131165277, 1);
          NewTimer.signal = 1;
          Message message = Message.obtain();
          message.arg1 = 2;
          message.arg2 = NewTimer.rounds;
          this.timer.handler.sendMessageDelayed(message, 1000L);
          break;
        }
        NewTimer.phase = 3;
        NewTimer.access$3100(this.timer, 2131493059, 2131165277, 1);
        if (NewTimer.cooldownLeft == 0)
          this.timer.finishTraining();
        else
          NewTimer.signal = 3;
        break;
      case 2:
        ((ImageView)this.timer.findViewById(2131493053)).setImageResource(2130837512);
        ((TextView)this.timer.findViewById(2131493059)).setTextColor(this.timer.getResources().getColor(2131296263));
        // The announce signal is never given on the last round.
        if ((NewTimer.restLeft == NewTimer.announceSecond) && (NewTimer.rounds != NewTimer.totalRounds))
        {
          NewTimer.access$3100(this.timer, 2131493059, 2131165277, NewTimer.restLeft);
          NewTimer.restLeft -= 1;
          NewTimer.signal = 10;
          break;
        }
        if (NewTimer.restLeft > 1)
        {
          NewTimer.access$3100(this.timer, 2131493059, 2131165277, NewTimer.restLeft);
          NewTimer.restLeft -= 1;
          NewTimer.signal = 6;
          break;
        }
        if (NewTimer.rounds < NewTimer.totalRounds)
        {
          NewTimer.rounds += 1;
          this.timer.showRound(NewTimer.rounds);
          NewTimer.phase = 1;
          NewTimer.access$3100(this.timer, 2131493059, 2131165277, 1);
          NewTimer.signal = 1;
          Message message = Message.obtain();
          message.arg1 = 2;
          message.arg2 = NewTimer.rounds;
          this.timer.handler.sendMessageDelayed(message, 1000L);
          break;
        }
        NewTimer.phase = 3;
        NewTimer.access$3100(this.timer, 2131493059, 2131165277, 1);
        if (NewTimer.cooldownLeft == 0)
          this.timer.finishTraining();
        else
          NewTimer.signal = 3;
        break;
      case 3:
        ((ImageView)this.timer.findViewById(2131493053)).setImageResource(2130837509);
        ((TextView)this.timer.findViewById(2131493059)).setTextColor(this.timer.getResources().getColor(2131296257));
        // Cooldown also ends early once secondsLeft reaches zero, since it drops on every unpaused
        // tick.
        if ((NewTimer.cooldownLeft == 0) || (NewTimer.secondsLeft <= 0))
        {
          this.timer.finishTraining();
          NewTimer.signal = 7;
        }
        else
        {
          NewTimer.access$3100(this.timer, 2131493059, 2131165277, NewTimer.cooldownLeft);
          NewTimer.cooldownLeft -= 1;
          NewTimer.signal = 7;
        }
        break;
      default:
        break;
      }
    }
  }
}
