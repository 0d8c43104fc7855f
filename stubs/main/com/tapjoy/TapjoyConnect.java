// Stand-in for the Tapjoy SDK: every connect request succeeds; the instance keeps the notifiers
// that it is given and logs what it is asked. Nothing reaches a server.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {
	private static final TapjoyConnect instance = new TapjoyConnect();
	public TapjoyEarnedPointsNotifier earnedPointsNotifier;
	public TapjoyViewNotifier viewNotifier;
	public TapjoyVideoNotifier videoNotifier;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
		Log.i("Tapjoy", "requestTapjoyConnect " + flags);
		// Answers before returning, unlike the real SDK, which answers after reaching its server.
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		viewNotifier = notifier;
	}

	public void setVideoNotifier(TapjoyVideoNotifier notifier) {
		videoNotifier = notifier;
	}
}
