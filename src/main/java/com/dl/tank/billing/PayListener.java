/*
 * PaySdk.consume reports the consumed purchase and the store's outcome through it.
 */
package com.dl.tank.billing;

public interface PayListener {
	void onConsumeFinished(ProductItem purchase, ProductInfo result);
}
