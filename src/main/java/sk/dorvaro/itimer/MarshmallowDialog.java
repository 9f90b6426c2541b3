/*
 * Plain Dialog subclass whose constructor only passes the context on.
 */
package sk.dorvaro.itimer;

import android.app.Dialog;
import android.content.Context;

public class MarshmallowDialog extends Dialog {
    public MarshmallowDialog(Context context) {
        super(context);
    }
}
