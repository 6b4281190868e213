// Stand-in for the Baidu map SDK (com.baidu.mapapi): the map engine, here only the holder of the location manager.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final Context context;
    private final MKLocationManager locationManager = new MKLocationManager();
    private MKGeneralListener listener;

    public BMapManager(Context context) {
        this.context = context;
    }

    public boolean init(String key, MKGeneralListener listener) {
        this.listener = listener;
        return true;
    }

    public boolean start() {
        locationManager.start();
        return true;
    }

    public boolean stop() {
        locationManager.stop();
        return true;
    }

    public void destroy() {
        stop();
    }

    public MKLocationManager getLocationManager() {
        return locationManager;
    }
}
