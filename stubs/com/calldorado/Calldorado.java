/* Stand-in for the Calldorado caller-ID ad SDK, which cannot be had here: starting it does nothing. */
package com.calldorado;

import android.content.Context;

public final class Calldorado {

    private Calldorado() {
    }

    public static void startCalldorado(Context context) {
    }
}
