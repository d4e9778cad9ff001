package com.pritario.common.wifi;

/**
 * Result of the one retest after a captive-looking answer: 1 internet OK (event 13), 3 captive
 * portal (event 16), otherwise no internet (event 14).
 */
final class HttpRetestCallback implements TestResultListener {
    final HttpTestCallback callback;

    HttpRetestCallback(HttpTestCallback httpTestCallback) {
        this.callback = httpTestCallback;
    }

    @Override
    public final void onResult(int httpResult) {
        switch (httpResult) {
            case 1:
                this.callback.handler.sendEmptyMessage(200);
                break;
            case 3:
                this.callback.handler.sendEmptyMessage(199);
                break;
            default:
                this.callback.handler.sendEmptyMessage(299);
                break;
        }
    }
}
