/*
 * Handles billing setup completion. On success it sets PayActivity.paused and starts an inventory
 * query reported to stateListener. Setup failure, or an IllegalStateException from queryInventory,
 * goes to handleError.
 */
package com.dl.tank;

import com.dl.tank.billing.BillingSetupListener;
import com.dl.tank.billing.ProductInfo;

class SetupFinishedListener implements BillingSetupListener {
	final PayActivity activity;
	SetupFinishedListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(ProductInfo result) {
		if (!result.isSuccess()) {
			activity.handleError("Problem setting up in-app billing: " + result);
		} else {
			activity.paused = true;
			try {
				activity.paySdk.queryInventory(activity.stateListener);
			} catch (IllegalStateException err) {
				activity.handleError("Purchase preparation failed, please wait for previous purchase action to complete, and try later.");
			}
		}
	}
}
