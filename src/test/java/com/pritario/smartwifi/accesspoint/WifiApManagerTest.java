/*
 * Checks how WifiApManager turns scan results into AccessPoint entries and follows a connection.
 * Setup gives the shadow WifiManager a saved WPA network "home", three scan results and connection
 * info for home. It then builds and resumes a WifiController and a WifiApManager and records Wi-Fi
 * and scan events in one list. The first test checks security, channel, the saved-network link and
 * staleness over two scans. The second joins home and then an open network, sending supplicant and
 * network broadcasts and checking the event order.
 */
package com.pritario.smartwifi.accesspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.SavedNetwork;
import com.pritario.common.wifi.WifiConfigFactory;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiApManagerTest {
    private Context context;
    private ShadowWifiManager wifi;
    private WifiController controller;
    private WifiApManager manager;
    /**
     * Wi-Fi and scan events share this list, so their order is checked together.
     */
    private final List<Integer> events = new ArrayList<Integer>();

    private static ScanResult scan(String ssid, String bssid, String caps, int level, int frequency) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = caps;
        r.level = level;
        r.frequency = frequency;
        return r;
    }

    /**
     * Linear search by BSSID; null when no entry has it.
     */
    private AccessPoint entry(String bssid) {
        for (Object o : manager.getEntries())
            if (((AccessPoint) o).scanResult.BSSID.equals(bssid))
                return (AccessPoint) o;
        return null;
    }

    /**
     * Idles the main looper so the receivers have run before the next step.
     */
    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Type 1 is TYPE_WIFI; the connected flag is false for every state sent.
     */
    private void network(NetworkInfo.DetailedState state) {
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(state, 1, 0, true, false)));
    }

    private void supplicant(SupplicantState state) {
        // The cast picks the Parcelable overload of putExtra, since SupplicantState is Parcelable.
        broadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state));
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        wifi = shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        wifi.setWifiState(WifiManager.WIFI_STATE_ENABLED);
        WifiConfiguration home = WifiConfigFactory.createWpaConfig("home", "password1");
        // The id from addNetwork is written back so the config matches the stored one.
        home.networkId = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).addNetwork(home);
        wifi.setScanResults(Arrays.asList(
                scan("home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                scan("cafe", "00:00:00:00:00:02", "[ESS]", -60, 2412),
                scan("office", "00:00:00:00:00:03", "[WEP][ESS]", -70, 5180)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:00:00:00:00:01");
        shadowOf(info).setSSID("home");
        // Makes home the current connection, so its entry should come out connected.
        wifi.setConnectionInfo(info);

        controller = new WifiController(context);
        manager = new WifiApManager(context, controller, new AppPreferences(context), new RadarApMarker(new WifiIcons(context)));
        controller.addListener(new ProfileListener() {
            public void onWifiEvent(int event) { events.add(event); }
            public void onScanEvent(int event) { events.add(event); }
            public void onLevelChanged(int rssi) { }
            public void onConfigsChanged(List savedNetworks) { }
            public void onFilteringChanged() { }
        });
        controller.onResume();
        manager.onResume();
        // Setup's own events are dropped, so each test sees only its own.
        events.clear();
    }

    @Test
    public void scanResultsBecomeEntries() {
        controller.startScan(false);
        shadowOf(Looper.getMainLooper()).idle();
        // One scan is expected to give 101 and then 102.
        assertEquals(Arrays.asList(101, 102), events);
        assertEquals(3, manager.getEntries().size());

        AccessPoint home = entry("00:00:00:00:00:01");
        // The security codes expected here are 1 for WPA2-PSK, 5 for open and 3 for WEP.
        assertEquals(1, home.getSecurity());
        // Channel from frequency: (2437 − 2407) / 5 = 6, (2412 − 2407) / 5 = 1, and (5180 − 5000)
        // / 5 = 36.
        assertEquals(6, home.channel);
        assertNotNull(home.savedNetwork);
        assertEquals("\"home\"", home.savedNetwork.wifiConfig.SSID);
        // The connected entry is also the selected one.
        assertSame(home, manager.getSelectedEntry());
        assertTrue(home.isConnected());

        AccessPoint cafe = entry("00:00:00:00:00:02");
        assertEquals(5, cafe.getSecurity());
        assertEquals(1, cafe.channel);
        assertNull(cafe.savedNetwork);
        AccessPoint office = entry("00:00:00:00:00:03");
        assertEquals(3, office.getSecurity());
        assertEquals(36, office.channel);

        // The next scan misses "office": it goes stale and leaves the entries.
        wifi.setScanResults(Arrays.asList(
                scan("home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -52, 2437),
                scan("cafe", "00:00:00:00:00:02", "[ESS]", -61, 2412)));
        controller.startScan(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, manager.getEntries().size());
        // The same object is kept and its scan result updated, here to −52.
        assertSame(home, entry("00:00:00:00:00:01"));
        assertEquals(-52, home.scanResult.level);
        // The entry missing from this scan moves to the previous entries, marked stale.
        assertEquals(Arrays.asList(office), manager.getPreviousEntries());
        assertTrue(office.stale);
    }

    @Test
    public void connectingSavedAndOpenNetworksTellsListenersInOrder() {
        controller.startScan(false);
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();

        AccessPoint home = entry("00:00:00:00:00:01");
        manager.connectTo(home, true);
        // The shadow records (network id, disable-others flag) for the last enableNetwork call.
        assertEquals(home.savedNetwork.wifiConfig.networkId, (int) wifi.getLastEnabledNetwork().first);
        assertTrue(wifi.getLastEnabledNetwork().second);
        supplicant(SupplicantState.ASSOCIATING);
        supplicant(SupplicantState.COMPLETED);
        network(NetworkInfo.DetailedState.OBTAINING_IPADDR);
        network(NetworkInfo.DetailedState.CONNECTED);
        assertTrue(controller.isConnected());
        supplicant(SupplicantState.DISCONNECTED);
        network(NetworkInfo.DetailedState.DISCONNECTED);
        // Six broadcasts give 5, 6, 7, 8, then 12 right after CONNECTED, and the disconnect ends
        // with 10.
        assertEquals(Arrays.asList(5, 6, 7, 8, 12, 10), events);
        // After the disconnect no entry is selected.
        assertNull(manager.getSelectedEntry());

        // An open network is saved first, then joined.
        events.clear();
        AccessPoint cafe = entry("00:00:00:00:00:02");
        // The test itself adds, enables and saves the open configuration before connectTo.
        SavedNetwork open = WifiController.createSavedNetwork(context, WifiConfigFactory.createOpenConfig("cafe"));
        open.wifiConfig.networkId = controller.addNetwork(open);
        controller.enableNetwork(open.wifiConfig.networkId, false);
        controller.saveConfiguration();
        manager.connectTo(cafe, false);
        // connectTo has linked the entry to the saved open configuration.
        assertNotNull(cafe.savedNetwork);
        assertEquals(open.wifiConfig.networkId, (int) wifi.getLastEnabledNetwork().first);
        WifiConfiguration stored = wifi.getWifiConfiguration(open.wifiConfig.networkId);
        // The stored configuration gives 5, the same code as the open scan entry.
        assertEquals(5, AccessPoint.getSecurity(stored));
        network(NetworkInfo.DetailedState.CONNECTING);
        network(NetworkInfo.DetailedState.CONNECTED);
        // Expected: 5, then 8 and 12 once connected.
        assertEquals(Arrays.asList(5, 8, 12), events);
        // The selection follows the new connection.
        assertSame(cafe, manager.getSelectedEntry());
    }
}
