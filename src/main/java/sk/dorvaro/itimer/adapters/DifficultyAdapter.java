/*
 * Adapts a list of difficulty levels for a spinner: the closed spinner shows a compact row with
 * the name and a colour swatch, while the open list shows a fuller row that adds the numeric value
 * and description. Each method inflates its own layout and caches that row's children in its own
 * holder type stored in the view's tag. The swatch is chosen by using each difficulty's colour
 * number as an index into Constants.COLORS_DIFFICULTY.
 */
package sk.dorvaro.itimer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.helper.Constants;
import sk.dorvaro.itimer.objects.Difficulty;

public class DifficultyAdapter extends ArrayAdapter<Difficulty> {

	private Context context;
	private ArrayList<Difficulty> objects;
	private LayoutInflater mInflater;
	private int spinnerRow;
	private int dropDownRow;
	
	public DifficultyAdapter(Context context, ArrayList<Difficulty> objects) {
		super(context, R.layout.difficulty_spinner_row, R.layout.difficulty_spinner_dropdown, objects);
		this.context = context;
		// The two layout ids are kept so getView and getDropDownView can inflate them themselves
		// rather than relying on the base class.
		this.spinnerRow = R.layout.difficulty_spinner_row;
		this.dropDownRow = R.layout.difficulty_spinner_dropdown;
		this.objects = objects;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
        
        if (convertView == null) {
            convertView = mInflater.inflate(spinnerRow, null);
            holder = new ViewHolder();
            
            holder.name = (TextView) convertView.findViewById(R.id.t_name);
            holder.color = (ImageView) convertView.findViewById(R.id.i_color);
            convertView.setTag(holder);            
        } else {
            // A recycled view must come from this method's layout, since its tag is cast to the
            // compact holder type.
            holder = (ViewHolder) convertView.getTag();
        }
        
        //setup view content
        holder.name.setText(objects.get(position).getName());
        // getColor() is used as an array index, so it must lie between 0 and the length of
        // COLORS_DIFFICULTY minus one, or this throws.
        holder.color.setImageResource(Constants.COLORS_DIFFICULTY[objects.get(position).getColor()]);
		return convertView;
	}
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
		ViewHolderDropdown holder;
        
        if (convertView == null) {
            convertView = mInflater.inflate(dropDownRow, null);
            holder = new ViewHolderDropdown();
            
            holder.name = (TextView) convertView.findViewById(R.id.t_name);
            holder.value = (TextView) convertView.findViewById(R.id.t_value);
            holder.description = (TextView) convertView.findViewById(R.id.t_description);
            holder.color = (ImageView) convertView.findViewById(R.id.i_color);
            holder.backColor = (ImageView) convertView.findViewById(R.id.i_back_color);
            convertView.setTag(holder);            
        } else {
            // The dropdown uses its own holder type, and each method casts the tag only to the
            // type it stored.
            holder = (ViewHolderDropdown) convertView.getTag();
        }
        
        //setup view content
        holder.name.setText(objects.get(position).getName());
        // Joining with an empty string turns the value into text, so setText never reads a number
        // as a resource id.
        holder.value.setText(""+objects.get(position).getValue());
        holder.description.setText(objects.get(position).getDescription());
        holder.color.setImageResource(Constants.COLORS_DIFFICULTY[objects.get(position).getColor()]);
		return convertView;
		
	}
	
	/**
	 * Caches the child views of the fuller dropdown row.
	 */
	static class ViewHolderDropdown {
        TextView name;
        TextView value;
        TextView description;
        ImageView color;
        ImageView backColor;
    }
	
	/**
	 * Caches the two child views of the compact closed-spinner row.
	 */
	static class ViewHolder {
        TextView name;
        ImageView color;
    }
}
