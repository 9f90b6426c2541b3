/*
 * Lets the user set six stored colors (top, middle and bottom background, text, button background
 * and button text) and keeps them in the "skhalmiitimer" shared preferences under fixed keys.
 * onStart wires every row and preset view to one click listener and paints the swatches from
 * Prefs. Presets and reset write all six keys through saveColor and then repaint. showColorDialog
 * builds an RGB picker whose seek bars feed the shared text and preview fields, and its OK button
 * paints one swatch and saves it. A stored 0 for either button color means "unset" and is shown as
 * a resource default.
 */
package sk.dorvaro.itimerad;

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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import sk.dorvaro.itimerad.helper.Constants;

public class ColorsActivity extends Activity {
	/**
	 * Set by showColorDialog and read by seekBarListener and the OK handler, so they hold views of
	 * the most recently shown dialog and are null before the first one.
	 */
	TextView                redInput;
	TextView                greenInput;
	TextView                blueInput;
	ImageView               colorPreview;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, so small screens drop the title
		// bar and go fullscreen here, ahead of inflating the layout.
		if (Constants.isSmallScreen(this)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.colors);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Listeners are attached and swatches repainted on every start, so returning to the
		// activity shows the current stored colors.
		findViewById(R.id.row_back_top).setOnClickListener(buttonClickListener);
		findViewById(R.id.row_back_middle).setOnClickListener(buttonClickListener);
		findViewById(R.id.row_back_bottom).setOnClickListener(buttonClickListener);
		findViewById(R.id.row_text).setOnClickListener(buttonClickListener);
		findViewById(R.id.row_button_back).setOnClickListener(buttonClickListener);
		findViewById(R.id.row_button_text).setOnClickListener(buttonClickListener);

		findViewById(R.id.default_button).setOnClickListener(buttonClickListener);
		findViewById(R.id.sample_blue).setOnClickListener(buttonClickListener);
		findViewById(R.id.sample_red).setOnClickListener(buttonClickListener);
		findViewById(R.id.sample_white).setOnClickListener(buttonClickListener);
		findViewById(R.id.sample_pink).setOnClickListener(buttonClickListener);
		findViewById(R.id.sample_dark).setOnClickListener(buttonClickListener);

		refreshColorViews();
	}

	private void refreshColorViews() {
		findViewById(R.id.col_back_top).setBackgroundColor(Prefs.getColBackTop(this));
		findViewById(R.id.col_back_bottom).setBackgroundColor(Prefs.getColBackBottom(this));
		findViewById(R.id.col_back_middle).setBackgroundColor(Prefs.getColBackMiddle(this));
		findViewById(R.id.col_text).setBackgroundColor(Prefs.getColText(this));
		// 0 is the "unset" marker for button colors (resetColors writes it), so those swatches
		// fall back to default_middle and default_col_text; this also means a fully transparent
		// black can't be shown as a stored button color.
		if (Prefs.getColButtonBack(this) != 0) { findViewById(R.id.col_button_back).setBackgroundColor(Prefs.getColButtonBack(this));
		} else findViewById(R.id.col_button_back).setBackgroundColor(getResources().getColor(R.color.default_middle));
		if (Prefs.getColButtonText(this) != 0) { findViewById(R.id.col_button_text).setBackgroundColor(Prefs.getColButtonText(this));
		} else findViewById(R.id.col_button_text).setBackgroundColor(getResources().getColor(R.color.default_col_text));
	}

	/**
	 * colorId must be a swatch view in this activity's layout, because OK paints it with
	 * findViewById on the activity and saveColor maps it to a preference key.
	 */
	public void showColorDialog(final Context context, final int colorId, int currentColor) {
		View represent = LayoutInflater.from(context).inflate(R.layout.choose_color, null);
		((SeekBar) represent.findViewById(R.id.color_red)).setOnSeekBarChangeListener(seekBarListener);
		((SeekBar) represent.findViewById(R.id.color_green)).setOnSeekBarChangeListener(seekBarListener);
		((SeekBar) represent.findViewById(R.id.color_blue)).setOnSeekBarChangeListener(seekBarListener);

		// These fields must be assigned before the setProgress calls below, because setProgress
		// fires seekBarListener, which writes into them and redraws the preview.
		redInput = (TextView) represent.findViewById(R.id.red_intensity);
		greenInput = (TextView) represent.findViewById(R.id.green_intensity);
		blueInput = (TextView) represent.findViewById(R.id.blue_intensity);
		colorPreview = (ImageView) represent.findViewById(R.id.color_image);

        // With no stored color (0) the seek bars, text fields and preview keep their layout
        // defaults.
        if (currentColor != 0) {
            ((SeekBar) represent.findViewById(R.id.color_red)).setProgress(Color.red(currentColor));
            ((SeekBar) represent.findViewById(R.id.color_green)).setProgress(Color.green(currentColor));
            ((SeekBar) represent.findViewById(R.id.color_blue)).setProgress(Color.blue(currentColor));

            colorPreview.setBackgroundColor(currentColor);
        }

		final Dialog dialog = new AlertDialog.Builder(context)
			.setView(represent)
			.create();

		represent.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes first, so even when parsing fails it is dismissed and nothing
				// is painted or saved; the failure is only logged.
				dialog.dismiss();
				try {
					// Color.rgb packs three 0–255 channels with full alpha, e.g. "255", "128", "0"
					// gives 0xffff8000.
					int color = Color.rgb(Integer.parseInt(redInput.getText().toString()),
							Integer.parseInt(greenInput.getText().toString()),
							Integer.parseInt(blueInput.getText().toString()));
					findViewById(colorId).setBackgroundColor(color);
					saveColor(colorId, color);
				} catch (Exception e) {
					Log.e(ColorsActivity.class.getSimpleName(), "Cannot get color_image", e);
				}
			}
		});
		represent.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Four keys get their resource default colors and both button keys get 0, which
	 * refreshColorViews turns into the default button colors.
	 */
	protected void resetColors() {
		SharedPreferences.Editor editor = getSharedPreferences("skhalmiitimer", MODE_PRIVATE).edit();
		editor.putInt("col_back_top", getResources().getColor(R.color.default_back));
		editor.putInt("col_back_middle", getResources().getColor(R.color.default_middle));
		editor.putInt("col_back_bottom", getResources().getColor(R.color.default_back));
		editor.putInt("col_text", getResources().getColor(R.color.default_col_text));
		editor.putInt("col_button_back", 0);
		editor.putInt("col_button_text", 0);
		// commit writes synchronously, so the write has finished before the swatches are
		// repainted.
		editor.commit();

		refreshColorViews();
	}

	/**
	 * Maps a swatch view id to its preference key; any other id returns without writing anything.
	 */
	protected void saveColor(int colorId, int color) {

		String pref;
		switch(colorId) {
			case R.id.col_back_top: pref = "col_back_top"; break;
			case R.id.col_back_middle: pref = "col_back_middle"; break;
			case R.id.col_back_bottom: pref = "col_back_bottom"; break;
			case R.id.col_text: pref = "col_text"; break;
			case R.id.col_button_back: pref = "col_button_back"; break;
			case R.id.col_button_text: pref = "col_button_text"; break;
			default: return;
		}

		SharedPreferences.Editor editor = getSharedPreferences("skhalmiitimer", MODE_PRIVATE).edit();
		editor.putInt(pref, color);
		editor.commit();

	}

	/**
	 * Each preset passes six ARGB values in setColors order: top, middle, bottom, text, button
	 * background, button text. The sample_white preset passes 0 for button text, so the default
	 * text color is used. Ids with no case, including the six row views attached in onStart, fall
	 * to the toast.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.default_button: {
					resetColors();
					break;
				}
				case R.id.sample_blue: {
					setColors(0xff044a90, 0xff257c92, 0xff0096a0, 0xffffffff, 0xffffffff, 0xff2f0042);
					break;
				}
				case R.id.sample_white: {
					setColors(0xffffffff, 0xffffe366, 0xffffc366, 0xff000000, 0xffa24200, 0);
					break;
				}
				case R.id.sample_red: {
					setColors(0xff000000, 0xff670000, 0xff773f00, 0xffffffff, 0xffffffff, 0xff740000);
					break;
				}
				case R.id.sample_pink: {
					setColors(0xffffffff, 0xfff4bce0, 0xffffffff, 0xff00004c, 0xffff786d, 0xff000000);
					break;
				}
				case R.id.sample_dark: {
					setColors(0xff000000, 0xff373737, 0xff000000, 0xffffffff, 0xffffffff, 0xff000000);
					break;
				}
				default: {
					Toast.makeText(ColorsActivity.this, R.string.not_implemented_yet, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};

	/**
	 * Each saveColor call commits on its own, so there are six writes, followed by one repaint
	 * once all of them are stored.
	 */
	final void setColors(int topBack, int middleBack, int bottomBack, int textBack, int buttonBack, int buttonText) {
		saveColor(R.id.col_back_top, topBack);
		saveColor(R.id.col_back_middle, middleBack);
		saveColor(R.id.col_back_bottom, bottomBack);
		saveColor(R.id.col_text, textBack);
		saveColor(R.id.col_button_back, buttonBack);
		saveColor(R.id.col_button_text, buttonText);
		refreshColorViews();
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {}
		public void onStartTrackingTouch(SeekBar seekBar) {}
		// Also fires for the programmatic setProgress calls in showColorDialog, so the preview
		// follows the starting color.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
				case R.id.color_red: {
					redInput.setText(progress + "");
					break;
				}
				case R.id.color_green: {
					greenInput.setText(progress + "");
					break;
				}
				case R.id.color_blue: {
					blueInput.setText(progress + "");
					break;
				}
			}
			// All three fields are re-parsed on each change, so the preview always reflects every
			// channel, not just the one that moved; a parse failure leaves the preview as it was.
			try {
				int red = Integer.parseInt(redInput.getText().toString());
				int green = Integer.parseInt(greenInput.getText().toString());
				int blue = Integer.parseInt(blueInput.getText().toString());

				colorPreview.setBackgroundColor(Color.rgb(red, green, blue));
			} catch (Exception e) {
				Log.e(ColorsActivity.class.getSimpleName(), "Cannot get color_image", e);
			}
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added here; returning true still lets the menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0: {
				// Logs the six current values, each written as a setPreference call, under the tag
				// "toSetColors".
				Log.i("toSetColors", "setPreference(R.id.col_back_top, " + Prefs.getColBackTop(this) + ");");
				Log.i("toSetColors", "setPreference(R.id.col_back_middle, " + Prefs.getColBackMiddle(this) + ");");
				Log.i("toSetColors", "setPreference(R.id.col_back_bottom, " + Prefs.getColBackBottom(this) + ");");
				Log.i("toSetColors", "setPreference(R.id.col_text, " + Prefs.getColText(this) + ");");
				Log.i("toSetColors", "setPreference(R.id.col_button_back, " + Prefs.getColButtonBack(this) + ");");
				Log.i("toSetColors", "setPreference(R.id.col_button_text, " + Prefs.getColButtonText(this) + ");");
				break;
			}
		}
		return true;
	}
}
