package com.pritario.smartwifi.radarview;

import android.graphics.PointF;

/**
 * Polar to screen conversion for the radar. The radar is cut into 14 sectors of 25.714 degrees,
 * one per channel; angle 0 points right and angles grow clockwise on the screen.
 */
public final class RadarGeometry {

    private RadarGeometry() {
    }

    /**
     * Returns the point at the given radius and angle (degrees), relative to the radar centre, in
     * the units of the radius.
     */
    public static PointF polarToPoint(float radius, float angle) {
        double rad = Math.toRadians(angle);
        return new PointF((float) (radius * Math.cos(rad)), (float) (radius * Math.sin(rad)));
    }
}
