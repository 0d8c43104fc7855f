/*
 * Handler, bound to the looper of the thread that constructs it, whose what codes drive the end of
 * a payment. 2016 handles a confirmed purchase by broadcasting or consuming it, 2015 clears the
 * request and reports failure, and 2014 releases the billing SDK and finishes the activity.
 */
package com.dl.tank;

import android.os.Handler;
import android.os.Message;

import java.util.Hashtable;

class PayHandler extends Handler {
	final PayActivity activity;

	PayHandler(PayActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2016:
			TankLog.logVerbose("Kakunin Seiko!");
			String productId = activity.request.getProductId();
			// A nonzero isCtrlProduct result takes the broadcast-and-restore path directly, like
			// ConsumeFinishedListener but with a delay argument of 400; other products are handed
			// to consume, whose listener continues the flow.
			if (EventCenter.isCtrlProduct(productId) != 0) {
				boolean restored = false;
				Hashtable<String, String> infos = new Hashtable<String, String>();
				infos.put("pid", productId);
				if (activity.busy && productId.equals(activity.productId)) {
					restored = true;
					infos.put("restore", "1");
					activity.resetState();
				}
				EventCenter.notifyListeners(300, infos);

				if (restored) {
					TankLog.logVerbose("Aratana Hajimari!");
					activity.checkPendingPay();
				} else {
					TankLog.logVerbose("Watashi no Taijou!");
					activity.resetAfterDelay(400);
				}

			} else {
				TankLog.logVerbose("Shohi Kaishi!");
				activity.paySdk.consume(activity.request, activity.productListener);

			}

			TankLog.logVerbose("Finished!!");
			break;

		case 2015:
			TankLog.logVerbose("Shippai!");
			activity.request = null;
			activity.handleError("Failed to verify this purchase.");
			break;

		case 2014:
			if (activity.paySdk != null) {
				// paySdk is nulled after release, so a second 2014 message skips the release and
				// only calls finish.
				activity.paySdk.release();
				activity.paySdk = null;
			}

			activity.finish();
			break;

		}

		super.handleMessage(msg);
	}

}
