/*
 * Robolectric tests that drive the radar view through a real activity's Wi-Fi stack. setUp builds
 * the Wi-Fi controller, the access point manager, the connection manager and Smart Connect as one
 * dependency chain and hands them all to the view. Each test arranges saved networks, calls
 * resume(), then feeds shadow scan results and redraws until the markers settle. Taps and drags
 * reach onTouchEvent as synthetic motion events. Assertions read back the selected entry, the
 * shadow's last enabled network, the saved configurations and the latest dialog. Tests that use a
 * ReportServer close it in finally, and they poll the main looper while its replies arrive.
 */
package com.pritario.smartwifi.radarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.pritario.common.wifi.SmartConnectController;
import com.pritario.common.wifi.WifiConfigFactory;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.RadarApMarker;
import com.pritario.smartwifi.accesspoint.WifiApManager;
import com.pritario.smartwifi.geo.AddressLookup;
import com.pritario.smartwifi.geo.ApConnectionManager;
import com.pritario.smartwifi.geo.ApiResponse;
import com.pritario.smartwifi.geo.WifiReporter;
import com.pritario.smartwifi.log.DisplayUtils;
import com.pritario.smartwifi.menuview.FilteringItem;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.SoundPlayer;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import replacement.ReportServer;

@RunWith(RobolectricTestRunner.class)
// Real drawing, for the screenshot of the radar.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarSurfaceViewTest {
    private Activity activity;
    private WifiManager manager;
    private ShadowWifiManager wifi;
    private AppPreferences prefs;
    private WifiController controller;
    private WifiApManager apManager;
    private SmartConnectController smartConnect;
    private RadarSurfaceView view;
    /**
     * Connection manager shared by the view and Smart Connect; the sharing tests also call
     * createReporter, sendRequest and addSharedAp on it directly.
     */
    private ApConnectionManager donkey;
    /**
     * Shared 480 by 480 canvas used by the settling loop; fromCentre and the multi-select test
     * measure from (240, 240), the middle of this bitmap.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));

    /**
     * Sets only the public fields these tests rely on: level is in dBm, where less negative is
     * stronger, and frequency is in MHz, e.g. 2412 for channel 1.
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

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so getSystemService below
        // returns the shadowed WifiManager.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(manager);
        // Wi-Fi is reported as enabled before any component is constructed.
        wifi.setWifiState(WifiManager.WIFI_STATE_ENABLED);
        // Built and resumed in MainActivity's order.
        new DisplayUtils(activity);
        prefs = new AppPreferences(activity);
        WifiIcons icons = new WifiIcons(activity);
        controller = new WifiController(activity);
        // Each later constructor takes the objects built before it, so these lines cannot be
        // reordered.
        apManager = new WifiApManager(activity, controller, prefs, new RadarApMarker(icons));
        donkey = new ApConnectionManager(activity, prefs, controller, apManager, new AddressLookup(activity));
        smartConnect = new SmartConnectController(activity, controller, apManager, prefs, donkey);
        // The view gets an empty attribute set; initialize then supplies its collaborators, with
        // null in the seventh argument.
        view = new RadarSurfaceView(activity, Robolectric.buildAttributeSet().build());
        view.initialize(activity, controller, apManager, icons, prefs, smartConnect, null, donkey, new SoundPlayer(activity));
    }

    /** Resumes the parts in MainActivity's order, once the phone's saved networks are set. */
    private void resume() {
        apManager.onResume();
        view.onResume();
        smartConnect.onResume();
        controller.onResume();
        donkey.onResume();
        // Idles so that broadcasts and tasks queued by the onResume calls have run before the test
        // goes on.
        idle();
    }

    @After
    public void tearDown() {
        // Several tests end with a ProfileDialog showing; it is cancelled here rather than left
        // open.
        if (ShadowDialog.getLatestDialog() != null)
            ShadowDialog.getLatestDialog().cancel();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now without advancing the clock. Delayed work
        // needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A scan with these results; the markers then move to their places (the draw thread's 50 frames). */
    private void scanAndSettle(ScanResult... results) {
        wifi.setScanResults(Arrays.asList(results));
        controller.startScan(false);
        idle();
        // onDraw is called on the test thread instead of the view's draw thread. Each call moves
        // the markers one frame toward their targets, so the distance assertions depend on enough
        // frames having run.
        for (int i = 0; i < 50; i++)
            view.onDraw(canvas);
    }

    private RadarApMarker marker(String ssid) {
        // The unchecked cast reads the view's list directly. The method returns the first marker
        // with that SSID, or null if there is none, so tap(ssid) on an unknown SSID throws
        // NullPointerException.
        for (RadarApMarker m : (List<RadarApMarker>) view.apList)
            if (m.scanResult.SSID.equals(ssid))
                return m;
        return null;
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both 0 for every event, so timestamps never differ between
        // the events of a gesture; metaState is 0.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Idles after the up event so the work the tap posts, such as enabling a network or
        // showing the dialog, has run before any assertion.
        idle();
    }

    private void tap(String ssid) {
        // Taps the marker's current position, which is only meaningful after scanAndSettle has let
        // it move.
        PointF p = marker(ssid).getPosition();
        tap(p.x, p.y);
    }

    private static float fromCentre(RadarApMarker m) {
        // Straight-line distance from (240, 240); e.g. a marker at (300, 320) is hypot(60, 80) =
        // 100 px from the centre.
        return (float) Math.hypot(m.getPosition().x - 240, m.getPosition().y - 240);
    }

    private ProfileDialog dialog() {
        // Assumes the latest dialog is a ProfileDialog; returns null if no dialog has been shown.
        return (ProfileDialog) ShadowDialog.getLatestDialog();
    }

    private WifiConfiguration saved(String ssid) {
        // WifiConfiguration keeps SSIDs quoted, so "home" is matched as "\"home\""; returns null
        // if the SSID is not saved.
        for (WifiConfiguration c : manager.getConfiguredNetworks())
            if (c.SSID.equals("\"" + ssid + "\""))
                return c;
        return null;
    }

    // J13
    @Test
    public void scannedAccessPointsBecomeMarkersThatFollowScans() throws Exception {
        resume();
        // Signal levels -40, -60 and -80 dBm give a strict order of strength, and the three
        // capability strings cover WPA2, open and WEP.
        scanAndSettle(scan("home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                scan("cafe", "00:00:00:00:00:02", "[ESS]", -60, 2437),
                scan("old", "00:00:00:00:00:03", "[WEP][ESS]", -80, 2462));
        assertEquals(3, view.apList.size());
        // getSecurity maps these capabilities to WPA2-PSK 1, open ESS 5 and WEP 3.
        assertEquals(Arrays.asList(1, 5, 3), Arrays.asList(marker("home").getSecurity(), marker("cafe").getSecurity(), marker("old").getSecurity()));
        // Stronger signal, nearer the centre.
        assertTrue(fromCentre(marker("home")) < fromCentre(marker("cafe")));
        assertTrue(fromCentre(marker("cafe")) < fromCentre(marker("old")));
        File png = new File("target/radar-markers.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A fresh bitmap holds exactly one frame for the PNG; the shared canvas is left
            // untouched.
            Bitmap shot = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
            view.onDraw(new Canvas(shot));
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Kept before the rescan because marker("old") returns null once the access point
        // disappears.
        RadarApMarker old = marker("old");
        // The second scan drops "old" and raises cafe to -35 dBm, above home's -40, so their order
        // must swap.
        scanAndSettle(scan("home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                scan("cafe", "00:00:00:00:00:02", "[ESS]", -35, 2437));
        assertNull(marker("old"));
        // A marker that vanishes from the scan is flagged stale and kept in previousList rather
        // than simply dropped.
        assertTrue(old.stale);
        assertTrue(view.previousList.contains(old));
        assertTrue(fromCentre(marker("cafe")) < fromCentre(marker("home")));
    }

    // J14
    @Test
    public void tapConnectsSavedAndOpenNetworksAndAsksForOthers() {
        // addNetwork returns the id the shadow assigns; tapping "home" must enable exactly this
        // id.
        int homeId = manager.addNetwork(WifiConfigFactory.createWpaConfig("home", "password1"));
        resume();
        scanAndSettle(scan("home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                scan("cafe", "00:00:00:00:00:02", "[ESS]", -60, 2437),
                scan("shop", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -50, 2462));
        tap("home");
        assertSame(marker("home"), apManager.getSelectedEntry());
        // getLastEnabledNetwork is a pair whose first element is the network id.
        assertEquals(homeId, (int) wifi.getLastEnabledNetwork().first);
        // Open, with auto-open on (the default): saved as an open network and joined.
        tap("cafe");
        assertSame(marker("cafe"), apManager.getSelectedEntry());
        assertEquals(saved("cafe").networkId, (int) wifi.getLastEnabledNetwork().first);
        // "shop" is WPA2 and not saved, so it cannot be joined directly; the tap opens a
        // ProfileDialog for it.
        tap("shop");
        assertEquals("shop", dialog().accessPoint.scanResult.SSID);
        assertTrue(dialog().isShowing());
    }

    // J15
    @Test
    public void profileDialogChecksThePasswordThenSavesAndConnects() {
        resume();
        scanAndSettle(scan("old", "00:00:00:00:00:03", "[WEP][ESS]", -60, 2412),
                scan("shop", "00:00:00:00:00:04", "[WPA2-PSK-CCMP][ESS]", -50, 2462));
        tap("old");
        EditText password = dialog().findViewById(R.id.edit_password);
        Button ok = dialog().findViewById(R.id.button_ok);
        // With an empty password OK starts disabled. For WEP one character is enough, while WPA2
        // needs at least 8: "1234567" keeps OK disabled and "12345678" enables it.
        assertFalse(ok.isEnabled());
        password.setText("k");
        assertTrue(ok.isEnabled());
        // Cancel closes this dialog, so the next tap shows a new one and dialog() returns it.
        dialog().findViewById(R.id.button_cancel).performClick();
        idle();

        tap("shop");
        password = dialog().findViewById(R.id.edit_password);
        ok = dialog().findViewById(R.id.button_ok);
        password.setText("1234567");
        assertFalse(ok.isEnabled());
        password.setText("12345678");
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();
        // The key is stored quoted, as WifiConfiguration keeps pre-shared keys.
        assertEquals("\"12345678\"", saved("shop").preSharedKey);
        assertEquals(saved("shop").networkId, (int) wifi.getLastEnabledNetwork().first);
        assertSame(marker("shop"), apManager.getSelectedEntry());
    }

    // J15, Enter filter: the saved networks of the SSID (quoted) go, the SSID is filtered.
    @Test
    public void enterFilterRemovesSavedNetworksOfTheSsidAndFiltersIt() {
        // Filtering is switched on before resume so the Enter filter button acts on the list.
        prefs.enableApFiltering();
        // Saved once as WEP; the access point is WPA2 now, so the saved network is not its own.
        manager.addNetwork(WifiConfigFactory.createWepConfig("shop", 0, "abcde"));
        resume();
        scanAndSettle(scan("shop", "00:00:00:00:00:04", "[WPA2-PSK-CCMP][ESS]", -50, 2462));
        tap("shop");
        dialog().findViewById(R.id.button_enter_filter).performClick();
        idle();
        assertNull(saved("shop"));
        // FilteringItem equality is by the SSID here, since a new item is looked up in the
        // controller's list.
        assertTrue(controller.getFilteringItems().contains(new FilteringItem("shop")));
    }

    // J15, "Ask the server": the key someone shared is asked for and joined with.
    @Test
    public void askTheServerJoinsWithASharedKey() throws Exception {
        ReportServer server = new ReportServer();
        try {
            resume();
            scanAndSettle(scan("home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                    scan("lib", "00:00:00:00:00:05", "[WPA2-PSK-CCMP][ESS]", -50, 2462));
            WifiReporter provide = donkey.createReporter();
            // Stores "libpass12" for lib on the server, so the later request has a key to return;
            // 200 confirms the server took it.
            provide.buildProvide(marker("lib"), "libpass12", System.currentTimeMillis());
            assertEquals(200, donkey.sendRequest(provide).statusCode);
            // The button shows to users who shared an access point themselves.
            donkey.addSharedAp(marker("home"));
            tap("lib");
            ProfileDialog profile = dialog();
            profile.findViewById(R.id.button_sharing_connection).performClick();
            // Polls up to 100 times, 50 ms apart (about 5 s), idling so the reply's main-thread
            // work runs; the dialog closes once the key has been applied.
            for (int i = 0; i < 100 && profile.isShowing(); i++) {
                Thread.sleep(50);
                idle();
            }
            assertFalse(profile.isShowing());
            assertEquals("\"libpass12\"", saved("lib").preSharedKey);
            assertSame(marker("lib"), apManager.getSelectedEntry());
        } finally {
            server.close();
        }
    }

    // J16
    @Test
    public void tapOverSeveralMarkersOpensMultiSelectAndLongDragPicksWithTheCrosshair() {
        resume();
        // Close levels on one channel place the three markers almost on top of each other, so one
        // tap covers several of them.
        scanAndSettle(scan("a", "00:00:00:00:00:01", "[ESS]", -50, 2437),
                scan("b", "00:00:00:00:00:02", "[ESS]", -52, 2437),
                scan("c", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -54, 2437));
        PointF at = marker("b").getPosition();
        float x = at.x, y = at.y;
        // Tapping at b's position hits more than one marker, which opens multi-select instead of
        // choosing one.
        tap(x, y);
        assertTrue(view.isMultiSelecting());
        // The overlay draws the candidates 7 times as far apart around the centre; lift on "a".
        view.onDraw(canvas);
        PointF a = marker("a").getPosition();
        // Places the tap at the centre plus 7 times a's offset from b; e.g. with a 3 px left of b,
        // the tap lands 21 px left of centre, at x = 219.
        tap(240 + 7 * (a.x - x), 240 + 7 * (a.y - y));
        assertFalse(view.isMultiSelecting());
        assertSame(marker("a"), apManager.getSelectedEntry());

        // A long drag: the crosshair 100 px above the finger picks "c", and the dialog opens.
        PointF c = marker("c").getPosition();
        touch(MotionEvent.ACTION_DOWN, c.x, c.y + 100);
        // Ten moves at the same point stand in for holding the finger down; since all timestamps
        // are 0, only the count of moves differs from a tap.
        for (int i = 0; i < 10; i++)
            touch(MotionEvent.ACTION_MOVE, c.x, c.y + 100);
        touch(MotionEvent.ACTION_UP, c.x, c.y + 100);
        idle();
        assertEquals("c", dialog().accessPoint.scanResult.SSID);
    }

    // J17, and with nothing to join the server is asked for a shared key once mobile data is on.
    @Test
    public void smartConnectButtonStartsCancelsAndJoinsWithAServerKey() throws Exception {
        ReportServer server = new ReportServer();
        try {
            resume();
            scanAndSettle(scan("home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                    scan("lib", "00:00:00:00:00:05", "[WPA2-PSK-CCMP][ESS]", -50, 2462));
            // A touch at (240, 240) is the centre of the radar; each down and up there steps Smart
            // Connect's state, from 1 after the first tap to 2 after the second.
            touch(MotionEvent.ACTION_DOWN, 240, 240);
            touch(MotionEvent.ACTION_UP, 240, 240);
            assertEquals(1, smartConnect.getState());
            touch(MotionEvent.ACTION_DOWN, 240, 240);
            touch(MotionEvent.ACTION_UP, 240, 240);
            assertEquals(2, smartConnect.getState());

            WifiReporter provide = donkey.createReporter();
            provide.buildProvide(marker("lib"), "libpass12", System.currentTimeMillis());
            assertEquals(200, donkey.sendRequest(provide).statusCode);
            // Registers home as shared by this user, which lets Smart Connect ask the server for
            // lib's key on the third tap.
            donkey.addSharedAp(marker("home"));
            touch(MotionEvent.ACTION_DOWN, 240, 240);
            touch(MotionEvent.ACTION_UP, 240, 240);
            idle();
            // The phone reports mobile data to the listener Smart Connect registered.
            shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getListener()
                    .onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
            // Polls up to 100 times, 50 ms apart, until lib's configuration has been saved.
            for (int i = 0; i < 100 && saved("lib") == null; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("\"libpass12\"", saved("lib").preSharedKey);
            assertSame(marker("lib"), apManager.getSelectedEntry());
        } finally {
            server.close();
        }
    }

    // J18
    @Test
    public void passwordChosenForSharingIsSharedOnceConnected() throws Exception {
        ReportServer server = new ReportServer();
        try {
            resume();
            scanAndSettle(scan("shop", "00:00:00:00:00:04", "[WPA2-PSK-CCMP][ESS]", -50, 2462));
            tap("shop");
            ((EditText) dialog().findViewById(R.id.edit_password)).setText("sharedpass");
            dialog().findViewById(R.id.button_ok).performClick();
            idle();
            // Connected with internet: the password goes to the server.
            view.onWifiEvent(13);
            // Polls up to 100 times, 50 ms apart, until the upload's toast appears.
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(activity.getString(R.string.shared_ap), ShadowToast.getTextOfLatestToast());
            // A second connection manager asks for shop's key as another client would; the server
            // returns the shared password.
            ApConnectionManager other = new ApConnectionManager(activity, prefs, controller, apManager, new AddressLookup(activity));
            WifiReporter request = other.createReporter();
            request.buildRequest(marker("shop"));
            ApiResponse key = other.sendRequest(request);
            assertEquals("sharedpass", key.password);
            // Shared once: the kept password is gone, a later event sends nothing.
            view.onWifiEvent(13);
            // The server counted a single PROVIDE request even after the second event.
            assertEquals(1, server.getCount("PROVIDE"));
        } finally {
            server.close();
        }
    }
}
