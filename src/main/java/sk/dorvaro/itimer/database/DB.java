/*
 * Stores the interval timer's data in one SQLite database of seven tables: workouts, their
 * intervals, each interval's sounds and names, the extended list that links extended workouts to
 * the sub-workouts they run in order, finished-session statistics, and earned awards. The methods
 * that take a Context and touch the tables get a database from the helper, often inside a
 * transaction, and close it before returning. The methods that take an SQLiteDatabase leave it
 * open, so they can be chained under one outer call. Inserts skip duplicates: workouts match on
 * name plus total, awards on award id, and statistics on their timestamp. Reading a simple workout
 * cascades into its intervals, and from each interval into its sounds and names.
 */
package sk.dorvaro.itimer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import sk.dorvaro.itimer.helper.Constants;
import sk.dorvaro.itimer.objects.Award;
import sk.dorvaro.itimer.objects.Interval;
import sk.dorvaro.itimer.objects.IntervalName;
import sk.dorvaro.itimer.objects.IntervalSound;
import sk.dorvaro.itimer.objects.Statistic;
import sk.dorvaro.itimer.objects.Subworkout;
import sk.dorvaro.itimer.objects.Workout;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate the first time the database file is
 * opened. Every data operation is a static method, and callers never hold an instance.
 */
public class DB extends SQLiteOpenHelper {


    /**
     * Passed to the helper constructor. onUpgrade does nothing, so a higher number alone leaves
     * the existing tables as they are.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "interval.timer.db";

    /**
     * The table names are public so that callers can pass one to delete(Context, String, long).
     */
    public static final String TABLE_WORKOUTS = "table_workouts";
    public static final String TABLE_INTERVALS = "table_intervals";
    public static final String TABLE_INTERVAL_SOUNDS = "table_sounds";
    public static final String TABLE_INTERVAL_NAMES = "table_names";
    public static final String TABLE_EXTENDED_LIST = "table_extended_list";
    public static final String TABLE_STATISTICS = "table_statistics";
    public static final String TABLE_AWARDS = "table_awards";

    /**
     * The primary key column of every table, and the column that delete and all update-by-id calls
     * match on.
     */
    public static final String _ID = "_id";
    public static final String COL_TEXT = "col_text";
    public static final String COL_EXTENDED_WORKOUT_ID = "col_extended_workout_id";
    public static final String COL_POSITION = "col_position";
    public static final String COL_WORKOUT_ID = "col_workout_id";

    public static final String COL_INTERVAL_ID = "col_interval_id";
    public static final String COL_TYPE = "col_type";
    public static final String COL_SECONDS = "col_seconds";
    public static final String COL_SOUND = "col_sound";

    /**
     * Interval columns read back as an int and a float (col_difficulty is REAL).
     */
    public static final String COL_DIFFERENCE_PER_ROUND = "col_difference_per_round";
    public static final String COL_DIFFICULTY = "col_difficulty";

    public static final String COL_START_INTERVAL = "start_interval";
    public static final String COL_WARN_START_SECS = "warn_start_secs";
    public static final String COL_WARN_START_SOUND = "warn_start_sound";
    public static final String COL_WARN_END_SECS = "warn_end_secs";
    public static final String COL_WARN_END_SOUND = "warn_end_sound";
    public static final String COL_TICK_SOUND = "tick_sound";

    /**
     * Stored in the awards table next to col_last_used. insertAward and insertAwards use it as the
     * duplicate key.
     */
    public static final String COL_AWARD_ID = "col_award_id";


    /**
     * These columns are shared between tables: row_name, row_total, row_kcal, row_workout_time,
     * row_rest_time and row_last_used also appear in the intervals, statistics or awards tables. A
     * column name alone therefore does not say which table a query reads.
     */
    public static final String COL_NAME = "row_name";
    public static final String COL_TOTAL = "row_total";
    public static final String COL_KCAL = "row_kcal";
    public static final String COL_WORKOUT_TIME = "row_workout_time";
    public static final String COL_REST_TIME = "row_rest_time";
    public static final String COL_ROUNDS = "row_rounds";
    public static final String COL_REPEATS = "row_repeats";
    public static final String COL_DISABLE_LAST_INTERVAL = "row_disable_last_interval";
    public static final String COL_LAST_USED = "row_last_used";
    public static final String COL_IS_EXTENDED = "row_is_extended";


    /**
     * Workout rows. The boolean flags (disable last interval, is extended) are INTEGER columns,
     * written from Java booleans through ContentValues and read back as "> 0".
     */
    private static final String CREATE_TABLE_WORKOUTS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_WORKOUTS + " ("
                    + _ID + " INTEGER PRIMARY KEY,"
                    + COL_NAME + " TEXT, "
                    + COL_TOTAL + " INTEGER, "
                    + COL_KCAL + " INTEGER, "
                    + COL_WORKOUT_TIME + " INTEGER, "
                    + COL_REST_TIME + " INTEGER, "
                    + COL_ROUNDS + " INTEGER, "
                    + COL_REPEATS + " INTEGER, "
                    + COL_DISABLE_LAST_INTERVAL + " INTEGER, "
                    + COL_LAST_USED + " INTEGER, "
                    + COL_IS_EXTENDED + " INTEGER "
                    + ");";

    /**
     * Interval rows belong to a workout through col_workout_id. No foreign key is declared, so the
     * code keeps the link by setting the id before each insert.
     */
    private static final String CREATE_TABLE_INTERVALS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_INTERVALS + " ("
                    + _ID + " INTEGER PRIMARY KEY,"
                    + COL_WORKOUT_ID + " INTEGER, "
                    + COL_TYPE + " INTEGER, "
                    + COL_TOTAL + " INTEGER, "
                    + COL_DIFFICULTY + " REAL, "
                    + COL_DIFFERENCE_PER_ROUND + " INTEGER, "
                    + COL_NAME+ " TEXT "
                    + ");";

    /**
     * Sound rows belong to an interval through col_interval_id. getIntervalSounds reads them back
     * sorted by col_type.
     */
    private static final String CREATE_TABLE_SOUNDS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_INTERVAL_SOUNDS + " ("
                    + _ID + " INTEGER PRIMARY KEY,"
                    + COL_INTERVAL_ID + " INTEGER, "
                    + COL_TYPE + " INTEGER, "
                    + COL_SECONDS + " INTEGER, "
                    + COL_SOUND + " TEXT "
                    + ");";

    /**
     * Name rows belong to an interval, ordered by col_position when read back.
     */
    private static final String CREATE_TABLE_NAMES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_INTERVAL_NAMES + " ("
                    + _ID + " INTEGER PRIMARY KEY,"
                    + COL_INTERVAL_ID + " INTEGER, "
                    + COL_POSITION + " INTEGER, "
                    + COL_NAME + " TEXT "
                    + ");";

    /**
     * Each row links one extended workout (col_extended_workout_id) to one sub-workout
     * (col_workout_id) at a position, so an extended workout of three parts has three rows with
     * positions 0, 1 and 2.
     */
    private static final String CREATE_TABLE_EXTENDED_LIST =
            "CREATE TABLE IF NOT EXISTS " + TABLE_EXTENDED_LIST + " ("
                    + _ID + " INTEGER PRIMARY KEY,"
                    + COL_EXTENDED_WORKOUT_ID + " INTEGER, "
                    + COL_POSITION + " INTEGER, "
                    + COL_WORKOUT_ID + " INTEGER "
                    + ");";

    /**
     * One row per finished session. row_last_used holds the session timestamp and col_text a free
     * note that updateText can replace.
     */
    private static final String CREATE_TABLE_STATISTICS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_STATISTICS + " ("
                    + _ID + " INTEGER PRIMARY KEY,"
                    + COL_NAME + " TEXT, "
                    + COL_LAST_USED + " INTEGER, "
                    + COL_WORKOUT_TIME + " INTEGER, "
                    + COL_REST_TIME + " INTEGER, "
                    + COL_TOTAL + " INTEGER, "
                    + COL_KCAL + " INTEGER, "
                    + COL_TEXT + " TEXT "
                    + ");";

    /**
     * One row per earned award: the award's id and the time it was earned, in row_last_used.
     */
    private static final String CREATE_TABLE_AWARDS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_AWARDS + " ("
                    + _ID + " INTEGER PRIMARY KEY,"
                    + COL_LAST_USED + " INTEGER, "
                    + COL_AWARD_ID + " INTEGER "
                    + ");";


    /**
     * Checked by getInstance. This class never assigns it.
     */
    private static DB db;



    /**
     * Private so that helpers are built only through getInstance. It passes a null cursor factory
     * and the fixed name and version.
     */
    private DB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All seven tables are created with IF NOT EXISTS, so running these statements again on an
        // existing file has no effect.
        db.execSQL(CREATE_TABLE_WORKOUTS);
        db.execSQL(CREATE_TABLE_INTERVALS);
        db.execSQL(CREATE_TABLE_SOUNDS);
        db.execSQL(CREATE_TABLE_NAMES);
        db.execSQL(CREATE_TABLE_EXTENDED_LIST);
        db.execSQL(CREATE_TABLE_STATISTICS);
        db.execSQL(CREATE_TABLE_AWARDS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the static instance when it is set; otherwise it constructs a new helper on the
     * given context.
     */
    public static DB getInstance(Context context) {
        return db != null ? db : new DB(context);
    }

    /**
     * Deletes one row by _id from the named table, or empties the whole table when id is -1. For
     * example, delete(ctx, TABLE_AWARDS, -1) clears every award.
     */
    public static void delete(Context context, String table, long id) {
        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();

        // -1 is the sentinel for "all rows". Passing null where-arguments to SQLiteDatabase.delete
        // removes every row.
        if (id == -1) {
            db.delete(table, null, null);
        }
        else {
            db.delete(table, _ID + " = ?", new String[]{id + ""});
        }

        db.close();
    }

    /**
     * Empties all seven tables but keeps their schema. It deletes child tables (names, sounds,
     * intervals, links) before workouts, and runs outside a transaction.
     */
    public static void deleteAll(Context context) {
        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();

        db.delete(TABLE_AWARDS, null, null);
        db.delete(TABLE_STATISTICS, null, null);
        db.delete(TABLE_INTERVAL_NAMES, null, null);
        db.delete(TABLE_INTERVAL_SOUNDS, null, null);
        db.delete(TABLE_INTERVALS, null, null);
        db.delete(TABLE_EXTENDED_LIST, null, null);
        db.delete(TABLE_WORKOUTS, null, null);

        db.close();
    }

    /**
     * Column list for every workout query, so the column-index lookups in the getWorkout overloads
     * and getWorkouts find each column.
     */
    private static final String[] projectionWorkout = new String[] {
            _ID, COL_NAME, COL_TOTAL, COL_KCAL, COL_WORKOUT_TIME, COL_REST_TIME,
            COL_ROUNDS, COL_REPEATS, COL_DISABLE_LAST_INTERVAL, COL_LAST_USED,
            COL_IS_EXTENDED
    };

    /**
     * Inserts a workout with its intervals, unless a workout with the same name and total already
     * exists. In that case it returns the stored id and writes nothing. For example, if "Tabata"
     * with total 240 is stored as id 7, inserting another "Tabata"/240 returns 7. The lookup and
     * the insert share one transaction.
     */
    public static long insertWorkout(Context context, Workout w) {
        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        // Returns the lowest-id match on name and total, or null. This pair is the duplicate key
        // for workouts.
        Workout old = getWorkout(db, w.getName(), w.getTotal());
        long id = -1;
        // Both branches commit the transaction. In this branch nothing was written, so the commit
        // only ends the transaction.
        if (old != null) {
            id = old.getId();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        else {
            id = insertWorkout(db, w);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return id;
    }

    /**
     * Writes the workout row, then each of its intervals with the new row id, and each interval in
     * turn writes its sounds and names. row_is_extended is not set, so it stays NULL and is read
     * back as 0 (simple). The caller owns the open database and the transaction.
     */
    private static long insertWorkout(SQLiteDatabase db, Workout w) {
        ContentValues values = new ContentValues();
        values.put(COL_NAME, w.getName());
        values.put(COL_TOTAL, w.getTotal());
        values.put(COL_KCAL, w.getKcal());
        values.put(COL_WORKOUT_TIME, w.getWorkoutTime());
        values.put(COL_REST_TIME, w.getRestTime());
        values.put(COL_ROUNDS, w.getRounds());
        values.put(COL_REPEATS, w.getRepeats());
        values.put(COL_DISABLE_LAST_INTERVAL, w.isDisableLastInterval());
        values.put(COL_LAST_USED, w.getLastUsed());

        // The id from insert becomes the parent key of every interval below. If the insert fails
        // it is -1, and the intervals would be linked to -1.
        long new_id = db.insert(TABLE_WORKOUTS, null, values);
        for (Interval i : w.getIntervals()) {
            // Changes the caller's Interval objects, so after the call they carry the stored
            // workout id.
            i.setWorkoutId(new_id);
            insertInterval(db, i);
        }
        return new_id;
    }

    /**
     * Bulk import of simple workouts in one transaction. A workout whose name and total already
     * exist is skipped, and nothing reports which ones were skipped.
     */
    public static void insertWorkouts(Context context, ArrayList<Workout> list) {
        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        for (Workout w : list) {
            // Each lookup also sees rows inserted earlier in this loop, because they share the
            // transaction. Two list entries with the same name and total therefore produce only
            // one row.
            Workout old = getWorkout(db, w.getName(), w.getTotal());
            if (old == null) {
                insertWorkout(db, w);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Like insertWorkout for an extended workout: it returns the id of an existing name-plus-total
     * match, and otherwise inserts the workout and its sub-workout links. It writes the links
     * only; the sub-workouts are expected to be stored already.
     */
    public static long insertExtendedWorkout(Context context, Workout w, ArrayList<Workout> list) {

        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        Workout old = getWorkout(db, w.getName(), w.getTotal());
        long id = -1;
        if (old != null) {
            id = old.getId();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        else {
            id = insertExtendedWorkout(db, w, list);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return id;

    }

    /**
     * Writes the extended workout row with row_is_extended set to true, then one link row per
     * sub-workout at positions 0, 1, 2 and so on. Each link uses sub.getId() as it is, so
     * sub-workouts with no stored id would be linked to whatever id they carry.
     */
    private static long insertExtendedWorkout(SQLiteDatabase db, Workout w, ArrayList<Workout> list) {

        ContentValues values = new ContentValues();
        values.put(COL_NAME, w.getName());
        values.put(COL_TOTAL, w.getTotal());
        values.put(COL_KCAL, w.getKcal());
        values.put(COL_WORKOUT_TIME, w.getWorkoutTime());
        values.put(COL_REST_TIME, w.getRestTime());
        values.put(COL_ROUNDS, w.getRounds());
        values.put(COL_REPEATS, w.getRepeats());
        values.put(COL_DISABLE_LAST_INTERVAL, w.isDisableLastInterval());
        values.put(COL_LAST_USED, w.getLastUsed());
        // This flag makes the read methods treat the workout as extended: getWorkout(Context,
        // long) then skips loading intervals, and getWorkouts filters on it.
        values.put(COL_IS_EXTENDED, true);

        long new_id = db.insert(TABLE_WORKOUTS, null, values);
        // Position follows list order, and getSubWorkouts reads links back sorted by position, so
        // the run order survives a round trip.
        int i = 0;
        for (Workout sub : list) {
            insertSubWorkout(db, new_id, i++, sub.getId());
        }
        return new_id;
    }

    /**
     * Used by insertExtendedWorkouts. Unlike insertExtendedWorkout(db, …), it resolves each
     * sub-workout by name and total: it reuses the stored id when one exists and inserts the
     * sub-workout with its intervals when none does. This lets imported extended workouts bring
     * their parts with them.
     */
    private static long insertExtendedWorkoutObsolete(SQLiteDatabase db, Workout w, ArrayList<Workout> list) {
        ContentValues values = new ContentValues();
        values.put(COL_NAME, w.getName());
        values.put(COL_TOTAL, w.getTotal());
        values.put(COL_KCAL, w.getKcal());
        values.put(COL_WORKOUT_TIME, w.getWorkoutTime());
        values.put(COL_REST_TIME, w.getRestTime());
        values.put(COL_ROUNDS, w.getRounds());
        values.put(COL_REPEATS, w.getRepeats());
        values.put(COL_DISABLE_LAST_INTERVAL, w.isDisableLastInterval());
        values.put(COL_LAST_USED, w.getLastUsed());
        values.put(COL_IS_EXTENDED, true);

        long new_id = db.insert(TABLE_WORKOUTS, null, values);
        int i = 0;
        for (Workout sub : list) {
            // For example, a sub-workout "Warmup"/300 that is already stored as id 4 is linked as
            // 4. One that is not stored is inserted first, and its new id is linked.
            Workout old = DB.getWorkout(db, sub.getName(), sub.getTotal());
            long sub_id = old != null ? old.getId() : DB.insertWorkout(db, sub);
            insertSubWorkout(db, new_id, i++, sub_id);
        }
        return new_id;
    }

    /**
     * Bulk import of extended workouts in one transaction. Each entry not yet present by name and
     * total is inserted through insertExtendedWorkoutObsolete, using its own getSubWorkouts() as
     * the parts.
     */
    public static void insertExtendedWorkouts(Context context, ArrayList<Workout> list) {
        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        for (Workout w : list) {
            Workout old = getWorkout(db, w.getName(), w.getTotal());
            if (old == null) {
                insertExtendedWorkoutObsolete(db, w, w.getSubWorkouts());
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Rewrites the extended workout's row by id, then syncs its links when list is non-null.
     * Returns how many workout rows the update touched: 0 means no row had that id, but the link
     * sync still runs.
     */
    public static int updateExtendedWorkout(Context context, Workout w, ArrayList<Workout> list) {

        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(COL_NAME, w.getName());
        values.put(COL_TOTAL, w.getTotal());
        values.put(COL_KCAL, w.getKcal());
        values.put(COL_WORKOUT_TIME, w.getWorkoutTime());
        values.put(COL_REST_TIME, w.getRestTime());
        values.put(COL_ROUNDS, w.getRounds());
        values.put(COL_REPEATS, w.getRepeats());
        values.put(COL_DISABLE_LAST_INTERVAL, w.isDisableLastInterval());
        values.put(COL_LAST_USED, w.getLastUsed());
        values.put(COL_IS_EXTENDED, true);

        // row_is_extended is written as true again, so updating through this method always keeps
        // the workout extended.
        int no_of_updated = db.update(TABLE_WORKOUTS, values, _ID + " = ?", new String[] { w.getId() + ""
        });

        // A null list leaves the stored links as they are. An empty list makes every stored link
        // count as a mismatch, so all links are deleted.
        if (list != null) {
            ArrayList<Subworkout> subworkouts = getSubWorkouts(db, w.getId());
            // When the counts differ, all links are dropped and rebuilt at positions 0..n-1. For
            // example, 3 stored links and a list of 4 give 3 deletes and 4 inserts.
            if (subworkouts.size() != list.size()) {
                db.delete(TABLE_EXTENDED_LIST, COL_EXTENDED_WORKOUT_ID + " = ?",
                        new String[] {w.getId() + ""});
                int i = 0;
                for (Workout sub : list) {
                    insertSubWorkout(db, w.getId(), i++, sub.getId());
                }
            }
            else {
                // When the counts are equal, the link rows are reused in stored position order.
                // Row i gets the list's i-th sub-workout id and position i, so reordering the list
                // reorders the links without new row ids.
                int i = 0;
                for (Workout sub : list) {
                    updateSubWorkout(db, w.getId(), i, sub.getId(), subworkouts.get(i).getId());
                    i++;
                }
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return no_of_updated;

    }

    /**
     * Updates the workout row by its id, then updates each of its intervals by their own ids, all
     * in one transaction. row_is_extended is not written, so the stored flag keeps its value.
     * Returns the count of workout rows changed.
     */
    public static int updateWorkout(Context context, Workout w) {
        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(COL_NAME, w.getName());
        values.put(COL_TOTAL, w.getTotal());
        values.put(COL_KCAL, w.getKcal());
        values.put(COL_WORKOUT_TIME, w.getWorkoutTime());
        values.put(COL_REST_TIME, w.getRestTime());
        values.put(COL_ROUNDS, w.getRounds());
        values.put(COL_REPEATS, w.getRepeats());
        values.put(COL_DISABLE_LAST_INTERVAL, w.isDisableLastInterval());
        values.put(COL_LAST_USED, w.getLastUsed());

        int no_of_updated = db.update(TABLE_WORKOUTS, values, _ID + " = ?", new String[] { w.getId() + ""
        });

        // Intervals are matched by their ids, so the Workout must come from a read that loaded
        // intervals with their database ids.
        for (Interval interval : w.getIntervals()) {
            updateInterval(db, interval);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return no_of_updated;

    }


    /**
     * Loads one workout by id with its own transaction and connection, or returns null when no row
     * matches. Extended workouts come back with null intervals, because their content lives in the
     * extended list (see getSubWorkouts).
     */
    public static Workout getWorkout(Context context, long id) {

        SQLiteDatabase db = DB.getInstance(context).getReadableDatabase();
        db.beginTransaction();

        String sortOrder = _ID + " ASC";
        Cursor c = db.query(TABLE_WORKOUTS, projectionWorkout, _ID + " = ?", new String[] { id + "" }, null, null, sortOrder);

        Workout workout = null;

        // moveToFirst returns false on an empty result, which leaves workout null.
        if (c != null && c.moveToFirst()) {

            int disabled = c.getInt(c.getColumnIndex(COL_DISABLE_LAST_INTERVAL));
            int extended = c.getInt(c.getColumnIndex(COL_IS_EXTENDED));
            workout = new Workout(
                id,
                c.getString(c.getColumnIndex(COL_NAME)),
                c.getInt(c.getColumnIndex(COL_TOTAL)),
                c.getInt(c.getColumnIndex(COL_KCAL)),
                c.getInt(c.getColumnIndex(COL_WORKOUT_TIME)),
                c.getInt(c.getColumnIndex(COL_REST_TIME)),
                c.getInt(c.getColumnIndex(COL_ROUNDS)),
                c.getInt(c.getColumnIndex(COL_REPEATS)),
                disabled > 0,
                c.getLong(c.getColumnIndex(COL_LAST_USED)),
                extended > 0 ? null : getIntervals(db, id),
                extended > 0
            );
        }

        // The cursor is closed before the interval queries' transaction ends and the database
        // closes. getIntervals has already closed its own cursors.
        if (c != null) c.close();

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return workout;
    }

    /**
     * Finds a workout by name and total. It reads only the first row in ascending _id order, so
     * the oldest duplicate wins, and it never loads intervals. The inserts use it as their
     * duplicate check.
     */
    private static Workout getWorkout(SQLiteDatabase db, String name, int length) {

        String sortOrder = _ID + " ASC";
        // Both values are bound as arguments. The total is bound as a string, and SQLite compares
        // it against the INTEGER column by converting it, so "240" matches 240.
        Cursor c = db.query(TABLE_WORKOUTS, projectionWorkout, COL_NAME + " = ? "
                        + " AND " + COL_TOTAL + " = ? ",
                new String[] { name, length + "" }, null, null, sortOrder);

        Workout workout = null;

        if (c != null && c.moveToFirst()) {

            int disabled = c.getInt(c.getColumnIndex(COL_DISABLE_LAST_INTERVAL));
            int extended = c.getInt(c.getColumnIndex(COL_IS_EXTENDED));
            workout = new Workout(
                    c.getLong(c.getColumnIndex(_ID)),
                    c.getString(c.getColumnIndex(COL_NAME)),
                    c.getInt(c.getColumnIndex(COL_TOTAL)),
                    c.getInt(c.getColumnIndex(COL_KCAL)),
                    c.getInt(c.getColumnIndex(COL_WORKOUT_TIME)),
                    c.getInt(c.getColumnIndex(COL_REST_TIME)),
                    c.getInt(c.getColumnIndex(COL_ROUNDS)),
                    c.getInt(c.getColumnIndex(COL_REPEATS)),
                    disabled > 0,
                    c.getLong(c.getColumnIndex(COL_LAST_USED)),
                    null,
                    extended > 0
            );
        }

        if (c != null) c.close();
        return workout;
    }

    /**
     * Reads one workout on an open database. Intervals are loaded only when with_intervals is
     * true, whatever the extended flag says. Returns null when the id has no row.
     */
    public static Workout getWorkout(SQLiteDatabase db, long id, boolean with_intervals) {

        String sortOrder = _ID + " ASC";
        Cursor c = db.query(TABLE_WORKOUTS, projectionWorkout, _ID + " = ?", new String[] { id + "" }, null, null, sortOrder);

        Workout workout = null;

        if (c != null && c.moveToFirst()) {

            int disabled = c.getInt(c.getColumnIndex(COL_DISABLE_LAST_INTERVAL));
            int extended = c.getInt(c.getColumnIndex(COL_IS_EXTENDED));
            workout = new Workout(
                    id,
                    c.getString(c.getColumnIndex(COL_NAME)),
                    c.getInt(c.getColumnIndex(COL_TOTAL)),
                    c.getInt(c.getColumnIndex(COL_KCAL)),
                    c.getInt(c.getColumnIndex(COL_WORKOUT_TIME)),
                    c.getInt(c.getColumnIndex(COL_REST_TIME)),
                    c.getInt(c.getColumnIndex(COL_ROUNDS)),
                    c.getInt(c.getColumnIndex(COL_REPEATS)),
                    disabled > 0,
                    c.getLong(c.getColumnIndex(COL_LAST_USED)),
                    with_intervals ? getIntervals(db, id) : null,
                    extended > 0);
        }

        if (c != null) c.close();
        return workout;
    }

    // type: 0 = all workouts, 1 = simple only, 2 = extended only
    public static ArrayList<Workout> getWorkouts(Context context, boolean with_intervals, int type) {

        // One unfiltered, id-ordered scan of all workouts, filtered in Java by type. With
        // with_intervals it also runs the interval, sound and name queries per kept workout inside
        // the same transaction.
        SQLiteDatabase db = DB.getInstance(context).getReadableDatabase();
        db.beginTransaction();

        String sortOrder = _ID + " ASC";
        Cursor c = db.query(TABLE_WORKOUTS, projectionWorkout, null, null, null, null, sortOrder);

        ArrayList<Workout> workouts = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                long id = c.getLong(c.getColumnIndex(_ID));
                int disabled = c.getInt(c.getColumnIndex(COL_DISABLE_LAST_INTERVAL));
                // The flag is NULL for rows written by insertWorkout, and a cursor reads NULL as
                // 0, so those rows count as simple.
                boolean is_extended = c.getInt(c.getColumnIndex(COL_IS_EXTENDED)) > 0 ? true : false;
                // Without parentheses, && binds tighter than ||, so this reads as "all, or simple
                // and not extended, or extended and extended". A type matching none of the three
                // constants returns an empty list.
                if (type == Constants.TYPE_ALL
                        || type == Constants.TYPE_SIMPLE && !is_extended
                        || type == Constants.TYPE_EXTENDED && is_extended) { {
                    workouts.add(new Workout(
                                    id,
                                    c.getString(c.getColumnIndex(COL_NAME)),
                                    c.getInt(c.getColumnIndex(COL_TOTAL)),
                                    c.getInt(c.getColumnIndex(COL_KCAL)),
                                    c.getInt(c.getColumnIndex(COL_WORKOUT_TIME)),
                                    c.getInt(c.getColumnIndex(COL_REST_TIME)),
                                    c.getInt(c.getColumnIndex(COL_ROUNDS)),
                                    c.getInt(c.getColumnIndex(COL_REPEATS)),
                                    disabled > 0,
                                    c.getLong(c.getColumnIndex(COL_LAST_USED)),
                                    with_intervals ? getIntervals(db, id) : null,
                                    is_extended
                            )
                    );
                }
                }
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return workouts;
    }

    // workout intervals
    private static final String[] projectionInterval = new String[] {
            _ID, COL_WORKOUT_ID, COL_TYPE, COL_TOTAL, COL_DIFFICULTY, COL_DIFFERENCE_PER_ROUND, COL_NAME
    };


    /**
     * Writes one interval and then its sounds and names, each stamped with the new interval id.
     * The caller must have set the interval's workout id, as insertWorkout does.
     */
    private static long insertInterval(SQLiteDatabase db, Interval i) {

        ContentValues values = new ContentValues();
        values.put(COL_WORKOUT_ID, i.getWorkoutId());
        values.put(COL_TYPE, i.getIntervalType());
        values.put(COL_TOTAL, i.getTotalTime());
        values.put(COL_DIFFICULTY, i.getDifficulty());
        values.put(COL_DIFFERENCE_PER_ROUND, i.getDifferencePerRound());
        values.put(COL_NAME, i.getGeneralName());

        long new_id = db.insert(TABLE_INTERVALS, null, values);
        // Setting the parent id on each child object before its insert is what ties the rows
        // together; the tables declare no foreign keys.
        for (IntervalSound s : i.getSounds()) {
            s.setInterval_id(new_id);
            insertIntervalSound(db, s);
        }
        for (IntervalName s : i.getNames()) {
            s.setInterval_id(new_id);
            insertIntervalName(db, s);
        }

        return new_id;

    }
    
    /**
     * Updates one interval row by id. Sounds are always updated in place by their own ids. Names
     * are replaced entirely when their count changed, and otherwise updated in place. Returns the
     * interval rows changed.
     */
    private static int updateInterval(SQLiteDatabase db, Interval i) {

        ContentValues values = new ContentValues();
        values.put(COL_WORKOUT_ID, i.getWorkoutId());
        values.put(COL_TYPE, i.getIntervalType());
        values.put(COL_TOTAL, i.getTotalTime());
        values.put(COL_DIFFICULTY, i.getDifficulty());
        values.put(COL_DIFFERENCE_PER_ROUND, i.getDifferencePerRound());
        values.put(COL_NAME, i.getGeneralName());

        int no_of_updated = db.update(TABLE_INTERVALS, values, _ID + " = ?", new String[] { i.getId() + ""
        });

        // Sounds are never inserted or deleted here, so a changed number of sounds only affects
        // rows whose ids already exist.
        for (IntervalSound s : i.getSounds()) {
            updateIntervalSound(db, s);
        }

        // This mirrors the link sync in updateExtendedWorkout. For example, 2 stored names and 3
        // new ones give 2 deletes and 3 inserts, while 3 and 3 give three in-place updates by name
        // id.
        ArrayList<IntervalName> names = getIntervalNames(db, i.getId());
        if (names.size() != i.getNames().size()) {
            db.delete(TABLE_INTERVAL_NAMES, COL_INTERVAL_ID + " = ?",
                    new String[] {i.getId() + ""});
            for (IntervalName s : i.getNames()) {
                s.setInterval_id(i.getId());
                insertIntervalName(db, s);
            }
        }
        else {
            for (IntervalName s : i.getNames()) {
                updateIntervalName(db, s);
            }
        }

        return no_of_updated;

    }

    /**
     * Loads every interval of a workout, sorted by interval type. Each interval gets its sounds
     * and names through two more queries, so a workout with n intervals costs 2n + 1 queries.
     * Returns an empty list when there are none.
     */
    private static ArrayList<Interval> getIntervals(SQLiteDatabase db, long workout_id) {

        // Intervals are ordered by type, not by insertion, so intervals of the same type may come
        // back in any order relative to one another.
        String sortOrder = COL_TYPE + " ASC";
        Cursor c = db.query(TABLE_INTERVALS, projectionInterval, COL_WORKOUT_ID + " = ?",
                new String[] { workout_id + ""}, null, null, sortOrder);

        ArrayList<Interval> intervals = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                long id = c.getLong(c.getColumnIndex(_ID));

                intervals.add(new Interval(
                                id,
                                c.getLong(c.getColumnIndex(COL_WORKOUT_ID)),
                                c.getInt(c.getColumnIndex(COL_TYPE)),
                                c.getInt(c.getColumnIndex(COL_TOTAL)),
                                c.getFloat(c.getColumnIndex(COL_DIFFICULTY)),
                                c.getInt(c.getColumnIndex(COL_DIFFERENCE_PER_ROUND)),
                                getIntervalSounds(db, id),
                                getIntervalNames(db, id),
                                c.getString(c.getColumnIndex(COL_NAME))
                ));
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        return intervals;
    }




    // interval sounds
    private static final String[] projectionSound = new String[] {
            _ID, COL_INTERVAL_ID, COL_TYPE, COL_SECONDS, COL_SOUND
    };


    /**
     * Writes one sound row and returns its id, or -1 if the insert fails. The caller must have set
     * the interval id.
     */
    private static long insertIntervalSound(SQLiteDatabase db, IntervalSound s) {

        ContentValues values = new ContentValues();
        values.put(COL_INTERVAL_ID, s.getInterval_id());
        values.put(COL_TYPE, s.getType());
        values.put(COL_SECONDS, s.getSeconds());
        values.put(COL_SOUND, s.getSound());

        long new_id = db.insert(TABLE_INTERVAL_SOUNDS, null, values);
        return new_id;

    }
    
    /**
     * Rewrites a sound row by its own id, including its interval id, and returns how many rows
     * changed: 0 when the id is not stored.
     */
    private static int updateIntervalSound(SQLiteDatabase db, IntervalSound s) {

        ContentValues values = new ContentValues();
        values.put(COL_INTERVAL_ID, s.getInterval_id());
        values.put(COL_TYPE, s.getType());
        values.put(COL_SECONDS, s.getSeconds());
        values.put(COL_SOUND, s.getSound());

        int no_of_updated = db.update(TABLE_INTERVAL_SOUNDS, values, _ID + " = ?", new String[] { s.getId() + ""
        });
        return no_of_updated;

    }

    /**
     * Reads an interval's sounds, sorted by sound type, into objects that keep their row ids for
     * later updates.
     */
    private static ArrayList<IntervalSound> getIntervalSounds(SQLiteDatabase db, long interval_id) {

        String sortOrder = COL_TYPE + " ASC";
        Cursor c = db.query(TABLE_INTERVAL_SOUNDS, projectionSound, COL_INTERVAL_ID + " = ?",
                new String[] { interval_id + ""}, null, null, sortOrder);

        ArrayList<IntervalSound> sounds = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {

                sounds.add(new IntervalSound(
                        c.getLong(c.getColumnIndex(_ID)),
                        c.getLong(c.getColumnIndex(COL_INTERVAL_ID)),
                        c.getInt(c.getColumnIndex(COL_TYPE)),
                        c.getInt(c.getColumnIndex(COL_SECONDS)),
                        c.getString(c.getColumnIndex(COL_SOUND))
                ));
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        return sounds;
    }


    // intervals names
    private static final String[] projectionNames = new String[] {
            _ID, COL_INTERVAL_ID, COL_POSITION, COL_NAME
    };


    /**
     * Writes one name row for an interval with its position and returns the new id.
     */
    private static long insertIntervalName(SQLiteDatabase db, IntervalName n) {

        ContentValues values = new ContentValues();
        values.put(COL_INTERVAL_ID, n.getInterval_id());
        values.put(COL_POSITION, n.getPosition());
        values.put(COL_NAME, n.getName());

        long new_id = db.insert(TABLE_INTERVAL_NAMES, null, values);
        return new_id;

    }

    /**
     * Rewrites a name row by id. Position comes from the object, so in-place updates can also
     * reorder names.
     */
    private static int updateIntervalName(SQLiteDatabase db, IntervalName n) {

        ContentValues values = new ContentValues();
        values.put(COL_INTERVAL_ID, n.getInterval_id());
        values.put(COL_POSITION, n.getPosition());
        values.put(COL_NAME, n.getName());

        int no_of_updated =  db.update(TABLE_INTERVAL_NAMES, values, _ID + " = ?", new String[] { n.getId() + ""
        });
        return no_of_updated;

    }
    
    /**
     * Reads an interval's names in ascending position. An empty result gives an empty list, which
     * updateInterval compares by size.
     */
    private static ArrayList<IntervalName> getIntervalNames(SQLiteDatabase db, long interval_id) {

        String sortOrder = COL_POSITION + " ASC";
        Cursor c = db.query(TABLE_INTERVAL_NAMES, projectionNames, COL_INTERVAL_ID + " = ?",
                new String[] { interval_id + ""}, null, null, sortOrder);

        ArrayList<IntervalName> names = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {

                names.add(new IntervalName(
                        c.getLong(c.getColumnIndex(_ID)),
                        c.getLong(c.getColumnIndex(COL_INTERVAL_ID)),
                        c.getInt(c.getColumnIndex(COL_POSITION)),
                        c.getString(c.getColumnIndex(COL_NAME))
                ));
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        return names;
    }

    // subworkout workout ids
    private static final String[] projectionExtendedList = new String[] {
            _ID, COL_EXTENDED_WORKOUT_ID, COL_POSITION, COL_WORKOUT_ID
    };

    /**
     * Resolves an extended workout's links into full Workout objects in position order. Links
     * whose target workout no longer exists are dropped silently, so the result can be shorter
     * than the stored link count.
     */
    public static ArrayList<Workout> getSubWorkouts(Context context, long id, boolean with_intervals) {

        SQLiteDatabase db = DB.getInstance(context).getReadableDatabase();
        db.beginTransaction();

        String sortOrder = COL_POSITION + " ASC";
        Cursor c = db.query(TABLE_EXTENDED_LIST, projectionExtendedList,
                COL_EXTENDED_WORKOUT_ID + " = ?", new String[] {id + ""}, null, null, sortOrder);

        ArrayList<Workout> workouts = new ArrayList<>();

        if (c != null && c.moveToFirst()) {

            do {
                // Each sub-workout is read on the same open database and transaction, with
                // intervals only when asked for.
                Workout w = getWorkout(db, c.getLong(c.getColumnIndex(COL_WORKOUT_ID)), with_intervals);
                if (w != null) workouts.add(w);
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return workouts;

    }

    /**
     * Inserts one link row: the extended workout id, the position, then the sub-workout id. The
     * parameter order matters because all three are numbers.
     */
    private static long insertSubWorkout(SQLiteDatabase db, long extended, int position, long workout) {

        ContentValues values = new ContentValues();
        values.put(COL_EXTENDED_WORKOUT_ID, extended);
        values.put(COL_POSITION, position);
        values.put(COL_WORKOUT_ID, workout);

        long new_id = db.insert(TABLE_EXTENDED_LIST, null, values);
        return new_id;

    }

    /**
     * Rewrites the link row identified by id (the link's own _id, the last parameter), not by the
     * extended workout id.
     */
    private static int updateSubWorkout(SQLiteDatabase db, long extended, int position, long workout, long id) {

        ContentValues values = new ContentValues();
        values.put(COL_EXTENDED_WORKOUT_ID, extended);
        values.put(COL_POSITION, position);
        values.put(COL_WORKOUT_ID, workout);

        int no_of_updated =  db.update(TABLE_EXTENDED_LIST, values, _ID + " = ?", new String[] { id + ""
        });
        return no_of_updated;

    }

    /**
     * Returns the raw link rows in position order, keeping their own ids. updateExtendedWorkout
     * uses them to update links in place.
     */
    private static ArrayList<Subworkout> getSubWorkouts(SQLiteDatabase db, long extendedId) {

        String sortOrder = COL_POSITION + " ASC";
        Cursor c = db.query(TABLE_EXTENDED_LIST, projectionExtendedList, COL_EXTENDED_WORKOUT_ID + " = ?",
                new String[] { extendedId + ""}, null, null, sortOrder);

        ArrayList<Subworkout> workouts = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            do {
                workouts.add(new Subworkout(
                        c.getLong(c.getColumnIndex(_ID)),
                        c.getLong(c.getColumnIndex(COL_EXTENDED_WORKOUT_ID)),
                        c.getInt(c.getColumnIndex(COL_POSITION)),
                        c.getLong(c.getColumnIndex(COL_WORKOUT_ID))
                ));
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        return workouts;
    }

    /**
     * Removes every link of one extended workout without touching the workout row or the
     * sub-workouts themselves.
     */
    public static void deleteSubWorkouts(Context context, long extendedId) {

        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.delete(TABLE_EXTENDED_LIST, COL_EXTENDED_WORKOUT_ID + " = ?",
                new String[] {extendedId + ""});
        db.close();

    }

    /**
     * Selects count of rows in extended list for given workout id and returns false if there is none.
     * @return false, if there are zero links to other extended workouts
     */
    public static boolean checkExtendedDependency(Context context, long id) {

        // Despite its name, this holds true when at least one link references the workout and
        // false when none does.
        boolean zero = false;
        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        // COUNT(*) always yields exactly one row, so the cursor has one row, with 0 when nothing
        // matches. The id is a long, so concatenating it into the SQL gives a plain number.
        Cursor c = db.rawQuery("SELECT COUNT(*) as counter FROM " + TABLE_EXTENDED_LIST + " WHERE " +
                COL_WORKOUT_ID + " = " + id, null);

        // For example, a workout used as a part of two extended workouts gives count 2, and the
        // method returns true.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int count = c.getInt(0);
            zero = count > 0 ? true : false;
        }

        c.close();
        db.close();
        return zero;
    }

    /**
     * Statistics
     */

    private static final String[] projectionStatistics = new String[] {
            _ID, COL_NAME, COL_LAST_USED, COL_WORKOUT_TIME, COL_REST_TIME, COL_TOTAL, COL_KCAL, COL_TEXT
    };


    /**
     * Returns statistics whose timestamp falls in the inclusive range [from, to], newest first. -1
     * leaves a bound open: from becomes 0 and to becomes the current time in milliseconds.
     */
    public static ArrayList<Statistic> getStatistics(Context context, long from, long to) {

        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();

        // For example, getStatistics(ctx, -1, -1) returns every statistic up to now. Because to
        // becomes now, rows with future timestamps are excluded.
        long first = from == -1 ? 0 : from;
        long lastly = to == -1 ? System.currentTimeMillis() : to;

        String sortOrder = COL_LAST_USED + " DESC";
        Cursor c = db.query(TABLE_STATISTICS, projectionStatistics,
                COL_LAST_USED + " >= ? AND " + COL_LAST_USED + " <= ? ",
                new String[] { first + "", lastly + "" }, null, null, sortOrder);

        ArrayList<Statistic> statistics = new ArrayList<>();

        if (c != null && c.moveToFirst()) {

            do {
                statistics.add(new Statistic(
                        c.getLong(c.getColumnIndex(_ID)),
                        c.getString(c.getColumnIndex(COL_NAME)),
                        c.getLong(c.getColumnIndex(COL_LAST_USED)),
                        c.getInt(c.getColumnIndex(COL_WORKOUT_TIME)),
                        c.getInt(c.getColumnIndex(COL_REST_TIME)),
                        c.getInt(c.getColumnIndex(COL_TOTAL)),
                        c.getInt(c.getColumnIndex(COL_KCAL)),
                        c.getString(c.getColumnIndex(COL_TEXT))
                ));
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        if (db != null) db.close();
        return statistics;
    }

    /**
     * Looks up one statistic by _id, or returns null. _id is the primary key, so the loop runs at
     * most once.
     */
    public static Statistic getStatistics(Context context, long id) {

        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();

        String sortOrder = COL_LAST_USED + " DESC";
        Cursor c = db.query(TABLE_STATISTICS, projectionStatistics,
                _ID + " = ? ",
                new String[] { id + "" }, null, null, sortOrder);

        Statistic statistic = null;

        // The loop keeps the last row it reads. With a unique key there is only one row, so the
        // sort order has no effect here.
        if (c != null && c.moveToFirst()) {

            do {
                statistic = new Statistic(
                        c.getLong(c.getColumnIndex(_ID)),
                        c.getString(c.getColumnIndex(COL_NAME)),
                        c.getLong(c.getColumnIndex(COL_LAST_USED)),
                        c.getInt(c.getColumnIndex(COL_WORKOUT_TIME)),
                        c.getInt(c.getColumnIndex(COL_REST_TIME)),
                        c.getInt(c.getColumnIndex(COL_TOTAL)),
                        c.getInt(c.getColumnIndex(COL_KCAL)),
                        c.getString(c.getColumnIndex(COL_TEXT))
                );
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        if (db != null) db.close();
        return statistic;
    }

    /**
     * Wraps the single-row insert in a transaction and returns the new id, or -1 if the insert
     * fails. Unlike insertStatistics, it does not check for a statistic with the same timestamp.
     */
    public static long insertStatistic(Context context, Statistic s) {

        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        long id = insertStatistic(db, s);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return id;

    }


    /**
     * Maps the Statistic's workout name, time, durations, kcal and note onto the statistics
     * columns. Its "when" goes into row_last_used, which the range queries and the duplicate check
     * use.
     */
    private static long insertStatistic(SQLiteDatabase db, Statistic s) {
        ContentValues values = new ContentValues();
        values.put(COL_NAME, s.getWorkoutName());
        values.put(COL_LAST_USED, s.getWhen());
        values.put(COL_WORKOUT_TIME, s.getWorkout());
        values.put(COL_REST_TIME, s.getRest());
        values.put(COL_TOTAL, s.getTotal());
        values.put(COL_KCAL, s.getKcal());
        values.put(COL_TEXT, s.getNote());

        return db.insert(TABLE_STATISTICS, null, values);
    }

    /**
     * Replaces only the note of one statistic and returns the number of rows changed: 0 for an
     * unknown id.
     */
    public static int updateText(Context context, long s_id, String text) {

        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(COL_TEXT, text);

        int no_of_updated = db.update(TABLE_STATISTICS, values, _ID + " = ? ", new String[] {s_id + "" });

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return no_of_updated;
    }

    private static final String[] projectionAwards = new String[] {
            _ID, COL_LAST_USED, COL_AWARD_ID
    };

    // Sum method: type 1 = total time, 2 = workout time, 3 = rest time; -1 on unknown type or error
    public static int getSum(Context ctx, int type) {

        // Starts at -1, so an unknown type, or an error caught below, returns -1.
        int count = -1;
        String who;
        // For example, type 2 sums row_workout_time over all statistics rows.
        switch (type) {
            case 1:
                who = COL_TOTAL;
                break;
            case 2:
                who = COL_WORKOUT_TIME;
                break;
            case 3:
                who = COL_REST_TIME;
                break;
            default:
                return count;
        }

        SQLiteDatabase myDB = null;
        try {
            // Opens the database file by name through the Context rather than the helper. The
            // finally block closes it on every path, including exceptions.
            myDB = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            Cursor c = myDB.rawQuery("SELECT SUM(" + who + ") AS sum FROM " + TABLE_STATISTICS, null);
            // SUM always returns one row. When the table is empty the value is NULL, and getInt
            // reads it as 0, so an empty table gives 0 rather than -1.
            if (c.getCount() != 0) {
                c.moveToFirst();
                count = c.getInt(0);
                c.close();
            } else {
                c.close();
            }
        } catch (Exception e) {
            Log.e("DB", "DB Error", e);
        }
        finally {
            if (myDB != null) {
                myDB.close();
            }
        }
        return count;
    }

    /**
     * Counts the statistics rows that have a timestamp; COUNT on a column skips NULLs. Returns -1
     * only when the query throws.
     */
    public static int getTrainingsCount(Context ctx) {
        int count = -1;

        SQLiteDatabase myDB = null;
        try {
            myDB = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            // Like getSum, this opens the file directly and closes it in finally.
            Cursor c = myDB.rawQuery("SELECT COUNT(" + COL_LAST_USED + ") FROM " + TABLE_STATISTICS, null);
            if (c.getCount() != 0) {
                c.moveToFirst();
                count = c.getInt(0);
                c.close();
            } else {
                c.close();
            }
        } catch (Exception e) {
            Log.e("DB", "DB Error", e);
        }
        finally {
            if (myDB != null) {
                myDB.close();
            }
        }
        return count;
    }

    /**
     * Returns awards earned within the inclusive range [from, to], newest first. As in
     * getStatistics, -1 opens either bound, to 0 or to the current time.
     */
    public static ArrayList<Award> getAwards(Context context, long from, long to) {

        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();

        long first = from == -1 ? 0 : from;
        long lastly = to == -1 ? System.currentTimeMillis() : to;

        String sortOrder = COL_LAST_USED + " DESC";
        Cursor c = db.query(TABLE_AWARDS, projectionAwards,
                COL_LAST_USED + " >= ? AND " + COL_LAST_USED + " <= ? ",
                new String[] { first + "", lastly + "" }, null, null, sortOrder);

        ArrayList<Award> awards = new ArrayList<>();

        if (c != null && c.moveToFirst()) {

            do {
                awards.add(new Award(
                        c.getLong(c.getColumnIndex(_ID)),
                        c.getLong(c.getColumnIndex(COL_LAST_USED)),
                        c.getInt(c.getColumnIndex(COL_AWARD_ID))
                ));
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        if (db != null) db.close();
        return awards;
    }

    /**
     * Finds a stored award by its award id, or returns null. It runs on an open database and
     * leaves it open.
     */
    public static Award getAward(SQLiteDatabase db, int award) {

        String sortOrder = COL_LAST_USED + " DESC";
        Cursor c = db.query(TABLE_AWARDS, projectionAwards,
                COL_AWARD_ID + " = ? ",
                new String[] { award + "" }, null, null, sortOrder);

        Award a = null;

        // Rows come newest first and each pass overwrites a, so if duplicates exist the returned
        // one is the oldest. The inserts only test for null.
        if (c != null && c.moveToFirst()) {

            do {
                a = new Award(
                        c.getLong(c.getColumnIndex(_ID)),
                        c.getLong(c.getColumnIndex(COL_LAST_USED)),
                        c.getInt(c.getColumnIndex(COL_AWARD_ID))
                );
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        return a;
    }

    /**
     * Stores an award only the first time that award id is seen. It returns the new row id, or -1
     * when the award was already stored.
     */
    public static long insertAward(Context context, Award award) {
        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        long id = -1;
        // The lookup and the insert share the transaction, so no row can slip in between them
        // within this call.
        Award old = getAward(db, award.getAward());
        if (old == null) {
            id = insertAward(db, award);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return id;
    }

    /**
     * Writes the timestamp into row_last_used, which the range query in getAwards filters and
     * sorts on.
     */
    private static long insertAward(SQLiteDatabase db, Award award) {
        ContentValues values = new ContentValues();
        values.put(COL_LAST_USED, award.getTimestamp());
        values.put(COL_AWARD_ID, award.getAward());

        return db.insert(TABLE_AWARDS, null, values);
    }

    /**
     * Bulk import of awards in one transaction, keyed on award id. Duplicates within the list are
     * inserted once, because later lookups see earlier inserts.
     */
    public static void insertAwards(Context context, ArrayList<Award> list) {
        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        for (Award award : list) {
            Award old = getAward(db, award.getAward());
            if (old == null) {
                insertAward(db, award);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Bulk import of statistics in one transaction. A statistic is skipped when a row with exactly
     * the same timestamp already exists, so two sessions sharing a millisecond would count as one.
     */
    public static void insertStatistics(Context context, ArrayList<Statistic> list) {
        SQLiteDatabase db = DB.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        for (Statistic stat : list) {
            // Calls the SQLiteDatabase overload below, which matches on the timestamp, not the
            // (Context, long) overload that matches on _id.
            Statistic old = getStatistics(db, stat.getWhen());
            if (old == null) {
                insertStatistic(db, stat);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Finds a statistic by exact timestamp on an open database, or returns null. When several rows
     * share the timestamp, the loop keeps the last one it reads.
     */
    public static Statistic getStatistics(SQLiteDatabase db, long when) {
        String sortOrder = COL_LAST_USED + " DESC";
        Cursor c = db.query(TABLE_STATISTICS, projectionStatistics,
                COL_LAST_USED + " = ? ",
                new String[] { when + "" }, null, null, sortOrder);

        Statistic statistic = null;

        if (c != null && c.moveToFirst()) {

            do {
                statistic = new Statistic(
                        c.getLong(c.getColumnIndex(_ID)),
                        c.getString(c.getColumnIndex(COL_NAME)),
                        c.getLong(c.getColumnIndex(COL_LAST_USED)),
                        c.getInt(c.getColumnIndex(COL_WORKOUT_TIME)),
                        c.getInt(c.getColumnIndex(COL_REST_TIME)),
                        c.getInt(c.getColumnIndex(COL_TOTAL)),
                        c.getInt(c.getColumnIndex(COL_KCAL)),
                        c.getString(c.getColumnIndex(COL_TEXT))
                );
            }
            while (c.moveToNext());
        }

        if (c != null) c.close();
        return statistic;
    }
}
