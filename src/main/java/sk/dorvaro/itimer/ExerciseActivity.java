/*
 * Runs a timed interval workout on screen, with sounds, speech, vibration and two dial views
 * showing progress. The workout's intervals are loaded from the database. A background task turns
 * them into a sorted list of countdown entries, each keyed by the elapsed second at which it
 * fires: an interval change or a one-time warning. It also registers every sound those entries
 * use. A single static CountDownTimer then counts whole seconds down from the remaining total.
 * When the elapsed count reaches the next entry's second, it switches interval or plays the
 * warning. Otherwise it plays the current interval's tick. The timer, workout and interval list
 * are static, so a run survives activity recreation, while the rest of the progress is saved to
 * and restored from the instance state bundle.
 */
package sk.dorvaro.itimer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import sk.dorvaro.itimer.comparators.TrainingComparators;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Ads;
import sk.dorvaro.itimer.helper.Constants;
import sk.dorvaro.itimer.helper.Notif;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Award;
import sk.dorvaro.itimer.objects.CountDownInterval;
import sk.dorvaro.itimer.objects.IndividualInterval;
import sk.dorvaro.itimer.objects.Statistic;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.receiver.CallListener;
import sk.dorvaro.itimer.sounds.SoundManager;
import sk.dorvaro.itimer.view.RotaryKnobView;

/**
 * Holds the whole run state in fields, which the timer callback, the buttons, the call listener
 * and the lifecycle methods all read and write on the UI thread.
 */
public class ExerciseActivity extends AppCompatActivity {
    /**
     * Static, so a running timer outlives activity recreation. startCountDownTimer cancels it
     * before starting a new one.
     */
    private static CountDownTimer countDownTimer;

    /**
     * Shows the time left in the current interval. It can be null when the layout lacks the view,
     * so every write checks it first.
     */
    private TextView intervalTimeTV;
    /**
     * Shows the time left in the whole workout. It is null-checked like the interval view.
     */
    private TextView remainingTimeTV;

    /**
     * intervalPosition indexes intervals. secondsElapsed counts the whole seconds the timer has
     * passed. countdownPosition indexes the last countdown entry reached.
     */
    private int intervalPosition = 0;
    private int secondsElapsed = 0;
    private int countdownPosition = 0;

    /**
     * Both knobs are display only and are locked in initKnobs. The value -1 in minutes or seconds
     * makes setAngles skip that knob.
     */
    private RotaryKnobView jogViewInner;
    private RotaryKnobView jogViewOuter;
    private int minutes = -1, seconds = -1;

    /**
     * Static so the loaded workout survives recreation. onCreate reloads it from workoutID anyway.
     */
    private static Workout workout;
    private long workoutID;
    /**
     * Elapsed second at which the next countdown entry fires, or -1 when none remain. Zero means
     * it has not been initialised yet, and onPostExecute tests for that.
     */
    private int nextSecond = 0;

    /**
     * Kept across recreation. init clears it when a run starts from an intent, so a different
     * workout is never reused.
     */
    private static ArrayList<IndividualInterval> intervals;
    /**
     * Countdown entries sorted by second, with at most one entry per second (see doInBackground).
     */
    private ArrayList<CountDownInterval> countDownIntervals;
    private TypedArray soundsRaws;
    /**
     * Maps a sound string from an interval to a SoundManager id, or to Constants.COUNTDOWN_INT for
     * speech.
     */
    private HashMap<String, Integer> soundMap;
    /**
     * These split the elapsed seconds by the current interval's difficulty, for the statistic
     * saved in finishTraining.
     */
    private int secondsWorkout = 0;
    private int secondsRest = 0;

    /**
     * Static so the next-interval label can be rebuilt after a configuration change.
     */
    public static String nextIntervalName = "";

    /**
     * pause() flips this flag. call() and onStop preset it to force a specific outcome.
     */
    public boolean isPaused = false;
    private boolean playSounds = true;
    private boolean ttsEnabled = true;
    private boolean vibrate = true;

    private SoundManager soundManager;
    private Vibrator vibrator;
    /**
     * These are read from preferences in initSoundsAndVibrations and can be null. vibrate()
     * ignores a null pattern.
     */
    private long[] vibrateTick;
    private long[] vibrateFinish;
    private long[] vibrateNextRound;

    /**
     * intervalColor is an index into Constants.COLORS_DIFFICULTY. changeTitle ignores values at or
     * above that array's length.
     */
    private int intervalColor;
    private float intervalDifficulty;
    private String intervalName, intervalSound;
    /**
     * The value -1 means not yet known. onStart then replaces it with the workout's total seconds.
     */
    private int remainingTotal;

    private int remainingIntervalTime;
    private boolean isLandscape;
    /**
     * When true, the knobs show minutes and seconds on a 60-step dial. Otherwise they show the
     * fraction left of the workout and of the interval.
     */
    private boolean isPreciseAnalog;

    /**
     * isListeningForCall is static, so a recreated activity does not register a second phone state
     * listener while one is active.
     */
    private boolean shouldListenForCall = false;
    private static boolean isListeningForCall = false;
    private CallListener myPhoneStateListener;
    private TelephonyManager manager;

    /**
     * The theme must be set before super.onCreate. getOrientation also inflates the layout, so it
     * must run before init and initSounds, because both look up views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Prefs.getThemeId(this));
        super.onCreate(savedInstanceState);

        isLandscape = getOrientation();
        init(savedInstanceState);

        workout = DB.getWorkout(this, workoutID);
        if (workout == null) {
            Toast.makeText(this, R.string.unable_to_parse, Toast.LENGTH_LONG).show();
            finish();
        }

        // After a restore, the static list from the earlier instance is reused. After a start from
        // an intent, init has set it to null, so it is reloaded here.
        if (intervals == null && workout != null)
            intervals = workout.getIndividualIntervals(this);

        initSounds();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Registers the fixed sounds (finish, next round, silence), prepares the lookup of numbered
     * sounds, shows the loading views, and hands the remaining sound setup to InitSoundsAsyncTask.
     */
    private void initSounds() {
        soundManager = new SoundManager();
        soundManager.initSounds(this);

        int finishId = R.raw.training_finished;
        try {
            // The preference is an index into FINISH_SOUNDS. If the lookup throws, for example on
            // an index out of range, training_finished is kept.
            finishId = SoundManager.FINISH_SOUNDS[Prefs.getFinishSoundId(this)];
        } catch (Exception e) {
            Log.e("skhalmiitimer", "unable to determine finish sound id! ", e);
        }
        soundManager.addSound(Constants.SOUND_FINISHED_ID, finishId);
        soundManager.addSound(Constants.SOUND_NEXT_ROUND_ID, R.raw.train_crossing);
        soundManager.addSound(Constants.SOUND_SILENCE, R.raw.___);

        soundMap = new HashMap<>();
        // Numeric sound strings in intervals are indexes into this typed array.
        soundsRaws = getResources().obtainTypedArray(R.array.sounds_raws);

        // Stays visible until onPostExecute hides it.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.t_progress).setVisibility(View.VISIBLE);

        // start all the rest in background
        new InitSoundsAsyncTask().execute();
    }

    /**
     * Restores progress from the keys written by onSaveInstanceState, or takes the workout id from
     * the intent for a fresh run, and finishes if neither exists. It then creates the TTS engine,
     * applies the keep-screen-on preference and registers for call state changes.
     */
    private void init(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            workoutID = savedInstanceState.getLong("workout.id", -1);
            intervalPosition = savedInstanceState.getInt(".interval.id", 0);
            remainingTotal = savedInstanceState.getInt(".remaining", -1);
            intervalPosition = savedInstanceState.getInt(".interval.position", 0);
            secondsElapsed = savedInstanceState.getInt(".seconds.elapsed", 0);
            remainingIntervalTime = savedInstanceState.getInt(".remaining.interval.time", 0);
            countdownPosition = savedInstanceState.getInt(".countdown.position", 0);
            nextSecond = savedInstanceState.getInt(".next_second", 0);
            secondsWorkout = savedInstanceState.getInt(".SECONDS.workout", 0);
            secondsRest = savedInstanceState.getInt(".SECONDS.rest", 0);
            // These defaults apply only when a key is absent from the bundle.
            intervalSound = savedInstanceState.getString(".interval.sound", "0");
            intervalName = savedInstanceState.getString(".interval.name", ExerciseActivity.this.getString(R.string.workout));
            intervalColor = savedInstanceState.getInt(".interval.color", R.attr.colorPrimary);
            intervalDifficulty = savedInstanceState.getFloat(".difficulty", 0f);
            isPaused = savedInstanceState.getBoolean(".is.paused");
            // The label view exists only in layouts that contain it, so it is looked up before
            // writing.
            if (findViewById(R.id.t_next_interval) != null) {
                ((TextView) findViewById(R.id.t_next_interval)).setText(savedInstanceState.getString(".next.interval"));
                nextIntervalName = savedInstanceState.getString(".next.interval");
            }
        } else if (getIntent() != null) {
            workoutID = getIntent().getLongExtra("workout.id", -1);
            intervals = null;
        } else {
            finish();
        }

        // Initialisation is asynchronous. onTTSInitListener speaks the current interval name once
        // the engine is ready.
        tts = new TextToSpeech(this, onTTSInitListener);

        if (Prefs.isScreenAlwaysOn(this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        shouldListenForCall = Prefs.isPauseOnCallEnabled(this);
        if (shouldListenForCall) {
            myPhoneStateListener = new CallListener(this);
            manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Registration happens only once across instances. onDestroy unregisters and clears
            // the static flag.
            if (!isListeningForCall) {
                manager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                isListeningForCall = true;
            }
        }

        isPreciseAnalog = Prefs.isPreciseAnalogEnabled(this);
    }

    /**
     * getOrientation calls setContentView again, so every view reference, listener and text must
     * be rebound from the fields, in the same order onStart uses.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        isLandscape = getOrientation();

        // The old references point into the replaced layout and must be fetched again.
        intervalTimeTV = ((TextView) findViewById(R.id.t_interval_time));
        remainingTimeTV = ((TextView) findViewById(R.id.t_remaining_time));
        ((TextView) findViewById(R.id.t_total_intervals)).setText(intervals.size() + "");
        ((TextView) findViewById(R.id.t_actual_interval)).setText((intervalPosition + 1) + "");
        ((TextView) findViewById(R.id.t_interval_time)).setText(Utils.formatTime(remainingIntervalTime));
        ((TextView) findViewById(R.id.t_remaining_time)).setText(Utils.formatTime(remainingTotal));
        ((TextView) findViewById(R.id.t_next_interval)).setText(getString(R.string.next_interval) + " " + nextIntervalName);

        if (!Prefs.isNextIntervalVisible(this))
            findViewById(R.id.t_next_interval).setVisibility(View.GONE);

        // hide loading
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.t_progress).setVisibility(View.GONE);

        // Buttons come first, so the toggle listeners already exist when initSoundsAndVibrations
        // sets the toggle states.
        initButtons();
        initSoundsAndVibrations();
        initKnobs(); // it sets the angles from the interval/workout
        changeTitle(intervalName, intervalColor);
    }

    /**
     * A short click on fast-forward only shows a hint toast. The long click is what skips to the
     * next interval.
     */
    private void initButtons() {
        findViewById(R.id.b_fast_forward).setOnClickListener(buttonClickListener);
        findViewById(R.id.b_fast_forward).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ExerciseActivity.this.nextInterval();
                return true;
            }
        });

        findViewById(R.id.b_stop).setOnClickListener(buttonClickListener);
        findViewById(R.id.b_pause).setOnClickListener(buttonClickListener);
        findViewById(R.id.b_play).setOnClickListener(buttonClickListener);

        ((ToggleButton) findViewById(R.id.switch_sounds)).setOnCheckedChangeListener(toggleListener);
        ((ToggleButton) findViewById(R.id.switch_tts)).setOnCheckedChangeListener(toggleListener);
        ((ToggleButton) findViewById(R.id.switch_vibration)).setOnCheckedChangeListener(toggleListener);

        // show play or pause button according to the current state
        if (isPaused) {
            findViewById(R.id.b_play).setVisibility(View.VISIBLE);
            findViewById(R.id.b_pause).setVisibility(View.GONE);
        } else {
            findViewById(R.id.b_play).setVisibility(View.GONE);
            findViewById(R.id.b_pause).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The toggle listeners are already attached, so setChecked writes the value back to Prefs when
     * it changes a toggle's state.
     */
    private void initSoundsAndVibrations() {
        playSounds = Prefs.isSoundAllowed(this);
        ((ToggleButton) findViewById(R.id.switch_sounds)).setChecked(playSounds);

        ttsEnabled = Prefs.isTextToSpeechEnabled(this);
        ((ToggleButton) findViewById(R.id.switch_tts)).setChecked(ttsEnabled);

        vibrate = Prefs.isVibrateEnabled(this);
        ((ToggleButton) findViewById(R.id.switch_vibration)).setChecked(vibrate);

        vibrateTick = Prefs.getPatternAsLongArray(this, "vib_tick");
        vibrateNextRound = Prefs.getPatternAsLongArray(this, "vib_next_round");
        vibrateFinish = Prefs.getPatternAsLongArray(this, "vib_finish");
    }

    /**
     * Besides returning the orientation, this inflates one of four layouts, chosen by portrait or
     * landscape and by the analog preference.
     */
    private boolean getOrientation() {
        Configuration config = getResources().getConfiguration();
        boolean isLandscape;

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            if (Prefs.isAnalogEnabled(this))
                setContentView(R.layout.activity_exercise);
            else
                setContentView(R.layout.activity_exercise_digital);
        } else {
            isLandscape = true;
            if (Prefs.isAnalogEnabled(this))
                setContentView(R.layout.activity_exercise_land);
            else
                setContentView(R.layout.activity_exercise_digital_land);
        }

        return isLandscape;
    }

    /**
     * Called by CallListener. Because pause() toggles, the opposite state is set first: for
     * example, ongoing true sets isPaused to false, and pause() then cancels the timer and leaves
     * it paused.
     */
    public void call(boolean ongoing) {
        if (shouldListenForCall) {
            // pause() toggles the state, so set the opposite state first
            if (ongoing) {
                isPaused = false;
                pause(); // pause the workout
            } else {
                isPaused = true;
                pause(); // resume the workout
            }
        }
    }

    /**
     * Play and pause share pause(), which toggles. The stop button asks for confirmation first.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.b_play:
                    pause();
                    break;
                case R.id.b_pause:
                    pause();
                    break;
                case R.id.b_stop:
                    showStopDialog();
                    break;
                case R.id.b_fast_forward:
                    Toast.makeText(ExerciseActivity.this, R.string.long_click_next_round, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toggles between running and paused. With no timer yet, it starts one and recurses. If
     * isPaused was false, the recursion cancels the timer and ends paused. If it was true, the
     * recursion restarts the timer and ends running, so either way the flag flips.
     */
    private void pause() {
        if (countDownTimer != null) {
            if (!isPaused) { // pause it
                countDownTimer.cancel();
                findViewById(R.id.b_pause).setVisibility(View.GONE);
                findViewById(R.id.b_play).setVisibility(View.VISIBLE);
                isPaused = true;
            } else { // start it
                // Resumes from remainingTotal, which onTick keeps at whole seconds. The part of a
                // second already counted is lost.
                startCountDownTimer(remainingTotal);
                findViewById(R.id.b_pause).setVisibility(View.VISIBLE);
                findViewById(R.id.b_play).setVisibility(View.GONE);
                isPaused = false;
            }
        } else { // start it for the first time
            startCountDownTimer(remainingTotal);
            pause(); // to be able to go back to proper state as it starts the count on recreation
        }
    }

    /**
     * Only one timer may drive the run, so any existing static timer is cancelled before a new one
     * is built for the given number of seconds.
     */
    private void startCountDownTimer(int total) {
        if (countDownTimer != null)
            countDownTimer.cancel();
        setUpTextViews();

        // The timer ticks every 250 ms but only acts when the remaining time, rounded to whole
        // seconds, changes, so each branch below runs about once per second. For example, 9760 ms left
        // rounds to 10, and nothing happens until a tick rounds to 9.
        countDownTimer = new CountDownTimer(total * 1000, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                // update textviews every seconds
                int secsRemaining = Math.round(millisUntilFinished / 1000f);
                // The first tick after a start rounds to the same total, so the first action comes
                // one second in. Each change counts one more elapsed second.
                if (secsRemaining != remainingTotal) {
                    secondsElapsed++;
                    remainingTotal = secsRemaining;
                    if (remainingTimeTV != null)
                        remainingTimeTV.setText(Utils.formatTime(remainingTotal));

                    if (secondsElapsed != 0) { // skip the zero second
                        // A countdown entry is due. Because the list is sorted and has one entry
                        // per second, the next entry's second is exactly nextSecond.
                        if (secondsElapsed == nextSecond) {
                            countdownPosition++;
                            CountDownInterval myInterval = countDownIntervals.get(countdownPosition);
                            // Looks one entry ahead. After the last entry this is -1, which never
                            // equals secondsElapsed again.
                            nextSecond = getNextSecond();

                            // check if the next interval is just warning
                            if (!myInterval.isOneTimeTickSound()) {
                                intervalSound = myInterval.getSound();
                                intervalName = myInterval.getName();
                                intervalColor = myInterval.getColor();
                                intervalDifficulty = myInterval.getDifficulty();

                                changeTitle(intervalName, intervalColor);
                                // Each non-warning entry moves to the next interval in list order.
                                intervalPosition++;
                                remainingIntervalTime = intervals.get(intervalPosition).getTotal() + 1;
                                ((TextView) findViewById(R.id.t_actual_interval)).setText((intervalPosition + 1) + "");

                                String startSound = intervals.get(intervalPosition).getStart_sound();
                                CharSequence sound = getStringIdentifier(startSound);

                                // getStringIdentifier returns null for non-numeric sounds, so the
                                // literal TTS marker is checked as well.
                                if (Constants.COUNTDOWN_IDENTIFIER.equals(sound) || Constants.COUNTDOWN_IDENTIFIER.equals(startSound)) {
                                    talkToMe(myInterval.getName());
                                } else {
                                    // The start sound was registered in doInBackground, unless it
                                    // is the literal speech marker, which is handled above.
                                    int soundId = soundMap.get(intervals.get(intervalPosition).getStart_sound());
                                    playSound(soundId);
                                }

                                // When no interval follows, the label shows the finish text
                                // instead of a name.
                                if (intervals.size() > intervalPosition + 1) {
                                    nextIntervalName = intervals.get(intervalPosition + 1).getName();
                                    ((TextView) findViewById(R.id.t_next_interval)).setText(getString(R.string.next_interval) + " " + nextIntervalName);
                                } else {
                                    ((TextView) findViewById(R.id.t_next_interval)).setText(getString(R.string.next_interval) + " " + getString(R.string.finish));
                                }
                            } else {
                                // A warning entry keeps the current interval and plays its own
                                // sound. A missing map key unboxes null and throws
                                // NullPointerException, which the catch swallows.
                                try {
                                    int soundId = soundMap.get(myInterval.getSound());
                                    if (soundId == Constants.COUNTDOWN_INT) {
                                        talkToMe(remainingIntervalTime - 1 + "");
                                    } else {
                                        playSound(soundId);
                                    }
                                } catch (Exception e) {
                                    // ignored
                                }
                            }
                        } else {
                            // An ordinary second plays the current interval's tick sound or speaks
                            // the countdown. It also vibrates with the tick pattern, even when no
                            // sound is found.
                            try {
                                int soundId = soundMap.get(intervalSound);
                                if (soundId == Constants.COUNTDOWN_INT) {
                                    talkToMe(remainingIntervalTime - 1 + "");
                                } else {
                                    playSound(soundId);
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                            vibrate(vibrateTick);
                        }
                    }
                    // Runs on every whole-second change, whether or not an entry fired.
                    remainingIntervalTime--;

                    updateTime(remainingIntervalTime);
                    // update total interval burn calculation
                    if (intervalDifficulty < 3.5f) {
                        secondsRest++;
                    } else {
                        secondsWorkout++;
                    }

                    if (intervalTimeTV != null)
                        intervalTimeTV.setText(Utils.formatTime(remainingIntervalTime));
                }
            }

            @Override
            public void onFinish() {
                if (intervalTimeTV != null)
                    intervalTimeTV.setText(Utils.formatTime(0));
                playSound(Constants.SOUND_FINISHED_ID);
                vibrate(vibrateFinish);
                showEndOfTrainingDialog();
            }
        }.start();
    }

    /**
     * Redraws the interval time, position, title and total from the fields. It is used before each
     * timer start and after loading.
     */
    private void setUpTextViews() {
        if (intervalTimeTV != null)
            intervalTimeTV.setText(Utils.formatTime(remainingIntervalTime));
        ((TextView) findViewById(R.id.t_actual_interval)).setText((intervalPosition + 1) + "");
        changeTitle(intervalName, intervalColor);
        if (remainingTimeTV != null)
            remainingTimeTV.setText(Utils.formatTime(remainingTotal));
    }

    /**
     * Confirms stopping. OK saves the statistic and stops the timer and speech, then shows an
     * interstitial unless Award.isAwarded is true. Cancel leaves the run as it is.
     */
    private void showStopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sure);
        builder.setMessage(R.string.workout_end);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finishTraining();
                if (!Award.isAwarded(ExerciseActivity.this, true))
                    Ads.displayInterstitial(ExerciseActivity.this);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        Dialog dialog = builder.create();
        // Skips showing the dialog when the activity is already finishing.
        if(!isFinishing())
            dialog.show();
    }

    /**
     * Saves a statistic for the time counted so far, then cancels the static timer and shuts down
     * speech.
     */
    private void finishTraining() {
        if (workout == null)
            workout = DB.getWorkout(this, workoutID);

        // persist statistic
        if (workout != null) {
            // Scales the workout's calories by the fraction completed. For example, 600 of 1200
            // seconds on a 200 kcal workout gives 100. The cast to float keeps the division
            // fractional.
            float burnedKcal = (float) (secondsWorkout + secondsRest) / workout.getTotal() * workout.getKcal();
            Statistic statistic = new Statistic(0L, workout.getName(), System.currentTimeMillis()
                    , secondsWorkout, secondsRest, (secondsWorkout + secondsRest), ((int) burnedKcal), "");
            DB.insertStatistic(this, statistic);
        }

        // The countdown ends with the workout, and the static timer is cleared.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * Jumps to the start of the next real interval, passing over warning entries. If none follows,
     * nothing changes.
     */
    private void nextInterval() {
        // skip the rest of this interval
        // set secondsElapsed and nextSecond to (interval + 1) position
        int cnt = countdownPosition + 1;
        while (cnt < countDownIntervals.size()) {
            CountDownInterval cdiNew = countDownIntervals.get(cnt);
            if (cdiNew.isOneTimeTickSound()) {
                // do not look for the timer if this is one time tick
                cnt++;
                continue;
            }
            // State is placed one second before the target entry, and the timer is restarted. For
            // example, with a warning at 55 and an interval at 60, secondsElapsed becomes 59 and
            // nextSecond 60, so the next whole-second change fires the interval switch.
            if (cdiNew.getSecond() != -1) {
                countDownTimer.cancel();
                secondsElapsed = cdiNew.getSecond() - 1; // -1 since the second will be incremented next time (in the onTick method)
                nextSecond = cdiNew.getSecond();
                countdownPosition = cnt - 1; // the skipped warnings too, so the next transition lands on cnt
                remainingTotal = workout.getTotal() - secondsElapsed; // update the remaining seconds (total)
                startCountDownTimer(remainingTotal);
            }
            break;
        }
    }

    /**
     * Sets up the two knobs as locked, colored displays. In layouts with the small dial, the inner
     * knob takes that dial's layout params with a margin converted from dp to pixels. It then sets
     * the angles from the interval time.
     */
    private void initKnobs() {
        jogViewInner = ((RotaryKnobView) findViewById(R.id.jogViewInner));
        jogViewInner.setImageResource(android.R.color.transparent);
        jogViewInner.setColors(this, R.attr.color_img_tint, R.attr.background_color, R.attr.background_color);
        jogViewInner.setLocked(true);

        jogViewOuter = ((RotaryKnobView) findViewById(R.id.jogViewOuter));
        jogViewOuter.setImageResource(android.R.color.transparent);
        jogViewOuter.setColors(this, R.attr.colorAccent, R.attr.transparent, R.attr.transparent);
        jogViewOuter.setLocked(true);

        ImageView foreground = ((ImageView) findViewById(R.id.dialSmall));
        if (foreground != null) {
            foreground.setImageResource(R.drawable.jog_back3);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) foreground.getLayoutParams();
            Resources r = getResources();
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , getResources().getInteger(R.integer.innerCircleMargin), r.getDisplayMetrics());
            params.setMargins(margin, margin, margin, margin);
            jogViewInner.setLayoutParams(params);
        }

        // Splits the interval seconds for the precise dials. For example, 125 gives 2 minutes and
        // 5 seconds.
        minutes = remainingIntervalTime / 60;
        seconds = remainingIntervalTime % 60;
        setAngles();
    }

    /**
     * In precise mode, the inner knob shows minutes and the outer knob shows seconds, each out of
     * 60. Otherwise the inner knob shows the workout total left and the outer knob the current
     * interval left, each passed with its maximum to Utils.getAngle.
     */
    private void setAngles() {
        if (minutes != -1) {
            if (isPreciseAnalog) {
                jogViewInner.setAngle(Utils.getAngle(minutes, 60));
            } else {
                if (jogViewInner != null && workout != null)
                    jogViewInner.setAngle(Utils.getAngle(remainingTotal, workout.getTotal()));
            }
            jogViewInner.invalidate();
        }

        if (seconds != -1) {
            if (isPreciseAnalog) {
                jogViewOuter.setAngle(Utils.getAngle(seconds, 60));
            } else {
                if (jogViewInner != null && workout != null)
                    jogViewOuter.setAngle(Utils.getAngle(remainingIntervalTime, intervals.get(intervalPosition).getTotal()));
            }

            jogViewOuter.invalidate();
        }
    }

    /**
     * Converts the difficulty index to a color resource and paints the title background. An index
     * past the end of the table keeps the current background, but the name is always set.
     */
    private void changeTitle(String name, int color) {
        if (color < Constants.COLORS_DIFFICULTY.length) {
            color = Constants.COLORS_DIFFICULTY[color];
            color = getResources().getColor(color);
            findViewById(R.id.t_current_interval).setBackgroundColor(color);
        }
        ((TextView) findViewById(R.id.t_current_interval)).setText(name);
    }

    /**
     * Returns the second of the entry after countdownPosition, or -1 when there is none. Any
     * exception, such as a list that is not built yet, also yields -1.
     */
    private int getNextSecond() {
        int ret = -1;
        try {
            ret = countdownPosition + 1 < countDownIntervals.size() ?
                    countDownIntervals.get(countdownPosition + 1).getSecond() : -1;
        } catch (Exception e) {
            // ignored
        }
        return ret;
    }

    /**
     * Speaks only when the engine is idle, replacing any queued speech. With speech disabled, it
     * plays the next-round sound if sounds are on. It vibrates with the next-round pattern in
     * every case.
     */
    private void talkToMe(String what) {
        if (ttsEnabled) {
            if (tts != null) {
                if (!tts.isSpeaking())
                    tts.speak(what, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            if (playSounds)
                playSound(Constants.SOUND_NEXT_ROUND_ID);
        }
        vibrate(vibrateNextRound);
    }

    /**
     * When sounds are off, the silence sound is played in place of the requested one.
     */
    private void playSound(int sound) {
        if (playSounds) {
            if (soundManager != null) soundManager.playSound(sound);
        } else {
            if (soundManager != null)
                soundManager.playSound(Constants.SOUND_SILENCE);
        }
    }

    /**
     * A repeat index of -1 plays the pattern once.
     */
    private void vibrate(long[] pattern) {
        if (vibrate) {
            if (vibrator != null && pattern != null)
                vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Recomputes the minutes and seconds of the interval time, then redraws the knobs.
     */
    private void updateTime(int second) {
        minutes = second / 60;
        seconds = second % 60;
        setAngles();
    }

    /**
     * Stops the timer and shows a dialog that cannot be cancelled, so OK, which saves the
     * statistic, is the only way out. The free build without a promo unlock shows a different
     * message.
     */
    private void showEndOfTrainingDialog() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.congratulations);
        int message = R.string.finish_text;

        if (getResources().getBoolean(R.bool.free_version) && !Prefs.isUnlockedViaPromo(this))
            message = R.string.finish_text_ad;
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finishTraining();
                if (!Award.isAwarded(ExerciseActivity.this, true))
                    Ads.displayInterstitial(ExerciseActivity.this);
            }
        }).setCancelable(false);
        Dialog myDialog = builder.create();
        if (!isFinishing())
            myDialog.show();
    }

    /**
     * Runs on every return to the foreground. It rebinds views and controls, and fills
     * remainingTotal from the workout while it is still -1.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (intervals != null)
            ((TextView) findViewById(R.id.t_total_intervals)).setText(intervals.size() + "");

        intervalTimeTV = ((TextView) findViewById(R.id.t_interval_time));
        remainingTimeTV = ((TextView) findViewById(R.id.t_remaining_time));

        if (remainingTotal == -1) {
            remainingTotal = workout.getTotal();
            if (remainingTimeTV != null)
                remainingTimeTV.setText(Utils.formatTime(remainingTotal));
        }

        initButtons();
        initSoundsAndVibrations();
        initKnobs(); // it sets the angles from the interval/workout
        setUpTextViews();

        // Removes the notification that onStop shows.
        Notif.clearNotification(this);
    }

    /**
     * Shows a persistent notification while the activity is hidden. When pause-on-leave is
     * enabled, setting isPaused to false first makes pause() always end paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Notif.showPersistentNofitication(this);
        if (Prefs.isPauseOnLeaveEnabled(this)) {
            isPaused = false;
            pause();
        }
    }

    /**
     * Each key here is read back in init.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("workout.id", workoutID);
        outState.putInt(".interval.id", intervalPosition);
        outState.putInt(".remaining", remainingTotal);
        outState.putInt(".interval.position", intervalPosition);
        outState.putInt(".seconds.elapsed", secondsElapsed);
        outState.putInt(".remaining.interval.time", remainingIntervalTime);
        outState.putInt(".countdown.position", countdownPosition);
        outState.putInt(".next_second", nextSecond);
        outState.putInt(".SECONDS.workout", secondsWorkout);
        outState.putInt(".SECONDS.rest", secondsRest);
        outState.putString(".interval.sound", intervalSound);
        outState.putString(".interval.name", intervalName);
        outState.putInt(".interval.color", intervalColor);
        outState.putFloat(".difficulty", intervalDifficulty);
        outState.putBoolean(".is.paused", isPaused);
        outState.putString(".next.interval", nextIntervalName);
    }

    /**
     * Sets fresh-run state from the first interval and the first countdown entry, and announces
     * the first interval. It needs countDownIntervals to be built already. With no intervals or no
     * workout, it goes straight to the end dialog.
     */
    private void initCountDownValues() {
        if (intervals == null || intervals.size() == 0 || workout == null) {
            showEndOfTrainingDialog();
            return;
        }
        remainingIntervalTime = intervals.get(0).getTotal();
        remainingTotal = workout.getTotal();
        countdownPosition = 0;
        intervalPosition = 0;

        // With countdownPosition at 0, this is the second of entry 1, the first point after the
        // start.
        nextSecond = getNextSecond();
        intervalSound = countDownIntervals.get(0).getSound();
        intervalName = countDownIntervals.get(0).getName();
        intervalColor = countDownIntervals.get(0).getColor();
        intervalDifficulty = countDownIntervals.get(0).getDifficulty();
        if (intervals.size() > 1) {
            nextIntervalName = intervals.get(1).getName();
            ((TextView) findViewById(R.id.t_next_interval)).setText(getString(R.string.next_interval) + " " + nextIntervalName);
        } else {
            ((TextView) findViewById(R.id.t_next_interval)).setText(getString(R.string.next_interval) + " " + getString(R.string.finish));
        }

        talkToMe(intervalName);
    }

    /**
     * Builds the countdown entries and registers their sounds off the UI thread. onPostExecute
     * then starts or resumes the run.
     */
    private class InitSoundsAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The variable second holds the elapsed second at which the current interval starts.
            // The last* values describe the previous interval, which a start warning belongs to.
            int second = 0;
            String lastName = "";
            int lastDifficulty = R.color.difficulty_0;
            float lastInterDifficulty = 1.5f;
            int soundID = 3;
            countDownIntervals = new ArrayList<>();
            // If onCreate could not load the intervals, they are loaded here. A failure is
            // reported through a toast posted to the UI thread.
            if (intervals == null) {
                if (workout == null)
                    workout = DB.getWorkout(ExerciseActivity.this, workoutID);
                if (workout != null) {
                    intervals = workout.getIndividualIntervals(ExerciseActivity.this);
                } else {
                    ExerciseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ExerciseActivity.this, R.string.unable_to_parse, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            if (intervals != null) {
                for (IndividualInterval ii : intervals) {
                    // add new warning interval if provided
                    if (ii.getWarn_start_secs() > 0) {
                        // A start warning fires inside the previous interval, so it carries that
                        // interval's name and colors. The first interval starts at 0, so its
                        // warning is negative and never added.
                        int warn = second - ii.getWarn_start_secs();
                        if (warn > 0) {
                            countDownIntervals.add(new CountDownInterval(warn, lastName, ii.getWarn_start_sound(), lastDifficulty, lastInterDifficulty, true));
                            soundID = addSoundToSoundMap(soundID, ii.getWarn_start_sound());
                        }
                    }

                    // The interval's own entry at its start second, carrying its tick sound.
                    countDownIntervals.add(new CountDownInterval(second, ii.getName(), ii.getTick_sound(), ii.getColor(), ii.getDifficulty(), false));
                    soundID = addSoundToSoundMap(soundID, ii.getTick_sound());

                    // add warning before end of interval if provided
                    if (ii.getWarn_end_secs() > 0 && ii.getWarn_end_secs() < ii.getTotal()) {
                        // An end warning fires warn_end_secs before the interval ends. For
                        // example, start 30, total 20 and warning 5 give second 45.
                        int warn = second + ii.getTotal() - ii.getWarn_end_secs();
                        if (warn != second) {
                            countDownIntervals.add(new CountDownInterval(warn, ii.getName(), ii.getWarn_end_sound(), ii.getColor(), ii.getDifficulty(), true));
                            soundID = addSoundToSoundMap(soundID, ii.getWarn_end_sound());
                        }
                    }

                    // The literal speech marker is not a sound to register. onTick checks for it
                    // directly.
                    if (!Constants.COUNTDOWN_IDENTIFIER.equals(ii.getStart_sound()))
                        soundID = addSoundToSoundMap(soundID, ii.getStart_sound());

                    lastName = ii.getName();
                    lastInterDifficulty = ii.getDifficulty();
                    lastDifficulty = ii.getColor();
                    second += ii.getTotal();
                }

                // sort by second and keep only the first interval for each second
                Collections.sort(countDownIntervals, new TrainingComparators.BySecondAsc());
                int prevSecond = -1;
                ArrayList<CountDownInterval> newList = new ArrayList<>();
                for (CountDownInterval inter : countDownIntervals) {
                    if (prevSecond != inter.getSecond()) {
                        newList.add(inter);
                    }
                    prevSecond = inter.getSecond();
                }
                countDownIntervals = newList;
            }
            return null;
        }

        /**
         * Hides the loading views. If nextSecond is still 0, the run is new and gets its initial
         * values. A restored run keeps its saved position.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.t_progress).setVisibility(View.GONE);
            if (nextSecond == 0) {
                initCountDownValues();
            }
            setUpTextViews();
            // Does not start while paused. A timer kept from an earlier instance is cancelled and
            // replaced by one that drives this instance.
            if (!isPaused) {
                startCountDownTimer(remainingTotal);
            }
        }
    }

    /**
     * Registers the given sound in soundMap under a new soundID, unless it is already there.
     * A numeric sound is an index into the raw sounds array (TTS countdown is mapped to -301),
     * any other value is treated as a sound path.
     * @param soundID       new soundID
     * @param tickSound     the sound to add
     * @return              soundID+1 if new sound was added, soundID otherwise.
     */
    private int addSoundToSoundMap(int soundID, String tickSound) {
        int retVal = soundID;
        try {
            // A non-numeric string throws here and is treated as a sound path in the catch.
            int pos = Integer.parseInt(tickSound);

            CharSequence sound = soundsRaws.getText(pos);
            // The speech marker maps to COUNTDOWN_INT and uses no SoundManager id, so soundID is
            // not advanced.
            if (Constants.COUNTDOWN_IDENTIFIER.equals(sound)) {
                if (!soundMap.containsKey(tickSound))
                    soundMap.put(tickSound, Constants.COUNTDOWN_INT);
            } else {
                if (!soundMap.containsKey(tickSound)) {
                    // R.raw.tick is used when the array entry is not a resource.
                    soundManager.addSound(soundID, soundsRaws.getResourceId(pos, R.raw.tick));
                    soundMap.put(tickSound, soundID);
                    retVal++;
                }
            }
        } catch (Exception e) {
            // Reached on any exception in the numeric branch. The string itself is registered as a
            // sound path.
            if (!soundMap.containsKey(tickSound)) {
                soundManager.addSound(soundID, tickSound);
                soundMap.put(tickSound, soundID);
                retVal++;
            }
        }
        return retVal;
    }

    /**
     * Releases the TTS engine and the notification. It unregisters the call listener only while
     * the static flag shows a listener is registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        Notif.clearNotification(this);
        if (shouldListenForCall && isListeningForCall) {
            manager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            isListeningForCall = false;
        }
    }

    /**
     * Back opens the stop confirmation instead of leaving the workout.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showStopDialog();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * UTILITY CODE TTS
     */
    private TextToSpeech tts;

    /**
     * Each toggle saves its preference and updates the flag that playSound, talkToMe or vibrate
     * reads.
     */
    CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.switch_sounds:
                    Prefs.setSoundAllowed(ExerciseActivity.this, isChecked);
                    playSounds = isChecked;
                    break;
                case R.id.switch_tts:
                    Prefs.setTextToSpeechEnabled(ExerciseActivity.this, isChecked);
                    ttsEnabled = isChecked;
                    break;
                case R.id.switch_vibration:
                    Prefs.setVibrateAllowed(ExerciseActivity.this, isChecked);
                    vibrate = isChecked;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On success, speaks the current interval name. On failure, tts becomes null, so talkToMe
     * speaks nothing and only vibrates.
     */
    TextToSpeech.OnInitListener onTTSInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                talkToMe(intervalName);
            } else {
                tts = null;
                Log.w("skhalmiitimer", "Failed to initialize TTS engine.");
            }
        }
    };

    /**
     * Returns the sounds array text at a numeric index, or null when the string is not a number.
     */
    public CharSequence getStringIdentifier(String id) {
        CharSequence text = null;
        try {
            int pos = Integer.parseInt(id);
            text = soundsRaws.getText(pos);
        } catch (NumberFormatException e) {
            // silently ignore exception
        }
        return text;
    }
}
