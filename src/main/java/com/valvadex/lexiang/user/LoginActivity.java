/*
 * Signs a user in by phone number and password and routes them by account type. onCreate wires the
 * fields, the clear icons and the scroll helpers. A login tap is validated by canLogin and
 * throttled to one try per two seconds, then login posts the credentials through XMLPost and
 * postCallback handles the reply. The reply carries a JSON string whose PersonInfo entries fill a
 * Login object: a blocked account only sees a message, while an allowed one is saved to the
 * "userInfo" preferences, registered with JPush under its P_CODE and sent on by its type. The
 * "flag" extra decides where the close button and the back key lead.
 */
package com.valvadex.lexiang.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * 描述： 登陆
 */
public class LoginActivity extends Activity implements View.OnClickListener, InterfaceXMLPost {

    private RelativeLayout show_menu;
    private RelativeLayout show_register;
    private Button user_login;
    private EditText user_name;
    private EditText user_password;
    private ImageView clearimg_name;
    private ImageView clearimg_password;
    /**
     * Shown in the request's onPreExecute and dismissed in postCallback.
     */
    private ProgressDialog pDialog;
    /**
     * Filled in postCallback from the last PersonInfo entry of the reply.
     */
    private Login login;
    /**
     * Caller tag from the "flag" extra. "userFrament", "ShopDetailActivity" and "orderFrom" just
     * close the screen; any other value opens MainActivity first.
     */
    private String mflag;
    private ScrollView scrollView;
    private View view;
    private TextView back_password;
    private TextView error_tips;
    private Button shop_detail;
    // 上次点击登录的时间，两秒内不重复登录
    private long mExitTime;


    /**
     * Its handleMessage does nothing; it only carries the delayed scroll runnables posted from the
     * touch listeners.
     */
    Handler h = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    private Handler handler = new Handler();

    /**
     * The intent must carry extras with "flag", because the bundle and the value are used without
     * null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需要添加的语句
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 需要添加的语句
        DemoApplication.getInstance().addActivity(this);// 指那个类名就填那个类名
        setContentView(R.layout.menu_user);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        mflag = bundle.getString("flag");

        show_register = (RelativeLayout) findViewById(R.id.show_register);
        user_login = (Button) findViewById(R.id.user_login);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        user_name = (EditText) findViewById(R.id.user_name);
        clearimg_password = (ImageView) findViewById(R.id.clearimg_password);
        clearimg_name = (ImageView) findViewById(R.id.clearimg_name);

        back_password = (TextView) findViewById(R.id.back_password);
        error_tips = (TextView) findViewById(R.id.error_tips);
        clearimg_name.setOnClickListener(this);
        clearimg_password.setOnClickListener(this);

        user_password = (EditText) findViewById(R.id.user_password);
        show_menu = (RelativeLayout) findViewById(R.id.show_menu);
        back_password.setOnClickListener(this);
        show_menu.setOnClickListener(this);
        user_login.setOnClickListener(this);
        show_register.setOnClickListener(this);
        // Shows the clear icon while the name field has text and hides it when the field is empty;
        // INVISIBLE keeps the icon's layout space. The password watcher below does the same for
        // its own icon.
        user_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        // Scrolls the form to the bottom 300 ms later, so the scroll runs after this touch has
        // been handled; returning false lets the field still receive the touch and take focus.
        user_name.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                h.postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 300);
                return false;
            }
        });
        user_password.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                h.postDelayed(new Runnable() {
                    public void run() {
                        // Scrolls to a y of one view height, which ScrollView clamps to the
                        // scrollable range, instead of the full scroll used for the name field.
                        scrollView.scrollTo(0, scrollView.getHeight());
                    }
                }, 300);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Uses the same routing by flag as the back key in onKeyDown.
            case R.id.show_menu:
                if (mflag.equals("userFrament") == true) {


                    this.finish();
                } else if (mflag.equals("ShopDetailActivity") == true) {
                    this.finish();
                } else if (mflag.equals("orderFrom") == true) {

                    this.finish();

                } else {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "LoginActivity");
                    intent.putExtras(bundle);

                    startActivity(intent);
                    this.finish();
                }
                break;
            case R.id.show_register:
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.clearimg_name:
                user_name.setText("");
                break;
            case R.id.clearimg_password:
                user_password.setText("");
                break;
            case R.id.user_login:
                // Allows at most one attempt per 2000 ms: with taps at 10000 and 11500 ms the
                // second is ignored, and one at 12100 ms would pass. mExitTime starts at 0, so the
                // first valid tap always passes, and it is updated even when login finds no
                // network.
                if (canLogin() == true && (System.currentTimeMillis() - mExitTime > 2000)) {
                    //显示加载进度条
                    login();
                    mExitTime = System.currentTimeMillis();
                }
                break;

            case R.id.back_password:
                Intent intent = new Intent(LoginActivity.this, BackPWDActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * super.onKeyDown is never called and false is returned for every key, so the only back
     * handling is the routing below.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // KEYCODE_BACK is a static constant, read here through the event instance.
        if (keyCode == event.KEYCODE_BACK) {

            if (mflag.equals("userFrament") == true) {


                this.finish();
            } else if (mflag.equals("ShopDetailActivity") == true) {
                this.finish();
            } else if (mflag.equals("orderFrom") == true) {

                this.finish();

            } else {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("flag", "LoginActivity");
                intent.putExtras(bundle);

                startActivity(intent);
                this.finish();
            }
        }
        return false;
    }


    private void login() {
        // With no network nothing is sent and no dialog opens.
        if (!NetworkTools.isNetworkAvailable(LoginActivity.this)) {
            Toast.makeText(LoginActivity.this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG)
                    .show();
        } else {
            // The request fields are "phoneNum" and "pwd", taken from the inputs as typed.
            Map<String, String> xmlObj = new HashMap<String, String>();
            xmlObj.put("phoneNum", user_name.getText().toString());
            xmlObj.put("pwd", user_password.getText().toString());
            XMLPost post = new XMLPost(LoginActivity.this, xmlObj, LoginActivity.this, "Login") {
                @Override
                public void onPreExecute() {
                    pDialog = ProgressDialog.show(LoginActivity.this, "", "正在加载...");
                    pDialog.setCancelable(true);
                }

            };
            post.execute("http://www.service.example:8001/showresturant.asmx?op=Login");
        }
    }

    @Override
    public void postCallback(int resultCode, String result) {

        // Dismissed first, so the dialog closes on every outcome.
        pDialog.dismiss();
        // The failure text means no reply arrived; the screen is then left unchanged.
        if (!"请求url失败".equals(result)) {
            try {
                // Walks Body, then LoginResponse, then LoginResult to reach a JSON string; a
                // missing level, a wrong type or a result that is not JSON throws and ends in the
                // catch below.
                Map<String, ?> map = XmlUtils.Dom2Map(result);
                Map<String, ?> envelop = (Map<String, ?>) map.get("Body");
                Map<String, Object> LoginResponse = (Map<String, Object>) envelop
                        .get("LoginResponse");
                String LoginResult = (String) LoginResponse.get("LoginResult");

                JSONObject jsonResult = new JSONObject(LoginResult);
                // getJSONArray throws if "PersonInfo" is missing, which the catch turns into the
                // failure text; an empty array shows the same text and returns.
                JSONArray jsonList = jsonResult.getJSONArray("PersonInfo");
                if (jsonList != null && jsonList.length() != 0) {
                    // Each entry replaces login, so with several entries only the last one is
                    // used; getString throws if any of these keys is missing.
                    for (int i = 0; i < jsonList.length(); i++) {
                        // 遍历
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
                    error_tips.setText("登陆失败");
                    return;
                }


                // "1" blocks the login and shows a message, "0" continues, and any other value
                // leaves the screen as it is with nothing saved.
                if (login.getIS_BLACK().equals("1")) {
                    error_tips.setText("您已经被加入黑名单，无法登陆");

                } else if (login.getIS_BLACK().equals("0")) {
                    // Saved before the account type is checked, so it is stored for every
                    // unblocked account, whatever its type.
                    SharedPreferences share = getSharedPreferences("userInfo",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = share.edit();
// 保存数据
                    edit.putString("P_CODE", login.getP_CODE().toString());
                    edit.putString("PHONE", login.getPHONE().toString());
                    edit.putString("nick", login.getNick().toString());
                    edit.putString("RES_CODE", login.getRES_CODE().toString());
                    edit.putString("res_name", login.getRes_name().toString());
                    edit.putString("USERTYPE", login.getUSERTYPE().toString());
// 提交数据
                    edit.commit();

                    // "0" sets the globals, registers the push alias and then returns by flag; "1"
                    // registers the alias and opens CustomerOrderActivity. Any other type keeps
                    // the saved preferences but stays on this screen.
                    if (login.getUSERTYPE().equals("0")) {
                        //1.设置登陆成功跳转页面
                        Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
                        // Only this branch sets Constants.user_P_CODE and user_Nick; the "1"
                        // branch leaves them unchanged.
                        Constants.user_P_CODE = login.getP_CODE().toString();//并设置全局变量P_CODE
                        Constants.user_Nick = login.getNick().toString();
                        //2.设置标记和别名
                        Set<String> tags = new HashSet<String>();
                        tags.add(login.getP_CODE().toString());
                        // The alias and the single tag are both the P_CODE; the callback is empty,
                        // so the registration result is ignored.
                        JPushInterface.setAliasAndTags(getApplicationContext(), login.getP_CODE().toString(), tags, new TagAliasCallback() {
                            @Override
                            public void gotResult(int responseCode, String alias,
                                                  Set<String> resultTags) {
                            }
                        });

                        // From "userFrament" a new MainActivity is opened with flag
                        // "LoginActivity"; from any other caller the screen just closes.
                        if (mflag.equals("userFrament") == true) {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("flag", "LoginActivity");
                            intent.putExtras(bundle);

                            startActivity(intent);
                            this.finish();
                        } else {
                            this.finish();
                        }
                    } else if (login.getUSERTYPE().equals("1")) {
                        //2.设置标记和别名
                        Set<String> tags = new HashSet<String>();
                        tags.add(login.getP_CODE().toString());
                        JPushInterface.setAliasAndTags(getApplicationContext(), login.getP_CODE().toString(), tags, new TagAliasCallback() {
                            @Override
                            public void gotResult(int responseCode, String alias,
                                                  Set<String> resultTags) {
                            }
                        });
                        //商户
                        Intent intent = new Intent(LoginActivity.this, CustomerOrderActivity.class);//订单管理跳转
                        Bundle bundle = new Bundle();
                        // Passes the restaurant code and name as extras, then finishes login so it
                        // is no longer in the back stack.
                        bundle.putString("RES_CODE", login.getRES_CODE().toString());
                        bundle.putString("res_name", login.getRes_name().toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        this.finish();

                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse, key or type error ends here, with the failure text shown in
                // error_tips rather than in a toast.
                error_tips.setText("登陆失败");
            }
        }
        System.out.print("result");
    }

    /**
     * Checks the name before the password, so an empty name shows only its own message; messages
     * go to error_tips.
     */
    private boolean canLogin() {
        boolean rtn = false;

        if (isNull(user_name.getText().toString())) {
            error_tips.setText("手机号码不能为空");
        } else if (isNull(user_password.getText().toString())) {
            error_tips.setText("密码不能为空");
        } else {
            rtn = true;
        }
        return rtn;
    }

    //判断手机格式是否正确
    public static boolean isMobileNO(String mobiles) {
        // Eleven digits, starting with 1 and then a digit from 3 to 9; the login path of this
        // class never calls it.
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    //判断字符是否为空
    public static boolean isNull(String str) {
        // Null, empty, or "null" in any letter case all count as empty; a string of spaces does
        // not.
        if (str == null || str.equals("") || str.equalsIgnoreCase("null"))
            return true;
        else {
            return false;
        }
    }
}
