/*
 * Shows recorded workout sessions as list rows and reorders them on request. getView fills each
 * reused row with the session name, formatted date, kcal, and total, work and rest times, and
 * shows the note line only when a note is present. sortBy sorts the list in place with the
 * comparator for one of twelve order codes, stores that code under "stats.order.by" and then
 * redraws; remove deletes by index and redraws. Because stats is the same list handed to the base
 * class, these in-place changes are what the adapter displays.
 */
package sk.dorvaro.itimer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.comparators.StatComparator;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Statistic;

public class StatisticsAdapter extends ArrayAdapter<Statistic> {

	private LayoutInflater mInflater;
	Context context;
	List<Statistic> stats;
	private int rowLayout;
	
	/**
	 * Order codes come in pairs per field, even for ascending and odd for descending, for example
	 * KCAL_ASC is 8 and KCAL_DESC is 9.
	 */
	public static final int NAME_ASC = 0;
	public static final int NAME_DESC = 1;
	public static final int TOTAL_ASC = 2;
	public static final int TOTAL_DESC = 3;
	public static final int WORKOUT_ASC = 4;
	public static final int WORKOUT_DESC = 5;
	public static final int REST_ASC = 6;
	public static final int REST_DESC = 7;
	public static final int KCAL_ASC = 8;
	public static final int KCAL_DESC = 9;
	public static final int DATE_ASC = 10;
	public static final int DATE_DESC = 11;
	
	public StatisticsAdapter(Context context, int textViewResourceId, List<Statistic> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.stats = objects;
		rowLayout = textViewResourceId;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(rowLayout, null);
            holder = new ViewHolder();
            
            holder.name = (TextView) convertView.findViewById(R.id.t_name);
            holder.when = (TextView) convertView.findViewById(R.id.t_when);
            holder.kcal = (TextView) convertView.findViewById(R.id.t_kcal);
            holder.total = (TextView) convertView.findViewById(R.id.t_total);
            holder.work = (TextView) convertView.findViewById(R.id.t_work);
            holder.rest = (TextView) convertView.findViewById(R.id.t_rest);
            holder.text = (TextView) convertView.findViewById(R.id.t_text);
         
            convertView.setTag(holder);            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //setup view content
        
        holder.name.setText(stats.get(position).getWorkoutName());
        holder.when.setText(Utils.getFormattedDate(stats.get(position).getWhen()));
        // Concatenating with an empty string makes the number text, so it is not taken as a string
        // resource id.
        holder.kcal.setText(""+stats.get(position).getKcal());
        holder.total.setText(Utils.formatTime(stats.get(position).getTotal()));
        holder.work.setText(Utils.formatTime(stats.get(position).getWorkout()));
        holder.rest.setText(Utils.formatTime(stats.get(position).getRest()));
        // A null note and an empty note are treated the same, and both hide the line.
        if (stats.get(position).getNote() == null || "".equals(stats.get(position).getNote())) {
        	holder.text.setVisibility(View.GONE);
        }else {
        	// Visibility is set again here because a recycled row may have been hidden for an
        	// earlier session with no note.
        	holder.text.setVisibility(View.VISIBLE);
    		holder.text.setText(stats.get(position).getNote());
        }

        return convertView;
	}
	
	static class ViewHolder {
        TextView name;
        TextView when;
        TextView kcal;
        TextView total;
        TextView work;
        TextView rest;
        TextView text;
    }
	
	/**
	 * Removes by index straight from the shared list and then redraws; an index outside the list
	 * throws.
	 */
	public void remove(int position) {
		this.stats.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * A code that matches no case leaves the order unchanged, but it is still stored and the list
	 * is still redrawn.
	 */
	public void sortBy(int sortBy) {
		switch (sortBy) {
			case NAME_ASC:
				Collections.sort(stats, new StatComparator.ByNameAsc());
			break;
			case NAME_DESC:
				Collections.sort(stats, new StatComparator.ByNameDesc());
			break;
			case TOTAL_ASC:
				Collections.sort(stats, new StatComparator.ByTotalAsc());
			break;
			case TOTAL_DESC:
				Collections.sort(stats, new StatComparator.ByTotalDesc());
			break;
			case WORKOUT_ASC:
				Collections.sort(stats, new StatComparator.ByWorkoutAsc());
			break;
			case WORKOUT_DESC:
				Collections.sort(stats, new StatComparator.ByWorkoutDesc());
			break;
			case REST_ASC:
				Collections.sort(stats, new StatComparator.ByRestAsc());
			break;
			case REST_DESC:
				Collections.sort(stats, new StatComparator.ByRestDesc());
			break;
			case KCAL_ASC:
				Collections.sort(stats, new StatComparator.ByKcalAsc());
			break;
			case KCAL_DESC:
				Collections.sort(stats, new StatComparator.ByKcalDesc());
			break;
			case DATE_ASC:
				Collections.sort(stats, new StatComparator.ByDateAsc());
			break;
			case DATE_DESC:
				Collections.sort(stats, new StatComparator.ByDateDesc());
			break;
		}
		
		// The chosen code is saved so the same order can be read back from preferences later.
		Prefs.setPreference(context, "stats.order.by", sortBy);
		
		notifyDataSetChanged();
		
	}
}
