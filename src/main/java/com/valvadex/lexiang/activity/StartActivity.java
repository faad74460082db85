/*
 * Shows a two-second splash while it starts Baidu location updates and posts a version check to
 * the shop server. The inner listener saves each location fix, and postCallback parses the version
 * reply into checkVersion. When the splash ends, the stored user type picks the next screen: type
 * "1" opens the shop order list, and any other type opens MainActivity. Version data goes along
 * only if the reply has already filled checkVersion. The activity then finishes, and onDestroy
 * stops the location client.
 */
package com.valvadex.lexiang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.MainActivity;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.UpdateManager;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.CheckVersion;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartActivity extends Activity implements InterfaceXMLPost {
	SharedPreferences Preferences;
	SharedPreferences preferences;
	private UpdateManager mUpdateManager;

	private int appversionCode;
	private String appVersion;

	private ProgressDialog pDialog;

	// 加载数据
	/**
	 * xml post 返回code 1
	 */
	private int checkVersioncode = 1;
	private int mainPageInfocode = 2;

	/**
	 * Its fields stay empty until a version reply is parsed, and the splash-end handler treats any
	 * empty field as no reply.
	 */
	private CheckVersion checkVersion = new CheckVersion();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	
		View view = View.inflate(this, R.layout.start, null);
		setContentView(view);
		// Constants.user_RTYPE is a shared static read again when the splash ends; an absent key
		// gives "", which takes the non-shop branch.
		preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		Constants.user_RTYPE = preferences.getString("USERTYPE", "");
		//定位初始化
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Scan span in milliseconds, so fixes keep coming about twice a second until onDestroy
		// stops the client.
		option.setScanSpan(500);
		mLocClient.setLocOption(option);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		MyLocationListenner myLocationListenner = new MyLocationListenner();
		mLocClient.registerLocationListener(myLocationListenner); // 注册监听函数
		mLocClient.requestLocation();
		mLocClient.requestOfflineLocation();
		mLocClient.start();
		// Must run before getNewVersion so appversionCode holds the installed version code rather
		// than its default 0.
		appVersion();
		getNewVersion(appversionCode, "0");
		// 展示启动屏
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				
				// Type "1" accounts skip the version data and go to CustomerOrderActivity with the
				// shop code and name saved by an earlier session.
				if (Constants.user_RTYPE.equals("1")) {
					Constants.usershop_RES_CODE = preferences.getString("RES_CODE", "");
					Constants.usershop_Res_name = preferences.getString("res_name", "");
					Intent intent = new Intent(StartActivity.this,
							CustomerOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("RES_CODE", Constants.usershop_RES_CODE);
					bundle.putString("res_name", Constants.usershop_Res_name);
					intent.putExtras(bundle);
					startActivity(intent);
					StartActivity.this.finish();
				} else {
					Constants.user_P_CODE = preferences.getString("P_CODE", "");
					Constants.user_Nick = preferences.getString("nick", "");
					//网络判断
					if (NetworkTools.isNetworkAvailable(StartActivity.this) && checkVersion != null) {
						if (IsNullUtils.isNull(checkVersion.getVERSION()) || IsNullUtils.isNull(appVersion.toString()) || IsNullUtils.isNull(checkVersion.getLINK_PATH())) {
							// No version reply in time (slow, failed or unreadable): the main screen opens
							// as on the offline path.
							Intent intent = new Intent(StartActivity.this, MainActivity.class);
							intent.putExtra("flag", "StartActivity1");
							startActivity(intent);
							StartActivity.this.finish();
						} else {
							Intent intent = new Intent();
							intent.setClass(StartActivity.this, MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("flag", "StartActivity");
							bundle.putString("VERSION",checkVersion.getVERSION());
							bundle.putString("appVersion", appVersion.toString());
							bundle.putString("LINK_PATH",checkVersion.getLINK_PATH());
							intent.putExtras(bundle);
							startActivity(intent);
							StartActivity.this.finish();
						}
					}else {
						Intent intent = new Intent();
						intent.setClass(StartActivity.this, MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "StartActivity1");
						intent.putExtras(bundle);
						startActivity(intent);
						StartActivity.this.finish();
					}
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Reads versionCode and versionName of this package; if the lookup fails, both keep their
	 * defaults, 0 and null.
	 */
	private void appVersion() {
		PackageManager manager = this.getPackageManager();

		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			appversionCode = info.versionCode;
			appVersion = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * With no network only a toast is shown and nothing is posted. Otherwise the version and
	 * LINK_TYPE go as fields of a "CheckVersion" post, and the reply arrives asynchronously in
	 * postCallback tagged with checkVersioncode.
	 */
	private void getNewVersion(int version, String LINK_TYPE) {

		if (!NetworkTools.isNetworkAvailable(this)) {

			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络",
					Toast.LENGTH_LONG).show();

		} else {
			Map<String, String> xmlObj = new HashMap<String, String>();

			if (!IsNullUtils.isNull(String.valueOf(version))) {
				xmlObj.put("version", String.valueOf(version));
			}

			if (!IsNullUtils.isNull(LINK_TYPE)) {
				xmlObj.put("LINK_TYPE", LINK_TYPE);
			}
			 // 创建一个post访问
			XMLPost xmlPost = new XMLPost(StartActivity.this, xmlObj, StartActivity.this,
					"CheckVersion") {

				@Override
				public void onPreExecute() {
					// The dialog is created here and dismissed in postCallback, which relies on
					// this having run first.
					pDialog = ProgressDialog.show(StartActivity.this,
							"", "正在加载...");
					pDialog.setCancelable(true);
				}

			};
			xmlPost.setResultCode(checkVersioncode);
			String URL = "http://api.shop.example:8001/showresturant.asmx?op=CheckVersion";
			xmlPost.execute(URL);
		}

	}

	@Override
	public void postCallback(int code, String result) {
		pDialog.dismiss();
		if ("请求url失败".equals(result)) {

		} else if (code == checkVersioncode) {
			try {
				Map<?, ?> map = XmlUtils.Dom2Map(result);
				Map<?, ?> map1 = (Map<?, ?>) map.get("Body");
				Map<?, ?> map2 = (Map<?, ?>) map1.get("CheckVersionResponse");
				String CheckVersionResult = (String) map2.get("CheckVersionResult");
				JSONObject CheckVersionObject = new JSONObject(
						CheckVersionResult);
				JSONArray jsonList = CheckVersionObject.getJSONArray("AAA");

				if (jsonList == null || jsonList.length() == 0) {

				} else {
					// Each entry overwrites the same object, so with two entries the splash-end
					// handler sees the second entry's LINK_PATH and VERSION.
					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject checkVersionJson = jsonList
								.optJSONObject(i);
						checkVersion.setLINK_PATH(checkVersionJson.getString("LINK_PATH"));
						checkVersion.setVERSION(checkVersionJson.getString("VERSION"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	

	/**
	 * Static so other screens can read the latest fix after this activity has finished.
	 */
	public static BDLocation locationInfo = null;
	LocationClient mLocClient;

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {

			if (location != null) {
				locationInfo = location;
				SharedPreferences Preferences = getSharedPreferences("Location", MODE_PRIVATE);
				Preferences.edit()
						.putString("address", location.getAddrStr())
						.putString("city", location.getCity())
						.putString("latitude",locationInfo.getLatitude() + "")
						.putString("longitude",	locationInfo.getLongitude() + "").commit();
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}

}
