/*
 * Hosts the game on top of the Cocos2d-x activity, whose native library is loaded when the class
 * loads. onCreate must run first: it publishes this activity as the static context and to
 * PayCenter, which later static calls rely on. It then makes the com.d.a.a.a_2 setup calls, starts
 * AppsFlyer tracking, the Tapjoy connection and Chartboost. The lifecycle overrides pass each
 * event on to those libraries, and showAd and hideAd relay ad requests to the AdDelegate created
 * in onCreate. Energy reminders are built as notifications and posted later through a handler on
 * the main looper, with at most one post pending at a time.
 */
package com.dl.tank;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.CBPreferences;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging.Level;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

import java.util.Hashtable;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PocketTank extends Cocos2dxActivity implements TapjoyNotifier {
	
	// XOR-encoded AppsFlyer key
	private final byte[] appsFlyerKey = {
	};
	// XOR-encoded Tapjoy app id
	private final byte[] tapjoyAppId = {
	};
	// XOR-encoded Tapjoy secret key
	private final byte[] tapjoySecret = {
	};
	
	/**
	 * Static so PayCenter.showAd, closeAd and the event calls can reach the activity without an
	 * instance; it is set in onCreate.
	 */
	public static Context context;
	private Chartboost chartboost;
	private AdDelegate delegate;
	/**
	 * Bound to the main looper so delayed reminder posts run on the UI thread; schedule and cancel
	 * share it, so either one can drop a pending post.
	 */
	private final Handler remindHandler = new Handler(Looper.getMainLooper());
	
	static {
		// Loaded once when the class is initialized, before any activity method can call into
		// native code.
		System.loadLibrary("cocos2dcpp");
	}
	
	private String decodeAppsFlyerKey() {
		byte[] xorKey = new byte[] { 1, 1 };
		for (int i = 0; i < xorKey.length; i++) {
			--xorKey[i];
		}
		byte[] key = Helper.xorEndecode(appsFlyerKey, xorKey);
		return new String(key);
	}
	
	private String decodeTapjoyAppId() {
		byte[] xorKey = new byte[] { 1, 1 };
		for (int i = 0; i < xorKey.length; i++) {
			--xorKey[i];
		}
		byte[] appId = Helper.xorEndecode(tapjoyAppId, xorKey);
		return new String(appId);
	}
	
	private String decodeTapjoySecret() {
		byte[] xorKey = new byte[] { 1, 1 };
		for (int i = 0; i < xorKey.length; i++) {
			--xorKey[i];
		}
		byte[] secret = Helper.xorEndecode(tapjoySecret, xorKey);
		return new String(secret);
	}
	
	protected void onTapjoyConnectFail() {
		Log.i("--XTank", "onConnectFail from tapjoy");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published before the setup calls, so PayCenter and the static helpers have an activity
		// from here on.
		context = this;
		TankLog.setLoggingEnabled(false);
		PayCenter.instance().setBwActivity(this);
		
		com.d.a.a.a_2.a(false);
		com.d.a.a.a_2.d(this);
		com.d.a.a.a_2.c(this);
		
		AppsFlyerLib.setAppsFlyerKey(decodeAppsFlyerKey());
		AppsFlyerLib.setCurrencyCode("USD");
		AppsFlyerLib.sendTracking(getApplicationContext());
		
		Hashtable<String, String> flags = new Hashtable<String, String>();
		flags.put("enable_logging", "false");
							
		// The listener is given this activity; the flags turn off the library's logging.
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), decodeTapjoyAppId(), decodeTapjoySecret(), flags, 
				new TapjoyConnectListener(this));
		
		chartboost = Chartboost.sharedChartboost();
		delegate = new AdDelegate(this);
		CBPreferences.getInstance().setImpressionsUseActivities(true);
		CBPreferences.getInstance().setLoggingLevel(Level.ALL);	
		chartboost.onCreate(this,
				"YOUR_CHARTBOOST_APP_ID",
				"YOUR_CHARTBOOST_APP_SIGNATURE",
				delegate);
	}

	@Override
	public void onResume() {
		TankLog.logVerbose("onResume");
		super.onResume();
		com.d.a.a.a_2.b(this);
	}
	
	@Override
	public void onPause() {
		TankLog.logVerbose("onPause");
		super.onPause();
		com.d.a.a.a_2.a(this);
	}

	@Override
	protected void onStop() {
		TankLog.logVerbose("onStop");
		super.onStop();
		chartboost.onStop(this);
	}

	@Override
	protected void onStart() {
		TankLog.logVerbose("onStart");
		super.onStart();
		chartboost.onStart(this);
		// Caches the interstitial under the same location name that showAd checks, so an ad can be
		// ready when it is requested.
		chartboost.cacheInterstitial("Pocket tank");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		chartboost.onDestroy(this);
	}

	protected void setUpTapjoyNotifiers() {
	    // Reads the shared connect instance, so this should run only after requestTapjoyConnect in
	    // onCreate.
	    TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyPointsListener(this));
	    TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewListener(this));
	    TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(new TapjoyVideoListener(this));
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
	}
	
	@Override
	public void getUpdatePointsFailed(String error) {
	}
	
	@Override
	public void onBackPressed() {
		TankLog.logVerbose("onBackPressed");
		// Chartboost returns true when it consumes the back press; only otherwise does the
		// activity handle it.
		if (!chartboost.onBackPressed()) {
			super.onBackPressed();
		}
	}

	public void showAd() {
		TankLog.logVerbose("Invoke showAd.");
		if (delegate != null) {
			// The delegate is told first; the interstitial is shown only if one is cached under
			// the location cached in onStart, otherwise only the delegate call happens.
			delegate.onShowAd();
			if (chartboost.hasCachedInterstitial("Pocket tank")) {
				chartboost.showInterstitial("Pocket tank");
			}
		}
	}
	
	public void hideAd() {
		if (delegate != null) {
			delegate.onCloseAd();
		}
	}
	
	public void scheduleEnergyNotification(double intervalTime) {
		String[] advence = new String[] {
			"Commander. Our energy is restored! Your order please.", 
			"Commander. Energy recharge completed!",
			"Commander. We have enough energy for next battle now!",
		};
		final int energyNotification = 141105;

		NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if (mgr != null) {
			// nextInt() can be negative, and so can its remainder: -7 % 3 is -1, which the check
			// below turns into 0, while 8 % 3 gives 2, which is used as is.
			int rndIdx = new Random().nextInt() % advence.length;
			if (rndIdx < 0) {
				rndIdx = 0;
			} else if (rndIdx > advence.length - 1) {
				rndIdx = advence.length - 1;
			}
			Notification notification = new Notification(R.drawable.icon, advence[rndIdx],
					System.currentTimeMillis() + (long)(intervalTime * 1000));
			notification.defaults = Notification.DEFAULT_SOUND;
			// Auto-cancel removes the notice once it is tapped; alert-once keeps an update from
			// sounding again.
			notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
			notification.number = 1;
			Intent intent = new Intent(this, PocketTank.class);
			// Tapping the notice reopens this activity.
			PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
			notification.setLatestEventInfo(this.getApplicationContext(), "Good News", advence[rndIdx], contentIntent);
			notification.contentIntent = contentIntent;
			// Posted once the interval has passed; a new schedule replaces a pending one.
			remindHandler.removeCallbacksAndMessages(null);
			remindHandler.postDelayed(new Runnable() {
				public void run() {
					mgr.notify(energyNotification, notification);
				}
			}, (long)(intervalTime * 1000));
		}
	}
	
	public void cancelEnergyNotification() {
		// Must match the id used in scheduleEnergyNotification, or cancel will not remove that
		// notice.
		final int energyNotification = 141105;

		NotificationManager mgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if (mgr != null) {
			// Drops a reminder still waiting in the handler as well as one already shown.
			remindHandler.removeCallbacksAndMessages(null);
			mgr.cancel(energyNotification);
		}
	}
}
