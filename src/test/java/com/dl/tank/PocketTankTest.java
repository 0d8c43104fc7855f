/*
 * Checks PocketTank's start-up and shutdown wiring and its ad and back-button handling under
 * Robolectric, reading results from the library singletons the activity configures and from logs.
 * logged joins a tag's messages so a whole call sequence is compared in one assertion;
 * GameCallsTest reuses it.
 */
package com.dl.tank;

import com.chartboost.sdk.Chartboost;
import com.tapjoy.TapjoyConnect;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PocketTankTest {
	/** The messages logged under tag, each followed by ';'. */
	static String logged(String tag) {
		// Gives an empty string when nothing was logged under the tag.
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			calls.append(item.msg).append(';');
		}
		return calls.toString();
	}

	@Test
	public void startRegistersAndStartsTheServices() {
		ActivityController<PocketTank> controller = Robolectric.buildActivity(PocketTank.class).setup();
		PocketTank tank = controller.get();
		assertSame(tank, PocketTank.context);
		assertSame(tank, PayCenter.instance().getBwActivity());
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		// Setup must register the game's own listener for each Tapjoy notifier.
		assertTrue(tapjoy.earnedPointsNotifier instanceof TapjoyPointsListener);
		assertTrue(tapjoy.viewNotifier instanceof TapjoyViewListener);
		assertTrue(tapjoy.videoNotifier instanceof TapjoyVideoListener);
		assertTrue(Chartboost.sharedChartboost().hasCachedInterstitial("Pocket tank"));
		new TapjoyConnectListener(tank).connectFail();
		assertEquals("onConnectFail from tapjoy", ShadowLog.getLogsForTag("--XTank").get(0).msg);
		controller.pause().stop().destroy();
		// The a_2 calls made from setup through destroy; the compared string also fixes their
		// order.
		assertEquals("a(false);d(context);c(context);b(context);a(context);", logged("a_2"));
		List<ShadowLog.LogItem> chartboost = ShadowLog.getLogsForTag("Chartboost");
		// Chartboost must get onStop then onDestroy as its last two calls.
		assertEquals("onStop", chartboost.get(chartboost.size() - 2).msg);
		assertEquals("onDestroy", chartboost.get(chartboost.size() - 1).msg);
	}

	@Test
	public void adShowsOnlyWhenTheGameAsksAndBackClosesItFirst() {
		PocketTank tank = Robolectric.buildActivity(PocketTank.class).setup().get();
		// After closeAd, a show request leaves the cached interstitial in place.
		PayCenter.closeAd();
		Chartboost.sharedChartboost().showInterstitial("Pocket tank");
		assertTrue("refused while the game wants no ad", Chartboost.sharedChartboost().hasCachedInterstitial("Pocket tank"));

		PayCenter.showAd();
		assertFalse(Chartboost.sharedChartboost().hasCachedInterstitial("Pocket tank"));
		// The first back press is taken by the open ad; only the second finishes the game.
		tank.onBackPressed();
		assertFalse(tank.isFinishing());
		tank.onBackPressed();
		assertTrue(tank.isFinishing());
	}
}
