/*
 * Binds each Award in a list to an old_award_line row that shows its date, a localized description
 * and an icon. Each row's views are looked up once at inflation and cached in a ViewHolder on the
 * view's tag, so recycled rows skip findViewById. At bind time the description string is found by
 * name from the award code, and the icon comes from Award.getAwardImageID.
 */
package sk.dorvaro.itimer.old.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.old.helper.Award;

public class AwardsAdapter extends ArrayAdapter<Award> {

  private Context context;

  private LayoutInflater mInflater;
  private List<Award> awards;

  private Format formatter;

  private String packageName;

  public AwardsAdapter(Context context, int textViewResourceId, List<Award> objects) {
    super(context, textViewResourceId, objects);
    this.context = context;
    mInflater = LayoutInflater.from(context);
    awards = objects;
    // Timestamps are read as epoch milliseconds and shown to the minute in the device's default
    // time zone.
    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    // Cached once so getView can build resource names from it; for award code 12 the lookup name
    // is packageName + ":string/a12".
    packageName = Utils.getPackageName(this.context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.old_award_line, null);
      holder = new ViewHolder();
      holder.date = (TextView) convertView.findViewById(R.id.t_date);
      holder.desc = (TextView) convertView.findViewById(R.id.t_desc);
      holder.icon = (ImageView) convertView.findViewById(R.id.i_icon);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.date.setText(formatter.format(new Date(awards.get(position).timestamp)));
    // getIdentifier returns 0 when no string named a<code> exists; setText(0) then throws, and the
    // catch shows the generic noname_award label instead.
    int descID = context.getResources().getIdentifier(packageName + ":string/a" + awards.get(position).award, null, null);
    try {
      holder.desc.setText(descID);
    }
    catch (Exception e) {
      holder.desc.setText(R.string.noname_award);
    }
    // Codes at or beyond the icon table map to -1, so getDrawable throws and the icon is left as
    // it was.
    try {
      holder.icon.setImageDrawable(context.getResources().getDrawable(Award.getAwardImageID(awards.get(position).award)));
    }
    catch (Exception e) {
    }
    return convertView;
  }

  static class ViewHolder {
    TextView date;
    TextView desc;
    ImageView icon;
  }
}
