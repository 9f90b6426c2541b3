package sk.dorvaro.itimerad;

import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

/**
 * Overridden CountDownTimer which holds the logic to decide what to do every interval
 */
public class TimerActivity$Counter extends CountDownTimer {
    final TimerActivity activity;

    /**
     * paramLong1 is the total duration and paramLong2 is the tick interval, both in milliseconds,
     * as CountDownTimer expects.
     */
    public TimerActivity$Counter(TimerActivity paramTimerActivity, long paramLong1, long paramLong2) {
        super(paramLong1, paramLong2);
        this.activity = paramTimerActivity;
    }

    public void onFinish() {
        Log.i("timer", "finished");

        // Restarting with the same duration keeps ticks coming for as long as the training runs.
        // The handler stops it with cancel() once the training is finished.
        if (TimerActivity.running) {
            // Start the timer again
            start();
        }
    }


    public void onTick(long paramLong) {
        // The timer keeps ticking while paused, but no counter changes, so resuming continues from
        // the same second.
        if (TimerActivity.paused) {
            return; // ignore ticks when paused
        }

        // the sound chosen on the previous tick
        this.activity.setButtonsVisibility(TimerActivity.soundId);
        this.activity.setTimerVisibility(TimerActivity.soundId);

        // remainingSeconds is shown first and decremented afterwards.
        TimerActivity.updateLabel(this.activity, R.id.total_time, R.string.time_left, TimerActivity.remainingSeconds);

        TimerActivity.remainingSeconds--;

        switch (TimerActivity.phase) {
            case 0: // Prep phase
                // Change the title color to prep color
                ((TextView) this.activity.findViewById(R.id.prep_time)).setTextColor(this.activity.getResources().getColor(R.color.prep_title));
                // The first prep tick, when prepRemaining still equals countdownStart, picks sound
                // 10, and later ticks pick sound 4. With both at 3, the ticks show 3, then 2, then
                // 1 while switching to the round phase.
                if (TimerActivity.prepRemaining == TimerActivity.countdownStart) {
                    TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, TimerActivity.prepRemaining);

                    TimerActivity.prepRemaining -= 1;
                    TimerActivity.soundId = 10;

                    break;
                } else { // regular prep countdown
                    if (TimerActivity.prepRemaining > 1) {
                        TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, TimerActivity.prepRemaining);
                        TimerActivity.prepRemaining -= 1;
                        TimerActivity.soundId = 4;
                    } else { // prep finished
                        // At 1 the phase changes on this same tick, so counting in the round phase
                        // starts on the next tick.
                        TimerActivity.phase = 1; // move to the round phase

                        TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, 1);
                        TimerActivity.soundId = 1; // start of the round
                    }

                    break;
                }
            case 1: // Training round phase
                // Change the title color to round color
                ((TextView) this.activity.findViewById(R.id.prep_time)).setTextColor(this.activity.getResources().getColor(R.color.round_title));
                if (TimerActivity.roundRemaining > 1) { // the round is still running
                    TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, TimerActivity.roundRemaining);

                    // choose a different sound when the warning time before the round end is reached
                    if (TimerActivity.roundRemaining == Prefs.getWarningSeconds(this.activity) + 1) {
                        // roundRemaining is compared before it is decremented, so with 10 warning
                        // seconds sound 9 is chosen on the tick that shows 11.
                        if (Prefs.getWarningSeconds(this.activity) > 0) {
                            TimerActivity.soundId = 9;
                        } else {
                            TimerActivity.soundId = 5;
                        }
                    } else {
                        TimerActivity.soundId = 5;
                    }

                    TimerActivity.roundRemaining -= 1;
                } else { // round finished
                    // Phase 2 is set first and is overwritten below when there is no rest.
                    TimerActivity.phase = 2; // move on to the rest phase

                    TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, 1);

                    // skipLastRest can zero the rest only after the final round. That sends the
                    // flow straight to cool-down.
                    if (TimerActivity.roundCount == TimerActivity.maxRounds) {
                        if (Prefs.skipLastRest(this.activity)) {
                            // no rest after the last round
                            TimerActivity.restRemaining = 0;
                        }
                    }

                    // handle the rest time
                    if (TimerActivity.restRemaining > 0) {
                        TimerActivity.soundId = 2; // rest follows
                    } else { // no rest time, move to next round
                        if (TimerActivity.roundCount < TimerActivity.maxRounds) {
                            TimerActivity.roundCount++;
                            this.activity.setRoundsText(TimerActivity.roundCount);

                            TimerActivity.phase = 1;
                            TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, 1);
                            TimerActivity.soundId = 1; // start of the round

                            // The round title update is posted one second later and is handled as
                            // case 2 by the activity's handler.
                            Message message = Message.obtain();
                            message.arg1 = 2;
                            message.arg2 = TimerActivity.roundCount;
                            this.activity.handler.sendMessageDelayed(message, 1000L);
                        } else {
                            TimerActivity.phase = 3; // cool-down phase

                            TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, 1);

                            // finish right away if there is no cool-down time
                            if (TimerActivity.coolRemaining == 0) {
                                // With no cool-down, the training ends on the same tick as the
                                // last round.
                                this.activity.finishPhase();
                            } else {
                                TimerActivity.soundId = 3;
                            }
                        }
                    }
                }
                break;
            case 2: // Rest phase
                // Change the title color to rest color
                ((TextView) this.activity.findViewById(R.id.prep_time)).setTextColor(this.activity.getResources().getColor(R.color.rest_title));
                // The first rest tick picks sound 10, unless the round just finished was the final
                // one.
                if (TimerActivity.restRemaining == TimerActivity.countdownStart &&
                        TimerActivity.roundCount != TimerActivity.maxRounds) {
                    TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, TimerActivity.restRemaining);

                    TimerActivity.restRemaining -= 1;
                    TimerActivity.soundId = 10;
                } else if (TimerActivity.restRemaining > 1) { // regular countdown
                    TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, TimerActivity.restRemaining);
                    TimerActivity.restRemaining -= 1;
                    TimerActivity.soundId = 6;
                } else { // finish the rest phase
                    // Ending the rest works like ending a round that has no rest: it starts the
                    // next round, or moves to cool-down after the last round.
                    if (TimerActivity.roundCount < TimerActivity.maxRounds) { // there are more rounds
                        TimerActivity.roundCount++;
                        this.activity.setRoundsText(TimerActivity.roundCount);

                        TimerActivity.phase = 1;
                        TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, 1);
                        TimerActivity.soundId = 1; // start of the round

                        Message message = Message.obtain();
                        message.arg1 = 2;
                        message.arg2 = TimerActivity.roundCount;
                        this.activity.handler.sendMessageDelayed(message, 1000L);
                    } else { // no more rounds
                        TimerActivity.phase = 3; // cool-down phase

                        TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, 1);

                        if (TimerActivity.coolRemaining == 0) { // no cool-down time
                            this.activity.finishPhase();
                        } else {
                            TimerActivity.soundId = 3;
                        }
                    }
                }
                break;
            case 3: // cooldown
                // Change the title color to cool color
                ((TextView) this.activity.findViewById(R.id.prep_time)).setTextColor(this.activity.getResources().getColor(R.color.cool_title));
                // Cool-down ends when its own count reaches 0 or the total remainingSeconds runs
                // out, whichever comes first.
                if (TimerActivity.coolRemaining != 0 && TimerActivity.remainingSeconds > 0) {
                    TimerActivity.updateLabel(this.activity, R.id.prep_time, R.string.countdown, TimerActivity.coolRemaining);
                    TimerActivity.coolRemaining -= 1;
                } else {
                    this.activity.finishPhase();
                }
                // Sound 7 is set on every cool-down tick, including the tick that calls
                // finishPhase.
                TimerActivity.soundId = 7;
                break;
        }
    }
}
