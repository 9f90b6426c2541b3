/*
 * Represents one earned award (a timestamp and an award code) and decides which awards a user's
 * totals have reached. Four threshold kinds exist: training count, total time, work time and rest
 * time, where the three time kinds share the TIME thresholds but map to separate code tables.
 * isAwarded reads the four sums from DB, turns each into the highest reached code through
 * getAwardCode, stores each reached code as a new Award row and, if any was reached, shows a
 * dialog with the matching images. Award codes double as indexes into IMGS, which is how the
 * dialog finds a picture.
 */
package sk.dorvaro.itimer.objects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Constants;

public class Award extends BaseModel {

    /**
     * Written as products of 60, these read as seconds, from 900 (15 minutes) to 345600 (4 days).
     * They must stay ascending, because getAwardCode stops at the first value not reached.
     */
    private static final int[] TIME = {
            15*60,
            1*60*60,
            2*60*60,
            3*60*60,
            6*60*60,
            12*60*60,
            24*60*60,
            2*24*60*60,
            3*24*60*60,
            4*24*60*60
    };

    /**
     * Ascending training counts; like TIME, it needs ten entries so each index has a code in
     * TRAIN_CODES.
     */
    private static final int[] TRAININGS = {
            1,
            10,
            20,
            50,
            75,
            100,
            150,
            200,
            250,
            300
    };

    /**
     * Each code table holds the award codes for one kind, matched by index to the threshold
     * arrays: total 0-9, work 10-19, rest 20-29, trainings 30-39.
     */
    private static final int[] TOTAL_CODES = {
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9
    };

    private static final int[] WORK_CODES = {
            10,
            11,
            12,
            13,
            14,
            15,
            16,
            17,
            18,
            19
    };

    private static final int[] REST_CODES = {
            20,
            21,
            22,
            23,
            24,
            25,
            26,
            27,
            28,
            29
    };

    private static final int[] TRAIN_CODES = {
            30,
            31,
            32,
            33,
            34,
            35,
            36,
            37,
            38,
            39
    };

    /**
     * Ordered so that the array index equals the award code: 0-9 total, 10-19 work, 20-29 rest,
     * 30-39 trainings.
     */
    private static final int[] IMGS = {
            R.drawable.t100,
            R.drawable.t101,
            R.drawable.t102,
            R.drawable.t103,
            R.drawable.t104,
            R.drawable.t105,
            R.drawable.t106,
            R.drawable.t107,
            R.drawable.t108,
            R.drawable.t109,
            R.drawable.w100,
            R.drawable.w101,
            R.drawable.w102,
            R.drawable.w103,
            R.drawable.w104,
            R.drawable.w105,
            R.drawable.w106,
            R.drawable.w107,
            R.drawable.w108,
            R.drawable.w109,
            R.drawable.r100,
            R.drawable.r101,
            R.drawable.r102,
            R.drawable.r103,
            R.drawable.r104,
            R.drawable.r105,
            R.drawable.r106,
            R.drawable.r107,
            R.drawable.r108,
            R.drawable.r109,
            R.drawable.s100,
            R.drawable.s101,
            R.drawable.s102,
            R.drawable.s103,
            R.drawable.s104,
            R.drawable.s105,
            R.drawable.s106,
            R.drawable.s107,
            R.drawable.s108,
            R.drawable.s109
    };

    private long timestamp;
    private int award;

    public Award(long id, long timestamp, int award) {
        super.setId(id);
        this.timestamp = timestamp;
        this.award = award;
    }

    /**
     * Returns the code for the highest threshold that inValue reaches, or -1 when it reaches none
     * or the type matches no case.
     */
    private static int getAwardCode(int inValue, int awardType) {
        int noCode = -1;
        int position = -1, count = 0;
        // An unknown awardType keeps these empty arrays, so the loop never runs and -1 is
        // returned.
        int[] reference = new int[0];
        int[] result = new int[0];
        switch (awardType) {
            case Constants.AWARD_TRAIN:
                reference = Award.TRAININGS;
                result = Award.TRAIN_CODES;
                break;
            case Constants.AWARD_TOTAL:
                reference = Award.TIME;
                result = Award.TOTAL_CODES;
                break;
            case Constants.AWARD_WORK:
                reference = Award.TIME;
                result = Award.WORK_CODES;
                break;
            case Constants.AWARD_REST:
                reference = Award.TIME;
                result = Award.REST_CODES;
                break;
        }
        // highest threshold reached by the value
        for (int value : reference) {
            if (inValue >= value) {
                position = count;
                count++;
            } else {
                break;
            }
        }
        // Example: work time 4000 passes 900 (position 0) and 3600 (position 1), then stops at
        // 7200, so WORK_CODES[1] = 11 is returned.
        return position != -1 ? result[position] : noCode;
    }

    public static int getAwardImageID(int awardCode) {
        // Codes at or above 40 have no image and give -1.
        return awardCode >= Award.IMGS.length ? -1 : Award.IMGS[awardCode];
    }

    @Override
    public String toString() {
        // Semicolon-joined id, timestamp and award code.
        return getId()+";"+timestamp+";"+award;
    }

    private static int getAwardAndWriteToDB(Context context, int inValue, int type) {
        int gained = Award.getAwardCode(inValue, type);
        // A reached code is stored with id 0 and the current time; if the insert returns -1, the
        // kind is reported as not gained and shows no image.
        if(gained != -1 && DB.insertAward(context, new Award(0, System.currentTimeMillis(), gained)) == -1) {
            gained = -1;
        }
        return gained;
    }

    /**
     * Returns true when at least one kind produced a code, in which case the dialog has been
     * shown. Each call stores a row for every kind whose highest reached code is not -1, with the
     * insert result deciding success.
     */
    public static boolean isAwarded(Context context, boolean closeActivity) {
        boolean awarded = false;

        // The arguments 1, 2 and 3 select the sums that feed the total, work and rest awards
        // below.
        int DB_total = DB.getSum(context, 1);
        int DB_work = DB.getSum(context, 2);
        int DB_rest = DB.getSum(context, 3);
        int trainingsCount = DB.getTrainingsCount(context);
        int award_trainings_gained = getAwardAndWriteToDB(context, trainingsCount, Constants.AWARD_TRAIN);
        int award_total_gained = getAwardAndWriteToDB(context, DB_total, Constants.AWARD_TOTAL);
        int award_work_gained = getAwardAndWriteToDB(context, DB_work, Constants.AWARD_WORK);
        int award_rest_gained = getAwardAndWriteToDB(context, DB_rest, Constants.AWARD_REST);

        if(award_trainings_gained != -1 || award_rest_gained != -1 ||
                award_total_gained != -1 || award_work_gained != -1) {
            // The codes are passed in the order rest, work, total, trainings, matching the
            // parameter list of showAwardsDialog.
            showAwardsDialog(context, award_rest_gained, award_work_gained,
                    award_total_gained, award_trainings_gained, closeActivity);
            awarded = true;
        }

        return awarded;
    }

    private static void showAwardsDialog(final Context context, int award_rest_gained, int award_work_gained,
                                         int award_total_gained, int award_trainings_gained, final boolean closeActivity) {
        LayoutInflater factory = LayoutInflater.from(context);
        // Inflated with no parent; the view is then handed to the dialog via setView.
        final View textEntryView = factory.inflate(R.layout.dialog_award, null);

        // Each of the four image slots shows its code's picture or is removed with GONE, so only
        // reached kinds take space in the dialog.
        if(award_trainings_gained != -1) {
            ImageView img = (ImageView)textEntryView.findViewById(R.id.img_train);
            img.setImageDrawable(context.getResources().getDrawable(Award.getAwardImageID(award_trainings_gained)));
        } else {
            textEntryView.findViewById(R.id.img_train).setVisibility(View.GONE);
        }

        if(award_rest_gained != -1) {
            ImageView img = (ImageView)textEntryView.findViewById(R.id.img_rest);
            img.setImageDrawable(context.getResources().getDrawable(Award.getAwardImageID(award_rest_gained)));
        } else {
            textEntryView.findViewById(R.id.img_rest).setVisibility(View.GONE);
        }

        if(award_total_gained != -1) {
            ImageView img = (ImageView)textEntryView.findViewById(R.id.img_total);
            img.setImageDrawable(context.getResources().getDrawable(Award.getAwardImageID(award_total_gained)));
        } else {
            textEntryView.findViewById(R.id.img_total).setVisibility(View.GONE);
        }

        if(award_work_gained != -1) {
            ImageView img = (ImageView)textEntryView.findViewById(R.id.img_work);
            img.setImageDrawable(context.getResources().getDrawable(Award.getAwardImageID(award_work_gained)));
        } else {
            textEntryView.findViewById(R.id.img_work).setVisibility(View.GONE);
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(textEntryView)
                .setTitle(R.string.congratulations)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // With closeActivity set, the context must be an Activity, since it is
                        // cast here to finish it after OK.
                        if(closeActivity) ((Activity) context).finish();
                    }
                })
                .create();
        dialog.show();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getAward() {
        return award;
    }

    public void setAward(int award) {
        this.award = award;
    }
}
