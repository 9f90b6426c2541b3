/*
 * Describes one interval of a workout as a template: its type, base time in the same unit as
 * totalTime, difficulty, a per-round change in time, and lists of sounds and per-round names.
 * toJSON and parseJSON move an interval to and from JSON, using keys named like database columns
 * and nesting the sounds and names as arrays. transformToIndividual resolves the template for one
 * round into an IndividualInterval, picking the round's name and adjusting the time. The id and
 * workoutId are not part of the JSON, so a parsed interval keeps their defaults until set.
 */
package sk.dorvaro.itimer.objects;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Utils;

public class Interval extends BaseModel {

	/**
	 * The four interval kinds stored in intervalType.
	 */
	public static final int TYPE_PREPARATION = 0;
    public static final int TYPE_WORKOUT = 1;
    public static final int TYPE_REST = 2;
    public static final int TYPE_COOLDOWN = 3;

	private long workoutId;
    private int intervalType;
    private int totalTime;
    private float difficulty;
    /**
     * Added to totalTime once per round, so a negative value shortens later rounds.
     */
    private int differencePerRound;
    private ArrayList<IntervalSound> sounds;
    private ArrayList<IntervalName> names;
    private String generalName;
    
    public Interval(){}
    
    public Interval(long id, long workoutId, int intervalType, int time, float difficulty, int differencePerRound, ArrayList<IntervalSound> sounds, ArrayList<IntervalName> names, String generalName) {
        this.setId(id);
    	this.workoutId = workoutId;
        this.intervalType = intervalType;
        this.totalTime = time;
        this.difficulty = difficulty;
        this.differencePerRound = differencePerRound;
        this.sounds = sounds;
        this.names = names;
        this.generalName = generalName;
    }

	public long getWorkoutId() {
		return workoutId;
	}

	public void setWorkoutId(long workoutId) {
		this.workoutId = workoutId;
	}

	public int getIntervalType() {
		return intervalType;
	}

	public void setIntervalType(int intervalType) {
		this.intervalType = intervalType;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public float getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(float difficulty) {
		this.difficulty = difficulty;
	}

	public int getDifferencePerRound() {
		return differencePerRound;
	}

	public void setDifferencePerRound(int differencePerRound) {
		this.differencePerRound = differencePerRound;
	}

	public ArrayList<IntervalSound> getSounds() {
		return sounds;
	}

	/**
	 * Same effect as setSounds below; both replace the list reference.
	 */
	public void setSound(ArrayList<IntervalSound> sounds) {
		this.sounds = sounds;
	}

	public ArrayList<IntervalName> getNames() {
		return names;
	}

	public void setNames(ArrayList<IntervalName> names) {
		this.names = names;
	}
	
	public String getGeneralName() {
		return generalName;
	}

	public void setGeneralName(String generalName) {
		this.generalName = generalName;
	}

	public void setSounds(ArrayList<IntervalSound> sounds) {
		this.sounds  = sounds;
	}

	@Override
	public String toString() {
		return "Interval{" +
				"["+getId()+"]"+
				"workoutId=" + workoutId +
				", generalName=" + generalName +
				", intervalType=" + intervalType +
				", totalTime=" + totalTime +
				", difficulty=" + difficulty +
				", differencePerRound=" + differencePerRound +
				", sounds=" + getSoundsAsString() +
				", names=" + getNamesAsStrings() +
				'}';
	}

	/**
	 * Joins the sounds with ", ", leaving a trailing separator; a null list prints as "[null]".
	 */
	private String getSoundsAsString() {
		String s;
		if(this.sounds == null) s = "[null]";
		else {
			StringBuilder output = new StringBuilder();
			for(IntervalSound sound : sounds) {
				output.append(sound).append(", ");
			}
			s = output.toString();
		}
		return s;
	}

	private String getNamesAsStrings() {
		String s;
		if(this.names == null) s = "[null]";
		else {
			StringBuilder output = new StringBuilder();
			for(IntervalName name : this.names) {
				output.append(name).append(", ");
			}
			s = output.toString();
		}
		return s;
	}

	/**
	 * Writes only type, time, difficulty, per-round change, general name, sounds and names. A
	 * JSONException from put is logged and the partly filled object is still returned.
	 */
	public JSONObject toJSON() {
		JSONObject intervalJSON = new JSONObject();
		try {
			intervalJSON.put("col_type", getIntervalType());
			intervalJSON.put("row_total", getTotalTime());
			intervalJSON.put("col_difficulty", getDifficulty());
			intervalJSON.put("col_difference_per_round", getDifferencePerRound());
			intervalJSON.put("row_name", getGeneralName());

			JSONArray sounds = new JSONArray();
			for(IntervalSound sound : this.getSounds()) {
				sounds.put(sound.toJSON());
			}
			intervalJSON.put("table_sounds", sounds);

			JSONArray names = new JSONArray();
			for(IntervalName name : this.getNames()) {
				names.put(name.toJSON());
			}
			intervalJSON.put("table_names", names);

		} catch (JSONException e) {
			Log.e("skhalmiitimer", "Couldn't create JSON from interval!", e);
		}
		return intervalJSON;
	}

	/**
	 * Returns null when any required key is missing or has the wrong type, or when a sound fails
	 * to parse; a returned interval has id and workoutId unset.
	 */
	public static Interval parseJSON(JSONObject jsonObject) {
		Interval interval = new Interval();
		try {
			interval.setIntervalType(jsonObject.getInt("col_type"));
			interval.setTotalTime(jsonObject.getInt("row_total"));
			interval.setDifficulty((float)jsonObject.getDouble("col_difficulty"));
			interval.setDifferencePerRound(jsonObject.getInt("col_difference_per_round"));
			interval.setGeneralName(jsonObject.getString("row_name"));

			ArrayList<IntervalSound> sounds = new ArrayList<IntervalSound>();
			JSONArray soundsArray = jsonObject.getJSONArray("table_sounds");
			int soundsNo = soundsArray.length();
			for(int i=0; i<soundsNo; i++) {
				IntervalSound sound = IntervalSound.parseJSON(soundsArray.getJSONObject(i));
				// A null sound is turned into a JSONException so the whole interval is rejected
				// rather than kept with a gap in its sound list.
				if(sound == null) throw new JSONException("Unable to parse interval sound at index " + i);
				sounds.add(sound);
			}
			interval.setSound(sounds);

			ArrayList<IntervalName> names = new ArrayList<IntervalName>();
			JSONArray namesArray = jsonObject.getJSONArray("table_names");
			int namesNo = namesArray.length();
			// Names are added without a null check; IntervalName.parseJSON never returns null, so
			// a malformed name is kept partly filled.
			for(int i=0; i<namesNo; i++) names.add(IntervalName.parseJSON(namesArray.getJSONObject(i)));
			interval.setNames(names);
		} catch (JSONException e) {
			Log.e("skhalmiitimer", "Unable to parse Interval from JSON! "+ jsonObject.toString(), e);
			interval = null;
		}
		return interval;
	}

	public void deteleFromDatabase(Context context) {
		DB.delete(context, "table_intervals", this.getId());
	}

	/**
	 * Requires at least round+1 names and at least four sounds. Example: totalTime 30,
	 * differencePerRound -5, round 7 gives 30 - 35 = -5, which the next line clamps to 0.
	 */
	public IndividualInterval transformToIndividual(int round) {
		String name = getNames().get(round).getName();
		int time = getDifferencePerRound()*round+getTotalTime();
		if(time < 0) time = 0;
		// sounds: 0 tick, 1 start, 2 warning at start, 3 warning at end
		IndividualInterval interval = new IndividualInterval(name, time, Utils.getColorIndex(getDifficulty()), getDifficulty(), getSounds().get(0).getSound(),
				getSounds().get(2).getSeconds(), getSounds().get(2).getSound(),
				getSounds().get(3).getSeconds(), getSounds().get(3).getSound(),
				getSounds().get(1).getSound());
		return interval;
	}
}
