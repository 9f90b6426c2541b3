/*
 * Lists awards from the database within a chosen date range, and offers buttons to export every
 * award to a named file, to import from a file picked in FileExplorerActivity, and to choose the
 * range. The range (from/to) and the last dates chosen are static, so onStart reloads the same
 * range and the date dialog is pre-filled while the process lives. Import runs on a worker thread,
 * which posts its result to handler on the main thread. The handler re-enables the import button,
 * reports the count, and reloads the full list. The static eddDesign flag picks each layout and
 * decides whether default recolouring runs.
 */
package sk.dorvaro.itimer.old;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.adapter.AwardsAdapter;
import sk.dorvaro.itimer.old.database.DB;
import sk.dorvaro.itimer.old.helper.Award;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimerad.NewTimer;

public class AwardsActivity extends ListActivity {

	/**
	 * Range bounds in epoch milliseconds; from == 0 means no range has been chosen, and onStart
	 * then loads with -1, -1.
	 */
	private static long from = 0;
	private static long to = 0;
	/**
	 * Static and shared: it is set in onCreate and read by onStart, updateList and each dialog.
	 */
	private static boolean eddDesign = false;
	/**
	 * The list currently shown; it is replaced by updateList and read by setColors to decide
	 * whether export is usable.
	 */
	private List<Award> awards;
	
	/**
	 * Request code for the file picker; onActivityResult only acts on it.
	 */
	private final static int REQ_IMPORT = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		if (Prefs.getDesign(this).contains("edd")) {
			eddDesign = true;
			setContentView(R.layout.old_alternate_awards_layout);

			if (Prefs.getDesign(this).contains("_o")) {
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				TimerActivity.setTextColor(this, R.id.t_when, color);
				TimerActivity.setTextColor(this, R.id.t_desc, color);
			}
		} else {
			eddDesign = false;
			setContentView(R.layout.old_awards_layout);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (from != 0) {
			updateList(from, to);
		} else {
			updateList(-1, -1);
		}

		findViewById(R.id.b_export).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				showExportDialog();
			}
		});

		findViewById(R.id.b_import).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				showImportDialog();
			}
		});

		findViewById(R.id.b_date).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				showDateDialog();
			}
		});

	}

	private void updateList(long from, long to) {
		// A to of -1 is replaced by the current time, so the query ends now; from is passed to
		// DB.getAwards unchanged.
		awards = DB.getAwards(this, from, to == -1 ? System.currentTimeMillis() : to);
		setListAdapter(new AwardsAdapter(this, R.layout.old_award_line, awards));

		// Export is disabled when the range holds no awards.
		if (awards.size() == 0) {
			findViewById(R.id.b_export).setEnabled(false);
		} else {
			findViewById(R.id.b_export).setEnabled(true);
		}

		if (!eddDesign) {
			setColors();
		}
	}

	private void showExportDialog() {

		LayoutInflater factory = LayoutInflater.from(this);
		int layout = R.layout.old_export_dialog;
		if (eddDesign) {
			layout = R.layout.old_alternate_export_dialog;
		}
		final View textEntryView = factory.inflate(layout, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(textEntryView).create();

		((TextView) textEntryView.findViewById(R.id.t_title)).setText(getString(R.string.export_title, getString(R.string.awards)));
		((TextView) textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.export_msg, getString(R.string.awards)));
		((TextView) textEntryView.findViewById(R.id.t_msg_example)).setText(R.string.export_msg_example);

		((EditText) textEntryView.findViewById(R.id.e_pattern)).setText("myAwards");

		textEntryView.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fname = ((EditText) textEntryView.findViewById(R.id.e_pattern)).getText().toString();
				// An empty name shows a toast and leaves the dialog open; otherwise ".ita" is
				// appended ("myAwards" becomes "myAwards.ita"), and the text of all awards, not
				// only the listed range, is passed to Utils.sendFile.
				if (!"".equals(fname)) {
					dialog.dismiss();
					fname = fname + ".ita";
					Utils.sendFile(AwardsActivity.this, fname, statsToString());
				} else {
					Toast.makeText(AwardsActivity.this, R.string.proper_name, Toast.LENGTH_SHORT).show();
				}
			}
		});
		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (!eddDesign) {
			TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
			TimerActivity.setDialogColors(this, textEntryView);
		} else {
			if (Prefs.getDesign(this).contains("_o")) {
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				NewTimer.changeColors(textEntryView, new int[]{R.id.t_title, R.id.t_msg}, color);
				NewTimer.changeBackground(textEntryView, new int[]{R.id.e_pattern}, R.drawable.alternate_screen_o);
			}
		}

		dialog.show();

	}

	/**
	 * Creates the folder on external storage if it is missing, then writes statsToString into the
	 * named file. An IOException is only printed, and the path is returned even when the write
	 * failed.
	 */
	private String exportToFile(String filename) {
		File root = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/interstitialAD");
		try {
			if (!root.exists()) {
				root.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		File out = new File(root, filename);

		try {
			out.createNewFile();
			FileOutputStream fOut = new FileOutputStream(out);
			BufferedOutputStream bos = new BufferedOutputStream(fOut);
			// getBytes uses the platform default charset.
			bos.write(statsToString().getBytes());
			bos.flush();
			bos.close();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return out.getAbsolutePath();
	}

	/**
	 * Renders every award from DB.getAwards(this, -1, -1) with String.valueOf, one per line,
	 * independent of the current range.
	 */
	private String statsToString() {
		String out = "";
		final List<Award> awards = DB.getAwards(this, -1, -1);
		for (Award award : awards) {
			out += String.valueOf(award) + "\n";
		}

		return out;
	}

	private void showImportDialog() {

		LayoutInflater factory = LayoutInflater.from(this);
		int layout = R.layout.old_pattern_dialog;
		if (eddDesign) {
			layout = R.layout.old_alternate_pattern_dialog;
		}
		final View textEntryView = factory.inflate(layout, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(textEntryView).create();

		((TextView) textEntryView.findViewById(R.id.t_title)).setText(getString(R.string.import_title, getString(R.string.awards)));
		((TextView) textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.import_msg, getString(R.string.awards)));
		((TextView) textEntryView.findViewById(R.id.t_msg_example)).setVisibility(View.GONE);
		((EditText) textEntryView.findViewById(R.id.e_pattern)).setVisibility(View.GONE);

		textEntryView.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
                Intent intent = new Intent(AwardsActivity.this, FileExplorerActivity.class);
                intent.putExtra("filter", 3);
                // The chosen file comes back in the result intent's action string, which
                // onActivityResult reads.
                startActivityForResult(intent, REQ_IMPORT);
			}
		});
		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (!eddDesign) {
			TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
			TimerActivity.setDialogColors(this, textEntryView);
		} else {
			if (Prefs.getDesign(this).contains("_o")) {
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				NewTimer.changeColors(textEntryView, new int[]{R.id.t_title, R.id.t_msg}, color);
				NewTimer.changeBackground(textEntryView, new int[]{R.id.e_pattern}, R.drawable.alternate_screen_o);
			}
		}

		dialog.show();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only successful results are handled; a cancelled pick leaves the list and buttons as
    	// they are.
    	if (resultCode == RESULT_OK) {
    		switch (requestCode) {
    		case REQ_IMPORT:
    			// Progress is shown and the import button disabled until the handler receives the
    			// end message, so a second import cannot start meanwhile.
    			setProgressBarIndeterminateVisibility(true);
    			findViewById(R.id.progress).setVisibility(View.VISIBLE);
    			findViewById(R.id.b_import).setEnabled(false);
    			
    			final String path = data.getAction();
    			
    			new Thread(new Runnable() {
					
					@Override
					public void run() {
						// importFromFile runs off the main thread and returns the number imported;
						// arg2 carries that count, and arg1 = 3 tells the handler that import has
						// finished.
						int imported = Award.importFromFile(AwardsActivity.this, path);
						Message msg = Message.obtain();
						msg.arg1 = 3;
						msg.arg2 = imported;
						handler.sendMessageDelayed(msg, 50);
					}
				}).start();	
    		}
    	}
    }
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			findViewById(R.id.progress).setVisibility(View.GONE);
	        setProgressBarIndeterminateVisibility(false);
	        
	        // Progress is hidden for any message, but only arg1 == 3 re-enables import, shows the
	        // count and reloads the list with no range. The static from/to stay unchanged, so the
	        // next onStart restores the earlier range.
	        switch (msg.arg1) {
			case 3: //end import
				findViewById(R.id.b_import).setEnabled(true);
				Toast.makeText(AwardsActivity.this, getString(R.string.imported, msg.arg2), Toast.LENGTH_SHORT).show();
				
		        updateList(-1, -1);
				
				break;
			}
		};
	};

	/**
	 * Last dates picked, with months zero-based as DatePicker returns them; yearFrom == 0 means
	 * nothing has been picked yet.
	 */
	protected static int dayFrom;
	protected static int monthFrom;
	protected static int yearFrom;
	protected static int dayTo;
	protected static int monthTo;
	protected static int yearTo;

	private void showDateDialog() {

		LayoutInflater factory = LayoutInflater.from(this);
		int layout = R.layout.old_date_range_dialog;
		if (eddDesign) {
			layout = R.layout.old_alternate_date_range_dialog;
		}
		final View textEntryView = factory.inflate(layout, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(textEntryView).create();

		// Pre-fills both pickers with the previous choice once one exists.
		if (yearFrom != 0) {
			((DatePicker) textEntryView.findViewById(R.id.date_from)).updateDate(yearFrom, monthFrom, dayFrom);
			((DatePicker) textEntryView.findViewById(R.id.date_to)).updateDate(yearTo, monthTo, dayTo);
		}

		textEntryView.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				DatePicker dp = (DatePicker) textEntryView.findViewById(R.id.date_from);
				dayFrom = dp.getDayOfMonth();
				monthFrom = dp.getMonth();
				yearFrom = dp.getYear();

				dp = (DatePicker) textEntryView.findViewById(R.id.date_to);
				dayTo = dp.getDayOfMonth();
				monthTo = dp.getMonth();
				yearTo = dp.getYear();

				// from is 00:00:00 of the first day and to is 23:59:59 of the last, in the default
				// time zone, so both days are covered; picking the same day for both lists only
				// that day.
				from = new GregorianCalendar(yearFrom, monthFrom, dayFrom, 0, 0, 0).getTimeInMillis();
				to = new GregorianCalendar(yearTo, monthTo, dayTo, 23, 59, 59).getTimeInMillis();
				updateList(from, to);
			}
		});
		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Default design gets the theme colours, while the edd design changes only the label
		// colour, and only for its "_o" variant.
		if (!eddDesign) {
			TimerActivity.setButtonColors(this, ((Button) textEntryView.findViewById(R.id.b_ok)));
			TimerActivity.setButtonColors(this, ((Button) textEntryView.findViewById(R.id.b_cancel)));
			TimerActivity.setTextColor(this, ((TextView) textEntryView.findViewById(R.id.t_date_from)));
			TimerActivity.setTextColor(this, ((TextView) textEntryView.findViewById(R.id.t_date_to)));
			TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
		} else {
			if (Prefs.getDesign(AwardsActivity.this).contains("_o")) {
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				NewTimer.changeColors(textEntryView, new int[]{R.id.t_date_from, R.id.t_date_to}, color);
			}
		}
		dialog.show();
	}

	private void vibrate() {
		if (Prefs.isButtonVibrateEnabled(this)) {
			// Plays Constants.tickVibes once, since repeat index -1 means no repeat; nothing
			// happens when button vibration is off in Prefs.
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(Constants.tickVibes, -1);
		}
	}

	@SuppressWarnings("deprecation")
	private void setColors() {
		TimerActivity.setBackgroundColor(this, findViewById(R.id.background));
		TimerActivity.setButtonColors(this, (Button) findViewById(R.id.b_import));
		TimerActivity.setButtonColors(this, (Button) findViewById(R.id.b_date));
		// The export button is coloured only when awards exist; otherwise it stays disabled,
		// matching updateList.
		if (awards.size() != 0) {
			TimerActivity.setButtonColors(this, (Button) findViewById(R.id.b_export));
		} else {
			findViewById(R.id.b_export).setEnabled(false);
		}

		// The list background uses the top background colour from Prefs.
		getListView().setBackgroundColor(Prefs.getCol_back_top(this));

		TimerActivity.setTextColor(this, (TextView) findViewById(R.id.t_when));
		TimerActivity.setTextColor(this, (TextView) findViewById(R.id.t_desc));
		
		Constants.changeStatusBarColor(this);
	}
}
