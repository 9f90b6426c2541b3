/*
 * Tests two view concerns under Robolectric: every app theme must resolve four colour attributes
 * to colour values, and DynamicListView must reorder its backing list after a long-press drag and
 * report a sideways swipe to the delete listener, which is the activity it was built with. The
 * list test gives the view a fixed measured size before it feeds touch events straight to
 * onTouchEvent, so the event coordinates map onto real rows.
 */
package sk.dorvaro.itimer.view;

import android.app.Activity;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.objects.Workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ViewsTest {

    /** Stands where ExtendedWorkoutActivity stands: the Context of the list is its delete listener. */
    public static class DeletingActivity extends Activity implements DynamicListView.OnDeleteListener {
        /**
         * Holds the last workout passed to onDelete; it stays null until a swipe reports one.
         */
        Workout deleted;

        @Override
        public void onDelete(Workout workout) {
            deleted = workout;
        }
    }

    @Test
    public void everyThemeGivesTheDialsTheirColours() {
        int[] themes = {R.style.AppTheme, R.style.AppThemeLight, R.style.AppThemeGreenLight,
                R.style.AppThemeGreenDark, R.style.AppThemeOrangeLight, R.style.AppThemeOrangeDark};
        int[] attrs = {R.attr.colorAccent, R.attr.color_img_tint, R.attr.background_color, R.attr.transparent};
        for (int theme : themes) {
            Activity activity = Robolectric.buildActivity(Activity.class).get();
            activity.setTheme(theme);
            // RotaryKnobView.setColors resolves these in the activity's theme
            for (int attr : attrs) {
                TypedValue value = new TypedValue();
                // With resolveRefs set to true, references are followed, so value.type is the
                // final type. The next check accepts any colour-int form in the platform's colour
                // range.
                assertTrue(activity.getTheme().resolveAttribute(attr, value, true));
                assertTrue(value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT);
            }
        }
    }

    @Test
    public void listReordersByDragAndReportsASwipe() {
        DeletingActivity activity = Robolectric.buildActivity(DeletingActivity.class).setup().get();
        Workout a = new Workout(), b = new Workout(), c = new Workout();
        ArrayList<Workout> parts = new ArrayList<Workout>(Arrays.asList(a, b, c));
        DynamicListView list = new DynamicListView(activity, null);
        list.setAdapter(new ArrayAdapter<Workout>(activity, android.R.layout.simple_list_item_1, parts));
        list.setIntervals(parts);
        activity.setContentView(list);
        // An exact 300x600 measure followed by layout gives the rows real heights. Without it,
        // getChildAt(0) could be missing or zero-high, and every touch would land on row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        int row = list.getChildAt(0).getHeight();

        // A long click on row 0 starts dragging a. Moving to 1.5 row heights (72 px for 48 px
        // rows) puts it over row 1, so the drop swaps a and b.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        touch(list, MotionEvent.ACTION_MOVE, 10, row * 1.5f);
        touch(list, MotionEvent.ACTION_UP, 10, row * 1.5f);
        assertEquals(Arrays.asList(b, a, c), parts);

        // The finger goes down at 2.5 rows, which picks row 2 (c). Lifting at x 250 of a 300-wide
        // list is sideways enough to count as a swipe.
        touch(list, MotionEvent.ACTION_DOWN, 10, row * 2.5f);
        touch(list, MotionEvent.ACTION_UP, 250, row * 2.5f);
        assertSame(c, activity.deleted);
    }

    /**
     * The event's down time and event time are the same uptime stamp. The event goes straight to
     * onTouchEvent, bypassing dispatch and any interception.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
