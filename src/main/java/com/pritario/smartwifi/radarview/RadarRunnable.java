package com.pritario.smartwifi.radarview;

import android.graphics.Canvas;

import com.pritario.smartwifi.log.DisplayUtils;

/**
 * Body of the radar's draw thread. It runs while work flags are pending: FLAG_REDRAW moves the
 * markers for 50 frames, FLAG_SELECTION keeps the dashed line moving while a connection is made,
 * FLAG_REFRESH draws the scanning wave until the scan ends and FLAG_UPDATE flashes the radar once
 * when new results arrive. While it runs, drawingDisabled is set, so drawFrame only marks the
 * frame dirty and setFlag starts no second thread.
 */
final class RadarRunnable implements Runnable {

    /** Frames of the marker movement started by FLAG_REDRAW (RadarApMarker's steps). */
    private static final int REDRAW_FRAMES = 50;
    /** Frames of one scanning wave and of the update flash. */
    private static final int WAVE_FRAMES = 12;
    /** Failed lockCanvas calls in a row after which the thread gives up. */
    private static final int MAX_RETRIES = 10;

    final RadarSurfaceView view;

    RadarRunnable(RadarSurfaceView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        synchronized (this.view) {
            if (this.view.drawingDisabled) {
                // Another draw thread is running; it sees the new flags.
                return;
            }
            this.view.drawingDisabled = true;
        }
        try {
            while (true) {
                synchronized (this.view) {
                    if (this.view.pendingFlags.isEmpty() && !this.view.dirty) {
                        this.view.drawingDisabled = false;
                        return;
                    }
                }
                drawFrame();
                synchronized (this.view) {
                    this.view.frameCounter++;
                    if (this.view.frameCounter >= REDRAW_FRAMES) {
                        this.view.pendingFlags.clear(RadarSurfaceView.FLAG_REDRAW);
                    }
                    if (this.view.frameCounter >= WAVE_FRAMES) {
                        this.view.pendingFlags.clear(RadarSurfaceView.FLAG_UPDATE);
                    }
                    if (this.view.retryCount >= MAX_RETRIES) {
                        // The surface cannot be drawn on: give up until the next request.
                        this.view.retryCount = 0;
                        this.view.pendingFlags.clear();
                        this.view.dirty = false;
                    }
                }
                Thread.sleep(this.view.frameDelay);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            synchronized (this.view) {
                this.view.drawingDisabled = false;
            }
        }
    }

    private void drawFrame() {
        Canvas canvas = null;
        try {
            canvas = this.view.surfaceHolder.lockCanvas(null);
            synchronized (this.view.surfaceHolder) {
                if (canvas == null) {
                    this.view.retryCount++;
                    this.view.dirty = true;
                    return;
                }
                this.view.retryCount = 0;
                this.view.dirty = false;
                this.view.onDraw(canvas);
                if (this.view.pendingFlags.get(RadarSurfaceView.FLAG_REFRESH)) {
                    drawScanWave(canvas);
                }
                if (this.view.pendingFlags.get(RadarSurfaceView.FLAG_UPDATE)) {
                    drawUpdateFlash(canvas);
                }
            }
        } finally {
            if (canvas != null) {
                this.view.surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * A ring that grows from the centre to the rim and fades, once every WAVE_FRAMES frames.
     */
    private void drawScanWave(Canvas canvas) {
        int step = this.view.frameCounter % WAVE_FRAMES;
        float radius = DisplayUtils.dpToPx(20) + step * (DisplayUtils.dpToPx(220) / (float) WAVE_FRAMES);
        this.view.innerRingPaint.setAlpha(96 - step * 96 / WAVE_FRAMES);
        canvas.drawCircle(DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(240), radius, this.view.innerRingPaint);
    }

    /**
     * A band over the whole radar that fades out over the first WAVE_FRAMES frames after a reload.
     */
    private void drawUpdateFlash(Canvas canvas) {
        int step = Math.min(this.view.frameCounter, WAVE_FRAMES);
        this.view.outerRingPaint.setAlpha(64 - step * 64 / WAVE_FRAMES);
        canvas.drawCircle(DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(240) - DisplayUtils.dpToPx(195) / 2f, this.view.outerRingPaint);
    }
}
