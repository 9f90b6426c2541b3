/*
 * Models a timed workout that is either plain, owning four Interval objects, or extended, built
 * from other workouts loaded through DB. toJSON and parseJSON export and import either form under
 * format version 3.00, recursing into sub-workouts, and share writes that JSON to a file.
 * getIndividualIntervals flattens rounds and repeats into one linear list, and deleteFromDatabase
 * removes intervals with their names and sounds before the workout row. updateIntervals lets
 * edited intervals reuse the stored ids of the current ones so later writes target existing rows.
 */
package sk.dorvaro.itimer.objects;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Utils;

public class Workout extends BaseModel {

    private String name;
    private int total;
    private int kcal;
    private int workoutTime;
    private int restTime;
    private int rounds;
    private int repeats;
    private boolean disableLastInterval;
    private long lastUsed;
    /**
     * Set only by parseJSON or getIndividualIntervals; the constructors leave it null.
     */
    private ArrayList<Workout> subWorkouts;
    /**
     * Ordered sub-workout ids of an imported extended workout, repeats included; set only by
     * parseJSON.
     */
    private ArrayList<Long> ids;
    /**
     * For a plain workout it is read by position: 0 preparation, 1 workout, 2 rest, 3 cooldown. It
     * may be null, and getIntervals then returns a fresh empty list, so adding to that list stores
     * nothing.
     */
    private ArrayList<Interval> intervals;
    private boolean isExtended;
    private boolean isSelected;

    public Workout() {
    }

    /**
     * The intervals list is kept by reference, not copied.
     */
    public Workout(long id, String name, int total, int kcal, int workoutTime, int restTime, int rounds, int repeats, boolean disableLastInterval, long lastUsed, ArrayList<Interval> intervals, boolean isExtended) {
        super();
        this.setId(id);
        this.name = name;
        this.total = total;
        this.kcal = kcal;
        this.workoutTime = workoutTime;
        this.restTime = restTime;
        this.rounds = rounds;
        this.repeats = repeats;
        this.disableLastInterval = disableLastInterval;
        this.lastUsed = lastUsed;
        this.intervals = intervals;
        this.isExtended = isExtended;
    }

    public String getWorkoutTimeAsString() {
        return Utils.formatTime(workoutTime);
    }

    public String getRestTimeAsString() {
        return Utils.formatTime(restTime);
    }

    public String getKcalsAsString() {
        return kcal + " kcal";
    }

    public String getTotalAsString() {
        return "[" + Utils.formatTime(total) + "]";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getKcal() {
        return kcal;
    }

    public void setKcal(int kcal) {
        this.kcal = kcal;
    }

    public int getWorkoutTime() {
        return workoutTime;
    }

    public void setWorkoutTime(int workoutTime) {
        this.workoutTime = workoutTime;
    }

    public int getRestTime() {
        return restTime;
    }

    public void setRestTime(int restTime) {
        this.restTime = restTime;
    }

    public int getRounds() {
        return rounds;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    public int getRepeats() {
        return repeats;
    }

    public void setRepeats(int repeats) {
        this.repeats = repeats;
    }

    public boolean isDisableLastInterval() {
        return disableLastInterval;
    }

    public void setDisableLastInterval(boolean disableLastInterval) {
        this.disableLastInterval = disableLastInterval;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public ArrayList<Interval> getIntervals() {
        return intervals == null ? new ArrayList<Interval>() : intervals;
    }

    public boolean isExtended() {
        return isExtended;
    }

    public void setIsExtended(boolean isExtended) {
        this.isExtended = isExtended;
    }

    public void setIntervals(ArrayList<Interval> intervals){
        this.intervals = intervals;
    }

    /**
     * Set current intervals but get IDs from old ones.
     *
     * @param newIntervals intervals containing those changes.
     */
    public void updateIntervals(ArrayList<Interval> newIntervals) {
        // intervals must be non-null, since the inner loop walks it. A new interval whose type
        // matches an old one takes the old id and this workout's id. Its names take the old
        // interval id and the id of the old name at the same position, and its sounds take the id
        // of the old sound of the same type. Unmatched items keep whatever id they already had.
        for (Interval newInterval : newIntervals) {
            for (Interval oldInterval : intervals) {
                if (newInterval.getIntervalType() == oldInterval.getIntervalType()) {

                    newInterval.setId(oldInterval.getId());
                    newInterval.setWorkoutId(getId());

                    for (IntervalName newName : newInterval.getNames()) {
                        newName.setInterval_id(oldInterval.getId());
                        for (IntervalName oldName : oldInterval.getNames()) {
                            if (newName.getPosition() == oldName.getPosition()) {
                                // If several old names share a position, the id of the last one
                                // wins.
                                newName.setId(oldName.getId());
                            }
                        }
                    }

                    for (IntervalSound newSound : newInterval.getSounds()) {
                        newSound.setInterval_id(oldInterval.getId());
                        for (IntervalSound oldSound : oldInterval.getSounds()) {
                            if (newSound.getType() == oldSound.getType()) {
                                newSound.setId(oldSound.getId());
                            }
                        }
                    }
                }
            }
        }

        // The list is swapped only after the loops, because they read the old list.
        intervals = newIntervals;
    }



    @Override
    public String toString() {
        return "Workout{" +
                "[" + getId() + "]"+
                "name='" + name + '\'' +
                ", total=" + total +
                ", kcal=" + kcal +
                ", workoutTime=" + workoutTime +
                ", restTime=" + restTime +
                ", rounds=" + rounds +
                ", repeats=" + repeats +
                ", disableLastInterval=" + disableLastInterval +
                ", lastUsed=" + lastUsed +
				", isExtended=" + isExtended +
				", isSelected=" + isSelected +
                ", intervals=" + getIntervalsAsString() +
                '}';
    }

    private String getIntervalsAsString() {
        String output;
        if (intervals == null){
            // A null list prints as "[null]"; otherwise each interval is followed by a newline.
            output = "[null]";
        }else{
            StringBuilder sb = new StringBuilder();
            for (Interval interval : intervals) {
                sb.append(interval.toString()).append('\n');
            }
            output = sb.toString();
        }
        return output;
    }


//==============================================JSON creation and parsing
//==============================================Extended workouts store their subworkouts, others store their intervals.






	public JSONObject toJSON(Context context) {
		JSONObject workoutJSON = new JSONObject();
		try {
			// Workout
			workoutJSON.put("VERSION", 3.00);
			workoutJSON.put("_id", getId());
			workoutJSON.put("row_name", getName());
			workoutJSON.put("row_total", getTotal());
			workoutJSON.put("row_workout_time", getWorkoutTime());
			workoutJSON.put("row_rest_time", getRestTime());
			workoutJSON.put("row_rounds", getRounds());
			workoutJSON.put("row_repeats", getRepeats());
			workoutJSON.put("row_disable_last_interval", isDisableLastInterval());
			workoutJSON.put("row_is_extended", isExtended());

			if (isExtended()) {
				// Sub-workouts are read from the database, not from the subWorkouts field, so the
				// export reflects stored data.
				ArrayList <Workout> subWorkouts = DB.getSubWorkouts(context, getId(), true);

				//GET IDs of subworkouts in correct order, store each distinct subworkout once
				JSONArray ids = new JSONArray();
				ArrayList<Long> idsList = new ArrayList<Long>();
				JSONArray subWorkoutsToJSon = new JSONArray();
				// ids keeps the full order with repeats, while table_workouts holds each distinct
				// workout once. For example, sub-workouts A, B, A give col_interval_id [A, B, A]
				// and table_workouts [A, B]. Each nested toJSON may recurse further.
				for(Workout subW : subWorkouts){
					ids.put(subW.getId());
					if (!idsList.contains(subW.getId())){
						idsList.add(subW.getId());
						subWorkoutsToJSon.put(subW.toJSON(context));
					}
				}


				workoutJSON.put("table_workouts", subWorkoutsToJSon);
				workoutJSON.put("col_interval_id", ids);
			} else {
				//Intervals
				JSONArray intervalJsonArray = new JSONArray();
				for (Interval interval : getIntervals()) {
					intervalJsonArray.put(interval.toJSON());
				}
				workoutJSON.put("table_intervals", intervalJsonArray);
			}
		} catch (JSONException e) {
			Log.e("skhalmiitimer", "Couldn't prepare workout JSON: ", e);
			// Any JSON error replaces the whole result with an empty object, never a partial one.
			workoutJSON = new JSONObject();
		}
		return workoutJSON;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public static Workout parseJSON(Context context, String jsonString) {

		Workout workout = new Workout();
		try {
			JSONObject workoutJSON = new JSONObject(jsonString);

			// A missing or lower VERSION gives a toast and null. A non-numeric VERSION throws and
			// reaches the catch, which does the same.
			if (!workoutJSON.has("VERSION") || workoutJSON.getDouble("VERSION") < 3.00) {
				Toast.makeText(context, R.string.unable_to_parse, Toast.LENGTH_SHORT).show();
				Log.e("skhalmiitimer", "Unable to parse Workout from JSON. Version mismatch!");
				workout = null;

			} else {

				// The exported _id is restored as this object's id.
				workout.setId(workoutJSON.getLong("_id"));
				workout.setName(workoutJSON.getString("row_name"));
		        workout.setTotal(workoutJSON.getInt("row_total"));
		        workout.setWorkoutTime(workoutJSON.getInt("row_workout_time"));
		        workout.setRestTime(workoutJSON.getInt("row_rest_time"));
		        workout.setRounds(workoutJSON.getInt("row_rounds"));
		        workout.setRepeats(workoutJSON.getInt("row_repeats"));
		        workout.setDisableLastInterval(workoutJSON.getBoolean("row_disable_last_interval"));
		        workout.setIsExtended(workoutJSON.getBoolean("row_is_extended"));

		        if (workout.isExtended()){
		            JSONArray subworkoutsJSON = workoutJSON.getJSONArray("table_workouts");
		            int count = subworkoutsJSON.length();
		            ArrayList<Workout> subworkouts = new ArrayList<Workout>(count);
		            for (int i = 0; i < count; i++) {
		                // Each sub-workout is parsed from its own string by recursion, so it
		                // passes the same version check. One failure becomes a JSONException and
		                // the whole import returns null.
		                Workout subworkout = Workout.parseJSON(context, subworkoutsJSON.getJSONObject(i).toString());
		                if (subworkout == null) throw new JSONException("Unable to parse sub-workout at index " + i);
		                subworkouts.add(subworkout);
		            }
		            workout.setSubWorkouts(subworkouts);

		            // Ids come back in the exported play order, possibly repeated, referring to
		            // the _id values of the sub-workouts.
		            JSONArray idsJSON = workoutJSON.getJSONArray("col_interval_id");
		            ArrayList<Long> ids = new ArrayList<Long>(idsJSON.length());
		            for (int i = 0; i < idsJSON.length(); i++) {
		            	ids.add(idsJSON.getLong(i));
		            }
		            workout.setIds(ids);

		        }else{
		        	ArrayList<Interval> intervals = new ArrayList<Interval>();
		        	JSONArray intervalsJSON = workoutJSON.getJSONArray("table_intervals");
		        	int intervalsNo = intervalsJSON.length();
		        	for (int iii = 0 ; iii < intervalsNo ; iii++){
		        		Interval interval = Interval.parseJSON(intervalsJSON.getJSONObject(iii));
		        		// A null interval is turned into an exception so the import fails as a
		        		// whole.
		        		if (interval == null) throw new JSONException("Unable to parse interval at index " + iii);
		        		intervals.add(interval);
		        	}
		        	workout.setIntervals(intervals);
		        }

			}
	    } catch (Exception e) {
	    	Toast.makeText(context, R.string.unable_to_parse, Toast.LENGTH_SHORT).show();
	    	Log.e("skhalmiitimer", "Unable to parse Workout from JSON! " + jsonString, e);
	    	workout = null;
	    }
		return workout;
	}

    public void deleteFromDatabase(Context context) {
        // Extended workouts go through DB.deleteSubWorkouts for this id. Plain ones delete each
        // interval's names and sounds before the interval itself. In both cases the workout row is
        // removed last.
        if (isExtended()) {
            DB.deleteSubWorkouts(context, this.getId());
        } else {
            for (Interval interval : getIntervals()) {
                for (IntervalName name : interval.getNames()) {
                    name.deleteFromDatabase(context);
                }
                for (IntervalSound sound : interval.getSounds()) {
                    sound.deleteFromDatabase(context);
                }
                interval.deteleFromDatabase(context);
            }
        }
        DB.delete(context, "table_workouts", getId());
    }


	public static Workout copyWorkout(Workout w) {
		// Scalar fields are copied, but the intervals list is shared (or is a new empty list when
		// null). subWorkouts, ids and isSelected are not carried over.
		return new Workout(
				w.getId(),
				w.getName(),
				w.getTotal(),
				w.getKcal(),
				w.getWorkoutTime(),
				w.getRestTime(),
				w.getRounds(),
				w.getRepeats(),
				w.isDisableLastInterval(),
				w.getLastUsed(),
				w.getIntervals(),
				w.isExtended());
	}

	public ArrayList<Workout> getSubWorkouts() {
        return subWorkouts;
    }

    public void setSubWorkouts(ArrayList<Workout> subWorkouts) {
        this.subWorkouts = subWorkouts;
    }

    public ArrayList<Long> getIds() {
        return ids;
    }

    public void setIds(ArrayList<Long> ids) {
        this.ids = ids;
    }

    /**
     * Gets linear Intervals which represent current Workout.
     * These intervals don't have concept of next round/repeat
     *
     * @return returns list of Individual intervals
     */
    public ArrayList<IndividualInterval> getIndividualIntervals(Context context) {
        ArrayList<IndividualInterval> intervals = new ArrayList<IndividualInterval>();
        // Runs repeats + 1 passes, so repeats counts extra passes: 0 gives one pass and 2 gives
        // three.
        for (int privateRepeats = 0; privateRepeats < getRepeats()+1; privateRepeats++) {
            if (isExtended){
            	//Get one level lower of the hierarchy
            	this.setSubWorkouts(DB.getSubWorkouts(context, this.getId(), true));
                for (Workout subWorkout : getSubWorkouts()) {
                	intervals.addAll(subWorkout.getIndividualIntervals(context));
                }
            }
            else {
                // Intervals are stored as preparation, workout, rest, cooldown
                Interval preparation = getIntervals().get(0);
                // Needs at least four intervals in this order; with fewer, get throws
                // IndexOutOfBoundsException.
                Interval workout = getIntervals().get(1);
                Interval rest = getIntervals().get(2);
                Interval cooldown = getIntervals().get(3);

                // Preparation and cooldown appear once per pass, and only when their total time is
                // above zero.
                if (preparation.getTotalTime() > 0) {
                    intervals.add(preparation.transformToIndividual(0));
                }
                for (int round = 0; round < getRounds(); round++) {
                    // The round index is passed so each round's length can differ; a workout or
                    // rest round whose total is not above zero is left out.
                    IndividualInterval workoutIndividual = workout.transformToIndividual(round);
                    if (workoutIndividual.getTotal() > 0) {
                        intervals.add(workoutIndividual);
                    }
                    // With disableLastInterval set, the last round has no rest. For 3 rounds a
                    // pass gives workout 0, rest 0, workout 1, rest 1, workout 2, then cooldown.
                    if (round == getRounds() - 1 && isDisableLastInterval()) {
                        continue;
                    }
                    IndividualInterval restIndividual = rest.transformToIndividual(round);
                    if (restIndividual.getTotal() > 0) {
                        intervals.add(restIndividual);
                    }
                }
                if (cooldown.getTotalTime() > 0) {
                    intervals.add(cooldown.transformToIndividual(0));
                }
            }
        }
        return intervals;

    }

    /**
     * Sends this workout as a file.
     *
     * @param context Context
     */
    public void share(Context context) {

        // Built with toJSON, so an extended workout exports the sub-workouts currently stored in
        // the database.
        String output = toJSON(context).toString();
        // Space, | ? * < " : > + [ ] / and ' become underscores, so "Leg day?" gives
        // "Leg_day_.itimer3"; the name must be non-null.
        String filename = getName().replaceAll("[ |?*<\":>+\\[\\]/']", "_") + ".itimer3";
        Utils.sendFile(context, filename, output);
    }
}
