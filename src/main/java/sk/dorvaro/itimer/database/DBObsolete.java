/*
 * Reads workouts, statistics and awards from the legacy tables of the itimer SQLite database and
 * turns each row into the app's model objects. Each of the four table readers opens the database,
 * runs one raw query, walks the cursor from the first row and closes the database in a finally
 * block. Any exception is logged, and the list built so far is returned. Plain trainings rows and
 * the serialized subworkouts of extended rows both pass through getWorkout, which builds a
 * four-interval workout and computes its stats. Sound offsets, the last-rest flag and user weight
 * come from shared preferences at read time.
 */
package sk.dorvaro.itimer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.objects.Award;
import sk.dorvaro.itimer.objects.Interval;
import sk.dorvaro.itimer.objects.IntervalName;
import sk.dorvaro.itimer.objects.IntervalSound;
import sk.dorvaro.itimer.objects.Statistic;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.objects.WorkoutStats;

/**
 * Reads data stored in the old database schema.
 */
@SuppressWarnings("deprecation")
public class DBObsolete {

	public static final int UNINSERTED = -1;
	public static final int INSERTED = 1;
	public static final int UPDATED = 2;
	
	// DB schema
	public static final String DATABASE_NAME = "itimer";
	// trainings table
	public static final String TABLE_TRAININGS = "trainings";
	/**
	 * This column belongs to the extended table and holds its serialized subworkout list; it is
	 * not part of the trainings table.
	 */
	public static final String TRAININGS_TRAININGS = "trainings";
	public static final String TRAININGS_NAME = "name";
	public static final String TRAININGS_ROUNDS = "rounds";
	/**
	 * Durations are stored as minute and second column pairs, which getWorkout combines as m*60 +
	 * s.
	 */
	public static final String TRAININGS_PREP_M = "prep_m";
	public static final String TRAININGS_PREP_S = "prep_s";
	public static final String TRAININGS_ROUND_M = "round_m";
	public static final String TRAININGS_ROUND_S = "round_s";
	public static final String TRAININGS_REST_M = "rest_m";
	public static final String TRAININGS_REST_S = "rest_s";
	public static final String TRAININGS_COOL_M = "cool_m";
	public static final String TRAININGS_COOL_S = "cool_s";
	/**
	 * The _d values are read as ints and passed to the workout and rest intervals only, as the
	 * sixth Interval argument.
	 */
	public static final String TRAININGS_REST_D = "rest_d";
	public static final String TRAININGS_ROUND_D = "round_d";
	public static final String TRAININGS_TOTAL = "total";
	// stats table
	public static final String TABLE_STATS = "stats";
	/**
	 * STATS_TS and AWARDS_TS both name the ts column, which the queries compare against
	 * System.currentTimeMillis values.
	 */
	public static final String STATS_TS = "ts";
	public static final String STATS_total = "total_t";
	public static final String STATS_work = "work_t";
	public static final String STATS_rest = "rest_t";
	// awards table
	public static final String TABLE_AWARDS = "awards";
	public static final String AWARDS_TS = "ts";
	public static final String AWARDS_award = "award";	

	/** Extended trainings table. */
	public static final String TABLE_EXTENDED = "extended";
	
	/**
	 * Returns a list of trainings from database.
	 * @param ctx Context for DB access.
	 * @return List of Workout objects.
	 */
	public static ArrayList<Workout> getTrainings(Context ctx) {
		SQLiteDatabase db = null;
		ArrayList<Workout> trainings = new ArrayList<Workout>();
		
		try {
			// If the database or table is missing, the query throws and the catch block returns
			// the still-empty list.
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			Cursor c = db.rawQuery("SELECT * FROM " + TABLE_TRAININGS + " ORDER BY " + TRAININGS_NAME + " ASC", null);

        	// Column indexes are resolved once, before the loop, and reused for every row.
        	int idIndex = c.getColumnIndex("id");
        	int nameIndex = c.getColumnIndex(TRAININGS_NAME);
        	int roundsIndex = c.getColumnIndex(TRAININGS_ROUNDS);
        	int prepMIndex = c.getColumnIndex(TRAININGS_PREP_M);
        	int prepSIndex = c.getColumnIndex(TRAININGS_PREP_S);
        	int roundMIndex = c.getColumnIndex(TRAININGS_ROUND_M);
        	int roundSIndex = c.getColumnIndex(TRAININGS_ROUND_S);
        	int restMIndex = c.getColumnIndex(TRAININGS_REST_M);
        	int restSIndex = c.getColumnIndex(TRAININGS_REST_S);
        	int coolMIndex = c.getColumnIndex(TRAININGS_COOL_M);
        	int coolSIndex = c.getColumnIndex(TRAININGS_COOL_S);
        	int roundDIndex = c.getColumnIndex(TRAININGS_ROUND_D);
        	int restDIndex = c.getColumnIndex(TRAININGS_REST_D);
        	
        	// moveToFirst positions the cursor on the first row, and the do-while reads that row
        	// before advancing; with zero rows the list created above is returned unchanged.
        	c.moveToFirst();
        	if (c != null && c.getCount() > 0) {
        		trainings = new ArrayList<Workout>(c.getCount());
        		do {
            		// Each row goes through getWorkout, the same builder used for serialized
            		// subworkouts, so table rows and parsed subworkouts get the same interval
            		// layout.
            		Workout t = getWorkout(ctx, c.getLong(idIndex), c.getString(nameIndex), c.getInt(roundsIndex), 
            				c.getInt(prepMIndex), c.getInt(prepSIndex), 
            				c.getInt(roundMIndex), c.getInt(roundSIndex), 
            				c.getInt(restMIndex), c.getInt(restSIndex),
            				c.getInt(coolMIndex), c.getInt(coolSIndex),
            				c.getInt(roundDIndex), c.getInt(restDIndex));
            		
            		trainings.add(t);
            	} while (c.moveToNext());
        	}	        		
        	
        	c.close();
		} catch (Exception e) {
			// The finally block closes the database on both paths; after a failure mid-loop, the
			// rows added before it remain in the returned list.
			Log.e("skhalmiitimer", "DB Error", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		return trainings;
	}
	
	/**
	 * Builds the four sounds attached to one interval: an intro tick whose id depends on iType, a
	 * start sound, and start and end warnings whose offsets come from the warning-seconds
	 * preferences.
	 */
	private static ArrayList<IntervalSound> prepareSounds(Context ctx, int iType) {
		final String warnSound = "23";
		final String endSound = "21";
		final String startSound = "27";
		final String roundWarn = "28";

		String introSound = "23";
		// Any type not listed in the switch keeps the intro value it was initialized with.
		switch (iType) {
			case Interval.TYPE_COOLDOWN: 
				introSound = "9";
				break;
			case Interval.TYPE_REST:
				introSound = endSound;
				break;
			case Interval.TYPE_WORKOUT:
				introSound = warnSound;
				break;
			case Interval.TYPE_PREPARATION: 
				introSound = "19";
				break;
			default: 
				break;
		}
		ArrayList<IntervalSound> sounds = new ArrayList<IntervalSound>();
		// The fourth argument is 0 for the intro and start sounds, and the preference seconds for
		// the two warnings.
		sounds.add(new IntervalSound(0L, 0L, IntervalSound.TYPE_TICK, 0, introSound));
		sounds.add(new IntervalSound(0L, 0L, IntervalSound.TYPE_START, 0, "33"));
		sounds.add(new IntervalSound(0L, 0L, IntervalSound.TYPE_START_WARNING, getRoundStartWarnSeconds(ctx), startSound));
		sounds.add(new IntervalSound(0L, 0L, IntervalSound.TYPE_END_WARNING, getRoundEndWarnSeconds(ctx), roundWarn));
		
		return sounds;
	}

	/**
	 * Returns a list of awards from database up to the current time.
	 * @param ctx Context for DB access.
	 * @return List of Award objects.
	 */
	public static ArrayList<Award> getAwards(Context ctx) {
		
		// The window runs from 0 to now, so only entries timestamped in the future are left out.
		long tsStart = 0;
		long tsEnd = System.currentTimeMillis();
		SQLiteDatabase db = null;
		ArrayList<Award> awards = new ArrayList<Award>();
		
		try {
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			// The bounds are concatenated into the SQL as numbers, and rows come back newest
			// first.
			Cursor c = db.rawQuery("SELECT * FROM " + TABLE_AWARDS + " WHERE " + AWARDS_TS + " >= " + tsStart + " AND " + AWARDS_TS + " <= " + tsEnd + " ORDER BY " + AWARDS_TS + " DESC", null);

        	int idIndex = c.getColumnIndex("id");
        	int tsIndex = c.getColumnIndex(AWARDS_TS);
        	int awardIndex = c.getColumnIndex(AWARDS_award);
        	
        	c.moveToFirst();
        	if (c != null && c.getCount() > 0) {
        		awards = new ArrayList<Award>(c.getCount());
        		do {
            		awards.add(new Award(c.getLong(idIndex), c.getLong(tsIndex), c.getInt(awardIndex)));
            	} while (c.moveToNext());
        	}	        		
        	
        	c.close();
		} catch (Exception e) {
			Log.e("DB", "DB Error", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		return awards;
	}
	
	/**
	 * Returns a list of stats from database up to the current time.
	 * @param ctx Context for DB access.
	 * @return List of Statistic objects.
	 */
	public static ArrayList<Statistic> getStats(Context ctx) {
		
		long tsStart = 0;
		long tsEnd = System.currentTimeMillis();
		SQLiteDatabase db = null;
		ArrayList<Statistic> stats = new ArrayList<Statistic>();
		
		try {
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			Cursor c = db.rawQuery("SELECT * FROM " + TABLE_STATS + " WHERE " + STATS_TS + " >= " + tsStart + " AND " + STATS_TS + " <= " + tsEnd + " ORDER BY " + STATS_TS + " DESC", null);

        	int idIndex = c.getColumnIndex("id");
        	int tsIndex = c.getColumnIndex(STATS_TS);
        	int totalIndex = c.getColumnIndex(STATS_total);
        	int workIndex = c.getColumnIndex(STATS_work);
        	int restIndex = c.getColumnIndex(STATS_rest);
        	
        	c.moveToFirst();
        	if (c != null && c.getCount() > 0) {
        		stats = new ArrayList<Statistic>(c.getCount());
        		do {
            		// Each statistic gets the localized workout label as its name and an empty
            		// last string. Kcal is not read from the table but recomputed from the stored
            		// total time, with factor 9.0 and the weight preference read again for every
            		// row, then truncated to int.
            		stats.add(new Statistic(c.getLong(idIndex), ctx.getString(R.string.workout), c.getLong(tsIndex), c.getInt(workIndex), c.getInt(restIndex), c.getInt(totalIndex), (int)WorkoutStats.computeKcal(9.0f, Prefs.getUserWeightFloat(ctx), c.getInt(totalIndex)), ""));
            	} while (c.moveToNext());
        	}	        		
        	
        	c.close();
		} catch (Exception e) {
			Log.e("DB", "DB Error", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		return stats;
	}
	
	/**
	 * Retrieves workouts from extended table and parses them from String to Workout objects.
	 * Also computes statistics for each extended workout by aggregating its subworkouts. 
	 * @param ctx Context for DB access.
	 * @return List of Workout objects
	 */
	public static ArrayList<Workout> getExtendeds(Context ctx) {
		SQLiteDatabase db = null;
		ArrayList<Workout> trainings = new ArrayList<Workout>();
		
		try {
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			// Extended rows are ordered by name, the same way as plain trainings.
			Cursor c = db.rawQuery("SELECT * FROM " + TABLE_EXTENDED + " ORDER BY " + TRAININGS_NAME + " ASC", null);

        	int idIndex = c.getColumnIndex("id");
        	int nameIndex = c.getColumnIndex(TRAININGS_NAME);
        	int roundsIndex = c.getColumnIndex(TRAININGS_ROUNDS);
        	int totalIndex = c.getColumnIndex("total");
        	int trainingsIndex = c.getColumnIndex(TRAININGS_TRAININGS);
        	
        	c.moveToFirst();
        	if (c != null && c.getCount() > 0) {
        		trainings = new ArrayList<Workout>(c.getCount());
        		do {
            		// The extended workout takes its total from the row instead of summing it.
            		// Only kcal, workout time and rest time are accumulated from the subworkouts
            		// below, added onto whatever the constructor set.
            		Workout t = new Workout(c.getLong(idIndex), c.getString(nameIndex), c.getInt(totalIndex), 0, 0, 0, c.getInt(roundsIndex), 0, isLastRestDisabled(ctx), System.currentTimeMillis(), null, true); 
            		            		
            		// parse subworkouts first
            		ArrayList<Workout> subWorkouts = getTrainingsAsList(ctx, c.getString(trainingsIndex));
            		
            		// then assign them to workout
            		t.setSubWorkouts(subWorkouts);
            		
            		// and compute stats
        			for (Workout w : subWorkouts) {
        				// Subworkouts with kcal 40 and 25 add 65 to the starting kcal; strings
        				// that failed to parse were already dropped and contribute nothing.
        				t.setKcal(t.getKcal() + w.getKcal());
        				t.setWorkoutTime(t.getWorkoutTime() + w.getWorkoutTime());
        				t.setRestTime(t.getRestTime() + w.getRestTime());
        			}
        			
        			// and add to list of extended workouts
            		trainings.add(t);
            	} while (c.moveToNext());
        	}	        		
        	
        	c.close();
		} catch (Exception e) {
			Log.e("DB", "DB Error", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		return trainings;
	}
	
	/** Helper function for reading value of preference for disabling last rest in interval. */
	public static boolean isLastRestDisabled(Context ctx) {
		// Returns false when the preference has never been set.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("disable_last_rest", false);
	}
	
	/** Helper function for reading value of preference for round start warning time. */
	public static int getRoundStartWarnSeconds(Context ctx) {
		int seconds = 0;
		try {
			// The preference is stored as a string: a missing value gives "0", and an unparsable
			// one such as "5s" falls back to 0 seconds.
			seconds = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).getString("round_start_warn_seconds", "0"));
		} catch (Exception e) {
			seconds = 0;
		}
		return seconds;
	}
	
	/** Helper function for reading value of preference for round end warning time. */
	public static int getRoundEndWarnSeconds(Context ctx) {
		int seconds = 0;
		try {
			// Parses the same way as the start warning, but reads the round_warn_seconds key.
			seconds = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).getString("round_warn_seconds", "0"));
		} catch (Exception e) {
			seconds = 0;
		}
		return seconds;
	}

	/**
	 * Parses workouts from their String representation and returns them as ArrayList.
	 * @param ctx Context for accessing database.
	 * @param trainings List of subworkouts in database in their String representation.
	 * @return List of Workout objects.
	 */
	public static ArrayList<Workout> getTrainingsAsList(Context ctx, String trainings) {
		ArrayList<Workout> trainingsList = new ArrayList<Workout>();
		
		// An empty input yields one empty piece, which parse turns into null, so the returned list
		// is empty; a null input throws here, before the loop.
		String[] trainingsS = trainings.split("˙");
		for (String s:trainingsS) {
			Workout t = parse(ctx, s);
			
			if (t != null)
				trainingsList.add(t);
		}
		
		return trainingsList;
	}
	
	/**
	 * Parses Workout from its String representation and returns its object.
	 * @param ctx Context for accessing database.
	 * @param s Workout in its String representation.
	 * @return Workout object.
	 */
	public static Workout parse(Context ctx, String s) {
		// The thirteen fields are, in order: id, name, rounds, then the ten minute, second and _d
		// values in getWorkout's parameter order. Fewer parts or any non-numeric field is caught
		// and yields null, and extra parts are ignored.
		String[] parts = s.split("˚");
		Workout result = null;
		
		try {
			result = getWorkout(ctx, Long.parseLong(parts[0]), parts[1], 
					Integer.parseInt(parts[2]), 
					Integer.parseInt(parts[3]), 
					Integer.parseInt(parts[4]), 
					Integer.parseInt(parts[5]), 
					Integer.parseInt(parts[6]), 
					Integer.parseInt(parts[7]), 
					Integer.parseInt(parts[8]), 
					Integer.parseInt(parts[9]), 
					Integer.parseInt(parts[10]), 
					Integer.parseInt(parts[11]), 
					Integer.parseInt(parts[12]));
		} catch (Exception e) {}
				
		return result;
	}

	/**
	 * Builds preparation, workout, rest and cooldown intervals with their names and sounds, then
	 * fills total, kcal, workout and rest time from WorkoutStats.computeStats.
	 */
	private static Workout getWorkout(Context ctx, long id, String name, int rounds, int prep_m, int prep_s, int round_m, int round_s, int rest_m, int rest_s, int cool_m, int cool_s, int round_d, int rest_d) {
		ArrayList<IntervalName> namesPreparation = new ArrayList<IntervalName>();
		namesPreparation.add(new IntervalName(0L, 0L, 0, ctx.getString(R.string.preparation)));
		ArrayList<IntervalName> namesCooldown = new ArrayList<IntervalName>();
		namesCooldown.add(new IntervalName(0L, 0L, 0, ctx.getString(R.string.cooldown)));
		ArrayList<IntervalName> namesWorkout = new ArrayList<IntervalName>();
		ArrayList<IntervalName> namesRest = new ArrayList<IntervalName>();
		// Workout and rest get one numbered name per round, starting at 1: a training named Box
		// with 3 rounds gets Box 1, Box 2 and Box 3. Zero or negative rounds leave both lists
		// empty.
		for (int i=0; i < rounds; i++) {
			namesWorkout.add(new IntervalName(0L, 0L, i, name + " " + (i+1)));
			namesRest.add(new IntervalName(0L, 0L, i, ctx.getString(R.string.rest) + " " + (i+1)));
		}
		
		ArrayList<Interval> intervals = new ArrayList<Interval>();
		// Example: prep_m 1 and prep_s 30 give a 90-second preparation. Each interval also gets
		// its own float constant, and only workout and rest get a stored _d value.
		intervals.add(new Interval(0L, 0L, Interval.TYPE_PREPARATION, prep_m*60 + prep_s, 2.75f, 0, prepareSounds(ctx, 0), namesPreparation, ctx.getString(R.string.preparation)));
		intervals.add(new Interval(0L, 0L, Interval.TYPE_WORKOUT, round_m*60 + round_s, 9.0f, round_d, prepareSounds(ctx, 1), namesWorkout, ctx.getString(R.string.workout)));
		intervals.add(new Interval(0L, 0L, Interval.TYPE_REST, rest_m*60 + rest_s, 4.75f, rest_d, prepareSounds(ctx, 2), namesRest, ctx.getString(R.string.rest)));
		intervals.add(new Interval(0L, 0L, Interval.TYPE_COOLDOWN, cool_m*60 + cool_s, 2.0f, 0, prepareSounds(ctx, 3), namesCooldown, ctx.getString(R.string.cooldown)));
		
		Workout result = new Workout(id, name, 0, 0, 0, 0, rounds, 0, isLastRestDisabled(ctx), System.currentTimeMillis(), intervals, false);
		// Stats come from the rounds, the intervals, the last-rest preference and the user weight,
		// and replace the values passed to the constructor through the four setters below.
		WorkoutStats stats = WorkoutStats.computeStats(rounds, intervals, 0, isLastRestDisabled(ctx), Prefs.getUserWeightFloat(ctx));
		result.setTotal(stats.getTotal());
		result.setKcal(stats.getKcal());
		result.setWorkoutTime(stats.getWorkoutTime());
		result.setRestTime(stats.getRestTime());
		
		return result;
	}
}
