// Stand-in for the Baidu map SDK's search service: answers from the list of places, on the main thread after the call.
package com.baidu.mapapi.search;

import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private static final int NOT_FOUND = 100;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int suggestionSearch(String key, String city) {
		List<Places> found = Places.find(city, key);
		final MKSuggestionResult r = found.isEmpty() ? null : new MKSuggestionResult();
		for (Places p : found) {
			MKSuggestionInfo i = new MKSuggestionInfo();
			i.key = p.name;
			r.list.add(i);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetSuggestionResult(r, r == null ? NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int poiSearchInCity(String city, String key) {
		List<Places> found = Places.find(city, key);
		final MKPoiResult r = found.isEmpty() ? null : new MKPoiResult();
		for (Places p : found) {
			MKPoiInfo i = new MKPoiInfo();
			i.name = p.name;
			i.city = p.city;
			i.pt = p.point();
			r.pois.add(i);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(r, 0, r == null ? NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int reverseGeocode(GeoPoint pt) {
		final MKAddrInfo r = new MKAddrInfo();
		// The address given is that of the closest entry in the place list, however far off, and
		// the error is always 0; the SDK instead asks Baidu's server.
		r.strAddr = Places.nearest(pt.getLatitudeE6() / 1e6, pt.getLongitudeE6() / 1e6).addr;
		r.geoPt = pt;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(r, 0);
			}
		});
		return 0;
	}
}
