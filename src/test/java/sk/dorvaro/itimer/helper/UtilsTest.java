/*
 * Unit checks of Utils helpers: time formatting, mapping a difficulty to a color index, the dial
 * angle, the read size limit and recomputing kcal after a weight change. The difficulty test ties
 * Constants' color table and default positions to the difficulties_values resource. The
 * zero-length and kcal tests build workouts with TestWorkouts.simple, which fills totals at 80 kg.
 * The kcal test stores workouts through DB before changing the weight in Prefs.
 */
package sk.dorvaro.itimer.helper;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.objects.TestWorkouts;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.objects.WorkoutStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class UtilsTest {

    @Test
    public void formatTimeShowsHoursOnlyFromOneHour() {
        assertEquals("00:00", Utils.formatTime(0));
        // 75 s is 1 min 15 s, so the result is 01:15. Below one hour there is no hour field, up to
        // 3599 s, which is 59:59.
        assertEquals("01:15", Utils.formatTime(75));
        assertEquals("59:59", Utils.formatTime(3599));
        // 3725 s is 1 h 2 min 5 s, which adds the hour field: 01:02:05.
        assertEquals("01:02:05", Utils.formatTime(3725));
        // A negative value formats as "00".
        assertEquals("00", Utils.formatTwoPlaces(-3));
    }

    @Test
    public void colorIndexIsThePositionInTheDifficultiesArray() {
        String[] values = Robolectric.buildActivity(Activity.class).get().getResources().getStringArray(R.array.difficulties_values);
        assertEquals(Constants.COLORS_DIFFICULTY.length, values.length);
        for (int i = 0; i < values.length; i++) {
            // Each value must map back to its own position; the value string is the assertion
            // message.
            assertEquals(values[i], i, Utils.getColorIndex(Float.parseFloat(values[i])));
        }
        // the add screen selects the default difficulties by these positions
        assertEquals(Constants.DEFAULT_DIFFICULTY_COOLDOWN, Float.parseFloat(values[Constants.DEFAULT_POSITION_COOLDOWN]), 0f);
        // The default difficulty constants must sit at the positions the add screen selects.
        assertEquals(Constants.DEFAULT_DIFFICULTY_PREPARATION, Float.parseFloat(values[Constants.DEFAULT_POSITION_PREPARATION]), 0f);
        assertEquals(Constants.DEFAULT_DIFFICULTY_REST, Float.parseFloat(values[Constants.DEFAULT_POSITION_REST]), 0f);
        assertEquals(Constants.DEFAULT_DIFFICULTY_WORKOUT, Float.parseFloat(values[Constants.DEFAULT_POSITION_WORKOUT]), 0f);
        // These inputs map to the first and the last index.
        assertEquals(0, Utils.getColorIndex(0.5f));
        assertEquals(values.length - 1, Utils.getColorIndex(99f));
    }

    @Test
    public void zeroLengthWorkoutHasNoIntervalsAndAFlatDial() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        Workout empty = TestWorkouts.simple("Nothing", 2, 0, 0);
        // simple() always gives preparation 10 s and cooldown 30 s, so all four times are zeroed
        // by hand.
        for (int i = 0; i < 4; i++) empty.getIntervals().get(i).setTotalTime(0);
        // The workout interval gets a per-round difference of 5 from simple(); it is cleared so
        // later rounds add no time.
        empty.getIntervals().get(1).setDifferencePerRound(0);
        WorkoutStats stats = WorkoutStats.computeStats(empty, 80f);

        assertEquals(0, stats.getTotal());
        assertTrue(empty.getIndividualIntervals(context).isEmpty());
        // A total of 0 gives an angle of 0 rather than a division error. 30 of 60 is half the
        // dial, so 180 degrees.
        assertEquals(0f, Utils.getAngle(0, stats.getTotal()), 0f);
        assertEquals(180f, Utils.getAngle(30, 60), 0f);
    }

    @Test
    public void fileLongerThanTheLimitIsNotRead() throws Exception {
        Context context = Robolectric.buildActivity(Activity.class).get();
        File big = new File(context.getCacheDir(), "big.itimer3");
        FileOutputStream out = new FileOutputStream(big);
        // One byte over MAX_FILE_LENGTH. The cast is needed because an array size must be an int.
        out.write(new byte[(int) Constants.MAX_FILE_LENGTH + 1]);
        out.close();
        // An over-limit file reads as an empty string rather than as its content.
        assertEquals("", Utils.read(big.getPath()));
    }

    @Test
    public void newWeightRecomputesKcalOfAllWorkouts() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        Workout a = TestWorkouts.simple("A", 2, 60, 30);
        Workout b = TestWorkouts.simple("B", 4, 45, 15);
        a.setId(DB.insertWorkout(context, a));
        b.setId(DB.insertWorkout(context, b));
        // The extended workout is stored with a placeholder kcal of 0; after the recompute it must
        // equal the sum of its parts.
        long extended = DB.insertExtendedWorkout(context, new Workout(0, "A+B+A", 1, 0, 0, 0, 1, 0, false, 0, null, true),
                new ArrayList<Workout>(Arrays.asList(a, b, a)));

        Prefs.setUserWeightFloat(context, 50f);
        Utils.calculateNewEnergyExpenditure(context);

        int kcalA = DB.getWorkout(context, a.getId()).getKcal();
        int kcalB = DB.getWorkout(context, b.getId()).getKcal();
        assertEquals(WorkoutStats.computeStats(a, 50f).getKcal(), kcalA);
        // simple() computed kcal at 80 kg, so a 50 kg weight must lower it.
        assertTrue(kcalA < a.getKcal());
        // A appears twice among the parts, so the extended kcal is 2 * kcalA + kcalB.
        assertEquals(2 * kcalA + kcalB, DB.getWorkout(context, extended).getKcal());
    }
}
