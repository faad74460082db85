// Stand-in for the Baidu map SDK's my-location layer: holds the location data and marker.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {
	final MapView mapView;
	LocationData data;
	Drawable marker;
	boolean compass;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public boolean enableCompass() {
		return compass = true;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	protected boolean dispatchTap() {
		return false;
	}
}
