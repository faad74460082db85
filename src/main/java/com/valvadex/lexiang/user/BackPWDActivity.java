/*
 * Sends a forgotten-password request for a phone number. Tapping confirm checks that the field is
 * not empty, then posts the number through XMLPost to the sendPWD operation. The reply arrives in
 * postCallback, which reads the result text out of the XML and either closes the screen or shows a
 * message.
 */
package com.valvadex.lexiang.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：找回密码事项
 *
 */
public class BackPWDActivity extends Activity implements View.OnClickListener, InterfaceXMLPost {

    private RelativeLayout show_menu;
    private Button user_sure;
    private EditText user_tel;
    /**
     * Created in the request's onPreExecute and dismissed in postCallback.
     */
    private ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需要添加的语句
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 需要添加的语句
        DemoApplication.getInstance().addActivity(this);// 指那个类名就填那个类名
        setContentView(R.layout.back_password);

        init();
    }

    private void init() {
        user_sure = (Button) findViewById(R.id.user_sure);
        user_tel = (EditText) findViewById(R.id.user_tel);
        show_menu = (RelativeLayout) findViewById(R.id.show_menu);


        show_menu.setOnClickListener(this);

        user_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.show_menu:
                this.finish();
                break;

            // Only the emptiness check in canLogin runs here; the number format is not validated
            // before sending.
            case R.id.user_sure:
                if (canLogin()) {
                    backPWD();
                }
                break;
        }
    }

    private void backPWD() {
        // With no network nothing is sent and no dialog is shown.
        if (!NetworkTools.isNetworkAvailable(BackPWDActivity.this)) {
            Toast.makeText(BackPWDActivity.this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG)
                    .show();
        } else {
            Map<String, String> xmlObj = new HashMap<String, String>();
            // The only field in the request body, keyed "phone" and taken as typed.
            xmlObj.put("phone", user_tel.getText().toString());
            XMLPost post = new XMLPost(BackPWDActivity.this, xmlObj, BackPWDActivity.this, "sendPWD") {
                @Override
                public void onPreExecute() {
                    pDialog = ProgressDialog.show(BackPWDActivity.this, "", "正在加载...");
                    // Cancelable, so the user can dismiss it while the request runs.
                    pDialog.setCancelable(true);
                }

            };
            post.execute("http://www.service.example:8001/showresturant.asmx?op=sendPWD");
        }
    }

    @Override
    public void postCallback(int resultCode, String result) {
        // Dismissed first, so the dialog closes on every outcome, including a failed request.
        pDialog.dismiss();
        // The failure text means no reply arrived; in that case nothing else is shown.
        if (!"请求url失败".equals(result)) {
            try {
                // Walks Body, then sendPWDResponse, then sendPWDResult; a missing level or a value
                // of another type throws and is handled below as a failure.
                Map<String, ?> map = XmlUtils.Dom2Map(result);
                Map<String, ?> envelop = (Map<String, ?>) map.get("Body");
                Map<String, Object> sendPWDResponse = (Map<String, Object>) envelop
                        .get("sendPWDResponse");
                String sendPWDResult = (String) sendPWDResponse.get("sendPWDResult");

                // Only "success" closes the screen; the rate-limit reply gets its own message, and
                // any other text gets a generic failure message.
                if (sendPWDResult.equals("success")) {
                    Toast.makeText(BackPWDActivity.this, "已成功发送密码到您的手机，请查看短信", Toast.LENGTH_SHORT)
                            .show();

                    this.finish();
                } else if (sendPWDResult.equals("同内容每分钟限制：1条")) {
                    Toast.makeText(BackPWDActivity.this, "亲！您发的信息太频繁了！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(BackPWDActivity.this, "找回密码失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(BackPWDActivity.this, "找回密码失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when the phone field is not empty by the isNull rules; otherwise it shows a
     * toast and returns false.
     */
    private boolean canLogin() {
        boolean rtn = false;

        if (isNull(user_tel.getText().toString())) {
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            rtn = true;
        }
        return rtn;
    }

    //判断手机格式是否正确
    public static boolean isMobileNO(String mobiles) {
        // Eleven digits: a leading 1, a second digit from 3 to 9, then nine more. "13812345678"
        // matches; "12812345678" fails on its second digit.
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isNull(String str) {
        // "NULL" counts as empty, as does "null" in any letter case; text made only of spaces does
        // not.
        if (str == null || str.equals("") || str.equalsIgnoreCase("null"))
            return true;
        else {
            return false;
        }
    }
}
