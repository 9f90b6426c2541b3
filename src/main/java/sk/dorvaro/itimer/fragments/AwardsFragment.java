/*
 * Lists awards from the database for a date range chosen in two date fields, and lets the options
 * menu show or hide that filter. Touching either field opens a date picker preset to today. Its
 * listener stores the day as epoch milliseconds, from 00:00 for the start or 23:59 for the end,
 * and writes the formatted date into the field. Both bounds start at -1 and are passed as they are
 * to DB.getAwards until picked. Each change of either bound rebuilds the list through refreshList
 * with both current values.
 */
package sk.dorvaro.itimer.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.adapters.AwardsAdapter;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.objects.Award;

public class AwardsFragment extends Fragment {

	protected AbsListView mListView;
	// The list adapter
	private AwardsAdapter mAdapter;

	private int sum_kcal;
	private int sum_rest;
	private int sum_workout;
	private int sum_total;

	/**
	 * Epoch milliseconds of the picked start day, or -1 while none has been picked.
	 */
	private long dateFrom = -1;
	/**
	 * Epoch milliseconds of the picked end day at 23:59, or -1 while none has been picked.
	 */
	private long dateTo = -1;

	private View rootView;
	private String dateFromString;
	private String dateToString;

	/**
	 * Creates a new instance of this fragment.
	 * 
	 * @return A new instance of fragment AwardsFragment.
	 */
	public static AwardsFragment newInstance() {
		AwardsFragment fragment = new AwardsFragment();
		return fragment;
	}

	/**
	 * Constructor.
	 */
	public AwardsFragment() {
		// Required empty constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_awards_list, container, false);
		
		mListView = (AbsListView) rootView.findViewById(android.R.id.list);
		rootView.findViewById(R.id.e_date_from).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lift opens the dialog, so one tap shows one picker rather than
				// one per touch event.
				if (event.getAction() == MotionEvent.ACTION_UP){
					Calendar cal = Calendar.getInstance(TimeZone.getDefault());
					DatePickerDialog datePicker = new DatePickerDialog(getActivity(), dateFromPickerListener, 
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
					datePicker.setTitle(R.string.date_from);
	                datePicker.show();

				}
				// Returning true consumes every touch, so the field's own touch handling does not
				// run.
				return true;
			}
		});

		rootView.findViewById(R.id.e_date_to).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					Calendar cal = Calendar.getInstance(TimeZone.getDefault());
					DatePickerDialog datePicker = new DatePickerDialog(getActivity(), dateToPickerListener, 
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
					datePicker.setTitle(R.string.date_to);
	                datePicker.show();

				}
				return true;
			}
		});

		// The first load uses whatever bounds are held, -1 for both on a fresh fragment.
		refreshList(dateFrom, dateTo);
		return rootView;
	}
	
	private DatePickerDialog.OnDateSetListener dateFromPickerListener = new DatePickerDialog.OnDateSetListener() {

	    // when dialog box is closed, below method will be called.
		@Override
	    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
	        	Calendar calendar = Calendar.getInstance();
	        	// set with five fields leaves seconds and milliseconds as they were in the current
	        	// time. Picking 3 March gives 3 March 00:00 as the start of the range.
	        	calendar.set(selectedYear, selectedMonth, selectedDay, 0, 0);

	        	EditText tvDt = (EditText) getView().findViewById(R.id.e_date_from);
	        	DateFormat dateFormat = DateFormat.getDateInstance();
	        	dateFromString = dateFormat.format(calendar.getTime());
	        	tvDt.setText(dateFromString);
	        	dateFrom = calendar.getTimeInMillis();
	        	refreshList(dateFrom, dateTo);
	    }
    };

	private DatePickerDialog.OnDateSetListener dateToPickerListener = new DatePickerDialog.OnDateSetListener() {

	    // when dialog box is closed, below method will be called.
		@Override
	    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
	        	Calendar calendar = Calendar.getInstance();
	        	// 23:59 makes the upper bound reach almost to the end of the picked day, so awards
	        	// from that day fall inside the range.
	        	calendar.set(selectedYear, selectedMonth, selectedDay, 23, 59);

	        	EditText tvDt = (EditText) getView().findViewById(R.id.e_date_to);
	        	DateFormat dateFormat = DateFormat.getDateInstance();
	        	dateToString = dateFormat.format(calendar.getTime());
	        	tvDt.setText(dateToString);
	        	dateTo = calendar.getTimeInMillis();
	        	refreshList(dateFrom, dateTo);
	    }
    };

	/**
	 * Needs mListView, so it may run only after onCreateView. A new adapter is built from a fresh
	 * query on every call rather than updating the old one.
	 */
	protected void refreshList(long from, long to) {
		// Get the data for the list.
		ArrayList<Award> awards = DB.getAwards(getActivity(), from, to);
		mAdapter = new AwardsAdapter(getActivity(), R.layout.list_item_award, awards);
		sum_kcal = 0;
		sum_rest = 0;
		sum_workout = 0;
		sum_total = 0;
		// Set the list adapter.
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The activity title is set when the fragment attaches.
		getActivity().setTitle(R.string.title_achievements);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_awards, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case R.id.action_date_filter:
	            showOrHideDateFilter();
	            break;
	        default:
	            break;
	    }
	    // The menu item is handled here, but the result is still taken from the superclass.
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Any state other than VISIBLE, including INVISIBLE, makes the panel visible.
	 */
	private void showOrHideDateFilter() {
		View dateFilter = rootView.findViewById(R.id.date_filter);
		if (dateFilter.getVisibility() == View.VISIBLE){
			dateFilter.setVisibility(View.GONE);
		} else {
			dateFilter.setVisibility(View.VISIBLE);
		}
	}

	
}
