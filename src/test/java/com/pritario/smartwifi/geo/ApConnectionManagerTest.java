/*
 * Drives ApConnectionManager against a ReportServer that setUp creates fresh and tearDown closes,
 * and checks both the status codes sendRequest returns and what the server recorded. Access points
 * come from hand-made ScanResult objects passed through RadarApMarker.init. Each message is built
 * by a WifiReporter from createReporter before it is sent. The sending phone is switched by
 * assigning the static DeviceInfo.deviceId. The inform test also sets up the Robolectric Wi-Fi
 * shadow, WifiController and WifiApManager so that a connected access point is selected, and it
 * waits in bounded sleep loops because the inform is not finished when onWifiEvent returns.
 */
package com.pritario.smartwifi.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.accesspoint.RadarApMarker;
import com.pritario.smartwifi.accesspoint.WifiApManager;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Arrays;

import replacement.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ApConnectionManagerTest {
    /**
     * BSSID of the open "cafe" access point used by the inform and link-speed tests.
     */
    private static final String CAFE = "00:00:00:00:00:02";
    private Context context;
    private ReportServer server;
    private AppPreferences prefs;
    private WifiController controller;
    private WifiApManager apManager;

    /**
     * Level and frequency are fixed, so the scan results differ only in name, BSSID and
     * capabilities.
     */
    private static ScanResult scan(String ssid, String bssid, String caps) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = caps;
        r.level = -55;
        r.frequency = 2412;
        return r;
    }

    private static AccessPoint ap(ScanResult scanResult) {
        AccessPoint ap = new RadarApMarker();
        ap.init(scanResult);
        return ap;
    }

    /**
     * Each call builds a new manager over the same context, preferences, controller and AP
     * manager, so a second call models the manager after a restart.
     */
    private ApConnectionManager manager() {
        return new ApConnectionManager(context, prefs, controller, apManager, new AddressLookup(context));
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new ReportServer();
        prefs = new AppPreferences(context);
        controller = new WifiController(context);
        // The controller is created before the AP manager because the AP manager's constructor
        // takes it.
        apManager = new WifiApManager(context, controller, prefs, new RadarApMarker(new WifiIcons(context)));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void sharedKeyGoesToAnotherPhoneOnceAndTheOwnerDeletesItWithItsPassword() {
        ApConnectionManager acm = manager();
        AccessPoint home = ap(scan("home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]"));
        // deviceId is static, so each assignment changes the sender for every reporter created
        // after it.
        DeviceInfo.deviceId = "phone-A";
        WifiReporter provide = acm.createReporter();
        provide.buildProvide(home, "password1", System.currentTimeMillis());
        assertEquals(200, acm.sendRequest(provide).statusCode);
        // Sending the identical provide again returns 7051 instead of 200, so one phone's share is
        // accepted only once.
        assertEquals(7051, acm.sendRequest(provide).statusCode);

        DeviceInfo.deviceId = "phone-B";
        WifiReporter request = acm.createReporter();
        request.buildRequest(home);
        // phone-B is not the owner yet receives the stored password together with a session token.
        ApiResponse key = acm.sendRequest(request);
        assertEquals(200, key.statusCode);
        assertEquals("password1", key.password);
        assertNotNull(key.token);
        // The connection with that key is reported against its session.
        WifiReporter result = acm.createReporter();
        result.buildResult(home, key.token, false, 1);
        assertEquals(200, acm.sendRequest(result).statusCode);
        assertEquals(Arrays.asList("00:00:00:00:00:01 false 1"), server.getResults());
        // An access point nobody shared is refused, without a key.
        request.buildRequest(ap(scan("other", "00:00:00:00:00:09", "[WPA2-PSK-CCMP][ESS]")));
        ApiResponse refusal = acm.sendRequest(request);
        assertEquals(404, refusal.statusCode);
        assertNull(refusal.password);
        // Only the owner's list holds it.
        WifiReporter list = acm.createReporter();
        list.buildSharedList();
        // phone-B shared nothing, so its list request is answered 404.
        assertEquals(404, acm.sendRequest(list).statusCode);

        DeviceInfo.deviceId = "phone-A";
        list = acm.createReporter();
        list.buildSharedList();
        ApiResponse own = acm.sendRequest(list);
        assertEquals(200, own.statusCode);
        ApInfo info = (ApInfo) own.sharedAps.get(0);
        assertEquals(Arrays.asList("home", "00:00:00:00:00:01", 1), Arrays.asList(info.ssid, info.bssid, info.security));
        // A wrong password gets 401 and keeps the entry, the right one gets 200 and deletes it,
        // and repeating it gets 404 because the entry is gone.
        int[] expected = { 401, 200, 404 };
        String[] passwords = { "wrong", "password1", "password1" };
        for (int i = 0; i < 3; i++) {
            WifiReporter delete = acm.createReporter();
            delete.buildDelete("00:00:00:00:00:01", passwords[i]);
            assertEquals(expected[i], acm.sendRequest(delete).statusCode);
        }
    }

    @Test
    public void newlyConnectedOpenApIsInformedOnceEvenAfterARestart() throws Exception {
        // Wi-Fi is enabled, the only scan result is the open cafe network, and the connection
        // points at that same BSSID, so after a scan the AP manager selects it.
        ShadowWifiManager wifi = shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        wifi.setWifiState(WifiManager.WIFI_STATE_ENABLED);
        wifi.setScanResults(Arrays.asList(scan("cafe", CAFE, "[ESS]")));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(CAFE);
        shadowOf(info).setSSID("cafe");
        wifi.setConnectionInfo(info);
        // Both are resumed before startScan, and the main looper is idled so the scan is handled
        // before getSelectedEntry is read.
        controller.onResume();
        apManager.onResume();
        controller.startScan(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CAFE, apManager.getSelectedEntry().scanResult.BSSID);

        ApConnectionManager acm = manager();
        acm.onResume();
        acm.onWifiEvent(13);
        // Waits at most 100 × 50 ms = 5 s for the connection log to gain its first entry before
        // checking the server.
        for (int i = 0; i < 100 && acm.connectionLog.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, server.getInforms().size());
        assertEquals(CAFE, server.getInforms().get(0).get("bssid"));
        // A second event for the same BSSID must not inform again, which the count of 1 checked
        // below confirms.
        acm.onWifiEvent(13);
        // The log is written 3 s after the pause, and the next start reads it back.
        acm.onPause();
        // idleFor runs the write that onPause delays by 3 s, so the manager built next can read
        // the log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ApConnectionManager restarted = manager();
        restarted.onWifiEvent(13);
        // The 300 ms sleep leaves time for any inform to arrive before the count is checked to
        // still be 1.
        Thread.sleep(300);
        assertEquals(1, server.getCount("INFORM"));
        // The log keeps the last three: after three other connections it is reported again.
        for (int i = 0; i < 3; i++)
            restarted.addConnectionLog("00:00:00:00:01:0" + i);
        restarted.onWifiEvent(13);
        for (int i = 0; i < 100 && server.getCount("INFORM") < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, server.getCount("INFORM"));
    }

    @Test
    public void reporterWithoutAControllerTakesTheConnectionFromThePhone() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setLinkSpeed(54);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // With both extra constructor arguments null, the inform still carries the link speed set
        // on the WifiManager shadow, 54, which the server records as the string "54".
        WifiReporter inform = new WifiReporter(context, null, null);
        inform.buildInform(ap(scan("cafe", CAFE, "[ESS]")), 0);
        assertEquals(200, manager().sendRequest(inform).statusCode);
        assertEquals("54", server.getInforms().get(0).get("linkspeed"));
    }

    @Test
    public void failedCheckRefusesEveryLaterRequest() throws Exception {
        // Closing the server before the first send makes that send fail, and sendRequest then
        // returns null.
        server.close();
        ApConnectionManager acm = manager();
        WifiReporter request = acm.createReporter();
        request.buildRequest(ap(scan("home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]")));
        assertNull(acm.sendRequest(request));

        // A new server is now up, yet sendRequest still returns null and startRequest returns
        // false, and the server counts neither CHECK nor REQUEST, so after the failure the manager
        // makes no further attempts.
        server = new ReportServer();
        assertNull(acm.sendRequest(request));
        assertEquals(false, acm.startRequest(request, null));
        assertEquals(0, server.getCount("CHECK") + server.getCount("REQUEST"));
    }
}
