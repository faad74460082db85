// Stand-in for the Baidu map SDK's marker layer: holds its items; taps come to onTap.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();
	final Drawable marker;
	final MapView mapView;

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		marker = defaultMarker;
		this.mapView = mapView;
	}

	/**
	 * Items are only held; nothing is drawn.
	 */
	public void addItem(Item item) {
		items.add(item);
	}

	public Item getItem(int i) {
		return items.get(i);
	}

	public boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
