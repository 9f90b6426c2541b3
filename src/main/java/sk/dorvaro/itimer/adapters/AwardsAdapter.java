/*
 * Fills list rows with awards: each row shows the award's formatted timestamp, a description
 * string found by name from the award number, and an icon. Rows are inflated from the layout id
 * given to the constructor, and their child views are cached in a holder kept in the view's tag,
 * so recycled rows skip the lookups.
 */
package sk.dorvaro.itimer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Award;

public class AwardsAdapter extends ArrayAdapter<Award> {

	private LayoutInflater mInflater;
	Context context;
	List<Award> awards;
	private int rowLayout;
	
	public AwardsAdapter(Context context, int textViewResourceId, List<Award> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.awards = objects;
		rowLayout = textViewResourceId;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null) {
            convertView = mInflater.inflate(rowLayout, null);
            holder = new ViewHolder();
            
            holder.date = (TextView) convertView.findViewById(R.id.t_when);
            holder.desc = (TextView) convertView.findViewById(R.id.t_info);
            holder.icon = (ImageView) convertView.findViewById(R.id.i_award_icon);
            // Storing the holder in the tag is what lets the else branch below reuse the child
            // views of a recycled row.
            convertView.setTag(holder);            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        //setup view content
        holder.date.setText(Utils.getFormattedDate(awards.get(position).getTimestamp()));
        // The resource name is built from the award number, so award 7 looks up
        // "<package>:string/a7"; getIdentifier returns 0 when no string of that name exists.
        int descID = context.getResources().getIdentifier(Utils.getPackageName(context) + ":string/a"+awards.get(position).getAward(), null, null);
        
        try {
        	// Setting text from id 0 throws a resource-not-found exception, so an award with no
        	// matching string falls through to the generic name below.
        	holder.desc.setText(descID);
        }catch (Exception e) {
        	holder.desc.setText(R.string.noname_award);
        }
        
        try {
        	// If the image id cannot be resolved, the exception is swallowed and the icon keeps
        	// whatever drawable the view already had.
        	holder.icon.setImageDrawable(context.getResources().getDrawable(Award.getAwardImageID(awards.get(position).getAward())));
        }catch (Exception e) {}
       
        return convertView;
	}
	
	/**
	 * Caches the three child views of one row so each bind only sets content.
	 */
	static class ViewHolder {
        TextView date;
        TextView desc;
        ImageView icon;
    }	
}
