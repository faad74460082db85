// Stand-in data, not part of the SDK: the places the Baidu search and location stand-ins answer from (<stubs.dir>/data/places.json).
package com.baidu.mapapi.search;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Places {
	public String name, addr, city;
	public double lat, lon;
	private static List<Places> all;

	public static synchronized List<Places> all() {
		if (all == null) {
			try {
				JSONArray a = new JSONArray(new String(Files.readAllBytes(new File(
						System.getProperty("stubs.dir", "stubs"), "data/places.json").toPath()), "UTF-8"));
				all = new ArrayList<Places>();
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					Places p = new Places();
					p.name = o.getString("name");
					p.addr = o.getString("addr");
					p.city = o.getString("city");
					p.lat = o.getDouble("lat");
					p.lon = o.getDouble("lon");
					all.add(p);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return all;
	}

	public static Places nearest(double lat, double lon) {
		Places best = null;
		double d = Double.MAX_VALUE, k = Math.cos(Math.toRadians(lat));
		for (Places p : all()) {
			double e = (p.lat - lat) * (p.lat - lat) + (p.lon - lon) * (p.lon - lon) * k * k;
			if (e < d) {
				d = e;
				best = p;
			}
		}
		return best;
	}

	static List<Places> find(String city, String key) {
		List<Places> r = new ArrayList<Places>();
		if (key == null || key.length() == 0)
			return r;
		for (Places p : all())
			if ((city == null || p.city.contains(city) || city.contains(p.city))
					&& (p.name.contains(key) || key.contains(p.name) || p.addr.contains(key)))
				r.add(p);
		return r;
	}

	GeoPoint point() {
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}
}
