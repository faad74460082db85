/*
 * Shows the cart summary built on a shop menu screen and passes it on to checkout. onCreate copies
 * the logged-in user's code and nick from the "userInfo" preferences into the shared Constants
 * fields. It then reads the order strings and lists from the launching intent's extras, binds the
 * names, counts and amounts to an OrderFormAdapter, and puts the count, amount and restaurant name
 * into three text views. The confirm tap sends the user to LoginActivity while
 * Constants.user_P_CODE is empty, and otherwise forwards the order data to ConfirmOrderActivity.
 * onResume reads the preferences again, so a login made in between counts on the next tap.
 */
package com.valvadex.lexiang.send;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.OrderFormAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderFormActivity extends Activity implements
		View.OnClickListener {
	private ImageView show_menu;
	/**
	 * Static handle to the current instance, assigned in onCreate, so code outside this class can
	 * reach the activity.
	 */
	public static Activity OrderFormActivity;
	private ListView order_form_list;
	private TextView confirm_cuisine;
	private TextView cuisine_num;
	private TextView cuisine_money;
	private String mflag;
	private TextView address;
	private String cuisnum_string;
	private String settplus_string;
	ArrayList<String> listArrayList;
	private List<String> mon_list;
	private List<String> cou_list;
	private List<String> mNAME_list;
	private OrderFormAdapter orderFormAdapter;
	private List<String> mNAMECODE_list;
	private String RES_NAME;
	private String RES_SENDMONEY;
	private String shopID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.order_form);
		OrderFormActivity = this;
		SharedPreferences preferences = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		// 通过key获取保存的value
		Constants.user_P_CODE = preferences.getString("P_CODE", "");
		Constants.user_Nick= preferences.getString("nick", "");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras and the "flag" key must both be present: a null bundle, or a null flag
		// reaching the equals check below, throws NullPointerException.
		mflag = bundle.getString("flag");

		// Only the ShopMenuActivity flag loads order data; with the LoginActivity flag or any
		// other value every order field stays null.
		if (mflag.equals("ShopMenuActivity")) {
			cuisnum_string = bundle.getString("settlement_num");
			settplus_string = bundle.getString("settlement_plus");
			mon_list = bundle.getStringArrayList("mon_list");
			cou_list = bundle.getStringArrayList("cou_list");
			mNAME_list = bundle.getStringArrayList("mNAME_list");
			mNAMECODE_list = bundle.getStringArrayList("mNAMECODE_list");
			RES_NAME = bundle.getString("RES_NAME");
			shopID = bundle.getString("RES_CODE");
			RES_SENDMONEY = bundle.getString("RES_SENDMONEY");

		} else if (mflag.equals("LoginActivity")) {

		}
		order_form_list = (ListView) findViewById(R.id.order_form_list);
		confirm_cuisine = (TextView) findViewById(R.id.confirm_cuisine);
		cuisine_num = (TextView) findViewById(R.id.cuisine_num);
		cuisine_money = (TextView) findViewById(R.id.cuisine_money);
		show_menu = (ImageView) findViewById(R.id.show_menu);
		address = (TextView) findViewById(R.id.address);
		show_menu.setOnClickListener(this);
		confirm_cuisine.setOnClickListener(this);
		// When no names arrived, no adapter is set and the list stays empty.
		if (mNAME_list != null) {
			orderFormAdapter = new OrderFormAdapter(this,
					mNAME_list, cou_list, mon_list);
			order_form_list.setAdapter(orderFormAdapter);
		}
		getorderText();

	}

	/**
	 * The "settlement_plus" extra fills the count view and the "settlement_num" extra fills the
	 * amount view; when no order data was loaded, each view is given null.
	 */
	private void getorderText() {
		cuisine_num.setText(settplus_string);// 份数
		cuisine_money.setText(cuisnum_string);// 金额
		address.setText(RES_NAME);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_menu:
			finish();
			break;
		case R.id.confirm_cuisine:
			// The check reads the shared Constants value refreshed in onCreate and onResume; after
			// LoginActivity starts, this screen stays open, so returning to it rereads the code.
			if (IsNullUtils.isNull(Constants.user_P_CODE)) {
				Intent intent=new Intent(this, LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", "orderFrom");
				intent.putExtras(bundle);
				startActivity(intent);
				break;

			}
			// Only the amount string is forwarded, not the count string, along with the shop code,
			// send money, name and the four lists.
			Intent intent = new Intent(this,
					ConfirmOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("RES_CODE", shopID);
			bundle.putString("RES_SENDMONEY", RES_SENDMONEY);
			bundle.putString("cuisnum_string", cuisnum_string);
			bundle.putString("RES_NAME", RES_NAME);
			// The casts hold because these lists came from getStringArrayList; when no order data
			// was loaded they are null and pass as null.
			bundle.putStringArrayList("mNAME_list",
					(ArrayList<String>) mNAME_list);
			bundle.putStringArrayList("cou_list", (ArrayList<String>) cou_list);
			bundle.putStringArrayList("mon_list", (ArrayList<String>) mon_list);
			bundle.putStringArrayList("mNAMECODE_list",
					(ArrayList<String>) mNAMECODE_list);
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereading here picks up a P_CODE saved by LoginActivity while this screen was in the
		// background.
		SharedPreferences preferences = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		// 通过key获取保存的value
		Constants.user_P_CODE = preferences.getString("P_CODE", "");
		Constants.user_Nick= preferences.getString("nick", "");

	}

}
