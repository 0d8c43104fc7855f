/*
 * Handles the inventory query result. It scans the '&'-joined product ids from EventCenter and
 * starts replaying the first one the inventory already owns, marking PayActivity busy with that
 * id. When nothing was started, it checks for pending payments and otherwise schedules a reset; a
 * failed query goes to handleError.
 */
package com.dl.tank;

import com.dl.tank.billing.ProductInfo;
import com.dl.tank.billing.ProductSource;

class InventoryListener implements com.dl.tank.billing.PayStateHandler {
	final PayActivity activity;
	InventoryListener(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInventoryResult(ProductInfo result, ProductSource inventory) {
		if (!result.isFailure()) {
			String productList = EventCenter.getProducts();
	        if (productList != null && productList.length() > 0) {
	        	// For example "a&b" splits into a and b; the break means only the first owned
	        	// product is handled.
	        	String products[] = productList.split("&");
	            for (String productId : products) {
	            	if (inventory.hasPurchase(productId)) {
	            		TankLog.logVerbose("ped:" + inventory.getPurchase(productId).getDetails());
	            		activity.productId = productId;
	            		activity.busy = true;
	            		activity.startProductPay(inventory);
	            		break;
	            	}

	            }
	        }

	        // busy is read after the loop, so a product started above skips the pending-payment
	        // check and the reset.
	        if (!activity.busy) {
        		boolean restored = activity.checkPendingPay();
				if (!restored) {
					activity.resetAfterDelay(1200);
				}
	        }

		} else {
			activity.handleError("Failed to query inventory: " + result);
		}
	}
}
