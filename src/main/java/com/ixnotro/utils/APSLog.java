/*
 * Static gate in front of android.util.Log: every method checks the one shared loggingEnabled
 * flag, so setLoggingEnabled(false) silences info, debug and error output alike.
 */
package com.ixnotro.utils;

import android.util.Log;

/** The SDK's Logcat output, on unless an app turns it off. */
public class APSLog {
	private static boolean loggingEnabled = true;

	public static void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	public static void log(String msg) {
		// Untagged messages go out under IConstants.tag.
		logTagged(IConstants.tag, msg);
	}

	public static void logTagged(String tag, String msg) {
		if (loggingEnabled)
			Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (loggingEnabled)
			Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		if (loggingEnabled)
			Log.e(tag, msg);
	}
}
