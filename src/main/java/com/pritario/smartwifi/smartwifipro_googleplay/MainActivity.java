/*
 * The main Wi-Fi radar screen, which builds and coordinates the app's components. onCreate builds
 * them in dependency order: preferences, sound, icons, the WifiController, the AP manager, the
 * connection manager and the smart connector. It hands these to the radar, state and menu views,
 * binds the ServiceClient, and lists everything in lifecycleComponents. onResume and onPause pass
 * the lifecycle on to that list, attach and detach the accelerometer and the WifiController
 * listener, and bracket an AgentConfig session. Around that session, the UsageStats counters are
 * read back and written out. Four real Buttons only show state: FrameLayouts in front of them take
 * clicks and touches, and WifiController scan and Wi-Fi events redraw them through setButtonState.
 * Shaking the device turns Wi-Fi on or starts a scan, and surfaceChanged ends the first-install
 * work that onCreate and onResume check for.
 */
package com.pritario.smartwifi.smartwifipro_googleplay;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.common.PritarioAgent.AgentListener;
import com.pritario.common.upnoti.LinkLauncher;
import com.pritario.common.wifi.ConnectionObserver;
import com.pritario.common.wifi.ProfileListener;
import com.pritario.common.wifi.SmartConnectController;
import com.pritario.common.wifi.WifiController;
import com.pritario.smartwifi.accesspoint.RadarApMarker;
import com.pritario.smartwifi.accesspoint.WifiApManager;
import com.pritario.smartwifi.adlibr.AdHeight;
import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.license.LicenseChecker;
import com.pritario.smartwifi.geo.AddressLookup;
import com.pritario.smartwifi.geo.ApConnectionManager;
import com.pritario.smartwifi.log.AppUtils;
import com.pritario.smartwifi.log.DisplayUtils;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.menuview.MenuViewManager;
import com.pritario.smartwifi.radarview.RadarSurfaceView;
import com.pritario.smartwifi.service.BackgroundReceiver;
import com.pritario.smartwifi.settings.AdvancedSettings;
import com.pritario.smartwifi.stateview.StateView;
import com.google.analytics.tracking.android.EasyTracker;
import com.mocoplex.adlib.AdlibActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AdlibActivity implements SensorEventListener, SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, AgentListener,
   ConnectionObserver, ProfileListener, ServiceListener {
   private SensorManager                                   sensorManager = null;
   /**
    * Receives the delayed messages 1 and 3 from this class; onPause removes pending message 4 and
    * onResume removes pending message 99.
    */
   Handler                                                 handler = new MainHandler(this);
   private RadarSurfaceView                                radarView;
   private StateView                                       stateView;
   /**
    * Compared with the Y-axis speed figure computed in onSensorChanged, which is the absolute Y
    * change divided by the milliseconds elapsed, times 10000.
    */
   private static final int                                SHAKE_THRESHOLD = 900;
   /**
    * Time of the last accelerometer sample that was processed; samples less than 100 ms after it
    * are ignored.
    */
   private long                                            lastSensorTime;
   private SoundPlayer                                     soundPlayer;
   private static DisplayUtils                             displayUtils;
   /**
    * Resume walks the list in insertion order; pause and destroy walk it in reverse.
    */
   private ArrayList<Lifecycle>                            lifecycleComponents;
   private EstimatePrompt                                  estimatePrompt;
   /**
    * Both are set at the very start of onCreate. launchTime feeds the elapsed-time log lines, and
    * createTime feeds the elapsed-newinst value recorded on first install.
    */
   private long                                            createTime = 0, launchTime = 0;
   /**
    * Zero until the first shake-triggered scan; later scans from shaking need more than 500 ms
    * since this time.
    */
   private long                                            lastShakeTime = 0;
   /**
    * Only lastY enters the shake calculation; X and Z are stored but not read in this class.
    */
   private float                                           lastX = 0, lastY = 0, lastZ = 0;

   AppPreferences                                          preferences;
   private LicenseChecker                                  licenseChecker;
   /**
    * Set to false and saved on a new install; onResume reports it in the newinst event while the
    * install is still marked new.
    */
   private static boolean                                  pingSent;
   ApConnectionManager                                     wifiDonkeyManager;
   private WifiIcons                                       wifiIcons;
   LinkLauncher                                            updateManager;

   private static DeviceInfo                               deviceInfo;

   WifiController                                          wifiController;
   private MenuViewManager                                 menuViewManager;
   private WifiApManager                                   apStateManager;
   private SmartConnectController                          smartConnector;
   private ServiceClient                                   serviceClient;
   private AddressLookup                                   addressLookup;
   PowerManager.WakeLock                                   wakeLock;

   Button                                                  scanButton;
   private FrameLayout                                     scanFakeButton;
   private ImageView                                       scanIcon;
   private Button                                          muteButton;
   private FrameLayout                                     muteFakeButton;
   private ImageView                                       muteIcon;

   private Button                                          onOffButton;
   private FrameLayout                                     onOffFakeButton;
   private ImageView                                       onOffIcon;
   private Button                                          removeAdButton;

   private Button                                          showApButton;
   private BroadcastReceiver                               screenOffReceiver;
   private FrameLayout                                     showApFakeButton;
   private ImageView                                       showApIcon;
   private Vibrator                                        vibrator;
   /**
    * Shared by all four fake buttons. It is set on ACTION_DOWN and cleared once the padding shift
    * has been undone, so a release after the finger has already left the bounds does not undo the
    * shift twice.
    */
   boolean                                                 isTouching = false;

   AdHeight                                                adHeight;

   /**
    * Updates the enabled state and icon of one of the control buttons.
    * 
    * @param button
    *           the button to be processed.
    * @param buttonState
    *           the new state of the button.
    * @param imageBg
    *           the resource id which will be set for background of image
    *           button, or -1 to keep the current one.
    */
   final void setButtonState(Button button, boolean buttonState, int imageBg) {
      // The FrameLayout in front of the button owns the click listener, so it is disabled together
      // with the button; a disabled view does not deliver clicks. A button that is none of the
      // four only has its own enabled flag changed.
      button.setEnabled(buttonState);
      if (button == onOffButton) {
         onOffFakeButton.setEnabled(buttonState);
         if (imageBg != -1) {
            onOffIcon.setBackgroundResource(imageBg);
         }
      } else if (button == showApButton) {
         showApFakeButton.setEnabled(buttonState);
         if (imageBg != -1) {
            showApIcon.setBackgroundResource(imageBg);
         }
      } else if (button == muteButton) {
         muteFakeButton.setEnabled(buttonState);
         if (imageBg != -1) {
            muteIcon.setBackgroundResource(imageBg);
         }
      } else if (button == scanButton) {
         scanFakeButton.setEnabled(buttonState);
         if (imageBg != -1) {
            scanIcon.setBackgroundResource(imageBg);
         }
      }
   }

   @Override
   public final void onConfigsChanged(List scanResults) {
   }

   @Override
   public final void onConnected() {
      // Sends the same false value that onResume sends; onPause sends true.
      serviceClient.broadcastOperation(false);
   }

   @Override
   public final void onDisconnected() {
      // A dropped service connection closes the screen; the check avoids a second finish while one
      // is already under way.
      if (!isFinishing()) {
         finish();
      }
   }

   @Override
   public final void onLevelChanged(int reason) {
   }

   @Override
   public final void onStateChanged(int state) {
   }

   @Override
   public final void onFilteringChanged() {
      // serviceClient is only assigned partway through onCreate, so it can still be null when
      // this runs.
      if (serviceClient != null) {
         // The filtering list is pushed first, then the current connection state.
         serviceClient.sendFilteringList(wifiController.getFilteringItems());
         serviceClient.broadcastOperation(wifiController.isConnected());
      }
   }

   @Override
   public final void onScanEvent(int state) {
      // State 102 plays the scan sound and then falls through into 104, which re-enables the scan
      // button with the normal icon. States 101, 103, 105 and 106 leave it disabled, and any other
      // state changes nothing.
      switch (state) {
      case 101:
         setButtonState(scanButton, false, R.drawable.searching);
         break;
      case 102:
         soundPlayer.playScanSound();
      case 104:
         setButtonState(scanButton, true, R.drawable.search);
         break;
      case 103:
         setButtonState(scanButton, false, R.drawable.searching_timeout);
         // After the timeout icon is shown, message 1 is posted to the handler one second later.
         handler.sendEmptyMessageDelayed(1, 1000);
         break;
      case 105:
      case 106:
         setButtonState(scanButton, false, R.drawable.search);
         break;
      }
   }

   @Override
   public final void onWifiEvent(int state) {
      // States 1 and 3 disable the on/off button with a transitional icon, and 2 and 4 re-enable
      // it with the settled icon. State 13 only flushes AgentConfig, and other states are ignored.
      switch (state) {
      case 1:
         setButtonState(onOffButton, false, R.drawable.oning);
         break;
      case 2:
         setButtonState(onOffButton, true, R.drawable.on);
         break;
      case 3:
         setButtonState(onOffButton, false, R.drawable.offing);
         break;
      case 4:
         setButtonState(onOffButton, true, R.drawable.off);
         break;
      case 13:
         AgentConfig.flush();
         break;
      }
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      Logger.log(this, Logger.callerInfo(), "result:" + resultCode, false);
      // Request code 1 is the AdvancedSettings screen started from the options menu. RESULT_OK
      // saves pending preference changes, and result 999 starts BackgroundReceiver and closes this
      // screen. Any other result code for that request does nothing here.
      switch (requestCode) {
      case 1:
         if (resultCode == Activity.RESULT_OK) {
            preferences.saveDirtyPreferences();
         } else if (resultCode == 999) {
            BackgroundReceiver.launch(this);
            finish();
         }
         break;
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onClick(View view) {
      if (view == onOffFakeButton) {
         // With airplane mode on and Wi-Fi off, a confirmation dialog is shown instead of toggling
         // directly, and ConfirmDialogListener handles the answer.
         if (wifiController.isAirplaneMode() && !wifiController.isWifiEnabled()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getString(R.string.q_airplane_remove));
            dialog.setButtons(getString(R.string.yes), getString(R.string.no),
               null, new ConfirmDialogListener(this));
            dialog.show();
         } else {
            wifiController.toggle();
         }
      } else if (view == muteFakeButton) {
         // The mute state is toggled first and then read back, so the saved preference, the icon
         // and the recorded flag all match the player's actual state.
         soundPlayer.toggleMute();
         preferences.setMute(soundPlayer.isMuted());
         if (soundPlayer.isMuted()) {
            muteIcon.setBackgroundResource(R.drawable.sound_off);
         } else {
            muteIcon.setBackgroundResource(R.drawable.sound_on);
         }
         AgentConfig.recordFlag("mute", soundPlayer.isMuted());
      } else if (view == scanFakeButton) {
         wifiController.startScan(false);
      } else if (view == showApFakeButton) {
         // cycles through the three AP display modes
         int apShowMode = preferences.getApShowMode() + 1;
         // Wraps to 0 at 3, for example stored mode 2 becomes 3 and then 0, so the cycle runs 0,
         // 1, 2, 0.
         if (apShowMode >= 3) {
            apShowMode = 0;
         }
         switch (apShowMode) {
         case 0:
            showApIcon.setBackgroundResource(R.drawable.show_saved_ap);
            break;
         case 1:
            showApIcon.setBackgroundResource(R.drawable.show_all_ap);
            break;
         case 2:
            showApIcon.setBackgroundResource(R.drawable.show_no_ap);
            break;
         }
         preferences.setApShowMode(apShowMode);
         // The radar reads the new mode from preferences on its next draw, so the mode is saved
         // before the redraw is requested.
         radarView.requestRedraw();
      }
   }

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      launchTime = System.currentTimeMillis();
      createTime = System.currentTimeMillis();
      Logger.setTag("Smart WiFi");
      Logger.log(this, "", "onCreate", true);
      deviceInfo = new DeviceInfo(this);
      Logger.log(this, Logger.callerInfo(), "DataFactory", true);
      preferences = new AppPreferences(this);
      // The run count goes up on every activity creation, not only once per process.
      preferences.setRunCount(preferences.getRunCount() + 1);
      Logger.log(this, Logger.callerInfo(), "PreferenceAgent", true);
      displayUtils = new DisplayUtils(this);

      // The locale is applied before setContentView, so the layout inflates its strings in the
      // chosen language.
      AppUtils.setLocale(this, preferences.getAppLanguage());
      // Android requires window features to be requested before content is added, so this stays
      // above setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      // DeviceInfo.verbose is read only after DeviceInfo is constructed at the top of onCreate.
      Logger.configure(DeviceInfo.verbose, DeviceInfo.verbose, Logger.levelFilter);

      super.onCreate(savedInstanceState);
      setContentView(R.layout.main);
      Logger.log(this, Logger.callerInfo(), "setContentView", true);

      adHeight = new AdHeight(this);

      AgentConfig.init(this, "smartwifipro_googleplay", "Smart WiFi Pro",
         DeviceInfo.versionName, "smartwifi", "googleplay", DeviceInfo.verbose);
      AgentConfig.attach(this);
      Logger.log(this, Logger.callerInfo(), "PritarioAgent onCreate()", true);
      // The new-install flag is still set here, because it is cleared only in surfaceChanged. This
      // block, the location-notice dialog below and the newinst event in onResume all run during
      // that same first launch.
      if (preferences.getNewInstall()) {
         // when first run, enable ap filtering.
         preferences.enableApFiltering();
         preferences.setAppVersion(DeviceInfo.versionName);
         NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
         Intent intent = new Intent(this, MainActivity.class);
         PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
         Notification notification = new Notification(R.drawable.pro_icon,
                  getString(R.string.please_wait_while_verifying),
                  System.currentTimeMillis());
         notification.setLatestEventInfo(this, "Smart WiFi", ".",
            pendingIntent);
         final int ALIVE_CHECK_NOTI_ID = 0x1002;
         // The notification is posted and then cancelled at once under the same id.
         manager.notify(ALIVE_CHECK_NOTI_ID, notification);
         manager.cancel(ALIVE_CHECK_NOTI_ID);
         pingSent = false;
         preferences.setAvailPing(pingSent);
      }
      Logger.log(this, Logger.callerInfo(), "Notification", true);

      soundPlayer = new SoundPlayer(this);
      Logger.log(this, Logger.callerInfo(), "SoundFactory", true);
      wifiIcons = new WifiIcons(this);
      Logger.log(this, Logger.callerInfo(), "ImageFactory", true);
      wifiController = new WifiController(this);
      Logger.log(this, Logger.callerInfo(), "WifiProcess", true);
      addressLookup = new AddressLookup(this);
      // Construction order matters: each later component takes earlier ones as constructor
      // arguments. The WifiController comes before the AP manager, that comes before the
      // ApConnectionManager, and all of them come before the SmartConnectController and the radar
      // view that uses them.
      apStateManager = new WifiApManager(this, wifiController, preferences, new RadarApMarker(
         wifiIcons));
      Logger.log(this, Logger.callerInfo(), "ApStateManager", true);
      wifiDonkeyManager = new ApConnectionManager(this, preferences, wifiController,
         apStateManager, addressLookup);
      Logger.log(this, Logger.callerInfo(), "WifiDonkeyManager", true);

      smartConnector = new SmartConnectController(this, wifiController, apStateManager,
         preferences, wifiDonkeyManager);
      Logger.log(this, Logger.callerInfo(), "SmartConnector", true);
      radarView = (RadarSurfaceView) findViewById(R.id.RadarView);
      radarView.initialize(this, wifiController, apStateManager, wifiIcons, preferences,
         smartConnector, this, wifiDonkeyManager, soundPlayer);
      Logger.log(this, Logger.callerInfo(), "RadarSurfaceView", true);
      stateView = (StateView) findViewById(R.id.StateView);
      stateView.initialize(this, wifiController, apStateManager, soundPlayer);
      Logger.log(this, Logger.callerInfo(), "StateView", true);

      updateManager = new LinkLauncher(this, preferences);
      // On first install the location-collection notice is shown and LocationNoticeListener
      // handles the choice. Otherwise the LinkLauncher runs right away and message 3 is queued for
      // one second later.
      if (preferences.getNewInstall()) {
         ConfirmDialog dialog = new ConfirmDialog(this);
         dialog.setButtons(getString(R.string.agree), getString(R.string.not_agree), null,
            new LocationNoticeListener(this));
         dialog.setTitle(getString(R.string.notification_collecting_location_title));
         dialog.setMessage(getString(R.string.notification_collecting_location_message));
         dialog.show();
      } else {
         updateManager.launch();
         handler.sendEmptyMessageDelayed(3, 1000);
         Logger.log(this, Logger.callerInfo(), "UpdateManager", true);
      }

      // From here on serviceClient is non-null; callbacks that arrive earlier in onCreate find it
      // null and skip their service calls.
      serviceClient = new ServiceClient(this, this);
      serviceClient.bindToService();

      menuViewManager = (MenuViewManager) findViewById(R.id.menuview);
      menuViewManager.initialize(this, preferences, wifiController, wifiIcons,
         soundPlayer, serviceClient, addressLookup);
      Logger.log(this, Logger.callerInfo(), "MenuViewManager", true);
      Logger.log(this, Logger.callerInfo(), "AdManager", true);
      licenseChecker = new LicenseChecker(this, "googleplay", preferences, serviceClient);
      onOffButton = (Button) findViewById(R.id.onoff_button);
      scanButton = (Button) findViewById(R.id.scan_button);
      muteButton = (Button) findViewById(R.id.mute_button);
      showApButton = (Button) findViewById(R.id.show_ap_button);
      // The real buttons are not clickable and only show the enabled and pressed state; clicks and
      // touches go to the FrameLayouts registered below.
      onOffButton.setClickable(false);
      scanButton.setClickable(false);
      muteButton.setClickable(false);
      showApButton.setClickable(false);
      onOffFakeButton = (FrameLayout) findViewById(R.id.onoff_fake_button);
      scanFakeButton = (FrameLayout) findViewById(R.id.scan_fake_button);
      muteFakeButton = (FrameLayout) findViewById(R.id.mute_fake_button);
      showApFakeButton = (FrameLayout) findViewById(R.id.show_ap_fake_button);
      onOffIcon = (ImageView) findViewById(R.id.onoff_icon);
      scanIcon = (ImageView) findViewById(R.id.scan_icon);
      muteIcon = (ImageView) findViewById(R.id.mute_icon);
      showApIcon = (ImageView) findViewById(R.id.show_ap_icon);
      onOffFakeButton.setOnClickListener(this);
      scanFakeButton.setOnClickListener(this);
      muteFakeButton.setOnClickListener(this);
      showApFakeButton.setOnClickListener(this);
      onOffFakeButton.setOnTouchListener(this);
      scanFakeButton.setOnTouchListener(this);
      muteFakeButton.setOnTouchListener(this);
      showApFakeButton.setOnTouchListener(this);
      removeAdButton = (Button) findViewById(R.id.removead);
      removeAdButton.setOnClickListener(new FeedbackClickListener(this));
      Logger.log(this, Logger.callerInfo(), "set Buttons", true);

      lifecycleComponents = new ArrayList<Lifecycle>();
      // serviceClient is first, so it is resumed first and paused and destroyed last;
      // licenseChecker is last, so it is paused and destroyed first.
      lifecycleComponents.add(serviceClient);
      lifecycleComponents.add(wifiIcons);
      lifecycleComponents.add(soundPlayer);
      lifecycleComponents.add(preferences);
      lifecycleComponents.add(apStateManager);
      lifecycleComponents.add(radarView);
      lifecycleComponents.add(stateView);
      lifecycleComponents.add(menuViewManager);
      lifecycleComponents.add(smartConnector);
      lifecycleComponents.add(wifiController);
      lifecycleComponents.add(wifiDonkeyManager);
      lifecycleComponents.add(licenseChecker);

      estimatePrompt = new EstimatePrompt(this, preferences);
      Logger.log(this, Logger.callerInfo(), "EstimatePopupAgent", true);
      // When the device id is unavailable, sensorManager stays null and shake detection is never
      // registered; onPause and onResume check for that.
      if (!AppUtils.isDeviceIdUnavailable(this)) {
         sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
         Logger.log(this, Logger.callerInfo(), "SensorManager", true);
      }
      onWifiEvent(wifiController.getState());
      if (preferences.getMute()) {
         muteIcon.setBackgroundResource(R.drawable.sound_off);
      } else {
         muteIcon.setBackgroundResource(R.drawable.sound_on);
      }
      // The icon and the player are both set from the same saved mute value, so they agree at
      // startup.
      soundPlayer.setMuted(preferences.getMute());
      switch (preferences.getApShowMode()) {
      case 0:
         showApIcon.setBackgroundResource(R.drawable.show_saved_ap);
         break;
      case 1:
         showApIcon.setBackgroundResource(R.drawable.show_all_ap);
         break;
      case 2:
         showApIcon.setBackgroundResource(R.drawable.show_no_ap);
         break;
      }
      final boolean wifiState = wifiController.isWifiEnabled();
      setButtonState(onOffButton, true, (wifiState ? R.drawable.on : R.drawable.off));
      // Scanning is enabled only when Wi-Fi is on; later scan and Wi-Fi events adjust it from
      // there.
      setButtonState(scanButton, wifiState, R.drawable.search);
      Logger.log(this, Logger.callerInfo(), "refreshButtonState()", true);

      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      screenOffReceiver = new ScreenOffReceiver(this);
      // Registered only here and unregistered in onDestroy, so each activity instance has one
      // registration.
      registerReceiver(screenOffReceiver, filter);
      Logger.log(this, Logger.callerInfo(), "IntentFilter", true);
      FrameLayout frame = (FrameLayout) findViewById(R.id.ad_back);
      ViewGroup.LayoutParams frameParams = frame.getLayoutParams();
      // A height of zero makes the ad container take no space in the layout.
      frameParams.height = 0;
      frame.setLayoutParams(frameParams);
      Logger.log(this, Logger.callerInfo(), "initAd", true);
      "googleplay".equals("googleplay");
      // The license check runs in every build (a debuggable one included).
      licenseChecker.runLicenseCheck();
      Logger.log(this, Logger.callerInfo(), "checkLicense", true);
      // Logs the milliseconds spent since launchTime was set at the start of onCreate.
      Logger.logTimed(this, Logger.callerInfo(),
         "[ " + (System.currentTimeMillis() - launchTime) + " ]");
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      // The ids Menu.FIRST through Menu.FIRST + 4 are the ones matched in onOptionsItemSelected,
      // so the two lists must change together.
      menu.add(0, Menu.FIRST, 0, R.string.optionmenu_about).setIcon(
         android.R.drawable.ic_menu_info_details);
      // The like icon is decoded at 56 dp square in ARGB_4444, and the resulting Bitmap is wrapped
      // as a drawable for the menu item.
      Bitmap likeIcon = DisplayUtils.decodeBitmap(getResources(),
         R.drawable.ic_facebook_like, DisplayUtils.dpToPx(56), DisplayUtils.dpToPx(56),
         Bitmap.Config.ARGB_4444);
      menu.add(0, Menu.FIRST + 1, 0, R.string.give_start_like).setIcon(
         new BitmapDrawable(likeIcon));
      menu.add(0, Menu.FIRST + 2, 0, R.string.optionmenu_translation).setIcon(
         android.R.drawable.ic_menu_sort_alphabetically);
      menu.add(0, Menu.FIRST + 3, 0, R.string.optionmenu_share_app).setIcon(
         android.R.drawable.ic_menu_share);
      menu.add(0, Menu.FIRST + 4, 0, R.string.optionmenu_settings).setIcon(
         android.R.drawable.ic_menu_preferences);
      return true;
   }

   @Override
   protected void onDestroy() {
      Logger.log(this, Logger.callerInfo(), "onDestroy", true);
      if (lifecycleComponents != null) {
         // Components are destroyed in reverse order of creation, so those added later are
         // released before those they were built from.
         for (int i = lifecycleComponents.size() - 1; i >= 0; i--) {
            lifecycleComponents.get(i).onDestroy();
         }
      }
      // Pairs with the registerReceiver call in onCreate.
      unregisterReceiver(screenOffReceiver);
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back first collapses an expanded menu, then cancels a radar multi-selection. Returning
      // without calling super stops those presses from reaching the default back handling. Only
      // when neither applies does back behave normally.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (menuViewManager.isExpanded()) {
            menuViewManager.collapse();
            return false;
         } else if (radarView.isMultiSelecting()) {
            radarView.cancelMultiSelect();
            return false;
         }
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      super.onOptionsItemSelected(item);
      switch (item.getItemId()) {
      case Menu.FIRST: {
         AboutDialog aboutDialog = new AboutDialog(this);
         aboutDialog.show();
         break;
      }
      case Menu.FIRST + 1: {
         Intent likeIntent = new Intent(Intent.ACTION_VIEW);
         likeIntent.setData(Uri
            .parse("http://www.social.example/pages/app-page/100000000000000"));
         AgentConfig.trackEvent("optmenu", "like", "click");
         startActivity(likeIntent);
         break;
      }
      case Menu.FIRST + 2: {
         ConfirmDialog dialog = new ConfirmDialog(this);
         dialog.setTitle(R.string.translation_support);
         // Each code becomes a line in the current locale's language; for example, the code "fr"
         // gives " - French" on an English device.
         String[] languageCode = getResources().getStringArray(R.array.support_languagecode);
         String languageString = "";
         for (String code : languageCode) {
            Locale locale = new Locale(code);
            languageString += " - " + locale.getDisplayLanguage() + "\n";
         }

         dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
         String message = getString(R.string.translation_support_comment1) + "\n";
         message += languageString + "\n";
         message += getString(R.string.translation_support_comment2) + "\n";
         dialog.setMessage(message);
         dialog.setButtons(getString(R.string.support),
            getString(R.string.report_wrong_word), getString(R.string.cancel),
            new TranslationSupportListener(this));
         dialog.show();
         break;
      }
      case Menu.FIRST + 3: {
         Intent share = new Intent(Intent.ACTION_SEND);
         share.setType("text/plain");
         if ("googleplay".equals("tstore")) {
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_message_tstore));
         } else {
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_message));
         }
         AgentConfig.trackEvent("optmenu", "appshare", "click");
         startActivity(share);
         break;
      }
      case Menu.FIRST + 4: {
         // The settings screen gets its collaborators through this static initialize call before
         // it starts. Request code 1 is the one onActivityResult checks.
         AdvancedSettings.initialize(preferences, wifiDonkeyManager, serviceClient);
         startActivityForResult(new Intent(this, AdvancedSettings.class), 1);
         break;
      }
      default:
         return false;
      }
      return true;
   }

   @Override
   protected void onPause() {
      Logger.log(this, Logger.callerInfo(), "onPause", true);
      // The same condition as in onResume, so the listener is removed only where it could have
      // been added.
      if (!AppUtils.isDeviceIdUnavailable(this) && sensorManager != null) {
         sensorManager.unregisterListener(this);
      }
      if (lifecycleComponents != null) {
         // Reverse of the resume order: licenseChecker pauses first and serviceClient last.
         for (int i = lifecycleComponents.size() - 1; i >= 0; i--) {
            lifecycleComponents.get(i).onPause();
            Logger.log(this, Logger.callerInfo(),
               "" + lifecycleComponents.get(i).getClass().getSimpleName(),
               true);
         }
      }
      // Once removed, scan and Wi-Fi events no longer update the buttons while the screen is
      // paused; onResume adds the listener back.
      wifiController.removeListener(this);
      Logger.log(this, Logger.callerInfo(), "mWifiProc.unregisterCallback", true);
      serviceClient.broadcastOperation(true);
      handler.removeMessages(4);

      // Only counters above zero are recorded. The values were loaded from AgentConfig in onResume
      // and may have grown during the session.
      if (UsageStats.filteringCount > 0) {
         AgentConfig.recordInt("filtering", UsageStats.filteringCount);
      }
      if (UsageStats.staticIpCount > 0) {
         AgentConfig.recordInt("staticipset", UsageStats.staticIpCount);
      }
      if (UsageStats.internetButtonCount > 0) {
         AgentConfig.recordInt("internetbtn",
            UsageStats.internetButtonCount);
      }
      if (UsageStats.apShareCount > 0) {
         AgentConfig.recordInt("apshare",
            UsageStats.apShareCount);
      }
      if (UsageStats.smartConnectButtonCount > 0) {
         AgentConfig.recordInt("scbtn",
            UsageStats.smartConnectButtonCount);
      }
      if (UsageStats.apDirectClickCount > 0) {
         AgentConfig.recordInt("apdirclk",
            UsageStats.apDirectClickCount);
      }
      if (UsageStats.apTargetClickCount > 0) {
         AgentConfig.recordInt("aptarclk",
            UsageStats.apTargetClickCount);
      }
      if (UsageStats.shareConnectCount > 0) {
         AgentConfig.recordInt("shareconnbtn",
            UsageStats.shareConnectCount);
      }
      if (UsageStats.secureConnectCount > 0) {
         AgentConfig.recordInt("secuconnect",
            UsageStats.secureConnectCount);
      }
      if (UsageStats.scTimeoutCount > 0) {
         AgentConfig.recordInt("sctimeout", UsageStats.scTimeoutCount);
      }
      Logger.log(this, Logger.callerInfo(), "setVariable", true);
      // The session ends after the counters are recorded, so they belong to the session that
      // onResume started.
      AgentConfig.endSession();
      Logger.log(this, Logger.callerInfo(), "onEndSession", true);
      super.onPause();
   }

   @Override
   protected void onResume() {
      Logger.log(this, Logger.callerInfo(), "onResume", true);
      // Message 99 is dropped on resume, while onPause drops message 4 instead.
      handler.removeMessages(99);
      serviceClient.broadcastOperation(false);
      Logger.log(this, Logger.callerInfo(), "enableBackgroundReceiver", true);
      // Clears a press that may have been left half-finished when the screen lost focus.
      isTouching = false;
      if (lifecycleComponents != null) {
         // Resumed in insertion order, so serviceClient comes first.
         for (Lifecycle lifecycle : lifecycleComponents) {
            lifecycle.onResume();
            Logger.log(this, Logger.callerInfo(), "" + lifecycle.getClass().getSimpleName(),
               true);
         }
      }

      if (!AppUtils.isDeviceIdUnavailable(this) && sensorManager != null) {
         Sensor accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
         // The accelerometer is sampled at the UI rate, and onSensorChanged skips samples that
         // arrive within 100 ms of the last processed one.
         sensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_UI);
         Logger.log(this, Logger.callerInfo(), "mSensorManager", true);
      }
      wifiController.addListener(this);

      // startSession comes before the readCount calls, and the UsageStats counters are loaded from
      // it; onPause writes them back out.
      AgentConfig.startSession();
      Logger.log(this, Logger.callerInfo(), "PritarioAgent.onStartSession", true);
      UsageStats.filteringCount = AgentConfig.readCount("filtering");
      UsageStats.staticIpCount = AgentConfig.readCount("staticipset");
      UsageStats.internetButtonCount = AgentConfig.readCount("internetbtn");
      UsageStats.apShareCount = AgentConfig.readCount("apshare");
      UsageStats.smartConnectButtonCount = AgentConfig.readCount("scbtn");
      UsageStats.apDirectClickCount = AgentConfig.readCount("apdirclk");
      UsageStats.apTargetClickCount = AgentConfig.readCount("aptarclk");
      UsageStats.secureConnectCount = AgentConfig.readCount("secuconnect");
      UsageStats.scTimeoutCount = AgentConfig.readCount("sctimeout");
      UsageStats.shareConnectCount = AgentConfig.readCount("shareconnbtn");

      // Still true on the first launch, because the flag is cleared later, in surfaceChanged.
      if (preferences.getNewInstall()) {
         AgentConfig.trackEvent("newinst", "ping", ""
            + pingSent);
      }

      Logger.logTimed(this, Logger.callerInfo(),
         "end of onResume [ " + (System.currentTimeMillis() - launchTime) + " ]");
      super.onResume();
   }

   @Override
   public void onSensorChanged(SensorEvent event) {
      if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
         return;

      long currentTime = System.currentTimeMillis();
      long diff = currentTime - lastSensorTime;
      // Only samples more than 100 ms apart are processed, which also keeps diff above zero for
      // the division below.
      if (diff > 100) {
         lastSensorTime = currentTime;
         float y = event.values[SensorManager.DATA_Y];

         // shake detection uses only the change along the Y axis
         float speed = Math.abs(y - lastY) / diff * 10000;

         // Example: 120 ms after the last processed sample, Y goes from 0.5 to 11.5. That gives 11
         // / 120 * 10000, about 917, which is above 900 and counts as a shake.
         if (speed > SHAKE_THRESHOLD) {
            Logger.debug(this, Logger.callerInfo(), "Shake!!");

            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(50);

            // A shake turns Wi-Fi on when it is off. Otherwise it starts a scan, but only if no
            // shake scan ran in the last 500 ms.
            if (!wifiController.isWifiEnabled()) {
               wifiController.setWifiEnabled(true);
               Toast.makeText(
                  this,
                  getString(R.string.shake_enabling_wifi),
                  Toast.LENGTH_SHORT).show();
            } else {
               if (lastShakeTime == 0
                  || (currentTime - lastShakeTime > 500)) {
                  wifiController.startScan(false);
                  Toast.makeText(this, getString(R.string.shake_scanning_ap),
                     Toast.LENGTH_SHORT).show();
                  lastShakeTime = currentTime;
               }
            }
         }
         lastX = event.values[0];
         // The stored values are updated only on processed samples, so the next comparison spans
         // at least 100 ms.
         lastY = event.values[SensorManager.DATA_Y];
         lastZ = event.values[SensorManager.DATA_Z];
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      EasyTracker.getInstance().activityStart(this);
   }

   @Override
   protected void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      // delta holds the 2-pixel padding shift for this button: two sides grow on press and shrink
      // back on release, so the content visibly moves. The sides chosen differ for each of the
      // four buttons.
      Rect delta = new Rect(0, 0, 0, 0);
      Rect bound = new Rect();
      Button dstButton = null;
      // bound is in screen coordinates, matching the raw event coordinates tested in ACTION_MOVE.
      view.getGlobalVisibleRect(bound);
      if (view == onOffFakeButton) {
         dstButton = onOffButton;
         delta.bottom = 2;
         delta.left = 2;
      } else if (view == showApFakeButton) {
         delta.top = 2;
         delta.right = 2;
         dstButton = showApButton;
      } else if (view == muteFakeButton) {
         delta.top = 2;
         delta.left = 2;
         dstButton = muteButton;
      } else if (view == scanFakeButton) {
         delta.bottom = 2;
         delta.right = 2;
         dstButton = scanButton;
      } else {
         return false;
      }
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
         isTouching = true;
         // The current padding is added to the shift; for example, the on/off frame with left
         // padding 10 goes to 12 on press.
         delta.left += view.getPaddingLeft();
         delta.right += view.getPaddingRight();
         delta.top += view.getPaddingTop();
         delta.bottom += view.getPaddingBottom();
         view.setPadding(delta.left, delta.top, delta.right, delta.bottom);
         dstButton.setPressed(true);
         break;
      case MotionEvent.ACTION_UP:
         if (isTouching) {
            // Subtracting the same shift restores the padding, so the 12 from the example goes
            // back to 10. The isTouching check keeps this from happening twice.
            delta.left = view.getPaddingLeft() - delta.left;
            delta.right = view.getPaddingRight() - delta.right;
            delta.top = view.getPaddingTop() - delta.top;
            delta.bottom = view.getPaddingBottom() - delta.bottom;
            view.setPadding(delta.left, delta.top, delta.right, delta.bottom);
            dstButton.setPressed(false);
            isTouching = false;
         }
         break;
      case MotionEvent.ACTION_MOVE:
         // Moving out of the frame's visible bounds undoes the press at once, so a later release
         // inside the frame finds isTouching false and leaves the padding alone.
         if (!bound.contains((int) event.getRawX(), (int) event.getRawY())) {
            if (isTouching) {
               delta.left = view.getPaddingLeft() - delta.left;
               delta.right = view.getPaddingRight() - delta.right;
               delta.top = view.getPaddingTop() - delta.top;
               delta.bottom = view.getPaddingBottom() - delta.bottom;
               view.setPadding(delta.left, delta.top, delta.right, delta.bottom);
               dstButton.setPressed(false);
               isTouching = false;
            }
         }
         break;
      }
      // Always returns false so the event still reaches the frame's click listener.
      return false;
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      Logger.logTimed(this, "", "surfaceChanged");
      Logger.logTimed(this, Logger.callerInfo(),
         "[ " + (System.currentTimeMillis() - launchTime) + " ]");

      // First-install work runs here once. It sets the system Wi-Fi sleep policy from the
      // keep-alive preference, opens the menu after 2.5 seconds, records the milliseconds since
      // createTime and then clears the new-install flag. From then on, the first-install branches
      // in onCreate and onResume no longer run.
      if (preferences.getNewInstall()) {
         Settings.System.putInt(getContentResolver(),
            Settings.System.WIFI_SLEEP_POLICY,
            (preferences.getKeepAlive() ? Settings.System.WIFI_SLEEP_POLICY_NEVER
                     : Settings.System.WIFI_SLEEP_POLICY_DEFAULT));
         new MenuOpenHandler(this).sendEmptyMessageDelayed(0, 2500);
         AgentConfig.recordString("elapsed-newinst", ""
            + (System.currentTimeMillis() - createTime));
         preferences.clearNewInstall();
      }
      if ("googleplay".equals("tstore")) {
         String removePackageName = null;
         if ("smartwifipro_googleplay".equals("smartwifi_tstore")) {
            removePackageName = "com.pritario.smartwifi.smartwifi_tstore";
         } else if ("smartwifipro_googleplay".equals("smartwifipro_tstore")) {
            removePackageName = "com.pritario.smartwifi.smartwifipro_tstore";
         }
         if (removePackageName != null
            && AppUtils.isPackageInstalled(this, removePackageName)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            Uri packageURI = Uri.parse("package:" + removePackageName);
            estimatePrompt.markEstimated();
            dialog.setTitle(R.string.remove_oldversion_dialog_title);
            dialog.setMessage(getString(R.string.remove_oldversion_dialog_message));
            dialog.setButtons(
               getString(R.string.remove_oldversion_dialog_button1),
               null,
               null,
               new UninstallDialogListener(this, packageURI));
            dialog.show();
         }
      }
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      Logger.logTimed(this, "", "surfaceCreated");

      // With auto Wi-Fi on enabled in preferences, Wi-Fi is switched on when the surface appears
      // and a long toast tells the user so.
      if (!wifiController.isWifiEnabled() && preferences.getAutoWifiOn()) {
         Toast.makeText(this, getString(R.string.auto_wifi_on_message),
            Toast.LENGTH_LONG).show();
         wifiController.setWifiEnabled(true);
      }
      Logger.logTimed(this, Logger.callerInfo(),
         "[ " + (System.currentTimeMillis() - launchTime) + " ]");
      FrameLayout layout = (FrameLayout) findViewById(R.id.root_view);
      // The menu height is taken from the root layout, which has been laid out by the time the
      // surface exists.
      menuViewManager.setMenuHeight(layout.getHeight());
      Logger.logTimed(this, Logger.callerInfo(), DeviceInfo.screenWidth + " / "
               + DeviceInfo.screenHeight + " / " + layout.getHeight());
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      // Only logs; nothing set up in the other surface callbacks is released here.
      Logger.logTimed(this, "", "surfaceDestroyed");
   }
}
