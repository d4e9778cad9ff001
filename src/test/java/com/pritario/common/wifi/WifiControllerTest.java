/*
 * Tests WifiController's internet check after connecting, and its stored lists. The first test
 * sends CONNECTED broadcasts while a local ConnectivityPageServer answers the probe as OK, as a
 * captive portal or not at all; the controller's Wi-Fi events must be 8 and 12, then 13, 16 or 14
 * to match. It then checks that checkInternet alone gives 12 and 13. The second test stores a
 * filter entry and an auto-on item, then reads them back through new controllers on the same
 * context.
 */
package com.pritario.common.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.gsm.GsmCellLocation;

import com.pritario.smartwifi.menuview.AutoOnItem;
import com.pritario.smartwifi.menuview.FilteringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.ConnectivityPageServer;

@RunWith(RobolectricTestRunner.class)
public class WifiControllerTest {
    private Context context;
    private WifiController controller;
    private ConnectivityPageServer page;
    /**
     * Filled only by the listener's onWifiEvent; the other callbacks do nothing.
     */
    private final List<Integer> events = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Wi-Fi is enabled before the controller is built.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        controller = new WifiController(context);
        controller.addListener(new ProfileListener() {
            public void onWifiEvent(int event) { events.add(event); }
            public void onScanEvent(int event) { }
            public void onLevelChanged(int rssi) { }
            public void onConfigsChanged(List savedNetworks) { }
            public void onFilteringChanged() { }
        });
        // Resumed before any broadcast is sent.
        controller.onResume();
        page = new ConnectivityPageServer();
    }

    @After
    public void tearDown() throws Exception {
        // The page server is closed after each test, and the next setUp starts a new one.
        page.close();
    }

    /** Connects, then runs the main looper (in real time, no clock jump) until the check ends. */
    private int connectAndCheck() throws InterruptedException {
        // Cleared so that the third event is this check's result.
        events.clear();
        // Network type 1 is TYPE_WIFI, subtype 0; the last flag marks it connected.
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, true)));
        // Idles and sleeps in turns, at most 200 × 25 ms (about 5 s), until three events have
        // come.
        for (int i = 0; i < 200 && events.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Returns 0 when fewer than three events came, so a slow check fails the assert instead of
        // throwing.
        return events.size() < 3 ? 0 : events.get(2);
    }

    private void disconnect() {
        // Same broadcast with the connected flag false, so the next test step starts disconnected.
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, false)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void internetCheckAfterConnectingReadsTheConnectivityPage() throws Exception {
        // 13 is the result when the page answers with the OK reply.
        assertEquals(13, connectAndCheck());
        assertEquals(Arrays.asList(8, 12, 13), events);
        assertFalse(controller.isInternetBlocked());
        disconnect();

        page.setMode(ConnectivityPageServer.Mode.CAPTIVE_PORTAL);
        // 16 is the captive portal result, and the internet counts as blocked.
        assertEquals(16, connectAndCheck());
        assertTrue(controller.isInternetBlocked());
        disconnect();

        // No answer: all three probes go unanswered and the check gives up with 14.
        page.setMode(ConnectivityPageServer.Mode.NO_ANSWER);
        events.clear();
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, true)));
        // idleFor moves the looper clock 7.5 s, so the probe timers fire without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        assertEquals(Arrays.asList(8, 12, 14), events);
        assertTrue(controller.isInternetBlocked());

        // On demand, once the page answers again.
        page.setMode(ConnectivityPageServer.Mode.OK);
        events.clear();
        // Starts a check with no connect broadcast, so 8 does not come, only 12 and 13.
        controller.checkInternet();
        for (int i = 0; i < 200 && events.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(Arrays.asList(12, 13), events);
    }

    @Test
    public void filterAndAutoOnListsSurviveANewController() {
        controller.addFilter(new FilteringItem("blocked"));
        AutoOnItem item = new AutoOnItem("\"home\"", "00:00:00:00:00:01", "Home");
        item.setAutoOff(false);
        // toCellIds turns the GSM location and phone type into the item's CellIds.
        item.addCell(AutoOnItem.toCellIds(cell(1234, 56), android.telephony.TelephonyManager.PHONE_TYPE_GSM));
        controller.saveItem(item);

        // A new controller on the same context must read back what the first one stored.
        WifiController next = new WifiController(context);
        assertEquals(Arrays.asList(new FilteringItem("blocked")), next.getFilteringItems());
        assertTrue(next.containsFilter(new FilteringItem("blocked")));
        assertEquals(1, next.getAutoOnItems().size());
        AutoOnItem stored = (AutoOnItem) next.getAutoOnItems().get(0);
        assertEquals("Home", stored.getName());
        assertTrue(stored.hasBssid("00:00:00:00:00:01"));
        // Auto-on was never set here, so it is on by default.
        assertTrue(stored.isAutoOn());
        assertFalse(stored.isAutoOff());
        // The helper below got (1234, 56), so cid 1234 and lac 56 are expected.
        assertTrue(stored.containsCell(new AutoOnItem.CellIds(1234, 56)));

        next.removeFilter(new FilteringItem("blocked"));
        // The removal is stored as well: a third controller finds no filter entries.
        assertTrue(new WifiController(context).getFilteringItems().isEmpty());
    }

    /**
     * setLacAndCid takes lac first, so the helper swaps its two arguments.
     */
    private static GsmCellLocation cell(int cid, int lac) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(lac, cid);
        return location;
    }
}
