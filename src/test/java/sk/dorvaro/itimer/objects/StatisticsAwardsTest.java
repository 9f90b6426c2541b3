/*
 * Tests statistics and awards against the database. getStatistics filters by an inclusive date
 * range, where -1, -1 means no limit, and returns the newest first. StatComparator reorders a list
 * by date or by kcal. Award.isAwarded grants every code whose threshold the stored statistics
 * reach, shows a dialog when it grants any, and never grants the same code twice.
 */
package sk.dorvaro.itimer.objects;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.comparators.StatComparator;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class StatisticsAwardsTest {

    @Test
    public void statisticsAreListedByDateRangeAndSortOrder() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        DB.insertStatistic(context, new Statistic(0, "Legs", 1000, 300, 100, 400, 50, ""));
        DB.insertStatistic(context, new Statistic(0, "Arms", 2000, 200, 200, 400, 30, ""));
        DB.insertStatistic(context, new Statistic(0, "Core", 3000, 100, 50, 150, 20, ""));

        // The range 1000 to 2000 includes both endpoints, so it keeps Legs (1000) and Arms (2000)
        // and leaves out Core (3000).
        ArrayList<Statistic> range = DB.getStatistics(context, 1000, 2000);
        assertEquals(2, range.size());
        assertEquals("Arms", range.get(0).getWorkoutName()); // newest first
        assertEquals(3, DB.getStatistics(context, -1, -1).size());

        ArrayList<Statistic> all = DB.getStatistics(context, -1, -1);
        // Ascending by date puts Legs, at 1000, first.
        Collections.sort(all, new StatComparator.ByDateAsc());
        assertEquals("Legs", all.get(0).getWorkoutName());
        // With kcal 50, 30 and 20, descending order gives Legs, Arms, Core.
        Collections.sort(all, new StatComparator.ByKcalDesc());
        assertEquals("Legs", all.get(0).getWorkoutName());
        assertEquals("Core", all.get(2).getWorkoutName());
    }

    @Test
    public void awardsAreGrantedOnceAtTheirThresholds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no statistics stored, no threshold is reached.
        assertFalse(Award.isAwarded(activity, false));

        // one training of 1 hour: 40 min work and 20 min rest
        DB.insertStatistic(activity, new Statistic(0, "Legs", System.currentTimeMillis() - 1000, 2400, 1200, 3600, 300, ""));
        assertTrue(Award.isAwarded(activity, false));
        // A grant shows a dialog.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        ArrayList<Integer> codes = new ArrayList<Integer>();
        for (Award award : DB.getAwards(activity, -1, -1)) codes.add(award.getAward());
        Collections.sort(codes);
        // trainings >= 1 -> 30; total >= 1 h -> 1; work >= 15 min -> 10; rest >= 15 min -> 20
        assertEquals("[1, 10, 20, 30]", codes.toString());
        // The highest code, 30, must have a string resource named a30, found by its fully
        // qualified name.
        assertTrue(activity.getResources().getIdentifier(Utils.getPackageName(activity) + ":string/a" + codes.get(3), null, null) != 0);

        // The same data checked again grants nothing, because codes already stored are not granted
        // twice.
        assertFalse(Award.isAwarded(activity, false));
    }
}
