/*
 * Renders each Stat as a row with its date and three durations: work, rest and total. Views are
 * cached in a ViewHolder stored on the row's tag, so recycled rows rebind without new lookups.
 * TimerActivity.getFormattedTime turns the durations into text, and a per-adapter SimpleDateFormat
 * formats the date.
 */
package sk.dorvaro.itimer.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimer.old.objects.Stat;

public class StatsAdapter extends ArrayAdapter<Stat> {

  private LayoutInflater mInflater;
  private List<Stat> stats;

  private Format formatter;

  public StatsAdapter(Context context, int textViewResourceId, List<Stat> objects) {
    super(context, textViewResourceId, objects);
    mInflater = LayoutInflater.from(context);
    stats = objects;
    // SimpleDateFormat keeps internal state between calls, so it is shared only by this adapter's
    // getView calls, which the list makes on the UI thread.
    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.old_stats_line, null);
      holder = new ViewHolder();
      holder.date = (TextView) convertView.findViewById(R.id.t_date);
      holder.work = (TextView) convertView.findViewById(R.id.t_work);
      holder.rest = (TextView) convertView.findViewById(R.id.t_rest);
      holder.total = (TextView) convertView.findViewById(R.id.t_total);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // The timestamp is read as epoch milliseconds and shown to the minute in the default time
    // zone.
    holder.date.setText(formatter.format(new Date(stats.get(position).timestamp)));
    holder.work.setText(TimerActivity.getFormattedTime(stats.get(position).work, false));
    holder.rest.setText(TimerActivity.getFormattedTime(stats.get(position).rest, false));
    holder.total.setText(TimerActivity.getFormattedTime(stats.get(position).total, false));
    return convertView;
  }

  static class ViewHolder {
    TextView date;
    TextView work;
    TextView rest;
    TextView total;
  }
}
