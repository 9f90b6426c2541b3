/*
 * Holds an id, a timestamp and three integers (total, work, rest), and converts them to and from a
 * line separated by "˚". parse reverses toString. importFromFile reads such lines from a file path
 * and inserts each through DB.insertStat, while parseFromString reads them from a string into a
 * list without touching the database.
 */
package sk.dorvaro.itimer.old.objects;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.itimer.old.database.DB;

public class Stat {
    public long id;
    public long timestamp;
    public int total;
    public int work;
    public int rest;

    public Stat(long id, long timestamp, int total, int work, int rest) {
        this.id = id;
        this.timestamp = timestamp;
        this.total = total;
        this.work = work;
        this.rest = rest;
        // Every construction, including each parsed line, writes the record to the debug log.
        Log.d("itimer", this.toString());
    }

    public String toString() {
        return id + "˚" + timestamp + "˚" + total + "˚" + work + "˚" + rest;
    }

    /**
     * Needs five fields; a short line or a non-numeric field prints the stack trace and returns
     * null.
     */
    public static Stat parse(String input) {
        Stat stat = null;
        String[] temp = input.split("˚");
        try {
            stat = new Stat(Long.parseLong(temp[0]), Long.parseLong(temp[1]), Integer.parseInt(temp[2]), Integer.parseInt(temp[3]), Integer.parseInt(temp[4]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stat;
    }

    /**
     * Returns how many lines DB.insertStat reported as INSERTED, or -1 if reading or inserting
     * throws, even after earlier inserts succeeded.
     */
    public static int importFromFile(Context c, String importedTrainings) {
        int count = 0;
        String s;
        Stat t;
        try {
            BufferedReader br = new BufferedReader(new FileReader(importedTrainings));
            while ((s = br.readLine()) != null) {
                t = Stat.parse(s);
                // Lines that parse to null are still handed to insertStat.
                if (DB.insertStat(c, t) == DB.INSERTED) {
                    count++;
                }
            }
        } catch (Exception e) {
            Log.e(Training.class.getSimpleName(), "Error during import", e);
            return -1;
        }
        return count;
    }

    public static List<Stat> parseFromString(Context c, String importedTrainings) {
        String s;
        try {
            List<Stat> tList = new ArrayList<Stat>();
            BufferedReader br = new BufferedReader(new StringReader(importedTrainings));
            while ((s = br.readLine()) != null) {
                // Malformed lines add null entries, so callers must check each element.
                tList.add(Stat.parse(s));
            }
            return tList;
        } catch (Exception e) {
            Log.e(Training.class.getSimpleName(), "Error during import", e);
            return null;
        }
    }
}
