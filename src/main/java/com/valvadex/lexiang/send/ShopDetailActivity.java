/*
 * Shows the details of one shop, chosen by the RES_CODE passed in the launching intent, and lets
 * the user favorite it, share its ad page, or open its comments, ad, map or menu. onCreate binds
 * the views and starts an asynchronous XMLPost request. The reply arrives in postCallback, which
 * unwraps the XML body into nested maps, parses the JSON string inside, and fills two reused model
 * objects (shop info and ad); setInitView then copies them into the views. onResume reloads the
 * login state from preferences and fetches again on every resume after the first, so returning
 * from login refreshes the favorite state. State is shared with other screens through static
 * Constants fields (user code, invoice flag, ad code, share image path) and through a static
 * reference to this activity.
 */
package com.valvadex.lexiang.send;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.valvadex.lexiang.user.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDetailActivity extends Activity implements View.OnClickListener, InterfaceXMLPost{
	/**
	 * Set to the most recently created instance in onCreate; the shown code never clears it.
	 */
	public static Activity ShopDetailActivity_2=null;
	/**
	 * Assigned only when mflag is one of the three handled values; otherwise it stays null and
	 * requests send a null res_code.
	 */
	private String shopID;
	private RelativeLayout backImageView;
	private ImageView shop_logo;
	private TextView shop_name,shop_style,user_far,since_send,user_points,delivery,shop_time;
	private TextView pingjia,shop_addr_ress,shop_notice_text,shop_notice_string,shop_hui,piao_text,title_addr;
	private RelativeLayout shop_comment,shop_addr,shop_fu_piao,shop_tell;
	private RatingBar shop_star;
	private FinalBitmap fb;
	private ImageView piao,jiantou,share,collect;
	private Button shop_detail_meal;
	private ProgressDialog pDialog;
	/**
	 * onResume runs right after onCreate, and onCreate has already started a fetch, so this flag
	 * makes onResume skip that first fetch.
	 */
	private boolean isFirstCreate;
	/**
	 * Precondition: the launching intent must carry extras containing mflag, because onCreate
	 * calls equals on the value directly.
	 */
	private String mflag;
	
	private static final String FILE_NAME = "pic_glance_back.jpg";//分享图片文件名
	
	/**
	 * One instance is reused for every parsed row and every refetch, so each response overwrites
	 * the previous field values.
	 */
	private GetResinfoByRescode getResinfoByRescode = new GetResinfoByRescode();
	private GetResinfoByRescodeAD getResinfoByRescodeAD = new GetResinfoByRescodeAD();
	
	private List<AddResturantfavorite> addResturantfavoritesList;
	private List<Delfavorite> delfavoriteList;
	/**
	 * Rebuilt on each shop-info response; every element is the same getResinfoByRescode instance.
	 */
	private List<GetResinfoByRescode> GetResinfoByRescodeList;
	private List<GetResinfoByRescodeAD> GetResinfoByRescodeADList;

	/**
	 * These request codes are passed to setResultCode and matched in postCallback, so they must
	 * stay distinct. Used as an expression inside this class, the name GetResinfoByRescode means
	 * this int field, not the model type.
	 */
	private int GetResinfoByRescode = 1;
	private int addResturantfavorites = 2 ;
	private int delfavoriteCode = 3 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the window feature request
		// fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.shop_detail);
		fb = FinalBitmap.create(this); //初始化图片加载
		ShopDetailActivity_2 = this;
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mflag = bundle.getString("mflag");
		
		// All three branches read the same RES_CODE key.
		if(mflag.equals("SalingFragment")){
			shopID = bundle.getString("RES_CODE");
		}else if(mflag.equals("EatingFragment")){
			shopID = bundle.getString("RES_CODE");
		}else if(mflag.equals("FarFragment")){
			shopID = bundle.getString("RES_CODE");
		}	
		
		isFirstCreate = true;
		initView();
		
		// share and collect are bound here rather than in initView; setInitView uses both, which
		// works because the fetch below completes asynchronously, after this line.
		share = (ImageView) findViewById(R.id.share); 
		collect = (ImageView) findViewById(R.id.collect); 
		
		collect.setOnClickListener(this);
		share.setOnClickListener(this);
		 
		
		// Returns at once; the views are filled later, when postCallback receives the reply.
		GetResinfoByRescodeList();   //获取商家信息及广告内容集合
		
	}
	

	/**
	 * Binds the shop views and registers this activity as their click listener; onClick dispatches
	 * on the view ids set here.
	 */
	private void initView() {
		
		shop_tell = (RelativeLayout) findViewById(R.id.shop_tell);  //商家信息广告
		shop_detail_meal = (Button) findViewById(R.id.shop_detail_meal);  //点击进入点餐按钮
		backImageView = (RelativeLayout) findViewById(R.id.show_menu);  //标题栏返回按钮
		shop_logo = (ImageView) findViewById(R.id.shop_logo);     //商家logo
		shop_name = (TextView) findViewById(R.id.shop_name);       //商家名称
		shop_style = (TextView) findViewById(R.id.shop_style);     //经营特色
		user_far = (TextView) findViewById(R.id.user_far);         //用户距离
		since_send= (TextView) findViewById(R.id.since_send);        //起送金额
		user_points = (TextView) findViewById(R.id.user_points);     //用户评分
		delivery = (TextView) findViewById(R.id.delivery);           //配送费用
		shop_time=(TextView) findViewById(R.id.shop_time);           //营业时间
		pingjia = (TextView) findViewById(R.id.pingjia);             //评价数
		shop_addr_ress=(TextView) findViewById(R.id.shop_addr_ress);   //商家地址 
		shop_notice_text=(TextView) findViewById(R.id.shop_notice_text);     //订单须知
		shop_notice_string=(TextView) findViewById(R.id.shop_notice_string);  //商家详情
		shop_comment=(RelativeLayout) findViewById(R.id.shop_comment);         //评论布局
		title_addr =(TextView) findViewById(R.id.title_addr);
		shop_addr=(RelativeLayout) findViewById(R.id.shop_addr);         //地址布局
		piao=(ImageView) findViewById(R.id.piao);                        //小票
		piao_text=(TextView) findViewById(R.id.piao_text);                //无小票
		shop_fu_piao=(RelativeLayout) findViewById(R.id.shop_fu_piao);      //附小票
		shop_hui = (TextView) findViewById(R.id.shop_hui);                   //商家优惠宣传
		jiantou=(ImageView) findViewById(R.id.jiantou);

		
		shop_addr.setOnClickListener(this);
		shop_comment.setOnClickListener(this);
		shop_star=(RatingBar) findViewById(R.id.shop_star); 
		shop_detail_meal.setOnClickListener(this);
		shop_tell.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		
		
	}
	
	/**
	 * Called only from postCallback, inside its try block. An exception here, such as toString on
	 * a getter that returned null, is caught and printed there, and the views after the failing
	 * line stay unset.
	 */
	private void setInitView(){
		
		// Overwrites the global ad code with this shop's value, which may be empty.
		Constants.AD_CODE = getResinfoByRescodeAD.getAD_CODE();
		
		// With no ad code the share button is hidden; nothing in this class makes it visible
		// again.
		if(IsNullUtils.isNull(getResinfoByRescodeAD.getAD_CODE())){
			share.setVisibility(View.INVISIBLE);
		}
		
		// Without a logo path a local placeholder is shown; otherwise FinalBitmap loads the server
		// base address plus the relative path asynchronously.
		if(IsNullUtils.isNull(getResinfoByRescode.getPHONE_PATH())){
			shop_logo.setBackgroundResource(R.drawable.moren);
		}else
		 fb.display(shop_logo,"http://www.shop.example:8001/"+getResinfoByRescode.getPHONE_PATH());
		
		title_addr.setText(getResinfoByRescode.getRES_NAME().toString());
		shop_name.setText(getResinfoByRescode.getRES_NAME().toString());  //设置标题名称
		
		// STAR must parse as a float, otherwise NumberFormatException is thrown. For example,
		// "4.5" gives four and a half stars.
		shop_star.setRating(Float.valueOf(getResinfoByRescode.getSTAR()));
		
		shop_style.setText(getResinfoByRescode.getZylx().toString());
		shop_time.setText("营业时间："+getResinfoByRescode.getYY_DATE().toString());
		user_points.setText(getResinfoByRescode.getSTAR().toString());
		user_far.setText(getResinfoByRescode.getRES_FAR().toString());
		since_send.setText(getResinfoByRescode.getRES_MONEY().toString());
		delivery.setText(getResinfoByRescode.getRES_SENDMONEY().toString());
		shop_addr_ress.setText(getResinfoByRescode.getRES_ADDRESS().toString());
		// For example, reviewCount "12" is shown as 评价(12条).
		pingjia.setText("评价("+getResinfoByRescode.getReviewCount().toString()+"条)");
		
		// When IsNullUtils.isNull reports the notice, the placeholder 暂无 is shown instead; INTRO
		// below works the same way.
		if(IsNullUtils.isNull(getResinfoByRescode.getNOTICE().toString())){
			shop_notice_text.setText("暂无");
		}else
		shop_notice_text.setText(getResinfoByRescode.getNOTICE().toString());
		
		if(IsNullUtils.isNull(getResinfoByRescode.getINTRO().toString())){
			shop_notice_string.setText("暂无");
		}else
		shop_notice_string.setText(getResinfoByRescode.getINTRO().toString());
		
		
		// With no ad title, a placeholder slogan is shown and the arrow that suggests a clickable
		// ad is hidden.
		if(IsNullUtils.isNull(getResinfoByRescodeAD.getAD_TITLE())){
			shop_hui.setText("暂无优惠");
			jiantou.setVisibility(View.INVISIBLE);
		}else
		shop_hui.setText(getResinfoByRescodeAD.getAD_TITLE().toString());
		
		// "0" shows the no-receipt text and "1" shows the receipt row. Any other value changes
		// nothing, leaving the layout's default visibility.
		if(getResinfoByRescode.getIS_INVOICE().equals("0")){
			piao_text.setVisibility(View.VISIBLE);
			piao.setVisibility(View.GONE);
			
		}else if(getResinfoByRescode.getIS_INVOICE().equals("1")){
			shop_fu_piao.setVisibility(View.VISIBLE);
			piao_text.setVisibility(View.GONE);
			
		}
		
		// A logged-out user always sees the unfilled icon. Otherwise favcount must be integer
		// text: "2" selects the filled icon and "0" the unfilled one.
		if(IsNullUtils.isNull(Constants.user_P_CODE)){
			collect.setBackgroundResource(R.drawable.shoucang);
		}
		else if(Integer.parseInt(getResinfoByRescode.getFavcount().toString())>0){
			collect.setBackgroundResource(R.drawable.shoucang2);
		}else {
			collect.setBackgroundResource(R.drawable.shoucang);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the menu selection and resets the cart counters in Constants to "0", then returns
		// RESULT_OK with the original intent before closing.
		case R.id.show_menu:
			ShopMenuActivity.clickPoistion = null;
			Constants.settlement_num_string = "0";
			Constants.settlement_plus_string = "0";
			setResult(RESULT_OK,getIntent());
			finish();
			break;
		case R.id.collect:
			// Logged-out users go to the login screen, tagged with this activity's flag. On
			// return, onResume reloads P_CODE and fetches again, which refreshes favcount.
			if(IsNullUtils.isNull(Constants.user_P_CODE)){
				Toast.makeText(ShopDetailActivity.this, "您尚未登录，请登录", Toast.LENGTH_SHORT).show();
				Intent intent2 =new Intent(ShopDetailActivity.this,LoginActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("flag", "ShopDetailActivity");
				intent2.putExtras(bundle2);
				startActivity(intent2);
			}else if(getResinfoByRescode.getFavcount() == null){
				// 商家详情还没有取到，不做处理
			}else if(Integer.parseInt(getResinfoByRescode.getFavcount().toString())>0){
				Toast.makeText(ShopDetailActivity.this, "您已经添加收藏", Toast.LENGTH_SHORT).show();
			}else{
				// Reached only when the user is logged in and favcount parses to 0 or less; the
				// reply is handled in postCallback's addResturantfavorites branch.
				getAddResturantfavorite();
			}
			
			break;
		case R.id.share:
			// Sharing does nothing without an ad code; the shared link is built from the ad code
			// as an HTML page under the upload folder.
			if(IsNullUtils.isNull(getResinfoByRescodeAD.getAD_CODE())){
			}else{
			String url = "http://www.shop.example:8001/UpLoadFolder/"+getResinfoByRescodeAD.getAD_CODE()+".html";
			OnekeyShare oks = new OnekeyShare();
			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.logo, "示例派送");
			// title标题
			oks.setTitle("【"+getResinfoByRescode.getRES_NAME().toString()+"】示例平台合作商家");
			// titleUrl是标题的网络链接
			oks.setTitleUrl(url);
			oks.setUrl(url);
			// Uses whatever Constants.TEST_IMAGE holds at this moment; initImagePath sets it, or
			// sets null when it fails.
			oks.setImagePath(Constants.TEST_IMAGE);
			oks.setText("【"+getResinfoByRescode.getRES_NAME().toString()+"】示例平台合作商家"+url);
			//启动分享GUI
			oks.show(this);
			}
			break;
		case R.id.shop_comment:      //评论信息
			// The comments screen receives the shop code and the name from the last parsed
			// response.
			Intent intent1 = new Intent(this,CommentDetailActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("RES_CODE", shopID);
			bundle1.putString("RES_NAME", getResinfoByRescode.getRES_NAME().toString());
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		case R.id.shop_tell:       //商家信息广告点击事件
			// An ad click opens the web page only when the ad has a URL, which is relative and
			// gets the server base prepended.
			if(IsNullUtils.isNull(getResinfoByRescodeAD.getUrl())){
				
			}else{
			Intent intent0 = new Intent(this,AdsWebActivity.class);
			intent0.putExtra("adsURL", "http://www.shop.example:8001/"+getResinfoByRescodeAD.getUrl());
			startActivity(intent0);
			}
			break;	
		case R.id.shop_addr:
			Intent i = new Intent(ShopDetailActivity.this, MapAddressActivity.class);
			// The map receives the address text as currently displayed, plus RES_SITUATION from
			// the parsed data.
			i.putExtra("address", shop_addr_ress.getText().toString());
			i.putExtra("station", getResinfoByRescode.getRES_SITUATION());
			startActivity(i);
			break;
		case R.id.shop_detail_meal:       //进入点菜页面
			// The menu screen receives the shop code, minimum order amount, name and delivery fee,
			// all as strings from the last response.
			Intent intent = new Intent(this, ShopMenuActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("RES_CODE", shopID);
			bundle.putString("RES_MONEY", getResinfoByRescode.getRES_MONEY().toString());
			bundle.putString("RES_NAME", getResinfoByRescode.getRES_NAME().toString());
			bundle.putString("RES_SENDMONEY", getResinfoByRescode.getRES_SENDMONEY().toString());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	
	/**
	 * 获取图片路径 响应各个平台
	 */
	private void initImagePath() {
		try {
			// The image is written into ShareSDK's cache directory only once; later calls find the
			// file already there and just reuse the path.
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			Constants.TEST_IMAGE = cachePath + FILE_NAME;
			File file = new File(Constants.TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				// The bundled share logo is decoded and written as JPEG at quality 100 into the
				// empty file created above.
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.sharelogo);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure, including Errors, clears the path to null instead of leaving a path to
			// a file that may be missing or half written.
			Constants.TEST_IMAGE = null;
		}
	}
	

	@Override
	protected void onResume() {
		
		super.onResume();
		// Initialized on every resume; onDestroy calls stopSDK to match.
		ShareSDK.initSDK(this);
		// An empty default means logged out; later checks with IsNullUtils on user_P_CODE depend
		// on this value.
		SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		Constants.user_P_CODE = preferences.getString("P_CODE", "");
		Constants.user_Nick = preferences.getString("nick", "");
		
		// The first resume after onCreate is skipped because onCreate already fetched; later
		// resumes, such as returning from login, fetch again.
		if(!isFirstCreate)
			GetResinfoByRescodeList();
		else
			isFirstCreate = false;
		
		
		
	}
	
	/**
	 * When offline it shows a toast and returns without a request or progress dialog. Otherwise it
	 * sends the user code (empty when logged out) and the shop code, with the other filter keys
	 * blank.
	 */
	private void GetResinfoByRescodeList() {         //获取商家信息及广告信息
		
		if (!NetworkTools.isNetworkAvailable(ShopDetailActivity.this)) {   //判断网络是否可用
			Toast.makeText(ShopDetailActivity.this, "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();
			return;
		} else {

			Map<String, String> xmlObj = new HashMap<String, String>();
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

			// The anonymous subclass shows a cancelable progress dialog before the request and
			// stores it in pDialog, which postCallback dismisses.
			XMLPost post = new XMLPost(ShopDetailActivity.this, xmlObj,
					ShopDetailActivity.this, "GetResinfoByRescode") {
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(ShopDetailActivity.this, "", "正在加载...");
					pDialog.setCancelable(true);
				}

			};
			// Tags the request so postCallback knows which parser to run.
			post.setResultCode(GetResinfoByRescode);
			post.execute(new String[] { "http://www.shop.example:8001/showresturant.asmx?op=GetResinfoByRescode" });

		}
	}
	
	/**
	 * Adds the favorite using the RES_CODE from the parsed response, not shopID, so it needs a
	 * completed fetch.
	 */
	private void getAddResturantfavorite() {           //添加商家收藏

		if (!NetworkTools.isNetworkAvailable(ShopDetailActivity.this)) {   //判断网络是否可用
			Toast.makeText(ShopDetailActivity.this, "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();
			return;
		} else {

			Map<String, String> xmlObj = new HashMap<String, String>();
			xmlObj.put("phoneNum", "");
			xmlObj.put("p_code", Constants.user_P_CODE);
			xmlObj.put("res_code", getResinfoByRescode.getRES_CODE());

			XMLPost post = new XMLPost(ShopDetailActivity.this, xmlObj,
					ShopDetailActivity.this, "AddResturantfavorite") {
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(ShopDetailActivity.this, "", "正在加载...");
					pDialog.setCancelable(true);
				}

			};
			post.setResultCode(addResturantfavorites);
			post.execute(new String[] { "http://www.shop.example:8001/showresturant.asmx?op=AddResturantfavorite" });

		}
	}
	
	/**
	 * Same flow as the other requests; the reply is handled in postCallback's delfavoriteCode
	 * branch.
	 */
	private void delfavorite() {           //取消商家收藏

		if (!NetworkTools.isNetworkAvailable(ShopDetailActivity.this)) {   //判断网络是否可用
			Toast.makeText(ShopDetailActivity.this, "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();
			return;
		} else {

			Map<String, String> xmlObj = new HashMap<String, String>();
			xmlObj.put("FAVORITE_CODE", "per000001");

			XMLPost post = new XMLPost(ShopDetailActivity.this, xmlObj,
					ShopDetailActivity.this, "delfavorite") {
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(ShopDetailActivity.this, "", "正在加载...");
					pDialog.setCancelable(true);
				}

			};
			post.setResultCode(delfavoriteCode);
			post.execute(new String[] { "http://www.shop.example:8001/showresturant.asmx?op=delfavorite" });

		}
	}

	@Override
	public void postCallback(int resultCode, String result) {
		pDialog.dismiss();

		// Any result other than this fixed failure text is treated as a response body; the failure
		// text only triggers the network toast.
		if (!"请求url失败".equals(result)) {
			if (resultCode == addResturantfavorites) {
				addResturantfavoritesList = new ArrayList<AddResturantfavorite>();
					
				try{
					// Unwraps Envelope to Body to AddResturantfavoriteResponse to the result
					// string. A missing key or wrong type throws and is only printed by the catch.
					Map<String, Object> xmlObj = XmlUtils.Dom2Map(result);
					Map<String, Object> Body = (Map<String, Object>) xmlObj.get("Body");
					Map<String, Object> AddResturantfavoriteResponse= (Map<String, Object>) Body.get("AddResturantfavoriteResponse");
					String AddResturantfavoriteResult = (String) AddResturantfavoriteResponse.get("AddResturantfavoriteResult");
					// "0" means the favorite was added and the icon switches to filled; any other
					// result text is shown to the user as is.
					if (AddResturantfavoriteResult.equals("0")) {
						Toast.makeText(ShopDetailActivity.this, "添加收藏成功", Toast.LENGTH_SHORT).show();
						collect.setBackgroundResource(R.drawable.shoucang2);
					}else{
						Toast.makeText(this, AddResturantfavoriteResult, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (resultCode == delfavoriteCode) {
				delfavoriteList = new ArrayList<Delfavorite>();
				
				try{
					Map<String, Object> xmlObj = XmlUtils.Dom2Map(result);
					Map<String, Object> Body = (Map<String, Object>) xmlObj.get("Body");
					Map<String, Object> delfavoriteResponse= (Map<String, Object>) Body.get("delfavoriteResponse");
					String delfavoriteResult = (String) delfavoriteResponse.get("delfavoriteResult");
					// "0" switches the icon back to unfilled; any other value shows a fixed
					// failure toast.
					if (delfavoriteResult.equals("0")) {
						Toast.makeText(ShopDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						collect.setBackgroundResource(R.drawable.shoucang);
					}else{
						Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == GetResinfoByRescode) {
				GetResinfoByRescodeList = new ArrayList<GetResinfoByRescode>();
				GetResinfoByRescodeADList = new ArrayList<GetResinfoByRescodeAD>();

				try {
					Map<String, Object> xmlObj = XmlUtils.Dom2Map(result);
					Map<String, Object> Body = (Map<String, Object>) xmlObj
							.get("Body");
					Map<String, Object> GetResinfoByRescodeResponse = (Map<String, Object>) Body
							.get("GetResinfoByRescodeResponse");

					String GetResinfoByRescodeResult = (String) GetResinfoByRescodeResponse
							.get("GetResinfoByRescodeResult");
					// The result string is a JSON object with an "AAA" array of shop rows and a
					// "Table1" array of ad rows. getJSONArray throws if either key is missing,
					// which skips setInitView.
					JSONObject jsonResult = new JSONObject(
							GetResinfoByRescodeResult);
					
					JSONArray jsonList = jsonResult.getJSONArray("AAA");    //解析JSON格式字符
						if (null != jsonList || 0 != jsonList.length()) {
							for (int i = 0; i < jsonList.length(); i++) {
								JSONObject getResinfoByRescodeJson = jsonList.optJSONObject(i);
								
								// Each row overwrites the same object, so only the last row's
								// values remain. For rows A then B, every field ends with B's
								// value.
								getResinfoByRescode.setRES_CODE(getResinfoByRescodeJson.getString("RES_CODE"));
								getResinfoByRescode.setRES_NAME(getResinfoByRescodeJson.getString("RES_NAME"));
								getResinfoByRescode.setSTAR(getResinfoByRescodeJson.getString("STAR"));
								getResinfoByRescode.setPHONE_PATH(getResinfoByRescodeJson.getString("PHONE_PATH"));
								getResinfoByRescode.setZylx(getResinfoByRescodeJson.getString("zylx"));
								getResinfoByRescode.setYY_DATE(getResinfoByRescodeJson.getString("YY_DATE"));
								getResinfoByRescode.setRES_FAR(getResinfoByRescodeJson.getString("RES_FAR"));
								getResinfoByRescode.setRES_MONEY(getResinfoByRescodeJson.getString("RES_MONEY"));
								getResinfoByRescode.setRES_ADDRESS(getResinfoByRescodeJson.getString("RES_ADDRESS"));
								getResinfoByRescode.setRES_SITUATION(getResinfoByRescodeJson.getString("RES_SITUATION"));
								getResinfoByRescode.setRES_TEL(getResinfoByRescodeJson.getString("RES_TEL"));
								getResinfoByRescode.setINTRO(getResinfoByRescodeJson.getString("INTRO"));
								getResinfoByRescode.setRES_SENDMONEY(getResinfoByRescodeJson.getString("RES_SENDMONEY"));
								getResinfoByRescode.setNOTICE(getResinfoByRescodeJson.getString("NOTICE"));
								getResinfoByRescode.setReviewCount(getResinfoByRescodeJson.getString("reviewCount"));
								getResinfoByRescode.setFavcount(getResinfoByRescodeJson.getString("favcount"));
								getResinfoByRescode.setIS_INVOICE(getResinfoByRescodeJson.getString("IS_INVOICE"));
								GetResinfoByRescodeList.add(getResinfoByRescode);
								
							}
							// The invoice flag is stored in its own preferences file and copied to
							// Constants.IS_INVOICE for code outside this activity.
							SharedPreferences preferences = getSharedPreferences("IS_INVOICE", MODE_PRIVATE);
							SharedPreferences.Editor edit = preferences.edit();
							edit.putString("IS_INVOICE", getResinfoByRescode.getIS_INVOICE());
							edit.commit();
							Constants.IS_INVOICE = getResinfoByRescode.getIS_INVOICE();
						}
						JSONArray jsonList1 = jsonResult.getJSONArray("Table1");
						if (null != jsonList1 || 0 != jsonList1.length()) {
							for (int i = 0; i < jsonList1.length(); i++) {
								JSONObject getResinfoByRescodeADJson = jsonList1.optJSONObject(i);
								
								// getString throws when a row lacks AD_CODE, AD_TITLE or url,
								// which aborts parsing before setInitView.
								getResinfoByRescodeAD.setAD_CODE(getResinfoByRescodeADJson.getString("AD_CODE"));
								getResinfoByRescodeAD.setAD_TITLE(getResinfoByRescodeADJson.getString("AD_TITLE"));
								getResinfoByRescodeAD.setUrl(getResinfoByRescodeADJson.getString("url"));
								
								GetResinfoByRescodeADList.add(getResinfoByRescodeAD);
								
							}
						}

						// Reached only after both arrays are parsed without an exception.
						setInitView();      //通过设置广告信息初始化界面

					

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			

		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the initSDK call made in onResume.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same resets and returns the same result as the title-bar
		// back button.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			ShopMenuActivity.clickPoistion = null;
			Constants.settlement_num_string = "0";
			Constants.settlement_plus_string = "0";
			setResult(RESULT_OK,getIntent());
			finish();
			
		}
		return super.onKeyDown(keyCode, event);
		
		
	}
	
}
