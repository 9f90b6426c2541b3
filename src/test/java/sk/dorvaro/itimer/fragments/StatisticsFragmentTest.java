/*
 * Tests StatisticsFragment's log end to end. Runs are stored first, so the fragment's first load
 * lists them. The test then checks that the date filter, the sort spinner, the note dialog and the
 * delete button each change the rows, the sums line and the database together. The expected sums
 * line is built from the stats_sums resource with the run count, three mm:ss times (total, work,
 * rest) and the kcal sum. Note and delete go through the dialog opened by clicking a row; Host
 * helpers supply the date picks and the EditText lookup.
 */
package sk.dorvaro.itimer.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.adapters.StatisticsAdapter;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.objects.Statistic;

@RunWith(AppTestRunner.class)
public class StatisticsFragmentTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Runs stored as ExerciseActivity.finishTraining stores them: name, when, work, rest, total, kcal, note. */
    private static void run(String name, long when, int work, int rest, int kcal, String note) {
        Context context = RuntimeEnvironment.getApplication();
        // The stored total is always work + rest; for example, Tabata's 160 + 80 gives 240.
        DB.insertStatistic(context, new Statistic(0L, name, when, work, rest, work + rest, kcal, note));
    }

    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void logListsRunsByDateAndOrderWithSumsNotesAndDeletion() {
        long now = System.currentTimeMillis();
        // Tabata is ten days old, so it drops out once the filter starts five days ago.
        run("Tabata", now - 10 * DAY, 160, 80, 50, "");
        run("Boxing", now - 2 * DAY, 600, 120, 150, "");
        run("Abs", now - DAY, 300, 60, 70, "");

        AppCompatActivity activity = Host.show(new StatisticsFragment());
        View root = activity.findViewById(android.R.id.content);
        ListView list = (ListView) root.findViewById(android.R.id.list);
        TextView sums = (TextView) root.findViewById(R.id.t_sums);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Abs", row(list, 0, R.id.t_name)); // default order: newest first
        // Totals are 240 + 720 + 360 = 1320 s (22:00); work is 160 + 600 + 300 = 1060 s (17:40);
        // rest is 80 + 120 + 60 = 260 s (04:20); kcal is 50 + 150 + 70 = 270.
        assertEquals(activity.getString(R.string.stats_sums, 3, "22:00", "17:40", "04:20", 270), sums.getText().toString());

        // date range: from five days ago
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(now - 5 * DAY);
        Host.pickDate(root.findViewById(R.id.e_date_from), from);
        assertEquals(2, list.getAdapter().getCount());
        // Without Tabata, the totals are 1080 s (18:00), work 900 s (15:00), rest 180 s (03:00)
        // and kcal 220.
        assertEquals(activity.getString(R.string.stats_sums, 2, "18:00", "15:00", "03:00", 220), sums.getText().toString());

        // sort order: by name, kept for the next time
        Spinner sort = (Spinner) root.findViewById(R.id.s_sort);
        // The listener is called directly with NAME_ASC as the position, so the constant doubles
        // as the spinner position.
        sort.getOnItemSelectedListener().onItemSelected(sort, null, StatisticsAdapter.NAME_ASC, 0);
        assertEquals("Abs", row(list, 0, R.id.t_name));
        assertEquals("Boxing", row(list, 1, R.id.t_name));
        // The chosen order is saved in Prefs, so the next opening of the screen reuses it.
        assertEquals(StatisticsAdapter.NAME_ASC, Prefs.getStatsOrder(activity));

        // a note on Boxing
        list.performItemClick(null, 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.find(dialog.getWindow().getDecorView(), EditText.class).setText("hard one");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("hard one", row(list, 1, R.id.t_text));
        // Unfiltered reads come newest first (Abs, Boxing, Tabata), so index 1 is Boxing; this
        // shows the note was saved to the database, not only to the row.
        assertEquals("hard one", DB.getStatistics(activity, -1, -1).get(1).getNote());

        // delete Abs: gone from the list, the sums and the database
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button of the row dialog deletes the run; idling lets the list and sums
        // refresh before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Boxing", row(list, 0, R.id.t_name));
        // Only Boxing is left: 720 s (12:00), work 600 s (10:00), rest 120 s (02:00), kcal 150.
        assertEquals(activity.getString(R.string.stats_sums, 1, "12:00", "10:00", "02:00", 150), sums.getText().toString());
        // The list shows 1 run because Tabata is filtered out, but the database still holds Tabata
        // and Boxing.
        assertEquals(2, DB.getStatistics(activity, -1, -1).size());
    }

    /** Harmless mistake: a note cleared to nothing hides the note line of the row. */
    @Test
    public void clearedNoteHidesTheNoteLine() {
        run("Tabata", System.currentTimeMillis() - DAY, 160, 80, 50, "tired");
        ListView list = (ListView) Host.show(new StatisticsFragment()).findViewById(android.R.id.list);
        // A non-empty note shows the note line.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.t_text).getVisibility());
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Saving an empty note must hide the note line rather than show a blank one.
        Host.find(dialog.getWindow().getDecorView(), EditText.class).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.t_text).getVisibility());
    }
}
