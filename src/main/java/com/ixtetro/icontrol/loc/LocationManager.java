/*
 * Every start, locate and requestLocation entry point ends in requestLocation, with a 15 second
 * timeout unless one is given; the ones without arguments pass no callback and only renew the kept
 * place. requestLocation either resolves a last-known fix at once or registers a one-shot listener
 * raced against a timeout on the main handler. resolve geocodes on a new thread, stores the place
 * when one is found and hands the result to deliver, which posts it to the main thread. The
 * singleton keeps the application context rather than the caller's.
 */
package com.ixtetro.icontrol.loc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.ixtetro.icontrol.entity.LocationInfo;

import java.util.List;
import java.util.Locale;

/**
 * Finds where the phone is: a fix from Android's location service (the newest last-known one, else
 * one fresh update within the timeout), turned into province and city by the Geocoder. The last
 * place found is kept for getLocation. Callbacks come on the main thread, with null when there is
 * no permission, no fix in time or no place for the fix.
 */
public class LocationManager {

    /**
     * 15 seconds, used by every entry point that takes no timeout.
     */
    private static final long DEFAULT_TIMEOUT = 15000L;

    private static LocationManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written on the geocoding thread; a failed or empty lookup leaves the earlier place in place.
     */
    private LocationInfo location;

    private LocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The lock makes concurrent first calls create only one instance; the first caller's context
     * is kept from then on.
     */
    public static synchronized LocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManager(context);
        }
        return instance;
    }

    /**
     * The last place found; null before the first one.
     */
    public LocationInfo getLocation() {
        return location;
    }

    public LocationInfo getLastLocation() {
        return location;
    }

    /**
     * With no callback, the result only updates the kept place.
     */
    public void start() {
        requestLocation(DEFAULT_TIMEOUT, null);
    }

    public void startLocate() {
        start();
    }

    public void startLocation() {
        start();
    }

    public void locate() {
        start();
    }

    public void locate(LocationCallbacks.LocationCallback callback) {
        requestLocation(DEFAULT_TIMEOUT, callback);
    }

    public void requestLocation(LocationCallbacks.LocationCallback callback) {
        requestLocation(DEFAULT_TIMEOUT, callback);
    }

    /**
     * Waits at most timeoutMillis for a fresh fix when the service has none to hand.
     */
    public void requestLocation(long timeoutMillis, final LocationCallbacks.LocationCallback callback) {
        // Either the coarse or the fine permission is enough; only when both are missing does the
        // caller get null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliver(callback, null);
            return;
        }
        final android.location.LocationManager service = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (service == null) {
            deliver(callback, null);
            return;
        }
        Location best = null;
        // Only enabled providers are read, and the newest fix by time wins, whatever its accuracy.
        // For example, a network fix at time 1000 beats a GPS fix at time 900.
        for (String provider : service.getProviders(true)) {
            Location fix = service.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        // A stored fix is used at once, however old it is.
        if (best != null) {
            resolve(best, callback);
            return;
        }
        String provider;
        // The network provider is preferred over GPS for a fresh fix.
        if (service.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            provider = android.location.LocationManager.NETWORK_PROVIDER;
        } else if (service.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            provider = android.location.LocationManager.GPS_PROVIDER;
        } else {
            deliver(callback, null);
            return;
        }
        // A one-element array lets the listener, created first, reach the timeout runnable that is
        // created after it.
        final Runnable[] timeout = new Runnable[1];
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                // The first fix stops updates and cancels the pending timeout, so the callback
                // fires once.
                service.removeUpdates(this);
                handler.removeCallbacks(timeout[0]);
                resolve(fix, callback);
            }
        };
        timeout[0] = new Runnable() {
            @Override
            public void run() {
                // Updates are removed on timeout, so a later fix cannot deliver a second time.
                service.removeUpdates(listener);
                deliver(callback, null);
            }
        };
        // Zero interval and distance ask for a fix as soon as possible. Fixes arrive on the main
        // looper, the thread that also runs the timeout, so the two never run at the same time.
        service.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        handler.postDelayed(timeout[0], timeoutMillis);
    }

    /**
     * The Geocoder may block, so the place is looked up on its own thread.
     */
    private void resolve(final Location fix, final LocationCallbacks.LocationCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationInfo info = null;
                try {
                    // Without a Geocoder, or on any exception or empty result, info stays null.
                    if (Geocoder.isPresent()) {
                        List<Address> addresses = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            info = toInfo(addresses.get(0), fix);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a found place replaces the kept one.
                if (info != null) {
                    location = info;
                }
                deliver(callback, info);
            }
        }).start();
    }

    /**
     * Null when the address names no city.
     */
    private static LocationInfo toInfo(Address address, Location fix) {
        // The locality comes first, else the sub-admin area. The province falls back to the city,
        // so an address with a locality but no admin area has the city in both fields.
        String city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        if (city == null) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.setCountry(address.getCountryName());
        info.setProvince(address.getAdminArea() != null ? address.getAdminArea() : city);
        info.setCity(city);
        info.setDistrict(address.getSubLocality());
        info.setStreet(address.getThoroughfare());
        info.setStreetNumber(address.getSubThoroughfare());
        info.setLatitude(fix.getLatitude());
        info.setLongitude(fix.getLongitude());
        return info;
    }

    private void deliver(final LocationCallbacks.LocationCallback callback, final LocationInfo info) {
        // With no callback the result is dropped; places are stored only in resolve.
        if (callback == null) {
            return;
        }
        // Posting makes callbacks run on the main thread, whether deliver is called there or from
        // the geocoding thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLocation(info);
            }
        });
    }
}
