/*
 * Implements Tapjoy's earned-points notifier for PocketTank, holding the tank passed at
 * construction.
 */
package com.dl.tank;

import com.tapjoy.TapjoyEarnedPointsNotifier;

class TapjoyPointsListener implements TapjoyEarnedPointsNotifier {
	final PocketTank tank;
	TapjoyPointsListener(PocketTank tank) {
		this.tank = tank;
	}

	public void earnedTapPoints(int earnedPoints) {
		// earned points are ignored
	}
}
