/*
 * Decides the server fallback once startSmartConnect registers it for data-connection changes.
 * DATA_CONNECTED stops listening and opens the inquiry dialog, and DATA_CONNECTING waits for the
 * next change. Any other state stops listening, shows a failure toast and ends the run with state
 * 4.
 */
package com.pritario.common.wifi;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

final class DataStateListener extends PhoneStateListener {
    final SmartConnectController controller;

    DataStateListener(SmartConnectController controller) {
        this.controller = controller;
    }

    @Override
    public final void onDataConnectionStateChanged(int state) {
        Logger.verbose(this, Logger.callerInfo(), "====> state: " + state, false);
        switch (state) {
            case TelephonyManager.DATA_CONNECTING:
                break;

            // Label order in a switch does not affect matching, so only states other than the two
            // listed reach this branch.
            default:
                Toast.makeText(controller.activity, controller.activity.getString(R.string.wifi_donkey_access_fail), Toast.LENGTH_LONG).show();
                controller.telephonyManager.listen(controller.phoneListener, PhoneStateListener.LISTEN_NONE);
                controller.setState(4);
                break;

            case TelephonyManager.DATA_CONNECTED:
                controller.telephonyManager.listen(controller.phoneListener, PhoneStateListener.LISTEN_NONE);
                controller.showInquiryDialog();
                break;
        }
    }
}
