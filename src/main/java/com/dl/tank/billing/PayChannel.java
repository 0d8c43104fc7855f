package com.dl.tank.billing;

/**
 * pay answers here for early failures, handleActivityResult for the store's answer.
 */
public interface PayChannel {
	/**
	 * purchase is null when result is a failure.
	 */
	void onPurchaseFinished(ProductInfo result, ProductItem purchase);
}
