/*
 * Gathers the details of a checkout (delivery address, time, remarks, invoice choice, self-pickup
 * toggle and an optional picked picture) and submits them to a remote order service. onCreate
 * reads the cart from the launching Intent's extras and restores displayed values from the
 * saved-state Bundle, SharedPreferences and the static fields of Constants. Sub-screens started
 * with startActivityForResult report back through onActivityResult. Confirming runs sureOrder,
 * which stamps a time, fills an AddOrder in initData, posts it and, when a picture was chosen,
 * posts the compressed image under the same order code. Both replies arrive in postCallback, told
 * apart by their result codes, and only a matching AddOrder reply opens the completion screen.
 */
package com.valvadex.lexiang.send;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.ImageTools;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.AddOrder;
import com.valvadex.lexiang.view.TimeDialog;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单页面
 * */

public class ConfirmOrderActivity extends Activity implements View.OnClickListener,InterfaceXMLPost{
	
	private List<String> mon_list;//每份产品最终价格
	private List<String> cou_list;//数量列表（顺序跟mon_list一样） 
	private boolean isHomePick;//上门自取
	private String shopID;
	/**
	 * Parsed with Float.valueOf together with RES_SENDMONEY in initData, so both must hold numeric
	 * text when an order is built.
	 */
	private String cuisnum_string;//产品总金额
	private TextView timeTextView;//送餐时间
	private RelativeLayout timeChoseLayout;
	private RelativeLayout add_addr;//增加地址
	private RelativeLayout preferential;//惠太仓
	private RelativeLayout share_screenshot;//分享截图
	private RelativeLayout meal_payment;//餐到付款
	private RelativeLayout home_pickup;//上门自取
	private RelativeLayout invoice_information;//发票信息
	private RelativeLayout Remarks;//备注
	private ImageView show_menu;
	private Button confirm_cuisine;
	private TextView address_textview;
	private TextView phone_textview;
	private TextView Remarks_down;//备注
	private TextView Remarks_down_detail;
	private TextView invoice_information_down;//发票信息（显示状态）
	private ImageView jiantou;
	private TextView share_screenshot_down;
	/**
	 * Epoch milliseconds as text, set by sureOrder; the order code is the first three characters
	 * of P_CODE plus this value, e.g. P_CODE "ABC123" and re_time "1000" give "ABC1000".
	 */
	private String re_time = null;
	/**
	 * Today's date as yyyy-MM-dd, set when a time is confirmed and joined with sendtime to form
	 * the delivery time.
	 */
	private String days;
	/**
	 * JPEG bytes of the picture, written to the saved-state Bundle so they survive recreation.
	 */
	private byte[] imgbyte;
	private Bitmap selPhoto;//要提交的订单图片
	private byte[] imgbyte_is;
	
	private AddOrder addOrder;
	private String AddOrderResult;//服务器返回数据
	private String RES_SENDMONEY;//配送费
	/**
	 * Time of the last accepted confirm press; sureOrder ignores presses less than 2000 ms after
	 * it.
	 */
	private long mExitTime;
	/**
	 * Submission time as yyyy-MM-dd HH:mm:ss, used as SET_TIME and as SENT_TIME when no delivery
	 * time was picked.
	 */
	private String date;//下单现在时刻
	private ProgressDialog pDialog;
	private String address;//地址
	private String address_tel;//地址电话
	private String phonenum;
	private String phonenums;
	private String remarks;//备注
	private String remarksSp;
	private String is_invoice;//是否支持发票-读取sp
	private String RES_NAME;//商家名称
	/**
	 * Stays null until the invoice screen returns; while null, the preference value is_invoice is
	 * used instead, with "0" when that is empty.
	 */
	private String invoiceinfo;//要发送的订单中是否需要发票1：需要；0：不需要
	private String sendtime;//格式17:37
	/**
	 * Parallel to cou_list and mNAMECODE_list: initData walks this list's size and reads the other
	 * two at the same index, so they must be at least as long.
	 */
	private List<String> mNAME_list;
	private List<String> mNAMECODE_list;
	private static final int ADDADDRESS = 100;
	private static final int REMARKS = 101;//备注
	/**
	 * Divisor for each compression pass; dividing both sides by 5 cuts the pixel count 25 times
	 * per pass.
	 */
	private static final int SCALE = 5;
	private static final int CHOOSE_PICTURE = 102;
	private static final int InvoiceInfo = 103;//发票信息
	/**
	 * Result codes handed to each XMLPost and compared in postCallback to tell the image reply
	 * from the order reply.
	 */
	private int IntAddImageOrder = 1;
	private int IntAddOrder = 2;//后台请求码
	/**
	 * Parity counter for the pickup toggle: starting at 1, the first tap (odd) selects pickup and
	 * the next (even) clears it.
	 */
	private int xuan1 =1;//上门自取
	private int xuan2 =1;//餐到付款
	private ImageView meal_payment_img;//餐到付款勾选
	private ImageView home_pick_img;//上门自取勾选
	/**
	 * Static handle to the live instance, assigned in onCreate.
	 */
	public static Activity ConfirmOrderActivity_2 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The share SDK is started here and stopped in onDestroy; the share action in onClick
		// depends on it being initialised.
		ShareSDK.initSDK(ConfirmOrderActivity.this);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);//程序管理器添加进来
		setContentView(R.layout.activity_confirm_order);
		ConfirmOrderActivity_2 = this;
		isHomePick = false;
		Intent intent = getIntent();
		// The extras must be present; every cart value below comes from them.
		final Bundle bundle = intent.getExtras();
		shopID = bundle.getString("RES_CODE");
		cuisnum_string = bundle.getString("cuisnum_string");
		mon_list = bundle.getStringArrayList("mon_list");
		cou_list = bundle.getStringArrayList("cou_list");
		mNAME_list = bundle.getStringArrayList("mNAME_list");
		mNAMECODE_list = bundle.getStringArrayList("mNAMECODE_list");
		RES_SENDMONEY = bundle.getString("RES_SENDMONEY");
		RES_NAME = bundle.getString("RES_NAME");
		final SharedPreferences sp = this.getSharedPreferences("IS_invoice", Context.MODE_PRIVATE); //获取所支持开发票情况
		is_invoice = sp.getString("is_invoice", "");
		
		SharedPreferences sp_remarks = this.getSharedPreferences("REMARKS", Context.MODE_PRIVATE);
		remarksSp = sp_remarks.getString("remarks", "");
		// Binds every view, so it has to run before any of the setText calls below.
		initView();
		
        // After recreation, puts back the values onSaveInstanceState wrote, including the
        // Constants statics that later steps read.
        if (savedInstanceState != null) {  
        	String ADDRESSsaved = savedInstanceState.getString("ADDRESSsaved");  
        	String phonesaved = savedInstanceState.getString("phonesaved");
        	Constants.user_P_CODE = savedInstanceState.getString("P_CODEsaved");
        	Constants.user_Nick = savedInstanceState.getString("Nicksaved");
        	Constants.IS_INVOICE = savedInstanceState.getString("IS_INVOICEsaved");
        	Constants.AD_CODE = savedInstanceState.getString("AD_CODEsaved");
        	Constants.TEST_IMAGE = savedInstanceState.getString("TEST_IMAGEsaved");
        	String timeTextViewsaved = savedInstanceState.getString("timeTextViewsaved");
        	imgbyte = savedInstanceState.getByteArray("imgbytesaved");
        	
        	   if(!IsNullUtils.isNull(ADDRESSsaved)){
        		   address_textview.setText(ADDRESSsaved);
        	   }
        	   if(!IsNullUtils.isNull(timeTextViewsaved)){
       			timeTextView.setText(timeTextViewsaved);
       		}
       		if(!IsNullUtils.isNull(phonesaved)){
       			phone_textview.setText(phonesaved);
       		}
         }   
		// Shows the global address when one exists, otherwise a prompt to add one and hides the
		// phone line.
		if (!IsNullUtils.isNull(Constants.ADDRESS_string)) { // 询问是否有地址
			address_textview.setText(Constants.ADDRESS_string);
			phone_textview.setText(Constants.ADDRESS_tel);
			phone_textview.setVisibility(View.VISIBLE);

		} else {
			address_textview.setText("新增地址");
			phone_textview.setVisibility(View.GONE);
		}
		
		// Writes the saved address text again so that, after recreation, it takes precedence over
		// the text set from Constants just above.
		if(savedInstanceState != null){
			String addstress = savedInstanceState.getString("ADDRESSsaved" );  
			address_textview.setText(addstress);
		}
		// A stored remark from the preferences replaces the placeholder label.
		if(!IsNullUtils.isNull(remarksSp)){
			Remarks_down.setVisibility(View.INVISIBLE);
			Remarks_down_detail.setVisibility(View.VISIBLE);
			Remarks_down_detail.setText(remarksSp);
		}else{
			Remarks_down.setVisibility(View.VISIBLE);
			Remarks_down_detail.setVisibility(View.INVISIBLE);
		}
		// The shop flag "0" wins over the stored choice; after it an empty or "0" preference means
		// no invoice and "1" means invoice, and any other value keeps the layout's text.
		if(Constants.IS_INVOICE != null && Constants.IS_INVOICE.equals("0")){
			invoice_information_down.setText("本商家不支持开票");
			jiantou.setVisibility(View.INVISIBLE);
		}else if(IsNullUtils.isNull(is_invoice)){
			invoice_information_down.setText("不需要发票");
		}else if(is_invoice.equals("0")){
			invoice_information_down.setText("不需要发票");
		}
		else if(is_invoice.equals("1")){
			invoice_information_down.setText("需要发票");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {  
	    // Keys must match those read in onCreate; the displayed text is saved rather than the
	    // fields behind it.
	    outState.putString("ADDRESSsaved", address_textview.getText().toString());  
	    outState.putString("phonesaved", phone_textview.getText().toString()); 
	    outState.putString("P_CODEsaved", Constants.user_P_CODE); 
	    outState.putString("Nicksaved", Constants.user_Nick);
	    outState.putString("IS_INVOICEsaved", Constants.IS_INVOICE);
	    outState.putString("AD_CODEsaved", Constants.AD_CODE);
	    outState.putString("TEST_IMAGEsaved", Constants.TEST_IMAGE);
	    outState.putString("timeTextViewsaved",timeTextView.getText().toString());
	    outState.putByteArray("imgbytesaved", imgbyte);
	    super.onSaveInstanceState(outState);  
	} 
	
	/**
	 * Looks up the views and routes all their clicks to onClick in this activity.
	 */
	private void initView() {
		timeChoseLayout = (RelativeLayout) this.findViewById(R.id.time_choose);
		add_addr = (RelativeLayout) this.findViewById(R.id.new_address);
		confirm_cuisine = (Button) this.findViewById(R.id.confirm_cuisine);
		Remarks = (RelativeLayout) this.findViewById(R.id.Remarks);
		invoice_information = (RelativeLayout) this.findViewById(R.id.invoice_information);
		show_menu = (ImageView) this.findViewById(R.id.show_menu);
		home_pickup = (RelativeLayout) this.findViewById(R.id.home_pickup);
		home_pick_img = (ImageView) this.findViewById(R.id.home_pick_img);
		meal_payment = (RelativeLayout) this.findViewById(R.id.meal_payment);
		meal_payment_img = (ImageView) this.findViewById(R.id.meal_payment_img);
		share_screenshot = (RelativeLayout) this.findViewById(R.id.share_screenshot);
		Remarks_down = (TextView) this.findViewById(R.id.Remarks_down);
		invoice_information_down = (TextView) this.findViewById(R.id.invoice_information_down);
		address_textview = (TextView) this.findViewById(R.id.address_textview);//地址
		phone_textview = (TextView) this.findViewById(R.id.phone_textview);//电话
		
		Remarks_down_detail = (TextView) this.findViewById(R.id.Remarks_down_detail);
		share_screenshot_down = (TextView) this.findViewById(R.id.share_screenshot_down);
		
		preferential = (RelativeLayout) this.findViewById(R.id.preferential);
		jiantou = (ImageView) this.findViewById(R.id.jiantou);
		
		
		preferential.setOnClickListener(this);
		share_screenshot.setOnClickListener(this);
		meal_payment.setOnClickListener(this);
		home_pickup.setOnClickListener(this);
		show_menu.setOnClickListener(this);
		invoice_information.setOnClickListener(this);
		Remarks.setOnClickListener(this);
		confirm_cuisine.setOnClickListener(this);
		add_addr.setOnClickListener(this);
		timeChoseLayout.setOnClickListener(this);
		timeTextView = (TextView) this.findViewById(R.id.time_textview);
		
		
	}

	/**初始化要传到服务器的订单数据
	 */
	private void initData() {
		
		addOrder= new AddOrder();
		
		// The order code is set only when a user code exists; substring(0, 3) needs at least three
		// characters, and re_time must already be set by sureOrder.
		if(!IsNullUtils.isNull(Constants.user_P_CODE)){
			addOrder.setP_CODE(Constants.user_P_CODE);
			addOrder.setORDER_CODE(Constants.user_P_CODE.substring(0, 3)+re_time);
		}
		// Self-pickup sends a fixed label in place of the delivery address.
		if(isHomePick){
			addOrder.setAddress("上门自取");
		}else{
			addOrder.setAddress(Constants.ADDRESS_string);
		}
		// A remark returned from the remarks screen overrides the one stored in preferences.
		if(remarks == null){
			addOrder.setMESSAGE(remarksSp);
		}else{
			addOrder.setMESSAGE(remarks);
		}
		addOrder.setRES_CODE(shopID);
		// Final and old price are both goods total plus delivery fee, e.g. "25.5" and "3" give
		// 28.5, sent as "28.5".
		addOrder.setPRICE_FINAL(String.valueOf(Float.valueOf(cuisnum_string)+Float.valueOf(RES_SENDMONEY)));
		addOrder.setPRICE_OLD(String.valueOf(Float.valueOf(cuisnum_string)+Float.valueOf(RES_SENDMONEY)));
		// Without a picked time the delivery time equals the submission time; otherwise "17:37"
		// picked on that day becomes the date, a space and "17:37:00".
		if(sendtime == null){
			addOrder.setSENT_TIME(date);
			addOrder.setSET_TIME(date);
		}else{
			addOrder.setSENT_TIME(days+" "+sendtime+":00");
			addOrder.setSET_TIME(date);
		}
		addOrder.setNick(Constants.user_Nick);
		addOrder.setPhone(Constants.ADDRESS_tel);
		// Same invoice fallback as used when passing IS_INVOICE to the completion screen.
		if(invoiceinfo == null){   //null代表没更改状态
			if(IsNullUtils.isNull(is_invoice)){
				addOrder.setIS_INVOICE("0");
			}else{
				addOrder.setIS_INVOICE(is_invoice);
			}
		}else{
			addOrder.setIS_INVOICE(invoiceinfo);
		}
		
		// One MENU per cart line, holding only its count and item code.
		List<AddOrder.MENU> oRDERSUB = new ArrayList<AddOrder.MENU>();
		for(int i=0;i<mNAME_list.size();i++){
			AddOrder.MENU menu1 = addOrder.new MENU();
			menu1.setCOUNT(cou_list.get(i));
			menu1.setMENU_CODE(mNAMECODE_list.get(i));
			oRDERSUB.add(menu1);
		}
		addOrder.setORDERSUB(oRDERSUB);
	}
	
	/**
	 * Requires selPhoto to be non-null; sureOrder calls it only then.
	 */
	private void addImageOrder(){//有图指的是截图
		
		// 获取网络状态，没有网络直接返回
		if (NetworkTools.isNetworkAvailable(this) == false) {
			Toast.makeText(ConfirmOrderActivity.this,
					"没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
			return;
		}
		
		// While the JPEG exceeds 500 KB, the bitmap is scaled by 1/SCALE per side and re-encoded,
		// e.g. 2000x1500 becomes 400x300 after one pass.
		imgbyte = getBytes(selPhoto);
		Bitmap tBitmap = selPhoto;
		while (imgbyte.length / 1024 > 500) {// 图片大于500K时进行压缩
		
			if (tBitmap != null) {
				// 先调用方法进行缩放
				tBitmap = ImageTools.zoomBitmap(tBitmap,
						tBitmap.getWidth() / SCALE,
						tBitmap.getHeight() / SCALE);
				imgbyte = getBytes(tBitmap);// 字节换
			}
		}
		// Uses the same order code as initData so the image can be linked to the order posted just
		// before it.
		Map<String, String> xmlObj = new HashMap<String, String>();
		xmlObj.put("P_CODE",Constants.user_P_CODE);
		xmlObj.put("ORDER_CODE",Constants.user_P_CODE.substring(0, 3)+re_time);

		String export = Base64.encodeToString(imgbyte, Base64.DEFAULT);
		// The Base64 image travels through the static XMLPost.imgString, not through the parameter
		// map.
		XMLPost.imgString = export;
		XMLPost xmlPost = new XMLPost(ConfirmOrderActivity.this,
				xmlObj, ConfirmOrderActivity.this,
				"AddImageOrder") {
			// The progress dialog is kept in pDialog so postCallback and onStop can dismiss it.
			@Override
			public void onPreExecute() {
				pDialog = ProgressDialog.show(ConfirmOrderActivity.this,
						"", "正在加载...");
				pDialog.setCancelable(true);
			}
								
		};
		xmlPost.setResultCode(IntAddImageOrder);
		xmlPost.execute("http://www.order-service.example:8001/showresturant.asmx?op=AddImageOrder");
	}
	
	
	private void addOrder(){
		// 获取网络状态，没有网络直接返回
		if (NetworkTools.isNetworkAvailable(this) == false) {
			Toast.makeText(ConfirmOrderActivity.this,
					"没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
			return;
		}
		
		Map<String, String> xmlObj = new HashMap<String, String>();
		// The whole order is sent as the text of AddOrder.toString under the key "json".
		xmlObj.put("json", addOrder.toString());	
		XMLPost xmlPost = new XMLPost(ConfirmOrderActivity.this,
				xmlObj, ConfirmOrderActivity.this,
				"AddOrder") {
			@Override
			public void onPreExecute() {
				// With a picture, addImageOrder runs right after and shows its own progress
				// dialog, so only one is created here.
				if (selPhoto == null) {//没有图片就在这里展示转圈
					pDialog = ProgressDialog.show(ConfirmOrderActivity.this,
							"", "正在加载...");
					pDialog.setCancelable(true);
					pDialog.show();
				}
			
			}
		}; 
		xmlPost.setResultCode(IntAddOrder);
		xmlPost.execute("http://www.order-service.example:8001/showresturant.asmx?op=AddOrder");


	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.show_menu:
			this.finish();
			break;
		case R.id.new_address://新增地址
			Intent intent = new Intent(ConfirmOrderActivity.this,SelectAddressActivity.class);
			startActivityForResult(intent, ADDADDRESS);
			break;
		case R.id.time_choose://适合时间
			final TimeDialog timeDialog = new TimeDialog(ConfirmOrderActivity.this);
			WindowManager.LayoutParams attributes = timeDialog.getWindow().getAttributes();
			// Sizes the dialog from the stored screen size, e.g. width 1080 gives 675.
			attributes.width = Constants.WIDTH * 5 / 8;
			attributes.height = Constants.HEIGHT * 35 / 80;
			timeDialog.getWindow().setAttributes(attributes);
			timeDialog.setTitle("请选择时间");
			
			timeDialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// The date part is always today at the moment the time is confirmed.
					days = sdf.format(new java.util.Date());
					timeTextView.setText(TimeDialog.getTime());
					sendtime = TimeDialog.getTime();
					timeDialog.dismiss();
				}
			});
			timeDialog.setBackButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					timeDialog.dismiss();
				}
			});
			timeDialog.show();
			break;
		case R.id.Remarks://备注信息
			Intent intent_remarks = new Intent(ConfirmOrderActivity.this, RemarksActivity.class);
			startActivityForResult(intent_remarks, REMARKS);
			break;
		case R.id.invoice_information://发票信息
			// Only the values "0" and "1" are acted on; other values do nothing.
			if(Constants.IS_INVOICE.equals("0")){
				Toast.makeText(ConfirmOrderActivity.this, "本商家不支持开票", Toast.LENGTH_SHORT).show();
			}else if(Constants.IS_INVOICE.equals("1")){
				Intent intent_invoice = new Intent(ConfirmOrderActivity.this, InvoiceInfoActivity.class);
				startActivityForResult(intent_invoice, InvoiceInfo);
			}
			
			break;

		case R.id.home_pickup://上门自取
			// Odd count selects pickup, even count clears it; the count rises on every tap.
			if(xuan1%2==1){
				isHomePick = true;
			   home_pick_img.setBackgroundResource(R.drawable.xuanzhong1);
			   
			}else{
				isHomePick = false;
			   home_pick_img.setBackgroundResource(R.drawable.weixuanzhong01);
			   
			}
			xuan1++;
			break;
		case R.id.preferential://惠太仓
			// Sharing needs AD_CODE, which forms the shared page name; the shop name and the
			// stored image path fill the share content.
			if(!IsNullUtils.isNull(Constants.AD_CODE)){
				String site = "http://www.order-service.example:8001/UpLoadFolder/" +Constants.AD_CODE+ ".html";
				OnekeyShare oks = new OnekeyShare();
				oks.setNotification(R.drawable.logo, "乐享派送");
				oks.setTitle("【"+RES_NAME+"】乐惠太仓合作商家");
				oks.setTitleUrl(site);  
				oks.setUrl(site);
				oks.setImagePath(Constants.TEST_IMAGE);
				oks.setText("【"+RES_NAME+"】乐惠太仓合作商家"+site);
				oks.show(ConfirmOrderActivity.this);
			}
			break;
		case R.id.share_screenshot://分享截图
			// Opens a picker for images; the chosen one arrives in onActivityResult under
			// CHOOSE_PICTURE.
			Intent openAlbumIntent = new Intent(  
                    Intent.ACTION_GET_CONTENT);  
            openAlbumIntent.setDataAndType(  
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                    "image/*");  
            startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);  
			break;
		case R.id.confirm_cuisine:
			sureOrder();
			break;
			

			default:
				break;

		}

	}
	
	private void sureOrder(){
		// Ignores taps within 2000 ms of the last accepted one, so one press sends one order.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			mExitTime = System.currentTimeMillis();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Formatting and parsing back drops the milliseconds, so re_time always ends in 000, e.g.
		// a press at 12:00:00.789 yields the epoch value for 12:00:00.000.
		date = sDateFormat.format(new java.util.Date());
		try {
			Date datetimeDate = sDateFormat.parse(date);
			long l = datetimeDate.getTime();
			String str=String.valueOf(l);
			re_time=str;
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// An address is required even when self-pickup is selected.
		if (IsNullUtils.isNull(Constants.ADDRESS_string)) {//是否有地址
			Toast.makeText(ConfirmOrderActivity.this, "地址不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// initData must run first because addOrder serialises the object it builds; the image
			// post follows the order post.
			initData();
			addOrder();
			if(selPhoto != null)
				addImageOrder();
			
		}
		
	}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps a visible dialog from outliving the window it belongs to.
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}
	
	@Override
	public void postCallback(int ResultCode, String result) {
		// Both posts report here; the result code decides which reply is parsed.
		pDialog.dismiss();
		// This text marks a failed request, and then nothing is parsed.
		if (!"请求url失败".equals(result)) {
			
			if(ResultCode == IntAddImageOrder){//添加带图订单
				try {
					// The reply is read as Body, then AddImageOrderResponse, then
					// AddImageOrderResult.
					Map<String, Object> mapobj = XmlUtils.Dom2Map(result);
					Map<String, Object> body = (Map<String, Object>) mapobj
							.get("Body");
					String AddImageOrderResult = (String) ((Map<String, Object>) body
							.get("AddImageOrderResponse")).get("AddImageOrderResult");
					AddImageOrderResult.equals("Success");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if(ResultCode == IntAddOrder){//不带图订单
				try {
					Map<String, Object> mapobj = XmlUtils.Dom2Map(result);
					Map<String, Object> body = (Map<String, Object>) mapobj
							.get("Body");
					AddOrderResult = (String) ((Map<String, Object>) body
							.get("AddOrderResponse")).get("AddOrderResult");
					// "1" means failure; success only counts when the server echoes exactly the
					// order code built from P_CODE and re_time.
					if(AddOrderResult.equals("1")){
						Toast.makeText(ConfirmOrderActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
						
					}else{
						// 把参数 ORDER_CODE 值传到下一个界面，进行当前所定单的跟踪
						if(AddOrderResult.equals(Constants.user_P_CODE.substring(0, 3)+re_time)){
							Toast.makeText(ConfirmOrderActivity.this, "下单成功", Toast.LENGTH_SHORT).show();
							//获取时间(订单配送情况)
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							// Stores the hour and minute of success for the order tracking screen.
							Constants.orderDate = sdf.format(new java.util.Date());
							Intent intent2 = new Intent(
									ConfirmOrderActivity.this,
									SingleCompleteActivity.class);
							Bundle b = new Bundle();
							b.putString("mflag", "confirmorder");
							b.putString("ORDER_CODE", AddOrderResult);
							b.putString("RES_SENDMONEY", RES_SENDMONEY);//配送费带过去
							//是否开发票
							if(invoiceinfo == null){
								if(IsNullUtils.isNull(is_invoice)){
									b.putString("IS_INVOICE",  "0");
								}else{
									b.putString("IS_INVOICE",  is_invoice);
								}
								
							}else{
								b.putString("IS_INVOICE",  invoiceinfo);
							}
				    		intent2.putExtras(b);
							startActivity(intent2);
							
						}else{
							Toast.makeText(ConfirmOrderActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
				
			}
			
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled sub-screens change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == ADDADDRESS) {// 带回地址
				Bundle b = data.getExtras(); // data为B中回传的Intent
				if (b != null) {
					address = b.getString("address");
					address_tel = b.getString("address_tel");
					// An incomplete address leaves the current text unless no global address
					// exists, in which case the prompt is shown.
					if (IsNullUtils.isNull(address)
							|| IsNullUtils.isNull(address_tel)) {
						if (IsNullUtils.isNull(Constants.ADDRESS_string)) {
							address_textview.setText("新增地址");
							phone_textview.setVisibility(View.GONE);
						}
					} else {
						phone_textview.setVisibility(View.VISIBLE);
						address_textview.setText(address);
						phone_textview.setText(address_tel);
						// Writes to Constants so that initData and later screens use the new
						// address.
						Constants.ADDRESS_string = address;
						Constants.ADDRESS_tel = address_tel;
					}
				}
			}else if(requestCode == REMARKS){//备注
				
				Bundle b = data.getExtras();
				if(b!=null&&!b.equals("")){
					remarks = b.getString("remarks");
					Remarks_down_detail.setVisibility(View.VISIBLE);
					Remarks_down.setVisibility(View.INVISIBLE);
					Remarks_down_detail.setText(remarks);
				}
				
				
			}else if(requestCode == InvoiceInfo){//发票
				Bundle b = data.getExtras();
				if(b != null){
				invoiceinfo = b.getString("invoiceinfo");
				// "0" and "1" set the label; other values leave it unchanged.
				if(invoiceinfo.equals("0")){
					invoice_information_down.setText("不需要发票");
				}else if(invoiceinfo.equals("1")){
					invoice_information_down.setText("需要发票");
				}
				}
			}else if(requestCode == CHOOSE_PICTURE){//上传截图
				ContentResolver resolver = getContentResolver();  
                //照片的原始资源地址  
		       Uri originalUri = data.getData();  
		       getRealPathFromURI(originalUri);  
		       try {  
		    	   // The previous bitmap is recycled before the new one is loaded, freeing its
		    	   // pixel memory.
		    	   if(selPhoto!=null){  
		              selPhoto.recycle();//释放内存  
		              selPhoto = null;
		           }  
		           //使用ContentProvider通过URI获取原始图片  
		           selPhoto = MediaStore.Images.Media.getBitmap(resolver, originalUri);  
		       } catch (Exception e) {  
		    	   System.out.println("image error "+e.getLocalizedMessage());  
		       }  
		
		       // The label reflects whether loading the picture succeeded.
		       share_screenshot_down.setText(selPhoto == null ? "未选择" : "已选择");

			}
		} 
	}
	
	/**
	 * Quality 100 barely reduces size, so shrinking comes only from the scaling loop in
	 * addImageOrder.
	 */
	private byte[] getBytes(Bitmap bitmap) { // 把Bitmap转换为byte[]，以便网络传输
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		return baos.toByteArray();
	}
	
	/**
	 * Returns null when the query gives no cursor or no DATA column (index -1); otherwise the
	 * first row's path.
	 */
	public String getRealPathFromURI(Uri contentUri) { // 通过URI返回图片的Path
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0) {// 来源没有路径（如文件管理器给的file://）
			return null;
		}
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	
	
    @Override
    protected void onDestroy() {
    	// The share SDK is stopped before the activity is torn down.
    	ShareSDK.stopSDK(this);
        super.onDestroy();
    }
	
	
	
}
