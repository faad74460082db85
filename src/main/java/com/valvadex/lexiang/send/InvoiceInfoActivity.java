/*
 * Lets the user choose whether an invoice is needed and returns the choice to the caller. onCreate
 * reads the last saved choice from the IS_invoice preferences and ticks the matching option.
 * Tapping an option changes only invoiceinfo and the ticks. Confirm saves invoiceinfo as "0" or
 * "1" under is_invoice, returns it as the invoiceinfo extra with RESULT_OK and finishes, while the
 * show_menu area finishes without saving or setting a result.
 */
package com.valvadex.lexiang.send;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.IsNullUtils;

public class InvoiceInfoActivity extends Activity implements View.OnClickListener {

	private RelativeLayout show_menu, invoice_un,invoice_on;
	private Button invoice_confirm;
	private ImageView invoice_un_img, invoice_on_img;
	private String is_invoice;
	/**
	 * This starts at the saved choice, so confirming without tapping an option stores and returns
	 * it again.
	 */
	private int invoiceinfo = 0;// 0不需要 1需要
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_invoice_info);
		// An unset value shows "not needed" and a saved 1 selects "needed". Any other saved text
		// changes neither image and keeps invoiceinfo at 0.
		SharedPreferences share = getSharedPreferences("IS_invoice", MODE_PRIVATE);
		is_invoice = share.getString("is_invoice", "");
		show_menu = (RelativeLayout) findViewById(R.id.show_menu);
		invoice_confirm = (Button) findViewById(R.id.invoice_confirm);
		invoice_un = (RelativeLayout) findViewById(R.id.invoice_un);
		invoice_on = (RelativeLayout) findViewById(R.id.invoice_on);
		invoice_un_img = (ImageView) findViewById(R.id.invoice_un_img);
		invoice_on_img = (ImageView) findViewById(R.id.invoice_on_img);
		invoice_un.setOnClickListener(this);
		invoice_on.setOnClickListener(this);
		invoice_confirm.setOnClickListener(this);
		show_menu.setOnClickListener(this);
		// 启动后的初始化
		if (IsNullUtils.isNull(is_invoice)) {
			invoice_un_img.setVisibility(View.VISIBLE);
			invoice_on_img.setVisibility(View.INVISIBLE);
		} else{
			if (is_invoice.equals("0")) {
				invoice_un_img.setVisibility(View.VISIBLE);
				invoice_on_img.setVisibility(View.INVISIBLE);
			} else if (is_invoice.equals("1")) {
				invoiceinfo = 1;
				invoice_on_img.setVisibility(View.VISIBLE);
				invoice_un_img.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_menu:
			finish();
			break;
		case R.id.invoice_un:
			invoiceinfo = 0;
			invoice_un_img.setVisibility(View.VISIBLE);
			invoice_on_img.setVisibility(View.INVISIBLE);
			break;
		case R.id.invoice_on:
			invoiceinfo = 1;
			invoice_on_img.setVisibility(View.VISIBLE);
			invoice_un_img.setVisibility(View.INVISIBLE);
			break;
		case R.id.invoice_confirm:
			SharedPreferences share = getSharedPreferences("IS_invoice", MODE_PRIVATE);
			SharedPreferences.Editor edit = share.edit();
			// The choice is stored before returning, so the next opening starts on it. invoiceinfo
			// + "" gives "0" or "1".
			edit.putString("is_invoice", invoiceinfo + "");
			edit.commit();
			// The starting intent is reused as the result, so any extras the caller put in it come
			// back along with invoiceinfo.
			Intent intent = getIntent();
			intent.putExtra("invoiceinfo", invoiceinfo + "");
			setResult(RESULT_OK, intent);
			finish();

			break;

		default:
			break;
		}
	}
}
