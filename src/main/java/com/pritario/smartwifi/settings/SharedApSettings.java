package com.pritario.smartwifi.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.smartwifi.geo.ApInfo;
import com.pritario.smartwifi.accesspoint.AccessPoint;
import com.pritario.smartwifi.geo.ApConnectionManager;
import com.pritario.smartwifi.geo.ApiResponse;
import com.pritario.smartwifi.geo.WifiReporter;
import com.pritario.smartwifi.log.AppUtils;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * Activity responsible for displaying a list of the user's currently shared
 * access points.
 *
 */
public class SharedApSettings extends PreferenceActivity
  implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

  /**
   * Manual delete option.
   */
  private Preference manualDeletePref;

  /**
   * Used to return result to the caller activity.
   */
  private Intent resultIntent = new Intent();

  /**
   * Shared object references.
   */
  static AppPreferences appSettings;
  static ApConnectionManager donkeyClient;

  /**
   * Is the activity initialized yet?
   */
  private static boolean initialized = false;

  /**
   * Progress dialog.
   */
  ProgressDialog progressDialog = null;

  /**
   * List of access points which have been shared.
   */
  ArrayList sharedApList;

  /**
   * Screen displaying information about shared APs.
   */
  PreferenceCategory sharedApCategory;

  /**
   * Hide the progress dialog, if any.
   *
   * @param settings Activity owning the dialog
   */
  static void hideProgressDialog(SharedApSettings settings) {
    // dismiss() lets the dialog's window go. A null dialog is ignored, and so is one of a destroyed
    // screen, whose window went with it.
    if (settings.progressDialog != null && !settings.isDestroyed()) {
      settings.progressDialog.dismiss();
    }
  }

  /**
   * Show a cancelable progress dialog.
   *
   * @param settings Activity owning the dialog
   * @param message Message to display
   */
  static void showProgressDialog(SharedApSettings settings, String message) {
    // Each call builds a new dialog and replaces the stored reference, once the earlier one is gone.
    hideProgressDialog(settings);
    settings.progressDialog = new ProgressDialog(settings);
    settings.progressDialog.setMessage(message);
    settings.progressDialog.setCancelable(true);
    settings.progressDialog.setOnShowListener(new ProgressShowListener(settings));
    settings.progressDialog.setOnCancelListener(new ProgressCancelListener(settings));
    // Nothing is shown while the activity is finishing, because its window can no longer host a
    // dialog.
    if (!settings.isFinishing()) {
      settings.progressDialog.show();
    }
  }

  /**
   * Setup static references to shared objects.
   *
   * @param settings Reference to app preferences
   * @param donkey Reference to donkey client
   */
  public static void initialize(AppPreferences settings, ApConnectionManager donkey) {
    appSettings = settings;
    donkeyClient = donkey;
    initialized = true;
  }

  /**
   * Ask the server to delete a shared access point and report the outcome.
   *
   * @param settings Activity used for the messages
   * @param request Delete request
   * @return true if the access point is no longer shared
   */
  static boolean deleteSharedAp(SharedApSettings settings, WifiReporter request) {
    // Without a connection no request is sent and false is returned.
    if (!donkeyClient.isNetworkConnected()) {
      Toast.makeText(settings, settings.getString(R.string.no_available_internet), Toast.LENGTH_LONG).show();
    } else {
      ApiResponse response = donkeyClient.sendRequest(request);
      if (response == null) {
        Toast.makeText(settings, settings.getString(R.string.wifi_donkey_server_is_not_working), Toast.LENGTH_LONG).show();
      } else {
        // 200 (deleted) and 404 (already gone or never shared) both mean the AP is no longer
        // shared, so both return true.
        if (response.statusCode == 200) {
          Toast.makeText(settings, settings.getString(R.string.shared_ap_is_deleted), Toast.LENGTH_LONG).show();
          return true;
        }
        if (response.statusCode == 404) {
          Toast.makeText(settings, settings.getString(R.string.shared_ap_is_aleady_deleted_or_not_share), Toast.LENGTH_LONG)
            .show();
          return true;
        }
        // 401 and 400 show a message and return false. Any other status returns false with no
        // message.
        if (response.statusCode == 401) {
          Toast.makeText(settings, settings.getString(R.string.shared_ap_password_is_invalid), Toast.LENGTH_LONG).show();
        } else if (response.statusCode == 400) {
          Toast.makeText(settings, settings.getString(R.string.wifi_donkey_server_is_not_working), Toast.LENGTH_LONG).show();
        }
      }
    }
    return false;
  }

  /**
   * Fetch the current list of shared access points from the server.
   *
   * @return true if the server answered with the list or with nothing shared
   */
  static boolean refreshSharedAps() {
    WifiReporter request = donkeyClient.createReporter();
    request.buildSharedList();
    ApiResponse response = donkeyClient.sendRequest(request);
    // A null response, or any status other than 200 or 404, reports failure.
    if (response != null) {
      if (response.statusCode == 200) {
        donkeyClient.mergeSharedAps(response.sharedAps);
        donkeyClient.saveSharedAps();
        return true;
      }
      // 404 means nothing is shared, so the stored list is emptied too.
      if (response.statusCode == 404) {
        donkeyClient.getSharedAps().clear();
        donkeyClient.saveSharedAps();
        return true;
      }
    }
    return false;
  }

  /**
   * Populate the list of shared access points.
   */
  final void populateSharedApList() {
    // An empty list gets a single disabled placeholder entry.
    if (sharedApList.size() == 0) {
      Preference pref = new Preference(this);
      pref.setTitle(getString(R.string.no_shared_ap));
      pref.setEnabled(false);
      sharedApCategory.addPreference(pref);
    } else {
      /**
       * Add each access point to the list.
       */
      for (Object o : sharedApList) {
        ApInfo ap = (ApInfo) o;

        Preference pref = new Preference(this);
        pref.setTitle(ap.ssid);
        pref.setSummary(ap.bssid + " / " + AccessPoint.formatSecurity(ap.security));
        // The BSSID is the key that onPreferenceClick uses to look the AP up again.
        pref.setKey(ap.bssid);
        pref.setOnPreferenceClickListener(this);
        // Entries are appended without removing earlier ones.
        sharedApCategory.addPreference(pref);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (appSettings == null) {
      super.onCreate(savedInstanceState);
      finish();
      return;
    }

    AppUtils.setLocale(this, appSettings.getAppLanguage());

    super.onCreate(savedInstanceState);

    if (!initialized) {
      finish();
    } else {
      // The instance is not kept. It is built only for its constructor's effects.
      new DeviceInfo(this);
      addPreferencesFromResource(R.layout.shared_ap_settings);
      sharedApList = donkeyClient.getSharedAps();
      sharedApCategory = (PreferenceCategory) this.findPreference("shared_ap_list_category");
      manualDeletePref = this.findPreference("shared_ap_manual_delete");
      manualDeletePref.setOnPreferenceClickListener(this);
      // The cached list is shown first, and the refresh task below then asks the server for the
      // current one.
      populateSharedApList();

      // update the shared AP list.
      SharedApRefreshTask refreshTask = new SharedApRefreshTask(this);
      refreshTask.execute(null, null, null);
    }
  }

  @Override
  protected void onPause() {
    AgentConfig.endSession();
    super.onPause();
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // Any keyed change marks the result OK, and every change is accepted.
    if (preference.getKey() != null) {
      setResult(RESULT_OK, resultIntent);
      Logger.debug("AAA", Logger.callerInfo());
    }

    return true;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    boolean returnVal = false;

    // The manual delete entry consumes the click. AP entries return false, so default handling
    // continues.
    if (preference == manualDeletePref) {
      returnVal = true;
      final ManualDeleteDialog dia = new ManualDeleteDialog(this);
      dia.setOnDismissListener(new SharedApDeleteDismissListener(this, dia));
      dia.show();
    } else {
      ApInfo info = donkeyClient.findSharedAp(preference.getKey());
      // A key with no matching shared AP does nothing.
      if (info != null) {
        final SharedApPasswordDialog dia = new SharedApPasswordDialog(this, info);
        dia.setOnDismissListener(
          new SharedApEditDismissListener(this, dia, info, preference));
        dia.show();
      }
    }

    return returnVal;
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    boolean returnBool = super.onPreferenceTreeClick(preferenceScreen, preference);
    return returnBool;
  }

  @Override
  protected void onResume() {
    AgentConfig.startSession();
    super.onResume();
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
}
