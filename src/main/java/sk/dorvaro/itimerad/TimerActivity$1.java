/*
 * Handles every button click on the timer screen by switching on the clicked view's id. Some ids
 * launch other screens through action-string intents, some step one of the shared static training
 * values up or down, some flip a stored preference, and the rest hand off to TimerActivity
 * methods. Each click first puts the shared click animation on the view; after the switch the
 * animation is started and afterButtonClick is called, so an id that matches no case still gets
 * both.
 */
package sk.dorvaro.itimerad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import sk.dorvaro.itimerad.objects.Training;

class TimerActivity$1
implements View.OnClickListener {
	/**
	 * The screen whose static values and methods this handler drives; it is fixed when the
	 * listener is built.
	 */
	final TimerActivity activity;

	TimerActivity$1(TimerActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		v.setAnimation(TimerActivity.clickAnimation);
		switch (v.getId()) {
		case 2131492967: {
			activity.startActivity(new Intent("sk.dorvaro.itimerad.intent.action.about"));
			break;
		}
		case 2131493016: {
			Intent intent = new Intent("sk.dorvaro.itimerad.intent.action.save");
			// Builds a Training from the current static values with id 0 and name "new",
			// serialises it with toString and sends that string as the "training" extra; the
			// result returns to the activity with request code 0.
			Training tempTraining = new Training(0L, "new", TimerActivity.mens_d, TimerActivity.roundsValue, TimerActivity.roundTimeValue, TimerActivity.restTimeValue, TimerActivity.repeatsValue, TimerActivity.sets_d, TimerActivity.setRepeatValue, TimerActivity.setResetValue, TimerActivity.dropSetRepeatValue, TimerActivity.preparationTimeValue, TimerActivity.coolDownTimeValue);
			intent.putExtra("training", tempTraining.toString());
			activity.startActivityForResult(intent, 0);
			break;
		}
		case 2131493048: {
			activity.openMenu();
			break;
		}
		case 2131493064: {
			// Inverts the static TV flag first, so applyTvMode acts on the new value.
			TimerActivity.TV = !TimerActivity.TV;
			activity.applyTvMode();
			break;
		}
		case 2131493065: {
			activity.switchMode();
			break;
		}
		case 2131493104: {
			// Every stepper case keeps its value between 0 and 999: a decrement at 0 or an
			// increment at 999 changes nothing, but refreshValues still runs, e.g. mens_d at 999
			// plus one stays 999 and is redrawn.
			if (TimerActivity.mens_d > 0) {
				--TimerActivity.mens_d;
			}
			activity.refreshValues();
			break;
		}
		case 2131493103: {
			if (TimerActivity.mens_d < 999) {
				++TimerActivity.mens_d;
			}
			activity.refreshValues();
			break;
		}
		case 2131493111: {
			if (TimerActivity.roundTimeValue > 0) {
				--TimerActivity.roundTimeValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493109: {
			if (TimerActivity.roundsValue < 999) {
				++TimerActivity.roundsValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493110: {
			if (TimerActivity.roundsValue > 0) {
				--TimerActivity.roundsValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493113: {
			if (TimerActivity.roundTimeValue < 999) {
				++TimerActivity.roundTimeValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493118: {
			if (TimerActivity.repeatsValue > 0) {
				--TimerActivity.repeatsValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493117: {
			if (TimerActivity.restTimeValue > 0) {
				--TimerActivity.restTimeValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493116: {
			if (TimerActivity.restTimeValue < 999) {
				++TimerActivity.restTimeValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493120: {
			if (TimerActivity.repeatsValue < 999) {
				++TimerActivity.repeatsValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493125: {
			if (TimerActivity.setRepeatValue > 0) {
				--TimerActivity.setRepeatValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493124: {
			if (TimerActivity.sets_d > 0) {
				--TimerActivity.sets_d;
			}
			activity.refreshValues();
			break;
		}
		case 2131493123: {
			if (TimerActivity.sets_d < 999) {
				++TimerActivity.sets_d;
			}
			activity.refreshValues();
			break;
		}
		case 2131493127: {
			if (TimerActivity.setRepeatValue < 999) {
				++TimerActivity.setRepeatValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493132: {
			if (TimerActivity.dropSetRepeatValue > 0) {
				--TimerActivity.dropSetRepeatValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493131: {
			if (TimerActivity.setResetValue > 0) {
				--TimerActivity.setResetValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493130: {
			if (TimerActivity.setResetValue < 999) {
				++TimerActivity.setResetValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493134: {
			if (TimerActivity.dropSetRepeatValue < 999) {
				++TimerActivity.dropSetRepeatValue;
			}
			activity.refreshValues();
			break;
		}
		case 2131493136: {
			activity.showAdjustDialog();
			break;
		}
		case 2131493140: {
			activity.startTraining();
			break;
		}
		case 2131492964: {
			// The load screen reports back with request code 0, the same code the save screen
			// uses.
			activity.startActivityForResult(new Intent("sk.dorvaro.itimerad.intent.action.load"), 0);
			break;
		}
		case 2131493050: {
			activity.startActivity(new Intent("sk.dorvaro.itimerad.intent.action.statsandawards"));
			break;
		}
		// Two different ids open the same preferences screen.
		case 2131493049: 
		case 2131493066: {
			activity.startActivity(new Intent("sk.dorvaro.itimerad.intent.action.preferences"));
			break;
		}
		case 2131493069: {
			// Reads the vibrate setting through Prefs, inverts it and stores the result under
			// "vibrate_enabled" in the "skhalmiitimer" preferences; commit writes synchronously
			// before the click finishes.
			boolean showTV = !Prefs.isVibrateEnabled(activity);
            SharedPreferences prefs = activity.getSharedPreferences("skhalmiitimer", 0);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("vibrate_enabled", showTV);
			ed.commit();
			break;
		}
		case 2131493067: {
			// Same inversion for "sounds_enabled"; as the last case it needs no break.
			boolean sounds = !Prefs.isSoundsEnabled(activity);
            SharedPreferences prefs = activity.getSharedPreferences("skhalmiitimer", 0);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("sounds_enabled", sounds);
			ed.commit();
		}
		}
		v.getAnimation().startNow();
		activity.afterButtonClick();
	}
}
