/*
 * Shows stored timer statistics as a list with summed work, rest and total times, and lets the
 * user narrow the list to a date range, delete single entries, export entries to a file and import
 * them from a file picked in another screen. updateList is the hub: it queries DB for a range,
 * rebuilds the adapter, recomputes the sums and refreshes their labels. Starting the screen,
 * confirming the date dialog, deleting and finishing an import all end by calling it. Import runs
 * on a worker thread and reports back through the handler on the UI thread. The chosen range lives
 * in static fields, so it outlasts this activity instance for as long as the process lives.
 */
package sk.dorvaro.itimer.old;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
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
import sk.dorvaro.itimer.old.adapter.StatsAdapter;
import sk.dorvaro.itimer.old.database.DB;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.old.objects.Stat;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimerad.NewTimer;

public class StatsActivity extends ListActivity {
	
	/**
	 * Item id of the single context-menu entry, matched again in onContextItemSelected.
	 */
	private static final int MENU_DELETE = 100;

	/**
	 * Request code for the file picker started from the import dialog; onActivityResult switches
	 * on it.
	 */
	private static final int REQ_IMPORT = 0;

	/**
	 * Bounds of the selected range in epoch milliseconds, with -1 meaning no range has been
	 * chosen. Being static, they survive recreation of this activity.
	 */
	private static long from = -1;
	private static long to = -1;
	
	/**
	 * Set in onCreate from the design preference. It picks the alternate layouts for the screen
	 * and for every dialog, and it stops updateList from calling setColors.
	 */
	private static boolean eddDesign = false;
	
	/**
	 * Sums over the currently listed stats. updateList zeroes them before updateSums adds to them;
	 * without that, each reload would add onto the old totals.
	 */
	private int total, work, rest;
	
	/**
	 * Built as a field while the activity is created on the UI thread, so messages from the import
	 * thread are handled there and may touch views. arg1 selects the outcome and arg2 carries the
	 * count for the toast. Every message first hides both progress indicators.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			findViewById(R.id.progress).setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			
			switch (msg.arg1) {
			// Import finished: re-enables the import button, reports the count and reloads the
			// list without a range (-1, -1).
			case 3:
				findViewById(R.id.b_import).setEnabled(true);
				Toast.makeText(StatsActivity.this, getString(R.string.imported, msg.arg2), Toast.LENGTH_SHORT).show();
				updateList(-1, -1);
				break;
				
			case 4:
				findViewById(R.id.b_export).setEnabled(true);
				Toast.makeText(StatsActivity.this, getString(R.string.imported, msg.arg2), Toast.LENGTH_SHORT).show();
				updateList(-1, -1);
				break;

			}
		}
	};
	
	private List<Stat> stats;
	
	/**
	 * Last dates picked in the date dialog, in DatePicker form with zero-based months. yearFrom
	 * stays 0 until OK is first pressed, and showDateDialog uses that to decide whether to preset
	 * the pickers.
	 */
	protected static int dayFrom, monthFrom, yearFrom, dayTo, monthTo, yearTo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this enables the title-bar
		// spinner that is shown during import.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		// A design string containing "edd" selects the alternate layout. If it also contains "_o",
		// the header and sum labels are recoloured orange.
		if (Prefs.getDesign(this).contains("edd")) {
			eddDesign = true;
			setContentView(R.layout.old_alternate_stats_layout);
			if (Prefs.getDesign(this).contains("_o")) {
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				TimerActivity.setTextColor(this, R.id.t_when, color);
				TimerActivity.setTextColor(this, R.id.t_work, color);
				TimerActivity.setTextColor(this, R.id.t_rest, color);
				TimerActivity.setTextColor(this, R.id.t_total_t, color);
				TimerActivity.setTextColor(this, R.id.t_sum, color);
				TimerActivity.setTextColor(this, R.id.sum_work, color);
				TimerActivity.setTextColor(this, R.id.sum_rest, color);
				TimerActivity.setTextColor(this, R.id.sum_total, color);
			}
		} else {
			eddDesign = false;
			setContentView(R.layout.old_stats_layout);
		}
	
		total = 0;
		work = 0; 
		rest = 0;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Reapplies any stored range each time the screen becomes visible, so a range picked
		// earlier still filters the list.
		if (from != -1) updateList(from, to);
		else updateList(-1, -1);
		
		findViewById(R.id.b_export).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				showExportDialog();
			}
		});
		
		findViewById(R.id.b_import).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				showImportDialog();
			}
		});
		
		findViewById(R.id.b_date).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vibrate();
				showDateDialog();
			}
		});
		
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
	}
	
	/**
	 * Writes the sums into their labels, so it must run after updateSums.
	 */
	private void updateTexts() {
		((TextView)findViewById(R.id.sum_total)).setText(TimerActivity.getFormattedTime(total, true));
		((TextView)findViewById(R.id.sum_work)).setText(TimerActivity.getFormattedTime(work, true));
		((TextView)findViewById(R.id.sum_rest)).setText(TimerActivity.getFormattedTime(rest, true));
	}
	
	/**
	 * Adds every listed stat into the sum fields without resetting them; the caller must zero the
	 * fields first.
	 */
	private void updateSums() {
		for (Stat s: stats) {
			total += s.total;
			work += s.work;
			rest += s.rest;
		}
	}
	
	private void updateList(long from, long to) {
		// An open end (-1) is replaced by the current time, so the list runs up to now; from is
		// passed on unchanged.
		stats = DB.getStats(this, from, to == -1 ? System.currentTimeMillis() : to);
		total = 0;
		rest = 0;
		work = 0;
		
		setListAdapter(new StatsAdapter(this, R.layout.old_stats_line, stats));
		updateSums();
		updateTexts();
		// Export is offered only while at least one stat is listed.
		if (stats.size() == 0) findViewById(R.id.b_export).setEnabled(false);
		else findViewById(R.id.b_export).setEnabled(true);
		// In the standard design, colours are reapplied on every reload, because setColors also
		// colours or disables the export button depending on the new list.
		if (!eddDesign) setColors();
	}
	
	/**
	 * The file name field is prefilled. OK with an empty name shows a toast and leaves the dialog
	 * open; otherwise it appends ".its" and hands the text from statsToString to Utils.sendFile.
	 */
	private void showExportDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
        int layout = R.layout.old_export_dialog;
        if (eddDesign) layout = R.layout.old_alternate_export_dialog;
        final View textEntryView = factory.inflate(layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(textEntryView).create();
        ((TextView)textEntryView.findViewById(R.id.t_title)).setText(getString(R.string.export_title, getString(R.string.stats)));
		((TextView)textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.export_msg, getString(R.string.stats)));
		((TextView)textEntryView.findViewById(R.id.t_msg_example)).setText(R.string.export_msg_example);
		((EditText)textEntryView.findViewById(R.id.e_pattern)).setText("myStats");
		textEntryView.findViewById(R.id.b_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String fname = ((EditText)(textEntryView.findViewById(R.id.e_pattern))).getText().toString();
				if (!"".equals(fname)) {
					dialog.dismiss();
					fname += ".its";
					Utils.sendFile(StatsActivity.this, fname, statsToString());
				} else  {
					Toast.makeText(StatsActivity.this, R.string.proper_name, Toast.LENGTH_SHORT).show();
				}
			}
		});
		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (!eddDesign) {
			TimerActivity.setDialogColors(this, textEntryView);
			TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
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
	 * Writes statsToString into the named file in a folder on external storage, creating the
	 * folder if it does not exist. I/O errors are only printed, and the absolute path is returned
	 * either way.
	 */
	private String exportToFile(String filename) {
		File root = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/interstitialAD");
		try {
		    if (!root.exists()) root.mkdir();
		} catch (Exception e) {
            e.printStackTrace();
        }
		File out = new File(root, filename);
		try {
		    out.createNewFile();
		    FileOutputStream fOut = new FileOutputStream(out);
		    BufferedOutputStream bos = new BufferedOutputStream(fOut);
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
	 * Builds the text from DB.getStats with -1 for both bounds, not from the displayed list. It
	 * writes one Stat string per line, each ending in a newline, and returns an empty string when
	 * no stats come back.
	 */
	private String statsToString() {
		String out = "";
		List<Stat> stats = DB.getStats(this, -1, -1);
		for (Stat s: stats) {
			out += s + "\n";
		}
		return out;
	}
	
	/**
	 * Reuses the pattern dialog with the example text and the name field hidden. OK opens
	 * FileExplorerActivity with filter extra 2 and waits for its result under REQ_IMPORT.
	 */
	private void showImportDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
        int layout = R.layout.old_pattern_dialog;
        if (eddDesign) layout = R.layout.old_alternate_pattern_dialog;
        final View textEntryView = factory.inflate(layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(textEntryView).create();
        ((TextView)textEntryView.findViewById(R.id.t_title)).setText(getString(R.string.import_title, getString(R.string.stats)));
		((TextView)textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.import_msg, getString(R.string.stats)));
		((TextView)textEntryView.findViewById(R.id.t_msg_example)).setVisibility(View.GONE);
		((EditText)textEntryView.findViewById(R.id.e_pattern)).setVisibility(View.GONE);
		textEntryView.findViewById(R.id.b_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(StatsActivity.this, FileExplorerActivity.class); // browser
		        intent.putExtra("filter", 2);
		        startActivityForResult(intent, REQ_IMPORT);
			}
		});
		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (!eddDesign) {
			TimerActivity.setDialogColors(this, textEntryView);
			TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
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
	 * Acts only on RESULT_OK for REQ_IMPORT, where the picked file path arrives as the intent's
	 * action. It shows both spinners and disables the import button, then runs Stat.importFromFile
	 * on a new thread. The count returns to handler with arg1 3, which reverses those UI changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
	        case REQ_IMPORT:
	        {
	        	setProgressBarIndeterminateVisibility(true);
	    		findViewById(R.id.progress).setVisibility(View.VISIBLE);
	    		findViewById(R.id.b_import).setEnabled(false);
	    		final String path = data.getAction();
	        	new Thread(new Runnable() {
					@Override
					public void run() {
						int imported = Stat.importFromFile(StatsActivity.this, path);
						Message msg = Message.obtain();
						msg.arg1 = 3;
						msg.arg2 = imported;
						handler.sendMessageDelayed(msg, 50);
					}
				}).start();
	        }
	        break;
	      }
		}
	}
	
	/**
	 * Presets both pickers with the last range, if one was picked. OK stores the picker values in
	 * the static fields and turns them into from at 00:00:00 of the first day and to at 23:59:59
	 * of the last day, in the default time zone. For example, picking the same day in both pickers
	 * on a day without a clock change gives a window of 86,399,000 ms.
	 */
	private void showDateDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
        int layout = R.layout.old_date_range_dialog;
        if (eddDesign) layout = R.layout.old_alternate_date_range_dialog;
        final View textEntryView = factory.inflate(layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(textEntryView).create();
        if (yearFrom != 0) {
        	((DatePicker)textEntryView.findViewById(R.id.date_from)).updateDate(yearFrom, monthFrom, dayFrom);
        	((DatePicker)textEntryView.findViewById(R.id.date_to)).updateDate(yearTo, monthTo, dayTo);
        }
		textEntryView.findViewById(R.id.b_ok).setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DatePicker dp = (DatePicker)textEntryView.findViewById(R.id.date_from);
				dayFrom = dp.getDayOfMonth();
				monthFrom = dp.getMonth();
				yearFrom = dp.getYear();
				dp = (DatePicker)textEntryView.findViewById(R.id.date_to);
				dayTo = dp.getDayOfMonth();
				monthTo = dp.getMonth();
				yearTo = dp.getYear();
				
				// DatePicker and GregorianCalendar both number months from zero, so the values
				// pass straight through.
				from = new GregorianCalendar(yearFrom, monthFrom, dayFrom, 0, 0, 0).getTimeInMillis();
				to = new GregorianCalendar(yearTo, monthTo, dayTo, 23, 59, 59).getTimeInMillis();
				
				updateList(from, to);
			}
		});
		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (!eddDesign) {
			TimerActivity.setButtonColors(this, (Button)textEntryView.findViewById(R.id.b_ok));
			TimerActivity.setButtonColors(this, (Button)textEntryView.findViewById(R.id.b_cancel));
			TimerActivity.setTextColor(this, (TextView)textEntryView.findViewById(R.id.t_date_from));
			TimerActivity.setTextColor(this, (TextView)textEntryView.findViewById(R.id.t_date_to));
			TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
		} else {
			if (Prefs.getDesign(this).contains("_o")) {
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				NewTimer.changeColors(textEntryView, new int[]{R.id.t_date_from, R.id.t_date_to}, color);
			}
		}
		dialog.show();
	}

	/**
	 * Plays Constants.tickVibes once, since repeat index -1 means no repeat, and only when button
	 * vibration is enabled in Prefs.
	 */
	private void vibrate() {
		if (Prefs.isButtonVibrateEnabled(this)) {
			Vibrator vibrator = ((Vibrator)getSystemService(VIBRATOR_SERVICE));
			vibrator.vibrate(Constants.tickVibes, -1);
		}
	}
	
	/**
	 * Applies the theme colours for the standard design. The export button is coloured only when
	 * stats exist and is disabled otherwise.
	 */
	private void setColors() {
		TimerActivity.setBackgroundColor(this, findViewById(R.id.background));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_import));
		TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_date));
		if (stats.size() != 0) TimerActivity.setButtonColors(this, (Button)findViewById(R.id.b_export));
		else findViewById(R.id.b_export).setEnabled(false);
		getListView().setBackgroundColor(Prefs.getCol_back_top(this));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_when));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_work));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_rest));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_total_t));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_sum));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.sum_work));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.sum_rest));
		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.sum_total));
		Constants.changeStatusBarColor(this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.clear();
		menu.add(0, MENU_DELETE, 0, R.string.delete);
	}

	/**
	 * info.id is passed to showDeleteDialog, where it is used as an index into stats. Returning
	 * true marks the selection as handled for any item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId()) {
		case MENU_DELETE:
			showDeleteDialog((int) info.id);
			break;
		}
		return true;
	}
	
	/**
	 * pos indexes stats as it stands when OK is pressed. The stat's id is used for the database
	 * delete, and the list is then reloaded with the stored range.
	 */
	private void showDeleteDialog(final int pos) {
		LayoutInflater factory = LayoutInflater.from(this);
        int layout = R.layout.old_pattern_dialog;
        if (eddDesign) layout = R.layout.old_alternate_pattern_dialog;
        final View textEntryView = factory.inflate(layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(textEntryView).create();
        ((TextView)textEntryView.findViewById(R.id.t_title)).setText(R.string.sure);
		((TextView)textEntryView.findViewById(R.id.t_msg)).setText(R.string.delete_msg_example);
		((TextView)textEntryView.findViewById(R.id.t_msg_example)).setVisibility(View.GONE);
		((EditText)textEntryView.findViewById(R.id.e_pattern)).setVisibility(View.GONE);
		textEntryView.findViewById(R.id.b_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DB.deleteStat(StatsActivity.this, stats.get(pos).id);
				updateList(from, to);
			}
		});
		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new OnClickListener() {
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

}
