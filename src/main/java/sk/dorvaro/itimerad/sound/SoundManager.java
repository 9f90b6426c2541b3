/*
 * Loads timer sounds into a SoundPool under slot numbers and plays them at a volume scaled to the
 * chosen audio stream. init must run first: it picks the stream from a preference, creates the
 * pool and the slot map, and binds the activity's volume keys to that stream. The load methods
 * then fill slots, and play, playLooped and setVolume all act on that same stream. The pool, the
 * map and the stream type are static, so a later init on any instance replaces them for every
 * instance.
 */
package sk.dorvaro.itimerad.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

import sk.dorvaro.itimer.old.Prefs;
import sk.dorvaro.itimerad.R;

public class SoundManager {

    public static int streamType = AudioManager.STREAM_ALARM;

    private static SoundPool soundPool;
    private static HashMap soundIds;

    private AudioManager audioManager;

    private Context context;

    public SoundManager() {
    }

    public void init(Context context) {
        // play through the alarm stream unless the preference says otherwise
        if(!Prefs.isAlarmVolumeEnabled(context)) {
            streamType = AudioManager.STREAM_MUSIC;
        } else {
            streamType = AudioManager.STREAM_ALARM;
        }
        this.context = context;
        // At most four sounds can play at the same time.
        soundPool = new SoundPool(4, streamType, 0);
        soundIds = new HashMap();
        audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        // The context must be an Activity, or this cast throws a ClassCastException.
        final Activity parent = (Activity) context;
        parent.setVolumeControlStream(streamType);
    }

    public void loadResource(int index, int resId) {
        // The map stores the sample id that the pool returns, not the resource id, and play looks
        // sounds up by that sample id.
        soundIds.put(index, soundPool.load(context, resId, 1));
    }
    
    public void loadFile(int index, String path) {
    	soundIds.put(index, soundPool.load(path, 1));
    }
    
    public void loadSound(int index, String file, int resId) {
    	// A non-empty path from the settings wins; otherwise the bundled resource is loaded.
    	if(!"".equals(file)) {
    		soundIds.put(index, soundPool.load(file, 1));
    	} else {
    		soundIds.put(index, soundPool.load(context, resId, 1));
    	}
    }
    
    // Each slot the timers play, with the sound chosen in the settings or its default
    public void loadSounds() {
        loadSound(0, Prefs.getSoundPathPrepStart(context), R.raw.preparation_start);
        loadSound(1, Prefs.getSoundPathRoundStart(context), R.raw.workout_start);
        loadSound(2, Prefs.getSoundPathRestStart(context), R.raw.rest_start);
        loadSound(3, Prefs.getSoundPathCoolStart(context), R.raw.cooldown_start);
        loadSound(4, Prefs.getSoundPathPrepTick(context), R.raw.preparation_tick);
        loadSound(5, Prefs.getSoundPathRoundTick(context), R.raw.workout_double_tick);
        loadSound(6, Prefs.getSoundPathRestTick(context), R.raw.rest_tick);
        loadSound(7, Prefs.getSoundPathCoolTick(context), R.raw.cooldown_tick);
        loadSound(8, Prefs.getSoundPathFinish(context), R.raw.training_finished);
        loadSound(9, Prefs.getSoundPathRoundWarn(context), R.raw.warning_sirene);
        loadSound(10, Prefs.getSoundPathRoundStartWarn(context), R.raw.alert);
    }
    
    public void play(int index) {
        // The volume is the stream's current level as a fraction of its maximum, applied to both
        // channels; for example, 7 of 15 gives about 0.47.
        float vol = (float) audioManager.getStreamVolume(streamType) / audioManager.getStreamMaxVolume(streamType);
        try {
            // An index that was never loaded gives null, whose unboxing throws; the exception is
            // logged here.
            soundPool.play((Integer)soundIds.get(index), vol, vol, 1, 0, 1f);
        } catch(Exception e) {
            Log.e(SoundManager.class.getSimpleName(), "Error during media playback!", e);
        }
    }

    public void playLooped(int index) {
        float vol = (float) audioManager.getStreamVolume(streamType) / audioManager.getStreamMaxVolume(streamType);
        // A loop count of -1 repeats the sound until its stream is stopped.
        soundPool.play((Integer)soundIds.get(index), vol, vol, 1, -1, 1f);
    }
    
    public void setVolume(float volume) {
        // The fraction is scaled to the stream's steps and truncated; for example, 0.5 with a
        // maximum of 15 gives 7. FLAG_SHOW_UI shows the system volume bar.
        int vol = (int)(audioManager.getStreamMaxVolume(streamType) * volume);
        audioManager.setStreamVolume(streamType, vol, AudioManager.FLAG_SHOW_UI);       
    }

}
