/*
 * Shows one server image full screen, loaded through FinalBitmap from the relative path in the
 * PHONE_PATH extra, and closes on any tap on the image.
 */
package com.valvadex.lexiang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.R;

import net.tsz.afinal.FinalBitmap;

/**
 * 图片全屏显示，点击关闭
 */
public class ImgViewActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered so that DemoApplication.exit also closes this screen.
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.img_view);
		ImageView img_view = (ImageView) findViewById(R.id.img_view);
		img_view.setOnClickListener(this);
		//PHONE_PATH是相对路径，与SingleCompFragment用同一个图片地址
		FinalBitmap.create(this).display(img_view,
				"http://api.shop.example:8001/" + getIntent().getExtras().getString("PHONE_PATH"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
