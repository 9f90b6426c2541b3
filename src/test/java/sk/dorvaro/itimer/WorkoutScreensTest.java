/*
 * Robolectric tests that build WorkoutAddActivity and WorkoutDetailActivity from intents carrying
 * a "workout.id" extra, with -1 meaning a new workout. The tests drive these screens as a user
 * would: they type into fields, set times through the picker dialog, open the sounds, dynamics and
 * difficulty dialogs, and press menu items. Results are read back from DB through savedWorkouts,
 * where the tests check totals, intervals, sounds and names, along with started intents and result
 * codes. Helpers idle the main looper after clicks so that dialogs and posted work settle before
 * the next step. One test registers MediaStoreRows under the "media" authority so that a picked
 * ringtone URI resolves to a file path.
 */
package sk.dorvaro.itimer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.objects.Interval;
import sk.dorvaro.itimer.objects.Workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WorkoutScreensTest {

    private static void idle() {
        // Runs every task queued on the main looper, so shown dialogs, posted updates and
        // delivered clicks are in place before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Presses OK on the dialog on screen. */
    private static void ok(Dialog dialog) {
        // Screens here show either the support or the framework AlertDialog, and both are handled;
        // BUTTON_POSITIVE is DialogInterface's constant, so it fits either class. Any other dialog
        // type throws ClassCastException.
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        button.performClick();
        idle();
    }

    /** Taps a time field and sets minutes and seconds in its picker dialog, as typed into the pickers. */
    static void setTime(Activity activity, int field, int minutes, int seconds) {
        // The time field is opened by dispatching an ACTION_UP touch at 0,0 to it rather than a
        // click; the newest dialog is then taken to be its picker.
        activity.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick((NumberPicker) dialog.findViewById(R.id.numberpicker_minutes), minutes);
        pick((NumberPicker) dialog.findViewById(R.id.numberpicker_seconds), seconds);
        ok(dialog);
    }

    private static void pick(NumberPicker picker, int value) {
        // The NumberPicker's inner text field has a framework id that is not in the app's R, so it
        // is looked up by name through the system resources.
        EditText input = picker.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        // The picker reads typed text back into its value when the input loses focus, so the text
        // is set while focused, confirmed with DONE, and focus is then cleared.
        input.requestFocus();
        input.setText(String.valueOf(value));
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        input.clearFocus();
    }

    private static ArrayList<Workout> savedWorkouts() {
        // Every check of what a screen stored goes through this database read, so assertions see
        // the saved state rather than the screen's fields.
        return DB.getWorkouts(RuntimeEnvironment.getApplication(), true, 0);
    }

    private static Intent intent(Class<?> screen, long id) {
        // The id tells the screen which stored workout to show or edit; the tests pass -1 for a
        // new one.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("workout.id", id);
    }

    @Test
    public void addsAWorkoutWithTimesSoundsDynamicsDifficultiesAndNames() {
        WorkoutAddActivity activity = Robolectric.buildActivity(WorkoutAddActivity.class, intent(WorkoutAddActivity.class, -1L)).setup().get();
        type(activity.getWindow().getDecorView(), R.id.e_workout_name, "Hill sprints");
        type(activity.getWindow().getDecorView(), R.id.e_workout_desc, "Sprint");
        setTime(activity, R.id.e_preparation, 0, 10);
        setTime(activity, R.id.e_workout, 0, 30);
        setTime(activity, R.id.e_rest, 0, 15);
        setTime(activity, R.id.e_cooldown, 0, 20);
        type(activity.getWindow().getDecorView(), R.id.e_rounds, "3");

        activity.findViewById(R.id.i_sounds_workout).performClick();
        Dialog sounds = ShadowDialog.getLatestDialog();
        // A warning 3 s before start, later found as sound index 2 of the work interval with 3
        // seconds.
        type(sounds.getWindow().getDecorView(), R.id.e_warn_start_secs, "3");
        ok(sounds);

        shadowOf(activity).clickMenuItem(R.id.action_dynamic);
        Dialog dynamic = ShadowDialog.getLatestDialog();
        type(dynamic.getWindow().getDecorView(), R.id.e_diff_workout, "5");
        type(dynamic.getWindow().getDecorView(), R.id.e_diff_rest, "-5");
        // Work grows by 5 s and rest shrinks by 5 s per round, and the whole workout runs once
        // more.
        type(dynamic.getWindow().getDecorView(), R.id.e_repeat, "1");
        ok(dynamic);

        shadowOf(activity).clickMenuItem(R.id.action_difficulty);
        Dialog difficulties = ShadowDialog.getLatestDialog();
        ((Spinner) difficulties.findViewById(R.id.spinner_difficulty_workout)).setSelection(10);
        idle();
        // The view with id 101 is a field created inside the difficulty dialog; its text becomes
        // the work interval's second name.
        type(difficulties.getWindow().getDecorView(), 101, "Hill");
        ok(difficulties);

        shadowOf(activity).clickMenuItem(R.id.action_ok);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Workout saved = savedWorkouts().get(0);
        assertEquals("Hill sprints", saved.getName());
        // rounds of 30+15, 35+10 and 40+5 between 10 s preparation and 20 s cooldown, run twice (1 repeat)
        assertEquals(2 * (10 + 20 + 45 + 45 + 45), saved.getTotal());
        assertTrue(saved.getKcal() > 0);
        assertEquals(1, saved.getRepeats());
        // Index 1 is the work interval, the one the workout-specific sounds, dynamics and
        // difficulty fields apply to; spinner position 10 is stored as difficulty 12.
        Interval work = saved.getIntervals().get(1);
        assertEquals(5, work.getDifferencePerRound());
        assertEquals(12f, work.getDifficulty(), 0f);
        assertEquals(3, work.getSounds().get(2).getSeconds());
        assertEquals("Sprint 1", work.getNames().get(0).getName());
        assertEquals("Hill", work.getNames().get(1).getName());
    }

    @Test
    public void totalLeavesOutTheLastRestWhenAsked() {
        WorkoutAddActivity activity = Robolectric.buildActivity(WorkoutAddActivity.class, intent(WorkoutAddActivity.class, -1L)).setup().get();
        setTime(activity, R.id.e_workout, 0, 30);
        setTime(activity, R.id.e_rest, 0, 15);
        type(activity.getWindow().getDecorView(), R.id.e_rounds, "3");
        shadowOf(activity).clickMenuItem(R.id.action_dynamic);
        Dialog dynamic = ShadowDialog.getLatestDialog();
        type(dynamic.getWindow().getDecorView(), R.id.e_diff_rest, "-5");
        ((android.widget.Switch) dynamic.findViewById(R.id.ch_disable_last_rest)).setChecked(true);
        ok(dynamic);
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        // rounds of 30+15, 30+10 and 30 (the last rest of 5 s is dropped)
        assertEquals(115, savedWorkouts().get(0).getTotal());
        assertTrue(savedWorkouts().get(0).isDisableLastInterval());
    }

    /** A new workout saved twice from the same screen is stored once, as the second save left it. */
    @Test
    public void savingANewWorkoutTwiceStoresItOnce() {
        WorkoutAddActivity activity = Robolectric.buildActivity(WorkoutAddActivity.class, intent(WorkoutAddActivity.class, -1L)).setup().get();
        setTime(activity, R.id.e_workout, 0, 30);
        type(activity.getWindow().getDecorView(), R.id.e_rounds, "1");
        // The first save stores the workout while the screen stays usable; the second save must
        // update that row rather than insert a new one.
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        type(activity.getWindow().getDecorView(), R.id.e_workout_name, "Again");
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        assertEquals(1, savedWorkouts().size());
        assertEquals("Again", savedWorkouts().get(0).getName());
    }

    @Test
    public void soundsDialogOkTakesItsPicksAndCancelLeavesTheWorkoutsSounds() {
        WorkoutAddActivity activity = Robolectric.buildActivity(WorkoutAddActivity.class, intent(WorkoutAddActivity.class, -1L)).setup().get();
        setTime(activity, R.id.e_workout, 0, 30);
        type(activity.getWindow().getDecorView(), R.id.e_rounds, "1");
        // Pass one picks start sound 5 and presses OK; pass two picks 7 and presses Cancel. The
        // stored "5" shows that Cancel discards the dialog's picks and keeps what OK took before.
        for (int start : new int[]{5, 7}) {
            activity.findViewById(R.id.i_sounds_workout).performClick();
            idle();
            android.app.AlertDialog sounds = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(sounds.isShowing());
            ((Spinner) sounds.findViewById(R.id.spinner_start_sound)).setSelection(start);
            idle();
            sounds.getButton(start == 5 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        }
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        // On the work interval, sound index 1 holds the start sound.
        assertEquals("5", savedWorkouts().get(0).getIntervals().get(1).getSounds().get(1).getSound());
    }

    /** The media store as the ringtone picker's answer is read: one row with the file's path. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Static because the test sets it before Robolectric creates the provider instance that
         * reads it.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * URI, projection, selection and order are ignored; every query returns one row whose DATA
         * column holds the path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            rows.addRow(new Object[]{path});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPickedRingtoneBecomesTheTickSound() throws Exception {
        File bell = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bell.ogg");
        // A 1000-byte file stands as the audio file whose path the ringtone URI resolves to.
        new FileOutputStream(bell).write(new byte[1000]);
        MediaStoreRows.path = bell.getPath();
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");

        WorkoutAddActivity activity = Robolectric.buildActivity(WorkoutAddActivity.class, intent(WorkoutAddActivity.class, -1L)).setup().get();
        setTime(activity, R.id.e_workout, 0, 40);
        type(activity.getWindow().getDecorView(), R.id.e_rounds, "1");
        activity.findViewById(R.id.i_sounds_workout).performClick();
        Dialog sounds = ShadowDialog.getLatestDialog();
        sounds.findViewById(R.id.b_tick_sound).performClick();
        // The tick-sound button starts the system ringtone picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The picked content URI is resolved through the provider above to the file path, which is
        // what the workout stores.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7")));
        // The tick-sound label becomes visible once a sound has been picked.
        assertEquals(View.VISIBLE, sounds.findViewById(R.id.t_tick_sound).getVisibility());
        ok(sounds);
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        // Sound index 0 of the work interval is the tick sound.
        assertEquals(bell.getPath(), savedWorkouts().get(0).getIntervals().get(1).getSounds().get(0).getSound());
    }

    @Test
    public void refusesAWorkoutWithoutTime() {
        WorkoutAddActivity activity = Robolectric.buildActivity(WorkoutAddActivity.class, intent(WorkoutAddActivity.class, -1L)).setup().get();
        // Rounds are set but every time stays zero, so the save is refused: the screen stays open,
        // nothing is stored, and the time-is-zero message is shown.
        type(activity.getWindow().getDecorView(), R.id.e_rounds, "5");
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(savedWorkouts().isEmpty());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.time_is_zero)));
    }

    /**
     * Depth-first search of the view tree for a TextView, buttons included, whose text equals the
     * given string exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void savesAndRunsTheWorkout() {
        WorkoutAddActivity activity = Robolectric.buildActivity(WorkoutAddActivity.class, intent(WorkoutAddActivity.class, -1L)).setup().get();
        // 1 minute of work over 2 rounds gives a total of 120 s.
        setTime(activity, R.id.e_workout, 1, 0);
        type(activity.getWindow().getDecorView(), R.id.e_rounds, "2");
        // The start button saves the workout, starts ExerciseActivity with the new row's id, and
        // finishes this screen.
        activity.findViewById(R.id.fab_start).performClick();
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(savedWorkouts().get(0).getId(), run.getLongExtra("workout.id", -1));
        assertEquals(120, savedWorkouts().get(0).getTotal());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheDetailAndEditsIt() {
        long id = ExerciseActivityTest.saveWorkout("Circuit", 10, 30, 15, 20, 3, "23");
        WorkoutDetailActivity detail = Robolectric.buildActivity(WorkoutDetailActivity.class, intent(WorkoutDetailActivity.class, id)).setup().get();
        assertEquals("Circuit", ((CollapsingToolbarLayout) detail.findViewById(R.id.toolbar_layout)).getTitle().toString());
        // 02:45 is 165 s, which matches 10 + 20 + 3 × (30 + 15).
        assertEquals("02:45", ((TextView) detail.findViewById(R.id.t_total)).getText().toString());
        LinearLayout rows = detail.findViewById(R.id.placeholder);
        // One row per interval; row 1 is the work interval, and its details dialog lists one line
        // per round, with the third reading "03. [00:30] Work 3".
        assertEquals(4, rows.getChildCount());
        assertEquals("Work", ((TextView) rows.getChildAt(1).findViewById(R.id.t_name)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.i_details).performClick();
        LinearLayout rounds = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        assertEquals(3, rounds.getChildCount());
        assertEquals("03. [00:30] Work 3", ((TextView) rounds.getChildAt(2)).getText().toString());

        detail.findViewById(R.id.fab_start).performClick();
        Intent run = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(id, run.getLongExtra("workout.id", -1));

        shadowOf(detail).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        // The editor is built by hand from the intent that the edit item started, and it loads the
        // stored name and rounds into its fields.
        WorkoutAddActivity editor = Robolectric.buildActivity(WorkoutAddActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.e_workout_name);
        assertEquals("Circuit", name.getText().toString());
        assertEquals("3", ((EditText) editor.findViewById(R.id.e_rounds)).getText().toString());
        name.setText("Circuit B");
        shadowOf(editor).clickMenuItem(R.id.action_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's RESULT_OK is handed back to the detail screen, which reloads and shows the
        // new name; one stored workout remains, so the edit updated the existing row.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
        idle();
        assertEquals("Circuit B", ((CollapsingToolbarLayout) detail.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertEquals(1, savedWorkouts().size());
    }
}
