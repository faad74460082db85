/*
 * Searches restaurants by name through an XML web-service call and lists their names in a
 * pull-to-refresh list with paging. Without a RES_NAME extra, the first edit to the search box
 * closes the page and reopens it with the typed text. With RES_NAME, it queries at once and again
 * on every edit. GetResturantByCondition builds the request from the filter fields and the current
 * page. postCallback reads the reply's paging data into hasNext and fills two parallel lists, one
 * of names for the adapter and one of restaurants for item clicks. Pulling down resets to page 1,
 * pulling up asks for the next page, and a failed load takes the page back.
 */
package com.valvadex.lexiang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.valvadex.lexiang.adapter.PopSearchAdapter;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.PageIndex;
import com.valvadex.lexiang.objects.Resturant;
import com.valvadex.lexiang.send.ShopDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener,InterfaceXMLPost{

	private TextView search_cancel;
	private EditText search_text;
	private PopSearchAdapter adapter;
	private ProgressDialog pDialog;
	private ImageView clearimg_text;
	private PullToRefreshListView myListView;
	/**
	 * Compared with the resultCode passed to postCallback to pick how the reply is parsed.
	 */
	private static final int GetResturantByConditionCode=0;
	/**
	 * 1-based page sent as "pageindex"; it is raised before a pull-up request and lowered again if
	 * that request fails.
	 */
	private int page=1;
	//定义Web Service方法参数
	String RES_SITUATION="";
	String RES_NAME= "";//名称
	String cityid="";
	String RES_ADDRESS="";
	String ZYLX="";
	String hascheep="";
	String ordertype="";
	String order="";
	private boolean hasShowDialog = true;
	/**
	 * Cleared when the last page arrives and set again only by a pull-down refresh.
	 */
	private boolean hasNext=true;
	/**
	 * Parallel to ResturantName: index i in both is the same restaurant, and both are cleared
	 * together when page 1 loads.
	 */
	private List<Resturant> allResturantlist=new ArrayList<Resturant>();
	private List<String>    ResturantName=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// RES_NAME decides the mode: empty means relaunch on the first edit, non-empty means query
		// directly.
		cityid=getIntent().getExtras().getString("cityid");
		RES_NAME=getIntent().getExtras().getString("RES_NAME");
		if(!IsNullUtils.isNull(RES_NAME)){
		   // setTheme comes before setContentView so that the inflated views use the theme.
		   setTheme(R.style.Theme_White);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题栏
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.menu_search);
		// Must run before any query, because GetResturantByCondition and postCallback use
		// myListView and adapter.
		setListView();
		//获取界面控件
		search_text=(EditText) findViewById(R.id.search_text);
		search_cancel=(TextView) findViewById(R.id.search_cancel);
		clearimg_text=(ImageView) findViewById(R.id.clearimg_text);
		//设置单击事件监听器
		clearimg_text.setOnClickListener(this);
		search_cancel.setOnClickListener(this);
		if(!IsNullUtils.isNull(RES_NAME)){
		   clearimg_text.setVisibility(View.VISIBLE);
		   page=1;
		   // The text is set after this query but before the TextWatcher is added below, so
		   // setText does not start a second query.
		   GetResturantByCondition();
		   //设置编辑框里的内容
		   search_text.setText(RES_NAME);
		   search_text.setSelection(RES_NAME.length());
		}
		//注册编辑框事件监听器
		search_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()>0){
					clearimg_text.setVisibility(View.VISIBLE);
				}else{
					clearimg_text.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if(s.length()>0){
					clearimg_text.setVisibility(View.VISIBLE);
				}else{
					clearimg_text.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//没有关键字时带着输入内容重新打开搜索页
				//已经存在搜索关键字时直接查询
				if(IsNullUtils.isNull(RES_NAME)){
					finish();
				    Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
				    //通过Bundle对象存储需要传递的数据
				    Bundle bundle=new Bundle();
				    bundle.putString("cityid",cityid);
				    bundle.putString("RES_NAME", search_text.getText().toString()); 
				    //把bundle对象assign给Intent
				    intent.putExtras(bundle);
				    startActivity(intent);
				}else{
					// Every edit sends a new page-1 query; emptying the box ends in the branch of
					// GetResturantByCondition that clears the list.
					RES_NAME=search_text.getText().toString();
					page=1;
					GetResturantByCondition();
				}
			}
		});
		search_text.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Enter, once on its key down, hides the keyboard, replaces cityid with a fixed id and
				// queries page 1; returning false lets the text field still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					//隐藏软键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					//进行搜索
					if (search_text.getText() != null) {
						cityid="CIT0000001";
						page=1;
						GetResturantByCondition();
					}
				}
				return false;
			}
		});
	}
	/**
	 * Connects the name list to the adapter, sets the header and footer refresh labels, and wires
	 * refresh and item clicks.
	 */
	private void setListView() {
		adapter=new PopSearchAdapter(SearchActivity.this, ResturantName);
		//获取PullToRefreshListView的引用
		myListView=(PullToRefreshListView) findViewById(R.id.list_sale_search);
		//为PullToRefreshListView设置Adapter
		myListView.setAdapter(adapter);
		//设置上拉刷新和下拉刷新都允许
		myListView.setMode(PullToRefreshBase.Mode.BOTH);
		//设置刷新时显示的文本
		myListView.getLoadingLayoutProxy(true,false)
			.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		myListView.getLoadingLayoutProxy(true,false)
			.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		myListView.getLoadingLayoutProxy(true,false)
			.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		//设置上拉刷新时显示的文本
		myListView.getLoadingLayoutProxy(false,true)
			.setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));
		myListView.getLoadingLayoutProxy(false,true)
			.setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));
		myListView.getLoadingLayoutProxy(false,true)
			.setReleaseLabel(getString(R.string.pull_to_refresh_footer_label));
		//设置PullToRefreshListView的监听器
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				//延迟500毫秒后加载数据
				new Thread(new Runnable() {
					// The delay runs on a worker thread; the rest goes back to the UI thread
					// because it touches views and starts the request.
					public void run() {
						try {
							Thread.sleep(500);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Pull-down reloads from page 1; pull-up loads the next page
									// only while hasNext holds, otherwise it only ends the
									// refresh.
									if(refreshView.getCurrentMode() == Mode.PULL_FROM_START){
										hasShowDialog=false;
										page=1;
										hasNext=true;
										GetResturantByCondition();
									}else if(hasNext){
										page=page+1;
										GetResturantByCondition();
									}else{
										Toast.makeText(SearchActivity.this,"没有更多数据", Toast.LENGTH_SHORT).show();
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
		//单击事件监听器
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchActivity.this, ShopDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("mflag", "SalingFragment");
				// The list's first position is taken by the refresh header, so tapping the first
				// result gives position 1 and list index 0.
				bundle.putString("RES_CODE", allResturantlist.get(position-1).getRES_CODE());
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing here means going back from the detail page skips this search page.
				finish();
			}
		});
	}
	//单击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearimg_text:
			// Clearing the text fires afterTextChanged, so in query mode RES_NAME becomes empty
			// and the list is cleared.
			search_text.setText("");
			break;
		case R.id.search_cancel:
			finish();
			break;
		}
	}
	/**
	 * Sends the search only when the network is up and RES_NAME is non-empty; postCallback handles
	 * the reply.
	 */
	private void GetResturantByCondition(){
		//判断是否有网络，如果没有网络提示打开网络
		if(NetworkTools.isNetworkAvailable(this)==false){
			Toast.makeText(SearchActivity.this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
			// No request follows, so the refresh ends here and a page raised by pulling up is taken back.
			myListView.onRefreshComplete();
			if(page>1) page--;
		}else{
			Map<String, String> xmlObj = new HashMap<String, String>();
			// Added even when the name is empty, though without a name no request is sent.
			if(!IsNullUtils.isNull(RES_SITUATION)){
				xmlObj.put("RES_SITUATION", RES_SITUATION);
			}
			if(!IsNullUtils.isNull(RES_NAME)){
				xmlObj.put("RES_NAME", RES_NAME);
				if(!IsNullUtils.isNull(cityid))
				   xmlObj.put("cityid", cityid);
				if(!IsNullUtils.isNull(RES_ADDRESS))
				   xmlObj.put("RES_ADDRESS", RES_ADDRESS);
				if(!IsNullUtils.isNull(ZYLX))
				   xmlObj.put("ZYLX", ZYLX);
				if(!IsNullUtils.isNull(hascheep))
					xmlObj.put("hascheep", hascheep); 
				if(!IsNullUtils.isNull(ordertype))
				   xmlObj.put("ordertype", ordertype); 
				if(!IsNullUtils.isNull(order))
				   xmlObj.put("order", order);
				xmlObj.put("pageindex", page+"");
				// The activity implements InterfaceXMLPost and is handed to the request, so
				// postCallback receives the reply; the override shows a cancelable progress dialog
				// first.
				XMLPost xmlPost = new XMLPost(SearchActivity.this, xmlObj,SearchActivity.this, "GetResturantByCondition") {
	                @Override
	                public void onPreExecute() {
	                	pDialog = ProgressDialog
	                            .show(SearchActivity.this, "", "正在加载...");
	                	pDialog.setCancelable(true);
	                }
				};
	            xmlPost.execute(new String[] { "http://www.shop-server.example:8001/showresturant.asmx?op=GetResturantByCondition" });	
			}else{
				// With no name only the displayed names are cleared; allResturantlist keeps its
				// entries.
				ResturantName.clear();
				adapter.notifyDataSetChanged();
				myListView.onRefreshComplete();
			}
		}
	}
	@Override
	public void postCallback(int resultCode, String result)
	{
		// The dialog opened in onPreExecute is closed before any parsing, whatever the outcome.
		pDialog.dismiss();
		// This exact string in place of a reply marks a failed request.
		boolean tag = "请求url失败".equals(result);
	    try {
		    if (tag == false) {
			    if (resultCode == GetResturantByConditionCode) {
					// The reply is read through Body, then GetResturantByConditionResponse, then
					// GetResturantByConditionResult, a JSON string holding the "AAA" paging array
					// and the "Table1" rows.
					Map<String, Map> jsonMap = (Map<String, Map>) XmlUtils.Dom2Map(result);
					Map bodyMap = (Map) jsonMap.get("Body");
					Map GetResturantByConditionResponse = (Map) bodyMap
					    .get("GetResturantByConditionResponse");
					String GetResturantByConditionResult = (String) GetResturantByConditionResponse
					    .get("GetResturantByConditionResult");
					//转换成json对象
					JSONObject jsonResult = new JSONObject(
					    GetResturantByConditionResult);
					JSONArray jsonListPage = jsonResult.getJSONArray("AAA");
					if ((jsonListPage != null)&&(jsonListPage.length() != 0)) {
						PageIndex pageIndex=new PageIndex();
						//解析分页信息
					    for (int i = 0; i < jsonListPage.length(); i++) {
						    JSONObject pageJson = jsonListPage.optJSONObject(i);
						    pageIndex.setROW_ALL(pageJson.getString("ROW_ALL"));//总行数
						    pageIndex.setPAGE_ALL(pageJson.getString("PAGE_ALL"));//总页数
					}
					// Paging stops when the current page equals PAGE_ALL, e.g. page 3 with "3". A
					// non-numeric value throws, and the catch below drops the rest of the
					// response and says so.
					if(page==Integer.parseInt(pageIndex.getPAGE_ALL())){
						   hasNext=false;
					   }
					}
					JSONArray jsonList = jsonResult.getJSONArray("Table1");
					if ((jsonList != null)||(jsonList.length() != 0)) {
					   //第一页时清空旧数据
					    if(page==1){
					    	allResturantlist.clear();
					    	ResturantName.clear();
					    }
					    	
					   //解析数组里面的商家信息
					   for (int i = 0; i < jsonList.length(); i++) {
						   JSONObject allResturantJson = jsonList.optJSONObject(i);
						   Resturant allResturant=new Resturant();
						   allResturant.setSTAR(allResturantJson.getString("STAR"));//星级
						   allResturant.setRES_NAME(allResturantJson.getString("RES_NAME"));//商家名称
						   ResturantName.add(allResturantJson.getString("RES_NAME"));//添加到名称列表
						   allResturant.setRES_CODE(allResturantJson.getString("RES_CODE"));//商家编号
						   allResturant.setBUY_COUNT_MONTH(allResturantJson.getString("BUY_COUNT_MONTH"));//月售
						   allResturant.setRES_FAR(allResturantJson.getString("RES_FAR"));//距离
						   allResturant.setPHONE_PATH(allResturantJson.getString("PHONE_PATH"));
						   allResturant.setIS_INVOICE(allResturantJson.getString("IS_INVOICE"));//是否开发票
						   allResturant.setRES_MONEY(allResturantJson.getString("RES_MONEY"));//起步价
						   allResturant.setHui(allResturantJson.getString("hui"));//满
						   allResturant.setJian(allResturantJson.getString("jian"));//减
						   allResturantlist.add(allResturant);
					     }
					    }
					   // Shows a layout held in a static field of MainActivity before the list is
					   // redrawn.
					   MainActivity.linearLayout.setVisibility(View.VISIBLE);
					   adapter.notifyDataSetChanged();
					   myListView.onRefreshComplete();
					}
				}else{
					Toast.makeText(SearchActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
					myListView.onRefreshComplete();
					if(page>1) page--;
				}
			}catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SearchActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
					myListView.onRefreshComplete();
					if(page>1) page--;
				}
	    }
}
