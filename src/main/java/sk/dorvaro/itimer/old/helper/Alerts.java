package sk.dorvaro.itimer.old.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.old.AboutActivity;

/**
 * Dialogs of the old screens: a message with one button, a yes/no question that opens a link, and
 * the change log shown once after each update.
 */
public class Alerts {

    /**
     * Version code of the app whose change log was last shown, in Constants.PREFS_NAME.
     */
    private static final String PREF_WHATS_NEW_VERSION = "whats_new_version";

    public static void showOKDialog(Context context, String title, String message, int buttonTextRes) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonTextRes, null).show();
    }

    public static void showOKDialog(Context context, int titleRes, String message, int buttonTextRes) {
        showOKDialog(context, context.getString(titleRes), message, buttonTextRes);
    }

    /**
     * Yes opens the url, No only closes the dialog.
     */
    public static void showYesNoWithURLDialog(Context context, String title, String message, String url) {
        Utils.showYesNoWithURLDialog(context, title, message, url);
    }

    /**
     * Store address of the given package.
     */
    public static String getAppURL(Context context, String packageName) {
        return Utils.getAppURL(context, packageName);
    }

    /**
     * Shows the change log once for each new version code: the code is stored when it is shown,
     * so later starts of the same version show nothing.
     */
    public static void showWhatsNewDialog(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        int versionCode = AboutActivity.getVersionCode(activity);
        if (settings.getInt(PREF_WHATS_NEW_VERSION, 0) < versionCode) {
            settings.edit().putInt(PREF_WHATS_NEW_VERSION, versionCode).commit();
            showOKDialog(activity, activity.getString(R.string.app_name) + " " + AboutActivity.getVersionName(activity),
                    AboutActivity.getArrayAsString(activity, R.array.change_log_data, true), android.R.string.ok);
        }
    }
}
