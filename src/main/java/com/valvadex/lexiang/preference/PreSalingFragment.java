/*
 * Shows a paged list of restaurants from a remote service, narrowed by sort order, category and
 * discount filters picked from a popup, and centred on a searched or located position. onCreate
 * and some onResume calls build query fields and send them through XMLPost, whose reply comes back
 * to postCallback, which parses a SOAP envelope holding JSON and fills the list adapter. Pull-down
 * reloads page 1 and pull-up asks for the next page, both through filter(), which turns the open
 * popup key and the tapped row into query fields. A Baidu location client stores each fix in the
 * "Location" preferences, and later resumes read them back together with the "Search" preferences
 * to pick the query coordinates.
 */
package com.valvadex.lexiang.preference;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.PopListAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.LotCode;
import com.valvadex.lexiang.objects.PageIndex;
import com.valvadex.lexiang.objects.Resturant;
import com.valvadex.lexiang.send.AddAddressActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the XMLPost callback target, the click listener for the filter headers and address
 * label, and the row listener for the popup list.
 */
public class PreSalingFragment extends Fragment implements InterfaceXMLPost,
		OnClickListener, OnItemClickListener {
	private View view;
	LocationClient mLocClient;
	/**
	 * Last fix received by any MyLocationListenner, kept in a static field, so it outlives this
	 * fragment instance.
	 */
	public static BDLocation locationInfo = null;
	private FinalBitmap fb;
	private TextView paixuText, kouweiText, huodongText, address;
	private LinearLayout paixuLayout, kouweiLayout, huodongLayout;
	/**
	 * Given to XMLPost as the result code and compared again in postCallback, so both sides always
	 * use the same value.
	 */
	private int YXGetResturantByCondition;
	private PullToRefreshListView myListView;
	private ProgressDialog pDialog;
	/**
	 * Backing list of the adapter: a reply for page 1 replaces its contents, and replies for later
	 * pages are appended.
	 */
	private List<Resturant> allResturantlistPre = new ArrayList<Resturant>();
	private Boolean flag = true;
	private myListViewAdapter adapter;
	/**
	 * One-based page index sent as "pageindex". A pull-up raises it, a pull-down or filter change
	 * resets it to 1, and a failed request lowers it again.
	 */
	private int page = 1;
	private boolean hasShowDialog = true;
	/**
	 * Cleared once the current page equals the server's PAGE_ALL. A pull-up then shows a toast
	 * instead of requesting.
	 */
	private boolean hasNext = true;
	/**
	 * Set by onActivityResult to "addressResume" or "shopdetailResume" and read by onResume to
	 * decide whether to reload.
	 */
	private String resumeType = "";

	// popupwindow
	private View all_view;
	private PopupWindow pop;
	private ListView popList;
	private PopListAdapter popListAdapter;
	/**
	 * Names the popup that is open: "notype" until a header is tapped, then "ordertype", "CODE" or
	 * "hascheep". filter() branches on it.
	 */
	private String popListKey;
	/**
	 * Maps each popup key to its row labels. A row's index is the position filter() receives.
	 */
	private Map<String, List<String>> popListMap;
	private List<String> popListNames;
	/**
	 * Last row tapped in the popup. It is kept so that pull-to-refresh can re-run filter() with
	 * the same choice.
	 */
	private int position;
	// 查询条件
	private ImageView show_menu_search, xianzhong_kou, xianzhong_huo,
			xianzhong_pai;
	/**
	 * Query coordinates as "{longitude,latitude}", e.g. "{116.4,39.9}". Like the fields below, it
	 * is sent only when not empty.
	 */
	String RES_SITUATION = "";
	String RES_NAME = "";
	String cityid = "";
	String RES_ADDRESS = "";
	String hascheep = "";
	String LOT = "";
	String ordertype = "";
	String order = "";

	/**
	 * "Location" holds the device fix written by the listener, and "Search" holds a searched
	 * address. addressString comes from the first and addresssString from the second.
	 */
	SharedPreferences sPreferencesLoca;
	private String addressString;
	SharedPreferences sPreferencesSearch;
	String addresssString;
	/**
	 * Last coordinate string built by setAddress from the "Search" preferences.
	 */
	private String stationsString;

	/**
	 * onCreate has already read both addresses, so the label can be set here as soon as the views
	 * exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.menu_pre_sale, null);
		// Starting at "notype" makes a refresh before any header tap clear the ordering and
		// category instead of reusing a stale key.
		popListKey = "notype";
		resumeType = "";
		fb = FinalBitmap.create(getActivity());
		initView();

		// Label order must match filter(). For example, "月销售量" at index 1 selects BUY_COUNT_MONTH
		// descending.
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

		// The category list exists only once Constants.lotCode is loaded. Otherwise postCallback
		// builds it from Table2 of the first reply.
		if (Constants.lotCode != null) {
			popListNames = new ArrayList<String>();
			for (LotCode lotCode : Constants.lotCode) {
				popListNames.add(lotCode.getCode_name());
			}
			popListMap.put("CODE", popListNames);
		}

		// A searched address takes precedence over the located one, and neither is shown if both
		// are empty.
		if (IsNullUtils.isNull(addresssString)) {
			if (!IsNullUtils.isNull(addressString)) {
				address.setText(addressString);// 设定导航上的地址
			}
		} else {
			address.setText(addresssString);
		}

		return view;
	}

	/**
	 * Re-reads both preference files on every resume. The first resume after onCreate only clears
	 * isFirstCreate, because onCreate has already sent the page 1 request.
	 */
	public void onResume() {
		// 重写onResume()方法
		super.onResume();
		// Fixes reach the preferences later through the listener, so the values read below come
		// from earlier fixes.
		Location();// 定位

		sPreferencesLoca = getActivity().getSharedPreferences("Location",
				Context.MODE_PRIVATE);
		addressString = sPreferencesLoca.getString("address", "");
		sPreferencesSearch = getActivity().getSharedPreferences("Search",
				Context.MODE_PRIVATE);
		addresssString = sPreferencesSearch.getString("address", "");

		// Without a searched address this branch only updates the query fields. No request is sent
		// here, and the next pull or filter uses them.
		if (IsNullUtils.isNull(addresssString)) {
			if (!IsNullUtils.isNull(addressString)) {
				// 定位经纬度
				String stationsString = "{"
						+ sPreferencesLoca.getString("longitude", "") + ","
						+ sPreferencesLoca.getString("latitude", "") + "}";
				// Longitude goes first: longitude "116.4" and latitude "39.9" give "{116.4,39.9}".
				RES_SITUATION = stationsString;

			}
			if (!isFirstCreate) {
				cityid = "CIT0000001";
				hasNext = true;
			} else {
				isFirstCreate = false;
			}

		} else {
			// resumeType is set in onActivityResult, which runs before this onResume. Returning
			// from the address picker reloads page 1. Returning from a shop detail keeps the
			// current list, and any other resume reloads page 1. resumeType is not cleared here,
			// so later resumes follow the same branch until onCreateView sets it back to "".
			if (resumeType != "" && resumeType != null
					&& resumeType.equals("addressResume")) {
				setAddress();
				address.setText(addresssString);// 设定导航上的地址
				if (!isFirstCreate) {
					cityid = "CIT0000001";
					page = 1;
					hasNext = true;
					YXGetResturantByCondition();
				} else {
					isFirstCreate = false;
				}
			} else if (resumeType != "" && resumeType != null
					&& resumeType.equals("shopdetailResume")) {
				setAddress();
				address.setText(addresssString);// 设定导航上的地址
				if (!isFirstCreate) {
					cityid = "CIT0000001";
					hasNext = true;
				} else {
					isFirstCreate = false;
				}
			} else {
				// No result pending: the searched address still takes precedence over the located
				// one.
				setAddress();
				address.setText(addresssString);// 设定导航上的地址
				if (!isFirstCreate) {
					cityid = "CIT0000001";
					page = 1;
					hasNext = true;
					YXGetResturantByCondition();
				} else {
					isFirstCreate = false;
				}
			}
		}

	}

	/**
	 * 定位
	 */
	private void Location() {

		// A new client is created on every resume, and the one of the last resume is stopped first.
		// Each fix writes the "Location" preferences, which later resumes read for the address and
		// coordinates.
		if (mLocClient != null)
			mLocClient.stop();
		// Each client gets its own listener below, so each resume registers one new listener on
		// one new client.
		mLocClient = new LocationClient(getActivity());

		// 设置定位条件
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 是否打开GPS
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		option.setScanSpan(500); // 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
		mLocClient.setLocOption(option);

		option.setAddrType("all");
		// 注册位置监听器
		PreSalingFragment.MyLocationListenner myLocationListenner = new PreSalingFragment.MyLocationListenner();
		mLocClient.registerLocationListener(myLocationListenner);
		mLocClient.requestLocation();

		// Asks the client for an offline fix in addition to the online request above, before the
		// client is started.
		mLocClient.requestOfflineLocation();

		// 开启定位
		mLocClient.start();
	}

	@Override
	public void onDestroy() {
		// Only the client created by the most recent onResume is still started.
		if (mLocClient != null)
			mLocClient.stop();

		super.onDestroy();
	}

	/**
	 * Runs before onCreateView, so the first request goes out while myListView is still null. The
	 * searched coordinates are used when a searched address exists, otherwise the located ones.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sPreferencesLoca = getActivity().getSharedPreferences("Location",
				Context.MODE_PRIVATE);
		addressString = sPreferencesLoca.getString("address", "");

		sPreferencesSearch = getActivity().getSharedPreferences("Search",
				Context.MODE_PRIVATE);
		addresssString = sPreferencesSearch.getString("address", "");

		if (IsNullUtils.isNull(addresssString)) {
			if (!IsNullUtils.isNull(addressString)) {
				// 定位经纬度
				String stationsString = "{"
						+ sPreferencesLoca.getString("longitude", "") + ","
						+ sPreferencesLoca.getString("latitude", "") + "}";
				RES_SITUATION = stationsString;
			}

			// Marks that a request is already pending, so the onResume that follows does not send
			// it a second time.
			isFirstCreate = true;
			cityid = "CIT0000001";
			page = 1;
			YXGetResturantByCondition();
		} else {
			setAddress();

			isFirstCreate = true;
			cityid = "CIT0000001";
			page = 1;
			YXGetResturantByCondition();
		}

	}

	/**
	 * True from onCreate until the first onResume clears it. Only after that can a resume reload
	 * the list.
	 */
	private boolean isFirstCreate;

	/**
	 * 预约预售--体验 的列表
	 */
	private void YXGetResturantByCondition() {

		// Without a network only a toast is shown, a pull in progress is completed and a page
		// asked for by a pull-up is given back. No dialog is opened and postCallback is not called.
		if (!NetworkTools.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG)
					.show();
			if (page > 1)
				page--;
			// myListView is null when this runs from onCreate, before the views are inflated.
			if (myListView != null)
				myListView.onRefreshComplete();
		} else {
			// Xml提申请提交值
			Map<String, String> xmlObj = new HashMap<String, String>();
			// Keys with empty values are left out of the request. For example, clearing the sort
			// order sets ordertype to "", and no "ordertype" element is sent.
			if (!IsNullUtils.isNull(RES_SITUATION))
				xmlObj.put("RES_SITUATION", RES_SITUATION);
			if (!IsNullUtils.isNull(RES_NAME))
				xmlObj.put("RES_NAME", RES_NAME);
			if (!IsNullUtils.isNull(cityid))
				xmlObj.put("cityid", cityid);
			if (!IsNullUtils.isNull(RES_ADDRESS))
				xmlObj.put("RES_ADDRESS", RES_ADDRESS);
			if (!IsNullUtils.isNull(hascheep))
				xmlObj.put("hascheep", hascheep);
			if (!IsNullUtils.isNull(LOT))
				xmlObj.put("LOT", LOT);
			if (!IsNullUtils.isNull(ordertype))
				xmlObj.put("ordertype", ordertype);
			if (!IsNullUtils.isNull(order))
				xmlObj.put("order", order);
			// Always sent as text. Page 3 gives "3".
			xmlObj.put("pageindex", page + ""); // 当前页数

			// 提交xml,
			// 第一个参数为mContext(上下文),
			// 第二个参数为Map<String, String>类型的xml对象
			// 第三个为传递insterface
			// 第四个为string类型的调用方法名
			XMLPost xmlPost = new XMLPost(getActivity(), xmlObj,
					PreSalingFragment.this, "YXGetResturantByCondition") {

				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(getActivity(), "", "正在加载...");

					pDialog.setCancelable(true);
				}
			};

			// The result code must be set before execute so the reply reaches postCallback with
			// the value it compares.
			xmlPost.setResultCode(YXGetResturantByCondition);
			// 申明提交url
			xmlPost.execute("http://shop-service.example:8001/showresturant.asmx?op=YXGetResturantByCondition");
		}
	}

	/**
	 * The lint suppression covers the setAlpha calls on the dimming overlay.
	 */
	@SuppressLint("NewApi")
	private void initView() {

		// Overlay dimmed to 0.4 while the popup is open and cleared to 0 when it closes.
		all_view = view.findViewById(R.id.all_view);

		View popView = getActivity().getLayoutInflater().inflate(
				R.layout.pop_item, null);
		popList = (ListView) popView.findViewById(R.id.pop_listview);
		pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new PaintDrawable()); // 设置其背景，使其响应返回键
		// Resets the dimming however the popup closes, including the back key and row taps.
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				all_view.setAlpha(0f);
			}
		});

		pop.setFocusable(true); // 设置PopupWindow可获得焦点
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
		adapter = new myListViewAdapter();

		myListView = (PullToRefreshListView) view.findViewById(R.id.list_sale);
		address = (TextView) view.findViewById(R.id.address);
		show_menu_search = (ImageView) view.findViewById(R.id.show_menu_search);
		show_menu_search.setOnClickListener(this);
		address.setOnClickListener(this);

		adapter = new myListViewAdapter();
		myListView.setAdapter(adapter);

		// 设置下拉和上拉的模式
		myListView.setMode(Mode.BOTH);

		// 下拉刷新标签
		myListView.getLoadingLayoutProxy(true, false).setPullLabel(
				getString(R.string.pull_to_refresh_pull_label));

		myListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getString(R.string.pull_to_refresh_refreshing_label));

		myListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getString(R.string.pull_to_refresh_release_label));

		// 上拉加载标签
		myListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_footer_pull_label));

		myListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_to_refresh_footer_refreshing_label));

		myListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_footer_label));

		// The 500 ms sleep runs on a worker thread, and the list work goes back to the UI thread.
		// A pull from the top reloads page 1. A pull from the bottom asks for the next page with
		// the current filter. After choosing "评分", for example, page 2 is also sorted by STAR
		// descending.
		myListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView) {

						new Thread(new Runnable() {

							public void run() {

								// 使线程睡眠500毫秒后再回到UI线程处理
								try {
									Thread.sleep(500);

									getActivity().runOnUiThread(
											new Runnable() {
												public void run() {
													// 如果视图(listView)在滑动到顶部
													if (refreshView
															.getCurrentMode() == Mode.PULL_FROM_START) {

														hasShowDialog = false;
														page = 1;
														hasNext = true;
														filter();
													} else {
														if (hasNext) {
															page++;
															filter();

														} else {
															Toast.makeText(
																	getActivity(),
																	"没有更多数据",
																	Toast.LENGTH_SHORT)
																	.show();
															// No request is sent here, so the footer indicator
															// must be closed by hand.
															myListView
																	.onRefreshComplete();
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
	 * Resets all three header labels so that only the tapped one is turned red afterwards.
	 */
	public void setDefalutColor() {
		paixuText.setTextColor(getResources().getColor(R.color.black));
		kouweiText.setTextColor(getResources().getColor(R.color.black));
		huodongText.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * The reply is SOAP XML whose result element holds a JSON string with three arrays: "AAA" for
	 * paging, "Table1" for restaurant rows and "Table2" for categories. Any parse or type error is
	 * printed and the rest of the reply is skipped.
	 */
	@Override
	public void postCallback(int resultCode, String result) {

		pDialog.dismiss();
		// This text marks a failed request: a pull in progress is completed, and a page asked for
		// by a pull-up is given back so the next pull-up asks for it again.
		if (("请求url失败".equals(result))) {
			if (page > 1)
				page--;
			myListView.onRefreshComplete();
			Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (resultCode == YXGetResturantByCondition) {
			try {
				// The path runs Envelope to Body to response to result, each level being a map
				// built by XmlUtils.Dom2Map.
				Map<String, Object> Envelope = XmlUtils.Dom2Map(result);
				Map<String, Object> Body = (Map<String, Object>) Envelope
						.get("Body");
				Map<String, Object> YXGetResturantByConditionResponse = (Map<String, Object>) Body
						.get("YXGetResturantByConditionResponse");
				String YXGetResturantByConditionResult = (String) YXGetResturantByConditionResponse
						.get("YXGetResturantByConditionResult");
				JSONObject jsonResult = new JSONObject(
						YXGetResturantByConditionResult);

				// If several entries are present, the values of the last one win. With PAGE_ALL
				// "3" and page 3, hasNext becomes false.
				JSONArray jsonListPage = jsonResult.getJSONArray("AAA");
				if (jsonListPage != null && jsonListPage.length() != 0) {
					PageIndex pageIndex = new PageIndex();
					for (int i = 0; i < jsonListPage.length(); i++) {
						JSONObject pageJson = jsonListPage.optJSONObject(i);
						pageIndex.setROW_ALL(pageJson.getString("ROW_ALL"));
						pageIndex.setPAGE_ALL(pageJson.getString("PAGE_ALL"));
					}
					if (page == Integer.parseInt(pageIndex.getPAGE_ALL())) {
						hasNext = false;
					}
				}
				// 获取所有餐馆列表
				JSONArray jsonList = jsonResult.getJSONArray("Table1");
				if (jsonList != null || jsonList.length() != 0) {
					if (page == 1) {
						allResturantlistPre.clear();
					}
					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject allResturantJson = jsonList.optJSONObject(i);
						Resturant allResturant = new Resturant();
						// Each row must carry all eight keys. getString throws on a missing key,
						// and the catch below then drops the remaining rows.
						allResturant.setRES_id(allResturantJson
								.getString("RES_id"));
						allResturant.setSTAR(allResturantJson
								.getString("STAR"));
						allResturant.setRES_NAME(allResturantJson
								.getString("RES_NAME"));
						allResturant.setRES_CODE(allResturantJson
								.getString("RES_CODE"));
						allResturant.setPHONE_PATH(allResturantJson
								.getString("PHONE_PATH"));
						// hui and jian are kept as text. getView hides their icons only for "0".
						allResturant.setHui(allResturantJson.getString("hui"));
						allResturant.setJian(allResturantJson
								.getString("jian"));
						allResturant.setFaraway(allResturantJson
								.getString("faraway"));
						allResturantlistPre.add(allResturant);
					}
					// 刷新数据
					adapter.notifyDataSetChanged();
					myListView.onRefreshComplete();
				}
				// 菜系列表
				JSONArray jsonListForCode = jsonResult.getJSONArray("Table2");
				// Read only while Constants.lotCode is null, so the categories load once and are
				// shared through Constants. Index 0 is an added "全部" entry with no CODE, so that
				// popup positions line up with lotCode indexes. Table2 rows A and B give ["全部", A,
				// B], and tapping row 2 sends B's CODE.
				if (Constants.lotCode == null
						&& (jsonListForCode != null || jsonListForCode.length() != 0)) {
					popListNames = new ArrayList<String>();
					Constants.lotCode = new ArrayList<LotCode>();
					LotCode lotCode1 = new LotCode();
					lotCode1.setCode_name("全部");
					Constants.lotCode.add(lotCode1);
					popListNames.add("全部");
					for (int i = 0; i < jsonListForCode.length(); i++) {
						JSONObject allResturantJsonForCode = jsonListForCode
								.optJSONObject(i);
						LotCode lotCode = new LotCode();
						lotCode.setCODE(allResturantJsonForCode
								.getString("CODE"));
						lotCode.setCode_name(allResturantJsonForCode
								.getString("code_name"));
						Constants.lotCode.add(lotCode);
						popListNames.add(allResturantJsonForCode
								.getString("code_name"));
					}
					popListMap.put("CODE", popListNames);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each header sets popListKey, shows its own indicator, binds a fresh PopListAdapter with that
	 * key's labels and type 0, 1 or 2, and opens or closes the popup.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paixun:
			popListKey = "ordertype";
			xianzhong_pai.setVisibility(View.VISIBLE);
			xianzhong_kou.setVisibility(View.INVISIBLE);
			xianzhong_huo.setVisibility(View.INVISIBLE);

			popListAdapter = new PopListAdapter(getActivity(),
					popListMap.get(popListKey), 0);
			popList.setAdapter(popListAdapter);
			setDefalutColor();
			paixuText.setTextColor(getResources().getColor(R.color.red));

			// Tapping the same header while its popup is open closes it instead of reopening it.
			if (pop.isShowing()) {
				pop.dismiss();
				all_view.setAlpha(0f);
			} else {
				pop.showAsDropDown(v, -1, 0);
				all_view.setAlpha(0.4f); // 这里为了设置灰色背景
			}
			break;
		case R.id.kouwei:

			popListKey = "CODE";
			xianzhong_pai.setVisibility(View.INVISIBLE);
			xianzhong_kou.setVisibility(View.VISIBLE);
			xianzhong_huo.setVisibility(View.INVISIBLE);

			// Until the categories are loaded, this header only moves the indicator and opens
			// nothing.
			if (popListMap.get(popListKey) != null) {
				popListAdapter = new PopListAdapter(getActivity(),
						popListMap.get(popListKey), 1);
				popList.setAdapter(popListAdapter);
				setDefalutColor();
				kouweiText.setTextColor(getResources().getColor(R.color.red));

				if (pop.isShowing()) {
					pop.dismiss();
					all_view.setAlpha(0f);
				} else {
					pop.showAsDropDown(v, -1, 0);
					all_view.setAlpha(0.4f); // 这里为了设置灰色背景
				}
			}

			break;
		case R.id.huodong:
			popListKey = "hascheep";

			xianzhong_pai.setVisibility(View.INVISIBLE);
			xianzhong_kou.setVisibility(View.INVISIBLE);
			xianzhong_huo.setVisibility(View.VISIBLE);

			popListAdapter = new PopListAdapter(getActivity(),
					popListMap.get(popListKey), 2);
			popList.setAdapter(popListAdapter);
			setDefalutColor();
			huodongText.setTextColor(getResources().getColor(R.color.red));

			if (pop.isShowing()) {
				pop.dismiss();
				all_view.setAlpha(0f);
			} else {
				pop.showAsDropDown(v, -1, 0);
				all_view.setAlpha(0.4f); // 这里为了设置灰色背景
			}

			break;
		case R.id.address:
			Intent intent_Add = new Intent();
			intent_Add.setClass(getActivity(), AddAddressActivity.class);
			Bundle mBundle_Add = new Bundle();
			mBundle_Add.putString("mflag", "PreSalingFragment");
			intent_Add.putExtras(mBundle_Add);
			// Request code 101 is matched in onActivityResult, which then marks the next resume as
			// "addressResume".
			startActivityForResult(intent_Add, 101);

			break;

		default:
			break;

		}

	}

	/**
	 * 用搜索地址的经纬度作为查询坐标
	 */
	public void setAddress() {
		// Empty preferences give "{,}". Stored longitude "121.47" and latitude "31.23" give
		// "{121.47,31.23}".
		stationsString = "{"
				+ sPreferencesSearch.getString("longitude", "") + ","
				+ sPreferencesSearch.getString("latitude", "") + "}";
		RES_SITUATION = stationsString;

	}

	/**
	 * Tapping the highlighted row clears the highlight to -1, and tapping any other row highlights
	 * it. Either way page 1 is requested again with the new choice.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		pop.dismiss();
		all_view.setAlpha(0f);
		// Kept in the field so that filter() and later pulls use the same row.
		this.position = position;
		if (popListAdapter.getSelectPosition() == position) {
			popListAdapter.setSelectPosition(-1);
		} else {
			popListAdapter.setSelectPosition(position);
		}
		popListAdapter.notifyDataSetChanged();
		page = 1;
		hasNext = true;
		this.filter();

	}

	/**
	 * Turns popListKey and position into query fields and the labels kept in Constants, then
	 * requests. Every branch resets cityid. Sort rows 0 to 3 give no order, BUY_COUNT_MONTH, STAR
	 * or RES_MONEY, the last three descending. Discount row 0 sends hascheep "1" and row 1 sends
	 * "0".
	 */
	private void filter() {
		if (popListKey.equals("ordertype")) {
			if (position == 0) {
				Constants.oderBy = "默认";
				ordertype = "";
				order = "";
				cityid = "CIT0000001";
				YXGetResturantByCondition();
			} else if (position == 1) {
				Constants.oderBy = "月销售量";
				cityid = "CIT0000001";
				ordertype = "BUY_COUNT_MONTH";
				order = "desc";
				YXGetResturantByCondition();
			} else if (position == 2) {
				Constants.oderBy = "评分";
				cityid = "CIT0000001";
				ordertype = "STAR";
				order = "desc";
				YXGetResturantByCondition();
			} else if (position == 3) {
				Constants.oderBy = "价格";
				cityid = "CIT0000001";
				ordertype = "RES_MONEY";
				order = "desc";
				YXGetResturantByCondition();
			}
			if (popListAdapter.getSelectPosition() == position) {
				popListAdapter.setSelectPosition(-1);
			} else {
				popListAdapter.setSelectPosition(position);
			}
			popListAdapter.notifyDataSetChanged();
		} else if (popListKey.equals("CODE")) {
			if (position == 0) {
				Constants.selectCode = "全部";
				LOT = "";
				cityid = "CIT0000001";
				YXGetResturantByCondition();
			} else {
				// Popup positions index Constants.lotCode directly, which works because entry 0 is
				// the added "全部" row.
				Constants.selectCode = Constants.lotCode.get(position)
						.getCode_name();
				cityid = "CIT0000001";
				LOT = Constants.lotCode.get(position).getCODE();
				YXGetResturantByCondition();
			}
		} else if (popListKey.equals("hascheep")) {
			if (position == 0) {
				Constants.hui = "全部";
				hascheep = "1";
				cityid = "CIT0000001";
				YXGetResturantByCondition();
			} else if (position == 1) {
				Constants.hui = "有";
				hascheep = "0";
				cityid = "CIT0000001";
				YXGetResturantByCondition();
			}
		} else if (popListKey.equals("notype")) {
			cityid = "CIT0000001";
			ordertype = "";
			order = "";
			LOT = "";
			YXGetResturantByCondition();
		}
	}

	/**
	 * Only OK results change resumeType. This runs before the onResume that follows, so onResume
	 * sees the new value. Other results leave resumeType as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				resumeType = "addressResume";
				// Rebuilds RES_SITUATION from the "Search" preferences before onResume decides to
				// reload.
				setAddress();
			} else if (requestCode == 102) {
				resumeType = "shopdetailResume";
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Null fixes are ignored. Otherwise the fix is kept in locationInfo, and its address, city
		 * and coordinates are committed as text to the "Location" preferences that onResume reads.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 百度定位
			if (location != null) {

				locationInfo = location;

				SharedPreferences sPreferences = getActivity()
						.getSharedPreferences("Location", Context.MODE_PRIVATE);
				sPreferences.edit()
						.putString("address", location.getAddrStr())
						.putString("city", location.getCity())
						.putString("latitude", locationInfo.getLatitude() + "")
						.putString("longitude", locationInfo.getLongitude() + "").commit();
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * Adapter over allResturantlistPre. A tapped row opens the shop detail with request code 102,
	 * which onActivityResult maps to "shopdetailResume".
	 */
	private class myListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allResturantlistPre.size();
		}

		@Override
		public Object getItem(int position) {
			return allResturantlistPre.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			// A new row view is inflated on every call, and convertView is not reused.
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.pre_sale_list_item, null);
			// 圖片、名字、滿減、優惠券、星級、距離、評論数
			ImageView logo = (ImageView) view.findViewById(R.id.logo);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView jian = (ImageView) view.findViewById(R.id.jian);
			ImageView hui = (ImageView) view.findViewById(R.id.hui);
			RatingBar star = (RatingBar) view.findViewById(R.id.star);
			TextView faraway = (TextView) view.findViewById(R.id.faraway);
			TextView comment = (TextView) view.findViewById(R.id.comment);
			TextView sale_item_id = (TextView) view
					.findViewById(R.id.sale_item_id);// 餐厅code
			Resturant resturant = allResturantlistPre.get(position);
			sale_item_id.setText(resturant.getRES_CODE());
			name.setText(resturant.getRES_NAME());
			// A STAR that is missing or not a number shows no stars.
			try {
				star.setRating(Float.parseFloat(resturant.getSTAR()));
			} catch (RuntimeException e) {
				star.setRating(0);
			}

			// An empty distance shows a dash placeholder. "1.5" shows "距离1.5公里".
			if (IsNullUtils.isNull(resturant.getFaraway())) {
				faraway.setText("距离-公里");
			} else {
				faraway.setText("距离" + resturant.getFaraway() + "公里");
			}

			// Any value other than "0" shows the icon.
			if (!resturant.getHui().equals("0")) {
				hui.setVisibility(View.VISIBLE);
			} else {
				hui.setVisibility(View.GONE);
			}
			if (!resturant.getJian().equals("0")) {
				jian.setVisibility(View.VISIBLE);
			} else {
				jian.setVisibility(View.GONE);
			}

			// logo
			if (IsNullUtils.isNull(resturant.getPHONE_PATH())) {
				logo.setBackgroundResource(R.drawable.moren);
			} else {
				// PHONE_PATH is joined to the service host, so it is a path relative to that host.
				fb.display(logo, "http://shop-service.example:8001/"
						+ resturant.getPHONE_PATH());
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							PreShopDetailActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("mflag", "PreSalingFragment");
					// RES_CODE is read from the list when the row is tapped, using the position
					// this row was bound with.
					mBundle.putString("RES_CODE",
							allResturantlistPre.get(position).getRES_CODE());
					intent.putExtras(mBundle);
					startActivityForResult(intent, 102);

				}
			});
			return view;
		}
	}

}
