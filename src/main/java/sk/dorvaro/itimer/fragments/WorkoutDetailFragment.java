/*
 * Shows one stored workout, looked up by the id in the fragment arguments, as a detail screen:
 * summary times, rounds, calories and one row per interval, each of which can open a dialog that
 * lists its rounds. The workout is loaded in onCreate and then read by onCreateView, the dialogs,
 * sharing and editing. The options menu offers share and edit. Edit goes through the host
 * activity's EditListenerInterface. Share may first need a storage permission, and it resumes from
 * onRequestPermissionsResult.
 */
package sk.dorvaro.itimer.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import sk.dorvaro.itimer.ExerciseActivity;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Constants;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Interval;
import sk.dorvaro.itimer.objects.IntervalName;
import sk.dorvaro.itimer.objects.Workout;

/**
 * A fragment representing a single Workout detail screen.
 */
public class WorkoutDetailFragment extends Fragment {

    /**
     * Loaded once in onCreate. It stays null when the arguments carry no "workout.id", and the
     * view then shows only the bare layout.
     */
    private Workout mWorkout;
    /**
     * Set in onAttach, which throws unless the host activity implements the interface, so the edit
     * action can call it directly.
     */
    private EditListenerInterface editorActivity;

    public WorkoutDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so the workout is already loaded when the views are filled.
        if (getArguments() != null && getArguments().containsKey("workout.id")) {
            mWorkout = DB.getWorkout(getContext(), getArguments().getLong("workout.id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_workout_detail, container, false);

        // When "two.pane" is false, the floating button and the name label are hidden, and the
        // name appears only in the activity's toolbar through setTitle. When the key is absent,
        // neither branch runs and the layout's own visibility is kept.
        if(getArguments() != null && getArguments().containsKey("two.pane")) {
            if (!getArguments().getBoolean("two.pane")) {
                rootView.findViewById(R.id.fab_go).setVisibility(View.GONE);
                rootView.findViewById(R.id.t_name).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.fab_go).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.fab_go).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent exercise = new Intent(getActivity(), ExerciseActivity.class);
                        // Passes the id under the same "workout.id" key that this fragment reads
                        // from its own arguments.
                        exercise.putExtra("workout.id", mWorkout.getId());
                        startActivity(exercise);
                    }
                });
            }
        }

        if(mWorkout != null) {
            ((TextView)rootView.findViewById(R.id.t_name)).setText(mWorkout.getName());
            ((TextView) rootView.findViewById(R.id.t_total)).setText(Utils.formatTime(mWorkout.getTotal()));
            ((TextView) rootView.findViewById(R.id.t_workout)).setText(Utils.formatTime(mWorkout.getWorkoutTime()));
            ((TextView) rootView.findViewById(R.id.t_rest)).setText(Utils.formatTime(mWorkout.getRestTime()));
            ((TextView) rootView.findViewById(R.id.t_rounds)).setText(mWorkout.getRounds() + "");
            // A repeat count of zero or less hides the label with INVISIBLE rather than GONE, so
            // its space in the layout is kept.
            if (mWorkout.getRepeats() > 0) {
                ((TextView) rootView.findViewById(R.id.t_repeats)).setText(getString(R.string.repeats) + ": " + mWorkout.getRepeats());
            } else {
                rootView.findViewById(R.id.t_repeats).setVisibility(View.INVISIBLE);
            }
            ((TextView) rootView.findViewById(R.id.t_kcal)).setText(mWorkout.getKcal() + " kcal");

            // The checkbox is shown only when the flag is set, so setChecked here always receives
            // true.
            if(mWorkout.isDisableLastInterval()) {
                ((CheckBox) rootView.findViewById(R.id.ch_disable_last_rest)).setChecked(mWorkout.isDisableLastInterval());
            } else {
                rootView.findViewById(R.id.ch_disable_last_rest).setVisibility(View.GONE);
            }

            prepareIntervalsDetails(rootView);
        }
        // The menu is enabled even when no workout was loaded.
        setHasOptionsMenu(true);
        setTitle();

        return rootView;
    }

    private void setTitle() {
        // Looks in the activity's view tree, not the fragment's. The null check covers layouts
        // that have no collapsing toolbar.
        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) getActivity().findViewById(R.id.toolbar_layout);
        if (appBarLayout != null && mWorkout != null) {
            appBarLayout.setTitle(mWorkout.getName());
        }
    }

    private void prepareIntervalsDetails(final View rootView) {
        if (mWorkout.getIntervals() != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (final Interval interval : mWorkout.getIntervals()) {
                // Inflated without a parent and appended to the placeholder at the end of the
                // loop, giving one row per interval in list order.
                View intervalDetail = inflater.inflate(R.layout.include_interval_detail, null);
                ((TextView) intervalDetail.findViewById(R.id.t_time)).setText(Utils.formatTime(interval.getTotalTime()));
                ((TextView) intervalDetail.findViewById(R.id.t_name)).setText(interval.getGeneralName());
                // Interval types 0 and 3 have no detail dialog
                if (interval.getIntervalType() != Interval.TYPE_PREPARATION && interval.getIntervalType() != Interval.TYPE_COOLDOWN) {
                    intervalDetail.findViewById(R.id.i_details).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showIntervalDetail(interval);
                        }
                    });
                } else {
                    intervalDetail.findViewById(R.id.i_details).setVisibility(View.INVISIBLE);
                }
                ((LinearLayout) rootView.findViewById(R.id.placeholder)).addView(intervalDetail);
            }
        }
    }

    private void showIntervalDetail(Interval interval) {
        ArrayList<IntervalName> names = interval.getNames();
        // Zero-based index of the current name. It drives both the time offset and the displayed
        // number.
        int round = 0;

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.include_interval_detail_content, null);
        LinearLayout container = (LinearLayout) dialogView.findViewById(R.id.container);
        for (IntervalName name : names) {
            // Each round changes the base time by the per-round difference, clamped at zero.
            // Example: a total of 60 with a difference of -20 gives 60, 40, 20, 0, and then 0
            // again instead of -20.
            int time = interval.getTotalTime() + interval.getDifferencePerRound() * round;
            if(time < 0) {
                time = 0;
            }
            // Skip the last interval of type 2 when the workout disables it
            if (!(round == names.size()-1 && mWorkout.isDisableLastInterval() && Interval.TYPE_REST == interval.getIntervalType())) {
                // Digits are stripped and the localized word for workout is appended, so a name
                // like "Squats2" searches for "Squats" plus that word.
                String nameToSearch = name.getName().replaceAll("\\d", "");
                nameToSearch = nameToSearch + " " + getString(R.string.workout);

                StringBuilder builder = new StringBuilder();
                // Each line reads as the round number padded to two places, the time in brackets,
                // then a web search link. The query is URI-encoded and then HTML-escaped for the
                // href attribute, and the name is escaped so that Html.fromHtml shows it as
                // literal text.
                builder.append(Utils.formatTwoPlaces(round + 1))
                        .append(". [").append(Utils.formatTime(time)).append("] ")
                        .append("<a href='https://www.google.com/search?q=" + TextUtils.htmlEncode(Uri.encode(nameToSearch)) + "'>"
                                + TextUtils.htmlEncode(name.getName()) + "</a>");

                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.include_dialog_textview, null);
                // Without LinkMovementMethod, the anchors from Html.fromHtml would render but not
                // respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(Html.fromHtml(builder.toString()));
                container.addView(textView);
            }
            // Incremented for skipped entries too, so the times stay aligned with each name's
            // position.
            round++;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(interval.getGeneralName())
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.workout_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                share();
                break;
            case R.id.action_edit:
                editorActivity.editWorkout(mWorkout.getId());
                break;
        }

        // Handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    private void share() {
        // From API 23 onward, write access must be granted at runtime. If it is missing, the
        // request is made and sharing stops here, then resumes in onRequestPermissionsResult once
        // the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constants.REQUEST_CODE_ASK_PERMISSION_WRITE_SD);
                return;
            }
        }
        mWorkout.share(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof EditListenerInterface) {
            editorActivity = (EditListenerInterface)context;
        } else {
            throw new IllegalArgumentException("Parent activity must implement EditListenerInterface!");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_ASK_PERMISSION_WRITE_SD:
                // An empty result array, which is what a cancelled request returns, is treated the
                // same as a denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    share();
                } else {
                    Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Implemented by the host activity. It receives the shown workout's id when the edit menu item
     * is chosen.
     */
    public interface EditListenerInterface {
        void editWorkout(long id);
    }
}
