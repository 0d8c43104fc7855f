/*
 * Ties Tapjoy's video notifier to the game activity it was built with.
 */
package com.dl.tank;

import com.tapjoy.TapjoyVideoNotifier;

class TapjoyVideoListener implements TapjoyVideoNotifier {
	final PocketTank tank;
	TapjoyVideoListener(PocketTank tank) {
		this.tank = tank;
	}
}
