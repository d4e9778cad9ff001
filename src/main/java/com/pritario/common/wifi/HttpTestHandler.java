/*
 * Runs HTTP tests on the handler's looper. Messages 0, 1 and 2 start a CaptivePortalReporter run
 * with the values 3000, 2500 and 2000, and all three report to one HttpTestCallback that shares
 * this handler's id. Message 99 acts as the timeout and fires event 14 only while that id is still
 * the controller's current one. Messages 199 and 200 map straight to events 16 and 13, and 299
 * fires event 14 without any id check.
 */
package com.pritario.common.wifi;

import android.os.Handler;
import android.os.Message;

import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;

final class HttpTestHandler extends Handler {
    private final int testId;
    final WifiController owner;
    final TestResultListener callback;

    HttpTestHandler(WifiController wifiController, int testId) {
        this.owner = wifiController;
        this.testId = testId;
        this.callback = new HttpTestCallback(this, testId);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                new CaptivePortalReporter().report(DeviceInfo.cdnHost, DeviceInfo.httptestPath, 3000, this.callback);
                return;
            case 1:
                new CaptivePortalReporter().report(DeviceInfo.cdnHost, DeviceInfo.httptestPath, 2500, this.callback);
                return;
            case 2:
                new CaptivePortalReporter().report(DeviceInfo.cdnHost, DeviceInfo.httptestPath, 2000, this.callback);
                return;
            case 99:
                // Bumping the id here means a result that arrives later is ignored by the
                // callback, so it cannot also fire event 13. If the id has already moved on,
                // because the callback handled a result first, the timeout does nothing.
                if (this.testId == this.owner.httpTestId) {
                    this.owner.httpTestId++;
                    break;
                }
                return;
            case 199:
                this.owner.fireWifiEvent(16);
                return;
            case 200:
                this.owner.fireWifiEvent(13);
                return;
            case 299:
                break;
            default:
                return;
        }
        // Reached from a timed-out current test (99) and from 299.
        this.owner.fireWifiEvent(14);
    }
}
