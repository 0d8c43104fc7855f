/*
 * Forwards Tapjoy connection callbacks to PocketTank: failure calls onTapjoyConnectFail, and
 * success sets up the Tapjoy notifiers.
 */
package com.dl.tank;

import com.tapjoy.TapjoyConnectNotifier;

class TapjoyConnectListener implements TapjoyConnectNotifier {
	final PocketTank tank;
	TapjoyConnectListener(PocketTank tank) {
		this.tank = tank;
	}

	public void connectFail() {
		tank.onTapjoyConnectFail();
	}

	public void connectSuccess() {
		tank.setUpTapjoyNotifiers();
	}
}
