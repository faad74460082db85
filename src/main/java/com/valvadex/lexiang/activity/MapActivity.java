/*
 * Runs a map screen for picking a place. Fixes from the LocationClient reach MyLocationListenner,
 * which updates locData and city, redraws the location layer, opens pop and starts a reverse
 * geocode. That geocode lands in mkSearchListener, which fills popupText and the "Search"
 * preferences. Typed text goes through textWatcher to suggestion searches that refill sugAdapter,
 * and Enter or a suggestion tap calls search(). The first POI of that search replaces every
 * overlay with a MyOverlay marker. locData, popupText and viewCache are shared by both paths, so
 * whichever callback ran last decides the bubble's text and position.
 */
package com.valvadex.lexiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.IsNullUtils;

/**
 * Map screen that tracks the device position, reverse-geocodes each fix into the bubble text (unless
 * a search result is shown), and runs keyword searches in the current city. Tapping either bubble
 * or its add button returns the shown text as the "ADDR" extra with result -1 and closes the screen.
 */
public class MapActivity extends Activity implements View.OnClickListener {

	private MapController mMapController;
	MyLocationMapView mMapView = null;
	locationOverlay myLocationOverlay;
	LocationClient mLocClient;
	LocationData locData = null;
	/**
	 * Starts true so the first fix recenters the map; requestLocClick sets it again, and the next
	 * fix clears it.
	 */
	boolean isRequest = true;
	private MKSearch mSearch;// 地址搜索类

	private ImageView locate;// 用来定位当前位置
	private PopupOverlay pop;// 用来显示泡泡
	/**
	 * MyOverlay's constructor opens this bubble, so it must exist before any POI result arrives;
	 * onCreate creates it last.
	 */
	private PopupOverlay custompop = null; // 自定义popView
	private RelativeLayout show_menu;
	// 自定义气泡View
	private View viewCache;
	private TextView popupText;
	private TextView popadd;

	/**
	 * Latest search-result layer; onGetAddrResult checks whether the map still holds it to decide
	 * if a fix may overwrite the bubble.
	 */
	private MyOverlay mOverlay = null;// 搜索到的覆盖物
	private OverlayItem mCurItem = null;// 绘制的
	/**
	 * Taken from each fix and passed as the city for keyword and suggestion searches.
	 */
	private String city; // 当前城市
	/**
	 * Last reverse-geocoded address, shown again when the location marker is tapped.
	 */
	private String addressString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		DemoApplication app = (DemoApplication) this.getApplication();
		// Creates and initializes the shared BMapManager only when it is still null, before
		// setContentView inflates the map view.
		if (DemoApplication.mBMapManager == null) {
			DemoApplication.mBMapManager = new BMapManager(
					getApplicationContext());
			DemoApplication.mBMapManager
					.init(new DemoApplication.MyGeneralListener());
		}

		setContentView(R.layout.activity_map);

		mMapView = (MyLocationMapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(16);// 缩放等级
		mMapView.getController().enableClick(true);
		// 定位数据初始化
		mLocClient = new LocationClient(this);
		locData = new LocationData();

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.disableCache(true);// 禁止
		option.setCoorType("bd09ll"); // 设置百度经纬度坐标系格式
		// A 500 ms scan span means one fix per request (on start and on each requestLocation), and
		// each fix runs a reverse geocode and reopens the bubble.
		option.setScanSpan(500);
		option.disableCache(true);// 禁止启用缓存定位
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		mLocClient.setLocOption(option);
		option.setAddrType("all");
		// 创建paopao
		createPaopao();
		popupText.setText("");
		// 定位初始化
		MyLocationListenner myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		mLocClient.requestLocation();
		mLocClient.start();
		// 定位图层初始化
		myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		// 启用指南针
		myLocationOverlay.enableCompass();
		modifyLocationOverlayIcon(null);
		// Leaves the location layer as the only overlay at start.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(myLocationOverlay);

		locate = (ImageView) findViewById(R.id.locate);
		locate.setOnClickListener(this);
		// Last saved position, stored as decimal-degree strings and scaled by 1E6 into GeoPoint's
		// integer microdegrees, e.g. "39.5" becomes 39500000.
		SharedPreferences spPreferences = getSharedPreferences("Location",
				MODE_PRIVATE);

		String latitude = spPreferences.getString("latitude", "");
		String longitude = spPreferences.getString("longitude", "");
		// Empty values skip the pan and leave centering to the first fix.
		if (!IsNullUtils.isNull(latitude) && !IsNullUtils.isNull(longitude)) {
			GeoPoint p = new GeoPoint(
					(int) (Float.parseFloat(latitude) * 1E6), (int) (Float
							.parseFloat(longitude) * 1E6));
			mMapController.animateTo(p);
		}
		// 初始化地址搜索模块
		mSearch = new MKSearch();
		// Every POI result, reverse geocode and suggestion result is delivered to
		// mkSearchListener.
		mSearch.init(DemoApplication.mBMapManager, mkSearchListener);
		// 找到地址输入框
		keyWorldsView = (EditText) findViewById(R.id.keyWorldsView);
		search_listview = (ListView) findViewById(R.id.search_listview);

		show_menu = (RelativeLayout) findViewById(R.id.show_menu);
		show_menu.setOnClickListener(this);

		// 检测地址输入变化，自动联想搜索
		keyWorldsView.addTextChangedListener(textWatcher);
		keyWorldsView.setOnKeyListener(onKeyListener);
		keyWorldsView.addTextChangedListener(textWatcher);
		// Each suggestion string is shown in tv_searchHot of an activity_list_search_item row.
		sugAdapter = new ArrayAdapter<String>(this,
				R.layout.activity_list_search_item, R.id.tv_searchHot);

		search_listview.setAdapter(sugAdapter);
		// 搜索
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// Setting the text fires textWatcher again, which reshows the list and asks for
				// suggestions; the list is hidden again on the next line and in search().
				keyWorldsView.setText(sugAdapter.getItem(position));
				// Puts the cursor after the inserted text.
				keyWorldsView.setSelection(sugAdapter.getItem(position).length());
				search_listview.setVisibility(View.GONE);
				search();
			}

		});

		// 弹窗点击
		PopupClickListener listener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				// Returns whatever the bubble shows, a POI name or an address, as "ADDR" with
				// RESULT_OK on the launching Intent.
				Intent intent = getIntent();
				intent.putExtra("ADDR", popupText.getText().toString());
				setResult(RESULT_OK, intent);
				finish();// 关闭当前的页面

			}
		};
		custompop = new PopupOverlay(mMapView, listener);

	}

	/**
	 * Hides the keyboard, the suggestions and pop, then searches POIs for the typed keyword in
	 * city; the answer arrives in onGetPoiResult.
	 */
	public void search() {
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		// 隐藏输入法
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		hide();
		mSearch.poiSearchInCity(city, keyWorldsView.getText().toString());
	}

	/**
	 * Inflates the one bubble view that pop and custompop share, wires the add button and bubble
	 * taps to return its text, and hands pop to the map view.
	 */
	public void createPaopao() {
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		popadd = (TextView) viewCache.findViewById(R.id.popadd);
		popadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("ADDR", popupText.getText().toString());
				setResult(RESULT_OK, intent);
				finish();// 关闭当前的页面

			}
		});
		PopupClickListener listener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Intent intent = getIntent();
				intent.putExtra("ADDR", popupText.getText().toString());
				setResult(RESULT_OK, intent);
				finish();// 关闭当前的页面

			}
		};
		pop = new PopupOverlay(mMapView, listener);
		mMapView.setPop(pop);
	}

	/**
	 * 修改位置图标
	 * 
	 * @param marker
	 */
	public void modifyLocationOverlayIcon(Drawable marker) {
		// 当传入marker为null时，使用默认图标绘制
		myLocationOverlay.setMarker(marker);
		// 修改图层，需要刷新MapView生效
		mMapView.refresh();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Each fix updates locData, city and the location layer and reopens pop over the fix; the
		 * bubble text changes only later, when the reverse geocode answers. Coordinates scale by
		 * 1e6, so latitude 31.5 becomes 31500000.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			GeoPoint ptCenter = new GeoPoint(
					(int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6));
			// 反Geo搜索
			mSearch.reverseGeocode(ptCenter);
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			city = location.getCity();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 更新定位数据
			myLocationOverlay.setData(locData);
			// 更新图层数据执行刷新后生效
			mMapView.refresh();
			// 是手动触发请求或首次定位时，移动到定位点
			if (isRequest ) {
				// Drops the search-result overlay and recenters on the fix, once per request.
				Log.d("LocationOverlay", "receive location, animate to it");
				// Drops the search-result layer so the address from this fix can reach the bubble
				// again.
				mMapView.getOverlays().remove(mOverlay);
				mMapController.setCenter(new GeoPoint(
						(int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
				// 移动数据
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
				mMapView.refresh();
				isRequest = false;
			}
			// Shown on every fix, so it reappears even after hide().
			pop.showPopup(viewCache, new GeoPoint(
							(int) (locData.latitude * 1e6),
							(int) (locData.longitude * 1e6)),
					8);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onClick(View v) {
		// show_menu finishes without setResult, so the caller receives RESULT_CANCELED.
		switch (v.getId()) {
			case R.id.show_menu:
				finish();
				break;
			case R.id.locate:
				requestLocClick();
				break;
			default:
				break;
		}
	}

	/**
	 * 手动触发一次定位请求
	 */
	public void requestLocClick() {
		// Setting the flag first makes the next fix drop the search layer and recenter.
		isRequest = true;
		mLocClient.requestLocation();
		// onGetPoiResult clears every overlay, including the location layer, so it is put back
		// here.
		if (!mMapView.getOverlays().contains(myLocationOverlay)) {
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
		}
		Toast.makeText(MapActivity.this, "正在定位......", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 查询结果回调函数
	 */
	MKSearchListener mkSearchListener = new MKSearchListener() {

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

			// A successful search with zero POIs changes nothing and shows no toast.
			if (error == 0 && res != null) {
				if (res.getCurrentNumPois() > 0) {
					// Only the first POI is used. Its microdegrees divide back to degrees, e.g.
					// 39915000 becomes 39.915, and overwrite locData, so later bubbles and the
					// saved entry point at the POI.
					int lat = res.getPoi(0).pt.getLatitudeE6();
					int lng = res.getPoi(0).pt.getLongitudeE6();
					/**
					 * 修改locData里面的数据，以便当用户点击关键字搜索中的poi时，在pop中更新为当前搜索到poi。
					 */
					locData.latitude = lat * 1.0 / 1e6;
					locData.longitude = lng * 1.0 / 1e6;
					// This local hides the field, so later searches still use the city from the
					// last fix.
					String city = res.getPoi(0).city;
					SharedPreferences spPreferences = getSharedPreferences(
							"Search", MODE_PRIVATE);
					spPreferences.edit().putString("city", city)
					.putString("latitude", locData.latitude + "")
					.putString("longitude", locData.longitude + "")
					.putString("address", res.getPoi(0).name).commit();

					// Removes the location layer and any earlier result, leaving only the new
					// marker.
					mMapView.getOverlays().clear();
					mMapView.getController().setZoom(20);
					GeoPoint p = new GeoPoint((int) (locData.latitude * 1E6),
							(int) (locData.longitude * 1E6));
					mMapController.setCenter(p);
					mMapController.animateTo(p);
					// Must come after the locData and "Search" writes, because the constructor
					// reads the saved address and opens custompop at locData.
					mOverlay = new MyOverlay(getResources().getDrawable(
							R.drawable.icon_gcoding), mMapView);
					OverlayItem item = new OverlayItem(p, res.getPoi(0).name, "");
					// Each item's own marker replaces the overlay's default icon_gcoding drawable.
					item.setMarker(getResources().getDrawable(
							R.drawable.location));
					mOverlay.addItem(item);
					mMapView.getOverlays().add(mOverlay);
					mMapView.refresh();
				}
			} else {
				Toast.makeText(MapActivity.this,
						"抱歉，未找到结果", Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// 反Geo搜索
			if (error != 0 || res == null)
				return;
			// Stored even while a result is shown, so a tap on the location marker still shows the
			// newest address.
			addressString = res.strAddr;
			// A shown search result keeps its place in the bubble and in "Search".
			if (mMapView.getOverlays().contains(mOverlay))
				return;
			SharedPreferences spPreferences = getSharedPreferences("Search",
					MODE_PRIVATE);

			// Uses the same keys onGetPoiResult writes, so "Search" holds whichever of the two
			// came last.
			spPreferences.edit().putString("city", city)
					.putString("latitude", locData.latitude + "")
					.putString("longitude", locData.longitude + "")
					.putString("address", addressString).commit();
			popupText.setText(addressString);
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
										int arg2) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res,int error) {
			// A null result keeps the old list. Otherwise the list is rebuilt, skipping entries
			// with a null key, and the error code is not checked.
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}
			sugAdapter.clear();
			for (MKSuggestionInfo info : res.getAllSuggestions()) {
				if (info.key != null)
					sugAdapter.add(info.key);
			}
			sugAdapter.notifyDataSetChanged();
		}

	};

	@Override
	protected void onDestroy() {
		// Stops location updates before the screen goes away.
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}

	// 蓝色气泡覆盖的实现
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// 处理点击操作
			popupText.setText(addressString);
			pop.showPopup(viewCache, new GeoPoint(
					(int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)), 8);
			return true;
		}

	}

	public class MyOverlay extends ItemizedOverlay<OverlayItem> {

		/**
		 * Opening custompop here shows each new result's bubble at once, with the address just
		 * saved.
		 */
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
			SharedPreferences spPreferences = getSharedPreferences("Search",
					MODE_PRIVATE);
			popupText.setText(spPreferences.getString("address", ""));
			custompop.showPopup(viewCache, new GeoPoint(
					(int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)), 32);
		}

		@Override
		public boolean onTap(int index) {
			// Shows the tapped item's title at the item's own point.
			mCurItem = getItem(index);

			popupText.setText(mCurItem.getTitle());
			custompop.showPopup(viewCache, mCurItem.getPoint(), 32);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// Returning false leaves taps on empty map unhandled by this layer.
			return false;
		}
	}

	/**
	 * 地址输入控件
	 */
	private EditText keyWorldsView = null;
	private ListView search_listview = null;
	// 搜索建议适配器
	private ArrayAdapter<String> sugAdapter = null;
	private int load_Index = 0;

	/**
	 * 监听地址输入的文本变化，连接搜索建议
	 */
	TextWatcher textWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		// Non-empty text shows the list and requests suggestions for city; emptied text returns
		// early and leaves the list as it was.
		public void onTextChanged(CharSequence cs, int start, int before,
								  int count) {
			if (cs.length() > 0) {
				search_listview.setVisibility(View.VISIBLE);
			}
			if (cs.length() <= 0) {

				return;
			}
			/**
			 * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
			 */
			mSearch.suggestionSearch(cs.toString(), city);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// 回车搜索
	View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning false lets the EditText still handle the key after the search, which runs
			// once, on the key down.
			switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						search();
					break;
			}
			return false;
		}
	};

	/**
	 * 返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides the suggestions and pop, then default handling closes the screen
		// without a result.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			hide();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides only pop; custompop stays visible.
	 */
	public void hide() {
		if (search_listview.getVisibility() == View.VISIBLE) {
			search_listview.setVisibility(View.GONE);
		}
		pop.hidePop();
	}

}
