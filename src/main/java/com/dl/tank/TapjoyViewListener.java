/*
 * Ties Tapjoy's view notifier to the game activity it was built with.
 */
package com.dl.tank;

import com.tapjoy.TapjoyViewNotifier;

class TapjoyViewListener implements TapjoyViewNotifier {
	final PocketTank tank;
	TapjoyViewListener(PocketTank tank) {
		this.tank = tank;
	}
}
