/*
 * Shows the signed-in user's favorite restaurants in a swipe list, filtered by three tabs, and
 * lets a row be deleted. A tab click or onResume calls getfavoriteByphones, whose XMLPost reply
 * comes back to postCallback tagged with getfavoriteByphonesCode; that branch parses the XML
 * envelope and its embedded JSON into rows, and init then builds a fresh adapter and swipe
 * listener over them. A delete starts with callRefreshItem, which stores the row index in position
 * and calls delfavorite; its reply, tagged delfavoriteCode, removes that row. Both requests share
 * the pDialog field, shown before sending and dismissed at the start of postCallback.
 */
package com.valvadex.lexiang.send;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.FavoriteAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.demo.RefreshListItem;
import com.valvadex.lexiang.objects.AddResturantfavorite;
import com.valvadex.lexiang.objects.Delfavorite;
import com.valvadex.lexiang.objects.GetfavoriteByphone;
import com.valvadex.lexiang.objects.GetfavoriteByphonePage;
import com.valvadex.lexiang.preference.PreShopDetailActivity;
import com.valvadex.lexiang.user.LoginActivity;
import com.valvadex.lexiang.view.ListViewCompat;
import com.valvadex.lexiang.view.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements InterfaceXMLPost so XMLPost replies arrive in postCallback, OnClickListener for the
 * three tab layouts, and RefreshListItem so the callback registered with the adapter can ask for a
 * delete.
 */
public class FarFragment extends Fragment implements InterfaceXMLPost,
		View.OnClickListener, RefreshListItem {

	private View view;
	private Button button;
	private ListViewCompat list_favorite;
	private RelativeLayout far_enjoy, far_delivery, far_all;
	private TextView far_enjoytext, far_deliverytext, far_alltext;
	private ImageView far_enjoyimg, far_deliveryimg, far_allimg;
	private boolean isFirstCreate;
	private ProgressDialog progressDialog;
	private List<GetfavoriteByphonePage> getfavoriteByphonePageList;
	private List<GetfavoriteByphone> getfavoriteByphonesList;
	private List<Delfavorite> delfavoriteList;
	private List<AddResturantfavorite> addResturantfavoritesList;
	private ProgressDialog pDialog;
	private FavoriteAdapter favoriteAdapter;
	private RelativeLayout show_edit;
	/**
	 * Tags passed to XMLPost.setResultCode; postCallback compares resultCode against them to
	 * choose how to parse the reply.
	 */
	private int getfavoriteByphonesCode = 1, delfavoriteCode = 2,
			getAddResturantfavoriteCode = 3;
	private SwipeListView swipeListView;
	/**
	 * Current tab: far_all, far_delivery or far_enjoy. onClick sets it and onResume reads it to
	 * refetch with the matching favtype "", "0" or "1".
	 */
	private String FarListKey;
	/**
	 * Request code checked in onActivityResult; when it matches, the swipe settings are applied
	 * again through reload.
	 */
	private static final int REQUEST_CODE_SETTINGS = 0;
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * Row index of the favorite being deleted. callRefreshItem sets it for delfavorite, and each
	 * delete reply sets it again to where its own row now is.
	 */
	private int position;
	private FinalBitmap fb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.menu_far, container, false);
		FarListKey = "far_all";
		fb = FinalBitmap.create(getActivity());
		// If the user code is missing, LoginActivity opens, but the view is still built and
		// returned. onResume still requests favorites, and getfavoriteByphones then leaves p_code
		// out of the request map.
		if (IsNullUtils.isNull(Constants.user_P_CODE)) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("flag", "MainActivity");
			intent.putExtras(bundle);
			startActivity(intent);
		}

		initView();
		return view;
	}

	private void initView() {
		far_enjoy = (RelativeLayout) view.findViewById(R.id.far_enjoy);
		far_delivery = (RelativeLayout) view.findViewById(R.id.far_delivery);
		far_all = (RelativeLayout) view.findViewById(R.id.far_all);
		far_alltext = (TextView) view.findViewById(R.id.far_alltext);
		far_deliverytext = (TextView) view.findViewById(R.id.far_deliverytext);
		far_enjoytext = (TextView) view.findViewById(R.id.far_enjoytext);
		far_enjoyimg = (ImageView) view.findViewById(R.id.far_enjoyimg);
		far_deliveryimg = (ImageView) view.findViewById(R.id.far_deliveryimg);
		far_allimg = (ImageView) view.findViewById(R.id.far_allimg);
		far_all.setOnClickListener(this);
		far_delivery.setOnClickListener(this);
		far_enjoy.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so coming back from a detail screen or from login shows
		// current favorites for the tab last chosen. onCreateView sets far_all as the starting
		// tab.
		if (FarListKey.equals("far_all")) {
			getfavoriteByphones(Constants.user_P_CODE, "", "");
		} else if (FarListKey.equals("far_delivery")) {
			getfavoriteByphones(Constants.user_P_CODE, "", "0");
		} else if (FarListKey.equals("far_enjoy")) {
			getfavoriteByphones(Constants.user_P_CODE, "", "1");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Runs after each successful list load. It makes a new FavoriteAdapter over the current
	 * getfavoriteByphonesList and attaches the swipe listener again, so it must run after that
	 * field is replaced; the click and dismiss handlers also read the field at event time.
	 */
	private void init() {
		swipeListView = (SwipeListView) view.findViewById(R.id.list_favorite);

		favoriteAdapter = new FavoriteAdapter(getActivity(),
				getfavoriteByphonesList);
		favoriteAdapter.setCallbackItem(this);
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe",
						String.format("onStartOpen %d - action %d", position,
								action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));

				// RES_TYPE picks the detail screen: 0 opens ShopDetailActivity and 1 opens
				// PreShopDetailActivity, with mflag naming this caller. Any other value does
				// nothing.
				if (getfavoriteByphonesList.get(position).getRES_TYPE()
						.equals("0")) {
					Intent intent = new Intent(getActivity(),
							ShopDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("mflag", "FarFragment");
					bundle.putString("RES_CODE", getfavoriteByphonesList.get(
							position).getRES_CODE());
					intent.putExtras(bundle);

					getActivity().startActivity(intent);
				} else if (getfavoriteByphonesList.get(position).getRES_TYPE()
						.equals("1")) {
					Intent intent = new Intent(getActivity(),
							PreShopDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("mflag", "PreFarFragment");
					bundle.putString("RES_CODE", getfavoriteByphonesList.get(
							position).getRES_CODE());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}

			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				// Positions arrive sorted from highest to lowest, so each removal leaves the lower
				// indices still to remove unchanged. For example, [5, 2] removes 5 then 2;
				// removing 2 first would shift the old 5 to index 4.
				for (int position : reverseSortedPositions) {
					getfavoriteByphonesList.remove(position);

				}
				favoriteAdapter.notifyDataSetChanged();
			}

		});

		swipeListView.setAdapter(favoriteAdapter);
		reload();
	}

	/**
	 * Applies the swipe settings: left swipe only, an offset of 200 and zero animation time.
	 */
	private void reload() {
		swipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		swipeListView.setOffsetLeft(200f);
		swipeListView.setAnimationTime(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SETTINGS:
			reload();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab sets FarListKey, resets all three labels to black, marks its own label orange
		// and shows only its own indicator image. It then fetches with its favtype: all "",
		// delivery "0", enjoy "1".
		switch (v.getId()) {
		case R.id.far_all:
			FarListKey = "far_all";
			setDefalutColor();
			far_alltext.setTextColor(getResources()
					.getColor(R.color.orange_order));
			far_allimg.setVisibility(View.VISIBLE);
			far_deliveryimg.setVisibility(View.INVISIBLE);
			far_enjoyimg.setVisibility(View.INVISIBLE);
			getfavoriteByphones(Constants.user_P_CODE, "", "");
			break;
		case R.id.far_delivery:
			FarListKey = "far_delivery";
			setDefalutColor();
			far_deliverytext.setTextColor(getResources().getColor(
					R.color.orange_order));
			far_allimg.setVisibility(View.INVISIBLE);
			far_deliveryimg.setVisibility(View.VISIBLE);
			far_enjoyimg.setVisibility(View.INVISIBLE);
			getfavoriteByphones(Constants.user_P_CODE, "", "0");
			break;
		case R.id.far_enjoy:
			FarListKey = "far_enjoy";
			setDefalutColor();
			far_enjoytext.setTextColor(getResources().getColor(
					R.color.orange_order));
			far_allimg.setVisibility(View.INVISIBLE);
			far_deliveryimg.setVisibility(View.INVISIBLE);
			far_enjoyimg.setVisibility(View.VISIBLE);
			getfavoriteByphones(Constants.user_P_CODE, "", "1");
			break;

		default:
			break;
		}
	}

	/**
	 * Called before a tab is highlighted, so only one label stays orange.
	 */
	public void setDefalutColor() {
		far_alltext.setTextColor(getResources().getColor(R.color.black));
		far_deliverytext.setTextColor(getResources().getColor(R.color.black));
		far_enjoytext.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Builds the request map, adding each argument only when IsNullUtils.isNull reports it as set,
	 * and posts it as GetfavoriteByphone. Without a network only a toast appears and the list
	 * stays as it was.
	 */
	private void getfavoriteByphones(String p_code, String phonenum,
			String favtype) {
		if (NetworkTools.isNetworkAvailable(getActivity())) {
			Map<String, String> xmlObj = new HashMap<String, String>();
			if (!IsNullUtils.isNull(p_code)) {
				xmlObj.put("p_code", p_code);
			}
			if (!IsNullUtils.isNull(phonenum)) {
				xmlObj.put("phonenum", phonenum);
			}
			if (!IsNullUtils.isNull(favtype)) {
				xmlObj.put("favtype", favtype);
			}
			XMLPost post = new XMLPost(getActivity(), xmlObj, this,
					"GetfavoriteByphone") {
				// Shows a cancelable progress dialog before the request. postCallback dismisses
				// whichever dialog pDialog holds at that moment.
				public void onPreExecute() {
					pDialog = ProgressDialog.show(getActivity(), "", "正在加载...");
					pDialog.setCancelable(true);
				}
			};
			// Tags the reply so postCallback takes the list-parsing branch.
			post.setResultCode(getfavoriteByphonesCode);
			post.execute("http://api.example:8001/showresturant.asmx?op="
					+ "GetfavoriteByphone");
		} else {
			Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Deletes the favorite at the position field, which callRefreshItem sets just before this
	 * call. The row object is captured now, so the reply can find that row again even if the list
	 * has changed in the meantime.
	 */
	public void delfavorite() {
		if (NetworkTools.isNetworkAvailable(getActivity())) {
			Map<String, String> xmlObj = new HashMap<String, String>();
			final GetfavoriteByphone deleted = getfavoriteByphonesList.get(position);
			xmlObj.put("FAVORITE_CODE", deleted.getFAVORITE_CODE());
			XMLPost post = new XMLPost(getActivity(), xmlObj, this, "delfavorite") {
				public void onPreExecute() {
					pDialog = ProgressDialog.show(getActivity(), "", "正在加载...");
					pDialog.setCancelable(true);
				}

				// The reply removes the row this request deleted, wherever a later delete has put
				// position or the row.
				protected void onPostExecute(String result) {
					// If the row is no longer in the list, indexOf gives -1. The remove in
					// postCallback then throws into its catch, so no toast is shown.
					position = getfavoriteByphonesList.indexOf(deleted);
					super.onPostExecute(result);
				}
			};
			post.setResultCode(delfavoriteCode);
			post.execute("http://api.example:8001/showresturant.asmx?op="
					+ "delfavorite");
		} else {
			Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void postCallback(int resultCode, String result) {
		// A reply equal to the fixed failure text counts as a failed request and gets only the
		// network toast. Any other reply is parsed according to its resultCode.
		pDialog.dismiss();
		if (!"请求url失败".equals(result)) {
			if (resultCode == getfavoriteByphonesCode) {
				// The rows are parsed into a new list, which replaces the field only together with
				// the adapter in init. If parsing throws partway, both stay as they were.
				List<GetfavoriteByphone> rows = new ArrayList<GetfavoriteByphone>();
				getfavoriteByphonePageList = new ArrayList<GetfavoriteByphonePage>();
				try {
					Map xml = null;
					// Reply path: Body, then GetfavoriteByphoneResponse, then
					// GetfavoriteByphoneResult, whose text is a JSON object that holds the rows in
					// the array AAA.
					xml = XmlUtils.Dom2Map(result);
					Map body = (Map) xml.get("Body");

					String GetfavoriteByphoneResult = (String) ((Map) body
							.get("GetfavoriteByphoneResponse"))
							.get("GetfavoriteByphoneResult");
					// 将结果转换为json
					JSONObject jsonObject = new JSONObject(
							GetfavoriteByphoneResult);
					JSONArray jsonList = jsonObject.getJSONArray("AAA");
					if (jsonList != null || jsonList.length() != 0) {
						// optJSONObject gives null for an entry that is not an object, and the
						// next getString then throws, which also abandons the load.
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject getfavoriteByphoneJson = jsonList
									.optJSONObject(i);
							GetfavoriteByphone getfavoriteByphone = new GetfavoriteByphone();
							// getString throws if any field is missing, which abandons the whole
							// load.
							getfavoriteByphone.setRES_NAME(getfavoriteByphoneJson
									.getString("RES_NAME"));
							getfavoriteByphone
									.setSTAR(getfavoriteByphoneJson
											.getString("STAR"));
							getfavoriteByphone
									.setBUY_COUNT_MONTH(getfavoriteByphoneJson
											.getString("BUY_COUNT_MONTH"));
							getfavoriteByphone.setRES_CODE(getfavoriteByphoneJson
									.getString("RES_CODE"));
							getfavoriteByphone.setRES_FAR(getfavoriteByphoneJson
									.getString("RES_FAR"));
							getfavoriteByphone
									.setRES_MONEY(getfavoriteByphoneJson
											.getString("RES_MONEY"));
							getfavoriteByphone
									.setPHONE_PATH(getfavoriteByphoneJson
											.getString("PHONE_PATH"));
							getfavoriteByphone
									.setIS_INVOICE(getfavoriteByphoneJson
											.getString("IS_INVOICE"));
							getfavoriteByphone.setHui(getfavoriteByphoneJson
									.getString("hui"));
							getfavoriteByphone
									.setRES_SENDMONEY(getfavoriteByphoneJson
											.getString("RES_SENDMONEY"));
							getfavoriteByphone
									.setFAVORITE_CODE(getfavoriteByphoneJson
											.getString("FAVORITE_CODE"));
							getfavoriteByphone.setRES_TYPE(getfavoriteByphoneJson.getString("RES_TYPE"));
							rows.add(getfavoriteByphone);
						}
					}
					getfavoriteByphonesList = rows;
					init();
					System.out.print(GetfavoriteByphoneResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == delfavoriteCode) {
				delfavoriteList = new ArrayList<Delfavorite>();
				try {
					Map xml = null;
					xml = XmlUtils.Dom2Map(result);
					Map body = (Map) xml.get("Body");

					// A delfavoriteResult of 0 means deleted. Any other value gets the failure
					// toast and leaves the list unchanged.
					String DelfavoriteResult = (String) ((Map) body
							.get("delfavoriteResponse"))
							.get("delfavoriteResult");
					
					if (DelfavoriteResult.equals("0")) {
						// position now holds the deleted row's current index, set in
						// onPostExecute. closeOpenedItems then shuts any row left swiped open.
						getfavoriteByphonesList.remove(position);
						favoriteAdapter.notifyDataSetChanged();
						swipeListView.closeOpenedItems();
						Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT)
						.show();
					} else {
						Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT)
						.show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void callRefreshItem(int position) {
		this.position = position;
		delfavorite();
	}
	
}
