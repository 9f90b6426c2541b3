package sk.dorvaro.itimer.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import com.ixnotro.utils.IConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.objects.FileContent;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.objects.WorkoutStats;
import sk.dorvaro.itimer.old.AboutActivity;
import sk.dorvaro.itimer.old.helper.Alerts;
import sk.dorvaro.itimerad.TimerActivity;

/**
 * Static helpers of the app: time formatting, dialogs, store links and file sharing/reading.
 */
public class Utils {

    /**
     * Difficulty values in the order of R.array.difficulties_values; the position is the index into
     * Constants.COLORS_DIFFICULTY.
     */
    private static final float[] DIFFICULTIES = {1f, 2f, 2.75f, 3.5f, 4f, 4.75f, 5.5f, 7f, 9f, 10.5f, 12f, 14f, 16f};

    /**
     * Called back with the account picked for a purpose (backup or restore).
     */
    public interface AccountSelectedInterface {
        void accountSelected(String account, int purpose);
    }

    /**
     * Seconds as "mm:ss", or "hh:mm:ss" from one hour on. For example 75 gives "01:15".
     */
    public static String formatTime(int seconds) {
        return TimerActivity.formatTime(seconds, seconds >= 3600);
    }

    /**
     * 7 gives "07", 123 gives "123", a negative number gives "00".
     */
    public static String formatTwoPlaces(int n) {
        return TimerActivity.padTwoDigits(n);
    }

    /**
     * Sweep angle of a dial showing value out of max; 0 when max is 0.
     */
    public static float getAngle(int value, int max) {
        return max == 0 ? 0f : 360f * value / max;
    }

    /**
     * Position of the difficulty in R.array.difficulties_values: the last value not above it.
     */
    public static int getColorIndex(float difficulty) {
        int index = 0;
        for (int i = 0; i < DIFFICULTIES.length; i++) {
            if (DIFFICULTIES[i] <= difficulty) index = i;
        }
        return index;
    }

    public static String getAppURL(Context context) {
        return getAppURL(context, context.getPackageName());
    }

    public static String getAppURL(Context context, String pkg) {
        return IConstants.getStoreUrl() + pkg;
    }

    public static void goToURL(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareThis(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Offers the full version; OK opens its store page.
     */
    public static void showBuyDialog(final Activity activity, int titleRes, int messageRes) {
        new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToURL(activity, getAppURL(activity, "sk.dorvaro.itimer"));
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    public static void showOKDialog(Context context, int titleRes, String message) {
        showOKDialog(context, context.getString(titleRes), message);
    }

    public static void showOKDialog(Context context, String title, String message) {
        Alerts.showOKDialog(context, title, message, android.R.string.ok);
    }

    /**
     * Yes opens the url.
     */
    public static void showYesNoWithURLDialog(final Context context, String title, String message, final String url) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToURL(context, url);
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    public static boolean isPackageInstalled(String pkg, Context context) {
        return com.ixnotro.utils.Utils.isPackageInstalled(context, pkg);
    }

    public static String getPackageName(Context context) {
        return AboutActivity.getPackageName(context);
    }

    public static String getFormattedDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Date and time fit for a file name, e.g. "20240131-142500".
     */
    public static String getSimpleDate(long millis) {
        return new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date(millis));
    }

    /**
     * Writes content to filename in the app's external files folder and offers it to other apps
     * as an attachment.
     */
    public static void sendFile(Context context, String filename, String content) {
        File file = new File(context.getExternalFilesDir(null), filename);
        try {
            OutputStream out = new FileOutputStream(file);
            out.write(content.getBytes(Constants.UTF8));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_SUBJECT, filename);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, filename));
    }

    /**
     * Contents of the file, or "" when it can't be read or is longer than
     * Constants.MAX_FILE_LENGTH.
     */
    public static String read(String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() > Constants.MAX_FILE_LENGTH) return "";
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Contents of the picked document, read through the content resolver, or of the file at path
     * when the uri can't be opened.
     */
    public static String read(Context context, Uri uri, String path) {
        try {
            return readStream(context.getContentResolver().openInputStream(uri));
        } catch (Exception e) {
            return read(path);
        }
    }

    /**
     * Copies the content the activity was opened with (e.g. a mail attachment) to the cache
     * folder under its display name. An unreadable content gives an empty path and extension.
     */
    public static FileContent gmailAttachment(Activity activity) {
        Uri uri = activity.getIntent().getData();
        String name = uri.getLastPathSegment();
        try {
            Cursor c = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (c != null) {
                if (c.moveToFirst() && c.getString(0) != null) name = c.getString(0);
                c.close();
            }
            File file = new File(activity.getCacheDir(), new File(name).getName());
            copy(activity.getContentResolver().openInputStream(uri), new FileOutputStream(file));
            int dot = name.lastIndexOf('.');
            return new FileContent(file.getPath(), dot >= 0 ? name.substring(dot) : "");
        } catch (Exception e) {
            return new FileContent("", "");
        }
    }

    /**
     * Contents of every file in the assets folder.
     */
    public static ArrayList<String> getFilesFromAssets(Context context, String folder) {
        ArrayList<String> files = new ArrayList<String>();
        try {
            for (String name : context.getAssets().list(folder)) {
                files.add(readStream(context.getAssets().open(folder + "/" + name)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Recomputes the kcal of every workout for the user's weight; an extended workout gets the sum
     * of its parts.
     */
    public static void calculateNewEnergyExpenditure(Context context) {
        float weight = Prefs.getUserWeightFloat(context);
        for (Workout w : DB.getWorkouts(context, true, Constants.TYPE_SIMPLE)) {
            w.setKcal(WorkoutStats.computeStats(w, weight).getKcal());
            DB.updateWorkout(context, w);
        }
        for (Workout w : DB.getWorkouts(context, false, Constants.TYPE_EXTENDED)) {
            int kcal = 0;
            for (Workout sub : DB.getSubWorkouts(context, w.getId(), false)) {
                kcal += sub.getKcal();
            }
            w.setKcal(kcal);
            DB.updateExtendedWorkout(context, w, null);
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), Constants.UTF8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        out.close();
    }
}
