package com.dl.tank;

import android.app.Application;
import android.content.ComponentName;

import com.android.vending.billing.UnpaidStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: does the host's part under Robolectric (gives the device the Play
 * billing stand-in, prints Android's log) and takes PocketTank through create, start and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		// Prints Android's log to standard output.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new UnpaidStore(app));
		// Runs create, start and resume only, without setup's postCreate and visible steps.
		Robolectric.buildActivity(PocketTank.class).create().start().resume();
		System.out.println("PocketTank started: " + PocketTank.context);
	}
}
