/*
 * PaySdk.setListener reports through it whether billing is usable on the device.
 */
package com.dl.tank.billing;

public interface BillingSetupListener {
	void onSetupFinished(ProductInfo result);
}
