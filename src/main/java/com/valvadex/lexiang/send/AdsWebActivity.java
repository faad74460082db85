/*
 * Shows an advertisement page in a WebView, loading the URL passed as the "adsURL" extra; the back
 * row finishes the activity.
 */
package com.valvadex.lexiang.send;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.R;

public class AdsWebActivity extends Activity implements View.OnClickListener {
    private WebView ads_webview;
    private RelativeLayout show_menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        DemoApplication.getInstance().addActivity(this);// Activity添加进退出动作管理
        setContentView(R.layout.activity_ads_web);

        Intent intent = getIntent();
        // Expects both the extras bundle and the "adsURL" entry to be present; the page is loaded
        // once here, with no WebView settings changed.
        String adsURL = intent.getExtras().getString("adsURL");

        ads_webview = (WebView) findViewById(R.id.ads_webview);
        show_menu = (RelativeLayout) findViewById(R.id.show_menu);
        ads_webview.loadUrl(adsURL);
        show_menu.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back row closes the activity directly; the WebView's own page history is not
            // consulted.
            case R.id.show_menu:
                finish();
                break;

            default:
                break;
        }
    }

}
