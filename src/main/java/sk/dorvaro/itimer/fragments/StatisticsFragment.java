/*
 * Lists the finished runs in the date range kept by AwardsFragment. refreshList(from, to), which
 * overrides AwardsFragment's, reloads stats from DB, builds a new StatisticsAdapter sorted by the
 * saved order and updates the sums line. The sort spinner and the note dialog act on the mAdapter
 * and stats that the latest refreshList created.
 */
package sk.dorvaro.itimer.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.adapters.StatisticsAdapter;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Statistic;

/**
 * The log of finished workouts: the date filter of AwardsFragment, a sort order (saved by StatisticsAdapter),
 * the sums of the listed runs, and a note or deletion per run.
 */
public class StatisticsFragment extends AwardsFragment {

	private StatisticsAdapter mAdapter;
	private ArrayList<Statistic> stats;
	private TextView sums;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.fragment_statistics, container, false);
		sums = (TextView) root.findViewById(R.id.t_sums);
		// The inherited view is appended at the end of this layout with height 0 and weight 1, so
		// it fills whatever height the sums line and sort spinner leave.
		root.addView(super.onCreateView(inflater, root, savedInstanceState),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		Spinner sort = (Spinner) root.findViewById(R.id.s_sort);
		// The saved order is selected without animation before the listener is attached; the
		// position is the same int that sortBy takes.
		sort.setSelection(Prefs.getStatsOrder(getActivity()), false);
		sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.sortBy(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showNoteDialog(position);
			}
		});
		return root;
	}

	@Override
	protected void refreshList(long from, long to) {
		stats = DB.getStatistics(getActivity(), from, to);
		// A new adapter is made on each refresh, on the list just loaded, and the saved sort order
		// is applied before it is set on the list view.
		mAdapter = new StatisticsAdapter(getActivity(), R.layout.list_item_statistic, stats);
		mAdapter.sortBy(Prefs.getStatsOrder(getActivity()));
		mListView.setAdapter(mAdapter);
		showSums();
	}

	private void showSums() {
		// Int sums of the seconds and kcal of each listed run. For example, totals of 600 and 900
		// seconds give "25:00". An empty range gives a count of 0 and "00:00" times.
		int total = 0, work = 0, rest = 0, kcal = 0;
		for (Statistic stat : stats) {
			total += stat.getTotal();
			work += stat.getWorkout();
			rest += stat.getRest();
			kcal += stat.getKcal();
		}
		sums.setText(getString(R.string.stats_sums, stats.size(), Utils.formatTime(total), Utils.formatTime(work),
				Utils.formatTime(rest), kcal));
	}

	/**
	 * OK stores the note of the run, Delete removes the run from the log.
	 */
	private void showNoteDialog(final int position) {
		// stat and position are fixed when the dialog opens, and the buttons use them later.
		final Statistic stat = stats.get(position);
		final EditText note = new EditText(getActivity());
		note.setText(stat.getNote());
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.stats_note)
				.setView(note)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The note goes to the database first, then to the in-memory Statistic, so
						// the row shows it without a reload.
						DB.updateText(getActivity(), stat.getId(), note.getText().toString());
						stat.setNote(note.getText().toString());
						mAdapter.notifyDataSetChanged();
					}
				})
				.setNeutralButton(R.string.stats_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After the database delete, the row leaves the adapter by its position
						// and showSums runs again over stats.
						DB.delete(getActivity(), DB.TABLE_STATISTICS, stat.getId());
						mAdapter.remove(position);
						showSums();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Set in onAttach, before the views exist, as in AboutFragment.
		getActivity().setTitle(R.string.title_statistics);
	}
}
