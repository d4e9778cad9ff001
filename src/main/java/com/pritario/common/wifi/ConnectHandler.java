/*
 * Runs the controller's delayed steps on its Handler, keyed by message number, and reads and
 * updates SmartConnectController's package fields directly. Messages 3 and 4 end a single attempt:
 * 3 is a 6 s timeout after connecting starts and 4 is an 800 ms delayed disconnect. Both remove a
 * network the controller created and, while state is 1, hand off to retrySmartConnect, which later
 * posts message 1 to try the next candidate. Message 12 ends the run with state 4, and 11 closes
 * the inquiry dialog.
 */
package com.pritario.common.wifi;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pritario.smartwifi.geo.WifiReporter;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.LogWindow;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.UsageStats;

final class ConnectHandler extends Handler {
    final SmartConnectController controller;

    ConnectHandler(SmartConnectController controller) {
        this.controller = controller;
    }

    @Override
    public final void handleMessage(Message message) {
        Logger.log(this, Logger.callerInfo(), "no message", false);
        switch (message.what) {
            // Timeout posted 6000 ms after each connect attempt; onWifiEvent re-arms it on events
            // 5 to 8.
            case 3:
                // Only a configuration the controller created (networkAdded) is removed, so a
                // network the user had saved before stays.
                if (controller.connectingAp != null && controller.connectingAp.savedNetwork != null && controller.networkAdded) {
                    controller.wifiController.removeNetwork(controller.connectingAp.savedNetwork.wifiConfig.networkId);
                    controller.wifiController.saveConfiguration();
                }
                // Outside state 1, after a cancel, a manual connect or a finished run, the timeout
                // only cleans up.
                if (controller.state == 1) {
                    Logger.warn(controller, Logger.callerInfo(), "disconnect (wifi event timeout)!!", false);
                    controller.wifiController.disconnect();
                    controller.retrySmartConnect();
                    UsageStats.scTimeoutCount++;
                }

                break;
            // Posted 300 ms after retrySmartConnect; state is checked again because the run may
            // have ended during the delay.
            case 1:
                Logger.warn(controller, Logger.callerInfo(), "retry Smart Connect!!", false);
                if (controller.state == 1)
                    controller.startSmartConnect();
                break;

            // Posted when queryDonkeyServer's pass over apList ends without starting a connection.
            case 12:
                Toast.makeText(controller.activity, controller.activity.getString(R.string.no_available_connect_ap), Toast.LENGTH_SHORT).show();
                Logger.log(this, Logger.callerInfo(), "[WIFIEVENT] 2 - no available to connect", false);
                controller.setState(4);
                break;

            case 11:
                if (controller.progressDialog != null)
                    controller.progressDialog.hide();
                controller.dialogShown = false;

                break;

            case 4:
                if (controller.connectingAp != null && controller.connectingAp.savedNetwork != null && controller.networkAdded)
                {
                    controller.wifiController.removeNetwork(controller.connectingAp.savedNetwork.wifiConfig.networkId);
                    controller.wifiController.saveConfiguration();
                }
                // Reports the failure to the server only while currentBssid still names the access
                // point the key was issued for; resetting it to a space prevents a second report.
                if (controller.connectingAp != null && controller.currentBssid.equals(controller.connectingAp.scanResult.BSSID) && controller.donkeyClient.getUseWifiDonkey())
                {
                    controller.currentBssid = " ";
                    WifiReporter wifiReporter = controller.donkeyClient.createReporter();
                    int failReason = controller.wifiController.getStatus() == 1 ? 1 : 99;
                    wifiReporter.buildResult(controller.connectingAp, controller.donkeyKey, false, failReason);
                    controller.donkeyClient.startRequest(wifiReporter, null);
                }
                if (controller.state == 1)
                {
                    LogWindow.reset();
                    Logger.warn(controller, Logger.callerInfo(), "disconnect (delayed disconnect by DISCONNECTED event)!!", false);
                    controller.retrySmartConnect();
                }
                break;

            default:
                break;
        }
    }
}
