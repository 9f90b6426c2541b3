/*
 * Test fixture shared by the database and helper tests. simple builds intervals of types 0 to 3 in
 * the order preparation, workout, rest and cooldown, with times of 10, work, rest and 30 seconds.
 * It then fills the workout's total, work time, rest time and kcal from WorkoutStats at 80 kg, so
 * the stored figures agree with a recomputation at that weight. intervals turns a workout's
 * intervals into JSON lines, so two workouts can be compared by their content while their ids are
 * ignored.
 */
package sk.dorvaro.itimer.objects;

import java.util.ArrayList;

import sk.dorvaro.itimer.helper.Constants;

/** Builds a simple workout the way the add screen does: four intervals, each with four sounds and a name per round. */
public class TestWorkouts {

    public static Workout simple(String name, int rounds, int work, int rest) {
        // Index equals interval type; preparation and cooldown lengths are fixed, and only work
        // and rest come from the arguments.
        int[] times = {10, work, rest, 30};
        float[] difficulties = {Constants.DEFAULT_DIFFICULTY_PREPARATION, Constants.DEFAULT_DIFFICULTY_WORKOUT,
                Constants.DEFAULT_DIFFICULTY_REST, Constants.DEFAULT_DIFFICULTY_COOLDOWN};
        String[] names = {"Prep", "Squats", "Breathe", "Stretch"};
        ArrayList<Interval> intervals = new ArrayList<Interval>();
        for (int type = 0; type < 4; type++) {
            ArrayList<IntervalSound> sounds = new ArrayList<IntervalSound>();
            sounds.add(new IntervalSound(0, 0, 0, 0, Constants.getDefaultSoundForDifficulty(difficulties[type])));
            sounds.add(new IntervalSound(0, 0, 1, 0, Constants.START_INTERVAL_DEFAULT));
            sounds.add(new IntervalSound(0, 0, 2, 2, Constants.WARN_START_DEFAULT));
            // The fourth sound is a file path rather than a position in the sound arrays.
            sounds.add(new IntervalSound(0, 0, 3, 3, "/sdcard/Music/bell.mp3"));
            ArrayList<IntervalName> roundNames = new ArrayList<IntervalName>();
            // Only the workout and rest intervals (types 1 and 2) get one name per round; the
            // others get a single name. For example, 3 rounds give "Squats 1" to "Squats 3".
            for (int r = 0; r < (type == 1 || type == 2 ? rounds : 1); r++) {
                roundNames.add(new IntervalName(0, 0, r, names[type] + " " + (r + 1)));
            }
            // Only the workout interval gets 5; UtilsTest clears it with setDifferencePerRound
            // when it needs a flat workout.
            intervals.add(new Interval(0, 0, type, times[type], difficulties[type], type == 1 ? 5 : 0, sounds, roundNames, names[type]));
        }
        // The totals start at 0 and are filled from WorkoutStats just below.
        Workout w = new Workout(0, name, 0, 0, 0, 0, rounds, 0, true, 0, intervals, false);
        WorkoutStats stats = WorkoutStats.computeStats(w, 80f);
        w.setTotal(stats.getTotal());
        w.setWorkoutTime(stats.getWorkoutTime());
        w.setRestTime(stats.getRestTime());
        w.setKcal(stats.getKcal());
        return w;
    }

    /** The intervals as Interval.toJSON writes them (no ids), for comparing stored and read workouts. */
    public static String intervals(Workout w) {
        StringBuilder sb = new StringBuilder();
        // One JSON line per interval, in list order, so both the order and the content must match.
        for (Interval interval : w.getIntervals()) sb.append(interval.toJSON()).append('\n');
        return sb.toString();
    }
}
