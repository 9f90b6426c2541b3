/*
 * Edits an extended workout, an ordered list of sub-workouts held in memory in mSubWorkouts.
 * onCreate loads the edited workout from the "workout.id" argument and restores the list from ids
 * saved in the instance state. refreshList runs on every start and after every edit. It rebuilds
 * the adapter, shows or hides the empty view and recomputes the count, time and kcal totals.
 * Sub-workouts are added through AddWorkoutsListActivity, or in two-pane layouts through a
 * selection list in the side container. The adapter reports the checked count through itemChecked,
 * which switches the options menu between delete/copy/check-all actions and the save actions.
 * saveWorkout adds up the totals and inserts or updates the workout in the database.
 */
package sk.dorvaro.itimer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import sk.dorvaro.itimer.AddWorkoutsListActivity;
import sk.dorvaro.itimer.ExerciseActivity;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.WorkoutDetailActivity;
import sk.dorvaro.itimer.adapters.WorkoutAdapter;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.view.DynamicListView;

/**
 * Shows the plan. Allows you to set it up too.
 */
public class ExtendedListFragment extends ListFragment implements WorkoutAdapter.ItemChecked {

	/**
	 * Hidden in two-pane mode. In single-pane mode it hides and shows as the list is scrolled.
	 */
	private FloatingActionButton fab;

	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * The current activated item position.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	/**
	 * Stays null for a new workout until saveWorkout creates one.
	 */
	private Workout mWorkout;

	/**
	 * The ordered sub-workouts being edited. Delete, copy and save replace it with a new list
	 * instead of changing it in place.
	 */
	private ArrayList<Workout> mSubWorkouts;

	/**
	 * Set once the stored sub-workouts were read or restored, so refreshList does not reload them
	 * after the user empties the list.
	 */
	private boolean mSubWorkoutsLoaded = false;

	private EditText name;
	private TextView subWorkoutsNo;
	private TextView totalTime;
	private TextView kcalTextView;

	private DynamicListView mListView;
	private WorkoutAdapter mAdapter;

	private boolean mTwoPane;

	private static final int REQ_ADD_WORKOUTS = 100;

	private View rootView;

	private View mEmptyListView;

	/**
	 * Static, so every instance shares it. It holds the Y of the last touch point that moved the
	 * fab, and 0 after a lift.
	 */
	private static float lastY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSubWorkouts = new ArrayList<Workout>();
		// An id of -1 counts as no workout, the same as a missing argument.
		if (getArguments() != null && getArguments().containsKey("workout.id") && getArguments().getLong("workout.id") != -1) {
			this.mWorkout = DB.getWorkout(getContext(), getArguments().getLong("workout.id"));
		}
		if (savedInstanceState != null) {
			// Only ids are saved, so each sub-workout is read again from the database. The loaded
			// flag keeps refreshList from replacing a restored list.
			long[] workout_ids = savedInstanceState.getLongArray(".workout.names");
			mSubWorkoutsLoaded = true;
			for (long id : workout_ids) {
				mSubWorkouts.add(DB.getWorkout(getContext(), id));
			}
		}
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
		
		// A layout with this container is taken as two-pane, and the selection list is loaded into
		// it at once.
		if (view.findViewById(R.id.workouts_add_container) != null){
			mTwoPane = true;
			loadWorkoutFragment();
		}
		fab = (FloatingActionButton) view.findViewById(R.id.fab_list);
		if (mTwoPane){
			fab.setVisibility(View.GONE);
		}
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addWorkouts();
			}
		});
		setActivateOnItemClick(true);
		name = (EditText) view.findViewById(R.id.e_workout_name);
		if (mWorkout != null) {
			name.setText(mWorkout.getName());
		}
		mEmptyListView = view.findViewById(R.id.t_empty_list);
		mListView = (DynamicListView) view.findViewById(android.R.id.list);
		subWorkoutsNo = (TextView) view.findViewById(R.id.t_workouts);
		totalTime = (TextView) view.findViewById(R.id.t_total);
		kcalTextView = (TextView) view.findViewById(R.id.t_kcal);
		if (!mTwoPane) {
			mListView.setOnTouchListener(new View.OnTouchListener() {
				// Threshold in the same units as the touch Y values. Smaller moves are ignored.
				final int scrollMargin = getResources().getInteger(R.integer.scroll_margin);

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()){
					case android.view.MotionEvent.ACTION_MOVE:
						// Example with margin 50 and lastY 500: a move to 440 differs by 60, and
						// the positive difference hides the fab. lastY then becomes 440.
						if (Math.abs(lastY - event.getAxisValue(MotionEvent.AXIS_Y)) > scrollMargin ){
							if (lastY - event.getAxisValue(MotionEvent.AXIS_Y) > 0){
								fab.hide();
							} else {
								fab.show();
							}
							lastY = event.getAxisValue(MotionEvent.AXIS_Y);
						}
						break;
					case android.view.MotionEvent.ACTION_UP:
						lastY = 0;
					}
					// Returning false leaves scrolling and item clicks to the list itself.
					return false;
				}
			});
		}

		setHasOptionsMenu(true);
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		if(mTwoPane){
			Bundle extras = new Bundle();
			// The click position indexes mSubWorkouts directly, which relies on the adapter
			// showing that same list in the same order.
			extras.putLong("workout.id", mSubWorkouts.get(position).getId());
			extras.putBoolean("two.pane", mTwoPane);
			Fragment frg = new WorkoutDetailFragment();
			frg.setArguments(extras);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.workouts_add_container, frg).commit();
			// The fab comes back so the user can reopen the selection list in place of the detail.
			fab.setVisibility(View.VISIBLE);
		} else {
			Intent intent = new Intent(getActivity(), WorkoutDetailActivity.class);
			intent.putExtra("workout.id", mSubWorkouts.get(position).getId());
			startActivity(intent);
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
        long[] workouts = new long[mSubWorkouts.size()];
		int i = 0;
		for (Workout workout : mSubWorkouts) {
			workouts[i++] = workout.getId();
		}
		outState.putLongArray(".workout.names", workouts);
	}

	/**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick
                        ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

	/**
	 * INVALID_POSITION unchecks the row that was checked before. Any other position checks that
	 * row.
	 */
	private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_extended_main, container, false);
		rootView = v;
		return v;
	}

	/**
	 * Initializes the list adapter.
	 */
	public void refreshList() {
		// An empty list is filled from the stored sub-workouts only once, when a workout was loaded.
		// Otherwise the list in memory, with its edits, is shown.
		if (mSubWorkouts == null || mSubWorkouts.size() == 0) {
			// A new workout has nothing stored to load, and a list already loaded once is not read
			// again.
			if (mWorkout == null || mSubWorkoutsLoaded) {
				mEmptyListView.setVisibility(View.VISIBLE);
				mSubWorkouts = new ArrayList<Workout>();
			} else {
				mSubWorkouts = DB.getSubWorkouts(getContext(), mWorkout.getId(), false);
				mSubWorkoutsLoaded = true;
				mEmptyListView.setVisibility(View.GONE);
			}
		} else {
			if (mSubWorkouts.size() > 0) {
				mEmptyListView.setVisibility(View.GONE);
			} else {
				mEmptyListView.setVisibility(View.VISIBLE);
			}
		}
		// The fragment is passed to the adapter as the receiver of itemChecked callbacks.
		mAdapter = new WorkoutAdapter(getActivity(), R.layout.list_item_workout_select, mSubWorkouts, this);

		mListView.setAdapter(mAdapter);
		// The list view is handed the same list instance as the adapter.
		mListView.setIntervals(mSubWorkouts);

		int total = 0;
		int kcal = 0;

		// Example: sub-workouts with totals 60 and 90 and kcal 10 and 15 show 150 through
		// Utils.formatTime and "25 kcal".
		for (Workout workout : mSubWorkouts) {
			total += workout.getTotal();
			kcal += workout.getKcal();
		}

		subWorkoutsNo.setText("" + mSubWorkouts.size());
		totalTime.setText(Utils.formatTime(total));
		kcalTextView.setText(kcal + " kcal");

	}

	private void addWorkouts() {
		// In two-pane mode the side container goes back to the selection list, and the fab is
		// hidden while that list is shown.
		if (mTwoPane){
			loadWorkoutFragment();
			fab.setVisibility(View.GONE);
		} else {
			Intent wInt = new Intent(getActivity(), AddWorkoutsListActivity.class);
			wInt.putExtra("selection_mode", true);
			startActivityForResult(wInt, REQ_ADD_WORKOUTS);
		}
	}

	private void loadWorkoutFragment() {
		Bundle extras = new Bundle();
		extras.putBoolean("selection_mode", true);
		Fragment frg = new WorkoutListFragment();
		frg.setArguments(extras);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.workouts_add_container, frg).commit();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Only successful results of this request are used. The ids come back as a
			// serializable list of Long.
			if (requestCode == REQ_ADD_WORKOUTS) {
				selectionDone((ArrayList<Long>) data.getSerializableExtra("workout.ids"));
				refreshList();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, after the views are found, so the screen reflects the current list.
		refreshList();
	}

	public void showDetails(long id) {
		Bundle extras = new Bundle();
		extras.putLong("workout.id", id);
		extras.putBoolean("two.pane", mTwoPane);
		Fragment frg = new WorkoutDetailFragment();
		frg.setArguments(extras);
		// Unlike a list click, this places the detail in workout_detail_container.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.workout_detail_container, frg).commit();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is rebuilt through supportInvalidateOptionsMenu whenever the checked count
		// changes. Any checked item swaps in the context actions.
		if (workoutsChecked > 0){
			inflater.inflate(R.menu.context_menu_extended, menu);
		} else {
			inflater.inflate(R.menu.workout_extended, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_go:
			// For a new workout, saveWorkout sets the id that is passed on here.
			if (saveWorkout()) {
				Intent intent = new Intent(getActivity(), ExerciseActivity.class);
				intent.putExtra("workout.id", mWorkout.getId());
				startActivity(intent);
				getActivity().finish();
			}
			break;
		case R.id.action_ok:
			if (saveWorkout()) {
				getActivity().finish();
			}
			break;
		case R.id.action_copy:
			showCopyDialog();
			break;
		case R.id.action_delete:
			deleteSelected();
			break;
		case R.id.action_check_all:
			checkAll();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void checkAll() {
		int workoutsChecked = 0;
		for (Workout workout : mSubWorkouts) {
			if (workout.isSelected()){
				workoutsChecked++;
			}
		}
		// Toggles: if every item is selected, all are cleared and the count reset. Otherwise all
		// are selected. An empty list takes the clearing branch, since 0 equals 0.
		if (workoutsChecked == mSubWorkouts.size()){
			for (Workout workout : mSubWorkouts) {
				workout.setIsSelected(false);
			}
			
			this.workoutsChecked = 0;
		} else {
			for (Workout workout : mSubWorkouts) {
				workout.setIsSelected(true);
			}
		}
		refreshList();
		getActivity().supportInvalidateOptionsMenu();
	}

	
	private void showCopyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.action_copy_intervals);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_copy_intervals, null);
		builder.setView(view);
		final EditText howManyEditText = (EditText) view.findViewById(R.id.e_howmany);
		final CheckBox atEnd = (CheckBox)view.findViewById(R.id.ch_at_end);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					// Input that is not an integer throws, the exception is dropped, and nothing
					// is copied.
					int how_many = Integer.parseInt(howManyEditText.getText().toString());
					copySelected(how_many, atEnd.isChecked());
				} catch (Exception e) {
				}
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	private boolean saveWorkout() {
		boolean ok = true;
		boolean newWorkout = false;
		if (mWorkout == null) {
			mWorkout = new Workout();
			newWorkout = true;
		}
		// The list is read back from the adapter rather than from the field.
		mSubWorkouts = mAdapter.getWorkouts();
		// An empty list shows a message and returns false, so the callers neither finish nor start
		// the exercise.
		if (mSubWorkouts == null || mSubWorkouts.size() == 0) {
			Snackbar.make(rootView, R.string.time_is_zero, Snackbar.LENGTH_LONG).show();
			ok = false;
		} else {
			String workoutName = name.getText().toString();
			// A blank name falls back to the default new-workout string.
			if (workoutName == null || workoutName.equals("")) {
				workoutName = getString(R.string.new_workout);
			}
			mWorkout.setIsExtended(true);
			mWorkout.setName(workoutName);
			mWorkout.setLastUsed(System.currentTimeMillis());
			// Rounds equal the number of sub-workouts, so a list of 5 gives 5 rounds.
			mWorkout.setRounds(mSubWorkouts.size());

			int total = 0;
			int kcal = 0;
			int rest = 0;
			int workoutTime = 0;

			for (Workout workout : mSubWorkouts) {
				total += workout.getTotal();
				kcal += workout.getKcal();
				rest += workout.getRestTime();
				workoutTime += workout.getWorkoutTime();
			}
			mWorkout.setTotal(total);
			mWorkout.setKcal(kcal);
			mWorkout.setRestTime(rest);
			mWorkout.setWorkoutTime(workoutTime);

			// The id returned by the insert is kept, so later saves and action_go refer to the
			// stored row.
			if (newWorkout) {
				long workoutId = DB.insertExtendedWorkout(getContext(), mWorkout, mSubWorkouts);
				mWorkout.setId(workoutId);
			} else {
				DB.updateExtendedWorkout(getContext(), mWorkout, mSubWorkouts);
			}
		}
		return ok;
	}

	/**
	 * Appends the workouts in the order given. A repeated id adds the same workout twice.
	 */
	public void selectionDone(ArrayList<Long> workoutIds) {
		if (mSubWorkouts == null) {
			mSubWorkouts = new ArrayList<Workout>();
		}
		for (long id : workoutIds) {
			mSubWorkouts.add(DB.getWorkout(getContext(), id));
		}
		refreshList();
	}

	public void deleteWorkout(Workout workout) {
		// Removes the first element equal to the given workout.
		mSubWorkouts.remove(workout);
		refreshList();
	}

	/**
	 * Checked count last reported by the adapter. The menu reads it to pick its layout.
	 */
	int workoutsChecked = 0;
	@Override
	public void itemChecked(int count) {
		workoutsChecked = count;
		getActivity().supportInvalidateOptionsMenu();
	}

	private void deleteSelected() {
		ArrayList<Workout> workouts = new ArrayList<Workout>();
		// Keeps only unselected items, in their original order.
		for (Workout workout : mSubWorkouts) {
			if (!workout.isSelected()){
				workouts.add(workout);
			}
		}
		mSubWorkouts = workouts;
		workoutsChecked = 0;
		getActivity().supportInvalidateOptionsMenu();
		refreshList();
	}

	/**
	 * Clears each selection and adds how_much copies of every selected item. Example: A selected,
	 * B not, how_much 2. In place this gives A, A', A', B. At the end it gives A, B, A', A'. With
	 * zero or a negative count, nothing is copied.
	 */
	private void copySelected(int how_much, boolean atTheEnd) {
		ArrayList<Workout> workouts = new ArrayList<Workout>();
		ArrayList<Workout> auxWorkouts = new ArrayList<Workout>();
		
		for (Workout workout : mSubWorkouts) {
			boolean selected = workout.isSelected();
			workout.setIsSelected(false);
			workouts.add(workout);
			if (selected){
				for (int i = 0; i < how_much; i++) {
					if (atTheEnd){
						auxWorkouts.add(Workout.copyWorkout(workout));
					} else {
						workouts.add(Workout.copyWorkout(workout));
					}
				}
			}
		}
		workouts.addAll(auxWorkouts);
		mSubWorkouts = workouts;
		workoutsChecked = 0;
		getActivity().supportInvalidateOptionsMenu();
		refreshList();
	}

}
