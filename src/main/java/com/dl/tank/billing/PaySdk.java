/*
 * Wraps Google Play's in-app billing service. setListener binds the service, and its success must
 * arrive before queryInventory, pay or consume, which use the bound service field directly. pay
 * records a request code and channel; the host activity passes its result to handleActivityResult,
 * which matches and clears them so each purchase is answered once. Every outcome is a ProductInfo
 * holding the store's code, or a negative local code for binder, JSON, intent, cancel or signature
 * failures.
 */
package com.dl.tank.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * In-app billing through Google Play's billing service (API 3, in-app items). The service is a
 * binder call away, so each call answers its listener before it returns. A purchase that the
 * service hands over is kept only when its signature verifies against the public key.
 */
public class PaySdk {
	/**
	 * Billing API version sent with every call; setup checks that the device supports it for
	 * in-app items.
	 */
	private static final int API = 3;
	private static final String INAPP = "inapp";

	private final Context context;
	private final String publicKey;
	private boolean logEnabled;
	private ServiceConnection connection;
	private IInAppBillingService service;
	/**
	 * Request code and channel of the purchase awaiting its result; a second pay before that
	 * result replaces both, so only the latest channel hears back.
	 */
	private int requestCode;
	private PayChannel channel;

	public PaySdk(Context context, String base64PublicKey) {
		this.context = context;
		this.publicKey = base64PublicKey;
	}

	public void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	/**
	 * Binds the billing service; the listener hears whether in-app billing is there.
	 */
	public void setListener(final BillingSetupListener listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null) {
					listener.onSetupFinished(new ProductInfo(3, "Billing service unavailable on device."));
					return;
				}
				try {
					// 0 means supported; any other store code goes to the listener as the failure.
					int response = service.isBillingSupported(API, context.getPackageName(), INAPP);
					listener.onSetupFinished(new ProductInfo(response,
							response == 0 ? "Setup successful." : "In-app billing is not supported."));
				} catch (RemoteException e) {
					listener.onSetupFinished(new ProductInfo(-1001, "RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// If the system reconnects later, onServiceConnected runs again and the listener
				// hears a second setup result.
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onSetupFinished(new ProductInfo(3, "Billing service unavailable on device."));
		}
	}

	public void queryInventory(PayStateHandler handler) {
		ProductSource inventory = new ProductSource();
		ProductInfo result;
		try {
			Bundle owned = service.getPurchases(API, context.getPackageName(), INAPP, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The lists pair by index: signature i signs data i. A purchase that fails verify
				// is dropped and reads as not owned; a JSON error ends the loop, yet the purchases
				// added before it are still handed over.
				for (int i = 0; i < data.size(); ++i) {
					if (verify(data.get(i), signatures.get(i))) {
						ProductItem item = new ProductItem(data.get(i));
						inventory.purchases.put(item.getProductId(), item);
					}
				}
				result = new ProductInfo(0, "Inventory refresh successful.");
			} else {
				result = new ProductInfo(response, "Error refreshing inventory.");
			}
		} catch (RemoteException e) {
			result = new ProductInfo(-1001, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			result = new ProductInfo(-1002, "Error parsing JSON response while refreshing inventory.");
		}
		// The handler gets an inventory even after a failure, where it is empty or partial.
		handler.onInventoryResult(result, inventory);
	}

	/**
	 * Starts the store's buy screen; its answer comes back through handleActivityResult.
	 */
	public void pay(Activity activity, String sku, int requestCode, PayChannel channel, String developerPayload) {
		try {
			Bundle buy = service.getBuyIntent(API, context.getPackageName(), sku, INAPP, developerPayload);
			int response = buy.getInt("RESPONSE_CODE");
			// Nonzero means no buy screen opens, so the channel is answered at once and the
			// pending request code and channel stay unchanged.
			if (response != 0) {
				channel.onPurchaseFinished(new ProductInfo(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			this.requestCode = requestCode;
			this.channel = channel;
			// The result reaches the activity's onActivityResult, which must hand it to
			// handleActivityResult.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			channel.onPurchaseFinished(new ProductInfo(-1004, "Failed to send intent."), null);
		} catch (RemoteException e) {
			channel.onPurchaseFinished(new ProductInfo(-1001, "Remote exception while starting purchase flow."), null);
		}
	}

	/**
	 * Claims only the request code of the pending pay call.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (channel == null || requestCode != this.requestCode) {
			return false;
		}
		PayChannel listener = channel;
		// Cleared before any listener call, so a repeated result is ignored and a listener that
		// starts a new pay keeps its new channel.
		channel = null;
		// No data Intent counts as -1002; data without RESPONSE_CODE counts as 0.
		int response = data == null ? -1002 : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onPurchaseFinished(new ProductInfo(-1005, "User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK || response != 0) {
			// Examples: RESULT_OK with code 7 reports 7; another result code with code 0 reports
			// -1006; no data and not cancelled reports -1002.
			listener.onPurchaseFinished(new ProductInfo(response == 0 ? -1006 : response, "Problem purchasing item."), null);
		} else {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			// The raw string is verified before parsing, so no field is read from unverified data.
			if (!verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				listener.onPurchaseFinished(new ProductInfo(-1003, "Signature verification failed."), null);
				return true;
			}
			try {
				listener.onPurchaseFinished(new ProductInfo(0, "Success."), new ProductItem(json));
			} catch (JSONException e) {
				listener.onPurchaseFinished(new ProductInfo(-1002, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	public void consume(ProductItem item, PayListener listener) {
		ProductInfo result;
		try {
			// The store consumes by purchase token; a refusal keeps the store's own code.
			int response = service.consumePurchase(API, context.getPackageName(), item.getToken());
			result = new ProductInfo(response, (response == 0 ? "Consumed " : "Error consuming ") + item.getProductId());
		} catch (RemoteException e) {
			result = new ProductInfo(-1001, "Remote exception while consuming " + item.getProductId());
		}
		listener.onConsumeFinished(item, result);
	}

	public void release() {
		if (connection != null) {
			context.unbindService(connection);
			connection = null;
		}
		service = null;
	}

	private boolean verify(String data, String signature) {
		try {
			// The key is decoded and rebuilt on each call; a malformed key throws into the catch
			// and every purchase is refused.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			// Signs the UTF-8 bytes of the JSON exactly as the store sent it; any change to the
			// text breaks the match.
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(data.getBytes("UTF-8"));
			if (check.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
		} catch (Exception e) {
			// a malformed key or signature refuses the purchase
		}
		// Only refusals are logged, with the purchase JSON, after setLogEnabled(true); a null data
		// string also throws inside the try and ends here.
		if (logEnabled) {
			Log.w("PaySdk", "Signature refused: " + data);
		}
		return false;
	}
}
