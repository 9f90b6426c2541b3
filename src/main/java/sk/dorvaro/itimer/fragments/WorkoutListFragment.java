/*
 * Shows the stored workouts as a list, loaded from DB with a type filter from Prefs and sorted by
 * the saved order. Taps open a detail or extended-workout screen, or, when the layout has a detail
 * container, swap fragments into it. A "selection_mode" argument turns the list into a picker: the
 * floating button then hands the checked ids to a host that implements NotifySelectionInterface. A
 * long press starts an action mode whose copy, delete and share actions act on idLongClicked.
 * refreshList rebuilds the adapter on every onStart and after each change; the static fields are
 * shared by every instance of the fragment.
 */
package sk.dorvaro.itimer.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import sk.dorvaro.itimer.ExtendedWorkoutActivity;
import sk.dorvaro.itimer.HelpActivity;
import sk.dorvaro.itimer.ImportActivity;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.WorkoutAddActivity;
import sk.dorvaro.itimer.WorkoutDetailActivity;
import sk.dorvaro.itimer.adapters.WorkoutAdapter;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.database.DBObsolete;
import sk.dorvaro.itimer.helper.Constants;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.objects.Award;
import sk.dorvaro.itimer.objects.Statistic;
import sk.dorvaro.itimer.objects.Workout;

/**
 * A list fragment representing a list of Workouts. This fragment also supports tablet devices by
 * allowing list items to be given an 'activated' state upon selection. This helps indicate which
 * item is currently being viewed in a {@link WorkoutDetailFragment}.
 */
public class WorkoutListFragment extends ListFragment {

    /**
     * Bundle key under which the checked row position is saved and restored across recreation.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private static final String UPLOAD_TAG = "download.tag";
    /**
     * Y coordinate where the floating button was last shown or hidden; reset to 0 on each
     * ACTION_UP, so the next gesture starts from 0.
     */
    private static float lastY;
    /**
     * Request code for the add-workout screen; onActivityResult refreshes only for this code.
     */
    private static final int REQ_NEW_WORKOUT = 100;
    /**
     * Static, so one flag serves every instance; onViewCreated sets it from the arguments, and
     * returnSelected and onDestroy clear it. refreshList reads it to pick the filter and the row
     * layout.
     */
    private static boolean isInSelectMode = false;
    /**
     * First visible row, saved in onStop and restored by refreshList, so the scroll position
     * survives the fragment being stopped and rebuilt.
     */
    private static int lastPositionInList = 0;
    private RequestQueue uploadQueue;
    private View mListView;
    /**
     * Holds INVALID_POSITION until a row is activated, in which case nothing is saved in
     * onSaveInstanceState.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private ArrayList<Workout> workouts;
    private View mEmptyListView;
    private WorkoutAdapter mAdapter;
    /**
     * True only when the inflated layout contains workout_detail_container.
     */
    private boolean mTwoPane;
    /**
     * Id of the last long-pressed workout; the action-mode items and the permission result both
     * read it, so it must stay set until sharing can go ahead.
     */
    private long idLongClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the checked row saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
            }
        }
        // Only the presence of the "selection_mode" key matters; its value is never read.
        if (getArguments() != null) {
            if (getArguments().containsKey("selection_mode")) {
                isInSelectMode = true;
            } else {
                isInSelectMode = false;
            }
        } else {
            isInSelectMode = false;
        }
        // A detail container in the layout means two-pane mode; while picking, the container is
        // hidden so only the list shows.
        if (view.findViewById(R.id.workout_detail_container) != null) {
            mTwoPane = true;
            if (isInSelectMode) {
                view.findViewById(R.id.workout_detail_container).setVisibility(View.GONE);
            }
        }
        // The button has two roles: return the picked ids in select mode, otherwise add a workout.
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_list);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInSelectMode) {
                    returnSelected();
                } else {
                    addNewWorkout();
                }
            }
        });
        if (isInSelectMode) {
            ((FloatingActionButton) view.findViewById(R.id.fab_list)).setImageResource(R.drawable.ic_add_new);
        }
        // Single-choice activation is used only outside select mode, where rows carry their own
        // selected flag instead.
        if (!isInSelectMode) {
            setActivateOnItemClick(true);
        }
        mEmptyListView = view.findViewById(R.id.t_empty_list);
        mListView = view.findViewById(android.R.id.list);
        // Hides the button while the finger moves up and shows it while it moves down, but only
        // after it has travelled more than scroll_margin from lastY. Example with a margin of 20:
        // lastY 500, move to 470, the gap of 30 exceeds 20 and 500 − 470 is positive, so the
        // button hides and lastY becomes 470.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            final int scrollMargin = getResources().getInteger(R.integer.scroll_margin);

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Axis 1 is MotionEvent.AXIS_Y, the vertical position of the pointer.
                        if (Math.abs(lastY - motionEvent.getAxisValue(1)) > scrollMargin) {
                            if (lastY - motionEvent.getAxisValue(1) > 0) {
                                fab.hide();
                            } else {
                                fab.show();
                            }
                            lastY = motionEvent.getAxisValue(1);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        lastY = 0;
                }
               // Returning false leaves the event to the ListView, so scrolling and item clicks
               // still work.
               return false;
            }
        });
        ((ListView) mListView).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // While an action mode is already open, a second long press is left unconsumed and
                // starts nothing.
                if (mActionMode != null) {
                    return false;
                }
                mActionMode = getActivity().startActionMode(mActionModeCallback);
                view.setSelected(true);
                // The id is taken from the adapter at the pressed position, not from the
                // long-click id parameter.
                idLongClicked = mAdapter.getItem(i).getId();
                return true;
            }
        });
        setHasOptionsMenu(true);
    }

    /**
     * Walks every adapter row, in adapter order, and collects the ids of the rows flagged as
     * selected, clearing each flag as it goes so a later picker starts empty. With nothing picked,
     * the host still gets an empty list. The host is called only if it implements
     * NotifySelectionInterface.
     */
    private void returnSelected() {
        int count = mAdapter.getCount();
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (mAdapter.getItem(i).isSelected()) {
                ids.add(mAdapter.getItem(i).getId());
                mAdapter.getItem(i).setIsSelected(false);
            }
        }
        mAdapter.notifyDataSetInvalidated();
        if (selectionNotify != null) {
            selectionNotify.selectionDone(ids);
        }
        // Leaves select mode here; the next refreshList then uses the configured filter again.
        isInSelectMode = false;
    }

    /**
     * Set only when the attached activity implements the interface, otherwise it stays null.
     */
    private NotifySelectionInterface selectionNotify;

    /**
     * Callback through which a host receives the ids picked in select mode.
     */
    public interface NotifySelectionInterface {
        void selectionDone(ArrayList<Long> workouts);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof NotifySelectionInterface) {
            this.selectionNotify = (NotifySelectionInterface) activity;
        }
        // The activity title is reset on every attach.
        getActivity().setTitle(R.string.title_workouts);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Clicks are ignored only when the layout is two-pane and select mode is on together; a
        // single-pane picker still opens screens on click.
        if (!mTwoPane || !isInSelectMode) {
            if (mTwoPane) {
                // Extended workouts always open ExtendedWorkoutActivity, even in two-pane mode;
                // only simple ones replace the detail container. The row is looked up by position
                // in the workouts list.
                if (workouts.get(position).isExtended()) {
                    Intent extendedIntent = new Intent(getActivity(), ExtendedWorkoutActivity.class);
                    extendedIntent.putExtra("workout.id", workouts.get(position).getId());
                    startActivity(extendedIntent);
                } else {
                    Bundle arguments = new Bundle();
                    arguments.putLong("workout.id", workouts.get(position).getId());
                    arguments.putBoolean("two.pane", mTwoPane);
                    WorkoutDetailFragment fragment = new WorkoutDetailFragment();
                    fragment.setArguments(arguments);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.workout_detail_container, fragment)
                            .commit();
                }
            } else {
                if (workouts.get(position).isExtended()) {
                    Intent extendedIntent = new Intent(getActivity(), ExtendedWorkoutActivity.class);
                    extendedIntent.putExtra("workout.id", workouts.get(position).getId());
                    startActivity(extendedIntent);
                } else {
                    Intent detailIntent = new Intent(getActivity(), WorkoutDetailActivity.class);
                    detailIntent.putExtra("workout.id", workouts.get(position).getId());
                    startActivity(detailIntent);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the position only when a row is activated, matching the containsKey check on
        // restore.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Single choice lets one row at a time show the activated state; NONE turns that off.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        // INVALID_POSITION unchecks the row that was activated before; any other value checks the
        // new row, which in single-choice mode replaces the old one.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_workout_list, container, false);
        return rootView;
    }

    public void refreshList() {
        // Select mode forces TYPE_SIMPLE, so only simple workouts can be picked; otherwise the
        // user's filter from Prefs applies.
        workouts = DB.getWorkouts(getContext(), false,
                        (isInSelectMode) ? Constants.TYPE_SIMPLE : Prefs.getWorkoutsFilter(getContext()));
        // A null or empty result shows the empty-list view and is replaced by an empty list, so
        // the adapter never gets null.
        if (workouts != null && workouts.size() != 0) {
            mEmptyListView.setVisibility(View.GONE);
        } else {
            mEmptyListView.setVisibility(View.VISIBLE);
            workouts = new ArrayList<>();
            // On first run with nothing to show, it imports the default workouts and migrates old
            // data. The flag is cleared before the recursive call, so the recursion goes only one
            // level deep even if the import adds nothing.
            if (Prefs.isFirstRun(getActivity())) {
                startImportActivity();
                Prefs.setFirstRun(getActivity(),false);
                refreshList();
            }
        }
        // A new adapter is built on each refresh, with the row layout chosen by mode; the stored
        // order is then applied to it.
        mAdapter = new WorkoutAdapter(getActivity(),
                (isInSelectMode) ? R.layout.list_item_workout_select : R.layout.list_item_workout, workouts, null);
        ((AdapterView) mListView).setAdapter(mAdapter);
        mAdapter.sortBy(Prefs.getTrainingsOrder(getActivity()));
        try {
            // Scrolls back to the row saved in onStop; any exception here is swallowed, so a
            // failed restore leaves the list where it is.
            getListView().setSelection(lastPositionInList);
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Starts no activity: it calls ImportActivity's static default import, then copies simple
     * workouts, extended workouts, awards and statistics from DBObsolete into DB, in that order.
     */
    private void startImportActivity() {
        ImportActivity.importDefaultWorkouts(getActivity());

        ArrayList<Workout> oldSimpleWorkouts = DBObsolete.getTrainings(getContext());
        DB.insertWorkouts(getContext(), oldSimpleWorkouts);

        ArrayList<Workout> oldExtendedWorkouts = DBObsolete.getExtendeds(getContext());
        DB.insertExtendedWorkouts(getContext(), oldExtendedWorkouts);

        ArrayList<Award> oldAwards = DBObsolete.getAwards(getContext());
        DB.insertAwards(getContext(), oldAwards);

        ArrayList<Statistic> oldStats = DBObsolete.getStats(getContext());
        DB.insertStatistics(getContext(), oldStats);
    }

    private void addNewWorkout() {
        // In two-pane mode an add fragment with no arguments fills the detail container; otherwise
        // the add screen is launched for a result with -1 as its workout id.
        if (mTwoPane) {
            final WorkoutAddFragment fragment = new WorkoutAddFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.workout_detail_container, fragment)
                    .commit();
        } else {
            Intent addWorkout = new Intent(getActivity(), WorkoutAddActivity.class);
            addWorkout.putExtra("workout.id", -1L);
            startActivityForResult(addWorkout, REQ_NEW_WORKOUT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the add screen triggers a refresh.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_NEW_WORKOUT) {
                refreshList();
            }
        }
    }

    /**
     * The list is reloaded each time the fragment starts, so edits made on other screens appear.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshList();
    }

    /**
     * Non-null only while the contextual action bar is showing; onDestroyActionMode clears it,
     * which lets the next long press open a new one.
     */
    ActionMode mActionMode;
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_menu_workouts, menu);
            // Returning true lets the action mode start with the inflated menu.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False means the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Every action uses idLongClicked, set by the long press that opened this mode.
            switch (item.getItemId()) {
                case R.id.action_copy:
                    // Copy loads the workout, gives it the copy_of name and inserts it again; an
                    // extended workout is inserted together with its sub-workouts.
                    Workout workout = DB.getWorkout(getActivity(), idLongClicked);
                    workout.setName(getString(R.string.copy_of, workout.getName()));
                    if (workout.isExtended()) {
                        ArrayList<Workout> subWorkouts = DB.getSubWorkouts(getContext(), workout.getId(), false);
                        DB.insertExtendedWorkout(getContext(), workout, subWorkouts);
                    } else {
                        DB.insertWorkout(getContext(), workout);
                    }
                    refreshList();
                    break;
                case R.id.action_delete:
                    // A workout that extended workouts depend on gets a warning dialog instead of
                    // the plain confirmation; both delete the same way on OK.
                    if (DB.checkExtendedDependency(getContext(), idLongClicked)) {
                        showExtendedDependencyDialog(idLongClicked);
                    } else {
                        showDeleteTrainingDialog(idLongClicked);
                    }
                    break;
                case R.id.action_share:
                    shareTraining(idLongClicked);
                    break;
            }
            // The mode closes after any item, including ones not handled above.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
        }
    };

    /**
     * Uses the extended_dependency message; on OK it deletes exactly as showDeleteTrainingDialog
     * does and then refreshes the list.
     */
    private void showExtendedDependencyDialog(final long idLongClicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.action_delete);
        builder.setMessage(R.string.extended_dependency);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Workout workout = DB.getWorkout(getContext(), idLongClicked);
                workout.deleteFromDatabase(getContext());
                refreshList();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * Asks for confirmation, then loads the workout by id, deletes it and refreshes the list.
     */
    private void showDeleteTrainingDialog(final long idLongClicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.action_delete);
        builder.setMessage(R.string.delete_workout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Workout workout = DB.getWorkout(getContext(), idLongClicked);
                workout.deleteFromDatabase(getContext());
                refreshList();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    private void shareTraining(long idLongClicked) {
        // From Android 6 on, write-storage permission is checked at run time. If it is missing, it
        // is requested and sharing stops here; onRequestPermissionsResult calls this again with
        // idLongClicked once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constants.REQUEST_CODE_ASK_PERMISSION_WRITE_SD
                );
                return;
            }
        }
        Workout workout = DB.getWorkout(getContext(), idLongClicked);
        workout.share(getContext());
    }

    /**
     * Replaces the detail container with an add fragment for the given id, so the current layout
     * must contain workout_detail_container.
     */
    public void editWorkout(long workoutId) {
        Bundle arguments = new Bundle();
        arguments.putLong("workout.id", workoutId);
        WorkoutAddFragment fragment = new WorkoutAddFragment();
        fragment.setArguments(arguments);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.workout_detail_container, fragment)
                .commit();
    }

    /**
     * Opens the detail fragment for the given id in the detail container, the same way a simple
     * workout is opened on a two-pane click.
     */
    public void showDetails(long workoutId) {
        Bundle arguments = new Bundle();
        arguments.putLong("workout.id", workoutId);
        arguments.putBoolean("two.pane", mTwoPane);
        WorkoutDetailFragment fragment = new WorkoutDetailFragment();
        fragment.setArguments(arguments);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.workout_detail_container, fragment)
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static flag so a later instance does not start in select mode.
        isInSelectMode = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.workout_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of the super call is returned even for the items handled here.
        switch (item.getItemId()) {
            case R.id.action_sort:
                showSortDialog();
                break;
            case R.id.action_help:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.action_type:
                showTypeFilterDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pre-checks the radio button for the current filter; a stored value matching no case leaves
     * none checked.
     */
    private void showTypeFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View filterDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_workout_filter, null);
        final int filterType = Prefs.getWorkoutsFilter(getContext());
        // 0 = all, 1 = simple, 2 = extended
        switch (filterType) {
            case Constants.TYPE_ALL:
                ((RadioButton) filterDialogView.findViewById(R.id.rb_all)).setChecked(true);
                break;
            case Constants.TYPE_SIMPLE:
                ((RadioButton) filterDialogView.findViewById(R.id.rb_simple)).setChecked(true);
                break;
            case Constants.TYPE_EXTENDED:
                ((RadioButton) filterDialogView.findViewById(R.id.rb_extended)).setChecked(true);
                break;
        }
        builder.setView(filterDialogView)
                .setTitle(R.string.filter)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        RadioGroup group = (RadioGroup) filterDialogView.findViewById(R.id.filter_group);
                        int selected = group.getCheckedRadioButtonId();
                        View radioButton = group.findViewById(selected);
                        // The stored filter is the checked button's position within the group, so
                        // the order of the buttons in the layout must match the type constants. If
                        // no button is checked, the id is -1, findViewById finds nothing, and
                        // indexOfChild returns -1, which is then stored.
                        int idx = group.indexOfChild(radioButton);
                        Prefs.setWorkoutsFilter(getContext(), idx);
                        refreshList();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();

    }

    /**
     * Sort codes come in pairs: the even code is ascending and the next odd code descending, with
     * name 0/1, time 2/3, kcal 4/5 and last used 6/7. Example: kcal with the toggle off gives
     * sortBy(5). If no radio button is checked, no sort is applied.
     */
    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final View sortDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sort_trainings, null);
        setSortDefaults(sortDialogView);
        builder.setView(sortDialogView)
                // Add action buttons
                .setPositiveButton(R.string.sort, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        boolean asc = ((ToggleButton) sortDialogView.findViewById(R.id.switch_order)).isChecked();
                        // Even orders are ascending, the following odd ones descending
                        if (asc) {
                            if (((RadioButton) sortDialogView.findViewById(R.id.rb_name)).isChecked()) {
                                mAdapter.sortBy(0);
                            } else if (((RadioButton) sortDialogView.findViewById(R.id.rb_kcal)).isChecked()) {
                                mAdapter.sortBy(4);
                            } else if (((RadioButton) sortDialogView.findViewById(R.id.rb_time)).isChecked()) {
                                mAdapter.sortBy(2);
                            } else if (((RadioButton) sortDialogView.findViewById(R.id.rb_last_used)).isChecked()) {
                                mAdapter.sortBy(6);
                            }
                        } else {
                            if (((RadioButton) sortDialogView.findViewById(R.id.rb_name)).isChecked()) {
                                mAdapter.sortBy(1);
                            } else if (((RadioButton) sortDialogView.findViewById(R.id.rb_kcal)).isChecked()) {
                                mAdapter.sortBy(5);
                            } else if (((RadioButton) sortDialogView.findViewById(R.id.rb_time)).isChecked()) {
                                mAdapter.sortBy(3);
                            } else if (((RadioButton) sortDialogView.findViewById(R.id.rb_last_used)).isChecked()) {
                                mAdapter.sortBy(7);
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.title_sort);
        builder.create().show();
    }

    private void setSortDefaults(View sortDialogView) {
        // Reads the stored order to set up the dialog.
        int sort = Prefs.getTrainingsOrder(getActivity());
        // The parity of the code gives the direction; for example, 7 is odd, so the toggle is
        // unchecked and rb_last_used is checked.
        boolean asc = (sort % 2 == 0);
        if (asc) {
            ((ToggleButton) sortDialogView.findViewById(R.id.switch_order)).setChecked(true);
        } else {
            ((ToggleButton) sortDialogView.findViewById(R.id.switch_order)).setChecked(false);
        }
        switch (sort) {
            case 0:
            case 1:
                ((RadioButton) sortDialogView.findViewById(R.id.rb_name)).setChecked(true);
                break;
            case 2:
            case 3:
                ((RadioButton) sortDialogView.findViewById(R.id.rb_time)).setChecked(true);
                break;
            case 4:
            case 5:
                ((RadioButton) sortDialogView.findViewById(R.id.rb_kcal)).setChecked(true);
                break;
            case 6:
            case 7:
                ((RadioButton) sortDialogView.findViewById(R.id.rb_last_used)).setChecked(true);
                break;
            // A code outside 0–7 leaves every radio button unchecked.
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the first visible row for refreshList to restore.
        lastPositionInList = getListView().getFirstVisiblePosition();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_ASK_PERMISSION_WRITE_SD: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries sharing for the workout that was long-pressed before the permission
                    // prompt.
                    shareTraining(idLongClicked);
                } else {
                    Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
