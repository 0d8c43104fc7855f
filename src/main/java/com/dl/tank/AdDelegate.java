package com.dl.tank;

import com.chartboost.sdk.ChartboostDelegate;

/**
 * Records whether the game wants an ad now; Chartboost asks it before it shows an interstitial.
 */
class AdDelegate implements ChartboostDelegate {
	final PocketTank tank;
	private boolean adWanted;

	AdDelegate(PocketTank tank) {
		this.tank = tank;
	}

	void onShowAd() {
		adWanted = true;
	}

	void onCloseAd() {
		adWanted = false;
	}

	/**
	 * Chartboost asks this before each interstitial; it stays false until onShowAd and again after
	 * onCloseAd.
	 */
	@Override
	public boolean shouldDisplayInterstitial(String location) {
		return adWanted;
	}
}
