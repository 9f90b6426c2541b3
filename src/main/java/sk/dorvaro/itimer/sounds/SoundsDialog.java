/*
 * Runs a dialog where the user picks three interval sounds (tick, warning start, warning end) and
 * two warning lengths in seconds. Each sound is a string: either a decimal position in the
 * sounds_names/sounds_raws arrays, or a file path returned by the system ringtone picker. Changes
 * made while the dialog is open go into the *Temp fields; OK copies them into the committed fields
 * and passes them to the hosting activity if it implements OnSoundsSelected. The browse buttons
 * start the picker through the activity, so the activity has to forward its result to
 * onActivityResult while this dialog's view still exists.
 */
package sk.dorvaro.itimer.sounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.helper.Constants;

public class SoundsDialog {
	public static final int CODE_GET_CUSTOM_SOUND_TICK = 0;
	public static final int CODE_GET_CUSTOM_SOUND_WARN_START = 1;
	public static final int CODE_GET_CUSTOM_SOUND_WARN_END = 2;
	public static final int CODE_GET_CUSTOM_SOUND_START_INTERVAL = 3;

	/**
	 * Spinner reports one selection after its first setSelection; each flag swallows that callback
	 * so the initial value neither overwrites a Temp field nor plays a preview. The flags are set
	 * back to true on every show.
	 */
	private boolean firstRunForTick = true;
	private boolean firstRunForWarnStart = true;
	private boolean firstRunForWarnEnd = true;

	private Activity context;
	private View dialogView;

	/**
	 * Working copies edited while the dialog is open; they replace the committed values below only
	 * when OK is pressed.
	 */
	private String soundTickTemp = "";
	private String soundWarnStartTemp = "27";
	private String soundWarnEndTemp = "28";

	private String soundTick = "";
	private String soundWarnStart = "27";
	private String soundWarnEnd = "28";

	private int secondsWarnStart = 0;
	private int secondsWarnEnd = 0;

	/**
	 * Read by the same position as the spinner entries; an item is either a raw sound resource or
	 * plain text such as the countdown marker.
	 */
	private TypedArray soundsRaws;

	private TextToSpeech tts;

	/**
	 * The TTS engine starts asynchronously; onInitListener sets tts to null if it fails, and later
	 * code checks for null before speaking.
	 */
	public SoundsDialog(final Activity context, final String soundTick,
			final int secondsWarnStart, final String soundWarnStart,
			final int secondsWarnEnd, final String soundWarnEnd) {
		this.context = context;
		tts = new TextToSpeech(context, onInitListener);

		soundsRaws = context.getResources().obtainTypedArray(R.array.sounds_raws);
		soundTickTemp = soundTick;
		this.soundTick = soundTick;
		this.secondsWarnStart = secondsWarnStart;
		soundWarnStartTemp = soundWarnStart;
		this.soundWarnStart = soundWarnStart;
		this.secondsWarnEnd = secondsWarnEnd;
		soundWarnEndTemp = soundWarnEnd;
		this.soundWarnEnd = soundWarnEnd;
	}

	/**
	 * A new view is inflated on each call, and the working copies start again from the committed
	 * values, so edits from a cancelled run are dropped.
	 */
	public void showSoundsDialog(final float difficulty) {
		firstRunForWarnEnd = true;
		firstRunForWarnStart = true;
		firstRunForTick = true;
		soundTickTemp = soundTick;
		soundWarnStartTemp = soundWarnStart;
		soundWarnEndTemp = soundWarnEnd;
		setDefaultSoundsByDifficulty(difficulty);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_interval_sounds, null);

		final Spinner spinnerTick = (Spinner) dialogView
				.findViewById(R.id.spinner_tick_sound);
		final Spinner spinnerWarnStart = (Spinner) dialogView
				.findViewById(R.id.spinner_warn_start_sound);
		final Spinner spinnerWarnEnd = (Spinner) dialogView
				.findViewById(R.id.spinner_warn_end_sound);

		setUpSpinners(spinnerTick, spinnerWarnStart, spinnerWarnEnd);

		setUpBrowseButtons(dialogView);

		final EditText secondsWarnStartEdit = (EditText) dialogView
				.findViewById(R.id.e_warn_start_secs);
		secondsWarnStartEdit.setText(secondsWarnStart + "");
		final EditText secondsWarnEndEdit = (EditText) dialogView
				.findViewById(R.id.e_warn_end_secs);
		secondsWarnEndEdit.setText(secondsWarnEnd + "");

		final TextView tickText = (TextView) dialogView
				.findViewById(R.id.t_tick_sound);
		final TextView warnStartText = (TextView) dialogView
				.findViewById(R.id.t_warn_start_sound);
		final TextView warnEndText = (TextView) dialogView
				.findViewById(R.id.t_warn_end_sound);

		// Committed and working values are equal at this point, so either set could be shown.
		setUpSound(spinnerTick, tickText, soundTick);
		setUpSound(spinnerWarnStart, warnStartText, soundWarnStart);
		setUpSound(spinnerWarnEnd, warnEndText, soundWarnEnd);

		secondsWarnStartEdit.setText(secondsWarnStart + "");
		secondsWarnEndEdit.setText(secondsWarnEnd + "");

		dialogView.findViewById(R.id.b_reset).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// resetSounds writes the committed fields as well as the working ones, so the
				// reset values stay even if the dialog is then cancelled.
				resetSounds(difficulty);

				setDefaultSoundsByDifficulty(difficulty);

				refreshDialogGUI(spinnerTick, spinnerWarnStart, spinnerWarnEnd,
						secondsWarnStartEdit, secondsWarnEndEdit, tickText,
						warnStartText, warnEndText);
			}

		});

		builder.setView(
				// Add action buttons
				dialogView)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								dialogView = null;
								// Blank or non-numeric input is stored as 0.
								secondsWarnStart = getNumberOrZero(secondsWarnStartEdit);
								secondsWarnEnd = getNumberOrZero(secondsWarnEndEdit);

								soundTick = soundTickTemp;
								soundWarnStart = soundWarnStartTemp;
								soundWarnEnd = soundWarnEndTemp;

								// Activities that don't implement the interface still get the new
								// values stored here, but are not told about them.
								if (context instanceof OnSoundsSelected) {
									((OnSoundsSelected) context)
											.onSoundsSelected(secondsWarnStart,
													secondsWarnEnd, soundTick,
													soundWarnStart,
													soundWarnEnd);
								}
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								dialogView = null;
								// After this, tts stays null, so countdown previews are skipped
								// when the dialog is shown again.
								cleanUpTTS();
							}
						});
		builder.setTitle(R.string.sounds);
		// Builds and shows the dialog
		builder.create().show();
	}

	/**
	 * Fills in a tick sound only when the working value is empty, and also fills the committed
	 * value if it is empty too. For example, with both at "" both become the default for the
	 * difficulty; with a working value of "5" nothing changes and "5" is returned.
	 */
	public String setDefaultSoundsByDifficulty(float difficulty) {
		if ("".equals(soundTickTemp)) {
			soundTickTemp = Constants.getDefaultSoundForDifficulty(difficulty);

			if ("".equals(soundTick)) {
				soundTick = soundTickTemp;
			}

		}
		return soundTickTemp;
	}

	/**
	 * Each spinner gets its own adapter over the same names array. All three share one listener,
	 * which tells them apart by view id.
	 */
	private void setUpSpinners(final Spinner spinnerTick,
			final Spinner spinnerWarnStart, final Spinner spinnerWarnEnd) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				context, R.array.sounds_names, R.layout.sound_list_item);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
				context, R.array.sounds_names, R.layout.sound_list_item);
		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
				context, R.array.sounds_names, R.layout.sound_list_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTick.setAdapter(adapter);
		spinnerWarnStart.setAdapter(adapter2);
		spinnerWarnEnd.setAdapter(adapter3);

		spinnerTick.setOnItemSelectedListener(onSoundSelected);
		spinnerWarnStart.setOnItemSelectedListener(onSoundSelected);
		spinnerWarnEnd.setOnItemSelectedListener(onSoundSelected);
	}

	/**
	 * stop ends any speech in progress before shutdown frees the engine. Setting tts to null makes
	 * every later null check skip speaking.
	 */
	private void cleanUpTTS() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}
	}

	private void setUpBrowseButtons(final View view) {
		view.findViewById(R.id.b_tick_sound).setOnClickListener(browseClickListener);
		view.findViewById(R.id.b_warn_start_sound).setOnClickListener(browseClickListener);
		view.findViewById(R.id.b_warn_end_sound).setOnClickListener(browseClickListener);
	}

	/**
	 * "" becomes "0" and returns 0. "abc", or a value outside the int range such as "99999999999",
	 * makes parseInt throw, and the result is 0. "-3" returns -3.
	 */
	public static int getNumberOrZero(final EditText editText) {
		String sSecsWarnStart = editText.getText().toString();
		if (sSecsWarnStart == null || "".equals(sSecsWarnStart)) {
			sSecsWarnStart = "0";
		}
		int secsWarnStart;
		try {
			secsWarnStart = Integer.parseInt(sSecsWarnStart);
		} catch (Exception e) {
			secsWarnStart = 0;
		}

		return secsWarnStart;
	}

	/**
	 * The tick sound is cleared first so that setDefaultSoundsByDifficulty refills it. The warning
	 * sounds go back to their fixed default positions, and both second counts go back to 0.
	 */
	private void resetSounds(float difficulty) {
		soundTickTemp = "";
		setDefaultSoundsByDifficulty(difficulty);
		soundTick = soundTickTemp;
		soundWarnStart = "27";
		soundWarnStartTemp = "27";
		soundWarnEnd = "28";
		soundWarnEndTemp = "28";
		secondsWarnStart = 0;
		secondsWarnEnd = 0;
	}

	/**
	 * A string that parses as an int is a spinner position: "12" selects entry 12 and shows the
	 * spinner. Anything else is taken as a file path: "/a/b/beep.ogg" hides the spinner and shows
	 * "beep.ogg" instead.
	 */
	private void setUpSound(final Spinner spinner, final TextView textView, final String soundName) {
		try {
			final int soundPosition = Integer.parseInt(soundName);
			spinner.setSelection(soundPosition);
			spinner.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
		} catch (Exception e) {
			final String soundFileName = stripName(soundName);
			textView.setText(soundFileName);
			spinner.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the text after the last slash: "a/b/c.ogg" gives "c.ogg". A string without a slash
	 * comes back unchanged, and a trailing slash gives "".
	 */
	public static String stripName(final String filepath) {
		String fileName = filepath;
		if (filepath.contains("/")) {
			fileName = filepath.substring(filepath.lastIndexOf('/') + 1);
		}
		return fileName;
	}

	/**
	 * Redraws from the working sound values and the current second counts, which is what the reset
	 * button needs after it changes them.
	 */
	private void refreshDialogGUI(final Spinner spinnerTick,
			final Spinner spinnerWarnStart, final Spinner spinnerWarnEnd,
			final EditText secondsWarnStartEdit,
			final EditText secondsWarnEndEdit, final TextView tickText,
			final TextView warnStartText, final TextView warnEndText) {
		setUpSound(spinnerTick, tickText, soundTickTemp);
		setUpSound(spinnerWarnStart, warnStartText, soundWarnStartTemp);
		setUpSound(spinnerWarnEnd, warnEndText, soundWarnEndTemp);
		secondsWarnStartEdit.setText(secondsWarnStart + "");
		secondsWarnEndEdit.setText(secondsWarnEnd + "");
	}

	/**
	 * Only a successful pick with a non-null URI is used. If the path can't be resolved, a null
	 * path is ignored silently, while an exception shows a toast. A file longer than
	 * MAX_FILE_LENGTH only triggers the warning dialog and is not assigned.
	 */
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			final Uri uri = intent
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				String ringTonePath;
				try {
					ringTonePath = getRealPathFromURI(context, uri);
					if (ringTonePath == null) {
						return;
					}
				} catch (Exception e) {
					Toast.makeText(context, R.string.cannot_pick_sound, Toast.LENGTH_LONG).show();
					Log.e("skhalmiitimer", "cannot pick sound: ", e);
					return;
				}
				File file = new File(ringTonePath);
				if (file.length() > Constants.MAX_FILE_LENGTH) {
					showPreferedSizeDialog(context);
				} else {
					assignSound(requestCode, ringTonePath);
				}
			}
		}

	}

	/**
	 * Reads the DATA column of the first row, or returns null when there are no rows. If the query
	 * returns a null cursor, moveToFirst throws, and onActivityResult's catch turns that into a
	 * toast.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {

		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;

	}

	public static void showPreferedSizeDialog(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.sure);
		builder.setMessage(context.getString(R.string.recommended_file_lenght,
				Constants.MAX_FILE_LENGTH));
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface,
							final int id) {
						dialogInterface.dismiss();
					}
				});
		final Dialog dialog = builder.create();
		// Showing a dialog on an activity that is finishing would fail, so the warning is skipped
		// in that case.
		if (!context.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Stores the path in the matching working field and switches that row from spinner to file
	 * name. It reads dialogView, so it relies on the dialog still being open. Request codes
	 * without a case here, such as CODE_GET_CUSTOM_SOUND_START_INTERVAL, are ignored.
	 */
	private void assignSound(final int requestCode, final String ringTonePath) {
		switch (requestCode) {
		case CODE_GET_CUSTOM_SOUND_TICK:
			soundTickTemp = ringTonePath;
			Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinner_tick_sound);
			TextView textView = (TextView) dialogView.findViewById(R.id.t_tick_sound);
			setUpSound(spinner, textView, soundTickTemp);
			break;
		case CODE_GET_CUSTOM_SOUND_WARN_START:
			soundWarnStartTemp = ringTonePath;
			spinner = (Spinner) dialogView.findViewById(R.id.spinner_warn_start_sound);
			textView = (TextView) dialogView.findViewById(R.id.t_warn_start_sound);
			setUpSound(spinner, textView, soundWarnStartTemp);
			break;
		case CODE_GET_CUSTOM_SOUND_WARN_END:
			soundWarnEndTemp = ringTonePath;
			spinner = (Spinner) dialogView.findViewById(R.id.spinner_warn_end_sound);
			textView = (TextView) dialogView.findViewById(R.id.t_warn_end_sound);
			setUpSound(spinner, textView, soundWarnEndTemp);
			break;
		}
	}


	/**
	 * After the first callback for each spinner has been swallowed, the chosen position is stored
	 * as a string and the sound is previewed.
	 */
	AdapterView.OnItemSelectedListener onSoundSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.spinner_tick_sound:
				if (firstRunForTick) {
					firstRunForTick = false;
					return;
				}
				soundTickTemp = position + "";
				break;
			case R.id.spinner_warn_start_sound:
				if (firstRunForWarnStart) {
					firstRunForWarnStart = false;
					return;
				}
				soundWarnStartTemp = position + "";
				break;
			case R.id.spinner_warn_end_sound:
				if (firstRunForWarnEnd) {
					firstRunForWarnEnd = false;
					return;
				}
				soundWarnEndTemp = position + "";
				break;
			}

			// A default of -1 means the entry is not a resource. In that case the text is checked
			// against the countdown marker, which is spoken through TTS only when the engine is
			// available and not already speaking.
			int resId = soundsRaws.getResourceId(position, -1);
			CharSequence text = soundsRaws.getText(position);
			if (-1 != resId) {
				MediaPlayer mp = MediaPlayer.create(context, resId);
				mp.start();
			} else if (Constants.COUNTDOWN_IDENTIFIER.equals(text)) {
				if (tts != null && !tts.isSpeaking()) {
					tts.speak("3 2 1", TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
		@Override
		public void onInit(final int status) {
			if (status != TextToSpeech.SUCCESS) {
				tts = null;
				Log.w("skhalmiitimer", "Failed to initialize TTS engine.");
			}
		}
	};

	/**
	 * Opens the picker for notification sounds with nothing preselected. The request code comes
	 * from the button id, and an unmatched id keeps 0, the same value as the tick code.
	 */
	View.OnClickListener browseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
			int requestCode = 0;
			switch (v.getId()) {
			case R.id.b_tick_sound:
				requestCode = CODE_GET_CUSTOM_SOUND_TICK;
				break;
			case R.id.b_warn_start_sound:
				requestCode = CODE_GET_CUSTOM_SOUND_WARN_START;
				break;
			case R.id.b_warn_end_sound:
				requestCode = CODE_GET_CUSTOM_SOUND_WARN_END;
				break;
			}
			try {
				context.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				Toast.makeText(context, R.string.cannot_pick_sound, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Called on OK with the committed warning seconds and the three sound strings, each a position
	 * number or a file path.
	 */
	public interface OnSoundsSelected {
		void onSoundsSelected(int secondsWarnStart,
				int secondsWarnEnd, String soundTick,
				String soundWarnStart, String soundWarnEnd);
	}
}
