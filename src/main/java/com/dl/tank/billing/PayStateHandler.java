/*
 * PaySdk.queryInventory hands its outcome and the verified owned purchases here.
 */
package com.dl.tank.billing;

public interface PayStateHandler {
	void onInventoryResult(ProductInfo result, ProductSource inventory);
}
