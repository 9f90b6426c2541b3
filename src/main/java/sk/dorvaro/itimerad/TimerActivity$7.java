/*
 * Long-click handler for the plus and minus buttons of the timer settings. It finds the button by
 * its view id, moves the matching static field of TimerActivity by ten, and calls updateDisplay to
 * refresh the screen. The shared button animation plays on every long click. All values are static
 * TimerActivity fields, so each change is seen by every other reader of those fields, such as the
 * counter.
 */
package sk.dorvaro.itimerad;

import android.view.View;

/**
 * Changes values by 10 on long click
 */
class TimerActivity$7 implements View.OnLongClickListener {
    /**
     * Only used to call updateDisplay after a change; the edited values are static and are not
     * reached through this reference.
     */
    final TimerActivity activity;

    TimerActivity$7(TimerActivity paramTimerActivity) {
        this.activity = paramTimerActivity;
    }

    /**
     * Returns true so Android treats the long click as handled.
     */
    public boolean onLongClick(View paramView) {
        // The animation is attached before the switch and started after it, so it plays for any
        // id, including one no case matches.
        paramView.setAnimation(TimerActivity.buttonAnimation);

        // Each minus case steps down only when the value is above 9, so a value that starts at
        // zero or more never goes negative: 15 becomes 5, and a second long click leaves 5 as it
        // is. Each plus case steps up only below 990, so 989 becomes 999 and 990 stays 990.
        switch (paramView.getId()) {
        case R.id.prep_minus:
            if (TimerActivity.prepTime > 9) {
            	TimerActivity.prepTime -= 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.prep_plus:
            if (TimerActivity.prepTime < 990) {
            	TimerActivity.prepTime += 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.rounds_minus:
            if (TimerActivity.roundCount > 9) {
            	TimerActivity.roundCount -= 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.rounds_plus:
            if (TimerActivity.roundCount < 990) {
            	TimerActivity.roundCount += 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.round_minus:
            if (TimerActivity.roundTime > 9) {
            	TimerActivity.roundTime -= 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.round_plus:
            if (TimerActivity.roundTime < 990) {
            	TimerActivity.roundTime += 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.rest_minus:
            if (TimerActivity.restTime > 9) {
            	TimerActivity.restTime -= 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.rest_plus:
            if (TimerActivity.restTime < 990) {
            	TimerActivity.restTime += 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.extra_b_minus:
            if (TimerActivity.coolTime > 9) {
            	TimerActivity.coolTime -= 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.extra_b_plus:
            if (TimerActivity.coolTime < 990) {
            	TimerActivity.coolTime += 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.prep_alert_minus:
            if (TimerActivity.prepAlert > 9) {
            	TimerActivity.prepAlert -= 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.prep_alert_plus:
            if (TimerActivity.prepAlert < 990) {
            	TimerActivity.prepAlert += 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.round_alert_minus:
            if (TimerActivity.roundAlert > 9) {
            	TimerActivity.roundAlert -= 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.round_alert_plus:
            if (TimerActivity.roundAlert < 990) {
            	TimerActivity.roundAlert += 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.rest_alert_minus:
            if (TimerActivity.restAlert > 9) {
            	TimerActivity.restAlert -= 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.rest_alert_plus:
            if (TimerActivity.restAlert < 990) {
            	TimerActivity.restAlert += 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.extra_a_minus:
            if (TimerActivity.coolAlert > 9) {
            	TimerActivity.coolAlert -= 10;
            }
            this.activity.updateDisplay();
            break;
        case R.id.extra_a_plus:
            if (TimerActivity.coolAlert < 990) {
            	TimerActivity.coolAlert += 10;
            }
            this.activity.updateDisplay();
            break;
        }
        // Starts the animation attached at the top of the method right away, rather than waiting
        // for the view's next draw.
        paramView.getAnimation().startNow();

        return true;
    }
}
