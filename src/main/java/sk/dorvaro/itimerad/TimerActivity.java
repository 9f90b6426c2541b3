package sk.dorvaro.itimerad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Date;
import java.util.List;
import java.util.Random;

import sk.dorvaro.itimer.old.database.DB;
import sk.dorvaro.itimer.old.helper.Advertisements;
import sk.dorvaro.itimer.old.helper.Award;
import sk.dorvaro.itimer.old.helper.BuyFull;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimer.helper.ErrorReporter;
import sk.dorvaro.itimer.old.listeners.FadeInAnimListener;
import sk.dorvaro.itimer.old.listeners.FadeOutAnimListener;
import sk.dorvaro.itimer.old.objects.Stat;
import sk.dorvaro.itimer.old.LoadActivity;
import sk.dorvaro.itimer.old.StatsAndAwardsActivity;
import sk.dorvaro.itimer.old.objects.Training;
import sk.dorvaro.itimer.old.AboutActivity;
import sk.dorvaro.itimer.old.MenuActivity;
import sk.dorvaro.itimer.old.Prefs;
import sk.dorvaro.itimer.old.helper.Alerts;
import sk.dorvaro.itimerad.sound.SoundManager;

/**
 * One activity whose static fields hold the whole run, so the listeners, the inner Counter and the
 * Handler all read and write the same values, and onStart can carry a running round across a
 * restart of the screen.
 */
public class TimerActivity extends Activity
{
	static Animation fadeOut;
	/**
	 * fadeOutAndHide carries fadeOutListener, which setV points at the view to act on before each
	 * start; the same animation object is reused for the settings container on start and for the
	 * running container on reset.
	 */
	static Animation fadeOutAndHide;
	static FadeOutAnimListener fadeOutListener;
	static Animation fadeIn;
	/**
	 * Second copy of the fade-in resource with no listener, so resetAfterDialog can run two
	 * fade-ins at once while only fadeIn drives fadeInListener.
	 */
	static Animation fadeInSecond;
	static FadeInAnimListener fadeInListener;
	/**
	 * View intent whose data showRandomAd replaces with the link of the banner on screen; the ad
	 * click listener fires whatever it holds at click time.
	 */
	static Intent adIntent;
	/**
	 * Configured round count while idle; startTimer copies it to totalRounds and sets it to 1,
	 * after which it is the current round, and the Stop choice of the pause dialog puts
	 * totalRounds back.
	 */
	static int rounds;
	static int prepMinutes;
	static int prepSeconds;
	static int workMinutes;
	static int workSeconds;
	static int restMinutes;
	static int restSeconds;
	static int cooldownMinutes;
	static int cooldownSeconds;
	/**
	 * Seconds added to the work of every round after the first; restIncrement does the same for
	 * rest, as computeTimes and updateTotalLabel show.
	 */
	static int roundIncrement;
	static int restIncrement;
	/**
	 * Extra passes over the whole training: updateTotalLabel multiplies the total by repeats+1,
	 * and repeatsLeft counts them down during a run.
	 */
	static int repeats;
	/**
	 * Whole training length in seconds from updateTotalLabel; startTimer refuses to start on 0,
	 * and each Counter is built to last totalTime+1 seconds.
	 */
	static int totalTime;
	/**
	 * Seconds left in the current pass of each stage; Counter.onTick decrements only the one
	 * matching stage, and restartRepeat and computeTimes refill them.
	 */
	static int prepTime;
	static int workTime;
	static int restTime;
	static int cooldownTime;
	/**
	 * One more than the round-warning preference, or 0 when that preference is 0; end ticks fire
	 * while the remaining seconds are above 0 and below this value.
	 */
	static int beepSeconds;
	/**
	 * While set, onTick returns at once; refreshPauseButton also cancels the Counter when it is
	 * set and restarts it when cleared.
	 */
	static boolean paused;
	static boolean running;
	/**
	 * 0 prep, 1 work, 2 rest, 3 cool-down, 4 idle; stage plus EVENT_PREP_END gives the matching
	 * end-tick event in showRemaining.
	 */
	static int stage;
	static int currentEvent;
	/**
	 * Round count captured at start, used to find the last round and to fill the "round x of y"
	 * label.
	 */
	static int totalRounds;
	/**
	 * Serialized trainings of a playlist taken from the launch intent; trainingIndex points at the
	 * one running and playlistMode tells MSG_FINISHED to continue the list.
	 */
	static String[] trainings;
	private static AdOnclickListener adClickListener;
	private static int totalMinutes;
	private static int remainderSeconds;
	/**
	 * Repeats still to run in this training; set from repeats at start and decremented by
	 * finishRepeat.
	 */
	private static int repeatsLeft;
	private static String secondsText;
	private static String minutesText;
	/**
	 * Vibration patterns per event, filled in loadPreferences from the stored patterns, with a
	 * built-in pattern whenever the stored pattern string is empty.
	 */
	private static long[] prepVibration;
	private static long[] workVibration;
	private static long[] restVibration;
	private static long[] cooldownVibration;
	private static long[] prepEndVibration;
	private static long[] workEndVibration;
	private static long[] restEndVibration;
	private static long[] cooldownEndVibration;
	private static long[] finishVibration;
	private static long[] roundWarnVibration;
	private static long[] roundStartWarnVibration;
	/**
	 * Values carried in Message.arg1 to the Handler: finish, sounds loaded, next repeat.
	 */
	private static final int MSG_FINISHED = 0;
	private static final int MSG_LOADED = 1;
	private static final int MSG_REPEAT = 2;
	public static final int REQUEST_TRAINING = 0;
	/**
	 * Event numbers shared by playSound and vibrate; each end tick is its start event plus 4, so
	 * PREP 0 maps to PREP_END 4 and COOLDOWN 3 to COOLDOWN_END 7.
	 */
	private static final int EVENT_PREP = 0;
	private static final int EVENT_WORK = 1;
	private static final int EVENT_REST = 2;
	private static final int EVENT_COOLDOWN = 3;
	private static final int EVENT_PREP_END = 4;
	private static final int EVENT_WORK_END = 5;
	private static final int EVENT_REST_END = 6;
	private static final int EVENT_COOLDOWN_END = 7;
	private static final int EVENT_FINISH = 8;
	private static final int EVENT_ROUND_WARN = 9;
	private static final int EVENT_ROUND_START_WARN = 10;
	/**
	 * Fraction from 0 to 1 of the sound stream's maximum, read from AudioManager in onStart and
	 * stepped by a tenth with the volume keys.
	 */
	private static float volume;
	private static final int MENU_ROUND_SETTINGS = 10;
	private static final int MENU_RATE = 11;
	private static final int MENU_ABOUT = 12;
	private static final int MENU_REPORT = 13;
	private static final int MENU_SUPPORT = 14;
	private static final int MENU_MARKET = 15;
	private static final int MENU_BUY = 16;
	/**
	 * Used by vibrate and vibrateOnce only as a holder for the pattern handed to Vibrator.
	 */
	private static Notification notification = new Notification();
	static boolean playlistMode = false;
	static int trainingIndex = 0;
	
	private PowerManager.WakeLock wakeLock; 
	/**
	 * Counter of the current run, null until the first start; a new one replaces it on each start
	 * and each repeat.
	 */
	Counter counter;
	SoundManager soundManager;
	
	/**
	 * Static so it guards acquireWakeLock against taking a second lock when onStart runs again
	 * during a run; releaseWakeLock clears it.
	 */
	private static boolean wakeLockHeld;
	
	// Buttons of the main screen
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Action buttons return at once; stepper buttons break out to the shared refresh below
			// the switch, and unknown ids return without it.
			switch(view.getId())
			{
				case R.id.start:
					startTimer();
					return;
				case R.id.stop:
				// The pause button and the sanity_check overlay both toggle pause;
				// refreshPauseButton then swaps the icon and stops or restarts the Counter.
				case R.id.sanity_check:
					paused = !paused;
					refreshPauseButton();
					return;
				case R.id.refresh:
					// The refresh button pauses through the confirmation dialog rather than
					// toggling directly.
					pauseTimer();
					return;
				case R.id.roundsettings:
					showRoundSettingsDialog();
					return;
				case R.id.options:
					openOptionsMenu();
					return;
				// The two boxes are written straight to the preferences that playSound and vibrate read.
				case R.id.checksound:
					getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean(Constants.PREF_SOUNDS_ENABLED, ((CheckBox)view).isChecked()).commit();
					return;
				case R.id.checkvibrate:
					getSharedPreferences(Constants.PREFS_NAME, 0).edit().putBoolean(Constants.PREF_VIBRATE_ENABLED, ((CheckBox)view).isChecked()).commit();
					return;
				// A training picked on the load screen comes back to onActivityResult.
				case R.id.trainings:
					startActivityForResult(new Intent(TimerActivity.this, LoadActivity.class), REQUEST_TRAINING);
					return;
				case R.id.stats:
					startActivity(new Intent(TimerActivity.this, StatsAndAwardsActivity.class));
					return;
				case R.id.round_decrease:
					// Each stepper parses the input's current text, so a typed but unconfirmed
					// value is the base; unparsable text counts as 0 and no lower bound is applied
					// here, so 0 minus 1 gives -1.
					rounds = parseFieldValue(findViewById(R.id.round_input)) - 1;
					break;
				case R.id.round_increase:
					rounds = parseFieldValue(findViewById(R.id.round_input)) + 1;
					break;
				case R.id.prep_m_decrease:
					prepMinutes = parseFieldValue(findViewById(R.id.prep_m_input)) - 1;
					break;
				case R.id.prep_m_increase:
					prepMinutes = parseFieldValue(findViewById(R.id.prep_m_input)) + 1;
					break;
				case R.id.prep_s_decrease:
					prepSeconds = parseFieldValue(findViewById(R.id.prep_s_input)) - 1;
					break;
				case R.id.prep_s_increase:
					prepSeconds = parseFieldValue(findViewById(R.id.prep_s_input)) + 1;
					break;
				case R.id.work_m_decrease:
					workMinutes = parseFieldValue(findViewById(R.id.work_m_input)) - 1;
					break;
				case R.id.work_m_increase:
					workMinutes = parseFieldValue(findViewById(R.id.work_m_input)) + 1;
					break;
				case R.id.work_s_decrease:
					workSeconds = parseFieldValue(findViewById(R.id.work_s_input)) - 1;
					break;
				case R.id.work_s_increase:
					workSeconds = parseFieldValue(findViewById(R.id.work_s_input)) + 1;
					break;
				case R.id.rest_m_decrease:
					restMinutes = parseFieldValue(findViewById(R.id.rest_m_input)) - 1;
					break;
				case R.id.rest_m_increase:
					restMinutes = parseFieldValue(findViewById(R.id.rest_m_input)) + 1;
					break;
				case R.id.rest_s_decrease:
					restSeconds = parseFieldValue(findViewById(R.id.rest_s_input)) - 1;
					break;
				case R.id.rest_s_increase:
					restSeconds = parseFieldValue(findViewById(R.id.rest_s_input)) + 1;
					break;
				case R.id.cd_m_decrease:
					cooldownMinutes = parseFieldValue(findViewById(R.id.cd_m_input)) - 1;
					break;
				case R.id.cd_m_increase:
					cooldownMinutes = parseFieldValue(findViewById(R.id.cd_m_input)) + 1;
					break;
				case R.id.cd_s_decrease:
					cooldownSeconds = parseFieldValue(findViewById(R.id.cd_s_input)) - 1;
					break;
				case R.id.cd_s_increase:
					cooldownSeconds = parseFieldValue(findViewById(R.id.cd_s_input)) + 1;
					break;
				default:
					return;
			}
			// fillInputs rewrites all nine inputs from the fields, so unconfirmed text in the
			// other inputs is replaced, and the total label is recomputed from the new values.
			fillInputs();
			updateTotalLabel(R.id.totaltime, R.string.totaltime_0);
		}
	};
	
	// Set listeners to text inputs
	private View.OnKeyListener keyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event)
		{
			// Enter in any of the nine inputs rereads all of them, not only the one typed in;
			// other keys and key-up events return false so the input handles them.
			if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
			{
				rounds = parseFieldValue(findViewById(R.id.round_input));
				prepMinutes = parseFieldValue(findViewById(R.id.prep_m_input));
				prepSeconds = parseFieldValue(findViewById(R.id.prep_s_input));
				workMinutes = parseFieldValue(findViewById(R.id.work_m_input));
				workSeconds = parseFieldValue(findViewById(R.id.work_s_input));
				restMinutes = parseFieldValue(findViewById(R.id.rest_m_input));
				restSeconds = parseFieldValue(findViewById(R.id.rest_s_input));
				cooldownMinutes = parseFieldValue(findViewById(R.id.cd_m_input));
				cooldownSeconds = parseFieldValue(findViewById(R.id.cd_s_input));
				updateTotalLabel(R.id.totaltime, R.string.totaltime_0);
				return true; // mark this event as consumed
			} else {
				return false; // propagate event
			}
		}
	};
	
	// long click on buttons for speedy incrementing
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View view)
		{
			// Same fields as the click listener but in steps of 10; returning true consumes the
			// long press so the plain click does not also fire, and ids without a case return
			// false.
			switch(view.getId())
			{
				case R.id.round_decrease:
					rounds = parseFieldValue(findViewById(R.id.round_input)) - 10;
					break;
				case R.id.round_increase:
					rounds = parseFieldValue(findViewById(R.id.round_input)) + 10;
					break;
				case R.id.prep_m_decrease:
					prepMinutes = parseFieldValue(findViewById(R.id.prep_m_input)) - 10;
					break;
				case R.id.prep_m_increase:
					prepMinutes = parseFieldValue(findViewById(R.id.prep_m_input)) + 10;
					break;
				case R.id.prep_s_decrease:
					prepSeconds = parseFieldValue(findViewById(R.id.prep_s_input)) - 10;
					break;
				case R.id.prep_s_increase:
					prepSeconds = parseFieldValue(findViewById(R.id.prep_s_input)) + 10;
					break;
				case R.id.work_m_decrease:
					workMinutes = parseFieldValue(findViewById(R.id.work_m_input)) - 10;
					break;
				case R.id.work_m_increase:
					workMinutes = parseFieldValue(findViewById(R.id.work_m_input)) + 10;
					break;
				case R.id.work_s_decrease:
					workSeconds = parseFieldValue(findViewById(R.id.work_s_input)) - 10;
					break;
				case R.id.work_s_increase:
					workSeconds = parseFieldValue(findViewById(R.id.work_s_input)) + 10;
					break;
				case R.id.rest_m_decrease:
					restMinutes = parseFieldValue(findViewById(R.id.rest_m_input)) - 10;
					break;
				case R.id.rest_m_increase:
					restMinutes = parseFieldValue(findViewById(R.id.rest_m_input)) + 10;
					break;
				case R.id.rest_s_decrease:
					restSeconds = parseFieldValue(findViewById(R.id.rest_s_input)) - 10;
					break;
				case R.id.rest_s_increase:
					restSeconds = parseFieldValue(findViewById(R.id.rest_s_input)) + 10;
					break;
				case R.id.cd_m_decrease:
					cooldownMinutes = parseFieldValue(findViewById(R.id.cd_m_input)) - 10;
					break;
				case R.id.cd_m_increase:
					cooldownMinutes = parseFieldValue(findViewById(R.id.cd_m_input)) + 10;
					break;
				case R.id.cd_s_decrease:
					cooldownSeconds = parseFieldValue(findViewById(R.id.cd_s_input)) - 10;
					break;
				case R.id.cd_s_increase:
					cooldownSeconds = parseFieldValue(findViewById(R.id.cd_s_input)) + 10;
					break;
				default:
					return false;
			}
			fillInputs();
			updateTotalLabel(R.id.totaltime, R.string.totaltime_0);
			return true;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A design preference containing this marker hands over to NewTimer; finish only ends the
		// activity later, so the setup below still runs.
		if(Prefs.getDesign(this).contains("edd"))
		{
			startActivity(new Intent(this, NewTimer.class));
			finish();
		}
		// Window features have to be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// The landscape preference chooses both the layout and a locked orientation; in portrait,
		// small screens also drop the status bar.
		if(Prefs.isLandscapeAllowed(this))
		{
			setContentView(R.layout.landscape);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setContentView(R.layout.main);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if(Constants.isSmallScreen(this))
			{
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOutAndHide = AnimationUtils.loadAnimation(this, R.anim.fade_out_and_disappear);
		fadeOutListener = new FadeOutAnimListener();
		fadeOutAndHide.setAnimationListener(fadeOutListener);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_and_appear);
		fadeInSecond = AnimationUtils.loadAnimation(this, R.anim.fade_in_and_appear);
		fadeInListener = new FadeInAnimListener();
		fadeIn.setAnimationListener(fadeInListener);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 4 marks idle, the value fillInputs checks before refreshing the total label.
		stage = 4; // idle
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		Log.d("width", "width: "+width);
		AdSize adSize;
		// Width threshold is 1000 pixels in landscape and 600 in portrait; a wider display gets
		// AdSize.j, otherwise AdSize.g.
		if(width > (Prefs.isLandscapeAllowed(this) ? 1000 : 600))
			adSize = AdSize.j;
		else
			adSize = AdSize.g;
		AdView adView = new AdView(this, adSize, "ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.adwrap);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Same redirect as onCreate, so a design change made while this activity was stopped also
		// takes effect when it returns.
		if(Prefs.getDesign(this).contains("edd"))
		{
			startActivity(new Intent(this, NewTimer.class));
			finish();
		}
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		applyButtonColors();
		bindClickListeners();
		// During a run rounds holds the current round, which loadPreferences would replace.
		int currentRound = rounds;
		// loadPreferences also rebuilds the sound manager and disables Start until MSG_LOADED
		// arrives.
		loadPreferences();
		if(running) rounds = currentRound;
		acquireWakeLock();
		// Example: a warning setting of 3 gives 4, so end ticks sound at 3, 2 and 1 seconds left;
		// a setting of 0 gives 1, which is turned into 0 so no tick can fire.
		beepSeconds = Prefs.getRoundWarnSeconds(this)+1;
		if(beepSeconds == 1) beepSeconds = 0;
		// When idle the running widgets are hidden; during a run they keep the state startTimer
		// gave them.
		if(!running)
		{
			findViewById(R.id.status).setVisibility(View.GONE);
			findViewById(R.id.roundlabel).setVisibility(View.GONE);
			findViewById(R.id.running_container).setVisibility(View.GONE);
			findViewById(R.id.current_time).setVisibility(View.GONE);
			findViewById(R.id.running_controls).setVisibility(View.GONE);
		}
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// Ratio of current to maximum stream volume; for example 7 of 15 gives about 0.47.
		volume = ((float)audioManager.getStreamVolume(SoundManager.streamType))/audioManager.getStreamMaxVolume(SoundManager.streamType);
		adIntent = new Intent(Intent.ACTION_VIEW);
		adClickListener = new AdOnclickListener(this);
		// Starts the 30-second banner rotation that onPause stops.
		showRandomAd();
		// Runs after settings, listeners and sounds are ready, since a playlist launch goes
		// straight into startTimer.
		restoreFromIntent();
	}
	
	/**
	 * Brings the pause icon and overlay in line with paused and stops or restarts the Counter. A
	 * restart begins a fresh full-length countdown, which loses nothing because each stage's
	 * remaining seconds live in the fields onTick decrements.
	 */
	final void refreshPauseButton()
	{
		if(paused)
		{
			((Button)findViewById(R.id.stop)).setBackgroundResource(R.drawable.player_next);
			findViewById(R.id.sanity_check).setVisibility(View.VISIBLE);
			if(counter!=null) counter.cancel();
		}else{
			((Button)findViewById(R.id.stop)).setBackgroundResource(R.drawable.player_pause);
			findViewById(R.id.sanity_check).setVisibility(View.GONE);
			if(counter!=null) { counter.cancel(); counter.start(); }
		}
	}
	
	/**
	 * Called on every onStart; setting a listener replaces the earlier one, so repeating this is
	 * harmless, and buttons with no case in a listener's switch are simply ignored by it.
	 */
	private void bindClickListeners()
	{
		findViewById(R.id.options).setOnClickListener(clickListener);
		findViewById(R.id.start).setOnClickListener(clickListener);
		findViewById(R.id.stop).setOnClickListener(clickListener);
		findViewById(R.id.refresh).setOnClickListener(clickListener);
		findViewById(R.id.previous_round).setOnClickListener(clickListener);
		findViewById(R.id.sanity_check).setOnClickListener(clickListener);
		findViewById(R.id.trainings).setOnClickListener(clickListener);
		findViewById(R.id.stats).setOnClickListener(clickListener);
		findViewById(R.id.roundsettings).setOnClickListener(clickListener);
		findViewById(R.id.next_round).setOnClickListener(clickListener);
		findViewById(R.id.help).setOnClickListener(clickListener);
		findViewById(R.id.round_decrease).setOnClickListener(clickListener);
		findViewById(R.id.round_increase).setOnClickListener(clickListener);
		findViewById(R.id.rest_m_decrease).setOnClickListener(clickListener);
		findViewById(R.id.rest_m_increase).setOnClickListener(clickListener);
		findViewById(R.id.rest_s_increase).setOnClickListener(clickListener);
		findViewById(R.id.rest_s_decrease).setOnClickListener(clickListener);
		findViewById(R.id.work_m_decrease).setOnClickListener(clickListener);
		findViewById(R.id.work_m_increase).setOnClickListener(clickListener);
		findViewById(R.id.work_s_increase).setOnClickListener(clickListener);
		findViewById(R.id.work_s_decrease).setOnClickListener(clickListener);
		findViewById(R.id.prep_m_decrease).setOnClickListener(clickListener);
		findViewById(R.id.prep_m_increase).setOnClickListener(clickListener);
		findViewById(R.id.prep_s_increase).setOnClickListener(clickListener);
		findViewById(R.id.prep_s_decrease).setOnClickListener(clickListener);
		findViewById(R.id.cd_m_decrease).setOnClickListener(clickListener);
		findViewById(R.id.cd_m_increase).setOnClickListener(clickListener);
		findViewById(R.id.cd_s_increase).setOnClickListener(clickListener);
		findViewById(R.id.cd_s_decrease).setOnClickListener(clickListener);
		findViewById(R.id.checksound).setOnClickListener(clickListener);
		findViewById(R.id.checkvibrate).setOnClickListener(clickListener);
		((EditText)findViewById(R.id.round_input)).setOnKeyListener(keyListener);
		((EditText)findViewById(R.id.cd_m_input)).setOnKeyListener(keyListener);
		((EditText)findViewById(R.id.cd_s_input)).setOnKeyListener(keyListener);
		((EditText)findViewById(R.id.prep_m_input)).setOnKeyListener(keyListener);
		((EditText)findViewById(R.id.prep_s_input)).setOnKeyListener(keyListener);
		((EditText)findViewById(R.id.rest_m_input)).setOnKeyListener(keyListener);
		((EditText)findViewById(R.id.rest_s_input)).setOnKeyListener(keyListener);
		((EditText)findViewById(R.id.work_m_input)).setOnKeyListener(keyListener);
		((EditText)findViewById(R.id.work_s_input)).setOnKeyListener(keyListener);
		findViewById(R.id.start).setOnLongClickListener(longClickListener);
		findViewById(R.id.stop).setOnLongClickListener(longClickListener);
		findViewById(R.id.refresh).setOnLongClickListener(longClickListener);
		findViewById(R.id.previous_round).setOnLongClickListener(longClickListener);
		findViewById(R.id.sanity_check).setOnLongClickListener(longClickListener);
		findViewById(R.id.trainings).setOnLongClickListener(longClickListener);
		findViewById(R.id.stats).setOnLongClickListener(longClickListener);
		findViewById(R.id.roundsettings).setOnLongClickListener(longClickListener);
		findViewById(R.id.next_round).setOnLongClickListener(longClickListener);
		findViewById(R.id.round_decrease).setOnLongClickListener(longClickListener);
		findViewById(R.id.round_increase).setOnLongClickListener(longClickListener);
		findViewById(R.id.rest_m_decrease).setOnLongClickListener(longClickListener);
		findViewById(R.id.rest_m_increase).setOnLongClickListener(longClickListener);
		findViewById(R.id.rest_s_increase).setOnLongClickListener(longClickListener);
		findViewById(R.id.rest_s_decrease).setOnLongClickListener(longClickListener);
		findViewById(R.id.work_m_decrease).setOnLongClickListener(longClickListener);
		findViewById(R.id.work_m_increase).setOnLongClickListener(longClickListener);
		findViewById(R.id.work_s_increase).setOnLongClickListener(longClickListener);
		findViewById(R.id.work_s_decrease).setOnLongClickListener(longClickListener);
		findViewById(R.id.prep_m_decrease).setOnLongClickListener(longClickListener);
		findViewById(R.id.prep_m_increase).setOnLongClickListener(longClickListener);
		findViewById(R.id.prep_s_increase).setOnLongClickListener(longClickListener);
		findViewById(R.id.prep_s_decrease).setOnLongClickListener(longClickListener);
		findViewById(R.id.cd_m_decrease).setOnLongClickListener(longClickListener);
		findViewById(R.id.cd_m_increase).setOnLongClickListener(longClickListener);
		findViewById(R.id.cd_s_increase).setOnLongClickListener(longClickListener);
		findViewById(R.id.cd_s_decrease).setOnLongClickListener(longClickListener);
	}
	
	/**
	 * Does nothing while a run is active. Reads the round count, recomputes totalTime into the
	 * status label and converts each stage to seconds; it needs at least one second of work, a
	 * non-zero total and a non-zero round count, or the invalid dialog appears.
	 */
	final void startTimer()
	{
		if(!running)
		{
			try
			{
				// Unparsable round text becomes 0, which then fails the check below.
				rounds = Integer.parseInt(((EditText)findViewById(R.id.round_input)).getText().toString());
			}
			catch(Exception e)
			{
				rounds = 0;
			}
			totalRounds = rounds;
			repeatsLeft = repeats;
			// Recomputes totalTime with the round count just read, so the check and the Counter
			// length below use it.
			updateTotalLabel(R.id.status, R.string.fulltime);
			prepTime = prepMinutes*60 + prepSeconds;
			workTime = workMinutes*60 + workSeconds;
			restTime = restMinutes*60 + restSeconds;
			cooldownTime = cooldownMinutes*60 + cooldownSeconds;
			// Example with the defaults, prep 12, work 10, rest 5, cool-down 10 and 2 rounds:
			// totalTime is 52, so the run starts.
			if((workTime >= 1) && (totalTime != 0) && (rounds != 0))
			{
				// Fades the settings out and hides them, fades the running container in, and hands
				// fadeInListener the status, round and time views to reveal with it.
				fadeOutListener.setV(findViewById(R.id.settings_container));
				findViewById(R.id.settings_container).setAnimation(fadeOutAndHide);
				findViewById(R.id.settings_container).getAnimation().startNow();
				fadeInListener.setVs(findViewById(R.id.running_container), findViewById(R.id.status), findViewById(R.id.roundlabel), findViewById(R.id.current_time), null);
				findViewById(R.id.running_container).setAnimation(TimerActivity.fadeIn);
				findViewById(R.id.running_container).getAnimation().startNow();
				((TextView)findViewById(R.id.timerTitle)).setText(Constants.getTrainingName(this, false));
				findViewById(R.id.start_layout).setVisibility(View.GONE);
				findViewById(R.id.totaltime).setVisibility(View.GONE);
				findViewById(R.id.roundsettings).setVisibility(View.GONE);
				findViewById(R.id.options).setVisibility(View.GONE);
				((TextView)findViewById(R.id.goal)).setText(getString(R.string.time_ms, padTwoDigits(prepMinutes), padTwoDigits(prepSeconds)));
				((TextView)findViewById(R.id.roundlabel)).setText(getString(R.string.round_x_of_y, 1, rounds));
				paused = false;
				running = true;
				acquireWakeLock();
				
				// Saved before rounds becomes 1, so the stored round count stays the configured
				// total.
				savePreferences();
				
				rounds = 1;
				// With no preparation the run starts straight in work; for start events the event
				// number equals the stage number.
				if(prepTime>0)
				{ // is prep
					stage = 0;
					((TextView)findViewById(R.id.goal)).setTextColor(getResources().getColor(R.color.Prep));
					currentEvent = 0;
				}else{ // is work
					stage = 1;
					((TextView)findViewById(R.id.goal)).setTextColor(getResources().getColor(R.color.Work));
					currentEvent = 1;
				}
				playSound(currentEvent);
				vibrate(currentEvent);
				// Built here but not started; refreshPauseButton starts it because paused was just
				// cleared.
				counter = new Counter((totalTime + 1) * 1000, 1000L);
				refreshPauseButton();
			} else
				showInvalidDialog();
		}
	}

	
	/**
	 * Single-button notice reusing the shared dialog layout with its cancel button and extra areas
	 * hidden.
	 */
	private void showInvalidDialog()
	{
		final View dview = LayoutInflater.from(this).inflate(R.layout.default_dialog, null);
		applyGradientBackground(this, dview.findViewById(R.id.dialog_layout));
		dview.findViewById(R.id.dialog_extra_scroll).setVisibility(View.GONE);
		dview.findViewById(R.id.dialog_cancel_button).setVisibility(View.GONE);
		dview.findViewById(R.id.checkbox_label).setVisibility(View.GONE);
		
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(dview).create();
		((TextView)dview.findViewById(R.id.dialog_title)).setText(R.string.invalid_title);
		((TextView)dview.findViewById(R.id.dialog_time)).setText(R.string.invalid_message);
		dview.findViewById(R.id.dialog_ok_button).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			}
		);
		styleDialogView(this, dview);
		dialog.show();
	}
	
	/**
	 * Remembers the earlier pause state so Continue can restore it; the Counter keeps ticking
	 * meanwhile, but onTick returns while paused is true.
	 */
	final void pauseTimer()
	{
		boolean wasPaused = paused;
		paused = true;
		showPauseDialog(wasPaused);
	}
	
	private void showPauseDialog(final boolean wasPaused)
	{
		// Init view
		final View dview = LayoutInflater.from(this).inflate(R.layout.default_dialog, null);
		applyGradientBackground(this, dview.findViewById(R.id.dialog_layout));
		dview.findViewById(R.id.dialog_extra_scroll).setVisibility(View.GONE);
		dview.findViewById(R.id.checkbox_label).setVisibility(View.GONE);
		
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(dview).create();
		((TextView)dview.findViewById(R.id.dialog_title)).setText(R.string.pause_title);
		((TextView)dview.findViewById(R.id.dialog_time)).setText(R.string.pause_message);
		
		// User wants to stop the training
		dview.findViewById(R.id.dialog_ok_button).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Stop ends the run and restores the configured round count from totalRounds
					// before resetting the screen; -1 awards and a null training mean no award
					// dialog and no sharing.
					running = false;
					paused = false;
					rounds = totalRounds;
					if(counter != null) counter.cancel();
					resetAfterDialog(TimerActivity.this, dialog, false, -1, -1, -1, -1, null);
				}
			}
		);

		// Close dialog and go on as before
		dview.findViewById(R.id.dialog_cancel_button).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					// Back to the state before the dialog; refreshPauseButton restarts the Counter
					// only if it was running.
					paused = wasPaused;
					refreshPauseButton();
				}
			}
		);
		
		// Show dialog
		dialog.setCancelable(false);
		styleDialogView(this, dview);
		dialog.show();
	}
	
	/**
	 * Loads the stored training with defaults of 0:12 prep, 0:10 work, 0:05 rest, 0:10 cool-down
	 * and 2 rounds, fills the inputs, disables Start, reloads sounds and vibration patterns, and
	 * re-enables Start through MSG_LOADED.
	 */
	private void loadPreferences()
	{
		SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, 0);
		cooldownMinutes = settings.getInt("value_cool_m", 0);
		cooldownSeconds = settings.getInt("value_cool_s", 10);
		prepMinutes = settings.getInt("value_prep_m", 0);
		prepSeconds = settings.getInt("value_prep_s", 12);
		restMinutes = settings.getInt("value_rest_m", 0);
		restSeconds = settings.getInt("value_rest_s", 5);
		workMinutes = settings.getInt("value_round_m", 0);
		workSeconds = settings.getInt("value_round_s", 10);
		rounds = settings.getInt("value_rounds", 2);
		roundIncrement = settings.getInt("value_round_d", 0);
		restIncrement = settings.getInt("value_rest_d", 0);
		repeats = settings.getInt("value_repeat_d", 0);
		fillInputs();
		setProgressBarIndeterminateVisibility(true);
		findViewById(R.id.start).setEnabled(false);
		findViewById(R.id.start).setClickable(false);
		setTitle(R.string.loading);
	
		// A new sound manager is made on each call, which happens on every onStart.
		soundManager = new SoundManager();
		soundManager.init(this);
		soundManager.loadSounds();
		
		findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.timerTitle)).setText(R.string.loading);
		(new Thread(new Runnable()
		{
			public void run()
			{
				Message message = Message.obtain();
				message.arg1 = MSG_LOADED;
				handler.sendMessage(message);
			}
		})).start();
		
		((CheckBox)findViewById(R.id.checksound)).setChecked(Prefs.isSoundEnabled(this));
		((CheckBox)findViewById(R.id.checkvibrate)).setChecked(Prefs.isVibrateEnabled(this));
		
		// An empty stored pattern string selects the built-in pattern; otherwise the parsed stored
		// pattern is used.
		prepVibration = "".equals(Prefs.getVibratePrepStartString(this))?Constants.VIBRATE_PATTERN_DOUBLE_LONG:Prefs.getVibratePrepStart(this);
		workVibration = "".equals(Prefs.getVibrateRoundStartString(this))?Constants.VIBRATE_PATTERN_LONG:Prefs.getVibrateRoundStart(this);
		restVibration = "".equals(Prefs.getVibrateRestStartString(this))?Constants.VIBRATE_PATTERN_SHORT_LONG:Prefs.getVibrateRestStart(this);
		cooldownVibration = "".equals(Prefs.getVibrateCoolStartString(this))?Constants.VIBRATE_PATTERN_ACCENT:Prefs.getVibrateCoolStart(this);
		prepEndVibration = "".equals(Prefs.getVibratePrepTickString(this))?Constants.VIBRATE_PATTERN_TICK:Prefs.getVibratePrepTick(this);
		workEndVibration = "".equals(Prefs.getVibrateRoundTickString(this))?Constants.VIBRATE_PATTERN_TRIPLE_TICK:Prefs.getVibrateRoundTick(this);
		restEndVibration = "".equals(Prefs.getVibrateRestTickString(this))?Constants.VIBRATE_PATTERN_STACCATO:Prefs.getVibrateRestTick(this);
		cooldownEndVibration = "".equals(Prefs.getVibrateCoolTickString(this))?Constants.VIBRATE_PATTERN_TICK:Prefs.getVibrateCoolTick(this);
		finishVibration = "".equals(Prefs.getVibrateFinishString(this))?Constants.VIBRATE_PATTERN_FAST_TICKS:Prefs.getVibrateFinish(this);
		roundWarnVibration = "".equals(Prefs.getVibrateRoundWarnString(this))?Constants.VIBRATE_PATTERN_BEEP:Prefs.getVibrateRoundWarn(this);
		roundStartWarnVibration = "".equals(Prefs.getVibrateRoundStartWarnString(this))?Constants.VIBRATE_PATTERN_PULSE:Prefs.getVibrateRoundStartWarn(this);
	}
	
	// Fill edittext inputs
	final void fillInputs()
	{
		((EditText)findViewById(R.id.round_input)).setText(""+rounds);
		((EditText)findViewById(R.id.work_m_input)).setText(""+workMinutes);
		((EditText)findViewById(R.id.work_s_input)).setText(""+workSeconds);
		((EditText)findViewById(R.id.prep_m_input)).setText(""+prepMinutes);
		((EditText)findViewById(R.id.prep_s_input)).setText(""+prepSeconds);
		((EditText)findViewById(R.id.rest_m_input)).setText(""+restMinutes);
		((EditText)findViewById(R.id.rest_s_input)).setText(""+restSeconds);
		((EditText)findViewById(R.id.cd_m_input)).setText(""+cooldownMinutes);
		((EditText)findViewById(R.id.cd_s_input)).setText(""+cooldownSeconds);
		// The total label is refreshed only while idle; during a run the screen keeps its running
		// labels.
		if(stage==4) updateTotalLabel(R.id.totaltime, R.string.totaltime_0);
	}

	// Compute total training time and show it as mm:ss
	private void updateTotalLabel(int id, int tid)
	{
		// Prep and cool-down count once per pass.
		totalTime = prepMinutes*60 + prepSeconds + cooldownMinutes*60 + cooldownSeconds; // add prep and cd time to total time
		// Round i, counted from 0, adds work plus i*roundIncrement and rest plus i*restIncrement,
		// each clamped at 0. Example: work 0:10, rest 0:05, roundIncrement 5, 3 rounds adds
		// 10+15+20 work and 3*5 rest, 60 in all.
		for(int i=0;i<rounds;i++) totalTime = (roundIncrement*i + workMinutes*60 + workSeconds > 0 ? roundIncrement*i + workMinutes*60 + workSeconds : 0) + (restIncrement*i + restMinutes*60 + restSeconds > 0 ? restIncrement*i + restMinutes*60 + restSeconds : 0) + totalTime;
		// With the last rest disabled, the final round's rest, (rounds-1)*restIncrement plus the
		// base rest, is taken off again. Defaults: 12+10 + 2*(10+5) = 52, minus 5 gives 47.
		if(Prefs.isLastRestDisabled(this)) totalTime -= Math.max(0, (rounds-1)*restIncrement + restMinutes*60 + restSeconds); // subtract last rest
		// Repeats multiply the whole pass, prep and cool-down included: 47 with one repeat becomes
		// 94, shown as 01:34.
		totalTime *= repeats+1;
		if(totalTime<0) totalTime=0;
		totalMinutes = totalTime/60;
		remainderSeconds = totalTime%60;
		// Minutes are not wrapped into hours, so 3725 seconds shows as 62:05.
		minutesText = padTwoDigits(totalMinutes);
		secondsText = padTwoDigits(remainderSeconds);
		((TextView)findViewById(id)).setText(getString(tid, minutesText, secondsText));
	}
	
	/**
	 * Shows a seconds count as mm:ss through the given format string; it shares the static text
	 * fields with updateTotalLabel.
	 */
	private void updateLabel(int id, int tid, int seconds)
	{
		totalMinutes = seconds/60;
		remainderSeconds = seconds%60;
		minutesText = padTwoDigits(totalMinutes);
		secondsText = padTwoDigits(remainderSeconds);
		((TextView)findViewById(id)).setText(getString(tid, minutesText, secondsText));
	}
	
	// Format time to HH:mm:ss or mm:ss
	public static String formatTime(int seconds, boolean withHours)
	{
		String result;
		// Example: 3725 seconds gives 01:02:05 with hours and 62:05 without.
		if(withHours)
		{
			int hours = seconds/3600;
			int minutes = (seconds%3600)/60;
			int rest = seconds%60;
			result = padTwoDigits(hours)+":"+padTwoDigits(minutes)+":"+padTwoDigits(rest);
		}else{
			int minutes = seconds/60;
			int rest = seconds%60;
			result = padTwoDigits(minutes)+":"+padTwoDigits(rest);
		}
		return result;
	}
	
	public static String padTwoDigits(int num)
	{
		// Negative values show as 00, single digits get a leading zero, and three or more digits
		// stay as they are.
		if(num<0) num = 0;
		return ((num<10) ? ("0"+num) : (""+num));
	}
	
	// Back pauses a running training, volume keys change the sound volume
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back toggles pause only while running; volume keys change the sound manager's volume and
		// are always consumed; Menu is swallowed while running; other keys go to the default
		// handling.
		boolean handled = true;
		if(running && (keyCode == KeyEvent.KEYCODE_BACK))
		{
			paused = !paused;
			refreshPauseButton();
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			// Steps of a tenth; at or above 1 the value is set to 1, and at or below 0 the down
			// key sets 0.
			if(volume<1.0f) volume += 0.1f; else volume = 1.0f;
			soundManager.setVolume(volume);
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if(volume>0.0f) volume -= 0.1f; else volume = 0.0f;
			soundManager.setVolume(volume);
		} else if(!(running && (keyCode == KeyEvent.KEYCODE_MENU))){
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// While running, the wake lock stays and values are not saved, so a run continues in the
		// background; when idle, the lock is dropped and the values saved.
		if(!running && wakeLockHeld) releaseWakeLock();
		if(!running) savePreferences();
		// Clears every pending post of the rotator so banners stop changing while paused; onStart
		// starts the chain again.
		try{handler.removeCallbacks(adRotator);} catch(Exception e){Log.e(TimerActivity.class.getSimpleName(), "Error during removing callbacks!", e);}
	}
	
	// Acquire wakelock
	private void acquireWakeLock()
	{
		// Only while running and only once: a screen-bright lock when the screen-on preference
		// allows it, otherwise a partial lock that keeps the CPU awake with the screen off.
		if(running && Prefs.isScreenOnAllowed(this) && !wakeLockHeld)
		{
			wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DoNotDimScreen");
			wakeLock.acquire();
			wakeLockHeld = true;
		} else if(running && !wakeLockHeld && !Prefs.isScreenOnAllowed(this)){
			wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotDimScreen");
			wakeLock.acquire();
			wakeLockHeld = true;
		}
	}

	final void releaseWakeLock()
	{
		// Clears the flag first; any exception from release, such as a lock never created, is
		// swallowed.
		try
		{
			wakeLockHeld = false;
			wakeLock.release();
		} catch(Exception err){}
	}
	
	/**
	 * Also writes the values back into the inputs; loadTraining depends on this because startTimer
	 * reads the round count from its input.
	 */
	private void savePreferences()
	{
		SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFS_NAME, 0).edit();
		editor.putInt("value_cool_m", cooldownMinutes);
		editor.putInt("value_cool_s", cooldownSeconds);
		editor.putInt("value_prep_m", prepMinutes);
		editor.putInt("value_prep_s", prepSeconds);
		editor.putInt("value_rest_m", restMinutes);
		editor.putInt("value_rest_s", restSeconds);
		editor.putInt("value_round_m", workMinutes);
		editor.putInt("value_round_s", workSeconds);
		editor.putInt("value_rounds", rounds);
		editor.putInt("value_round_d", roundIncrement);
		editor.putInt("value_rest_d", restIncrement);
		editor.putInt("value_repeat_d", repeats);
		editor.commit();
		((EditText)findViewById(R.id.round_input)).setText(""+rounds);
		((EditText)findViewById(R.id.prep_m_input)).setText(""+prepMinutes);
		((EditText)findViewById(R.id.prep_s_input)).setText(""+prepSeconds);
		((EditText)findViewById(R.id.work_m_input)).setText(""+workMinutes);
		((EditText)findViewById(R.id.work_s_input)).setText(""+workSeconds);
		((EditText)findViewById(R.id.rest_m_input)).setText(""+restMinutes);
		((EditText)findViewById(R.id.rest_s_input)).setText(""+restSeconds);
		((EditText)findViewById(R.id.cd_m_input)).setText(""+cooldownMinutes);
		((EditText)findViewById(R.id.cd_s_input)).setText(""+cooldownSeconds);
		// In landscape the window title shows the training name.
		if(Prefs.isLandscapeAllowed(this)) { setTitle(Constants.getTrainingName(this, false)); }
	}
	
	/**
	 * Releases the lock, saves the values, ends the analytics session and stops the process.
	 */
	final void exitApp()
	{
		releaseWakeLock();
		savePreferences();
		FlurryAgent.onEndSession(this);
		System.exit(0);
	}
	
	// Work and rest length of the given round (1-based)
	final void computeTimes(int round)
	{
		// Rounds are counted from 1. Example: round 3 with roundIncrement 5 and work 0:10 gives
		// 2*5 + 10 = 20 seconds of work.
		workTime = (round-1)*roundIncrement + workMinutes*60 + workSeconds;
		restTime = (round-1)*restIncrement + restMinutes*60 + restSeconds;
	}
	
	/**
	 * Reads the lifetime sums from DB and hands each, with the trainings count, to
	 * NewTimer.recordAward; the results go to resetAfterDialog, which treats -1 as no award.
	 */
	public static void showTrainingDoneDialog(final Activity activity, final Training training)
	{
		int totalTimeSum = DB.getSum(activity, 1);
		int workTimeSum = DB.getSum(activity, 2);
		int restTimeSum = DB.getSum(activity, 3);
		final int trainingsAward = NewTimer.recordAward(activity, DB.getTrainingsCount(activity), 0);
		final int totalTimeAward = NewTimer.recordAward(activity, totalTimeSum, 1);
		final int workTimeAward = NewTimer.recordAward(activity, workTimeSum, 2);
		final int restTimeAward = NewTimer.recordAward(activity, restTimeSum, 3);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View dview;
		// One of two dialog layouts is chosen at random each time.
		if(new Random().nextBoolean())
		{
			dview = inflater.inflate(R.layout.default_dialog, null);
		} else {
			dview = inflater.inflate(R.layout.default_dialog_alt, null);
		}
		applyGradientBackground(activity, dview.findViewById(R.id.dialog_layout));
		dview.findViewById(R.id.dialog_extra_scroll).setVisibility(View.GONE);
		dview.findViewById(R.id.checkbox_label).setVisibility(View.GONE);
		
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(dview).create();
		((TextView)dview.findViewById(R.id.dialog_title)).setText(R.string.done_title);
		((TextView)dview.findViewById(R.id.dialog_time)).setText(R.string.done_message);
		((Button)dview.findViewById(R.id.dialog_cancel_button)).setText(R.string.done_continue);
		dview.findViewById(R.id.dialog_ok_button).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// OK resets the screen and shows any awards without sharing.
					resetAfterDialog(activity, dialog, false, trainingsAward, restTimeAward, totalTimeAward, workTimeAward, training);
				}
			}
		);
		dview.findViewById(R.id.dialog_cancel_button).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Continue also shares when a training was given, either directly or after the
					// award dialog.
					resetAfterDialog(activity, dialog, training != null, trainingsAward, restTimeAward, totalTimeAward, workTimeAward, training);
				}
			}
		);
		dialog.setCancelable(false);
		styleDialogView(activity, dview);
		dialog.show();
		// The what's-new dialog is opened right after this one.
		Alerts.showWhatsNewDialog(activity);
	}
	
	// Called when the last stage of a repeat is over
	final void finishRepeat()
	{
		// Example: with repeats 1, the first pass ends with repeatsLeft 1, which drops to 0 and
		// starts the second pass; the end of that pass finishes the training.
		if(repeatsLeft > 0)
		{
			repeatsLeft--;
			restartRepeat();
		} else {
			paused = true;
			running = false;
			counter.cancel();
			// The goal label shows 00:01 while the finish message waits a second.
			updateLabel(R.id.goal, R.string.time_ms, 1);
			Message message = Message.obtain();
			message.arg1 = MSG_FINISHED;
			handler.sendMessageDelayed(message, 1000L);
		}
	}
	
	/**
	 * Sets round 1 and refills every stage's seconds, signals the first stage at once, and lets
	 * MSG_REPEAT a second later build and start a new Counter; onTick already cancelled the old
	 * one.
	 */
	private void restartRepeat()
	{
		rounds = 1;
		computeTimes(rounds);
		prepTime = prepMinutes*60 + prepSeconds;
		cooldownTime = cooldownMinutes*60 + cooldownSeconds;
		if(prepTime > 0)
		{
			stage = 0;
			((TextView)findViewById(R.id.goal)).setTextColor(getResources().getColor(R.color.Prep));
			playSound(0);
			vibrate(0);
		} else {
			stage = 1;
			((TextView)findViewById(R.id.goal)).setTextColor(getResources().getColor(R.color.Work));
			playSound(1);
			vibrate(1);
		}
		Message message = Message.obtain();
		message.arg1 = MSG_REPEAT;
		message.arg2 = rounds;
		handler.sendMessageDelayed(message, 1000L);
	}
	
	/**
	 * Needs both the master sound switch and the switch for the event; unknown numbers play
	 * nothing, and the event number is passed to SoundManager.play unchanged.
	 */
	public void playSound(int type)
	{
		boolean play = false;
		if(Prefs.isSoundEnabled(this))
		{
			switch(type)
			{
				case EVENT_PREP: play = Prefs.isSoundEnabledPrepStart(this); break;
				case EVENT_WORK: play = Prefs.isSoundEnabledRoundStart(this); break;
				case EVENT_REST: play = Prefs.isSoundEnabledRestStart(this); break;
				case EVENT_COOLDOWN: play = Prefs.isSoundEnabledCoolStart(this); break;
				case EVENT_PREP_END: play = Prefs.isSoundEnabledPrepTick(this); break;
				case EVENT_WORK_END: play = Prefs.isSoundEnabledRoundTick(this); break;
				case EVENT_REST_END: play = Prefs.isSoundEnabledRestTick(this); break;
				case EVENT_COOLDOWN_END: play = Prefs.isSoundEnabledCoolTick(this); break;
				case EVENT_FINISH: play = Prefs.isSoundEnabledFinish(this); break;
				case EVENT_ROUND_WARN: play = Prefs.isSoundEnabledRoundWarn(this); break;
				case EVENT_ROUND_START_WARN: play = Prefs.isSoundEnabledRoundStartWarn(this); break;
				default: play = false; break;
			}
			if(play)
			{
				soundManager.play(type);	
			}
		}
	}
	
	final void vibrate(int type)
	{
		// Cleared first so an event whose vibration is switched off never reuses the last pattern.
		notification.vibrate = null;
		if(Prefs.isVibrateEnabled(this))
		{
			switch(type)
			{
				case EVENT_PREP: if(Prefs.isVibrateEnabledPrepStart(this)) notification.vibrate = prepVibration; break;
				case EVENT_WORK: if(Prefs.isVibrateEnabledRoundStart(this)) notification.vibrate = workVibration; break;
				case EVENT_REST: if(Prefs.isVibrateEnabledRestStart(this)) notification.vibrate = restVibration; break;
				case EVENT_COOLDOWN: if(Prefs.isVibrateEnabledCoolStart(this)) notification.vibrate = cooldownVibration; break;
				case EVENT_PREP_END: if(Prefs.isVibrateEnabledPrepTick(this)) notification.vibrate = prepEndVibration; break;
				case EVENT_WORK_END: if(Prefs.isVibrateEnabledRoundTick(this)) notification.vibrate = workEndVibration; break;
				case EVENT_REST_END: if(Prefs.isVibrateEnabledRestTick(this)) notification.vibrate = restEndVibration; break;
				case EVENT_COOLDOWN_END: if(Prefs.isVibrateEnabledCoolTick(this)) notification.vibrate = cooldownEndVibration; break;
				case EVENT_FINISH: if(Prefs.isVibrateEnabledFinish(this)) notification.vibrate = finishVibration; break;
				case EVENT_ROUND_WARN: if(Prefs.isVibrateEnabledRoundWarn(this)) notification.vibrate = roundWarnVibration; break;
				case EVENT_ROUND_START_WARN: if(Prefs.isVibrateEnabledRoundStartWarn(this)) notification.vibrate = roundStartWarnVibration; break;
				default: notification.vibrate = null; break;
			}
			if(notification.vibrate!=null)
			{
				Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				// A repeat index of -1 plays the pattern once.
				vibrator.vibrate(notification.vibrate, -1);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case REQUEST_TRAINING:
				if(resultCode == RESULT_OK)
				{
					// The picked training arrives serialized in the result intent's action; its
					// values replace the current ones and are saved, while repeats stays as it
					// was.
					Training training = Training.parse(data.getAction());
					rounds = training.rounds;
					prepMinutes = training.prep_m;
					prepSeconds = training.prep_s;
					workMinutes = training.round_m;
					workSeconds = training.round_s;
					restMinutes = training.rest_m;
					restSeconds = training.rest_s;
					cooldownMinutes = training.cool_m;
					cooldownSeconds = training.cool_s;
					roundIncrement = training.round_d;
					restIncrement = training.rest_d;
					savePreferences();
					updateTotalLabel(R.id.totaltime, R.string.totaltime_0);
				}
				break;
			default:
				break;
		}
	}
	
	final void showRoundSettingsDialog()
	{
		final View dview = LayoutInflater.from(this).inflate(R.layout.round_settings_dialog, null);
		applyGradientBackground(this, dview.findViewById(R.id.dialog_layout));
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(dview).create();
		
		// Rereads the stored values, so any changed but unsaved ones are dropped before the dialog
		// opens.
		SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, 0);
		roundIncrement = settings.getInt("value_round_d", 0);
		restIncrement = settings.getInt("value_rest_d", 0);
		repeats = settings.getInt("value_repeat_d", 0);
		((EditText)dview.findViewById(R.id.round_d_input)).setText(""+roundIncrement);
		((EditText)dview.findViewById(R.id.rest_d_input)).setText(""+restIncrement);
		((EditText)dview.findViewById(R.id.repeat_d_input)).setText(""+repeats);
		
		// The steppers change only the dialog's text, by 1 on click and 10 on long click; nothing
		// is stored until OK.
		dview.findViewById(R.id.round_d_decrease).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.round_d_input);
					input.setText(""+(parseFieldValue(input) - 1));
				}
			}
		);
		dview.findViewById(R.id.round_d_increase).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.round_d_input);
					input.setText(""+(parseFieldValue(input) + 1));
				}
			}
		);
		dview.findViewById(R.id.rest_d_decrease).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.rest_d_input);
					input.setText(""+(parseFieldValue(input) - 1));
				}
			}
		);
		dview.findViewById(R.id.rest_d_increase).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.rest_d_input);
					input.setText(""+(parseFieldValue(input) + 1));
				}
			}
		);
		dview.findViewById(R.id.repeat_d_decrease).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.repeat_d_input);
					input.setText(""+(parseFieldValue(input) - 1));
				}
			}
		);
		dview.findViewById(R.id.repeat_d_increase).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.repeat_d_input);
					input.setText(""+(parseFieldValue(input) + 1));
				}
			}
		);
		dview.findViewById(R.id.round_d_decrease).setOnLongClickListener(
			new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.round_d_input);
					input.setText(""+(parseFieldValue(input) - 10));
					return true;
				}
			}
		);
		dview.findViewById(R.id.round_d_increase).setOnLongClickListener(
			new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.round_d_input);
					input.setText(""+(parseFieldValue(input) + 10));
					return true;
				}
			}
		);
		dview.findViewById(R.id.rest_d_decrease).setOnLongClickListener(
			new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.rest_d_input);
					input.setText(""+(parseFieldValue(input) - 10));
					return true;
				}
			}
		);
		dview.findViewById(R.id.rest_d_increase).setOnLongClickListener(
			new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.rest_d_input);
					input.setText(""+(parseFieldValue(input) + 10));
					return true;
				}
			}
		);
		dview.findViewById(R.id.repeat_d_increase).setOnLongClickListener(
			new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.repeat_d_input);
					input.setText(""+(parseFieldValue(input) + 10));
					return true;
				}
			}
		);
		dview.findViewById(R.id.repeat_d_decrease).setOnLongClickListener(
			new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					EditText input = (EditText)dview.findViewById(R.id.repeat_d_input);
					input.setText(""+(parseFieldValue(input) - 10));
					return true;
				}
			}
		);
		
		dview.findViewById(R.id.dialog_ok_button).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// OK parses the three inputs, with unparsable text as 0, stores them and
					// refreshes the total label.
					roundIncrement = parseFieldValue(dview.findViewById(R.id.round_d_input));
					restIncrement = parseFieldValue(dview.findViewById(R.id.rest_d_input));
					repeats = parseFieldValue(dview.findViewById(R.id.repeat_d_input));
					SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFS_NAME, 0).edit();
					editor.putInt("value_round_d", roundIncrement);
					editor.putInt("value_rest_d", restIncrement);
					editor.putInt("value_repeat_d", repeats);
					editor.commit();
					updateTotalLabel(R.id.totaltime, R.string.totaltime_0);
					dialog.dismiss();
				}
			}
		);
		dview.findViewById(R.id.dialog_cancel_button).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Cancel leaves the fields and stored values untouched.
					dialog.dismiss();
				}
			}
		);

		styleButton(this, (Button)dview.findViewById(R.id.round_d_increase));
		styleButton(this, (Button)dview.findViewById(R.id.round_d_decrease));
		styleButton(this, (Button)dview.findViewById(R.id.rest_d_increase));
		styleButton(this, (Button)dview.findViewById(R.id.rest_d_decrease));
		styleButton(this, (Button)dview.findViewById(R.id.repeat_d_increase));
		styleButton(this, (Button)dview.findViewById(R.id.repeat_d_decrease));
		styleButton(this, (Button)dview.findViewById(R.id.dialog_ok_button));
		styleButton(this, (Button)dview.findViewById(R.id.dialog_cancel_button));
		setTextColorFromPrefs(this, (TextView)dview.findViewById(R.id.dialog_time));
		setTextColorFromPrefs(this, (TextView)dview.findViewById(R.id.checkbox_label));
		setTextColorFromPrefs(this, (TextView)dview.findViewById(R.id.round_d_title));
		setTextColorFromPrefs(this, (TextView)dview.findViewById(R.id.rest_d_title));
		setTextColorFromPrefs(this, (TextView)dview.findViewById(R.id.repeat_d_title));
		setTextColorFromPrefs(this, (TextView)dview.findViewById(R.id.round_settings_hint));
		dialog.show();
	}
	
	/**
	 * Any failure, including text that is not a number or a view that is not an EditText, yields
	 * 0.
	 */
	private int parseFieldValue(View input)
	{
		int value = 0;
		try{ value = Integer.parseInt(((EditText)input).getText().toString());}catch(Exception e){}
		return value;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Cleared first so the six items are not added twice if the menu is built again.
		menu.clear();
		menu.add(0, MENU_ROUND_SETTINGS, 0, R.string.compact_menu_label).setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, MENU_BUY, 0, R.string.trial_menu_label).setIcon(R.drawable.developer_menu_buy);
		menu.add(0, MENU_RATE, 0, R.string.rate_menu_label).setIcon(R.drawable.rate_menu);
		menu.add(0, MENU_REPORT, 0, R.string.report_menu_label).setIcon(android.R.drawable.ic_menu_send);
		menu.add(0, MENU_SUPPORT, 0, R.string.support_menu_label).setIcon(android.R.drawable.ic_menu_view);
		menu.add(0, MENU_ABOUT, 0, R.string.about_menu_label).setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case 0:
				List<Stat> stats = DB.getStats(this, -1L, -1L);
				for(Stat stat : stats)
				{
					Log.w("Status: ", new Date(stat.timestamp).toLocaleString()+", total: "+padTwoDigits(stat.total)+", work: "+padTwoDigits(stat.work)+", rest: "+padTwoDigits(stat.rest));
				}
				break;
			case 1:
				Toast.makeText(this, ""+DB.getTrainingsCount(this), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(this, ""+DB.getSum(this, 1), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(this, ""+DB.getSum(this, 2), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(this, ""+DB.getSum(this, 3), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(this, ""+DB.getSum(this, 1), Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// Longest stored total across every stat.
				int longest = 0; for(Stat stat : DB.getStats(this, -1L, -1L)) longest = Math.max(longest, stat.total);
				Toast.makeText(this, ""+longest, Toast.LENGTH_SHORT).show();
				break;
				
			case MENU_ROUND_SETTINGS:
				showRoundSettingsDialog();
				break;
			case MENU_RATE:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_url))));
				break;
			case MENU_ABOUT:
				startActivity(new Intent(this, AboutActivity.class));
				break;
			case MENU_REPORT:
				{
					// Builds a send intent with the report address and the app name and version as
					// subject, shown through a chooser.
					String[] address = { getString(R.string.report_email) };
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" "+AboutActivity.getVersionName(this));
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, address);
					emailIntent.setType("message/rfc822");
					startActivity(Intent.createChooser(emailIntent, getString(R.string.report_menu_label)));
				}
				break;
			case MENU_SUPPORT:
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_url)));
					// If the first support link cannot be opened, the alternate link is tried.
					try
					{
						startActivity(intent);
					} catch (Exception e) {
						intent.setData(Uri.parse(getString(R.string.support_url_alt)));
						startActivity(intent);
					}
				}
				break;
			case MENU_MARKET:
				// A failure to open the store shows an error toast.
				try{startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:"+AboutActivity.getPackageName(this))));} catch(Exception e) {Toast.makeText(this, R.string.open_market_error, Toast.LENGTH_SHORT).show();}
				break;
			case MENU_BUY:
				openBuyFull();
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * Each award slot shows the image for its level or is hidden when the level is -1; OK shares
	 * afterwards when notify is set.
	 */
	private static void showAwardDialog(final Context context, int restTimeAward, int workTimeAward, int totalTimeAward, int trainingsAward, final boolean notify, final Training training)
	{
		final View dview = LayoutInflater.from(context).inflate(R.layout.award_dialog, null);
		applyGradientBackground(context, dview.findViewById(R.id.dialog_layout));
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(dview).create();

		if(trainingsAward!=-1) ((ImageView)dview.findViewById(R.id.award_wc_img)).setImageDrawable(context.getResources().getDrawable(Award.getAwardImageID(trainingsAward))); else dview.findViewById(R.id.award_wc_img).setVisibility(View.GONE);
		if(restTimeAward!=-1) ((ImageView)dview.findViewById(R.id.award_ec_img)).setImageDrawable(context.getResources().getDrawable(Award.getAwardImageID(restTimeAward))); else dview.findViewById(R.id.award_ec_img).setVisibility(View.GONE);
		if(totalTimeAward!=-1) ((ImageView)dview.findViewById(R.id.award_wi_img)).setImageDrawable(context.getResources().getDrawable(Award.getAwardImageID(totalTimeAward))); else dview.findViewById(R.id.award_wi_img).setVisibility(View.GONE);
		if(workTimeAward!=-1) ((ImageView)dview.findViewById(R.id.award_ei_img)).setImageDrawable(context.getResources().getDrawable(Award.getAwardImageID(workTimeAward))); else dview.findViewById(R.id.award_ei_img).setVisibility(View.GONE);
		
		dview.findViewById(R.id.dialog_ok_button).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					if(notify) training.postToFacebook(context, R.string.share_url, R.string.share_msg);
				}
			}
		);
		
		// The context is cast to Activity for styleButton, so callers must pass an activity.
		styleButton((Activity)context, (Button)dview.findViewById(R.id.dialog_ok_button));
		setTextColorFromPrefs(context, (TextView)dview.findViewById(R.id.dialog_time));
		
		dialog.show();
	}
	
	final void vibrateOnce()
	{
		// Uses the finish switch but not the master vibrate switch, with the fixed tick pattern.
		if(Prefs.isVibrateEnabledFinish(this))
		{
			notification.vibrate = Constants.VIBRATE_PATTERN_TICK;
			Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(notification.vibrate, -1);
		}
	}
	
	public static void showErrorReport(final Context context)
	{
		// The reporter is installed on each call and the dialog appears only when stack traces are
		// stored: OK sends them, Cancel deletes them.
		final ErrorReporter reporter = ErrorReporter.getInstance();
		reporter.install(context);
		if(reporter.hasStackTraces())
		{
			new AlertDialog.Builder(context).setTitle(R.string.error_report_title).setMessage(R.string.error_report_message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					reporter.sendStackTraces(context);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					reporter.deleteStackTraces();
				}
			}).show();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Ends the analytics session opened in onStart.
		FlurryAgent.onEndSession(this);
	}

	public static void maybeShowComment(Activity activity)
	{
		// Asks only after more than 15 trainings, and stops once the commented flag is set.
		if(!activity.getSharedPreferences(Constants.PREFS_NAME, 0).getBoolean("commented", false) && DB.getTrainingsCount(activity)>15)
		{
			showCommentDialog(activity);
		}
	}
	
	private static void showCommentDialog(final Activity activity)
	{
		final View dview = LayoutInflater.from(activity).inflate(R.layout.default_dialog, null);
		applyGradientBackground(activity, dview.findViewById(R.id.dialog_layout));
		dview.findViewById(R.id.dialog_extra_scroll).setVisibility(View.GONE);
		dview.findViewById(R.id.checkbox_label).setVisibility(View.GONE);
		
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(dview).create();
		((TextView)dview.findViewById(R.id.dialog_title)).setText(R.string.comment_title);
		((TextView)dview.findViewById(R.id.dialog_time)).setText(R.string.comment_message);
		((Button)dview.findViewById(R.id.dialog_ok_button)).setText(R.string.comment_ok);
		((Button)dview.findViewById(R.id.dialog_cancel_button)).setText(R.string.comment_notnow);
		dview.findViewById(R.id.dialog_ok_button).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The flag is set before the store opens, so the prompt stops even if opening
					// the store fails.
					markCommented(activity);
					try{activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:"+AboutActivity.getPackageName(activity))));}
					catch(Exception e){Toast.makeText(activity, R.string.open_market_error, Toast.LENGTH_SHORT).show();}
					dialog.dismiss();
				}
			}
		);
		dview.findViewById(R.id.dialog_cancel_button).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Not now leaves the flag unset, so the prompt returns on a later start.
					dialog.dismiss();
				}
			}
		);
		dialog.setCancelable(false);
		styleDialogView(activity, dview);
		dialog.show();
	}
	
	private static void markCommented(Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(Constants.PREFS_NAME, 0).edit();
		editor.putBoolean("commented", true);
		editor.commit();
	}
	
	private void openBuyFull()
	{
		BuyFull.showBuyFullDialog(this, true);
	}
	
	final void showRandomAd()
	{
		// One random index picks both the image and its link so they match; the rotator posts
		// itself again every 30 seconds.
		int index = (new Random()).nextInt(Advertisements.banners.length);
		((ImageView)findViewById(R.id.ad)).setImageResource(Advertisements.banners[index]);
		findViewById(R.id.ad).setOnClickListener(adClickListener);
		adIntent.setData(Uri.parse(getString(Advertisements.bannersUrl[index])));
		handler.postDelayed(adRotator, 30000L);
	}

	// Apply bg and text colors
	private void applyButtonColors()
	{
		// Main bg
		applyGradientBackground(this, findViewById(R.id.adwrap));
		// A stored 0 means no custom colour: the filters are cleared and the text colour comes
		// from resources.
		int bg = Prefs.getCol_button_back(this);
		if(bg!=0)
		{
			setButtonFilter(this, R.id.round_increase, bg);
			setButtonFilter(this, R.id.round_decrease, bg);
			setButtonFilter(this, R.id.prep_m_increase, bg);
			setButtonFilter(this, R.id.prep_m_decrease, bg);
			setButtonFilter(this, R.id.prep_s_decrease, bg);
			setButtonFilter(this, R.id.prep_s_increase, bg);
			setButtonFilter(this, R.id.work_m_increase, bg);
			setButtonFilter(this, R.id.work_m_decrease, bg);
			setButtonFilter(this, R.id.work_s_decrease, bg);
			setButtonFilter(this, R.id.work_s_increase, bg);
			setButtonFilter(this, R.id.rest_m_increase, bg);
			setButtonFilter(this, R.id.rest_m_decrease, bg);
			setButtonFilter(this, R.id.rest_s_decrease, bg);
			setButtonFilter(this, R.id.rest_s_increase, bg);
			setButtonFilter(this, R.id.cd_m_increase, bg);
			setButtonFilter(this, R.id.cd_m_decrease, bg);
			setButtonFilter(this, R.id.cd_s_decrease, bg);
			setButtonFilter(this, R.id.cd_s_increase, bg);
		}
		else
		{
			((Button)findViewById(R.id.round_increase)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.round_decrease)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.prep_m_increase)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.prep_m_decrease)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.prep_s_decrease)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.prep_s_increase)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.work_m_increase)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.work_m_decrease)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.work_s_decrease)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.work_s_increase)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.rest_m_increase)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.rest_m_decrease)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.rest_s_decrease)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.rest_s_increase)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.cd_m_increase)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.cd_m_decrease)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.cd_s_decrease)).getBackground().setColorFilter(null);
			((Button)findViewById(R.id.cd_s_increase)).getBackground().setColorFilter(null);
		}
		int txt = Prefs.getCol_button_text(this);
		if(txt!=0)
		{
			setButtonTextColor(this, R.id.round_increase, txt);
			setButtonTextColor(this, R.id.round_decrease, txt);
			setButtonTextColor(this, R.id.prep_m_increase, txt);
			setButtonTextColor(this, R.id.prep_m_decrease, txt);
			setButtonTextColor(this, R.id.prep_s_decrease, txt);
			setButtonTextColor(this, R.id.prep_s_increase, txt);
			setButtonTextColor(this, R.id.work_m_increase, txt);
			setButtonTextColor(this, R.id.work_m_decrease, txt);
			setButtonTextColor(this, R.id.work_s_decrease, txt);
			setButtonTextColor(this, R.id.work_s_increase, txt);
			setButtonTextColor(this, R.id.rest_m_increase, txt);
			setButtonTextColor(this, R.id.rest_m_decrease, txt);
			setButtonTextColor(this, R.id.rest_s_decrease, txt);
			setButtonTextColor(this, R.id.rest_s_increase, txt);
			setButtonTextColor(this, R.id.cd_m_increase, txt);
			setButtonTextColor(this, R.id.cd_m_decrease, txt);
			setButtonTextColor(this, R.id.cd_s_decrease, txt);
			setButtonTextColor(this, R.id.cd_s_increase, txt);
		}else{
			int mTextColor = getResources().getColor(R.color.ButtonText);
			setButtonTextColor(this, R.id.round_increase, mTextColor);
			setButtonTextColor(this, R.id.round_decrease, mTextColor);
			setButtonTextColor(this, R.id.prep_m_increase, mTextColor);
			setButtonTextColor(this, R.id.prep_m_decrease, mTextColor);
			setButtonTextColor(this, R.id.prep_s_decrease, mTextColor);
			setButtonTextColor(this, R.id.prep_s_increase, mTextColor);
			setButtonTextColor(this, R.id.work_m_increase, mTextColor);
			setButtonTextColor(this, R.id.work_m_decrease, mTextColor);
			setButtonTextColor(this, R.id.work_s_decrease, mTextColor);
			setButtonTextColor(this, R.id.work_s_increase, mTextColor);
			setButtonTextColor(this, R.id.rest_m_increase, mTextColor);
			setButtonTextColor(this, R.id.rest_m_decrease, mTextColor);
			setButtonTextColor(this, R.id.rest_s_decrease, mTextColor);
			setButtonTextColor(this, R.id.rest_s_increase, mTextColor);
			setButtonTextColor(this, R.id.cd_m_increase, mTextColor);
			setButtonTextColor(this, R.id.cd_m_decrease, mTextColor);
			setButtonTextColor(this, R.id.cd_s_decrease, mTextColor);
			setButtonTextColor(this, R.id.cd_s_increase, mTextColor);
		}
		// Main text
		setTextColorPref(this, R.id.numof_title);
		setTextColorPref(this, R.id.settings_title);
		setTextColorPref(this, R.id.time_title);
		setTextColorPref(this, R.id.prep_title);
		setTextColorPref(this, R.id.work_title);
		setTextColorPref(this, R.id.rest_title);
		setTextColorPref(this, R.id.cd_title);
		setTextColorPref(this, R.id.totaltime);
		setTextColorPref(this, R.id.status);
		setTextColorPref(this, R.id.roundlabel);
		setCheckBoxColor(this, R.id.checksound);
		setCheckBoxColor(this, R.id.checkvibrate);
	}

	// Apply gradient bg
	public static void applyGradientBackground(Context context, View view)
	{
		// Rounded rectangle with a radius of 12 on every corner.
		ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] { 12, 12, 12, 12, 12, 12, 12, 12 }, null, null)); 
        int[] dimensions = Constants.getScreenSize(context);
        // Vertical three-colour gradient from the preference colours, sized to the whole screen.
        rectShapeDrawable.getPaint().setShader(createGradient(Prefs.getCol_back_top(context), Prefs.getCol_back_middle(context), Prefs.getCol_back_bottom(context), dimensions[0], dimensions[1]));
        rectShapeDrawable.setBounds(0, 0, dimensions[0], dimensions[1]);
        view.setBackgroundDrawable(rectShapeDrawable);
	}
	
	// Set button bg colors
	public static void setButtonFilter(Activity context, int id, int color)
	{
		((Button)context.findViewById(id)).getBackground().setColorFilter(new LightingColorFilter(color, color));
	}

	// Style button
	public static void styleButton(Activity context, Button button)
	{
		// A stored 0 for either colour leaves that part of the button unchanged.
		int bg = Prefs.getCol_button_back(context);
		int txt = Prefs.getCol_button_text(context);
		// LightingColorFilter with the same colour as multiplier and offset tints the background
		// toward it.
		if(bg!=0) button.getBackground().setColorFilter(new LightingColorFilter(bg, bg));
		if(txt!=0) button.setTextColor(txt);
	}
	
	// Set button text colors
	public static void setButtonTextColor(Activity context, int id, int color)
	{
		((Button)context.findViewById(id)).setTextColor(color);
	}
	
	// Set preference textcolor
	public static void setTextColorPref(Activity context, int id)
	{
		int txt = Prefs.getCol_text(context);
		((TextView)context.findViewById(id)).setTextColor(txt);
	}
	
	public static void setTextColorFromPrefs(Context context, TextView tv)
	{
		tv.setTextColor(Prefs.getCol_text(context));
	}
	
	// Set preference textcolor
	public static void setCheckBoxColor(Activity context, int id)
	{
		int txt = Prefs.getCol_text(context);
		((CheckBox)context.findViewById(id)).setTextColor(txt);
	}
	
	// Set linear gradient
	private static Shader createGradient(int fromColor, int midColor, int toColor, int mWidth, int mHeight)
	{
		// Runs from top centre to bottom centre; CLAMP repeats the end colours beyond the screen
		// height.
		return new LinearGradient(mWidth/2, 0, mWidth/2, mHeight, new int[] { fromColor, midColor, toColor }, null, Shader.TileMode.CLAMP);
	}
	
	// Perform predefined styling
	public static void styleDialogView(Activity context, View dview)
	{
		// Styles both buttons and the two text views of the shared dialog layout from the colour
		// preferences.
		styleButton(context, (Button)dview.findViewById(R.id.dialog_ok_button));
		styleButton(context, (Button)dview.findViewById(R.id.dialog_cancel_button));
		setTextColorFromPrefs(context, (TextView)dview.findViewById(R.id.dialog_time));
		setTextColorFromPrefs(context, (TextView)dview.findViewById(R.id.checkbox_label));
	}
	
	public static void setTextViewColor(Activity context, int id, int color)
	{
		((TextView)context.findViewById(id)).setTextColor(color);
	}
	
	// The names the legacy screens call these helpers by
	public static void setBackgroundColor(Context context, View view) { applyGradientBackground(context, view); }
	/**
	 * Button colouring here is delegated to MenuActivity.
	 */
	public static void setButtonColors(Activity context, View button) { MenuActivity.setButtonColors(context, button); }
	public static void setCheckColors(Activity context, int id) { setCheckBoxColor(context, id); }
	public static void setTextColor(Activity context, int id) { setTextColorPref(context, id); }
	public static void setTextColor(Activity context, int id, int color) { setTextViewColor(context, id, color); }
	public static void setTextColor(Context context, TextView tv) { setTextColorFromPrefs(context, tv); }
	public static void setTextColor(Activity context, int... ids) { for(int id : ids) setTextColorPref(context, id); }
	public static String formatTwoPlaces(int num) { return padTwoDigits(num); }
	public static String getFormattedTime(int seconds, boolean withHours) { return formatTime(seconds, withHours); }
	public static void showTrainingEndDialog(Activity activity, Training training) { showTrainingDoneDialog(activity, training); }
	
	// Styles the legacy pattern and export dialogs
	public static void setDialogColors(Activity context, View dview)
	{
		// Same styling as styleDialogView for layouts that use the b_ok, b_cancel, t_msg and
		// t_msg_example ids.
		setButtonColors(context, dview.findViewById(R.id.b_ok));
		setButtonColors(context, dview.findViewById(R.id.b_cancel));
		setTextColor(context, (TextView)dview.findViewById(R.id.t_msg));
		setTextColor(context, (TextView)dview.findViewById(R.id.t_msg_example));
	}
	
	// Reset screen
	static void resetAfterDialog(Context context, AlertDialog dialog, boolean notify, int trainingsAward, int restTimeAward, int totalTimeAward, int workTimeAward, Training training)
	{
		// Static so the done dialog can call it for any activity; the screen reset and wake-lock
		// release run only when the context is a TimerActivity.
		dialog.dismiss();
		if(context instanceof TimerActivity)
		{
			Activity activity = (Activity)context;
			// The settings and start views fade back in with their companions revealed by
			// fadeInListener, while the running container fades out and is hidden.
			fadeInListener.setVs(activity.findViewById(R.id.settings_container), activity.findViewById(R.id.start_layout), activity.findViewById(R.id.totaltime), activity.findViewById(R.id.roundsettings), activity.findViewById(R.id.options));
			activity.findViewById(R.id.settings_container).setAnimation(fadeIn);
			activity.findViewById(R.id.settings_container).getAnimation().startNow();
			activity.findViewById(R.id.start_layout).setAnimation(fadeInSecond);
			activity.findViewById(R.id.start_layout).getAnimation().startNow();
			fadeOutListener.setV(activity.findViewById(R.id.running_container));
			activity.findViewById(R.id.running_container).setAnimation(fadeOutAndHide);
			activity.findViewById(R.id.running_container).getAnimation().startNow();
			((TextView)activity.findViewById(R.id.timerTitle)).setText(Constants.getTrainingName(context, false));
			activity.findViewById(R.id.current_time).setVisibility(View.GONE);
			activity.findViewById(R.id.status).setVisibility(View.GONE);
			activity.findViewById(R.id.roundlabel).setVisibility(View.GONE);
			((TimerActivity)activity).releaseWakeLock();
		}
		// With no award at all, sharing happens here if asked; otherwise the award dialog shows
		// and shares on its own OK.
		if(trainingsAward==-1 && restTimeAward==-1 && totalTimeAward==-1 && workTimeAward==-1)
		{
			if(notify)
			{
				training.postToFacebook(context, R.string.share_url, R.string.share_msg);
			}
		} else {
			showAwardDialog(context, restTimeAward, workTimeAward, totalTimeAward, trainingsAward, notify, training);
		}
	}
	
	private void restoreFromIntent()
	{
		// Only when idle, so a restart of the screen during a run leaves the playlist alone.
		if(!running && getIntent()!=null)
		{
			if(getIntent().hasExtra("start.right.away") && getIntent().hasExtra("trainings"))
			{
				playlistMode = true;
				trainings = getIntent().getStringArrayExtra("trainings");
				trainingIndex = 0;
				// Removing the flag keeps a later onStart with this same intent from starting the
				// playlist again.
				getIntent().removeExtra("start.right.away");
				loadTraining(trainingIndex);
			} else {
				trainings = null;
				trainingIndex = 0;
				playlistMode = false;
				// A plain launch clears any playlist and may offer the error report and the
				// comment prompt.
				showErrorReport(this);
				maybeShowComment(this);
			}
		}
	}
	
	final void loadTraining(int index)
	{
		// Stops any running Counter first; on the first call there is none and the exception is
		// swallowed.
		try{counter.cancel();} catch(Exception e){}
		Training training = Training.parse(trainings[index]);
		rounds = training.rounds;
		prepMinutes = training.prep_m;
		prepSeconds = training.prep_s;
		workMinutes = training.round_m;
		workSeconds = training.round_s;
		restMinutes = training.rest_m;
		restSeconds = training.rest_s;
		cooldownMinutes = training.cool_m;
		cooldownSeconds = training.cool_s;
		roundIncrement = training.round_d;
		restIncrement = training.rest_d;
		setTitle(training.name);
		Constants.saveTrainingName(this, training.name, false);
		// Saving fills the inputs, including the round count that startTimer reads.
		savePreferences();
		// startTimer acts because running is false here, either never set or cleared by
		// finishRepeat.
		startTimer();
	}

	final void saveStat()
	{
		// Records the finish time with totals computed from the current settings through the
		// Training helpers; the stat id is passed as 0.
		DB.insertStat(this, new Stat(0L, System.currentTimeMillis(),
				Training.getTotal(this, prepMinutes, prepSeconds, cooldownMinutes, cooldownSeconds, rounds, roundIncrement, restIncrement, workMinutes, workSeconds, restMinutes, restSeconds, repeats),
				Training.getWork(rounds, roundIncrement, workMinutes, workSeconds, repeats), Training.getRest(this, restIncrement, restMinutes, restSeconds, rounds, repeats)));
	}
	
	// Opens the link of the shown advertisement
	private static class AdOnclickListener implements View.OnClickListener
	{
		/**
		 * Activity the ad link is started from.
		 */
		private Activity act = null;
		
		public AdOnclickListener(Activity self)
		{
			act = self;
		}
		
		@Override
		public void onClick(View v)
		{
			// Reads the static adIntent at click time, so it opens the link of the banner shown
			// last.
			act.startActivity(adIntent);
		}
	}
	
	// Counts the running training down, one tick a second
	public class Counter extends CountDownTimer
	{
		/**
		 * Interval is one second; the length only has to outlast the stages, which onTick ends
		 * itself.
		 */
		public Counter(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
	
		@Override
		public void onTick(long millisUntilFinished)
		{
			// A paused tick changes nothing.
			if(paused) return;
			switch(stage)
			{
				case 0: // preparation
					prepTime--;
					showRemaining(prepTime);
					// Example: prep 3 shows 2, 1 and 0, then work starts with its full length
					// shown and is counted from the next tick.
					if(prepTime <= 0) enterStage(1, workTime);
					break;
				case 1: // work
					workTime--;
					showRemaining(workTime);
					if(workTime <= 0)
					{
						// Rest only comes between rounds; after the last round the run goes to
						// cool-down or finishes.
						if(rounds < totalRounds)
						{
							if(restTime > 0) enterStage(2, restTime); else nextRound();
						}
						else if(cooldownTime > 0) enterStage(3, cooldownTime);
						else
						{
							// Cancelled before finishRepeat, which may start a new Counter for a
							// repeat.
							cancel();
							finishRepeat();
						}
					}
					break;
				case 2: // rest
					restTime--;
					showRemaining(restTime);
					if(restTime <= 0) nextRound();
					break;
				case 3: // cool down
					cooldownTime--;
					showRemaining(cooldownTime);
					if(cooldownTime <= 0)
					{
						cancel();
						finishRepeat();
					}
					break;
			}
		}
	
		@Override
		public void onFinish()
		{
			// the stages are ended from onTick
		}
		
		private void showRemaining(int seconds)
		{
			updateLabel(R.id.goal, R.string.time_ms, seconds);
			// Example: with beepSeconds 4, end ticks for the current stage fire at 3, 2 and 1.
			if(seconds > 0 && seconds < beepSeconds)
			{
				playSound(stage + EVENT_PREP_END);
				vibrate(stage + EVENT_PREP_END);
			}
			// Slot 9, the round-end warning, at its second of work; slot 10, the round-start warning,
			// at its second of the preparation or a rest (each leads to a round).
			if(seconds > 0 && stage == 1 && seconds == beepSeconds - 1) { playSound(EVENT_ROUND_WARN); vibrate(EVENT_ROUND_WARN); }
			if(seconds > 0 && (stage == 0 || stage == 2) && seconds == Prefs.getRoundStartWarnSeconds(TimerActivity.this)) { playSound(EVENT_ROUND_START_WARN); vibrate(EVENT_ROUND_START_WARN); }
		}
		
		/**
		 * Stage numbers double as start event numbers, so one value drives both the stage and its
		 * signal.
		 */
		private void enterStage(int newStage, int seconds)
		{
			stage = newStage;
			currentEvent = newStage;
			updateLabel(R.id.goal, R.string.time_ms, seconds);
			playSound(currentEvent);
			vibrate(currentEvent);
		}
		
		/**
		 * Advances the round, refills work and rest for it through computeTimes and relabels
		 * before work starts.
		 */
		private void nextRound()
		{
			rounds++;
			computeTimes(rounds);
			((TextView)findViewById(R.id.roundlabel)).setText(getString(R.string.round_x_of_y, rounds, totalRounds));
			enterStage(1, workTime);
		}
	}
	
	// Handles loading, repeating and finishing of the training on the UI thread
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the UI thread the Handler was created on, so the views can be touched here.
			switch(msg.arg1)
			{
				case MSG_FINISHED:
					// Slot 8, the finish sound and vibration of the settings.
					playSound(EVENT_FINISH);
					vibrate(EVENT_FINISH);
					// The stat is stored before the playlist moves on or the dialog opens.
					saveStat();
					// More trainings left in the playlist: load the next one, which starts at
					// once.
					if(playlistMode && trainings != null && trainingIndex + 1 < trainings.length)
					{
						trainingIndex++;
						loadTraining(trainingIndex);
					} else {
						// The playlist screen shows the end dialog for the whole list.
						if(playlistMode) { setResult(RESULT_OK); finish(); }
						else showTrainingDoneDialog(TimerActivity.this, new Training(0L, Constants.getTrainingName(TimerActivity.this, false), rounds, prepMinutes, prepSeconds, workMinutes, workSeconds, restMinutes, restSeconds, cooldownMinutes, cooldownSeconds, roundIncrement, restIncrement));
					}
					break;
				case MSG_LOADED:
					findViewById(R.id.loading_layout).setVisibility(View.GONE);
					setProgressBarIndeterminateVisibility(false);
					findViewById(R.id.start).setEnabled(true);
					findViewById(R.id.start).setClickable(true);
					setTitle(Constants.getTrainingName(TimerActivity.this, false));
					((TextView)findViewById(R.id.timerTitle)).setText(Constants.getTrainingName(TimerActivity.this, false));
					break;
				case MSG_REPEAT:
					// Replaces the old Counter with a new full-length one; refreshPauseButton
					// starts it since paused stayed false.
					if(counter != null) counter.cancel();
					((TextView)findViewById(R.id.roundlabel)).setText(getString(R.string.round_x_of_y, msg.arg2, totalRounds));
					counter = new Counter((totalTime + 1) * 1000, 1000L);
					refreshPauseButton();
					break;
			}
		}
	};
	
	// Shows the next advertisement
	private Runnable adRotator = new Runnable()
	{
		// Each run shows a new banner and schedules the next one through showRandomAd.
		public void run()
		{
			showRandomAd();
		}
	};
}
