/*
 * Checks the game's static helper entry points under Robolectric against a PocketTank rebuilt
 * before each test. Each test calls a helper directly and reads its effect back through a
 * Robolectric shadow: notifications, the main looper's clock, logs, toasts, started activities or
 * the process. Game events are read from ShadowEventCenter by event type, and logged calls as one
 * joined string from PocketTankTest.logged.
 */
package com.dl.tank;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
	private PocketTank tank;

	@Before
	public void startGame() {
		ShadowEventCenter.clear();
		// setup() runs create, start and resume, which sets PocketTank.context and PayCenter's
		// activity that the static helpers need.
		tank = Robolectric.buildActivity(PocketTank.class).setup().get();
	}

	@Test
	public void energyReminderIsPostedAndCancelled() {
		NotificationManager manager = (NotificationManager) tank.getSystemService(Context.NOTIFICATION_SERVICE);
		Helper.startRemind("30");
		assertNull("not before the energy is restored", shadowOf(manager).getNotification(141105));
		// Advancing the main looper's clock by 30 seconds runs the reminder, so the "30" given to
		// startRemind acts as a delay in seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Notification reminder = shadowOf(manager).getNotification(141105);
		assertEquals(R.drawable.icon, reminder.icon);
		assertTrue(reminder.tickerText.toString().startsWith("Commander."));
		assertEquals(PocketTank.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		Helper.cancelRemind();
		assertNull(shadowOf(manager).getNotification(141105));
		Helper.startRemind("30");
		Helper.cancelRemind();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull("a cancel also drops a pending reminder", shadowOf(manager).getNotification(141105));

		// Without a game context, startRemind must return without throwing.
		PocketTank.context = null;
		Helper.startRemind("30");
		assertNull(shadowOf(manager).getNotification(141105));
	}

	@Test
	public void timeHelpersCountAndCarry() {
		// Worked: 23:59:30 on 31 January plus 45 seconds carries into 00:00:15 on 1 February,
		// months counting from 0 as Calendar does; the output has one more field, and its 7 fits
		// Calendar.SATURDAY for that date.
		assertEquals("2020,1,1,7,0,0,15", Helper.dateafter("2020,0,31,23,59,30", "45"));
		String[] now = Helper.localtime().split(",");
		assertEquals(7, now.length);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), Integer.parseInt(now[0]));
		// Both sides widen to double, so datetime may differ from the epoch seconds by up to 2.
		assertEquals(System.currentTimeMillis() / 1000, Helper.datetime(), 2);
	}

	@Test
	public void deviceChecksAndXorRoundTrip() {
		assertFalse(Helper.DC());
		assertFalse("no ro.kernel.qemu property here", Helper.EM());
		assertFalse(Helper.DM());
		tank.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(Helper.DM());

		// A three-byte key against four bytes of text must still change the data and restore it on
		// a second pass.
		byte[] key = {5, 9, 3};
		byte[] coded = Helper.xorEndecode("tank".getBytes(), key);
		assertFalse(Arrays.equals("tank".getBytes(), coded));
		assertArrayEquals("tank".getBytes(), Helper.xorEndecode(coded, key));
	}

	@Test
	public void reachabilityFollowsTheActiveNetwork() {
		// Robolectric starts with an active network; clearing it must make the check fail.
		assertTrue(Reachability.isNetReachable());
		shadowOf((ConnectivityManager) tank.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Reachability.isNetReachable());
	}

	@Test
	public void payCenterUtilities() {
		PayCenter.sendEmail("style", "cmd@example.com", "Report", "Body", "Send with");
		// sendEmail starts an activity whose EXTRA_INTENT holds the mail intent, as a chooser
		// does; the style and title arguments are not checked.
		Intent mail = shadowOf(tank).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("cmd@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
		PayCenter.openWebBrowser("http://example.com/tank");
		assertEquals(Uri.parse("http://example.com/tank"), shadowOf(tank).getNextStartedActivity().getData());
		assertEquals("com.dl.tank", PayCenter.getPkgName());
		assertEquals("1.0", PayCenter.getAppVersion());
		PayCenter.makeToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		PayCenter.quitGame();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// With no activity, getAppVersion answers an empty string instead of throwing.
		PayCenter.instance().setBwActivity(null);
		assertEquals("", PayCenter.getAppVersion());
	}

	@Test
	public void pointsEventsReachTheGame() {
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("pid", "gold");
		// The latest event 200 must carry the same pairs that startIAPay received.
		PayCenter.instance().startIAPay(data);
		PayCenter.startRequestForYoumiPoint();
		assertEquals(data, ShadowEventCenter.last(200));
		PayCenter.spendYoumiPoint(5);
		assertTrue(ShadowEventCenter.last(202).isEmpty());
		PayCenter.instance().getUpdatePoints("gems", 150);
		assertEquals("gems", ShadowEventCenter.last(102).get("currency"));
		assertEquals("150", ShadowEventCenter.last(102).get("points"));
		// A null error reaches the game as an empty string, not a missing key.
		PayCenter.instance().getUpdatePointsFailed(null);
		assertEquals("", ShadowEventCenter.last(100).get("error"));
	}

	@Test
	public void analyticsCallsPassTheirValuesAndMalformedPayThrows() {
		ShadowLog.clear();
		PayCenter.umBuy("shell", 3, 1.5);
		PayCenter.umPay("9.99", "gems", "2", "4.5", "1");
		PayCenter.umUse("shell", 1, 2.0);
		PayCenter.umStartLevel("1");
		PayCenter.umFinishLevel("1");
		PayCenter.umFailLevel("2");
		PayCenter.umOnEvent("boss");
		PayCenter.umOnEventDuration("boss", 40);
		String sent = "a(shell, 3, 1.5);a(9.99, gems, 2, 4.5, 1);b(shell, 1, 2.0);a(1);b(1);c(2);"
				+ "a(context, boss);a(context, boss, 40);";
		assertEquals(sent, PocketTankTest.logged("a_2"));
		try {
			// "two" fails to parse, so umPay throws before it logs and the a_2 log stays
			// unchanged.
			PayCenter.umPay("9.99", "gems", "two", "4.5", "1");
			fail();
		} catch (NumberFormatException expected) {
			assertEquals(sent, PocketTankTest.logged("a_2"));
		}
	}

	@Test
	public void widgetLogsItsLifecycleAndItsLayoutInflatesFromItsInfo() throws Exception {
		TankLog.setLoggingEnabled(true);
		MyWidgetProvider widget = new MyWidgetProvider();
		// Each broadcast goes to its lifecycle method; AppWidgetProvider passes a deleted
		// broadcast on only when it carries a widget id, hence the extra.
		widget.onReceive(tank, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		widget.onReceive(tank, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		widget.onReceive(tank, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals("MyWidgetProvider.onEnabled;MyWidgetProvider.onDeleted;MyWidgetProvider.onDisabled;",
				PocketTankTest.logged("TankAuthTag"));

		XmlResourceParser info = tank.getResources().getXml(R.xml.widget_info);
		// Skips the prolog events up to the root element, which holds the widget settings.
		while (info.next() != XmlPullParser.START_TAG) {
		}
		// initialLayout is read as a resource id, 0 if absent, and that layout must inflate to an
		// ImageView.
		int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
		assertTrue(LayoutInflater.from(tank).inflate(layout, null) instanceof ImageView);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wallpaperDrawsTheIconCentredOnItsBackground() {
		final Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Robolectric.setupService(WallpaperServiceImp.class).onCreateEngine()
				.onSurfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
					@Override
					public Canvas lockCanvas() {
						return new Canvas(frame);
					}
				});
		// The centre pixel must be the icon's colour and (2,2) the background's; the centring
		// offset is (200 - size) / 2, so that second check holds only while the icon is under 196
		// pixels each way.
		assertEquals(Color.rgb(0x4c, 0x8c, 0x2b), frame.getPixel(100, 100));
		assertEquals(Color.rgb(32, 32, 48), frame.getPixel(2, 2));
	}

	@Test
	public void tankLogWritesOnlyWhileEnabled() {
		TankLog.setLoggingEnabled(false);
		TankLog.logError("hidden");
		TankLog.setLoggingEnabled(true);
		TankLog.logVerbose("shown");
		assertEquals(1, ShadowLog.getLogsForTag("TankAuthTag").size());
		assertEquals("shown", ShadowLog.getLogsForTag("TankAuthTag").get(0).msg);
	}
}
