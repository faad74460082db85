// Stand-in for the Baidu map SDK's popup: shows the given view on the map view; a tap on it calls the listener.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private View shown;
	GeoPoint point;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		hidePop();
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		this.point = point;
		view.setTranslationY(-yOffset);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClickedPopup(0);
			}
		});
		// The view is centred on the map view and raised by yOffset, not anchored at the point as
		// in the SDK.
		mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		shown = view;
	}

	public void hidePop() {
		if (shown != null && shown.getParent() == mapView)
			mapView.removeView(shown);
		shown = null;
	}
}
