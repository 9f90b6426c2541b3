/*
 * Handles taps on the timer setup screen by switching on the tapped view's id. Stepper buttons
 * change the shared static durations and round count on NewTimer, then call updateValues. Other
 * buttons open activities, toggle stored settings or drive the timer. Whichever branch runs, the
 * tap ends by starting the animation attached before the switch and calling NewTimer.saveState, so
 * navigation taps also save state.
 */
package sk.dorvaro.itimerad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import sk.dorvaro.itimerad.objects.Training;

class NewTimer$1 implements android.view.View.OnClickListener {
	
	final NewTimer timer;
	
	NewTimer$1(NewTimer newtimer) {
		timer = newtimer;
	}	
	
	public void onClick(View v) {
		// Attached before the switch so the startNow call after it has an animation for every id,
		// including ids no case matches.
		v.setAnimation(timer.clickAnimation);
		switch (v.getId()) {
			// Seconds step through 0..59 and carry into minutes, capped at 999:59; at the cap the
			// tap changes nothing. Example: 2:59 becomes 3:00.
			case R.id.round_m_plus: {
				if (NewTimer.roundSeconds < 59) {
					NewTimer.roundSeconds++;
				} else if (NewTimer.roundMinutes < 999) {
					NewTimer.roundSeconds = 0;
					NewTimer.roundMinutes++;
				}
				timer.updateValues();
				break;
			}
			case R.id.round_m_minus: {
				// Borrows from minutes when seconds are zero: 3:00 becomes 2:59, while 0:00 stays
				// as it is.
				if (NewTimer.roundSeconds > 0) {
					NewTimer.roundSeconds--;
				} else if (NewTimer.roundMinutes > 0) {
					NewTimer.roundMinutes--;
					NewTimer.roundSeconds = 59;
				}
				timer.updateValues();
				break;
			}
			case R.id.rest_m_plus: {
				if (NewTimer.restSeconds < 59) {
					NewTimer.restSeconds++;
				} else if (NewTimer.restMinutes < 999) {
					NewTimer.restSeconds = 0;
					NewTimer.restMinutes++;
				}
				timer.updateValues();
				break;
			} 
			case R.id.rest_m_minus: {
				if (NewTimer.restSeconds > 0) {
					NewTimer.restSeconds--;
				} else if (NewTimer.restMinutes > 0) {
					NewTimer.restMinutes--;
					NewTimer.restSeconds = 59;
				}
				timer.updateValues();
				break;
			}
			case R.id.repeat_m_plus: {
				if (NewTimer.repeatSeconds < 59) {
					NewTimer.repeatSeconds++;
				} else if (NewTimer.repeatMinutes < 999) {
					NewTimer.repeatSeconds = 0;
					NewTimer.repeatMinutes++;
				}
				timer.updateValues();
				break;
			} 
			case R.id.repeat_m_minus: {
				if (NewTimer.repeatSeconds > 0) {
					NewTimer.repeatSeconds--;
				} else if (NewTimer.repeatMinutes > 0) {
					NewTimer.repeatMinutes--;
					NewTimer.repeatSeconds = 59;
				}
				timer.updateValues();
				break;
			}
			// The cases keyed by raw numeric ids apply the same carry and borrow rules to the end
			// time.
			case 2131493040: {
				if (NewTimer.endSeconds < 59) {
					NewTimer.endSeconds++;
				} else if (NewTimer.endMinutes < 999) {
					NewTimer.endSeconds = 0;
					NewTimer.endMinutes++;
				}
				timer.updateValues();
				break;
			}
			case 2131493038: {
				if (NewTimer.endSeconds > 0) {
					NewTimer.endSeconds--;
				} else if (NewTimer.endMinutes > 0) {
					NewTimer.endMinutes--;
					NewTimer.endSeconds = 59;
				}
				timer.updateValues();
				break;
			}
			case R.id.rounds_plus: {
				// The round count stays within 0..999.
				if (NewTimer.rounds < 999) {
					NewTimer.rounds++;
				}
				timer.updateValues();
				break;
			}
			case R.id.rounds_minus: {
				if (NewTimer.rounds > 0) {
					NewTimer.rounds--;
				}
				timer.updateValues();
				break;
			}
            case R.id.button_statsandawards: {
                timer.startActivity(new Intent("sk.dorvaro.itimerad.intent.action.statsandawards"));
                break;
            }
			case R.id.button_preferences: case R.id.button_title: {
				timer.startActivity(new Intent("sk.dorvaro.itimerad.intent.action.preferences"));
				break;
			}
			case R.id.button_about: {
				timer.startActivity(new Intent("sk.dorvaro.itimerad.intent.action.about"));
				break;
			}
			case R.id.save_training: {
                // Packs the current values into a Training with id 0 and name "new", and sends its
                // string form as the "training" extra.
                Intent i = new Intent("sk.dorvaro.itimerad.intent.action.save");
                i.putExtra("training", new Training(0L, "new", NewTimer.rounds, NewTimer.roundMinutes, NewTimer.roundSeconds, NewTimer.restMinutes, NewTimer.restSeconds, NewTimer.repeatMinutes, NewTimer.repeatSeconds, NewTimer.endMinutes, NewTimer.endSeconds, NewTimer.roundDelta, NewTimer.restDelta).toString());
                // Save and load both use request code 0, so a result from either arrives with the
                // same requestCode.
                timer.startActivityForResult(i, 0);
				break;
			}
			case R.id.load_training: {
				timer.startActivityForResult(new Intent("sk.dorvaro.itimerad.intent.action.load"), 0);
				break;
			}
			case R.id.votes_enabled: {
				// Flips the flag first so that updateVotes shows the new value.
				NewTimer.votesEnabled = !NewTimer.votesEnabled;
				timer.updateVotes();
				break;
			}
			case R.id.reset: {
				timer.resetTimer();
				break;
			}
			case R.id.timer_start: {
				timer.startTimer();
				break;
			}
			case R.id.timer_stop: {
				timer.stopTimer();
				break;
			}
			case R.id.sounds_enabled: {
				// Inverts the value Prefs reports and writes it to "sounds_enabled"; commit writes
				// synchronously, before the tap returns.
				boolean b = !Prefs.isSoundsEnabled(timer);
				SharedPreferences.Editor editor = timer.getSharedPreferences("skhalmiitimer", Context.MODE_PRIVATE).edit();
				editor.putBoolean("sounds_enabled", b);
				editor.commit();
				break;
			}
			case R.id.vibrate_enabled: {
				boolean b = !Prefs.isVibrateEnabled(timer);
				SharedPreferences.Editor editor = timer.getSharedPreferences("skhalmiitimer", Context.MODE_PRIVATE).edit();
				editor.putBoolean("vibrate_enabled", b);
				editor.commit();
				break;
			}
			case R.id.a4a_link: {
				// Tries the pro URL first; if starting the activity throws, the same intent is
				// reused with the free URL.
				Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(timer.getString(R.string.a4a_pro_url)));
				try {
				    timer.startActivity(viewIntent);
				} catch(Exception e) {
					viewIntent.setData(Uri.parse(timer.getString(R.string.a4a_free_url)));
					timer.startActivity(viewIntent);
				}
			}
			default: {}
		}
		v.getAnimation().startNow();
		NewTimer.saveState(timer);
	}

}
