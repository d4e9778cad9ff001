/*
 * Runs SmartConnectController under Robolectric with a shadow WifiManager that holds one saved WPA
 * network and six scan results. The controller, access point manager and connection manager are
 * built, resumed and started. No Wi-Fi event is ever sent, so every try times out. The test notes
 * the network each try enables and the states the observer sees, then checks that only the user's
 * saved configuration is left.
 */
package com.pritario.common.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pritario.smartwifi.accesspoint.RadarApMarker;
import com.pritario.smartwifi.accesspoint.WifiApManager;
import com.pritario.smartwifi.geo.AddressLookup;
import com.pritario.smartwifi.geo.ApConnectionManager;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartConnectControllerTest {
    /**
     * Builds a ScanResult by setting its public fields; frequency is in MHz (2412 is channel 1,
     * 2437 channel 6, 2462 channel 11, 5180 the 5 GHz channel 36).
     */
    private static ScanResult scan(String ssid, String bssid, String caps, int level, int frequency) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = caps;
        r.level = level;
        r.frequency = frequency;
        return r;
    }

    @Test
    public void ranksTriesEachCandidateAndEndsWithNothingLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        WifiManager manager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager wifi = shadowOf(manager);
        wifi.setWifiState(WifiManager.WIFI_STATE_ENABLED);
        WifiConfiguration home = WifiConfigFactory.createWpaConfig("home", "password1");
        // The id is kept to check at the end that this configuration is the one left.
        int homeId = manager.addNetwork(home);
        // "cafe" is stronger than "free" but shares channel 6 with "home", so the channel
        // interference ranking puts "free" (channel 1) before it; the saved "home" goes first of all.
        wifi.setScanResults(Arrays.asList(
                scan("cafe", "00:00:00:00:00:02", "[ESS]", -54, 2437),
                scan("home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -60, 2437),
                scan("locked", "00:00:00:00:00:04", "[WPA2-PSK-CCMP][ESS]", -40, 2462),
                scan("free", "00:00:00:00:00:03", "[ESS]", -55, 2412),
                scan("far", "00:00:00:00:00:05", "[ESS]", -90, 2412),
                scan("fivegig", "00:00:00:00:00:06", "[ESS]", -95, 5180)));

        AppPreferences preferences = new AppPreferences(activity);
        // Each part takes the ones built before it, so this order is needed.
        WifiController controller = new WifiController(activity);
        WifiApManager apManager = new WifiApManager(activity, controller, preferences, new RadarApMarker(new WifiIcons(activity)));
        ApConnectionManager donkey = new ApConnectionManager(activity, preferences, controller, apManager, new AddressLookup(activity));
        SmartConnectController smartConnect = new SmartConnectController(activity, controller, apManager, preferences, donkey);
        // All three parts are resumed before start is called.
        controller.onResume();
        apManager.onResume();
        smartConnect.onResume();

        final List<Integer> states = new ArrayList<Integer>();
        List<String> tried = new ArrayList<String>();
        // start is expected to return true, since candidates are in range.
        assertTrue(smartConnect.start(new ConnectionObserver() {
            public void onStateChanged(int state) { states.add(state); }
        }));
        // Runs the posted work, so the first try has enabled its network.
        shadowOf(Looper.getMainLooper()).idle();
        // Each try gets no Wi-Fi event for six seconds and moves on to the next candidate.
        for (int i = 0; i < 3; i++) {
            // getLastEnabledNetwork gives (network id, disable-others flag); the id's
            // configuration gives the SSID, quoted.
            tried.add(wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).SSID);
            assertTrue(wifi.getLastEnabledNetwork().second);
            // 6.5 s on the looper clock passes the six-second timeout of the current try.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        }
        // "locked", "far" and "fivegig" are not expected among the tries.
        assertEquals(Arrays.asList("\"home\"", "\"free\"", "\"cafe\""), tried);
        // The observer should see state 1 and then 4, with nothing between.
        assertEquals(Arrays.asList(1, 4), states);
        assertEquals(4, smartConnect.getState());
        // Networks it added for open access points are removed again; the user's own one stays.
        assertEquals(1, manager.getConfiguredNetworks().size());
        assertEquals(homeId, manager.getConfiguredNetworks().get(0).networkId);
    }
}
