// Stand-in for the AppsFlyer tracking SDK: logs what it is asked; nothing is sent.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	public static void setAppsFlyerKey(String key) {
		// The key is ignored; the real SDK keeps it.
		Log.i("AppsFlyer", "setAppsFlyerKey");
	}

	public static void setCurrencyCode(String code) {
		Log.i("AppsFlyer", "setCurrencyCode " + code);
	}

	public static void sendTracking(Context context) {
		Log.i("AppsFlyer", "sendTracking " + context.getPackageName());
	}
}
