/*
 * Edits a free-text order remark kept in the "REMARKS" preferences. onCreate loads the stored
 * remark into the text box when one exists. The done button saves the box text back under
 * "remarks", attaches it to the launching intent as the "remarks" extra, sets RESULT_OK and
 * finishes. The back control finishes with no result.
 */
package com.valvadex.lexiang.send;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valvadex.lexiang.DemoApplication;
import com.valvadex.lexiang.R;
import com.valvadex.lexiang.common.IsNullUtils;

public class RemarksActivity extends Activity implements View.OnClickListener {
	private RelativeLayout show_menu;
	private RelativeLayout sure;// 完成按钮
	private EditText remarks_edit;
	private String remarks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_remarks);
		SharedPreferences share = getSharedPreferences("REMARKS",
				MODE_PRIVATE);
		remarks = share.getString("remarks", "");
		show_menu = (RelativeLayout) findViewById(R.id.show_menu);
		// The done button uses the show_register id, which is the case onClick checks for it.
		sure = (RelativeLayout) findViewById(R.id.show_register);
		remarks_edit = (EditText) findViewById(R.id.remarks_edit);
		sure.setOnClickListener(this);
		show_menu.setOnClickListener(this);
		// An empty or missing stored remark leaves the box at its layout default.
		if (!IsNullUtils.isNull(remarks)) {
			remarks_edit.setText(remarks);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_menu:
			finish();
			break;
		case R.id.show_register:
			SharedPreferences share = getSharedPreferences("REMARKS",
					MODE_PRIVATE);
			SharedPreferences.Editor edit = share.edit();
			edit.putString("remarks", remarks_edit.getText().toString());
			// commit writes before returning, so the text is stored before the result goes back;
			// an empty box is stored too, which leaves the box unfilled the next time.
			edit.commit();
			// The launching intent is reused as the result data, so any extras it came with go
			// back with the remark.
			Intent intent = getIntent();
			intent.putExtra("remarks", remarks_edit.getText().toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
}
