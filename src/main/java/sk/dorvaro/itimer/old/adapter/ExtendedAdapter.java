/*
 * Renders each Extended as a row of the layout given to the constructor. The name line shows the
 * formatted total before the name, and the desc line lists the names of its trainings,
 * comma-separated.
 */
package sk.dorvaro.itimer.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.objects.Extended;
import sk.dorvaro.itimer.old.objects.Training;
import sk.dorvaro.itimerad.TimerActivity;

/**
 * Shows extended trainings as "[total] name" over the names of the trainings they hold. The item
 * id is the position (ArrayAdapter's default), which the screens use as the index into their list.
 */
public class ExtendedAdapter extends ArrayAdapter<Extended> {

    private LayoutInflater mInflater;
    private List<Extended> extendeds;
    private int rowLayout;

    public ExtendedAdapter(Context context, int textViewResourceId, List<Extended> objects, int rowLayout) {
        super(context, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
        extendeds = objects;
        // getView inflates rowLayout; textViewResourceId only goes to ArrayAdapter.
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null root, layout attributes on the row's XML root are ignored.
            convertView = mInflater.inflate(rowLayout, null);
        }
        Extended extended = extendeds.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText("["
                + TimerActivity.getFormattedTime(extended.getTotal(), false) + "] " + extended.getName());
        StringBuilder names = new StringBuilder();
        // The separator goes before every name but the first, so two trainings named "Warm up" and
        // "Sprint" give "Warm up, Sprint".
        for (Training t : extended.getTrainingsAsList()) {
            names.append(names.length() > 0 ? ", " : "").append(t.name);
        }
        ((TextView) convertView.findViewById(R.id.desc)).setText(names);
        return convertView;
    }
}
