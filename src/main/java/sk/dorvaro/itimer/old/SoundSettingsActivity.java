/*
 * Android settings screen where the user picks a sound file for each of eleven timer events and
 * switches each sound, and all sounds, on or off. onCreate picks one of two layouts from the
 * design preference. onStart then wires the picker buttons, loads stored paths into the labels and
 * the static path fields, and loads the checkbox states. A picker button opens the system ringtone
 * picker. onActivityResult turns the chosen URI into a file path and stores it in the matching
 * field and in the "skhalmiitimer" preferences. onPause writes every path field and every checkbox
 * back to those preferences, so the fields must be loaded before the screen can pause.
 */
package sk.dorvaro.itimer.old;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimerad.TimerActivity;

public class SoundSettingsActivity extends Activity {

	/**
	 * Full paths of the selected sounds, one per event, kept in step with the preferences of the
	 * same key names. They start empty, setPaths fills them from Prefs, onActivityResult changes
	 * one, and onPause saves them all.
	 */
	public static String path_prep_s = "";
	public static String path_prep_t = "";
	public static String path_round_s = "";
	public static String path_round_t = "";
	public static String path_round_w = "";
	public static String path_rest_s = "";
	public static String path_rest_t = "";
	public static String path_cool_s = "";
	public static String path_cool_t = "";
	public static String path_finish = "";
	public static String path_round_start_w = "";
	
	/**
	 * Set in onCreate and read in onStart to skip setColors for the alternate layout. Because it
	 * is static, it holds whatever the last created instance decided.
	 */
	private static boolean eddDesign = false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A design value containing "edd" selects the alternate layout. If it also contains "_o",
		// the path labels get the orange check colour.
		if(Prefs.getDesign(this).contains("edd")){
			eddDesign = true;
			setContentView(R.layout.old_alternate_options_sounds);
			if(Prefs.getDesign(this).contains("_o")){
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				TimerActivity.setTextColor(this, R.id.t_prep, color);
				TimerActivity.setTextColor(this, R.id.t_prep_tick, color);
				TimerActivity.setTextColor(this, R.id.t_round, color);
				TimerActivity.setTextColor(this, R.id.t_round_tick, color);
				TimerActivity.setTextColor(this, R.id.t_round_warn, color);
				TimerActivity.setTextColor(this, R.id.t_rest_tick, color);
				TimerActivity.setTextColor(this, R.id.t_cool, color);
				TimerActivity.setTextColor(this, R.id.t_cool_tick, color);
				TimerActivity.setTextColor(this, R.id.t_finish, color);
				TimerActivity.setTextColor(this, R.id.t_round_start_warn, color);
			}
			
		}else{
			// The standard layout gets its theme colours later, from setColors in onStart.
			eddDesign = false;
			setContentView(R.layout.old_options_sounds);
		}
		
		
	}

	/**
	 * Checkbox states are saved only here, not when a box is clicked. Every path and flag is
	 * written back in a single synchronous commit each time the screen pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = getSharedPreferences("skhalmiitimer", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("path_prep_s", path_prep_s);
		editor.putString("path_prep_t", path_prep_t);
		editor.putString("path_round_s", path_round_s);
		editor.putString("path_round_t", path_round_t);
		editor.putString("path_round_w", path_round_w);
		editor.putString("path_rest_s", path_rest_s);
		editor.putString("path_rest_t", path_rest_t);
		editor.putString("path_cool_s", path_cool_s);
		editor.putString("path_cool_t", path_cool_t);
		editor.putString("path_finish", path_finish);
		editor.putString("path_round_start_w", path_round_start_w);
		// enabled
		editor.putBoolean("sounds_enabled", ((CheckBox)findViewById(R.id.cs_all)).isChecked());
		editor.putBoolean("sounds_prep_s", ((CheckBox)findViewById(R.id.cs_prep)).isChecked());
		editor.putBoolean("sounds_prep_t", ((CheckBox)findViewById(R.id.cs_prep_tick)).isChecked());
		editor.putBoolean("sounds_round_s", ((CheckBox)findViewById(R.id.cs_round)).isChecked());
		editor.putBoolean("sounds_round_t", ((CheckBox)findViewById(R.id.cs_round_tick)).isChecked());
		editor.putBoolean("sounds_round_w", ((CheckBox)findViewById(R.id.cs_round_warn)).isChecked());
		editor.putBoolean("sounds_rest_s", ((CheckBox)findViewById(R.id.cs_rest)).isChecked());
		editor.putBoolean("sounds_rest_t", ((CheckBox)findViewById(R.id.cs_rest_tick)).isChecked());
		editor.putBoolean("sounds_cool_s", ((CheckBox)findViewById(R.id.cs_cool)).isChecked());
		editor.putBoolean("sounds_cool_t", ((CheckBox)findViewById(R.id.cs_cool_tick)).isChecked());
		editor.putBoolean("sounds_finish", ((CheckBox)findViewById(R.id.cs_finish)).isChecked());
		editor.putBoolean("sounds_round_start_w", ((CheckBox)findViewById(R.id.cs_round_start_warn)).isChecked());
		editor.commit();		
	}
	
	/**
	 * Runs on every return to the screen. setChecks resets the checkboxes from the stored
	 * preferences, and setPaths refreshes the static path fields that onPause later saves.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		setFileOpenListeners();
		setPaths();
		setChecks();
		
		// The defaults button clears every path and turns every sound back on.
		findViewById(R.id.b_defaults).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				setDefaults();				
			}
		});
		
		if(!eddDesign)
			setColors();
		
	}

	/**
	 * All eleven picker buttons share one listener. onActivityResult tells them apart by the
	 * request code, which is the clicked button's view id.
	 */
	private void setFileOpenListeners(){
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
	 * Labels show only the file name. For example, the stored path
	 * "/sdcard/Notifications/bell.ogg" is displayed as "bell.ogg".
	 */
	private void setPaths(){		
		((TextView)findViewById(R.id.t_prep)).setText(stripName(Prefs.getSoundPathPrepStart(this)));
		((TextView)findViewById(R.id.t_prep_tick)).setText(stripName(Prefs.getSoundPathPrepTick(this)));
		((TextView)findViewById(R.id.t_round)).setText(stripName(Prefs.getSoundPathRoundStart(this)));
		((TextView)findViewById(R.id.t_round_tick)).setText(stripName(Prefs.getSoundPathRoundTick(this)));
		((TextView)findViewById(R.id.t_round_warn)).setText(stripName(Prefs.getSoundPathRoundWarn(this)));
		((TextView)findViewById(R.id.t_rest)).setText(stripName(Prefs.getSoundPathRestStart(this)));
		((TextView)findViewById(R.id.t_rest_tick)).setText(stripName(Prefs.getSoundPathRestTick(this)));
		((TextView)findViewById(R.id.t_cool)).setText(stripName(Prefs.getSoundPathCoolStart(this)));
		((TextView)findViewById(R.id.t_cool_tick)).setText(stripName(Prefs.getSoundPathCoolTick(this)));
		((TextView)findViewById(R.id.t_finish)).setText(stripName(Prefs.getSoundPathFinish(this)));
		((TextView)findViewById(R.id.t_round_start_warn)).setText(stripName(Prefs.getSoundPathRoundStartWarn(this)));
		
		// Keeps the static fields equal to the stored values, so a pause without a new pick saves
		// the same paths back.
		path_prep_s = Prefs.getSoundPathPrepStart(this);
		path_prep_t = Prefs.getSoundPathPrepTick(this);
		path_round_s = Prefs.getSoundPathRoundStart(this);
		path_round_t = Prefs.getSoundPathRoundTick(this);
		path_round_w = Prefs.getSoundPathRoundWarn(this);
		path_rest_s = Prefs.getSoundPathRestStart(this);
		path_rest_t = Prefs.getSoundPathRestTick(this);
		path_cool_s = Prefs.getSoundPathCoolStart(this);
		path_cool_t = Prefs.getSoundPathCoolTick(this);
		path_finish = Prefs.getSoundPathFinish(this);
		path_round_start_w = Prefs.getSoundPathRoundStartWarn(this);
	}
	/**
	 * Each checkbox mirrors one stored flag. cs_all holds the overall sound switch, and the others
	 * hold one event each.
	 */
	private void setChecks(){
		((CheckBox)findViewById(R.id.cs_all)).setChecked(Prefs.isSoundEnabled(this));
		((CheckBox)findViewById(R.id.cs_prep)).setChecked(Prefs.isSoundEnabledPrepStart(this));
		((CheckBox)findViewById(R.id.cs_prep_tick)).setChecked(Prefs.isSoundEnabledPrepTick(this));
		((CheckBox)findViewById(R.id.cs_round)).setChecked(Prefs.isSoundEnabledRoundStart(this));
		((CheckBox)findViewById(R.id.cs_round_tick)).setChecked(Prefs.isSoundEnabledRoundTick(this));
		((CheckBox)findViewById(R.id.cs_round_warn)).setChecked(Prefs.isSoundEnabledRoundWarn(this));
		((CheckBox)findViewById(R.id.cs_rest)).setChecked(Prefs.isSoundEnabledRestStart(this));
		((CheckBox)findViewById(R.id.cs_rest_tick)).setChecked(Prefs.isSoundEnabledRestTick(this));
		((CheckBox)findViewById(R.id.cs_cool)).setChecked(Prefs.isSoundEnabledCoolStart(this));
		((CheckBox)findViewById(R.id.cs_cool_tick)).setChecked(Prefs.isSoundEnabledCoolTick(this));
		((CheckBox)findViewById(R.id.cs_finish)).setChecked(Prefs.isSoundEnabledFinish(this));
		((CheckBox)findViewById(R.id.cs_round_start_warn)).setChecked(Prefs.isSoundEnabledRoundStartWarn(this));
	}

	/**
	 * Opens the system ringtone picker for whichever button was clicked.
	 */
	private OnClickListener fileOpenListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			String default_path = null;

					
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			// The picker is limited to notification-type sounds.
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);

			// default_path is null here, so the picker is always given a null existing URI and
			// opens with no current selection.
			if (default_path != null)
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(default_path));
			else 
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);

			// the clicked button's id serves as the request code
			startActivityForResult(intent, v.getId());
			
		}
	};	
	
	/**
	 * The picked URI is resolved to a file path and stored under the key that belongs to the
	 * clicked button. A cancelled pick leaves ringTonePath null, so nothing is stored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String ringTonePath = null;
		if(resultCode == RESULT_OK){
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// A successful result can still carry no URI. In that case the current setting is
			// kept.
			if(uri == null)
				return;
			// Resolving the path can throw, for example when the URI has no data column or matches
			// no row. The user then sees a "failed" toast and nothing is stored.
			try{
				ringTonePath = getRealPathFromURI(uri);
			}catch(Exception e){
				Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
				Log.d("itimer", "cannot set path to ringtone", e);
				return;
			}
		}
		if (ringTonePath != null && resultCode == RESULT_OK) {
			SharedPreferences sp = getSharedPreferences("skhalmiitimer", 0);
			SharedPreferences.Editor editor = sp.edit();
			// Request codes are the picker buttons' view ids, as set in fileOpenListener. Each
			// case updates both the static field and the preference, so a later onPause saves the
			// same value.
			switch (requestCode) {
				case R.id.b_prep:
					path_prep_s = ringTonePath;
					editor.putString("path_prep_s", ringTonePath);
					break;
				case R.id.b_prep_tick:
					path_prep_t = ringTonePath;
					editor.putString("path_prep_t", ringTonePath);
					break;
				case R.id.b_round:
					path_round_s = ringTonePath;
					editor.putString("path_round_s", ringTonePath);
					break;
				case R.id.b_round_tick:
					path_round_t = ringTonePath;
					editor.putString("path_round_t", ringTonePath);
					break;
				case R.id.b_round_start_warn:
					path_round_start_w = ringTonePath;
					editor.putString("path_round_start_w", ringTonePath);
					break;
				case R.id.b_round_warn:
					path_round_w = ringTonePath;
					editor.putString("path_round_w", ringTonePath);
					break;
				case R.id.b_rest:
					path_rest_s = ringTonePath;
					editor.putString("path_rest_s", ringTonePath);
					break;
				case R.id.b_rest_tick:
					path_rest_t = ringTonePath;
					editor.putString("path_rest_t", ringTonePath);
					break;
				case R.id.b_cool:
					path_cool_s = ringTonePath;
					editor.putString("path_cool_s", ringTonePath);
					break;
				case R.id.b_cool_tick:
					path_cool_t = ringTonePath;
					editor.putString("path_cool_t", ringTonePath);
					break;
				case R.id.b_finish:
					path_finish = ringTonePath;
					editor.putString("path_finish", ringTonePath);
					break;
				// An unknown request code changes nothing. The empty commit and the relabel below
				// still run.
				default:				
					Log.e("onActivityResult", "didnt find id " + requestCode);
			}
			editor.commit();
			// Relabels the buttons and reloads every static path from the preferences just
			// committed.
			setPaths();
		}
	}

	/**
	 * Returns the text after the last '/', or the whole string when there is none. For example,
	 * "a/b/c.mp3" gives "c.mp3", and a path ending in '/' gives an empty string.
	 */
	private String stripName(String filepath){
		if(filepath.contains("/"))
			return filepath.substring(filepath.lastIndexOf('/')+1);
		else
			return filepath;
	}
	
	/**
	 * Writes empty paths and enables all sounds, then reloads both the labels and the checkboxes.
	 * The checkbox reload is needed because onPause saves the boxes' current states, which would
	 * otherwise restore the old flags.
	 */
	private void setDefaults(){
		SharedPreferences sp = getSharedPreferences("skhalmiitimer", 0);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putString("path_prep_s", "");
		editor.putString("path_prep_t", "");
		editor.putString("path_round_s", "");
		editor.putString("path_round_t", "");
		editor.putString("path_round_w", "");
		editor.putString("path_rest_s", "");
		editor.putString("path_rest_t", "");
		editor.putString("path_cool_s", "");
		editor.putString("path_cool_t", "");
		editor.putString("path_finish", "");
		editor.putString("path_round_start_w", "");
		
		editor.putBoolean("sounds_enabled", true);
		editor.putBoolean("sounds_prep_s", true);
		editor.putBoolean("sounds_prep_t", true);
		editor.putBoolean("sounds_round_s", true);
		editor.putBoolean("sounds_round_t", true);
		editor.putBoolean("sounds_round_w", true);
		editor.putBoolean("sounds_rest_s", true);
		editor.putBoolean("sounds_rest_t", true);
		editor.putBoolean("sounds_cool_s", true);
		editor.putBoolean("sounds_cool_t", true);
		editor.putBoolean("sounds_finish", true);
		editor.putBoolean("sounds_round_start_w", true);
		
		editor.commit();
		
		setPaths();
		setChecks();
	}
	
	/**
	 * Applies the TimerActivity theme helpers to the background, the buttons, the checkboxes, the
	 * path labels and the status bar. It is used only with the standard layout.
	 */
	private void setColors(){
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
		
		TimerActivity.setCheckColors(this, R.id.cs_all);
		TimerActivity.setCheckColors(this, R.id.cs_prep);
		TimerActivity.setCheckColors(this, R.id.cs_prep_tick);
		TimerActivity.setCheckColors(this, R.id.cs_round);
		TimerActivity.setCheckColors(this, R.id.cs_round_tick);
		TimerActivity.setCheckColors(this, R.id.cs_round_warn);
		TimerActivity.setCheckColors(this, R.id.cs_rest);
		TimerActivity.setCheckColors(this, R.id.cs_rest_tick);
		TimerActivity.setCheckColors(this, R.id.cs_cool);
		TimerActivity.setCheckColors(this, R.id.cs_cool_tick);
		TimerActivity.setCheckColors(this, R.id.cs_finish);
		TimerActivity.setCheckColors(this, R.id.cs_round_start_warn);
		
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
	
	/**
	 * Queries the picked item's MediaStore DATA column, which holds its file path, and returns
	 * that value from the first row. managedQuery ties the cursor's lifetime to this activity. A
	 * missing column throws from getColumnIndexOrThrow, and an empty cursor makes getString throw.
	 * onActivityResult catches both of these.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Audio.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
