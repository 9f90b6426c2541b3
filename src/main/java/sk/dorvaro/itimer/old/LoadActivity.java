/*
 * Lets the user browse saved trainings, or extended trainings when the launching intent carries
 * the "training.extended" extra, and pick one to return to the caller. Each onStart calls init,
 * which reloads the list from DB through updateListView or updateExtendedListView and wires the
 * five buttons to one shared click listener. Loading, deleting, sharing and viewing details are
 * reached from those buttons or a long-press context menu. Import runs a file read on a background
 * thread, and the handler then refreshes the list on the UI thread. The isExtended flag picks
 * which of the two lists each action reads, while eddDesign picks between two sets of layouts and
 * color rules.
 */
package sk.dorvaro.itimer.old;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.adapter.ExtendedAdapter;
import sk.dorvaro.itimer.old.adapter.TrainingsAdapter;
import sk.dorvaro.itimer.old.database.DB;
import sk.dorvaro.itimer.old.helper.Alerts;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimer.old.objects.Extended;
import sk.dorvaro.itimer.old.objects.Training;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimerad.NewTimer;

public class LoadActivity extends ListActivity {

	/**
	 * Row to check and show when the list is rebuilt; it is restored from the saved-state bundle
	 * in onCreate and written back in onSaveInstanceState, and row clicks do not change it.
	 */
	private static int position;

	/**
	 * Context-menu item ids; these three are public, while the ones below stay private to this
	 * activity.
	 */
	public static final int MENU_DETAILS = 3;
	public static final int MENU_DELETE = 4;
	public static final int MENU_SHARE = 5;
	
	private static final int MENU_IMPORT = 0;
	private static final int MENU_DOWNLOAD = 1;
	private static final int MENU_LOAD = 2;
	/**
	 * Request codes for startActivityForResult; only REQ_IMPORT is handled in onActivityResult.
	 */
	private static final int REQ_IMPORT = 0;
	private static final int REQ_DOWNLOAD = 1;

	/**
	 * Only one of the two lists is filled from DB, depending on isExtended; the other is set to an
	 * empty list so setColors can read both sizes.
	 */
	private List<Training> trainings;
	private List<Extended> extendeds;
	private Extended extendedTimer;
	/**
	 * Static, so the value from the most recent onCreate is shared by every instance; when true,
	 * the alternate layouts are used and setColors is skipped.
	 */
	private static boolean eddDesign = false;
	
	/**
	 * When true, load actions first insert the chosen item into DB before returning it; only the
	 * download-completed handler message sets it.
	 */
	private boolean downloaded;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before setContentView, so this stays ahead of the
		// layout choice below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);		
		
		// A design name containing "edd" selects the alternate layout; if it also contains "_o",
		// the title and filename field get orange styling.
		if (Prefs.getDesign(this).contains("edd")){
			eddDesign = true;
			setContentView(R.layout.old_alternate_load_layout);
			if (Prefs.getDesign(this).contains("_o")){
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				TimerActivity.setTextColor(this, R.id.t_load, color);
				findViewById(R.id.e_filename).setBackgroundResource(R.drawable.alternate_screen_o);
			}
		}else{
			eddDesign = false;
			setContentView(R.layout.old_load_layout);
		}
		// Keeps the soft keyboard hidden on entry even though the screen holds an EditText.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Resets to the first row unless a saved bundle provides the previously saved row.
		position = 0;

		if (icicle != null) {
			if (icicle.containsKey("selected"))
				position = icicle.getInt("selected");
		}
		// The details button is used as a share button; its click case posts to Facebook rather
		// than showing details.
		downloaded = false;
		((Button)findViewById(R.id.b_details)).setText(R.string.share);
	}

	private Animation pushButtonAnim;

	@Override
	protected void onStart() {
		super.onStart();
		// Loaded on each start and reused by every button press in pushButtonListener.
		pushButtonAnim = AnimationUtils.loadAnimation(this, R.anim.push_button);
		// Reloads the list from DB every time the activity becomes visible, so changes made in
		// other screens show up on return.
		init();
		// The empty-list toast is suppressed once any activity result has arrived, because
		// fromDownload is set in onActivityResult and never cleared.
		if (isExtended) {
			if ((extendeds == null || extendeds.size() == 0)
					&& !fromDownload) {
				Toast.makeText(this, R.string.empty_list, Toast.LENGTH_LONG).show();
			}
		} else {
			if ((trainings == null || trainings.size() == 0)
					&& !fromDownload) {
				Toast.makeText(this, R.string.empty_list, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void init() {
		Intent callIntent = getIntent();
		// The extra only switches extended mode on; nothing here switches it back off for a later
		// intent.
		if (callIntent != null && callIntent.hasExtra("training.extended")) {
			isExtended = true;
			((TextView) findViewById(R.id.t_load)).setText(R.string.load_extended_training);
		}
		// Passing null makes the update methods query DB instead of reusing an in-memory list.
		if (isExtended) {
			updateExtendedListView(position, null);
		} else {
			updateListView(position, null);
		}
		findViewById(R.id.b_load).setOnClickListener(pushButtonListener);
		findViewById(R.id.b_download).setOnClickListener(pushButtonListener);
		findViewById(R.id.b_import).setOnClickListener(pushButtonListener);
		findViewById(R.id.b_details).setOnClickListener(pushButtonListener);
		findViewById(R.id.b_about).setOnClickListener(pushButtonListener);
	}

	/**
	 * Chooses between the trainings and extendeds lists in every action; it is set only from the
	 * launching intent in init.
	 */
	private boolean isExtended = false;
	/**
	 * Set in onActivityResult to stop onStart from repeating the empty-list toast.
	 */
	private boolean fromDownload = false;

	/**
	 * Returns the chosen item to the caller as the action string of the result Intent and closes
	 * the activity; the position must be a valid index into the active list.
	 */
	private void loadPreset(int checkedItemPosition) {
		if (isExtended) {
			// Extended results use the custom code -200 rather than RESULT_OK, so the caller can
			// tell the two kinds apart.
			setResult(-200, new Intent(extendeds.get(
					checkedItemPosition).toString()));
			Constants.saveTrainingName(this, extendeds.get(checkedItemPosition).getName(),
					true);
			// Each training inside the extended one is also stored in DB as a separate training.
			List<Training> trainings = extendeds.get(checkedItemPosition).getTrainingsAsList();
			for (Training t : trainings) {
				DB.insertTraining(this, t);
			}
		} else {
			setResult(RESULT_OK, new Intent(trainings.get(checkedItemPosition)
					.toString()));
			Constants.saveTrainingName(this, trainings.get(checkedItemPosition).getName(),
					false);
		}
		// Closes the activity right after setting the result, so the caller receives it at once.
		finish();
	}

	/**
	 * A tap only copies the row's name into the filename field; load, share and delete read the
	 * list's checked position instead.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (isExtended) {
			((EditText) findViewById(R.id.e_filename)).setText(extendeds
					.get(position).getName());
		} else {
			((EditText) findViewById(R.id.e_filename)).setText(trainings.get(
					position).name);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected", position);
	}

	/**
	 * Rebuilds the trainings list and adapter, enables buttons by list size, and checks the row at
	 * position. When the list is not empty, position must be below its size, because it is used
	 * directly with get.
	 */
	private void updateListView(int position, List<Training> tra) {
		// setColors reads extendeds.size(), so the list is created empty here when it has not been
		// set.
		if (extendeds == null) {
			extendeds = new ArrayList<Extended>();
		}
		// A non-null argument reuses an in-memory list (the handler passes the current one), while
		// null reloads from DB.
		if (tra == null) {
			trainings = DB.getTrainings(this);
		} else {
			trainings = tra;
		}
		if (trainings != null) {
			setListAdapter(new TrainingsAdapter(this,
					R.layout.old_one_load_row, trainings,
					R.layout.old_one_load_row));
		}
		// On an empty list only details and load are disabled; download and import stay available
		// so the user can fill the list.
		if (trainings.size() == 0) {
			findViewById(R.id.b_details).setEnabled(false);
			findViewById(R.id.b_load).setEnabled(false);
		} else {
			findViewById(R.id.b_download).setEnabled(true);
			findViewById(R.id.b_details).setEnabled(true);
			findViewById(R.id.b_import).setEnabled(true);
			findViewById(R.id.b_load).setEnabled(true);
			((EditText) findViewById(R.id.e_filename)).setText(trainings.get(
					position).name);
		}
		// Single-choice mode is what lets getCheckedItemPosition in the button listener find the
		// selected row.
		ListView listView = getListView();
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(position, true);
		registerForContextMenu(listView);
		
		// The alternate design keeps the colors from its layout, so preference colors are applied
		// only to the standard design.
		if (!eddDesign){
			setColors();
		}
	}

	/**
	 * Four actions are offered; they are handled in onContextItemSelected using the long-pressed
	 * row's adapter id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.clear();
		menu.add(0, MENU_LOAD, 0, R.string.load);
		menu.add(0, MENU_DETAILS, 0, R.string.details);
		menu.add(0, MENU_DELETE, 0, R.string.delete);
		menu.add(0, MENU_SHARE, 0, R.string.share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id, the adapter's item id for the pressed row, is cast to int and used as the index
		// into the active list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_DOWNLOAD:
			startActivityForResult(new Intent(this,
					DownloadStep1Activity.class), REQ_DOWNLOAD);
			break;
		case MENU_LOAD:
			// Downloaded items are stored in DB first, so they stay available after loadPreset
			// finishes the activity.
			if (downloaded) {
				if (isExtended) {
					DB.insertExtended(this, extendeds.get((int) info.id));
				} else {
					DB.insertTraining(this, trainings.get((int) info.id));
				}
			}
			loadPreset((int) info.id);
			break;
		case MENU_DETAILS:
			if (isExtended) {
				Extended t = extendeds.get((int) info.id);
				Alerts.showOKDialog(this, t.getName(), t
						.details(this), android.R.string.ok);
			} else {
				Training t = trainings.get((int) info.id);
				Alerts.showOKDialog(this, t.name, t.details(this, true), android.R.string.ok);
			}
			break;
		case MENU_DELETE:
			// The pressed row is checked first, so it appears selected while the confirm dialog is
			// open.
			getListView().setItemChecked((int) info.id, true);
			if (isExtended) {
				showDeleteExtendedDialog((int) info.id);
			} else {
				showDeleteDialog((int) info.id);
			}
			break;
		case MENU_SHARE:
			if (isExtended) {
				Extended tr = extendeds.get((int) info.id);
				tr.postToFacebook(this, R.string.share_url, R.string.share_msg);
			} else {
				Training tr = trainings.get((int) info.id);
				tr.postToFacebook(this, R.string.share_url, R.string.share_msg);
			}
			break;
		}
		return true;
	}

	/**
	 * Shows a confirmation dialog built from the shared pattern-dialog layout, with its input
	 * field hidden. OK deletes the item at pos by its DB id and rebuilds the list at the stored
	 * position, while Cancel rebuilds it with pos checked.
	 */
	private void showDeleteDialog(final int pos) {
		LayoutInflater factory = LayoutInflater.from(this);
		int layout = R.layout.old_pattern_dialog;
		if (eddDesign){
			layout = R.layout.old_alternate_pattern_dialog;
		}
		final View textEntryView = factory.inflate(layout, null);
		final AlertDialog b = new AlertDialog.Builder(this).setView(
				textEntryView).create();

		((TextView) textEntryView.findViewById(R.id.t_title))
				.setText(R.string.sure);
		// This dialog handles both modes, so it reads the name from whichever list is active.
		if (isExtended) {
			((TextView) textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.delete_msg, extendeds.get(pos)
					.getName()));
		} else {
			((TextView) textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.delete_msg, trainings.get(pos).name));
		}
		((TextView) textEntryView.findViewById(R.id.t_msg_example)).setText(R.string.delete_msg_example);
		((EditText) textEntryView.findViewById(R.id.e_pattern)).setVisibility(View.GONE);
		textEntryView.findViewById(R.id.b_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the delete and reload, so the rebuilt
						// list is visible right away.
						b.dismiss();
						if (isExtended) {
							DB.deleteExtended(LoadActivity.this,
									extendeds.get(pos).getId());
							updateExtendedListView(position, null);
						} else {
							DB.deleteListing(LoadActivity.this,
									trainings.get(pos).id);
							updateListView(position, null);
						}
					}
				});

		// Cancel still rebuilds the list so that the long-pressed row stays checked.
		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						b.dismiss();
						if (isExtended) {
							updateExtendedListView(pos, null);
						} else {
							updateListView(pos, null);
						}
					}
				});
		// The standard design takes colors from preferences, while the orange alternate design
		// recolors the title, message and hidden field directly.
		if (!eddDesign){
			TimerActivity.setBackgroundColor(LoadActivity.this, textEntryView
					.findViewById(R.id.dialog_background));
			TimerActivity.setDialogColors(LoadActivity.this, textEntryView);
		}else{
			if (Prefs.getDesign(this).contains("_o")){
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				NewTimer.changeColors(textEntryView, new int[]{R.id.t_title, R.id.t_msg}, color);
				NewTimer.changeBackground(textEntryView, new int[]{R.id.e_pattern}, R.drawable.alternate_screen_o);
			}
		}
		
		b.show();
	}

	/**
	 * For an import result, the Intent's action holds the chosen file path. The import runs on a
	 * new thread so the UI thread is not blocked, and its count comes back through the handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set for every result, including cancelled ones, which turns off the empty-list toast for
		// the rest of this instance's life.
		fromDownload = true;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_IMPORT:
				setProgressBarIndeterminateVisibility(true);
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
				findViewById(R.id.b_import).setEnabled(false);
				// Read here on the UI thread and captured as final, so the background runnable can
				// use it.
				final String path = data.getAction();
				// Runs outside the UI thread, so it touches no views and only posts a message; the
				// handler then refreshes the list.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int imported = Training.importFromFile(
								LoadActivity.this, path);
						Message msg = Message.obtain();
						msg.arg1 = ARG_IMPORT;
						msg.arg2 = imported;
						// The message carries ARG_IMPORT in arg1 and the number of imported items
						// in arg2; the handler shows that count in a toast.
						handler.sendMessageDelayed(msg, 50);
					}
				}).start();
				break;
			}
		}

	}

	/**
	 * Asks the user to confirm an import; OK opens FileExplorerActivity for a result under
	 * REQ_IMPORT, which onActivityResult then handles.
	 */
	private void showImportDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		int layout = R.layout.old_pattern_dialog;
		if (eddDesign){
			layout = R.layout.old_alternate_pattern_dialog;
		}
		final View textEntryView = factory.inflate(layout, null);
		final AlertDialog b = new AlertDialog.Builder(this).setView(
				textEntryView).create();
		((TextView) textEntryView.findViewById(R.id.t_title)).setText(getString(
				R.string.import_title, getString(R.string.presets)));
		((TextView) textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.import_msg, getString(R.string.presets)));
		((TextView) textEntryView.findViewById(R.id.t_msg_example)).setVisibility(View.GONE);
		((EditText) textEntryView.findViewById(R.id.e_pattern)).setVisibility(View.GONE);
		textEntryView.findViewById(R.id.b_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						b.dismiss();
						//from files
						Intent i = new Intent(LoadActivity.this,
								FileExplorerActivity.class);
						// Filter value 1 is passed to the file explorer; its meaning is defined by
						// that activity.
						i.putExtra("filter", 1);
						startActivityForResult(i, REQ_IMPORT);
					}
				});

		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						b.dismiss();
					}
				});
		if (!eddDesign){
			TimerActivity.setBackgroundColor(LoadActivity.this, textEntryView
					.findViewById(R.id.dialog_background));
			TimerActivity.setDialogColors(LoadActivity.this, textEntryView);
		}else{
			if (Prefs.getDesign(this).contains("_o")){
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				NewTimer.changeColors(textEntryView, new int[]{R.id.t_title, R.id.t_msg}, color);
				NewTimer.changeBackground(textEntryView, new int[]{R.id.e_pattern}, R.drawable.alternate_screen_o);
			}
		}
		b.show();
	}

	/**
	 * Shows the help dialog for this screen, styled for the current design; its only button closes
	 * it.
	 */
	private void showAboutDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		int layout = R.layout.old_about_load;
		if (eddDesign){
			layout = R.layout.old_alternate_about_load;
		}
		final View textEntryView = factory.inflate(layout, null);
		final AlertDialog b = new AlertDialog.Builder(this).setView(
				textEntryView).create();

		textEntryView.findViewById(R.id.b_ok).setOnClickListener(
				new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						b.dismiss();
					}
				});

		// In the standard design, setAboutColors applies the preference colors to the text and
		// button, and the dialog background is set as well.
		if (!eddDesign){
			setAboutColors(textEntryView);
			TimerActivity.setBackgroundColor(LoadActivity.this, textEntryView.findViewById(R.id.dialog_background));
			
		}else{
			if (Prefs.getDesign(this).contains("_o")){
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				NewTimer.changeColors(textEntryView, new int[]{R.id.t_about_load_text, R.id.t_about_load}, color);				
			}
		}
		
		b.show();
	}
	
	
	/**
	 * Applies the preference colors to the background, buttons, list and text, then to the status
	 * bar. Both lists must be non-null here, which the update methods ensure before calling it.
	 */
	private void setColors() {
		TimerActivity.setBackgroundColor(this, findViewById(R.id.background));
		TimerActivity.setButtonColors(this,
				(Button) findViewById(R.id.b_import));
		TimerActivity.setButtonColors(this, (Button) findViewById(R.id.b_download));
		TimerActivity.setButtonColors(this, findViewById(R.id.b_about));
		TimerActivity.setButtonColors(this, findViewById(R.id.b_load));
		// Details is disabled only when both lists are empty; otherwise it gets button colors,
		// which can leave it enabled when the active list is empty.
		if (trainings.size() == 0 && extendeds.size() == 0) {
			findViewById(R.id.b_details).setEnabled(false);
		} else {
			TimerActivity.setButtonColors(this,
					(Button) findViewById(R.id.b_details));
		}
		// The list background uses the top-background preference color rather than the screen
		// background color.
		getListView()
				.setBackgroundColor(Prefs.getCol_back_top(this));
		TimerActivity.setTextColor(this, (TextView) findViewById(R.id.t_load));
		TimerActivity.setTextColor(this,
				(TextView) findViewById(R.id.e_filename));
		
		Constants.changeStatusBarColor(this);
	}
	
	/**
	 * Colors every label in the about dialog plus its OK button from the preferences; used only
	 * for the standard design.
	 */
	private void setAboutColors(View textEntryView) {
		TimerActivity.setTextColor(this, (TextView)textEntryView
				.findViewById(R.id.t_about_load));
		TimerActivity.setTextColor(this, (TextView)textEntryView
				.findViewById(R.id.t_about_load_text));
		TimerActivity.setTextColor(this, (TextView) textEntryView
				.findViewById(R.id.t_about_load_b_details));
		TimerActivity.setTextColor(this, (TextView) textEntryView
				.findViewById(R.id.t_about_load_b_download));
		TimerActivity.setTextColor(this, (TextView) textEntryView
				.findViewById(R.id.t_about_load_b_import));
		TimerActivity.setTextColor(this, (TextView) textEntryView
				.findViewById(R.id.t_about_load_b_load));
		
		TimerActivity.setButtonColors(this, (Button)textEntryView
				.findViewById(R.id.b_ok));
	}
	
	

	/**
	 * Mirrors updateListView for extended trainings. It also clears color filters from the buttons
	 * in the alternate design, and position must be a valid index when the list is not empty.
	 */
	private void updateExtendedListView(int position, List<Extended> tra) {
		// Created empty so setColors can read trainings.size() while extendeds are shown.
		if (trainings == null) {
			trainings = new ArrayList<Training>();
		}
		if (tra == null) {
			extendeds = DB.getExtendeds(this);
		} else {
			extendeds = tra;
		}
		if (extendeds != null) {
			setListAdapter(new ExtendedAdapter(this,
					R.layout.old_one_load_row, extendeds,
					R.layout.old_one_load_row));
		}
		// The same button rules as updateListView: an empty list disables only details and load.
		if (extendeds.size() == 0) {
			findViewById(R.id.b_details).setEnabled(false);
			findViewById(R.id.b_load).setEnabled(false);
		} else {
			findViewById(R.id.b_download).setEnabled(true);
			findViewById(R.id.b_details).setEnabled(true);
			findViewById(R.id.b_import).setEnabled(true);
			findViewById(R.id.b_load).setEnabled(true);
			((EditText) findViewById(R.id.e_filename)).setText(extendeds.get(
					position).getName());
		}
		ListView listView = getListView();
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(position, true);
		registerForContextMenu(listView);
		if (!eddDesign){
			setColors();
		}else{
			// In the alternate design, color filters are removed from the five buttons, so no
			// preference tint remains from earlier styling.
			ColorsActivity.clearColorFilter(findViewById(R.id.b_import), findViewById(R.id.b_about),
					findViewById(R.id.b_download), findViewById(R.id.b_details), findViewById(R.id.b_load));
		}
	}

	/**
	 * Confirms deleting an extended training. Unlike showDeleteDialog, OK rebuilds the list with
	 * row 0 checked.
	 */
	private void showDeleteExtendedDialog(final int pos) {
		LayoutInflater factory = LayoutInflater.from(this);
		int layout = R.layout.old_pattern_dialog;
		if (eddDesign){
			layout = R.layout.old_alternate_pattern_dialog;
		}
		final View textEntryView = factory.inflate(layout, null);
		final AlertDialog b = new AlertDialog.Builder(this).setView(
				textEntryView).create();
		((TextView) textEntryView.findViewById(R.id.t_title)).setText(R.string.sure);
		((TextView) textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.delete_msg, extendeds.get(pos).getName()));
		((TextView) textEntryView.findViewById(R.id.t_msg_example)).setText(R.string.delete_msg_example);
		((EditText) textEntryView.findViewById(R.id.e_pattern)).setVisibility(View.GONE);
		textEntryView.findViewById(R.id.b_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						b.dismiss();
						DB.deleteExtended(LoadActivity.this, extendeds.get(pos)
								.getId());
						// Row 0 is checked after deletion; for a non-empty list it is always a
						// valid index.
						updateExtendedListView(0, null);
					}
				});

		textEntryView.findViewById(R.id.b_cancel).setOnClickListener(
				new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						b.dismiss();
						// Cancel rebuilds the list so that the row at pos stays checked.
						updateExtendedListView(pos, null);
					}
				});

		if (!eddDesign){
			TimerActivity.setDialogColors(LoadActivity.this, textEntryView);
			TimerActivity.setBackgroundColor(LoadActivity.this, textEntryView
					.findViewById(R.id.dialog_background));
		}else{
			if (Prefs.getDesign(this).contains("_o")){
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				NewTimer.changeColors(textEntryView, new int[]{R.id.t_title, R.id.t_msg}, color);
				NewTimer.changeBackground(textEntryView, new int[]{R.id.e_pattern}, R.drawable.alternate_screen_o);
			}
		}
		b.show();
	}
	
	/**
	 * One listener serves all five buttons; it starts the press animation and, when enabled in
	 * preferences, vibrates after every click, including the default case.
	 */
	private OnClickListener pushButtonListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The animation is attached before the switch and started after it, so it plays even
			// when the action opens a dialog.
			v.setAnimation(pushButtonAnim);
			switch (v.getId()) {
			case R.id.b_about:
				showAboutDialog();
				break;
			case R.id.b_import:
				showImportDialog();
				break;
			case R.id.b_load:
				// As in the context menu, a downloaded item is saved to DB before it is returned.
				// The checked position comes from the list's single-choice state.
				if (downloaded) {
					if (isExtended) {
						DB.insertExtended(LoadActivity.this, extendeds.get(getListView()
									.getCheckedItemPosition()));
					} else {
						DB.insertTraining(LoadActivity.this, trainings.get(getListView()
									.getCheckedItemPosition()));
					}
				}
				// getCheckedItemPosition returns the row set by setItemChecked in the update
				// methods or a later user selection.
				loadPreset(getListView().getCheckedItemPosition());
				break;
			// This button is labelled Share in onCreate, so it posts the checked item instead of
			// showing details.
			case R.id.b_details:
				if (isExtended) {
					Extended t = extendeds.get(getListView().getCheckedItemPosition());
					t.postToFacebook(LoadActivity.this, R.string.share_url, R.string.share_msg);
				} else {
					Training t = trainings.get(getListView().getCheckedItemPosition());
					t.postToFacebook(LoadActivity.this, R.string.share_url, R.string.share_msg);
				}
				break;
			// The extended flag is passed on so the download screen works in the same mode as this
			// one.
			case R.id.b_download:
				Intent downloadIntent = new Intent(LoadActivity.this,
						DownloadStep1Activity.class);
				if (isExtended) {
					downloadIntent
							.putExtra("training.extended", true);
				}
				startActivityForResult(downloadIntent, REQ_DOWNLOAD);
				break;
			default:
				break;
			}
			// Starts the animation set above on the pressed view.
			v.getAnimation().startNow();
			if (Prefs.isButtonVibrateEnabled(LoadActivity.this)) {
				// A repeat index of -1 plays the tickVibes pattern only once.
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(Constants.tickVibes, -1);
			}
			
		}
	};
	
	/**
	 * Codes carried in Message.arg1 and dispatched by the handler; ARG_IMPORT is the one posted by
	 * the import thread.
	 */
	private static final int ARG_NETWORK_PROBLEM = 0;
	private static final int ARG_DOWNLOAD_COMPLETED = 2;
	private static final int ARG_IMPORT = 3;
	/**
	 * Created on the UI thread with the activity, so handleMessage runs there and can update
	 * views. Every message, known or not, ends by hiding both progress indicators.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.arg1) {
			case ARG_DOWNLOAD_COMPLETED:
				Toast.makeText(LoadActivity.this, R.string.download_completed,
						Toast.LENGTH_LONG).show();
				downloaded = true;
				if (isExtended) {
					updateExtendedListView(position, extendeds);
				} else {
					updateListView(position, trainings);
				}
				findViewById(R.id.b_download).setEnabled(true);
				break;
			case ARG_NETWORK_PROBLEM:
				Toast.makeText(LoadActivity.this, R.string.network_problems,
						Toast.LENGTH_LONG).show();
				break;
			case ARG_IMPORT:
				Toast.makeText(LoadActivity.this, getString(R.string.imported, 
						msg.arg2), Toast.LENGTH_SHORT).show();
				findViewById(R.id.b_import).setEnabled(true);
				if (isExtended) {
					updateExtendedListView(position, null);
				} else {
					updateListView(position, null);
				}
				break;
			}
			// These run after every case, so each message clears the progress shown while the
			// import runs.
			setProgressBarIndeterminateVisibility(false);
			findViewById(R.id.progress).setVisibility(View.GONE);
		}
	};
}
