// Stand-in for the Baidu map SDK (com.baidu.mapapi): the "my location" layer, a dot at the reported fix.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final MapView mapView;
    private final BMapManager manager;
    private GeoPoint myLocation;
    private boolean compass;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.mapView = mapView;
        this.manager = mapView.getMapManager();
    }

    public boolean enableMyLocation() {
        if (manager != null) {
            manager.getLocationManager().requestLocationUpdates(this);
        }
        return true;
    }

    public void disableMyLocation() {
        if (manager != null) {
            manager.getLocationManager().removeUpdates(this);
        }
    }

    /**
     * This only records the flag and nothing here draws a compass, while the SDK's overlay draws
     * one once it is enabled.
     */
    public boolean enableCompass() {
        compass = true;
        return true;
    }

    public void disableCompass() {
        compass = false;
    }

    public GeoPoint getMyLocation() {
        return myLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
        mapView.invalidate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (myLocation == null || shadow) {
            return;
        }
        Point p = mapView.getProjection().toPixels(myLocation, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(p.x, p.y, 8, paint);
    }
}
