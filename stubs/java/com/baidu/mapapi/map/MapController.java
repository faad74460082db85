// Stand-in for the Baidu map SDK's map controller: keeps centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView view;
	GeoPoint center;
	float zoom;

	MapController(MapView view) {
		this.view = view;
	}

	public void setZoom(float level) {
		zoom = level;
	}

	public void enableClick(boolean enable) {
		view.setClickable(enable);
	}

	/**
	 * Sets the centre at once; no animation.
	 */
	public void animateTo(GeoPoint p) {
		center = p;
	}

	public void setCenter(GeoPoint p) {
		center = p;
	}
}
