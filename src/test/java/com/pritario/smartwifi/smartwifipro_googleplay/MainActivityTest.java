/*
 * Tests the main screen one user job at a time. Each test stores preferences first, launches
 * through start and then acts as a user would: it taps buttons, presses dialog buttons found by
 * their text, and sends broadcasts, sensor readings and key events. setUp hands the real
 * SmartWifiService's binder to the screen's bind, and tearDown ends any screen a test left alive.
 * Timed behaviour runs on the paused main looper, where idleFor advances fake time. Thread.sleep
 * is used where real time must pass too, between sensor readings and while waiting for the update
 * check.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritario.common.upnoti.UpNotiDialog;
import com.pritario.smartwifi.service.ICall;
import com.pritario.smartwifi.service.SmartWifiService;
import com.pritario.smartwifi.settings.AdvancedSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import replacement.UpdateServer;

/** The main screen's jobs J1-J12, each from where its user starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
public class MainActivityTest {
	private Application app;
	private WifiManager wifi;
	/**
	 * Kept so restart and tearDown can drive the lifecycle of the screen that start built last.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The real service answers the screen's bind.
		Intent bind = new Intent(ICall.class.getName()).setPackage(app.getPackageName());
		// Registered before any test launches the screen, so the screen's bind finds the service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SmartWifiService.class),
			Robolectric.setupService(SmartWifiService.class).onBind(bind));
	}

	@After
	public void tearDown() {
		// A screen that has only finished is still paused, stopped and destroyed here, so its
		// lifecycle ends before the next test.
		if (activity != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private SharedPreferences.Editor prefs() {
		// Edits the USER_PREFERENCE file; nothing is written until the caller commits.
		return app.getSharedPreferences("USER_PREFERENCE", Context.MODE_PRIVATE).edit();
	}

	/** Not the first run: no location notice, no update check due, no automatic Wi-Fi on. */
	private SharedPreferences.Editor returning() {
		// LastUpdateCheck set to now makes the check not due; j10 overwrites it with 0 to force a
		// check.
		return prefs().putBoolean("NewInstall", false).putBoolean("AutoWifiOn", false)
			.putLong("LastUpdateCheck", System.currentTimeMillis());
	}

	/** Launches the screen through the launcher intent; its surfaces come up as on a phone. */
	private MainActivity start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start, postCreate and resume and makes the window visible, so the
		// radar view has its size when its callbacks fire.
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
		// The radar's surface callbacks get a created surface and its size here, as on a device.
		SurfaceView radar = (SurfaceView) activity.findViewById(R.id.RadarView);
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
			shadowOf(radar).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(radar.getHolder());
			callback.surfaceChanged(radar.getHolder(), PixelFormat.RGBA_8888, radar.getWidth(), radar.getHeight());
		}
		idle();
		return activity;
	}

	/** Closes the screen (which saves its preferences), applies the edits, and starts again. */
	private void restart(SharedPreferences.Editor edits) {
		controller.pause().stop().destroy();
		// commit writes synchronously, so the new screen reads the edited values.
		edits.commit();
		start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Advances the looper's clock by ms and runs everything due by then, so delayed posts fire
	 * without waiting in real time.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private int icon(int id) {
		// The drawable resource the view's background was created from, which is how the tests
		// tell which icon a button shows.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The showing dialog that shows this text (title, message or button). */
	private Dialog dialog(int textRes) {
		// A dialog matches on an exact title or on any TextView in its window showing the text;
		// the first showing match is returned, or null if none.
		String text = app.getString(textRes);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
				|| shows(d.getWindow().getDecorView(), text))) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Depth first with exact equality, so a text that merely contains the string does not match.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void press(Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).performClick();
		idle();
	}

	private Intent started() {
		// Pops the next started intent, so each call returns the next one and returns null once
		// none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void j1StartShowsTheScreenTheLocationNoticeAndTheLicenceCheck() {
		start();
		for (int id : new int[] { R.id.RadarView, R.id.StateView, R.id.menuview, R.id.onoff_button,
			R.id.scan_button, R.id.mute_button, R.id.show_ap_button }) {
			// isShown also needs every ancestor visible and the view attached to the window.
			assertTrue(activity.findViewById(id).isShown());
		}
		// A recorded connection shows the screen bound to the service as it started.
		assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
		// First run: the location notice; not agreeing turns the location off.
		press(dialog(R.string.notification_collecting_location_title), android.R.id.button2);
		// Declining clears both getAllowGps and getUseWifiDonkey.
		assertFalse(activity.preferences.getAllowGps());
		assertFalse(activity.preferences.getUseWifiDonkey());
		// The licensing stand-in refuses: buy or quit; quit finishes the screen.
		press(dialog(R.string.unlicensed_dialog_body), android.R.id.button2);
		assertTrue(activity.isFinishing());

		// From 20 counted checks the screen asks to retry first.
		restart(returning().putInt("LicenseCheckCount", 20));
		// returning keeps the location notice away here, so only the licence dialog is looked for.
		assertNotNull(dialog(R.string.unlicensed_dialog_retry_body));
	}

	@Test
	public void j2OnOffTogglesWifiAndAsksFirstInAirplaneMode() {
		returning().commit();
		// Wi-Fi starts off, so the first tap has to turn it on.
		wifi.setWifiEnabled(false);
		start();
		// The tap goes to the onoff_fake_button, while onoff_icon only shows the state through its
		// background drawable.
		tap(R.id.onoff_fake_button);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.on, icon(R.id.onoff_icon));
		tap(R.id.onoff_fake_button);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.off, icon(R.id.onoff_icon));

		// With airplane mode on, the tap asks first instead of enabling Wi-Fi.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		tap(R.id.onoff_fake_button);
		assertFalse(wifi.isWifiEnabled());
		press(dialog(R.string.q_airplane_remove), android.R.id.button1);
		// After the positive answer Wi-Fi is still off, while GPS and AP filtering read as
		// enabled.
		assertFalse(wifi.isWifiEnabled());
		assertTrue(activity.preferences.getAllowGps());
		assertTrue(activity.preferences.getApFilteringEnable());
	}

	@Test
	public void j3ScanShowsSearchingThenDoneWithItsSoundOrTimedOut() {
		returning().commit();
		wifi.setWifiEnabled(true);
		start();
		tap(R.id.scan_fake_button);
		assertEquals(R.drawable.searching, icon(R.id.scan_icon));
		// The scan-results broadcast ends the search, bringing back the idle icon and playing the
		// scan sound.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
		assertEquals(R.drawable.search, icon(R.id.scan_icon));
		// Reaches the SoundPool through the private fields soundPlayer and pool, so the test can
		// ask which sound resources were played.
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "soundPlayer"), "pool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound_scan));

		// No results: the timeout icon, then the button is ready again a second later.
		tap(R.id.scan_fake_button);
		// 10 s of looper time with no results broadcast brings the timeout icon, and the button
		// stays disabled until 1 s more has passed.
		idleFor(10000);
		assertEquals(R.drawable.searching_timeout, icon(R.id.scan_icon));
		assertFalse(activity.findViewById(R.id.scan_fake_button).isEnabled());
		idleFor(1000);
		assertEquals(R.drawable.search, icon(R.id.scan_icon));
		assertTrue(activity.findViewById(R.id.scan_fake_button).isEnabled());
	}

	@Test
	public void j4MuteIsKeptOverARestart() {
		returning().commit();
		start();
		tap(R.id.mute_fake_button);
		assertEquals(R.drawable.sound_off, icon(R.id.mute_icon));
		restart(prefs());
		assertEquals(R.drawable.sound_off, icon(R.id.mute_icon));
		tap(R.id.mute_fake_button);
		assertEquals(R.drawable.sound_on, icon(R.id.mute_icon));
	}

	@Test
	public void j5ShowApCyclesSavedAllNoneAndIsStored() {
		// Starting from mode 0, each tap moves on: 0 to 1 to 2 and back to 0, as the icons and
		// stored values show.
		returning().putInt("ApShowMode", 0).commit();
		start();
		tap(R.id.show_ap_fake_button);
		assertEquals(R.drawable.show_all_ap, icon(R.id.show_ap_icon));
		tap(R.id.show_ap_fake_button);
		assertEquals(R.drawable.show_no_ap, icon(R.id.show_ap_icon));
		// A restart with no edits shows that mode 2 was kept.
		restart(prefs());
		assertEquals(2, activity.preferences.getApShowMode());
		tap(R.id.show_ap_fake_button);
		assertEquals(R.drawable.show_saved_ap, icon(R.id.show_ap_icon));
		assertEquals(0, activity.preferences.getApShowMode());
	}

	@Test
	public void j6ShakeTurnsWifiOnThenScansAtMostEvery500ms() throws Exception {
		returning().commit();
		wifi.setWifiEnabled(false);
		// Granted and set before start, so they are in place when the screen starts.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The shadow SensorManager lists no sensors until one is added, so the accelerometer is
		// added before the screen registers its listener.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		start();

		// A jump of 20 in y between readings 110 ms apart counts as a shake; with Wi-Fi off, this
		// first one turns it on.
		shake(sensors, accelerometer, 0); // the reading a shake is measured from
		shake(sensors, accelerometer, 20);
		idle();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(app.getString(R.string.shake_enabling_wifi), ShadowToast.getTextOfLatestToast());
		// Counted now so the check below can show exactly one toast followed.
		int toasts = ShadowToast.shownToastCount();
		shake(sensors, accelerometer, 20); // no change: no shake
		shake(sensors, accelerometer, 0);
		shake(sensors, accelerometer, 20); // a shake within 500 ms of the scan: no second scan
		idle();
		assertEquals(app.getString(R.string.shake_scanning_ap), ShadowToast.getTextOfLatestToast());
		// Only one toast more, the scanning one, so the shake within 500 ms started no second
		// scan.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(R.drawable.searching, icon(R.id.scan_icon));
	}

	/** An accelerometer reading 110 ms after the one before (readings are sampled every 100 ms). */
	private static void shake(SensorManager sensors, Sensor accelerometer, float y) throws InterruptedException {
		// The sleep is real time, not looper time, so the gap between readings also passes on the
		// system clock.
		Thread.sleep(110);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
			.setSensor(accelerometer).setValues(new float[] { 0, y, 0 }).build());
	}

	@Test
	public void j7BackClosesTheExpandedMenuBeforeLeaving() {
		returning().commit();
		start();
		View title = activity.findViewById(R.id.menutitle);
		// A down and an up at the same point 10 ms apart make a tap that expands the menu; 2 s of
		// looper time lets the expansion settle.
		title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		title.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		idleFor(2000);
		// The expanded height is the reference the collapse is checked against.
		int expanded = activity.findViewById(R.id.menuview).getLayoutParams().height;
		back();
		idleFor(2000);
		assertFalse(activity.isFinishing());
		assertTrue(activity.findViewById(R.id.menuview).getLayoutParams().height < expanded);
		// With the menu already collapsed, back now leaves the screen.
		back();
		assertTrue(activity.isFinishing());
	}

	private void back() {
		// Both the down and the up event are sent, as a real key press delivers.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void j8OptionsMenuItems() {
		returning().commit();
		start();
		ShadowActivity screen = shadowOf(activity);
		// Menu.FIRST to FIRST + 4 are, in order, about, the page link, translation help, share and
		// settings, as the checks show.
		screen.clickMenuItem(Menu.FIRST);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
		screen.clickMenuItem(Menu.FIRST + 1);
		assertEquals("http://www.social.example/pages/app-page/100000000000000", started().getDataString());
		screen.clickMenuItem(Menu.FIRST + 2);
		press(dialog(R.string.translation_support), android.R.id.button1);
		// The started intent is a chooser, and the mail it wraps is its EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		screen.clickMenuItem(Menu.FIRST + 2);
		// The negative answer opens WrongTranslationDialog instead of a mail.
		press(dialog(R.string.translation_support), android.R.id.button2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof WrongTranslationDialog);
		screen.clickMenuItem(Menu.FIRST + 3);
		assertEquals(app.getString(R.string.app_share_message), started().getStringExtra(Intent.EXTRA_TEXT));

		// Settings; its result 999 (a new language) closes and relaunches the app.
		screen.clickMenuItem(Menu.FIRST + 4);
		ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
		assertEquals(AdvancedSettings.class.getName(), settings.intent.getComponent().getClassName());
		// Delivers 999 as the settings screen's result for its request.
		screen.receiveResult(settings.intent, 999, null);
		assertTrue(activity.isFinishing());
		// 700 ms of looper time lets the delayed relaunch fire; it is started from the
		// application, so it is read from the application's shadow.
		idleFor(700);
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
	}

	@Test
	public void j9ScreenOffFinishesTheScreenAMinuteLater() {
		returning().commit();
		start();
		// Screen off takes a wake lock that stays held while the timer runs.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// A second screen off comes 30 s in; the finish still comes 60 s after the first one (30 +
		// 29 s not yet, + 1 s done), so the second did not restart the timer.
		idleFor(30000);
		// A second screen off within the minute leaves no lock held either.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleFor(29000);
		assertFalse(activity.isFinishing());
		// At 60 s the screen finishes, and both the first and the latest wake lock are released.
		idleFor(1000);
		assertTrue(activity.isFinishing());
		assertFalse(lock.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * Up to 100 passes, each advancing 500 ms of looper time and then sleeping 50 ms of real time
	 * so a check running on another thread can finish and post its result; gives null after about
	 * 5 s of real time and 50 s of looper time.
	 */
	private UpNotiDialog updateDialog() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			idleFor(500);
			if (ShadowDialog.getLatestDialog() instanceof UpNotiDialog && ShadowDialog.getLatestDialog().isShowing()) {
				return (UpNotiDialog) ShadowDialog.getLatestDialog();
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void j10NewerVersionShowsTheUpdateDialogAndAForcedOneFinishes() throws Exception {
		UpdateServer server = new UpdateServer();
		try {
			// A version newer than the app's 1.0, not forced; LastUpdateCheck 0 makes the check
			// due at start.
			server.publish("smartwifipro_googleplay", "googleplay", "1.1", "Update", "A new version", "com.example.update", false);
			returning().putLong("LastUpdateCheck", 0).commit();
			start();
			UpNotiDialog dialog = updateDialog();
			// Update opens the store page for the published package and closes the dialog, leaving
			// the screen running.
			press(dialog, R.id.button_update);
			assertEquals("market://details?id=com.example.update", started().getDataString());
			assertFalse(dialog.isShowing());
			assertFalse(activity.isFinishing());

			// Forced this time: the later button is gone, and dismissing the dialog finishes the
			// screen.
			server.publish("smartwifipro_googleplay", "googleplay", "1.2", "Update", "Needed", "com.example.update", true);
			restart(returning().putLong("LastUpdateCheck", 0));
			dialog = updateDialog();
			assertEquals(View.GONE, dialog.findViewById(R.id.button_later).getVisibility());
			dialog.dismiss();
			idle();
			assertTrue(activity.isFinishing());
		} finally {
			server.close();
		}
	}

	@Test
	public void j11RatingPromptWhenDueAndItsAnswers() {
		// With RunCount 10 and EstimateRunCount_2 11 the prompt shows within 3 s of start; later
		// stores 21, 10 runs further on.
		returning().putInt("RunCount", 10).putInt("EstimateRunCount_2", 11).commit();
		start();
		idleFor(3000);
		press(dialog(R.string.estimate_app), android.R.id.button3); // later
		assertEquals(21, activity.preferences.getEstimateRunCount());

		// The same pair moved on by 10 makes the prompt due again.
		restart(returning().putInt("RunCount", 20).putInt("EstimateRunCount_2", 21));
		idleFor(3000);
		press(dialog(R.string.estimate_app), android.R.id.button1); // rate
		assertEquals("market://details?id=com.pritario.smartwifi.smartwifipro_googleplay", started().getDataString());
		// Rating turns the prompt off for good: -1 after 10 s of looper time, and no prompt after
		// a restart.
		idleFor(10000);
		assertEquals(-1, activity.preferences.getEstimateRunCount());
		restart(prefs());
		idleFor(3000);
		assertNull(dialog(R.string.estimate_app));

		restart(returning().putInt("RunCount", 20).putInt("EstimateRunCount_2", 21));
		idleFor(3000);
		// The complaint answer opens a comment dialog whose positive button sends a mail through a
		// chooser.
		press(dialog(R.string.estimate_app), android.R.id.button2); // complaint
		press(dialog(R.string.send_compliant_dialog_comment), android.R.id.button1);
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail body carries the app's version name.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("app version name: 1.0"));
		idleFor(10000);
		assertEquals(-1, activity.preferences.getEstimateRunCount());
	}

	@Test
	public void j12RemoveAdOpensTheFeedbackLink() {
		returning().commit();
		start();
		// a tap where the button shows on the screen
		View button = activity.findViewById(R.id.removead);
		// The tap goes to the window at the button's centre, so the touch is routed through the
		// view hierarchy and anything lying over the button, instead of calling performClick.
		int[] at = new int[2];
		button.getLocationInWindow(at);
		float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
		View window = activity.getWindow().getDecorView();
		// A down and an up at the same point 10 ms apart make a tap.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertEquals("mailto:feedback@mail.example", started().getDataString());
	}
}
