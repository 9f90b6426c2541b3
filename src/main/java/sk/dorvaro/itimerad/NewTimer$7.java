/*
 * Handles long presses on the timer setup screen. The pressed view's id picks one of NewTimer's
 * shared static values and moves it by ten: prepare, work, rest or cooldown time, or the round
 * count. It then redraws through updateDisplay and plays the button animation. Each value has one
 * case that subtracts and one that adds.
 */
package sk.dorvaro.itimerad;

import android.view.View;

class NewTimer$7
  implements View.OnLongClickListener
{
  final NewTimer timer;

  NewTimer$7(NewTimer timer)
  {
    this.timer = timer;
  }

  // A long press changes a value by ten seconds (ten rounds), carrying into the minutes.
  @Override
  public boolean onLongClick(View view)
  {
    // The animation is attached here but only started at the very end, after the value and the
    // display have been updated.
    view.setAnimation(this.timer.buttonAnimation);
    switch (view.getId())
    {
    case 2131493028:
      // Seconds of 10 or more just drop by ten. Below that a minute is borrowed, so 2:05 becomes
      // 1:55 (60 - (10 - 5) = 55). At 0:05 neither branch runs, so the value stays put instead of
      // going negative.
      if (NewTimer.prepareSeconds > 9)
      {
        NewTimer.prepareSeconds -= 10;
      }
      else if (NewTimer.prepareMinutes > 0)
      {
        NewTimer.prepareMinutes -= 1;
        NewTimer.prepareSeconds = (60 - (10 - NewTimer.prepareSeconds));
      }
      this.timer.updateDisplay();
      break;
    case 2131493030:
      // Seconds under 50 rise by ten. Otherwise they wrap into the next minute, so 1:55 becomes
      // 2:05 (10 - (60 - 55) = 5). Minutes are capped at 999, so 999:55 is left unchanged.
      if (NewTimer.prepareSeconds < 50)
      {
        NewTimer.prepareSeconds += 10;
      }
      else if (NewTimer.prepareMinutes < 999)
      {
        NewTimer.prepareSeconds = (10 - (60 - NewTimer.prepareSeconds));
        NewTimer.prepareMinutes += 1;
      }
      this.timer.updateDisplay();
      break;
    case 2131493031:
      if (NewTimer.workSeconds > 9)
      {
        NewTimer.workSeconds -= 10;
      }
      else if (NewTimer.workMinutes > 0)
      {
        NewTimer.workMinutes -= 1;
        NewTimer.workSeconds = (60 - (10 - NewTimer.workSeconds));
      }
      this.timer.updateDisplay();
      break;
    case 2131493033:
      if (NewTimer.workSeconds < 50)
      {
        NewTimer.workSeconds += 10;
      }
      else if (NewTimer.workMinutes < 999)
      {
        NewTimer.workSeconds = (10 - (60 - NewTimer.workSeconds));
        NewTimer.workMinutes += 1;
      }
      this.timer.updateDisplay();
      break;
    case 2131493034:
      if (NewTimer.restSeconds > 9)
      {
        NewTimer.restSeconds -= 10;
      }
      else if (NewTimer.restMinutes > 0)
      {
        NewTimer.restMinutes -= 1;
        NewTimer.restSeconds = (60 - (10 - NewTimer.restSeconds));
      }
      this.timer.updateDisplay();
      break;
    case 2131493036:
      if (NewTimer.restSeconds < 50)
      {
        NewTimer.restSeconds += 10;
      }
      else if (NewTimer.restMinutes < 999)
      {
        NewTimer.restSeconds = (10 - (60 - NewTimer.restSeconds));
        NewTimer.restMinutes += 1;
      }
      this.timer.updateDisplay();
      break;
    case 2131493038:
      if (NewTimer.cooldownSeconds > 9)
      {
        NewTimer.cooldownSeconds -= 10;
      }
      else if (NewTimer.cooldownMinutes > 0)
      {
        NewTimer.cooldownMinutes -= 1;
        NewTimer.cooldownSeconds = (60 - (10 - NewTimer.cooldownSeconds));
      }
      this.timer.updateDisplay();
      break;
    case 2131493040:
      if (NewTimer.cooldownSeconds < 50)
      {
        NewTimer.cooldownSeconds += 10;
      }
      else if (NewTimer.cooldownMinutes < 999)
      {
        NewTimer.cooldownSeconds = (10 - (60 - NewTimer.cooldownSeconds));
        NewTimer.cooldownMinutes += 1;
      }
      this.timer.updateDisplay();
      break;
    case 2131493042:
      // Rounds have no carry and only step when a full ten fits. A count of 7 stays 7, and adding
      // stops once rounds reach 990.
      if (NewTimer.rounds > 9)
        NewTimer.rounds -= 10;
      this.timer.updateDisplay();
      break;
    case 2131493044:
      if (NewTimer.rounds < 990)
        NewTimer.rounds += 10;
      this.timer.updateDisplay();
      break;
    default:
      break;
    }
    view.getAnimation().startNow();
    // Returning true consumes the long press, so the view's ordinary click listener does not also
    // fire.
    return true;
  }
}
