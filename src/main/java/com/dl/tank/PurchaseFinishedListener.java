/*
 * Handles the purchase flow result. A non-failure result, even with a null purchase, is stored as
 * PayActivity's current request and passed to runRequest; a failure goes to handleError.
 */
package com.dl.tank;

import com.dl.tank.billing.PayChannel;
import com.dl.tank.billing.ProductInfo;
import com.dl.tank.billing.ProductItem;

class PurchaseFinishedListener implements PayChannel {
	final PayActivity activity;

	PurchaseFinishedListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseFinished(ProductInfo result, ProductItem purchase) {
		if (!result.isFailure()) {
			if (purchase != null) {
				TankLog.logVerbose("fin: " + purchase.getDetails());
			}

			// request is set before runRequest because later steps, such as PayHandler's 2016
			// case, read the purchase from it.
			activity.request = purchase;
			activity.runRequest(purchase, result);
		} else {
			activity.handleError("Error purchasing: " + result);
		}

	}
}
