/*
 * Shows a list of strings, one per row, in one of two row layouts. The layout choice and the color
 * flag are static, so the most recent constructor call decides them for every FileAdapter
 * instance. When coloring is on, the row background is set once when the row is inflated and the
 * text color is set on each bind.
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
import sk.dorvaro.itimerad.TimerActivity;

public class FileAdapter extends ArrayAdapter<String> {

  private static boolean changeColors;
  private static int lineLayout = R.layout.old_file_explorer_line;

  private Context context;

  private LayoutInflater mInflater;
  List<String> names;

  public FileAdapter(Context context, int textViewResourceId, List<String> objects, boolean changeColors) {
    super(context, textViewResourceId, objects);
    this.context = context;
    mInflater = LayoutInflater.from(context);
    names = objects;
    // Because these are static, creating a second adapter with a different flag changes how an
    // earlier adapter inflates and colors rows from then on.
    FileAdapter.changeColors = changeColors;
    if (changeColors) {
      lineLayout = R.layout.old_file_explorer_line;
    }
    else {
      lineLayout = R.layout.old_alternate_file_explorer_line;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(lineLayout, null);
      if (changeColors) {
        TimerActivity.setBackgroundColor(context, convertView);
      }
      holder = new ViewHolder();
      holder.name = (TextView) convertView.findViewById(R.id.rowtext);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.name.setText(names.get(position));
    if (changeColors) {
      TimerActivity.setTextColor(context, holder.name);
    }
    return convertView;
  }

  static class ViewHolder {
    TextView name;
  }
}
