package sk.dorvaro.itimer.helper;

import java.nio.charset.Charset;

import sk.dorvaro.itimer.R;

/**
 * All the constants for app are here. Ensure uniqueness.
 *
 */
public class Constants {
	
	/**
	 * Holder of constants only; no instances.
	 */
	private Constants() {
		
	}

    /**
     * Sound ids 0 to 2 must stay distinct from each other.
     */
    public static final int SOUND_FINISHED_ID = 0;
    public static final int SOUND_NEXT_ROUND_ID = 1;
    public static final int SOUND_SILENCE = 2;

	/**
	 * tag for log messages
	 */
	public static final String tag = "skhalmiitimer";
	
	/**
	 * pattern for application of vibrations  when FINISH
	 */
	public static final String PATTERN_FINISH = "0.800";
	
	/**
	 * pattern for application of vibrations for tick
	 */
	public static final String PATTERN_TICK = "0.100";
	
	/**
	 * pattern for application of vibrations for next round
	 */
	public static final String PATTERN_NEXT_ROUND = "0.300.300.300";
	
	/**
	 * remaining time for interval stored in preferences
	 */
	public static final String REMAINING_INTERVAL_TIME = ".remaining.interval.time";
	
	/**
	 * how many seconds elapsed from started interval
	 */
	public static final String SECONDS_ELAPSED = ".seconds.elapsed";
	
	/**
	 * remaining time for interval stored in preferences
	 */
	public static final String REMAINING = ".remaining";
	
	/**
	 * name of workout extension (its xml file)
	 */
	public static final String WORKOUT_EXTENSION = ".itimer3";
    
    /**
     * extension of backup file
     */
    public static final String BACKUP_EXTENSION = ".itimer3back";
	
	/**
	 * default difficulty of rest
	 */
	public static final float DEFAULT_DIFFICULTY_REST = 4.75f;
	/**
	 * default difficulty of workout
	 */
	public static final float DEFAULT_DIFFICULTY_WORKOUT = 9f;

	/**
	 * default difficulty of cooldown
	 */
	public static final float DEFAULT_DIFFICULTY_COOLDOWN = 2f;

	/**
	 * default difficulty of preparation
	 */
	public static final float DEFAULT_DIFFICULTY_PREPARATION = 2.75f;
	/**
	 * below this value rest is preparation, above its rest
	 */
	public static final float REST_DIFFICULTY_LIMIT = 3.5f;
	
	public static final String ADMOB_BANNER_ID = "YOUR_AD_UNIT_ID";
	
	public static final String TAPPX_ID = "YOUR_AD_UNIT_ID";
	
	public static final String ADMOB_INTERSTITIAL_ID = "YOUR_AD_UNIT_ID";
	
	/**
	 * RECOMMENDED DEFAULTS
	 */
	public static final int DEFAULT_POSITION_COOLDOWN = 1;
	
	public static final int DEFAULT_POSITION_PREPARATION = 2;
	
	public static final int DEFAULT_POSITION_WORKOUT = 8;
	
	public static final int DEFAULT_POSITION_REST = 5;
    /**
     * removes any finished interval starting with zero after this interval
     */
    public static final String DISABLE_LAST_REST = ".disable.last.rest";

	/**
	 * Repeats information
	 */
	public static final String REPEATS = ".repeats";
	
	/**
	 * Is paused information
	 */
	public static final String IS_PAUSED = ".is.paused";
	
	/**
	 * Rounds information
	 */
	public static final String ROUNDS = ".rounds";
	
	/**
	 * WorkoutId information
	 */
	public static final String WORKOUT_ID = "workout.id";
	
	/**
	 * Ids of Workouts for persisting across requests
	 */
	public static final String IDS = "workout.ids";
	
	/**
	 * total time of workout
	 */
	public static final String TOTAL_TIME = "workout.total.time";
	
	/**
	 * WorkoutName String that preceedes list of intervals information
	 */
	public static final String WORKOUT_NAME = "workout.name";
	
	/**
	 * award type: total
	 */
	public static final int AWARD_TOTAL = 1;
	
	/**
	 * award type: training
	 */
	public static final int AWARD_TRAIN = 0;
	
	/**
	 * award type: work
	 */
	public static final int AWARD_WORK = 2;
	
	/**
	 * award type: rest
	 */
	public static final int AWARD_REST = 3;	
	
	/**
	 * Continues the award type numbering after AWARD_REST (3).
	 */
	public static final int INTERVALS = 4;
	
	/**
	 * result: inserted
	 */
	public static final int INSERTED = 0;
	
	/**
	 * result: updated
	 */
	public static final int UPDATED = 1;
	
	/**
	 * store type
	 */
	public static final int GOOGLE_PLAY = 1;
	
	/**
	 * store type
	 */
	public static final int AMAZON = 2;
	
	/**
	 * store type
	 */
	public static final int OTHER = 3;

	/**
	 * Same value as GOOGLE_PLAY, so it selects that store type.
	 */
	public static final int STORE = 1;

	/**
	 * Sentinel value outside every non-negative code in this class.
	 */
	public static final int UNSPECIFIED = -1;

	/**
	 * request codes for runtime permissions
	 */
	public static final int REQUEST_CODE_ASK_PERMISSION_WRITE_SD = 101;

	/**
	 * Must differ from the other permission request code so the permission result callback can
	 * tell which request answered.
	 */
	public static final int REQUEST_CODE_ASK_PERMISSION_READ_PHONE_STATE = 102;

	/**
	 * KEY information for intervals
	 */
	public static final String NEXT_INTERVALNAME = ".next.interval";

	/**
	 * KEY information for intervals
	 */
	public static final String NEXT_SECOND = ".next_second";
	
	/**
	 * KEY information for intervals
	 */
	public static final String INTERVAL_NAME = ".interval.name";
	
	/**
	 * KEY information for intervals
	 */	
	public static final String INTERVAL_ID = ".interval.id";
	
	/**
	 * KEY information for intervals
	 */	
	public static final String INTERVAL_COLOR = ".interval.color";
	
	/**
	 * KEY information for intervals
	 */	
	public static final String INTERVAL_SOUND = ".interval.sound";
	
	/**
	 * KEY for interval position
	 */	
	public static final String INTERVAL_POSITION = ".interval.position";

	/**
	 * KEY position of countdown TTS string
	 */	
	public static final String COUNTDOWN_POSITION = ".countdown.position";

	/**
	 * identifier of TTS countdown voice
	 */	
	public static final String COUNTDOWN_IDENTIFIER = "--tts-countdown--";
	
	/**
	 * identifier of TTS countdown voice
	 */	
	public static final int COUNTDOWN_INT = -301;
	/**
	 * default tick sound for rest
	 */
	public static final String REST_TICK_DEFAULT = "21";
	/**
	 * default tick sound for workout
	 */
	public static final String WORKOUT_TICK_DEFAULT = "23";
	/**
	 * default tick sound for preparation
	 */
	public static final String PREPARATION_TICK_DEFAULT = "19";
	/**
	 * default tick sound for cooldown
	 */
	public static final String COOLDOWN_TICK_DEFAULT = "9";
	
	/**
	 * default value for start interval
	 */
	public static final String START_INTERVAL_DEFAULT = "33";
	
	/**
	 * default value for warning start
	 */
	public static final String WARN_START_DEFAULT = "27";
	
	/**
	 * default value for warning end
	 */
	public static final String WARN_END_DEFAULT = "28";
	
	// CALLDORADO CONSTANTS
	public static final String VERSION = "VERSION";
	public static final String BATCH_ID = "YOUR_BATCH_API_KEY";
	
	/**
	* version of the workout file format
	*/
	public static final double WORKOUT_VERSION = 3.0;
	
	/**
	 * Selection mode of fragment to be stored between states
	 */
	public static final String SELECTION_MODE = "selection_mode";
	
	/**
	 * Workout type to display
	 */
	public static final int TYPE_ALL = 0;

	/**
	 * Workout type to display
	 */
	public static final int TYPE_SIMPLE = 1;

	/**
	 * Workout type to display
	 */
	public static final int TYPE_EXTENDED = 2;
	
	/**
	 * Holds color resource ids for difficulty levels 0 to 12, not color values, so they must be
	 * resolved through resources; any index outside 0..12 throws. The array is public and mutable.
	 */
	public static int[] COLORS_DIFFICULTY = new int[13];
    static {
        COLORS_DIFFICULTY[0] = R.color.difficulty_0;
        COLORS_DIFFICULTY[1] = R.color.difficulty_1;
        COLORS_DIFFICULTY[2] = R.color.difficulty_2;
        COLORS_DIFFICULTY[3] = R.color.difficulty_3;
        COLORS_DIFFICULTY[4] = R.color.difficulty_4;
        COLORS_DIFFICULTY[5] = R.color.difficulty_5;
        COLORS_DIFFICULTY[6] = R.color.difficulty_6;
        COLORS_DIFFICULTY[7] = R.color.difficulty_7;
        COLORS_DIFFICULTY[8] = R.color.difficulty_8;
        COLORS_DIFFICULTY[9] = R.color.difficulty_9;
        COLORS_DIFFICULTY[10] = R.color.difficulty_10;
        COLORS_DIFFICULTY[11] = R.color.difficulty_11;
        COLORS_DIFFICULTY[12] = R.color.difficulty_12;
    }

	/**
	 * KEY for cooldown position
	 */
	public static final String POSITION_COOLDOWN = ".POSITION.cooldown";
	/**
	 * KEY for preparation position
	 */
	public static final String POSITION_PREPARATION = ".POSITION.preparation";
	/**
	 * KEY for rest position
	 */
	public static final String POSITION_REST = ".POSITION.rest";
	/**
	 * KEY for workout position
	 */
	public static final String POSITION_WORKOUT = ".POSITION.workout";
	/**
	 * KEY for cooldown color
	 */
	public static final String COLOR_COOLDOWN = ".COLOR.cooldown";
	/**
	 * KEY for preparation color
	 */
	public static final String COLOR_PREPARATION = ".COLOR.preparation";
	/**
	 * KEY for rest color
	 */
	public static final String COLOR_REST = ".COLOR.rest";
	/**
	 * KEY for workout color
	 */
	public static final String COLOR_WORKOUT = ".COLOR.workout";
	/**
	 * KEY for rest seconds
	 */
	public static final String SECONDS_REST = ".SECONDS.rest";
	/**
	 * KEY for workout seconds
	 */
	public static final String SECONDS_WORKOUT = ".SECONDS.workout";
	/**
	 * KEY for preparation seconds
	 */
	public static final String SECONDS_PREPARATION = ".SECONDS.preparation";
	/**
	 * KEY for cooldown seconds
	 */
	public static final String SECONDS_COOLDOWN = ".SECONDS.cooldown";
	/**
	 * KEY for rest seconds difference
	 */
	public static final String SECONDS_DIFF_REST = ".SECONDS.diff.rest";
	/**
	 * KEY for workout seconds difference
	 */
	public static final String SECONDS_DIFF_WORKOUT = ".SECONDS.diff.workout";
	/**
	 * KEY for rest difficulty
	 */
	public static final String DIFFICULTY_REST = ".difficulty.rest";
	/**
	 * KEY for workout difficulty
	 */
	public static final String DIFFICULTY_WORKOUT = ".difficulty.workout";
	/**
	 * KEY for difficulty
	 */
	public static final String DIFFICULTY = ".difficulty";
	/**
	 * KEY for cooldown difficulty
	 */
	public static final String DIFFICULTY_COOLDOWN = ".difficulty.cooldown";
	/**
	 * KEY for preparation difficulty
	 */
	public static final String DIFFICULTY_PREPARATION = ".difficulty.preparation";
	/**
	 * default user weight in kilos
	 */
	public static final float WEIGHT_IN_KILOS = 80f;
	/**
	 * KEY for workout names
	 */
	public static final String WORKOUT_NAMES = ".workout.names";
	/**
	 * KEY for rest names
	 */
	public static final String REST_NAMES = ".rest.names";
	/**
	 * Maximum length of input file for parsing
	 */
	public static final long MAX_FILE_LENGTH = 300000;
	/**
	 * whether we are in tablet (two-pane) mode
	 */
	public static final String TWO_PANE = "two.pane";
	/**
	 * Picks the default tick sound based on interval difficulty
	 *
	 * @param difficulty difficulty of interval
	 * @return default tick sound
	 */
    public static String getDefaultSoundForDifficulty(float difficulty) {
        // Thresholds: up to 1.5 gives the preparation tick, below 3.5 the cooldown tick, below 6.5
        // the rest tick, anything else the workout tick. Exactly 3.5 gives the rest tick and
        // exactly 6.5 the workout tick. With the defaults, preparation 2.75 and cooldown 2 both
        // get COOLDOWN_TICK_DEFAULT "9", rest 4.75 gets "21" and workout 9 gets "23".
        String soundTickTemp = Constants.WORKOUT_TICK_DEFAULT;
        if(difficulty <= 1.5) {
            soundTickTemp = Constants.PREPARATION_TICK_DEFAULT;
        } else if(difficulty < 3.5) {
            soundTickTemp = Constants.COOLDOWN_TICK_DEFAULT;
        } else if(difficulty < 6.5) {
            soundTickTemp = Constants.REST_TICK_DEFAULT;
        }
        return soundTickTemp;
    }

    /**
     * Charset encoding 'UTF-8'
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

}
