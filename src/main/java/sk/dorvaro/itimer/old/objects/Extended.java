/*
 * Holds a named sequence of trainings kept as one string, and converts it to and from a line of
 * five fields separated by ";". Inner trainings are separated by "˙" and each is decoded with
 * Training.parse; details, shareMessage and getTrainingsAsList each split and parse the string
 * again on every call. parse and parseFromString read lines in the form toString writes. details
 * and shareMessage fill string resource templates, and postToFacebook sends the result through a
 * share chooser.
 */
package sk.dorvaro.itimer.old.objects;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimerad.TimerActivity;

public class Extended {
    private final long id;
    private String name;
    private final String trainings;
    private final int total;
    private final int rounds;

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public int getRounds() {
        return rounds;
    }

    public Extended(long id, String name, int total, int rounds, String trainings) {
        this.id = id;
        // Semicolons in the name become commas so the name cannot add fields to the line that
        // toString builds and parse splits on ";".
        this.name = name.replaceAll(";", ",");
        this.trainings = trainings;
        this.total = total;
        this.rounds = rounds;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTrainings() {
        return trainings;
    }

    /**
     * Expects id, name, total, rounds and trainings in that order; extra fields are ignored. A
     * short line or a bad number is caught and null is returned, e.g. "3;Box;600" fails when
     * reading temp[3].
     */
    public static Extended parse(String input) {
        Extended extended = null;
        String[] temp = input.split(";");
        try {
            extended = new Extended(Long.parseLong(temp[0]), temp[1], Integer.parseInt(temp[2]), Integer.parseInt(temp[3]), temp[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extended;
    }

    public String toString() {
        // The name is escaped again because setName stores it unchanged; trainings are escaped
        // too, so neither can shift the fields parse reads.
        return id + ";" + name.replaceAll(";", ",") + ";" + total + ";" + rounds + ";" + trainings.replaceAll(";", ",");
    }

    public String details(Context c) {
        StringBuilder details = new StringBuilder();
        // Trainings that fail to parse are skipped; each one kept adds its name, its
        // pretty-printed details and a blank line.
        String[] trainingsStrings = trainings.split("˙");
        for (String trainString : trainingsStrings) {
            Training t = Training.parse(trainString);
            if (t != null) {
                details.append(t.name).append('\n');
                details.append(t.details(c, true)).append('\n').append('\n');
            }
        }
        return details.toString();
    }

    public void postToFacebook(Context context, int shareText, int shareMsg) {
        // shareMsg is a string resource id that receives the name and the total formatted by
        // TimerActivity.getFormattedTime.
        String subject = context.getString(shareMsg, name, TimerActivity.getFormattedTime(total, false));
        String message = context.getString(R.string.share_title);
        String message_details = context.getString(R.string.share_setup);
        // Only spaces are encoded as %20; all other characters pass through unchanged.
        String sharerUrl = shareMessage(context, shareText).replaceAll(" ", "%20");

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // This flag removes the share target from this app's task when the task is reset from the
        // launcher.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + subject + "\n\n" + message_details + "\n" + sharerUrl);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
    }

    public String shareMessage(Context c, int shareText) {
        StringBuilder details = new StringBuilder();
        String[] trainingsStrings = trainings.split("˙");
        for (String trainString : trainingsStrings) {
            Training t = Training.parse(trainString);
            if (t != null) {
                // shareText is a string resource id that takes the training name, its
                // preference-aware total from getTotal and its toFacebookString fields.
                details.append(c.getString(shareText, t.name, t.getTotal(c), t.toFacebookString())).append('\n').append('\n');
            }
        }
        return details.toString();
    }

    /**
     * Builds a new list of only the trainings that parse, so it is empty when none do.
     */
    public ArrayList<Training> getTrainingsAsList() {
        ArrayList<Training> trainingsList = new ArrayList<Training>();
        String[] trainingsStrings = trainings.split("˙");
        for (String trainString : trainingsStrings) {
            Training t = Training.parse(trainString);
            if (t != null) {
                trainingsList.add(t);
            }
        }
        return trainingsList;
    }

    /**
     * Each line becomes one Extended; a malformed line adds null instead of being skipped. Returns
     * null if reading throws.
     */
    public static List<Extended> parseFromString(Context c, String importedTrainings) {
        String s;
        try {
            List<Extended> tList = new ArrayList<Extended>();
            BufferedReader br = new BufferedReader(new StringReader(importedTrainings));
            while ((s = br.readLine()) != null) {
                tList.add(parse(s));
            }
            return tList;
        } catch (Exception e) {
            Log.e(Training.class.getSimpleName(), "Error during import", e);
            return null;
        }
    }
}
