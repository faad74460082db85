/*
 * Lists a shop's customer orders in three status tabs, with pull-down refresh, pull-up paging and
 * a remaining-points header. onCreate reads the shop code and name from the launching intent, then
 * sends a points request and the first page of the "newest" tab. Both requests go through XMLPost
 * and come back in postCallback, where the result code tells them apart; the order reply is
 * unwrapped from a SOAP-style XML envelope into JSON that either replaces or extends the shared
 * order list. Tab clicks, pulls and returns from the detail screen all funnel into
 * getAllORDERByRescode, using popListKey to pick the status and page to pick the page.
 */
package com.valvadex.lexiang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.MainActivity;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.CustomerOrderAdapter;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.GetAllORDERByRescode;
import com.valvadex.lexiang.objects.GetAllORDERByRescodePage;
import com.valvadex.lexiang.objects.GetPointByRescode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerOrderActivity extends Activity implements InterfaceXMLPost{
	private TextView show_menu_quit,remaining_points,title_name,newestText,confirmedText,shippedText;
	private ImageView xianzhong_confirmed,xianzhong_new,xianzhong_shipped;
	private RelativeLayout show_menu,confirmed,newest,shipped;
	private PullToRefreshListView myListView;
	private CustomerOrderAdapter adapter;
	//订单列表和剩余分数列表
	private List<GetAllORDERByRescode> getAllORDERByRescodesList = new ArrayList<GetAllORDERByRescode>();
	private List<GetPointByRescode> getPointByRescodeList;
	//分别定义每个list集合的实体类
	private GetAllORDERByRescodePage getAllORDERByRescodePage;
	private GetPointByRescode getPointByRescode;
	/**
	 * Result codes that tag each XMLPost so postCallback knows whether a reply is the order list
	 * (1) or the points (2).
	 */
	private int getAllOList=1;
	private int getPointBList=2;
	private boolean hasShowDialog = true;
	/**
	 * Cleared once a reply shows the current page equals the total page count; only a pull-down
	 * refresh or a tab click sets it back to true.
	 */
	private boolean hasNext = true;
	//子页面返回后是否需要重新加载列表
	private boolean isClick=false;
	/**
	 * popListKey is always one of "newest", "confirmed" or "shipped" and maps to the order status
	 * sent to the server: "0", "1" and "4" respectively.
	 */
	private String shopID,res_name,popListKey;
	private ProgressDialog pDialog;
	/**
	 * Page of the current tab last requested; a pull-up increments it before sending, and a failed
	 * load steps it back so the same page is retried next time.
	 */
	private int page=1;//默認訪問時從1開始
	// 定义两次按下返回键的事件差,退出应用程序
    private long mExitTime;
    //定义请求码
    private static final int NEWEST = 101;
    private static final int CONFIRMED = 102;
    private static final int SHIPPED = 103;
    //是否第一次创建
    private boolean isFirstCreate;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.customer_order);
		popListKey="newest";
		isFirstCreate=true;
		
		//接收传过来的数据
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras holding RES_CODE and res_name; without a bundle
		// getExtras returns null and this line throws.
		shopID =bundle.getString("RES_CODE");
		res_name=bundle.getString("res_name");
		remaining_points = (TextView) findViewById(R.id.remaining_points);
		
		//初始化view 控件
		initView();
		//查询剩余分数
		getPointByRescode();
		//第一次进入,加载进度条
		getAllORDERByRescode(shopID,page,"0");
	}
	
	private void initView() {
		//菜单项中的边框图片
		xianzhong_shipped = (ImageView) findViewById(R.id.xianzhong_shipped);
		xianzhong_confirmed = (ImageView) findViewById(R.id.xianzhong_confirmed);
		xianzhong_new = (ImageView) findViewById(R.id.xianzhong_new);
		//菜单目录项
		show_menu=(RelativeLayout) findViewById(R.id.show_menu);
		newest = (RelativeLayout) findViewById(R.id.newest);
		confirmed = (RelativeLayout) findViewById(R.id.confirmed);
		shipped = (RelativeLayout) findViewById(R.id.shipped);
		//菜单目录项中的文字
		newestText=(TextView) findViewById(R.id.newestText);
		confirmedText=(TextView) findViewById(R.id.confirmedText);
		shippedText=(TextView) findViewById(R.id.shippedText);
		//退出程序
		show_menu_quit=(TextView) findViewById(R.id.show_menu_quit);
		//标题
		title_name=(TextView) findViewById(R.id.title_name);
		//加载列表
		myListView = (PullToRefreshListView) findViewById(R.id.list_customer_order);
		// The adapter keeps this same list instance, so postCallback changes the list in place and
		// calls notifyDataSetChanged instead of replacing it.
		adapter=new CustomerOrderAdapter(CustomerOrderActivity.this, getAllORDERByRescodesList);
		myListView.setAdapter(adapter);
		
		//支持上拉和下拉刷新
		myListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 下拉Label
		myListView.getLoadingLayoutProxy(true, false).setPullLabel(
				getString(R.string.pull_to_refresh_pull_label));
		// 刷新时的Label
		myListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				getString(R.string.pull_to_refresh_refreshing_label));
		// 松开刷新的Label
		myListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
				getString(R.string.pull_to_refresh_release_label));
		// 上拉Label
		myListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_refresh_footer_pull_label));
		// 刷新时的Label
		myListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.pull_to_refresh_footer_refreshing_label));
		// 松开刷新的Label
		myListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.pull_to_refresh_footer_label));
		// 设置监听
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(
					final PullToRefreshBase<ListView> refreshView) {
				// Waits half a second on a worker thread, then moves back to the UI thread,
				// because the request shows a dialog and the handler touches page, hasNext and the
				// list view.
				new Thread(new Runnable() {
						public void run() {
						try {
								Thread.sleep(500);
							runOnUiThread(new Runnable() {
								public void run() {
									// A pull from the start resets paging to page 1; any other
									// pull is treated as loading more.
									if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
										hasShowDialog = false;
										page=1;
										hasNext=true;
										if(popListKey.equals("newest")){
											getAllORDERByRescode(shopID,page,"0");
										}else if(popListKey.equals("confirmed")){
											getAllORDERByRescode(shopID,page,"1");
										}else if(popListKey.equals("shipped")){
											getAllORDERByRescode(shopID,page,"4");
										}	
									} else if (hasNext) {
										if(popListKey.equals("newest")){
											// The prefix increment means the request is made for
											// the new page, e.g. page 2 becomes 3 and page 3 is
											// fetched; postCallback undoes this if the load fails.
											getAllORDERByRescode(shopID,++page,"0");
										}else if(popListKey.equals("confirmed")){
											getAllORDERByRescode(shopID,++page,"1");
										}else if(popListKey.equals("shipped")){
											getAllORDERByRescode(shopID,++page,"4");
										}
									} else {
										// With no further pages no request is made, so the refresh
										// spinner has to be stopped here instead of in
										// postCallback.
										Toast.makeText(CustomerOrderActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
										myListView.onRefreshComplete();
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
		
		//listview的item监听
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//当框被选中时跳转
				if(popListKey.equals("newest")){
					Intent intent = new Intent(CustomerOrderActivity.this,CustomerOrderDetailActivity.class);
					Bundle bundle = new Bundle();
					//传递订单号
					bundle.putString("ORDER_CODE", getAllORDERByRescodesList.get(position-1).getORDER_CODE().toString());
					//传递订单状态
					bundle.putString("ORDER_STATUS","0");
					bundle.putString("IS_INVOICE",getAllORDERByRescodesList.get(position-1).getIS_INVOICE());
					intent.putExtras(bundle);
					//启动子页面并传递请求码NEWEST 101
					startActivityForResult(intent,NEWEST);
				}else if(popListKey.equals("confirmed")){
					Intent intent = new Intent(CustomerOrderActivity.this,CustomerOrderDetailActivity.class);
					Bundle bundle = new Bundle();
					//传递订单号
					bundle.putString("ORDER_CODE", getAllORDERByRescodesList.get(position-1).getORDER_CODE().toString());
					//传递订单状态
					bundle.putString("ORDER_STATUS","1");
					bundle.putString("IS_INVOICE",getAllORDERByRescodesList.get(position-1).getIS_INVOICE());
					intent.putExtras(bundle);
					//启动子页面并传递请求码CONFIRMED 102
					startActivityForResult(intent,CONFIRMED);
				}else if(popListKey.equals("shipped")){
					Intent intent = new Intent(CustomerOrderActivity.this,CustomerOrderDetailActivity.class);
					Bundle bundle = new Bundle();
					//传递订单号
					bundle.putString("ORDER_CODE", getAllORDERByRescodesList.get(position-1).getORDER_CODE().toString());
					//传递订单状态
					bundle.putString("ORDER_STATUS","4");
					bundle.putString("IS_INVOICE",getAllORDERByRescodesList.get(position-1).getIS_INVOICE());
					intent.putExtras(bundle);
					//启动子页面并传递请求码SHIPPED 103
					startActivityForResult(intent,SHIPPED);
				}
				
			}

		});
		// One listener type serves every menu item and dispatches on the clicked view's id.
		show_menu.setOnClickListener(new MyOnClick());
		newest.setOnClickListener(new MyOnClick());
		confirmed.setOnClickListener(new MyOnClick());
		shipped.setOnClickListener(new MyOnClick());
		show_menu_quit.setOnClickListener(new MyOnClick());
	}
	private class MyOnClick implements View.OnClickListener {
		@Override
		public void onClick(View vew) {
			switch (vew.getId()) {
				case R.id.show_menu_quit:
					//退出的时候清空保存的用户信息信息
					getSharedPreferences("userInfo",MODE_PRIVATE).edit().clear().commit();
					//退出当前页面，跳转到登陆界面
					Intent menuIntent = new Intent(CustomerOrderActivity.this,MainActivity.class);
					Bundle menuBundle = new Bundle();
					//传递参数
					menuBundle.putString("flag", "CustomerOrderActivity");
					menuIntent.putExtras(menuBundle);
					//启动
					startActivity(menuIntent);
					finish();
					break;

				case R.id.newest:
					popListKey="newest";
					//文字颜色恢复为黑色
					setDefalutColor();
					//选中项的文字变为橙色
					newestText.setTextColor(getResources().getColor(R.color.orange_order));
					//边框选中的时候显示，没有选中时隐藏
					xianzhong_new.setVisibility(View.VISIBLE);
					xianzhong_confirmed.setVisibility(View.INVISIBLE);
					xianzhong_shipped.setVisibility(View.INVISIBLE);
					// Changing tabs always restarts at page 1 with paging enabled; since page is
					// 1, postCallback clears the old tab's orders before adding the new ones.
					page=1;
					hasNext=true;
					getAllORDERByRescode(shopID,page,"0");
					break;
				case R.id.confirmed:
					popListKey="confirmed";
					setDefalutColor();
					confirmedText.setTextColor(getResources().getColor(R.color.orange_order));
					//边框选中的时候显示，没有选中时隐藏
					xianzhong_confirmed.setVisibility(View.VISIBLE);
					xianzhong_new.setVisibility(View.INVISIBLE);
					xianzhong_shipped.setVisibility(View.INVISIBLE);
					page=1;
					hasNext=true;
					getAllORDERByRescode(shopID,page,"1");
					break;
				case R.id.shipped:
					popListKey="shipped";
					setDefalutColor();
					shippedText.setTextColor(getResources().getColor(R.color.orange_order));
					//边框选中的时候显示，没有选中时隐藏
					xianzhong_shipped.setVisibility(View.VISIBLE);
					xianzhong_confirmed.setVisibility(View.INVISIBLE);
					xianzhong_new.setVisibility(View.INVISIBLE);
					page=1;
					hasNext=true;
					getAllORDERByRescode(shopID,page,"4");
					break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//第一次创建此activity时，不用初始化数据
		if(!isFirstCreate){
			getPointByRescode();
			//子页面返回需要刷新时，重新加载当前列表
			if(isClick){
				//滚到开始
				myListView.getRefreshableView().setSelection(0);
				page=1;
				if(popListKey.equals("newest")){
					getAllORDERByRescode(shopID,page,"0");
				}else if(popListKey.equals("confirmed")){
					getAllORDERByRescode(shopID,page,"1");
				}else if(popListKey.equals("shipped")){
					getAllORDERByRescode(shopID,page,"4");
				}
				// Reset so that a later resume, for example after the screen is turned off and on,
				// does not trigger another reload.
				isClick=false;
			}
		}else{
			isFirstCreate=false;
		}
	}
	/**
	 * 设置界面上的剩余分数和标题
	 */
	private void setInitViewPoints() {
		// Reads the GetPointByRescode object that postCallback last parsed, so it is only called
		// after a points reply has been handled.
		remaining_points.setText(getPointByRescode.getREMAIN_POINT().toString()+"分");
		title_name.setText(res_name);
	}
	/**
	 * 向服务器发送剩余分数请求
	 */
	private void getPointByRescode() {
		// Without a network the request is skipped and only a toast is shown, so the points text
		// keeps its previous value.
		if(!NetworkTools.isNetworkAvailable(this)){
			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
			return;
		}else{
			//服务名称
			Map<String, String> xmlObj = new HashMap<String, String>();
			xmlObj.put("res_code", shopID);
			XMLPost post = new XMLPost(CustomerOrderActivity.this,xmlObj,CustomerOrderActivity.this,"GetPointByRescode") {
				// Overridden with an empty body, so the points request shows no progress dialog.
				public void onPreExecute() {
				}
			};
			post.setResultCode(getPointBList);
			post.execute("http://www.order-service.example:8001/showresturant.asmx?op=GetPointByRescode");
		}
	}
	/**
	 * 根据订单状态查询订单消息
	 * @param RES_CODE
	 * @param pageindex
	 * @param ORDER_STATUS
	 */
	private void getAllORDERByRescode(String RES_CODE,int pageindex,String ORDER_STATUS) {
		if(!NetworkTools.isNetworkAvailable(this)){
			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
			return;
		}else{
			//服务名称
			Map<String, String> xmlObj = new HashMap<String, String>();
			// Shop code and status are sent only when non-empty; the page number is always sent,
			// as a decimal string.
			if (!IsNullUtils.isNull(RES_CODE)) {
				xmlObj.put("RES_CODE", RES_CODE);// 商家编号
			}
			if (!IsNullUtils.isNull(ORDER_STATUS)) {
				xmlObj.put("ORDER_STATUS", ORDER_STATUS);// 要查询的订单状态：0,1,4
			}
			xmlObj.put("pageindex", pageindex+"");// 页码
			XMLPost post = new XMLPost(CustomerOrderActivity.this,xmlObj,CustomerOrderActivity.this,"GetAllORDERByRescode") {
				public void onPreExecute() {
					// Every order request opens a new cancelable dialog held in pDialog, which
					// postCallback dismisses when a reply arrives.
					pDialog = ProgressDialog.show(CustomerOrderActivity.this, "", "正在加载...");
					pDialog.setCancelable(true);
			  }
			};
			post.setResultCode(getAllOList);
			post.execute("http://www.order-service.example:8001/showresturant.asmx?op=GetAllORDERByRescode");
		}
	}
	
	@Override
	public void postCallback(int resultCode, String result) {
		// Runs for both reply types, so it relies on pDialog having been created by an earlier
		// order request.
		pDialog.dismiss();
		//出现异常，加载出错
		if("请求url失败".equals(result)){
			Toast.makeText(this,"网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			//订单列表加载失败时结束刷新，并退回上拉时加上的页码
			if (resultCode==getAllOList) {
				myListView.onRefreshComplete();
				// Rolls back the increment made by a pull-up, e.g. a failed page 3 leaves page at
				// 2; page 1 is never lowered.
				if(page>1) page--;
			}
		}else{
//******第一个请求的数据******
			if (resultCode==getAllOList) {
				try {
					// 通过Dom2Map把返回的XML转换成为Map数据类型
					Map<String, Object> map = XmlUtils.Dom2Map(result);
					// The reply is an XML envelope: Body, then GetAllORDERByRescodeResponse, then
					// GetAllORDERByRescodeResult, whose text is a JSON object holding the arrays
					// AAA, Table1 and Table2.
					Map<String, Object> mapBody = (Map<String, Object>) map.get("Body");
					Map<String, Object> getAllResponse = (Map<String, Object>) mapBody.get("GetAllORDERByRescodeResponse");
					String getAllResult = (String) getAllResponse.get("GetAllORDERByRescodeResult");
					// 取出Map集合中的内容，key=Body下的value值，其中map集合又嵌套了map，需要反复取出
					JSONObject jsonResult;
					jsonResult = new JSONObject(getAllResult);
					// 取出result list集合中的AAA，并转化json类型为Array
					JSONArray jsonList = jsonResult.getJSONArray("AAA");
					// 取出result list集合中的table1，并转化json类型为Array
					JSONArray jsonList1 = jsonResult.getJSONArray("Table1");
					// 取出result list集合中的table2，并转化json类型为Array
					jsonResult.getJSONArray("Table2");
					//AAA为分页信息，取出后得知是否到最后一页了
					if(jsonList!=null&&jsonList.length()!=0){
						// Each pass replaces the field, so only the last AAA entry's ROW_ALL and
						// PAGE_ALL survive.
						for (int i =0; i<jsonList.length(); i++) {  
							JSONObject getAllORDERByRescodePageJson = jsonList.optJSONObject(i);  
							getAllORDERByRescodePage = new GetAllORDERByRescodePage();
							getAllORDERByRescodePage.setROW_ALL(getAllORDERByRescodePageJson.getString("ROW_ALL"));
							getAllORDERByRescodePage.setPAGE_ALL(getAllORDERByRescodePageJson.getString("PAGE_ALL"));
						}
						//判断是否有下一页
						if(page==Integer.parseInt(getAllORDERByRescodePage.getPAGE_ALL())){
							hasNext=false;
						}
					}
					//table1装的是订单数据
					if (jsonList1!=null || jsonList1.length()!=0){
						//当此页加载的是第一页的时候，清除集合中的数据
						if(page==1){
							getAllORDERByRescodesList.clear();
						}
						for (int i=0; i<jsonList1.length(); i++) {
							JSONObject getAllORDERByRescodeJson = jsonList1.optJSONObject(i);
							GetAllORDERByRescode getAllORDERByRescode=new GetAllORDERByRescode();
							// Each row must have all eight keys; getString throws on a missing
							// one, which sends control to the catch below with the rows parsed so
							// far already in the list.
							getAllORDERByRescode.setORDER_CODE(getAllORDERByRescodeJson.getString("ORDER_CODE"));
							getAllORDERByRescode.setSET_TIME(getAllORDERByRescodeJson.getString("SET_TIME"));
							getAllORDERByRescode.setNick(getAllORDERByRescodeJson.getString("nick"));
							getAllORDERByRescode.setPHONE(getAllORDERByRescodeJson.getString("PHONE"));
							getAllORDERByRescode.setPRICE_FINAL(getAllORDERByRescodeJson.getString("PRICE_FINAL"));
							getAllORDERByRescode.setADDRESS(getAllORDERByRescodeJson.getString("ADDRESS"));
							getAllORDERByRescode.setCHECK_TIME(getAllORDERByRescodeJson.getString("CHECK_TIME"));
							getAllORDERByRescode.setIS_INVOICE(getAllORDERByRescodeJson.getString("IS_INVOICE"));
							getAllORDERByRescodesList.add(getAllORDERByRescode);
						}
						//更新数据组
						adapter.notifyDataSetChanged();
						myListView.onRefreshComplete();
					}
					//打印
					System.out.print(getAllResult);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this,"网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
					myListView.onRefreshComplete();
					// A parse failure is handled like a network failure: the spinner stops and a
					// pull-up's page increment is rolled back.
					if(page>1) page--;
				}
			}else if (resultCode==getPointBList) {
//******第二条请求数据******
			getPointByRescodeList=new ArrayList<GetPointByRescode>();
			try {
				// 通过Dom2Map把返回的XML转换成为Map数据类型
				Map<String, Object> map = XmlUtils.Dom2Map(result);
				Map<String, Object> mapBody = (Map<String, Object>) map.get("Body");
				// Same envelope layout as the order reply, with a JSON object whose REMAIN_POINT
				// array holds entries that each have their own REMAIN_POINT key.
				Map<String, Object> getPointResponse = (Map<String, Object>) mapBody.get("GetPointByRescodeResponse");
				String getPointResult = (String) getPointResponse.get("GetPointByRescodeResult");
				//取出Map集合中的内容，key=Body下的value值，其中map集合又嵌套了map，需要反复取出
				JSONObject jsonResult;
				jsonResult = new JSONObject(getPointResult);
				//取出result list集合中的REMAIN_POINT，并转化json类型为Array
				JSONArray jsonList = jsonResult.getJSONArray("REMAIN_POINT");
				if (jsonList!=null|| jsonList.length()!=0){
					for (int i=0; i<jsonList.length(); i++) {
						JSONObject getPointByRescodeJson = jsonList.optJSONObject(i);
						getPointByRescode = new GetPointByRescode();
						getPointByRescode.setREMAIN_POINT(getPointByRescodeJson.getString("REMAIN_POINT"));
						getPointByRescodeList.add(getPointByRescode);
					}
				}
				// Also sets the title to the shop name from the intent, so the title only appears
				// once a points reply has been parsed.
				setInitViewPoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }
		}
	}
	// 设置为默认状态下的颜色
	public void setDefalutColor() {
		// Public because it is called from the inner MyOnClick class on every tab change.
		newestText.setTextColor(getResources().getColor(R.color.black));
		confirmedText.setTextColor(getResources().getColor(R.color.black));
		shippedText.setTextColor(getResources().getColor(R.color.black));
	}
	
	/* 
     * 获取子Activity通过setResult() 方法回传过来的数据，以及请求码
     */ 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are read; a cancelled detail screen leaves isClick as it was, so
		// onResume does not reload.
		if (resultCode==RESULT_OK) {
			//根据不同的请求码，实现不同的操作功能
			switch (requestCode) {
			//请求码是101,进入新订单页面的回调信息
			case NEWEST:
				//得到回传逻辑
				Bundle newBundle=data.getExtras();
				if(newBundle!=null){
					// A missing isClick key reads as false; when true, the next onResume reloads
					// page 1 of the current tab.
					isClick=newBundle.getBoolean("isClick");
			    }
				break;
			//请求码是102,进入已确认页面的回调信息
			case CONFIRMED:
				//得到回传逻辑
				Bundle confirmBundle=data.getExtras();
				if(confirmBundle!=null){
					isClick=confirmBundle.getBoolean("isClick");
			    }
				break;
			//请求码是103,进入已送出页面的回调信息
			case SHIPPED:
				//得到回传逻辑
				Bundle sendBundle=data.getExtras();
				if(sendBundle!=null){
					isClick=sendBundle.getBoolean("isClick");
			    }
				break;
			}
		}
	}
	
	// 当返回键被点击的时候，获取被点击的时间差，如果小于一定时间则退出程序，大于一定时间提示：再按一次退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the hint; a second press
			// within 2000 ms exits, e.g. presses at 10000 and 11500 ms are 1500 apart.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();	
			} else {
				// Besides finishing, clears the saved "Search" preferences and asks
				// DemoApplication to close every activity it has registered, as this one did in
				// onCreate.
				finish();
				//清除本地保存的搜索记录
				getSharedPreferences("Search",MODE_PRIVATE).edit().clear().commit();
				//移除所有的Activity
				DemoApplication.getInstance().exit();
			}
			// Returning true consumes the back key in both branches, so the default back handling
			// never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
