/*
 * Runs LicenseChecker in a Robolectric activity with fresh preferences and a ServiceClient, and
 * checks the dialogs it shows and what it stores. The dialogs appear only once the main looper is
 * idled, which latest does before reading ShadowDialog's newest dialog. In this environment both
 * tests expect the check to be refused.
 */
package com.pritario.smartwifi.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
	private Activity activity;
	private AppPreferences prefs;
	private LicenseChecker checker;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		new DeviceInfo(activity);
		prefs = new AppPreferences(activity);
		checker = new LicenseChecker(activity, "googleplay", prefs, new ServiceClient(activity, null));
	}

	private Dialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void refusedLicenceIsStoredAndBuyOpensTheStoreAndQuits() {
		// One run stores licensed as false and raises the check count from 0 to 1.
		checker.runLicenseCheck();
		Dialog buy = latest();
		assertTrue(buy.isShowing());
		assertFalse(prefs.getLicensed());
		assertEquals(1, prefs.getLicenseCheckCount());

		// The positive button starts a market URI for this app's package and finishes the
		// activity.
		buy.findViewById(android.R.id.button1).performClick();
		assertEquals("market://details?id=com.pritario.smartwifi.smartwifipro_googleplay",
			shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fromTwentyChecksRetryAsksAgainAndTheSecondRetryQuits() {
		// From a count of 20 the run shows a retry dialog first and the refusal's buy dialog after
		// it, so the retry dialog is the first shown and the buy dialog the latest.
		prefs.setLicenseCheckCount(20);
		checker.runLicenseCheck();
		Dialog retry = ShadowDialog.getShownDialogs().get(0);
		latest().dismiss(); // the refusal's buy dialog
		// The first retry asks the store again and shows a new refusal while the activity stays
		// open.
		retry.findViewById(android.R.id.button1).performClick();
		Dialog again = latest();
		assertTrue(again.isShowing()); // asked the store again, refused again
		assertFalse(activity.isFinishing());

		checker.runLicenseCheck();
		// The positive button on the newest dialog from the second run finishes the activity.
		ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1)
			.findViewById(android.R.id.button1).performClick();
		assertTrue(activity.isFinishing());
	}
}
