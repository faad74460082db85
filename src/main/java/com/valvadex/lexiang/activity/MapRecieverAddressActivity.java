/*
 * Shows on a map the address passed in the "address" extra. Location fixes keep recentring the map
 * on the device, and until a result marker exists each fix also starts a POI search for that
 * address. The search listener then zooms to the found point and adds a marker overlay. The
 * listener and the search callbacks share locData, myLocationOverlay, mMapController and mOverlay.
 * The shared BMapManager is created and initialized before setContentView inflates the map view
 * and before MKSearch.init uses it.
 */
package com.valvadex.lexiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.R;

public class MapRecieverAddressActivity extends Activity implements View.OnClickListener{
	/**
	 * Custom map view class cast from the layout; every overlay and controller call in this
	 * activity goes through it.
	 */
	private MyLocationMapView mMapView = null;
	/**
	 * Updated on every location fix; the search call in the listener does not use it.
	 */
	private String city;
	private MKSearch mSearch;
	private String addressString;
	private RelativeLayout show_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题栏
		DemoApplication.getInstance().addActivity(this);  
		DemoApplication app = (DemoApplication) this.getApplication();  
		// Created once for the whole application and kept in a static field, so later activities
		// reuse the same manager.
		if (DemoApplication.mBMapManager == null) { 
			DemoApplication.mBMapManager = new BMapManager(getApplicationContext());  
			DemoApplication.mBMapManager.init( new DemoApplication.MyGeneralListener());  
		}  
		setContentView(R.layout.activity_map_address); 
		Intent intent = getIntent();//声明Intent对象
		// Used both as the POI search keyword and as the marker title; it is null when the caller
		// sent no "address" extra.
		addressString = intent.getStringExtra("address");
		//收货地址 
		mMapView = (MyLocationMapView) findViewById(R.id.bmapView);  
		// The listener reads this field, so it must be assigned before location updates start
		// below.
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(15);  
		mMapView.getController().enableClick(true);  

		//定位初始化 
		mLocClient = new LocationClient(this);  
		locData = new LocationData();  
		LocationClientOption option = new LocationClientOption();  
		option.setOpenGps(true);//打开gps  
		option.setCoorType("bd09ll");   //设置坐标类型
		// With a 500 ms span the listener fires repeatedly, so the map is recentred on every fix,
		// not just the first.
		option.setScanSpan(500);    //设置扫描间隔，单位是毫秒  
		mLocClient.setLocOption(option);  
		option.setAddrType("all");  
		MyLocationListenner myLocationListenner = new MyLocationListenner();  
		mLocClient.registerLocationListener(myLocationListenner);  
		mLocClient.requestLocation();  
		mLocClient.start();  
		//定位图层初始化 
		myLocationOverlay = new MyLocationOverlay(mMapView); 
		myLocationOverlay.setData(locData); 
		myLocationOverlay.enableCompass(); 
		//添加定位图层 
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(myLocationOverlay); 
		
		//搜索初始化
		mSearch = new MKSearch();
		// mkSearchListener is a field initializer, so it is already set when onCreate runs.
		mSearch.init(DemoApplication.mBMapManager, mkSearchListener);
		show_menu = (RelativeLayout) findViewById(R.id.show_menu);
		show_menu.setOnClickListener(this);
	}
	
	LocationClient mLocClient;  
	LocationData locData = null;  
	MyLocationOverlay myLocationOverlay;
	private MyOverlay mOverlay;
	public class MyLocationListenner implements BDLocationListener {  
		@Override  
		public void onReceiveLocation(BDLocation location) {  
			if (location == null)  
				return ;  
			locData.latitude = location.getLatitude();  
			locData.longitude = location.getLongitude();  
			city = location.getCity();
			locData.accuracy = location.getRadius();  
			locData.direction = location.getDerect();  
			//更新定位数据 
			myLocationOverlay.setData(locData);  
			//动画 
			mMapController.setCenter(new GeoPoint((int)(locData.latitude*1e6),  
			(int)(locData.longitude*1e6)));  
			// GeoPoint takes integer microdegrees, e.g. latitude 31.2989 becomes 31298900 after
			// multiplying by 1e6 and truncating.
			mMapController.animateTo(new GeoPoint((int)(locData.latitude*1e6),  
					(int)(locData.longitude*1e6)));  
			//刷新地图 
			mMapView.refresh();  
			// Searches only while no result is shown yet; the city argument is the fixed string, not
			// the located city.
			if (mOverlay == null)
				mSearch.poiSearchInCity("苏州市", addressString);
		}  
		public void onReceivePoi(BDLocation poiLocation) {  
		}  
	}
	//地图搜索
	private MapController mMapController;
	/**
	 * Only address and POI results do anything; the other callbacks are empty.
	 */
	MKSearchListener mkSearchListener = new MKSearchListener(){
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// On an error mOverlay stays null, so the next location fix starts another search and
			// can show this toast again.
			if ( error != 0 ) {
				Toast.makeText(MapRecieverAddressActivity.this,"未找到,请检查地址是否正确",Toast.LENGTH_LONG).show();
			}else{
				//详细地址查询
				mMapView.getController().setZoom(20);
				GeoPoint p = res.geoPt;
				mMapController.setCenter(p);
				mMapController.animateTo(p);
				//用给定的overlay创建一个ItemizedOverlay
				mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding), mMapView);
				OverlayItem overlayitem = new OverlayItem(p, addressString, "");
				overlayitem.setMarker(getResources().getDrawable(R.drawable.location));
				mOverlay.addItem(overlayitem);	
				mMapView.getOverlays().add(mOverlay);
				mMapView.refresh();
			}
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}
		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
			
		}
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// 错误号可参考MKEvent中的定义
			if (error != 0 ) {
				Toast.makeText(MapRecieverAddressActivity.this,"未找到,请检查地址是否正确",Toast.LENGTH_LONG).show();
			}else{
				//详细地址查询
				mMapView.getController().setZoom(20);
				// Only the first POI of the result is marked, at zoom level 20.
				GeoPoint p = res.getPoi(0).pt;
				mMapController.setCenter(p);
				mMapController.animateTo(p);
				//用给定的overlay创建一个ItemizedOverlay
				mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_gcoding), mMapView);
				OverlayItem overlayitem = new OverlayItem(p, addressString, "");
				overlayitem.setMarker(getResources().getDrawable(R.drawable.location));
				mOverlay.addItem(overlayitem);	
				mMapView.getOverlays().add(mOverlay);
				mMapView.refresh();
			}
		}
		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
		}
	};
	
	//地图绘制
	public class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * Returning true consumes taps on the marker without doing anything with them.
		 */
		@Override
		public boolean onTap(int i) {
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// Returning false leaves taps elsewhere on the map to the map view.
			return false;			
		}	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_menu: 
			finish();
			break;
		default:
			break;
		} 
	}

	@Override
	protected void onDestroy() {
		// Stopping the client ends the location callbacks that move and refresh the map view.
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}
}
