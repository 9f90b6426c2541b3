/*
 * Reads all stats, awards, trainings and extended trainings from the database, packs each kind
 * into one string extra of a result intent, and finishes at once with RESULT_OK. It runs in
 * onStart, so the screen is only shown briefly. Each list is serialized with its items' toString.
 * Stats, awards and trainings are each followed by a separator character, and extendeds by a
 * newline. An extra is only added when its list produced any text, so an empty list leaves its key
 * absent.
 */
package sk.dorvaro.itimer.old;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.database.DB;
import sk.dorvaro.itimer.old.helper.Award;
import sk.dorvaro.itimer.old.objects.Extended;
import sk.dorvaro.itimer.old.objects.Stat;
import sk.dorvaro.itimer.old.objects.Training;

/**
 * Export into the next version of the app 
 */
public class ExportToNewTimerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_activity_export);
    }

    @Override
    protected void onStart() {
    	super.onStart();
        Intent resultIntent = new Intent();
        // A fixed int sent with every export, alongside the data extras.
        resultIntent.putExtra("constant", 110000);
        // convert stats to a single string
        List<Stat> stats = DB.getStats(this, -1L, -1L);
        StringBuffer statsBuffer = new StringBuffer();
        for (Stat stat : stats) {
			statsBuffer.append(stat.toString())
					   .append("\u02d9");        	
		}
        if (statsBuffer.length()>0) {
        	resultIntent.putExtra("stats", statsBuffer.toString());        	
        }
        // convert awards to a single string
        List<Award> awards = DB.getAwards(this, -1L, -1L);
        StringBuffer awardsBuffer = new StringBuffer();
        for (Award award : awards) {
			awardsBuffer.append(award.toString())
					   .append("\u02d9");        	
		}
        if (awardsBuffer.length()>0) {
        	resultIntent.putExtra("awards", awardsBuffer.toString());        	
        }
        // convert trainings to a single string
        List<Training> trainings = DB.getTrainings(this);
        StringBuffer trainingsBuffer = new StringBuffer();
        for (Training training : trainings) {
			trainingsBuffer.append(training.toString())
					   .append("\u02d9");        	
		}
        if (trainingsBuffer.length()>0) {
        	resultIntent.putExtra("trainings", trainingsBuffer.toString());        	
        }     
        // convert extendeds to a single string
        List<Extended> extendeds = DB.getExtendeds(this);
        StringBuffer extendedsBuffer = new StringBuffer();
        for (Extended extended : extendeds) {
			extendedsBuffer.append(extended.toString())
					   .append('\n');        	
		}
        if (extendedsBuffer.length()>0) {
        	resultIntent.putExtra("extendeds", extendedsBuffer.toString());        	
        }
        // Calling finish from onStart means the result is delivered without any user input.
        setResult(Activity.RESULT_OK, resultIntent);	
        finish();
    }
}
