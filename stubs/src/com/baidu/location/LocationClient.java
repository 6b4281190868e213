// Stand-in for Baidu's location SDK (com.baidu.location): reports the position that the system
// property stub.location gives ("latitude,longitude"); without it, no fix comes.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * The Baidu SDK's requestLocation returns 1 when the client is not started; this stub also
	 * returns 1 when stub.location is unset.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		String value = System.getProperty("stub.location");
		if (!started || value == null)
			return 1;
		String[] parts = value.split(",");
		final BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		handler.post(new Runnable() {
			public void run() {
				for (BDLocationListener l : listeners)
					l.onReceiveLocation(location);
			}
		});
		return 0;
	}
}
