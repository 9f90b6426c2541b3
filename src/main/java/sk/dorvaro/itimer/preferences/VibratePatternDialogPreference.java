/*
 * Edits, in a dialog with one text field, a vibration pattern saved under this preference's key.
 * onBindDialogView loads the current pattern from Prefs into the field. onClick writes the field
 * back only when the positive button is pressed.
 */
package sk.dorvaro.itimer.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.helper.Prefs;

public class VibratePatternDialogPreference extends DialogPreference {
	
    private Context c;
	private EditText pattern;

	public VibratePatternDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	c = context;
        setDialogLayoutResource(R.layout.dialog_vibrate);
        setPersistent(true);
    }
	
    public VibratePatternDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = context;
        setDialogLayoutResource(R.layout.dialog_vibrate);
        setPersistent(true);
    }
    
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	builder.setTitle(R.string.title_pattern);
    	super.onPrepareDialogBuilder(builder);
    }

	@Override
	protected void onBindDialogView(View view) {

		pattern = (EditText)view.findViewById(R.id.e_pattern);
        pattern.setText(Prefs.getPattern(c,getKey()));		
		super.onBindDialogView(view);
	}

	public void onClick (DialogInterface dialog, int which) {
		switch (which) {
		// -1 is the value of DialogInterface.BUTTON_POSITIVE; any other button saves nothing.
		case -1: //ok
			// An empty field is skipped, so the stored pattern is kept rather than cleared.
			if (!"".equals(pattern.getText().toString())) {
				Prefs.setPattern(c, getKey(), pattern.getText().toString());
			}
			break;
		default: //NOK
		}
		super.onClick(dialog,which);
	}
}
