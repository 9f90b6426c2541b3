/*
 * Edits one interval workout made of a preparation, workout, rest and cooldown interval, each with
 * a length, a difficulty, four sounds and a description, and writes it to the database.
 * restoreState fills the fields from a saved Bundle, from DB.getWorkout when a workout.id argument
 * is given, or from defaults, and onViewCreated then copies them into the form. Dialogs for times,
 * per-round changes, difficulties, round names and sounds write straight into those fields, while
 * text edits schedule recalculateTotal through the Handler. saveWorkout rebuilds four Interval
 * objects from the fields and either inserts a new Workout or updates the loaded one, after which
 * the host list or ExerciseActivity is told.
 */
package sk.dorvaro.itimer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UnknownFormatConversionException;

import sk.dorvaro.itimer.ExerciseActivity;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.adapters.DifficultyAdapter;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Constants;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Difficulty;
import sk.dorvaro.itimer.objects.Interval;
import sk.dorvaro.itimer.objects.IntervalName;
import sk.dorvaro.itimer.objects.IntervalSound;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.objects.WorkoutStats;
import sk.dorvaro.itimer.sounds.SoundsDialog;

/**
 * Keeps the whole edit state in its own fields. The sound arrays below are indexed by slot 0 to 3,
 * and the code uses that index both as the preparation, workout, rest, cooldown order of
 * soundClickListener and saveWorkout and as the value of Interval.getIntervalType in
 * setUpInterval.
 */
public class WorkoutAddFragment extends Fragment {

    /**
     * Message code posted by textWatcher and handled by handler to rerun recalculateTotal.
     */
    private static final int MSG_RECALCULATE = 111;
    /**
     * When set, recalculateTotal leaves out the last round's rest. The flag is stored with the
     * workout and passed to WorkoutStats.computeStats, and the user edits it through the switch in
     * the dynamic dialog.
     */
    boolean disableLastRest;
    /**
     * Workout being edited, or null for a new one; saveWorkout inserts when null and updates
     * otherwise. Being static, it is shared by every instance of this fragment and is not written
     * to the saved-state Bundle, so after re-creation it keeps whatever the last instance left in
     * it.
     */
    private static Workout mWorkout;
    /**
     * Lengths of the four intervals in seconds, set by the time picker dialog or by setUpInterval
     * and shown in the form through Utils.formatTime.
     */
    private int secondsPreparation;
    private int secondsWorkout;
    private int secondsRest;
    private int secondsCooldown;
    /**
     * The round count is refreshed from the rounds form field on each recalculateTotal run.
     * repeats is the number of extra passes, so the whole total is multiplied by repeats + 1.
     */
    private int rounds;
    private int repeats;
    /**
     * Total length in seconds as last computed by recalculateTotal; saveWorkout refuses to save
     * while it is 0.
     */
    int totalTime;
    /**
     * Seconds added to the workout and rest lengths for each later round, where a negative value
     * shortens them; round i lasts base + diff * i.
     */
    private int secondsDiffWorkout;
    private int secondsDiffRest;
    /**
     * Root of the fragment layout, assigned in onViewCreated; the local variable of the same name
     * in onCreateView shadows it and does not set it.
     */
    private View rootView;
    /**
     * Content view of the open sounds dialog, kept so that onActivityResult can update its spinner
     * and label when a picked file comes back; it is set to null once that dialog closes through a
     * button.
     */
    private View dialogView;

    /**
     * Spinner position of each interval's chosen difficulty in the difficulties list; initSpinners
     * selects these positions and skips a value of -1.
     */
    private int positionPreparation;
    private int positionWorkout;
    private int positionRest;
    private int positionCooldown;

    /**
     * Difficulty value of each interval. It chooses the default tick sound and is stored with each
     * Interval on save.
     */
    private float difficultyPreparation;
    private float difficultyWorkout;
    private float difficultyRest;
    private float difficultyCooldown;
    /**
     * Colour of each interval's chosen difficulty, set together with the position and kept in the
     * saved state.
     */
    private int colorPreparation;
    private int colorWorkout;
    private int colorRest;
    private int colorCooldown;
    /**
     * Difficulty list built by initSpinners from three parallel resource arrays. spinnerListener
     * reads it by spinner position, so it must exist before any difficulty spinner reports a
     * selection.
     */
    private ArrayList<Difficulty> difficulties;
    /**
     * Speech engine used only to speak the countdown entry when it is picked in a sound spinner.
     * It is set to null if initialisation fails and is released in onDestroy.
     */
    private TextToSpeech tts;


    /**
     * One flag per sound spinner. A Spinner reports its initial selection through onItemSelected
     * once it is laid out, and these flags make onSoundSelected ignore that first call, so opening
     * the dialog neither overwrites a pending sound nor plays it. showChangeSoundsDialog sets all
     * four back to true.
     */
    private boolean firstRunForTick = true;
    private boolean firstRunForWarnStart = true;
    private boolean firstRunForWarnEnd = true;
    private boolean firstRunForStartSound = true;

    /**
     * Custom names per round, keyed by the zero-based round index. They are filled by the
     * difficulty dialog or from a loaded workout and read by prepareNamesForInterval, which falls
     * back to the description plus the round number for any missing key.
     */
    private HashMap<Integer, String> workoutNames;
    private HashMap<Integer, String> restNames;

    /**
     * Host callback, set in onAttach only when the activity implements it; it stays null
     * otherwise, and saving then notifies nobody.
     */
    private RefreshListInterface refreshListInterface;
    /**
     * Raw sound resource IDs matched by position with the sounds_names entries shown in the sound
     * spinners; onSoundSelected looks up the preview sound at the selected position.
     */
    private TypedArray soundsRaws;

    /**
     * Slot (0 to 3) whose sounds dialog is open or was last opened. The spinner listener and
     * assignSound write into this index of the Temp arrays, so it must be set before the dialog is
     * shown.
     */
    private int intervalID = 0;
    /**
     * Committed sounds per slot. A value that parses as an integer is a position in the
     * sounds_names list, and any other value is a file path from the ringtone picker. An empty
     * tick sound is replaced by a difficulty default in setDefaultSoundsByDifficulty or
     * repairTickSounds.
     */
    private String[] soundTick = {"", "", "", ""};
    private String[] soundWarnStart = {"27", "27", "27", "27"};
    private String[] soundWarnEnd = {"28", "28", "28", "28"};
    private String[] soundStartInterval = {"33", "33", "33", "33"};
    /**
     * Seconds settings of the start and end warnings per slot, written only when the sounds dialog
     * is confirmed or reset.
     */
    private int[] secondsWarnStart = {0, 0, 0, 0};
    private int[] secondsWarnEnd = {0, 0, 0, 0};

    /**
     * Pending values edited in the sounds dialog, copied from the arrays above each time it opens.
     * OK replaces the arrays above with these; Cancel leaves them as they were.
     */
    private String[] soundTickTemp = {"", "", "", ""};
    private String[] soundWarnStartTemp = {"27", "27", "27", "27"};
    private String[] soundWarnEndTemp = {"28", "28", "28", "28"};
    private String[] soundStartIntervalTemp = {"33", "33", "33", "33"};

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is only returned here; onViewCreated stores it in the rootView field.
        View rootView = inflater.inflate(R.layout.fragment_workout_add, container, false);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.add_intervals);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs before any view exists, because onViewCreated and initEditTexts then read the
        // restored fields to fill the form.
        restoreState(savedInstanceState);

        // The TypedArray is kept for the fragment's lifetime because onSoundSelected reads it on
        // each selection.
        soundsRaws = getResources().obtainTypedArray(R.array.sounds_raws);
        // onInitListener reports later and asynchronously; until it runs, tts is non-null even if
        // the engine then fails.
        tts = new TextToSpeech(getContext(), onInitListener);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Set first, because initSoundButtonsListener and recalculateTotal reach the form through
        // rootView.
        rootView = view;
        // initialize views
        initEditTexts(view);
        initSoundButtonsListener();
        // The watchers are attached only after the fields get their text, so filling them
        // schedules no recalculation; this call shows the initial total directly.
        recalculateTotal();
    }

    /**
     * Fills the form from the fields. The workout name and the descriptions come from mWorkout and
     * are filled only when editing. Times and rounds always come from the fields, which are 0 for
     * a new workout.
     */
    private void initEditTexts(View view) {
        if (mWorkout != null) {
            ((EditText) view.findViewById(R.id.e_workout_name)).setText(mWorkout.getName());
            // Descriptions are placed by interval type, so a workout holding more than one
            // interval of a type shows the last one's name.
            for (Interval interval : mWorkout.getIntervals()) {
                switch (interval.getIntervalType()) {
                    case Interval.TYPE_PREPARATION:
                        ((EditText) view.findViewById(R.id.e_preparation_desc)).setText(interval.getGeneralName());
                        break;
                    case Interval.TYPE_WORKOUT:
                        ((EditText) view.findViewById(R.id.e_workout_desc)).setText(interval.getGeneralName());
                        break;
                    case Interval.TYPE_REST:
                        ((EditText) view.findViewById(R.id.e_rest_desc)).setText(interval.getGeneralName());
                        break;
                    case Interval.TYPE_COOLDOWN:
                        ((EditText) view.findViewById(R.id.e_cooldown_desc)).setText(interval.getGeneralName());
                        break;
                }
            }
        }
        ((EditText) view.findViewById(R.id.e_preparation)).setText(Utils.formatTime(secondsPreparation));
        ((EditText) view.findViewById(R.id.e_workout)).setText(Utils.formatTime(secondsWorkout));
        ((EditText) view.findViewById(R.id.e_rest)).setText(Utils.formatTime(secondsRest));
        ((EditText) view.findViewById(R.id.e_cooldown)).setText(Utils.formatTime(secondsCooldown));
        ((EditText) view.findViewById(R.id.e_rounds)).setText("" + rounds);

        ((EditText) view.findViewById(R.id.e_preparation)).setOnTouchListener(onTouchListener);
        ((EditText) view.findViewById(R.id.e_workout)).setOnTouchListener(onTouchListener);
        ((EditText) view.findViewById(R.id.e_rest)).setOnTouchListener(onTouchListener);
        ((EditText) view.findViewById(R.id.e_cooldown)).setOnTouchListener(onTouchListener);

        ((EditText) view.findViewById(R.id.e_preparation)).addTextChangedListener(textWatcher);
        ((EditText) view.findViewById(R.id.e_workout)).addTextChangedListener(textWatcher);
        ((EditText) view.findViewById(R.id.e_rest)).addTextChangedListener(textWatcher);
        ((EditText) view.findViewById(R.id.e_cooldown)).addTextChangedListener(textWatcher);
        ((EditText) view.findViewById(R.id.e_rounds)).addTextChangedListener(textWatcher);
    }

    /**
     * Inflates the menu whose items onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.workout_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_ok saves and, if the host implements RefreshListInterface, passes it the saved
        // row ID. An ID of -1 means nothing was saved, as happens when the total time is 0.
        switch (item.getItemId()) {
            case R.id.action_dynamic:
                showDynamicDialog();
                break;
            case R.id.action_difficulty:
                showDifficultyDialog();
                break;
            case R.id.action_ok:
                long id = saveWorkout();
                if (id != -1 && refreshListInterface != null) refreshListInterface.refreshList(id);
                break;
        }
        // The super result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Chooses one of three sources. A saved Bundle restores every field that onSaveInstanceState
     * wrote. Otherwise a workout.id argument other than -1 loads that workout and copies each
     * interval in through setUpInterval. Otherwise defaults are set for a new workout.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // These keys must match those in onSaveInstanceState; a missing numeric key reads as 0
            // and a missing array key reads as null.
            difficultyPreparation = savedInstanceState.getFloat(".difficulty.preparation");
            difficultyWorkout = savedInstanceState.getFloat(".difficulty.workout");
            difficultyRest = savedInstanceState.getFloat(".difficulty.rest");
            difficultyCooldown = savedInstanceState.getFloat(".difficulty.cooldown");
            positionPreparation = savedInstanceState.getInt(".POSITION.preparation");
            positionWorkout = savedInstanceState.getInt(".POSITION.workout");
            positionRest = savedInstanceState.getInt(".POSITION.rest");
            positionCooldown = savedInstanceState.getInt(".POSITION.cooldown");
            colorPreparation = savedInstanceState.getInt(".COLOR.preparation");
            colorWorkout = savedInstanceState.getInt(".COLOR.workout");
            colorRest = savedInstanceState.getInt(".COLOR.rest");
            colorCooldown = savedInstanceState.getInt(".COLOR.cooldown");
            secondsPreparation = savedInstanceState.getInt(".SECONDS.preparation");
            secondsWorkout = savedInstanceState.getInt(".SECONDS.workout");
            secondsRest = savedInstanceState.getInt(".SECONDS.rest");
            secondsCooldown = savedInstanceState.getInt(".SECONDS.cooldown");
            secondsDiffWorkout = savedInstanceState.getInt(".SECONDS.diff.workout");
            secondsDiffRest = savedInstanceState.getInt(".SECONDS.diff.rest");
            rounds = savedInstanceState.getInt(".rounds");
            repeats = savedInstanceState.getInt(".repeats");
            intervalID = savedInstanceState.getInt(".interval.id");

            // The stored arrays are restored as they are. The Temp arrays are not saved and are
            // refilled from these when the sounds dialog next opens.
            soundTick = savedInstanceState.getStringArray("tick_sound");
            secondsWarnStart = savedInstanceState.getIntArray("warn_start_secs");
            soundWarnStart = savedInstanceState.getStringArray("warn_start_sound");
            secondsWarnEnd = savedInstanceState.getIntArray("warn_end_secs");
            soundWarnEnd = savedInstanceState.getStringArray("warn_end_sound");
            soundStartInterval = savedInstanceState.getStringArray("start_interval");

            disableLastRest = savedInstanceState.getBoolean(".disable.last.rest");
            // Each names map is null if it was null when saved, and every reader checks for null.
            workoutNames = (HashMap<Integer, String>) savedInstanceState.getSerializable(".workout.names");
            restNames = (HashMap<Integer, String>) savedInstanceState.getSerializable(".rest.names");
        } else {
            if (getArguments() != null && getArguments().containsKey("workout.id") && getArguments().getLong("workout.id") != -1) {
                // mWorkout stays set from here on, so a later save updates this workout instead of
                // inserting a new one.
                mWorkout = DB.getWorkout(getContext(), getArguments().getLong("workout.id"));
                // An interval whose difficulty is not in the difficulties_values list leaves its
                // length and names at their previous values, as setUpInterval shows.
                if (mWorkout.getIntervals() != null) {
                    for (Interval interval : mWorkout.getIntervals()) {
                        setUpInterval(interval);
                    }
                }
                rounds = mWorkout.getRounds();
                repeats = mWorkout.getRepeats();
                disableLastRest = mWorkout.isDisableLastInterval();
            } else {
                // Defaults for a new workout. The positions index the difficulty spinners, and the
                // floats are used until a difficulty spinner reports a selection. Lengths, rounds
                // and repeats keep the int default of 0, so the total starts at 0.
                positionPreparation = 2;
                positionWorkout = 8;
                positionRest = 5;
                positionCooldown = 1;

                difficultyPreparation = 2.75F;
                difficultyWorkout = 9.0F;
                difficultyRest = 4.75F;
                difficultyCooldown = 2.0F;
                disableLastRest = false;

                // Cleared because mWorkout is static and may still hold a workout from an earlier
                // instance; null makes saveWorkout insert.
                mWorkout = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * Picker values shared between the listener in showTimeDialog and applyNewTimeToView;
     * setUpTime loads them from the chosen interval before the dialog opens.
     */
    int minutes;
    int seconds;

    /**
     * Opens a minute and second picker for one of the four time fields, and only OK writes the
     * result back. The change listener updates minutes and seconds as the user scrolls, and an
     * untouched picker keeps its value from setUpTime. The pickers allow 0 to 60 minutes and 0 to
     * 59 seconds, so the longest pickable time is 60 * 60 + 59 = 3659 seconds.
     */
    private void showTimeDialog(final int viewID) {
        setUpTime(viewID);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final View addDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_set_time, null);
        final NumberPicker.Formatter twoPlacesFormatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits with a zero, so 7 shows as "07".
                return String.format("%02d", value);
            }
        };
        NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // One listener serves both pickers and tells them apart by view ID.
                if (numberPicker.getId() == R.id.numberpicker_minutes) {
                    minutes = newVal;
                } else if (numberPicker.getId() == R.id.numberpicker_seconds) {
                    seconds = newVal;
                }
            }
        };

        NumberPicker minutesNP = (NumberPicker) addDialogView.findViewById(R.id.numberpicker_minutes);
        minutesNP.setMinValue(0);
        minutesNP.setMaxValue(60);
        minutesNP.setFormatter(twoPlacesFormatter);
        minutesNP.setOnValueChangedListener(onValueChangeListener);
        NumberPicker secondsNP = (NumberPicker) addDialogView.findViewById(R.id.numberpicker_seconds);
        secondsNP.setMinValue(0);
        secondsNP.setMaxValue(59);
        secondsNP.setFormatter(twoPlacesFormatter);
        secondsNP.setOnValueChangedListener(onValueChangeListener);
        if (minutes != -1) minutesNP.setValue(minutes);
        if (seconds != -1) secondsNP.setValue(seconds);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Applying the value changes the field text, which also schedules a total
                // recalculation.
                applyNewTimeToView(viewID);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setView(addDialogView)
                .create()
                .show();
    }

    /**
     * Converts the picked minutes and seconds to seconds, so 2 and 5 give 125, and writes the
     * result both to the field and to the matching length. setText fires textWatcher, but its
     * recalculation runs 500 ms later, after the switch below has stored the new length.
     */
    private void applyNewTimeToView(int viewID) {
        int time = minutes * 60 + seconds;
        ((EditText) rootView.findViewById(viewID)).setText(Utils.formatTime(time));
        switch (viewID) {
            case R.id.e_preparation:
                secondsPreparation = time;
                break;
            case R.id.e_workout:
                secondsWorkout = time;
                break;
            case R.id.e_rest:
                secondsRest = time;
                break;
            case R.id.e_cooldown:
                secondsCooldown = time;
                break;
        }

    }

    /**
     * Shows help for the dynamic settings, built from the dynamic_msg format with the current
     * workout and rest descriptions.
     */
    private void showDynamicHelpDialog(String workoutDesd, String restDesc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final View addDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_help_dynamic, null);
        ((TextView) addDialogView.findViewById(R.id.t_dynamic_desc)).setText(getString(R.string.dynamic_msg, workoutDesd, restDesc));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setTitle(R.string.dynamic)
                .setView(addDialogView)
                .create()
                .show();
    }

    /**
     * Each interval row's sound icon opens the sounds dialog, and soundClickListener picks the
     * slot by view ID.
     */
    private void initSoundButtonsListener() {
        rootView.findViewById(R.id.i_sounds_preparation).setOnClickListener(soundClickListener);
        rootView.findViewById(R.id.i_sounds_workout).setOnClickListener(soundClickListener);
        rootView.findViewById(R.id.i_sounds_rest).setOnClickListener(soundClickListener);
        rootView.findViewById(R.id.i_sounds_cooldown).setOnClickListener(soundClickListener);
    }

    /**
     * Sounds dialog for one slot. Each opening copies the committed arrays into the Temp arrays,
     * so that spinner picks and picked files work on the copies. OK stores the copies and the two
     * warning second fields, and an empty tick sound is first filled with the difficulty default.
     */
    private void showChangeSoundsDialog(final int intervalID, final float difficulty) {
        // Re-armed so that the first onItemSelected call of each newly built spinner is ignored
        // again.
        firstRunForStartSound = true;
        firstRunForWarnEnd = true;
        firstRunForWarnStart = true;
        firstRunForTick = true;
        // Cloned rather than shared, so that edits made in the dialog do not reach the committed
        // arrays before OK.
        soundTickTemp = soundTick.clone();
        soundWarnStartTemp = soundWarnStart.clone();
        soundWarnEndTemp = soundWarnEnd.clone();
        soundStartIntervalTemp = soundStartInterval.clone();

        // Must come after the clones, because it tests and fills the Temp tick entry; it also
        // fills the committed tick when that is empty too.
        setDefaultSoundsByDifficulty(difficulty);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View addDialogView = inflater.inflate(R.layout.dialog_interval_sounds, null);
        // Kept in the field for onActivityResult, which runs when the ringtone picker returns
        // while this dialog is still open.
        dialogView = addDialogView;

        final Spinner spinnerTick = (Spinner) addDialogView.findViewById(R.id.spinner_tick_sound);
        final Spinner spinnerWarnStart = (Spinner) addDialogView.findViewById(R.id.spinner_warn_start_sound);
        final Spinner spinnerWarnEnd = (Spinner) addDialogView.findViewById(R.id.spinner_warn_end_sound);
        final Spinner spinnerIntervalStart = (Spinner) addDialogView.findViewById(R.id.spinner_start_sound);
        setUpSpinners(spinnerTick, spinnerWarnStart, spinnerWarnEnd, spinnerIntervalStart);
        setUpBrowseButtons(addDialogView);

        final EditText secondsWarnStartEdit = ((EditText) addDialogView.findViewById(R.id.e_warn_start_secs));
        secondsWarnStartEdit.setText("" + secondsWarnStart[intervalID]);
        final EditText secondsWarnEndEdit = ((EditText) addDialogView.findViewById(R.id.e_warn_end_secs));
        secondsWarnEndEdit.setText("" + secondsWarnEnd[intervalID]);

        final TextView tickText = ((TextView) addDialogView.findViewById(R.id.t_tick_sound));
        final TextView warnStartText = ((TextView) addDialogView.findViewById(R.id.t_warn_start_sound));
        final TextView warnEndText = ((TextView) addDialogView.findViewById(R.id.t_warn_end_sound));
        final TextView startIntervalText = ((TextView) addDialogView.findViewById(R.id.t_start_sound));

        // The initial display reads the committed arrays. At this point they equal the Temp
        // copies, since any default tick was written to both.
        setUpSound(spinnerTick, tickText, soundTick[intervalID]);
        setUpSound(spinnerWarnStart, warnStartText, soundWarnStart[intervalID]);
        setUpSound(spinnerWarnEnd, warnEndText, soundWarnEnd[intervalID]);
        setUpSound(spinnerIntervalStart, startIntervalText, soundStartInterval[intervalID]);

        secondsWarnStartEdit.setText("" + secondsWarnStart[intervalID]);
        secondsWarnEndEdit.setText("" + secondsWarnEnd[intervalID]);

        // Reset restores the slot's defaults and redraws the dialog from the Temp arrays and the
        // warning seconds.
        addDialogView.findViewById(R.id.b_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSounds(difficulty);
                setDefaultSoundsByDifficulty(difficulty);
                refreshDialogGUI(spinnerTick, spinnerWarnStart, spinnerWarnEnd, spinnerIntervalStart, secondsWarnStartEdit, secondsWarnEndEdit, tickText, warnStartText, warnEndText, startIntervalText);
            }
        });

        builder.setView(addDialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialogView = null;
                        // The warning seconds are read only here, so values typed in those fields
                        // are lost on Cancel.
                        secondsWarnStart[intervalID] = SoundsDialog.getNumberOrZero(secondsWarnStartEdit);
                        secondsWarnEnd[intervalID] = SoundsDialog.getNumberOrZero(secondsWarnEndEdit);
                        // Assigns the Temp arrays themselves, so both fields refer to the same
                        // arrays until the next opening clones them again.
                        soundTick = soundTickTemp;
                        soundWarnStart = soundWarnStartTemp;
                        soundWarnEnd = soundWarnEndTemp;
                        soundStartInterval = soundStartIntervalTemp;
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialogView = null;
                    }
                });
        builder.setTitle(R.string.sounds);

        builder.create().show();
    }

    /**
     * Fills the slot's pending tick with the default for the given difficulty when it is empty,
     * and copies it to the committed tick only if that is empty as well. Non-empty values are left
     * alone, and the pending tick is returned whether or not it changed.
     */
    public String setDefaultSoundsByDifficulty(float difficulty) {
        if ("".equals(soundTickTemp[intervalID])) {
            soundTickTemp[intervalID] = Constants.getDefaultSoundForDifficulty(difficulty);
            if("".equals(soundTick[intervalID])) {
                soundTick[intervalID] = soundTickTemp[intervalID];
            }
        }
        return soundTickTemp[intervalID];
    }

    /**
     * Builds four separate adapters over the same sounds_names list, one per spinner. All four
     * spinners share onSoundSelected, which tells them apart by view ID.
     */
    private void setUpSpinners(Spinner spinnerTick, Spinner spinnerWarnStart, Spinner spinnerWarnEnd, Spinner spinnerIntervalStart) {
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getContext(),
                R.array.sounds_names, R.layout.sound_list_item);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getContext(),
                R.array.sounds_names, R.layout.sound_list_item);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(getContext(),
                R.array.sounds_names, R.layout.sound_list_item);

        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(getContext(),
                R.array.sounds_names, R.layout.sound_list_item);

        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTick.setAdapter(adapter1);
        spinnerWarnStart.setAdapter(adapter2);
        spinnerWarnEnd.setAdapter(adapter3);
        spinnerIntervalStart.setAdapter(adapter4);

        spinnerTick.setOnItemSelectedListener(onSoundSelected);
        spinnerWarnStart.setOnItemSelectedListener(onSoundSelected);
        spinnerWarnEnd.setOnItemSelectedListener(onSoundSelected);
        spinnerIntervalStart.setOnItemSelectedListener(onSoundSelected);
    }

    /**
     * Each browse button opens the ringtone picker. browseClickListener turns the button into a
     * request code, and assignSound maps that code back to a sound kind.
     */
    private void setUpBrowseButtons(View addDialogView) {
        addDialogView.findViewById(R.id.b_tick_sound).setOnClickListener(browseClickListener);
        addDialogView.findViewById(R.id.b_start_sound).setOnClickListener(browseClickListener);
        addDialogView.findViewById(R.id.b_warn_start_sound).setOnClickListener(browseClickListener);
        addDialogView.findViewById(R.id.b_warn_end_sound).setOnClickListener(browseClickListener);
    }

    /**
     * A sound that parses as an integer is shown as that spinner position. For any other value
     * Integer.parseInt throws, and the catch shows the name from SoundsDialog.stripName in the
     * text view with the spinner hidden.
     */
    private void setUpSound(Spinner spinner, TextView textView, String sound) {
        try {
            spinner.setSelection(Integer.parseInt(sound));
            spinner.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.w("skhalmiitimer", "couldn't set up spinner" + e.getMessage());
            textView.setText(SoundsDialog.stripName(sound));
            spinner.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the slot's defaults: the tick sound from the difficulty, the other three sounds to
     * their fixed list positions and both warnings to 0 seconds. It writes both the committed and
     * the Temp arrays, so a reset stays in effect even if the dialog is then cancelled.
     */
    private void resetSounds(float difficulty) {
        // Emptied first so that setDefaultSoundsByDifficulty replaces it with the difficulty
        // default.
        soundTickTemp[intervalID] = "";
        setDefaultSoundsByDifficulty(difficulty);
        soundTick[intervalID] = soundTickTemp[intervalID];

        soundWarnStart[intervalID] = soundWarnStartTemp[intervalID] = "27";
        soundWarnEnd[intervalID] = soundWarnEndTemp[intervalID] = "28";
        soundStartInterval[intervalID] = soundStartIntervalTemp[intervalID] = "33";
        secondsWarnStart[intervalID] = 0;
        secondsWarnEnd[intervalID] = 0;
    }

    /**
     * Redraws the dialog from the Temp sounds. The warning seconds come from the committed arrays,
     * which resetSounds has just set to 0.
     */
    private void refreshDialogGUI(Spinner spinnerTick, Spinner spinnerWarnStart, Spinner spinnerWarnEnd, Spinner spinnerStartSound, EditText secondsWarnStartEdit, EditText secondsWarnEndEdit, TextView tickText, TextView warnStartText, TextView warnEndText, TextView startIntervalText) {
        setUpSound(spinnerTick, tickText, soundTickTemp[intervalID]);
        setUpSound(spinnerWarnStart, warnStartText, soundWarnStartTemp[intervalID]);
        setUpSound(spinnerWarnEnd, warnEndText, soundWarnEndTemp[intervalID]);
        setUpSound(spinnerStartSound, startIntervalText, soundStartIntervalTemp[intervalID]);
        secondsWarnStartEdit.setText("" + secondsWarnStart[intervalID]);
        secondsWarnEndEdit.setText("" + secondsWarnEnd[intervalID]);
    }

    /**
     * Handles the result of the ringtone picker started by browseClickListener. The picked URI is
     * turned into a file path. A cancelled pick, a null path or a failed conversion leaves the
     * sounds unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri song = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (song != null) {
                String ringTonePath = null;
                try {
                    ringTonePath = SoundsDialog.getRealPathFromURI(getContext(), song);
                    // Returning here skips the assignment without any message, unlike the
                    // exception path, which also shows a toast.
                    if (ringTonePath == null) return;
                } catch (Exception e) {
                    Toast.makeText(getContext(), R.string.cannot_pick_sound, Toast.LENGTH_LONG).show();
                    Log.e("skhalmiitimer", "cannot pick sound: ", e);
                    return;
                }
                File file = new File(ringTonePath);
                // Files over MAX_FILE_LENGTH (300000) bytes are not assigned; a dialog about the size
                // limit is shown instead.
                if(file.length()>Constants.MAX_FILE_LENGTH){
                    SoundsDialog.showPreferedSizeDialog(getActivity());
                } else {
                    // requestCode tells which sound of the open dialog to replace.
                    assignSound(requestCode, ringTonePath);
                }
            }
        }
    }

    /**
     * The request codes are 0 for tick, 1 for start warning, 2 for end warning and 3 for interval
     * start, as set in browseClickListener. It writes the path into the Temp array of the current
     * slot and shows its file name in the dialog, so it relies on dialogView still being the open
     * sounds dialog.
     */
    private void assignSound(int requestCode, String ringTonePath) {
        switch (requestCode) {
            case 0:
                soundTickTemp[intervalID] = ringTonePath;
                setUpSound((Spinner) dialogView.findViewById(R.id.spinner_tick_sound), (TextView) dialogView.findViewById(R.id.t_tick_sound), soundTickTemp[intervalID]);
                break;
            case 3:
                soundStartIntervalTemp[intervalID] = ringTonePath;
                setUpSound((Spinner) dialogView.findViewById(R.id.spinner_start_sound), (TextView) dialogView.findViewById(R.id.t_start_sound), soundStartIntervalTemp[intervalID]);
                break;
            case 1:
                soundWarnStartTemp[intervalID] = ringTonePath;
                setUpSound((Spinner) dialogView.findViewById(R.id.spinner_warn_start_sound), (TextView) dialogView.findViewById(R.id.t_warn_start_sound), soundWarnStartTemp[intervalID]);
                break;
            case 2:
                soundWarnEndTemp[intervalID] = ringTonePath;
                setUpSound((Spinner) dialogView.findViewById(R.id.spinner_warn_end_sound), (TextView) dialogView.findViewById(R.id.t_warn_end_sound), soundWarnEndTemp[intervalID]);
                break;
            default:
                break;
        }
    }

    /**
     * Dialog with one difficulty spinner per interval and an editable name for each workout and
     * rest round. Spinner changes go straight to the difficulty fields through spinnerListener,
     * while the names are stored only on OK.
     */
    private void showDifficultyDialog() {
        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_difficulties, null);
        // The descriptions are read from the form to build hints and headings; a description of
        // "Run" gives the hint "Run 1" for the first round.
        final String workoutDesc = ((EditText) rootView.findViewById(R.id.e_workout_desc)).getText().toString();
        final String restDesc = ((EditText) rootView.findViewById(R.id.e_rest_desc)).getText().toString();
        initSpinners(dialogView);
        final int finalRounds;
        // Rounds are read from the form text, not from the field. Text that is not a number gives
        // 0, and the dialog then shows no name rows. finalRounds exists because the OK handler
        // needs a final copy.
        int rounds;
        try {
            rounds = Integer.parseInt(((EditText) rootView.findViewById(R.id.e_rounds)).getText().toString());
        } catch (Exception e) {
            rounds = 0;
        }
        finalRounds = rounds;

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        LinearLayout workoutNamesLayout = (LinearLayout) dialogView.findViewById(R.id.placeholder_names_workout);
        LinearLayout restNamesLayout = (LinearLayout) dialogView.findViewById(R.id.placeholder_names_rest);
        for (int i = 0; i < rounds; i++) {
            View workoutInclude = layoutInflater.inflate(R.layout.include_name_of_interval, null);
            EditText name = (EditText) workoutInclude.findViewById(R.id.e_name);
            name.setHint(workoutDesc + " " + (i+1));
            // The name fields get the IDs 100 + round and 200 + round, so the OK handler can find
            // each one by round index after the layout is built.
            name.setId(i + 100);
            ((TextView) workoutInclude.findViewById(R.id.t_position)).setText(Utils.formatTwoPlaces(i + 1) + ".");
            // An existing name fills the field when the map has more entries than this index; the
            // lookup is by key i.
            if (workoutNames != null && workoutNames.size() > i) name.setText(workoutNames.get(i));
            workoutNamesLayout.addView(workoutInclude);

            View restInclude = layoutInflater.inflate(R.layout.include_name_of_interval, null);
            name = (EditText) restInclude.findViewById(R.id.e_name);
            name.setHint(restDesc + " " + (i+1));
            name.setId(i + 200);
            ((TextView) restInclude.findViewById(R.id.t_position)).setText(Utils.formatTwoPlaces(i + 1) + ".");
            if (restNames != null && restNames.size() > i) name.setText(restNames.get(i));
            restNamesLayout.addView(restInclude);
        }
        ((TextView) dialogView.findViewById(R.id.t_preparation)).setText(((EditText) rootView.findViewById(R.id.e_preparation_desc)).getText().toString());
        ((TextView) dialogView.findViewById(R.id.t_workout)).setText(workoutDesc);
        ((TextView) dialogView.findViewById(R.id.t_rest)).setText(restDesc);
        ((TextView) dialogView.findViewById(R.id.t_cooldown)).setText(((EditText) rootView.findViewById(R.id.e_cooldown_desc)).getText().toString());

        // If formatting the resource string with the description throws
        // UnknownFormatConversionException, the plain resource text is used instead.
        try {
            ((TextView) dialogView.findViewById(R.id.t_names_workout)).setText(getString(R.string.workout_names, workoutDesc));
        } catch (UnknownFormatConversionException e) {
            ((TextView) dialogView.findViewById(R.id.t_names_workout)).setText(getString(R.string.workout_names));
        }
        try {
            ((TextView) dialogView.findViewById(R.id.t_names_rest)).setText(getString(R.string.rest_names, restDesc));
        } catch (UnknownFormatConversionException e) {
            ((TextView) dialogView.findViewById(R.id.t_names_rest)).setText(getString(R.string.rest_names));
        }
        // Tapping the text or the names heading toggles between the two views.
        dialogView.findViewById(R.id.t_interval_names_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.findViewById(R.id.t_interval_names_text).setVisibility(View.GONE);
                dialogView.findViewById(R.id.t_interval_names).setVisibility(View.VISIBLE);
            }
        });
        dialogView.findViewById(R.id.t_names_workout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.findViewById(R.id.t_interval_names).setVisibility(View.GONE);
                dialogView.findViewById(R.id.t_interval_names_text).setVisibility(View.VISIBLE);
            }
        });
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_activity_workout)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The maps are created on the first OK. Entries for rounds above the
                        // current count are kept from before.
                        if (workoutNames == null) workoutNames = new HashMap<>();
                        if (restNames == null) restNames = new HashMap<>();

                        for (int i = 0; i < finalRounds; i++) {
                            String name = ((EditText) dialogView.findViewById(i + 100)).getText().toString();
                            // An empty field stores the description plus the round number, so
                            // after OK every round from 0 to finalRounds - 1 has a key. An empty
                            // third workout field with the description "Run" stores "Run 3" under
                            // key 2.
                            if ("".equals(name)) {
                                workoutNames.put(i, ((EditText) rootView.findViewById(R.id.e_workout_desc)).getText().toString() + " " + (i + 1));
                            } else {
                                workoutNames.put(i, name);
                            }
                            name = ((EditText) dialogView.findViewById(i + 200)).getText().toString();
                            if ("".equals(name)) {
                                restNames.put(i, ((EditText) rootView.findViewById(R.id.e_rest_desc)).getText().toString() + " " + (i + 1));
                            } else {
                                restNames.put(i, name);
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * The parameter is the dialog view, not the fragment's rootView. The difficulties list is
     * rebuilt on each call, with each entry's index used as its ID.
     */
    private void initSpinners(View rootView) {
        String[] names = getResources().getStringArray(R.array.difficulties_names);
        String[] descriptions = getResources().getStringArray(R.array.difficulties_desc);
        String[] values = getResources().getStringArray(R.array.difficulties_values);
        difficulties = new ArrayList<>(names.length);
        for (int i = 0; i < names.length; i++) {
            // Difficulty i is built from entry i of each array, so the other two arrays need at
            // least as many entries as names. A value that is not a float throws
            // NumberFormatException.
            difficulties.add(new Difficulty(i, Float.parseFloat(values[i]), names[i], descriptions[i]));
        }

        Spinner spinnerPreparation = (Spinner) rootView.findViewById(R.id.spinner_difficulty_preparation);
        spinnerPreparation.setAdapter(new DifficultyAdapter(getContext(), difficulties));
        spinnerPreparation.setOnItemSelectedListener(spinnerListener);
        // A position of -1 leaves the spinner on its first entry. Once the spinner is laid out, a
        // selection fires spinnerListener, which sets the difficulty, position and colour from
        // that list entry.
        if (positionPreparation != -1) spinnerPreparation.setSelection(positionPreparation);

        Spinner spinnerWorkout = (Spinner) rootView.findViewById(R.id.spinner_difficulty_workout);
        spinnerWorkout.setAdapter(new DifficultyAdapter(getContext(), difficulties));
        spinnerWorkout.setOnItemSelectedListener(spinnerListener);
        if (positionWorkout != -1) spinnerWorkout.setSelection(positionWorkout);

        Spinner spinnerRest = (Spinner) rootView.findViewById(R.id.spinner_difficulty_rest);
        spinnerRest.setAdapter(new DifficultyAdapter(getContext(), difficulties));
        spinnerRest.setOnItemSelectedListener(spinnerListener);
        if (positionRest != -1) spinnerRest.setSelection(positionRest);

        Spinner spinnerCooldown = (Spinner) rootView.findViewById(R.id.spinner_difficulty_cooldown);
        spinnerCooldown.setAdapter(new DifficultyAdapter(getContext(), difficulties));
        spinnerCooldown.setOnItemSelectedListener(spinnerListener);
        if (positionCooldown != -1) spinnerCooldown.setSelection(positionCooldown);
    }

    /**
     * Writes the keys that restoreState reads. mWorkout, the Temp sound arrays and dialogView are
     * not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putFloat(".difficulty.preparation", difficultyPreparation);
        outState.putFloat(".difficulty.workout", difficultyWorkout);
        outState.putFloat(".difficulty.rest", difficultyRest);
        outState.putFloat(".difficulty.cooldown", difficultyCooldown);

        outState.putInt(".POSITION.preparation", positionPreparation);
        outState.putInt(".POSITION.workout", positionWorkout);
        outState.putInt(".POSITION.rest", positionRest);
        outState.putInt(".POSITION.cooldown", positionCooldown);

        outState.putInt(".COLOR.preparation", colorPreparation);
        outState.putInt(".COLOR.workout", colorWorkout);
        outState.putInt(".COLOR.rest", colorRest);
        outState.putInt(".COLOR.cooldown", colorCooldown);

        outState.putInt(".SECONDS.preparation", secondsPreparation);
        outState.putInt(".SECONDS.workout", secondsWorkout);
        outState.putInt(".SECONDS.rest", secondsRest);
        outState.putInt(".SECONDS.cooldown", secondsCooldown);
        outState.putInt(".SECONDS.diff.workout", secondsDiffWorkout);
        outState.putInt(".SECONDS.diff.rest", secondsDiffRest);

        outState.putInt(".rounds", rounds);
        outState.putInt(".repeats", repeats);
        outState.putBoolean(".disable.last.rest", disableLastRest);
        outState.putInt(".interval.id", intervalID);
        outState.putStringArray("tick_sound", soundTick);
        outState.putIntArray("warn_start_secs", secondsWarnStart);
        outState.putStringArray("warn_start_sound", soundWarnStart);
        outState.putIntArray("warn_end_secs", secondsWarnEnd);
        outState.putStringArray("warn_end_sound", soundWarnEnd);
        outState.putStringArray("start_interval", soundStartInterval);

        outState.putSerializable(".workout.names", workoutNames);
        outState.putSerializable(".rest.names", restNames);
    }

    /**
     * Dialog for the per-round changes of workout and rest, the repeat count and the last-rest
     * switch.
     */
    private void showDynamicDialog() {
        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_dynamic_timer, null);

        ((EditText) dialogView.findViewById(R.id.e_diff_workout)).setText("" + secondsDiffWorkout);
        ((EditText) dialogView.findViewById(R.id.e_diff_rest)).setText("" + secondsDiffRest);
        ((EditText) dialogView.findViewById(R.id.e_repeat)).setText("" + repeats);

        final String workoutDesd = ((EditText) rootView.findViewById(R.id.e_workout_desc)).getText().toString();
        final String restDesc = ((EditText) rootView.findViewById(R.id.e_rest_desc)).getText().toString();

        ((TextView) dialogView.findViewById(R.id.t_diff_workout)).setText(getString(R.string.difference_workout));
        ((TextView) dialogView.findViewById(R.id.t_diff_rest)).setText(getString(R.string.difference_rest));

        ((Switch) dialogView.findViewById(R.id.ch_disable_last_rest)).setChecked(disableLastRest);
        dialogView.findViewById(R.id.i_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDynamicHelpDialog(workoutDesd, restDesc);
            }
        });
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dynamic)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Each field is parsed on its own, so a field that parses is stored even
                        // if another one fails. The total is recomputed only when all three parse,
                        // and the switch is stored in every case.
                        boolean close = true;
                        try {
                            secondsDiffWorkout = Integer.parseInt(((EditText) dialogView.findViewById(R.id.e_diff_workout)).getText().toString());
                        } catch (Exception e) {
                            close = false;
                        }
                        try {
                            secondsDiffRest = Integer.parseInt(((EditText) dialogView.findViewById(R.id.e_diff_rest)).getText().toString());
                        } catch (Exception e) {
                            close = false;
                        }
                        try {
                            repeats = Integer.parseInt(((EditText) dialogView.findViewById(R.id.e_repeat)).getText().toString());
                        } catch (Exception e) {
                            close = false;
                        }
                        disableLastRest = ((Switch) dialogView.findViewById(R.id.ch_disable_last_rest)).isChecked();

                        if (close) {
                            dialog.dismiss();
                            recalculateTotal();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Recomputes totalTime from the lengths, the per-round differences, the rounds form field and
     * repeats, and shows it in the form. It also resets rounds from the form, to 0 when the text
     * is not a number, and saveWorkout then uses that count.
     */
    private void recalculateTotal() {
        rounds = 0;
        totalTime = 0;
        try {
            rounds = Integer.parseInt(((EditText) rootView.findViewById(R.id.e_rounds)).getText().toString());
        } catch (Exception e) {
            //do nothing
        }
        totalTime = secondsPreparation + secondsCooldown;
        // Round i lasts base + diff * i, taken as 0 when that is not positive. With workout 30
        // changing by +5 and rest 15 changing by -5 over 3 rounds, the rounds add 45 + 45 + 45 =
        // 135; with preparation 10 and cooldown 20 the total is 165 before the last-rest and
        // repeat steps.
        for (int i = 0; i < rounds; i++) {
            int time = 0, rest = 0;
            if (secondsWorkout + secondsDiffWorkout * i > 0)
                time = secondsWorkout + secondsDiffWorkout * i;
            if (secondsRest + secondsDiffRest * i > 0) rest = secondsRest + secondsDiffRest * i;
            totalTime += time + rest;
        }
        // Dropping the last rest subtracts the last round's rest, (rounds - 1) * secondsDiffRest +
        // secondsRest, floored at 0 as above. With rest 15, -5 per round and 3 rounds that is
        // 2 * -5 + 15 = 5 seconds.
        if (disableLastRest) totalTime -= Math.max(0, (rounds - 1) * secondsDiffRest + secondsRest);
        // Repeats count extra passes over the whole sequence, preparation and cooldown included.
        // The 165 above less its last rest of 5 gives 160, and with repeats 1 that becomes 320.
        totalTime *= (repeats + 1);
        // A repeats value below -1 makes the product negative, and this clamps it to 0.
        if (totalTime < 0) totalTime = 0;

        ((TextView) rootView.findViewById(R.id.t_total)).setText(Utils.formatTime(totalTime));
    }

    /**
     * Before saving, every slot whose tick sound is still empty gets the default for its
     * interval's difficulty, from slot 0 for preparation through slot 3 for cooldown.
     */
    private void repairTickSounds() {
        if ("".equals(soundTick[0])) {
            soundTick[0] = Constants.getDefaultSoundForDifficulty(difficultyPreparation);
        }
        if ("".equals(soundTick[1])) {
            soundTick[1] = Constants.getDefaultSoundForDifficulty(difficultyWorkout);
        }
        if ("".equals(soundTick[2])) {
            soundTick[2] = Constants.getDefaultSoundForDifficulty(difficultyRest);
        }
        if ("".equals(soundTick[3])) {
            soundTick[3] = Constants.getDefaultSoundForDifficulty(difficultyCooldown);
        }
    }

    /**
     * Returns the row ID of the stored workout, or -1 when nothing was saved. recalculateTotal
     * runs first so that rounds and totalTime match the form; a total of zero shows a snackbar and
     * saves nothing.
     */
    private long saveWorkout() {
        recalculateTotal();
        long id = -1;
        if (totalTime == 0) {
            Snackbar.make(getView(), R.string.time_is_zero, Snackbar.LENGTH_SHORT).show();
        } else {
            repairTickSounds();
            String name = ((EditText) rootView.findViewById(R.id.e_workout_name)).getText().toString();
            name = name.trim();
            // A blank or whitespace-only name becomes the new_workout string.
            if (name.equals("")) name = getString(R.string.new_workout);
            String description;
            ArrayList<Interval> intervals = new ArrayList<>();
            description = ((EditText) rootView.findViewById(R.id.e_preparation_desc)).getText().toString().trim();
            // Intervals are added in slot order with their lengths, difficulties, per-round
            // differences (workout and rest only), sounds, names and trimmed descriptions.
            intervals.add(0, new Interval(0, 0, Interval.TYPE_PREPARATION, secondsPreparation, difficultyPreparation, 0, prepareSoundsForInterval(0), prepareNamesForInterval(0, description), description));
            description = ((EditText) rootView.findViewById(R.id.e_workout_desc)).getText().toString().trim();
            intervals.add(1, new Interval(0, 0, Interval.TYPE_WORKOUT, secondsWorkout, difficultyWorkout, secondsDiffWorkout, prepareSoundsForInterval(1), prepareNamesForInterval(1, description), description));
            description = ((EditText) rootView.findViewById(R.id.e_rest_desc)).getText().toString().trim();
            intervals.add(2, new Interval(0, 0, Interval.TYPE_REST, secondsRest, difficultyRest, secondsDiffRest, prepareSoundsForInterval(2), prepareNamesForInterval(2, description), description));
            description = ((EditText) rootView.findViewById(R.id.e_cooldown_desc)).getText().toString().trim();
            intervals.add(3, new Interval(0, 0, Interval.TYPE_COOLDOWN, secondsCooldown, difficultyCooldown, 0, prepareSoundsForInterval(3), prepareNamesForInterval(3, description), description));

            // Stats are computed from this same interval list and from the user's weight in Prefs.
            WorkoutStats stats = WorkoutStats.computeStats(rounds, intervals, repeats, disableLastRest, Prefs.getUserWeightFloat(getContext()));

            // A new workout is inserted and then read back, so mWorkout holds the stored copy and
            // the next save takes the update branch.
            if (mWorkout == null) {
                Workout workout = new Workout(0, name, totalTime, stats.getKcal(), stats.getWorkoutTime(), stats.getRestTime(), rounds, repeats, disableLastRest, System.currentTimeMillis(), intervals, false);
                id = DB.insertWorkout(getContext(), workout);
                if (id != -1) mWorkout = DB.getWorkout(getContext(), id);
            } else {
                // An existing workout is changed in place and written with DB.updateWorkout, and
                // its own ID is returned.
                mWorkout.setName(name);
                mWorkout.setTotal(totalTime);
                mWorkout.setKcal(stats.getKcal());
                mWorkout.setWorkoutTime(stats.getWorkoutTime());
                mWorkout.setRestTime(stats.getRestTime());
                mWorkout.setRounds(rounds);
                mWorkout.setRepeats(repeats);
                mWorkout.setDisableLastInterval(disableLastRest);
                mWorkout.setLastUsed(System.currentTimeMillis());
                mWorkout.updateIntervals(intervals);
                DB.updateWorkout(getContext(), mWorkout);
                id = mWorkout.getId();
            }
        }
        return id;
    }

    /**
     * Builds four sounds per interval from the committed arrays for the given slot: tick and start
     * with 0 seconds, and the two warnings with their seconds.
     */
    private ArrayList<IntervalSound> prepareSoundsForInterval(int intervalType) {
        ArrayList<IntervalSound> sounds = new ArrayList<>();
        sounds.add(new IntervalSound(0, 0, IntervalSound.TYPE_TICK, 0, soundTick[intervalType]));
        sounds.add(new IntervalSound(0, 0, IntervalSound.TYPE_START, 0, soundStartInterval[intervalType]));
        sounds.add(new IntervalSound(0, 0, IntervalSound.TYPE_START_WARNING, secondsWarnStart[intervalType], soundWarnStart[intervalType]));
        sounds.add(new IntervalSound(0, 0, IntervalSound.TYPE_END_WARNING, secondsWarnEnd[intervalType], soundWarnEnd[intervalType]));
        return sounds;
    }

    /**
     * Preparation and cooldown each get one name, the untrimmed text of their description field.
     * Workout and rest get one name per round, which is the stored name for that index or else the
     * description plus the round number. With the description "Run", 3 rounds and a map holding
     * only {0: "Sprint"}, the names are "Sprint", "Run 2" and "Run 3".
     */
    private ArrayList<IntervalName> prepareNamesForInterval(int intervalType, String generalName) {
        ArrayList<IntervalName> names = new ArrayList<>();
        switch (intervalType) {
            case Interval.TYPE_PREPARATION:
                names.add(new IntervalName(0, 0, 0, ((EditText) rootView.findViewById(R.id.e_preparation_desc)).getText().toString()));
                break;
            case Interval.TYPE_WORKOUT:
                // A map that is null or empty gives generated names for every round.
                if (workoutNames == null || workoutNames.size() == 0) {
                    for (int i = 0; i < rounds; i++) {
                        names.add(new IntervalName(0, 0, i, generalName + " " + (i + 1)));
                    }
                } else {
                    for (int i = 0; i < rounds; i++) {
                        String name = workoutNames.get(i);
                        if (name == null) name = generalName + " " + (i + 1);
                        names.add(new IntervalName(0, 0, i, name));
                    }
                }
                break;
            case Interval.TYPE_REST:
                if (restNames == null || restNames.size() == 0) {
                    for (int i = 0; i < rounds; i++) {
                        names.add(new IntervalName(0, 0, i, generalName + " " + (i + 1)));
                    }
                } else {
                    for (int i = 0; i < rounds; i++) {
                        String name = restNames.get(i);
                        if (name == null) name = generalName + " " + (i + 1);
                        names.add(new IntervalName(0, 0, i, name));
                    }
                }
                break;
            case Interval.TYPE_COOLDOWN:
                names.add(new IntervalName(0, 0, 0, ((EditText) rootView.findViewById(R.id.e_cooldown_desc)).getText().toString()));
                break;
        }
        return names;
    }

    /**
     * Copies one stored interval into the fields. Its sounds go into both the committed and the
     * Temp arrays of its slot. Length, difficulty, position, colour, per-round difference and
     * names are copied only when the difficulty exactly equals an entry of difficulties_values.
     * The index of that entry becomes the spinner position and picks the colour from
     * Constants.COLORS_DIFFICULTY.
     */
    private void setUpInterval(Interval interval) {

        String[] difficulties = getResources().getStringArray(R.array.difficulties_values);

        for (IntervalSound sound : interval.getSounds()) {
            switch (sound.getType()) {
                case IntervalSound.TYPE_TICK:
                    // The interval type is used directly as the slot index.
                    soundTick[interval.getIntervalType()] = sound.getSound();
                    soundTickTemp[interval.getIntervalType()] = sound.getSound();
                    break;
                case IntervalSound.TYPE_START:
                    soundStartInterval[interval.getIntervalType()] = sound.getSound();
                    soundStartIntervalTemp[interval.getIntervalType()] = sound.getSound();
                    break;
                case IntervalSound.TYPE_START_WARNING:
                    soundWarnStart[interval.getIntervalType()] = sound.getSound();
                    soundWarnStartTemp[interval.getIntervalType()] = sound.getSound();
                    secondsWarnStart[interval.getIntervalType()] = sound.getSeconds();
                    break;
                case IntervalSound.TYPE_END_WARNING:
                    soundWarnEnd[interval.getIntervalType()] = sound.getSound();
                    soundWarnEndTemp[interval.getIntervalType()] = sound.getSound();
                    secondsWarnEnd[interval.getIntervalType()] = sound.getSeconds();
                    break;
            }
        }

        for (int i = 0; i < difficulties.length; i++) {
            // This is an exact float comparison, so the stored difficulty must equal the parsed
            // resource value.
            if (interval.getDifficulty() == Float.parseFloat(difficulties[i])) {
                switch (interval.getIntervalType()) {
                    case Interval.TYPE_PREPARATION:
                        difficultyPreparation = interval.getDifficulty();
                        positionPreparation = i;
                        colorPreparation = Constants.COLORS_DIFFICULTY[i];
                        secondsPreparation = interval.getTotalTime();
                        break;
                    case Interval.TYPE_WORKOUT:
                        difficultyWorkout = interval.getDifficulty();
                        positionWorkout = i;
                        colorWorkout = Constants.COLORS_DIFFICULTY[i];
                        secondsWorkout = interval.getTotalTime();
                        secondsDiffWorkout = interval.getDifferencePerRound();
                        // The names map is rebuilt from the interval, keyed by each name's
                        // position.
                        workoutNames = new HashMap<>();
                        for (IntervalName name : interval.getNames()) {
                            workoutNames.put(name.getPosition(), name.getName());
                        }
                        break;
                    case Interval.TYPE_REST:
                        difficultyRest = interval.getDifficulty();
                        positionRest = i;
                        colorRest = Constants.COLORS_DIFFICULTY[i];
                        secondsRest = interval.getTotalTime();
                        secondsDiffRest = interval.getDifferencePerRound();
                        restNames = new HashMap<>();
                        for (IntervalName name : interval.getNames()) {
                            restNames.put(name.getPosition(), name.getName());
                        }
                        break;
                    case Interval.TYPE_COOLDOWN:
                        difficultyCooldown = interval.getDifficulty();
                        positionCooldown = i;
                        colorCooldown = Constants.COLORS_DIFFICULTY[i];
                        secondsCooldown = interval.getTotalTime();
                        break;
                }
                // Stops at the first matching difficulty.
                break;
            }
        }
    }

    /**
     * Splits the interval's length into minutes and seconds for the picker, so 125 gives 2 and 5;
     * an unknown view ID gives 0 and 0.
     */
    private void setUpTime(int viewID) {
        int time = 0;
        switch (viewID) {
            case R.id.e_preparation:
                time = secondsPreparation;
                break;
            case R.id.e_workout:
                time = secondsWorkout;
                break;
            case R.id.e_rest:
                time = secondsRest;
                break;
            case R.id.e_cooldown:
                time = secondsCooldown;
                break;
        }
        seconds = time % 60;
        minutes = time / 60;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface receives list refresh calls.
        if (context instanceof RefreshListInterface) {
            refreshListInterface = (RefreshListInterface) context;
        }
    }

    /**
     * Saves and, on success, starts ExerciseActivity with the saved ID and finishes the host
     * activity. When nothing is saved, as with a zero total, the user stays here.
     */
    public void saveAndGo() {
        long id = saveWorkout();
        if (id != -1) {
            Intent start = new Intent(getActivity(), ExerciseActivity.class);
            start.putExtra("workout.id", id);
            startActivity(start);
            getActivity().finish();
        }
    }

    /**
     * Host callback that receives the row ID of each workout saved through the menu's OK item.
     */
    public interface RefreshListInterface {
        void refreshList(long id);
    }

    /**
     * Clears tts when the engine fails to start, so speaking is skipped from then on.
     */
    TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status != TextToSpeech.SUCCESS) {
                tts = null;
                Log.w("skhalmiitimer", "Failed to initialize TTS engine.");
            }
        }
    };

    /**
     * Applied to the four time fields: lifting the finger opens the time picker for that field.
     * Returning true for every event consumes it, so the field itself does not take the touch.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                showTimeDialog(view.getId());
            }
            return true;
        }
    };

    /**
     * Sets intervalID before opening the dialog, because the spinner listener and assignSound
     * index the Temp arrays through this field rather than through the argument.
     */
    private View.OnClickListener soundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.i_sounds_preparation:
                    intervalID = 0;
                    showChangeSoundsDialog(intervalID, difficultyPreparation);
                    break;
                case R.id.i_sounds_workout:
                    intervalID = 1;
                    showChangeSoundsDialog(intervalID, difficultyWorkout);
                    break;
                case R.id.i_sounds_rest:
                    intervalID = 2;
                    showChangeSoundsDialog(intervalID, difficultyRest);
                    break;
                case R.id.i_sounds_cooldown:
                    intervalID = 3;
                    showChangeSoundsDialog(intervalID, difficultyCooldown);
                    break;
            }
        }
    };

    /**
     * Records a sound choice for the open dialog's slot as the spinner position in string form,
     * and previews it. A raw resource is played with MediaPlayer, and the countdown entry is
     * spoken through TTS unless it is already speaking. For each spinner, the first call after an
     * opening is skipped, so nothing is stored or played.
     */
    AdapterView.OnItemSelectedListener onSoundSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.spinner_tick_sound:
                    if (firstRunForTick) {
                        firstRunForTick = false;
                        return;
                    }
                    soundTickTemp[intervalID] = "" + position;
                    break;
                case R.id.spinner_start_sound:
                    if (firstRunForStartSound) {
                        firstRunForStartSound = false;
                        return;
                    }
                    soundStartIntervalTemp[intervalID] = "" + position;
                    break;
                case R.id.spinner_warn_start_sound:
                    if (firstRunForWarnStart) {
                        firstRunForWarnStart = false;
                        return;
                    }
                    soundWarnStartTemp[intervalID] = "" + position;
                    break;
                case R.id.spinner_warn_end_sound:
                    if (firstRunForWarnEnd) {
                        firstRunForWarnEnd = false;
                        return;
                    }
                    soundWarnEndTemp[intervalID] = "" + position;
                    break;
            }
            // Looks up the same position in the raw resources array; -1 means that entry has no
            // raw resource.
            int resID = soundsRaws.getResourceId(position, -1);
            CharSequence text = soundsRaws.getText(position);
            if (-1 != resID) {
                MediaPlayer mp = MediaPlayer.create(getContext(), resID);
                mp.start();
            } else if (Constants.COUNTDOWN_IDENTIFIER.equals(text)) {
                if (tts != null && !tts.isSpeaking())
                    tts.speak("3 2 1", TextToSpeech.QUEUE_FLUSH, null);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Opens the system ringtone picker for notification sounds with no current pick. The button's
     * request code (0 tick, 1 start warning, 2 end warning, 3 interval start) comes back in
     * onActivityResult, and a missing picker activity is reported with a toast.
     */
    View.OnClickListener browseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent ringtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            int requestCode = 0;
            switch (v.getId()) {
                case R.id.b_tick_sound:
                    requestCode = 0;
                    break;
                case R.id.b_start_sound:
                    requestCode = 3;
                    break;
                case R.id.b_warn_start_sound:
                    requestCode = 1;
                    break;
                case R.id.b_warn_end_sound:
                    requestCode = 2;
                    break;
            }
            try {
                startActivityForResult(ringtone, requestCode);
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.cannot_pick_sound, Toast.LENGTH_LONG).show();
                Log.e("skhalmiitimer", "cannot pick sound: ", e);
            }

        }
    };


    /**
     * Listener for the difficulty spinners in the difficulty dialog. Each selection at once stores
     * that entry's value, position and colour for the interval, so choices stay even if that
     * dialog is cancelled. The position indexes the difficulties list built by initSpinners.
     */
    AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.spinner_difficulty_preparation:
                    difficultyPreparation = difficulties.get(position).getValue();
                    positionPreparation = position;
                    colorPreparation = difficulties.get(position).getColor();
                    break;
                case R.id.spinner_difficulty_workout:
                    difficultyWorkout = difficulties.get(position).getValue();
                    positionWorkout = position;
                    colorWorkout = difficulties.get(position).getColor();
                    break;
                case R.id.spinner_difficulty_rest:
                    difficultyRest = difficulties.get(position).getValue();
                    positionRest = position;
                    colorRest = difficulties.get(position).getColor();
                    break;
                case R.id.spinner_difficulty_cooldown:
                    difficultyCooldown = difficulties.get(position).getValue();
                    positionCooldown = position;
                    colorCooldown = difficulties.get(position).getColor();
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Attached to the four time fields and the rounds field; only afterTextChanged does any work.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each change posts its own message 500 ms later. Earlier messages are not removed, so
            // a burst of edits runs one recalculation per edit.
            Message msg = Message.obtain();
            msg.what = MSG_RECALCULATE;
            handler.sendMessageDelayed(msg, 500);
        }
    };

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, and each
     * message runs recalculateTotal on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECALCULATE:
                    recalculateTotal();
                    break;
            }
        }
    };

}
