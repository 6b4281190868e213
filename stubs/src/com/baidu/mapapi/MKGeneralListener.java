// Stand-in for the Baidu map SDK (com.baidu.mapapi): the map manager's network and key-check callbacks.
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
