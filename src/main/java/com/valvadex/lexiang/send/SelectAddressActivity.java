/*
 * Lets the user pick one of their saved delivery addresses and returns it to the caller. onCreate
 * wires the views and posts an XMLPost "GetAddressByUser" request keyed by Constants.user_P_CODE.
 * postCallback parses the reply into GetAddressByUser rows, binds them to an AddressAdapter, and
 * hides the list, its header and the confirm button when no rows come back. The row listener keeps
 * the chosen ADDRESS and PHONE in two fields, which the confirm button stores in the "ADDRESS"
 * preferences and returns with RESULT_OK. The new-address control opens AddAddressActivity with
 * request code 100, and an OK result from it triggers another load.
 */
package com.valvadex.lexiang.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.adapter.AddressAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.Address;
import com.valvadex.lexiang.objects.GetAddressByUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAddressActivity extends Activity implements InterfaceXMLPost,View.OnClickListener {
	private String address;
	private String phonenum;
	private String phonenums;
	private List<GetAddressByUser> getAddressByUsersList;
	private List<Address> addresses;
	ListView address_listview;
	AddressAdapter addressAdapter;
	private ProgressDialog pDialog;
	/**
	 * Tag set on the address request and compared in postCallback, so only replies carrying this
	 * code are parsed as address lists.
	 */
	private int getAddressByU = 2;
	private RelativeLayout new_address;
	private RelativeLayout show_menu;
	private Button confirm_cuisine;//保存并使用 按钮
	private TextView history_addr;//历史地址
	private String addresstel;
	/**
	 * Address and phone of the selected row; both are null until a row is picked and after the
	 * selection is cleared.
	 */
	private String addressstring;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_selectaddress);
		initView();

		getAddressByUsersList();
	}
	@SuppressLint("ShowToast")
	private void initView() {
		new_address = (RelativeLayout) findViewById(R.id.new_address);
		confirm_cuisine = (Button) findViewById(R.id.confirm_cuisine);
		history_addr = (TextView) findViewById(R.id.history_addr);
		show_menu = (RelativeLayout) findViewById(R.id.show_menu);
		show_menu.setOnClickListener(this);
		confirm_cuisine.setOnClickListener(this);
		new_address.setOnClickListener(this);
		address_listview = (ListView) findViewById(R.id.address_listview);
		// Rows exist only once postCallback has set the adapter and the list, so both are non-null
		// whenever this listener runs.
		address_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Tapping the selected row again sets the selection to -1 and clears the picked
				// address and the stored ADDRESS preferences.
				if (addressAdapter.getSelectPosition() == position) {
					addressAdapter.setSelectPosition(-1);
					addressstring = null;
					addresstel = null;
					SharedPreferences share=getSharedPreferences("ADDRESS", MODE_PRIVATE);
					SharedPreferences.Editor edit=share.edit();
					edit.clear();
					edit.commit();
				} else {
					// Example: tapping row 2 selects index 2 and copies that row's address and
					// phone; tapping row 2 again takes the branch above and clears them.
					addressAdapter.setSelectPosition(position);
					addressstring = getAddressByUsersList.get(position)
							.getADDRESS();
					addresstel = getAddressByUsersList.get(position).getPHONE();

				}
				addressAdapter.notifyDataSetChanged();
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_cuisine:// 保存并使用
				// With nothing picked, the stored ADDRESS values are left unchanged, and the
				// result below still goes back as RESULT_OK with null address and phone extras.
				if (!IsNullUtils.isNull(addressstring)) {
					SharedPreferences share = getSharedPreferences("ADDRESS",MODE_PRIVATE);
					SharedPreferences.Editor edit = share.edit();
					edit.putString("ADDRESS_string", addressstring);
					edit.putString("ADDRESS_tel",addresstel);
					edit.commit();
				}
				Intent intent1 = getIntent();
			intent1.putExtra("address", addressstring );//打包数据
			intent1.putExtra("address_tel", addresstel);
				setResult(Activity.RESULT_OK, intent1);
				finish();
			case R.id.show_menu:
				finish();
				break;
			case R.id.new_address:
				Intent intent = new Intent(SelectAddressActivity.this, AddAddressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("mflag", "SelectAddressActivity");
				intent.putExtras(bundle);
				// Request code 100 is the one onActivityResult checks before reloading.
				startActivityForResult(intent, 100);
				break;
		}
	}


	private void getAddressByUsersList(){
		// Without a network only a toast is shown and no request is made, so the list and adapter
		// keep their previous values, which are null on the first load.
		if (!NetworkTools.isNetworkAvailable(this)) {
			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG)
					.show();
		} else {

			Map<String, String> xmlObj = new HashMap<String, String>();
			// The request carries the user code from Constants and an empty phonenum.
			xmlObj.put("p_code", Constants.user_P_CODE);
			xmlObj.put("phonenum", "");
			XMLPost xmlpost = new XMLPost(SelectAddressActivity.this, xmlObj,
					this, "GetAddressByUser") {
				// The progress dialog is created before the request runs; postCallback dismisses
				// it, so pDialog is already set when a reply arrives. Being cancelable, it can be
				// closed with back while loading.
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(SelectAddressActivity.this, "",
							"正在加载...");
					pDialog.setCancelable(true);
				}
			};
			xmlpost.setResultCode(getAddressByU);
			xmlpost.execute(new String[]{"http://api.example:8001/showresturant.asmx?op=GetAddressByUser"});

		}
	}

	@Override
	public void postCallback(int resultCode, String result) {
		// Dismissing first closes the dialog on the failure path as well.
		pDialog.dismiss();
		// A reply equal to the failure text gets a toast and no parsing, so the current list stays
		// on screen.
		if ("请求url失败".equals(result)) {
			Toast.makeText(SelectAddressActivity.this,
					"网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			if (resultCode == getAddressByU) {
				// A new list is created for each response, so a reload replaces the rows instead
				// of appending to them. It replaces the field only together with the adapter, so
				// a reply that fails to parse leaves both as they were.
				List<GetAddressByUser> rows = new ArrayList<GetAddressByUser>();
				try {
					// The reply is unwrapped as Body, then GetAddressByUserResponse, then the
					// GetAddressByUserResult string, which holds JSON with an "AddressByUser"
					// array; a missing level or key throws and lands in the catch below.
					Map<String, Object> resultMap = XmlUtils.Dom2Map(result);
					Map<String, Object> body = (Map<String, Object>) resultMap
							.get("Body");
					Map<String, Object> getAddressByUserResponse = (Map<String, Object>) body
							.get("GetAddressByUserResponse");
					String GetAddressByUserResult = (String) getAddressByUserResponse.get("GetAddressByUserResult");
					JSONObject getaddressbyjson = new JSONObject(
							GetAddressByUserResult);
					JSONArray jsonList = getaddressbyjson
							.getJSONArray("AddressByUser");
					if (jsonList != null || jsonList.length() != 0) {
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject getAddressByUserJson = jsonList
									.optJSONObject(i);
							GetAddressByUser getAddressByUser = new GetAddressByUser();
							// getString throws when ADD_CODE, PHONE or ADDRESS is absent, so each
							// element must carry all three.
							getAddressByUser.setADD_CODE(getAddressByUserJson.getString("ADD_CODE"));
							getAddressByUser.setPHONE(getAddressByUserJson.getString("PHONE"));
							getAddressByUser.setADDRESS(getAddressByUserJson.getString("ADDRESS"));
							rows.add(getAddressByUser);
						}
					}
					getAddressByUsersList = rows;
					addressAdapter = new AddressAdapter(this, getAddressByUsersList);
					address_listview.setAdapter(addressAdapter);
					// Example: an empty array gives zero rows and hides the list, header and
					// confirm button; one or more rows show all three again.
					if (getAddressByUsersList.size() == 0) {
						address_listview.setVisibility(View.GONE);
						history_addr.setVisibility(View.GONE);
						confirm_cuisine.setVisibility(View.GONE);
					} else {
						address_listview.setVisibility(View.VISIBLE);
						history_addr.setVisibility(View.VISIBLE);
						confirm_cuisine.setVisibility(View.VISIBLE);
					}
					// Writes the raw JSON string to standard output without a newline.
					System.out.print(GetAddressByUserResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After AddAddressActivity returns OK, the list is requested again so the new address
		// appears. The response arrives later through postCallback; until then the views follow
		// the list shown, and no list when the first load did not come back.
		if (resultCode == RESULT_OK && requestCode == 100) {
			// An OK result is expected to carry data, because getExtras is called on it directly.
			Bundle bundle = data.getExtras();
			if (null != bundle) {
				address = bundle.getString("address");
				phonenum = bundle.getString("phonenum");
				phonenums = bundle.getString("phonenums");
				getAddressByUsersList();
				if (getAddressByUsersList == null || getAddressByUsersList.size() == 0) {
					address_listview.setVisibility(View.GONE);
					history_addr.setVisibility(View.GONE);
					confirm_cuisine.setVisibility(View.GONE);
				} else {
					address_listview.setVisibility(View.VISIBLE);
					history_addr.setVisibility(View.VISIBLE);
					confirm_cuisine.setVisibility(View.VISIBLE);
				}
				
				
			}

		}

	}
}
