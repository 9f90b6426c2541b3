/*
 * A full-window dialog with a translucent black backdrop that tells the static
 * popupDismissedListener about each stop before the normal stop handling runs.
 */
package com.belbelix.avocarrotsdk.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.belbelix.avocarrotsdk.Belbelix;

public class RewardDialog extends Dialog {

    public RewardDialog(Context context, int theme) {
        super(context, theme);
        // "#AA000000" is black at alpha 170 of 255, so the screen behind stays partly visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA000000")));
    }

    protected void onStop() {
        // Runs on every stop, whether the user closed the dialog or the page dismissed it. The
        // listener is used directly, so it must be set first.
        Belbelix.popupDismissedListener.onDismissed(true);
        super.onStop();
    }

}
