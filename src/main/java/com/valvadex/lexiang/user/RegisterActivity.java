/*
 * Runs the sign-up screen: the user enters a nickname, phone number, password twice and an SMS
 * code, then registers and is logged in automatically. Tapping the code link posts the phone
 * number to the AddUserSendMessage operation, and the reply is kept for comparison with the code
 * the user types. After local validation, the register button posts to AddUser; on success,
 * postCallback calls login(), and the login reply is saved to preferences before the user is
 * routed by account type. All three requests are handled by postCallback, which tells them apart
 * by the result code each XMLPost carries, and they share the single pDialog field.
 */
package com.valvadex.lexiang.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.MainActivity;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.activity.CustomerOrderActivity;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;
import com.valvadex.lexiang.objects.Login;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnClickListener,
		InterfaceXMLPost {

	/* 按键按下的时间 */
	private long mExitTime;

	private RelativeLayout show_menu;
	/**
	 * The three result codes are handed to each XMLPost and come back as resultCode in
	 * postCallback, so they must stay distinct.
	 */
	private int SendMessage = 1;// 注册获取验证码接口
	private int addUser = 2;// 注册的接口
	private int Intlogin = 3;// 注册后登陆的接口
	
	private ImageView clearimg_name, clearimg_s_password, clearimg_password;
	/**
	 * Each request's onPreExecute creates this dialog and postCallback dismisses it, so it always
	 * refers to the most recently started request.
	 */
	private ProgressDialog pDialog;

	private ScrollView scrollview_register;
	private Button user_register;
	private EditText user_name, user_tel, user_password, sure_user_password,
			verification_code;
	private TextView checking;
	/**
	 * Holds the last reply to the code request and stays null until one arrives. Until then,
	 * equals() in onClick fails and the user sees the wrong-code toast.
	 */
	private String AddUserSendMessageResult;
	/**
	 * Filled from the login reply; if PersonInfo has several entries, the last one wins.
	 */
	private Login login;
	
	/**
	 * Created in initView as a 60-second countdown that ticks once per second; it is started only
	 * after a code reply is accepted.
	 */
	private TimeCount time;
	/**
	 * Created on the UI thread in this activity, so its delayed runnables can touch views.
	 */
	Handler h = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the title-less window request is
		// rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 把当前的Activity加入到集合中
		DemoApplication.getInstance().addActivity(this);

		setContentView(R.layout.user_register);
		initView();

	}

	private void initView() {
		user_register = (Button) findViewById(R.id.user_register);
		show_menu = (RelativeLayout) findViewById(R.id.show_menu);
		user_name = (EditText) findViewById(R.id.user_name);
		user_tel = (EditText) findViewById(R.id.user_tel);
		user_password = (EditText) findViewById(R.id.user_password);
		sure_user_password = (EditText) findViewById(R.id.sure_user_password);
		verification_code = (EditText) findViewById(R.id.verification_code);
		scrollview_register = (ScrollView) findViewById(R.id.scrollview_register);
		clearimg_s_password = (ImageView) findViewById(R.id.clearimg_s_password);
		clearimg_password = (ImageView) findViewById(R.id.clearimg_password);
		clearimg_name = (ImageView) findViewById(R.id.clearimg_name);

		show_menu.setOnClickListener(this);
		user_register.setOnClickListener(this);

		checking = (TextView) findViewById(R.id.checking);
		
		//调用TimeCount指定时间间隔
		time = new TimeCount(60000, 1000);
		checking.setOnClickListener(this);
		clearimg_name.setOnClickListener(this);
		clearimg_password.setOnClickListener(this);
		clearimg_s_password.setOnClickListener(this);
		// Touching the nickname or confirm-password field scrolls to the bottom after 300 ms, once
		// the keyboard has had time to appear. Returning false lets the EditText still take focus.
		// scrollTo with the view's height is clamped to the real scroll range.
		user_name.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						scrollview_register.scrollTo(0, scrollview_register
								.getHeight());
					}
				}, 300);
				return false;
			}
		});
		sure_user_password.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						scrollview_register.scrollTo(0, scrollview_register
								.getHeight());
					}
				}, 300);
				return false;
			}
		});
		// The three watchers show a clear icon only while their field has text. INVISIBLE keeps
		// the icon's layout space, so the field does not shift.
		user_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 0) {
					clearimg_name.setVisibility(View.VISIBLE);
				} else {
					clearimg_name.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		user_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearimg_password.setVisibility(View.VISIBLE);
				} else {
					clearimg_password.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		sure_user_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearimg_s_password.setVisibility(View.VISIBLE);
				} else {
					clearimg_s_password.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_menu:
			this.finish();
			break;
		case R.id.clearimg_name:
			user_name.setText("");
			break;
		case R.id.clearimg_password:
			user_password.setText("");
			break;
		case R.id.checking://调用获取验证码的接口，并开启计时器
			// Only emptiness is checked here; the isMobileNO format check runs later, in canLogin.
			if(!isNull(user_tel.getText().toString())){
				this.addUserSendMessage();
			}else {Toast.makeText(RegisterActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();}
			break;
		case R.id.clearimg_s_password:
			sure_user_password.setText("");
			break;
		case R.id.user_register:
				//判断用户输入的条件是否成立
				if (canLogin()) {
					//是否等于服务器返回的验证码
					if(verification_code.getText().toString().equals(AddUserSendMessageResult)){
						// 判断双击
						if (System.currentTimeMillis() - mExitTime > 2000) {
							this.addUser();
							mExitTime = System.currentTimeMillis();
						}
					}else {
						Toast.makeText(RegisterActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
					}
				}
			break;

		default:
			break;
		}
	}

	/**
	 * @category 发送验证码
	 */
	private void addUserSendMessage() {
		// With no network, no request is made and no dialog is shown, so postCallback is never
		// reached.
		if (!NetworkTools.isNetworkAvailable(this)) {
			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
		} else {
			Map<String, String> xmlObj = new HashMap<String, String>();
			// This operation uses the key "phone", while AddUser and Login use "phoneNum".
			xmlObj.put("phone", user_tel.getText().toString());

			// The anonymous subclass only overrides onPreExecute to show a cancelable loading
			// dialog. The fourth argument is the operation name.
			XMLPost xmlPost_post = new XMLPost(RegisterActivity.this, xmlObj,
					this, "AddUserSendMessage") {
				// 此接口需要加载数据框
				@Override
				public void onPreExecute() {
					pDialog = ProgressDialog.show(RegisterActivity.this, "",
							"正在加载...");
					pDialog.setCancelable(true);
				}
			};
			xmlPost_post.setResultCode(SendMessage);
			xmlPost_post
					.execute("http://api.example:8001/showresturant.asmx?op=AddUserSendMessage");

		}

	}

	/**
	 * @category 用户注册
	 */
	private void addUser() {
		if (!NetworkTools.isNetworkAvailable(this)) {
			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
		} else {
			Map<String, String> xmlObj = new HashMap<String, String>();
			// The password and phone are sent as typed, without trimming, even though canLogin
			// trims the phone before checking it.
			xmlObj.put("phoneNum", user_tel.getText().toString());
			xmlObj.put("pwd", user_password.getText().toString());
			xmlObj.put("nick", user_name.getText().toString());

			XMLPost xmlPost_post = new XMLPost(RegisterActivity.this, xmlObj,
					this, "AddUser") {

				@Override
				public void onPreExecute() {
					//此接口需要加载数据框
					pDialog = ProgressDialog.show(RegisterActivity.this, "",
							"正在加载...");
					pDialog.setCancelable(true);
				}
			};
			xmlPost_post.setResultCode(addUser);
			xmlPost_post
					.execute("http://api.example:8001/showresturant.asmx?op=AddUser");

		}

	}

	/**
	 * @category 用户登录
	 */

	private void login() {
		if (!NetworkTools.isNetworkAvailable(this)) {
			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
		} else {
			Map<String, String> xmlObj = new HashMap<String, String>();
			// Login reads the same fields again, so their contents must not change between
			// registering and the automatic login.
			xmlObj.put("phoneNum", user_tel.getText().toString());
			xmlObj.put("pwd", user_password.getText().toString());

			XMLPost xmlPost_post = new XMLPost(RegisterActivity.this, xmlObj,
					this, "Login") {

				@Override
				public void onPreExecute() {
					//此接口需要加载数据框
					pDialog = ProgressDialog.show(RegisterActivity.this, "",
							"正在加载...");
					pDialog.setCancelable(true);
				}
			};
			xmlPost_post.setResultCode(Intlogin);
			xmlPost_post
					.execute("http://api.example:8001/showresturant.asmx?op=Login");

		}

	}

	@Override
	public void postCallback(int resultCode, String result) {
		// Dismissed before parsing, so the dialog closes even when parsing throws.
		pDialog.dismiss();
		// A result equal to this literal counts as a failed request, and nothing is parsed.
		if (!"请求url失败".equals(result)) {
			if (resultCode == addUser) {
				try {
					// The reply is read as Body, then AddUserResponse, then AddUserResult. A
					// missing level or wrong type throws, and the catch only prints a stack trace,
					// with no toast.
					Map<String, Object> Body = (Map) XmlUtils
							.Dom2Map(result).get("Body");
					Map<String, Object> AddUserResponse = (Map) Body
							.get("AddUserResponse");
					
					String AddUserResult = (String) AddUserResponse
							.get("AddUserResult");
					// "0" means success and triggers login, "-1" means the phone is already
					// registered, and any other value means failure.
					if (AddUserResult.equals("0")) {
						Toast.makeText(RegisterActivity.this, "注册成功",
								Toast.LENGTH_SHORT).show();
						// 如果注册成功会自动登录
						this.login();
					} else if (AddUserResult.equals("-1")) {
						Toast.makeText(RegisterActivity.this, "该手机用户已经注册",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegisterActivity.this, "注册失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (resultCode == SendMessage) {
				try {
					Map<String, Object> Body = (Map) XmlUtils
							.Dom2Map(result).get("Body");
					Map<String, Object> AddUserSendMessageResponse = (Map) Body
							.get("AddUserSendMessageResponse");
					// The reply is stored before it is checked, so even the account-exists text
					// becomes the value the typed code is compared with.
					AddUserSendMessageResult = (String) AddUserSendMessageResponse
							.get("AddUserSendMessageResult");
					//判断返回结果，如果正确则开启
					if(AddUserSendMessageResult.equals("账号已存在")){
						Toast.makeText(RegisterActivity.this, AddUserSendMessageResult, Toast.LENGTH_SHORT).show();
					}else {
						//开启计时器
						time.start();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (resultCode == Intlogin) {// 注册成功后自动登录
				try {
					Map<String, Object> Body = (Map) XmlUtils
							.Dom2Map(result).get(
									"Body");
					Map<String, Object> LoginResponse = (Map) Body
							.get("LoginResponse");
					String LoginResult = (String) LoginResponse
							.get("LoginResult");
					// LoginResult is a JSON string inside the XML, and its PersonInfo array holds
					// the user records.
					JSONObject jsonResult = new JSONObject(LoginResult);
					JSONArray jsonList = jsonResult
							.getJSONArray("PersonInfo");
					if (jsonList != null && jsonList.length() != 0) {
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject loginJson = jsonList.optJSONObject(i);
							login = new Login();
							login.setP_CODE(loginJson.getString("P_CODE"));
							login.setPHONE(loginJson.getString("PHONE"));
							login.setIS_BLACK(loginJson.getString("IS_BLACK"));
							login.setNick(loginJson.getString("nick"));
							login.setUSERTYPE(loginJson.getString("USERTYPE"));
							login.setRES_CODE(loginJson.getString("RES_CODE"));
							login.setRes_name(loginJson.getString("res_name"));

						}
					} else {
						Toast.makeText(RegisterActivity.this, "登陆失败",
								Toast.LENGTH_SHORT).show();
					}
					// IS_BLACK "1" blocks the login with a toast. "0" continues. Any other value
					// does nothing further.
					if (login.getIS_BLACK().equals("1")) {// 判断是否为黑名单用户
						Toast.makeText(RegisterActivity.this,
								"您已经被加入黑名单，无法登陆", Toast.LENGTH_SHORT).show();
					} else if (login.getIS_BLACK().equals("0")) {
						// The fields are saved to the private "userInfo" preferences. commit()
						// writes synchronously before the screen changes.
						SharedPreferences sp = getSharedPreferences("userInfo",
								MODE_PRIVATE);
						Editor edit = sp.edit();
						edit.putString("P_CODE", login.getP_CODE().toString());
						edit.putString("PHONE", login.getPHONE().toString());
						edit.putString("nick", login.getNick().toString());
						edit.putString("RES_CODE", login.getRES_CODE()
								.toString());
						edit.putString("res_name", login.getRes_name()
								.toString());
						edit.commit();// 提交
						// USERTYPE "0" sets the Constants fields, registers the push alias, opens
						// MainActivity with flag "RegisterActivity" and finishes. "1" opens
						// CustomerOrderActivity with the restaurant code and name but does not
						// finish. Any other value saves preferences without navigating.
						if (login.getUSERTYPE().equals("0")) {
							Constants.user_P_CODE = login.getP_CODE()
									.toString();
							Constants.user_Nick = login.getNick().toString();
							
							// 极光推送设置别名
							Set<String> tags = new HashSet<String>();
							tags.add(login.getP_CODE().toString());
							// P_CODE is used both as the alias and as the only tag. The result
							// callback ignores the outcome.
							JPushInterface.setAliasAndTags(
									getApplicationContext(), login.getP_CODE()
											.toString(), tags,
									new TagAliasCallback() {

										@Override
										public void gotResult(int arg0,
												String arg1, Set<String> arg2) {

										}
									});

							Intent intent = new Intent(this, MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("flag", "RegisterActivity");
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						} else if (login.getUSERTYPE().equals("1")) {
							// 极光推送设置别名
							Set<String> tags = new HashSet<String>();
							tags.add(login.getP_CODE().toString());
							// Same alias and tag registration as for type "0", done before the
							// order screen opens.
							JPushInterface.setAliasAndTags(
									getApplicationContext(), login.getP_CODE()
											.toString(), tags,
									new TagAliasCallback() {

										@Override
										public void gotResult(int arg0,
												String arg1, Set<String> arg2) {

										}
									});
							// 如果为商家用户，则跳转到客户订单页面
							Intent intent = new Intent(this,
									CustomerOrderActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("RES_CODE", login.getRES_CODE()
									.toString());
							bundle.putString("res_name", login.getRes_name()
									.toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		// Runs after every callback, including failed requests.
		System.out.print("result");

	}

	/**
	 * @category 判断登陆条件是否成立
	 * @return
	 */
	private boolean canLogin() {
		if (isNull(user_name.getText().toString())) {
			Toast.makeText(RegisterActivity.this, "用户名不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (isNull(user_tel.getText().toString())) {
			Toast.makeText(RegisterActivity.this, "电话号码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (isNull(verification_code.getText().toString())) {
			Toast.makeText(RegisterActivity.this, "验证码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (isNull(user_password.getText().toString())) {
			Toast.makeText(RegisterActivity.this, "密码不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (isNull(sure_user_password.getText().toString())) {
			Toast.makeText(RegisterActivity.this, "请确认密码", Toast.LENGTH_SHORT)
					.show();
		} else if (!user_password.getText().toString()
				.equals(sure_user_password.getText().toString())) {
			Toast.makeText(RegisterActivity.this, "两次输入密码不同，请重新输入",
					Toast.LENGTH_SHORT).show();
		}else if (!isMobileNO(user_tel.getText().toString().trim())) {
			Toast.makeText(RegisterActivity.this, "手机号码无效", Toast.LENGTH_SHORT)
					.show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * @category MobileNO
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// Requires exactly 11 digits, starting with 1, with a second digit from 3 to 9.
		// "13812345678" matches; "12812345678" and the 10-digit "1381234567" do not.
		Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * @category 判断是否为空
	 * @param s
	 * @return
	 */
	public static boolean isNull(String s) {
		// The text "null" in any letter case also counts as empty. Whitespace-only text does not.
		if (s == null || s.equals("") || s.equalsIgnoreCase("null")) {
			return true;
		}
		return false;
	}
	/**
	 * 定义时间计算的类
	 *
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        

		}

		@Override
		public void onFinish() {//计时完毕时触发
			// Re-enables the code link so the user can request a new code.
			checking.setText("重新验证");
			checking.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			// Whole seconds come from integer division, for example 59999 ms shows 59.
			// Clickability is turned off on every tick.
			checking.setClickable(false);
			checking.setText(millisUntilFinished / 1000 + "秒后重试");

		}
	}
}
