/*
 * Immutable description of one difficulty level: a color, a numeric value, a name and a text, all
 * final and set once in the constructor.
 */
package sk.dorvaro.itimer.objects;

public class Difficulty {

    private final int color;
    private final float value;
    private final String name;
    private final String description;

    public Difficulty(int color, float value, String name, String description) {
        this.color = color;
        this.value = value;
        this.name = name;
        this.description = description;
    }

    public int getColor() {
        return color;
    }

    public float getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
