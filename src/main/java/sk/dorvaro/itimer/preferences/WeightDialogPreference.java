/*
 * Edits body weight and its unit, kilograms or pounds, in a dialog. onBindDialogView shows the
 * stored weight, converted to pounds when the unit preference is not kilos. On the positive
 * button, onClick saves three things: the typed text with a unit suffix, the weight as a float in
 * kilograms and the unit choice. It then recalculates energy expenditure.
 */
package sk.dorvaro.itimer.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.helper.Utils;

public class WeightDialogPreference extends DialogPreference {
	
	private EditText weight;
	private ToggleButton units;
	
	public WeightDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDialogLayoutResource(R.layout.dialog_user_weight);
        setPersistent(true);
    }
	
	public WeightDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.dialog_user_weight);
        setPersistent(true);
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	builder.setTitle(R.string.weight);
    	super.onPrepareDialogBuilder(builder);
    }
	
	@Override
	protected void onBindDialogView(View view) {
		float weightInKilos = Prefs.getUserWeightFloat(getContext());
		boolean isKilos = Prefs.getUnitsIsKilos(getContext());
		// Example: a stored 70 kg shows as 70 × 2.20462, about 154.32, when pounds are selected.
		if (!isKilos) weightInKilos *= 2.20462f;	
		weight = (EditText)view.findViewById(R.id.e_weight);
		weight.setText(""+weightInKilos);
		units = (ToggleButton)view.findViewById(R.id.switch_units);
		units.setChecked(isKilos);
		super.onBindDialogView(view);
	}

	public void onClick (DialogInterface dialog, int which) {
		switch (which) {
		case -1: //ok
			if (!"".equals(weight.getText().toString())) {
				String toParse = weight.getText().toString();
				// A comma as decimal separator is accepted, so "70,5" parses as 70.5.
				toParse = toParse.replace(',', '.');
				// If the text can't be parsed, nothing is saved and no recalculation runs, but the
				// dialog still closes.
				try {
					float value = Float.parseFloat(toParse);
					Context context = getContext();
					// The label keeps the text exactly as typed, comma included; only the float
					// uses the normalised value.
					String stringToWrite = weight.getText().toString();
					if (units.isChecked()) {
						Prefs.setUserWeightString(context,stringToWrite+" kg");
						Prefs.setUserWeightFloat(context,value);
					} else {
						Prefs.setUserWeightString(context,stringToWrite+" lbs");
						// Pounds are converted back to kilograms, so 154 lbs stores 154 / 2.20462,
						// about 69.85.
						Prefs.setUserWeightFloat(context,value/2.20462f);
					}
					Prefs.setUnitsIsKilos(context,units.isChecked());
					Utils.calculateNewEnergyExpenditure(context);
				} catch (Exception ignore) {
					Log.e("skhalmiitimer","unable to parse "+toParse,ignore);
				}
			}
			break;
		default: //NOK
		}
		super.onClick(dialog,which);
	}
}
