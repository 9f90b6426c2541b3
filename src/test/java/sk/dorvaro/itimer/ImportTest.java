/*
 * Feeds ImportActivity with ACTION_VIEW intents and checks what ends up in the database. Content
 * comes from files written to the cache folder or from a stream registered for a content URI. A
 * shared workout, a backup that is confirmed through BackupTest's helpers, a file of another kind
 * and an extended workout with repeated parts are covered. Separate tests cover the import from
 * the older database started in Settings and how the manifest resolves shared files.
 */
package sk.dorvaro.itimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.fragments.SettingsFragment;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Workout;

@RunWith(AppTestRunner.class)
public class ImportTest {

    private static Uri file(String name, String content) throws Exception {
        // The file's name, and with it its extension, decides how ImportActivity treats the
        // content, as otherFilesAreLeftAlone shows.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return Uri.fromFile(file);
    }

    /** Opening a shared file, as a file manager or mail app does. */
    private static Activity open(Uri uri) {
        // setClass targets ImportActivity directly, so intent resolution plays no part here;
        // sharedFilesOpenInImportActivity checks resolution on its own.
        Intent view = new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(), ImportActivity.class);
        return Robolectric.buildActivity(ImportActivity.class, view).setup().get();
    }

    @Test
    public void sharedWorkoutIsImportedWithItsKcalForThisUser() throws Exception {
        // An .itimer3 file holding one workout as JSON.
        Activity activity = open(file("tabata.itimer3", SharedWorkouts.json(RuntimeEnvironment.getApplication(), "Tabata", 20, 10, 8)));
        ArrayList<Workout> workouts = DB.getWorkouts(activity, true, 0);
        assertEquals(1, workouts.size());
        assertEquals("Tabata", workouts.get(0).getName());
        assertEquals(4, workouts.get(0).getIntervals().size());
        // The kcal is computed on import for this user, so it only has to be positive.
        assertTrue(workouts.get(0).getKcal() > 0);
        assertEquals(activity.getString(R.string.import_finished), ShadowToast.getTextOfLatestToast());
        // After importing, the activity starts MainActivity and finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedBackupRestoresAfterConfirmation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // BackupTest prepares the shared folders and the data, and the snapshot records the data
        // before any restore.
        BackupTest.forgetSharedFolders();
        BackupTest.fill(context);
        String before = BackupTest.snapshot(context);
        Activity settings = SettingsTest.open();
        ((SettingsFragment) SettingsTest.settings(settings)).backupByDeflation(settings);
        // The backup is shared through a chooser; its inner intent's subject is the backup file's
        // name in the external files folder.
        Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File backup = new File(context.getExternalFilesDir(null), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // a copy cut short after a byte is not restored and keeps the data
        String text = Utils.read(backup.getPath());
        // The text is cut just after the first ", " past its middle: for a length of 1000 with the
        // next ", " at 507, the first 509 characters are kept.
        Activity cut = open(file("cut.itimer3back", text.substring(0, text.indexOf(", ", text.length() / 2) + 2)));
        BackupTest.confirm();
        // The cut file ends with the same finished toast, so the test waits for that toast before
        // comparing the data.
        BackupTest.waitFor(BackupTest.toast(cut, R.string.import_finished));
        assertEquals(before, BackupTest.snapshot(context));
        // Clearing toasts keeps the next wait from matching the earlier toast, and emptying the
        // database makes the restore the only source of data.
        ShadowToast.reset();
        DB.deleteAll(context);

        Activity activity = open(Uri.fromFile(backup));
        BackupTest.confirm();
        BackupTest.waitFor(BackupTest.toast(activity, R.string.import_finished));
        // BackupTest.restored turns the earlier snapshot into what a restore is expected to
        // produce.
        assertEquals(BackupTest.restored(before), BackupTest.snapshot(context));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Harmless mistake: a file of another kind is left alone. */
    @Test
    public void otherFilesAreLeftAlone() throws Exception {
        // The content is a valid workout, but the .txt name is enough for the activity to close
        // without importing anything.
        Activity activity = open(file("notes.txt", SharedWorkouts.json(RuntimeEnvironment.getApplication(), "Tabata", 20, 10, 8)));
        assertTrue(activity.isFinishing());
        assertEquals(0, DB.getWorkouts(activity, false, 0).size());
    }

    /** Settings' import from the older iTimer's database on this device. */
    @Test
    public void legacyDatabaseIsImportedFromSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The older app's database "itimer" with one workout, one statistic and one award.
        SQLiteDatabase old = context.openOrCreateDatabase("itimer", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE trainings (id INTEGER PRIMARY KEY, name TEXT, rounds INTEGER, prep_m INTEGER, prep_s INTEGER,"
                + " round_m INTEGER, round_s INTEGER, rest_m INTEGER, rest_s INTEGER, cool_m INTEGER, cool_s INTEGER,"
                + " rest_d INTEGER, round_d INTEGER, total INTEGER)");
        old.execSQL("INSERT INTO trainings VALUES (1, 'Old tabata', 8, 0, 10, 0, 20, 0, 10, 0, 0, 0, 0, 250)");
        old.execSQL("CREATE TABLE stats (id INTEGER PRIMARY KEY, ts INTEGER, total_t INTEGER, work_t INTEGER, rest_t INTEGER)");
        old.execSQL("INSERT INTO stats VALUES (1, 1600000000000, 250, 160, 80)");
        old.execSQL("CREATE TABLE awards (id INTEGER PRIMARY KEY, ts INTEGER, award INTEGER)");
        old.execSQL("INSERT INTO awards VALUES (1, 1600000000000, 30)");
        old.close();

        Activity activity = SettingsTest.open();
        PreferenceFragment settings = SettingsTest.settings(activity);
        // The Settings entry must be enabled before the click.
        assertTrue(settings.findPreference("import_from_itimer").isEnabled());
        SettingsTest.click(settings, "import_from_itimer");
        BackupTest.confirm();
        assertEquals("Old tabata", DB.getWorkouts(activity, false, 0).get(0).getName());
        // The timestamp, total and award values come through unchanged.
        assertEquals(1600000000000L, DB.getStatistics(activity, -1, -1).get(0).getWhen());
        assertEquals(30, DB.getAwards(activity, -1, -1).get(0).getAward());
    }
    /** A mail attachment has no readable path: it is copied first and imported by the extension of its name. */
    @Test
    public void mailAttachmentIsImported() throws Exception {
        // A content URI has no file path to read; the stream is registered for it, and its last
        // segment ends in .itimer3.
        Uri attachment = Uri.parse("content://mail.attachments/7/boxing.itimer3");
        String json = SharedWorkouts.json(RuntimeEnvironment.getApplication(), "Boxing", 180, 60, 3);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(attachment, new ByteArrayInputStream(json.getBytes("UTF-8")));
        Activity activity = open(attachment);
        assertEquals("Boxing", DB.getWorkouts(activity, false, 0).get(0).getName());
        assertTrue(activity.isFinishing());
    }

    /** An extended workout file holds each part once and their order by id, repeats included; kcal is their sum. */
    @Test
    public void sharedExtendedWorkoutKeepsItsPartsInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Workout> parts = SharedWorkouts.imported(context, "A", "B");
        Workout a = parts.get(0), b = parts.get(1);
        Workout plan = new Workout();
        plan.setName("Plan");
        plan.setIsExtended(true);
        // The parts are A, B, A, so A appears twice.
        long id = DB.insertExtendedWorkout(context, plan, new ArrayList<>(Arrays.asList(a, b, a)));
        // The JSON is made and the database emptied before import, so the import must rebuild the
        // parts itself.
        String json = DB.getWorkout(context, id).toJSON(context).toString();
        DB.deleteAll(context);

        ImportActivity.importWorkout(context, json);
        Workout imported = DB.getWorkouts(context, false, 2).get(0);
        ArrayList<String> names = new ArrayList<>();
        for (Workout part : DB.getSubWorkouts(context, imported.getId(), false)) names.add(part.getName());
        assertEquals(Arrays.asList("A", "B", "A"), names);
        // Filter 1 gives the simple workouts: A and B once each, although A is used twice.
        assertEquals(2, DB.getWorkouts(context, false, 1).size());
        // The kcal is the sum over all parts, 2 × A + B.
        assertEquals(2 * a.getKcal() + b.getKcal(), imported.getKcal());
    }
    /** The manifest hands shared files to ImportActivity: by name with or without a type, mail attachments by type. */
    @Test
    public void sharedFilesOpenInImportActivity() {
        // Two file URIs matched by name without a type, and two content URIs matched by type.
        String[][] views = {{"file:///sdcard/Download/tabata.itimer3", null}, {"file:///sdcard/backup-1.itimer3back", null},
                {"content://downloads/files/tabata.itimer3", "application/json"}, {"content://mail.attachments/7/1", "application/octet-stream"}};
        for (String[] view : views) {
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(view[0]), view[1]);
            // The URI is the assertion message, so a failure names the case.
            assertEquals(view[0], ImportActivity.class.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/notes.txt"));
        // A .txt file resolves to no activity at all.
        assertEquals(null, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(other, 0));
    }
}
