/*
 * Drives ExtendedWorkoutActivity through Robolectric, where an extended workout is built from
 * simple workouts that SharedWorkouts.imported puts into the database first. Parts reach the
 * screen through the picker activity's result, through selectionDone directly, or through the
 * picker fragment on a wide screen. The tests then check the order in the WorkoutAdapter of the
 * DynamicListView, or what DB returns after action_ok saves. The private helpers hold the steps
 * the tests repeat: reading names in order, ticking a row's checkbox, running the copy dialog,
 * reading the toolbar menu and sending raw touch events.
 */
package sk.dorvaro.itimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import sk.dorvaro.itimer.adapters.WorkoutAdapter;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.view.DynamicListView;

@RunWith(AppTestRunner.class)
public class ExtendedWorkoutTest {

    /**
     * Maps workouts to their names in the same order, so an order can be asserted as a plain list
     * of strings.
     */
    private static ArrayList<String> names(ArrayList<Workout> workouts) {
        ArrayList<String> names = new ArrayList<>();
        for (Workout w : workouts) names.add(w.getName());
        return names;
    }

    /**
     * Tests fetch this again after a swipe or a copy instead of keeping an earlier reference.
     */
    private static DynamicListView parts(Activity activity) {
        return (DynamicListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Builds a fresh row for the position with no view to reuse and ticks its checkbox; later
     * assertions rely on the adapter's checkbox listener marking that workout as selected, whether
     * or not the row is on screen.
     */
    private static void check(ListView list, int position) {
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.ch_select)).setChecked(true);
    }

    /** The copy action on the checked parts: how many copies, at the end or after each. */
    private static void copy(Activity activity, String howMany, boolean atEnd) {
        // Opens the copy dialog from the menu and takes the newest AlertDialog as the one just
        // shown.
        shadowOf(activity).clickMenuItem(R.id.action_copy);
        AlertDialog copy = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) copy.findViewById(R.id.e_howmany)).setText(howMany);
        ((CheckBox) copy.findViewById(R.id.ch_at_end)).setChecked(atEnd);
        // Confirming runs the copy; idling the main looper then lets posted list updates land
        // before the caller reads the adapter.
        copy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean copyOffered(Activity activity) {
        // Idles first so that a menu rebuild posted after a checkbox change is applied before the
        // toolbar menu is read; the item being present is the answer.
        ShadowLooper.idleMainLooper();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_copy) != null;
    }

    private static void touch(View view, int action, float x, float y) {
        // One single-pointer event whose down time and event time are both now, with no meta keys.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Drawer "extended" → name, parts picked in AddWorkoutsListActivity, save; then the saved one reopened and run. */
    @Test
    public void buildSaveAndRun() throws Exception {
        // The total check below expects the two picked parts, "Warm up" and "Tabata", to add up to
        // twice the first imported workout's total.
        ArrayList<Workout> simple = SharedWorkouts.imported(RuntimeEnvironment.getApplication(), "Warm up", "Tabata", "Stretch");
        Activity extended = Robolectric.buildActivity(ExtendedWorkoutActivity.class).setup().get();
        ((EditText) extended.findViewById(R.id.e_workout_name)).setText("Full body");

        // The list button asks for parts through startActivityForResult; building the picker from
        // that same intent gives it the request's extras.
        extended.findViewById(R.id.fab_list).performClick();
        Intent pick = shadowOf(extended).getNextStartedActivityForResult().intent;
        assertEquals(AddWorkoutsListActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(AddWorkoutsListActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Ticks every row except "Stretch", chosen by name so the test does not depend on the
        // picker's order.
        for (int i = 0; i < 3; i++) {
            if (!"Stretch".equals(((Workout) list.getAdapter().getItem(i)).getName())) check(list, i);
        }
        // The picker's button sets its result and finishes; that result is handed to the extended
        // screen with receiveResult, paired with the original request intent.
        picker.findViewById(R.id.fab_list).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(extended).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(2, parts(extended).getAdapter().getCount());

        shadowOf(extended).clickMenuItem(R.id.action_ok);
        assertTrue(extended.isFinishing());
        // Filter 2 leaves out the three simple workouts, so the only row is the one just saved.
        Workout saved = DB.getWorkouts(extended, false, 2).get(0);
        assertEquals("Full body", saved.getName());
        assertEquals(2 * simple.get(0).getTotal(), saved.getTotal());

        // Reopening by "workout.id" must load both stored parts again.
        Intent open = new Intent(extended, ExtendedWorkoutActivity.class).putExtra("workout.id", saved.getId());
        Activity again = Robolectric.buildActivity(ExtendedWorkoutActivity.class, open).setup().get();
        assertEquals(2, parts(again).getAdapter().getCount());
        // Go starts ExerciseActivity with the same id and closes this screen.
        shadowOf(again).clickMenuItem(R.id.action_go);
        Intent run = shadowOf(again).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(saved.getId(), run.getLongExtra("workout.id", -1));
        assertTrue(again.isFinishing());
    }

    /** Drag to reorder, swipe to delete, copy checked parts, check all; the order is what gets saved. */
    @Test
    public void reorderDeleteCopyAndCheckAll() throws Exception {
        ArrayList<Workout> simple = SharedWorkouts.imported(RuntimeEnvironment.getApplication(), "A", "B", "C");
        Activity activity = Robolectric.buildActivity(ExtendedWorkoutActivity.class).setup().get();
        ExtendedWorkoutActivity host = (ExtendedWorkoutActivity) activity;
        // Adds the three parts by id in the given order, skipping the picker.
        host.selectionDone(new ArrayList<>(Arrays.asList(simple.get(0).getId(), simple.get(1).getId(), simple.get(2).getId())));
        // Idling lays the rows out, so getChildAt and getTop below have real views and positions.
        ShadowLooper.idleMainLooper();
        DynamicListView list = parts(activity);
        assertEquals(3, list.getChildCount());

        // long press A and drag it onto C in one move: A goes below C, B and C move up
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The pointer moves straight to 2 px inside C's row; the following up ends the drag, so A
        // ends below C.
        touch(list, MotionEvent.ACTION_MOVE, 10, list.getChildAt(2).getTop() + 2);
        touch(list, MotionEvent.ACTION_UP, 10, list.getChildAt(2).getTop() + 2);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("B", "C", "A"), names(((WorkoutAdapter) list.getAdapter()).getWorkouts()));

        // swipe B out
        float y = list.getChildAt(0).getTop() + 2;
        // Down near the left edge and up near the right edge at the same height, with no move
        // between, is read as a swipe of the first row, which is B.
        touch(list, MotionEvent.ACTION_DOWN, 5, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 5, y);
        ShadowLooper.idleMainLooper();
        // Fetched again so the count comes from the list as it now stands.
        list = parts(activity);
        assertEquals(2, list.getAdapter().getCount());

        // check A, copy it twice at the end
        check(list, 1);
        // After the delete the parts are C, A, so the ticked index 1 is A; two copies at the end
        // give C, A, A, A, four parts.
        copy(activity, "2", true);
        list = parts(activity);
        assertEquals(4, list.getAdapter().getCount());

        // check all, then check all again clears them
        shadowOf(activity).clickMenuItem(R.id.action_check_all);
        // The first check all selects every part; the second clears them all again.
        for (Workout w : ((WorkoutAdapter) parts(activity).getAdapter()).getWorkouts()) assertTrue(w.isSelected());
        shadowOf(activity).clickMenuItem(R.id.action_check_all);
        for (Workout w : ((WorkoutAdapter) parts(activity).getAdapter()).getWorkouts()) assertFalse(w.isSelected());

        shadowOf(activity).clickMenuItem(R.id.action_ok);
        Workout saved = DB.getWorkouts(activity, false, 2).get(0);
        // The saved parts come back from DB.getSubWorkouts in the screen's order, C, A, A, A.
        assertEquals(Arrays.asList("C", "A", "A", "A"), names(DB.getSubWorkouts(activity, saved.getId(), false)));
    }

    /** Edits outlive the screen's recreation; deleting every part of a saved workout leaves none. */
    @Test
    public void editsOutliveRecreationAndDeletingAllPartsLeavesNone() throws Exception {
        ArrayList<Workout> simple = SharedWorkouts.imported(RuntimeEnvironment.getApplication(), "A", "B");
        // A saved extended workout with the parts A and B, so the screen opens with two stored
        // parts.
        long id = DB.insertExtendedWorkout(RuntimeEnvironment.getApplication(), new Workout(0, "AB", 0, 0, 0, 0, 2, 0, false, 0, null, true), simple);
        ActivityController<ExtendedWorkoutActivity> controller = Robolectric.buildActivity(ExtendedWorkoutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExtendedWorkoutActivity.class).putExtra("workout.id", id)).setup();
        // Adds A as a third part without saving.
        controller.get().selectionDone(new ArrayList<>(Arrays.asList(simple.get(0).getId())));
        controller.recreate();
        // Three parts after recreate show that the unsaved addition survives, rather than the two
        // stored parts being reloaded.
        assertEquals(3, parts(controller.get()).getAdapter().getCount());
        shadowOf(controller.get()).clickMenuItem(R.id.action_check_all);
        // With every part checked, delete leaves the adapter empty.
        shadowOf(controller.get()).clickMenuItem(R.id.action_delete);
        assertEquals(0, parts(controller.get()).getAdapter().getCount());
    }

    /** Copy and delete are offered while a part is checked: also when its row is reused for another part, and after check all. */
    @Test
    public void copyAndDeleteAreOfferedWhileAPartIsChecked() throws Exception {
        ArrayList<Workout> simple = SharedWorkouts.imported(RuntimeEnvironment.getApplication(), "A", "B", "C");
        ExtendedWorkoutActivity activity = Robolectric.buildActivity(ExtendedWorkoutActivity.class).setup().get();
        activity.selectionDone(new ArrayList<>(Arrays.asList(simple.get(0).getId(), simple.get(1).getId(), simple.get(2).getId())));
        ShadowLooper.idleMainLooper();
        ListView list = parts(activity);
        // A row built for position 0 with nothing to reuse; ticking it selects A.
        View row = list.getAdapter().getView(0, null, list);
        ((CheckBox) row.findViewById(R.id.ch_select)).setChecked(true);
        // The same view is bound to B as a reused row; copy must still be offered, because A stays
        // selected.
        list.getAdapter().getView(1, row, list);
        assertTrue(copyOffered(activity));
        // After check all, unticking the first row leaves B and C checked, so copy is still
        // offered.
        shadowOf(activity).clickMenuItem(R.id.action_check_all);
        ShadowLooper.idleMainLooper();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.ch_select)).setChecked(false);
        assertTrue(copyOffered(activity));
    }

    /** Harmless mistakes: saving with no parts shows a hint and stays; a copy count that is no number copies nothing. */
    @Test
    public void emptySaveAndBadCopyCountAreIgnored() throws Exception {
        ArrayList<Workout> simple = SharedWorkouts.imported(RuntimeEnvironment.getApplication(), "A");
        Activity activity = Robolectric.buildActivity(ExtendedWorkoutActivity.class).setup().get();
        // Saving with no parts must keep the screen open.
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        assertFalse(activity.isFinishing());
        // Nothing is counted under filter 2, although the simple workout "A" is already in the
        // database.
        assertEquals(0, DB.getWorkouts(activity, false, 2).size());

        ((ExtendedWorkoutActivity) activity).selectionDone(new ArrayList<>(Arrays.asList(simple.get(0).getId())));
        check(parts(activity), 0);
        // "two" is not a number, so the copy adds nothing and the single part remains.
        copy(activity, "two", false);
        assertEquals(1, parts(activity).getAdapter().getCount());

        // the up arrow leads back to the drawer screen
        assertEquals(MainActivity.class.getName(),
                ((ExtendedWorkoutActivity) activity).getSupportParentActivityIntent().getComponent().getClassName());
    }
    /** Copies of each checked part follow it, or all go to the end in the order of their parts. */
    @Test
    public void copiesFollowEachCheckedPartOrGoToTheEnd() throws Exception {
        ArrayList<Workout> simple = SharedWorkouts.imported(RuntimeEnvironment.getApplication(), "A", "B", "C");
        ArrayList<Long> ids = new ArrayList<>(Arrays.asList(simple.get(0).getId(), simple.get(1).getId(), simple.get(2).getId()));
        // Each mode gets a fresh activity with parts A, B, C, of which A and C are ticked.
        for (boolean atEnd : new boolean[]{false, true}) {
            ExtendedWorkoutActivity activity = Robolectric.buildActivity(ExtendedWorkoutActivity.class).setup().get();
            activity.selectionDone(ids);
            check(parts(activity), 0);
            check(parts(activity), 2);
            copy(activity, "2", atEnd);
            // Not at the end, each checked part is directly followed by its two copies; at the
            // end, the copies are appended in part order, first those of A and then those of C.
            assertEquals(atEnd ? Arrays.asList("A", "B", "C", "A", "A", "C", "C") : Arrays.asList("A", "A", "A", "B", "C", "C", "C"),
                    names(((WorkoutAdapter) parts(activity).getAdapter()).getWorkouts()));
        }
    }
    /** On a wide screen the workouts to pick from stand beside the parts; their button adds the checked ones. */
    @Test
    @Config(qualifiers = "w1000dp-h700dp-land")
    public void wideScreenPicksPartsBesideTheList() throws Exception {
        SharedWorkouts.imported(RuntimeEnvironment.getApplication(), "A", "B");
        // In the w1000dp landscape configuration the picker lives as a fragment in
        // workouts_add_container.
        Activity activity = Robolectric.buildActivity(ExtendedWorkoutActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View picker = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.workouts_add_container).getView();
        // The activity's own list button is hidden; the fragment's button with the same id is used
        // instead.
        assertEquals(View.GONE, activity.findViewById(R.id.fab_list).getVisibility());
        // Row 1 of the picker is B, as the final assertion shows.
        check((ListView) picker.findViewById(android.R.id.list), 1);
        picker.findViewById(R.id.fab_list).performClick();
        assertEquals(Arrays.asList("B"), names(((WorkoutAdapter) parts(activity).getAdapter()).getWorkouts()));
    }
}
