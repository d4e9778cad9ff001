package com.pritario.smartwifi.service;

import android.location.Location;

import java.io.Serializable;

/**
 * A copy of a Location that can be stored with the access point lists and sent in a GATHER.
 */
public final class ApLocation implements Serializable {
    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;
    public double altitude;
    public float accuracy;
    public String provider;
    public long time;
    public float speed;

    public ApLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        this.accuracy = location.getAccuracy();
        this.provider = location.getProvider();
        this.time = location.getTime();
        this.speed = location.getSpeed();
    }
}
