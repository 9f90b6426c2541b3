/*
 * Holds one concrete interval for a single round, as produced by Interval.transformToIndividual.
 * It carries the round's resolved name and total time, the color and difficulty, and four sounds:
 * a tick sound, a start sound and two warning sounds, each warning with the second at which it
 * fires. All fields can be changed through setters, and an isSelected flag marks the interval in a
 * selection.
 */
package sk.dorvaro.itimer.objects;

public class IndividualInterval {

    private String name;
    /**
     * When built by Interval.transformToIndividual this is the round's time, already clamped so it
     * is never below 0.
     */
    private int total;
    private int color;
    private float difficulty;
    private String tick_sound;
    /**
     * The number of seconds paired with warn_start_sound, taken from the interval's third sound
     * entry.
     */
    private int warn_start_secs;
    private String warn_start_sound;
    /**
     * The number of seconds paired with warn_end_sound, taken from the interval's fourth sound
     * entry.
     */
    private int warn_end_secs;
    private String warn_end_sound;
    private String start_sound;

	/**
	 * Not a constructor argument: every new instance starts unselected, and only setIsSelected
	 * changes it.
	 */
	private boolean isSelected;

    /**
     * start_sound comes last in the argument list even though it is stored separately from
     * tick_sound, so callers must keep this order, as transformToIndividual does with sound index
     * 1.
     */
    public IndividualInterval(String name, int total, int color, float difficulty, String tick_sound, int warn_start_secs, String warn_start_sound, int warn_end_secs, String warn_end_sound, String start_sound) {
        this.name = name;
        this.total = total;
        this.color = color;
        this.difficulty = difficulty;
        this.tick_sound = tick_sound;
        this.warn_start_secs = warn_start_secs;
        this.warn_start_sound = warn_start_sound;
        this.warn_end_secs = warn_end_secs;
        this.warn_end_sound = warn_end_sound;
        this.isSelected = false;
        this.start_sound = start_sound;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public float getDifficulty() {
        return difficulty;
    }

    public String getTick_sound() {
        return tick_sound;
    }

    public int getWarn_start_secs() {
        return warn_start_secs;
    }

    public String getWarn_start_sound() {
        return warn_start_sound;
    }

    public int getWarn_end_secs() {
        return warn_end_secs;
    }

    public String getWarn_end_sound() {
        return warn_end_sound;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        // Lists every field except isSelected, for logging.
        return "Interval{" +
                ", name='" + name + '\'' +
                ", total=" + total +
                ", color=" + color +
                ", difficulty=" + difficulty +
                ", tick_sound='" + tick_sound + '\'' +
                ", warn_start_secs=" + warn_start_secs +
                ", warn_start_sound='" + warn_start_sound + '\'' +
                ", warn_end_secs=" + warn_end_secs +
                ", warn_end_sound='" + warn_end_sound + '\'' +
                ", start_sound='" + start_sound + '\'' +
                '}';
    }

    public void setName(String name) {
        this.name = name;
    }

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setTick_sound(String tick_sound) {
		this.tick_sound = tick_sound;
	}

	public void setWarn_start_secs(int warn_start_secs) {
		this.warn_start_secs = warn_start_secs;
	}

	public void setWarn_start_sound(String warn_start_sound) {
		this.warn_start_sound = warn_start_sound;
	}

	public void setWarn_end_secs(int warn_end_secs) {
		this.warn_end_secs = warn_end_secs;
	}

	public void setWarn_end_sound(String warn_end_sound) {
		this.warn_end_sound = warn_end_sound;
	}

    public void setTotal(int total) {
        this.total = total;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDifficulty(float difficulty) {
        this.difficulty = difficulty;
    }

    public String getStart_sound() {
        return start_sound;
    }

    public void setStart_sound(String start_sound) {
        this.start_sound = start_sound;
    }
}
