/*
 * Turns Android LocationManager fixes into Baidu BDLocation objects and passes them to every
 * registered listener. start() picks a provider from the Criteria set by setLocationOption, or
 * from a fine-accuracy default. It then either delivers that provider's cached fix at once or
 * subscribes for live fixes on the main looper, which stop() removes. Both paths end in deliver(),
 * which builds one fix per location.
 */
package com.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Location fixes from Android's LocationManager, handed to the listeners as Baidu fixes. start()
 * answers at once with the last known fix of the chosen provider, else with its next fix.
 */
public class BaiduLocationHelper {
    private final LocationManager locationManager;
    /**
     * Copy-on-write, so a listener may register or unregister from inside onReceiveLocation while
     * deliver() is iterating, without a ConcurrentModificationException.
     */
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    /**
     * Stays null until setLocationOption is called; start() then uses getDefaultOption().
     */
    private Criteria option;

    /**
     * Only onLocationChanged acts; status and enable/disable events are ignored.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public BaiduLocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The most accurate provider that is on.
     */
    public Criteria getDefaultOption() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        return criteria;
    }

    public void setLocationOption(Criteria option) {
        this.option = option;
    }

    @SuppressWarnings("MissingPermission")
    public void start() {
        // The second argument true limits the choice to enabled providers; the result is null when
        // no enabled provider matches.
        String provider = locationManager.getBestProvider(option != null ? option : getDefaultOption(), true);
        if (provider == null) {
            // With no enabled match, GPS is asked for anyway, so a cached GPS fix can still be
            // delivered.
            provider = LocationManager.GPS_PROVIDER;
        }
        // When a cached fix exists it is delivered synchronously inside start(), and no updates
        // are requested, so listeners get exactly one callback.
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) {
            deliver(last);
        } else {
            // A minimum time of 0 and a minimum distance of 0 ask for every fix the provider
            // produces. The callbacks run on the main thread and continue until stop().
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        }
    }

    public void stop() {
        locationManager.removeUpdates(locationListener);
    }

    private void deliver(Location location) {
        BDLocation fix = new BDLocation();
        fix.setLatitude(location.getLatitude());
        fix.setLongitude(location.getLongitude());
        // Android's accuracy in metres becomes the Baidu radius.
        fix.setRadius(location.getAccuracy());
        // Only the "gps" provider maps to TypeGpsLocation; any other provider, for example
        // "network", is reported as a network fix.
        fix.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        // The same fix object goes to each listener in registration order.
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(fix);
        }
    }
}
