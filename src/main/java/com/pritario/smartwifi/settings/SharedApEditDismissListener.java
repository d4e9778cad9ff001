package com.pritario.smartwifi.settings;

import android.content.DialogInterface;
import android.preference.Preference;

import com.pritario.smartwifi.geo.ApInfo;
import com.pritario.smartwifi.geo.WifiReporter;

/**
 * After SharedApPasswordDialog: OK asks the server to delete the access point with the password
 * given; once it is no longer shared, its entry and its place in the stored list go.
 */
final class SharedApEditDismissListener implements DialogInterface.OnDismissListener {

  final SharedApSettings activity;
  final SharedApPasswordDialog dialog;
  final ApInfo info;
  final Preference preference;

  SharedApEditDismissListener(SharedApSettings activity, SharedApPasswordDialog dialog, ApInfo info, Preference preference) {
    this.activity = activity;
    this.dialog = dialog;
    this.info = info;
    this.preference = preference;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    if (this.dialog.result != 1) {
      return;
    }

    WifiReporter request = SharedApSettings.donkeyClient.createReporter();
    request.buildDelete(this.info.bssid, this.dialog.password);
    if (SharedApSettings.deleteSharedAp(this.activity, request)) {
      this.activity.sharedApCategory.removePreference(this.preference);
      SharedApSettings.donkeyClient.getSharedAps().remove(this.info);
      SharedApSettings.donkeyClient.saveSharedAps();
    }
  }
}
