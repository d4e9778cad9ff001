package com.pritario.smartwifi.radarview;

import com.pritario.smartwifi.geo.ApiResponse;
import com.pritario.smartwifi.geo.ResultCallback;

/**
 * Hands the server's answer to a share (PROVIDE) to the view's ShareResultHandler on the main
 * thread, as a message whose what is the status code; no answer counts as a failure (-1).
 */
final class ShareCallback implements ResultCallback {

    final RadarSurfaceView view;

    ShareCallback(RadarSurfaceView view) {
        this.view = view;
    }

    @Override
    public final void onResult(ApiResponse response) {
        this.view.uiHandler.sendEmptyMessage(response == null ? -1 : response.statusCode);
    }
}
