/*
 * Shows one merchant order from the order code, status and invoice flag in the intent extras. On
 * create it requests the customer details and then the item lines; status 0 shows accept and
 * refuse, and status 1 shows send. Every request goes through post, which tags the XMLPost with an
 * index into OPS and URLS. postCallback uses that index to find the response element, then fills
 * the views or the list, or for the three actions shows a toast and finishes with a result.
 */
package com.valvadex.lexiang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.CheckOrderByResturant;
import com.valvadex.lexiang.objects.GetOrderSubResturant;
import com.valvadex.lexiang.objects.GetOrderSubResturantPeople;
import com.valvadex.lexiang.objects.RefuseOrderByResturant;
import com.valvadex.lexiang.objects.SendOrderByResturant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家订单详情：接单、拒绝、发货
 */
public class CustomerOrderDetailActivity extends Activity implements View.OnClickListener, InterfaceXMLPost {
	private RelativeLayout show_menu;
	private TextView customer_text, address_text, time_text, message_text, money_text;
	private Button order_accept, order_refuse, order_send;
	private ListView detail_list;
	private DetailAdapter adapter;
	private List<GetOrderSubResturant> getOrderSubResturantList = new ArrayList<GetOrderSubResturant>();
	private GetOrderSubResturantPeople people;
	/**
	 * Read once from the extras; ORDER_STATUS decides which action buttons appear, and IS_INVOICE
	 * only changes the invoice line text.
	 */
	private String ORDER_CODE, ORDER_STATUS, IS_INVOICE;
	/**
	 * Created by the first request that finds no dialog showing; every reply dismisses it, so
	 * overlapping requests share one dialog.
	 */
	private ProgressDialog pDialog;
	//请求码即OPS、URLS的下标
	private static final int PEOPLE = 0, SUB = 1, CHECK = 2, REFUSE = 3, SENT = 4;
	private static final String[] OPS = {"GetOrderSubResturantPeople", "GetOrderSubResturant",
			"checkOrderByResturant", "refuseOrderByResturant", "sentOrderByResturant"};
	private static final String[] URLS = {Constants.GetOrderSubResturantPeople, Constants.GetOrderSubResturant,
			Constants.checkOrderByResturant, Constants.refuseOrderByResturant, Constants.sentOrderByResturant};
	private static final String[] OK_TEXT = {"接单成功", "已拒绝订单", "已发货"};
	private static final String[] FAIL_TEXT = {"接单失败", "拒绝失败", "发货失败"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.customer_order_detail);
		// The extras are used without a null check, so this screen has to be started with these
		// three values.
		Bundle bundle = getIntent().getExtras();
		ORDER_CODE = bundle.getString("ORDER_CODE");
		ORDER_STATUS = bundle.getString("ORDER_STATUS");
		IS_INVOICE = bundle.getString("IS_INVOICE");

		show_menu = (RelativeLayout) findViewById(R.id.show_menu);
		customer_text = (TextView) findViewById(R.id.customer_text);
		address_text = (TextView) findViewById(R.id.address_text);
		time_text = (TextView) findViewById(R.id.time_text);
		message_text = (TextView) findViewById(R.id.message_text);
		money_text = (TextView) findViewById(R.id.money_text);
		order_accept = (Button) findViewById(R.id.order_accept);
		order_refuse = (Button) findViewById(R.id.order_refuse);
		order_send = (Button) findViewById(R.id.order_send);
		detail_list = (ListView) findViewById(R.id.detail_list);
		adapter = new DetailAdapter();
		detail_list.setAdapter(adapter);
		//新订单可接单或拒绝，已确认订单可发货，已送出订单不再操作
		if ("0".equals(ORDER_STATUS)) {
			order_accept.setVisibility(View.VISIBLE);
			order_refuse.setVisibility(View.VISIBLE);
		} else if ("1".equals(ORDER_STATUS)) {
			order_send.setVisibility(View.VISIBLE);
		}
		show_menu.setOnClickListener(this);
		address_text.setOnClickListener(this);
		order_accept.setOnClickListener(this);
		order_refuse.setOnClickListener(this);
		order_send.setOnClickListener(this);

		// The item list is requested only when the first request could start, so with no network
		// the user sees one toast instead of two.
		if (post(PEOPLE, ORDER_CODE)) {
			post(SUB, ORDER_CODE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.show_menu:
				finish();
				break;
			case R.id.address_text:
				//在地图上查看收货地址
				Intent intent = new Intent(this, MapRecieverAddressActivity.class);
				// people stays null until the PEOPLE reply has been handled; before that an empty
				// address is passed.
				intent.putExtra("address", people == null ? "" : people.getAddress());
				startActivity(intent);
				break;
			case R.id.order_accept:
				// The request object only carries the order code back out, so the call sends the
				// same ORDER_CODE this activity holds.
				CheckOrderByResturant check = new CheckOrderByResturant();
				check.setORDER_CODE(ORDER_CODE);
				post(CHECK, check.getORDER_CODE());
				break;
			case R.id.order_refuse:
				RefuseOrderByResturant refuse = new RefuseOrderByResturant();
				refuse.setORDER_CODE(ORDER_CODE);
				post(REFUSE, refuse.getORDER_CODE());
				break;
			case R.id.order_send:
				SendOrderByResturant send = new SendOrderByResturant();
				send.setORDER_CODE(ORDER_CODE);
				post(SENT, send.getORDER_CODE());
				break;
		}
	}

	/**
	 * Returns false without sending when no connection is active; otherwise it starts the task and
	 * returns true before any reply, so true does not mean the request succeeded.
	 */
	private boolean post(int code, String orderCode) {
		if (!NetworkTools.isNetworkAvailable(this)) {
			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
			return false;
		}
		Map<String, String> xmlObj = new HashMap<String, String>();
		xmlObj.put("ORDER_CODE", orderCode);
		// onPreExecute runs on the main thread before the background work, which is why the
		// progress dialog can be shown here.
		XMLPost post = new XMLPost(CustomerOrderDetailActivity.this, xmlObj, CustomerOrderDetailActivity.this, OPS[code]) {
			public void onPreExecute() {
				if (pDialog == null || !pDialog.isShowing()) {
					pDialog = ProgressDialog.show(CustomerOrderDetailActivity.this, "", "正在加载...");
					pDialog.setCancelable(true);
				}
			}
		};
		// Has to be set before execute so the reply can be matched to its operation in
		// postCallback.
		post.setResultCode(code);
		post.execute(URLS[code]);
		return true;
	}

	@Override
	public void postCallback(int resultCode, String result) {
		// Runs for every reply, failures included, so the dialog closes on whichever reply arrives
		// first.
		pDialog.dismiss();
		// This exact string comes from XMLPost both for non-200 replies and for exceptions.
		if ("请求url失败".equals(result)) {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The parser keys the envelope's children by local name, so the path is Body →
			// <op>Response → <op>Result, e.g. Body → checkOrderByResturantResponse →
			// checkOrderByResturantResult.
			Map<String, Object> map = XmlUtils.Dom2Map(result);
			Map<String, Object> mapBody = (Map<String, Object>) map.get("Body");
			Map<String, Object> response = (Map<String, Object>) mapBody.get(OPS[resultCode] + "Response");
			String s = (String) response.get(OPS[resultCode] + "Result");
			// A missing element or malformed JSON throws, is only printed by the catch below, and
			// leaves the screen as it was.
			if (resultCode == PEOPLE) {
				JSONArray jsonList = new JSONObject(s).getJSONArray("AAA");
				// Each entry overwrites people and the views, so with several entries the last one
				// stays on screen.
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject json = jsonList.optJSONObject(i);
					people = new GetOrderSubResturantPeople();
					people.setNick(json.getString("nick"));
					people.setPhone(json.getString("phone"));
					people.setAddress(json.getString("address"));
					people.setSENT_TIME(json.getString("SENT_TIME"));
					people.setMESSAGE(json.getString("MESSAGE"));
					people.setRES_SENDMONEY(json.getString("RES_SENDMONEY"));
					people.setTotalcount(json.getString("totalcount"));
					people.setPRICE_FINAL(json.getString("PRICE_FINAL"));
					customer_text.setText("联系人：" + people.getNick() + "  " + people.getPhone());
					address_text.setText("地址：" + people.getAddress());
					time_text.setText("下单时间：" + json.getString("SET_TIME") + "\n送出时间：" + people.getSENT_TIME());
					message_text.setText("备注：" + (IsNullUtils.isNull(people.getMESSAGE()) ? "未添加" : people.getMESSAGE())
							+ "\n发票：" + ("1".equals(IS_INVOICE) ? "是" : "否"));
					money_text.setText("配送费：￥" + people.getRES_SENDMONEY() + "  共" + people.getTotalcount()
							+ "份  合计：￥" + people.getPRICE_FINAL());
				}
			} else if (resultCode == SUB) {
				JSONArray jsonList = new JSONObject(s).getJSONArray("AAA");
				// Cleared before refilling so that a repeated SUB reply does not duplicate lines;
				// the adapter wraps this same list, so notifyDataSetChanged is enough to redraw
				// it.
				getOrderSubResturantList.clear();
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject json = jsonList.optJSONObject(i);
					GetOrderSubResturant item = new GetOrderSubResturant();
					item.setMENU_NAME(json.getString("MENU_NAME"));
					item.setMONEY(json.getString("MONEY"));
					item.setCOUNT(json.getString("COUNT"));
					getOrderSubResturantList.add(item);
				}
				adapter.notifyDataSetChanged();
			} else if ("0".equals(s)) {
				Toast.makeText(this, OK_TEXT[resultCode - CHECK], Toast.LENGTH_SHORT).show();
				//通知订单列表重新加载
				Intent intent = new Intent();
				intent.putExtra("isClick", true);
				setResult(RESULT_OK, intent);
				// The screen finishes only on success, so after a failure the buttons remain
				// available for another try.
				finish();
			} else {
				Toast.makeText(this, FAIL_TEXT[resultCode - CHECK], Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows use the platform two-line layout. super.getView handles view reuse and fills text1 with
	 * the item's toString, and this method then replaces that text with the name.
	 */
	private class DetailAdapter extends ArrayAdapter<GetOrderSubResturant> {
		public DetailAdapter() {
			super(CustomerOrderDetailActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, getOrderSubResturantList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			GetOrderSubResturant item = getItem(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(item.getMENU_NAME());
			((TextView) view.findViewById(android.R.id.text2)).setText("￥" + item.getMONEY() + " × " + item.getCOUNT());
			return view;
		}
	}
}
