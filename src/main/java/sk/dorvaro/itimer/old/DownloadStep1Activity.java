/*
 * Shows a filter form with six time-range spinners, an order spinner and a name field, restores
 * their last values from private preferences, and returns the chosen filter to the caller. The
 * layout and colours depend on the design preference read in onCreate. onStart wires the buttons,
 * hides the work and rest rows when the intent carries "training.extended", and only then fills
 * the spinners, so the order choices match that mode. OK returns RESULT_OK with the filter packed
 * into the intent action and the order position as "order_by". onPause writes every selection back
 * to the same preferences.
 */
package sk.dorvaro.itimer.old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimerad.NewTimer;

/**
 * Filter 
 */
public class DownloadStep1Activity extends Activity {

	private Spinner total_min;
	private Spinner total_max;
	private Spinner work_min;
	private Spinner work_max;
	private Spinner rest_min;
	private Spinner rest_max;
	private Spinner order;

	/**
	 * Static, so its value is shared across instances; onCreate sets it every time before onStart
	 * reads it to skip setColors for the edd layouts.
	 */
	private static boolean eddDesign = false;
	private boolean isExtended = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because window features must be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		if (Prefs.getDesign(this).contains("edd")) {
			eddDesign = true;
			setContentView(R.layout.old_alternate_download_step1);
			// Only the orange variant recolours text and background here; other edd designs keep
			// the layout's own colours.
			if (Prefs.getDesign(this).contains("_o")) {
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				TimerActivity.setTextColor(this, R.id.t_filter, color);
				TimerActivity.setTextColor(this, R.id.t_time_total, color);
				TimerActivity.setTextColor(this, R.id.t_time_total_to, color);
				TimerActivity.setTextColor(this, R.id.t_time_total_to2, color);
				TimerActivity.setTextColor(this, R.id.t_time_work, color);
				TimerActivity.setTextColor(this, R.id.t_time_rest, color);
				TimerActivity.setTextColor(this, R.id.t_time_rest_to, color);
				TimerActivity.setTextColor(this, R.id.t_order, color);
				NewTimer.changeBackground(findViewById(android.R.id.content), new int[] {R.id.e_name}, R.drawable.alternate_screen_o);
			} 
		} else {
			eddDesign = false;
			setContentView(R.layout.old_download_step1);					
		}
	}

	/**
	 * Set up the spinners of this activity
	 */
	private void setSpinners() {
		// All six time spinners share one adapter over the time array; only the order spinner has
		// its own list, which depends on isExtended.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.time, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<CharSequence> adapterOrder = ArrayAdapter.createFromResource(this, (isExtended) ? R.array.order_extended_vals : R.array.order_vals,
				android.R.layout.simple_spinner_item);
		adapterOrder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		total_min = (Spinner)findViewById(R.id.min_total);
		total_max = (Spinner)findViewById(R.id.max_total);
		work_min = (Spinner)findViewById(R.id.min_work);
		work_max = (Spinner)findViewById(R.id.max_work);
		rest_min = (Spinner)findViewById(R.id.min_rest);
		rest_max = (Spinner)findViewById(R.id.max_rest);
		order = (Spinner)findViewById(R.id.s_order);
		if (!Prefs.isUnlockedViaPromo(this)) {
			// Without the promo unlock, the order spinner is shown but cannot be changed, so it
			// stays at its restored position.
			order.setEnabled(false);
		}
		
		total_min.setAdapter(adapter);
		total_max.setAdapter(adapter);
		work_min.setAdapter(adapter);
		work_max.setAdapter(adapter);
		rest_min.setAdapter(adapter);
		rest_max.setAdapter(adapter);
		order.setAdapter(adapterOrder);
		
		// Selections are stored as item positions, with 0 as the default when nothing has been
		// saved yet.
		SharedPreferences sp = getSharedPreferences("skhalmiitimer", Context.MODE_PRIVATE);
		
		total_min.setSelection(sp.getInt("total_min", 0));
		total_max.setSelection(sp.getInt("total_max", 0));
		work_min.setSelection(sp.getInt("work_min", 0));
		work_max.setSelection(sp.getInt("work_max", 0));
		rest_min.setSelection(sp.getInt("rest_min", 0));
		rest_max.setSelection(sp.getInt("rest_max", 0));
		order.setSelection(sp.getInt("order", 0));
		((EditText)findViewById(R.id.e_name)).setText(sp.getString("search.name", ""));
		
		// Keeps the soft keyboard hidden on entry even though the screen has a text field.
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Saving the last user preferences 
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = getSharedPreferences("skhalmiitimer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// These spinner fields are only assigned in setSpinners, which runs from onStart.
		editor.putInt("total_min", total_min.getSelectedItemPosition());
		editor.putInt("total_max", total_max.getSelectedItemPosition());
		editor.putInt("work_min", work_min.getSelectedItemPosition());
		editor.putInt("work_max", work_max.getSelectedItemPosition());
		editor.putInt("rest_min", rest_min.getSelectedItemPosition());
		editor.putInt("rest_max", rest_max.getSelectedItemPosition());
		editor.putInt("order", order.getSelectedItemPosition());
		editor.putString("search.name", ((EditText)findViewById(R.id.e_name)).getText().toString());
		editor.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!eddDesign) {
			setColors();
		}

		findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrate();
				// The filter string is set as the intent's action, and the order position goes
				// separately as an int extra.
				Intent i = new Intent(choices());
				i.putExtra("order_by",order.getSelectedItemPosition());
				setResult(RESULT_OK, i);
				finish();
			}
		});
		findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrate();
				finish();
			}
		});
		
		// An extended search filters only by total time and name, so the work and rest controls
		// are hidden.
		if (getIntent()!=null && getIntent().hasExtra("training.extended")) {
			isExtended = true;
			findViewById(R.id.t_time_work).setVisibility(View.GONE);
			findViewById(R.id.t_time_total_to2).setVisibility(View.GONE);
			findViewById(R.id.min_work).setVisibility(View.GONE);
			findViewById(R.id.max_work).setVisibility(View.GONE);
			findViewById(R.id.t_time_rest).setVisibility(View.GONE);
			findViewById(R.id.t_time_rest_to).setVisibility(View.GONE);
			findViewById(R.id.min_rest).setVisibility(View.GONE);
			findViewById(R.id.max_rest).setVisibility(View.GONE);
		}
		// Called last, so isExtended is already set when the order adapter is chosen.
		setSpinners();
	}

	/**
	 * All the user options (Spiners values)
	 * are merged together. 
	 * 
	 * @return
	 */
	private String choices() {
		// Joins six spinner positions and the name with the same separator character, in fixed
		// total, work, rest order with min before max. The name comes last, so an empty name does
		// not shift the six positions. The order spinner is left out here.
		return total_min.getSelectedItemPosition()+"\u02da"+
			   total_max.getSelectedItemPosition()+"\u02da"+
			   work_min.getSelectedItemPosition()+"\u02da"+
			   work_max.getSelectedItemPosition()+"\u02da"+
			   rest_min.getSelectedItemPosition()+"\u02da"+
			   rest_max.getSelectedItemPosition()+"\u02da"+
			   ((EditText)findViewById(R.id.e_name)).getText().toString();
	}

	/**
	 * Make the device vibrate based on user preferences
	 */
	private void vibrate() {
		// Vibrates once with the tickVibes pattern; -1 means the pattern does not repeat.
		if (Prefs.isButtonVibrateEnabled(this)) {
			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(Constants.tickVibes, -1);
		}
	}

	/**
	 * Set the colors of this screen here
	 */
	private void setColors() {
		// Used only for designs without "edd"; colours come from the preference-driven
		// TimerActivity helpers.
		TimerActivity.setBackgroundColor(this, findViewById(R.id.background));

		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_ok));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_cancel));

		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_filter));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_time_total));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_time_total_to));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_time_total_to2));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_time_work));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_time_rest));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_time_rest_to));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_order));
		
		Constants.changeStatusBarColor(this);
	}

}
