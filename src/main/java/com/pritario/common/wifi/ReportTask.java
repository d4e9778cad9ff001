package com.pritario.common.wifi;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs one probe of a CaptivePortalReporter off the main thread and hands its result (1 OK, 2 no
 * answer, 3 captive) to the listener. Connecting and reading may each take the timeout, so a probe
 * still running after twice the timeout counts as 2.
 */
final class ReportTask extends Thread {
    private final CaptivePortalReporter reporter;
    private final int timeout;
    private final TestResultListener listener;

    ReportTask(CaptivePortalReporter captivePortalReporter, int timeout, TestResultListener resultListener) {
        this.reporter = captivePortalReporter;
        this.timeout = timeout;
        this.listener = resultListener;
    }

    @Override
    public final void run() {
        FutureTask probe = new FutureTask(new Callable() {
            @Override
            public Object call() {
                return reporter.doInBackground(new Object[0]);
            }
        });
        Thread thread = new Thread(probe);
        thread.setDaemon(true);
        thread.start();
        int result;
        try {
            result = ((Integer) probe.get(this.timeout * 2L, TimeUnit.MILLISECONDS)).intValue();
        } catch (Exception e) {
            probe.cancel(true);
            result = 2;
        }
        if (this.listener != null)
            this.listener.onResult(result);
    }
}
