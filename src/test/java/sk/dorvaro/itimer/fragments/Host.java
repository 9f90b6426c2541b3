/*
 * Drives fragment screens in Robolectric. show builds and starts a plain AppCompatActivity and
 * puts the fragment into its content view. pickDate works a date filter through the
 * DatePickerDialog it opens. find searches a view tree for a view of a given class. pickDate
 * assumes the tapped field opens its picker on a touch-up event and that this picker is the latest
 * dialog shown.
 */
package sk.dorvaro.itimer.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import sk.dorvaro.itimer.helper.Prefs;

/** Test helper: shows a support fragment as MainActivity.replaceFragment does, in the user's theme. */
class Host {

    static AppCompatActivity show(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so it is already in place when the activity creates its
        // views.
        controller.get().setTheme(Prefs.getThemeId(controller.get()));
        AppCompatActivity activity = controller.setup().get();
        // commitNow attaches the fragment synchronously, so its views exist as soon as show
        // returns.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Taps a date field of the filter and picks the day in the date picker it opens. */
    static void pickDate(View field, Calendar day) {
        // Only an ACTION_UP at (0, 0) is sent, with no preceding down event, so the field must
        // react to the up event alone.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is the same form updateDate takes.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive click posted, such as the list reload,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that checks the root before its children and returns the first match in
     * child order, or null if none is found. For example, given a dialog's decor view, it returns
     * the first EditText inside it.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
