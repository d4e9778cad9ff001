/*
 * Handles the outcome of one HTTP test started through HttpTestHandler, and acts on it only while
 * its id still matches the controller's shared httpTestId counter. That check makes each test's
 * result count at most once.
 */
package com.pritario.common.wifi;

import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;

final class HttpTestCallback implements TestResultListener {
    final HttpTestHandler handler;
    private final int testId;

    HttpTestCallback(HttpTestHandler httpTestHandler, int testId) {
        this.handler = httpTestHandler;
        this.testId = testId;
    }

    @Override
    public final void onResult(int httpResult) {
        Logger.verbose(this, Logger.callerInfo(), " / http test id = " + this.testId + " : " + this.handler.owner.httpTestId + " / result : " + httpResult);
        // A stale callback is logged but otherwise ignored, as are results other than 1 and 3. A
        // callback goes stale once a timeout or an earlier result has bumped the id.
        if (this.testId == this.handler.owner.httpTestId) {
            if (httpResult == 3) {
                // Bumping the id before anything else makes any later result or timeout for this
                // test stale. Result 3 then cancels timeout 99 and reruns the report with the
                // value 2000, this time through HttpRetestCallback.
                this.handler.owner.httpTestId++;
                this.handler.removeMessages(99);
                new CaptivePortalReporter().report(DeviceInfo.cdnHost, DeviceInfo.httptestPath, 2000, new HttpRetestCallback(this));
            } else if (httpResult == 1) {
                this.handler.owner.httpTestId++;
                this.handler.removeMessages(99);
                this.handler.sendEmptyMessage(200);
            }
        }
    }
}
