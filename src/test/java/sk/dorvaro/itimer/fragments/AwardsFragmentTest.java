/*
 * Tests AwardsFragment through its views. Awards are put in the database, the fragment is shown
 * with Host.show, and rows are read back after Host.pickDate sets the from-date filter. Awards
 * arrive in two ways: Award.isAwarded, which grants codes after a stored statistic, and
 * DB.insertAward, which inserts a code directly. For each row, the text is matched against the
 * string resource named "a" plus the code, and the icon against Award.getAwardImageID. A code with
 * no resource shows the generic name and no icon.
 */
package sk.dorvaro.itimer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.objects.Award;
import sk.dorvaro.itimer.objects.Statistic;

@RunWith(AppTestRunner.class)
public class AwardsFragmentTest {

    /**
     * A null convert view makes the adapter inflate a new row on every call, so each lookup builds
     * its own view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A first 20-minute run earns, as ExerciseActivity asks Award.isAwarded: 1 workout, 15 min total, 15 min work. */
    @Test
    public void earnedAwardsShowTextAndIconAndFollowTheDateFilter() {
        // The fragment is shown before any data exists, so the rows only appear once a date pick
        // reloads the list.
        AppCompatActivity activity = Host.show(new AwardsFragment());
        DB.insertStatistic(activity, new Statistic(0L, "Tabata", System.currentTimeMillis(), 900, 300, 1200, 120, ""));
        Award.isAwarded(activity, false);
        // Code 20 is dated 30 days back; 30 * 24 * 3600 is 2,592,000 as an int, and the final
        // 1000L makes the product a long. The 40-day filter includes it, and the 1-day filter
        // leaves it out.
        DB.insertAward(activity, new Award(-1, System.currentTimeMillis() - 30 * 24 * 3600 * 1000L, 20));

        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -40);
        View root = activity.findViewById(android.R.id.content);
        Host.pickDate(root.findViewById(R.id.e_date_from), from); // also reloads the list
        ListView list = (ListView) root.findViewById(android.R.id.list);
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = ((TextView) row(list, i).findViewById(R.id.t_info)).getText().toString();
            ImageView icon = (ImageView) row(list, i).findViewById(R.id.i_award_icon);
            for (int code : new int[]{0, 10, 20, 30}) {
                // Each known code's text is found by resource name, so a row counts only if its
                // text equals one of the four strings.
                if (text.equals(activity.getString(activity.getResources().getIdentifier("a" + code, "string", activity.getPackageName())))) {
                    shown.add(code);
                    assertEquals(Award.getAwardImageID(code), shadowOf(icon.getDrawable()).getCreatedFromResId());
                }
            }
        }
        // The set shows that all four codes appeared. Because duplicates collapse in a set, the
        // row count is checked separately below.
        assertEquals(new HashSet<>(Arrays.asList(0, 10, 20, 30)), shown);

        Calendar recent = Calendar.getInstance();
        recent.add(Calendar.DAY_OF_MONTH, -1);
        Host.pickDate(root.findViewById(R.id.e_date_from), recent);
        // With the filter at yesterday, only the three awards just granted by isAwarded remain.
        assertEquals(3, list.getAdapter().getCount());
    }

    /** Harmless mistake: an award code the app has no text or icon for (a newer backup) shows the generic name. */
    @Test
    public void unknownAwardShowsTheGenericName() {
        AppCompatActivity activity = Host.show(new AwardsFragment());
        // Code 45 is dated one second ago, so yesterday's filter includes it.
        DB.insertAward(activity, new Award(-1, System.currentTimeMillis() - 1000, 45));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Host.pickDate(activity.findViewById(R.id.e_date_from), yesterday);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(activity.getString(R.string.noname_award), ((TextView) row(list, 0).findViewById(R.id.t_info)).getText().toString());
        // No icon is set for the unknown code, so the image view has no drawable.
        assertNull(((ImageView) row(list, 0).findViewById(R.id.i_award_icon)).getDrawable());
    }
}
