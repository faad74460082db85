/*
 * Lets the user rate a shop and write a review, then posts both to the server through XMLPost. The
 * shop code and name come from the launching intent's extras, and the rating-bar listener keeps
 * only the whole-star part of the rating as a string. Both submit buttons run the same checks
 * (rating set, text non-empty) before addREVIEWRes sends the request. postCallback parses the
 * reply and closes the screen on success.
 */
package com.valvadex.lexiang.send;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.HTTP.XMLPost;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.NetworkTools;
import com.valvadex.lexiang.common.XmlUtils;

import java.util.HashMap;
import java.util.Map;

public class AddCommentActivity extends Activity implements
        InterfaceXMLPost, View.OnClickListener {

    private RelativeLayout show_menu, add_contacts, show_sure;// 放回，发表，发表

    private EditText add_tel_edit;// 评论
    private RatingBar star;// 星星评论
    private ProgressDialog pDialog;
    private TextView shop_name;
    /**
     * addstar stays null until the user moves the rating bar, which blocks submission; shopID and
     * shopName come from the RES_CODE and RES_NAME extras.
     */
    private String addstar, shopName, shopID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        DemoApplication.getInstance().addActivity(this);// Activity添加进退出动作管理
        setContentView(R.layout.activity_add_comment);
        Intent intent = getIntent();
        // 得到shop的信息
        Bundle bundle = intent.getExtras();
        shopID = bundle.getString("RES_CODE");
        shopName = bundle.getString("RES_NAME");
        // 初始化GUI控件ID
        add_contacts = (RelativeLayout) findViewById(R.id.add_contacts);
        show_sure = (RelativeLayout) findViewById(R.id.show_sure);
        show_menu = (RelativeLayout) findViewById(R.id.show_menu);
        star = (RatingBar) findViewById(R.id.star);
        add_tel_edit = (EditText) findViewById(R.id.add_tel_edit);
        shop_name = (TextView) findViewById(R.id.shop_name);
        show_menu.setOnClickListener(this);
        add_contacts.setOnClickListener(this);
        show_sure.setOnClickListener(this);
        shop_name.setText(shopName);
        star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // Keeps the digits before the decimal point, so 3.5 becomes "3.5" and then "3",
                // and 0.0 becomes "0"; half stars are dropped.
                addstar = Float.toString(star.getRating()).substring(0,
                        Float.toString(star.getRating()).indexOf("."));
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.show_menu:
                finish();
                break;
            // Both buttons run the same checks and send the same request; the first failing check
            // shows a toast and stops.
            case R.id.add_contacts:

                if (addstar == null) {
                    Toast.makeText(AddCommentActivity.this, "评分不能为空",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (isNull(add_tel_edit.getText().toString())) {
                    Toast.makeText(AddCommentActivity.this, "评论不能为空",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                addREVIEWRes();
                break;
            case R.id.show_sure:
                if (addstar == null) {
                    Toast.makeText(AddCommentActivity.this, "评分不能为空",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (isNull(add_tel_edit.getText().toString())) {
                    Toast.makeText(AddCommentActivity.this, "评论不能为空",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                addREVIEWRes();
                break;
            default:
                break;
        }
    }

    private void addREVIEWRes() {
        if (!NetworkTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "没有连接到网络，请重新尝试连接网络",
                    Toast.LENGTH_LONG).show();
        } else {

            // Request fields: p_code from the logged-in user, star as the whole-star string,
            // res_code as the shop code and REVIEW_INFO as the review text as typed.
            Map<String, String> xmlObj = new HashMap<String, String>();
            xmlObj.put("p_code", Constants.user_P_CODE);
            xmlObj.put("star", addstar.toString());
            xmlObj.put("res_code", shopID);
            xmlObj.put("REVIEW_INFO", add_tel_edit.getText().toString());
            XMLPost xmlPost = new XMLPost(this, xmlObj, this,
                    "AddREVIEWRes") {
                // The dialog is created here and dismissed in postCallback, which expects pDialog
                // to be set.
                @Override
                public void onPreExecute() {
                    pDialog = ProgressDialog.show(AddCommentActivity.this, "",
                            "正在加载...");
                    pDialog.setCancelable(true);
                }
            };

            // No result code is set here, and postCallback does not read resultCode.
            xmlPost.execute(new String[]{"http://www.shop-service.example:8001/showresturant.asmx?op=AddREVIEWRes"});
        }
    }

    @Override
    public void postCallback(int resultCode, String result) {
        pDialog.dismiss();
        // A result equal to the request-failure string is shown as a network error; any other text
        // is parsed as XML.
        if (!("请求url失败".equals(result))) {
            // The expected path is Body → AddREVIEWResResponse → AddREVIEWResResult. A missing
            // level or a parse error is only logged, and the screen stays open with no message.
            try {
                Map<String, Object> maps = XmlUtils.Dom2Map(result);
                Map<String, Object> bodyMaps = (Map<String, Object>) maps
                        .get("Body");
                Map<String, Object> bodyMap = (Map<String, Object>) bodyMaps
                        .get("AddREVIEWResResponse");

                String AddREVIEWResResult = (String) bodyMap
                        .get("AddREVIEWResResult");
                // Result "0" closes the screen, "1" shows a failure toast, and any other value is
                // shown to the user as is.
                if (AddREVIEWResResult.equals("0")) { // 添加评论成功
                    Toast.makeText(AddCommentActivity.this, "添加评论成功",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else if (AddREVIEWResResult.equals("1")) {
                    Toast.makeText(AddCommentActivity.this, "添加评论失败",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddCommentActivity.this, AddREVIEWResResult,
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "网络连接失败，请检查网络",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Treats null, "" and the text "null" in any letter case as empty; the review text is not
     * trimmed, so spaces alone pass.
     */
    public static boolean isNull(String a) {
        boolean isNull = false;
        if (a == null) {
            isNull = true;
        } else if (a.equals("")) {
            isNull = true;
        } else if (a.equalsIgnoreCase("null")) {
            isNull = true;
        }
        return isNull;
    }
}
