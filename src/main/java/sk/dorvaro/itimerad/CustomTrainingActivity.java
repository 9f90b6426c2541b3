/*
 * Keeps an ordered list of Training objects that together form one extended session, shows it as a
 * list with the summed duration, and lets the user add, remove, edit, save, load and start the
 * entries. The list is read in onCreate from Prefs as a "~"-separated string and written back in
 * onPause from getTrainingStrings. Buttons launch other screens through action intents.
 * onActivityResult parses the returned intent's action string either as one Training to append
 * (RESULT_OK) or as an Extended that replaces the whole list (RESULT_EXTENDED). Any change to the
 * list is followed by refreshList, which rebuilds the adapter and the total length.
 */
package sk.dorvaro.itimerad;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.itimerad.adapter.TrainingsAdapter;
import sk.dorvaro.itimerad.helper.Alerts;
import sk.dorvaro.itimerad.helper.Constants;
import sk.dorvaro.itimerad.objects.Extended;
import sk.dorvaro.itimerad.objects.Training;

@SuppressWarnings("unchecked")
public class CustomTrainingActivity extends ListActivity {
	/**
	 * Raw list of Training; loadExtended swaps in a new list, and refreshList always hands the
	 * current one to a new adapter.
	 */
	List trainings = new ArrayList();
	/**
	 * Used as the name of the summed training built after a timer run.
	 */
	private String defaultTitle = "Extended training";
	/**
	 * Marks a timer launch; the load and save screens use request code 0, so their results go
	 * through the other branch of onActivityResult.
	 */
	public static final int REQUEST_START_TIMER = 10;
	/**
	 * Result code a load screen returns when its action string holds a whole Extended rather than
	 * a single Training.
	 */
	public static final int RESULT_EXTENDED = -200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.custom_training);
		
		loadTrainings();
		
		registerForContextMenu(getListView());
	}

	private void loadTrainings() {
		String data = Prefs.getCustomTrainings(this);
		// An empty string would still split into one empty element and be parsed as a training, so
		// "no data" returns early.
		if ("".equals(data)) return;
		
		for (String training : data.split("~")) {
			trainings.add(Training.parse(training));
		}
	}
	
	private void updateButtonStyle() {
		// Skins containing "edd" get the meter-icon styling; the "_o" variant uses fly_back with
		// the empty meter, the rest use fly_text with the filled meter. All other skins are styled
		// through setupMenuButtons.
		if (Prefs.getSkin(this).contains("edd")) {
			
			if (Prefs.getSkin(this).contains("_o")) {
				int color = getResources().getColor(R.color.fly_back);
				NewTimer.setTextColors(findViewById(android.R.id.content), new int[] { R.id.running_text }, color);
				((Button) findViewById(R.id.start_dialog)).setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.empty_meter), null, null, null);
			} else {
				int color = getResources().getColor(R.color.fly_text);
				NewTimer.setTextColors(findViewById(android.R.id.content), new int[] { R.id.running_text }, color);
				((Button) findViewById(R.id.start_dialog)).setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.filled_meter), null, null, null);
			}
		} else {
			setupMenuButtons();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		setClickListeners();

		refreshList();

		updateButtonStyle();
		
		setTitle(Constants.getTrainingName(this, true));

		if (trainings == null || trainings.size() == 0) {
			Toast.makeText(this, R.string.no_trainings, Toast.LENGTH_LONG).show();
		}
		Constants.applyScreenSettings(this);
	}
	
	private void setClickListeners() {
		findViewById(R.id.app_load).setOnClickListener(buttonClickListener);
		findViewById(R.id.start_dialog).setOnClickListener(buttonClickListener);
		findViewById(R.id.remove).setOnClickListener(buttonClickListener);
		findViewById(R.id.remove).setOnLongClickListener(longClickListener);
		findViewById(R.id.user_load).setOnClickListener(buttonClickListener);
		findViewById(R.id.user_save).setOnClickListener(buttonClickListener);
		findViewById(R.id.user_save).setOnClickListener(buttonClickListener);
		findViewById(R.id.info).setOnClickListener(buttonClickListener);
	}
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				case R.id.start_dialog: {
					// With an empty list nothing starts. The early return skips the notifyFinished
					// at the end of the method, which has already been called here.
					if (trainings != null && trainings.size() != 0) {
						String[] strings = getTrainingStrings();
						// The timer screen follows the skin, as in updateButtonStyle, and gets one
						// string per training plus a flag to begin at once.
						String action = Prefs.getSkin(CustomTrainingActivity.this).contains("edd")
								? "sk.dorvaro.itimerad.intent.action.newtimer"
								: "sk.dorvaro.itimerad.intent.action.oldtimer";
						intent = new Intent(action);
						intent.putExtra("start.right.away", true);
						intent.putExtra("trainings", strings);
						startActivityForResult(intent, REQUEST_START_TIMER);
					} else {
						NewTimer.notifyFinished(CustomTrainingActivity.this);
						Toast.makeText(CustomTrainingActivity.this, R.string.no_trainings, Toast.LENGTH_LONG).show();
						return;
					}
					break;
				}
				// All three load/save launches use request code 0, so whatever they return is
				// handled as a single Training or an Extended.
				case R.id.app_load: {
					intent = new Intent("sk.dorvaro.itimerad.intent.action.load");
					startActivityForResult(intent, 0);
					break;
				}
				case R.id.user_save: {
					intent = new Intent("sk.dorvaro.itimerad.intent.action.save");
					intent.putExtra("training.extended", serializeTrainings());
					startActivityForResult(intent, 0);
					break;
				}
				case R.id.user_load: {
					intent = new Intent("sk.dorvaro.itimerad.intent.action.load");
					intent.putExtra("training.extended", serializeTrainings());
					startActivityForResult(intent, 0);
					break;
				}
				// A single tap removes only the last entry, while a long press (longClickListener)
				// clears them all.
				case R.id.remove: {
					if (trainings != null && trainings.size() > 0) {
						// removes last training
						trainings.remove(trainings.size() - 1);
						refreshList();
					}
					break;
				}
				case R.id.info: {
					AboutActivity.showInfo(CustomTrainingActivity.this);
					break;
				}
			}
			// Runs after every handled click, including ids with no case.
			NewTimer.notifyFinished(CustomTrainingActivity.this);
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			switch (v.getId()) {
				case R.id.remove: {
					trainings.clear();
					refreshList();
					break;
				}
			}
			// Returning true consumes the long press, so the tap handler does not also remove the
			// last entry.
			return true;
		}
	};

	/**
	 * Fills string array "trainings" with Training.toString() items
	 * 
	 * @return
	 */
	final String[] getTrainingStrings() {
		// One string per list entry, in list order; this is both the timer's "trainings" extra and
		// what onPause stores.
		String[] trainStr = new String[trainings.size()];
		for (int i = 0; i < trainings.size(); i++) {
			trainStr[i] = ((Training) trainings.get(i)).toString();
		}
		return trainStr;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_START_TIMER: {
				// Only a successful run shows a summary, built from the sum of all entries, in the
				// dialog that matches the skin.
				if (resultCode == RESULT_OK) {
					if (Prefs.getSkin(this).contains("edd")) {
						NewTimer.showResultDialog(this, buildTotalTraining());
					} else {
						TimerActivity.showTrainingDialog(this, buildTotalTraining());
					}
				}
				break;
			}
			case 0: {
				if (resultCode == RESULT_OK) {
					// The returned intent's action string, not an extra, carries the serialized
					// data.
					Training tr = Training.parse(data.getAction());
					trainings.add(tr);
					refreshList();
				} else if (resultCode == RESULT_EXTENDED) {
					loadExtended(Extended.parse(data.getAction()));
				}
				break;
			}
		}
	}

	final void refreshList() {
		// A new adapter is built on every call, so a changed or replaced list is picked up.
		setListAdapter(new TrainingsAdapter(this, R.layout.c_train_list_item, trainings, R.layout.c_train_list_item));
		getListView().setItemsCanFocus(false);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Sums each entry's getDuration, e.g. 90 and 30 give 120, which is then formatted into
		// running_text.
		int totalTime = 0;
		for (Training t : (List<Training>)trainings) {
			totalTime += t.getDuration(this);
		}
		
		TextView time = ((TextView) findViewById(R.id.running_text));
		time.setText(getString(R.string.length_suffix,
				TimerActivity.formatTime(totalTime, true)));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on pause keeps edits across leaving the screen, since onCreate reloads from
		// Prefs.
		Prefs.saveCustomTrainings(this, getTrainingStrings());
	}
	
	private Training buildTotalTraining() {
		int preparation = 0;
		int work = 0;
		int rest = 0;
		int workRest = 0;
		int restRest = 0;
		int cycles = 0;
		int cycleRest = 0;
		int cycleSecs = 0;
		// Every field is summed across the entries, e.g. cycles 3 and 2 give 5 in the combined
		// training.
		for (Training t : (List<Training>)trainings) {
			preparation += t.preparation;
			work += t.work;
			rest += t.rest;
			workRest += t.workRest;
			restRest += t.restRest;
			cycles += t.cycles;
			cycleRest += t.cycleRest;
			cycleSecs += t.cycleSecs;
		}
		Training training = new Training(0L, defaultTitle, 1,
				preparation, work, rest, workRest,
				restRest, cycles, cycleRest, cycleSecs,
				0, 0);
		return training;
	}
	
	private void setupMenuButtons() {
		View container = findViewById(R.id.Layout01);
		TimerActivity.applyGradientBackground(this, container);
		
		MenuActivity.styleButton(this, (Button) findViewById(R.id.app_load));
		MenuActivity.styleButton(this, (Button) findViewById(R.id.remove));
		MenuActivity.styleButton(this, (Button) findViewById(R.id.user_load));
		MenuActivity.styleButton(this, (Button) findViewById(R.id.user_save));
		
		MenuActivity.styleButton(this, (Button) findViewById(R.id.start_dialog));
		
		TimerActivity.setTextColorFromPrefs(this, (TextView) findViewById(R.id.running_text));
	}

	
	final String serializeTrainings() {
		StringBuilder trainings2String = new StringBuilder();
		// 0; title; total time; count; then the trainings
		trainings2String.append(0).append(";");
		trainings2String.append("Extended timer").append(";");
		int totalTime = 0;
		for (Training t : (List<Training>)trainings) {
			totalTime += t.getDuration(this);
		}
		trainings2String.append(totalTime).append(";");
		trainings2String.append(trainings.size()).append(";");

		for (Training training : ((List<Training>)trainings)) {
			trainings2String.append(training.toString());
			trainings2String.append("\u02d9");
		}

		Log.d("itimer", trainings2String.toString());
		// Drops the last character: normally the trailing separator, but with an empty list it
		// removes the header's last ";", giving "0;Extended timer;0;0".
		return trainings2String.substring(0, trainings2String.length() - 1);
	}
	
	private void loadExtended(Extended extended) {
		// The old list is emptied, then the field points at the Extended's list; the name is shown
		// as the title and stored through Constants.
		trainings.clear();
		setTitle(extended.getName());
		Constants.saveTrainingName(this, extended.getName(), true);
		trainings = extended.getTrainings();
		refreshList();
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The item ids are 3 details, 5 edit and 4 remove, and onContextItemSelected dispatches on
		// these numbers.
		menu.clear();
		menu.add(0, 3, 0, R.string.details);
		menu.add(0, 5, 0, R.string.edit);
		menu.add(0, 4, 0, R.string.remove);
	}

	public boolean onContextItemSelected(MenuItem item) {
		// The row id from AdapterContextMenuInfo is used directly as the index into trainings.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Training tr;
		switch (item.getItemId()) {
			case 3: {
				tr = (Training) trainings.get((int) menuInfo.id);
				Alerts.show(this,
						tr.name,
						tr.getDescription(this, true),
						android.R.string.ok);
				break;
			}
			case 4: {
				trainings.remove((int) menuInfo.id);
				refreshList();
				break;
			}
			case 5: {
				tr = (Training) trainings.get((int) menuInfo.id);
				// The edit dialog works on the Training object in the list; this branch does not
				// call refreshList.
				tr.showEditDialog(this, R.string.edit_text, R.string.cancel);
			}
		}
		return true;
	}
	
	
}
