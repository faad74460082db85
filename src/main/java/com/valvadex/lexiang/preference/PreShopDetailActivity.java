/*
 * Shows one restaurant's detail page and lets the user save it as a favourite or share its
 * promotion. onCreate reads the restaurant code from the launch extras, binds the views and posts
 * a detail request through XMLPost. postCallback tells replies apart by the result code each
 * request sets: it parses the XML reply, decodes the JSON inside it into a restaurant record and a
 * promotion record, and setInitView fills the views from them. onResume reloads the login state
 * from preferences and fetches the details again on every resume after the first, so a login made
 * on another screen shows here. All requests share the single pDialog field, which each request
 * shows in onPreExecute and postCallback dismisses.
 */
package com.valvadex.lexiang.preference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.activity.MapAddressActivity;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.AddResturantfavorite;
import com.valvadex.lexiang.objects.Delfavorite;
import com.valvadex.lexiang.objects.GetResinfoByRescode;
import com.valvadex.lexiang.objects.GetResinfoByRescodeAD;
import com.valvadex.lexiang.send.AdsWebActivity;
import com.valvadex.lexiang.send.CommentDetailActivity;
import com.valvadex.lexiang.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreShopDetailActivity extends Activity implements View.OnClickListener, InterfaceXMLPost{
	
	private RelativeLayout backImageView,shop_tell,shop_comment,shop_addr;
											
	private ImageView shop_logo,share,collect;
	
	private TextView shop_name,shop_time,pingjia,shop_addr_ress,title_addr, since_send,user_points,
											user_far,shop_style,shop_notice_string,shop_notice_text,delivery,shop_hui;
	private RatingBar shop_star;
	private FinalBitmap fb;
	private String shopID,mflag;
	private ProgressDialog pDialog;
	/**
	 * Set in onCreate to the newest instance; being static, it keeps pointing at that instance
	 * until another one is created.
	 */
	public static Activity PreShopDetailActivity_2;
	/**
	 * Null until the first detail reply is parsed; the collect handler checks for this before
	 * using it.
	 */
	private GetResinfoByRescode getResinfoByRescode;
	/**
	 * Created eagerly so that setInitView and the share and promotion handlers can read it before
	 * any reply. Each detail reply overwrites its fields in place rather than replacing the
	 * object.
	 */
	private GetResinfoByRescodeAD getResinfoByRescodeAD = new GetResinfoByRescodeAD();
	/**
	 * Tags set on each XMLPost; postCallback compares the returned code against these to choose
	 * the parser, so the three values must stay distinct.
	 */
	private int YXGetResinfoByRescode = 1,addResturantfavorites=2,delfavoriteCode=3;
	private List<GetResinfoByRescode> GetResinfoByRescodeList;
	private List<GetResinfoByRescodeAD> GetResinfoByRescodeADList;
	private List<AddResturantfavorite> addResturantfavoritesList;
	private List<Delfavorite> delfavoriteList;
	/**
	 * True only between onCreate and the first onResume, so the fetch started in onCreate is not
	 * repeated by that onResume.
	 */
	private boolean isFirstCreate;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.pre_shop_detail);  
		fb = FinalBitmap.create(PreShopDetailActivity.this);
		PreShopDetailActivity_2 = this;
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The extras are required: a missing bundle or missing mflag throws here.
		mflag = bundle.getString("mflag");
		// All three known callers pass the code under RES_CODE; any other mflag leaves shopID
		// null, and null is then sent as res_code.
		if (mflag.equals("PreSalingFragment")) {
			shopID = bundle.getString("RES_CODE");
		}else if (mflag.equals("PreEatingFragment")) {
			shopID = bundle.getString("RES_CODE");
		}else if (mflag.equals("PreFarFragment")) {
			shopID = bundle.getString("RES_CODE");
		}
		isFirstCreate = true;
		initView();
		// share and collect must be bound before the fetch starts, because setInitView reads both
		// once the reply arrives.
		share = (ImageView) findViewById(R.id.share);
		collect = (ImageView) findViewById(R.id.collect);
		collect.setOnClickListener(this);
		share.setOnClickListener(this);
		YXGetResinfoByRescode();
	}

	private void initView() {
		shop_tell = (RelativeLayout) findViewById(R.id.shop_tell);
		backImageView= (RelativeLayout) findViewById(R.id.show_menu);
		shop_logo = (ImageView) findViewById(R.id.shop_logo);
		shop_name = (TextView) findViewById(R.id.shop_name);				//名称
		shop_time = (TextView) findViewById(R.id.shop_time);				//营业时间
		pingjia = (TextView) findViewById(R.id.pingjia);						//评价次数
		shop_addr_ress = (TextView) findViewById(R.id.shop_addr_ress);	//餐厅地址
		shop_notice_string = (TextView) findViewById(R.id.shop_notice_string);	//商家介绍
		shop_comment = (RelativeLayout) findViewById(R.id.shop_comment);		//查看所有评论 
		shop_notice_text = (TextView) findViewById(R.id.shop_notice_text);		//商家公告内容
		title_addr = (TextView) findViewById(R.id.title_addr);
		shop_addr = (RelativeLayout) findViewById(R.id.shop_addr);
		shop_hui = (TextView) findViewById(R.id.shop_hui);
		shop_addr.setOnClickListener(this);
		shop_comment.setOnClickListener(this);
		shop_star = (RatingBar) findViewById(R.id.shop_star);					//评价星级
		shop_tell.setOnClickListener(this);
		backImageView.setOnClickListener(this);
	}

	/**
	 * Runs only after a detail reply has been parsed, because it reads the record without a null
	 * check. STAR must parse as a float and favcount as an int; if either does not, the exception
	 * reaches postCallback's catch and the views after that point stay unfilled.
	 */
	private void setInitView(){
		
		// With no promotion code the share icon is hidden. Nothing here makes it visible again, so
		// it stays hidden for the life of this instance.
		if (IsNullUtils.isNull(getResinfoByRescodeAD.getAD_CODE())) {
			share.setVisibility(View.INVISIBLE);
		}
		
		// The relative image path is joined to the server root; an empty path falls back to the
		// default drawable.
		if (IsNullUtils.isNull(getResinfoByRescode.getPHONE_PATH())) {
			shop_logo.setBackgroundResource(R.drawable.moren);
		}else {
			fb.display(shop_logo, "http://www.shop-portal.example:8001/"+getResinfoByRescode.getPHONE_PATH());
		}
		
		title_addr.setText(getResinfoByRescode.getRES_NAME().toString());
		shop_name.setText(getResinfoByRescode.getRES_NAME().toString());
		shop_star.setRating((float) Float.valueOf(getResinfoByRescode.getSTAR()));
		shop_time.setText("营业时间："+getResinfoByRescode.getYY_DATE().toString());
		shop_addr_ress.setText(getResinfoByRescode.getRES_ADDRESS().toString());
		pingjia.setText("评价（"+getResinfoByRescode.getReviewCount().toString()+"条)");
		if (IsNullUtils.isNull(getResinfoByRescode.getINTRO().toString())) {
			shop_notice_string.setText("暂无");
		}else {
			shop_notice_string.setText(getResinfoByRescode.getINTRO().toString());
		}
		
		if (IsNullUtils.isNull(getResinfoByRescode.getNOTICE().toString())) {
			shop_notice_text.setText("暂无");
		}else {
			shop_notice_text.setText(getResinfoByRescode.getNOTICE().toString());
		}
		// A logged-out user always sees the plain icon. For a logged-in user, favcount decides:
		// "2" gives the filled icon and "0" gives the plain one.
		if (IsNullUtils.isNull(Constants.user_P_CODE)) {
			collect.setBackgroundResource(R.drawable.shoucang);
		}else {
			if (Integer.parseInt(getResinfoByRescode.getFavcount().toString())>0) {
				collect.setBackgroundResource(R.drawable.shoucang2);
			}else {
				collect.setBackgroundResource(R.drawable.shoucang);
			}
		}
		// The promotion row falls back to a placeholder text when the reply has no promotion
		// title.
		if (IsNullUtils.isNull(getResinfoByRescodeAD.getAD_TITLE())) {
			shop_hui.setText("暂无优惠");
		}else {
			shop_hui.setText(getResinfoByRescodeAD.getAD_TITLE());
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.show_menu:
			//setResult()，在finish()之前调用
			setResult(RESULT_OK, this.getIntent());
			this.finish();
			break;
		//收藏
		case R.id.collect:
			// If the user is not logged in, this opens the login screen with a flag naming this
			// screen. The refetch in onResume later picks up the new P_CODE.
			if (IsNullUtils.isNull(Constants.user_P_CODE)) {
				Toast.makeText(this,"您尚未登录，请登录",Toast.LENGTH_SHORT).show();
				Intent tologinIntent = new Intent(this,LoginActivity.class);
				Bundle tologinBundle = new Bundle();
				tologinBundle.putString("flag", "PreShopDetailActivity");
				tologinIntent.putExtras(tologinBundle);
				startActivity(tologinIntent);
			}else if (getResinfoByRescode != null) {
				// Nothing happens before the detail reply has come.
				//收藏
				if (Integer.parseInt(getResinfoByRescode.getFavcount().toString())>0) {
					Toast.makeText(this, "您已经添加收藏", Toast.LENGTH_SHORT).show();
				}else {
					// A positive favcount blocks a second add; otherwise the add request is
					// posted.
					getAddResturantfavorite();
				}
			}
			break;
		case R.id.share:
			// The share link is built from AD_CODE. For example, AD_CODE "A1" gives
			// UpLoadFolder/A1.html under the server root. It is sent as both the title link and
			// the body link.
			if (!IsNullUtils.isNull(getResinfoByRescodeAD.getAD_CODE())) {
				String url = "http://www.shop-portal.example:8001/UpLoadFolder/"+getResinfoByRescodeAD.getAD_CODE()+".html";
				OnekeyShare oks = new OnekeyShare();
				oks.setNotification(R.drawable.logo,"乐享派送");
				oks.setTitle("【"+getResinfoByRescode.getRES_NAME().toString()+"】乐惠太仓合作商家");
				oks.setTitleUrl(url);
				oks.setUrl(url);
				oks.setImagePath(Constants.TEST_IMAGE);
				oks.setText("【"+getResinfoByRescode.getRES_NAME().toString()+"】乐惠太仓合作商家"+url);
				oks.show(this);
			}
			break;
		//所有评论
		case R.id.shop_comment:
			Intent comInt = new Intent(PreShopDetailActivity.this,CommentDetailActivity.class);
			Bundle comBun = new Bundle();
			// The comment list screen receives only the restaurant code.
			comBun.putString("RES_CODE", shopID);
			comInt.putExtras(comBun);
			startActivity(comInt);
			break;
		case R.id.shop_tell:
			// This row opens the promotion's web page, the relative url joined to the server root.
			// With no url the tap does nothing.
			if (!IsNullUtils.isNull(getResinfoByRescodeAD.getUrl())) {
				Intent adsIntent = new Intent(this,AdsWebActivity.class);
				adsIntent.putExtra("adsURL", "http://www.shop-portal.example:8001/"+getResinfoByRescodeAD.getUrl());
				startActivity(adsIntent);
			}
			break;
		case R.id.shop_addr:
			// The address comes from the text currently shown and is passed to the map screen
			// together with RES_SITUATION.
			if (!IsNullUtils.isNull(shop_addr_ress.getText().toString())) {
				Intent intent = new Intent(this, MapAddressActivity.class);
				intent.putExtra("address", shop_addr_ress.getText().toString());
				intent.putExtra("station", getResinfoByRescode.getRES_SITUATION());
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
		// ShareSDK is initialised on every resume and stopped once, in onDestroy.
		ShareSDK.initSDK(this);
		SharedPreferences preferences = getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		// Refreshes the static login fields from preferences, defaulting to empty strings when
		// nothing has been saved.
		Constants.user_P_CODE = preferences.getString("P_CODE", "");
		Constants.user_Nick = preferences.getString("nick", "");
		// After the first resume, each return to this screen refetches the details, so the
		// favourite state and the login-dependent fields stay current.
		if (!isFirstCreate) {
			YXGetResinfoByRescode();
		}else {
			isFirstCreate = false;
		}
	}
	//加载商家详情
	private void YXGetResinfoByRescode() {
		// Without a network only a toast is shown; no dialog appears and no callback follows.
		if (!NetworkTools.isNetworkAvailable(this)){
			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
		}else{
			Map<String,String> xmlObj = new HashMap<String, String>();
			// Only p_code and res_code carry values; the remaining keys are sent as empty strings.
			xmlObj.put("p_code", Constants.user_P_CODE);
			xmlObj.put("res_code", shopID);
			xmlObj.put("RES_SITUATION", "");
			xmlObj.put("cityid", "");
			xmlObj.put("RES_NAME", "");
			xmlObj.put("RES_ADDRESS", "");
			xmlObj.put("ZYLX", "");
			xmlObj.put("hascheep", "");
			xmlObj.put("ordertype", "");
			xmlObj.put("order", "");
			xmlObj.put("pageindex", "");
			// The anonymous subclass overrides only onPreExecute, storing a cancelable dialog in
			// pDialog for postCallback to dismiss.
			XMLPost xmlPost=new XMLPost(PreShopDetailActivity.this,xmlObj,PreShopDetailActivity.this,"YXGetResinfoByRescode") {//网络访问任务
				@Override
				public void onPreExecute() {//显示加载对话框
					pDialog = ProgressDialog.show(PreShopDetailActivity.this, "", "正在加载...");
					pDialog.setCancelable(true);
				}
			};
			// This tag routes the reply to the detail branch of postCallback.
			xmlPost.setResultCode(YXGetResinfoByRescode);
			xmlPost.execute("http://www.shop-portal.example:8001/showresturant.asmx?op=YXGetResinfoByRescode");
		}
	}
	private void getAddResturantfavorite() {
		if (!NetworkTools.isNetworkAvailable(this)){
			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
		}else{
			Map<String,String> xmlObj = new HashMap<String, String>();
			xmlObj.put("phoneNum", "");
			xmlObj.put("p_code", Constants.user_P_CODE);
			// Reads the parsed record, so this method must only be called after the detail reply
			// has arrived, as the collect handler ensures.
			xmlObj.put("res_code", getResinfoByRescode.getRES_CODE());
			XMLPost xmlPost=new XMLPost(PreShopDetailActivity.this,xmlObj,PreShopDetailActivity.this,"AddResturantfavorite") {//网络访问任务
				@Override
				public void onPreExecute() {//显示加载对话框
					pDialog = ProgressDialog.show(PreShopDetailActivity.this, "", "正在加载...");
					pDialog.setCancelable(true);
				}
			};
			// This tag routes the reply to the add-favourite branch of postCallback.
			xmlPost.setResultCode(addResturantfavorites);
			xmlPost.execute("http://www.shop-portal.example:8001/showresturant.asmx?op=AddResturantfavorite");
		}
	}
	//取消收藏
	private void delfavorite(){
		if (!NetworkTools.isNetworkAvailable(this)){
			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
		}else{
			Map<String,String> xmlObj = new HashMap<String, String>();
			xmlObj.put("FAVORITE_CODE", "per000001");
			XMLPost xmlPost=new XMLPost(PreShopDetailActivity.this,xmlObj,PreShopDetailActivity.this,"delfavorite") {//网络访问任务
				@Override
				public void onPreExecute() {//显示加载对话框
					pDialog = ProgressDialog.show(PreShopDetailActivity.this, "", "正在加载...");
					pDialog.setCancelable(true);
				}
			};
			// This tag routes the reply to the removal branch, which restores the plain icon when
			// the result is "0".
			xmlPost.setResultCode(delfavoriteCode);
			xmlPost.execute("http://www.shop-portal.example:8001/showresturant.asmx?op=delfavorite");
		}
	}
	@Override
	public void postCallback(int resultCode, String result) {
		// Dismissed first, whatever the outcome. pDialog has been set by the onPreExecute of the
		// request that produced this reply.
		pDialog.dismiss();
		// XMLPost returns a fixed failure text when the request fails; any other string is treated
		// as the XML reply.
		if (!"请求url失败".equals(result)) {
			if (resultCode == addResturantfavorites) {
				addResturantfavoritesList = new ArrayList<AddResturantfavorite>();
				try {
					// Dom2Map turns the XML into nested maps, walked as Body, then the operation's
					// Response element, then its Result text. A missing key or a bad cast is
					// caught below and only logged, leaving the screen unchanged.
					Map<String, Object> Body = (Map<String, Object>)XmlUtils.Dom2Map(result).get("Body");
					Map<String, Object> AddResturantfavoriteResponse = (Map<String, Object>)Body.get("AddResturantfavoriteResponse");
					String AddResturantfavoriteResult = (String)AddResturantfavoriteResponse.get("AddResturantfavoriteResult");
					
					// "0" means added and is the only outcome that changes the icon. "1" reports
					// failure, "-1" reports that the restaurant is already saved, and any other
					// value gives no feedback.
					if (AddResturantfavoriteResult.equals("0")) {
						Toast.makeText(this, "添加收藏成功", Toast.LENGTH_SHORT).show();
						collect.setBackgroundResource(R.drawable.shoucang2);
					}else if (AddResturantfavoriteResult.equals("1")) {
						Toast.makeText(this, "添加收藏失败", Toast.LENGTH_SHORT).show();
					}else if (AddResturantfavoriteResult.equals("-1")) {
						Toast.makeText(this, "已添加收藏", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (resultCode == delfavoriteCode) {
				delfavoriteList = new ArrayList<Delfavorite>();
				try {
					Map<String, Object> Body = (Map<String, Object>)XmlUtils.Dom2Map(result).get("Body");
					Map<String, Object> delfavoriteResponse = (Map<String, Object>)Body.get("delfavoriteResponse");
					String delfavoriteResult = (String)delfavoriteResponse.get("delfavoriteResult");
					// Any value other than "0" counts as failure, and the icon is left as it was.
					if (delfavoriteResult.equals("0")) {
						Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						collect.setBackgroundResource(R.drawable.shoucang);
					}else {
						Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else if (resultCode == YXGetResinfoByRescode) {
				GetResinfoByRescodeList = new ArrayList<GetResinfoByRescode>();
				GetResinfoByRescodeADList = new ArrayList<GetResinfoByRescodeAD>();
				try {
					Map<String, Object> Body = (Map<String, Object>)XmlUtils.Dom2Map(result).get("Body");
					Map<String, Object> YXGetResinfoByRescodeResponse = (Map<String, Object>)Body.get("YXGetResinfoByRescodeResponse");
					// The Result text is JSON holding two arrays: AAA for the restaurant rows and
					// Table1 for the promotion rows. getJSONArray throws if either key is missing,
					// which skips setInitView.
					String YXGetResinfoByRescodeResult = (String)YXGetResinfoByRescodeResponse.get("YXGetResinfoByRescodeResult");
					JSONObject jsonResult = new JSONObject(YXGetResinfoByRescodeResult);
					JSONArray jsonList = jsonResult.getJSONArray("AAA");
						JSONObject getResinfoByRescodeJson;
						if (jsonList != null || jsonList.length() != 0) {
						// Each row creates a new record and assigns it to getResinfoByRescode, so
						// with several rows the last one is displayed, while the list keeps all of
						// them.
						for (int i = 0; i < jsonList.length(); i++) {
							getResinfoByRescodeJson = jsonList.optJSONObject(i);
							getResinfoByRescode = new GetResinfoByRescode();
							getResinfoByRescode.setRES_CODE(getResinfoByRescodeJson.getString("RES_CODE"));
							getResinfoByRescode.setRES_NAME(getResinfoByRescodeJson.getString("RES_NAME"));
							getResinfoByRescode.setSTAR(getResinfoByRescodeJson.getString("STAR"));
							getResinfoByRescode.setPHONE_PATH(getResinfoByRescodeJson.getString("PHONE_PATH"));
							getResinfoByRescode.setYY_DATE(getResinfoByRescodeJson.getString("YY_DATE"));
							getResinfoByRescode.setRES_ADDRESS(getResinfoByRescodeJson.getString("RES_ADDRESS"));
							getResinfoByRescode.setRES_TEL(getResinfoByRescodeJson.getString("RES_TEL"));
							getResinfoByRescode.setINTRO(getResinfoByRescodeJson.getString("INTRO"));
							getResinfoByRescode.setRES_SITUATION(getResinfoByRescodeJson.getString("RES_SITUATION"));
							getResinfoByRescode.setNOTICE(getResinfoByRescodeJson.getString("NOTICE"));
							getResinfoByRescode.setReviewCount(getResinfoByRescodeJson.getString("reviewCount"));
							getResinfoByRescode.setFavcount(getResinfoByRescodeJson.getString("favcount"));
							GetResinfoByRescodeList.add(getResinfoByRescode);
						}
						}
					JSONArray jsonList1 = jsonResult.getJSONArray("Table1");
					JSONObject getResinfoByRescodeADJson;
					if (jsonList1 != null || jsonList1.length() != 0) {
					// Every promotion row writes into the same object, so the list holds repeated
					// references to it carrying the last row's values. An empty Table1 keeps the
					// values from the previous reply.
					for (int i = 0; i < jsonList1.length(); i++) {
						getResinfoByRescodeADJson = jsonList1.optJSONObject(i);
						getResinfoByRescodeAD.setAD_CODE(getResinfoByRescodeADJson.getString("AD_CODE"));
						getResinfoByRescodeAD.setAD_TITLE(getResinfoByRescodeADJson.getString("AD_TITLE"));
						getResinfoByRescodeAD.setUrl(getResinfoByRescodeADJson.getString("url"));
						GetResinfoByRescodeADList.add(getResinfoByRescodeAD);
					}
					}
					// Runs only after both arrays have been parsed without error.
					setInitView();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			// Shown when XMLPost reported a failed request; nothing on the screen is changed.
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		// Stopped before the superclass call, matching the initialisation done in onResume.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	/**
	 * Call finish when click the Return key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key returns RESULT_OK with the launching intent, the same as the back
			// button in the title bar.
			//setResult()，在finish()之前调用
			setResult(RESULT_OK, this.getIntent());
			this.finish();
		}
		// The event still goes to the superclass after finish, so the return value is the default
		// handler's.
		return super.onKeyDown(keyCode, event);
	}
}
