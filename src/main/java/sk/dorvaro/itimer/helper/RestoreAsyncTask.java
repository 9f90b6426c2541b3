/*
 * Restores a backup string into the database on a background thread. doInBackground first decodes
 * the string with inflate and only then wipes the database, splitting the decoded text at '|' into
 * sections. Each line of the first section becomes an award, each line of the second a statistic,
 * and each line of the third is passed to ImportActivity.importWorkout. Every line is parsed
 * inside its own try, so a bad line is logged and skipped while the rest still load. onPostExecute
 * then runs on the UI thread and tells the optional callback that the restore is done.
 */
package sk.dorvaro.itimer.helper;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import sk.dorvaro.itimer.ImportActivity;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.objects.Award;
import sk.dorvaro.itimer.objects.Statistic;

public class RestoreAsyncTask extends AsyncTask<Void, Void, Void> {

    private String data;
    private Activity activity;

    private RestoreFinished restoreCallback;

    public RestoreAsyncTask(RestoreFinished restoreCallback, String data, Activity activity) {
        this.restoreCallback = restoreCallback;

        this.data = data;
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The backup is decoded before anything is deleted, so a backup that cannot be read
        // leaves the database untouched.
        String inflated = inflate(data);
        // An empty string means inflate rejected the input, so returning here skips deleteAll and
        // no import runs.
        if (inflated.isEmpty()) return null;
        DB.deleteAll(activity);
        // The section index picks the record type: 0 awards, 1 statistics, 2 workouts. Any further
        // section is still read line by line but matches no case, so it adds nothing.
        String[] backup = inflated.split("\\|");
        for(int i=0; i<backup.length; i++) {
            BufferedReader br = new BufferedReader(new StringReader(backup[i]));
            String line = null;
            try {
                while ((line = br.readLine()) != null) {
                    switch (i) {
                        case 0:
                            // Fields 0 and 1 are read as timestamp and award code. A missing field
                            // or a non-number throws, and only this line is logged and dropped.
                            String[] array = line.split(";");
                            try {
                                DB.insertAward(getActivity(), new Award(-1, Long.parseLong(array[0]), Integer.parseInt(array[1])));
                            } catch (Exception e) {
                                Log.e("skhalmiitimer", "couldn't parse award: " + line, e);
                            }
                            break;
                        case 1:
                            array = line.split(";");
                            try {
                                String note = "";
                                // The note is optional. Only a line of exactly seven fields has
                                // one; six fields give an empty note, and fewer than six throw
                                // inside the try and skip the line.
                                if(array.length == 7) note = array[6];
                                DB.insertStatistic(activity, new Statistic(-1, array[0], Long.parseLong(array[1]),
                                        Integer.parseInt(array[2]), Integer.parseInt(array[3]),
                                        Integer.parseInt(array[4]), Integer.parseInt(array[5]), note));
                            } catch (Exception e) {
                                Log.e("skhalmiitimer", "couldn't parse stat: " + line, e);
                            }
                            break;
                        case 2:
                            try {
                                ImportActivity.importWorkout(activity, line);
                            } catch (Exception e) {
                                Log.e("skhalmiitimer", "couldn't parse training: " + line, e);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // Reached only when reading the section itself fails, not when a single record
                // fails to parse; the whole input is logged.
                Log.e("skhalmiitimer", "couldn't parse: " + data, e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The callback may be null, in which case finishing is silent.
        if(restoreCallback != null) {
            restoreCallback.restoreFinished();
        }
    }

    /**
     * Expects "length[b1, b2, ...]": the decimal inflated size, then signed byte values. For
     * example "12[120,-100,...]" gives values[0]="12", and the bracket content loses its trailing
     * ']' (now a space). A backup that cannot be decoded returns "".
     */
    private String inflate(String compressedString) {
        String[] values = compressedString.replace(']', ' ').split("\\[");
        String s = "";
        int length;
        byte[] bytes;
        try {
            // A string without '[' leaves values with one element, so values[1] throws and the
            // method returns "" before any inflating.
            length = Integer.parseInt(values[0]);
            String[] byteValues = values[1].substring(0,values[1].length()-1).split(",");
            int len = byteValues.length;
            bytes = new byte[len];
            for(int i=0,l=len;i<l;i++){
                bytes[i] = Byte.parseByte(byteValues[i].trim());
            }
        } catch(Exception e){
            return s;
        }
        Inflater decompresser = new Inflater();
        decompresser.setInput(bytes, 0, bytes.length);
        // The buffer is exactly the declared size, so at most that many bytes are produced. A
        // stream that yields fewer is rejected by the length check below, which for example turns
        // a declared 12 with only 10 bytes inflated into "".
        byte[] result = new byte[length];
        int inflatedLength;
        try {
            inflatedLength = decompresser.inflate(result);
        } catch (DataFormatException e) {
            e.printStackTrace();
            // end releases the Inflater's native memory; it is called on the error path here and
            // again after a successful inflate.
            decompresser.end();
            return s;
        }
        decompresser.end();
        if (inflatedLength < length) return s;
        // The bytes are turned into text with the platform default charset.
        s = new String(result);
        return s;
    }

    public Activity getActivity() {
        return activity;
    }

    public interface RestoreFinished {
        public void restoreFinished();
    }

}
