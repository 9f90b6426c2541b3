/* Stand-in for Fabric (Crashlytics' host), which cannot be had here: it starts no kit and sends nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
