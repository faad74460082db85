/*
 * Lets a user change their password from four text fields: phone number, old password, new
 * password and its confirmation. A click on the confirm button runs canLogin, then modifyPWD,
 * which sends the phone number and both passwords as an XMLPost for the updatePWD operation.
 * postCallback, the InterfaceXMLPost method this activity passes to the post, closes the progress
 * dialog opened in onPreExecute and turns the server's result into a toast. Touching either
 * new-password field schedules a scroll to the bottom of the form through the shared handler, and
 * show_menu closes the screen.
 */
package com.valvadex.lexiang.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class ModifyPWDActivity extends Activity implements OnClickListener, InterfaceXMLPost
{
	private Button user_sure;
	private EditText user_tel;
	private EditText old_pwd;
	private EditText new_pwd;
	private EditText sure_new_pwd;
	
	private ScrollView scrollview_modify;
	
	
	private RelativeLayout show_menu;
	
	
	/**
	 * handleMessage does nothing; in this code the handler only runs the delayed scroll Runnables
	 * on the main thread.
	 */
	Handler h = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
		};
	};
	
	
	/** 加载信息 */

	private ProgressDialog pDialog;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.modify_password);
		init();
	}

	private void init()
	{
		user_sure = (Button) findViewById(R.id.user_sure);
		user_tel = (EditText) findViewById(R.id.user_tel);
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		sure_new_pwd = (EditText) findViewById(R.id.sure_new_pwd);
		scrollview_modify = (ScrollView) findViewById(R.id.scrollview_modify);
		show_menu = (RelativeLayout) findViewById(R.id.show_menu);
		show_menu.setOnClickListener(this);
		user_sure.setOnClickListener(this);
		
		new_pwd.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Runs 300 ms after the touch. ScrollView clamps the y offset, so passing the
				// view's own height scrolls to the last reachable position.
				h.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						scrollview_modify.scrollTo(0, scrollview_modify.getHeight());
						
					}
				}, 300);
				
				// Returning false leaves the touch unconsumed, so the EditText still takes focus
				// and places its cursor.
				return false;
			}
		});
		sure_new_pwd.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				h.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						scrollview_modify.scrollTo(0, scrollview_modify.getHeight());
						
					}
				}, 300);
				
				return false;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.user_sure:
			// Only emptiness and the password match are checked here; isMobileNO is never called,
			// so any non-empty phone text is sent.
			if(canLogin()){
				modifyPWD();
			}
			
			break;
		case R.id.show_menu:
			finish();
			break;
		}
	}

	private void modifyPWD()
	{ 
		// When offline, only a toast is shown and no request is made.
		if (!NetworkTools.isNetworkAvailable(this))
		{
			Toast.makeText(this, "没有连接到网络，请重新尝试连接网络", Toast.LENGTH_LONG).show();
		}
		else {
			Map<String, String> xmlObj = new HashMap<String, String>();
			xmlObj.put("phoneNum", user_tel.getText().toString());
			xmlObj.put("oldpwd", old_pwd.getText().toString());
			// The confirmation field is never sent; it is only compared locally in canLogin.
			xmlObj.put("newpwd", new_pwd.getText().toString());
			XMLPost post = new XMLPost(this, xmlObj, this, "updatePWD")
			{

				@Override
				public void onPreExecute()
				{

					// pDialog is assigned here and dismissed in postCallback. Being cancelable, it
					// can be closed with the back key.
					pDialog = ProgressDialog.show(ModifyPWDActivity.this, "", "正在加载...");
					pDialog.setCancelable(true);
				}

			};

			post.execute("http://www.service.example:8001/showresturant.asmx?op=updatePWD");
		}
	}


	@Override
	public void postCallback(int resultCode, String result)
	{

		// Depends on onPreExecute having already set pDialog.
		pDialog.dismiss();
		// On this failure string, the only effect is the dialog dismissal above.
		if (!"请求url失败".equals(result))
		{
			try
			{
				
				Map<String, Object> map = XmlUtils.Dom2Map(result);
				// Reads Body, then updatePWDResponse, then updatePWDResult. A missing level or
				// unexpected type throws, and the catch below shows the failure toast.
				Map<String, Object> map_data = (Map<String, Object>) map.get("Body");
				String userinfo = (String) ((Map<String, Object>) map_data.get("updatePWDResponse")).get("updatePWDResult");
				// "0" closes the screen, and "1" and the two known messages each show a toast. Any
				// other value shows nothing and keeps the screen open.
				if (userinfo.equals("0"))
				{
					Toast.makeText(this, "修改密码成功", Toast.LENGTH_SHORT).show();
					finish();
				}
				else if (userinfo.equals("1"))
				{
					Toast.makeText(this, "修改密码失败", Toast.LENGTH_SHORT).show();
				}else if (userinfo.equals("原密码错误"))
				{
					Toast.makeText(this, "原密码错误", Toast.LENGTH_SHORT).show();
				}else if(userinfo.equals("无此手机号的用户")){
					Toast.makeText(this, "无此手机号的用户", Toast.LENGTH_SHORT).show();
				}


			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, "修改密码失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 判断用户输入是否完整 */
	private boolean canLogin()
	{
		boolean flag = false;
		if (isNull(user_tel.getText().toString()))
		{
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (isNull(old_pwd.getText().toString()))
		{
			Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
		}
		else if(isNull(new_pwd.getText().toString())){
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		}
		else if(isNull(sure_new_pwd.getText().toString())){
			Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
		}
		else if(!new_pwd.getText().toString().equals(sure_new_pwd.getText().toString())){
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		}
		else
		{

			flag = true;

		}
		return flag;

	}
	//验证手机号码
	public static boolean isMobileNO(String mobiles)
	{
		// Eleven digits: a leading 1, then 3 to 9, then nine more. For example, 13000000000
		// matches but 12000000000 fails on its second digit.
		Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static boolean isNull(String str)
	{
		// Also treats the text "null" in any letter case as empty, so a new password typed as
		// "NULL" is rejected as missing.
		return (str == null || str.equals("") || str.equalsIgnoreCase("null")) ? true : false;
	}

}
