// Stand-in for the Baidu map SDK (com.baidu.mapapi): reports the location set by the system property
// "baidu.location" ("latitude,longitude") to each listener on the main thread; without it, no fix comes.
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
    public static final String LOCATION_PROPERTY = "baidu.location";

    private final List<LocationListener> listeners = new ArrayList<LocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public void requestLocationUpdates(final LocationListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (started) {
            report(listener);
        }
    }

    public void removeUpdates(LocationListener listener) {
        listeners.remove(listener);
    }

    public Location getLocationInfo() {
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        Location location = new Location("baidu");
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        return location;
    }

    /**
     * Each start, and each listener added while started, gets one fix read from the property, not
     * the stream of updates the SDK sends.
     */
    void start() {
        started = true;
        for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
            report(listener);
        }
    }

    void stop() {
        started = false;
    }

    private void report(final LocationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Location location = getLocationInfo();
                if (started && listeners.contains(listener) && location != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
