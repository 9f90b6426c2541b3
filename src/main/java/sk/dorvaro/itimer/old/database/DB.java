/*
 * Static helpers that store and read four SQLite tables (trainings, awards, stats and extended) in
 * one database file named by DATABASE_NAME. Every method opens the database through the Context,
 * runs its statements and closes it in a finally block, so calls share no connection or state.
 * Tables are created with CREATE TABLE IF NOT EXISTS only by the insert and import methods. Reads,
 * deletes and counts made before the first insert into a table therefore hit a missing-table
 * error, which is logged and turned into an empty list, null or -1. No method throws to its
 * caller: each logs errors under the tag "DB" and returns a fallback value.
 */
package sk.dorvaro.itimer.old.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.itimer.old.helper.Award;
import sk.dorvaro.itimer.old.objects.Extended;
import sk.dorvaro.itimer.old.objects.Stat;
import sk.dorvaro.itimer.old.objects.Training;

/**
 * Holds only static members and constants. Callers pass a Context on each call, and nothing is
 * cached between calls.
 */
public class DB{
	
	/**
	 * Result codes returned by the insert methods. INSERTED means a new row, UPDATED means an
	 * existing row with the same name was overwritten, and UNINSERTED means an award or stat was
	 * already present. UNINSERTED (-1) is also the starting value in the delete methods, so it is
	 * what they return when the delete throws.
	 */
	public static final int INSERTED = 1;
	public static final int UPDATED = 2;
	public static final int UNINSERTED = -1;
	
	/**
	 * File name passed to openOrCreateDatabase by every method; all four tables live in this one
	 * file.
	 */
	public static final String DATABASE_NAME = "itimer";
	
	public static final String TABLE_TRAININGS = "trainings";
	public static final String TABLE_STATS = "stats";
	public static final String TABLE_AWARDS = "awards";
	public static final String TABLE_EXTENDED = "extended";
	
	/**
	 * Column names for the trainings table. Name and rounds are reused, together with total and
	 * trainings, as the columns of the extended table. The column called trainings exists only in
	 * the extended table and has nothing to do with the table of the same name.
	 */
	public static final String TRAININGS_TRAININGS = "trainings";
	public static final String TRAININGS_NAME = "name";
	public static final String TRAININGS_ROUNDS = "rounds";
	public static final String TRAININGS_PREP_M = "prep_m";
	public static final String TRAININGS_PREP_S = "prep_s";
	public static final String TRAININGS_ROUND_M = "round_m";
	public static final String TRAININGS_ROUND_S = "round_s";
	public static final String TRAININGS_REST_M = "rest_m";
	public static final String TRAININGS_REST_S = "rest_s";
	public static final String TRAININGS_COOL_M = "cool_m";
	public static final String TRAININGS_COOL_S = "cool_s";
	public static final String TRAININGS_ROUND_D = "round_d";
	public static final String TRAININGS_REST_D = "rest_d";
	public static final String TRAININGS_TOTAL = "total";
	
	/**
	 * Awards and stats both keep their timestamp in a column named ts, each in its own table.
	 */
	public static final String AWARDS_TS = "ts";
	public static final String AWARDS_award = "award";
	
	public static final String STATS_TS = "ts";
	public static final String STATS_total = "total_t";
	public static final String STATS_work = "work_t";
	public static final String STATS_rest = "rest_t";
	
	/**
	 * Saves a training keyed by its name. When no row has that name it inserts one; otherwise it
	 * overwrites every numeric column of the rows with that name and keeps their id. The name is
	 * bound as a parameter, while the numbers are written into the SQL text. Returns INSERTED or
	 * UPDATED, and returns INSERTED after logging when any step throws.
	 */
	public static int insertTraining(Context ctx, Training t){
		SQLiteDatabase myDB = null;
	      try{
	        myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	        // Same schema as in importTrainings, and the two must stay in step because either may
	        // be the first call to create the table. Declaring id INTEGER PRIMARY KEY makes it an
	        // alias of the rowid, so SQLite assigns it on insert.
	        String myTable = "CREATE TABLE IF NOT EXISTS "
	          + TABLE_TRAININGS + " (id INTEGER PRIMARY KEY, "
	          + "  " + TRAININGS_NAME + " TEXT, "
	          + " " + TRAININGS_ROUNDS + " INT, "
	          + " " + TRAININGS_PREP_M + " INT, "
	          + " " + TRAININGS_PREP_S + " INT, "
	          + " " + TRAININGS_ROUND_M + " INT, "
	          + " " + TRAININGS_ROUND_S + " INT, "
	          + " " + TRAININGS_REST_M + " INT, "
	          + " " + TRAININGS_REST_S + " INT, "
	          + " " + TRAININGS_COOL_M + " INT, "
	          + " " + TRAININGS_COOL_S + " INT, "
	          + " " + TRAININGS_ROUND_D + " INT, "
	          + " " + TRAININGS_REST_D + " INT);";
	        myDB.execSQL(myTable);
	        Cursor cur = null;
	        // The match is exact and case-sensitive under SQLite's default BINARY collation, so
	        // "Boxing" and "boxing" end up as two separate rows.
	        cur = myDB.rawQuery("SELECT * FROM "+TABLE_TRAININGS+" WHERE name = ?", new String[]{String.valueOf(t.name)});
	        if(cur.getCount() == 0) {
	        	myDB.execSQL("INSERT INTO " + TABLE_TRAININGS 
	                  + " (name, rounds, prep_m, prep_s, round_m, round_s, rest_m, rest_s, cool_m, cool_s, round_d, rest_d) VALUES (?, "
	                  + t.rounds + ", "
	                  + t.prep_m + ", "
	                  + t.prep_s + ", "
	                  + t.round_m + ", "
	                  + t.round_s + ", "
	                  + t.rest_m + ", "
	                  + t.rest_s + ", "
	                  + t.cool_m + ", " + t.cool_s + ", "
	                  + t.round_d + ", "
	                  + t.rest_d + ");", new Object[]{String.valueOf(t.name)});
	        	cur.close();
	        	return INSERTED;
	        }
	        else{
	        	// Name has no UNIQUE constraint, so this statement updates every row that carries
	        	// the name, not just one.
	        	myDB.execSQL("UPDATE " + TABLE_TRAININGS 
	        			+ " SET "
		                  + TRAININGS_ROUNDS + " = " + t.rounds
		                  + ", " + TRAININGS_PREP_M + " = " + t.prep_m
		                  + ", " + TRAININGS_PREP_S + " = " + t.prep_s
		                  + ", " + TRAININGS_ROUND_M + " = " + t.round_m
		                  + ", " + TRAININGS_ROUND_S + " = " + t.round_s
		                  + ", " + TRAININGS_REST_M + " = " + t.rest_m
		                  + ", " + TRAININGS_REST_S + " = " + t.rest_s
		                  + ", " + TRAININGS_COOL_M + " = " + t.cool_m
		                  + ", " + TRAININGS_COOL_S + " = " + t.cool_s
		                  + ", " + TRAININGS_ROUND_D + " = " + t.round_d
		                  + ", " + TRAININGS_REST_D + " = " + t.rest_d
		                  + "  WHERE " + TRAININGS_NAME + " = ?", new Object[]{String.valueOf(t.name)});
	        	cur.close();
	        	return UPDATED;
	        }
	      }catch(Exception e){
	      	Log.e("DB", "DB Error", e);
	        return INSERTED;
	      }finally{
	        // Closing in finally releases the database whether the body returned or threw; the
	        // cursor is closed separately in each branch before its return.
	        if(myDB != null){
	          myDB.close();
	        }
	      }	      
	}
	
	/**
	 * Reads every training, sorted by name ascending, into a new list. Returns an empty list when
	 * the table is empty. It also returns an empty list when the table doesn't exist yet or the
	 * query fails, because the error is logged and the initial list is returned.
	 */
	public static List<Training> getTrainings(Context ctx){
		SQLiteDatabase myDB = null;
        List <Training> trainings = new ArrayList<Training>();
		  try{
		    myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		    Cursor cur = null;
		    cur = myDB.rawQuery("SELECT * FROM " + TABLE_TRAININGS + " ORDER BY " + TRAININGS_NAME + " ASC", null);

		    // Column positions are looked up once before the loop, so each row is then read by
		    // position.
		    int id = cur.getColumnIndex("id");
		    int tName = cur.getColumnIndex(TRAININGS_NAME);
			int tRounds = cur.getColumnIndex(TRAININGS_ROUNDS);
			int tPrep_m = cur.getColumnIndex(TRAININGS_PREP_M);
			int tPrep_s = cur.getColumnIndex(TRAININGS_PREP_S);
			int tRound_m = cur.getColumnIndex(TRAININGS_ROUND_M);
			int tRound_s = cur.getColumnIndex(TRAININGS_ROUND_S);
			int tRest_m = cur.getColumnIndex(TRAININGS_REST_M);
			int tRest_s = cur.getColumnIndex(TRAININGS_REST_S);
			int tCool_m = cur.getColumnIndex(TRAININGS_COOL_M);
			int tCool_s = cur.getColumnIndex(TRAININGS_COOL_S);
			int tRound_d = cur.getColumnIndex(TRAININGS_ROUND_D);
			int tRest_d = cur.getColumnIndex(TRAININGS_REST_D);
			// moveToFirst places the cursor on the first row so the do-while reads it before
			// advancing. moveToNext returns false after the last row, which ends the loop.
			cur.moveToFirst(); 
			if (cur != null && cur.getCount() > 0) {  
			    // Presizing to the row count only avoids regrowth; the list still starts empty and
			    // is filled by the loop.
			    trainings = new ArrayList<Training>(cur.getCount());
			    
  				do {
				 	trainings.add(new Training(cur.getLong(id), cur.getString(tName), cur.getInt(tRounds), cur.getInt(tPrep_m), cur.getInt(tPrep_s), cur.getInt(tRound_m), cur.getInt(tRound_s), cur.getInt(tRest_m), cur.getInt(tRest_s), cur.getInt(tCool_m), cur.getInt(tCool_s), cur.getInt(tRound_d), cur.getInt(tRest_d)));
				} while(cur.moveToNext()); 
			}
			cur.close();
		  }catch(Exception e){
			Log.e("DB", "DB Error", e);
		  }finally{
		    if(myDB != null){
		      myDB.close();
		    }
		  }
		    return trainings;
	}
	
	/**
	 * Loads the training with the given id, or returns null when no row matches or the read fails.
	 * Because id is the primary key, at most one row can match, so the array ends up with length
	 * one and element 0 is returned.
	 */
	public static Training getTraining(Context ctx, long id){
		SQLiteDatabase myDB = null;
        Training[] trainings = null;
		  try{
		    myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		    Cursor cur = null;
		    // Id is a long, so concatenating it into the SQL produces only digits and an optional
		    // minus sign.
		    cur = myDB.rawQuery("SELECT * FROM " + TABLE_TRAININGS + " WHERE id = " + id, null);

		    int Id = cur.getColumnIndex("id");
		    int tName = cur.getColumnIndex(TRAININGS_NAME);
			int tRounds = cur.getColumnIndex(TRAININGS_ROUNDS);
			int tPrep_m = cur.getColumnIndex(TRAININGS_PREP_M);
			int tPrep_s = cur.getColumnIndex(TRAININGS_PREP_S);
			int tRound_m = cur.getColumnIndex(TRAININGS_ROUND_M);
			int tRound_s = cur.getColumnIndex(TRAININGS_ROUND_S);
			int tRest_m = cur.getColumnIndex(TRAININGS_REST_M);
			int tRest_s = cur.getColumnIndex(TRAININGS_REST_S);
			int tCool_m = cur.getColumnIndex(TRAININGS_COOL_M);
			int tCool_s = cur.getColumnIndex(TRAININGS_COOL_S);
			int tRound_d = cur.getColumnIndex(TRAININGS_ROUND_D);
			int tRest_d = cur.getColumnIndex(TRAININGS_REST_D);
			cur.moveToFirst(); 
			if (cur != null && cur.getCount() > 0) {  
			    trainings = new Training[cur.getCount()];
			    
			    int i = 0;
  				do {
				 	trainings[i] = new Training(cur.getLong(Id), cur.getString(tName), cur.getInt(tRounds), cur.getInt(tPrep_m), cur.getInt(tPrep_s), cur.getInt(tRound_m), cur.getInt(tRound_s), cur.getInt(tRest_m), cur.getInt(tRest_s), cur.getInt(tCool_m), cur.getInt(tCool_s), cur.getInt(tRound_d), cur.getInt(tRest_d));
				 	i++;
				} while(cur.moveToNext()); 
			}
			cur.close();
		  }catch(Exception e){
			Log.e("DB", "DB Error", e);
		  }finally{
		    if(myDB != null){
		      myDB.close();
		    }
		  }
		    // Trainings stays null unless at least one row was read, and that is what produces the
		    // null result.
		    return trainings == null ? null : trainings[0];
	}
	
	/**
	 * Deletes the training row with this id and returns the number of rows removed. That is 1 on a
	 * match, 0 when nothing matched, or -1 (UNINSERTED) when delete threw, for example before the
	 * table exists.
	 */
	public static int deleteListing(Context ctx, long id){
		SQLiteDatabase myDB = null;
      int deleted = UNINSERTED;
	      try{
	        myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	        deleted = myDB.delete(TABLE_TRAININGS, "id = " + id, null);
	      }catch(Exception e){
	      	Log.e("DB", "DB Error", e);
	      }finally{
	        if(myDB != null){
	          myDB.close();
	        }
	      }	
	      return deleted;
	}
	
	/**
	 * Adds each training whose name is not yet stored, skips the rest and leaves existing rows
	 * unchanged, unlike insertTraining. Returns how many rows were inserted: importing A, B and C
	 * where B already exists returns 2. No transaction is opened, so each INSERT commits on its
	 * own. If one throws, the earlier rows stay and the count reached so far is returned.
	 */
	public static int importTrainings(Context ctx, List<Training> trainings){
		SQLiteDatabase myDB = null;
		int imported = 0;
	      try{
	        myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	        String myTable = "CREATE TABLE IF NOT EXISTS "
	          + TABLE_TRAININGS + " (id INTEGER PRIMARY KEY, "
	          + "  " + TRAININGS_NAME + " TEXT, "
	          + " " + TRAININGS_ROUNDS + " INT, "
	          + " " + TRAININGS_PREP_M + " INT, "
	          + " " + TRAININGS_PREP_S + " INT, "
	          + " " + TRAININGS_ROUND_M + " INT, "
	          + " " + TRAININGS_ROUND_S + " INT, "
	          + " " + TRAININGS_REST_M + " INT, "
	          + " " + TRAININGS_REST_S + " INT, "
	          + " " + TRAININGS_COOL_M + " INT, "
	          + " " + TRAININGS_COOL_S + " INT, "
	          + " " + TRAININGS_ROUND_D + " INT, "
	          + " " + TRAININGS_REST_D + " INT);";
	        myDB.execSQL(myTable);
	        // Each name is looked up right before its insert. A list holding the same new name
	        // twice therefore inserts it once, because the second lookup sees the row just added.
	        for(Training t : trainings){
		        Cursor cur = null;
		        cur = myDB.rawQuery("SELECT * FROM " + TABLE_TRAININGS + " WHERE " + TRAININGS_NAME + " = ?", new String[]{String.valueOf(t.name)});
		        if(cur.getCount() == 0) {
		        	myDB.execSQL("INSERT INTO " + TABLE_TRAININGS 
		                  + " (name, rounds, prep_m, prep_s, round_m, round_s, rest_m, rest_s, cool_m, cool_s, round_d, rest_d) VALUES (?, "
		                  + t.rounds + ", "
		                  + t.prep_m + ", "
		                  + t.prep_s + ", "
		                  + t.round_m + ", "
		                  + t.round_s + ", "
		                  + t.rest_m + ", "
		                  + t.rest_s + ", "
		                  + t.cool_m + ", " + t.cool_s + ", "
		                  + t.round_d + ", "
		                  + t.rest_d + ");", new Object[]{String.valueOf(t.name)});
		        	imported++;
		        }
		        cur.close();
	        }
	      }catch(Exception e){
	      	Log.e("DB", "DB Error", e);
	      	return imported;
	      }finally{
	        if(myDB != null){
	          myDB.close();
	        }
	      }	
	    return imported;
	}
	
	/**
	 * Stores an award only if no row has the same award value; the timestamp plays no part in the
	 * check. Returns INSERTED for a new row and UNINSERTED when that award value is already
	 * stored. It also returns INSERTED after logging when any step throws.
	 */
	public static int insertAward(Context ctx, Award a){
		SQLiteDatabase myDB = null;
	      try{
	        myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	        String myTable = "CREATE TABLE IF NOT EXISTS "
	          + TABLE_AWARDS + " (id INTEGER PRIMARY KEY, "
	          + "  " + AWARDS_TS + " INT, "
	          + " " + AWARDS_award + " INT);";
	        myDB.execSQL(myTable);
	        Cursor cur = null;
	        cur = myDB.rawQuery("SELECT * FROM "+TABLE_AWARDS+" WHERE "+AWARDS_award+" = " + a.award, null);
	        if(cur.getCount() == 0) {
	        	// The timestamp is written as a quoted literal, but the ts column is declared INT.
	        	// SQLite's integer affinity stores a numeric-looking string as an integer, so the
	        	// range comparisons in getAwards stay numeric.
	        	myDB.execSQL("INSERT INTO " + TABLE_AWARDS 
	                  + " ("+AWARDS_TS+", "+AWARDS_award+") VALUES ('" 
	                  + a.timestamp + "', "
	                  + a.award + ");");
	        	cur.close();
	        	return INSERTED;
	        }
	        else{
	        	cur.close();
	        	return UNINSERTED;
	        }
	      }catch(Exception e){
	      	Log.e("DB", "DB Error", e);
	        return INSERTED;
	      }finally{
	        if(myDB != null){
	          myDB.close();
	        }
	      }	      
	}
	
	/**
	 * Returns the awards with from <= ts <= to, newest first. Passing -1 for a bound widens it:
	 * from becomes 0 and to becomes the current time in milliseconds. So getAwards(ctx, -1, -1)
	 * yields every award stamped between the epoch and now. Failures and a missing table give an
	 * empty list.
	 */
	public static List<Award> getAwards(Context ctx, long from, long to){
		SQLiteDatabase myDB = null;
        List <Award> awards = new ArrayList<Award>();
        if(from == -1) from = 0;
        if(to == -1) to = System.currentTimeMillis();
        
		  try{
		    myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		    Cursor cur = null;
		    cur = myDB.rawQuery("SELECT * FROM " + TABLE_AWARDS + " WHERE "+AWARDS_TS+" >= " + from + " AND "+AWARDS_TS+" <= " + to + " ORDER BY " + AWARDS_TS + " DESC", null);

		    int id = cur.getColumnIndex("id");
		    int tTs = cur.getColumnIndex(AWARDS_TS);
			int tAward = cur.getColumnIndex(AWARDS_award);
			cur.moveToFirst(); 
			if (cur != null && cur.getCount() > 0) {  
			    awards = new ArrayList<Award>(cur.getCount());
			    
  				do {
				 	awards.add(new Award(cur.getLong(id), cur.getLong(tTs), cur.getInt(tAward)));
				} while(cur.moveToNext()); 
			}
			cur.close();
		  }catch(Exception e){
			Log.e("DB", "DB Error", e);
		  }finally{
		    if(myDB != null){
		      myDB.close();
		    }
		  }
		    return awards;
	}
	
	/**
	 * Removes the award row with this id. Returns the number of rows deleted, or -1 when the
	 * delete threw.
	 */
	public static int deleteAward(Context ctx, long id){
		SQLiteDatabase myDB = null;
      int deleted = UNINSERTED;
	      try{
	        myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	        deleted = myDB.delete(TABLE_AWARDS, "id = " + id, null);
	      }catch(Exception e){
	      	Log.e("DB", "DB Error", e);
	      }finally{
	        if(myDB != null){
	          myDB.close();
	        }
	      }	     
	      return deleted;
	}
	
	/**
	 * Inserts each award whose value isn't stored yet and returns the number inserted. On an error
	 * it logs and returns the count reached before the failure. The earlier inserts are kept,
	 * since nothing runs in a transaction.
	 */
	public static int importAwards(Context ctx, List<Award> awards){
		SQLiteDatabase myDB = null;
		int imported = 0;
	      try{
	        myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	        String myTable = "CREATE TABLE IF NOT EXISTS "
	          + TABLE_AWARDS + " (id INTEGER PRIMARY KEY, "
	          + "  " + AWARDS_TS + " INT, "
	          + " " + AWARDS_award + " INT);";
	        myDB.execSQL(myTable);
	        for(Award a : awards){
	        	Cursor cur = null;
		        // Here the award value is quoted, unlike in insertAward. Comparing the INT column
		        // with a text literal applies numeric affinity to the literal, so '5' still
		        // matches a stored 5.
		        cur = myDB.rawQuery("SELECT * FROM "+TABLE_AWARDS+" WHERE "+AWARDS_award+" = '" + a.award + "'", null);
		        if(cur.getCount() == 0) {
		        	myDB.execSQL("INSERT INTO " + TABLE_AWARDS 
		                  + " ("+AWARDS_TS+", "+AWARDS_award+") VALUES ('" 
		                  + a.timestamp + "', "
		                  + a.award + ");");
		        	imported++;
		        }
		        cur.close();
	        }
	      }catch(Exception e){
	      	Log.e("DB", "DB Error", e);
	      }finally{
	        if(myDB != null){
	          myDB.close();
	        }
	      }	
	    return imported;
	}
	
	/**
	 * Stores a stat unless one with the same timestamp exists, so the timestamp acts as the key.
	 * Returns INSERTED for a new row and UNINSERTED for a duplicate timestamp. It also returns
	 * INSERTED when an error was logged.
	 */
	public static int insertStat(Context ctx, Stat s){
		SQLiteDatabase myDB = null;
	      try{
	        myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	        // Schema shared with importStats. The total_t, work_t and rest_t columns receive the
	        // stat's total, work and rest values.
	        String myTable = "CREATE TABLE IF NOT EXISTS "
	          + TABLE_STATS + " (id INTEGER PRIMARY KEY, "
	          + "  " + STATS_TS + " INT, "
	          + " " + STATS_total + " INT, "
	          + " " + STATS_work + " INT, "
	          + " " + STATS_rest + " INT);";          
	        myDB.execSQL(myTable);
	        Cursor cur = null;
	        cur = myDB.rawQuery("SELECT * FROM "+TABLE_STATS+" WHERE "+STATS_TS+" = " + s.timestamp, null);
	        if(cur.getCount() == 0) {
	        	myDB.execSQL("INSERT INTO " + TABLE_STATS 
	                  + " ("+STATS_TS+", "+STATS_total+", "+STATS_work+", "+STATS_rest+") VALUES ('" 
	                  + s.timestamp + "', "
	                  + s.total + ", "
	                  + s.work + ", "
	                  + s.rest + ");");
	        	cur.close();
	        	return INSERTED;
	        }
	        else{
	        	cur.close();
	        	return UNINSERTED;
	        }
	      }catch(Exception e){
	      	Log.e("DB", "DB Error", e);
	        return INSERTED;
	      }finally{
	        if(myDB != null){
	          myDB.close();
	        }
	      }	      
	}
	
	/**
	 * Same range rules as getAwards: inclusive bounds on ts, with -1 meaning 0 for from and now
	 * for to. Results come newest first, and an error or missing table gives an empty list.
	 */
	public static List<Stat> getStats(Context ctx, long from, long to){
		SQLiteDatabase myDB = null;
      List <Stat> stats = new ArrayList<Stat>();
      if(from == -1) from = 0;
      if(to == -1) to = System.currentTimeMillis();
      
		  try{
		    myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		    Cursor cur = null;
		    cur = myDB.rawQuery("SELECT * FROM " + TABLE_STATS + " WHERE "+STATS_TS+" >= " + from + " AND "+STATS_TS+" <= " + to + " ORDER BY " + STATS_TS + " DESC", null);

		    int id = cur.getColumnIndex("id");
		    int tTs = cur.getColumnIndex(STATS_TS);
			int tTotal = cur.getColumnIndex(STATS_total);
			int tWork = cur.getColumnIndex(STATS_work);
			int tRest = cur.getColumnIndex(STATS_rest);
			cur.moveToFirst(); 
			if (cur != null && cur.getCount() > 0) {  
			    stats = new ArrayList<Stat>(cur.getCount());
			    
  				do {
				 	stats.add(new Stat(cur.getLong(id), cur.getLong(tTs), cur.getInt(tTotal), cur.getInt(tWork), cur.getInt(tRest)));
				} while(cur.moveToNext()); 
			}
			cur.close();
		  }catch(Exception e){
			Log.e("DB", "DB Error", e);
		  }finally{
		    if(myDB != null){
		      myDB.close();
		    }
		  }
		    return stats;
	}
	
	/**
	 * Removes the stat row with this id. Returns the number of rows deleted, or -1 when the delete
	 * threw.
	 */
	public static int deleteStat(Context ctx, long id){
		SQLiteDatabase myDB = null;
	    int deleted = UNINSERTED;
	    try{
	      myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	      deleted = myDB.delete(TABLE_STATS, "id = " + id, null);
	    }catch(Exception e){
	    	Log.e("DB", "DB Error", e);
	    }finally{
	      if(myDB != null){
	        myDB.close();
	      }
	    }	     
	    return deleted;
	}	
	
	/**
	 * Passing a null where clause makes delete remove every row and return how many there were. A
	 * result of -1 means the call threw, as when the table was never created.
	 */
	public static int deleteAllStats(Context ctx){
		SQLiteDatabase myDB = null;
	    int deleted = UNINSERTED;
	    try{
	      myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	      deleted = myDB.delete(TABLE_STATS, null, null);
	    }catch(Exception e){
	    	Log.e("DB", "DB Error", e);
	    }finally{
	      if(myDB != null){
	        myDB.close();
	      }
	    }	     
	    return deleted;
	}
	
	/**
	 * Empties the awards table the same way deleteAllStats empties stats, with the same return
	 * values.
	 */
	public static int deleteAllAwards(Context ctx){
		SQLiteDatabase myDB = null;
	    int deleted = UNINSERTED;
	    try{
	      myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	      deleted = myDB.delete(TABLE_AWARDS, null, null);
	    }catch(Exception e){
	    	Log.e("DB", "DB Error", e);
	    }finally{
	      if(myDB != null){
	        myDB.close();
	      }
	    }	     
	    return deleted;
	}
	
	/**
	 * Imports stats keyed by timestamp, skipping any timestamp already stored and counting only
	 * new rows. A repeated timestamp later in the same list is also skipped, because each lookup
	 * sees the earlier inserts.
	 */
	public static int importStats(Context ctx, List<Stat> stats){
		SQLiteDatabase myDB = null;
		int imported = 0;
	    try{
	      myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	      String myTable = "CREATE TABLE IF NOT EXISTS "
	        + TABLE_STATS + " (id INTEGER PRIMARY KEY, "
	        + "  " + STATS_TS + " INT, "
	        + " " + STATS_total + " INT, "
	        + " " + STATS_work + " INT, "
	        + " " + STATS_rest + " INT);";          
	      myDB.execSQL(myTable);
	      for(Stat s : stats){
	      	Cursor cur = null;
	        cur = myDB.rawQuery("SELECT * FROM "+TABLE_STATS+" WHERE "+STATS_TS+" = '" + s.timestamp + "'", null);
	        if(cur.getCount() == 0) {
	        	myDB.execSQL("INSERT INTO " + TABLE_STATS 
	                  + " ("+STATS_TS+", "+STATS_total+", "+STATS_work+", "+STATS_rest+") VALUES ('" 
	                  + s.timestamp + "', "
	                  + s.total + ", "
	                  + s.work + ", "
	                  + s.rest + ");");
	        	imported++;
	        }
	        cur.close();
	      }
	    }catch(Exception e){
	    	Log.e("DB", "DB Error", e);
	    }finally{
	      if(myDB != null){
	        myDB.close();
	      }
	    }	
	  return imported;
	}
	
	// what: 1 = total time, 2 = work time, 3 = rest time
	public static int getSum(Context ctx, int what){
		int count = -1;
		String sumOfWhat;
	    switch(what){
	    case 1: sumOfWhat = STATS_total; break;
	    case 2: sumOfWhat = STATS_work; break;
	    case 3: sumOfWhat = STATS_rest; break;
	    default: return count;
	    }
		SQLiteDatabase myDB = null;
	    try{
	      myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	      // The column name comes from the switch, never directly from the caller, so only the
	      // three stat columns can reach this SQL.
	      Cursor cur = myDB.rawQuery("SELECT SUM("+sumOfWhat+") AS sum FROM "+TABLE_STATS, null);
	      if(cur.getCount() != 0){
	    	  cur.moveToFirst();
	    	  count = cur.getInt(0);
	    	  cur.close();
	      }
	      else
	    	  cur.close();
	    }catch(Exception e){
	    	Log.e("DB", "DB Error", e);
	    }finally{
	      if(myDB != null){
	        myDB.close();
	      }
	    }	     
	    return count;
	}
	
	/**
	 * Counts rows in the stats table, not the trainings table: COUNT(ts) counts the stats rows
	 * whose ts is not NULL. Returns -1 when the query fails, such as before any stat has been
	 * inserted.
	 */
	public static int getTrainingsCount(Context ctx){
		int count = -1;
		SQLiteDatabase myDB = null;
	    try{
	      myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	      Cursor cur = myDB.rawQuery("SELECT COUNT("+STATS_TS+") FROM "+TABLE_STATS, null);
	      if(cur.getCount() != 0){
	    	  cur.moveToFirst();
	    	  count = cur.getInt(0);
	    	  cur.close();
	      }
	      else
	    	  cur.close();
	    }catch(Exception e){
	    	Log.e("DB", "DB Error", e);
	    }finally{
	      if(myDB != null){
	        myDB.close();
	      }
	    }	     
	    return count;
	}
	
	/**
	 * Upserts an extended entry by name using ContentValues, so every value, including the
	 * trainings text, is bound rather than written into the SQL. Returns INSERTED for a new row
	 * and UPDATED when a row with that name existed. It also returns INSERTED after a logged
	 * error.
	 */
	public static int insertExtended(Context ctx, Extended t){
		SQLiteDatabase myDB = null;
	      try{
	        myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	        // This table reuses the trainings column constants for name, rounds, total and a TEXT
	        // column named trainings. importExtendeds creates the same schema, so the two must
	        // match.
	        String myTable = "CREATE TABLE IF NOT EXISTS "
	          + TABLE_EXTENDED + " (id INTEGER PRIMARY KEY, "
	          + "  " + TRAININGS_NAME + " TEXT, "
	          + " " + TRAININGS_ROUNDS + " INT, "
	          + " " + TRAININGS_TOTAL + " INT, "
	          + " " + TRAININGS_TRAININGS + " TEXT);";
	        myDB.execSQL(myTable);
	        Cursor cur = null;
	        cur = myDB.rawQuery("SELECT * FROM "+TABLE_EXTENDED+" WHERE name = ?", new String[]{String.valueOf(t.getName())});
	        if(cur.getCount() == 0) {
	        	ContentValues newTaskValue = new ContentValues();
	        	newTaskValue.put(TRAININGS_NAME, t.getName());
	        	newTaskValue.put(TRAININGS_TRAININGS, t.getTrainings());
	        	newTaskValue.put(TRAININGS_ROUNDS, t.getRounds());
	        	newTaskValue.put(TRAININGS_TOTAL, t.getTotal());
	        	
	        	myDB.insert(TABLE_EXTENDED, null, newTaskValue);
	        	cur.close();
	        	return INSERTED;
	        }
	        else{
	        	ContentValues args = new ContentValues();
	        	args.put(TRAININGS_TRAININGS, t.getTrainings());
	        	args.put(TRAININGS_ROUNDS, t.getRounds());
	        	args.put(TRAININGS_TOTAL, t.getTotal());
	        	// The update keeps name and id and rewrites the other three columns of every row
	        	// with this name.
	        	myDB.update(TABLE_EXTENDED, args, TRAININGS_NAME + "=?", new String[]{String.valueOf(t.getName())});
	        	cur.close();
	        	return UPDATED;
	        }
	      }catch(Exception e){
	      	Log.e("DB", "DB Error", e);
	        return INSERTED;
	      }finally{
	        if(myDB != null){
	          myDB.close();
	        }
	      }	      
	}
	
	/**
	 * Reads all extended entries ordered by name into a new list. An error or a missing table
	 * gives an empty list.
	 */
	public static List<Extended> getExtendeds(Context ctx){
		SQLiteDatabase myDB = null;
        List <Extended> trainings = new ArrayList<Extended>();
		  try{
		    myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
		    Cursor cur = null;
		    cur = myDB.rawQuery("SELECT * FROM " + TABLE_EXTENDED + " ORDER BY " + TRAININGS_NAME + " ASC", null);

		    int id = cur.getColumnIndex("id");
		    int tName = cur.getColumnIndex(TRAININGS_NAME);
			int tRounds = cur.getColumnIndex(TRAININGS_ROUNDS);
			int tTotal = cur.getColumnIndex(TRAININGS_TOTAL);
			int tTrainings = cur.getColumnIndex(TRAININGS_TRAININGS);
			cur.moveToFirst(); 
			if (cur != null && cur.getCount() > 0) {  
			    trainings = new ArrayList<Extended>(cur.getCount());
			    
  				do {
				 	// The Extended constructor takes total before rounds, the reverse of the
				 	// column order, so the indexes are passed in that order.
				 	trainings.add(new Extended(cur.getLong(id), cur.getString(tName), cur.getInt(tTotal), cur.getInt(tRounds), cur.getString(tTrainings)));
				} while(cur.moveToNext()); 
			}
			cur.close();
		  }catch(Exception e){
			Log.e("DB", "DB Error", e);
		  }finally{
		    if(myDB != null){
		      myDB.close();
		    }
		  }
		    return trainings;
	}
	
	/**
	 * Removes the extended row with this id. Returns the number of rows deleted, or -1 when the
	 * delete threw.
	 */
	public static int deleteExtended(Context ctx, long id){
		SQLiteDatabase myDB = null;
      int deleted = UNINSERTED;
	      try{
	        myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	        deleted = myDB.delete(TABLE_EXTENDED, "id = " + id, null);
	      }catch(Exception e){
	      	Log.e("DB", "DB Error", e);
	      }finally{
	        if(myDB != null){
	          myDB.close();
	        }
	      }	
	      return deleted;
	}
	
	/**
	 * Unlike the other imports, this one upserts: a new name is inserted and an existing one is
	 * overwritten. Imported counts every entry handled either way, so importing three entries, one
	 * of which already exists, returns 3. After an error it returns the count reached so far, and
	 * the earlier writes remain.
	 */
	public static int importExtendeds(Context ctx, List<Extended> trainings){
		SQLiteDatabase myDB = null;
		int imported = 0;
	      try{
	        myDB = ctx.openOrCreateDatabase(DATABASE_NAME, 0, null);
	        String myTable = "CREATE TABLE IF NOT EXISTS "
	          + TABLE_EXTENDED + " (id INTEGER PRIMARY KEY, "
	          + "  " + TRAININGS_NAME + " TEXT, "
	          + " " + TRAININGS_ROUNDS + " INT, "
	          + " " + TRAININGS_TOTAL + " INT, "
	          + " " + TRAININGS_TRAININGS + " TEXT);";
	        myDB.execSQL(myTable);
	        for(Extended t : trainings){
		        Cursor cur = null;
		        cur = myDB.rawQuery("SELECT * FROM "+TABLE_EXTENDED+" WHERE name = ?", new String[]{String.valueOf(t.getName())});
		        if(cur.getCount() == 0) {
		        	ContentValues newTaskValue = new ContentValues();
		        	newTaskValue.put(TRAININGS_NAME, t.getName());
		        	newTaskValue.put(TRAININGS_TRAININGS, t.getTrainings());
		        	newTaskValue.put(TRAININGS_ROUNDS, t.getRounds());
		        	newTaskValue.put(TRAININGS_TOTAL, t.getTotal());
		        	
		        	myDB.insert(TABLE_EXTENDED, null, newTaskValue);
		        	cur.close();
		        }
		        else{
		        	ContentValues args = new ContentValues();
		        	args.put(TRAININGS_TRAININGS, t.getTrainings());
		        	args.put(TRAININGS_ROUNDS, t.getRounds());
		        	args.put(TRAININGS_TOTAL, t.getTotal());
		        	myDB.update(TABLE_EXTENDED, args, TRAININGS_NAME + "=?", new String[]{String.valueOf(t.getName())});
		        	cur.close();
		        }
		        
		        imported++;
	        }
	      }catch(Exception e){
	      	Log.e("DB", "DB Error", e);
	      	return imported;
	      }finally{
	        if(myDB != null){
	          myDB.close();
	        }
	      }	
	    return imported;
	}

}
