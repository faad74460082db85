/*
 * Drives the settings screen: it shows the installed version name, shows or hides the logout and
 * change-password buttons based on the shared Constants.user_P_CODE, and handles every tap through
 * one onClick switch. Logout clears the userInfo preferences and resets that login code. Clearing
 * the cache empties three preference files and then plays a timed progress animation. Checking for
 * updates posts the version code through XMLPost, which calls back postCallback with the server
 * reply; that reply is parsed from XML into JSON and passed to UpdateManager when the version text
 * differs. onResume re-reads the login code so the buttons follow logins made on other screens.
 */
package com.valvadex.lexiang.menu.set;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.valvadex.lexiang.user.LoginActivity;
import com.valvadex.lexiang.user.ModifyPWDActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设定fragment的 初始化图层
 */
public class UserFrament extends Fragment implements View.OnClickListener,
		InterfaceXMLPost {

	private View view;
	private RelativeLayout login_all, user_xinxi, set_check_updates,
			set_clean_cache, modify_password;
	TextView version_textview;
	private Button quit_login, user_set;
	private Button user_order;
	/**
	 * Dialog for the cache-clearing animation; pDialog below is a separate loading dialog used
	 * only by the version query.
	 */
	private ProgressDialog progressDialog;
	private Handler progressHandle;
	private Button shop_detail;
	private String user_P_CODE;
	/**
	 * Installed versionCode sent to the server; it stays 0 if the package lookup fails.
	 */
	private int appversionCode;
	/**
	 * Installed versionName, shown in version_textview and later compared as text with the server
	 * VERSION.
	 */
	private String appVersion;
	private TextView login_regist;
	private ProgressDialog pDialog;// 加载提示
	private CheckVersion checkVersion;
	private UpdateManager mUpdateManager;
	/**
	 * Step counter shared by showProgressDialog and its Handler; it runs from 0 to 100.
	 */
	private int progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载布局
		view = inflater.inflate(R.layout.setting_activity, null);
		login_all = (RelativeLayout) view.findViewById(R.id.login_all);
		quit_login = (Button) view.findViewById(R.id.quit_login);
		login_regist = (TextView) view.findViewById(R.id.login_regist);
		user_xinxi = (RelativeLayout) view.findViewById(R.id.user_xinxi);
		set_clean_cache = (RelativeLayout) view
				.findViewById(R.id.set_clean_cache);
		set_check_updates = (RelativeLayout) view
				.findViewById(R.id.set_check_updates);
		version_textview = (TextView) view.findViewById(R.id.version_textview);
		modify_password = (RelativeLayout) view
				.findViewById(R.id.modify_password);
		modify_password.setOnClickListener(this);
		set_check_updates.setOnClickListener(this);
		set_clean_cache.setOnClickListener(this);
		quit_login.setOnClickListener(this);
		login_all.setOnClickListener(this);

		// 获取版本
		PackageManager manager = getActivity().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			appversionCode = info.versionCode;
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// If the package lookup failed, appVersion is still null at this point.
		version_textview.setText(appVersion);

		// 判断是否为空
		if (IsNullUtils.isNull(Constants.user_P_CODE)) {
			login_regist.setText("登陆/注册");
		} else {
			// Only the logged-in branch changes visibility; when logged out, the buttons keep
			// their layout default until onResume sets them explicitly.
			login_regist.setText("已登陆");
			quit_login.setVisibility(View.VISIBLE);
			modify_password.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quit_login:
			// 退出登陆；
			SharedPreferences sharedPreferences = getActivity()
					.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
			login_regist.setText("登陆/注册");
			// After clear() the key no longer exists, so this reads the default and leaves the
			// login code empty.
			Constants.user_P_CODE = sharedPreferences.getString("P_CODE", "");
			quit_login.setVisibility(Button.INVISIBLE);
			modify_password.setVisibility(View.INVISIBLE);
			// Notifies MainActivity through its static setUseName once the login code has been
			// reset.
			MainActivity.setUseName();
			break;
		case R.id.login_all:
			if (IsNullUtils.isNull(Constants.user_P_CODE)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				Bundle bundle = new Bundle();
				// The flag tells LoginActivity that it was opened from this fragment.
				bundle.putString("flag", "userFrament");
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您已经登陆，请退出登陆后，尝试重新登陆",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.set_clean_cache:
			// All three preference files are cleared with a synchronous commit before the dialog
			// opens, so the progress that follows is a timed animation and does not measure the
			// clearing.
			SharedPreferences sharedPreferences2 = getActivity()
					.getSharedPreferences("IS_invoice", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor2 = sharedPreferences2.edit();
			editor2.clear();
			editor2.commit();
			SharedPreferences sharedPreferences3 = getActivity()
					.getSharedPreferences("ADDRESS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor3 = sharedPreferences3.edit();
			editor3.clear();
			editor3.commit();
			SharedPreferences sharedPreferences4 = getActivity()
					.getSharedPreferences("REMARKS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor4 = sharedPreferences4.edit();
			editor4.clear();
			editor4.commit();
			showProgressDialog(ProgressDialog.STYLE_HORIZONTAL);
			break;

		case R.id.modify_password:
			// 修改密码
			Intent intent3 = new Intent(getActivity(),
					ModifyPWDActivity.class);
			startActivity(intent3);
			break;
		case R.id.set_check_updates:
			// 检查更新
			getNewVersion(appversionCode, "0");
			break;
		default:
			break;
		}

	}

	private void showProgressDialog(int style) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("正在清除...");
		progressDialog.setMessage("请稍候...");

		// 设置对话框的样式（STYLE_HORIZONTAL和STYLE_SPINNER）
		progressDialog.setProgressStyle(style);
		progressDialog.setMax(100);
		progressDialog.show();

		// Each message advances one step and schedules the next one 10 to 19 ms later (nextInt(10)
		// gives 0 to 9), so 100 steps take about 1 to 2 seconds; the message after step 100 resets
		// progress to 0, dismisses the dialog and shows the toast.
		progressHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (progress >= 100) {
					progress = 0;
					progressDialog.dismiss();
					Toast.makeText(getActivity(), "已成功清除缓存",
							Toast.LENGTH_SHORT).show();
				} else {
					progress++;
					progressDialog.incrementProgressBy(1); // 設置進度條的進度加1
					progressHandle.sendEmptyMessageDelayed(1,
							new Random().nextInt(10) + 10);
					// 以消息傳遞的方式，每10~20milliseconds更新一次進度條
				}

			}
		};

		// Resumes from a count left by an earlier run that has not yet reached 100; a negative
		// value restarts at 0.
		progress = progress > 0 ? progress : 0;
		progressDialog.setProgress(progress);
		// This first message starts the loop that reschedules itself.
		progressHandle.sendEmptyMessage(1);
	}

	/**
	 * 向服务器查询最新版本信息
	 */
	private void getNewVersion(int version, String LINK_TYPE) {
		// Without a network no request is made, so no loading dialog appears and postCallback is
		// not called.
		if (!NetworkTools.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG)
					.show();
		} else {
			Map<String, String> xmlObj = new HashMap<String, String>();
			if (!IsNullUtils.isNull(String.valueOf(version))) {
				xmlObj.put("version", String.valueOf(version));
			}
			if (!IsNullUtils.isNull(LINK_TYPE)) {
				xmlObj.put("LINK_TYPE", LINK_TYPE);
			}
			XMLPost post = new XMLPost(getActivity(), xmlObj, this,
					"CheckVersion") {
				// Shows a cancelable loading dialog before the request; postCallback dismisses it,
				// so the callback depends on this having run first.
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(getActivity(), "", "正在加载...");
					pDialog.setCancelable(true);
				}
			};
			post.execute(new String[] { "http://api.example:8001/showresturant.asmx?op=CheckVersion" });
		}
	}

	// onResume中进行判断是否已经登陆
	@Override
	public void onResume() {
		super.onResume();
		// Sets both states explicitly, so the screen reflects a login or logout made in
		// LoginActivity or elsewhere while this fragment was paused.
		if (IsNullUtils.isNull(Constants.user_P_CODE)) {
			login_regist.setText("登陆/注册");
			quit_login.setVisibility(Button.INVISIBLE);
			modify_password.setVisibility(View.INVISIBLE);

		} else {
			login_regist.setText("已登陆");
			quit_login.setVisibility(Button.VISIBLE);
			modify_password.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void postCallback(int resultCode, String result) {
		// pDialog was assigned in onPreExecute of the request that led to this callback.
		pDialog.dismiss();
		// For this failure text the method only dismisses the dialog, with no toast.
		if ("请求url失败".equals(result)) {

		} else {
			// DOM解析XML
			try {
				// Walks Body, then CheckVersionResponse, then CheckVersionResult, whose text is
				// itself a JSON object holding the array AAA; a missing level or key throws and
				// falls through to the catch below.
				Map<String, Object> xmlMap = XmlUtils.Dom2Map(result);
				Map<String, Object> bodymap = (Map<String, Object>) xmlMap
						.get("Body");
				Map<String, String> resultMap = (Map<String, String>) bodymap
						.get("CheckVersionResponse");
				String s = resultMap.get("CheckVersionResult");
				JSONObject jsonResult = new JSONObject(s);
				JSONArray jsonList = jsonResult.getJSONArray("AAA");

				if (jsonList == null || jsonList.length() == 0) {
					checkVersion = null;
				} else {
					// Each element overwrites checkVersion, so when there are several entries only
					// the last one is used.
					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject checkVersionJson = jsonList.optJSONObject(i);
						checkVersion = new CheckVersion();
						checkVersion.setLINK_PATH(checkVersionJson
								.getString("LINK_PATH"));
						checkVersion.setVERSION(checkVersionJson
								.getString("VERSION"));
					}
				}

				// Compares as text with the displayed versionName, so any difference starts an
				// update: a shown 1.2 against a server 1.3 calls UpdateManager, while 1.2 against
				// 1.2 gives the up-to-date toast.
				if (checkVersion != null && !version_textview.getText().toString()
						.equals(checkVersion.getVERSION())) {
					mUpdateManager = new UpdateManager(getActivity());
					mUpdateManager.checkUpdateInfo(checkVersion.getLINK_PATH());
				} else {
					Toast.makeText(getActivity(), "当前已经是最新版本", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {
				// Any parse or cast error is reported to the user with the network-failure toast.
				e.printStackTrace();
				Toast.makeText(getActivity(), "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

}
