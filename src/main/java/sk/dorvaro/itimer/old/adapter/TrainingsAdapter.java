/*
 * Lists Training objects in a caller-chosen row layout. Each row's title is the training's total
 * in brackets followed by its name, and its description is filled from three time strings. Each
 * item's id is its index at construction time, kept in mIdMap, and the adapter reports these ids
 * as stable so a list can track rows across data changes.
 */
package sk.dorvaro.itimer.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.objects.Training;

public class TrainingsAdapter extends ArrayAdapter<Training> {
    Context context;

    private LayoutInflater mInflater;
    List<Training> trainings;
    /**
     * Keys rely on Training's equals and hashCode, so items equal to one another share one entry
     * that holds the later index.
     */
    HashMap<Training, Integer> mIdMap = new HashMap<Training, Integer>();
    final int INVALID_ID = -1;
    private int rowLayout;


    public TrainingsAdapter(Context context, int textViewResourceId, List<Training> objects, int rowLayout) {
        super(context, textViewResourceId, objects);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        trainings = objects;
        this.rowLayout = rowLayout;
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The caller's rowLayout must contain TextViews with the ids name and desc, because
            // the holder looks both up.
            convertView = mInflater.inflate(rowLayout, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText("[" + trainings.get(position).getTotal(context) + "] " + trainings.get(position).name);
        String[] times = trainings.get(position).getTimes(context);
        // getTimes must return at least three strings; they fill the three placeholders of
        // training_desc in order.
        holder.desc.setText(context.getString(R.string.training_desc, times[0], times[1], times[2]));
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Positions outside the range recorded at construction return -1 instead of reaching the
        // map.
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        Training item = getItem(position);
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    static class ViewHolder {
        TextView name;
        TextView desc;
    }

}
