/*
 * Immutable record of an id plus extendedID, position and workoutId; values are stored as given
 * and only read back through getters.
 */
package sk.dorvaro.itimer.objects;

public class Subworkout extends BaseModel {
    final long extendedID;
    final int position;
    final long workoutId;
    public Subworkout(long id, long extendedID, int position, long workoutId) {
        super();
        super.setId(id);
        this.extendedID = extendedID;
        this.position = position;
        this.workoutId = workoutId;
    }

    public long getExtendedID() {
        return extendedID;
    }

    public int getPosition() {
        return position;
    }

    public long getWorkoutId() {
        return workoutId;
    }
}
