/*
 * Lets the user choose a vibration pattern string and an on/off flag for each timer event (prep,
 * round, rest, cool, finish and the round warnings), all stored in the private "skhalmiitimer"
 * preferences. onCreate picks a layout from the design preference. onStart wires the buttons and
 * fills the labels, checkboxes and static pattern fields from Prefs. A pattern button opens a
 * dialog whose OK saves the new string at once through onDialogClose. The static vibrate_* fields
 * mirror the stored patterns, onPause writes them back with every checkbox state, and the defaults
 * button resets patterns to empty strings and flags to true.
 */
package sk.dorvaro.itimer.old;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimerad.NewTimer;

public class VibrationsSettingsActivity extends Activity {

	/**
	 * Current pattern string for each event, shared by all instances. setPaths reloads them all
	 * from Prefs, onDialogClose updates one, and onPause writes them all. They start empty, so
	 * they must be loaded by onStart before the activity pauses, or empty strings would be saved.
	 */
	public static String vibrate_prep_s = "";
	public static String vibrate_prep_t = "";
	public static String vibrate_round_s = "";
	public static String vibrate_round_t = "";
	public static String vibrate_round_w = "";
	public static String vibrate_rest_s = "";
	public static String vibrate_rest_t = "";
	public static String vibrate_cool_s = "";
	public static String vibrate_cool_t = "";
	public static String vibrate_finish = "";
	public static String vibrate_round_start_w = "";
	
	/**
	 * Set in onCreate from the design preference and read later by onStart and showPatternDialog
	 * to choose colors and the dialog layout. Because it is static, all instances see the value
	 * from the most recent onCreate.
	 */
	private static boolean eddDesign = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A design containing "edd" gets the alternate layout, which brings its own colors, so
		// onStart skips setColors. A design that also contains "_o" takes the inner branch as well
		// and recolors these labels orange.
		if (Prefs.getDesign(VibrationsSettingsActivity.this).contains("edd")) {
			eddDesign = true;
			setContentView(R.layout.old_alternate_options_vibrate);
			if (Prefs.getDesign(VibrationsSettingsActivity.this).contains("_o")) {
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				TimerActivity.setTextColor(VibrationsSettingsActivity.this, R.id.t_prep, color);
				TimerActivity.setTextColor(VibrationsSettingsActivity.this, R.id.t_prep_tick, color);
				TimerActivity.setTextColor(VibrationsSettingsActivity.this, R.id.t_round, color);
				TimerActivity.setTextColor(VibrationsSettingsActivity.this, R.id.t_round_tick, color);
				TimerActivity.setTextColor(VibrationsSettingsActivity.this, R.id.t_round_warn, color);
				TimerActivity.setTextColor(VibrationsSettingsActivity.this, R.id.t_rest_tick, color);
				TimerActivity.setTextColor(VibrationsSettingsActivity.this, R.id.t_cool, color);
				TimerActivity.setTextColor(VibrationsSettingsActivity.this, R.id.t_cool_tick, color);
				TimerActivity.setTextColor(VibrationsSettingsActivity.this, R.id.t_finish, color);
				TimerActivity.setTextColor(VibrationsSettingsActivity.this, R.id.t_round_start_warn, color);
			}			
		} else {
			eddDesign = false;
			setContentView(R.layout.old_options_vibrate);
		}
	}
	
	/**
	 * Saving on every pause is what keeps checkbox changes, because the checkboxes have no
	 * listeners of their own. Patterns are written again from the static mirrors, which
	 * onDialogClose keeps equal to what it already committed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		SharedPreferences sp = getSharedPreferences("skhalmiitimer", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();			
		editor.putString("vibrate_pattern_prep_s", vibrate_prep_s);
		editor.putString("vibrate_pattern_prep_t", vibrate_prep_t);
		editor.putString("vibrate_pattern_round_s", vibrate_round_s);
		editor.putString("vibrate_pattern_round_t", vibrate_round_t);
		editor.putString("vibrate_pattern_round_w", vibrate_round_w);
		editor.putString("vibrate_pattern_rest_s", vibrate_rest_s);
		editor.putString("vibrate_pattern_rest_t", vibrate_rest_t);
		editor.putString("vibrate_pattern_cool_s", vibrate_cool_s);
		editor.putString("vibrate_pattern_cool_t", vibrate_cool_t);
		editor.putString("vibrate_pattern_finish", vibrate_finish);
		editor.putString("vibrate_pattern_round_start_w", vibrate_round_start_w);
		
		// Checkbox states are read straight from the views, so the layout chosen in onCreate must
		// contain every cv_* id used here.
		editor.putBoolean("vibrate_enabled", ((CheckBox)findViewById(R.id.cv_all)).isChecked());
		editor.putBoolean("vibrate_on_prep_s", ((CheckBox)findViewById(R.id.cv_prep)).isChecked());
		editor.putBoolean("vibrate_on_prep_t", ((CheckBox)findViewById(R.id.cv_prep_tick)).isChecked());
		editor.putBoolean("vibrate_on_round_s", ((CheckBox)findViewById(R.id.cv_round)).isChecked());
		editor.putBoolean("vibrate_on_round_t", ((CheckBox)findViewById(R.id.cv_round_tick)).isChecked());
		editor.putBoolean("vibrate_on_round_w", ((CheckBox)findViewById(R.id.cv_round_warn)).isChecked());
		editor.putBoolean("vibrate_on_rest_s", ((CheckBox)findViewById(R.id.cv_rest)).isChecked());
		editor.putBoolean("vibrate_on_rest_t", ((CheckBox)findViewById(R.id.cv_rest_tick)).isChecked());
		editor.putBoolean("vibrate_on_cool_s", ((CheckBox)findViewById(R.id.cv_cool)).isChecked());
		editor.putBoolean("vibrate_on_cool_t", ((CheckBox)findViewById(R.id.cv_cool_tick)).isChecked());
		editor.putBoolean("vibrate_on_finish", ((CheckBox)findViewById(R.id.cv_finish)).isChecked());
		editor.putBoolean("vibrate_on_round_start_w", ((CheckBox)findViewById(R.id.cv_round_start_warn)).isChecked());
		
		// commit writes synchronously, so the values are stored before onPause returns.
		editor.commit();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Standard-design colors are applied only when the edd layout is not in use. The edd
		// coloring was already done in onCreate.
		if (!eddDesign) setColors();
		setFileOpenListeners();
		// setPaths also loads the static pattern fields, which onPause depends on. setChecks sets
		// the checkboxes that onPause reads back, so both must run before the user can leave the
		// screen.
		setPaths();
		setChecks();
		
		// Resetting goes through setDefaults, which commits the defaults and then refreshes the
		// screen from Prefs.
		findViewById(R.id.b_defaults).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDefaults();
			}
		});
	}
	
	private void setFileOpenListeners() {
		findViewById(R.id.b_prep).setOnClickListener(fileOpenListener);
		findViewById(R.id.b_prep_tick).setOnClickListener(fileOpenListener);
		findViewById(R.id.b_round).setOnClickListener(fileOpenListener);
		findViewById(R.id.b_round_tick).setOnClickListener(fileOpenListener);
		findViewById(R.id.b_round_warn).setOnClickListener(fileOpenListener);
		findViewById(R.id.b_rest).setOnClickListener(fileOpenListener);
		findViewById(R.id.b_rest_tick).setOnClickListener(fileOpenListener);
		findViewById(R.id.b_cool).setOnClickListener(fileOpenListener);
		findViewById(R.id.b_cool_tick).setOnClickListener(fileOpenListener);
		findViewById(R.id.b_finish).setOnClickListener(fileOpenListener);
		findViewById(R.id.b_round_start_warn).setOnClickListener(fileOpenListener);
	}
	
	/**
	 * One listener serves every pattern button. It looks up the stored pattern for the clicked
	 * button so the dialog opens pre-filled with it. An id missing from the switch leaves
	 * oldPattern empty.
	 */
	private OnClickListener fileOpenListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String oldPattern = "";
			switch (v.getId()) {
			case R.id.b_prep:
				oldPattern = Prefs.getVibratePrepStartString(VibrationsSettingsActivity.this);
				break;
			case R.id.b_prep_tick:
				oldPattern = Prefs.getVibratePrepTickString(VibrationsSettingsActivity.this);
				break;
			case R.id.b_round:
				oldPattern = Prefs.getVibrateRoundStartString(VibrationsSettingsActivity.this);
				break;
			case R.id.b_round_tick:
				oldPattern = Prefs.getVibrateRoundTickString(VibrationsSettingsActivity.this);
				break;
			case R.id.b_round_start_warn:
				oldPattern = Prefs.getVibrateRoundStartWarnString(VibrationsSettingsActivity.this);
				break;
			case R.id.b_round_warn:
				oldPattern = Prefs.getVibrateRoundWarnString(VibrationsSettingsActivity.this);
				break;
			case R.id.b_rest:
				oldPattern = Prefs.getVibrateRestStartString(VibrationsSettingsActivity.this);
				break;
			case R.id.b_rest_tick:
				oldPattern = Prefs.getVibrateRestTickString(VibrationsSettingsActivity.this);
				break;
			case R.id.b_cool:
				oldPattern = Prefs.getVibrateCoolStartString(VibrationsSettingsActivity.this);
				break;
			case R.id.b_cool_tick:
				oldPattern = Prefs.getVibrateCoolTickString(VibrationsSettingsActivity.this);
				break;
			case R.id.b_finish:
				oldPattern = Prefs.getVibrateFinishString(VibrationsSettingsActivity.this);
				break;
			}
			// The button id is passed through unchanged so onDialogClose can use the same ids to
			// pick the field and preference key to update.
			showPatternDialog(v.getId(), oldPattern);
		}
	};
	
	/**
	 * Inflates the dialog layout that matches the design, puts oldPattern in the text field, and
	 * wires the layout's own OK and Cancel buttons instead of builder buttons. The final id and
	 * view are captured by the click listeners.
	 */
	private void showPatternDialog(final int id, String oldPattern) {
        LayoutInflater factory = LayoutInflater.from(this);
        int layout = R.layout.old_pattern_dialog;
        if (eddDesign) layout = R.layout.old_alternate_pattern_dialog;
        // Inflated without a parent because the AlertDialog takes the view through setView.
        final View textEntryView = factory.inflate(layout, null);
        final AlertDialog b = new AlertDialog.Builder(this)
                .setView(textEntryView)
                .create();
        
        ((EditText)textEntryView.findViewById(R.id.e_pattern)).setText(oldPattern);
        
        textEntryView.findViewById(R.id.b_ok).setOnClickListener(new OnClickListener() {    		
			@Override
			public void onClick(View v) {
				// The text is read and saved before dismiss. The new pattern is therefore
				// committed and the labels refreshed while the dialog is still on screen.
				onDialogClose(id, ((EditText)textEntryView.findViewById(R.id.e_pattern)).getText().toString());
				b.dismiss();
			}
    	});
    	
    	// Cancel only dismisses the dialog. Preferences and the static fields stay unchanged.
    	textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new OnClickListener() {    		
			@Override
			public void onClick(View v) {
				b.dismiss();
			}
    	});
    	
    	if (!eddDesign) {
    		TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
    		TimerActivity.setDialogColors(this, textEntryView);
    	} else {
    		// In the edd design only the "_o" variant restyles the dialog. Other edd variants keep
    		// the colors from the alternate layout.
    		if (Prefs.getDesign(this).contains("_o")) {
    			int color = getResources().getColor(R.color.edd_text_orange_chk);
    			NewTimer.changeColors(textEntryView, new int[] {R.id.t_title, R.id.t_msg}, color);
        		NewTimer.changeBackground(textEntryView, new int[] {R.id.e_pattern}, R.drawable.alternate_screen_o);
    		}
    	}        	

    	b.show();
    }
	
	/**
	 * Shows each stored pattern reduced by stripName to its last path segment, then reloads every
	 * static mirror from Prefs. After any committed change, the labels, the fields and the
	 * preferences therefore agree.
	 */
	private void setPaths() {
		((TextView)findViewById(R.id.t_prep)).setText(stripName(Prefs.getVibratePrepStartString(this)));
		((TextView)findViewById(R.id.t_prep_tick)).setText(stripName(Prefs.getVibratePrepTickString(this)));
		((TextView)findViewById(R.id.t_round)).setText(stripName(Prefs.getVibrateRoundStartString(this)));
		((TextView)findViewById(R.id.t_round_tick)).setText(stripName(Prefs.getVibrateRoundTickString(this)));
		((TextView)findViewById(R.id.t_round_warn)).setText(stripName(Prefs.getVibrateRoundWarnString(this)));
		((TextView)findViewById(R.id.t_rest)).setText(stripName(Prefs.getVibrateRestStartString(this)));
		((TextView)findViewById(R.id.t_rest_tick)).setText(stripName(Prefs.getVibrateRestTickString(this)));
		((TextView)findViewById(R.id.t_cool)).setText(stripName(Prefs.getVibrateCoolStartString(this)));
		((TextView)findViewById(R.id.t_cool_tick)).setText(stripName(Prefs.getVibrateCoolTickString(this)));
		((TextView)findViewById(R.id.t_finish)).setText(stripName(Prefs.getVibrateFinishString(this)));
		((TextView)findViewById(R.id.t_round_start_warn)).setText(stripName(Prefs.getVibrateRoundStartWarnString(this)));
		
		// Reloading here also undoes any static value that was never committed, because Prefs is
		// the source for both the labels and the fields.
		vibrate_prep_s = Prefs.getVibratePrepStartString(this);
		vibrate_prep_t = Prefs.getVibratePrepTickString(this);
		vibrate_round_s = Prefs.getVibrateRoundStartString(this);
		vibrate_round_t = Prefs.getVibrateRoundTickString(this);
		vibrate_round_w = Prefs.getVibrateRoundWarnString(this);
		vibrate_rest_s = Prefs.getVibrateRestStartString(this);
		vibrate_rest_t = Prefs.getVibrateRestTickString(this);
		vibrate_cool_s = Prefs.getVibrateCoolStartString(this);
		vibrate_cool_t = Prefs.getVibrateCoolTickString(this);
		vibrate_finish = Prefs.getVibrateFinishString(this);
		vibrate_round_start_w = Prefs.getVibrateRoundStartWarnString(this);
		
	}
	
	/**
	 * Sets each checkbox from its Prefs flag. cv_all mirrors the vibrate_enabled flag that onPause
	 * writes from it.
	 */
	private void setChecks() {
		((CheckBox)findViewById(R.id.cv_all)).setChecked(Prefs.isVibrateEnabled(this));
		((CheckBox)findViewById(R.id.cv_prep)).setChecked(Prefs.isVibrateEnabledPrepStart(this));
		((CheckBox)findViewById(R.id.cv_prep_tick)).setChecked(Prefs.isVibrateEnabledPrepTick(this));
		((CheckBox)findViewById(R.id.cv_round)).setChecked(Prefs.isVibrateEnabledRoundStart(this));
		((CheckBox)findViewById(R.id.cv_round_tick)).setChecked(Prefs.isVibrateEnabledRoundTick(this));
		((CheckBox)findViewById(R.id.cv_round_warn)).setChecked(Prefs.isVibrateEnabledRoundWarn(this));
		((CheckBox)findViewById(R.id.cv_rest)).setChecked(Prefs.isVibrateEnabledRestStart(this));
		((CheckBox)findViewById(R.id.cv_rest_tick)).setChecked(Prefs.isVibrateEnabledRestTick(this));
		((CheckBox)findViewById(R.id.cv_cool)).setChecked(Prefs.isVibrateEnabledCoolStart(this));
		((CheckBox)findViewById(R.id.cv_cool_tick)).setChecked(Prefs.isVibrateEnabledCoolTick(this));
		((CheckBox)findViewById(R.id.cv_finish)).setChecked(Prefs.isVibrateEnabledFinish(this));
		((CheckBox)findViewById(R.id.cv_round_start_warn)).setChecked(Prefs.isVibrateEnabledRoundStartWarn(this));
	}
	
	/**
	 * Saves the dialog text for the event identified by buttonClicked, both into its static field
	 * and under its vibrate_pattern_* key. Any string is accepted here, including an empty one,
	 * with no format check.
	 */
	private void onDialogClose(int buttonClicked, String data) {
    	SharedPreferences sp = getSharedPreferences("skhalmiitimer", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();			
    	switch (buttonClicked) {
		case R.id.b_prep:
			vibrate_prep_s = data;
			editor.putString("vibrate_pattern_prep_s", data);
			break;
		case R.id.b_prep_tick:
			vibrate_prep_t = data;
			editor.putString("vibrate_pattern_prep_t", data);
			break;
		case R.id.b_round:
			vibrate_round_s = data;
			editor.putString("vibrate_pattern_round_s", data);
			break;
		case R.id.b_round_tick:
			vibrate_round_t = data;
			editor.putString("vibrate_pattern_round_t", data);
			break;
		case R.id.b_round_start_warn:
			vibrate_round_start_w = data;
			editor.putString("vibrate_pattern_round_start_w", data);
			break;
		case R.id.b_round_warn:
			vibrate_round_w = data;
			editor.putString("vibrate_pattern_round_w", data);
			break;
		case R.id.b_rest:
			vibrate_rest_s = data;
			editor.putString("vibrate_pattern_rest_s", data);
			break;
		case R.id.b_rest_tick:
			vibrate_rest_t = data;
			editor.putString("vibrate_pattern_rest_t", data);
			break;
		case R.id.b_cool:
			vibrate_cool_s = data;
			editor.putString("vibrate_pattern_cool_s", data);
			break;
		case R.id.b_cool_tick:
			vibrate_cool_t = data;
			editor.putString("vibrate_pattern_cool_t", data);
			break;
		case R.id.b_finish:
			vibrate_finish = data;
			editor.putString("vibrate_pattern_finish", data);
			break;
		// An unknown id logs an error and stores nothing. The empty editor is still committed and
		// the labels reloaded.
		default:
			Log.e("onActivityResult", "didnt find id " + buttonClicked);
			break;
		}
    	editor.commit();
    	// setPaths rereads every pattern from Prefs, so the static field just set is replaced by
    	// the committed value and its label shows the new name.
    	setPaths();
    }
	
	/**
	 * Returns the text after the last '/'. For example, "a/b/c" gives "c" and "a/" gives an empty
	 * string. A string without '/' such as "abc" is returned unchanged. filepath must be non-null
	 * because contains is called on it directly.
	 */
	private String stripName(String filepath) {
		if (filepath.contains("/")) {
			// lastIndexOf finds the final separator. Adding one skips the '/' itself, and
			// substring to the end keeps the remaining name.
			return filepath.substring(filepath.lastIndexOf('/') + 1);
		}
		return filepath;
	}
	
	/**
	 * Resets every pattern to the empty string and every flag, vibrate_enabled included, to true.
	 * It then refreshes the labels, the static fields and the checkboxes from Prefs.
	 */
	private void setDefaults() {
		SharedPreferences sp = getSharedPreferences("skhalmiitimer", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("vibrate_pattern_prep_s", 			"");
		editor.putString("vibrate_pattern_prep_t", 			"");
		editor.putString("vibrate_pattern_round_s", 		"");
		editor.putString("vibrate_pattern_round_t", 		"");
		editor.putString("vibrate_pattern_round_w", 		"");
		editor.putString("vibrate_pattern_rest_s", 			"");
		editor.putString("vibrate_pattern_rest_t", 			"");
		editor.putString("vibrate_pattern_cool_s", 			"");
		editor.putString("vibrate_pattern_cool_t", 			"");
		editor.putString("vibrate_pattern_finish", 			"");
		editor.putString("vibrate_pattern_round_start_w", 	"");		
		editor.putBoolean("vibrate_enabled", true);
		editor.putBoolean("vibrate_on_prep_s", true);
		editor.putBoolean("vibrate_on_prep_t", true);
		editor.putBoolean("vibrate_on_round_s", true);
		editor.putBoolean("vibrate_on_round_t", true);
		editor.putBoolean("vibrate_on_round_w", true);
		editor.putBoolean("vibrate_on_rest_s", true);
		editor.putBoolean("vibrate_on_rest_t", true);
		editor.putBoolean("vibrate_on_cool_s", true);
		editor.putBoolean("vibrate_on_cool_t", true);
		editor.putBoolean("vibrate_on_finish", true);
		editor.putBoolean("vibrate_on_round_start_w", true);
		// Committed before the refresh so that setPaths and setChecks read the new defaults
		// through Prefs.
		editor.commit();
		// Both refreshes are needed because onPause saves the static fields and checkbox states.
		// Without them, the old values shown on screen would overwrite these defaults at the next
		// pause.
		setPaths();
		setChecks();
	}
	
	/**
	 * Applies the standard design colors to the background, the defaults button and every pattern
	 * button, every checkbox, the listed labels and finally the status bar.
	 */
	private void setColors() {
		TimerActivity.setBackgroundColor(this, findViewById(R.id.background));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_defaults));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_prep));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_prep_tick));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_round));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_round_tick));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_round_warn));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_rest));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_rest_tick));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_cool));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_cool_tick));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_finish));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_round_start_warn));
		
		// Checkboxes are colored by id, while buttons above are passed as cast Button views. Each
		// id must therefore exist in the standard layout.
		TimerActivity.setCheckColors(this, R.id.cv_all);
		TimerActivity.setCheckColors(this, R.id.cv_prep);
		TimerActivity.setCheckColors(this, R.id.cv_prep_tick);
		TimerActivity.setCheckColors(this, R.id.cv_round);
		TimerActivity.setCheckColors(this, R.id.cv_round_tick);
		TimerActivity.setCheckColors(this, R.id.cv_round_warn);
		TimerActivity.setCheckColors(this, R.id.cv_rest);
		TimerActivity.setCheckColors(this, R.id.cv_rest_tick);
		TimerActivity.setCheckColors(this, R.id.cv_cool);
		TimerActivity.setCheckColors(this, R.id.cv_cool_tick);
		TimerActivity.setCheckColors(this, R.id.cv_finish);
		TimerActivity.setCheckColors(this, R.id.cv_round_start_warn);
		
		TimerActivity.setTextColor(this, R.id.t_prep);
		TimerActivity.setTextColor(this, R.id.t_prep_tick);
		TimerActivity.setTextColor(this, R.id.t_round);
		TimerActivity.setTextColor(this, R.id.t_round_tick);
		TimerActivity.setTextColor(this, R.id.t_round_warn);
		TimerActivity.setTextColor(this, R.id.t_rest_tick);
		TimerActivity.setTextColor(this, R.id.t_cool);
		TimerActivity.setTextColor(this, R.id.t_cool_tick);
		TimerActivity.setTextColor(this, R.id.t_finish);
		TimerActivity.setTextColor(this, R.id.t_round_start_warn);
		
		Constants.changeStatusBarColor(this);
	}
}
