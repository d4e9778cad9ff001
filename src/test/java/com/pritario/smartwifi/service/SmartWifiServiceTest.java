/*
 * Robolectric tests for SmartWifiService. The service is built through a ServiceController, bound
 * under the ICall action, and then driven with system broadcasts, shadow Wi-Fi, telephony,
 * location and alarm state, and calls through ServiceClient or CallProxy on the returned binder.
 * The helpers act as the phone: saveNetwork adds open configurations, connect sets connection info
 * before the connected broadcast, scanResults sets results before their broadcast, and fix
 * simulates a network location. Servers a test starts in page or report are closed by tearDown;
 * because they answer on other threads, await polls while advancing the main looper's clock.
 * Assertions read the notification, alarms, configured networks, toasts, settings and the files
 * the service writes.
 */
package com.pritario.smartwifi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.menuview.AutoOnItem;
import com.pritario.smartwifi.menuview.FilteringItem;
import com.pritario.smartwifi.menuview.FilteringItemListParcelableContainer;
import com.pritario.smartwifi.smartwifipro_googleplay.MainActivity;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceClient;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceListener;

import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import replacement.ConnectivityPageServer;
import replacement.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class SmartWifiServiceTest {
	private Application app;
	private WifiManager wifi;
	private ServiceController<SmartWifiService> controller;
	private SmartWifiService service;
	private IBinder binder;
	private ConnectivityPageServer page;
	private ReportServer report;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Every test runs with the device reported as interactive.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
	}

	@After
	public void tearDown() throws Exception {
		// Only the servers a test actually opened are closed.
		if (page != null)
			page.close();
		if (report != null)
			report.close();
	}

	private void startService() {
		// The service is only created here; a test that needs onStartCommand sends it explicitly
		// through the controller.
		controller = Robolectric.buildService(SmartWifiService.class).create();
		service = controller.get();
		// Binds under the ICall action in this app's package; the binder is later registered for
		// ServiceClient and wrapped by CallProxy.
		binder = service.onBind(new Intent(ICall.class.getName()).setPackage(app.getPackageName()));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds (the loopback servers answer on threads); a
	 * condition that throws, as on a file being written, does not hold yet.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds, each a 25 ms sleep plus 100 ms of looper time: about 5 s of wall
		// time and 20 s of simulated time.
		for (int i = 0; i < 200; i++) {
			try {
				if (condition.call())
					return;
			} catch (Exception e) {
			}
			Thread.sleep(25);
			// idleFor advances the simulated clock as well, so delayed tasks and timeouts posted
			// by the service also run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The last check is made outside the catch, so a condition that still throws fails the
		// test with its own exception.
		assertTrue(condition.call());
	}

	private int saveNetwork(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		// KeyMgmt NONE makes this an open network.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return wifi.addNetwork(config);
	}

	/** The phone joins the network: connection info, then the connected broadcast. */
	private void connect(int networkId, String ssid, String bssid) {
		// Connection info is set before the broadcast so receivers that read getConnectionInfo see
		// the new network.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setNetworkId(networkId);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		networkState(NetworkInfo.DetailedState.CONNECTED);
	}

	private void networkState(NetworkInfo.DetailedState state) {
		// TYPE_WIFI with subtype 0 and marked available; the coarse state is CONNECTED only for
		// DetailedState.CONNECTED and DISCONNECTED for every other value.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// The active network is set as well, so ConnectivityManager agrees with the broadcast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		idle();
	}

	private void scanResults(ScanResult... results) {
		shadowOf(wifi).setScanResults(Arrays.asList(results));
		// Results are set before the broadcast so receivers read this list.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
	}

	private static ScanResult ap(String ssid, String bssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.capabilities = capabilities;
		result.level = level;
		// Every access point from this helper is on 2412 MHz.
		result.frequency = 2412;
		return result;
	}

	private Notification notification() {
		// Looks up the notification posted under the service notifier's id; returns null while
		// none is posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(SmartWifiNotifier.NOTIFICATION_ID);
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Matches on the action of the intent saved in each alarm's PendingIntent and returns
			// the first match, or null if none matches.
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				return alarm;
		}
		return null;
	}

	// J31, and the calls from another process go through CallProxy under the codes CallStub reads
	@Test
	public void bindingGivesTheBinderAndTheCallsReachTheService() throws Exception {
		startService();
		// A bind intent with any other action gets no binder.
		assertNull(service.onBind(new Intent("other.action")));
		Intent bind = new Intent(ICall.class.getName()).setPackage(app.getPackageName());
		// Registers the service's binder so bindService for this intent resolves to it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, SmartWifiService.class), binder);
		// A one-element array lets the anonymous listener record the connection.
		final boolean[] connected = { false };
		ServiceClient client = new ServiceClient(app, new ServiceListener() {
			public void onConnected() { connected[0] = true; }
			public void onDisconnected() { }
		});
		assertTrue(client.bindToService());
		idle();
		assertTrue(connected[0]);
		client.sendStringInt("AutoWifiOff_1.7.0", 1800000);
		List filters = new ArrayList(Arrays.asList(new FilteringItem("Blocked")));
		client.sendFilteringList(filters);
		// 1800000 ms is 30 minutes, passed through under the "AutoWifiOff_1.7.0" key.
		assertEquals(1800000, service.preferences.getAutoWifiOff());
		assertEquals(filters, service.filteringManager.items);

		ICall remote = new CallProxy(binder);
		// The proxy marshals the call across the binder; greeting 1 answers "Hi~".
		assertEquals("Hi~", remote.getGreeting(1));
		remote.setBooleanSetting("AutoDisconnect", false);
		remote.applyFilteringItems(new FilteringItemListParcelableContainer(new ArrayList(Arrays.asList(new FilteringItem("Open")))));
		assertFalse(service.preferences.getAutoDisconnect());
		assertEquals("Open", ((FilteringItem) service.filteringManager.items.get(0)).ssid);
	}

	// J32
	@Test
	public void filteredSsidsSavedNetworksAreRemoved() throws Exception {
		// Both networks are saved before the service starts, so it already sees them.
		saveNetwork("Blocked");
		int home = saveNetwork("Home");
		startService();
		new CallProxy(binder).applyFilteringItems(new FilteringItemListParcelableContainer(new ArrayList(Arrays.asList(new FilteringItem("Blocked")))));
		// A completed supplicant state sets off the filter pass; the cast selects the Parcelable
		// putExtra overload.
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
		idle();
		List<WifiConfiguration> left = wifi.getConfiguredNetworks();
		// Only Home is left: the Blocked configuration was removed.
		assertEquals(1, left.size());
		assertEquals(home, left.get(0).networkId);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app.getString(R.string.ap_filitering)));
	}

	// J33
	@Test
	public void autoOffAlarmTurnsWifiOffWithItsNotification() throws Exception {
		// 600000 ms is 10 minutes, written to the preference file and key the service reads at
		// creation.
		app.getSharedPreferences("USER_PREFERENCE", Context.MODE_PRIVATE).edit().putInt("AutoWifiOff_1.7.0", 600000).commit();
		wifi.setWifiEnabled(true);
		startService();
		ShadowAlarmManager.ScheduledAlarm alarm = alarm("com.pritario.smartwifi.receive.AUTO_OFF");
		// The alarm's repeat interval equals the stored setting.
		assertEquals(600000, alarm.interval);

		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		idle();
		// Firing the alarm starts the service with the AUTO_OFF action. Because the controller was
		// only created, the command is delivered by hand.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.pritario.smartwifi.receive.AUTO_OFF", started.getAction());
		controller.withIntent(started).startCommand(0, 1);
		idle();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(app.getString(R.string.msg_auto_wifi_off), notification().tickerText.toString());
	}

	// J34
	@Test
	public void enteringAnAutoOnCellTurnsWifiOnAndLeavingTurnsItOff() throws Exception {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A GSM phone in cell 1 with LAC 10, outside the office's cell.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(telephony).setCellLocation(cell(1, 10));
		wifi.setWifiEnabled(false);
		// The office item's only cell is cid 2 with LAC 10.
		AutoOnItem office = new AutoOnItem("Office", "00:11:22:33:44:55", "Office");
		office.addCell(new AutoOnItem.CellIds(2, 10));
		// stored as the menu stores it; the service is created with it in a known cell (J39's revive)
		new WifiController(app).saveItem(office);
		startService();

		// Moving into cid 2 with LAC 10 matches the office item.
		shadowOf(telephony).setCellLocation(cell(2, 10));
		idle();
		assertTrue(wifi.isWifiEnabled());
		assertTrue(notification().tickerText.toString().startsWith(String.format(app.getString(R.string.auto_on_arrived), "Office")));

		// Cid 3 is not in the item; the empty scan broadcast that follows completes the leave
		// check.
		shadowOf(telephony).setCellLocation(cell(3, 10));
		scanResults();
		assertFalse(wifi.isWifiEnabled());
		assertTrue(notification().tickerText.toString().startsWith(String.format(app.getString(R.string.auto_on_leaved), "Office")));
		// the scan receiver of the cell change is gone: only the Wi-Fi controller's is left
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).size());
	}

	private static GsmCellLocation cell(int cid, int lac) {
		GsmCellLocation location = new GsmCellLocation();
		// setLacAndCid takes the LAC first, so cell(2, 10) is cid 2 in LAC 10.
		location.setLacAndCid(lac, cid);
		return location;
	}

	// J35
	@Test
	public void networkWithoutInternetIsDroppedAndJoinedAgainWhenBack() throws Exception {
		page = new ConnectivityPageServer();
		// The connectivity page answers as a captive portal, so the check finds no internet.
		page.setMode(ConnectivityPageServer.Mode.CAPTIVE_PORTAL);
		wifi.setWifiEnabled(true);
		final int cafe = saveNetwork("Cafe");
		// Enabled first so the test can see the service disable it.
		wifi.enableNetwork(cafe, false);
		startService();
		connect(cafe, "\"Cafe\"", "00:aa:bb:cc:dd:ee");
		// Waits until the service has disabled Cafe after the failed check.
		await(new Callable<Boolean>() {
			public Boolean call() { return !shadowOf(wifi).isNetworkEnabled(cafe); }
		});
		assertEquals(app.getString(R.string.inaccessible_internet), notification().tickerText.toString());

		networkState(NetworkInfo.DetailedState.DISCONNECTED);
		// A scan that shows Cafe again at the same BSSID after the disconnect gets the network
		// enabled again.
		scanResults(ap("Cafe", "00:aa:bb:cc:dd:ee", "[ESS]", -45));
		assertTrue(shadowOf(wifi).isNetworkEnabled(cafe));
	}

	// J36
	@Test
	public void notificationFollowsTheModeAndTheEvents() throws Exception {
		page = new ConnectivityPageServer();
		page.setMode(ConnectivityPageServer.Mode.OK);
		wifi.setWifiEnabled(true);
		int home = saveNetwork("Home");
		startService();
		assertEquals(app.getString(R.string.just_oneclick_smartwifi), notification().tickerText.toString());
		// In the default mode the notification is shown but not ongoing.
		assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);

		ICall remote = new CallProxy(binder);
		// Mode 2 leaves exactly FLAG_ONGOING_EVENT in the flags, mode 3 still shows the
		// notification, and mode 0 removes it.
		remote.setIntSetting("AppNotiMode", 2);
		assertEquals(Notification.FLAG_ONGOING_EVENT, notification().flags);
		remote.setIntSetting("AppNotiMode", 3);
		assertNotNull(notification());

		connect(home, "\"Home\"", "00:11:22:33:44:66");
		// Waits for the connectivity check against the page to report internet in the ticker.
		await(new Callable<Boolean>() {
			public Boolean call() { return notification().tickerText.toString().contains(app.getString(R.string.avail_internet)); }
		});
		remote.setIntSetting("AppNotiMode", 0);
		assertNull(notification());
	}

	// J37
	@Test
	public void alarmSoundsPlayOnConnectDisconnectAndFailure() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records each MediaPlayer's shadow in creation order, so the index shows which sound
		// played.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) { players.add(shadow); }
		});
		int[] raws = { R.raw.call_wifi_connected, R.raw.call_wifi_disconnected, R.raw.call_wifi_failed };
		DataSource[] sounds = new DataSource[3];
		for (int i = 0; i < 3; i++) {
			// Each raw sound is addressed by an android.resource URI; its MediaInfo gives a 60000
			// ms duration and no preparation delay.
			sounds[i] = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + raws[i]));
			ShadowMediaPlayer.addMediaInfo(sounds[i], new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		page = new ConnectivityPageServer();
		page.setMode(ConnectivityPageServer.Mode.OK);
		wifi.setWifiEnabled(true);
		int home = saveNetwork("Home");
		startService();
		ICall remote = new CallProxy(binder);
		remote.setBooleanSetting("NetworkAlarm", true);
		// Network alarm sounds on, auto-disconnect off.
		remote.setBooleanSetting("AutoDisconnect", false);

		connect(home, "\"Home\"", "00:11:22:33:44:66");
		// Connecting with internet creates the first player.
		await(new Callable<Boolean>() { public Boolean call() { return players.size() == 1; } });
		networkState(NetworkInfo.DetailedState.DISCONNECTED);
		page.setMode(ConnectivityPageServer.Mode.CAPTIVE_PORTAL);
		connect(home, "\"Home\"", "00:11:22:33:44:66");
		// The disconnect and the captive portal on reconnect add the second and third players.
		await(new Callable<Boolean>() { public Boolean call() { return players.size() == 3; } });
		for (int i = 0; i < 3; i++) {
			// The players match connected, disconnected and failed in that order.
			assertEquals(sounds[i], players.get(i).getDataSource());
			assertEquals(ShadowMediaPlayer.State.STARTED, players.get(i).getState());
		}
		// each player is released once its sound has played
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		for (int i = 0; i < 3; i++)
			assertEquals(ShadowMediaPlayer.State.END, players.get(i).getState());
	}

	private void fix(double latitude) {
		// Network provider, longitude 127.0, 30 m accuracy and the current time; only the latitude
		// varies between calls.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(127.0);
		location.setAccuracy(30);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	private Map readList(String name) throws Exception {
		// Returns an empty map when the file does not exist; otherwise reads the single serialized
		// Map the service wrote.
		if (!app.getFileStreamPath(name).exists())
			return Collections.emptyMap();
		ObjectInputStream in = new ObjectInputStream(app.openFileInput(name));
		try {
			return (Map) in.readObject();
		} finally {
			in.close();
		}
	}

	// J38, and what is found while an upload runs stays to be sent
	@Test
	public void gatheredOpenApsAreUploadedAndOnlyTheSentOnesMarkedSent() throws Exception {
		page = new ConnectivityPageServer();
		report = new ReportServer();
		wifi.setWifiEnabled(true);
		// The saved network is Open0, the first of the open access points.
		int home = saveNetwork("Open0");
		startService();
		// One second of looper time lets the service finish its start-up tasks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ScanResult[] open = new ScanResult[11];
		for (int i = 0; i < 11; i++)
			open[i] = ap("Open" + i, "00:00:00:00:00:0" + Integer.toHexString(i), "[ESS]", -60);
		// a good fix starts a scan, which finds these
		shadowOf(wifi).setScanResults(Arrays.asList(open).subList(0, 10));
		fix(37.5);

		// Holding the report monitor makes the ReportServer thread block when it tries to take it,
		// which keeps the upload pending.
		synchronized (report) {
			// the server holds the upload while the eleventh one is found
			connect(home, "\"Open0\"", open[0].BSSID);
			// The blocked ReportServer thread shows the upload has reached the server.
			await(new Callable<Boolean>() {
				public Boolean call() {
					for (Thread thread : Thread.getAllStackTraces().keySet())
						if (thread.getName().equals("ReportServer") && thread.getState() == Thread.State.BLOCKED)
							return true;
					return false;
				}
			});
			// Fifteen seconds of looper time pass while the upload is held.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			shadowOf(wifi).setScanResults(Arrays.asList(open));
			// The second location brings the eleventh access point while the upload is still
			// pending.
			fix(37.6);
		}
		final String found = open[10].BSSID;
		// After the monitor is released, the not-sent list holds exactly the eleventh BSSID.
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception { return readList(".notfavoriteaplist.dat").keySet().equals(Collections.singleton(found)); }
		});
		// The ten uploaded access points are recorded in the sent list.
		assertEquals(10, readList(".favoriteaplist.dat").size());
		Map<String, Map<String, String>> gathered = report.getGathered();
		assertEquals(10, gathered.size());
		// Each uploaded entry carries the latitude of the location it was found at, here the first
		// one.
		assertEquals("37.5", gathered.get(open[3].BSSID).get("location.latitude"));
	}

	// J39
	@Test
	public void reviveRestartsTheServiceAndLaunchRelaunchesTheScreen() {
		startService();
		// The revive alarm repeats every 600000 ms, that is 10 minutes.
		assertEquals(600000, alarm("com.pritario.smartwifi.receive.REVIVE").interval);
		// Destroying the service makes it start itself again.
		controller.destroy();
		idle();
		assertEquals(SmartWifiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// the destroyed service leaves no receiver behind for the revived one
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).isEmpty());

		BackgroundReceiver.launch(app);
		// 700 ms of looper time lets the delayed launch run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
		// not an activity.
		assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// J40
	@Test
	public void defaultIpSettingsAreResetWhenWifiGoesOff() {
		// Static IP is turned on with an address before the service starts.
		Settings.System.putInt(app.getContentResolver(), "wifi_use_static_ip", 1);
		Settings.System.putString(app.getContentResolver(), "wifi_static_ip", "192.168.1.9");
		startService();
		// WIFI_STATE_DISABLING is enough for the service to reset the IP settings.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
		idle();
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), "wifi_use_static_ip", 1));
		assertEquals("0.0.0.0", Settings.System.getString(app.getContentResolver(), "wifi_static_ip"));
	}
}
