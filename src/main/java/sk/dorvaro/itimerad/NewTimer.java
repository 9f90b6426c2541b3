/*
 * Runs an interval-training countdown screen: the user sets prep, round, rest and cooldown lengths
 * and a round count in a value-selection area, and startTimer switches to a running area driven by
 * a one-second Counter. The setup, the live second counters, phase and the running and paused
 * flags are static fields shared by the listeners, Counter.onTick, handler and the static dialog
 * helpers. While running, phase is 0, 1 or 2; while idle it is 4, and cooldown runs as phase 2
 * once rounds is no longer below savedRounds. Each tick picks one index that playSound and vibrate
 * turn into an alert. When the last phase ends, onRoundTick either starts another pass or posts
 * the finish to handler, which stores a stat and then goes on with a shortcut playlist or shows
 * the result and award dialogs.
 */
package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.sql.Date;
import java.util.List;

import sk.dorvaro.itimer.old.database.DB;
import sk.dorvaro.itimer.old.helper.Award;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimer.helper.ErrorReporter;
import sk.dorvaro.itimer.old.listeners.FadeInAnimListener;
import sk.dorvaro.itimer.old.listeners.FadeOutAnimListener;
import sk.dorvaro.itimer.old.objects.Stat;
import sk.dorvaro.itimer.old.objects.Training;
import sk.dorvaro.itimer.old.AboutActivity;
import sk.dorvaro.itimer.old.Prefs;
import sk.dorvaro.itimer.old.LoadActivity;
import sk.dorvaro.itimer.old.SaveActivity;
import sk.dorvaro.itimer.old.StatsAndAwardsActivity;
import sk.dorvaro.itimer.old.helper.Alerts;
import sk.dorvaro.itimerad.sound.SoundManager;

/**
 * Main Activity manages the UI of the timer.
 */
public class NewTimer extends Activity {

    /** Seconds formatted. */
    private static String secondText;

    /** Minutes formatted. */
    private static String minuteText;

    /** Vibration pattern of the preparation start. */
    private static long[] prepStartVibration;

    /** Vibration pattern of the round start. */
    private static long[] roundStartVibration;

    /** Vibration pattern of the rest start. */
    private static long[] restStartVibration;

    /** Vibration pattern of the cooldown start. */
    private static long[] coolStartVibration;

    /** Vibration pattern of the preparation ticks. */
    private static long[] prepTickVibration;

    /** Vibration pattern of the round ticks. */
    private static long[] roundTickVibration;

    /** Vibration pattern of the rest ticks. */
    private static long[] restTickVibration;

    /** Vibration pattern of the cooldown ticks. */
    private static long[] coolTickVibration;

    /** Vibration pattern of the finish. */
    private static long[] finishVibration;

    /** Vibration pattern of the round-end warning. */
    private static long[] roundWarnVibration;

    /** Vibration pattern of the round-start warning. */
    private static long[] roundStartWarnVibration;

    /** mode */
    static int mode;

    /** paused */
    static boolean paused;

    /** running */
    static boolean running;

    /** wake lock held */
    private static boolean wakeLockHeld;

    /** The current phase of the training; 4 while no training runs. */
    static int phase;

    /**
     * Phase values held in phase. The same numbers 0 to 2 also select the start sound and start
     * vibration of that phase in playSound and vibrate. There is no separate cooldown phase:
     * cooldown runs as KIND_REST once rounds has reached savedRounds, and onTick tells the two
     * apart by that comparison.
     */
    private static final int KIND_PREP = 0;

    private static final int KIND_ROUND = 1;

    private static final int KIND_REST = 2;

    /**
     * The SEGMENT values are only compared in onStart, where mode is stepped.
     */
    private static final int SEGMENT_PREP = 0;

    private static final int SEGMENT_ROUND = 1;

    private static final int SEGMENT_REST = 2;

    /** no sound */
    public static final int NO_SOUND = 0;

    /**
     * Indices 3 to 10 continue the KIND_ numbering for alerts that have no phase of their own. One
     * int therefore selects both the sound passed to soundManager.play and the vibration pattern
     * chosen in vibrate, and both switches must keep the same cases.
     */
    private static final int ALERT_COOL_START = 3;

    private static final int ALERT_PREP_TICK = 4;

    private static final int ALERT_ROUND_TICK = 5;

    private static final int ALERT_REST_TICK = 6;

    private static final int ALERT_COOL_TICK = 7;

    private static final int ALERT_FINISH = 8;

    private static final int ALERT_ROUND_WARN = 9;

    private static final int ALERT_ROUND_START_WARN = 10;

    /** Sound and vibration index of the phase that was started. */
    static int phaseIndex;

    /** static variable to remember current volume during screen rotations */
    private static float volume;

    /** Total number of rounds to do during this training. */
    static int savedRounds;

    /**
     * Menu item ids start at 10, so they stay apart from the item ids 0 to 6 that
     * onOptionsItemSelected also handles.
     */
    private static final int MENU_ROUND_SETTINGS = 10;

    private static final int MENU_RATE = 11;

    private static final int MENU_ABOUT = 12;

    private static final int MENU_REPORT = 13;

    private static final int MENU_SUPPORT = 14;

    private static final int MENU_MARKET = 15;

    /** trainingNames */
    static String[] trainingNames;

    /** fade out anim */
    static Animation fadeOutAnimation;

    /** fade out listener */
    static FadeOutAnimListener fadeOutListener;

    /** fade in anim */
    static Animation fadeInAnimation;

    /** fade in listener */
    static FadeInAnimListener fadeInListener;

    /** rounds */
    static int rounds;

    /** Preparation phase minutes. */
    static int prepMinutes;

    /** Preparation phase seconds. */
    static int prepSeconds;

    /** Round minutes. */
    static int roundMinutes;

    /** Round seconds. */
    static int roundSeconds;

    /** Rest minutes. */
    static int restMinutes;

    /** Rest seconds. */
    static int restSeconds;

    /** Cooldown minutes. */
    static int coolMinutes;

    /** Cooldown seconds. */
    static int coolSeconds;

    /** Seconds added to the round phase with every round. */
    static int roundDelta;

    /** Seconds added to the rest phase with every round. */
    static int restDelta;

    /** Number of repeats of the whole training. */
    static int repeatDelta;

    /** Total training time in seconds. */
    static int totalSeconds;

    /** Minutes part of the seconds format. */
    private static int minutesPart;

    /** Seconds part of the seconds format. */
    private static int secondsPart;

    /** Total preparation phase time in seconds. */
    static int prepTotalSeconds;

    /** Total round time in seconds. */
    static int roundTotalSeconds;

    /** Total rest time in seconds. */
    static int restTotalSeconds;

    /** Total cooldown time in seconds. */
    static int coolTotalSeconds;

    /** Repeats left. */
    private static int repeatsLeft;

    /** Notification */
    private static Notification notification = new Notification();

    /** Whether dark theme is on. */
    private static boolean darkTheme = false;

    /** if started from shortcut */
    static boolean startedFromShortcut = false;

    /** training index */
    static int trainingIndex = 0;

    /** wake lock */
    private PowerManager.WakeLock wakeLock;

    /** countdown timer. */
    Counter countDownTimer;

    /** sound manager. */
    SoundManager soundManager;

    /** The sliding animation. */
    Animation slideAnimation;

    /** Click listener. */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        // Dispatches every bound view by its id. The minus buttons borrow a minute when the
        // seconds are at zero and stop at 00:00; the plus buttons carry into the minutes. For
        // example, prep 0:59 plus gives 1:00, and 1:00 minus gives 0:59 again. Each value change
        // ends in refreshFields, so the fields, their zero styling and the idle total stay in step
        // with the static values.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_start_ft:
                startTimer();
                break;

            case R.id.button_pause_ft:
            // A tap on the pause overlay toggles the same way as the pause button.
            // updatePlayButton then cancels or restarts the counter to match the new value of
            // paused.
            case R.id.old_active_round_holder:
                paused = !paused;
                updatePlayButton();
                break;

            case R.id.button_stop_ft:
                // Stop only pauses and asks. The training ends only in the confirm button of the
                // dialog that pauseSession opens.
                pauseSession();
                break;

            case R.id.button_prep_minus_ft:
                if (prepSeconds > 0) {
                    prepSeconds--;
                } else if (prepMinutes > 0) {
                    prepSeconds = 59;
                    prepMinutes--;
                }
                refreshFields();
                break;

            case R.id.button_prep_plus_ft:
                if (prepSeconds < 59) {
                    prepSeconds++;
                } else {
                    prepSeconds = 0;
                    // The minutes have no upper bound, here or on the other plus buttons.
                    prepMinutes++;
                }
                refreshFields();
                break;

            case R.id.button_cool_minus_ft:
                if (coolSeconds > 0) {
                    coolSeconds--;
                } else if (coolMinutes > 0) {
                    coolSeconds = 59;
                    coolMinutes--;
                }
                refreshFields();
                break;

            case R.id.button_cool_plus_ft:
                if (coolSeconds < 59) {
                    coolSeconds++;
                } else {
                    coolSeconds = 0;
                    coolMinutes++;
                }
                refreshFields();
                break;

            case R.id.button_rounds_minus_ft:
                // This button never takes the round count below 1. The plus button below has no
                // upper bound.
                if (rounds > 1) {
                    rounds--;
                } else {
                    rounds = 1;
                }
                refreshFields();
                break;

            case R.id.button_rounds_plus_ft:
                rounds++;
                refreshFields();
                break;

            case R.id.button_rest_minus_ft:
                if (restSeconds > 0) {
                    restSeconds--;
                } else if (restMinutes > 0) {
                    restSeconds = 59;
                    restMinutes--;
                }
                refreshFields();
                break;

            case R.id.button_rest_plus_ft:
                if (restSeconds < 59) {
                    restSeconds++;
                } else {
                    restSeconds = 0;
                    restMinutes++;
                }
                refreshFields();
                break;

            case R.id.button_work_plus_ft:
                if (roundSeconds < 59) {
                    roundSeconds++;
                } else {
                    roundSeconds = 0;
                    roundMinutes++;
                }
                refreshFields();
                break;

            case R.id.button_work_minus_ft:
                if (roundSeconds > 0) {
                    roundSeconds--;
                } else if (roundMinutes > 0) {
                    roundSeconds = 59;
                    roundMinutes--;
                }
                refreshFields();
                break;

            case R.id.b_titlebar_info_ft:
                startActivity(new Intent(NewTimer.this, AboutActivity.class));
                break;

            case R.id.cb_sounds_ft:
                // The check box state is written at once with commit. loadPreferences sets both
                // boxes again from Prefs on each start of the screen.
                getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean(Constants.PREF_SOUNDS_ENABLED, ((CheckBox) findViewById(R.id.cb_sounds_ft)).isChecked()).commit();
                break;

            case R.id.cb_vibras_ft:
                getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean(Constants.PREF_VIBRATE_ENABLED, ((CheckBox) findViewById(R.id.cb_vibras_ft)).isChecked()).commit();
                break;

            // A training picked on the load screen comes back to onActivityResult; the save screen
            // stores the current setup under the name given there.
            case R.id.button_trainings_ft:
                startActivityForResult(new Intent(NewTimer.this, LoadActivity.class), 0);
                break;

            case R.id.button_save_ft:
                // The current setup goes out as the string form of a Training with id 0, and
                // repeatDelta is not part of it. The load button above also uses request code 0,
                // so a RESULT_OK result from either screen is parsed and applied by
                // onActivityResult.
                startActivityForResult(new Intent(NewTimer.this, SaveActivity.class).putExtra("training", new Training(0L,
                        Constants.getTrainingName(NewTimer.this, false), rounds, prepMinutes, prepSeconds, roundMinutes,
                        roundSeconds, restMinutes, restSeconds, coolMinutes, coolSeconds, roundDelta, restDelta).toString()), 0);
                break;

            case R.id.button_stats_ft:
            case R.id.button_achievements_ft:
                // Both buttons open the same stats and awards screen.
                startActivity(new Intent(NewTimer.this, StatsAndAwardsActivity.class));
                break;

            case R.id.button_settings_ft:
                startActivity(new Intent(NewTimer.this, Prefs.class));
                break;

            default:
                break;
            }
        }

    };

    /** Key listener. Starts the timer on enter. */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        // Enter or d-pad center in any of the five value fields starts the training and consumes
        // the key. Other keys and other views return false, so the field handles them as usual.
        // startTimer does nothing while a training runs, so a second key event after a successful
        // start has no effect.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (v.getId()) {
            case R.id.et_rounds_ft:
            case R.id.et_prep_ft:
            case R.id.et_rest_ft:
            case R.id.et_work_ft:
            case R.id.et_cool_ft:
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    startTimer();
                    return true;
                }
                break;

            default:
                break;
            }

            return false;
        }
    };

    /** longclick listener */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        // Long presses make larger steps: whole minutes on the time buttons and five on the rounds
        // buttons. On the start and pause buttons they move through the playlist of a shortcut
        // start. The listener returns true for every view, including views with no case here, so a
        // long press is consumed and does not also deliver the click.
        public boolean onLongClick(View v) {
            switch (v.getId()) {
            case R.id.button_start_ft:
                if (trainingNames != null && trainingNames.length > 1) {
                    // Moves to the next training but holds at the last index. With three names and
                    // index 2, the index stays 2, and that same training is loaded and started
                    // again.
                    trainingIndex++;
                    trainingIndex = trainingIndex < trainingNames.length ? trainingIndex : trainingNames.length - 1;
                    loadTraining(trainingIndex);
                }
                break;

            case R.id.button_pause_ft:
                if (trainingNames != null && trainingNames.length > 1) {
                    // Moves to the previous training but holds at index 0, then loads and starts
                    // it.
                    trainingIndex--;
                    trainingIndex = trainingIndex > 0 ? trainingIndex : 0;
                    loadTraining(trainingIndex);
                }
                break;

            case R.id.button_prep_plus_ft:
                prepMinutes++;
                refreshFields();
                break;

            case R.id.button_prep_minus_ft:
                // Only the minutes change here, so a prep of 0:40 becomes 0:40 again after a long
                // press at zero minutes.
                if (prepMinutes > 0) {
                    prepMinutes--;
                } else {
                    prepMinutes = 0;
                }
                refreshFields();
                break;

            case R.id.button_cool_plus_ft:
                coolMinutes++;
                refreshFields();
                break;

            case R.id.button_cool_minus_ft:
                if (coolMinutes > 0) {
                    coolMinutes--;
                } else {
                    coolMinutes = 0;
                }
                refreshFields();
                break;

            case R.id.button_rounds_plus_ft:
                rounds += 5;
                refreshFields();
                break;

            case R.id.button_rounds_minus_ft:
                // Subtracting five and raising to 1 keeps the count positive. For example, 3
                // rounds minus 5 gives -2, which becomes 1.
                rounds -= 5;
                rounds = rounds > 0 ? rounds : 1;
                refreshFields();
                break;

            case R.id.button_rest_plus_ft:
                restMinutes++;
                refreshFields();
                break;

            case R.id.button_rest_minus_ft:
                if (restMinutes > 0) {
                    restMinutes--;
                } else {
                    restMinutes = 0;
                }
                refreshFields();
                break;

            case R.id.button_work_plus_ft:
                roundMinutes++;
                refreshFields();
                break;

            case R.id.button_work_minus_ft:
                if (roundMinutes > 0) {
                    roundMinutes--;
                } else {
                    roundMinutes = 0;
                }
                refreshFields();
                break;

            default:
                break;
            }
            return true;
        }
    };

    /**
     * Counter used for the countdown timer.
     */
    class Counter extends CountDownTimer {

        /** Creates a new Counter. */
        public Counter(long millisInFuture, long countDownInterval) {
            // Only startTimer builds a Counter. It uses the training length plus one second and a
            // one-second interval.
            super(millisInFuture, countDownInterval);
        }

        /**
         * Nothing happens when the timer itself runs out. The training ends when onTick counts its
         * last phase down to zero and calls onRoundTick, which cancels this timer.
         */
        @Override
        public void onFinish() {
        }

        /**
         * Called once a second while the counter runs. It counts totalSeconds and the counter of
         * the current phase down by one and shows both. When the phase counter reaches zero, it
         * switches phase and plays that phase's start alert; otherwise it plays a warning or a
         * tick. Progress lives only in the static counters, so a counter restarted after a pause
         * goes on from them.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // totalSeconds spans all passes, since startNextRepeat does not reset it. The
            // remaining field shows it as bare mm:ss.
            totalSeconds--;
            showTime(R.id.text_remaining_ft, R.string.text_summary_running_ft, totalSeconds);

            // A prep of zero or less never reaches this branch, because startTimer then begins in
            // KIND_ROUND.
            if (phase == KIND_PREP) {
                prepTotalSeconds--;
                showTime(R.id.text_phase_time_ft, R.string.text_time_ft, prepTotalSeconds);
                // Leaving prep needs no new round counter, because startTimer already set
                // roundTotalSeconds for round 1.
                if (prepTotalSeconds <= 0) {
                    phase = KIND_ROUND;
                    ((TextView) findViewById(R.id.text_phase_time_ft)).setTextColor(getResources().getColor(
                            R.color.color_work));
                    playSound(KIND_ROUND);
                    vibrate(KIND_ROUND);
                } else if (prepTotalSeconds == Prefs.getRoundStartWarnSeconds(NewTimer.this)) {
                    playSound(ALERT_ROUND_START_WARN);
                    vibrate(ALERT_ROUND_START_WARN);
                } else {
                    playSound(ALERT_PREP_TICK);
                    vibrate(ALERT_PREP_TICK);
                }
            } else if (phase == KIND_ROUND) {
                roundTotalSeconds--;
                showTime(R.id.text_phase_time_ft, R.string.text_time_ft, roundTotalSeconds);
                // When a round ends, four cases are checked in order. First comes a rest, if more
                // rounds remain and this round's rest is longer than zero. Next comes the next
                // round at once, if rounds remain but the rest is zero or less. Then comes the
                // cooldown after the last round, if it is longer than zero. Otherwise onRoundTick
                // runs.
                if (roundTotalSeconds <= 0) {
                    if (rounds < savedRounds && restTotalSeconds > 0) {
                        phase = KIND_REST;
                        playSound(KIND_REST);
                        vibrate(KIND_REST);
                    } else if (rounds < savedRounds) {
                        // no rest, start the next round right away
                        rounds++;
                        // setRoundTotals gives the new round its lengths with the deltas added.
                        // For example, round 2 of a 60 s round with roundDelta 10 lasts 70 s. The
                        // phase stays KIND_ROUND.
                        setRoundTotals(rounds);
                        ((TextView) findViewById(R.id.text_current_round_ft)).setText(padTwoDigits(rounds));
                        playSound(KIND_ROUND);
                        vibrate(KIND_ROUND);
                    } else if (coolTotalSeconds > 0) {
                        // last round done, go to cooldown
                        phase = KIND_REST;
                        // Cooldown reuses KIND_REST. The rest branch below tells it apart because
                        // rounds is no longer below savedRounds, so it counts coolTotalSeconds
                        // instead of restTotalSeconds.
                        playSound(ALERT_COOL_START);
                        vibrate(ALERT_COOL_START);
                    } else {
                        onRoundTick();
                    }
                } else if (roundTotalSeconds == Prefs.getRoundWarnSeconds(NewTimer.this)) {
                    playSound(ALERT_ROUND_WARN);
                    vibrate(ALERT_ROUND_WARN);
                } else {
                    playSound(ALERT_ROUND_TICK);
                    vibrate(ALERT_ROUND_TICK);
                }
            } else if (phase == KIND_REST) {
                // In the rest phase, rounds below savedRounds means a real rest between rounds.
                // Otherwise this is the cooldown after the last round.
                if (rounds < savedRounds) {
                    restTotalSeconds--;
                    showTime(R.id.text_phase_time_ft, R.string.text_time_ft, restTotalSeconds);
                    if (restTotalSeconds <= 0) {
                        // setRoundTotals sets both the new round and the rest that follows it. For
                        // example, round 3 with a 30 s rest and restDelta 5 gets a 40 s rest.
                        rounds++;
                        setRoundTotals(rounds);
                        phase = KIND_ROUND;
                        ((TextView) findViewById(R.id.text_current_round_ft)).setText(padTwoDigits(rounds));
                        playSound(KIND_ROUND);
                        vibrate(KIND_ROUND);
                    } else if (restTotalSeconds == Prefs.getRoundStartWarnSeconds(NewTimer.this)) {
                        playSound(ALERT_ROUND_START_WARN);
                        vibrate(ALERT_ROUND_START_WARN);
                    } else {
                        playSound(ALERT_REST_TICK);
                        vibrate(ALERT_REST_TICK);
                    }
                } else {
                    coolTotalSeconds--;
                    showTime(R.id.text_phase_time_ft, R.string.text_time_ft, coolTotalSeconds);
                    // Cooldown has no warning: each second ticks until zero, and then onRoundTick
                    // repeats or finishes.
                    if (coolTotalSeconds <= 0) {
                        onRoundTick();
                    } else {
                        playSound(ALERT_COOL_TICK);
                        vibrate(ALERT_COOL_TICK);
                    }
                }
            }
        }
    }

    /**
     * handler for finishing the training and starting its repeats.
     */
    Handler handler = new Handler() {

        // Runs on the main thread, where this Handler was created along with the activity. arg1 0
        // is the finish that onRoundTick posts one second after the last tick. arg1 2 updates the
        // round and prep display one second after startNextRepeat.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
            case 0:
                // the whole training is done
                phase = 4;
                // phase was set to 4 first so refreshFields shows the idle total again. saveStat
                // runs before a playlist loads its next training, because loadTraining replaces
                // the static values the stat is built from.
                playSound(ALERT_FINISH);
                vibrate(ALERT_FINISH);
                saveStat();
                // A playlist goes on with its next training; after the last one the playlist
                // screen shows the end dialog.
                if (startedFromShortcut && trainingNames != null && trainingIndex + 1 < trainingNames.length) {
                    // Playlist mode goes straight on. loadTraining saves the next training's
                    // values and name, then starts it without any result dialog.
                    trainingIndex++;
                    loadTraining(trainingIndex);
                } else if (startedFromShortcut) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // rounds is no longer below savedRounds on this path, so the Training carries
                    // the configured round count. It is never null here, so the neutral button of
                    // the result dialog passes showNext as true.
                    showResultDialog(NewTimer.this, new Training(0L, Constants.getTrainingName(NewTimer.this, false),
                            rounds, prepMinutes, prepSeconds, roundMinutes, roundSeconds, restMinutes, restSeconds,
                            coolMinutes, coolSeconds, roundDelta, restDelta));
                }
                break;

            case 2:
                // next repeat of the training
                ((TextView) findViewById(R.id.text_current_round_ft)).setText(padTwoDigits(msg.arg2));
                // Shows whatever prep time the counter holds by now. The phase and counters were
                // already reset in startNextRepeat.
                showTime(R.id.text_phase_time_ft, R.string.text_time_ft, prepTotalSeconds);
                break;

            default:
                break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate builds the shared animations and the ad view. Listeners, values, sounds and
        // theme are set in onStart, which runs after it and again each time the screen comes back.
        // A design preference without "edd" hands the screen over to TimerActivity.
        super.onCreate(savedInstanceState);

        if (!Prefs.getDesign(this).contains("edd")) {
            startActivity(new Intent(this, TimerActivity.class));
            finish();
        }

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.main_simple);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide);

        // The fade animations and their listeners are static because the static onAwardDismissed
        // also uses them to switch NewTimer's areas. Each switch first hands the listener the view
        // to hide or show, then starts the animation.
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutListener = new FadeOutAnimListener();
        fadeOutAnimation.setAnimationListener(fadeOutListener);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInListener = new FadeInAnimListener();
        fadeInAnimation.setAnimationListener(fadeInListener);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // no training running yet
        phase = 4;

        // The ad size depends only on whether the display is wider than 600 pixels.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        Log.d("width", "width: " + width);
        AdSize adSize = AdSize.g;
        if (width > 600) {
            adSize = AdSize.j;
        }
        // The ad is added to the root layout in code, and its request starts at once.
        AdView adView = new AdView(this, adSize, "YOUR_ADMOB_PUBLISHER_ID");
        ((RelativeLayout) findViewById(R.id.RootLayout)).addView(adView);
        adView.loadAd(new AdRequest());

        // Only the info button is bound here. bindClickListeners binds the others on every start.
        findViewById(R.id.b_titlebar_info_ft).setOnClickListener(clickListener);
    }

    @Override
    protected void onStart() {
        // Each start rebinds the listeners, reloads the values and sounds, applies the theme again
        // and handles the start intent last. This lets changes made on other screens take effect
        // on return.
        super.onStart();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (!Prefs.getDesign(this).contains("edd")) {
            startActivity(new Intent(this, TimerActivity.class));
            finish();
        }

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        bindClickListeners();

        loadPreferences();

        updateWakeLock();

        // set mode to last
        mode = mode + 1;
        // With mode at 0, the step above gives 1, which equals SEGMENT_ROUND and is set back to
        // SEGMENT_PREP. So a mode of 0 is still 0 after each start.
        if (mode == SEGMENT_ROUND) {
            mode = SEGMENT_PREP;
        }

        // While a training runs, the running area is left as it is. Only an idle screen is reset
        // to the value selection.
        if (!running) {
            findViewById(R.id.area_running_ft).setVisibility(View.GONE);
            findViewById(R.id.area_valueselect_ft).setVisibility(View.VISIBLE);
        }

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume is kept as a fraction of the stream maximum; for example, 6 of 15 gives 0.4.
        // onKeyDown then steps this fraction by 0.1.
        volume = (float) audio.getStreamVolume(SoundManager.streamType)
                / audio.getStreamMaxVolume(SoundManager.streamType);

        // A design containing "_o" selects the dark colors. darkTheme is kept for styleField,
        // which refreshFields calls for each value field.
        if (Prefs.getDesign(this).contains("_o")) {
            darkTheme = true;

            int textColor = getResources().getColor(R.color.color_theme_dark);
            TimerActivity.setTextViewColor(this, R.id.label_rounds_ft, textColor);
            TimerActivity.setTextViewColor(this, R.id.label_prep_ft, textColor);
            TimerActivity.setTextViewColor(this, R.id.adText, textColor);
            TimerActivity.setTextViewColor(this, R.id.adTitle, textColor);
            TimerActivity.setTextViewColor(this, R.id.label_cool_ft, textColor);
            TimerActivity.setTextViewColor(this, R.id.label_total_ft, textColor);
            TimerActivity.setTextViewColor(this, R.id.label_cb_ft, textColor);
            TimerActivity.setTextViewColor(this, R.id.cb_sounds_ft, textColor);

            int valueColor = getResources().getColor(R.color.color_inverse);
            TimerActivity.setTextViewColor(this, R.id.text_current_round_ft, valueColor);
            TimerActivity.setTextViewColor(this, R.id.text_total_rounds_ft, valueColor);
            TimerActivity.setTextViewColor(this, R.id.text_remaining_ft, valueColor);

            findViewById(R.id.et_prep_ft).setBackgroundResource(R.drawable.invertselector);
            findViewById(R.id.et_work_ft).setBackgroundResource(R.drawable.invertselector);
            findViewById(R.id.et_rest_ft).setBackgroundResource(R.drawable.invertselector);
            findViewById(R.id.et_cool_ft).setBackgroundResource(R.drawable.invertselector);
            findViewById(R.id.et_rounds_ft).setBackgroundResource(R.drawable.invertselector);
            findViewById(R.id.e_total).setBackgroundResource(R.drawable.invertselector);
            findViewById(R.id.area_running_summary_ft).setBackgroundResource(R.drawable.invertselector);

            ((Button) findViewById(R.id.button_start_ft)).setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.start_inv), null, null, null);
            // Any exception from coloring the title bar text is ignored, so the rest of onStart
            // still runs.
            try {
                TimerActivity.setTextViewColor(this, R.id.text_titlebar_ft, textColor);
            } catch (Exception e) {
            }
        } else {
            darkTheme = false;

            int textColor = getResources().getColor(R.color.color_theme_light);
            TimerActivity.setTextViewColor(this, R.id.label_rounds_ft, textColor);
            TimerActivity.setTextViewColor(this, R.id.label_prep_ft, textColor);
            TimerActivity.setTextViewColor(this, R.id.adText, textColor);
            TimerActivity.setTextViewColor(this, R.id.adTitle, textColor);
            TimerActivity.setTextViewColor(this, R.id.label_cool_ft, textColor);
            TimerActivity.setTextViewColor(this, R.id.label_total_ft, textColor);
            TimerActivity.setTextViewColor(this, R.id.label_cb_ft, textColor);
            TimerActivity.setTextViewColor(this, R.id.cb_sounds_ft, textColor);

            findViewById(R.id.et_prep_ft).setBackgroundResource(R.drawable.selector);
            findViewById(R.id.et_work_ft).setBackgroundResource(R.drawable.selector);
            findViewById(R.id.et_rest_ft).setBackgroundResource(R.drawable.selector);
            findViewById(R.id.et_cool_ft).setBackgroundResource(R.drawable.selector);
            findViewById(R.id.et_rounds_ft).setBackgroundResource(R.drawable.selector);
            findViewById(R.id.e_total).setBackgroundResource(R.drawable.selector);
            findViewById(R.id.area_running_summary_ft).setBackgroundResource(R.drawable.selector);

            ((Button) findViewById(R.id.button_start_ft)).setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.start), null, null, null);

            try {
                TimerActivity.setTextViewColor(this, R.id.text_titlebar_ft, textColor);
            } catch (Exception e) {
            }
        }

        ((ImageView) findViewById(R.id.image_work_ft)).setAlpha(179);
        ((ImageView) findViewById(R.id.image_repeats_ft)).setAlpha(179);
        ((ImageView) findViewById(R.id.image_rest_ft)).setAlpha(179);
        ((ImageView) findViewById(R.id.image_cool_ft)).setAlpha(179);

        // The four icons above are drawn at alpha 179 of 255, about 70 percent. refreshFields then
        // fills and styles the fields with darkTheme now set. handleStartIntent comes last because
        // a shortcut start needs the listeners, values and sounds set up above.
        refreshFields();

        handleStartIntent();
    }

    /**
     * Brings the pause button, the overlay and the counter in line with paused. When paused, it
     * shows the start icon and the overlay and cancels the counter; otherwise it shows the pause
     * icon, hides the overlay and starts the counter again. startTimer relies on this call to
     * start a new Counter, so countDownTimer must be assigned before it.
     */
    final void updatePlayButton() {
        if (paused) {
            ((Button) findViewById(R.id.button_pause_ft)).setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.button_start), null, null, null);
            findViewById(R.id.old_active_round_holder).setVisibility(View.VISIBLE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } else {
            ((Button) findViewById(R.id.button_pause_ft)).setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.button_pause), null, null, null);
            findViewById(R.id.old_active_round_holder).setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        }
    }

    /**
     * Binds the three shared listeners. A view with no case in a listener's switch falls to its
     * default and does nothing, though the long-click listener still consumes the press.
     */
    private void bindClickListeners() {
        findViewById(R.id.button_stats_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_start_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_pause_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_stop_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_save_ft).setOnClickListener(clickListener);
        findViewById(R.id.old_active_round_holder).setOnClickListener(clickListener);
        findViewById(R.id.timerRow).setOnClickListener(clickListener);
        findViewById(R.id.button_achievements_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_settings_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_trainings_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_rounds_minus_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_rounds_plus_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_rest_minus_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_rest_plus_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_work_minus_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_work_plus_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_prep_minus_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_prep_plus_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_cool_minus_ft).setOnClickListener(clickListener);
        findViewById(R.id.button_cool_plus_ft).setOnClickListener(clickListener);
        findViewById(R.id.cb_sounds_ft).setOnClickListener(clickListener);
        findViewById(R.id.cb_vibras_ft).setOnClickListener(clickListener);

        ((EditText) findViewById(R.id.et_rounds_ft)).setOnKeyListener(keyListener);
        ((EditText) findViewById(R.id.et_prep_ft)).setOnKeyListener(keyListener);
        ((EditText) findViewById(R.id.et_rest_ft)).setOnKeyListener(keyListener);
        ((EditText) findViewById(R.id.et_work_ft)).setOnKeyListener(keyListener);
        ((EditText) findViewById(R.id.et_cool_ft)).setOnKeyListener(keyListener);

        findViewById(R.id.button_start_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_pause_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_stop_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_save_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.old_active_round_holder).setOnLongClickListener(longClickListener);
        findViewById(R.id.timerRow).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_achievements_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_settings_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_rounds_minus_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_rounds_plus_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_prep_minus_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_prep_plus_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_work_minus_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_work_plus_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_rest_minus_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_rest_plus_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_cool_minus_ft).setOnLongClickListener(longClickListener);
        findViewById(R.id.button_cool_plus_ft).setOnLongClickListener(longClickListener);
    }

    /**
     * Starts the timer.
     */
    final void startTimer() {
        // Does nothing while a training runs. The round count comes from the text of et_rounds_ft,
        // not from the rounds field, so a caller that changes rounds must write the field first.
        // savePreferences and refreshFields both do that. A text that does not parse counts as 0
        // rounds and is rejected below.
        if (!running) {
            try {
                rounds = Integer.parseInt(((EditText) findViewById(R.id.et_rounds_ft)).getText().toString());
            } catch (Exception ex) {
                rounds = 0;
            }
            // savedRounds keeps the configured count from here on, while rounds becomes the
            // current round number further down.
            savedRounds = rounds;
            repeatsLeft = repeatDelta;
            // updateTotalTime sets totalSeconds, the live total the counter counts down, and shows
            // it in the remaining field.
            updateTotalTime(R.id.text_remaining_ft, R.string.text_summary_running_ft);
            prepTotalSeconds = prepMinutes * 60 + prepSeconds;
            roundTotalSeconds = roundMinutes * 60 + roundSeconds;
            restTotalSeconds = restMinutes * 60 + restSeconds;
            coolTotalSeconds = coolMinutes * 60 + coolSeconds;
            // A training needs a round of at least one second, a total other than zero and a round
            // count other than zero. Anything else shows the invalid-values dialog and leaves the
            // screen idle.
            if (roundTotalSeconds >= 1 && totalSeconds != 0 && rounds != 0) {
                fadeOutListener.setV(findViewById(R.id.area_valueselect_ft));
                findViewById(R.id.area_valueselect_ft).setAnimation(fadeOutAnimation);
                findViewById(R.id.area_valueselect_ft).getAnimation().startNow();

                fadeInListener.setVs(findViewById(R.id.area_running_ft), null, null, null, null);
                findViewById(R.id.area_running_ft).setAnimation(fadeInAnimation);
                findViewById(R.id.area_running_ft).getAnimation().startNow();

                setTitle(Constants.getTrainingName(this, false));

                ((TextView) findViewById(R.id.text_phase_time_ft)).setText(getString(R.string.text_time_ft,
                        padTwoDigits(prepMinutes), padTwoDigits(prepSeconds)));
                ((TextView) findViewById(R.id.text_current_round_ft)).setText("01");
                ((TextView) findViewById(R.id.text_total_rounds_ft)).setText(padTwoDigits(rounds));
                paused = false;

                running = true;

                // A wake lock is taken now that running is true; updateWakeLock does nothing while
                // idle.
                updateWakeLock();

                // savedRounds is already set here, so "value_rounds" holds the configured total
                // and not the current round number.
                savePreferences();
                // From here, rounds counts the current round, starting at 1.
                rounds = 1;

                // A training without prep starts straight in the first round, with the work color
                // and the round-start alert.
                if (prepTotalSeconds > 0) {
                    phase = KIND_PREP;
                    ((TextView) findViewById(R.id.text_phase_time_ft)).setTextColor(getResources().getColor(
                            R.color.color_prep));

                    phaseIndex = KIND_PREP;
                } else {
                    phase = KIND_ROUND;
                    ((TextView) findViewById(R.id.text_phase_time_ft)).setTextColor(getResources().getColor(
                            R.color.color_work));

                    phaseIndex = KIND_ROUND;
                }
                playSound(phaseIndex);
                vibrate(phaseIndex);

                // The timer lasts one second longer than the training; for a 47 s training that is
                // 48 000 ms. updatePlayButton starts it, since paused was set to false above.
                countDownTimer = new Counter((totalSeconds + 1) * 1000, 1000L);
                updatePlayButton();
            } else {
                showInvalidDialog();
            }
        }
    }

    /**
     * A one-button dialog built from the shared dialog layout, with the article, negative and
     * extra views hidden. Its neutral button only dismisses it.
     */
    private void showInvalidDialog() {
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        customView.findViewById(R.id.dialog_article).setVisibility(View.GONE);
        customView.findViewById(R.id.dialog_negative_button).setVisibility(View.GONE);
        customView.findViewById(R.id.dialog_extra_button).setVisibility(View.GONE);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(customView).create();

        ((TextView) customView.findViewById(R.id.dialog_title)).setText(R.string.invalid_parameters);
        ((TextView) customView.findViewById(R.id.dialog_text)).setText(R.string.invalid_parameters_text);

        customView.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Dark designs recolor the title and text of the dialog, as the other dialogs here do.
        if (Prefs.getDesign(this).contains("_o")) {
            int textColor = getResources().getColor(R.color.color_theme_dark);
            setTextColors(customView, new int[] { R.id.dialog_title, R.id.dialog_text }, textColor);
            setBackgrounds(customView, new int[] { R.id.dialog_article }, R.drawable.invertselector);
        }

        dialog.show();
    }

    /**
     * Pauses the timer and asks whether to stop the training.
     */
    final void pauseSession() {
        // The pause state before the dialog is kept so that cancelling restores it: a running
        // training resumes, and a paused one stays paused.
        boolean wasPaused = paused;
        paused = true;
        // The counter is held while the dialog is open, as the pause button holds it.
        updatePlayButton();

        showConfirmDialog(wasPaused);
    }

    /**
     * Confirm ends the training and fades back to the value selection. The negative button returns
     * to the state given in wasPaused. setCancelable(false) stops the back key from closing the
     * dialog, so one of the two buttons always decides.
     */
    private void showConfirmDialog(final boolean wasPaused) {
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        customView.findViewById(R.id.dialog_article).setVisibility(View.GONE);
        customView.findViewById(R.id.dialog_extra_button).setVisibility(View.GONE);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(customView).create();

        ((TextView) customView.findViewById(R.id.dialog_title)).setText(R.string.stop_ft);
        ((TextView) customView.findViewById(R.id.dialog_text)).setText(R.string.stop_dialog_text_ft);

        customView.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // stop the training and return to the value selection
                running = false;
                // rounds goes back to the configured total, so later field updates and saves use
                // it. phase 4 lets refreshFields recompute the idle total. paused stays true until
                // the next startTimer sets it to false.
                rounds = savedRounds;
                phase = 4;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                fadeInListener.setVs(findViewById(R.id.area_valueselect_ft), null, null, null, null);
                findViewById(R.id.area_valueselect_ft).setAnimation(fadeInAnimation);
                findViewById(R.id.area_valueselect_ft).getAnimation().startNow();
                fadeOutListener.setV(findViewById(R.id.area_running_ft));
                findViewById(R.id.area_running_ft).setAnimation(fadeOutAnimation);
                findViewById(R.id.area_running_ft).getAnimation().startNow();
                // The wake lock is released at once. Otherwise it would be released only in
                // onPause, once running is false.
                releaseWakeLock();
            }
        });
        customView.findViewById(R.id.dialog_negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                paused = wasPaused;
                updatePlayButton();
            }
        });

        if (Prefs.getDesign(this).contains("_o")) {
            int textColor = getResources().getColor(R.color.color_theme_dark);
            setTextColors(customView, new int[] { R.id.dialog_title, R.id.dialog_text }, textColor);
            setBackgrounds(customView, new int[] { R.id.dialog_article }, R.drawable.invertselector);
        }

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Loads the last used values.
     */
    private void loadPreferences() {
        // Reads the last setup with its defaults, starts loading sounds into a new SoundManager,
        // and sets the check boxes and vibration patterns. The start button stays disabled and the
        // loading view stays visible until the posted runnable below runs.
        SharedPreferences preferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        coolMinutes = preferences.getInt("value_cool_m", 0);
        coolSeconds = preferences.getInt("value_cool_s", 10);

        prepMinutes = preferences.getInt("value_prep_m", 0);
        prepSeconds = preferences.getInt("value_prep_s", 12);

        restMinutes = preferences.getInt("value_rest_m", 0);
        restSeconds = preferences.getInt("value_rest_s", 5);

        roundMinutes = preferences.getInt("value_round_m", 0);
        roundSeconds = preferences.getInt("value_round_s", 10);

        // Defaults give prep 0:12, two rounds of 0:10 with 0:05 rest, and cool 0:10. That totals
        // 12 + 10 + 2 * 15 - 5 = 47 s, shown as "00:47", since the last rest is skipped.
        // While a training runs, rounds holds the current round and is kept.
        rounds = running ? rounds : preferences.getInt("value_rounds", 2);

        roundDelta = preferences.getInt("value_round_d", 0);
        restDelta = preferences.getInt("value_rest_d", 0);
        repeatDelta = preferences.getInt("value_repeat_d", 0);

        refreshFields();
        setProgressBarIndeterminateVisibility(true);
        findViewById(R.id.button_start_ft).setEnabled(false);
        findViewById(R.id.button_start_ft).setClickable(false);
        setTitle(R.string.title_loading);

        // A new SoundManager is created on every start of the screen and replaces the earlier one
        // in the field. onKeyDown and playSound use whichever is current.
        soundManager = new SoundManager();
        soundManager.init(this);
        soundManager.loadSounds();
        findViewById(R.id.loading_l).setVisibility(View.VISIBLE);

        // The worker thread only posts back through handler. The button and loading view are
        // therefore restored on the main thread when it reaches that runnable, which is after the
        // current onStart has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        setProgressBarIndeterminateVisibility(false);
                        findViewById(R.id.button_start_ft).setEnabled(true);
                        findViewById(R.id.button_start_ft).setClickable(true);
                        findViewById(R.id.loading_l).setVisibility(View.GONE);
                    }
                });
            }
        }).start();

        ((CheckBox) findViewById(R.id.cb_sounds_ft)).setChecked(Prefs.isSoundEnabled(this));
        ((CheckBox) findViewById(R.id.cb_vibras_ft)).setChecked(Prefs.isVibrateEnabled(this));

        // An empty pattern text selects the built-in default pattern; any other text uses the
        // stored pattern. The preparation and cooldown ticks share VIBRATE_PATTERN_TICK.
        prepStartVibration = "".equals(Prefs.getVibratePrepStartString(this)) ? Constants.VIBRATE_PATTERN_DOUBLE_LONG
                : Prefs.getVibratePrepStart(this);
        roundStartVibration = "".equals(Prefs.getVibrateRoundStartString(this)) ? Constants.VIBRATE_PATTERN_LONG
                : Prefs.getVibrateRoundStart(this);
        restStartVibration = "".equals(Prefs.getVibrateRestStartString(this)) ? Constants.VIBRATE_PATTERN_SHORT_LONG
                : Prefs.getVibrateRestStart(this);
        coolStartVibration = "".equals(Prefs.getVibrateCoolStartString(this)) ? Constants.VIBRATE_PATTERN_ACCENT
                : Prefs.getVibrateCoolStart(this);
        prepTickVibration = "".equals(Prefs.getVibratePrepTickString(this)) ? Constants.VIBRATE_PATTERN_TICK
                : Prefs.getVibratePrepTick(this);
        roundTickVibration = "".equals(Prefs.getVibrateRoundTickString(this)) ? Constants.VIBRATE_PATTERN_TRIPLE_TICK
                : Prefs.getVibrateRoundTick(this);
        restTickVibration = "".equals(Prefs.getVibrateRestTickString(this)) ? Constants.VIBRATE_PATTERN_STACCATO
                : Prefs.getVibrateRestTick(this);
        coolTickVibration = "".equals(Prefs.getVibrateCoolTickString(this)) ? Constants.VIBRATE_PATTERN_TICK
                : Prefs.getVibrateCoolTick(this);
        finishVibration = "".equals(Prefs.getVibrateFinishString(this)) ? Constants.VIBRATE_PATTERN_FAST_TICKS
                : Prefs.getVibrateFinish(this);
        roundWarnVibration = "".equals(Prefs.getVibrateRoundWarnString(this)) ? Constants.VIBRATE_PATTERN_BEEP
                : Prefs.getVibrateRoundWarn(this);
        roundStartWarnVibration = "".equals(Prefs.getVibrateRoundStartWarnString(this)) ? Constants.VIBRATE_PATTERN_PULSE
                : Prefs.getVibrateRoundStartWarn(this);
    }

    /**
     * Refreshes the setting fields.
     */
    final void refreshFields() {
        // While running, rounds is the current round, and the field shows the configured total.
        ((EditText) findViewById(R.id.et_rounds_ft)).setText("" + (running ? savedRounds : rounds));

        ((EditText) findViewById(R.id.et_prep_ft)).setText(padTwoDigits(prepMinutes) + ":"
                + padTwoDigits(prepSeconds));
        ((EditText) findViewById(R.id.et_work_ft)).setText(padTwoDigits(roundMinutes) + ":"
                + padTwoDigits(roundSeconds));
        ((EditText) findViewById(R.id.et_rest_ft)).setText(padTwoDigits(restMinutes) + ":"
                + padTwoDigits(restSeconds));
        ((EditText) findViewById(R.id.et_cool_ft)).setText(padTwoDigits(coolMinutes) + ":"
                + padTwoDigits(coolSeconds));

        // A field showing "0" or "00:00" gets the zero color and the empty background; any other
        // value gets the normal style. Each style has a light and a dark variant, chosen by
        // darkTheme.
        if ("0".equals(((EditText) findViewById(R.id.et_rounds_ft)).getText().toString())) {
            styleField(R.id.et_rounds_ft, R.color.color_zero, R.drawable.selector_empty,
                    R.color.color_inverse_zero, R.drawable.selector_empty);
        } else {
            styleField(R.id.et_rounds_ft, R.color.color_work, R.drawable.selector, R.color.color_inverse,
                    R.drawable.invertselector);
        }

        if ("00:00".equals(((EditText) findViewById(R.id.et_prep_ft)).getText().toString())) {
            styleField(R.id.et_prep_ft, R.color.color_zero, R.drawable.selector_empty,
                    R.color.color_inverse_zero, R.drawable.selector_empty);
        } else {
            styleField(R.id.et_prep_ft, R.color.color_work, R.drawable.selector, R.color.color_inverse,
                    R.drawable.invertselector);
        }

        if ("00:00".equals(((EditText) findViewById(R.id.et_work_ft)).getText().toString())) {
            styleField(R.id.et_work_ft, R.color.color_zero, R.drawable.selector_empty,
                    R.color.color_inverse_zero, R.drawable.selector_empty);
        } else {
            styleField(R.id.et_work_ft, R.color.color_work, R.drawable.selector, R.color.color_inverse,
                    R.drawable.invertselector);
        }

        if ("00:00".equals(((EditText) findViewById(R.id.et_rest_ft)).getText().toString())) {
            styleField(R.id.et_rest_ft, R.color.color_zero, R.drawable.selector_empty,
                    R.color.color_inverse_zero, R.drawable.selector_empty);
        } else {
            styleField(R.id.et_rest_ft, R.color.color_work, R.drawable.selector, R.color.color_inverse,
                    R.drawable.invertselector);
        }

        if ("00:00".equals(((EditText) findViewById(R.id.et_cool_ft)).getText().toString())) {
            styleField(R.id.et_cool_ft, R.color.color_zero, R.drawable.selector_empty,
                    R.color.color_inverse_zero, R.drawable.selector_empty);
        } else {
            styleField(R.id.et_cool_ft, R.color.color_work, R.drawable.selector, R.color.color_inverse,
                    R.drawable.invertselector);
        }

        // The idle total is recomputed only when no training runs, because updateTotalTime writes
        // totalSeconds, the counter onTick counts down.
        if (phase == 4) {
            updateTotalTime(R.id.e_total, R.string.text_summary_ft);
            Log.i("e_total", ((EditText) findViewById(R.id.e_total)).getText().toString());
            if ("00:00".equals(((EditText) findViewById(R.id.e_total)).getText().toString())) {
                styleField(R.id.e_total, R.color.color_zero, R.drawable.selector_empty,
                        R.color.color_inverse_zero, R.drawable.selector_empty);
            } else {
                styleField(R.id.e_total, R.color.color_work, R.drawable.selector, R.color.color_inverse,
                        R.drawable.invertselector);
            }
        }
    }

    /**
     * Calculates the total time from the set fields and shows it.
     * 
     * @param timeField
     *            Field for the time.
     * @param textResource
     *            The text resource identifier.
     */
    private void updateTotalTime(int timeField, int textResource) {
        // Worked example: prep 0:10, cool 0:00, round 1:00, rest 0:30, 3 rounds, roundDelta 10,
        // restDelta 5, repeatDelta 1. The rounds add 90 + 105 + 120 = 315, plus prep 10, giving
        // 325. Less the last rest of 40 s and doubled for the repeat this is 570 s, shown as "09:30".
        totalSeconds = prepMinutes * 60 + prepSeconds + coolMinutes * 60 + coolSeconds;

        // Round i, counted from 0, is roundDelta * i seconds longer than the base, the same
        // lengths setRoundTotals gives round i + 1. A negative delta can push late rounds or rests
        // below zero, and each of those counts as 0. For example, a 60 s round with roundDelta -30
        // over four rounds counts 60, 30, 0 and 0.
        for (int i = 0; i < rounds; i++) {
            int roundTime = roundDelta * i + roundMinutes * 60 + roundSeconds;
            int restTime = restDelta * i + restMinutes * 60 + restSeconds;
            totalSeconds = (roundTime > 0 ? roundTime : 0) + (restTime > 0 ? restTime : 0) + totalSeconds;
        }
        // onTick never runs a rest after the last round, so that rest is taken off again.
        if (rounds > 0) {
            // With the numbers above, 2 * 5 + 30 = 40 seconds are subtracted before the repeat
            // multiplication.
            totalSeconds -= Math.max(0, (rounds - 1) * restDelta + restMinutes * 60 + restSeconds);
        }
        // Each repeat runs the whole training again, prep and cooldown included, so the total
        // scales by repeatDelta + 1. A repeatDelta of -1 gives 0, which startTimer then rejects.
        totalSeconds *= repeatDelta + 1;
        // A negative sum is clamped so the start check and display see 0.
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }

        // Minutes are not wrapped into hours; 3725 s shows as "62:05".
        minutesPart = totalSeconds / 60;
        secondsPart = totalSeconds % 60;

        minuteText = padTwoDigits(minutesPart);
        secondText = padTwoDigits(secondsPart);

        // The two total fields show bare mm:ss. Every other field formats the two parts through
        // textResource.
        if (timeField != R.id.e_total && timeField != R.id.text_remaining_ft) {
            ((TextView) findViewById(timeField)).setText(getString(textResource, minuteText, secondText));
        } else {
            ((TextView) findViewById(timeField)).setText(minuteText + ":" + secondText);
        }
    }

    /**
     * Shows the given time in a field.
     * 
     * @param timeField
     *            Field for the time.
     * @param textResource
     *            The text resource identifier.
     * @param time
     *            The time in seconds.
     */
    private void showTime(int timeField, int textResource, int time) {
        // Negative times show as zeros, because padTwoDigits turns negative parts into 0; -1 s
        // splits into 0 minutes and -1 seconds and shows "00" twice.
        minutesPart = time / 60;
        secondsPart = time % 60;

        minuteText = padTwoDigits(minutesPart);
        secondText = padTwoDigits(secondsPart);

        if (timeField != R.id.e_total && timeField != R.id.text_remaining_ft) {
            ((TextView) findViewById(timeField)).setText(getString(textResource, minuteText, secondText));
        } else {
            ((TextView) findViewById(timeField)).setText(minuteText + ":" + secondText);
        }
    }

    /**
     * Formats seconds as minutes:seconds or hours:minutes:seconds.
     * 
     * @return Seconds as minutes:seconds or hours:minutes:seconds.
     */
    public static String formatTime(int seconds, boolean hours) {
        // With hours, 3725 s splits into 1 h, 2 min and 5 s. Without hours, the minutes are not
        // wrapped, so 3725 s gives 62 min and 5 s. Each part is padded by
        // TimerActivity.padTwoDigits.
        String time;
        if (hours) {
            int h = seconds / 3600;
            int m = seconds % 3600 / 60;
            int s = seconds % 60;
            time = TimerActivity.padTwoDigits(h) + ":" + TimerActivity.padTwoDigits(m) + ":"
                    + TimerActivity.padTwoDigits(s);
        } else {
            int m = seconds / 60;
            int s = seconds % 60;
            time = TimerActivity.padTwoDigits(m) + ":" + TimerActivity.padTwoDigits(s);
        }
        return time;
    }

    /**
     * Pads a number with a leading zero if necessary; negative numbers become zero.
     * 
     * @param num
     *            The number to pad.
     * @return The given number with at least two digits.
     */
    public static String padTwoDigits(int num) {
        // Examples: 7 gives "07" and 123 gives "123". -4 is first raised to 0 and gives "00".
        num = num >= 0 ? num : 0;
        return (num < 10) ? "0" + num : "" + num;
    }

    /**
     * While running, back toggles pause instead of leaving the screen. The volume keys change only
     * the timer's own sound volume, in steps of 0.1, and are consumed here instead of going to the
     * default handling. The menu key is also kept from the default handling while running. All
     * other keys, and the menu key when idle, go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (running && keyCode == KeyEvent.KEYCODE_BACK) {
            paused = !paused;
            updatePlayButton();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volume = volume < 1.0f ? volume + 0.1f : 1.0f;
            soundManager.setVolume(volume);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volume = volume > 0.0f ? volume - 0.1f : 0.0f;
            soundManager.setVolume(volume);
        } else if (!running || keyCode != KeyEvent.KEYCODE_MENU) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        // An idle screen releases any wake lock it holds here, but a running training keeps its
        // lock through the pause. The setup is saved on every pause.
        super.onPause();

        if (!running && wakeLockHeld) {
            releaseWakeLock();
        }

        savePreferences();
    }

    private void updateWakeLock() {
        // Acts only while running and only when no lock is held. If the settings allow keeping the
        // screen on, it takes a bright screen lock; otherwise it takes a partial lock, which keeps
        // the CPU running while the screen may turn off.
        if (running && Prefs.isScreenOnAllowed(this) && !wakeLockHeld) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DoNotDimScreen");
            wakeLock.acquire();
            wakeLockHeld = true;
        } else if (running && !wakeLockHeld && !Prefs.isScreenOnAllowed(this)) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "DoNotDimScreen");
            wakeLock.acquire();
            wakeLockHeld = true;
        }
    }

    /**
     * Releases the wake lock if held.
     */
    final void releaseWakeLock() {
        // The flag is cleared before release, so it reads false even when release throws, for
        // example when this instance never created a lock. The exception is ignored.
        try {
            wakeLockHeld = false;
            wakeLock.release();
        } catch (Exception e) {
        }
    }

    /**
     * Saves the current round values so that they can be loaded when the app is
     * next opened.
     */
    private void savePreferences() {
        // Stores the setup under the value_ keys that loadPreferences reads, then writes the same
        // values back into the fields. startTimer parses the rounds field, so this rewrite is what
        // lets loadTraining start the training it has just loaded.
        SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();

        editor.putInt("value_cool_m", coolMinutes);
        editor.putInt("value_cool_s", coolSeconds);

        editor.putInt("value_prep_m", prepMinutes);
        editor.putInt("value_prep_s", prepSeconds);

        editor.putInt("value_rest_m", restMinutes);
        editor.putInt("value_rest_s", restSeconds);

        editor.putInt("value_round_m", roundMinutes);
        editor.putInt("value_round_s", roundSeconds);

        editor.putInt("value_rounds", running ? savedRounds : rounds);

        editor.putInt("value_round_d", roundDelta);
        editor.putInt("value_rest_d", restDelta);
        editor.putInt("value_repeat_d", repeatDelta);
        // commit writes before it returns, so a loadPreferences right after sees the new values.
        editor.commit();

        ((EditText) findViewById(R.id.et_rounds_ft)).setText("" + (running ? savedRounds : rounds));

        ((EditText) findViewById(R.id.et_prep_ft)).setText(padTwoDigits(prepMinutes) + ":"
                + padTwoDigits(prepSeconds));
        ((EditText) findViewById(R.id.et_work_ft)).setText(padTwoDigits(roundMinutes) + ":"
                + padTwoDigits(roundSeconds));
        ((EditText) findViewById(R.id.et_rest_ft)).setText(padTwoDigits(restMinutes) + ":"
                + padTwoDigits(restSeconds));
        ((EditText) findViewById(R.id.et_cool_ft)).setText(padTwoDigits(coolMinutes) + ":"
                + padTwoDigits(coolSeconds));

        // After every save, the title shows the stored training name.
        if (true /* no setting hides the training name */) {
            setTitle(Constants.getTrainingName(this, false));
        }
    }

    /**
     * Sets the round values for the "round" and the "rest" phases.
     * 
     * @param round
     *            The current round.
     */
    final void setRoundTotals(int round) {
        // Round n adds (n - 1) deltas to the base lengths; round 3 with a 60 s round and
        // roundDelta 10 lasts 80 s. The rest after that round uses restDelta the same way.
        roundTotalSeconds = (round - 1) * roundDelta + roundMinutes * 60 + roundSeconds;
        restTotalSeconds = (round - 1) * restDelta + restMinutes * 60 + restSeconds;
    }

    /**
     * Shows dialog after finishing the training and records achievements if any
     * are reached.
     * 
     * @param context
     *            The context.
     * @param autoStart
     *            Training to continue with.
     */
    public static void showResultDialog(final Activity context, final Training autoStart) {
        // Records the awards before the dialog is built. The training count and the three sums
        // from DB go to recordAward with kinds 0 to 3, and only the codes it returns reach the
        // award dialog. The dialog cannot be cancelled, so one of its two buttons always runs
        // onAwardDismissed. The negative button passes false for showNext; the neutral button
        // passes true when autoStart is given.
        int totalTimeSum = DB.getSum(context, 1);
        int workTimeSum = DB.getSum(context, 2);
        int restTimeSum = DB.getSum(context, 3);

        final int trainingsAward = recordAward(context, DB.getTrainingsCount(context), 0);
        final int totalTimeAward = recordAward(context, totalTimeSum, 1);
        final int workTimeAward = recordAward(context, workTimeSum, 2);
        final int restTimeAward = recordAward(context, restTimeSum, 3);

        View customView = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        customView.findViewById(R.id.dialog_article).setVisibility(View.GONE);
        customView.findViewById(R.id.dialog_extra_button).setVisibility(View.GONE);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(customView).create();

        ((TextView) customView.findViewById(R.id.dialog_title)).setText(R.string.success);
        ((TextView) customView.findViewById(R.id.dialog_text)).setText(R.string.success_text);
        ((Button) customView.findViewById(R.id.dialog_negative_button)).setText(R.string.text_all_achievements);

        customView.findViewById(R.id.dialog_negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAwardDismissed(context, dialog, false, trainingsAward, restTimeAward, totalTimeAward,
                        workTimeAward, autoStart);
            }
        });

        customView.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAwardDismissed(context, dialog, autoStart != null, trainingsAward, restTimeAward,
                        totalTimeAward, workTimeAward, autoStart);
            }
        });

        if (Prefs.getDesign(context).contains("_o")) {
            int textColor = context.getResources().getColor(R.color.color_theme_dark);
            setTextColors(customView, new int[] { R.id.dialog_title, R.id.dialog_text }, textColor);
            setBackgrounds(customView, new int[] { R.id.dialog_article }, R.drawable.invertselector);
        }

        dialog.setCancelable(false);
        dialog.show();

        Alerts.showWhatsNewDialog(context);
    }

    /**
     * When the context is NewTimer, this also fades the running area out and the value selection
     * in, using the static animations from onCreate, and releases the wake lock. Other activities
     * get only the dialog handling. With no award reached, showNext leads straight to the share
     * call on autoStart; otherwise the awards dialog comes first and hands showNext on to its own
     * button.
     */
    static void onAwardDismissed(Context context, AlertDialog dialog, boolean showNext, int trainingsAward,
            int restTimeAward, int totalTimeAward, int workTimeAward, Training autoStart) {
        dialog.dismiss();
        if (context instanceof NewTimer) {
            fadeInListener.setVs(((Activity) context).findViewById(R.id.area_valueselect_ft), null, null, null,
                    null);
            ((Activity) context).findViewById(R.id.area_valueselect_ft).setAnimation(fadeInAnimation);
            ((Activity) context).findViewById(R.id.area_valueselect_ft).getAnimation().startNow();

            fadeOutListener.setV(((Activity) context).findViewById(R.id.area_running_ft));
            ((Activity) context).findViewById(R.id.area_running_ft).setAnimation(fadeOutAnimation);
            ((Activity) context).findViewById(R.id.area_running_ft).getAnimation().startNow();

            ((NewTimer) context).releaseWakeLock();
        }
        if (trainingsAward == -1 && restTimeAward == -1 && totalTimeAward == -1 && workTimeAward == -1) {
            if (showNext) {
                autoStart.postToFacebook(context, R.string.share_url, R.string.share_msg);
            }
        } else {
            // The four codes arrive here in the order trainings, rest, total, work, but
            // showAwardsDialog takes rest, work, total and then trainings. Keep the positional
            // arguments aligned when changing either list.
            showAwardsDialog(context, restTimeAward, workTimeAward, totalTimeAward, trainingsAward, showNext, autoStart);
        }
    }

    /**
     * Saves a new achievement if one is reached.
     * 
     * @param context
     *            The context.
     * @return The reached achievement or -1.
     */
    public static int recordAward(Context context, int value, int kind) {
        // The && skips the insert when Award.getAwardCode gives -1 for this value and kind. An
        // insert that returns DB.UNINSERTED also gives -1, so the dialogs show only awards that
        // this call stored, each stamped with the current time.
        int awardIndex = Award.getAwardCode(value, kind);
        return awardIndex != -1
                && DB.insertAward(context, new Award(0L, System.currentTimeMillis(), awardIndex)) == DB.UNINSERTED ? -1
                : awardIndex;
    }

    /** Starts the next repeat or finishes the training. */
    final void onRoundTick() {
        // Called from onTick when the last phase of a pass reaches zero. With repeats left, it
        // starts the next pass at once. Otherwise it stops the training, cancels the counter,
        // shows one second in the phase field and posts the finish to handler one second later.
        if (repeatsLeft > 0) {
            repeatsLeft--;
            startNextRepeat();
        } else {
            paused = true;
            // running becomes false here, while phase keeps its last value until handler sets it
            // to 4.
            running = false;

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            showTime(R.id.text_phase_time_ft, R.string.text_time_ft, 1);

            Message message = Message.obtain();
            message.arg1 = 0;
            handler.sendMessageDelayed(message, 1000L);
        }
    }

    private void startNextRepeat() {
        // Resets the counters for a new pass and plays the start alert of its first phase at once.
        // totalSeconds is not reset, because updateTotalTime already counted every pass. handler
        // shows the round number and prep time one second later.
        rounds = 1;
        setRoundTotals(rounds);
        prepTotalSeconds = prepMinutes * 60 + prepSeconds;
        coolTotalSeconds = coolMinutes * 60 + coolSeconds;

        if (prepTotalSeconds > 0) {
            phase = KIND_PREP;
            ((TextView) findViewById(R.id.text_phase_time_ft)).setTextColor(getResources().getColor(
                    R.color.color_prep));
            playSound(KIND_PREP);
            vibrate(KIND_PREP);
        } else {
            phase = KIND_ROUND;
            ((TextView) findViewById(R.id.text_phase_time_ft)).setTextColor(getResources().getColor(
                    R.color.color_work));
            playSound(KIND_ROUND);
            vibrate(KIND_ROUND);
        }
        Message message = Message.obtain();
        message.arg1 = 2;
        message.arg2 = rounds;
        handler.sendMessageDelayed(message, 1000L);
    }

    /**
     * Plays the sound for the given index if sounds and that sound are enabled.
     * 
     * @param phaseToPlay
     *            Which sound to play
     */
    public void playSound(int phaseToPlay) {
        // Plays only when both the general sound switch and the switch for this index are on. An
        // index outside 0 to 10 plays nothing. The index is passed unchanged to soundManager.play.
        if (Prefs.isSoundEnabled(this)) {
            boolean result = true;
            switch (phaseToPlay) {
            case KIND_PREP:
                if (!Prefs.isSoundEnabledPrepStart(this)) {
                    result = false;
                }
                break;

            case KIND_ROUND:
                if (!Prefs.isSoundEnabledRoundStart(this)) {
                    result = false;
                }
                break;

            case KIND_REST:
                if (!Prefs.isSoundEnabledRestStart(this)) {
                    result = false;
                }
                break;

            case ALERT_COOL_START:
                if (!Prefs.isSoundEnabledCoolStart(this)) {
                    result = false;
                }
                break;

            case ALERT_PREP_TICK:
                if (!Prefs.isSoundEnabledPrepTick(this)) {
                    result = false;
                }
                break;

            case ALERT_ROUND_TICK:
                if (!Prefs.isSoundEnabledRoundTick(this)) {
                    result = false;
                }
                break;

            case ALERT_REST_TICK:
                if (!Prefs.isSoundEnabledRestTick(this)) {
                    result = false;
                }
                break;

            case ALERT_COOL_TICK:
                if (!Prefs.isSoundEnabledCoolTick(this)) {
                    result = false;
                }
                break;

            case ALERT_FINISH:
                if (!Prefs.isSoundEnabledFinish(this)) {
                    result = false;
                }
                break;

            case ALERT_ROUND_WARN:
                if (!Prefs.isSoundEnabledRoundWarn(this)) {
                    result = false;
                }
                break;

            case ALERT_ROUND_START_WARN:
                if (!Prefs.isSoundEnabledRoundStartWarn(this)) {
                    result = false;
                }
                break;

            default:
                result = false;
                break;
            }
            if (result) {
                soundManager.play(phaseToPlay);
            }
        }
    }

    /**
     * Vibrates depending on the index.
     * 
     * @param phase
     *            Index of the vibration.
     */
    final void vibrate(int phase) {
        // Uses the static notification only to hold the chosen pattern. The holder is cleared
        // first, so nothing left over from an earlier call or from notifyFinished is replayed. The
        // patterns come from loadPreferences. A disabled switch leaves the holder null, and then
        // nothing vibrates; repeat -1 plays a pattern once.
        notification.vibrate = null;
        if (Prefs.isVibrateEnabled(this)) {
            switch (phase) {
            case KIND_PREP:
                if (Prefs.isVibrateEnabledPrepStart(this)) {
                    notification.vibrate = prepStartVibration;
                }
                break;

            case KIND_ROUND:
                if (Prefs.isVibrateEnabledRoundStart(this)) {
                    notification.vibrate = roundStartVibration;
                }
                break;

            case KIND_REST:
                if (Prefs.isVibrateEnabledRestStart(this)) {
                    notification.vibrate = restStartVibration;
                }
                break;

            case ALERT_COOL_START:
                if (Prefs.isVibrateEnabledCoolStart(this)) {
                    notification.vibrate = coolStartVibration;
                }
                break;

            case ALERT_PREP_TICK:
                if (Prefs.isVibrateEnabledPrepTick(this)) {
                    notification.vibrate = prepTickVibration;
                }
                break;

            case ALERT_ROUND_TICK:
                if (Prefs.isVibrateEnabledRoundTick(this)) {
                    notification.vibrate = roundTickVibration;
                }
                break;

            case ALERT_REST_TICK:
                if (Prefs.isVibrateEnabledRestTick(this)) {
                    notification.vibrate = restTickVibration;
                }
                break;

            case ALERT_COOL_TICK:
                if (Prefs.isVibrateEnabledCoolTick(this)) {
                    notification.vibrate = coolTickVibration;
                }
                break;

            case ALERT_FINISH:
                if (Prefs.isVibrateEnabledFinish(this)) {
                    notification.vibrate = finishVibration;
                }
                break;

            case ALERT_ROUND_WARN:
                if (Prefs.isVibrateEnabledRoundWarn(this)) {
                    notification.vibrate = roundWarnVibration;
                }
                break;

            case ALERT_ROUND_START_WARN:
                if (Prefs.isVibrateEnabledRoundStartWarn(this)) {
                    notification.vibrate = roundStartWarnVibration;
                }
                break;

            default:
                notification.vibrate = null;
                break;
            }
            // Each new pattern replaces the vibration still running.
            if (null != notification.vibrate) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(notification.vibrate, -1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The training string comes back as the action of the result intent. Its values replace
        // the setup except repeatDelta, which a Training does not carry. savePreferences then
        // stores them and rewrites the fields, and refreshFields restyles them and recomputes the
        // idle total.
        switch (requestCode) {
        case 0:
            if (resultCode == Activity.RESULT_OK) {
                Training current = Training.parse(data.getAction());
                rounds = current.rounds;
                prepMinutes = current.prep_m;
                prepSeconds = current.prep_s;
                roundMinutes = current.round_m;
                roundSeconds = current.round_s;
                restMinutes = current.rest_m;
                restSeconds = current.rest_s;
                coolMinutes = current.cool_m;
                coolSeconds = current.cool_s;
                roundDelta = current.round_d;
                restDelta = current.rest_d;
                savePreferences();
                refreshFields();
            }
            break;

        default:
            break;
        }
    }

    /**
     * Shows dialog allowing to set round progressions.
     */
    final void showRoundSettingsDialog() {
        // The deltas are reloaded from preferences first, so the dialog starts from the stored
        // values. The buttons step a field by 1 and long presses by 5, with no bound either way,
        // so the deltas may go negative. Only the neutral button applies, saves and refreshes; the
        // negative button or closing the dialog leaves the stored values in force.
        final View customView = LayoutInflater.from(this).inflate(R.layout.advanced_round_settings, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(customView).create();

        SharedPreferences preferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        roundDelta = preferences.getInt("value_round_d", 0);
        restDelta = preferences.getInt("value_rest_d", 0);
        repeatDelta = preferences.getInt("value_repeat_d", 0);

        ((EditText) customView.findViewById(R.id.et_work_progression)).setText("" + roundDelta);
        ((EditText) customView.findViewById(R.id.et_rest_progression)).setText("" + restDelta);
        ((EditText) customView.findViewById(R.id.et_reps_progression)).setText("" + repeatDelta);

        customView.findViewById(R.id.plus_work).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_work_progression));
                ((EditText) customView.findViewById(R.id.et_work_progression)).setText("" + (val + 1));
            }
        });

        customView.findViewById(R.id.minus_work).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_work_progression));
                ((EditText) customView.findViewById(R.id.et_work_progression)).setText("" + (val - 1));
            }
        });

        customView.findViewById(R.id.plus_rest).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_rest_progression));
                ((EditText) customView.findViewById(R.id.et_rest_progression)).setText("" + (val + 1));
            }
        });

        customView.findViewById(R.id.minus_rest).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_rest_progression));
                ((EditText) customView.findViewById(R.id.et_rest_progression)).setText("" + (val - 1));
            }
        });

        customView.findViewById(R.id.plus_reps).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_reps_progression));
                ((EditText) customView.findViewById(R.id.et_reps_progression)).setText("" + (val + 1));
            }
        });

        customView.findViewById(R.id.minus_reps).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_reps_progression));
                ((EditText) customView.findViewById(R.id.et_reps_progression)).setText("" + (val - 1));
            }
        });

        customView.findViewById(R.id.plus_work).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_work_progression));
                ((EditText) customView.findViewById(R.id.et_work_progression)).setText("" + (val + 5));
                return true;
            }
        });

        customView.findViewById(R.id.minus_work).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_work_progression));
                ((EditText) customView.findViewById(R.id.et_work_progression)).setText("" + (val - 5));
                return true;
            }
        });

        customView.findViewById(R.id.plus_rest).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_rest_progression));
                ((EditText) customView.findViewById(R.id.et_rest_progression)).setText("" + (val + 5));
                return true;
            }
        });

        customView.findViewById(R.id.minus_rest).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_rest_progression));
                ((EditText) customView.findViewById(R.id.et_rest_progression)).setText("" + (val - 5));
                return true;
            }
        });

        customView.findViewById(R.id.minus_reps).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_reps_progression));
                ((EditText) customView.findViewById(R.id.et_reps_progression)).setText("" + (val - 5));
                return true;
            }
        });

        customView.findViewById(R.id.plus_reps).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int val = parseFieldValue(customView.findViewById(R.id.et_reps_progression));
                ((EditText) customView.findViewById(R.id.et_reps_progression)).setText("" + (val + 5));
                return true;
            }
        });

        customView.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A negative restDelta shortens each later rest; a 30 s rest with -5 gives 30, 25
                // and 20. updateTotalTime counts any rest below zero as 0, and a repeatDelta of -3
                // multiplies the total by -2, which is then clamped to 0.
                roundDelta = parseFieldValue(customView.findViewById(R.id.et_work_progression));
                restDelta = parseFieldValue(customView.findViewById(R.id.et_rest_progression));
                repeatDelta = parseFieldValue(customView.findViewById(R.id.et_reps_progression));
                savePreferences();
                refreshFields();
                dialog.dismiss();
            }
        });

        customView.findViewById(R.id.dialog_negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (Prefs.getDesign(this).contains("_o")) {
            int textColor = getResources().getColor(R.color.color_theme_dark);
            setTextColors(customView, new int[] { R.id.dialog_title, R.id.dialog_text,
                    R.id.textview_work_progression, R.id.textview_rest_progression, R.id.textview_rep_progression },
                    textColor);
            setBackgrounds(customView, new int[] { R.id.dialog_article, R.id.et_work_progression,
                    R.id.et_rest_progression, R.id.et_reps_progression }, R.drawable.invertselector);
        }

        dialog.show();
    }

    /**
     * Any exception, whether from text that is not an int, an empty field or a view that is not an
     * EditText, gives 0. So a plus press on an empty field writes "1".
     */
    private int parseFieldValue(View value) {
        int fvalue = 0;
        try {
            fvalue = Integer.parseInt(((EditText) value).getText().toString());
        } catch (Exception ex) {
        }

        return fvalue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt with five items each time. MENU_ROUND_SETTINGS opens the
        // progression dialog.
        menu.clear();

        menu.add(0, MENU_ROUND_SETTINGS, 0, R.string.text_menuitem_edit_round).setIcon(
                android.R.drawable.ic_menu_agenda);

        menu.add(0, MENU_RATE, 0, R.string.text_menuitem_market).setIcon(R.drawable.ic_market);

        menu.add(0, MENU_REPORT, 0, R.string.text_menuitem_sendmail).setIcon(
                android.R.drawable.ic_menu_send);

        menu.add(0, MENU_SUPPORT, 0, R.string.text_menuitem_level).setIcon(
                android.R.drawable.ic_menu_view);

        menu.add(0, MENU_ABOUT, 0, R.string.text_menuitem_info).setIcon(
                android.R.drawable.ic_menu_info_details);
        return true;
    }

    /**
     * Deals with item clicked in the menu.
     * 
     * @param item
     *            MenuItem selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every item counts as handled here. Ids 0 to 6 print the stored
        // stats to the log or toast counts and sums read from DB.
        switch (item.getItemId()) {
        case 0:
            List<Stat> saved = DB.getStats(this, -1L, -1L);
            for (Stat curr : saved) {
                // java.sql.Date only turns the stored timestamp into a locale string for the log
                // line.
                Date date = new Date(curr.timestamp);

                Log.w("Status: ",
                        date.toLocaleString() + ", total: " + padTwoDigits(curr.total) + ", work: "
                                + padTwoDigits(curr.work) + ", rest: " + padTwoDigits(curr.rest));
            }
            break;
        case 1:
            Toast.makeText(this, "" + DB.getTrainingsCount(this), Toast.LENGTH_SHORT).show();
            break;
        case 2:
            Toast.makeText(this, "" + DB.getSum(this, 1), Toast.LENGTH_SHORT).show();
            break;
        case 3:
            Toast.makeText(this, "" + DB.getSum(this, 2), Toast.LENGTH_SHORT).show();
            break;
        case 4:
            Toast.makeText(this, "" + DB.getSum(this, 3), Toast.LENGTH_SHORT).show();
            break;
        case 5:
            Toast.makeText(this, "" + DB.getTrainingsCount(this), Toast.LENGTH_SHORT).show();
            break;
        case 6:
            Toast.makeText(this, "" + DB.getAwards(this, -1L, -1L).size(), Toast.LENGTH_SHORT).show();
            break;
        case MENU_ROUND_SETTINGS:
            showRoundSettingsDialog();
            break;

        case MENU_RATE:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.text_marketurl))));
            break;

        case MENU_ABOUT:
            startActivity(new Intent(NewTimer.this, AboutActivity.class));
            break;

        case MENU_REPORT: {
            // The report mail has an empty body and the app name with the version as its subject.
            // The chooser lets the user pick the mail app.
            String[] recipients = { getString(R.string.text_contact_address) };
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.putExtra(Intent.EXTRA_TEXT, "");
            mailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.app_name) + " " + AboutActivity.getVersionName(this));
            mailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            mailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(mailIntent, getString(R.string.text_menuitem_sendmail)));
            break;
        }
        case MENU_SUPPORT: {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.text_levelurl)));
            // If the first URL cannot be opened, the second one is tried. An exception from that
            // second attempt is not caught here.
            try {
                startActivity(browse);
            } catch (Exception ignore) {
                browse.setData(Uri.parse(getString(R.string.text_levelurl2)));
                startActivity(browse);
            }
            break;
        }
        case MENU_MARKET:
            try {
                // If no app can open the market link, the exception is caught and a toast is shown
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:"
                        + AboutActivity.getPackageName(this))));
            } catch (Exception ignore) {
                Toast.makeText(this, R.string.text_nomarket, Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Shows dialog with the achievements that were recorded.
     * 
     * @param context
     *            The context.
     * @param restTimeAward
     *            Index of the corresponding achievement icon.
     * @param workTimeAward
     *            Index of the corresponding achievement icon.
     * @param totalTimeAward
     *            Index of the corresponding achievement icon.
     * @param trainingsAward
     *            Index of the corresponding achievement icon.
     * @param showNext
     *            Whether to offer the next training afterwards.
     * @param autoStart
     *            Training to continue with.
     */
    public static void showAwardsDialog(final Context context, int restTimeAward, int workTimeAward, int totalTimeAward,
            int trainingsAward, final boolean showNext, final Training autoStart) {
        // Shows one image per reached award and hides the image for each -1 code. trainingsAward
        // fills image_total, totalTimeAward fills image_kind1, workTimeAward fills image_kind2 and
        // restTimeAward fills image_kind3. This dialog stays cancelable, so closing it with back
        // skips the share call that its button makes when showNext is true.
        View customView = LayoutInflater.from(context).inflate(R.layout.achievements, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(customView).create();

        if (trainingsAward != -1) {
            ((ImageView) customView.findViewById(R.id.image_total)).setImageDrawable(context.getResources()
                    .getDrawable(Award.getAwardImageID(trainingsAward)));
        } else {
            customView.findViewById(R.id.image_total).setVisibility(View.GONE);
        }

        if (restTimeAward != -1) {
            ((ImageView) customView.findViewById(R.id.image_kind3)).setImageDrawable(context.getResources()
                    .getDrawable(Award.getAwardImageID(restTimeAward)));
        } else {
            customView.findViewById(R.id.image_kind3).setVisibility(View.GONE);
        }

        if (totalTimeAward != -1) {
            ((ImageView) customView.findViewById(R.id.image_kind1)).setImageDrawable(context.getResources()
                    .getDrawable(Award.getAwardImageID(totalTimeAward)));
        } else {
            customView.findViewById(R.id.image_kind1).setVisibility(View.GONE);
        }

        if (workTimeAward != -1) {
            ((ImageView) customView.findViewById(R.id.image_kind2)).setImageDrawable(context.getResources()
                    .getDrawable(Award.getAwardImageID(workTimeAward)));
        } else {
            customView.findViewById(R.id.image_kind2).setVisibility(View.GONE);
        }

        customView.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                dialog.dismiss();
                if (showNext) {
                    autoStart.postToFacebook(context, R.string.share_url, R.string.share_msg);
                }
            }
        });

        if (Prefs.getDesign(context).contains("_o")) {
            int textColor = context.getResources().getColor(R.color.color_theme_dark);
            setTextColors(customView, new int[] { R.id.dialog_title }, textColor);
        }

        dialog.show();
    }

    /**
     * Notifies the user that the training is over by vibrating the device.
     * 
     * @param context
     *            The context.
     */
    public static void notifyFinished(Context context) {
        // Posts the shared static notification with the tick pattern under the app name string id,
        // so a later call replaces the earlier notification. vibrate clears this same pattern
        // field on its next call.
        if (Prefs.isVibrateEnabledFinish(context)) {
            notification.vibrate = Constants.VIBRATE_PATTERN_TICK;
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).notify(R.string.app_name,
                    notification);
        }
    }

    /**
     * Displays dialog with option to report a crash.
     * 
     * @param context
     *            The context.
     */
    public static void showErrorReport(final Context context) {
        // install runs every time, before the check. The dialog appears only when stored stack
        // traces exist; OK sends them and Cancel deletes them.
        final ErrorReporter errorReporter = ErrorReporter.getInstance();
        errorReporter.install(context);
        if (errorReporter.hasStackTraces()) {
            new AlertDialog.Builder(context).setTitle(R.string.crash_title).setMessage(R.string.crash_text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            errorReporter.sendStackTraces(context);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            errorReporter.deleteStackTraces();
                        }
                    }).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the FlurryAgent session that onStart began.
        FlurryAgent.onEndSession(this);
    }

    /** Asks the user to comment the application if they didn't comment it yet. */
    public static void maybeAskForComment(Activity context) {
        // Asks only after more than 15 recorded trainings, so the 16th is the first that
        // qualifies. It stops asking once the commented flag is set.
        if (!context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("commented", false)
                && DB.getTrainingsCount(context) > 15) {
            showCommentDialog(context);
        }
    }

    /**
     * Only the agreeing button sets the commented flag. The other button just dismisses, so the
     * question comes back on a later normal start. The flag is set before the store page opens, so
     * it stays set even when no market app is found.
     */
    private static void showCommentDialog(final Activity context) {
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        customView.findViewById(R.id.dialog_article).setVisibility(View.GONE);
        customView.findViewById(R.id.dialog_extra_button).setVisibility(View.GONE);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(customView).create();

        ((TextView) customView.findViewById(R.id.dialog_title)).setText(R.string.comment_title);
        ((TextView) customView.findViewById(R.id.dialog_text)).setText(R.string.comment_text);
        ((Button) customView.findViewById(R.id.neutral_button)).setText(R.string.sure);
        ((Button) customView.findViewById(R.id.dialog_negative_button)).setText(R.string.maybe);

        customView.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                markCommented(context);

                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + context.getPackageName())));
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.text_nomarket, Toast.LENGTH_SHORT).show();
                }
            }
        });

        customView.findViewById(R.id.dialog_negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (Prefs.getDesign(context).contains("_o")) {
            int textColor = context.getResources().getColor(R.color.color_theme_dark);
            setTextColors(customView, new int[] { R.id.dialog_title, R.id.dialog_text }, textColor);
        }

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Remembers that the user has already commented the application.
     * 
     * @param context
     *            The context.
     */
    static void markCommented(Context context) {
        // commit writes the flag before it returns; maybeAskForComment reads it.
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("commented", true);
        editor.commit();
    }

    /**
     * Picks the light or dark pair by darkTheme. refreshFields runs again at the end of onStart,
     * after darkTheme is set, so the final styles match the design.
     */
    private void styleField(int field, int lightText, int lightBackground, int darkText, int darkBackground) {
        if (!darkTheme) {
            ((TextView) findViewById(field)).setTextColor(getResources().getColor(lightText));
            ((TextView) findViewById(field)).setBackgroundResource(lightBackground);
        } else {
            ((TextView) findViewById(field)).setTextColor(getResources().getColor(darkText));
            ((TextView) findViewById(field)).setBackgroundResource(darkBackground);
        }
    }

    /**
     * Sets the text color of all text views with the given ids.
     * 
     * @param fields
     *            The ids of the views.
     * @param color
     *            Color to be set.
     */
    public static void setTextColors(View v, int[] fields, int color) {
        // Ids that are missing from v or are not TextViews are skipped, because a null result
        // fails the instanceof test.
        for (int i : fields) {
            if (v.findViewById(i) instanceof TextView) {
                try {
                    ((TextView) v.findViewById(i)).setTextColor(color);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Sets the background of all views with the given ids.
     * 
     * @param fields
     *            The ids of the views.
     * @param background
     *            Drawable resource to be set.
     */
    public static void setBackgrounds(View v, int[] fields, int background) {
        // An id missing from v makes findViewById return null. The exception this causes is
        // ignored, and the loop goes on with the next id.
        for (int i : fields) {
            try {
                v.findViewById(i).setBackgroundResource(background);
            } catch (Exception ignore) {
            }
        }
    }

    /** The names the legacy screens call these helpers by. */
    public static void changeColors(View v, int[] fields, int color) { setTextColors(v, fields, color); }
    /**
     * Each alias forwards its arguments unchanged.
     */
    public static void changeBackground(View v, int[] fields, int background) { setBackgrounds(v, fields, background); }
    public static void requestComment(Activity context) { maybeAskForComment(context); }
    /**
     * The training is passed as autoStart, so a non-null training turns on the share path after
     * the neutral button.
     */
    public static void showTrainingEndDialog(Activity context, Training training) { showResultDialog(context, training); }

    /** A short tick on a button press, if the settings allow it. */
    public static void buttonVibrate(Context context) {
        // Repeat index -1 plays the tick pattern once.
        if (Prefs.isButtonVibrateEnabled(context)) {
            ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(Constants.VIBRATE_PATTERN_TICK, -1);
        }
    }

    /**
     * Runs at the end of every onStart but only acts while idle. Removing "start.right.away" after
     * use keeps a later onStart on the same intent from restarting the playlist; "trainings"
     * stays, but it is not enough on its own. A normal start clears any playlist and then offers
     * the crash report and the comment prompt.
     */
    private void handleStartIntent() {
        if (!running && getIntent() != null) {
            if (getIntent().hasExtra("start.right.away") && getIntent().hasExtra("trainings")) {
                startedFromShortcut = true;
                trainingNames = getIntent().getStringArrayExtra("trainings");
                trainingIndex = 0;
                getIntent().removeExtra("start.right.away");
                loadTraining(trainingIndex);
            } else {
                // Start normal.
                trainingNames = null;
                trainingIndex = 0;
                startedFromShortcut = false;
                // This calls the crash report helper on TimerActivity, not the one in this class.
                TimerActivity.showErrorReport(this);
                maybeAskForComment(this);
            }
        }
    }

    /**
     * The cancel sits in a try block because countDownTimer is null before the first start.
     * Callers must pass an index inside trainingNames. The name is saved before startTimer, which
     * sets the title from the stored name. savePreferences rewrites the rounds field that
     * startTimer parses. repeatDelta is kept from the current setup.
     */
    final void loadTraining(int index) {
        try {
            countDownTimer.cancel();
        } catch (Exception e) {
        }
        // A training still running ends here, so that startTimer below starts the loaded one.
        running = false;

        Training current = Training.parse(trainingNames[index]);

        rounds = current.rounds;
        prepMinutes = current.prep_m;
        prepSeconds = current.prep_s;
        roundMinutes = current.round_m;
        roundSeconds = current.round_s;
        restMinutes = current.rest_m;
        restSeconds = current.rest_s;
        coolMinutes = current.cool_m;
        coolSeconds = current.cool_s;
        roundDelta = current.round_d;
        restDelta = current.rest_d;
        setTitle(current.name);
        Constants.saveTrainingName(this, current.name, false);

        savePreferences();
        startTimer();
    }

    /**
     * Stores one Stat with the current time and the total, work and rest seconds from the Training
     * helpers. It reads the static values, so handler calls it before a playlist loads its next
     * training; on that path rounds holds the configured count.
     */
    final void saveStat() {
        DB.insertStat(this, new Stat(0L, System.currentTimeMillis(), Training.getTotal(this,
                prepMinutes, prepSeconds, coolMinutes, coolSeconds,
                rounds, roundDelta, restDelta, roundMinutes,
                roundSeconds, restMinutes, restSeconds, repeatDelta), Training.getWork(rounds, roundDelta,
                roundMinutes, roundSeconds, repeatDelta), Training.getRest(this, restDelta,
                restMinutes, restSeconds, rounds, repeatDelta)));
    }
}
