package com.pritario.smartwifi.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pritario.smartwifi.log.Logger;

import java.util.List;
import java.util.Locale;

/**
 * The app's location session: location updates from the network provider, and from GPS when the
 * user allows it, the last fix they gave, and the address of that place through Geocoder. A
 * listener set with setListener hears each fix as well.
 */
public final class AddressLookup implements LocationListener {
    private static final long MIN_TIME = 30000;
    private final Context context;
    private final LocationManager locationManager;
    private LocationListener listener;
    private Location lastLocation;

    public AddressLookup(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    /** Starts the location updates: the network provider's, and with useGps also GPS's. */
    public void start(boolean useGps) {
        request(LocationManager.NETWORK_PROVIDER);
        if (useGps) {
            request(LocationManager.GPS_PROVIDER);
        }
    }

    private void request(String provider) {
        try {
            this.locationManager.requestLocationUpdates(provider, MIN_TIME, 0, this, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // no such provider on this device, or no location permission
            Logger.warn(this, Logger.callerInfo(), provider + ": " + e, true);
        }
    }

    /** Stops the location updates; the last fix stays. */
    public void stop() {
        this.locationManager.removeUpdates(this);
    }

    /** The last fix of this session, else the newest one the providers still know; null if none. */
    public Location getLastLocation() {
        if (this.lastLocation != null) {
            return this.lastLocation;
        }
        Location best = null;
        for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
            try {
                Location known = this.locationManager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            } catch (RuntimeException e) {
                Logger.warn(this, Logger.callerInfo(), provider + ": " + e, true);
            }
        }
        return best;
    }

    /** The address of the last fix, in the given language; null without a fix or an address. */
    public Address lookup(Locale locale) {
        Location location = getLastLocation();
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(this.context, locale).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (Exception e) {
            Logger.warn(this, Logger.callerInfo(), "geocoder: " + e, true);
        }
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
        if (this.listener != null) {
            this.listener.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
