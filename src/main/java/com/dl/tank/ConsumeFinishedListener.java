/*
 * Reacts to the billing SDK's consume result for PayActivity. On success it broadcasts event 300
 * carrying the product id, then either checks for further pending payments or schedules a reset;
 * on failure it reports the error.
 */
package com.dl.tank;

import com.dl.tank.billing.PayListener;
import com.dl.tank.billing.ProductInfo;
import com.dl.tank.billing.ProductItem;

import java.util.Hashtable;

class ConsumeFinishedListener implements PayListener {
	final PayActivity activity;
	ConsumeFinishedListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConsumeFinished(ProductItem purchase, ProductInfo result) {
		if (result.isSuccess()) {
			boolean restored = false;
			String curProductId = purchase.getProductId();
			Hashtable<String, String> infos = new Hashtable<String, String>();
			infos.put("pid", curProductId);
			// A restore is when the activity is busy with the owned product that InventoryListener
			// picked, matched by id; the state is reset before the broadcast so listeners see it
			// cleared.
			if (activity.busy && curProductId.equals(activity.productId)) {
				restored = true;
				infos.put("restore", "1");
				activity.resetState();
			}

			EventCenter.notifyListeners(300, infos);

			if (restored) {
				activity.checkPendingPay();
			} else {
				// Without a restore no pending check runs; a reset is scheduled with a delay
				// argument of 2400 instead.
				activity.resetAfterDelay(2400);
			}

		} else {
			activity.handleError("Error while consuming: " + result);
		}
	}
}
