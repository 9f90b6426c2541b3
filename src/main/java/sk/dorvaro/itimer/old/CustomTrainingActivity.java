/*
 * Builds an ordered list of Training entries that runs as one combined session. The list is read
 * from Prefs once in onCreate by splitting on "~", and handed back to Prefs on every pause.
 * Entries are added or a whole saved set is loaded through results from LoadActivity, and sets are
 * saved through SaveActivity, all with request code 0. The go button passes each entry's string
 * form to the timer screen chosen by the design setting. Ads are shown only while Prefs reports no
 * promo unlock.
 */
package sk.dorvaro.itimer.old;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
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
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.adapter.TrainingsAdapter;
import sk.dorvaro.itimer.old.helper.Alerts;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimer.old.objects.Extended;
import sk.dorvaro.itimer.old.objects.Training;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimerad.NewTimer;

public class CustomTrainingActivity extends ListActivity {

	/**
	 * Request code for running the extended training
	 */
	public static final int REQ_GO = 10;
	/**
	 * Result used when an extended training is loaded
	 */
	public static final int RESULT_LOAD_PRESET = -200;
	
	/**
	 * Order is run order; setUpTraining replaces this list object entirely.
	 */
	private List<Training> trainings = new ArrayList<Training>();
	/**
	 * Used only as the name of the summed training built after a run.
	 */
	private String name = "Extended training";
	/**
	 * Stays null when the screen is unlocked, so every lifecycle call checks it first.
	 */
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_custom_training);
		
		parseSavedTrainings();
		
		registerForContextMenu(getListView());
	}

	/**
	 * Runs only from onCreate, so repeated onStart calls do not add the entries twice. An empty
	 * string gives an empty list, and pieces that Training.parse rejects with null are skipped.
	 */
	private void parseSavedTrainings() {
		String trainingString = Prefs.getSavedExtendedTrainings(CustomTrainingActivity.this);
		if (!"".equals(trainingString)) {
			String[] ts = trainingString.split("~");
			for (String t : ts) {
				Training training = Training.parse(t);
				if (training != null)
					trainings.add(training);
			}
		}
	}
	
	private void setColors() {
		// A design containing "edd" selects the alternate look, orange if it also contains "_o"
		// and blue otherwise; any other design uses the user's own colours.
		if (Prefs.getDesign(this).contains("edd")) {
			if (Prefs.getDesign(this).contains("_o")) { //orange
				int color = getResources().getColor(R.color.edd_text_orange_chk);
				NewTimer.changeColors(findViewById(android.R.id.content), new int[] {R.id.t_total}, color);
				((ImageButton) findViewById(R.id.b_go)).setImageResource(R.drawable.alternate_go_orange);

			} else { //blue
				int color = getResources().getColor(R.color.edd_text_blue_chk);
				NewTimer.changeColors(findViewById(android.R.id.content), new int[] {R.id.t_total}, color);
				((ImageButton) findViewById(R.id.b_go)).setImageResource(R.drawable.alternate_go);
			}
			
		} else {
			setOriginalColors();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		setListeners();
		refreshList();

		setColors();
		
		// The title is also written into the saved training string by composeExtendedTraining.
		setTitle(Constants.getTrainingName(this, true));
		if (trainings == null || trainings.size() == 0)
			Toast.makeText(this, R.string.empty_list_extended, Toast.LENGTH_LONG).show();
		
		if(!Prefs.isUnlockedViaPromo(this)) {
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
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every branch except the empty-list exit of b_go ends with the vibrate after the
			// switch.
			switch (v.getId()) {
			
			case R.id.b_add:
				startActivityForResult(new Intent(CustomTrainingActivity.this, LoadActivity.class), 0);
				break;
			
			case R.id.b_remove:
				if (trainings != null && trainings.size() > 0) {
					// A short press removes only the last entry; a long press clears all of them.
					trainings.remove(trainings.size() - 1);
					refreshList();
				}
				break;

			case R.id.b_go:
				if (trainings == null || trainings.size() == 0) {
					NewTimer.buttonVibrate(CustomTrainingActivity.this);
					Toast.makeText(CustomTrainingActivity.this, R.string.empty_list_extended, Toast.LENGTH_LONG).show();
					return;
				}
				
				String[] trainingsString = listToArrayTrainings();
				
				Intent startAway = new Intent(CustomTrainingActivity.this, TimerActivity.class);
				// The same extras go to either timer screen; only the target class follows the
				// design.
				if (Prefs.getDesign(CustomTrainingActivity.this).contains("edd"))
					startAway = new Intent(CustomTrainingActivity.this, NewTimer.class);
				
				Constants.initInterstitial(CustomTrainingActivity.this, Prefs.getIntersitialProvider(CustomTrainingActivity.this));
				startAway.putExtra("start.right.away", true);
				startAway.putExtra("trainings", trainingsString);
				startActivityForResult(startAway, REQ_GO);
				break;
				
			case R.id.b_load:
				Intent i = new Intent(CustomTrainingActivity.this, LoadActivity.class);
				// The current list goes along as one combined string in the same format used for
				// saving.
				i.putExtra("training.extended", composeExtendedTraining());
				startActivityForResult(i, 0);
				break;
				
			case R.id.b_save:
				if (trainings == null || trainings.size() <= 0) {
					Toast.makeText(CustomTrainingActivity.this, R.string.extended_empty, Toast.LENGTH_LONG).show();
					break;
				}
				
				Intent save = new Intent(CustomTrainingActivity.this, SaveActivity.class);
				save.putExtra("training.extended", composeExtendedTraining());
				startActivityForResult(save, 0);
				break;

			case R.id.mobclix:
				AboutActivity.moreApps(CustomTrainingActivity.this);
				break;
				
			default: 
				break;
			}
			NewTimer.buttonVibrate(CustomTrainingActivity.this);
		}
	};
	
	/**
	 * Keeps list order; an empty list gives an empty array.
	 */
	private String[] listToArrayTrainings() {
		String[] trainingsString = new String[trainings.size()];
		for (int i = 0; i < trainings.size(); i++) {
			trainingsString[i] = trainings.get(i).toString();
		}
		return trainingsString;
	}

	private View.OnLongClickListener longListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			
			case R.id.b_remove:
				// Returning true consumes the long press, so the short-press removal does not also
				// run.
				trainings.clear();
				refreshList();
				break;
				
			default: break;
			}
			return true;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_GO:
			// Only a run that finished with RESULT_OK shows the end dialog, using the summed
			// training.
			if (resultCode == Activity.RESULT_OK) {
				if (Prefs.getDesign(this).contains("edd")) {
					NewTimer.showTrainingEndDialog(this, buildUpUberTraining());
				} else {
					TimerActivity.showTrainingEndDialog(this, buildUpUberTraining());
				}
			}
			break;

		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// For request 0, the result's action string holds a single training to append when
				// RESULT_OK, or a whole extended set when the custom code -200 is used; the latter
				// replaces the list.
				Training t = Training.parse(data.getAction());
				if (t != null) {
					trainings.add(t);
					refreshList();
				}
			} else if (resultCode == RESULT_LOAD_PRESET) {
				Extended training = Extended.parse(data.getAction());
				setUpTraining(training);
			}
			break;

		default:
			break;
		}
	}
	
	private void refreshList() {
		// A fresh adapter is set on each refresh, and the total label is recomputed from every
		// entry.
		setListAdapter(new TrainingsAdapter(this, R.layout.old_one_load_row, trainings, R.layout.old_one_load_row));
		getListView().setItemsCanFocus(false);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		int total = 0;
		for (Training t : trainings) {
			total += t.getTotalSeconds(this);
		}
		
		((TextView) findViewById(R.id.t_total)).setText(getString(R.string.total_extended, TimerActivity.getFormattedTime(total, true)));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Prefs.saveExtendedTrainings(this, listToArrayTrainings());
		
		if (adView != null)
			adView.pause();
	}
	
	/**
	 * Minutes and seconds are summed separately with no carry, so seconds may exceed 59: prep
	 * times of 0:40 and 1:30 give p_m 1 and p_s 70. Rounds are fixed at 1 and both d values at 0.
	 */
	private Training buildUpUberTraining() {
		int r_s = 0, r_m = 0, x_s = 0, x_m = 0, p_s = 0, p_m = 0, c_s = 0, c_m = 0, rounds = 1, rest_d = 0, round_d = 0;
		for (Training t : trainings) {
			p_m += t.prep_m;
			p_s += t.prep_s;
			
			x_m += t.round_m;
			x_s += t.round_s;

			r_m += t.rest_m;
			r_s += t.rest_s;

			c_m += t.cool_m;
			c_s += t.cool_s;
		}
		
		return new Training(0, name, rounds, p_m, p_s, x_m, x_s, r_m, r_s, c_m, c_s, round_d, rest_d);
	}
	
	private void setOriginalColors() {
		TimerActivity.setBackgroundColor(this, findViewById(R.id.background));
		MenuActivity.setButtonColors(this, findViewById(R.id.b_add));
		MenuActivity.setButtonColors(this, findViewById(R.id.b_remove));
		MenuActivity.setButtonColors(this, findViewById(R.id.b_load));
		MenuActivity.setButtonColors(this, findViewById(R.id.b_save));
		MenuActivity.setButtonColors(this, findViewById(R.id.b_go));
		TimerActivity.setTextColor(this, 
				(TextView) findViewById(R.id.t_total));
		// The list area uses the top background colour.
		getListView().setBackgroundColor(Prefs.getCol_back_top(this));
		
		Constants.changeStatusBarColor(this);
	}
	
	/**
	 * Produces "0;title;totalSeconds;count;" followed by each entry and a "˙" separator. The last
	 * character is cut off, which removes the trailing separator; for two entries A and B this
	 * gives "0;Name;95;2;A˙B". For an empty list, the cut removes the ";" after the count instead,
	 * giving "0;Name;0;0".
	 */
	private String composeExtendedTraining() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(0).append(";");
		sb.append(getTitle().toString()).append(";");
		
		int total = 0;
		for (Training t : trainings)
			total += t.getTotalSeconds(this);

		sb.append(total).append(";");
		sb.append(trainings.size()).append(";");
		for (Training t : trainings) {
			sb.append(t.toString());
			sb.append("˙");
		}
		
		Log.d("itimer", sb.toString());
		
		return sb.substring(0, sb.length() - 1);
	}
	
	private void setUpTraining(Extended training) {
		// Clearing empties the old list object before the field is pointed at the loaded list.
		trainings.clear();
		
		setTitle(training.getName());
		Constants.saveTrainingName(this, training.getName(), true);
		
		trainings = training.getTrainingsAsList();
		refreshList();
	}
	
	/*
	 * Context menu on item -- view/remove/share
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 3, 5 and 4 are matched in onContextItemSelected.
		menu.clear();
		menu.add(0, 3, 0, R.string.details);
		menu.add(0, 5, 0, R.string.share);
		menu.add(0, 4, 0, R.string.delete);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case 3: 
			// The adapter's item id is used as the list index, so it relies on ids matching
			// positions.
			Training t = trainings.get((int) info.id);
			Alerts.showOKDialog(this, t.name, t.details(this, true), android.R.string.ok);
			break;
		
		case 4: 
			// The int cast selects List.remove(int index) rather than removal of an equal object.
			trainings.remove((int) info.id);
			refreshList();
			break;

		case 5: 
			trainings.get((int) info.id).postToFacebook(this, R.string.share_url, R.string.share_msg);
			break;

		default: break;
		}
		
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
	}
	
    @Override
    public void onDestroy() {
    	// The ad is destroyed before super.onDestroy.
    	if (adView != null)
    		adView.destroy();
        super.onDestroy();
    }	
}
