// Stand-in for the Baidu location SDK's position fix.
package com.baidu.location;

public class BDLocation {
	double lat, lon;
	String addr, city;

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lon;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addr;
	}

	/**
	 * Fixed at 30, not measured.
	 */
	public float getRadius() {
		return 30f;
	}

	public float getDerect() {
		return 0f;
	}
}
