/*
 * Drives the old screens end to end, as a user would. It builds, reorders, saves, loads and runs
 * an extended training; exports and imports presets, statistics and awards; sets sounds,
 * vibrations and colours and checks that both timers use them; and covers the menu's start-up
 * dialogs and hand-overs. Screens talk through started intents, so a child's result is handed back
 * to its parent by hand with returnResult, and dialogs are reached through ShadowDialog. Time
 * passes only when the main looper is idled, which is how the timer tests step through
 * preparation, rounds, rests and cool-down.
 */
package sk.dorvaro.itimer.old;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.database.DB;
import sk.dorvaro.itimer.old.helper.Award;
import sk.dorvaro.itimer.old.objects.Extended;
import sk.dorvaro.itimer.old.objects.Stat;
import sk.dorvaro.itimer.old.objects.Training;
import sk.dorvaro.itimerad.NewTimer;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimerad.TimerJobsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.dorvaro.itimer.old.LegacyScreensTest.opened;

/**
 * The jobs of the old screens, as a user runs them from the extended-training editor and
 * the statistics tab.
 */
@RunWith(AppTestRunner.class)
public class LegacyJobsTest {

    /** FileProvider keeps the roots of the first test's folders; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so it is reached by reflection. If it didn't exist,
        // getDeclaredField would throw NoSuchFieldException and every test would fail before it
        // starts.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Training training(String name, int rounds) {
        // Only the name and the round count vary. Every other constructor argument is fixed, so
        // the trainings in a test differ only by those two.
        return new Training(0L, name, rounds, 0, 10, 1, 0, 0, 30, 0, 20, 0, 0);
    }

    /** Hands the result the child finished with back to the screen that started it. */
    private static void returnResult(Activity child, Activity parent, Intent started) {
        // The started intent must be the one the parent started, peeked before the child was built
        // from it, so that the shadow can match it to its request and call the parent's
        // onActivityResult.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The context menu entry itemId chosen on the row at position, with the id the list gives it. */
    private static MenuItem contextItem(int itemId, final ListView list, final int position) {
        // Lets onContextItemSelected read an AdapterContextMenuInfo as if a long press on that row
        // had opened the menu. The view is null; only the position and the adapter's id for it are
        // supplied.
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, list.getAdapter().getItemId(position));
            }
        };
    }

    private static void touch(View v, int action, float x, float y) {
        // One event per call, with its down time and event time both set to now and no meta state,
        // so each action is dispatched to the view on its own.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void extendedTrainingIsBuiltReorderedSavedLoadedAndRun() {
        DB.insertTraining(RuntimeEnvironment.getApplication(), training("Boxing", 3));
        DB.insertTraining(RuntimeEnvironment.getApplication(), training("Sprint", 5));
        // The classic list design is stored before the editor is built, so it is already set when
        // the screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("list_design", "design_classic").commit();
        CustomTrainingActivityICS editor = Robolectric.buildActivity(CustomTrainingActivityICS.class).setup().get();
        ListView list = editor.getListView();

        // Add both saved trainings through the load screen.
        for (int i = 0; i < 2; i++) {
            editor.findViewById(R.id.b_add).performClick();
            // Peeked rather than taken, so the same intent is still there for returnResult once
            // the load screen finishes.
            Intent started = shadowOf(editor).peekNextStartedActivity();
            LoadActivity load = opened(editor, LoadActivity.class);
            // Each pass checks a different row (0, then 1), so both saved trainings end up in the
            // editor.
            load.getListView().setItemChecked(i, true);
            load.findViewById(R.id.b_load).performClick();
            returnResult(load, editor, started);
        }
        // Runs whatever the result handling posted to the main looper before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        // The name in row 0 is read rather than assumed, since the order the load screen gave
        // isn't fixed here.
        String first = ((Training) list.getAdapter().getItem(0)).name;

        // Drag the first row onto the second.
        list.layout(0, 0, 480, 800);
        View row0 = list.getChildAt(0), row1 = list.getChildAt(1);
        // Pressing 1 px below a row's top keeps the point inside that row.
        touch(list, MotionEvent.ACTION_DOWN, 10, row0.getTop() + 1);
        // The drag starts with the long click on row 0 after the press; the move and release then
        // drop it onto row 1.
        list.getOnItemLongClickListener().onItemLongClick(list, row0, 0, 0);
        touch(list, MotionEvent.ACTION_MOVE, 10, row1.getTop() + 1);
        touch(list, MotionEvent.ACTION_UP, 10, row1.getTop() + 1);
        assertEquals(first, ((Training) list.getAdapter().getItem(1)).name);
        // Context entry 3 on the moved row must open a dialog titled with the first training,
        // showing that the data moved with the row and not just the label.
        editor.onContextItemSelected(contextItem(3, list, 1));
        assertEquals(first, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // Save as a preset, then load it back.
        editor.findViewById(R.id.b_save).performClick();
        SaveActivity save = opened(editor, SaveActivity.class);
        ((EditText) save.findViewById(R.id.e_filename)).setText("Evening");
        save.findViewById(R.id.b_save).performClick();
        // Read straight from the database, so it checks what was stored, with the trainings in
        // their new order.
        List<Extended> presets = DB.getExtendeds(save);
        assertEquals(1, presets.size());
        assertEquals(2, presets.get(0).getTrainingsAsList().size());
        assertEquals(first, presets.get(0).getTrainingsAsList().get(1).name);

        editor.findViewById(R.id.b_load).performClick();
        Intent started = shadowOf(editor).peekNextStartedActivity();
        LoadActivity load = opened(editor, LoadActivity.class);
        // Loads without checking a row, then hands the choice back. The editor then takes the
        // preset's name as its title and the preset's two rows.
        load.findViewById(R.id.b_load).performClick();
        returnResult(load, editor, started);
        assertEquals("Evening", editor.getTitle().toString());
        assertEquals(2, editor.getListView().getAdapter().getCount());

        // Delete a row by swiping it away and confirming.
        list = editor.getListView();
        list.layout(0, 0, 480, 800);
        row0 = list.getChildAt(0);
        touch(list, MotionEvent.ACTION_DOWN, 10, row0.getTop() + 1);
        // A release 390 px to the right of the press on the same row counts as a swipe. It asks
        // for confirmation, and the row goes only when the positive button is pressed.
        touch(list, MotionEvent.ACTION_UP, 400, row0.getTop() + 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, editor.getListView().getAdapter().getCount());

        // Go runs the list in the timer; when it ends the end dialog shows.
        editor.findViewById(R.id.b_go).performClick();
        // Taken, not peeked, so the intent is used up. Its trainings array holds one entry, the
        // row left after the delete.
        started = shadowOf(editor).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getStringArrayExtra("trainings").length);
        // The dialog on screen before the result is kept, so the check below can only pass if the
        // RESULT_OK from the timer opened a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() != before);
    }

    /** Walks the file explorer from its start folder down to the file and picks it. */
    private static void pick(FileExplorerActivity explorer, File file) {
        // Precondition: the explorer opens at the filesystem root, and every part of the path is
        // listed along the way, since the search has no end check. The leading slash is cut before
        // splitting, so a path like /a/b/myPresets.iti gives the parts a, b and myPresets.iti.
        // Each is clicked in turn, and slashes in listed names are ignored when comparing.
        for (String part : file.getAbsolutePath().substring(1).split("/")) {
            ListView list = explorer.getListView();
            int position = 0;
            while (!list.getAdapter().getItem(position).toString().replace("/", "").equals(part)) position++;
            list.performItemClick(null, position, position);
        }
    }

    @Test
    public void presetsAreSavedExportedAndImportedAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("training.extended", "0;Evening;600;1;" + training("Sprint", 5));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        EditText name = (EditText) save.findViewById(R.id.e_filename);
        // An empty name is refused with the proper_name toast, and nothing may be stored.
        name.setText("");
        save.findViewById(R.id.b_save).performClick();
        assertEquals(save.getString(R.string.proper_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DB.getExtendeds(save).size());
        name.setText("Evening");
        save.findViewById(R.id.b_save).performClick();
        assertEquals(1, DB.getExtendeds(save).size());

        // Confirming the export dialog writes myPresets.iti under the app's external files folder.
        // The preset is then deleted so the import has something to restore.
        save.findViewById(R.id.b_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
        File exported = new File(save.getExternalFilesDir(null), "myPresets.iti");
        DB.deleteExtended(save, DB.getExtendeds(save).get(0).getId());

        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertEquals(0, load.getListView().getAdapter().getCount());
        load.findViewById(R.id.b_import).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
        Intent started = shadowOf(load).peekNextStartedActivity();
        FileExplorerActivity explorer = opened(load, FileExplorerActivity.class);
        // Created before the walk, so it is already in the folder when the explorer lists it. The
        // count below shows it is filtered out.
        new File(exported.getParentFile(), "myStats.its").createNewFile(); // a file of another kind
        pick(explorer, exported);
        assertEquals(3, explorer.getListView().getAdapter().getCount()); // root, up, and the presets file alone
        returnResult(explorer, load, started);
        // The worker thread needs real time, so each pass sleeps 20 ms and then idles the looper
        // 100 ms to deliver what it posted. At most 500 passes makes about 10 s of real waiting
        // before the assertions give up.
        for (int i = 0; i < 500 && load.getListView().getAdapter().getCount() == 0; i++) { // the import runs on its own thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Sprint", ((Training) load.getListView().getAdapter().getItem(0)).name);
        // Exactly one preset is back after the import, with the training it held.
        assertEquals(1, DB.getExtendeds(load).size());
    }

    @Test
    public void savedTrainingsAreSharedAndDeletedFromTheLoadScreen() {
        DB.insertTraining(RuntimeEnvironment.getApplication(), training("Boxing", 3));
        DB.insertTraining(RuntimeEnvironment.getApplication(), training("Sprint", 5));
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        ListView list = load.getListView();
        // The row order isn't assumed; Sprint's position is looked up.
        int sprint = ((Training) list.getAdapter().getItem(0)).name.equals("Sprint") ? 0 : 1;

        load.onContextItemSelected(contextItem(LoadActivity.MENU_SHARE, list, sprint));
        Intent chooser = shadowOf(load).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing opens a chooser, and the subject of the wrapped intent names the chosen
        // training.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT).contains("Sprint"));

        load.onContextItemSelected(contextItem(LoadActivity.MENU_DELETE, list, sprint));
        // Deleting waits for the dialog's OK. The row must then be gone from both the list and the
        // database, leaving Boxing.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
        assertEquals(1, load.getListView().getAdapter().getCount());
        assertEquals("Boxing", DB.getTrainings(load).get(0).name);
    }

    @Test
    public void downloadFilterIsReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadStep1Activity.class)
                .putExtra("training.extended", true);
        // Opened with training.extended set, which the last assertion expects to leave the order
        // spinner disabled.
        DownloadStep1Activity filter = Robolectric.buildActivity(DownloadStep1Activity.class, intent).setup().get();
        ((android.widget.Spinner) filter.findViewById(R.id.max_total)).setSelection(3);
        ((EditText) filter.findViewById(R.id.e_name)).setText("tabata");
        filter.findViewById(R.id.b_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The filter comes back packed into the result intent's action, ending with the typed
        // name. The expected value is taken as it stands.
        assertEquals("0\u02da3\u02da0\u02da0\u02da0\u02da0\u02databata", shadowOf(filter).getResultIntent().getAction());
        assertFalse(filter.findViewById(R.id.s_order).isEnabled());
    }

    /** The media store as the ringtone picker's answer is resolved: a content URI gives the file path it names. */
    public static class MediaProvider extends android.content.ContentProvider {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }
        /**
         * Only query is exercised; the other operations do nothing and return empty values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void pickRingtone(SoundSettingsActivity sounds, int button, String uri) {
        sounds.findViewById(button).performClick();
        Intent picker = shadowOf(sounds).getNextStartedActivity();
        assertEquals(android.media.RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Plays the picker's part: answers RESULT_OK with the chosen uri under
        // EXTRA_RINGTONE_PICKED_URI.
        shadowOf(sounds).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, android.net.Uri.parse(uri)));
    }

    /**
     * Opens the pattern dialog for the slot's button, types the comma-separated pattern and
     * confirms it.
     */
    private static void pattern(VibrationsSettingsActivity vibrations, int button, String pattern) {
        vibrations.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.e_pattern)).setText(pattern);
        dialog.findViewById(R.id.b_ok).performClick();
    }

    private static long[] lastVibration() {
        // The shadow vibrator keeps only the pattern of the latest vibrate call, so each check
        // sees the most recent slot.
        return shadowOf((android.os.Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.VIBRATOR_SERVICE)).getPattern();
    }

    @Test
    public void soundsVibrationsAndColoursChosenInTheSettingsAreWhatTheTimersUse() throws Exception {
        // Registered under the authority the uris below use, so the settings screen can resolve
        // them to paths.
        Robolectric.buildContentProvider(MediaProvider.class).create("legacy.test.media");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("list_design", "design_classic").commit();
        org.robolectric.android.controller.ActivityController<SoundSettingsActivity> soundScreen =
                Robolectric.buildActivity(SoundSettingsActivity.class).setup();
        SoundSettingsActivity sounds = soundScreen.get();
        // A file the media store doesn't know is refused; the sound stays the default one.
        pickRingtone(sounds, R.id.b_round, "file:///sdcard/notes.txt");
        assertEquals(sounds.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        // The refused file must leave the round-start path empty.
        assertEquals("", Prefs.getSoundPathRoundStart(sounds));
        pickRingtone(sounds, R.id.b_round, "content://legacy.test.media/sdcard/Notifications/gong.ogg");
        pickRingtone(sounds, R.id.b_rest, "content://legacy.test.media/sdcard/Notifications/bell.ogg");
        sounds.findViewById(R.id.cs_prep).performClick(); // no sound when the preparation starts
        // The screen is paused and stopped before the next one opens, as it would be when a user
        // leaves it.
        soundScreen.pause().stop();

        org.robolectric.android.controller.ActivityController<VibrationsSettingsActivity> vibrationScreen =
                Robolectric.buildActivity(VibrationsSettingsActivity.class).setup();
        VibrationsSettingsActivity vibrations = vibrationScreen.get();
        pattern(vibrations, R.id.b_prep, "0,300,100,300");
        pattern(vibrations, R.id.b_round, "0,50,50,50,50");
        vibrations.findViewById(R.id.cv_rest).performClick(); // but no vibration when a rest starts,
        pattern(vibrations, R.id.b_rest, "0,70,70,70"); // which a pattern confirmed later keeps
        vibrationScreen.pause().stop();
        ColorsActivity colors = Robolectric.buildActivity(ColorsActivity.class).setup().get();
        colors.findViewById(R.id.b_sun).performClick();
        // A colour of one's own needs the full version; the free one refuses it.
        colors.findViewById(R.id.back_top).performClick();
        // The refusal is checked by its toast, and the sun scheme stays in force for the timer
        // below.
        assertEquals(colors.getString(R.string.colors_full_version), ShadowToast.getTextOfLatestToast());

        // The classic timer: the sun scheme's black text, the chosen vibrations and sounds per slot.
        context().getSharedPreferences(sk.dorvaro.itimer.old.helper.Constants.PREFS_NAME, 0).edit()
                .putInt("value_rounds", 2).putInt("value_prep_s", 2).putInt("value_round_s", 2)
                .putInt("value_rest_s", 3).putInt("value_cool_s", 0).commit();
        TimerActivity timer = TimerJobsTest.loaded(Robolectric.buildActivity(TimerActivity.class).setup().get());
        // Black text, as the sun scheme gives.
        assertEquals(0xff000000, ((android.widget.TextView) timer.findViewById(R.id.numof_title)).getCurrentTextColor());
        timer.findViewById(R.id.start).performClick();
        // The shared SoundManager keeps its pool in a private static field. It is read by
        // reflection so the shadow can tell which resources and paths were played.
        Field pool = sk.dorvaro.itimerad.sound.SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        org.robolectric.shadows.ShadowSoundPool played = shadowOf((android.media.SoundPool) pool.get(null));
        // The preparation's start sound was switched off with cs_prep, so the built-in resource
        // must not play, even though the vibration does.
        assertFalse(played.wasResourcePlayed(sk.dorvaro.itimerad.R.raw.preparation_start));
        assertEquals("[0, 300, 100, 300]", java.util.Arrays.toString(lastVibration()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the first round starts
        assertEquals("[0, 50, 50, 50, 50]", java.util.Arrays.toString(lastVibration()));
        assertTrue(played.wasPathPlayed("/sdcard/Notifications/gong.ogg"));
        // The rest hasn't begun yet, so its bell must not have played.
        assertFalse(played.wasPathPlayed("/sdcard/Notifications/bell.ogg"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // its rest starts
        assertTrue(played.wasPathPlayed("/sdcard/Notifications/bell.ogg"));
        // Still the round's pattern: the rest's vibration was switched off, and confirming a
        // pattern for it afterwards did not switch it back on.
        assertEquals("[0, 50, 50, 50, 50]", java.util.Arrays.toString(lastVibration()));

        // The simple timer takes the same vibration for the start of its preparation.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("list_design", "design_edd_b").commit();
        NewTimer simple = TimerJobsTest.loaded(Robolectric.buildActivity(NewTimer.class).setup().get());
        simple.findViewById(R.id.button_start_ft).performClick();
        // The simple timer reads the same preparation vibration as the classic one.
        assertEquals("[0, 300, 100, 300]", java.util.Arrays.toString(lastVibration()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // both run to the end: the next test finds them idle
    }

    private static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the 3 s' preparation, 2 rounds of 4 s' work and rest and 3 s' cool-down set below, with warnings at 2 s left, and hears each slot at its second. */
    private static void warningsAndFinish(Class<? extends Activity> timerClass, int start) throws Exception {
        // Loads the chosen timer and presses its start button. The timeline then comes from the
        // preferences the caller stored.
        TimerJobsTest.loaded(Robolectric.buildActivity(timerClass).setup().get()).findViewById(start).performClick();
        Field pool = sk.dorvaro.itimerad.sound.SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        org.robolectric.shadows.ShadowSoundPool played = shadowOf((android.media.SoundPool) pool.get(null));
        shadowOf(Looper.getMainLooper()).idle(); // 2 s of preparation left
        assertTrue(played.wasPathPlayed("/sdcard/Notifications/horn.ogg"));
        // Cleared, so that the horn checks below catch only later plays, such as the warning
        // before round 2.
        played.clearPlayed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // 3 s of work left
        assertFalse(played.wasPathPlayed("/sdcard/Notifications/siren.ogg"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past its 2 s left
        assertTrue(played.wasPathPlayed("/sdcard/Notifications/siren.ogg"));
        assertTrue(played.wasPathPlayed("/sdcard/Notifications/click.ogg")); // the work's tick
        // The horn warns only before a round starts, so it must stay silent during work.
        assertFalse(played.wasPathPlayed("/sdcard/Notifications/horn.ogg"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the rest, past its 2 s left
        assertTrue(played.wasPathPlayed("/sdcard/Notifications/horn.ogg"));
        assertFalse(played.wasPathPlayed("/sdcard/Notifications/fanfare.ogg"));
        // Neither the finish sound nor the cool-down sound may play before the second round and
        // the cool-down are reached.
        assertFalse(played.wasPathPlayed("/sdcard/Notifications/whistle.ogg"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the second round, the cool-down, then the end
        assertTrue(played.wasPathPlayed("/sdcard/Notifications/fanfare.ogg"));
        assertTrue(played.wasPathPlayed("/sdcard/Notifications/whistle.ogg")); // the cool-down's start
        assertTrue(played.wasPathPlayed("/sdcard/Notifications/tock.ogg")); // and its tick
    }

    @Test
    public void theFinishWarningCoolDownAndTickSoundsChosenInTheSettingsPlayAtTheirMoments() throws Exception {
        Robolectric.buildContentProvider(MediaProvider.class).create("legacy.test.media");
        SoundSettingsActivity sounds = Robolectric.buildActivity(SoundSettingsActivity.class).setup().get();
        pickRingtone(sounds, R.id.b_round_warn, "content://legacy.test.media/sdcard/Notifications/siren.ogg");
        pickRingtone(sounds, R.id.b_round_start_warn, "content://legacy.test.media/sdcard/Notifications/horn.ogg");
        pickRingtone(sounds, R.id.b_finish, "content://legacy.test.media/sdcard/Notifications/fanfare.ogg");
        pickRingtone(sounds, R.id.b_cool, "content://legacy.test.media/sdcard/Notifications/whistle.ogg");
        pickRingtone(sounds, R.id.b_round_tick, "content://legacy.test.media/sdcard/Notifications/click.ogg");
        pickRingtone(sounds, R.id.b_cool_tick, "content://legacy.test.media/sdcard/Notifications/tock.ogg");
        // The warning lead times are stored as strings, as these preferences keep them. The design
        // is set to classic for the first run.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("round_warn_seconds", "2")
                .putString("round_start_warn_seconds", "2").putString("list_design", "design_classic").commit();
        context().getSharedPreferences(sk.dorvaro.itimer.old.helper.Constants.PREFS_NAME, 0).edit()
                .putInt("value_rounds", 2).putInt("value_prep_s", 3).putInt("value_round_s", 4)
                .putInt("value_rest_s", 4).putInt("value_cool_s", 3).commit();
        warningsAndFinish(TimerActivity.class, R.id.start);
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("list_design", "design_edd_b").commit();
        // The same settings and checks are repeated for the simple design's timer.
        warningsAndFinish(NewTimer.class, R.id.button_start_ft);
    }

    @Test
    public void aFreshInstallRunsTheSimpleDesignWhoseSettingsHideTheColourScreen() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.b_simple).performClick();
        NewTimer simple = TimerJobsTest.loaded(opened(menu, NewTimer.class));
        // With no setup, the simple button opens the simple timer, and that timer starts nothing
        // further.
        assertEquals(null, shadowOf(simple).getNextStartedActivity()); // no hand-over to the classic timer

        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        // In the simple design the settings have no colour entry but do show the designer link.
        assertEquals(null, prefs.findPreference("colors"));
        assertNotNull(prefs.findPreference("designer_link"));
    }

    @Test
    public void statisticsAreListedByDateSummedAndExported() {
        long now = System.currentTimeMillis();
        DB.insertStat(RuntimeEnvironment.getApplication(), new Stat(0L, now - 1000, 600, 400, 200));
        // The 40-day offset is 40·24·3600·1000 = 3,456,000,000 ms, which is more than an int can
        // hold. The long literal keeps the product from overflowing.
        DB.insertStat(RuntimeEnvironment.getApplication(), new Stat(0L, now - 40L * 24 * 3600 * 1000, 300, 200, 100));
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
        assertEquals(2, stats.getListView().getAdapter().getCount());
        // The total sums the first figures of both stats: 600 + 300 = 900.
        assertEquals(TimerActivity.getFormattedTime(900, true),
                ((android.widget.TextView) stats.findViewById(R.id.sum_total)).getText().toString());

        stats.findViewById(R.id.b_date).performClick();
        // The user picks today as both ends of the range.
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Today as both ends keeps only the stat from a second ago and drops the 40-day-old one.
        for (int picker : new int[]{R.id.date_from, R.id.date_to}) {
            ((android.widget.DatePicker) ShadowDialog.getLatestDialog().findViewById(picker)).updateDate(
                    today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
        assertEquals(1, stats.getListView().getAdapter().getCount());

        stats.findViewById(R.id.b_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
        File exported = new File(stats.getExternalFilesDir(null), "myStats.its");
        assertTrue(exported.exists());
        DB.deleteAllStats(stats);
        // The export holds both rows despite the date range, so both come back after the table is
        // emptied.
        assertEquals(2, Stat.importFromFile(stats, exported.getAbsolutePath()));

        // Back on the tab the chosen range still holds; its one row is deleted.
        stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
        assertEquals(1, stats.getListView().getAdapter().getCount());
        // Context entry 100 on the only row, confirmed with OK, deletes it. What remains in the
        // database is the old stat outside the range.
        stats.onContextItemSelected(contextItem(100, stats.getListView(), 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
        assertEquals(0, stats.getListView().getAdapter().getCount());
        assertEquals(1, DB.getStats(stats, -1, -1).size());
    }

    @Test
    public void awardsAreListedExportedAndImportedAgain() {
        DB.insertAward(RuntimeEnvironment.getApplication(), new Award(0L, System.currentTimeMillis() - 1000, 101));
        AwardsActivity awards = Robolectric.buildActivity(AwardsActivity.class).setup().get();
        assertEquals(1, awards.getListView().getAdapter().getCount());
        awards.findViewById(R.id.b_export).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
        File exported = new File(awards.getExternalFilesDir(null), "myAwards.ita");
        DB.deleteAllAwards(awards);
        // The single award comes back from the file after the table is emptied.
        assertEquals(1, Award.importFromFile(awards, exported.getAbsolutePath()));
    }

    @Test
    public void legacyDataIsHandedToTheNewApp() {
        DB.insertTraining(RuntimeEnvironment.getApplication(), training("Boxing", 3));
        DB.insertStat(RuntimeEnvironment.getApplication(), new Stat(0L, 1000L, 600, 400, 200));
        Activity export = Robolectric.buildActivity(ExportToNewTimerActivity.class).setup().get();
        // The screen sets its result as soon as it is set up; the constant is checked as it
        // stands.
        Intent result = shadowOf(export).getResultIntent();
        assertEquals(110000, result.getIntExtra("constant", 0));
        assertTrue(result.getStringExtra("trainings").contains("Boxing"));
        assertNotNull(result.getStringExtra("stats"));
        // The new app's import of the legacy database reads the same rows.
        assertEquals("Boxing", sk.dorvaro.itimer.database.DBObsolete.getTrainings(export).get(0).getName());
        assertEquals(1, sk.dorvaro.itimer.database.DBObsolete.getStats(export).size());
    }

    @Test
    public void menuShowsWhatsNewOnceAndTheRatePromptAfterManyTrainings() {
        // Sixteen stored stats are enough for the rate prompt to join the what's-new dialog on
        // first launch.
        for (int i = 0; i < 16; i++) {
            DB.insertStat(RuntimeEnvironment.getApplication(), new Stat(0L, 1000L + i, 600, 400, 200));
        }
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        // The first dialog shown is the change log, built the way AboutActivity builds it.
        assertEquals(AboutActivity.getArrayAsString(menu, R.array.change_log_data, true),
                ((android.widget.TextView) shown.get(0).findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.reset();
        DB.insertStat(menu, new Stat(0L, 2000L, 600, 400, 200));
        // A new stat plus the commented flag. The second launch must show neither the what's-new
        // dialog, already seen, nor the rate prompt, already answered.
        menu.getSharedPreferences(sk.dorvaro.itimer.old.helper.Constants.PREFS_NAME, 0).edit().putBoolean("commented", true).commit();
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void buyFullOpensTheStoreAndAPromoCodeUnlocksNothing() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.b_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_ok).performClick();
        // Confirming opens the uri held in the download_market_app string.
        assertEquals(menu.getString(R.string.download_market_app), shadowOf(menu).getNextStartedActivity().getDataString());

        menu.findViewById(R.id.b_unlock_code).performClick();
        AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty code is confirmed. Another dialog must take the place of the code dialog, the
        // promo flag stays off and the ad view stays visible.
        codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != codeDialog);
        assertFalse(Prefs.isUnlockedViaPromo(menu));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.reklama).getVisibility());
    }

    @Test
    public void timerTypeSimpleStartsTheSimpleTimerAndMaterialHandsBackToTheNewApp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("list_timer_type", "simple").commit();
        MenuActivity simple = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // With the simple timer type, the menu goes straight on to NewTimer and closes itself.
        assertEquals(NewTimer.class.getName(), shadowOf(simple).getNextStartedActivity().getComponent().getClassName());
        assertTrue(simple.isFinishing());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("list_timer_type", "material").commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(sk.dorvaro.itimer.MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        // After handing over to the new app's MainActivity, the timer type is set back to menu.
        assertEquals("menu", Prefs.getTimerType(menu));
    }
}
