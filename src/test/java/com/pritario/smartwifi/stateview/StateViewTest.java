/*
 * Drives the main screen's StateView on a Robolectric activity inflated from the main layout. Each
 * test builds the strip with a WifiController and WifiApManager through start(), sends platform
 * Wi-Fi broadcasts, drains the main looper, and then checks button labels, stage light drawables
 * and dialogs. The shadow WifiManager holds the fake network that joined() installs, so joined()
 * or setWifiState must come before start() when the first state matters. A local
 * ConnectivityPageServer answers the internet check, and awaitLabel polls in real time for that
 * answer. The server's mode is chosen before the check runs, and the server is closed after every
 * test.
 */
package com.pritario.smartwifi.stateview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pritario.common.wifi.WifiConfigFactory;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.RadarApMarker;
import com.pritario.smartwifi.accesspoint.WifiApManager;
import com.pritario.smartwifi.menuview.FilteringItem;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.SoundPlayer;
import com.pritario.smartwifi.smartwifipro_googleplay.UsageStats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Arrays;

import replacement.ConnectivityPageServer;

/** The main screen's stage strip, fed with the platform's Wi-Fi broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class StateViewTest {
    private Activity activity;
    private WifiManager wifiManager;
    /**
     * Tests set Wi-Fi state, scan results, connection info and DHCP info through this shadow
     * before the controller reads them.
     */
    private ShadowWifiManager wifi;
    private WifiController controller;
    private StateView view;
    /**
     * Its mode (OK or CAPTIVE_PORTAL) decides which confirm-stage label a test expects after the
     * internet check.
     */
    private ConnectivityPageServer page;

    @Before
    public void setUp() throws Exception {
        page = new ConnectivityPageServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflating the main layout creates the StateView with id StateView that start() looks up.
        activity.setContentView(R.layout.main);
        wifiManager = (WifiManager) activity.getSystemService(Activity.WIFI_SERVICE);
        wifi = shadowOf(wifiManager);
    }

    @After
    public void tearDown() throws Exception {
        page.close();
    }

    /** Builds the strip as MainActivity does and resumes it with the controller. */
    private void start(boolean enabled) {
        // Set first, so the controller built on the next line and the strip's first draw already
        // see this state.
        wifi.setWifiState(enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        controller = new WifiController(activity);
        WifiApManager apManager = new WifiApManager(activity, controller, new AppPreferences(activity), new RadarApMarker(new WifiIcons(activity)));
        view = (StateView) activity.findViewById(R.id.StateView);
        view.initialize(activity, controller, apManager, new SoundPlayer(activity));
        // The parts are resumed in this order, and idle() then runs every message these resumes
        // posted, so the first state is drawn before any assertion.
        apManager.onResume();
        view.onResume();
        controller.onResume();
        idle();
    }

    private void idle() {
        // Robolectric's paused main looper runs nothing until it is idled. This runs every task
        // due now, but not delayed ones, which is why the static IP test uses idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        // Receivers are called on the main looper, so the broadcast has no visible effect until
        // idle() runs.
        activity.sendBroadcast(intent);
        idle();
    }

    private void network(NetworkInfo.DetailedState state, boolean connected) {
        // Type 1 is ConnectivityManager.TYPE_WIFI, subtype 0 and available true. The connected
        // flag must match the state, for example CONNECTED with true.
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(state, 1, 0, true, connected)));
    }

    private void wifiState(int state) {
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
    }

    /** Runs the main looper in real time until the button shows the label (the check's probes). */
    private void awaitLabel(int buttonId, int textId) throws InterruptedException {
        String text = activity.getString(textId);
        // 200 rounds of 25 ms give about 5 seconds. The probe answers in real time, not looper
        // time, so both sleeping and idling are needed before its result reaches the button.
        for (int i = 0; i < 200 && !text.equals(label(buttonId)); i++) {
            idle();
            Thread.sleep(25);
        }
        // If 5 seconds pass without the label, this fails and shows the last label seen.
        assertEquals(text, label(buttonId));
    }

    private String label(int id) {
        return ((Button) view.findViewById(id)).getText().toString();
    }

    private int light(int barId) {
        // Compares the drawable resource the bar background was created from, such as
        // R.drawable.state_light_on.
        return shadowOf(view.findViewById(barId).getBackground()).getCreatedFromResId();
    }

    /** A joined network "cafe" with its address, as the platform reports it. */
    private void joined() {
        WifiConfiguration cafe = WifiConfigFactory.createOpenConfig("cafe");
        // The id from addNetwork is reused in the connection info below, so the joined network
        // matches a saved configuration that the filter test later expects to be removed.
        cafe.networkId = wifiManager.addNetwork(cafe);
        ScanResult scan = new ScanResult();
        scan.SSID = "cafe";
        scan.BSSID = "00:11:22:33:44:55";
        scan.capabilities = "[ESS]";
        scan.level = -55;
        scan.frequency = 2437;
        wifi.setScanResults(Arrays.asList(scan));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("cafe");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-55);
        shadowOf(info).setLinkSpeed(54);
        shadowOf(info).setNetworkId(cafe.networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        wifi.setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores addresses low byte first: 0x0A00A8C0 read from the low byte gives
        // C0.A8.00.0A.
        dhcp.ipAddress = 0x0A00A8C0; // 192.168.0.10
        dhcp.gateway = 0x0100A8C0;
        // 0x00FFFFFF read low byte first is 255.255.255.0.
        dhcp.netmask = 0x00FFFFFF;
        wifi.setDhcpInfo(dhcp);
    }

    private Dialog tap(int buttonId) {
        // Resetting first makes getLatestDialog return null if this click opens no dialog, instead
        // of returning an older one.
        ShadowDialog.reset();
        view.findViewById(buttonId).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void wifiEventsMoveTheStagesLightsAndLabels() throws Exception {
        start(false);
        assertEquals(activity.getString(R.string.off), label(R.id.state_enable));
        assertEquals(R.drawable.state_light_off, light(R.id.state_enable_bar));
        assertTrue(view.findViewById(R.id.state_enable).isEnabled());

        wifiState(WifiManager.WIFI_STATE_ENABLING);
        assertEquals(activity.getString(R.string.oning), label(R.id.state_enable));
        // While enabling, the bar animates and the button takes no taps until the change ends.
        assertTrue(view.findViewById(R.id.state_enable_bar).getBackground() instanceof AnimationDrawable);
        assertFalse(view.findViewById(R.id.state_enable).isEnabled());

        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertEquals(activity.getString(R.string.on), label(R.id.state_enable));
        assertEquals(R.drawable.state_light_on, light(R.id.state_enable_bar));

        joined();
        network(NetworkInfo.DetailedState.OBTAINING_IPADDR, false);
        assertEquals(activity.getString(R.string.obtaining_ip), label(R.id.state_obtainip));
        assertEquals(activity.getString(R.string.connecting), label(R.id.state_conntect));

        network(NetworkInfo.DetailedState.CONNECTED, true);
        assertEquals(activity.getString(R.string.certificated), label(R.id.state_certificate));
        assertEquals("192.168.0.10", label(R.id.state_obtainip));
        assertEquals(activity.getString(R.string.connected), label(R.id.state_conntect));
        assertEquals(R.drawable.state_light_on, light(R.id.state_conntect_bar));
        // The confirm stage changes only after the internet check gets its answer from the page
        // server in OK mode.
        awaitLabel(R.id.state_confirm, R.string.internet_ok);
        assertEquals(R.drawable.state_light_on, light(R.id.state_confirm_bar));

        // Disconnecting resets every stage after on/off to its idle label and disables the confirm
        // button again.
        network(NetworkInfo.DetailedState.DISCONNECTED, false);
        assertEquals(activity.getString(R.string.connect), label(R.id.state_conntect));
        assertEquals(activity.getString(R.string.certificate), label(R.id.state_certificate));
        assertEquals(activity.getString(R.string.confirm_internet), label(R.id.state_confirm));
        assertEquals(R.drawable.state_light_off, light(R.id.state_confirm_bar));
        assertFalse(view.findViewById(R.id.state_confirm).isEnabled());

        // Once paused, the strip no longer follows the controller.
        view.onPause();
        // This would turn the label to off if the strip still listened, so an unchanged "on" shows
        // the pause took effect.
        wifiState(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(activity.getString(R.string.on), label(R.id.state_enable));
    }

    @Test
    public void internetButtonChecksAndCaptivePortalDialogOpensBrowserOrFilters() throws Exception {
        // The mode is set before start(), so the first check that start() sets off already meets
        // the login page.
        page.setMode(ConnectivityPageServer.Mode.CAPTIVE_PORTAL);
        joined();
        start(true);
        awaitLabel(R.id.state_confirm, R.string.internet_redirect);
        assertEquals(R.drawable.state_light_yellow, light(R.id.state_confirm_bar));

        // At the login page the button opens the dialog; "open browser" shows the check page.
        int taps = UsageStats.internetButtonCount;
        // android.R.id.button1 is the dialog's positive button and button2 its negative button.
        click(tap(R.id.state_confirm), android.R.id.button1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(DeviceInfo.internetCheckUrl, browser.getDataString());

        // "Filter it" forgets the network and puts it on the filter list.
        click(tap(R.id.state_confirm), android.R.id.button2);
        assertTrue(controller.containsFilter(new FilteringItem("cafe")));
        // An empty list shows that the "cafe" configuration added in joined() was removed.
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
        assertEquals(taps + 2, UsageStats.internetButtonCount);

        // Elsewhere the button runs the check again.
        page.setMode(ConnectivityPageServer.Mode.OK);
        network(NetworkInfo.DetailedState.DISCONNECTED, false);
        // Reconnecting runs a new check, which now meets the page in OK mode.
        network(NetworkInfo.DetailedState.CONNECTED, true);
        awaitLabel(R.id.state_confirm, R.string.internet_ok);
        ShadowDialog.reset();
        // This clicks without idling, so the label can be read while the new check is still
        // running. A null dialog then shows that the click only started the check again.
        view.findViewById(R.id.state_confirm).performClick();
        assertEquals(activity.getString(R.string.confirming_internet), label(R.id.state_confirm));
        assertNull(ShadowDialog.getLatestDialog());
        awaitLabel(R.id.state_confirm, R.string.internet_ok);
    }

    @Test
    public void stageButtonsToggleWifiSetStaticIpAndShowTheConnection() throws Exception {
        page.setMode(ConnectivityPageServer.Mode.OK);
        joined();
        start(true);

        // Connection info.
        Dialog info = tap(R.id.state_conntect);
        // Quotes are stripped because WifiInfo may report the SSID wrapped in double quotes.
        assertEquals("cafe", ((TextView) info.findViewById(R.id.ssid)).getText().toString().replace("\"", ""));
        assertEquals("00:11:22:33:44:55", ((TextView) info.findViewById(R.id.bssid)).getText().toString());
        // 54 comes from setLinkSpeed in joined().
        assertEquals("54Mbps", ((TextView) info.findViewById(R.id.speed)).getText().toString());
        assertEquals("192.168.0.1", ((TextView) info.findViewById(R.id.gateway)).getText().toString());
        click(info, R.id.button_ok);

        // IP setting: a bad address is put back on leaving the field and not stored; good ones are.
        Dialog ip = tap(R.id.state_obtainip);
        ((CheckBox) ip.findViewById(R.id.use_static_ip)).performClick();
        EditText address = (EditText) ip.findViewById(R.id.ip_address);
        EditText gateway = (EditText) ip.findViewById(R.id.gateway);
        EditText dns1 = (EditText) ip.findViewById(R.id.dns1);
        String loaded = address.getText().toString();
        String loadedDns1 = dns1.getText().toString();
        // Moving focus away from the address field is what triggers its check. The octet 300 is
        // over 255, so the loaded text is put back.
        address.requestFocus();
        address.setText("192.168.0.300");
        gateway.requestFocus();
        assertEquals(loaded, address.getText().toString());
        address.setText("192.168.0.50");
        gateway.setText("192.168.0.254");
        // "8.8.8" has only three parts, so it is not stored, and the setting keeps the value that
        // was loaded.
        dns1.setText("8.8.8");
        int saved = UsageStats.staticIpCount;
        click(ip, R.id.button_ok);
        assertEquals("192.168.0.50", Settings.System.getString(activity.getContentResolver(), "wifi_static_ip"));
        assertEquals("192.168.0.254", Settings.System.getString(activity.getContentResolver(), "wifi_static_gateway"));
        assertEquals(loadedDns1, Settings.System.getString(activity.getContentResolver(), "wifi_static_dns1"));
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "wifi_use_static_ip", 0));
        // The counter is updated by a delayed task, which idle() would not run. Advancing the
        // looper clock by one second runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(saved + 1, UsageStats.staticIpCount);

        // On/off: asks, and "yes" turns Wi-Fi off.
        Dialog ask = tap(R.id.state_enable);
        assertTrue(ask.isShowing());
        // The negative answer leaves Wi-Fi on.
        click(ask, android.R.id.button2);
        assertTrue(wifiManager.isWifiEnabled());
        click(tap(R.id.state_enable), android.R.id.button1);
        assertFalse(wifiManager.isWifiEnabled());
    }
}
