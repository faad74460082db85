// Stand-in for the Baidu location SDK's options: keeps what is set.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps, cache = true, poiExtra;
	String coorType, addrType;
	int scanSpan;
	float poiDistance;

	public void setOpenGps(boolean b) {
		openGps = b;
	}

	public void disableCache(boolean b) {
		cache = !b;
	}

	public void setCoorType(String s) {
		coorType = s;
	}

	/**
	 * Only scanSpan is read by this stub's client.
	 */
	public void setScanSpan(int ms) {
		scanSpan = ms;
	}

	public void setPoiDistance(float d) {
		poiDistance = d;
	}

	public void setPoiExtraInfo(boolean b) {
		poiExtra = b;
	}

	public void setAddrType(String s) {
		addrType = s;
	}
}
