/*
 * Holds one saved workout record (name, timestamp, workout, rest, total and kcal values), all
 * fixed at construction except the note, which setNote can change.
 */
package sk.dorvaro.itimer.objects;

/**
 * Object to be saved in Database to hold each workout info.
 *
 */
public class Statistic extends BaseModel {

	private final String		workoutName;
	private final long		when;
	private final int		workout;
	private final int		rest;
	private final int		total;
	private final int		kcal;
	/**
	 * Only mutable field, and toString leaves it out.
	 */
	private String			note;
	
    /**
     * No argument is checked, so null names or notes are stored as given.
     */
    public Statistic(long id, String workoutName, long when, int workout, int rest, int total, int kcal, String note) {
        super.setId(id);
		this.workoutName = workoutName;
		this.when = when;
		this.workout = workout;
		this.rest = rest;
		this.total = total;
		this.kcal = kcal;
		this.note = note;
	}
	
	public long getWhen() {
		return when;
	}

	public int getWorkout() {
		return workout;
	}

	public int getRest() {
		return rest;
	}

	public int getTotal() {
		return total;
	}

	public int getKcal() {
		return kcal;
        }

	@Override
	public String toString() {
		return "DBStat{" +
				"id=" + getId() +
				", workoutName=" + workoutName +
				", when=" + when +
				", workout=" + workout +
				", rest=" + rest +
				", total=" + total +
				", kcal=" + kcal +
				'}';
	}

    public String getWorkoutName() {
        return workoutName;
    }
	public String getNote() {
		return note;
	}
	public void setNote(String text) {
		note=text;
	}
}
