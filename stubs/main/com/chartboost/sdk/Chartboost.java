// Stand-in for the Chartboost ad SDK: caches an interstitial per location, shows a cached one
// when the delegate agrees, and a back press dismisses the one showing. No ad is fetched or drawn.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static final Chartboost instance = new Chartboost();
	private final Set<String> cached = new HashSet<String>();
	private ChartboostDelegate delegate;
	private String showing;

	public static Chartboost sharedChartboost() {
		return instance;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		Log.i("Chartboost", "onCreate " + appId);
		this.delegate = delegate;
		showing = null;
	}

	public void onStart(Activity activity) {
		Log.i("Chartboost", "onStart");
	}

	public void onStop(Activity activity) {
		Log.i("Chartboost", "onStop");
	}

	public void onDestroy(Activity activity) {
		Log.i("Chartboost", "onDestroy");
	}

	public void cacheInterstitial(String location) {
		Log.i("Chartboost", "cacheInterstitial " + location);
		cached.add(location);
	}

	public boolean hasCachedInterstitial(String location) {
		return cached.contains(location);
	}

	public void showInterstitial(String location) {
		if (cached.contains(location) && delegate.shouldDisplayInterstitial(location)) {
			Log.i("Chartboost", "showInterstitial " + location);
			cached.remove(location);
			showing = location;
		}
	}

	public boolean onBackPressed() {
		if (showing == null) {
			return false;
		}
		Log.i("Chartboost", "dismissed " + showing);
		showing = null;
		return true;
	}
}
