/*
 * Shows the stored workouts of one kind, either plain Training records or Extended records
 * depending on which intent extra opened the screen. From the list the user can save the passed-in
 * workout under a typed name, delete, upload, share or inspect a row, return a row to the caller,
 * or export every stored workout to a file. loadFromIntent fixes the mode and calls reloadList,
 * which re-queries DB and rebinds the adapter. Button and context-menu handlers open dialogs whose
 * actions write through DB and then call reloadList again. Uploads run on a worker thread and
 * report back through resultHandler on the UI thread.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

import sk.dorvaro.itimerad.adapter.ExtendedAdapter;
import sk.dorvaro.itimerad.adapter.TrainingsAdapter;
import sk.dorvaro.itimerad.database.DB;
import sk.dorvaro.itimerad.helper.Alerts;
import sk.dorvaro.itimerad.helper.Constants;
import sk.dorvaro.itimerad.objects.Extended;
import sk.dorvaro.itimerad.objects.Training;

/**
 * As a ListActivity it gets getListView, setListAdapter and onListItemClick for the single list
 * declared in the save layouts.
 */
public class SaveActivity extends ListActivity {
	
	/**
	 * Item ids for the context menu, checked by onContextItemSelected. They must stay distinct:
	 * Menu.NONE is 0 and Menu.FIRST is 1, so the values run 0 to 5.
	 */
	private static final int MENU_SAVE = Menu.NONE;
	private static final int MENU_UPLOAD = Menu.FIRST;
	private static final int MENU_DELETE = Menu.FIRST + 1;
	private static final int MENU_INFO = Menu.FIRST + 2;
	private static final int MENU_LOAD = Menu.FIRST + 3;
	private static final int MENU_SHARE = Menu.FIRST + 4;
	
	/**
	 * Raw lists holding Training or Extended objects. reloadList fills only the one for the
	 * current mode from DB and replaces the other with an empty list. List positions and
	 * context-menu ids index into whichever list is active.
	 */
	List trainings, extendedList;
	
	/**
	 * Workout handed in through the "training" extra. Its name is overwritten by saveTraining
	 * before it is stored.
	 */
	private Training selectedTraining;
	/**
	 * Row to mark as checked when the list is rebuilt. It defaults to 0 and is restored from the
	 * "selected" key that onSaveInstanceState writes.
	 */
	private int selectedPosition;
	
    /**
     * One listener serves all five buttons. It attaches the fade animation, runs the action for
     * the button's id, then starts the animation and vibrates if the preference allows. Actions
     * that need a row take the list's checked position, which reloadList keeps set under
     * single-choice mode.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		v.setAnimation(clickAnimation);
    		switch(v.getId()) {
    			case R.id.save_button:
    				// An empty name only shows a toast. Otherwise the current mode decides whether
    				// the plain or the extended workout is stored.
    				if(!"".equals(nameField.getText().toString())) {
	    				if(!extendedMode) {
	    					saveTraining();
	    				} else {
	    					saveExtended();
	    				}
    				} else {
    					Toast.makeText(SaveActivity.this, R.string.enter_name, Toast.LENGTH_SHORT).show();
    				}
    				break;
    			case R.id.upload_button:
    				if(!extendedMode) {
    					showUploadDialog(getListView().getCheckedItemPosition());
    				} else {
    					showExtendedUploadDialog(getListView().getCheckedItemPosition());
    				}
    				break;
    			case R.id.save_button_new:
    				showSaveDialog();
    				break;
    			case R.id.delete_button:
    				if(!extendedMode) {
    					showDeleteDialog(getListView().getCheckedItemPosition());
    				} else {
    					showExtendedDeleteDialog(getListView().getCheckedItemPosition());
    				}
    				break;
    			case R.id.help_button:
    				showHelpDialog();
    				break;
    		}
			// The animation was attached before the switch, so it starts even if the action opened
			// a dialog.
			v.getAnimation().startNow();
			
			// vibrovanie
			if(Prefs.isVibrationEnabled(SaveActivity.this)){
		    	// Vibration reuses the shared static notification with the tick pattern. Because
		    	// it is always posted under the same id, each tap replaces the previous
		    	// notification instead of adding another.
		    	notification.vibrate = Constants.VIBRATE_PATTERN_TICK;
				NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				notificationManager.notify(R.string.vibration, notification);
			}
    	}
    };
    
    /**
     * Shared by every instance of this activity. Only its vibrate field is set here, just before
     * each notify.
     */
    static Notification notification = new Notification();
    
    /**
     * Extended workout handed in through the "training.extended" extra. saveExtended refuses to
     * save while this is null.
     */
    private Extended selectedExtended;
    
    /**
     * Static, so whichever instance ran onCreate last decides it for all. Every dialog builder
     * reads it to pick the kombi/kapitan layouts or the older ones. It also decides whether
     * reloadList runs applyTheme.
     */
    private static boolean useNewLayout = false;
    
    /**
     * Assigned in onStart, so these stay null until the activity first starts.
     */
    Animation clickAnimation;
    EditText nameField;
    
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there even
     * though the upload threads send to it. arg1 0 means the request or the read failed, and a
     * fixed connection-error toast is shown. arg1 1 means arg2 carries the string resource to
     * show. Either way the progress indicators are hidden and the upload button is re-enabled.
     */
    Handler resultHandler = new Handler() {  
		public void handleMessage(Message msg) {
			switch(msg.arg1) {
				case 0:
					Toast.makeText(SaveActivity.this, R.string.upload_con_err, Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(SaveActivity.this, msg.arg2, Toast.LENGTH_LONG).show();
					break;
			}
			setProgressBarIndeterminateVisibility(false);
        	findViewById(R.id.upload_progress).setVisibility(View.GONE);
			findViewById(R.id.upload_button).setEnabled(true);
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which the branches below call.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		// A skin name containing "edd" selects the kombi layout. A skin that also contains "_o"
		// gets an orange title and an orange field background on top of that.
		if(Prefs.getSkin(this).contains("edd")){
    		useNewLayout = true;
    		setContentView(R.layout.kombi_save);
    		if(Prefs.getSkin(this).contains("_o")) {
    			TimerActivity.colorText(this, R.id.manage_title, getResources().getColor(R.color.orange));
        		findViewById(R.id.save_name_field).setBackgroundResource(R.drawable.search_empty_orange);
    		}
    	} else {
    		useNewLayout = false;
    		setContentView(R.layout.save);
    	}
	    // Together these flags keep the soft keyboard hidden when the screen opens, even though a
	    // text field is present.
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | 
	    		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
		// The restored position is applied later by loadFromIntent through
		// reloadList(selectedPosition).
		selectedPosition = 0;
		if(savedInstanceState != null) {
			if(savedInstanceState.containsKey("selected")) {
				selectedPosition = savedInstanceState.getInt("selected");
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// These run on every start, not only the first, so the list is re-read from DB whenever
		// the screen becomes visible again.
		clickAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_anim);
	    nameField = (EditText) findViewById(R.id.save_name_field);
	    
	    loadFromIntent();
	}
	
	/**
	 * The "training" extra wins if both extras are present. With neither extra, extendedMode keeps
	 * its current value, which is false on a fresh instance. The list is rebuilt before the
	 * listeners are attached, so the buttons' enabled state is already correct when they become
	 * clickable.
	 */
	private void loadFromIntent() {
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("training")) {
			extendedMode = false;
	    	selectedTraining = Training.fromString(intent.getStringExtra("training"));
	    } else if(intent != null && intent.hasExtra("training.extended")) {
	    	extendedMode = true;
	    	selectedExtended = Extended.fromString(intent.getStringExtra("training.extended"));
	    	((TextView)findViewById(R.id.manage_title)).setText(R.string.extended_workouts_list);
	    }
	    reloadList(selectedPosition);
		
		findViewById(R.id.save_button).setOnClickListener(clickListener);
		findViewById(R.id.upload_button).setOnClickListener(clickListener);
		findViewById(R.id.save_button_new).setOnClickListener(clickListener);
		findViewById(R.id.delete_button).setOnClickListener(clickListener);
		findViewById(R.id.help_button).setOnClickListener(clickListener);
	}
	
	/**
	 * Copies the tapped row's name into the name field so the user can save under that name again.
	 */
	@Override
 	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(extendedMode) {
			((EditText)findViewById(R.id.save_name_field)).setText(((Extended)extendedList.get(position)).getName());
		} else {
			((EditText)findViewById(R.id.save_name_field)).setText(((Training)trainings.get(position)).name);
		}
    }
	
	/**
	 * Stores the checked row under "selected", which onCreate reads back on recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected", getListView().getCheckedItemPosition());
	}

	/**
	 * Re-reads only the active kind from DB and empties the other list, so the size checks and
	 * index lookups see a single mode. When the list is empty, upload, delete and export are
	 * disabled, but the save button stays usable. For example, reloadList(0) after a delete checks
	 * the first row again.
	 */
	private void reloadList(int selected) {
		selectedPosition = selected;
		if(extendedMode) {
			extendedList = DB.getExtendedTrainings(this);
			trainings = new ArrayList<Training>();
		} else {
			trainings = DB.getTrainings(this);
			extendedList = new ArrayList<Extended>();
		}
		if(!extendedMode) {
			// Both kinds use the same row layout, passed twice to their adapters.
			setListAdapter(new TrainingsAdapter(this, R.layout.row_opt, trainings, R.layout.row_opt));
		} else {
			setListAdapter(new ExtendedAdapter(this, R.layout.row_opt, extendedList, R.layout.row_opt));
		}
		if(trainings.size() == 0 && extendedList.size() == 0) {
			findViewById(R.id.upload_button).setEnabled(false);
			findViewById(R.id.delete_button).setEnabled(false);
			findViewById(R.id.save_button_new).setEnabled(false);
		} else {
			findViewById(R.id.upload_button).setEnabled(true);
			findViewById(R.id.delete_button).setEnabled(true);
			findViewById(R.id.save_button_new).setEnabled(true);
		}
		
		ListView lv = getListView();
    	lv.setItemsCanFocus(false);
    	// Single-choice mode is what makes getCheckedItemPosition meaningful for the button
    	// handlers.
    	lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	lv.setItemChecked(selected, true);
    	
    	registerForContextMenu(lv);
    	
    	// The kombi layout brings its own styling, so the runtime theming applies only to the
    	// older layout.
    	if(!useNewLayout) applyTheme();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  	// The menu is cleared first, so the five items appear once, in the order they are added.
	  	menu.clear();
		menu.add(Menu.NONE, MENU_UPLOAD, Menu.NONE, R.string.menu_upload);
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.menu_delete);
		menu.add(Menu.NONE, MENU_INFO, Menu.NONE, R.string.training_info);
		menu.add(Menu.NONE, MENU_LOAD, Menu.NONE, R.string.load_select);
		menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.upload_share);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is used directly as an index into the active list. This relies on the adapters'
		// item ids equalling row positions.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()) {
			case MENU_SAVE:
				showSaveDialog();
				break;
			case MENU_UPLOAD:
				if(!extendedMode) {
					showUploadDialog((int)info.id);
				} else {
					showExtendedUploadDialog((int)info.id);
				}
				break;
			case MENU_DELETE:
				// Checks the long-pressed row first, so the dialog's target matches the visible
				// selection that Cancel restores through reloadList(position).
				getListView().setItemChecked((int)info.id, true);
				if(!extendedMode) {
					showDeleteDialog((int)info.id);
				} else {
					showExtendedDeleteDialog((int)info.id);
				}
				break;
			case MENU_INFO:
				if(!extendedMode) {
					Training t = (Training) trainings.get((int)info.id);
					Alerts.show(SaveActivity.this, t.name, t.getDescription(this, true), android.R.string.ok);
				} else {
					Extended e = (Extended) extendedList.get((int)info.id);
					Alerts.show(SaveActivity.this, e.getName(), e.getDescription(this), android.R.string.ok);
				}
				break;
			case MENU_LOAD:
				returnSelection((int)info.id);
				break;
			case MENU_SHARE:
				if(!extendedMode) {
					Training t = (Training) trainings.get((int)info.id);
					t.share(this, R.string.manage_training, R.string.training_share_msg);
			   	} else {
			   		Extended e = (Extended) extendedList.get((int)info.id);
			   		e.share(this, R.string.manage_training, R.string.training_share_msg);
			   	}
				break;
		}
		// Returns true for every item, which marks the selection as handled.
		return true;
	}
	
	/**
	 * Export dialog. The name defaults to "myPresets", and OK appends ".iti", so the default
	 * writes "myPresets.iti" into the itimer folder. An empty name keeps the dialog open and shows
	 * a toast. A successful export shows the file's full path.
	 */
	final void showSaveDialog() {
		final View dialogView = LayoutInflater.from(this).inflate(useNewLayout ? R.layout.kapitan : R.layout.new_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
			
		((TextView) dialogView.findViewById(R.id.dialog_title)).setText(getString(R.string.save_as_file_title, getString(R.string.extension)));
		((TextView) dialogView.findViewById(R.id.dialog_text)).setText(getString(R.string.save_as_file_msg, getString(R.string.extension)));
		((TextView)dialogView.findViewById(R.id.new_dialog_inputTitle)).setText(R.string.new_dialog_name);
		EditText filename = (EditText) dialogView.findViewById(R.id.new_dialog_input);
		filename.setText("myPresets");
		dialogView.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = ((EditText) dialogView.findViewById(R.id.new_dialog_input)).getText().toString();
				if(!"".equals(name)) {
					dialog.dismiss();
					name += ".iti";
					String p = exportToFile(name);
					if(p != null) {
						Toast.makeText(SaveActivity.this, getString(R.string.export_saved_sd_filename, p), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(SaveActivity.this, R.string.enter_name, Toast.LENGTH_SHORT).show();
				}
			}
		});
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        // Same styling split as the other dialogs: the older layout gets runtime theme calls, and
        // the kombi layout only gets orange accents for "_o" skins.
        if(!useNewLayout) {
	        TimerActivity.styleDialog(this, dialogView);
	        TimerActivity.styleBackground(this, dialogView.findViewById(R.id.new_dialog_background));
        } else {
        	if(Prefs.getSkin(this).contains("_o")) {
        		int color = getResources().getColor(R.color.orange);
				NewTimer.colorTexts(dialogView, new int[] {R.id.dialog_title, R.id.dialog_text}, color);
				
        		NewTimer.setBackgrounds(dialogView, new int[] {R.id.new_dialog_input}, R.drawable.search_empty_orange);
        	}
        }
		dialog.show();
	}
	
	/**
	 * Creates an "itimer" folder under external storage if it is missing, then writes the full
	 * export text into the named file. It returns the file's absolute path, or null after showing
	 * the exception text in a toast when writing fails.
	 */
	private String exportToFile(String filename) {
		File sdCardDirectory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/itimer");
        try {
        	if(!sdCardDirectory.exists()) {
        		sdCardDirectory.mkdir();
        	}
        } catch(Exception e) {
        	e.printStackTrace();
        }
        File exportFile = new File(sdCardDirectory, filename);
        try {
	        // createNewFile just returns false for an existing file. FileOutputStream without
	        // append then truncates it, so an export with a used name replaces the old file.
	        exportFile.createNewFile();
			FileOutputStream f = new FileOutputStream(exportFile);
			BufferedOutputStream b = new BufferedOutputStream(f);
			// getBytes with no argument encodes in the platform default charset.
			b.write(buildExportText().getBytes());
			b.flush();
			b.close();
			f.close();
        } catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			return null;
		}
        return exportFile.getAbsolutePath();
	}
	
	/**
	 * Reads both tables straight from DB, whatever the current mode. It writes one line per plain
	 * training, then a "=extended=" line, then one line per extended workout. Two trainings and
	 * one extended workout give four lines.
	 */
	private String buildExportText() {
		String s = "";
		for(Object t : DB.getTrainings(this)) s += t + "\n";
		s += "=extended=\n";
		for(Object e : DB.getExtendedTrainings(this)) s += e.toString() + "\n";
		return s;
	}
	
	/**
	 * Delete confirmation for a plain training, reusing the input dialog layout with its input
	 * hidden. OK deletes by the record's id and rechecks row 0, because the deleted row is gone.
	 * Cancel rechecks the same row.
	 */
	final void showDeleteDialog(final int position) {
		View dialogView = LayoutInflater.from(this).inflate(useNewLayout ? R.layout.kapitan_ok : R.layout.dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
			
		((TextView) dialogView.findViewById(R.id.dialog_title)).setText(R.string.delete_training);
		((TextView) dialogView.findViewById(R.id.dialog_text)).setText(getString(R.string.delete_data_training, ((Training) trainings.get(position)).name));
		((TextView)dialogView.findViewById(R.id.new_dialog_inputTitle)).setText(R.string.delete_training_msg);
		((EditText)dialogView.findViewById(R.id.new_dialog_input)).setVisibility(View.GONE);
		dialogView.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				DB.deleteTraining(SaveActivity.this, ((Training)trainings.get(position)).id);
				reloadList(0);
			}
		});
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                reloadList(position);
            }
        });
		if(!useNewLayout) {
	        TimerActivity.styleDialog(this, dialogView);
	        TimerActivity.styleBackground(this, dialogView.findViewById(R.id.new_dialog_background));
        } else {
        	if(Prefs.getSkin(this).contains("_o")) {
        		int color = getResources().getColor(R.color.orange);
				NewTimer.colorTexts(dialogView, new int[] {R.id.dialog_title, R.id.dialog_text}, color);
        		NewTimer.setBackgrounds(dialogView, new int[] {R.id.new_dialog_input}, R.drawable.search_empty_orange);
        	}
        }
		dialog.show();
	}
	
	/**
	 * Hands the chosen workout back to the caller and closes the screen. The serialized record
	 * travels as the result Intent's action string. Result code -200 marks an extended workout,
	 * and RESULT_OK marks a plain one. The name is also recorded through Constants together with a
	 * flag for the kind.
	 */
	private void returnSelection(int position) {
		if(extendedMode) {
			setResult(-200, new Intent(((Extended)extendedList.get(position)).toString()));
			Constants.saveTrainingName(this, ((Extended)extendedList.get(position)).getName(), true);
		} else {
			setResult(RESULT_OK, new Intent(((Training)trainings.get(position)).toString()));
			Constants.saveTrainingName(this, ((Training)trainings.get(position)).name, false);
		}
		finish();
	}
	
	/**
	 * The Training is captured when the dialog opens, so a list reload while it is shown does not
	 * change what OK uploads.
	 */
	final void showUploadDialog(final int position) {
		View dialogView = LayoutInflater.from(this).inflate(useNewLayout ? R.layout.kapitan_ok : R.layout.dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
			
		final Training training = (Training) trainings.get(position);
		
		((TextView) dialogView.findViewById(R.id.dialog_title)).setText(R.string.upload_training);
		((TextView) dialogView.findViewById(R.id.dialog_text)).setText(getString(R.string.upload_data_training, training.name));
		((TextView)dialogView.findViewById(R.id.new_dialog_inputTitle)).setText(R.string.upload_dialog_text);
		((EditText)dialogView.findViewById(R.id.new_dialog_input)).setVisibility(View.GONE);
		dialogView.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				uploadTraining(training);
			}
		});
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
		if(!useNewLayout) {
			TimerActivity.styleBackground(this, dialogView.findViewById(R.id.new_dialog_background));
        	TimerActivity.styleDialog(this, dialogView);
		} else {
        	if(Prefs.getSkin(this).contains("_o")) {
        		int color = getResources().getColor(R.color.orange);
				NewTimer.colorTexts(dialogView, new int[] {R.id.dialog_title, R.id.dialog_text}, color);
        		NewTimer.setBackgrounds(dialogView, new int[] {R.id.new_dialog_input}, R.drawable.search_empty_orange);
        	}
        }
		dialog.show();
	}
	
	/**
	 * With no active network, only a toast is shown and no thread starts. Otherwise the progress
	 * indicators show and the upload button stays disabled until resultHandler gets a message. The
	 * worker posts the training's upload form as a UTF-8 form field named "training". It reads the
	 * whole response body and maps it to a result for the handler.
	 */
	private void uploadTraining(final Training t) {
		if((((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()) == null) {
			Toast.makeText(this, getString(R.string.no_internet_action), Toast.LENGTH_LONG).show();
		} else {
			setProgressBarIndeterminateVisibility(true);
        	findViewById(R.id.upload_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.upload_button).setEnabled(false);
			new Thread(new Runnable() {
				public void run() {
					String resultString = null;
					InputStream is = null;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("http://uploads.example/post-training.php");
			        
					// This is the HttpClient socket read timeout in milliseconds: 40000 allows 40
					// seconds without data.
					httpclient.getParams().setParameter("http.socket.timeout", new Integer(40000));
					httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
					httpclient.getParams().setParameter("http.protocol.element-charset", "UTF-8");
					
					nameValuePairs.add(new BasicNameValuePair("training", t.toUploadString()));
					
					try {
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		            
		            	//Chceme nacitat parametrami nastavene HttpPost
		            	HttpResponse response = httpclient.execute(httppost);
		            	HttpEntity entity = response.getEntity();
		            	is = entity.getContent();
					} catch (Exception e) {
						// A failure building or sending the request reports arg1 0 and ends the
						// thread before any reading.
						Message m = Message.obtain();
						m.arg1 = 0;
						resultHandler.sendMessageDelayed(m, 50);
						return;
					}
					
					try {
						BufferedInputStream bis = new BufferedInputStream(is);
		            
		            	// The buffer starts at 5000 bytes and grows as bytes are appended one at a
		            	// time until end of stream.
		            	ByteArrayBuffer baf = new ByteArrayBuffer(5000);
		            	int current = 0;
		            	while((current = bis.read()) != -1) {
		            		baf.append((byte) current);
		            	}
		            	/*Ziskany obsah v ByteArrayBuffer je nutne este pretypovat na 
		            	* String.
		            	*/
		            	resultString = new String(baf.toByteArray());
		            } catch (Exception e) {
		            	Message m = Message.obtain();
					 	m.arg1 = 0;
					 	resultHandler.sendMessageDelayed(m, 50);
		            	return;
		            }
					
					Message m = Message.obtain();
					
		            // The reply is compared exactly. An empty body means success, "-1" means
		            // already shared, and anything else, including "-1" followed by a newline,
		            // counts as a server error.
		            if("".equals(resultString)) {
		            	m.arg1 = 1;
				 		m.arg2 = R.string.upload_success;
		            } else if("-1".equals(resultString)) {
		            	m.arg1 = 1;
				 		m.arg2 = R.string.already_shared;
		            } else {
		            	m.arg1 = 1;
				 		m.arg2 = R.string.upload_server_err;
		            }
				 	
				 	// The short delay only postpones delivery; the handler still runs on the UI
				 	// thread.
				 	resultHandler.sendMessageDelayed(m, 50);
				}
			}).start();
		}
	}
	
	/**
	 * The about/help dialog has only an OK button that dismisses it.
	 */
	final void showHelpDialog() {
		View dialogView = LayoutInflater.from(this).inflate(useNewLayout ? R.layout.kombi_about : R.layout.about_copy, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
		
        dialogView.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        if(!useNewLayout) {
	        styleDialogViews(dialogView);
			TimerActivity.styleBackground(this, dialogView.findViewById(R.id.new_dialog_background));
        } else {
        	if(Prefs.getSkin(this).contains("_o")) {
        		int color = getResources().getColor(R.color.orange);
				NewTimer.colorTexts(dialogView, new int[] {R.id.info_am_desc, R.id.info_am_title}, color);
        	}
        }
        
        dialog.show();
	}
	
	/**
	 * Theming for the older layout only. An empty list gets "off" button backgrounds, and the
	 * three buttons are disabled again. Otherwise the themed button style is applied. The list
	 * background and title follow the current preferences either way.
	 */
	private void applyTheme() {
		TimerActivity.styleBackground(this, findViewById(R.id.screen));
		if(trainings.size() == 0 && extendedList.size() == 0) {
			Button b = (Button)findViewById(R.id.upload_button);
			b.setBackgroundResource(R.drawable.main_button_off);
			b = (Button)findViewById(R.id.delete_button);
			b.setBackgroundResource(R.drawable.main_button_off);
			b = (Button)findViewById(R.id.save_button_new);
			b.setBackgroundResource(R.drawable.main_button_off);
			findViewById(R.id.upload_button).setEnabled(false);
			findViewById(R.id.delete_button).setEnabled(false);
			findViewById(R.id.save_button_new).setEnabled(false);
		} else {
			TimerActivity.styleButton(this, (Button)findViewById(R.id.save_button_new));
			TimerActivity.styleButton(this, (Button)findViewById(R.id.upload_button));
			TimerActivity.styleButton(this, (Button)findViewById(R.id.delete_button));
		}
    	getListView().setBackgroundColor(Prefs.getListBackgroundColor(this));
    	TimerActivity.styleText(this, (TextView)findViewById(R.id.manage_title));
	}
	
	/**
	 * Applies theme text styling to the about dialog's title, description and four message views,
	 * and button styling to its OK button.
	 */
	private void styleDialogViews(View view) {
		TimerActivity.styleText(this, (TextView)view.findViewById(R.id.info_am_title));
        TimerActivity.styleText(this, (TextView)view.findViewById(R.id.info_am_desc));
        TimerActivity.styleText(this, (TextView)view.findViewById(R.id.dialog_message1));
        TimerActivity.styleText(this, (TextView)view.findViewById(R.id.dialog_message2));
        TimerActivity.styleText(this, (TextView)view.findViewById(R.id.dialog_message3));
        TimerActivity.styleText(this, (TextView)view.findViewById(R.id.dialog_message4));
        Button b = (Button)view.findViewById(R.id.dialog_ok);
        TimerActivity.styleButton(this, b);
	}
	
	/**
	 * The empty-name check happens in the click listener before this runs. A return value of 2
	 * from DB.saveTraining only adds the "profile exists" toast. The name is recorded and the list
	 * is reset to row 0 either way.
	 */
	final void saveTraining() {
		selectedTraining.name = nameField.getText().toString();
		
		nameField.setText("");

		if(DB.saveTraining(this, selectedTraining) == 2) {
			Toast.makeText(this, R.string.profile_exists, Toast.LENGTH_SHORT).show();
		}
		
		Constants.saveTrainingName(this, selectedTraining.name, false);
		
		reloadList(0);
	}
	
	/**
	 * Refuses to save when no extended workout was passed in. Otherwise it mirrors saveTraining,
	 * using the extended DB call and the extended flag.
	 */
	final void saveExtended() {
		if(selectedExtended == null) {
			Toast.makeText(this, R.string.save_extended_invalid, Toast.LENGTH_LONG).show();
		} else {
			selectedExtended.setName(nameField.getText().toString());
			
			nameField.setText("");

			if(DB.saveExtended(this, selectedExtended) == 2) {
				Toast.makeText(this, R.string.profile_exists, Toast.LENGTH_SHORT).show();
			}
			
			Constants.saveTrainingName(this, selectedExtended.getName(), true);
			
			reloadList(0);
		}
	}
    
    /**
     * Extended counterpart of showDeleteDialog. It deletes by the Extended record's getId and
     * reloads the same way.
     */
    final void showExtendedDeleteDialog(final int position) {
		View dialogView = LayoutInflater.from(this).inflate(useNewLayout ? R.layout.kapitan_ok : R.layout.dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
			
		((TextView) dialogView.findViewById(R.id.dialog_title)).setText(R.string.delete_training);
		((TextView) dialogView.findViewById(R.id.dialog_text)).setText(getString(R.string.delete_data_training, ((Extended)extendedList.get(position)).getName()));
		((TextView)dialogView.findViewById(R.id.new_dialog_inputTitle)).setText(R.string.delete_training_msg);
		((EditText)dialogView.findViewById(R.id.new_dialog_input)).setVisibility(View.GONE);
		dialogView.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				DB.deleteExtended(SaveActivity.this, ((Extended)extendedList.get(position)).getId());
				reloadList(0);
			}
		});
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                reloadList(position);
            }
        });
		if(!useNewLayout) {
	        TimerActivity.styleDialog(this, dialogView);
	        TimerActivity.styleBackground(this, dialogView.findViewById(R.id.new_dialog_background));
        } else {
        	if(Prefs.getSkin(this).contains("_o")) {
        		int color = getResources().getColor(R.color.orange);
				NewTimer.colorTexts(dialogView, new int[] {R.id.dialog_title, R.id.dialog_text}, color);
        		NewTimer.setBackgrounds(dialogView, new int[] {R.id.new_dialog_input}, R.drawable.search_empty_orange);
        	}
        }
		dialog.show();
	}
	
	/**
	 * Extended counterpart of showUploadDialog. It captures the Extended record before showing the
	 * dialog.
	 */
	final void showExtendedUploadDialog(final int position) {
		View dialogView = LayoutInflater.from(this).inflate(useNewLayout ? R.layout.kapitan_ok : R.layout.dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
			
		final Extended extended = (Extended) extendedList.get(position);
		
		((TextView) dialogView.findViewById(R.id.dialog_title)).setText(R.string.upload_training);
		((TextView) dialogView.findViewById(R.id.dialog_text)).setText(getString(R.string.upload_data_training, extended.getName()));
		((TextView)dialogView.findViewById(R.id.new_dialog_inputTitle)).setText(R.string.upload_dialog_text);
		((EditText)dialogView.findViewById(R.id.new_dialog_input)).setVisibility(View.GONE);
		dialogView.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				uploadExtended(extended);
			}
		});
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
		if(!useNewLayout) {
			TimerActivity.styleBackground(this, dialogView.findViewById(R.id.new_dialog_background));
        	TimerActivity.styleDialog(this, dialogView);
        } else {
        	if(Prefs.getSkin(this).contains("_o")) {
        		int color = getResources().getColor(R.color.orange);
				NewTimer.colorTexts(dialogView, new int[] {R.id.dialog_title, R.id.dialog_text}, color);
        		NewTimer.setBackgrounds(dialogView, new int[] {R.id.new_dialog_input}, R.drawable.search_empty_orange);
        	}
        }
		dialog.show();
	}
	
	/**
	 * Same flow and result handling as uploadTraining, but it sends the Extended record's toString
	 * form to a separate endpoint.
	 */
	private void uploadExtended(final Extended e) {
		if((((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()) == null) {
			Toast.makeText(this, getString(R.string.no_internet_action), Toast.LENGTH_LONG).show();
		} else {
			setProgressBarIndeterminateVisibility(true);
        	findViewById(R.id.upload_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.upload_button).setEnabled(false);
			new Thread(new Runnable() {
				public void run() {
					String resultString = null;
					InputStream is = null;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("http://uploads.example/post-extended.php");
			        
					httpclient.getParams().setParameter("http.socket.timeout", new Integer(40000));
					httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
					httpclient.getParams().setParameter("http.protocol.element-charset", "UTF-8");
					
					nameValuePairs.add(new BasicNameValuePair("training", e.toString()));
					
					try {
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		            
		            	//Chceme nacitat parametrami nastavene HttpPost
		            	HttpResponse response = httpclient.execute(httppost);
		            	HttpEntity entity = response.getEntity();
		            	is = entity.getContent();
					} catch (Exception ex) {
						Message m = Message.obtain();
						m.arg1 = 0;
						resultHandler.sendMessageDelayed(m, 50);
						return;
					}
					
					try {
						BufferedInputStream bis = new BufferedInputStream(is);
		            
		            	ByteArrayBuffer baf = new ByteArrayBuffer(5000);
		            	int current = 0;
		            	while((current = bis.read()) != -1) {
		            		baf.append((byte) current);
		            	}
		            	/*Ziskany obsah v ByteArrayBuffer je nutne este pretypovat na 
		            	* String.
		            	*/
		            	resultString = new String(baf.toByteArray());
		            } catch (Exception ex) {
		            	Message m = Message.obtain();
					 	m.arg1 = 0;
					 	resultHandler.sendMessageDelayed(m, 50);
		            	return;
		            }
					
					Message m = Message.obtain();
					
		            if("".equals(resultString)) {
		            	m.arg1 = 1;
				 		m.arg2 = R.string.upload_success;
		            } else if("-1".equals(resultString)) {
		            	m.arg1 = 1;
				 		m.arg2 = R.string.already_shared;
		            } else {
		            	m.arg1 = 1;
				 		m.arg2 = R.string.upload_server_err;
		            }
				 	
				 	resultHandler.sendMessageDelayed(m, 50);
				}
			}).start();
		}
	}

	/**
	 * Set by loadFromIntent. It decides which list reloadList fills, which dialog and upload
	 * variants the handlers call, and the result code returned to the caller.
	 */
	boolean extendedMode = false;
}
