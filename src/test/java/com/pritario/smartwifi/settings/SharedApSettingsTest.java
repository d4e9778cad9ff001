/*
 * Checks the shared access point screen against a ReportServer opened before each test and closed
 * after it. The test first shares two access points through the real ApConnectionManager, so the
 * server holds them for this phone. It then builds SharedApSettings after its static initialize
 * and polls until the list, loaded off the main thread, appears. Deletes, by tapping an entry or
 * by typing a BSSID, need the shared password; each answer is checked in the toast, in the
 * on-screen category and in the manager's own list. A last build shows that an entry the manager
 * still holds but the server no longer shares is dropped when the screen loads.
 */
package com.pritario.smartwifi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.accesspoint.RadarApMarker;
import com.pritario.smartwifi.accesspoint.WifiApManager;
import com.pritario.smartwifi.geo.AddressLookup;
import com.pritario.smartwifi.geo.ApConnectionManager;
import com.pritario.smartwifi.geo.ApInfo;
import com.pritario.smartwifi.geo.WifiReporter;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReportServer;

/** The user's shared access points, from the replacement report server. */
@RunWith(RobolectricTestRunner.class)
public class SharedApSettingsTest {
    /**
     * Opened in setUp and closed in tearDown, which runs even when the test fails.
     */
    private ReportServer server;
    /**
     * Assigned in the test before share is called; share sends its requests through it.
     */
    private ApConnectionManager donkey;
    private SharedApSettings screen;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shares an access point's password with the server, as a connection with sharing on does. */
    private void share(String ssid, String bssid, String password) {
        // A WPA2 scan result, so the access point is a secured one whose password can be shared.
        ScanResult scan = new ScanResult();
        scan.SSID = ssid;
        scan.BSSID = bssid;
        scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        // init reads the name, BSSID and capabilities from the scan result.
        AccessPoint ap = new RadarApMarker();
        ap.init(scan);
        // sendRequest returns the server's response to the caller, and status 200 means the share
        // was accepted before the screen is built.
        WifiReporter provide = donkey.createReporter();
        provide.buildProvide(ap, password, System.currentTimeMillis());
        assertEquals(200, donkey.sendRequest(provide).statusCode);
    }

    private PreferenceCategory list() {
        // One preference per shared access point, each keyed by its BSSID, which is how the test
        // finds entries.
        return (PreferenceCategory) screen.findPreference("shared_ap_list_category");
    }

    private Dialog tap(Preference preference) {
        // Cleared so that getLatestDialog returns only a dialog this tap opened, or null.
        ShadowDialog.reset();
        PreferenceScreen root = screen.getPreferenceScreen();
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            if (root.getRootAdapter().getItem(i) == preference) {
                root.onItemClick(null, null, i, 0);
            }
        }
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * setText fires the field's text watchers, which is what enables or disables the manual
     * dialog's OK button.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * button_ok is a button in the dialog's own layout, not one of AlertDialog's standard buttons.
     */
    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.button_ok).performClick();
        idle();
    }

    @Test
    public void listComesFromTheServerAndDeletesNeedThePassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new DeviceInfo(app); // the same phone id the screen takes
        AppPreferences prefs = new AppPreferences(app);
        WifiController wifi = new WifiController(app);
        donkey = new ApConnectionManager(app, prefs, wifi, new WifiApManager(app, wifi, prefs, new RadarApMarker(new WifiIcons(app))),
                new AddressLookup(app));
        // Two distinct BSSIDs; the wait below watches for the second one.
        share("home", "00:00:00:00:00:01", "home-pass");
        share("shop", "00:00:00:00:00:02", "shop-pass");

        SharedApSettings.initialize(prefs, donkey);
        screen = Robolectric.buildActivity(SharedApSettings.class).setup().get();
        // Polls at most 200 times, 25 ms apart, so about 5 s, because the list is filled from a
        // server response that arrives off the main thread; each pass idles the looper so a posted
        // update is applied, and the count check after the loop catches a list that is still
        // partial.
        for (int i = 0; i < 200 && list().findPreference("00:00:00:00:00:02") == null; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(2, list().getPreferenceCount());
        Preference home = list().findPreference("00:00:00:00:00:01");
        assertEquals("home", home.getTitle());
        // The manager's count matches the screen, so loading updated it too.
        assertEquals(2, donkey.getSharedApCount());

        // A tap asks for the password; a wrong one is refused and the entry stays.
        Dialog ask = tap(home);
        type(ask, R.id.edit_password, "wrong");
        ok(ask);
        // A wrong password shows the invalid toast and leaves the entry in place.
        assertEquals(app.getString(R.string.shared_ap_password_is_invalid), ShadowToast.getTextOfLatestToast());
        assertNotNull(list().findPreference("00:00:00:00:00:01"));

        ask = tap(home);
        type(ask, R.id.edit_password, "home-pass");
        ok(ask);
        assertEquals(app.getString(R.string.shared_ap_is_deleted), ShadowToast.getTextOfLatestToast());
        // The right password removes the entry from the screen and from the manager alike.
        assertNull(list().findPreference("00:00:00:00:00:01"));
        assertNull(donkey.findSharedAp("00:00:00:00:00:01"));

        // Manual delete: OK only with a BSSID of 17 characters and a password.
        Dialog manual = tap(screen.findPreference("shared_ap_manual_delete"));
        type(manual, R.id.edit_password, "shop-pass");
        // 16 characters: OK stays disabled even though a password is typed.
        type(manual, R.id.edit_bssid, "00:00:00:00:00:2");
        assertFalse(manual.findViewById(R.id.button_ok).isEnabled());
        // 18 characters: still disabled, so the length has to be exactly 17.
        type(manual, R.id.edit_bssid, "00:00:00:00:00:002");
        assertFalse(manual.findViewById(R.id.button_ok).isEnabled());
        // 17 characters, the aa:bb:cc:dd:ee:ff form, and with the password typed OK is enabled.
        type(manual, R.id.edit_bssid, "00:00:00:00:00:02");
        assertTrue(manual.findViewById(R.id.button_ok).isEnabled());
        ok(manual);
        assertEquals(app.getString(R.string.shared_ap_is_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getPreferenceCount());
        assertEquals(0, donkey.getSharedApCount());

        // One still stored here though deleted elsewhere: the server shares nothing, so it goes.
        donkey.getSharedAps().add(new ApInfo("home", "00:00:00:00:00:01", 0));
        // A new screen loads the list again from the server.
        screen = Robolectric.buildActivity(SharedApSettings.class).setup().get();
        // Waits the other way round here, until the stale entry is gone, with the same bound of
        // about 5 s.
        for (int i = 0; i < 200 && list().findPreference("00:00:00:00:00:01") != null; i++) {
            Thread.sleep(25);
            idle();
        }
        assertNull(list().findPreference("00:00:00:00:00:01"));
        assertEquals(0, donkey.getSharedApCount());
    }
}
