package com.pritario.smartwifi.radarview;

import android.os.Handler;
import android.os.Message;

/**
 * Main-thread handler of the radar. Message 1 replays a draw request made before the surface
 * existed; message 2 draws one frame after a scan ends.
 */
final class RadarHandler extends Handler {

    final RadarSurfaceView view;

    RadarHandler(RadarSurfaceView view) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.view.setFlag(RadarSurfaceView.FLAG_IGNORE);
                break;
            case 2:
                this.view.drawFrame();
                break;
            default:
                break;
        }
    }
}
