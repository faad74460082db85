/*
 * A MapView that hides the popup given through setPop whenever a touch starts on the map, and
 * still passes every touch on to the map.
 */
package com.valvadex.lexiang.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

/**
 * 地图：点一下地图就收起给定的气泡
 */
public class MyLocationMapView extends MapView {

	private PopupOverlay pop;

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPop(PopupOverlay pop) {
		this.pop = pop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN counts, so a drag hides the popup once; with no popup set, nothing
		// changes.
		if (pop != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			pop.hidePop();
		}
		return super.onTouchEvent(event);
	}
}
