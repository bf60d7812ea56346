/*
 * Wraps the platform LocationManager around a single cached Location. The constructor calls
 * fetchLocation right away, which records whether the GPS and network providers are on. When GPS
 * is on and nothing is cached yet, it registers this object for GPS updates and seeds the cache
 * from the last known fix. From then on, onLocationChanged replaces the cache and refreshes the
 * speed and accuracy fields, and the latitude and longitude getters read from that cache.
 * stopUsingGPS unregisters the listener; although the class extends Service, onBind returns null,
 * and it is built with a caller-supplied Context.
 */
package com.apps.main.kamyar.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import java.util.Locale;

/**
 * Holds the last known location from the GPS provider, then each later update with its speed
 * and accuracy strings.
 */
public class GpsTracker extends Service implements LocationListener {
    /**
     * Set only when an update carries accuracy; null until then.
     */
    String accuracyText;

    public boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean gpsActive = false;
    Location location;
    protected LocationManager locationManager;
    /**
     * Speed in km/h from the latest update, or 0 when that update has no speed.
     */
    double speed;

    private final Context context;
    String speedText;
    double latitude, longitude;


    /**
     * The context is assigned before fetchLocation runs, because fetchLocation uses it to reach
     * the location service.
     */
    public GpsTracker(Context context) {
        this.context = context;
        fetchLocation();
    }

    /**
     * Returns the cached location, which may be null when GPS is off, no fix is known yet or an
     * exception was caught. Once a location is cached, later calls skip registration, so the
     * listener is added at most once per null cache.
     */
    @SuppressLint("MissingPermission")
    public Location fetchLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled) {
                gpsActive = true;
                if (location == null) {
                    try {
                        // Asks for updates at most every 5000 ms and only after moving 10 m,
                        // delivered to onLocationChanged.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10.0f, this);
                        Log.d("tracker", "GPS Enabled");
                        if (locationManager != null) {
                            Log.i("sdsdccc","1");
                            // This can be null before the device has ever had a GPS fix; in that
                            // case latitude and longitude keep their previous values (0 on a new
                            // object).
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                Log.i("sdsdccc","2");
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                Log.i("sdsdccc","lat:"+latitude+" long:"+location);
                            }
                        }
                    }catch (SecurityException ex) {
                    }


                }

            } else {
                Log.d("tracker", "GPS and Network not Enabled");
            }
        }catch (Exception exc) {
            exc.printStackTrace();
        }
        return location;
    }


    /**
     * Refreshes the cached field from the location when there is one; otherwise it returns the
     * last stored value, which is 0.0 if no fix was ever seen.
     */
    public double getLatitude() {
        if (this.location != null) {
            this.latitude = this.location.getLatitude();
        }
        return this.latitude;
    }

    public double getLongitude() {
        if (this.location != null) {
            this.longitude = this.location.getLongitude();
        }
        return this.longitude;
    }



    /**
     * After this no more onLocationChanged calls arrive, but the cached location and text fields
     * keep their last values.
     */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on each GPS update registered in fetchLocation. The new location replaces the cached
     * one, so the getters return its coordinates from then on.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i("sfffffgyyu","onLocationChanged");
        this.location = location;
        if (location.hasAccuracy()) {
            // Rounds the accuracy in meters to a whole number; for example, 12.4 becomes "12m".
            // The span shrinks the trailing "m", but toString returns only the characters.
            SpannableString accuracyString = new SpannableString(String.format("%.0f", location.getAccuracy()) + "m");
            accuracyString.setSpan(new RelativeSizeSpan(0.75f), accuracyString.length() - 1, accuracyString.length(), 0);
            this.accuracyText = accuracyString.toString();
        }

        if (location.hasSpeed()) {
            // Converts m/s to km/h by multiplying by 3.6; for example, 10 m/s gives "36km/h". The
            // span covers the last 4 characters, the "km/h" unit.
            SpannableString speedString = new SpannableString(String.format(Locale.ENGLISH, "%.0f", location.getSpeed() * 3.6d) + "km/h");
            speedString.setSpan(new RelativeSizeSpan(0.25f), speedString.length() - 4, speedString.length(), 0);
            this.speedText = speedString.toString();

            this.speed = location.getSpeed() * 3.6d;
        } else {
            // speedText is not cleared here, so it keeps the last value that had a speed.
            this.speed = 0.0d;
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("tracker", "onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("tracker", "onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
