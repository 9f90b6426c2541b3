/*
 * Lets the user pick the six colours (three background bands, text, button background, button
 * text) that the older screens use, and stores them in the "skhalmiitimer" preferences file.
 * onStart wires each swatch row and preset button to one shared click listener, then setColors
 * paints the swatches and the screen from the stored values. Tapping a swatch row opens an RGB
 * slider dialog, but only when Prefs reports a promo unlock; otherwise a toast is shown. The
 * dialog's label and preview views are kept in fields that the shared seek listener reads, so they
 * always point at the most recently opened dialog.
 */
package sk.dorvaro.itimer.old;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimerad.TimerActivity;

public class ColorsActivity extends Activity {

	private ImageView color_image;
	private TextView text_b;
	private TextView text_g;
	private TextView text_r;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar must be removed before setContentView runs, because Android rejects
		// requestWindowFeature once content has been set.
		if (Constants.isSmallScreen(this)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.old_color_settings);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Every clickable control shares colorListener, which tells them apart by view id.
		findViewById(R.id.back_top).setOnClickListener(colorListener);
		findViewById(R.id.back_middle).setOnClickListener(colorListener);
		findViewById(R.id.back_bottom).setOnClickListener(colorListener);
		findViewById(R.id.text).setOnClickListener(colorListener);
		findViewById(R.id.button_back).setOnClickListener(colorListener);
		findViewById(R.id.button_text).setOnClickListener(colorListener);
		findViewById(R.id.b_reset_colors).setOnClickListener(colorListener);
		findViewById(R.id.b_ocean).setOnClickListener(colorListener);
		findViewById(R.id.b_fire).setOnClickListener(colorListener);
		findViewById(R.id.b_sun).setOnClickListener(colorListener);
		findViewById(R.id.b_barbie).setOnClickListener(colorListener);
		findViewById(R.id.b_night).setOnClickListener(colorListener);
		
		setColors();
	}
	
	private void setColors() {
		// Each col_* view is a swatch showing the stored value, and its id doubles as the target
		// passed to setPreference.
		findViewById(R.id.col_back_top).setBackgroundColor(Prefs.getCol_back_top(this));
		findViewById(R.id.col_back_bottom).setBackgroundColor(Prefs.getCol_back_bottom(this));
		findViewById(R.id.col_back_middle).setBackgroundColor(Prefs.getCol_back_middle(this));
		findViewById(R.id.col_text).setBackgroundColor(Prefs.getCol_text(this));
		// A stored button background of 0 means no custom colour: resetColors writes 0 here, so a
		// fixed default is shown instead.
		if(Prefs.getCol_button_back(this) != 0){
			findViewById(R.id.col_button_back).setBackgroundColor(Prefs.getCol_button_back(this));
		}else{
			findViewById(R.id.col_button_back).setBackgroundColor(0xFF1E2327);
		}
		if(Prefs.getCol_button_text(this) != 0){
			findViewById(R.id.col_button_text).setBackgroundColor(Prefs.getCol_button_text(this));
		}else{
			findViewById(R.id.col_button_text).setBackgroundColor(getResources().getColor(R.color.white));
		}

		// After the swatches, the screen itself is restyled with the same helpers the other
		// screens use, so changes show at once.
		TimerActivity.setBackgroundColor(this, findViewById(R.id.background));
		MenuActivity.setButtonColors(this, 
				findViewById(R.id.b_reset_colors),
				findViewById(R.id.b_ocean),
				findViewById(R.id.b_sun),
				findViewById(R.id.b_fire),
				findViewById(R.id.b_barbie),
				findViewById(R.id.b_night));
		TimerActivity.setTextColor(this, 
				R.id.t_background_top,
				R.id.t_background_middle,
				R.id.t_background_bottom,
				R.id.t_textcolor,
				R.id.t_button_back,
				R.id.t_button_text);

	}

	/**
	 * Swatch rows fall through to the unlock check with a target swatch id and its current colour;
	 * preset and reset buttons write their colours, refresh and return early.
	 */
	private View.OnClickListener colorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int target = 0;
			int color = 0;
			switch (v.getId()) {
			case R.id.back_top:
				target = R.id.col_back_top;
				color = Prefs.getCol_back_top(ColorsActivity.this);
				break;
				
			case R.id.back_middle:
				target = R.id.col_back_middle;
				color = Prefs.getCol_back_middle(ColorsActivity.this);
				break;
				
			case R.id.back_bottom:
				target = R.id.col_back_bottom;
				color = Prefs.getCol_back_bottom(ColorsActivity.this);
				break;

			case R.id.text:
				target = R.id.col_text;
				color = Prefs.getCol_text(ColorsActivity.this);
				break;

			case R.id.button_back:
				target = R.id.col_button_back;
				color = Prefs.getCol_button_back(ColorsActivity.this);
				break;
		
			case R.id.button_text:
				target = R.id.col_button_text;
				color = Prefs.getCol_button_text(ColorsActivity.this);
				break;
				
			case R.id.b_reset_colors:
				resetColors();
				return;
				
			case R.id.b_ocean:
				setColors(0xff044a90, 0xff257c92, 0xff009660, 
						0xffffffff, 0xffffffff, getResources().getColor(R.color.green));
				return;

			case R.id.b_sun:
				setColors(getResources().getColor(R.color.yellowish), 0xffffe366, 0xffffc366,
						0xff000000, 0xFFa24200, getResources().getColor(R.color.white));
				return;

			case R.id.b_fire:
				setColors(0xff000000, 0xff670000, 0xff773F00, 
						0xffffffff, 0xffffffff, 0xFF740000);
				return;

			case R.id.b_barbie:
				setColors(getResources().getColor(R.color.yellowish), 0xfff4bce0, 0xfff4bce0, 
						0xff00004C, 0xffff786d, getResources().getColor(R.color.white));
				return;
				
			case R.id.b_night:
				setColors(0xff000000, 0xff373737, 0xff000000, 
						0xffffffff, 0xffffffff, 0xff000000);
				return;

			default:
				break;
			}
			
			// A tap on an id that no case matches reaches here with target and color still 0.
			if (!Prefs.isUnlockedViaPromo(ColorsActivity.this))
				Toast.makeText(ColorsActivity.this, R.string.colors_full_version, Toast.LENGTH_SHORT).show();
			else
				showRGBDialog(ColorsActivity.this, target, color);
		}
	};
	
	/**
	 * The seek listener is attached before the sliders are moved and the label fields are set
	 * before setProgress, so each setProgress call can already write its label and preview. When
	 * startColor is 0, the sliders keep their layout values and the preview is not painted. With
	 * startColor 0xFF102030, the sliders start at 16, 32 and 48; the alpha byte is dropped.
	 */
	public void showRGBDialog(Context c, final int targetID, int startColor) {

		LayoutInflater factory = LayoutInflater.from(c);
		final View textEntryView = factory.inflate(R.layout.old_rgb_seek, null);

		((SeekBar) textEntryView.findViewById(R.id.seek_r)).setOnSeekBarChangeListener(seekListener);
		((SeekBar) textEntryView.findViewById(R.id.seek_g)).setOnSeekBarChangeListener(seekListener);
		((SeekBar) textEntryView.findViewById(R.id.seek_b)).setOnSeekBarChangeListener(seekListener);
		text_r = ((TextView) textEntryView.findViewById(R.id.progress_r));
		text_g = ((TextView) textEntryView.findViewById(R.id.progress_g));
		text_b = ((TextView) textEntryView.findViewById(R.id.progress_b));
		color_image = ((ImageView) textEntryView.findViewById(R.id.color));
		
		if (startColor != 0) {
			((SeekBar) textEntryView.findViewById(R.id.seek_r)).setProgress(Color.red(startColor)); 
			((SeekBar) textEntryView.findViewById(R.id.seek_g)).setProgress(Color.green(startColor)); 
			((SeekBar) textEntryView.findViewById(R.id.seek_b)).setProgress(Color.blue(startColor)); 
			color_image.setBackgroundColor(startColor);
		}
		
		// One dialog per call; its buttons close it themselves.
		final Dialog b = new AlertDialog.Builder(c).setView(textEntryView).create();
		textEntryView.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b.dismiss();
				try {
					// The colour is rebuilt from the label texts, not the sliders, and Color.rgb
					// makes it fully opaque. Text that does not parse throws; the error is logged
					// and nothing is saved.
					int r = Integer.parseInt(text_r.getText().toString());
					int g = Integer.parseInt(text_g.getText().toString());
					int b = Integer.parseInt(text_b.getText().toString());
					int color = Color.rgb(r, g, b);
					
					// targetID is looked up in the activity's own layout, where the swatch views
					// live, not in the dialog.
					findViewById(targetID).setBackgroundColor(color);
					
					setPreference(targetID, color);
					
				} catch (Exception e) {
					Log.e(ColorsActivity.class.getSimpleName(), "Cannot get color_image", e);
				}
			}});

		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b.dismiss();
			}});

		b.show();
	}
	
	/**
	 * Writes the default palette straight to the file and keys that setPreference uses, then
	 * repaints. commit writes synchronously, so setColors sees the new values.
	 */
	protected void resetColors() {
		SharedPreferences sp = getSharedPreferences("skhalmiitimer", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("col_back_top", getResources().getColor(R.color.blue2));
		edit.putInt("col_back_middle", getResources().getColor(R.color.black));
		edit.putInt("col_back_bottom", getResources().getColor(R.color.black));
		edit.putInt("col_text", getResources().getColor(R.color.white));
		// 0 marks the button background as unset; setColors then shows its fixed default.
		edit.putInt("col_button_back", 0);
		edit.putInt("col_button_text", getResources().getColor(R.color.white));
		edit.commit();
		setColors();
	}

	/**
	 * Maps a swatch view id to its preference key and stores the colour. Ids outside the six
	 * swatches return without writing anything.
	 */
	protected void setPreference(int targetID, int color) {
		SharedPreferences sp = getSharedPreferences("skhalmiitimer", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		
		String key;
		switch (targetID) {
		case R.id.col_back_top:
			key = "col_back_top";
			break;

		case R.id.col_back_middle:
			key = "col_back_middle";
			break;
			
		case R.id.col_back_bottom:
			key = "col_back_bottom";
			break;

		case R.id.col_text:
			key = "col_text";
			break;

		case R.id.col_button_back:
			key = "col_button_back";
			break;
		
		case R.id.col_button_text:
			key = "col_button_text";
			break;

		default:
			return;
		}
		edit.putInt(key, color);
		edit.commit();
	}

	/**
	 * Keeps the label for the moved slider in step with its progress, then rebuilds the preview
	 * from all three labels. This also runs when setProgress is called in code, not only when the
	 * user drags.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
			switch (seek.getId()) {
			case R.id.seek_r:
				text_r.setText(""+progress);
				break;

			case R.id.seek_g:
				text_g.setText(""+progress);
				break;

			case R.id.seek_b:
				text_b.setText(""+progress);
				break;

			default:
				break;
			}
			
			// If any label does not yet hold a whole number, the parse throws, the preview keeps
			// its old colour and the error is logged.
			try {
				int r = Integer.parseInt(text_r.getText().toString());
				int g = Integer.parseInt(text_g.getText().toString());
				int b = Integer.parseInt(text_b.getText().toString());
				color_image.setBackgroundColor(Color.rgb(r, g, b));
			} catch (Exception e) {
				Log.e(ColorsActivity.class.getSimpleName(), "Cannot get color_image", e);
			}
		}
		
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so this only lets the menu show.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 0 dumps the current palette to the log as setPreference calls.
		switch (item.getItemId()) {
		case 0:
			Log.i("toSetColors", "setPreference(R.id.col_back_top, "+Prefs.getCol_back_top(this)+");");
			Log.i("toSetColors", "setPreference(R.id.col_back_middle, "+Prefs.getCol_back_middle(this)+");");
			Log.i("toSetColors", "setPreference(R.id.col_back_bottom, "+Prefs.getCol_back_bottom(this)+");");
			Log.i("toSetColors", "setPreference(R.id.col_text, "+Prefs.getCol_text(this)+");");
			Log.i("toSetColors", "setPreference(R.id.col_button_back, "+Prefs.getCol_button_back(this)+");");
			Log.i("toSetColors", "setPreference(R.id.col_button_text, "+Prefs.getCol_button_text(this)+");");
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Writes all six values before a single repaint, so the screen never shows a half-applied
	 * preset.
	 */
	private void setColors(int back_top, int back_middle, int back_bottom, int text, int button_back, int button_text) {
		setPreference(R.id.col_back_top, back_top);
		setPreference(R.id.col_back_middle, back_middle);
		setPreference(R.id.col_back_bottom, back_bottom);
		setPreference(R.id.col_text, text);
		setPreference(R.id.col_button_back, button_back);
		setPreference(R.id.col_button_text, button_text);
		setColors();
	}

	/**
	 * Clears tint on each view's background and, for image buttons, on the image as well. Each
	 * view must have a background drawable, since getBackground is dereferenced directly.
	 */
	public static void clearColorFilter(View... b) {
		for (View view : b) {
			view.getBackground().clearColorFilter();
			if (view instanceof ImageButton) {
				((ImageButton) view).clearColorFilter();
			}
		}
	}

}
