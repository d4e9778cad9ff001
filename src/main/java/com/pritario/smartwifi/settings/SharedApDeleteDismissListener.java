package com.pritario.smartwifi.settings;

import android.content.DialogInterface;
import android.preference.Preference;

import com.pritario.smartwifi.geo.ApInfo;
import com.pritario.smartwifi.geo.WifiReporter;

/**
 * After ManualDeleteDialog: OK asks the server to delete the BSSID typed with its password; once
 * it is no longer shared, a matching entry of the stored list and its preference go too.
 */
final class SharedApDeleteDismissListener implements DialogInterface.OnDismissListener {

  final SharedApSettings activity;
  final ManualDeleteDialog dialog;

  SharedApDeleteDismissListener(SharedApSettings activity, ManualDeleteDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    if (this.dialog.result != 1) {
      return;
    }

    WifiReporter request = SharedApSettings.donkeyClient.createReporter();
    request.buildDelete(this.dialog.bssid, this.dialog.password);
    if (SharedApSettings.deleteSharedAp(this.activity, request)) {
      ApInfo info = SharedApSettings.donkeyClient.findSharedAp(this.dialog.bssid);
      if (info != null) {
        Preference preference = this.activity.sharedApCategory.findPreference(info.bssid);
        if (preference != null) {
          this.activity.sharedApCategory.removePreference(preference);
        }
        SharedApSettings.donkeyClient.getSharedAps().remove(info);
        SharedApSettings.donkeyClient.saveSharedAps();
      }
    }
  }
}
