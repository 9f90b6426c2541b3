package sk.dorvaro.itimer.objects;

/**
 * Base of the objects stored in the database: holds their row id.
 */
public class BaseModel {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
