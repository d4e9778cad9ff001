/*
 * Drives the advanced settings screen end to end under Robolectric. Wi-Fi is marked enabled, the
 * real SmartWifiService is bound through a ServiceClient, and AdvancedSettings receives its
 * preferences, connection manager and client through its static initialize before the activity is
 * built. Each step taps a preference by its list position, as a user's tap would, answers the
 * dialog that opens, and checks what was stored, shown, started or returned. Every helper drains
 * the main looper after acting, because work posted there stays pending until the test runs it,
 * and a check made before that would see the old state.
 */
package com.pritario.smartwifi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.RadarApMarker;
import com.pritario.smartwifi.accesspoint.WifiApManager;
import com.pritario.smartwifi.geo.AddressLookup;
import com.pritario.smartwifi.geo.ApConnectionManager;
import com.pritario.smartwifi.service.ICall;
import com.pritario.smartwifi.service.SmartWifiService;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceClient;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened as MainActivity opens it, with the real service bound. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {
    /**
     * Set once the activity is built; tap reads it, so the helpers work only after that point.
     */
    private AdvancedSettings screen;

    /**
     * Runs every message already due on the paused main looper, without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry in the screen's list, as the user does. */
    private Dialog tap(String key) {
        // Cleared so that getLatestDialog afterwards returns the dialog this tap opened, or null
        // if it opened none, never one left from an earlier step.
        ShadowDialog.reset();
        PreferenceScreen root = screen.getPreferenceScreen();
        Preference preference = screen.findPreference(key);
        // Finds the preference's position in the flattened root list and clicks that position,
        // which routes the click to the preference itself; a key not on the screen matches no
        // item, so nothing is clicked.
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            if (root.getRootAdapter().getItem(i) == preference) {
                root.onItemClick(null, null, i, 0);
            }
        }
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a button inside the dialog, such as android.R.id.button1 for an AlertDialog's
     * positive button, then lets what the listener posted run.
     */
    private static void click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    /** Picks the list dialog's item. */
    private static void pick(Dialog dialog, int index) {
        ((AlertDialog) dialog).getListView().performItemClick(null, index, index);
        // Runs anything the item's listener queued on the main looper before the caller checks the
        // result.
        idle();
    }

    @Test
    public void settingsAreStoredSentRestoredMailedAndLanguageAsksRestart() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the service is created, so anything the service reads during create sees
        // Wi-Fi on.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        // Only onCreate runs here; the service is not started, and the bind below is wired by
        // hand.
        SmartWifiService service = Robolectric.buildService(SmartWifiService.class).create().get();
        Intent bind = new Intent(ICall.class.getName()).setPackage(app.getPackageName());
        // Maps this exact bind intent, the ICall action in this package, to the service's binder,
        // so ServiceClient's bind connects to this very service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, SmartWifiService.class),
                service.onBind(bind));
        ServiceClient client = new ServiceClient(app, new ServiceListener() {
            public void onConnected() { }
            public void onDisconnected() { }
        });
        // The connection callback is delivered through the main looper, so idle has to run before
        // the client is usable.
        client.bindToService();
        idle();
        AppPreferences prefs = new AppPreferences(app);
        WifiController wifi = new WifiController(app);
        ApConnectionManager donkey = new ApConnectionManager(app, prefs, wifi,
                new WifiApManager(app, wifi, prefs, new RadarApMarker(new WifiIcons(app))), new AddressLookup(app));
        // AdvancedSettings takes its collaborators through this static call, so it has to come
        // before the activity is built.
        AdvancedSettings.initialize(prefs, donkey, client);
        screen = Robolectric.buildActivity(AdvancedSettings.class).setup().get();
        idle();

        // Notifications "always shown": stored, and the service shows its notice as ongoing.
        pick(tap("app_notification_mode"), 2);
        assertEquals(2, prefs.getAppNotiMode());
        // A fresh AppPreferences reads the value back from storage, showing the mode was persisted
        // and not only held in the first object.
        assertEquals(2, new AppPreferences(app).getAppNotiMode());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) needs the service to have posted a notice by now; the flag test then shows mode 2
        // made it ongoing.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The screen reports RESULT_OK, which is -1, after a change.
        assertEquals(-1, shadowOf(screen).getResultCode());

        // A CheckBoxPreference toggles on a tap with no dialog, so the returned dialog is not
        // used.
        tap("network_alarm");
        assertTrue(prefs.getNetworkAlarm());
        assertTrue(((CheckBoxPreference) screen.findPreference("network_alarm")).isChecked());

        // Restore defaults: asked first, then the defaults come back on the screen too.
        click(tap("restore_setting"), android.R.id.button1);
        // The defaults checked are mode 1 and the alarm off, in storage and on the checkbox the
        // screen shows.
        assertEquals(1, prefs.getAppNotiMode());
        assertFalse(prefs.getNetworkAlarm());
        assertFalse(((CheckBoxPreference) screen.findPreference("network_alarm")).isChecked());

        // A complaint goes out as a mail through the chooser.
        click(tap("send_complaint"), android.R.id.button1);
        // The screen starts a chooser; the mail it wraps sits in EXTRA_INTENT, and its first
        // recipient is the support address.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Another language: stored, then the restart question ends the screen with 999.
        pick(tap("change_language"), 1);
        // Item 1 of the language list stores "ko".
        assertEquals("ko", prefs.getAppLanguage());
        // The restart question is a second dialog opened by the pick, so it is fetched from
        // ShadowDialog instead of being returned by pick.
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
        // isFinishing shows the screen called finish after setting that result.
        assertEquals(999, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
