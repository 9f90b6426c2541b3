/*
 * Lets the user name and save the timer preset passed in the launching Intent, and browse, delete,
 * inspect, share, load or export the presets stored in DB. The Intent decides the mode: a
 * "training" extra selects simple presets, a "training.extended" extra selects extended ones, and
 * isExtended then routes list, save, delete and detail actions to the matching list and DB calls.
 * onCreate picks the layout from the design preference, and onStart finds the name field and calls
 * init, which parses the preset, fills the list and wires the buttons. Each database change is
 * followed by updateListView, which rereads DB and resets button states and colors.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.adapter.ExtendedAdapter;
import sk.dorvaro.itimer.old.adapter.TrainingsAdapter;
import sk.dorvaro.itimer.old.database.DB;
import sk.dorvaro.itimer.old.helper.Alerts;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.old.objects.Extended;
import sk.dorvaro.itimer.old.objects.Training;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimerad.NewTimer;

public class SaveActivity extends ListActivity {
    /**
     * Item ids for the row context menu; onCreateContextMenu adds the delete, details, load and
     * share items, and onContextItemSelected switches on these values.
     */
    private static final int MENU_EXPORT = 0;
    private static final int MENU_UPLOAD = 1;
    private static final int MENU_DELETE = 2;
    private static final int MENU_DETAILS = 3;
    private static final int MENU_LOAD = 4;
	private static final int MENU_SHARE = 5;
	    
    private Animation pushButtonAnim;
    /**
     * In extended mode updateListView replaces this with an empty list, and does the same to
     * extendeds in simple mode, so only the list matching isExtended holds rows.
     */
    private List<Training> trainings;
    private List<Extended> extendeds;
    /**
     * The filename field; its text becomes the preset name on save, and tapping a row copies that
     * row's name into it.
     */
    private EditText name;
    /**
     * Preset parsed from the launching Intent in simple mode; it stays null when Training.parse
     * yields null, and saving then does nothing.
     */
    private Training training;
    private Extended extendedTimer;
    /**
     * Row to check when the list is first filled; restored from the saved "selected" value on
     * recreation.
     */
    private int position;
    /**
     * Static, so it is shared by every instance of the activity; onCreate sets it from the design
     * preference on each creation, and the dialogs and updateListView use it to choose between the
     * alternate and the standard layouts and coloring.
     */
    private static boolean eddDesign = false;
    
	/**
	 * Shared by the save, share, export, delete and about buttons (wired in init); a click runs
	 * the action for the button id, then plays the push animation and, when the preference allows,
	 * a one-shot vibration.
	 */
	private View.OnClickListener pushButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Attached before the action and started after the switch, so the press animation runs
			// once the chosen action has been dispatched.
			v.setAnimation(pushButtonAnim);
			switch (v.getId()) {
				case R.id.b_export:
					showExportDialog();
					break;
				case R.id.b_about:
					showAboutDialog();
					break;
				case R.id.b_save:
					// Example: in extended mode with the name "Legs", the first test fails on
					// isExtended and the second passes, so saveExtendedTraining runs; an empty
					// name fails both tests and only the proper_name toast is shown, whatever the
					// mode.
					if (!isExtended && !"".equals(name.getText().toString()))
						saveSimpleTraining();
					else if (!"".equals(name.getText().toString()))
						saveExtendedTraining();
					else
						Toast.makeText(SaveActivity.this, R.string.proper_name, Toast.LENGTH_SHORT).show();
					break;
				case R.id.b_delete:
					// Uses the checked row, which a tap, a restored position or the context menu
					// sets.
					if(isExtended)
						showDeleteExtendedDialog(getListView().getCheckedItemPosition());
					else
						showDeleteDialog(getListView().getCheckedItemPosition());
					break;
			}
			v.getAnimation().startNow();
			
			if (Prefs.isButtonVibrateEnabled(SaveActivity.this)) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				// The repeat index -1 makes the tickVibes pattern play once instead of looping.
				vibrator.vibrate(Constants.tickVibes, -1);
			}
		}
	};

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
            switch (msg.arg1) {
                case 0:
                    // network problems
                    Toast.makeText(SaveActivity.this, R.string.network_problems, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // show the message passed as a string resource id
                    Toast.makeText(SaveActivity.this, msg.arg2, Toast.LENGTH_LONG).show();
                    break;
            }
            
            setProgressBarIndeterminateVisibility(false);
            
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.b_share).setEnabled(true);
        }
    };
    
    /**
     * Mode flag set by init from which extra the Intent carries; if it carries neither, the
     * earlier value stays.
     */
    private boolean isExtended = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // A design name containing "edd" selects the alternate layout, and one that also contains
        // "_o" adds the orange text color and field background.
        if (Prefs.getDesign(this).contains("edd")) {
        	eddDesign = true;
        	setContentView(R.layout.old_alternate_save_layout);
        	if (Prefs.getDesign(this).contains("_o")) {
            	int color = getResources().getColor(R.color.edd_text_orange_chk);
            	TimerActivity.setTextColor(this, R.id.t_save_as, color);
            	findViewById(R.id.e_filename).setBackgroundResource(R.drawable.alternate_screen_o);
            }
        } else {
        	eddDesign = false;
        	setContentView(R.layout.old_save_layout);
        }
        
        // Keeps the soft keyboard hidden when the screen opens, even though it holds a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        position = 0;
        // recreation
        if (savedInstanceState != null) {
            // Restores the row checked before recreation, as written by onSaveInstanceState.
            if (savedInstanceState.containsKey("selected"))
                position = savedInstanceState.getInt("selected");
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Set up here rather than in onCreate, so this and init run again each time the activity
        // starts, rereading the Intent and the database.
        pushButtonAnim = AnimationUtils.loadAnimation(this, R.anim.push_button);
        name = ((EditText) findViewById(R.id.e_filename));
        
        init();
    }
    
    private void init() {
        // training to save
        Intent i = getIntent();

        // The "training" extra wins when both extras are present, since it is tested first.
        if (i != null && i.hasExtra("training")) {
        	isExtended = false;
        	
            // When parse yields null the name field is left as it was, and saveSimpleTraining
            // later returns without saving.
            training = Training.parse(i.getStringExtra("training"));
            if (training != null)
                name.setText(training.name);
        } else if (i != null && i.hasExtra("training.extended")) {
        	isExtended = true;
        	
        	extendedTimer = Extended.parse(i.getStringExtra("training.extended"));
        	((TextView) findViewById(R.id.t_save_as)).setText(R.string.save_extended_training);
        	if (extendedTimer != null)
        		name.setText(extendedTimer.getName());
        }
        
        // The list is filled before the buttons are wired; updateListView also sets which buttons
        // start enabled.
        updateListView(position);
		
		findViewById(R.id.b_save).setOnClickListener(pushButtonListener);
        findViewById(R.id.b_share).setOnClickListener(pushButtonListener);
        findViewById(R.id.b_export).setOnClickListener(pushButtonListener);
		findViewById(R.id.b_delete).setOnClickListener(pushButtonListener);
        findViewById(R.id.b_about).setOnClickListener(pushButtonListener);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The position indexes the list of the current mode, the same list the adapter in
    	// updateListView was built from.
    	if (isExtended)
    		((EditText) findViewById(R.id.e_filename)).setText(extendeds.get(position).getName());
    	else
    		((EditText) findViewById(R.id.e_filename)).setText(trainings.get(position).name);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored so onCreate can check the same row again after recreation.
        outState.putInt("selected", getListView().getCheckedItemPosition());
    }

    /**
     * Rereads the active list from DB, rebuilds the adapter and single-choice list, checks the
     * given row and sets button states; callers pass 0 after a save or delete and the old position
     * after a cancelled delete.
     */
    private void updateListView(int position) {
    	// Only one list is loaded and the other is set empty, so the size test below and the one
    	// in setColors reduce to whether the active list is empty.
    	if (isExtended) {
        	extendeds = DB.getExtendeds(this);
        	trainings = new ArrayList<Training>();
    	} else {
        	trainings = DB.getTrainings(this);
        	extendeds = new ArrayList<Extended>();
    	}
    	
    	if (!isExtended)
    		setListAdapter(new TrainingsAdapter(this, R.layout.old_one_save_row, trainings, R.layout.old_one_save_row));
    	else
    		setListAdapter(new ExtendedAdapter(this, R.layout.old_one_save_row, extendeds, R.layout.old_one_save_row));
        
        // Example: in simple mode with no stored presets both sizes are 0, so delete and export
        // are disabled; with three presets both are enabled. Share is disabled in either case.
        if (trainings.size() == 0 && extendeds.size() == 0) {
            // no saved items, disable the list buttons
            findViewById(R.id.b_share).setEnabled(false);
            findViewById(R.id.b_delete).setEnabled(false);
            findViewById(R.id.b_export).setEnabled(false);
        } else {
            // share stays disabled, enable delete and export
            findViewById(R.id.b_share).setEnabled(false);
            findViewById(R.id.b_delete).setEnabled(true);
            findViewById(R.id.b_export).setEnabled(true);
        }
        
        ListView listView = getListView();
        // Single choice mode lets getCheckedItemPosition return the row the delete button acts on.
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(position, true);
        
        // Registered on each refresh so a long press on a row opens the menu built in
        // onCreateContextMenu.
        registerForContextMenu(listView);
        
        // The alternate design keeps its layout colors; the standard one takes its colors from the
        // preferences.
        if (!eddDesign)
        	setColors();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	// Cleared first so the menu holds exactly these four items each time it is built.
    	menu.clear();
    	menu.add(0, MENU_DELETE, 0, R.string.delete);
    	menu.add(0, MENU_DETAILS, 0, R.string.details);
    	menu.add(0, MENU_LOAD, 0, R.string.load);
    	menu.add(0, MENU_SHARE, 0, R.string.share);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The row id from the menu info is used as the index into the list of the current mode.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	switch (item.getItemId()) {
    		case MENU_EXPORT:
    			showExportDialog();
    			break;
    		case MENU_UPLOAD:
    		case MENU_DELETE:
    			// Checks the row first so the list shows which preset the delete dialog refers to.
    			getListView().setItemChecked((int) info.id, true);
    			if (isExtended)
    				showDeleteExtendedDialog((int) info.id);
    			else
    				showDeleteDialog((int) info.id);
    			break;
    		case MENU_DETAILS:
    			if (isExtended) {
    				Extended t = extendeds.get((int)info.id);
    				// Extended details take only the context; simple presets pass an extra true
    				// flag to details.
    				Alerts.showOKDialog(this, t.getName(), t.details(this), android.R.string.ok);
    			} else {
    				Training t = trainings.get((int)info.id);
    				Alerts.showOKDialog(this, t.name, t.details(this, true), android.R.string.ok);
    			}
    			break;
    		case MENU_LOAD:
    			loadPreset((int)info.id);
    			break;
    		case MENU_SHARE:
    			if (isExtended) {
    				Extended tr = extendeds.get((int)info.id);
    				// Both kinds share through postToFacebook with the same url and message string
    				// resources.
    				tr.postToFacebook(this, R.string.share_url, R.string.share_msg);
    			} else {
    				Training tr = trainings.get((int)info.id);
    				tr.postToFacebook(this, R.string.share_url, R.string.share_msg);
    			}
    			break;
    	}
    	// Returning true marks every selection as handled, including ids with no case.
    	return true;
    }
    
    /**
     * Builds the export dialog from the design's layout; OK sends a file holding every stored
     * preset of both kinds, not only those of the current mode.
     */
    private void showExportDialog() {
    	LayoutInflater factory = LayoutInflater.from(this);
        
        int layout = R.layout.old_export_dialog;
        if (eddDesign) {
        	layout = R.layout.old_alternate_export_dialog;
        }
        
        final View textEntryView = factory.inflate(layout, null);
        final AlertDialog b = new AlertDialog.Builder(this).setView(textEntryView).create();
        
        ((TextView) textEntryView.findViewById(R.id.t_title)).setText(getString(R.string.export_title, getString(R.string.presets)));
        ((TextView) textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.export_msg, getString(R.string.presets)));
        ((TextView) textEntryView.findViewById(R.id.t_msg_example)).setText(R.string.export_msg_example);
        
        ((EditText) textEntryView.findViewById(R.id.e_pattern)).setText("myPresets");
        
        textEntryView.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // check input and send the exported presets
            	String fname = ((EditText) textEntryView.findViewById(R.id.e_pattern)).getText().toString();
            	// An empty name keeps the dialog open and shows a toast; otherwise the dialog
            	// closes and ".iti" is appended, so the default name gives "myPresets.iti".
            	if (!"".equals(fname)) {
            		b.dismiss();
                	fname += ".iti";
                	Utils.sendFile(SaveActivity.this, fname, trainingsToString());
            	} else {
            		Toast.makeText(SaveActivity.this, R.string.proper_name, Toast.LENGTH_SHORT).show();
            	}
            }
        });
        
        textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	b.dismiss();
            }
        });
        
        // The standard design takes preference colors; the alternate design is recolored only for
        // the orange variant and otherwise keeps its layout colors.
        if (!eddDesign) {
        	TimerActivity.setDialogColors(this, textEntryView);
            TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
        } else if (Prefs.getDesign(this).contains("_o")) {
        	int color = getResources().getColor(R.color.edd_text_orange_chk);
			NewTimer.changeColors(textEntryView, new int[]{R.id.t_title, R.id.t_msg}, color);
			NewTimer.changeBackground(textEntryView, new int[]{R.id.e_pattern}, R.drawable.alternate_screen_o);
        }
        
        b.show();
    }
    
    private String exportToFile(String filename) {
    	File root = new File(Environment.getExternalStorageDirectory()
                    .getAbsoluteFile() + "/interstitialAD");
    	
    	try {
    		if (!root.exists()) {
    			root.mkdir(); // this will create folder.
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	File out = new File(root, filename);

    	try {
    		out.createNewFile();
    		FileOutputStream fOut = new FileOutputStream(out);
    		BufferedOutputStream bos = new BufferedOutputStream(fOut);

    		bos.write(trainingsToString().getBytes());
    		bos.flush();
    		bos.close();
    		fOut.close();

    	} catch (IOException e) {
    		e.printStackTrace();
    	}

    	return out.getAbsolutePath();
    }
    
    /**
     * Serializes all stored presets from DB into one newline-separated text: the simple presets'
     * toString lines, then a "=extended=" marker line, then the extended ones. Example: two simple
     * presets and one extended give "s1\ns2\n=extended=\ne1\n"; with nothing stored the result is
     * just "=extended=\n".
     */
    private String trainingsToString() {
    	String out = "";
    	
    	// Read from DB again rather than from the fields, since in either mode one of those lists
    	// is empty.
    	List<Training> trainigs = DB.getTrainings(this);
    	for (Iterator<Training> i = trainigs.iterator(); i.hasNext(); ) {
    		out += i.next()+"\n";
    	}
    	
    	out += "=extended=\n";
    	
    	List<Extended> extendeds = DB.getExtendeds(this);
    	for (Extended e : extendeds) {
    		out += e.toString()+"\n";
    	}
    	
    	return out;
    }
    
    /**
     * Confirms deleting the simple preset at pos, reusing the pattern dialog with its text field
     * hidden.
     */
    private void showDeleteDialog(final int pos) {
    	LayoutInflater factory = LayoutInflater.from(this);

    	int layout = R.layout.old_pattern_dialog;
        if (eddDesign) {
        	layout = R.layout.old_alternate_pattern_dialog;
        }
        
        final View textEntryView = factory.inflate(layout, null);
        final AlertDialog b = new AlertDialog.Builder(this).setView(textEntryView).create();
        
        ((TextView) textEntryView.findViewById(R.id.t_title)).setText(R.string.sure);
        ((TextView) textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.delete_msg, trainings.get(pos).name));
        ((TextView) textEntryView.findViewById(R.id.t_msg_example)).setText(R.string.delete_msg_example);
        
        ((EditText) textEntryView.findViewById(R.id.e_pattern)).setVisibility(View.GONE);
        
        textEntryView.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	b.dismiss();
                
            	// delete the listing from the database
                DB.deleteListing(SaveActivity.this, trainings.get(pos).id);
                
                // update listView - nothing to show for the position
                updateListView(0);
            }
        });
        
        textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	b.dismiss();
            	
            	// update listView - restore listview to orignal state
                updateListView(pos);
            }
        });
        
        if (!eddDesign) {
        	TimerActivity.setDialogColors(this, textEntryView);
            TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
        } else if (Prefs.getDesign(this).contains("_o")) {
        	int color = getResources().getColor(R.color.edd_text_orange_chk);
			NewTimer.changeColors(textEntryView, new int[]{R.id.t_title, R.id.t_msg}, color);
			NewTimer.changeBackground(textEntryView, new int[]{R.id.e_pattern}, R.drawable.alternate_screen_o);
        }
        
        b.show();
    }

    /**
     * Hands the chosen preset back to the caller as the result Intent's action string, with result
     * code -200 for an extended preset and RESULT_OK for a simple one, records its name with the
     * flag telling the kind, then closes the screen.
     */
    private void loadPreset(int checkedItemPosition) {
    	if (isExtended) {
    		setResult(-200, new Intent(extendeds.get(checkedItemPosition).toString()));
    		Constants.saveTrainingName(this, extendeds.get(checkedItemPosition).getName(), true);
    	} else {
    		setResult(Activity.RESULT_OK, new Intent(trainings.get(checkedItemPosition).toString()));
    		Constants.saveTrainingName(this, trainings.get(checkedItemPosition).name, false);
    	}
        finish();
    }
    
    /**
     * Shows the help dialog for this screen, with a single OK button that closes it.
     */
    private void showAboutDialog() {
    	LayoutInflater factory = LayoutInflater.from(this);
    	
    	int layout = R.layout.old_about_save;
        if (eddDesign) {
        	layout = R.layout.old_alternate_about_save;
        }
        
        final View textEntryView = factory.inflate(layout, null);
        final AlertDialog b = new AlertDialog.Builder(this).setView(textEntryView).create();

        textEntryView.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	b.dismiss();
            }
        });
        
        if (!eddDesign) {
        	setAboutColors(textEntryView);
            TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
        } else if (Prefs.getDesign(this).contains("_o")) {
        	int color = getResources().getColor(R.color.edd_text_orange_chk);
			NewTimer.changeColors(textEntryView, new int[]{R.id.t_about_save_text, R.id.t_about_save}, color);
        }
        
        b.show();
    }
    
    /**
     * Applies preference colors to the standard layout; the buttons are recolored only when there
     * are stored presets, and the empty case repeats the disabling already done in updateListView.
     */
    private void setColors() {
    	TimerActivity.setBackgroundColor(this, findViewById(R.id.background));
    	if (trainings.size() == 0 && extendeds.size() == 0) {
            // no saved items, disable the list buttons
            findViewById(R.id.b_share).setEnabled(false);
            findViewById(R.id.b_delete).setEnabled(false);
            findViewById(R.id.b_export).setEnabled(false);
        } else {
            TimerActivity.setButtonColors(this, (Button) findViewById(R.id.b_export));
            TimerActivity.setButtonColors(this, (Button) findViewById(R.id.b_share));
            TimerActivity.setButtonColors(this, (Button) findViewById(R.id.b_delete));
            TimerActivity.setButtonColors(this, findViewById(R.id.b_about));
            TimerActivity.setButtonColors(this, findViewById(R.id.b_save));
        }
    	
    	getListView().setBackgroundColor(Prefs.getCol_back_top(this));
    	TimerActivity.setTextColor(this, (TextView) findViewById(R.id.t_save_as));
    	TimerActivity.setTextColor(this, (TextView) findViewById(R.id.e_filename));
    	Constants.changeStatusBarColor(this);
    }
    
    /**
     * Colors each text and the OK button of the standard about dialog from the preferences.
     */
    private void setAboutColors(View textEntryView) {
    	TimerActivity.setTextColor(this, (TextView) textEntryView.findViewById(R.id.t_about_save));
		TimerActivity.setTextColor(this, (TextView) textEntryView.findViewById(R.id.t_about_save_text));
		TimerActivity.setTextColor(this, (TextView) textEntryView.findViewById(R.id.t_about_save_b_save));
		TimerActivity.setTextColor(this, (TextView) textEntryView.findViewById(R.id.t_about_save_b_export));
		TimerActivity.setTextColor(this, (TextView) textEntryView.findViewById(R.id.t_about_save_b_upload));
		TimerActivity.setTextColor(this, (TextView) textEntryView.findViewById(R.id.t_about_save_b_delete));
		TimerActivity.setButtonColors(this, (Button) textEntryView.findViewById(R.id.b_ok));
    }
    
    /**
     * Saves the parsed simple preset under the typed name; when no preset was parsed it returns
     * without any feedback.
     */
    private void saveSimpleTraining() {
    	if (training == null)
    		return;
    	training.name = name.getText().toString();
    	// Cleared right after the name is taken, so the field is empty once the list reloads.
    	name.setText("");
        // Only a DB.UPDATED result from the insert shows the name_exists toast; the name is
        // recorded and the list reloaded either way.
        if (DB.insertTraining(this, training) == DB.UPDATED) {
            Toast.makeText(SaveActivity.this, R.string.name_exists, Toast.LENGTH_SHORT).show();
        }
		
        // Records the saved name with false for a simple preset; saveExtendedTraining passes true.
        Constants.saveTrainingName(this, training.name, false);
		updateListView(0);
    }
    
    /**
     * Extended counterpart of saveSimpleTraining; here a missing parsed preset shows the
     * extended_empty toast instead of returning silently.
     */
    private void saveExtendedTraining() {
    	if (extendedTimer == null)
    		Toast.makeText(SaveActivity.this, R.string.extended_empty, Toast.LENGTH_LONG).show();
    	else {
    		extendedTimer.setName(name.getText().toString());
    		name.setText("");
    		if (DB.insertExtended(this, extendedTimer) == DB.UPDATED) {
    			Toast.makeText(SaveActivity.this, R.string.name_exists, Toast.LENGTH_SHORT).show();
    		}
    		
    		Constants.saveTrainingName(this, extendedTimer.getName(), true);
    		updateListView(0);
    	}
    }
    
	/**
	 * Same flow as showDeleteDialog for an extended preset: it names the preset from extendeds,
	 * deletes it by getId and reloads the list at row 0, or restores pos on cancel.
	 */
	private void showDeleteExtendedDialog(final int pos) {
    	LayoutInflater factory = LayoutInflater.from(this);
	    
    	int layout = R.layout.old_pattern_dialog;
        if (eddDesign) {
        	layout = R.layout.old_alternate_pattern_dialog;
        }
        
        final View textEntryView = factory.inflate(layout, null);
	    final AlertDialog b = new AlertDialog.Builder(this).setView(textEntryView).create();
	    
	    ((TextView) textEntryView.findViewById(R.id.t_title)).setText(R.string.sure);
	    ((TextView) textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.delete_msg, extendeds.get(pos).getName()));
	    ((TextView) textEntryView.findViewById(R.id.t_msg_example)).setText(R.string.delete_msg_example);
	    
	    ((EditText) textEntryView.findViewById(R.id.e_pattern)).setVisibility(View.GONE);
	    
	    textEntryView.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	b.dismiss();
	            
	        	// delete the listing from the database
	            DB.deleteExtended(SaveActivity.this, extendeds.get(pos).getId());
	            
	            // update listView - nothing to show for the position
	            updateListView(0);
	        }
	    });
	    
	    textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	b.dismiss();
	        	
	        	// update listView - restore listview to orignal state
	            updateListView(pos);
	        }
	    });
	    
	    if (!eddDesign) {
        	TimerActivity.setDialogColors(this, textEntryView);
            TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
        } else if (Prefs.getDesign(this).contains("_o")) {
        	int color = getResources().getColor(R.color.edd_text_orange_chk);
			NewTimer.changeColors(textEntryView, new int[]{R.id.t_title, R.id.t_msg}, color);
			NewTimer.changeBackground(textEntryView, new int[]{R.id.e_pattern}, R.drawable.alternate_screen_o);
        }
	    
	    b.show();
	
	}
}
