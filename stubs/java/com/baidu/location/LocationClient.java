// Stand-in for the Baidu location SDK's client: reports the position of the setting "stubs.location" ("lat,lon"; default
// the first place of the list) with the nearest place's address and city, on the main thread. With a scan span under
// 1000 ms it locates once per request: once on start() and once on each requestLocation() or requestOfflineLocation()
// while started; with 1000 ms or more, every scan span while started.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Places;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	/**
	 * Context ignored; no location service is bound.
	 */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener l) {
		listeners.add(l);
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public int requestLocation() {
		if (!started)
			return 6;
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		});
		return 0;
	}

	public int requestOfflineLocation() {
		return requestLocation();
	}

	private void deliver() {
		if (!started)
			return;
		BDLocation l = new BDLocation();
		// Position comes from a property or the place list, never GPS or network.
		String s = System.getProperty("stubs.location");
		if (s != null) {
			String[] a = s.split(",");
			l.lat = Double.parseDouble(a[0].trim());
			l.lon = Double.parseDouble(a[1].trim());
		} else {
			l.lat = Places.all().get(0).lat;
			l.lon = Places.all().get(0).lon;
		}
		Places p = Places.nearest(l.lat, l.lon);
		l.addr = p.addr;
		l.city = p.city;
		for (BDLocationListener x : new ArrayList<BDLocationListener>(listeners))
			x.onReceiveLocation(l);
	}
}
