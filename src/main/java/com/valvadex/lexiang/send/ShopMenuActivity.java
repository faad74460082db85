/*
 * Shows one shop's menu and lets the user build an order that must reach the shop's minimum amount
 * before checkout. onCreate reads the shop fields from the intent extras, restores the running
 * total and item count from Constants, and posts a menu request through XMLPost. The reply comes
 * back in postCallback, which parses the XML envelope and then the nested JSON into one flat
 * shopMenuList before setShopMenu binds it to the list. Static fields carry the total views, the
 * minimum amount and the per-item counts in clickPoistion, so the static setMoney can update the
 * checkout button without an instance.
 */
package com.valvadex.lexiang.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.ShopMenuAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.ShopMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopMenuActivity extends Activity implements OnClickListener, InterfaceXMLPost{
	private ListView shop_menu_list;
	private ProgressDialog pDialog;
	/**
	 * Flat list of items from every category in server order; its indices line up with
	 * clickPoistion.
	 */
	private ArrayList<ShopMenu> shopMenuList=new ArrayList<ShopMenu>();
	private String shopID;
	private ImageView show_menu;
	/**
	 * Static so that setMoney can reach them; they hold the views of the most recently created
	 * instance.
	 */
	private static TextView settlement_num;
	private static TextView settlement_plus;
	private static TextView settlement_go;
	private View all_view;
	/**
	 * Minimum order amount, parsed with Float.valueOf on every comparison, so it must be a numeric
	 * string.
	 */
	private static String RES_MONEY;
	private String RES_SENDMONEY;
	private String RES_NAME;
	private TextView address,list_title;
	private ShopMenuAdapter shopMenuAdapter;
	/**
	 * Item counts indexed like shopMenuList; null means nothing has been selected, and only
	 * non-zero entries become order lines.
	 */
	public static int[] clickPoistion;
	public static Activity ShopMenuActivity_2;
	/**
	 * These four lists are parallel: the same index describes the same ordered item. setMoneyList
	 * fills them.
	 */
	static List<String> mNAME_list;
	static List<String> mNAMECODE_list;
	static List<String> cou_list;
	static List<String> mon_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.shop_menu);
		ShopMenuActivity_2=this;
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// getExtras() must return a bundle, or this line throws.
		shopID=bundle.getString("RES_CODE");
		RES_MONEY=bundle.getString("RES_MONEY");
		RES_NAME=bundle.getString("RES_NAME");
		RES_SENDMONEY=bundle.getString("RES_SENDMONEY");
		
		shop_menu_list=(ListView)findViewById(R.id.shop_menu_list);
		settlement_go=(TextView)findViewById(R.id.settlement_go) ;
		show_menu=(ImageView)findViewById(R.id.show_menu);
		settlement_num=(TextView)findViewById(R.id.settlement_num) ;
		settlement_plus=(TextView)findViewById(R.id.settlement_plus);
		all_view=findViewById(R.id.all_view) ;
		address=(TextView)findViewById(R.id.address) ;
		list_title=(TextView)findViewById(R.id.list_title);
		address.setOnClickListener(this);
		show_menu.setOnClickListener(this);
		settlement_go.setOnClickListener(this);
		address.setText(RES_NAME);
		settlement_go.setText("￥"+RES_MONEY+"起送");
		settlement_num.setText(Constants.settlement_num_string);
		settlement_plus.setText(Constants.settlement_plus_string);
		// Both restored strings must parse, the second as an integer, or a NumberFormatException
		// ends onCreate before the menu request is sent.
		setMoney(Float.parseFloat(Constants.settlement_num_string), Integer.valueOf(Constants.settlement_plus_string));
		      
		
		GetMenuByRescode(shopID);
	}

	@SuppressLint("ResourceAsColor")
	public static void setMoney(float settlement_num_float,int settlement_plus_int) {
		settlement_num.setText(settlement_num_float+"");
		settlement_plus.setText(settlement_plus_int+"");
		if(Float.valueOf(settlement_num.getText().toString())>=Float.valueOf(RES_MONEY)){
			settlement_go.setText("去结算");
			settlement_go.setTextColor(Color.parseColor("#ffffff"));
			settlement_go.setBackgroundResource(R.drawable.corners_bg_white_border_green);
			
		}else{
			
			settlement_go.setText("还差￥"+(Float.valueOf(RES_MONEY)-Float.valueOf(settlement_num.getText().toString()))+"起送");
			settlement_go.setTextColor(Color.parseColor("#979797"));
			settlement_go.setBackgroundResource(R.color.black);
			
		}
		// This check runs after the branch so that a zero total always shows the starting label,
		// even when RES_MONEY is 0 and the first branch matched.
		if(Float.valueOf(settlement_num.getText().toString())==0){
			settlement_go.setText("￥"+RES_MONEY+"起送");
			settlement_go.setTextColor(Color.parseColor("#979797"));
			settlement_go.setBackgroundResource(R.color.black);
			
		}
	}
	/**
	 * For example, with clickPoistion {0, 2} and item 1 priced "3.5", one line is added holding
	 * that item's name, its code, "2" and "7.0". clickPoistion must not be longer than
	 * shopMenuList, or get(i) throws.
	 */
	public void setMoneyList(){
		mNAME_list=new ArrayList<String>();
		mNAMECODE_list=new ArrayList<String>();
		cou_list=new ArrayList<String>();
		mon_list=new ArrayList<String>();
		for (int i = 0; i < clickPoistion.length; i++) {
			if(clickPoistion[i]!=0){
				mNAME_list.add(shopMenuList.get(i).getMENU_NAME());
				mNAMECODE_list.add(shopMenuList.get(i).getMENU_CODE());
				cou_list.add(clickPoistion[i]+"");
				mon_list.add(Float.parseFloat(shopMenuList.get(i).getMONEY())*clickPoistion[i]+"");
			}
		}
	}
	/**
	 *根据商家ID，获取商家的菜单
	 */
	private void GetMenuByRescode(final String res_code){
		if(!NetworkTools.isNetworkAvailable(ShopMenuActivity.this)){
			Toast.makeText(ShopMenuActivity.this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
		}else{
			Map<String, String> xmlObj=new HashMap<String, String>();
			// res_code is left out of the request when IsNullUtils treats it as null.
			if(!IsNullUtils.isNull(res_code)){
				xmlObj.put("res_code", res_code);
			}
			// The anonymous subclass only replaces onPreExecute to show a cancelable dialog. The
			// response is delivered to postCallback, because this activity is passed as the
			// InterfaceXMLPost.
			new XMLPost(ShopMenuActivity.this, xmlObj, ShopMenuActivity.this, "GetMenuByRescode"){
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(ShopMenuActivity.this, "", "正在加载...");
					pDialog.setCancelable(true);
				}
			}.execute("http://menu-service.example:8001/showresturant.asmx?op=GetMenuByRescode");

		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_menu:
			finish();
			break;
		case R.id.address://地址
			Intent intent_address=new Intent(ShopMenuActivity.this,SelectAddressActivity.class);
			startActivity(intent_address);
			break;
		case R.id.settlement_go://结算
			// With no selection, pressing the button only resets the label.
			if(clickPoistion==null){
				settlement_go.setText("￥"+RES_MONEY+"起送");
			}else {
				if(Float.valueOf(settlement_num.getText().toString())>=Float.valueOf(RES_MONEY)){
					settlement_go.setText("去结算");
					setMoneyList();
					// The totals are saved to Constants so that the next onCreate can restore
					// them.
					Constants.settlement_num_string=settlement_num.getText().toString();
					Constants.settlement_plus_string=settlement_plus.getText().toString();
					Intent intent_go=new Intent(ShopMenuActivity.this,OrderFormActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("flag","ShopMenuActivity");
					bundle.putString("settlement_num", settlement_num.getText().toString());
					bundle.putString("settlement_plus", settlement_plus.getText().toString());
					bundle.putStringArrayList("mNAME_list", (ArrayList<String>) mNAME_list);
					bundle.putStringArrayList("mNAMECODE_list", (ArrayList<String>) mNAMECODE_list);
					bundle.putStringArrayList("cou_list", (ArrayList<String>) cou_list);
					bundle.putStringArrayList("mon_list", (ArrayList<String>) mon_list);
					bundle.putString("RES_NAME", RES_NAME);
					bundle.putString("RES_CODE", shopID);
					bundle.putString("RES_SENDMONEY", RES_SENDMONEY);
					intent_go.putExtras(bundle);
					startActivity(intent_go);
				}else{
					settlement_go.setText("还差￥"+(Float.valueOf(RES_MONEY)-Float.valueOf(settlement_num.getText().toString()))+"起送");
					Toast.makeText(ShopMenuActivity.this, "对不起，没有到达起送价", Toast.LENGTH_SHORT).show();
				}
			} 
			break;
		default:
			break;
		}
	}

	@Override
	public void postCallback(int resultCode, String result) {
		// The dialog is dismissed first, so it closes on every outcome, including the failure
		// string.
		pDialog.dismiss();
		// On this failure string nothing else happens: no adapter is set and the list stays empty.
		if ("请求url失败".equals(result)) {
		}else{			
			try {
				// Walks the envelope Body → GetMenuByRescodeResponse → GetMenuByRescodeResult. A
				// missing key causes an exception that the catch turns into the network toast.
				Map<String, Object> map=XmlUtils.Dom2Map(result);
				Map<String, Object> Body=(Map<String, Object>) map.get("Body");
				Map<String, Object> GetMenuByRescodeResponse=(Map<String, Object>) Body.get("GetMenuByRescodeResponse");
				String GetMenuByRescodeResult = (String) GetMenuByRescodeResponse.get("GetMenuByRescodeResult");
				// The result is a JSON array of categories. Each category has MENU_TCODE and a
				// "menu" string that itself holds a JSON array of items.
				JSONArray shopMenuJson = new JSONArray(GetMenuByRescodeResult);
				if(shopMenuJson!=null&&shopMenuJson.length()!=0){
					for (int i = 0; i < shopMenuJson.length(); i++) {
						JSONObject shopJsonObj=shopMenuJson.optJSONObject(i);
						String MENU_TCODE=shopJsonObj.getString("MENU_TCODE");
						String menu=shopJsonObj.getString("menu");

						JSONArray shopMenulist = new JSONArray(menu);
						if(shopMenulist!=null&&shopMenulist.length()!=0){
							for (int j = 0; j < shopMenulist.length(); j++) {
								JSONObject shopMenuJsonObj=shopMenulist.optJSONObject(j);
								ShopMenu shopMenu= new ShopMenu();

								// Only the first item of each category is flagged, so the adapter
								// can show the category header once.
								if(j==0){
									shopMenu.setShowMenuTCODE(true);
								}
								shopMenu.setMENU_TCODE(MENU_TCODE);
								shopMenu.setMENU_CODE(shopMenuJsonObj.getString("MENU_CODE"));
								shopMenu.setMENU_CONTEXT(shopMenuJsonObj.getString("MENU_CONTEXT"));
								shopMenu.setMENU_NAME(shopMenuJsonObj.getString("MENU_NAME"));
								shopMenu.setMONEY(shopMenuJsonObj.getString("MONEY"));
								shopMenu.setSTATUS(shopMenuJsonObj.getString("STATUS"));
								// The append order fixes each item's index, and that index is what
								// clickPoistion counts refer to.
								shopMenuList.add(shopMenu);
							}
						}
					}
				}
				// The adapter is set even when the array is empty, which leaves an empty list.
				setShopMenu();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ShopMenuActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void setShopMenu(){
		// Counts kept from earlier are passed to the adapter so previous selections can be shown;
		// otherwise the two-argument constructor is used.
		if(clickPoistion==null){
			shopMenuAdapter=new ShopMenuAdapter(ShopMenuActivity.this, shopMenuList);
		}else{
			shopMenuAdapter=new ShopMenuAdapter(ShopMenuActivity.this, shopMenuList,clickPoistion);
		}
		shop_menu_list.setAdapter(shopMenuAdapter);		
		shop_menu_list.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 列表为空时没有可显示的分类标题
				if(firstVisibleItem<shopMenuList.size()){
					// The floating title follows the category of the first visible row.
					list_title.setText(shopMenuList.get(firstVisibleItem).getMENU_TCODE());
				}
			}
		});
	}
}
