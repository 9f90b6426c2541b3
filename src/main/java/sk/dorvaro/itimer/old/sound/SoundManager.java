package sk.dorvaro.itimer.old.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

import sk.dorvaro.itimer.old.Prefs;

/**
 * Loads and plays sounds
 * Adds sounds to the queue
 *
 */
public class SoundManager {

	/**
	 * The pool and the map are static, so every initSounds call replaces them for all instances,
	 * and sounds added before that call can no longer be played.
	 */
	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager  mAudioManager;
	private Context mContext;
	public static int STREAM_SOURCE = AudioManager.STREAM_ALARM;

    /**
     * Initiates sound manager
     * @param theContext
     */
    public void initSounds(Context theContext) {
    	// The stream is chosen only here, so a change to the alarm-volume preference applies from
    	// the next initSounds call.
    	if (!Prefs.isAlarmVolumeEnabled(theContext)) STREAM_SOURCE = AudioManager.STREAM_MUSIC;
    	else STREAM_SOURCE = AudioManager.STREAM_ALARM;
         mContext = theContext;
         // Up to 4 sounds can play at the same time.
         mSoundPool = new SoundPool(4, STREAM_SOURCE, 0);
         mSoundPoolMap = new HashMap<Integer, Integer>();
         mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
         ((Activity) theContext).setVolumeControlStream(STREAM_SOURCE);         
    }

    /**
     * Adds sound to the playing queue
     * @param index
     * @param SoundID
     */
    public void addSound(int index,int SoundID) {
         // The map holds the pool's sample id under the caller's index. SoundPool loads
         // asynchronously, so playing right after adding may be silent.
         mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));
    }
    
    /**
     * Adds sound directly from filesystem to the playing queue
     * @param index
     * @param path
     */
    public void addSound(int index,String path) {
         mSoundPoolMap.put(index, mSoundPool.load(path, 1));
    }    
    
    /**
     * Adds sound from user-select directory or from default
     * @param index
     * @param path
     * @param id
     */
    public void addSound(int index,String path, int id) {
    	if (!"".equals(path)) mSoundPoolMap.put(index, mSoundPool.load(path, 1));
    	else mSoundPoolMap.put(index, mSoundPool.load(mContext, id, 1));
    }

    /**
     * Plays the sound once at the current stream volume
     * @param index
     */
    public void playSound(int index) {
        // The volume is the current level as a fraction of the maximum. For example, 7 of 15 gives
        // about 0.47.
        float streamVolume = mAudioManager.getStreamVolume(STREAM_SOURCE);
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(STREAM_SOURCE);
        try {
        	// An index that was never added gives null, and unboxing it throws; that exception is
        	// logged here.
        	mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
        } catch (Exception z) {
        	Log.e(SoundManager.class.getSimpleName(),"Error during media playback!",z);
        }

    }
    
    /**
     * Plays looped sound though out the whole time
     * @param index
     */
    public void playLoopedSound(int index) {
        float streamVolume = mAudioManager.getStreamVolume(STREAM_SOURCE);
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(STREAM_SOURCE);
         mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
    }

    /**
     * Sets the media volume on a given level
     * @param vol
     */
	public void setVolume(float vol) {

		int maxVol = mAudioManager.getStreamMaxVolume(STREAM_SOURCE);
		// vol is a fraction of the maximum and is truncated. For example, 0.5 of 15 sets level 7.
		int volumePosition = (int)(maxVol*vol);
		mAudioManager.setStreamVolume(STREAM_SOURCE, volumePosition, AudioManager.FLAG_SHOW_UI);
	}
    
}
