/*
 * Tests the workout tables through DB's static methods on a Robolectric application context. The
 * first test runs one workout through insert, read, update and delete. The second links an
 * extended workout to the workouts it is built from. Workouts come from TestWorkouts.simple.
 * Intervals are compared through TestWorkouts.intervals, whose JSON text has no ids, so a built
 * copy and a stored copy can match. The closing emptiness check assumes each test starts with no
 * stored workouts.
 */
package sk.dorvaro.itimer.database;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.objects.TestWorkouts;
import sk.dorvaro.itimer.objects.Workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class DBTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void workoutIsStoredReadUpdatedAndDeleted() {
        Workout workout = TestWorkouts.simple("Legs", 3, 40, 20);
        // The returned row id is kept in a local and is not set on workout; every later read goes
        // through it.
        long id = DB.insertWorkout(context, workout);

        Workout stored = DB.getWorkout(context, id);
        assertEquals("Legs", stored.getName());
        assertEquals(workout.getTotal(), stored.getTotal());
        assertEquals(TestWorkouts.intervals(workout), TestWorkouts.intervals(stored));

        // edited as the add screen does: new intervals take the stored ids
        Workout edited = TestWorkouts.simple("Legs", 4, 45, 15);
        stored.setRounds(4);
        stored.updateIntervals(edited.getIntervals());
        // stored still carries the row id it was read with, so this update writes over the same
        // row that the next read fetches.
        DB.updateWorkout(context, stored);
        Workout updated = DB.getWorkout(context, id);
        assertEquals(4, updated.getRounds());
        assertEquals(TestWorkouts.intervals(edited), TestWorkouts.intervals(updated));

        // After the instance deletes itself, getWorkout returns null for the old id instead of
        // throwing.
        updated.deleteFromDatabase(context);
        assertNull(DB.getWorkout(context, id));
        assertTrue(DB.getWorkouts(context, true, 0).isEmpty());
    }

    @Test
    public void extendedWorkoutKeepsItsPartsAndGuardsThemFromDelete() {
        Workout a = TestWorkouts.simple("A", 2, 30, 10);
        Workout b = TestWorkouts.simple("B", 3, 20, 20);
        // Ids are set on the objects because checkExtendedDependency is later queried by b.getId()
        // and these objects are handed over as parts.
        a.setId(DB.insertWorkout(context, a));
        b.setId(DB.insertWorkout(context, b));
        Workout unused = TestWorkouts.simple("C", 1, 60, 0);
        // C is never used as a part, so it serves as the negative case for the dependency check.
        unused.setId(DB.insertWorkout(context, unused));

        // The total passed is the sum of the three parts in the A, B, A order of the list below.
        Workout extended = new Workout(0, "A-B-A", a.getTotal() * 2 + b.getTotal(), 0, 0, 0, 1, 0, false, 0, null, true);
        // A appears twice: a repeated part is allowed and its position is kept.
        long id = DB.insertExtendedWorkout(context, extended, new ArrayList<Workout>(Arrays.asList(a, b, a)));

        ArrayList<Workout> parts = DB.getSubWorkouts(context, id, true);
        assertEquals(3, parts.size());
        assertEquals("A", parts.get(0).getName());
        assertEquals("B", parts.get(1).getName());
        // The repeated third part reads back with A's full intervals, not as a bare reference.
        assertEquals(TestWorkouts.intervals(a), TestWorkouts.intervals(parts.get(2)));
        assertTrue(DB.getWorkout(context, id).isExtended());
        // Among the four stored workouts, this listing call finds exactly one: the extended one.
        assertEquals(1, DB.getWorkouts(context, false, 2).size());

        assertTrue(DB.checkExtendedDependency(context, b.getId()));
        assertFalse(DB.checkExtendedDependency(context, unused.getId()));
        DB.getWorkout(context, id).deleteFromDatabase(context);
        // Deleting the extended workout also drops its links, so B no longer counts as a
        // dependency.
        assertFalse(DB.checkExtendedDependency(context, b.getId()));
    }
}
