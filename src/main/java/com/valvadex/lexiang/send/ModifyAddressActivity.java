/*
 * Shows an address and phone number passed in by the caller and deletes that address on confirm.
 * onCreate reads Address, Phone and ADD_CODE from the starting intent's extras, so that intent
 * must carry them. Confirm sends ADD_CODE to the deleteADDRESS service through XMLPost. The reply
 * reaches postCallback, which shows a success or failure toast, then opens SelectAddressActivity
 * and finishes whatever the outcome. The show_menu area finishes without deleting.
 */
package com.valvadex.lexiang.send;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyAddressActivity extends Activity implements View.OnClickListener,
		InterfaceXMLPost {

	private RelativeLayout show_menu;
	private Button confirm_cuisine;
	private ProgressDialog pDialog;

	private String addressName;
	private String phone;
	private TextView address_textview, phone_textview;
	private String ADD_CODE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_modifyaddress);
		addressName = getIntent().getExtras().getString("Address");
		phone = getIntent().getExtras().getString("Phone");
		ADD_CODE = getIntent().getExtras().getString("ADD_CODE");
		initView();
	}

	private void initView() {
		address_textview = (TextView) findViewById(R.id.address_textview);
		phone_textview = (TextView) findViewById(R.id.phone_textview);
		confirm_cuisine = (Button) findViewById(R.id.confirm_cuisine);
		show_menu = (RelativeLayout) findViewById(R.id.show_menu);

		address_textview.setText(addressName);
		phone_textview.setText(phone);

		show_menu.setOnClickListener(this);
		confirm_cuisine.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_menu:
			finish();
			break;

		case R.id.confirm_cuisine:	
			// The delete request runs asynchronously. SelectAddressActivity opens and this
			// activity finishes when its reply has come (postCallback).
			deleteADDRESS();
			break;

		default:
			break;
		}
	}

	/**
	 * Without a network only a toast appears and the screen stays open, because postCallback,
	 * which moves on to SelectAddressActivity, is never reached. No result code is set, and
	 * postCallback does not read it.
	 */
	private void deleteADDRESS() {
		if (!NetworkTools.isNetworkAvailable(ModifyAddressActivity.this)) {
			Toast.makeText(ModifyAddressActivity.this, "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();
		} else {
			Map<String, String> xmlObj = new HashMap<String, String>();
			xmlObj.put("ADD_CODE", ADD_CODE);
			XMLPost post = new XMLPost(ModifyAddressActivity.this, xmlObj,
					ModifyAddressActivity.this, "deleteADDRESS") {
				public void onPreExecute() {
					pDialog = ProgressDialog.show(ModifyAddressActivity.this,
							"", "正在加载...");
					pDialog.setCancelable(true);
				}
			};
			post.execute("http://api.example:8001/showresturant.asmx?op="
					+ "deleteADDRESS");
		}

	}

	@Override
	public void postCallback(int resultCode, String result) {
		pDialog.dismiss();
		// If the reply is not the fixed failure text, it is read along the XML path Body,
		// deleteADDRESSResponse, deleteADDRESSResult. There 0 means deleted and 1 means failed;
		// any other value shows no toast.
		if (!"请求url失败".equals(result)) {
			try {
				Map xml = null;
				String deleteADDRESSResult;
				xml = XmlUtils.Dom2Map(result);
				Map body = (Map) xml.get("Body");
				deleteADDRESSResult = (String) ((Map) body
						.get("deleteADDRESSResponse"))
						.get("deleteADDRESSResult");
				if (deleteADDRESSResult.equals("0")) {
					Toast.makeText(ModifyAddressActivity.this, "删除地址成功",
							Toast.LENGTH_SHORT).show();
				} else if (deleteADDRESSResult.equals("1")) {
					Toast.makeText(ModifyAddressActivity.this, "删除地址失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		} else {
			Toast.makeText(ModifyAddressActivity.this, "网络连接失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		}
		// Runs after every reply, including failed requests and parse errors, so once a reply
		// arrives the user is always taken to SelectAddressActivity.
		Intent intent = new Intent(ModifyAddressActivity.this,
				SelectAddressActivity.class);
		startActivity(intent);
		finish();

	}

}
