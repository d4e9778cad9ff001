/*
 * Checks that AgentConfig keeps a counter and the licence state across a restart: it records,
 * flushes, spoils the in-memory licence code, then runs init again.
 */
package com.pritario.common.PritarioAgent;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgentConfigTest {

	/**
	 * The same arguments each time, so the second call is the same app starting again.
	 */
	private static void start(Context context) {
		AgentConfig.init(context, "smartwifipro_googleplay", "Smart WiFi Pro", "1.0", "smartwifi", "googleplay", false);
	}

	@Test
	public void countersAndLicenceStateSurviveARestart() {
		Context context = RuntimeEnvironment.getApplication();
		start(context);
		AgentConfig.recordInt("filtering", 7);
		AgentConfig.setState(3);
		AgentConfig.flush();

		// A new process: the in-memory state is gone, only SharedPreferences remain.
		AgentConfig.settings.licenseCode = 6;
		start(context);

		assertEquals(7, AgentConfig.readCount("filtering"));
		// A key never recorded reads as 0.
		assertEquals(0, AgentConfig.readCount("apshare"));
		assertEquals(3, AgentConfig.settings.licenseCode);
	}
}
