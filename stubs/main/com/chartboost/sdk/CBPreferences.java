// Stand-in for the Chartboost ad SDK's preferences: logs what it is asked.
package com.chartboost.sdk;

import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

public class CBPreferences {
	private static final CBPreferences instance = new CBPreferences();

	public static CBPreferences getInstance() {
		return instance;
	}

	public void setImpressionsUseActivities(boolean useActivities) {
		Log.i("Chartboost", "setImpressionsUseActivities(" + useActivities + ")");
	}

	public void setLoggingLevel(CBLogging.Level level) {
		Log.i("Chartboost", "setLoggingLevel(" + level + ")");
	}
}
