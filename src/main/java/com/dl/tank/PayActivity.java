/*
 * Hosts the in-app purchase flow around a PaySdk instance, which is created in onCreate and
 * released in onDestroy or after an error. PayCenter holds a reference to this activity for its
 * lifetime. startPay builds a random order id and hands the purchase to the SDK together with
 * callback objects created in onCreate. Outcomes are posted as numbered messages to a PayHandler,
 * while busy and productId track the purchase in progress.
 */
package com.dl.tank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dl.tank.billing.PayChannel;
import com.dl.tank.billing.PayListener;
import com.dl.tank.billing.PaySdk;
import com.dl.tank.billing.PayStateHandler;
import com.dl.tank.billing.ProductInfo;
import com.dl.tank.billing.ProductSource;
import com.dl.tank.billing.ProductItem;

import java.util.Hashtable;
import java.util.Random;

public class PayActivity extends Activity {

    protected PaySdk paySdk;
    protected PayChannel channel;
    boolean paused;

    // XOR-encoded public key, decoded by decodeKey(); fill in the encoded bytes before building
    private final byte[] encodedKey = new byte[392];

    protected String productId;
    protected PayStateHandler stateListener;
    protected PayListener productListener;
    ProductItem request;

    /**
     * Cleared together with productId by resetState and whenever startProductPay cannot consume a
     * purchase.
     */
    protected boolean busy = false;
    private Handler handler;

    public PayActivity() {
    	// Created in the constructor, so it exists before onCreate and before any of the methods
    	// below post messages to it.
    	handler = new PayHandler(this);
    }
    
    /**
     * Draws len characters uniformly from 62 letters and digits; a len of zero or less gives an
     * empty string.
     */
    private String randomString(int len) {
        if (len <= 0) {
            return "";
        }
        StringBuffer str = new StringBuffer(len);
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random rand = new Random();
        for (int i = 0; i < len; ++i) {
            int index = rand.nextInt(base.length());
            str.append(base.charAt(index));
        }
        return str.toString();
    }

    /**
     * Releases the SDK at once but posts message 2014 only after delay milliseconds, so startPay
     * returns false in the gap.
     */
    void resetAfterDelay(long delay) {
        if (paySdk != null) {
            paySdk.release();
            paySdk = null;
        }
        handler.sendEmptyMessageDelayed(2014, delay);
    }
    /**
     * Starts a new thread for each call, so PurchaseVerifyTask runs off the caller's thread; info
     * is not handed to the task.
     */
    void runRequest(final ProductItem item, final ProductInfo info) {
        (new Thread(new PurchaseVerifyTask(this,item,this))).start();
    }
    /**
     * Shows the error, then releases the SDK and schedules the reset message three seconds later.
     */
    final void handleError(final String errorString) {
        showMessage("Error: " + errorString);
        resetAfterDelay(3000);
    }

    /**
     * XORs encodedKey with a two-byte key computed at runtime and builds a String with the
     * platform default charset; the result is what onCreate passes to PaySdk.
     */
    private String decodeKey() {
    	// XOR key placeholder, each byte decremented before use
    	byte[] k = new byte[]{1, 1};
    	k[0]--;
    	k[1]--;
        byte[] decrypted = Helper.xorEndecode(encodedKey, k);
        return new String(decrypted);
    }

	// Order id: random prefix, product id, random multiple of 13, random suffix
	private String buildOrderId(String productId) {
		String order;
		Random rand = new Random();
		// Example: a prefix of 3 to 5 chars, a suffix of 4 to 7 chars and a middle value from
		// 100*13=1300 to 199*13=2587 give a shape like aB3-coins-1495-xYz12q7.
		String uid = randomString(rand.nextInt(3) + 3);
		String suffix = randomString(rand.nextInt(4) + 4);
		order = String.format(
				"%s-%s-%d-%s",
				uid,
				productId,
				((100 + rand.nextInt(100))*13),
				suffix);
		return order;
	}

    /**
     * Success and cancel are reported as messages, so the follow-up runs when PayHandler processes
     * them rather than on the caller's stack.
     */
    final void onPaySuccess() {
        handler.sendEmptyMessage(2015);
    }

    final void onPayCancel() {
        handler.sendEmptyMessage(2016);
    }

    protected void resetState() {
        productId = null;
        busy = false;
    }

    /**
     * Consumes a purchase only when the native check returns 0 for productId and the source holds
     * a purchase for it; otherwise it clears the in-progress state.
     */
    protected void startProductPay(ProductSource productSource) {
        boolean ok = false;
        if (EventCenter.isCtrlProduct(productId) == 0) {
                ProductItem item = productSource.getPurchase(productId);
                if (item != null) {
                    ok = true;
                    paySdk.consume(item, productListener);
                }
        }
        if (!ok) {
            productId = null;
            busy = false;
        }
    }

    protected void showMessage(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", new DialogDismissListener(this));
        bld.create().show();
    }
	
	/**
	 * Returns false without doing anything until onCreate has created paySdk, or after
	 * onDestroy has released it.
	 */
	public boolean startPay(String productId, int requestCode) {
        boolean ok = false;
		if (paySdk != null) {
			ok = true;
			// A new random order id is generated on every call, including retries of the same
			// product.
			String orderId = buildOrderId(productId);
			paySdk.pay(this, productId, requestCode, channel, orderId);
		}
		return ok;
	}

    /**
     * Resumes a purchase recorded under "pid" in PayCenter's data with request code 10001. Returns
     * true once startPay has been called, even if startPay returned false because paySdk is null.
     */
    protected boolean checkPendingPay(){
        Hashtable data = PayCenter.instance().getData();
        if(data == null) return false;
        String pid = (String)data.get("pid");
        if(pid == null) return false;

        startPay(pid, 10001);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that the SDK claims are not passed to super. When paySdk is null, the result
        // is dropped entirely.
        if (paySdk != null && paySdk.handleActivityResult(requestCode, resultCode, data) == false) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // Gives PayCenter this activity first; onDestroy clears it again before the SDK is
        // released.
        PayCenter.instance().setPayActivity(this);
        final String base64key = decodeKey();
        paySdk = new PaySdk(this, base64key);
        paySdk.setLogEnabled(true);
        stateListener = new InventoryListener(this);
        channel = new PurchaseFinishedListener(this);
        productListener =  new ConsumeFinishedListener(this);
        busy = false;
        productId = null;
        // The setup listener is attached last, after every field it might reach has been assigned.
        paySdk.setListener(new SetupFinishedListener(this));
    }

    @Override
    protected void onDestroy() {
        // Clears PayCenter's reference first so nothing reaches a destroyed activity, then
        // releases the SDK and notifies native listeners with type 998 and no parameters.
        PayCenter.instance().setPayActivity(null);
        if (paySdk != null) {
            paySdk.release();
            paySdk = null;
        }
        EventCenter.notifyListeners(998,null);
        super.onDestroy();
    }
}
