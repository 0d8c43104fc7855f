/*
 * Static logging wrapper that sends verbose and error messages to android.util.Log under one tag,
 * dropping every message while loggingEnabled is false.
 */
package com.dl.tank;

import android.util.Log;

public class TankLog {
	private static final String TAG = "TankAuthTag";
	private static boolean loggingEnabled = true;
	
	public static void logVerbose(String msg) {
		if(loggingEnabled) {
			Log.v(TAG, msg);
		}
	}

	public static void setLoggingEnabled(boolean b) {
		loggingEnabled = b;
	}

	public static void logError(String msg) {
		if(loggingEnabled) {
			Log.e(TAG, msg);
		}
	}
}
