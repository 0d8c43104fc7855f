/*
 * Parses one purchase's JSON into the product id, order id and token the billing code uses,
 * keeping the unaltered text for getDetails.
 */
package com.dl.tank.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store hands it over, read from its JSON.
 */
public class ProductItem {
	private final String json;
	private final String productId;
	private final String orderId;
	private final String token;

	public ProductItem(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.json = json;
		productId = o.getString("productId");
		// orderId is optional and reads as an empty string when absent; a missing productId or
		// purchaseToken throws JSONException.
		orderId = o.optString("orderId");
		token = o.getString("purchaseToken");
	}

	public String getProductId() {
		return productId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getDetails() {
		return json;
	}
}
