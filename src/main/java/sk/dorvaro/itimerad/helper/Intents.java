/*
 * Defines the custom action strings used to open the app's screens by Intent, such as preferences,
 * sound and vibration settings, saving and loading, statistics, awards and colours.
 */
package sk.dorvaro.itimerad.helper;

public class Intents {

    /**
     * Every action shares the sk.dorvaro.itimerad.intent.action. prefix, which keeps them apart
     * from platform actions. An Intent carrying one of these resolves only to a component whose
     * intent filter lists the same string, so renaming a value here means changing the manifest as
     * well.
     */
    public final static String ACTION_PREFERENCES = "sk.dorvaro.itimerad.intent.action.preferences";
    public final static String ACTION_SOUND_SETTINGS = "sk.dorvaro.itimerad.intent.action.soundsettings";
    public final static String ACTION_VIBRATE_SETTINGS = "sk.dorvaro.itimerad.intent.action.vibratesettings";
    public final static String ACTION_FILE_EXPLORER = "sk.dorvaro.itimerad.intent.action.fileexplorer";
    public final static String ACTION_SAVE = "sk.dorvaro.itimerad.intent.action.save";
    public final static String ACTION_LOAD = "sk.dorvaro.itimerad.intent.action.load";
    public final static String ACTION_DOWNLOAD1 = "sk.dorvaro.itimerad.intent.action.download1";
    public static final String ACTION_STATS_AND_AWARDS = "sk.dorvaro.itimerad.intent.action.statsandawards";    
    public static final String ACTION_STATS = "sk.dorvaro.itimerad.intent.action.stats";    
    public static final String ACTION_AWARDS = "sk.dorvaro.itimerad.intent.action.awards";    
    public static final String ACTION_ABOUT = "sk.dorvaro.itimerad.intent.action.about";    
    public static final String ACTION_COLORS = "sk.dorvaro.itimerad.intent.action.colors";    
    public static final String ACTION_NEW_TIMER = "sk.dorvaro.itimerad.intent.action.newtimer";    
    public static final String ACTION_OLD_TIMER = "sk.dorvaro.itimerad.intent.action.oldtimer";    
    public static final String ACTION_EXTENDED = "sk.dorvaro.itimerad.intent.action.extended";    
}
