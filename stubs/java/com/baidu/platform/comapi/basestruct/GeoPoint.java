// Stand-in for the Baidu map SDK's point: latitude and longitude in micro-degrees.
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private final int lat, lon;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		lat = latitudeE6;
		lon = longitudeE6;
	}

	public int getLatitudeE6() {
		return lat;
	}

	public int getLongitudeE6() {
		return lon;
	}
}
