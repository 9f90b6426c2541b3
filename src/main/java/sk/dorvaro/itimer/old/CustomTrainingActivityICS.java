/*
 * Lets the user build an ordered list of trainings, run them back to back in a timer screen, and
 * save or load the list as one named extended training. The list lives in the trainings field. It
 * is restored from preferences in onCreate and written back in onPause. Every change goes through
 * refreshList, which rebuilds the adapter, hands the same list to the DynamicListView and
 * recomputes the total time. Screens started with request code 0 return a training or an extended
 * training in the result intent's action string, and a finished run (REQ_GO) shows an end dialog
 * built from the summed list.
 */
package sk.dorvaro.itimer.old;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.adapter.TrainingsAdapter;
import sk.dorvaro.itimer.old.helper.Alerts;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimer.old.objects.Extended;
import sk.dorvaro.itimer.old.objects.Training;
import sk.dorvaro.itimer.old.view.DynamicListView;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimerad.NewTimer;

/**
 * Okno Extended training 
 */
public class CustomTrainingActivityICS extends ListActivity implements DynamicListView.OnDeleteListener {

	/**
	 * Request code for the timer run; a RESULT_OK result with this code triggers the
	 * end-of-training dialog.
	 */
	public static final int REQ_GO = 10;
	/**
	 * Result code that a screen started with request code 0 returns when its action string holds
	 * an Extended to load rather than a single Training.
	 */
	public static final int RESULT_LOAD_PRESET = -200; 
	private AdView adView;
	private DynamicListView mListView;

	/**
	 * This list object is also handed to the list view in refreshList, so any method that replaces
	 * the reference must call refreshList afterwards.
	 */
	private ArrayList<Training> trainings = new ArrayList<Training>();
	/**
	 * Name given to the combined training that is built for the end dialog.
	 */
	private String name = "Extended training";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    	
		setContentView(R.layout.old_custom_training_ics);
		mListView = (DynamicListView) findViewById(android.R.id.list);
		// Runs once per creation, so the saved list is not reloaded on each onStart; onPause keeps
		// preferences current instead.
		parseSavedTrainings();
		registerForContextMenu(mListView);
	}

	/**
	 * Posledne ulozen treningy na zaklade nastaveni 
	 */
	private void parseSavedTrainings() {
		String trainingString = Prefs.getSavedExtendedTrainings(this);
		// An empty stored string means nothing was saved and leaves the list empty; otherwise it
		// is split on '~' into one string per training.
		if (!"".equals(trainingString)) {
			String[] ts = trainingString.split("~");
			for (String t : ts) {
				Training training = Training.parse(t);
				// Entries that Training.parse cannot read come back null and are dropped.
				if (training!=null) {
					trainings.add(training);
				}
			}
		}
	}

	private void setColors() {
		// Designs containing "edd" get the orange or blue text colour and go icon, picked by
		// whether the name also contains "_o"; all other designs use the preference colours.
		if (Prefs.getDesign(this).contains("edd")) {
			if (Prefs.getDesign(this).contains("_o")) {
				int color = getResources().getColor(R.color.edd_text_orange_chk);	
				NewTimer.changeColors(findViewById(android.R.id.content), new int[] {R.id.t_total}, color);
				((ImageButton)findViewById(R.id.b_go)).setImageResource(R.drawable.alternate_go_orange);
			} else {
				int color = getResources().getColor(R.color.edd_text_blue_chk);					
				NewTimer.changeColors(findViewById(android.R.id.content), new int[] {R.id.t_total}, color);
				((ImageButton)findViewById(R.id.b_go)).setImageResource(R.drawable.alternate_go);				
			}
		} else {
			setOriginalColors();	
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Listeners, list and colours are set on every start, so the screen reflects changes made
		// while another screen was in front.
		setListeners();
		refreshList();
		setColors();

		setTitle(Constants.getTrainingName(this, true));
		if (trainings == null || trainings.size()==0) {
			Toast.makeText(this, R.string.empty_list_extended, Toast.LENGTH_LONG).show();
		}
		// Unlocked users get the ad container hidden; otherwise the banner is kept so onPause,
		// onResume and onDestroy can pass lifecycle calls to it.
		if (!Prefs.isUnlockedViaPromo(this)) {
			adView = Constants.showSmallAD(this);
		} else {
			findViewById(R.id.reklama).setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		findViewById(R.id.b_add).setOnClickListener(listener);
		findViewById(R.id.b_go).setOnClickListener(listener);
		findViewById(R.id.b_remove).setOnClickListener(listener);
		findViewById(R.id.b_remove).setOnLongClickListener(longListener);
		findViewById(R.id.b_load).setOnClickListener(listener);
		findViewById(R.id.b_save).setOnClickListener(listener);
		findViewById(R.id.b_save).setOnClickListener(listener);
		findViewById(R.id.mobclix).setOnClickListener(listener);
	}

	/**
	 * Convert the list of Training objects to List of string arrays (formated)
	 * @return
	 */
	private String[] listToArrayTrainings() {
		// Produces one toString string per training in list order; it is used both for the saved
		// preferences and for the trainings extra passed to the timer.
		String[] trainingsString = new String[trainings.size()];
		for (int i = 0; i < trainings.size(); i++) {
			trainingsString[i] = trainings.get(i).toString();
		}
		return trainingsString;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		switch (requestCode) { 
			// Request code 0 is shared by the add, load and save screens, so the result code
			// decides how the returned action string is read.
			case 0:
				if (resultCode == RESULT_OK) {
					// The action string is parsed as one Training and appended at the end; an
					// unparsable string adds nothing, but the list is still refreshed.
					Training t = Training.parse(data.getAction());
					if (t != null) {trainings.add(t);}
					refreshList();
				} else if (resultCode==RESULT_LOAD_PRESET) {
					// A preset replaces the whole list through setUpTraining instead of appending.
					Extended training = Extended.parse(data.getAction());
					setUpTraining(training);
				}	
				break;
			case REQ_GO:
				if (resultCode == RESULT_OK) {
					// The end dialog comes from the same timer class the run was started with,
					// chosen by the same "edd" test as in the go button handler.
					if (Prefs.getDesign(this).contains("edd")) {
						NewTimer.showTrainingEndDialog(this, buildUpUberTraining());
					} else {
						TimerActivity.showTrainingEndDialog(this, buildUpUberTraining());							
					}
				}
				break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void refreshList() {	
		// A new adapter is built on every refresh, so the rows always show the current contents
		// and order of trainings.
		setListAdapter(new TrainingsAdapter(this, R.layout.old_one_load_row, trainings, R.layout.old_one_load_row));    	

		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The drag-enabled view is given the same list object that this activity edits.
		mListView.setTrainings(trainings);

		// The footer shows the sum of each training's getTotalSeconds; for example, 90 and 150
		// give 240 seconds before formatting.
		int total = 0;
		for (Training t : trainings) {
			total+=t.getTotalSeconds(this);
		}
		((TextView)findViewById(R.id.t_total)).setText(getString(R.string.total_extended, 
				TimerActivity.getFormattedTime(total, true)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked row position is used directly as the index into trainings.
		Training t = trainings.get(position);
		Alerts.showOKDialog(this, t.name, t.details(this, true), android.R.string.ok);
	}	

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps preferences in step with the list that onCreate reads back.
		Prefs.saveExtendedTrainings(this, listToArrayTrainings());
		if (adView != null) {adView.pause();}
	}
	/**
	 * Create a training from all the content of the list (sums up the times)
	 * @return
	 */
	private Training buildUpUberTraining() {
		// Each time field is summed on its own across the list. For example, prep times of 0:40
		// and 0:30 give prep_m 0 and prep_s 70. The rounds count stays 1, and round_d and rest_d
		// stay 0.
		int rest_d = 0;
		int round_d = 0;
		int cool_s = 0;
		int cool_m = 0;
		int rest_s = 0;
		int rest_m = 0;
		int round_s = 0;
		int round_m = 0;
		int prep_s = 0;
		int prep_m = 0;
		int rounds = 1;

		for (Training t : trainings) {
			prep_m+=t.prep_m;
			prep_s+=t.prep_s;
			round_m+=t.round_m;
			round_s+=t.round_s;
			rest_m+=t.rest_m;
			rest_s+=t.rest_s;
			cool_m+=t.cool_m;
			cool_s+=t.cool_s;
		}
		return new Training(0L, name, rounds, prep_m, prep_s, round_m, round_s, rest_m, rest_s,
				cool_m, cool_s, round_d, rest_d);
	}

	private void setOriginalColors() {
		// Used for every design without "edd": the background, the five buttons, the total text
		// and the list background all take colours from preferences.
		TimerActivity.setBackgroundColor(this, findViewById(R.id.background));

		MenuActivity.setButtonColors(this, findViewById(R.id.b_add));	
		MenuActivity.setButtonColors(this, findViewById(R.id.b_remove));
		MenuActivity.setButtonColors(this, findViewById(R.id.b_load));
		MenuActivity.setButtonColors(this, findViewById(R.id.b_save));
		MenuActivity.setButtonColors(this, findViewById(R.id.b_go));

		TimerActivity.setTextColor(this, (TextView)findViewById(R.id.t_total));
		getListView().setBackgroundColor(Prefs.getCol_back_top(this));

		Constants.changeStatusBarColor(this);	

	}

	/**
	 * Compose extendeds from training list in the same format as saved metadata (through Extended.java)
	 * @return
	 */
	private String composeExtendedTraining() {
		StringBuilder sb = new StringBuilder();
		// The header holds id 0, the current title, the total seconds and the training count, each
		// followed by ';'. Then comes each training's string, each followed by a separator
		// character.
		sb.append(0).append(";");
		sb.append(getTitle()).append(";");
		int total = 0;
		for (Training t : trainings) {
			total+=t.getTotalSeconds(this);
		}
		sb.append(total).append(";");
		sb.append(trainings.size()).append(";");
		for (Training t : trainings) {
			sb.append(t.toString());
			sb.append("\u02d9");
		}
		Log.d("itimer", sb.toString());
		// Dropping the last character removes the trailing separator; with an empty list, it
		// removes the ';' after the count instead.
		return sb.substring(0, sb.length() -1);
	}
	/**
	 * Load up the requested training as extended
	 * 
	 * @param training
	 */
	private void setUpTraining(Extended training) {
		// Clearing first empties the list object that the adapter and view still hold, before the
		// field is pointed at the Extended's own list.
		trainings.clear();
		setTitle(training.getName());
		// The name is stored as well as shown, so the setTitle call in onStart, which reads it
		// through Constants.getTrainingName, keeps it on the next start.
		Constants.saveTrainingName(this, training.getName(), true);
		trainings = training.getTrainingsAsList();
		refreshList();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {	
			// Every handled button ends with the vibration after the switch, except a go with an
			// empty list, which vibrates and returns early so it vibrates only once.
			switch (v.getId()) {
				case R.id.b_add:
					startActivityForResult(new Intent(CustomTrainingActivityICS.this,
							LoadActivity.class), 0);
					break;
				case R.id.b_remove:
					if (trainings!=null && trainings.size()>0) {
						// A short press removes only the last training; the long-press listener
						// clears them all.
						trainings.remove(trainings.size()-1);
						refreshList();
					}
					break;
				case R.id.b_load:
					Intent i = new Intent(CustomTrainingActivityICS.this, LoadActivity.class);
					// Load and save both receive the current list in the extended format, and
					// their results come back through request code 0.
					i.putExtra("training.extended", composeExtendedTraining());
					startActivityForResult(i, 0);
					break;
				case R.id.b_save:							
					if (trainings!=null && trainings.size()>0) {
						Intent i2 = new Intent(CustomTrainingActivityICS.this, SaveActivity.class);
						i2.putExtra("training.extended", composeExtendedTraining());
						startActivityForResult(i2, 0);		
					} else {
						Toast.makeText(CustomTrainingActivityICS.this, R.string.extended_empty, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.mobclix:
					AboutActivity.moreApps(CustomTrainingActivityICS.this);							
					break;
				case R.id.b_go:
					if (trainings!=null && trainings.size()!=0) {
						String[] trainingsString = listToArrayTrainings();
						Intent startAway;
						if (Prefs.getDesign(CustomTrainingActivityICS.this).contains("edd")) {
							startAway = new Intent(CustomTrainingActivityICS.this, NewTimer.class);
						} else {
							startAway = new Intent(CustomTrainingActivityICS.this, TimerActivity.class);							
						}
						// The interstitial is prepared before the timer screen starts.
						Constants.initInterstitial(CustomTrainingActivityICS.this, Prefs.getIntersitialProvider(CustomTrainingActivityICS.this));
						// The timer gets the start-right-away flag and the per-training strings,
						// and is started for REQ_GO so that its finish reaches onActivityResult.
						startAway.putExtra("start.right.away", true);
						startAway.putExtra("trainings", trainingsString);
						startActivityForResult(startAway, REQ_GO);
					} else  {
						NewTimer.buttonVibrate(CustomTrainingActivityICS.this);
						Toast.makeText(CustomTrainingActivityICS.this, R.string.empty_list_extended, Toast.LENGTH_LONG).show();
						return;
					}
					break;
			}
			NewTimer.buttonVibrate(CustomTrainingActivityICS.this);
		}
	};

	private View.OnLongClickListener longListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
				case R.id.b_remove:
					trainings.clear();
					refreshList();
					break;
			}
			// Returning true consumes the long press, so no ordinary click is delivered for the
			// same touch.
			return true;
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 3, 5 and 4 must match the cases in onContextItemSelected; they are added in
		// details, share, delete order.
		menu.clear();
		menu.add(0, 3, 0, R.string.details);
		menu.add(0, 5, 0, R.string.share);
		menu.add(0, 4, 0, R.string.delete);
	}	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
			case 3:
				// The row's position is the index into trainings: after a drag the adapter ids are stale.
				Training t = trainings.get(info.position);
				Alerts.showOKDialog(this, t.name, t.details(this, true), android.R.string.ok);
				break;
			case 5: 
				trainings.get(info.position).postToFacebook(this, R.string.share_url, R.string.share_msg);
				break;
			case 4:
				// A delete from the context menu removes the row by position at once, without the
				// confirmation that onDelete asks for.
				trainings.remove(info.position);
				refreshList();
				break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {adView.resume();}	
	}

	@Override
	public void onDestroy() {
		if (adView != null) {adView.destroy();}	
		super.onDestroy();
	}

	@Override
	public void onDelete(Training training) {
		// Deletes reported by the DynamicListView go through a confirmation dialog first.
		showTrainingDeleteDialog(training);
	}

	/**
	 * Show the dialog asking for one more confirmation, before 
	 * deleting the training. 
	 * 
	 * @param training
	 */
	private void showTrainingDeleteDialog(final Training training) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.delete_msg_example);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Removes the first element equal to the given training and then redraws;
				// cancelling leaves the list untouched.
				trainings.remove(training);
				refreshList();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

}
