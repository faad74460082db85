/*
 * Shows a dialog for picking an hour and a ten-minute step, and keeps the choice in static fields
 * so that getTime can read it after the dialog closes. onCreate starts both pickers at the current
 * clock time. It then updates the AM/PM label and the static values as the pickers change, and
 * wires the two buttons. setBackButton and setConfirmButton take effect only if called before
 * onCreate runs, and a button whose text is null is hidden.
 */
package com.valvadex.lexiang.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valvadex.lexiang.R;

public class TimeDialog extends Dialog {

	private int style;// 来自于styles.xml 传值！
	private String backButtonText;
	private String confirmButtonText;
	private Context context;
	private DialogInterface.OnClickListener backButtonClickListener;
	private DialogInterface.OnClickListener confirmButtonClickListener;
	private NumberPicker np1;
	private NumberPicker np2;
	private TextView isam_pm;
	/**
	 * These are static, so every TimeDialog shares one selection. They hold 1 until some dialog's
	 * onCreate sets them.
	 */
	private static int selectedHour = 1;
	private static int selectedMinute = 1;
	/**
	 * These are the labels for np2's indexes 0 to 5, and an index times ten gives the minute.
	 */
	private final String np2str[] = { "0", "10", "20", "30", "40", "50" };
	private static String timeText; //时间
	

	// 构造方法
	public TimeDialog(Context context) {
		super(context);
		this.context = context;
	}

	public TimeDialog(Context context, int style) {
		super(context, style);
		this.context = context;
		this.style = style;
	}

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_picker);

		np1 = (NumberPicker) findViewById(R.id.numberPicker1);
		np2 = (NumberPicker) findViewById(R.id.numberPicker2);
		isam_pm = (TextView) findViewById(R.id.isam_pm);

		np1.setMaxValue(23);
		np1.setMinValue(0);
		np2.setMaxValue(5);
		np2.setMinValue(0);
		np2.setDisplayedValues(np2str);
		
		
		//获取当前时间
		Time time= new Time();
		time.setToNow();
		
		int minute = time.minute;
		int hour = time.hour;
		
		
		//使本地时间成为默认值
		np1.setValue(hour);
		// Integer division drops the remainder before ceil sees it, so minute 47 gives index 4,
		// which shows "40".
		np2.setValue((int) Math.ceil(minute/10));
		
		selectedHour = hour;
		isam_pm.setText(hour < 12 ? "AM" : "PM");
		// This keeps the static minute equal to the shown label, so 47 becomes 40.
		selectedMinute = (int) Math.ceil(minute/10) * 10;
		
		//手动修改时间后的监听
		np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int newVal) {
				selectedHour = newVal;

				// Hours 0 to 11 show AM and 12 to 23 show PM, while the 24-hour value is still
				// what getTime returns.
				if (selectedHour >= 0 && selectedHour < 12) {
					isam_pm.setText("AM");
				} else {
					isam_pm.setText("PM");
				}

			}
		});

		np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int arg1, int newVal) {
				// The picker reports its index, not its label, so index 3 becomes 30 minutes.
				selectedMinute = newVal * 10;

			}
		});

		// set the back/negative button
		if (backButtonText != null) {
			((Button) findViewById(R.id.dialog_back)).setText(backButtonText);
			if (backButtonClickListener != null) {
				((Button) findViewById(R.id.dialog_back)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						backButtonClickListener.onClick(new TimeDialog(getContext()),
								DialogInterface.BUTTON_NEGATIVE);
						// The dialog closes after the listener runs, and the selection stays
						// readable through the static getTime.
						dismiss();
					}
				});
			}
		} else
			findViewById(R.id.dialog_back).setVisibility(View.GONE);
		// set the ok/positive button
		if (confirmButtonText != null) {
			((Button) findViewById(R.id.dialog_confirm)).setText(confirmButtonText);
			if (confirmButtonClickListener != null) {
				((Button) findViewById(R.id.dialog_confirm)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						confirmButtonClickListener.onClick(new TimeDialog(getContext()),
								DialogInterface.BUTTON_POSITIVE);
						dismiss();
					}
				});
			}
		} else
			findViewById(R.id.dialog_confirm).setVisibility(View.GONE);
	}

	

	/**
	 * Set the BACK button resource and listener on the dialog box.
	 * 
	 * @param text
	 *            the text on button
	 * @param listener
	 *            the click listener
	 */
	public void setBackButton(String text, OnClickListener listener) {
		// onCreate reads this only once, so calling it after the first show has no effect on the
		// buttons.
		this.backButtonText = text;
		this.backButtonClickListener = listener;
	}

	/**
	 * Set the CONFIRM button resource and listener on the dialog box.
	 * 
	 * @param text
	 *            the text on button
	 * @param listener
	 *            the click listener
	 */
	public void setConfirmButton(String text, OnClickListener listener) {
		this.confirmButtonText = text;
		this.confirmButtonClickListener = listener;
	}

	// 返回“时:分”格式的已选时间，分钟补足两位
	public static String getTime(){
		// Only the minute is padded, so hour 9 with minute 0 gives "9:00" and hour 14 with minute
		// 30 gives "14:30".
		if (selectedMinute < 10) {
			timeText = "0" + selectedMinute;
		} else {
			timeText = String.valueOf(selectedMinute);
		}
		
		return selectedHour + ":" + timeText;
	}
	
	@Override
	public void show() {
		super.show();
	}

}
