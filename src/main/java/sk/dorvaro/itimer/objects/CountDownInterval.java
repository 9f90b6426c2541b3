/*
 * Holds one interval as shown during a workout countdown: the second it covers, its name, sound,
 * color, difficulty and whether its tick sound plays only once. Every field has a getter and a
 * setter, so instances can be changed after they are built, and toString lists all fields for
 * logging.
 */
package sk.dorvaro.itimer.objects;

/**
 * Representation of interval during workout countdown.
 */
public class CountDownInterval {
    private int second;
    private String name;
    private String sound;
    private int color;
    private float difficulty;
    /**
     * The false default is always replaced, since the only constructor sets this field from its
     * argument.
     */
    private boolean oneTimeTickSound = false;

    /**
     * Fields are stored exactly as given; nothing is checked or copied.
     */
    public CountDownInterval(int second, String name, String sound, int color, float difficulty, boolean oneTimeTickSound) {
        this.second = second;
        this.name = name;
        this.sound = sound;
        this.color = color;
        this.difficulty = difficulty;
        this.oneTimeTickSound = oneTimeTickSound;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(float difficulty) {
        this.difficulty = difficulty;
    }

    public boolean isOneTimeTickSound() {
        return oneTimeTickSound;
    }

    public void setOneTimeTickSound(boolean oneTimeTickSound) {
        this.oneTimeTickSound = oneTimeTickSound;
    }

    @Override
    public String toString() {
        return "CountDownInterval{" +
                "second=" + second +
                ", name='" + name + '\'' +
                ", sound='" + sound + '\'' +
                ", color=" + color +
                ", difficulty=" + difficulty +
                ", oneTimeTickSound=" + oneTimeTickSound +
                '}';
    }
}
