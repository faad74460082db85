/*
 * Shows the reviews for one shop, named by the RES_CODE extra, in a pull-to-refresh list that
 * loads them a page at a time. Pulling from the top reloads page 1, and pulling from the bottom
 * asks for the next page while hasNext allows it. Each request posts res_code and pageindex
 * through XMLPost. postCallback unwraps the XML reply into a JSON string, reads the page total
 * from "AAA" and the rows from "Table1", and adds those rows to the list that backs the adapter.
 * onResume reloads page 1 whenever the user comes back, but skips the first resume because
 * onCreate has already fetched.
 */
package com.valvadex.lexiang.send;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.CommentDetailAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.demo.RefreshListItem;
import com.valvadex.lexiang.objects.GetReviewByRescode;
import com.valvadex.lexiang.objects.PageIndex;
import com.valvadex.lexiang.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDetailActivity extends Activity implements InterfaceXMLPost,View.OnClickListener,RefreshListItem {

	/**
	 * The adapter holds this same list, and postCallback changes it in place before calling
	 * notifyDataSetChanged, so the field must never be given a new list.
	 */
	private List<GetReviewByRescode>getReviewByRescodelist=new ArrayList<GetReviewByRescode>();
	private ProgressDialog pDialog;//弹出等待框
	private PullToRefreshListView swipeListView;//下拉刷新
	private ImageView show_menu;//返回按钮
	private CommentDetailAdapter commentAdapter;//评论的适配器
	private boolean hasShowDialog=true;
	private String shopID;//店的id
	private String shopName;
	/**
	 * Set to false once the page just loaded equals PAGE_ALL; a pull from the top or a resume sets
	 * it back to true.
	 */
	private boolean hasNext=true;
	/**
	 * Starts at 1. It is raised before a bottom-pull fetch and lowered again when that fetch
	 * fails, so the next pull asks for the same page.
	 */
	private int page=1;//当前下拉页数
	private boolean isFirstCreate;
	private TextView add_menu_comment;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.comment_detail);
		Intent intent=this.getIntent();
		Bundle bundle=intent.getExtras();
		shopID=bundle.getString("RES_CODE");
		shopName=bundle.getString("RES_NAME");
		isFirstCreate=true;
		add_menu_comment = (TextView) findViewById(R.id.add_menu_comment);
		add_menu_comment.setOnClickListener(this);
		// init must run before the first fetch, because the offline branch of
		// getReviewByRescodelist calls swipeListView.onRefreshComplete.
		init();
		getReviewByRescodelist();//取评论的信息
	}

	private void init() {
		swipeListView = (PullToRefreshListView) findViewById(R.id.comment_detail_list);
		show_menu=(ImageView) findViewById(R.id.show_menu);
		show_menu.setOnClickListener(this);
		commentAdapter=new CommentDetailAdapter(this, getReviewByRescodelist);
		swipeListView.setAdapter(commentAdapter);
		// BOTH turns on the header and the footer. The proxy calls below set their labels apart:
		// (true, false) is the header and (false, true) is the footer.
		swipeListView.setMode(PullToRefreshBase.Mode.BOTH);
		swipeListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_label));  
        swipeListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));  
        swipeListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_label)); 
        swipeListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_footer_pull_label));  
        swipeListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_footer_refreshing_label));  
        swipeListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_footer_label));
		swipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// The thread waits 500 ms, then moves back to the UI thread, because the fetch
				// shows a dialog and touches views.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(500);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Example: at page 3, a pull from the start sets page to 1 and
									// hasNext to true; a pull from the end with hasNext true sets
									// page to 4.
									if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
										hasShowDialog=false;
										page=1;
										hasNext=true;
										getReviewByRescodelist();
									}else{
										if (hasNext==true) {
											page+=1;
											getReviewByRescodelist();
										}else{
											Toast.makeText(CommentDetailActivity.this,
													"没有更多数据", Toast.LENGTH_SHORT).show();
											// This branch sends no request, so the refresh
											// indicator has to be closed here.
											swipeListView.onRefreshComplete();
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
	}

	@Override
	public void callRefreshItem(int position) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_menu:
			finish();
			break;
		case R.id.add_menu_comment:
			// A blank Constants.user_P_CODE counts as logged out, so the user is sent to
			// LoginActivity with a flag extra rather than to AddCommentActivity.
			if (IsNullUtils.isNull(Constants.user_P_CODE)) {
				Toast.makeText(CommentDetailActivity.this, "您尚未登录，请登录", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(CommentDetailActivity.this,LoginActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("flag", "ShopDetailActivity");
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Intent intent=new Intent(CommentDetailActivity.this,AddCommentActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("RES_CODE", shopID);
				bundle.putString("RES_NAME", shopName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes, such as coming back from AddCommentActivity, reload page 1 so that a new
		// review shows up.
		if (isFirstCreate==false) {
			page=1;
			hasNext=true;
			getReviewByRescodelist();
		}else{
			isFirstCreate=false;
		}
	}
	private void getReviewByRescodelist() {
    	// When offline, nothing is sent and no dialog is shown; the user gets a toast and the
    	// refresh indicator is closed.
    	if (!NetworkTools.isNetworkAvailable(CommentDetailActivity.this)){
    		Toast.makeText(CommentDetailActivity.this, "没有连接到网络，请重新尝试连接网络",
    				Toast.LENGTH_LONG).show();
    		swipeListView.onRefreshComplete();
    		// Example: a failed pull for page 4 puts page back to 3.
    		if (page > 1) {// 这一页没有取到，下次上拉再取
    			page -= 1;
    		}
    	}else{
    		Map<String, String> xmlObj = new HashMap<String, String>();
    		xmlObj.put("res_code", shopID);
        	xmlObj.put("pageindex", page+"");
        	
    		// This activity, which implements InterfaceXMLPost through postCallback, is passed in.
    		// The anonymous subclass shows a cancelable progress dialog before the request runs.
    		XMLPost getReviewByRescode = new XMLPost(CommentDetailActivity.this, xmlObj, CommentDetailActivity.this, "GetReviewByRescode") {
    		//form的action,相应的参数根据不同的接口会有不同的改变
    			@Override
    			public void onPreExecute() {
    				//显示加载框
    				pDialog = ProgressDialog.show(CommentDetailActivity.this, "", "正在加载...");
    				pDialog.setCancelable(true);
    			}
    	    };
    	    getReviewByRescode.execute(new String[] { "http://api.example:8001/showresturant.asmx?op=GetReviewByRescode" });
    	}
		
	}
    public void postCallback(int resultCode, String result) {
		// The reply is compared with a fixed failure string. Any other text is walked through
		// Body, then GetReviewByRescodeResponse, then GetReviewByRescodeResult to reach the JSON
		// text.
		pDialog.dismiss();
		if ("请求url失败".equals(result)) {
			Toast.makeText(CommentDetailActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			swipeListView.onRefreshComplete();
			if (page > 1) {// 这一页没有取到，下次上拉再取
				page -= 1;
			}
		}else{
			try {
				Map<String, Object> rootMap = XmlUtils.Dom2Map(result);
				Map<String, Object> bodyMap = (Map<String, Object>) rootMap
						.get("Body");
				Map<String, Object> getReviewByRescodeResponse = (Map<String, Object>) bodyMap
						.get("GetReviewByRescodeResponse");
				String GetReviewByRescodeResult = (String) getReviewByRescodeResponse.get("GetReviewByRescodeResult");
				JSONObject jsonResult=new JSONObject(GetReviewByRescodeResult);
				// "AAA" holds the paging totals. The loop overwrites pageIndex on each pass, so
				// the last entry's ROW_ALL and PAGE_ALL win.
				JSONArray jsonListPage = jsonResult.getJSONArray("AAA");
				if (jsonListPage != null && jsonListPage.length() != 0) {
					PageIndex pageIndex=new PageIndex();
					for (int i = 0; i < jsonListPage.length(); i++) {
						JSONObject pageJson = jsonListPage.optJSONObject(i);
						pageIndex.setROW_ALL(pageJson.getString("ROW_ALL"));
						pageIndex.setPAGE_ALL(pageJson.getString("PAGE_ALL"));
					}
					// Example: with PAGE_ALL "3" and page 3, hasNext becomes false, and the next
					// bottom pull shows a toast instead of fetching.
					if (page==Integer.parseInt(pageIndex.getPAGE_ALL())) {
						hasNext=false;
					}
				}
				JSONArray jsonList = jsonResult.getJSONArray("Table1");
				//判断取到的值
				if (jsonList != null || jsonList.length() != 0) {
					// Page 1 replaces the whole list; any later page is added after the rows
					// already shown.
					if (page==1) {
						getReviewByRescodelist.clear();
					}
					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject getReviewByRescodeJson = jsonList
								.optJSONObject(i);
						GetReviewByRescode getReviewByRescode=new GetReviewByRescode();
						getReviewByRescode.setNick(getReviewByRescodeJson.getString("nick"));//用户昵称
						getReviewByRescode.setREVIEW_INFO(getReviewByRescodeJson.getString("REVIEW_INFO"));//评论内容
						getReviewByRescode.setREVIEW_TIME(getReviewByRescodeJson.getString("REVIEW_TIME"));//评论时间
						getReviewByRescode.setSCORE_TOTAL(getReviewByRescodeJson.getString("SCORE_TOTAL"));//评分
						getReviewByRescodelist.add(getReviewByRescode);
					}
					commentAdapter.notifyDataSetChanged();
					swipeListView.onRefreshComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A missing key, a failed cast, or a PAGE_ALL that is not a number all end up here
				// and show the same network toast.
				Toast.makeText(CommentDetailActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				swipeListView.onRefreshComplete();
			}
		}
	}

}
