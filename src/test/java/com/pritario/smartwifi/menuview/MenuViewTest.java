/*
 * Exercises MenuViewManager and its pages as mounted in R.layout.main. A hand-written CallStub is
 * registered as the service, so every call the pages make to it lands in the calls list. open
 * builds a fresh activity, sets or clears the debuggable flag, binds a ServiceClient, initializes
 * the menu, and resumes the controller and then the menu. Each test then moves between pages with
 * the prev and next buttons, acts on page views or the dialogs they open, and idles the main
 * looper after each step so posted work has run. Assertions read back titles, page classes, saved
 * Wi-Fi configurations, preferences, system settings and recorded service calls.
 */
package com.pritario.smartwifi.menuview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.EXPIRED.ConnectInfoMenuView;
import com.pritario.smartwifi.EXPIRED.DiagnosisMenuView;
import com.pritario.smartwifi.geo.AddressLookup;
import com.pritario.smartwifi.service.CallStub;
import com.pritario.smartwifi.service.ICallback;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceClient;
import com.pritario.smartwifi.smartwifipro_googleplay.SoundPlayer;
import com.pritario.smartwifi.smartwifipro_googleplay.WifiIcons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import replacement.NoticeServer;

/**
 * The menu panel of the main screen with its pages (J22-J28), built as MainActivity builds it; the
 * service side is the binder a bound ServiceClient talks to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class MenuViewTest {
	private Activity activity;
	private AppPreferences prefs;
	private WifiController wifi;
	private MenuViewManager menu;
	/** What reached the service binder, one entry per call. */
	private final List<Object> calls = new ArrayList<Object>();

	/**
	 * Only broadcastOperation, the two apply methods and setCellLocation record anything. The
	 * apply methods copy the item list, so a later change to the container's list cannot alter
	 * what was recorded.
	 */
	private final CallStub binder = new CallStub() {
		public String getGreeting(int n) { return null; }
		public void registerCallback(ICallback callback) { }
		public void unregisterCallback(ICallback callback) { }
		public void broadcastOperation(boolean enable) { calls.add("operations " + enable); }
		public void applyFilteringItems(FilteringItemListParcelableContainer c) { calls.add(new ArrayList(c.getItems())); }
		public void applyAutoOnItems(AutoOnItemListParcelableContainer c) { calls.add(new ArrayList(c.getItems())); }
		// debugPage matches only the "cell 9990 " prefix of this text, not the cid that follows.
		public int setCellLocation(int mcc, int cid) { calls.add("cell " + mcc + " " + cid); return 0; }
		public void setBooleanSetting(String key, boolean value) { }
		public void setIntSetting(String key, int value) { }
	};

	/** The main screen's layout with the panel initialized as MainActivity does it, then resumed. */
	private void open(boolean debuggable) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.main);
		// The flag goes on the activity's ApplicationInfo before the menu is initialized, and
		// debugPage expects the debug page to exist only when it is set.
		if (debuggable) {
			activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		} else {
			activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		}
		new DeviceInfo(activity);
		prefs = new AppPreferences(activity);
		wifi = new WifiController(activity);
		// The stub is registered for the SmartWifiService component before bindToService, so the
		// bind hands this binder to the ServiceClient.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
			new ComponentName(activity, "com.pritario.smartwifi.service.SmartWifiService"), binder);
		ServiceClient client = new ServiceClient(activity, null);
		client.bindToService();
		menu = (MenuViewManager) activity.findViewById(R.id.menuview);
		// The menu gets the same controller and preferences that the tests later read, and the
		// controller is resumed before the menu.
		menu.initialize(activity, prefs, wifi, new WifiIcons(activity), new SoundPlayer(activity), client, new AddressLookup(activity));
		wifi.onResume();
		menu.onResume();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idling after the click lets posted page changes and dialogs finish before the next
	 * assertion.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private String title() {
		return ((Button) activity.findViewById(R.id.menutitle)).getText().toString();
	}

	private View page() {
		// The current page is the first child of the scroll view.
		return ((ScrollView) activity.findViewById(R.id.scrollview)).getChildAt(0);
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void answer(int which) {
		// BUTTON_POSITIVE maps to button1, and any other value maps to button2 of the newest
		// dialog.
		latestDialog().findViewById(which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1 : android.R.id.button2).performClick();
		idle();
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at x = 10, so a down and an up at the same y read
		// as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	private int addNetwork(String ssid, String psk) {
		WifiConfiguration config = new WifiConfiguration();
		// SSID and key are wrapped in double quotes as WifiConfiguration expects for text values.
		// A null key saves an open network (KeyMgmt.NONE), and any other key saves WPA-PSK.
		config.SSID = "\"" + ssid + "\"";
		if (psk == null) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + psk + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).addNetwork(config);
	}

	private List<String> savedSsids() {
		List<String> ssids = new ArrayList<String>();
		for (WifiConfiguration config : ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
			// SSIDs come back in quotes, which is why the tests compare with quoted names such as
			// "\"Home\"".
			ssids.add(config.SSID);
		}
		return ssids;
	}

	private void clickRow(int listId, int position) {
		ListView list = (ListView) page().findViewById(listId);
		// performItemClick needs a row view, so one is built from the adapter for that position,
		// and the position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** J22: the crossed side buttons page forward and back with wrap-around; the handle expands and collapses; the page survives a restart. */
	@Test
	public void pagingExpandCollapseAndLastPage() {
		open(false);
		// The first page after open is Help. Prev from Help shows AP filtering, and two nexts pass
		// Help and reach Auto on/off, whose prev button carries the previous page's title, Help.
		assertEquals("Help", title());
		click(R.id.prevbutton);
		assertEquals("AP filtering", title());
		assertTrue(page() instanceof FilteringMenuView);
		click(R.id.nextbutton);
		click(R.id.nextbutton);
		assertEquals("Auto on/off", title());
		assertEquals("Help", ((Button) activity.findViewById(R.id.prevbutton)).getText().toString());

		// a tap on the handle expands, Back collapses, a drag to the top is held at the expanded height
		View handle = activity.findViewById(R.id.menu_drag_button);
		// A down and an up at the same y form a tap, which expands the panel to expandedHeight.
		touch(handle, MotionEvent.ACTION_DOWN, 800);
		touch(handle, MotionEvent.ACTION_UP, 800);
		idle();
		assertEquals(menu.expandedHeight, menu.getLayoutParams().height);
		assertTrue(menu.isExpanded());
		menu.collapse();
		idle();
		assertFalse(menu.isExpanded());
		// Moves to y = 0 ask for more height than the expanded height, and the layout height stays
		// capped there.
		touch(handle, MotionEvent.ACTION_DOWN, 800);
		for (int i = 0; i < 5; i++) {
			touch(handle, MotionEvent.ACTION_MOVE, 0);
		}
		assertEquals(menu.expandedHeight, menu.getLayoutParams().height);

		// The menu's pause runs before the preferences' pause, and the next open restores the
		// stored page as Auto on/off.
		menu.onPause();
		prefs.onPause();
		open(false);
		assertEquals("Auto on/off", title());
		assertTrue(page() instanceof AutoOnMenuView);

		// the current last page is taken out: the pause still stores a page that exists
		menu.removeMenu((AbstractMenuView) page());
		menu.onPause();
		assertEquals(2, prefs.getLastMenuId());
	}

	/** J23: the first page is the help page with its text. */
	@Test
	public void helpPage() {
		open(false);
		assertTrue(page() instanceof HelpMenuView);
		// The help text view is the help page's first child.
		assertEquals(activity.getString(R.string.help_text), ((TextView) ((HelpMenuView) page()).getChildAt(0)).getText().toString());
	}

	/** J24: add (empty and duplicate refused, a saved profile of the SSID offered for removal), remove one, remove all. */
	@Test
	public void filteringAddRemove() {
		// A saved open profile named Cafe exists before open, so adding Cafe as a filter later
		// offers to remove it.
		addNetwork("Cafe", null);
		open(false);
		// Filtering is switched on before moving to its page, and the add button there is then
		// expected to be enabled.
		prefs.enableApFiltering();
		click(R.id.prevbutton);
		assertTrue(page().findViewById(R.id.add_item).isEnabled());

		click(R.id.add_item);
		Dialog add = latestDialog();
		Button ok = (Button) add.findViewById(R.id.button_ok);
		// OK starts disabled while the SSID field is empty.
		assertFalse(ok.isEnabled());
		((EditText) add.findViewById(R.id.edit_ssid)).setText("Home");
		ok.performClick();
		idle();
		assertFalse(add.isShowing());
		assertTrue(wifi.containsFilter(new FilteringItem("Home")));
		assertEquals(1, ((ListView) page().findViewById(R.id.filtering_list)).getCount());

		// Adding "Home" a second time shows a toast and keeps the dialog open.
		click(R.id.add_item);
		add = latestDialog();
		((EditText) add.findViewById(R.id.edit_ssid)).setText("Home");
		add.findViewById(R.id.button_ok).performClick();
		idle();
		assertTrue(add.isShowing());
		assertEquals(activity.getString(R.string.aleady_same_ap), ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.edit_ssid)).setText("Cafe");
		// Cafe matches the saved profile, so a confirmation opens over the add dialog. Answering
		// positive closes both, removes the profile and adds the filter, giving two items.
		add.findViewById(R.id.button_ok).performClick();
		idle();
		assertTrue(add.isShowing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(add.isShowing());
		assertFalse(savedSsids().contains("\"Cafe\""));
		assertEquals(2, wifi.getFilteringItems().size());

		// Tapping row 0 and confirming removes one item, and remove_all with confirmation empties
		// both the controller and the list.
		clickRow(R.id.filtering_list, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, wifi.getFilteringItems().size());
		click(R.id.remove_all);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, wifi.getFilteringItems().size());
		assertEquals(0, ((ListView) page().findViewById(R.id.filtering_list)).getCount());
	}

	/** J25: the saved networks are listed; a bad static address is refused, a good one stored; the open ones removed. */
	@Test
	public void profileStaticIpAndRemoveOpen() {
		addNetwork("Open1", null);
		addNetwork("Home", "secret123");
		addNetwork("Open2", null);
		open(false);
		// Two prev clicks from Help reach the profile page, which lists all three saved networks.
		click(R.id.prevbutton);
		click(R.id.prevbutton);
		ListView list = (ListView) page().findViewById(R.id.profile_list);
		assertEquals(3, list.getCount());
		// The order of rows is not assumed, so the loop scans for the row whose SSID is the quoted
		// Home.
		int home = 0;
		while (!"\"Home\"".equals(((com.pritario.common.wifi.SavedNetwork) list.getItemAtPosition(home)).wifiConfig.SSID)) {
			home++;
		}
		clickRow(R.id.profile_list, home);
		Dialog edit = latestDialog();
		((Spinner) edit.findViewById(R.id.ip_mode_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.ip_input_layout).getVisibility());
		EditText ip = (EditText) edit.findViewById(R.id.profile_ip_address);
		EditText gateway = (EditText) edit.findViewById(R.id.profile_gateway);
		String before = ip.getText().toString();
		ip.requestFocus();
		ip.setText("300.1.2.3");
		gateway.requestFocus();
		assertEquals(before, ip.getText().toString());
		ip.requestFocus();
		ip.setText("192.168.0.50");
		gateway.requestFocus();
		// Confirming writes the address to wifi_static_ip and sets wifi_use_static_ip to 1 in
		// Settings.System.
		edit.findViewById(R.id.button_delete_or_ok).performClick();
		idle();
		assertEquals("192.168.0.50", Settings.System.getString(activity.getContentResolver(), "wifi_static_ip"));
		assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "wifi_use_static_ip", 0));

		// Removing the open networks with confirmation leaves only Home, both among the saved
		// configurations and in the list.
		click(R.id.remove_open_aps);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(java.util.Collections.singletonList("\"Home\""), savedSsids());
		assertEquals(1, ((ListView) page().findViewById(R.id.profile_list)).getCount());
	}

	/** J27: the newest notice past LastNoticeId is shown with its title and text; its link opens; hide drops the page. */
	@Test
	public void noticeShownLinkOpensAndHide() throws Exception {
		NoticeServer server = new NoticeServer();
		try {
			// Two notices are posted with ids 3 and 7, and the page is expected to show 7, the
			// newest, and to store 7 as LastNoticeId.
			server.post(3, "Old", "old text", null, null, null);
			server.post(7, "Maintenance", "Tonight from 2 to 4", "More", "web", "http://notice.example/7");
			open(false);
			// The notice page appears only after the notice is fetched, so the loop waits up to
			// 200 × 50 ms = 10 s, idling each time, for the title to become Notice.
			for (int i = 0; i < 200 && !"Notice".equals(title()); i++) {
				Thread.sleep(50);
				idle();
			}
			assertEquals("Notice", title());
			assertEquals("Maintenance", ((TextView) page().findViewById(R.id.notice_title)).getText().toString());
			assertEquals("Tonight from 2 to 4", ((TextView) page().findViewById(R.id.notice_message)).getText().toString());
			assertEquals(7, prefs.getLastNoticeId());

			// The link button starts an ACTION_VIEW intent carrying the notice's URL.
			click(R.id.open_link);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("http://notice.example/7", intent.getDataString());

			click(R.id.hide_menu);
			assertFalse(page() instanceof NoticeMenuView);
			assertFalse(prefs.getShowNotice());
		} finally {
			// The server is closed even when an assertion fails.
			server.close();
		}
	}

	/** J28: in a debuggable build the last page is the debug page; it switches the service's operations and injects a cell. */
	@Test
	public void debugPage() {
		open(true);
		// With the flag set, next from Help lands on the debug page.
		click(R.id.nextbutton);
		assertTrue(page() instanceof _DebugMenuView);
		// The enable button toggles: its first click sends true and its second sends false, in
		// that order, and the cell button then adds the third call.
		click(R.id.debug_enable_service);
		click(R.id.debug_enable_service);
		click(R.id.debug_cell_location_event);
		assertEquals("operations true", calls.get(0));
		assertEquals("operations false", calls.get(1));
		assertTrue(((String) calls.get(2)).startsWith("cell 9990 "));
	}

	/** J26: with a connected access point and a cell, an item is added, edited and removed; each list reaches the service. */
	@Test
	public void autoOnAddEditRemove() {
		Context app = RuntimeEnvironment.getApplication();
		// Location permission, a ready GSM SIM with LAC 21 and CID 4711, and a completed
		// connection to Home are all set before open, and the add button is expected to be
		// enabled.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(21, 4711);
		shadowOf(telephony).setCellLocation(cell);
		WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		manager.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setNetworkId(1);
		shadowOf(manager).setConnectionInfo(info);
		open(false);
		click(R.id.nextbutton);
		assertTrue(page() instanceof AutoOnMenuView);
		assertTrue(page().findViewById(R.id.add_item).isEnabled());

		page().findViewById(R.id.add_item).performClick();
		idle();
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.edit_name)).setText("Station Road");
		dialog.findViewById(R.id.button_ok).performClick();
		idle();
		// Saving sends the whole list to the service, and its first item carries the entered name
		// and cell id 4711.
		AutoOnItem item = (AutoOnItem) ((List) calls.get(calls.size() - 1)).get(0);
		assertEquals("Station Road", item.getName());
		assertEquals(4711, item.getCellIds().get(0).cellId);
		// Once the item is added, the add button is disabled.
		assertFalse(page().findViewById(R.id.add_item).isEnabled());

		clickRow(R.id.autoap_list, 0);
		dialog = latestDialog();
		((CheckBox) dialog.findViewById(R.id.chk_auto_off)).setChecked(false);
		((EditText) dialog.findViewById(R.id.edit_name)).setText("Office");
		dialog.findViewById(R.id.button_ok).performClick();
		idle();
		// A new WifiController reads the stored items, so the edit is checked in storage and not
		// only on the page. Two calls in total means the add and the edit each sent exactly one
		// list.
		item = (AutoOnItem) new WifiController(activity).getAutoOnItems().get(0);
		assertEquals("Office", item.getName());
		assertFalse(item.isAutoOff());
		assertEquals(2, calls.size());

		clickRow(R.id.autoap_list, 0);
		// Remove asks for confirmation, and answering positive sends an empty list and clears the
		// stored items.
		latestDialog().findViewById(R.id.button_remove).performClick();
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(((List) calls.get(2)).isEmpty());
		assertTrue(new WifiController(activity).getAutoOnItems().isEmpty());

		// the connection is gone before the page hears of it: Add opens no dialog, it asks to connect first
		shadowOf(manager).setConnectionInfo(ShadowWifiInfo.newInstance());
		page().findViewById(R.id.add_item).performClick();
		idle();
		// isActive being false shows that no edit dialog opened, and the toast asks the user to
		// connect first.
		assertFalse(AutoOnEditDialog.isActive());
		assertEquals(activity.getString(R.string.connect_ap_first), ShadowToast.getTextOfLatestToast());
	}

	/** The connection-info and diagnosis pages show on their first bind after construction. */
	@Test
	public void connectInfoAndDiagnosisPagesShow() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty DhcpInfo is set before the pages are built. Both pages are created with a null
		// second argument and shown directly, outside the menu, and the diagnosis page passes as
		// long as show completes.
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		ConnectInfoMenuView info = new ConnectInfoMenuView(activity, null);
		info.show();
		assertTrue(((TextView) info.getChildAt(0)).getText().toString().startsWith("SSID: "));
		new DiagnosisMenuView(activity, null).show();
	}
}
