/*
 * Stores the name used at one position of an interval, linked to it through interval_id. toJSON
 * writes only the position and name, so parseJSON returns a name with id and interval_id left at
 * their defaults for the caller to set. deleteFromDatabase removes the row by this object's id.
 */
package sk.dorvaro.itimer.objects;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import sk.dorvaro.itimer.database.DB;

public class IntervalName extends BaseModel {

    private long interval_id;
    private int position;
    private String name;

    public IntervalName(long id, long interval_id, int position, String name) {
        setId(id);
        this.interval_id = interval_id;
        this.position = position;
        this.name = name;
    }

    public long getInterval_id() {
        return interval_id;
    }

    public void setInterval_id(long interval_id) {
        this.interval_id = interval_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "IntervalName{" +
                "["+getId()+"]" +
                "interval_id=" + interval_id +
                ", position=" + position +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Used by parseJSON, which fills the fields through setters afterwards.
     */
    public IntervalName() {    }

    public JSONObject toJSON() {
        JSONObject nameJSON = new JSONObject();
        try {
            nameJSON.put("col_position", getPosition());
            nameJSON.put("row_name", getName());
        } catch (JSONException e) {
            Log.e("skhalmiitimer", "Couldn't create JSON out of name!", e);
        }
        return nameJSON;
    }

    /**
     * Never returns null. If a key is missing, the error is logged and fields set before the
     * failure are kept, for example a set position with a null name.
     */
    public static IntervalName parseJSON(JSONObject jsonObject) {
        IntervalName name = new IntervalName();
        try {
            name.setPosition(jsonObject.getInt("col_position"));
            name.setName(jsonObject.getString("row_name"));
        } catch (JSONException e) {
            Log.e("skhalmiitimer", "Couldn't create name from JSON! " + jsonObject.toString(), e);
        }
        return name;
    }

    /**
     * Deletes only the row whose id matches this object's id.
     */
    public void deleteFromDatabase(Context context) {
        DB.delete(context, "table_names", this.getId());
    }

}
