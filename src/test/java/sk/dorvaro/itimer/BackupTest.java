/*
 * Tests the settings screen's backup and restore end to end. Each test opens the settings through
 * SettingsTest and fills the database with fill. It takes a sorted text snapshot, backs up,
 * changes the data, restores and compares the snapshots. The file path runs through a share
 * chooser and a content picker whose result the test feeds back by hand. The cloud path talks to a
 * local HTTP server that is started before each test and stopped after it. Work off the main
 * thread is awaited with waitFor, which idles the main looper until a toast or dialog shows the
 * expected text.
 */
package sk.dorvaro.itimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.BackupServer;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.objects.Award;
import sk.dorvaro.itimer.objects.Statistic;
import sk.dorvaro.itimer.objects.Workout;

@RunWith(AppTestRunner.class)
public class BackupTest {

    /**
     * Local backup server, started fresh before every test and stopped with no delay after it, so
     * each test binds the same port again.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = BackupServer.start(18931); // the port of R.string.backup_url_deflater
        // Granted by default so a file backup goes straight on; fileBackupAsksForTheStorageFirst
        // denies it again before opening the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        forgetSharedFolders();
    }

    /** FileProvider keeps the folders of the first test run in a static cache; each test has its own folders. */
    static void forgetSharedFolders() throws Exception {
        // The cache is a non-public static field, so it is read by reflection; clearing the map
        // makes the next URI lookup build its folder paths again for this test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Two workouts, two logged runs with a note, and the awards they earn. The backup format turns the
     *  note's ';' (its field separator) into ',' (see restored). */
    static void fill(Context context) throws Exception {
        SharedWorkouts.imported(context, "Tabata", "Boxing");
        // The first argument, 0, stands for the id and the last is the note; the first note holds
        // the ';' that restored later rewrites.
        DB.insertStatistic(context, new Statistic(0L, "Tabata", 1700000000000L, 160, 80, 250, 50, "good; hard"));
        DB.insertStatistic(context, new Statistic(0L, "Boxing", 1700100000000L, 900, 300, 1200, 150, ""));
        // Called after both statistics are inserted, so the awards it grants reflect the two
        // logged runs.
        Award.isAwarded(context, false);
    }

    /**
     * Example: a snapshot row ending in "good; hard" becomes "good, hard" and every other row
     * stays the same, so an equal result shows that everything else came back unchanged.
     */
    static String restored(String before) {
        return before.replace("good; hard", "good, hard");
    }

    /** All the data a backup holds, without the database ids. */
    static String snapshot(Context context) {
        // One space-joined row per workout, statistic and award, leaving ids out so a restore that
        // numbers rows differently still compares equal.
        ArrayList<String> rows = new ArrayList<>();
        for (Workout w : DB.getWorkouts(context, true, 0)) {
            rows.add("workout " + w.getName() + " " + w.getTotal() + " " + w.getKcal() + " " + w.getIntervals().size());
        }
        for (Statistic s : DB.getStatistics(context, -1, -1)) {
            rows.add("stat " + s.getWorkoutName() + " " + s.getWhen() + " " + s.getTotal() + " " + s.getKcal() + " " + s.getNote());
        }
        for (Award a : DB.getAwards(context, -1, -1)) {
            rows.add("award " + a.getAward() + " " + a.getTimestamp());
        }
        // Sorted so the comparison ignores the order rows come back in; "award …" rows come before
        // "stat …" rows, which come before "workout …" rows.
        Collections.sort(rows);
        return rows.toString();
    }

    /** Runs the main looper until the condition holds (Volley and AsyncTask deliver there), at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline 10000 ms from now; each pass runs what is due on the main looper, then sleeps
        // 20 ms to let background threads get on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.call());
    }

    static Callable<Boolean> toast(final Context context, final int text) {
        // Looks at the latest toast only, so the condition becomes true when the expected text is
        // the one shown last.
        return () -> context.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's follow-up work on the main looper before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** Changes the data so that a restore has something to bring back. */
    private static void change(Context context) throws Exception {
        // Empties the tables, then imports a different workout, so the snapshot differs from the
        // filled one and a restore has something to bring back.
        DB.deleteAll(context);
        SharedWorkouts.imported(context, "Other");
    }

    @Test
    public void fileBackupAndRestoreBringBackTheSameData() throws Exception {
        Activity activity = SettingsTest.open();
        PreferenceFragment settings = SettingsTest.settings(activity);
        fill(activity);
        String before = snapshot(activity);

        // The backup entry asks for confirmation first; confirm accepts it.
        SettingsTest.click(settings, "backup");
        confirm();
        // The file is shared through a chooser wrapping an ACTION_SEND intent; its EXTRA_STREAM
        // URI is kept to restore from.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(".itimer3back"));
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);

        change(activity);
        SettingsTest.click(settings, "restore");
        confirm();
        // Restore opens a content picker for a result; handing it the saved URI as the picked data
        // starts the restore.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        // The restore ends off the main thread; the success toast marks that it has finished.
        waitFor(toast(activity, R.string.restore_success));
        assertEquals(restored(before), snapshot(activity));
    }

    /** Settings with cloud backup on for the account, over filled data. */
    private static PreferenceFragment cloudSettings(Activity activity, String account) throws Exception {
        // The cloud flag and the account are written before fill and before the fragment is
        // fetched, so the screen comes up in cloud mode.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("cloud_backup", true).commit();
        Prefs.setUserAccount(activity, account);
        fill(activity);
        return SettingsTest.settings(activity);
    }

    @Test
    public void cloudBackupAndRestoreThroughTheServer() throws Exception {
        Activity activity = SettingsTest.open();
        PreferenceFragment settings = cloudSettings(activity, "me@example.org");
        String before = snapshot(activity);

        SettingsTest.click(settings, "backup");
        confirm();
        // In cloud mode the backup is uploaded to the local server; its success toast marks that
        // the upload is done.
        waitFor(toast(activity, R.string.sucess_backup));

        change(activity);
        SettingsTest.click(settings, "restore");
        confirm();
        waitFor(toast(activity, R.string.restore_success));
        assertEquals(restored(before), snapshot(activity));
    }

    /** The file backup asks for the storage first: refused, it says so; granted, the backup goes on. */
    @Test
    public void fileBackupAsksForTheStorageFirst() throws Exception {
        // Denied before the screen opens, so the first backup click has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = SettingsTest.open();
        PreferenceFragment settings = SettingsTest.settings(activity);
        fill(activity);
        // The same click twice: the first answer refuses and the second grants.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            SettingsTest.click(settings, "backup");
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            // Each click must start a request with request code 101.
            assertEquals(101, request.requestCode);
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // The shadow's grant is set as well as the result extra, so a later permission
                // check sees it too.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Robolectric delivers a permission request as an activity result; the names and
            // results extras carry the answer.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
            ShadowLooper.idleMainLooper();
        }
        // the first answer: refused
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // After the grant, the backup's confirmation dialog is on screen; accepting it shares the
        // file through the chooser.
        confirm();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(".itimer3back"));
    }

    /** Harmless mistake: restoring an e-mail that has no backup says so and keeps the data. */
    @Test
    public void cloudRestoreWithoutBackupSaysSo() throws Exception {
        Activity activity = SettingsTest.open();
        PreferenceFragment settings = cloudSettings(activity, "nobody@example.org");
        String before = snapshot(activity);

        SettingsTest.click(settings, "restore");
        confirm();
        // The expected message is the no_backup_for_email format with the account filled in.
        final String message = activity.getString(R.string.no_backup_for_email, "nobody@example.org");
        // Polls until the latest dialog has a message view showing that text; the null check
        // covers a dialog without one.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // Compared with before itself, not restored(before), since nothing was restored.
        assertEquals(before, snapshot(activity));
    }
}
