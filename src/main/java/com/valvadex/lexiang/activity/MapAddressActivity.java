/*
 * Shows one place on a map without editing it. The launching Intent gives an "address" title and a
 * "station" string. The outer characters of "station" are stripped and the rest is split on the
 * comma into two coordinates. One marker is placed there and the map is centered on it. Marker
 * taps are consumed without a bubble, and show_menu closes the screen.
 */
package com.valvadex.lexiang.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.IsNullUtils;

public class MapAddressActivity extends Activity implements View.OnClickListener {

	private MapController mMapController;
	private MyLocationMapView mMapView;
	private MKSearch mSearch;// 地址搜索类

	private RelativeLayout show_menu;
	private String addressString;

	private MyOverlay mOverlay = null;// 搜索到的覆盖物
	private String station;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		DemoApplication app = (DemoApplication) this.getApplication();
		// Creates the shared BMapManager only when it is still null, before the map view is
		// inflated.
		if (DemoApplication.mBMapManager == null) {
			DemoApplication.mBMapManager = new BMapManager(
					getApplicationContext());
			DemoApplication.mBMapManager
					.init(new DemoApplication.MyGeneralListener());
		}

		setContentView(R.layout.activity_map_address);
		// Used as the marker item's title.
		addressString = getIntent().getStringExtra("address");
		station = getIntent().getStringExtra("station");
		// Drops the first and last character, e.g. "[116.4,39.9]" becomes "116.4,39.9".
		station = station.substring(1, station.length() - 1);
		mMapView = (MyLocationMapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(15);// 缩放等级
		mMapView.getController().enableClick(true);
		// Clears whatever overlays the layout brought so the place marker is the only one.
		mMapView.getOverlays().clear();
		String[] latand = station.split(",");
		String longitude = latand[0];
		String latitude = latand[1];
		if (!IsNullUtils.isNull(longitude) && !IsNullUtils.isNull(latitude)) {

			// The first comma field goes into the GeoPoint longitude slot and the second into
			// latitude, so station is read in longitude,latitude order.
			GeoPoint p = new GeoPoint(
					(int) (Float.parseFloat(latitude) * 1E6), (int) (Float
							.parseFloat(longitude) * 1E6));
			mOverlay = new MyOverlay(getResources().getDrawable(
					R.drawable.icon_gcoding), mMapView);
			OverlayItem item = new OverlayItem(p, addressString, "");
			// The item's own marker replaces the overlay's default icon_gcoding drawable.
			item.setMarker(getResources().getDrawable(R.drawable.location));
			mOverlay.addItem(item);
			mMapView.getOverlays().add(mOverlay);
			mMapController.setCenter(p);
			mMapController.animateTo(p);
			mMapView.refresh();
		}

		show_menu = (RelativeLayout) findViewById(R.id.show_menu);
		show_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_menu:
			// Closes without setResult, so any caller receives RESULT_CANCELED.
			finish();
			break;
		default:
			break;
		}
	}

	public class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {

			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return false;
		}
	}
}
