/*
 * Drives PayActivity under Robolectric with an UnpaidStore bound as the billing service. openPay
 * asks PayCenter for a purchase, takes the PayActivity intent PocketTank started for a result and
 * brings that screen up. Tests answer the buy flow through receiveResult or set PayActivity's
 * fields directly, then read the outcome from the error dialog, started activities and recorded
 * event types.
 */
package com.dl.tank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.vending.billing.UnpaidStore;
import com.dl.tank.billing.ProductItem;

import java.time.Duration;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
	/**
	 * A new test instance is made per test, so purchases added with addOwned never carry over.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final UnpaidStore store = new UnpaidStore(app);
	private PocketTank tank;

	@Before
	public void startGame() {
		ShadowEventCenter.clear();
		tank = Robolectric.buildActivity(PocketTank.class).setup().get();
	}

	private void giveStore() {
		// Any later bindService, including PaySdk's, receives this store as its binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), store);
	}

	private ActivityController<PayActivity> openPay(String pid) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("pid", pid);
		PayCenter.instance().startIAPay(data);
		// PocketTank must have started PayActivity for a result; that intent, carrying the
		// request, builds the screen under test.
		Intent intent = shadowOf(tank).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(PayActivity.class, intent).setup();
	}

	/** Checks the error dialog, presses its OK and lets the screen close as Android would. */
	private void assertErrorClosesScreen(ActivityController<PayActivity> pay, String error) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().contains(error));
		// The neutral button is the dialog's OK; pressing it makes the activity finish, and the 20
		// ms idle runs any work posted for that.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertTrue(pay.get().isFinishing());
		pay.pause().stop().destroy();
		assertEquals(998, (int) ShadowEventCenter.types.get(ShadowEventCenter.types.size() - 1));
	}

	private static Intent storeAnswer(String sku, String token) {
		// A successful store answer whose JSON holds just productId and purchaseToken, the two
		// fields ProductItem requires, and no signature.
		return new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	@Test
	public void purchaseReachesTheStoreAndItsUnsignedAnswerIsRefused() {
		giveStore();
		ActivityController<PayActivity> pay = openPay("gold");
		ShadowActivity.IntentForResult buy = shadowOf(pay.get()).getNextStartedActivityForResult();
		// The buy flow must run under request code 10001 with the product as sku; that code is
		// what handleActivityResult will claim.
		assertEquals(10001, buy.requestCode);
		assertEquals("gold", buy.intent.getStringExtra("sku"));
		assertTrue(new PurchaseVerifier().checkDeveloperPayload("gold", buy.intent.getStringExtra("developerPayload")));

		// With no valid signature, PaySdk.verify refuses the answer and reports -1003.
		shadowOf(pay.get()).receiveResult(buy.intent, Activity.RESULT_OK, storeAnswer("gold", "t1"));
		assertErrorClosesScreen(pay, "Signature verification failed");
		assertFalse(ShadowEventCenter.types.contains(300));
	}

	@Test
	public void gameClosesThePayScreen() {
		ActivityController<PayActivity> pay = openPay("gold");
		// No store is given, yet closePayActivity still finishes the screen, and 998 must be the
		// first event type recorded.
		PayCenter.instance().closePayActivity();
		assertTrue(pay.get().isFinishing());
		assertEquals(998, (int) ShadowEventCenter.types.get(0));
	}

	@Test
	public void setupWithoutStoreShowsError() {
		ActivityController<PayActivity> pay = openPay("gold");
		// No buy flow starts: a failed bind and a null service both give PaySdk's unavailable
		// message.
		assertNull(shadowOf(pay.get()).getNextStartedActivityForResult());
		assertErrorClosesScreen(pay, "Billing service unavailable");
	}

	@Test
	public void storeCancelShowsError() {
		giveStore();
		ActivityController<PayActivity> pay = openPay("gold");
		ShadowActivity.IntentForResult buy = shadowOf(pay.get()).getNextStartedActivityForResult();
		// RESULT_CANCELED with no data still maps to -1005, since handleActivityResult checks
		// cancel first.
		shadowOf(pay.get()).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
		assertErrorClosesScreen(pay, "User canceled");
	}

	@Test
	public void unsignedOwnedPurchaseIsNotRestored() throws Exception {
		giveStore();
		// The store owns gold unsigned, so queryInventory drops it and no restore event follows.
		store.addOwned("gold", "t0");
		ShadowEventCenter.products = "silver&gold";
		ActivityController<PayActivity> pay = openPay("silver");
		assertEquals("silver", shadowOf(pay.get()).getNextStartedActivityForResult().intent.getStringExtra("sku"));
		assertFalse(ShadowEventCenter.types.contains(300));
	}

	@Test
	public void verifiedPurchaseIsConsumedOrKeptAndReported() throws Exception {
		giveStore();
		PayActivity pay = openPay("gold").get();
		shadowOf(pay).getNextStartedActivityForResult();

		// a controlled product is not consumed; resuming the busy product restores it and pays again
		ShadowEventCenter.controlled.add("gold");
		// Setting the pending purchase directly skips the store answer and its signature check.
		pay.request = new ProductItem("{\"productId\":\"gold\",\"purchaseToken\":\"t1\"}");
		pay.productId = "gold";
		pay.busy = true;
		pay.onPayCancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ShadowEventCenter.last(300).get("restore"));
		// The restore is followed by a fresh buy flow under the same request code.
		assertEquals(10001, shadowOf(pay).getNextStartedActivityForResult().requestCode);

		// any other product is consumed at the store first
		ShadowEventCenter.clear();
		// The store is given t2 so the consume call finds the purchase the request names.
		store.addOwned("silver", "t2");
		pay.request = new ProductItem("{\"productId\":\"silver\",\"purchaseToken\":\"t2\"}");
		pay.onPayCancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("silver", ShadowEventCenter.last(300).get("pid"));
		assertNull(ShadowEventCenter.last(300).get("restore"));
	}

	@Test
	public void developerPayloadMustNameTheProductAndAMultipleOf13() {
		PurchaseVerifier verifier = new PurchaseVerifier();
		// Passes: the product name matches regardless of case, and 1300 is 13 × 100.
		assertTrue(verifier.checkDeveloperPayload("gold", "ab1-GOLD-1300-xyz9"));
		assertFalse(verifier.checkDeveloperPayload("gold", "ab1-silver-1300-xyz9"));
		// 1301 leaves remainder 1 when divided by 13, so it fails.
		assertFalse(verifier.checkDeveloperPayload("gold", "ab1-gold-1301-xyz9"));
		// Dropping the last dash-separated part fails too.
		assertFalse(verifier.checkDeveloperPayload("gold", "ab1-gold-1300"));
	}

	@Test
	public void initStoresARefreshTokenOnlyWhenNoneIsKept() {
		SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
		// With no DL.RT in the "data" preferences, init writes one.
		new PurchaseVerifier().init(app);
		assertTrue(data.contains("DL.RT"));

		data.edit().putString("DL.RT", "kept").commit();
		new PurchaseVerifier().init(app);
		assertEquals("kept", data.getString("DL.RT", null));
	}
}
