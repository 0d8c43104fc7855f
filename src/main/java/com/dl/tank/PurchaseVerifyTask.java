/*
 * Runnable that checks a purchase with a fresh PurchaseVerifier and reports to PayActivity. A null
 * purchase goes straight to onPaySuccess. Otherwise verifyPurchase, which blocks on network calls
 * inside run, picks the callback: true calls onPayCancel and false calls onPaySuccess.
 */
package com.dl.tank;

import android.content.Context;

import com.dl.tank.billing.ProductItem;

class PurchaseVerifyTask implements Runnable {
	final PayActivity activity;
	private ProductItem purchase;
	private Context context;

	public PurchaseVerifyTask(PayActivity activity, ProductItem item, Context context) {
		this.activity = activity;
		this.purchase = item;
		this.context = context;
	}

	public void run() {
		if (purchase == null) {
			activity.onPaySuccess();
		} else {
			PurchaseVerifier checker;
			checker = new PurchaseVerifier();
			checker.init(context);
			boolean ret = checker.verifyPurchase(purchase.getOrderId(), activity.getPackageName(), purchase.getProductId(),
					purchase.getToken());
			if (ret) {
				activity.onPayCancel();
			} else {
				activity.onPaySuccess();
			}
		}
	}
}
