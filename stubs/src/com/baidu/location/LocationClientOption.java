// Stand-in for Baidu's location SDK (com.baidu.location): the client's options (kept, not used).
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setServiceName(String name) {
	}

	public void setPoiExtraInfo(boolean poi) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int number) {
	}

	public void disableCache(boolean disable) {
	}
}
