/*
 * Shows a pull-to-refresh list of restaurants fetched page by page from a web service, with three
 * drop-down filters (sort order, CODE category and hascheep) offered in one PopupWindow. Location
 * comes from the Baidu LocationClient and from two SharedPreferences files, "Location" and
 * "Search"; a searched address takes precedence over the located one and supplies RES_SITUATION.
 * Every request goes through GetResturantByCondition, which builds its parameters from the shared
 * filter fields and the page counter; the XMLPost answer arrives in postCallback, which parses XML
 * then JSON, updates the paging flags, fills the list and builds the category names.
 * onActivityResult sets resumeType before onResume runs, and onResume reads it to decide whether
 * the list is reloaded.
 */
package com.valvadex.lexiang.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.MainActivity;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.activity.SearchActivity;
import com.valvadex.lexiang.adapter.PopListAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.Code;
import com.valvadex.lexiang.objects.PageIndex;
import com.valvadex.lexiang.objects.Resturant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own XMLPost callback, the click listener for the filter headers, address bar
 * and search icon, and the item listener for the popup rows, so all three paths share the fields
 * below.
 */
public class SalingFragment extends Fragment implements InterfaceXMLPost,
		OnClickListener, OnItemClickListener {

	private View view;
	private LinearLayout paixuLayout;
	private LinearLayout kouweiLayout;
	private LinearLayout huodongLayout;

	private TextView paixuText;
	private TextView kouweiText;
	private TextView huodongText;

	private TextView address;
	private ImageView show_menu_search;

	private ImageView xianzhong_kou;
	private ImageView xianzhong_huo;
	private ImageView xianzhong_pai;

	/**
	 * Overlay behind the popup: its alpha is set to 0.4 when a filter list opens and back to 0
	 * when the popup is dismissed.
	 */
	private View all_view;

	// myListView item 数据源
	private List<Resturant> allResturantlist = new ArrayList<Resturant>();
	private myListViewAdapter adapter;
	private PullToRefreshListView myListView;

	private PopupWindow pop;
	private ListView popList;
	/**
	 * Scratch list reused while each entry of popListMap is built; after onCreateView it points at
	 * the last list created.
	 */
	private List<String> popListNames;
	private PopListAdapter popListAdapter;
	/**
	 * Keyed by "ordertype", "hascheep" and "CODE"; the "CODE" entry exists only once category
	 * codes are known.
	 */
	private Map<String, List<String>> popListMap;
	/**
	 * Chooses the branch taken in filter(); it stays "notype" until a header is tapped, so early
	 * pulls use the default request.
	 */
	private String popListKey;

	/**
	 * Index of the last tapped popup row, read later by filter() to map the row to request values.
	 */
	private int position;

	private ProgressDialog pDialog;
	private FinalBitmap fb;
	private Boolean flag = true;

	/**
	 * Sent as pageindex; a pull-up adds 1, a pull-down or new filter resets it to 1, and a failed
	 * request takes back the step.
	 */
	private int page = 1; // 分页从第一页开始
	private boolean hasShowDialog = true;
	/**
	 * Cleared when the page just loaded equals PAGE_ALL from the server; while false, a pull-up
	 * shows a toast instead of asking for more.
	 */
	private boolean hasNext = true;

	private String addressStringLoca = "";// 定位地址名称
	private String latitude;// 定位纬度
	String addresssString;// 搜索地址名称
	SharedPreferences sPreferencesLoca;
	SharedPreferences sPreferencesSearch;
	/**
	 * Static, so the last fix received is kept for the whole process, not only for this fragment
	 * instance.
	 */
	public static BDLocation locationInfo = null;

	/**
	 * Set by onCreate, which already asks for page 1; the first onResume only clears it, so the
	 * list is not requested twice at start-up.
	 */
	private boolean isFirstCreate;

	MKSearch mSearch = null;// 搜索模块

	/**
	 * Never assigned, so it holds 0; it is passed to XMLPost and compared with the code
	 * postCallback receives, so both sides always use the same value.
	 */
	private int GetResturantByConditionCode;
	private String resumeType = "";// onResume类型区分
	/**
	 * 获取商家列表数据
	 */
	String RES_SITUATION = "";
	/**
	 * These request fields are sent only when non-empty; RES_SITUATION holds
	 * "{longitude,latitude}" of the searched or located point.
	 */
	String cityid = "";
	String RES_ADDRESS = "";
	String ZYLX = "";
	String hascheep = "";
	String ordertype = "";
	String order = "";

	/**
	 * Builds the filter option lists and the address bar text here, while the request for page 1
	 * was already issued from onCreate.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.menu_send_sale, null);
		// Resetting these here means an earlier shopdetailResume or addressResume does not carry
		// over to a recreated view.
		popListKey = "notype";
		resumeType = "";
		fb = FinalBitmap.create(getActivity());

		initView();
		address.setText("");
		// Option indexes matter: filter() maps row 0 to 3 of "ordertype" and rows 0 and 1 of
		// "hascheep" by position.
		popListMap = new HashMap<String, List<String>>();
		popListNames = new ArrayList<String>();
		popListNames.add("默认");
		popListNames.add("月销售量");
		popListNames.add("评分");
		popListNames.add("价格");
		popListMap.put("ordertype", popListNames);

		popListNames = new ArrayList<String>();
		popListNames.add("全部");
		popListNames.add("有");
		popListMap.put("hascheep", popListNames);
		// 动态标签
		if (Constants.codes != null) {
			// Built here only when an earlier response already filled Constants.codes; otherwise
			// postCallback adds the "CODE" list after the first load.
			popListNames = new ArrayList<String>();
			for (Code code : Constants.codes) {
				popListNames.add(code.getCODE_NAME());
			}
			popListMap.put("CODE", popListNames);
		}

		// addresssString was read from the "Search" preferences in onCreate, so a saved search
		// address wins over the located one.
		if (IsNullUtils.isNull(addresssString)) {
			if (!IsNullUtils.isNull(addressStringLoca)) {
				address.setText(addressStringLoca);
			}
		} else {
			address.setText(addresssString);
		}

		// The same MKSearch instance is used by onResume and by the location listener to turn
		// coordinates into an address.
		mSearch = new MKSearch();
		// Reverse-geocode results only update the located address and, with no searched address,
		// the label; they do not trigger a new list request.
		mSearch.init(DemoApplication.mBMapManager, new MKSearchListener() {
			// 关于百度的搜索
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result,
					int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A failed search brings no address; the bar and the located address stay.
				if (error != 0 || res == null) {
					return;
				}
				addressStringLoca = res.strAddr;
				// A searched address, when there is one, stays in the bar.
				if (IsNullUtils.isNull(addresssString)) {
					address.setText(addressStringLoca);
				}
			}
		});
		return view;
	}

	/**
	 * 按返回类型更新位置信息，必要时重新获取商家列表
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Restarts location on every resume; the new fix is saved to the "Location" preferences
		// read just below on the next resume.
		Location();// 调用百度的定位使用方法
		sPreferencesLoca = this.getActivity().getSharedPreferences("Location",
				Context.MODE_PRIVATE);
		// 获得定位纬度
		latitude = sPreferencesLoca.getString("latitude", "");

		sPreferencesSearch = this.getActivity().getSharedPreferences("Search",
				Context.MODE_PRIVATE);
		addresssString = sPreferencesSearch.getString("address", "");

		// Without a searched address, saved coordinates become RES_SITUATION and are
		// reverse-geocoded to refresh the bar; without saved coordinates nothing is sent.
		if (IsNullUtils.isNull(addresssString)) {
			if (!IsNullUtils.isNull(latitude)) {// 已有定位经纬度
				String stationsString = "{"
						+ sPreferencesLoca.getString("longitude", "") + ","
						+ sPreferencesLoca.getString("latitude", "") + "}";
				RES_SITUATION = stationsString;

				// GeoPoint takes latitude first, in microdegrees: a stored "31.2" becomes
				// 31200000; RES_SITUATION lists longitude first instead.
				GeoPoint ptCenter = new GeoPoint((int) (Float
						.valueOf(sPreferencesLoca.getString("latitude", ""))
						* 1E6), (int) (Float.valueOf(sPreferencesLoca
						.getString("longitude", "")) * 1E6));
				mSearch.reverseGeocode(ptCenter);
			}
			// This branch only resets cityid and hasNext and does not reload; the list keeps its
			// current rows and page.
			if (!isFirstCreate) {
				cityid = "CIT0000001";
				hasNext = true;
			} else {
				isFirstCreate = false;
			}
		} else {
			// After AddAddressActivity returned OK, the new searched position replaces
			// RES_SITUATION and the list restarts from page 1.
			if (resumeType != "" && resumeType != null
					&& resumeType.equals("addressResume")) {
				setAddress();
				address.setText(addresssString);
				if (!isFirstCreate) {
					cityid = "CIT0000001";
					page = 1;
					hasNext = true;
					GetResturantByCondition();
				} else {
					isFirstCreate = false;
				}
			} else {
				// Back from a shop's details, the address is refreshed but the list is kept with
				// its page, so scrolling position is not lost to a reload.
				if (resumeType != "" && resumeType != null
						&& resumeType.equals("shopdetailResume")) {
					setAddress();
					address.setText(addresssString);
					if (!isFirstCreate) {
						cityid = "CIT0000001";
						hasNext = true;
					} else {
						isFirstCreate = false;
					}
				} else {
					// No result pending: the searched address still takes precedence over the
					// located one.
					setAddress();
					address.setText(addresssString);
					if (!isFirstCreate) {
						cityid = "CIT0000001";
						page = 1;
						hasNext = true;
						GetResturantByCondition();
					} else {
						isFirstCreate = false;
					}
				}
			}
		}

	}

	LocationClient mLocClient;

	/**
	 * The scan span of 500 ms makes the client report once per request, not repeatedly. Coordinates
	 * are in bd09ll, the same system that reverseGeocode takes as microdegrees. Each resume starts a
	 * new client and stops the one of the last resume.
	 */
	private void Location() {
		// Stops the client of the previous resume so only one client keeps reporting to this
		// fragment.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(500);
		option.setAddrType("all");
		option.setPoiExtraInfo(true);
		mLocClient.setLocOption(option);
		MyLocationListenner myLocationListenner = new MyLocationListenner();
		mLocClient.registerLocationListener(myLocationListenner);
		mLocClient.requestLocation();
		mLocClient.requestOfflineLocation();
		mLocClient.start();

	}

	@Override
	public void onDestroy() {
		// Stops the client started by the last resume so it no longer reports once the fragment is
		// gone.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Each fix is stored in locationInfo, sent to reverse geocoding and written to the "Location"
	 * preferences that onCreate and onResume read.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				locationInfo = location;
				GeoPoint ptCenter = new GeoPoint(
						(int) (locationInfo.getLatitude() * 1E6),
						(int) (locationInfo.getLongitude() * 1E6));
				// 反地理编码：通过经纬度得到详细地址
				mSearch.reverseGeocode(ptCenter);
				SharedPreferences sPreferences = getActivity()
						.getSharedPreferences("Location", Context.MODE_PRIVATE);
				// The address written is whatever addressStringLoca holds at this moment, set by
				// an earlier onGetAddrResult; coordinates are written as text, e.g. 31.2 becomes
				// "31.2", and read back with Float.valueOf.
				sPreferences
						.edit()
						.putString("address", addressStringLoca)
						.putString("city", location.getCity())
						.putString("latitude",
								(locationInfo.getLatitude()) + "")
						.putString("longitude",
								(locationInfo.getLongitude()) + "").commit();

			} else {
				// A null fix leaves the saved coordinates and locationInfo as they were.
				Toast.makeText(getActivity(), "定位失败，请重新尝试",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Runs before onCreateView, so GetResturantByCondition may be called while myListView is still
	 * null.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sPreferencesLoca = this.getActivity().getSharedPreferences("Location",
				Context.MODE_PRIVATE);
		// 获得定位纬度
		latitude = sPreferencesLoca.getString("latitude", "");

		sPreferencesSearch = this.getActivity().getSharedPreferences("Search",
				Context.MODE_PRIVATE);
		addresssString = sPreferencesSearch.getString("address", "");
		if (IsNullUtils.isNull(addresssString)) {
			// With no saved fix RES_SITUATION stays empty and is left out of the request.
			if (!IsNullUtils.isNull(latitude)) {// 已有定位经纬度
				String stationsString = "{"
						+ sPreferencesLoca.getString("longitude", "") + ","
						+ sPreferencesLoca.getString("latitude", "") + "}";
				RES_SITUATION = stationsString;
			}
			isFirstCreate = true;
			cityid = "CIT0000001";
			page = 1;
			GetResturantByCondition();
		} else {
			// A saved searched address supplies RES_SITUATION from the "Search" preferences.
			setAddress();
			isFirstCreate = true;
			cityid = "CIT0000001";
			page = 1;
			GetResturantByCondition();
		}
	}
	/**
	 * 获取商家列表数据
	 */
	private void GetResturantByCondition() {
		// Without a network a pull in progress is completed, and a page asked for by a pull-up is
		// given back.
		if (!NetworkTools.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();
			// Keeps page in step with the data shown: a failed pull-up from page 2 returns to 1,
			// while page 1 is never lowered.
			if (page > 1) {
				page--;
			}
			// Null when called from onCreate, before initView has found the list.
			if (myListView != null) {
				myListView.onRefreshComplete();
			}
		} else {
			// Only non-empty fields are added, while pageindex is always sent; page 3 is sent as
			// "3".
			Map<String, String> XmlObj = new HashMap<String, String>();// 接口参数
			if (!IsNullUtils.isNull(RES_SITUATION))
				XmlObj.put("RES_SITUATION", RES_SITUATION);
			if (!IsNullUtils.isNull(cityid))
				XmlObj.put("cityid", cityid);
			if (!IsNullUtils.isNull(RES_ADDRESS))
				XmlObj.put("RES_ADDRESS", RES_ADDRESS);
			if (!IsNullUtils.isNull(ZYLX))
				XmlObj.put("ZYLX", ZYLX);
			if (!IsNullUtils.isNull(hascheep))
				XmlObj.put("hascheep", hascheep);
			if (!IsNullUtils.isNull(ordertype))
				XmlObj.put("ordertype", ordertype);
			if (!IsNullUtils.isNull(order))
				XmlObj.put("order", order);
			XmlObj.put("pageindex", page+"");
			// The subclass shows a cancellable loading dialog before the request; postCallback
			// dismisses it when the answer arrives.
			XMLPost xmlPost = new XMLPost(getActivity(), XmlObj, this,
					"GetResturantByCondition") {
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(getActivity(), "", "正在加载...");
					pDialog.setCancelable(true);// 按键盘的返回键是否会有用
				}
			};
			xmlPost.setResultCode(GetResturantByConditionCode);
			xmlPost.execute("http://api.takeout.example:8001/showresturant.asmx?op=GetResturantByCondition");
		}
	}

	/**
	 * 一般在ICS以后增加了view.setAlpha()方法，可以设置view的透明度。
	 * 这是透明度的表现：0是完全透明，1是完全显示。
	 */
	@SuppressLint("NewApi")
	private void initView() {
		all_view = view.findViewById(R.id.all_view);
		View popView = getActivity().getLayoutInflater().inflate(
				R.layout.pop_item, null);
		popList = (ListView) popView.findViewById(R.id.pop_listview);
		// Full width and content height; the last argument makes it unfocusable at first, changed
		// by setFocusable below.
		pop = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new PaintDrawable());// （背景）不让点击背景区域的屏幕，过滤掉事件，可以点击pop以外区域就会dismiss
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {// 取消遮罩
				// Any dismissal, including a tap outside the popup, removes the dimming set when
				// it opened.
				all_view.setAlpha(0);
			}
		});
		pop.setFocusable(true);// 是否需要焦点（点击EditText）

		// Row taps go to onItemClick, which closes the popup and reloads with the chosen option.
		popList.setOnItemClickListener(this);

		paixuLayout = (LinearLayout) view.findViewById(R.id.paixun);

		kouweiLayout = (LinearLayout) view.findViewById(R.id.kouwei);

		huodongLayout = (LinearLayout) view.findViewById(R.id.huodong);

		paixuText = (TextView) view.findViewById(R.id.paixunText);

		kouweiText = (TextView) view.findViewById(R.id.kouweiText);

		huodongText = (TextView) view.findViewById(R.id.huodongText);

		address = (TextView) view.findViewById(R.id.address);

		show_menu_search = (ImageView) view.findViewById(R.id.show_menu_search);

		xianzhong_kou = (ImageView) view.findViewById(R.id.xianzhong_kou);
		xianzhong_huo = (ImageView) view.findViewById(R.id.xianzhong_huo);
		xianzhong_pai = (ImageView) view.findViewById(R.id.xianzhong_pai);
		show_menu_search.setOnClickListener(this);
		address.setOnClickListener(this);

		// The adapter reads allResturantlist directly, so postCallback only has to change the list
		// and notify.
		adapter = new myListViewAdapter();
		myListView = (PullToRefreshListView) view.findViewById(R.id.list_sale);
		myListView.setAdapter(adapter);

		/**
		 * Mode.BOTH：同时支持上拉下拉 Mode.PULL_FROM_START：只支持下拉Pulling Down
		 * Mode.PULL_FROM_END：只支持上拉Pulling Up Mode.DISABLED：禁止下拉刷新
		 */
		myListView.setMode(Mode.BOTH);

		// 下拉的文字设置
		ILoadingLayout startLabels = myListView.getLoadingLayoutProxy(true,
				false);// 下拉
		startLabels.setPullLabel(getString(R.string.pull_to_refresh_pull_label));// 刚下拉时，显示的提示
		startLabels
				.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));// 刷新时
		startLabels
				.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));// 下来达到一定距离时，显示的提示

		// set the up pull ready pulling/refreshing/release .
		// 是上拉的文字设置，与下拉设置对应
		ILoadingLayout endLabels = myListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));// 刚上拉时，显示的提示
		endLabels
				.setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));// 刷新时
		endLabels
				.setReleaseLabel(getString(R.string.pull_to_refresh_footer_label));// 上拉达到一定距离时，显示的提示

		// Waits 500 ms on a background thread, then decides on the UI thread: a pull from the top
		// reloads page 1, a pull from the bottom asks for page+1 only while hasNext holds; with
		// page 2 of PAGE_ALL "2" loaded, the next pull-up only shows the no-more-data toast.
		myListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(500);
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {// 是下拉刷新
										hasShowDialog = false;
										page = 1;
										hasNext = true;
										filter();// 请求取新数据
									} else {// 滚动底部
										if (hasNext) {
											page++;
											filter();// 改为请求取新的数据
										} else {
											Toast.makeText(getActivity(),
													"没有更多数据", Toast.LENGTH_SHORT)
													.show();
											myListView.onRefreshComplete();
										}
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});


		paixuLayout.setOnClickListener(this);

		kouweiLayout.setOnClickListener(this);

		huodongLayout.setOnClickListener(this);

	}

	/**
	 * Resets all three header labels to black so only the header tapped next is shown red.
	 */
	public void setDefalutColor() {
		paixuText.setTextColor(getResources().getColor(R.color.black));

		kouweiText.setTextColor(getResources().getColor(R.color.black));

		huodongText.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void postCallback(int resultCode, String result) {
		// Closes the dialog opened in onPreExecute before any parsing, so a parse error does not
		// leave it showing.
		pDialog.dismiss();
		// A result equal to the failure string leaves the list unchanged; it completes a pull in
		// progress and gives back a page asked for by a pull-up.
		if (!"请求url失败".equals(result)) {
			if (resultCode == GetResturantByConditionCode) {
				try {
					Map<String, Object> mapBody;
					Map<String, Object> mapInfo;
					String resultJsonString;
					// The XML body is walked as Body, GetResturantByConditionResponse,
					// GetResturantByConditionResult; the last holds a JSON string with the arrays
					// "AAA", "Table1" and "Table2".
					mapBody = XmlUtils.Dom2Map(result);
					mapBody = (Map<String, Object>) mapBody.get("Body");
					mapInfo = (Map<String, Object>) mapBody
							.get("GetResturantByConditionResponse");
					resultJsonString = (String) mapInfo
							.get("GetResturantByConditionResult");
					JSONObject resultJson = new JSONObject(resultJsonString);
					JSONArray listPage = resultJson.getJSONArray("AAA");
					JSONArray list;
					JSONObject allResturantJson;
					if ((listPage != null) && (listPage.length() != 0)) {// 判断是否拿到数据
						PageIndex pageIndex = new PageIndex();
						// When "AAA" has several rows, the values of the last row are the ones
						// kept.
						for (int i = 0; i < listPage.length(); i++) {
							allResturantJson = listPage.optJSONObject(i);
							pageIndex.setROW_ALL(allResturantJson
									.getString("ROW_ALL"));
							pageIndex.setPAGE_ALL(allResturantJson
									.getString("PAGE_ALL"));
						}
						// Example: page 3 with PAGE_ALL "3" clears hasNext, so further pull-ups
						// stop at the last page.
						if (page == Integer.parseInt(pageIndex.getPAGE_ALL()))
							hasNext = false;
					}

					list = resultJson.getJSONArray("Table1");
					if ((list != null) || (list.length() != 0)) {// 判断是否拿到数据
						// Page 1 replaces the rows, as after a pull-down or a filter change; later
						// pages are appended below.
						if (page == 1)
							allResturantlist.clear();
						for (int i = 0; i < list.length(); i++) {
							allResturantJson = list.optJSONObject(i);
							Resturant allResturant = new Resturant();
							allResturant.setSTAR(allResturantJson
									.getString("STAR"));// 星级
							allResturant.setRES_NAME(allResturantJson
									.getString("RES_NAME"));// 商家name
							allResturant.setRES_CODE(allResturantJson
									.getString("RES_CODE"));// 商家code
							allResturant.setBUY_COUNT_MONTH(allResturantJson
									.getString("BUY_COUNT_MONTH"));// 月销售量
							allResturant.setRES_FAR(allResturantJson
									.getString("RES_FAR"));// 配送范围
							allResturant.setPHONE_PATH(allResturantJson
									.getString("PHONE_PATH"));// 商家的LOGO路径
							allResturant.setIS_INVOICE(allResturantJson
									.getString("IS_INVOICE"));// 商家的发送发票,0不发送，1发送
							allResturant.setRES_MONEY(allResturantJson
									.getString("RES_MONEY"));// 起送价
							allResturant.setHui(allResturantJson
									.getString("hui"));// 商家是否有优惠
							allResturant.setJian(allResturantJson
									.getString("jian"));// 商家是否有立减
							allResturant.setFaraway(allResturantJson
									.getString("faraway"));
							allResturantlist.add(allResturant);
						}
						// Notifying and completing the pull here hides the refresh header once the
						// rows are in place.
						adapter.notifyDataSetChanged();// 有可能是下拉刷新，重算listview高度
						myListView.onRefreshComplete();
					}

					JSONArray listForCode = resultJson.getJSONArray("Table2");
					// Categories are built once per process, while Constants.codes is still null;
					// later responses leave them alone.
					if (Constants.codes == null && ((listForCode != null) || (listForCode
							.length() != 0))) {// 判断是否拿到数据

						JSONObject allResturantJsonForCode;
						popListNames = new ArrayList<String>();
						Constants.codes = new ArrayList<Code>();
						// A leading "全部" entry is added to both lists so popup row i matches
						// Constants.codes.get(i), with row 0 meaning all.
						Code allCode = new Code();
						allCode.setCODE_NAME("全部");
						Constants.codes.add(allCode);
						
						popListNames.add("全部");
						for (int i = 0; i < listForCode.length(); i++) {
							allResturantJsonForCode = listForCode
									.optJSONObject(i);
							Code code = new Code();
							code.setCODE(allResturantJsonForCode
									.getString("CODE"));// 筛选的编号
							code.setCODE_NAME(allResturantJsonForCode
									.getString("CODE_NAME"));// 筛选的中文描述
							Constants.codes.add(code);
							popListNames
									.add(allResturantJsonForCode
											.getString("CODE_NAME"));
						}
						popListMap.put("CODE", popListNames);
					}
					
					// Reached only when all parsing above succeeded; any exception skips the
					// remaining updates for this answer.
					MainActivity.linearLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (page > 1) {
				page--;
			}
			myListView.onRefreshComplete();
			Toast.makeText(getActivity(), "网络连接失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paixun:// 排序
			popListKey = "ordertype";
			xianzhong_pai.setVisibility(View.VISIBLE);
			xianzhong_kou.setVisibility(View.INVISIBLE);
			xianzhong_huo.setVisibility(View.INVISIBLE);

			popListAdapter = new PopListAdapter(getActivity(),
					popListMap.get(popListKey), 0);
			popList.setAdapter(popListAdapter);
			setDefalutColor();
			paixuText.setTextColor(getResources().getColor(R.color.red));// 选中时为红色
			if (pop.isShowing()) {
				pop.dismiss();
				all_view.setAlpha(0);
			} else {
				pop.showAsDropDown(v, -1, 0);// 后面两个表示显示位置，相关与左上角的位置
				all_view.setAlpha(0.4F);
			}
			break;
		case R.id.kouwei:// 口味
			popListKey = "CODE";
			xianzhong_pai.setVisibility(View.INVISIBLE);
			xianzhong_kou.setVisibility(View.VISIBLE);
			xianzhong_huo.setVisibility(View.INVISIBLE);

			// Before categories have arrived there is no "CODE" list, so the tap only moves the
			// marker.
			if (popListMap.get(popListKey) != null) {
				popListAdapter = new PopListAdapter(getActivity(),
						popListMap.get(popListKey), 1);
				popList.setAdapter(popListAdapter);
				setDefalutColor();
				kouweiText.setTextColor(getResources().getColor(R.color.red));// 选中时为红色
				if (pop.isShowing()) {
					pop.dismiss();
					all_view.setAlpha(0);
				} else {
					pop.showAsDropDown(v, -1, 0);// 后面两个表示显示位置，相关与左上角的位置
					all_view.setAlpha(0.4F);
				}
			}
			break;
		case R.id.huodong:// 活动
			popListKey = "hascheep";
			xianzhong_pai.setVisibility(View.INVISIBLE);
			xianzhong_kou.setVisibility(View.INVISIBLE);
			xianzhong_huo.setVisibility(View.VISIBLE);

			popListAdapter = new PopListAdapter(getActivity(),
					popListMap.get(popListKey), 2);
			popList.setAdapter(popListAdapter);
			setDefalutColor();
			huodongText.setTextColor(getResources().getColor(R.color.red));// 选中时为红色
			if (pop.isShowing()) {
				pop.dismiss();
				all_view.setAlpha(0);
			} else {
				pop.showAsDropDown(v, -1, 0);// 后面两个表示显示位置，相关与左上角的位置
				all_view.setAlpha(0.4F);
			}
			break;
		case R.id.address:// 顶部地址点击
			Intent addressIntent = new Intent(getActivity(),
					AddAddressActivity.class);
			Bundle addressIntentBundle = new Bundle();
			addressIntentBundle.putString("mflag", "SalingFragment");
			addressIntent.putExtras(addressIntentBundle);
			startActivityForResult(addressIntent, 101);// 请求码设置成和ShopDetailActivity回掉的requestCode不同，便于区分不同的activity回掉数据
			break;
		case R.id.show_menu_search:
			// The search screen gets the current cityid and an empty RES_NAME.
			Intent searchIntent = new Intent(getActivity(),
					SearchActivity.class);
			Bundle searchBundle = new Bundle();
			searchBundle.putString("cityid", cityid);
			searchBundle.putString("RES_NAME", "");
			searchIntent.putExtras(searchBundle);
			startActivity(searchIntent);
			break;

		default:
			break;
		}

	}

	/**
	 * 提取当前搜索地址的位置信息
	 */
	public void setAddress() {
		String stationsString = "{"
				+ sPreferencesSearch.getString("longitude", "") + ","
				+ sPreferencesSearch.getString("latitude", "") + "}";
		RES_SITUATION = stationsString;
	}

	// 给顶部的pop添加的事件
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		pop.dismiss();
		all_view.setAlpha(0);
		this.position = position;
		if (popListAdapter.getSelectPosition() == position) {
			popListAdapter.setSelectPosition(-1);
		} else {
			popListAdapter.setSelectPosition(position);
		}
		popListAdapter.notifyDataSetChanged();
		page = 1;
		hasNext = true;
		filter();

	}

	/**
	 * 按当前选中的筛选条件重新获取商家列表
	 */
	private void filter() {
		// Each branch stores the chosen label in Constants, sets the request fields and reloads; a
		// position with no branch sends no request.
		if (popListKey.equals("ordertype")) {// 默认,月销售量,评分,价格
			if (position == 0) {
				Constants.oderBy = "默认";
				ordertype = "";
				order = "";
				cityid = "CIT0000001";
				GetResturantByCondition();
			} else if (position == 1) {
				Constants.oderBy = "月销售量";
				cityid = "CIT0000001";
				ordertype = "BUY_COUNT_MONTH";// 月销售量
				order = "desc";
				GetResturantByCondition();
			} else if (position == 2) {
				Constants.oderBy = "评分";
				cityid = "CIT0000001";
				ordertype = "STAR";
				order = "desc";
				GetResturantByCondition();
			} else if (position == 3) {
				Constants.oderBy = "价格";
				cityid = "CIT0000001";
				ordertype = "RES_MONEY";
				order = "desc";
				GetResturantByCondition();
			}
			if (popListAdapter.getSelectPosition() == position) {
				popListAdapter.setSelectPosition(-1);
			} else {
				popListAdapter.setSelectPosition(position);
			}
			popListAdapter.notifyDataSetChanged();
		} else if (popListKey.equals("CODE")) {
			// Row indexes line up with Constants.codes because both lists begin with the "全部"
			// entry added in postCallback.
			if (position == 0) {
				Constants.selectCode = "全部";
				ZYLX = "";
				cityid = "CIT0000001";
				GetResturantByCondition();
			} else {
				Constants.selectCode = Constants.codes.get(position)
						.getCODE_NAME();
				cityid = "CIT0000001";
				ZYLX = Constants.codes.get(position).getCODE();
				GetResturantByCondition();
			}
		} else if (popListKey.equals("hascheep")) {
			if (position == 0) {
				Constants.hui = "全部";
				hascheep = "1";
				cityid = "CIT0000001";
				GetResturantByCondition();
			} else if (position == 1) {
				Constants.hui = "有";
				hascheep = "0";
				cityid = "CIT0000001";
				GetResturantByCondition();
			}
		} else if (popListKey.equals("notype")) {// 走默认
			// The default branch clears sort and category but keeps hascheep and RES_SITUATION.
			cityid = "CIT0000001";
			ordertype = "";
			order = "";		
			ZYLX = "";
			GetResturantByCondition();
		}

	}

	/* 回调方法拿到返回的结果码和值 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results leave resumeType unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				resumeType = "addressResume";
				// Loads the new searched position into RES_SITUATION at once; onResume reads it
				// again when it runs.
				setAddress();

			} else if (requestCode == 102) {
				resumeType = "shopdetailResume";
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rows mirror allResturantlist; every getView inflates a new row, ignoring convertView.
	 */
	private class myListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allResturantlist.size();
		}

		@Override
		public Object getItem(int position) {
			return allResturantlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.sale_list_item, null);
			ImageView logo = (ImageView) view.findViewById(R.id.logo);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView jian = (ImageView) view.findViewById(R.id.jian);
			ImageView hui = (ImageView) view.findViewById(R.id.hui);
			RatingBar star = (RatingBar) view.findViewById(R.id.star);
			TextView comment = (TextView) view.findViewById(R.id.comment);
			TextView sale = (TextView) view.findViewById(R.id.sale);
			TextView sentout = (TextView) view.findViewById(R.id.sendout);
			TextView far = (TextView) view.findViewById(R.id.far);
			TextView faraway = (TextView) view.findViewById(R.id.faraway);
			TextView sale_item_id = (TextView) view
					.findViewById(R.id.sale_item_id);
			Resturant resturant = allResturantlist.get(position);
			sale_item_id.setText(resturant.getRES_CODE());
			name.setText(resturant.getRES_NAME());
			// A STAR that is missing or not a number shows no stars.
			try {
				star.setRating(Float.parseFloat(resturant.getSTAR()));
			} catch (RuntimeException e) {
				star.setRating(0);
			}
			sale.setText("月销售" + resturant.getBUY_COUNT_MONTH() + "单");
			far.setText(resturant.getRES_FAR() + "公里内");
			sentout.setText(resturant.getRES_MONEY() + "元起送");
			faraway.setText("距离" + resturant.getFaraway() + "公里");

			// Both IS_INVOICE branches leave the row unchanged.
			if (resturant.getIS_INVOICE().equals("0")) {

			} else if (resturant.getIS_INVOICE().equals("1")) {

			}
			// "0" hides a badge and any other value shows it; the same rule applies to hui and
			// jian.
			if (resturant.getHui().equals("0")) {
				hui.setVisibility(View.GONE);
			} else {
				hui.setVisibility(View.VISIBLE);

			}
			if (resturant.getJian().equals("0")) {
				jian.setVisibility(View.GONE);
			} else {
				jian.setVisibility(View.VISIBLE);
			}
			// An empty logo path shows the default drawable; otherwise FinalBitmap loads the image
			// from the server path.
			if (IsNullUtils.isNull(resturant.getPHONE_PATH())) {
				logo.setBackgroundResource(R.drawable.moren);
			} else {
				fb.display(logo, "http://api.takeout.example:8001/"
						+ resturant.getPHONE_PATH()); // 缓存本地，下次就不用联网读取了
			}

			// Request code 102 makes onActivityResult mark shopdetailResume, so returning from
			// details keeps the loaded pages.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View cont) {
					Intent shopDetailIntent = new Intent(getActivity(),
							ShopDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("mflag", "SalingFragment");
					bundle.putString("RES_CODE", allResturantlist.get(
							position).getRES_CODE());
					shopDetailIntent.putExtras(bundle);
					startActivityForResult(shopDetailIntent, 102);

				}
			});
			return view;
		}
	}

}
