/*
 * Launches MainActivity through Robolectric the way the launcher does and checks the first start,
 * the drawer, the handover to the legacy menu and the crash-report handling. It also covers
 * filtering, sorting and remembering the workout list, the list's action mode, and adding, opening
 * and showing workouts in one or two panes. listOf fills the database with simple workouts and one
 * extended "Mix" and skips the first-run import. Helpers drain the main looper after each step,
 * because the screen posts its work there.
 */
package sk.dorvaro.itimer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.database.DBObsolete;
import sk.dorvaro.itimer.fragments.WorkoutAddFragment;
import sk.dorvaro.itimer.fragments.WorkoutDetailFragment;
import sk.dorvaro.itimer.fragments.WorkoutListFragment;
import sk.dorvaro.itimer.helper.ErrorReporter;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.old.MenuActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the workout list, through MainActivity (needs the legacy package: old.MenuActivity, old.helper.Alerts). */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /**
     * The test application, used for the database, preferences and files.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs every task now due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch() {
        // The package's launch intent, as the home screen sends it; the idle lets posted
        // first-start work finish before assertions.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return activity.findViewById(android.R.id.list);
    }

    private static String row(MainActivity activity, int position) {
        return ((Workout) list(activity).getAdapter().getItem(position)).getName();
    }

    private static AlertDialog ok() {
        // Returns the dialog it confirmed, so a caller can still read its message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void startsOnTheListImportingDefaultAndLegacyWorkouts() {
        // A legacy database under DBObsolete.DATABASE_NAME with one workout, which the first start
        // must import.
        SQLiteDatabase old = app.openOrCreateDatabase(DBObsolete.DATABASE_NAME, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE trainings (id INTEGER PRIMARY KEY, name TEXT, rounds INTEGER, prep_m INTEGER, prep_s INTEGER,"
                + " round_m INTEGER, round_s INTEGER, rest_m INTEGER, rest_s INTEGER, cool_m INTEGER, cool_s INTEGER,"
                + " round_d INTEGER, rest_d INTEGER, total INTEGER)");
        old.execSQL("INSERT INTO trainings VALUES (1, 'Old tabata', 8, 0, 10, 0, 20, 0, 10, 0, 0, 0, 0, 250)");
        old.close();

        MainActivity activity = launch();
        assertEquals(app.getString(R.string.title_workouts), activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof WorkoutListFragment);
        // The default workouts are counted from the assets folder "workouts", plus the legacy one.
        int defaults = Utils.getFilesFromAssets(activity, "workouts").size();
        assertEquals(defaults + 1, list(activity).getAdapter().getCount());
        // Exactly one "Old tabata" shows that the legacy workout is imported once.
        assertEquals(1, DB.getWorkouts(app, false, 0).stream().filter(w -> w.getName().equals("Old tabata")).count());
        assertFalse(Prefs.isFirstRun(activity));
        // the banner goes through the ad stand-in
        assertTrue(activity.findViewById(R.id.reklama) instanceof AdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reklama).getVisibility());
    }

    @Test
    public void backOpensTheDrawerWithItsEntries() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Back with the drawer closed opens the drawer.
        activity.onBackPressed();
        // the drawer slides in frame by frame
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        // 20 frames of 50 ms advance the clock by one second while the window draws.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(frame);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.menu_log).isVisible());
        // the free build offers the upgrade
        assertTrue(nav.getMenu().findItem(R.id.menu_buy).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.menu_unlock_code).isVisible());

        // The help entry starts HelpActivity.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.menu_help));
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oldTimerThemeHandsOverToTheLegacyMenu() {
        // Committed before the activity is built, so the theme is read during setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.THEME, "OldTimer").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup(); idle();
        // With that theme MainActivity starts MenuActivity and finishes.
        assertEquals(MenuActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void offersAStoredCrashReport() throws Exception {
        // The crash reporter installs its own default handler, so the earlier one is put back in
        // finally for the next tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A stored stack trace in the files folder; the start should offer to report it.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "stack-7.stacktrace"));
        out.write("java.lang.IllegalStateException: boom".getBytes());
        out.close();
        try {
            launch();
            // the "what's new" dialog may come on top of it
            boolean offered = false;
            // All shown dialogs are searched by title, since another dialog may be the latest.
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                offered |= dialog instanceof AlertDialog
                        && app.getString(R.string.error_report_subject).equals(shadowOf((AlertDialog) dialog).getTitle().toString());
            }
            assertTrue(offered);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void aCrashAfterTwoStartsReachesTheEarlierHandlerOnce() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A one-element array so the lambda can count its calls.
        int[] calls = {0};
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> calls[0]++);
        // a new process: the crash reporter of an earlier test's start is gone
        ReflectionHelpers.setStaticField(ErrorReporter.class, "instance", null);
        try {
            launch();
            // a crash library puts its own handler in front, passing crashes back to the one before it
            Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reporter.uncaughtException(thread, e));
            launch();
            // One call shows that the crash reaches the earlier handler once, despite two starts
            // and the wrapper between them.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertEquals(1, calls[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    private MainActivity listOf(String... names) {
        // Marking the first run done keeps the default workouts out, so the list holds only these.
        Prefs.setFirstRun(app, false);
        ArrayList<Workout> simple = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Later names get larger values; the time sort below expects Gamma, the last, to come
            // first.
            long id = ExerciseActivityTest.saveWorkout(names[i], 10, 30 + i * 10, 15, 20, 2 + i, "23");
            simple.add(DB.getWorkout(app, id));
        }
        Workout extended = new Workout(0, "Mix", 0, 0, 0, 0, 1, 0, false, 0, null, true);
        // "Mix" has the first simple workout as its only part, which the delete test relies on.
        DB.insertExtendedWorkout(app, extended, new ArrayList<>(simple.subList(0, 1)));
        return launch();
    }

    @Test
    public void filtersAndSortsTheListAndRemembersTheOrder() {
        MainActivity activity = listOf("Beta", "Alpha", "Gamma");
        // Three simple workouts plus "Mix".
        assertEquals(4, list(activity).getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.action_type);
        ((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rb_simple)).setChecked(true);
        ok();
        assertEquals(3, list(activity).getAdapter().getCount());
        assertEquals(1, Prefs.getWorkoutsFilter(app));

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) sort.findViewById(R.id.rb_name)).setChecked(true);
        ((ToggleButton) sort.findViewById(R.id.switch_order)).setChecked(true);
        ok();
        assertEquals("Alpha", row(activity, 0));
        assertEquals("Gamma", row(activity, 2));

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        sort = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) sort.findViewById(R.id.rb_time)).setChecked(true);
        ((ToggleButton) sort.findViewById(R.id.switch_order)).setChecked(false);
        ok();
        assertEquals("Gamma", row(activity, 0));
        assertEquals(3, Prefs.getTrainingsOrder(app));

        // A new launch reads the stored filter and order: three rows, Gamma first.
        MainActivity again = launch();
        assertEquals(3, list(again).getAdapter().getCount());
        assertEquals("Gamma", row(again, 0));
    }

    private void longPress(MainActivity activity, int position, int action) {
        ListView list = list(activity);
        // A long press on the row starts the fragment's action mode.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        WorkoutListFragment fragment = (WorkoutListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // The mode is read from the private field "mActionMode" so its menu item can be triggered
        // directly.
        ActionMode mode = ReflectionHelpers.getField(fragment, "mActionMode");
        mode.getMenu().performIdentifierAction(action, 0);
        idle();
    }

    @Test
    public void copiesDeletesWithTheDependencyWarningAndShares() {
        MainActivity activity = listOf("Beta", "Alpha");
        // The filter is set in the preferences only; the refresh after the sort dialog applies it,
        // so the rows are Alpha, Beta.
        Prefs.setWorkoutsFilter(app, 1);
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        ((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rb_name)).setChecked(true);
        ((ToggleButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.switch_order)).setChecked(true);
        ok();

        longPress(activity, 0, R.id.action_copy);
        // The copy is a new third row and sorts after the two originals.
        assertEquals(3, list(activity).getAdapter().getCount());
        assertEquals(app.getString(R.string.copy_of, "Alpha"), row(activity, 2));

        // "Beta" is a part of the extended "Mix"
        longPress(activity, 1, R.id.action_delete);
        // Confirming goes past the warning that Beta is a part of "Mix", and the delete leaves two
        // rows.
        assertEquals(app.getString(R.string.extended_dependency), shadowOf(ok()).getMessage().toString());
        assertEquals(2, list(activity).getAdapter().getCount());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider caches the files folder of the first test that shared in this JVM; each test has its own
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        // Share needs write permission, which is granted above; it starts a chooser whose inner
        // intent is ACTION_SEND.
        longPress(activity, 0, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void addsAWorkoutFromTheListAndOpensOne() {
        MainActivity activity = listOf("Beta");
        activity.findViewById(R.id.fab_list).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutAddActivity.class.getName(), add.getComponent().getClassName());
        // An id of -1 asks for a new workout; the default of 0 given to getLongExtra would fail
        // the check.
        assertEquals(-1L, add.getLongExtra("workout.id", 0));

        WorkoutAddActivity editor = Robolectric.buildActivity(WorkoutAddActivity.class, add).setup().get();
        ((TextView) editor.findViewById(R.id.e_workout_name)).setText("Fresh");
        ((TextView) editor.findViewById(R.id.e_rounds)).setText("0");
        // No rounds and a 2:00 preparation, so the row's total should read 02:00.
        WorkoutScreensTest.setTime(editor, R.id.e_preparation, 2, 0);
        shadowOf(editor).clickMenuItem(R.id.action_ok);
        // The editor's result code is passed back to the list, which then holds Beta, Mix and
        // Fresh.
        shadowOf(activity).receiveResult(add, shadowOf(editor).getResultCode(), null);
        idle();
        ListAdapter rows = list(activity).getAdapter();
        assertEquals(3, rows.getCount());
        View fresh = null;
        // Fresh is found by name because the row order is not fixed.
        for (int i = 0; i < rows.getCount(); i++) {
            if ("Fresh".equals(((Workout) rows.getItem(i)).getName())) fresh = rows.getView(i, null, list(activity));
        }
        assertTrue(((TextView) fresh.findViewById(R.id.t_total)).getText().toString().contains("02:00"));
        assertTrue(((TextView) fresh.findViewById(R.id.t_kcal)).getText().toString().contains(DB.getWorkouts(app, false, 1).stream()
                .filter(w -> w.getName().equals("Fresh")).findFirst().get().getKcal() + ""));

        ListView list = list(activity);
        // Beta is at row 0 or 1, depending on where "Mix" sorts.
        int beta = ((Workout) rows.getItem(0)).getName().equals("Beta") ? 0 : 1;
        list.performItemClick(rows.getView(beta, null, list), beta, beta);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w1000dp-h700dp-land")
    public void twoPaneShowsDetailAndEditorBesideTheList() {
        MainActivity activity = listOf("Beta");
        ListView list = list(activity);
        // Beta is found as in the test above.
        int beta = row(activity, 0).equals("Beta") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(beta, null, list), beta, beta);
        idle();
        // On the wide screen, tapping a row puts the detail beside the list instead of starting
        // another activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.workout_detail_container) instanceof WorkoutDetailFragment);
        activity.findViewById(R.id.fab_go).performClick();
        assertEquals(ExerciseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Edit replaces the detail with the editor in the same container, and saving brings the
        // detail back.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.workout_detail_container) instanceof WorkoutAddFragment);
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.workout_detail_container) instanceof WorkoutDetailFragment);
    }
}
