package com.pritario.smartwifi.settings;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pritario.smartwifi.smartwifipro_googleplay.R;

/**
 * Asks the server for the shared access point list behind a progress dialog, then shows the
 * stored list again. A failure leaves the list shown and says why.
 */
final class SharedApRefreshTask extends AsyncTask<Void, Void, Boolean> {

  /**
   * Activity showing the list.
   */
  final SharedApSettings activity;

  SharedApRefreshTask(SharedApSettings activity) {
    this.activity = activity;
  }

  @Override
  protected final void onPreExecute() {
    SharedApSettings.showProgressDialog(this.activity, this.activity.getString(R.string.shared_ap_loading));
  }

  @Override
  protected final Boolean doInBackground(Void... params) {
    return SharedApSettings.refreshSharedAps();
  }

  @Override
  protected final void onPostExecute(Boolean result) {
    SharedApSettings.hideProgressDialog(this.activity);
    // A cancelled wait has already closed the screen.
    if (this.activity.isFinishing()) {
      return;
    }

    if (result) {
      // populateSharedApList only appends, so the entries shown so far go first.
      this.activity.sharedApList = SharedApSettings.donkeyClient.getSharedAps();
      this.activity.sharedApCategory.removeAll();
      this.activity.populateSharedApList();
    } else if (!SharedApSettings.donkeyClient.isNetworkConnected()) {
      Toast.makeText(this.activity, this.activity.getString(R.string.no_available_internet), Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(this.activity, this.activity.getString(R.string.wifi_donkey_server_is_not_working), Toast.LENGTH_LONG).show();
    }
  }
}
