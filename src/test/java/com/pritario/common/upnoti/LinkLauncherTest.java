/*
 * Runs LinkLauncher's update check against a local UpdateServer three times. The first finds a
 * newer, forced version and opens its store page. The second, inside the check period, must not
 * reach the server. The third comes after the last check time is reset, finds the same version and
 * stores a new check time. The server's request count shows which checks reached it.
 */
package com.pritario.common.upnoti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class LinkLauncherTest {

	/**
	 * Polls isCheckFinished up to 100 times at 100 ms, about 10 s in all, and fails if the check
	 * has still not ended.
	 */
	private static LinkLauncher check(Activity activity, AppPreferences prefs) throws InterruptedException {
		LinkLauncher launcher = new LinkLauncher(activity, prefs);
		launcher.launch();
		for (int i = 0; i < 100 && !launcher.isCheckFinished(); i++) {
			Thread.sleep(100);
		}
		assertTrue(launcher.isCheckFinished());
		return launcher;
	}

	@Test
	public void newerVersionIsAnUpdateAndTheNextCheckWaitsItsPeriod() throws Exception {
		UpdateServer server = new UpdateServer();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// Fills DeviceInfo's statics from the activity before any check runs.
			new DeviceInfo(activity); // version 1.0 from the manifest
			AppPreferences prefs = new AppPreferences(activity);
			server.setCheckPeriod(3600);
			server.publish("smartwifipro_googleplay", "googleplay", "1.10", "New version", "Faster scans & more",
				"com.example.newer", true);

			LinkLauncher launcher = check(activity, prefs);
			assertTrue(launcher.hasUpdate());
			UpNotiInfo info = launcher.getInfo();
			assertEquals("1.10", info.version);
			assertEquals("Faster scans & more", info.message);
			assertTrue(info.forced);
			// The check period sent by the server ends up in the preferences.
			assertEquals(3600, prefs.getUpdateCheckPeriod());
			launcher.onUpdate();
			// onUpdate starts an activity with a market URI built from the published package name.
			assertEquals("market://details?id=com.example.newer",
				shadowOf(activity).getNextStartedActivity().getDataString());

			// Dismissed: the next start within the period does not ask the server.
			launcher.onDismissed();
			assertFalse(check(activity, prefs).hasUpdate());
			// Still one request, so the second check was answered without the server.
			assertEquals(1, server.getRequestCount());

			// Due again, with the server's latest version equal to this one: no update.
			prefs.setLastUpdateCheck(0);
			// The server now publishes "1.0", the same version as the app.
			server.publish("smartwifipro_googleplay", "googleplay", "1.0", "t", "m", "com.example.newer", false);
			assertFalse(check(activity, prefs).hasUpdate());
			assertEquals(2, server.getRequestCount());
			// A check that reached the server stored its time again.
			assertTrue(prefs.getLastUpdateCheck() > 0);
		} finally {
			server.close();
		}
	}
}
