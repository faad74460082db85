/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list loaded from an XML web
 * service. onCreate requests page 1 before the view exists. Pulling down reloads from page 1, and
 * pulling up asks for the next page while hasNext is true. postCallback reads the total page count
 * and the order rows, replacing the list on page 1 and appending on later pages. Any failure moves
 * page back one so the next pull asks for the same page again, and onResume reloads except on the
 * first create and right after returning from an order's detail screen.
 */
package com.valvadex.lexiang.menu.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.MyOrderAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.GetOrderByphone;
import com.valvadex.lexiang.objects.PageIndex;
import com.valvadex.lexiang.send.SingleCompleteActivity;
import com.valvadex.lexiang.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的乐享
 */
public class MyOrderFrament extends Fragment implements InterfaceXMLPost,
		View.OnClickListener {

	private View view;
	private PullToRefreshListView myorderListView;
	private MyOrderAdapter myOrderAdapter;
	private ProgressDialog pDialog;

	/**
	 * Backing list shared with the adapter; it is changed in place and then notifyDataSetChanged
	 * is called.
	 */
	private List<GetOrderByphone> getOrderByphoneList = new ArrayList<GetOrderByphone>();
	private List<FinalBitmap> fbs = new ArrayList<FinalBitmap>();

	private boolean hasShowDialog = true;
	/**
	 * Set false once the page just loaded equals PAGE_ALL; page is a 1-based index sent as
	 * pageindex.
	 */
	private boolean hasNext = true;
	private int page = 1;

	/**
	 * isFirstCreate stops onResume from reloading right after onCreate's own load;
	 * onActivityResult sets resumeType to skip one reload.
	 */
	private boolean isFirstCreate;
	private String resumeType="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.menu_myorder, container, false);

		// Without a user code the login screen opens, but the list view is still built underneath.
		if (IsNullUtils.isNull(Constants.user_P_CODE)) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("flag", "MyOrderFrament");
			intent.putExtras(bundle);
			startActivity(intent);
		}
		initView();

		return view;
	}

	private void initView() {
		myorderListView = (PullToRefreshListView) view.findViewById(R.id.myorder_listview);
		myOrderAdapter = new MyOrderAdapter(getActivity(),getOrderByphoneList, R.layout.myorder_item);
		myorderListView.setAdapter(myOrderAdapter);
		// BOTH lets a pull from the start refresh the list and a pull from the end load the next
		// page.
		myorderListView.setMode(PullToRefreshBase.Mode.BOTH);

		// Proxy (true, false) labels the header and (false, true) labels the footer.
		myorderListView.getLoadingLayoutProxy(true, false)
				.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		myorderListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getString(R.string.pull_to_refresh_refreshing_label));
		myorderListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getString(R.string.pull_to_refresh_release_label));

		myorderListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_footer_pull_label));
		myorderListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_to_refresh_footer_refreshing_label));
		myorderListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_footer_label));

		myorderListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						// Waits 500 ms on a background thread, then returns to the UI thread,
						// because the request code shows toasts and dialogs and touches the list.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {// 下拉刷新
												hasShowDialog = false;
												page = 1;
												hasNext = true;
												getOrderByphoneList();
											} else {// 上拉加载
												// For example, after page 2 of PAGE_ALL 3, page
												// becomes 3; that reply clears hasNext, so the next
												// pull-up only shows the toast.
												if (hasNext) {
													page++;
													getOrderByphoneList();
												} else {
													Toast.makeText(
															getActivity(),
															"没有更多数据",
															Toast.LENGTH_SHORT)
															.show();
													// No request is sent here, so the refresh indicator
													// must be ended directly.
													myorderListView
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

		myorderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(getActivity(), SingleCompleteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mflag", "myorder");
				// Subtracts one for the header row the pull-to-refresh list puts ahead of the
				// orders; request code 101 is matched in onActivityResult.
				bundle.putString("ID",getOrderByphoneList.get(position - 1).getORDER_CODE());
				bundle.putString("IS_INVOICE",getOrderByphoneList.get(position - 1).getIS_INVOICE());
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isFirstCreate) {
			// Coming back from the order's detail screen skips exactly one reload; otherwise the
			// list scrolls to the top and reloads from page 1.
			if(resumeType.equals("SingleCompleteActivity")){
				resumeType="";
			}else if(resumeType.equals("")){
				myorderListView.getRefreshableView().setSelection(0);
				page = 1;
				hasNext = true;
				getOrderByphoneList();
			}


		} else {
			isFirstCreate = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstCreate = true;
		// This first load runs before onCreateView, while myorderListView is still null.
		getOrderByphoneList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void getOrderByphoneList() {
		if (!NetworkTools.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();
			// 这一页没有取到：结束刷新，下次上拉再取
			if (page > 1)
				page--;
			// Null when called from onCreate, before the view exists.
			if (myorderListView != null)
				myorderListView.onRefreshComplete();
		} else {
			Map<String, String> xmlObj = new HashMap<String, String>();
			xmlObj.put("p_code", Constants.user_P_CODE);
			xmlObj.put("phonenum", "");
			// The page number is sent as a decimal string.
			xmlObj.put("pageindex",page+ "");

			// Every request, including each pull, shows a cancellable progress dialog.
			XMLPost post = new XMLPost(getActivity(), xmlObj, this,
					"GetOrderByphone") {
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(getActivity(), "", "正在加载...");
					pDialog.setCancelable(true);
				}
			};
			// No result code is set, because postCallback handles only this one kind of reply.
			post.execute("http://www.ordering-service.example:8001/showresturant.asmx?op=GetOrderByphone");

		}
	}

	@Override
	public void postCallback(int resultCode, String result) {
        // Dismissed first, so the dialog closes on success and failure alike.
        pDialog.dismiss();
		if (!"请求url失败".equals(result)) {
			try {
				Map<String, Object> map = XmlUtils.Dom2Map(result);
				Map<?, ?> bodymap = (Map<?, ?>) map.get("Body");
				Map<?, ?> resultMap = (Map<?, ?>) bodymap.get("GetOrderByphoneResponse");
				String GetOrderByphoneResult = (String) resultMap.get("GetOrderByphoneResult");

				JSONObject jsonResult = new JSONObject(GetOrderByphoneResult);
				// The "AAA" entries carry the paging totals; if there are several, the last one's
				// values are kept.
				JSONArray jsonListPage = jsonResult.getJSONArray("AAA");
				if (jsonListPage != null || jsonListPage.length() != 0) {
					PageIndex pageIndex=new PageIndex();
					for (int i = 0; i < jsonListPage.length(); i++) {
						JSONObject pageJson = jsonListPage.optJSONObject(i);
						pageIndex.setROW_ALL(pageJson.getString("ROW_ALL"));
						pageIndex.setPAGE_ALL(pageJson.getString("PAGE_ALL"));
					}
					// For example, PAGE_ALL "3" with page 3 sets hasNext false; a non-numeric
					// value throws and takes the failure path.
					if (page == Integer.parseInt(pageIndex.getPAGE_ALL())) {
						hasNext = false;
					}
				}

				JSONArray jsonList = jsonResult.getJSONArray("Table1");
				if (jsonList != null || jsonList.length() != 0) {
					// Page 1 replaces the list; later pages append to it.
					if (page == 1) {
						getOrderByphoneList.clear();
					}
					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject getOrderByphoneJson = jsonList.optJSONObject(i);
						GetOrderByphone getOrderByphone = new GetOrderByphone();
						getOrderByphone.setORDER_CODE(getOrderByphoneJson
								.getString("ORDER_CODE"));
						getOrderByphone.setSET_TIME(getOrderByphoneJson
								.getString("SET_TIME"));
						getOrderByphone.setResname(getOrderByphoneJson
								.getString("resname"));
						getOrderByphone.setPHONE_PATH(getOrderByphoneJson
								.getString("PHONE_PATH"));
						getOrderByphone.setPRICE_FINAL(getOrderByphoneJson
								.getString("PRICE_FINAL"));
						getOrderByphone.setORDER_STATUS(getOrderByphoneJson
								.getString("ORDER_STATUS"));
						getOrderByphone.setRES_TEL(getOrderByphoneJson
								.getString("RES_TEL"));
						getOrderByphone.setIS_INVOICE(getOrderByphoneJson.getString("IS_INVOICE"));
						getOrderByphoneList.add(getOrderByphone);
					}
					myOrderAdapter.notifyDataSetChanged();
					myorderListView.onRefreshComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
				myorderListView.onRefreshComplete();
				// Moves back to the page that was loaded last; for example, if page 3 fails, page
				// becomes 2, so the next pull-up asks for 3 again.
				if (page > 1)
					page--;
			}
		} else {
			Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
					.show();
			myorderListView.onRefreshComplete();
			if (page > 1)
				page--;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				// Marks the return from the detail screen so the next onResume keeps the list and
				// its scroll position.
				resumeType="SingleCompleteActivity";
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
