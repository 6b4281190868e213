// Stand-in for the Baidu map SDK (com.baidu.mapapi): the activity base that hosts a MapView.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    private BMapManager mapManager;

    public boolean initMapActivity(BMapManager manager) {
        this.mapManager = manager;
        return manager != null;
    }

    BMapManager getMapManager() {
        return mapManager;
    }

    protected abstract boolean isRouteDisplayed();
}
