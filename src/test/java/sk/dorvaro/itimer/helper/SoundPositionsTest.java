package sk.dorvaro.itimer.helper;

import android.content.Context;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.database.DBObsolete;
import sk.dorvaro.itimer.objects.Interval;
import sk.dorvaro.itimer.objects.IntervalSound;
import sk.dorvaro.itimer.sounds.SoundManager;

import static org.junit.Assert.assertEquals;

/**
 * Workouts store sounds as positions in sounds_raws/sounds_names: each stored default must play
 * the sound it is meant for.
 */
@RunWith(AppTestRunner.class)
public class SoundPositionsTest {

    @Test
    public void storedDefaultPositionsPlayTheirSounds() {
        Context context = RuntimeEnvironment.getApplication();
        // what each position plays, as ExerciseActivity reads it: a raw sound or the TTS countdown
        TypedArray raws = context.getResources().obtainTypedArray(R.array.sounds_raws);
        String[] sounds = new String[raws.length()];
        for (int p = 0; p < sounds.length; p++) {
            int id = raws.getResourceId(p, -1);
            sounds[p] = id == -1 ? raws.getString(p) : context.getResources().getResourceEntryName(id);
        }
        raws.recycle();
        assertEquals(sounds.length, context.getResources().getStringArray(R.array.sounds_names).length);

        String[] ticks = {"preparation_tick", "tick", "rest_tick", "cooldown_tick"};
        String[] others = {null, "workout_start", Constants.COUNTDOWN_IDENTIFIER, "warning_sirene"};
        String[] defaults = {Constants.PREPARATION_TICK_DEFAULT, Constants.WORKOUT_TICK_DEFAULT, Constants.REST_TICK_DEFAULT,
                Constants.COOLDOWN_TICK_DEFAULT, Constants.START_INTERVAL_DEFAULT, Constants.WARN_START_DEFAULT, Constants.WARN_END_DEFAULT};
        for (int i = 0; i < defaults.length; i++) {
            assertEquals(i < 4 ? ticks[i] : others[i - 3], sounds[Integer.parseInt(defaults[i])]);
        }
        // a workout migrated from the older app's database gets DBObsolete's defaults
        for (Interval interval : DBObsolete.parse(context, "1˚Old˚2˚0˚10˚0˚20˚0˚10˚0˚30˚0˚0").getIntervals()) {
            for (IntervalSound sound : interval.getSounds()) {
                String expected = sound.getType() == 0 ? ticks[interval.getIntervalType()] : others[sound.getType()];
                assertEquals(expected, sounds[Integer.parseInt(sound.getSound())]);
            }
        }
        // the finish sounds are the same sounds in the same order, without the two that only intervals play
        ArrayList<String> finish = new ArrayList<String>();
        for (int id : SoundManager.FINISH_SOUNDS) finish.add(context.getResources().getResourceEntryName(id));
        ArrayList<String> interval = new ArrayList<String>(Arrays.asList(sounds));
        interval.removeAll(Arrays.asList("train_crossing", Constants.COUNTDOWN_IDENTIFIER));
        assertEquals(finish, interval);
    }
}
