package sk.dorvaro.itimer.sounds;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

import sk.dorvaro.itimer.R;

/**
 * Always plays on the music stream.
 */
public class SoundManager {
	
	public static final int[] FINISH_SOUNDS = {R.raw.alert,
												R.raw.beep01,
												R.raw.beep02,
												R.raw.beep03,
												R.raw.beep04,
												R.raw.beep05,
												R.raw.beep_long,
												R.raw.breaking_wood,
												R.raw.cooldown_start,
												R.raw.cooldown_tick,
												R.raw.cowbell,
												R.raw.gong,
												R.raw.metal_clash,
												R.raw.metal_clash_2,
												R.raw.metal_short_tick,
												R.raw.metal_tick,
												R.raw.metronome,
												R.raw.metronome_metal,
												R.raw.preparation_start,
												R.raw.preparation_tick,
												R.raw.rest_start,
												R.raw.rest_tick,
												R.raw.spin_tick,
												R.raw.tick,
												R.raw.tick_tock,
												R.raw.toggle,
												R.raw.warning_sirene,
												R.raw.water,
												R.raw.wooden_sticks,
												R.raw.wood_hit,
												R.raw.workout_double_tick,
												R.raw.workout_start,
												R.raw.___,
												R.raw.training_finished};

	/**
	 * Static, so a new initSounds call replaces the pool and map for every instance.
	 */
	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;
	public static int STREAM_SOURCE = AudioManager.STREAM_MUSIC;

	/**
	 * Initiates sound manager
	 * 
	 * @param theContext
	 */
	public void initSounds(Context theContext) {
		// The volume keys of the activity control this stream. The cast needs an Activity context;
		// any other context throws ClassCastException.
		STREAM_SOURCE = AudioManager.STREAM_MUSIC;
		mContext = theContext;
		mSoundPool = new SoundPool(4, STREAM_SOURCE, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		((Activity) theContext).setVolumeControlStream(STREAM_SOURCE);
	}

	/**
	 * Adds sound to the playing queue
	 * 
	 * @param index
	 * @param SoundID
	 */
	public void addSound(int index, int SoundID) {
		// The map holds the pool's sample id under the caller's index. SoundPool loads
		// asynchronously, so an immediate play may be silent.
		mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));
	}

	/**
	 * Adds sound directly from filesystem to the playing queue
	 * 
	 * @param index
	 * @param path
	 */
	public void addSound(int index, String path) {
		mSoundPoolMap.put(index, mSoundPool.load(path, 1));
	}

	/**
	 * Adds sound from user-select directory or from default
	 * 
	 * @param index
	 * @param path
	 * @param id
	 */
	public void addSound(int index, String path, int id) {
		// An empty path falls back to the bundled resource id. A null path is not equal to "", so
		// it takes the file branch.
		if (!"".equals(path)) {
			mSoundPoolMap.put(index, mSoundPool.load(path, 1));
		} else {
			mSoundPoolMap.put(index, mSoundPool.load(mContext, id, 1));
		}
	}

	/**
	 * Plays the sound once, boosted from the stream volume and capped at full volume
	 * 
	 * @param index
	 */
	public void playSound(int index) {
		float streamVolume = mAudioManager.getStreamVolume(STREAM_SOURCE);
		streamVolume = streamVolume
				/ mAudioManager.getStreamMaxVolume(STREAM_SOURCE);
		// For example, 6 of 15 gives 0.4, boosted to 0.6; 10 of 15 gives about 0.67, boosted to
		// 1.0 and capped.
		streamVolume = streamVolume * 1.5f;
		if (streamVolume > 1.0) streamVolume = 1.0f;
		try {
			// An index that was never added gives null, and unboxing it throws; that exception is
			// logged here.
			mSoundPool.play(mSoundPoolMap.get(index), streamVolume,
					streamVolume, 1, 0, 1f);
		} catch (Exception z) {
			Log.e("skhalmiitimer", "Error during media playback!", z);
		}

	}

	/**
	 * Plays looped sound though out the whole time
	 * 
	 * @param index
	 */
	public void playLoopedSound(int index) {
		float streamVolume = mAudioManager.getStreamVolume(STREAM_SOURCE);
		streamVolume = streamVolume
				/ mAudioManager.getStreamMaxVolume(STREAM_SOURCE);
		// Loop -1 repeats until stopped. The looped sound is played without the 1.5 boost.
		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
	}

	/**
	 * Sets the media volume on a given level
	 * 
	 * @param vol
	 */
	public void setVolume(float vol) {

		int maxVol = mAudioManager.getStreamMaxVolume(STREAM_SOURCE);
		// vol is a fraction of the maximum and is truncated. For example, 0.5 of 15 sets level 7.
		int volumePosition = (int) (maxVol * vol);
		mAudioManager.setStreamVolume(STREAM_SOURCE, volumePosition,
				AudioManager.FLAG_SHOW_UI);
	}

}
