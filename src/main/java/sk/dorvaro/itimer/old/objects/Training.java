/*
 * Holds one interval-timer setup: a round count, and preparation, round, rest and cool-down times
 * each split into minutes and seconds. It also holds round_d and rest_d, which add i times their
 * value to round i, counting from 0. It converts to a "˚"-separated line with toString, back with
 * parse, and to a ";"-separated form for sharing. Several methods repeat the same time arithmetic;
 * getTotal, getRest, getTimes and getTotalSeconds drop the final rest when
 * Prefs.isLastRestDisabled is set, while details and getWork never do. importFromFile switches
 * from plain training lines to Extended lines after a line starting with "=".
 */
package sk.dorvaro.itimer.old.objects;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.Prefs;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimer.old.database.DB;

public class Training {
    public long id;
    public String name;
    public int rounds;
    public int prep_m;
    public int prep_s;
    public int round_m;
    public int round_s;
    public int rest_m;
    public int rest_s;
    public int cool_m;
    public int cool_s;
    public int round_d;
    public int rest_d;

    public Training(long id, String name, int rounds, int prep_m, int prep_s, int round_m, int round_s, int rest_m, int rest_s, int cool_m, int cool_s, int round_d, int rest_d) {
        this.id = id;
        this.name = name;
        this.rounds = rounds;
        this.prep_m = prep_m;
        this.prep_s = prep_s;
        this.round_m = round_m;
        this.round_s = round_s;
        this.rest_m = rest_m;
        this.rest_s = rest_s;
        this.cool_m = cool_m;
        this.cool_s = cool_s;

        this.round_d = round_d;
        this.rest_d = rest_d;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        // The field order must match the indices parse reads: id, name, rounds, then prep, round,
        // rest and cool minutes and seconds, then round_d and rest_d.
        return id + "˚" + name + "˚" + rounds + "˚" + prep_m + "˚" + prep_s + "˚" + round_m + "˚" + round_s + "˚" + rest_m + "˚" + rest_s + "˚" + cool_m + "˚" + cool_s + "˚" + round_d + "˚" + rest_d;
    }

    /**
     * Thirteen fields are required; a missing or non-numeric field is silently swallowed and null
     * is returned, which callers in this code treat as "skip this line".
     */
    public static Training parse(String input) {
        Training training = null;
        String[] temp = input.split("˚");
        try {
            training = new Training(Long.parseLong(temp[0]), temp[1], Integer.parseInt(temp[2]), Integer.parseInt(temp[3]),
                    Integer.parseInt(temp[4]), Integer.parseInt(temp[5]), Integer.parseInt(temp[6]),
                    Integer.parseInt(temp[7]), Integer.parseInt(temp[8]), Integer.parseInt(temp[9]), Integer.parseInt(temp[10]), Integer.parseInt(temp[11]), Integer.parseInt(temp[12]));
        } catch (Exception e) {
        }
        return training;
    }

    public String details(Context c, boolean includePrettyPrint) {
        // Worked example: prep 0:10, cool 0:30, and 3 rounds of 1:00 with round_d 5 and rest 0:20
        // with rest_d 0 give 40 + (60+65+70) + 3*20 = 295 seconds, shown as 04:55.
        int total = prep_m * 60 + prep_s + cool_m * 60 + cool_s;
        for (int i = 0; i < rounds; i++) {
            total += i * round_d + round_m * 60 + round_s + i * rest_d + rest_m * 60 + rest_s;
        }
        int m = total / 60;
        int s = total % 60;
        String totalStr;
        if (includePrettyPrint) {
            totalStr = TimerActivity.formatTwoPlaces(m) + ":" + TimerActivity.formatTwoPlaces(s);
        } else {
            totalStr = total + "";
        }

        // The same loop with only the round terms gives the work time (195 in the example); rest
        // follows with only the rest terms (60), and the last rest is counted whatever the
        // preference.
        total = 0;
        for (int i = 0; i < rounds; i++) {
            total += i * round_d + round_m * 60 + round_s;
        }
        m = total / 60;
        s = total % 60;
        String workStr;
        if (includePrettyPrint) {
            workStr = TimerActivity.formatTwoPlaces(m) + ":" + TimerActivity.formatTwoPlaces(s);
        } else {
            workStr = total + "";
        }

        total = 0;
        for (int i = 0; i < rounds; i++) {
            total += i * rest_d + rest_m * 60 + rest_s;
        }
        m = total / 60;
        s = total % 60;
        String restStr;
        if (includePrettyPrint) {
            restStr = TimerActivity.formatTwoPlaces(m) + ":" + TimerActivity.formatTwoPlaces(s);
        } else {
            restStr = total + "";
        }
        // Without pretty print this yields raw seconds joined by "˙", e.g. "˙295˙195˙60˙3", which
        // uploadFormat appends; the Context is only read in the pretty branch.
        return includePrettyPrint ? c.getString(R.string.details_training, totalStr, workStr, restStr, rounds) : "˙" + totalStr + "˙" + workStr + "˙" + restStr + "˙" + rounds;
    }

    public static int importFromFile(Context c, String importedTrainings) {
        int count = 0;
        String s;
        Training t;
        boolean extendedMode = false;
        try {
            BufferedReader br = new BufferedReader(new FileReader(importedTrainings));
            while ((s = br.readLine()) != null) {
                // A line starting with "=" is a separator; every later line is read as an
                // Extended, and the mode never switches back.
                if (s.startsWith("=")) {
                    extendedMode = true;
                    continue;
                }
                if (extendedMode) {
                    Extended extended = Extended.parse(s);
                    // Inner trainings are inserted only when the Extended itself was INSERTED, and
                    // their own results are not counted; count grows by one per Extended.
                    if (DB.insertExtended(c, extended) == DB.INSERTED) {
                        List<Training> trainings = extended.getTrainingsAsList();
                        for (Training training : trainings) {
                            DB.insertTraining(c, training);
                        }
                        count++;
                    }
                } else {
                    t = Training.parse(s);
                    if (t != null) {
                        if (DB.insertTraining(c, t) == DB.INSERTED) {
                            count++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception discards the running count and returns -1.
            Log.e(Training.class.getSimpleName(), "Error during import", e);
            return -1;
        }
        return count;
    }

    public String uploadFormat() {
        // Joins the name, the "˚" line and the raw totals; passing a null Context works because
        // the non-pretty branch of details never reads it.
        return name + "˙" + toString() + details(null, false);
    }

    /**
     * Unlike the Stat and Extended versions, lines that fail to parse are skipped rather than
     * added as null.
     */
    public static List<Training> parseFromString(Context c, String importedTrainings) {
        String s;
        Training t;
        try {
            List<Training> tList = new ArrayList<Training>();
            BufferedReader br = new BufferedReader(new StringReader(importedTrainings));
            while ((s = br.readLine()) != null) {
                t = Training.parse(s);
                if (t != null) {
                    tList.add(t);
                }
            }
            return tList;
        } catch (Exception e) {
            Log.e(Training.class.getSimpleName(), "Error during import", e);
            return null;
        }
    }

    public String getTotal(Context context) {
        int total = prep_m * 60 + prep_s + cool_m * 60 + cool_s;
        for (int i = 0; i < rounds; i++) {
            total += i * round_d + round_m * 60 + round_s + i * rest_d + rest_m * 60 + rest_s;
        }
        // With the preference set, the last rest, rest_m*60+rest_s plus (rounds-1)*rest_d, is
        // subtracted from the total.
        if (Prefs.isLastRestDisabled(context)) {
            total -= (rounds - 1) * rest_d + rest_m * 60 + rest_s;
        }
        // Minutes keep counting past 60 with no hour unit, e.g. 3725 seconds gives m=62 and s=5.
        int m = total / 60;
        int s = total % 60;
        return TimerActivity.formatTwoPlaces(m) + ":" + TimerActivity.formatTwoPlaces(s);
    }

    /**
     * The parameter order differs from the constructor (cool before rounds, deltas before round
     * times). Returns raw seconds multiplied by repeat_d+1, e.g. repeat_d 1 turns 295 into 590.
     */
    public static int getTotal(Context context, int prep_m, int prep_s, int cool_m, int cool_s, int rounds, int round_d, int rest_d, int round_m, int round_s, int rest_m, int rest_s, int repeat_d) {
        int total = prep_m * 60 + prep_s + cool_m * 60 + cool_s;
        for (int i = 0; i < rounds; i++) {
            total += i * round_d + round_m * 60 + round_s + i * rest_d + rest_m * 60 + rest_s;
        }
        if (Prefs.isLastRestDisabled(context)) {
            total -= (rounds - 1) * rest_d + rest_m * 60 + rest_s;
        }
        return (repeat_d + 1) * total;
    }

    /**
     * Work time ignores the last-rest preference, so no Context is needed; 3 rounds of 60 s with
     * round_d 5 and repeat_d 0 give 195.
     */
    public static int getWork(int rounds, int round_d, int round_m, int round_s, int repeat_d) {
        int total = 0;
        for (int i = 0; i < rounds; i++) {
            total += i * round_d + round_m * 60 + round_s;
        }
        return (repeat_d + 1) * total;
    }

    /**
     * With the preference set, 3 rests of 20 s and rest_d 0 give 60 - 20 = 40, which is then
     * multiplied by repeat_d+1.
     */
    public static int getRest(Context context, int rest_d, int rest_m, int rest_s, int rounds, int repeat_d) {
        int total = 0;
        for (int i = 0; i < rounds; i++) {
            total += i * rest_d + rest_m * 60 + rest_s;
        }
        if (Prefs.isLastRestDisabled(context)) {
            total -= (rounds - 1) * rest_d + rest_m * 60 + rest_s;
        }
        return (repeat_d + 1) * total;
    }

    /**
     * Returns formatted work time, formatted rest time and the round count as text; prep and
     * cool-down are left out, and only the rest honours the last-rest preference.
     */
    public String[] getTimes(Context c) {
        int total = 0;
        for (int i = 0; i < rounds; i++) {
            total += i * round_d + round_m * 60 + round_s;
        }
        int m = total / 60;
        int s = total % 60;
        String workStr = TimerActivity.formatTwoPlaces(m) + ":" + TimerActivity.formatTwoPlaces(s);

        total = 0;
        for (int i = 0; i < rounds; i++) {
            total += i * rest_d + rest_m * 60 + rest_s;
        }
        if (Prefs.isLastRestDisabled(c)) {
            total -= (rounds - 1) * rest_d + rest_m * 60 + rest_s;
        }
        m = total / 60;
        s = total % 60;
        String restStr = TimerActivity.formatTwoPlaces(m) + ":" + TimerActivity.formatTwoPlaces(s);
        return new String[]{workStr, restStr, rounds + ""};
    }

    /**
     * Gives the same total as getTotal(Context) as raw seconds, with no repeat factor.
     */
    public int getTotalSeconds(Context c) {
        int total = prep_m * 60 + prep_s + cool_m * 60 + cool_s;
        for (int i = 0; i < rounds; i++) {
            total += i * round_d + round_m * 60 + round_s + i * rest_d + rest_m * 60 + rest_s;
        }
        if (Prefs.isLastRestDisabled(c)) {
            total -= (rounds - 1) * rest_d + rest_m * 60 + rest_s;
        }

        return total;
    }

    public String toFacebookString() {
        // Plus signs in the name become spaces, then every space becomes "+", so "A+B C" yields
        // "A+B+C". The id is left out, and the other fields follow in constructor order after a
        // leading ";".
        return ";" + name.replaceAll("\\+", " ").replaceAll(" ", "+") + ";" + rounds + ";" + prep_m + ";" + prep_s +
                ";" + round_m + ";" + round_s + ";" + rest_m + ";" + rest_s + ";" + cool_m + ";" + cool_s + ";" + round_d + ";" + rest_d;
    }

    public void postToFacebook(Context context, int shareText, int shareMsg) {
        String subject = context.getString(shareMsg, name, getTotal(context));
        String message = context.getString(R.string.share_title);
        String message_details = context.getString(R.string.share_setup);
        // Uses the same template as Extended.shareMessage uses for each training; since the name
        // from toFacebookString has no spaces, %20 replaces only spaces that come from the
        // template.
        String sharerUrl = context.getString(shareText, name, getTotal(context), toFacebookString()).replaceAll(" ", "%20");

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + subject + "\n\n" + message_details + "\n" + sharerUrl);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
    }
}
