/* Stand-in for the Batch SDK (promo codes and unlock offers), which cannot be had here: it answers unpaid. */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

/** Batch's entry points. Session calls do nothing; no offer is ever delivered and every code is refused. */
public final class Batch {

    private Batch() {
    }

    public static void setConfig(Config config) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Unlock {

        private Unlock() {
        }

        /** Kept for the caller's sake: no automatic offer is ever delivered to it. */
        public static void setUnlockListener(BatchUnlockListener listener) {
        }

        /** No code unlocks anything: the listener always hears that the code is invalid. */
        public static void redeemCode(String code, BatchCodeListener listener) {
            listener.onRedeemCodeFailed(code, FailReason.INVALID_CODE, new CodeErrorInfo());
        }
    }
}
