/*
 * Holds one sound cue for an interval: a type code, a second count, a sound string and the owning
 * interval's id. toJSON and parseJSON carry only type, seconds and sound, so ids must be set again
 * after import.
 */
package sk.dorvaro.itimer.objects;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import sk.dorvaro.itimer.database.DB;

public class IntervalSound extends BaseModel {

	/**
	 * Workout.updateIntervals matches old and new sounds by this code, so each type should appear
	 * once per interval for ids to map one to one.
	 */
	public static final int TYPE_TICK = 0;
	public static final int TYPE_START = 1;
	public static final int TYPE_START_WARNING = 2;
	public static final int TYPE_END_WARNING = 3;
	private long interval_id;
	private int type;
	private int seconds;
	private String sound;

	
	
	public IntervalSound(long id, long interval_id, int type, int seconds, String sound) {
		super();
		this.setId(id);
		this.interval_id = interval_id;
		this.type = type;
		this.seconds = seconds;
		this.sound = sound;
	}

	public long getInterval_id() {
		return interval_id;
	}

	public void setInterval_id(long interval_id) {
		this.interval_id = interval_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	@Override
	public String toString() {
		return "IntervalSound{" +
				"[" + getId() +"] interval_id=" + interval_id +
				", type=" + type +
				", seconds=" + seconds +
				", sound='" + sound + '\'' +
				'}';
	}

	public IntervalSound() {
	}


	///////////////////////////JSON creation and parsing

	public JSONObject toJSON() {
		// A JSONException is only logged, so a partly filled object can be returned instead of an
		// error.
		JSONObject soundJSON = new JSONObject();
		try {
			soundJSON.put("col_type", getType());
			soundJSON.put("col_seconds", getSeconds());
			soundJSON.put("col_sound", getSound());
		} catch (JSONException e) {
			Log.e("skhalmiitimer", "Couldn't create JSON out of sound!", e);
		}
		return soundJSON;
	}

	/**
	 * Every key is required, and any missing or mistyped one makes the method return null rather
	 * than a partial sound; interval_id stays 0.
	 */
	public static IntervalSound parseJSON(JSONObject jsonObject) {
		IntervalSound sound = new IntervalSound();
		try {
			sound.setType(jsonObject.getInt("col_type"));
			sound.setSeconds(jsonObject.getInt("col_seconds"));
			sound.setSound(jsonObject.getString("col_sound"));
		} catch (JSONException e) {
			Log.e("skhalmiitimer", "Unable to parse IntervalSound from JSON! " + jsonObject.toString(), e);
			sound = null;
		}
		return sound;
	}

	public void deleteFromDatabase(Context context) {
		// Removes only this sound's row; Workout.deleteFromDatabase calls it for each sound of a
		// plain workout.
		DB.delete(context, "table_sounds", getId());
	}

}
