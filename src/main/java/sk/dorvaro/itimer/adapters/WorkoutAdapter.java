/*
 * Shows workouts as list rows, optionally with a selection checkbox when the row layout contains
 * ch_select, and keeps a running count of selected workouts that is reported through ItemChecked.
 * The constructor records each workout's starting position in mIdMap, which getItemId returns as a
 * stable id, and counts the workouts already selected. getView binds a reused row, and sortBy
 * reorders the shared list in place and stores the order code under "timer.order.by". The checkbox
 * listener and getView share countChecked and each workout's selected flag, and the order in which
 * the row's tag and checked state are set keeps the count correct.
 */
package sk.dorvaro.itimer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.comparators.TrainingComparators;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.objects.Workout;

public class WorkoutAdapter extends ArrayAdapter<Workout> {
	/**
	 * Starts with the number selected when the adapter is built and changes only when a user
	 * toggles a checkbox.
	 */
	private int countChecked = 0;
	private List<Workout> workouts;
	private ItemChecked itemCheckedListener;
	private LayoutInflater mInflater;
	private Context context;
	private int rowLayout;
	
	public static final int NAME_ASC = 0;
	public static final int NAME_DESC = 1;
	public static final int TOTAL_ASC = 2;
	public static final int TOTAL_DESC = 3;
	public static final int KCAL_ASC = 4;
	public static final int KCAL_DESC = 5;
	public static final int LAST_USED_ASC = 6;
	public static final int LAST_USED_DESC = 7;
	
	final int INVALID_ID = -1;

    /**
     * Maps each workout to its index in the original list; equal workouts share a key, so a later
     * index overwrites an earlier one.
     */
    HashMap<Workout, Integer> mIdMap = new HashMap<Workout, Integer>();
	
	/**
	 * Receives the new total of selected workouts after each user toggle.
	 */
	public interface ItemChecked {
		void itemChecked(int checked);
	}
	
	public WorkoutAdapter(Context context, int textViewResourceId, List<Workout> objects, ItemChecked itemChecked) {
		super(context, textViewResourceId, objects);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		workouts = objects;
		rowLayout = textViewResourceId;
		itemCheckedListener = itemChecked;
		
		 // Indexes are taken before any sorting, so a workout keeps the same id when the list is
		 // reordered.
		 for (int i = 0; i < objects.size(); ++i) {
	            mIdMap.put(objects.get(i), i);
	            // The listener skips rows that only show their stored state, so those count here.
	            if (objects.get(i).isSelected()) countChecked++;
	     }
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Workout workout = workouts.get(position);
        
        if (convertView == null) {
            convertView = mInflater.inflate(rowLayout, null);
            holder = new ViewHolder();
            
            holder.name = (TextView) convertView.findViewById(R.id.t_name);
            holder.kcal = (TextView) convertView.findViewById(R.id.t_kcal);
            holder.total = (TextView) convertView.findViewById(R.id.t_total);
            holder.extended = (ImageView) convertView.findViewById(R.id.i_extended);
            holder.irounds = (ImageView) convertView.findViewById(R.id.i_rounds);
            holder.workoutTime = (TextView) convertView.findViewById(R.id.t_workout_time);
            holder.restTime = (TextView) convertView.findViewById(R.id.t_rest_time);
            holder.rounds = (TextView) convertView.findViewById(R.id.t_rounds);

            // Only layouts that include the checkbox get selection handling; otherwise
            // holder.selected stays null and every later checkbox step is skipped.
            if (convertView.findViewById(R.id.ch_select) != null) {
            	holder.selected = (CheckBox) convertView.findViewById(R.id.ch_select);
            	holder.selected.setTag(workout);
            	final ViewHolder listenerHolder = holder;
            	
            	holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        			@Override
        			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        				// The workout is read from the tag when the event fires rather than
        				// captured, because the same row view is rebound to other positions.
        				Workout workout = (Workout) listenerHolder.selected.getTag();
        				// The setChecked call in getView fires this listener too; because the flag
        				// already matches at that point, it returns here and only real user
        				// toggles change the count. For example, rebinding a selected workout
        				// calls setChecked(true), and true == true returns at once.
        				if (workout.isSelected() == isChecked) return;
        				workout.setIsSelected(buttonView.isChecked());
        				if (buttonView.isChecked()) {
        					countChecked++;
        				}else {
        					countChecked--;
        				}
        				if (itemCheckedListener != null) {
        					itemCheckedListener.itemChecked(countChecked);
        				}
        			}
        		});
            	
            	holder.selected.setTag(workouts.get(position));
            }else {
            	holder.selected = null;
            }
         
            convertView.setTag(holder);            
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder.selected != null) {
            	// The tag is moved to the new workout before setChecked below, so any listener
            	// call made while rebinding sees the right workout.
            	holder.selected.setTag(workouts.get(position));
            }
        }
        
        
        //setup view content
        holder.name.setText(workout.getName());
        holder.kcal.setText(workout.getKcalsAsString());
        holder.total.setText(workout.getTotalAsString());
        holder.workoutTime.setText(workout.getWorkoutTimeAsString());
        holder.restTime.setText(workout.getRestTimeAsString());
        // Repeats count extra passes, so 8 rounds with 2 repeats shows "8 x 3", while 0 repeats
        // shows just "8".
        holder.rounds.setText(workout.getRounds() + (workout.getRepeats() > 0 ? " x " + (workout.getRepeats() + 1) : "" ));

        if (workout.isExtended()) {
        	holder.extended.setVisibility(View.VISIBLE);
        	holder.irounds.setImageResource(R.drawable.icon_list);
        }else {
        	// INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not
        	// they are extended.
        	holder.extended.setVisibility(View.INVISIBLE);
        	holder.irounds.setImageResource(R.drawable.icon_rounds);
        }
        
        if (holder.selected != null) {
        	holder.selected.setChecked(workout.isSelected());
        }

        return convertView;
	}
		
	static class ViewHolder {
        TextView name;
        TextView kcal;
        TextView total;
        ImageView extended;
        ImageView irounds;
        TextView workoutTime;
        TextView restTime;
        TextView rounds;
        CheckBox selected;
    }
	
	public void remove(int position) {
		this.workouts.remove(position);
		notifyDataSetChanged();
	}
	
	public void sortBy(int sortBy) {
		switch (sortBy) {
			case NAME_ASC:
				Collections.sort(workouts, new TrainingComparators.ByNameAsc());
			break;
			case NAME_DESC:
				Collections.sort(workouts, new TrainingComparators.ByNameDesc());
			break;
			case TOTAL_ASC:
				Collections.sort(workouts, new TrainingComparators.ByTotalAsc());
			break;
			case TOTAL_DESC:
				Collections.sort(workouts, new TrainingComparators.ByTotalDesc());
			break;
			case KCAL_ASC:
				Collections.sort(workouts, new TrainingComparators.ByKcalAsc());
			break;
			case KCAL_DESC:
				Collections.sort(workouts, new TrainingComparators.ByKcalDesc());
			break;
			case LAST_USED_ASC:
				Collections.sort(workouts, new TrainingComparators.ByLastUsedAsc());
			break;
			case LAST_USED_DESC:
				Collections.sort(workouts, new TrainingComparators.ByLastUsedDesc());
			break;
		}
		
		Prefs.setPreference(context, "timer.order.by", sortBy);
		
		notifyDataSetChanged();
	}

	@Override
    public int getCount() {
        // A null list is reported as an empty one.
        return workouts == null ? 0 : workouts.size();
    }

	@Override
    public long getItemId(int position) {
        // Positions outside the range are answered with INVALID_ID (-1) instead of a lookup.
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        Workout item = getItem(position);
        // The id comes from the workout's starting index, not from its current position.
        return mIdMap.get(item);
    }
	
	@Override
    public boolean hasStableIds() {
        return true;
    }
	
	public ArrayList<Workout> getWorkouts() {
		// The cast assumes the list passed to the constructor was an ArrayList; the live list
		// itself is returned, so changes made through it show up in the adapter.
		return (ArrayList<Workout>) workouts;
	}
}
