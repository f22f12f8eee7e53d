/*
 * Stand-in for the Baidu location SDK's LocationClient (the device's position service). The
 * position is a setting: the static latitude/longitude (bd09ll), from the system properties
 * location.latitude and location.longitude, which the Launcher and tests can set. While started,
 * requestLocation delivers one fix (a GPS success) to the registered listeners on the main
 * thread, as the SDK does; stop() drops fixes not yet delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static double latitude = Double.parseDouble(System.getProperty("location.latitude", "32.0415"));
	public static double longitude = Double.parseDouble(System.getProperty("location.longitude", "118.7784"));

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a fix is on its way, 1 when the client is not started (the SDK's codes). */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location = new BDLocation(latitude, longitude, BDLocation.TypeGpsLocation);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
		return 0;
	}
}
