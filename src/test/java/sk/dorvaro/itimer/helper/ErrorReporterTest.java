/*
 * Checks the crash-report flow. A stack trace file left in the files directory is found by
 * initCrashReporter and offered in a dialog. Accepting the dialog starts an intent that wraps a
 * mail addressed to app_email and carrying the report text; the file is then removed. The previous
 * default uncaught-exception handler is saved and restored in finally, because initCrashReporter
 * installs ErrorReporter process-wide and it would otherwise stay installed for later tests.
 */
package sk.dorvaro.itimer.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ErrorReporterTest {

    @Test
    public void storedReportIsOfferedAndMailed() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The report is written before initCrashReporter runs, because that call is what looks for
        // stored reports and shows the dialog.
        File report = new File(activity.getFilesDir(), "stack-1.stacktrace");
        FileOutputStream out = new FileOutputStream(report);
        out.write("java.lang.IllegalStateException: boom".getBytes());
        out.close();
        try {
            ErrorReporter.initCrashReporter(activity);
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the click's handler start the activity before it is
            // inspected.
            shadowOf(android.os.Looper.getMainLooper()).idle();

            // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser intent does.
            Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(activity.getString(R.string.app_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
            // Once the report is sent, its file is deleted, so it is not offered again.
            assertFalse(report.exists());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
