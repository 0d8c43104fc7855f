package com.dl.tank.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases whose signatures verified, by product id.
 */
public class ProductSource {
	/**
	 * Keyed by product id; a later purchase with the same id replaces the earlier.
	 */
	final Map<String, ProductItem> purchases = new HashMap<String, ProductItem>();

	public boolean hasPurchase(String productId) {
		return purchases.containsKey(productId);
	}

	public ProductItem getPurchase(String productId) {
		return purchases.get(productId);
	}
}
