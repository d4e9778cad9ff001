package com.pritario.smartwifi.radarview;

import android.os.Handler;
import android.os.Message;

/**
 * Main-thread handler of the radar. Message 1 replays a draw request made before the surface
 * existed; message 2 draws one frame after a scan ends.
 */
final class RadarHandler extends Handler {

    final RadarSurfaceView view;

    private RadarHandler(RadarSurfaceView view) {
        this.view = view;
    }

    /**
     * The byte argument is ignored; this just delegates to the private constructor.
     */
    RadarHandler(RadarSurfaceView view, byte unused) {
        this(view);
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
