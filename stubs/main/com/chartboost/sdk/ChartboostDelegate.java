// Stand-in for the Chartboost ad SDK's delegate: Chartboost asks it before it shows an interstitial.
package com.chartboost.sdk;

public interface ChartboostDelegate {
	boolean shouldDisplayInterstitial(String location);
}
