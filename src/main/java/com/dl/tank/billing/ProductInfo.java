package com.dl.tank.billing;

/**
 * The outcome of a billing call: the store's response code (0 is success) or one of PaySdk's
 * own negative codes, with a message for the error dialogs.
 */
public class ProductInfo {
	private final int response;
	private final String message;

	public ProductInfo(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/**
	 * Only 0 counts as success; PaySdk's negative codes and all others are failures.
	 */
	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (response: " + response + ")";
	}
}
