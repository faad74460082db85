/*
 * Runs the app's main screen: a left sliding menu and one fragment container, with a three-tab row
 * shown above some pages. onCreate loads launch extras and saved selections into the static fields
 * of Constants, then builds the menu, the icon list, the tab row, the fragments and a share image,
 * in that order. A menu click closes the menu, and the page switch waits for the close callback. A
 * tab click uses isPreference to choose between two sets of three fragments. onDestroy writes the
 * selections back, and both onDestroy and the double-back exit clear the "Search" preferences.
 */
package com.valvadex.lexiang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.IsNullUtils;
import com.valvadex.lexiang.common.UpdateManager;
import com.valvadex.lexiang.menu.set.HomeFrament;
import com.valvadex.lexiang.menu.set.MyOrderFrament;
import com.valvadex.lexiang.menu.set.UserFrament;
import com.valvadex.lexiang.preference.PreEatingFragment;
import com.valvadex.lexiang.preference.PreFarFragment;
import com.valvadex.lexiang.preference.PreSalingFragment;
import com.valvadex.lexiang.send.EatingFragment;
import com.valvadex.lexiang.send.FarFragment;
import com.valvadex.lexiang.send.SalingFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Lint's NewApi check is silenced for the whole class as well as on onClick.
 */
@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Static so other classes can open or close the menu. It is reassigned each time initMenu
	 * runs.
	 */
	public static SlidingMenu menu;
	/**
	 * Menu rows found inside the menu layout. Their backgrounds are switched between the clicked
	 * and not-clicked colours to mark the current page.
	 */
	RelativeLayout home, favorite, user, myorder, ordering, send, preference;
	private HomeFrament homeFrament;
	private UserFrament userFrament;
	EatingFragment eatingFragment;
	FarFragment farFragment;
	SalingFragment salingFragment;
	private MyOrderFrament myOrderFrament;
	private TextView textView1, textView2, textView3;
	private PreEatingFragment preEatingFragment;
	private PreFarFragment preFarFragment;
	private PreSalingFragment preSalingFragment;
	private RelativeLayout showMenuImageView;
	/**
	 * Eight icons in a fixed order, read by index: 0/1, 2/3 and 4/5 are pairs for the first,
	 * second and third tab image, and 6/7 are the first tab image in preference mode. The second
	 * icon of a pair is used for the tab that was picked.
	 */
	private ArrayList<Drawable> drawables;
	private LinearLayout textLinear1, textLinear2, textLinear3;
	private ImageView textimg1, textimg2, textimg3;
	/**
	 * Chooses the fragment set for the tab row. False selects the eating, saling and far
	 * fragments; true selects the three preference fragments. Only the preference menu item and
	 * setPreferred set it to true.
	 */
	private boolean isPreference;
	private String mflag, VERSION, appVersion, LINK_PATH;
	private long mExitTime;// 两次返回键的间隔计时
	private UpdateManager mUpdateManager;
	/**
	 * Static tab row. It is hidden on pages that do not use tabs and shown on the listing pages.
	 */
	public static LinearLayout linearLayout;
	/**
	 * Static so the static setUseName can reach it. It stays null until initMenu assigns it.
	 */
	static TextView onet_username;

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		// 去除title bar
		super.onCreate(null);

		// Must be called before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this activity with the application, so its exit() call can finish it along
		// with the others.
		DemoApplication.getInstance().addActivity(this);

		// Passing null to super.onCreate keeps the fragment manager from restoring earlier
		// fragments, so initview always starts fresh with the home page.
		System.out.println("savedInstanceState " + savedInstanceState);
		setContentView(R.layout.homepage);
		// 得到当前屏幕的像素
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Screen size in pixels, saved in static fields for other screens to read.
		Constants.WIDTH = wm.getDefaultDisplay().getWidth();
		Constants.HEIGHT = wm.getDefaultDisplay().getHeight();

		Intent intent_start = getIntent();
		Bundle bundle = intent_start.getExtras();
		if (bundle != null) {
			mflag = bundle.getString("flag");
			// Version fields are read, and an update check runs, only when the launch extras say
			// the activity was started with the "StartActivity" flag.
			if (mflag.equals("StartActivity")) {
				VERSION = bundle.getString("VERSION");
				appVersion = bundle.getString("appVersion");
				LINK_PATH = bundle.getString("LINK_PATH");
				isVersion();
			}
		}

		// Order matters: initMenu sets up onet_username and the menu rows before any page switch
		// touches them, and InitTextView must run before initview because initview hides
		// linearLayout.
		getSharedPreferences();
		initMenu();
		initDraw();
		InitTextView();
		initview();
		initImagePath();

	}

	
	// 是否更新
	private void isVersion() {
		// Any string difference triggers the check, whether the version is newer or older. For
		// example, appVersion "1.0" with VERSION "1.1" builds an UpdateManager and checks
		// LINK_PATH; equal strings do nothing.
		if (!appVersion.toString().equals(VERSION)) {

			mUpdateManager = new UpdateManager(MainActivity.this);
			mUpdateManager.checkUpdateInfo(LINK_PATH);

		}
	}

	// 初始化滑动图标列表
	private void initDraw() {
		// Each icon gets bounds of (0, 0, minimum width, minimum height). The add order fixes the
		// indexes used by the tab code.
		drawables = new ArrayList<Drawable>();
		Drawable d1 = getResources().getDrawable(R.drawable.icon01);
		d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
		drawables.add(d1);

		Drawable d2 = getResources().getDrawable(R.drawable.icon011);
		d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
		drawables.add(d2);

		Drawable d3 = getResources().getDrawable(R.drawable.icon02);
		d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
		drawables.add(d3);

		Drawable d4 = getResources().getDrawable(R.drawable.icon022);
		d4.setBounds(0, 0, d4.getMinimumWidth(), d4.getMinimumHeight());
		drawables.add(d4);

		Drawable d5 = getResources().getDrawable(R.drawable.icon03);
		d5.setBounds(0, 0, d5.getMinimumWidth(), d5.getMinimumHeight());
		drawables.add(d5);

		Drawable d6 = getResources().getDrawable(R.drawable.icon033);
		d6.setBounds(0, 0, d6.getMinimumWidth(), d6.getMinimumHeight());
		drawables.add(d6);

		Drawable d7 = getResources().getDrawable(R.drawable.icon0001);
		d7.setBounds(0, 0, d7.getMinimumWidth(), d7.getMinimumHeight());
		drawables.add(d7);

		Drawable d8 = getResources().getDrawable(R.drawable.icon0002);
		d8.setBounds(0, 0, d8.getMinimumWidth(), d8.getMinimumHeight());
		drawables.add(d8);

	}

	// 根据登录状态显示用户名
	public static void setUseName() {
		// With no user code the name view is hidden; otherwise it shows the nickname. initMenu
		// must have run first, or onet_username is still null.
		if (IsNullUtils.isNull(Constants.user_P_CODE)) {
			onet_username.setVisibility(View.GONE);
		} else {
			onet_username.setVisibility(View.VISIBLE);
			onet_username.setText(Constants.user_Nick);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a login or logout done elsewhere is reflected in
		// the menu.
		setUseName();
	}

	// 初始化share图片信息
	private static final String FILE_NAME = "pic_glance_back.jpg";

	private void initImagePath() {
		try {

			// The share image file sits in the sharing library's cache directory. Its full path is
			// saved in Constants.TEST_IMAGE.
			String cache = cn.sharesdk.framework.utils.R
					.getCachePath(this, null);
			Constants.TEST_IMAGE = cache + FILE_NAME;
			File file = new File(Constants.TEST_IMAGE);
			// The two branches end the same way: the file is rewritten from the sharelogo resource
			// as a quality-100 JPEG on every launch. If it already exists, it is deleted and
			// recreated first.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.sharelogo);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} else if (file.exists()) {
				file.delete();
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				Bitmap pic = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.sharelogo);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}

		} catch (Throwable t) {
			t.printStackTrace();
			// On any failure the path is cleared to null, so readers of TEST_IMAGE get no image
			// rather than a partial file.
			Constants.TEST_IMAGE = null;
		}
	}

	private void InitTextView() {
		textView1 = (TextView) this.findViewById(R.id.text1);
		textView2 = (TextView) this.findViewById(R.id.text2);
		textView3 = (TextView) this.findViewById(R.id.text3);

		textLinear1 = (LinearLayout) this.findViewById(R.id.textLinear1);
		textLinear2 = (LinearLayout) this.findViewById(R.id.textLinear2);
		textLinear3 = (LinearLayout) this.findViewById(R.id.textLinear3);
		linearLayout = (LinearLayout) this.findViewById(R.id.linearLayout);

		textimg1 = (ImageView) this.findViewById(R.id.textimg1);
		textimg2 = (ImageView) this.findViewById(R.id.textimg2);
		textimg3 = (ImageView) this.findViewById(R.id.textimg3);
		// The three tab areas carry indexes 0, 1 and 2. MyOnClickListener combines the index with
		// isPreference to pick a fragment.
		textLinear1.setOnClickListener(new MyOnClickListener(0));
		textLinear2.setOnClickListener(new MyOnClickListener(1));
		textLinear3.setOnClickListener(new MyOnClickListener(2));
		// Hidden at first because the home page shown at startup has no tab row.
		linearLayout.setVisibility(View.GONE);
	}

	private void getSharedPreferences() {
		// Saved values are loaded into the static fields of Constants, with "" when a key is
		// missing. onDestroy writes only the "SELECT" keys back, so those three values carry over
		// between launches.
		SharedPreferences shared=getSharedPreferences("ADDRESS", MODE_PRIVATE);
		Constants.ADDRESS_string = shared.getString("ADDRESS_string", "");
		Constants.ADDRESS_tel = shared.getString("ADDRESS_tel", "");
		
		SharedPreferences select = getSharedPreferences("SELECT", Context.MODE_PRIVATE);
		Constants.oderBy = select.getString("oderBy", "");
		Constants.selectCode = select.getString("selectCode", "");
		Constants.hui = select.getString("hui", "");
	}

	@Override
	protected void onDestroy() {
		SharedPreferences pre = getSharedPreferences("SELECT",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();// 取得编辑器
		editor.putString("oderBy", Constants.oderBy);
		editor.putString("selectCode", Constants.selectCode);
		editor.putString("hui", Constants.hui);
		editor.commit();// 提交修改

		// Search preferences are wiped on every destroy, so they last only for one run of this
		// activity.
		getSharedPreferences("Search", Context.MODE_PRIVATE).edit().clear().commit();

		System.out.println("main activity onDestroy.......");
		super.onDestroy();
	}

	@Override
	// 监听返回键退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Exit takes two back presses within 2000 ms. Example: with mExitTime 0, a press at
			// t=10000 shows the toast and stores 10000; a press at 11500 (1500 ms later) exits; a
			// press at 12500 instead (2500 ms later) shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				// Search preferences are cleared here as well, and the application's exit() is
				// called after this activity finishes.
				getSharedPreferences("Search", Context.MODE_PRIVATE).edit().clear().commit();
				DemoApplication.getInstance().exit();

			}
			// Back is always consumed here, so the back key never pops the fragment back stack
			// that the page switches build.
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private void initview() {
		showMenuImageView = (RelativeLayout) this.findViewById(R.id.show_menu);
		showMenuImageView.setOnClickListener(this);
		// Each fragment is created once and reused, so a later switch shows the same instance with
		// replace() rather than a new one.
		myOrderFrament = new MyOrderFrament();
		preEatingFragment = new PreEatingFragment();
		userFrament = new com.valvadex.lexiang.menu.set.UserFrament();
		eatingFragment = new EatingFragment();
		salingFragment = new SalingFragment();
		farFragment = new FarFragment();
		preFarFragment = new PreFarFragment();
		preSalingFragment = new PreSalingFragment();
		homeFrament = new HomeFrament(this);
		
		// 添加首页碎片到页面
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frament_page, homeFrament).addToBackStack(null)
				.commit();
		linearLayout.setVisibility(View.GONE);

	}

	// 初始化SlidingMenu
	private void initMenu() {
		// /////////// Begin 滑动条配置//////////////////

		menu = new SlidingMenu(this);
		// Left-side menu that opens by a swipe from the screen edge only (margin touch mode). A
		// behind-scroll scale of 0 keeps the menu still while the content slides.
		menu.setMode(SlidingMenu.LEFT);
		// 设置触摸屏幕的模式
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);

		// 设置滑动菜单视图的宽度
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出效果的值
		menu.setFadeDegree(0.35f);
		/**
		 * SLIDING_WINDOW will include the Title/ActionBar in the content
		 * section of the SlidingMenu, while SLIDING_CONTENT does not.
		 */
		// 把滑动菜单添加进所有的Activity中，可选值SLIDING_CONTENT ， SLIDING_WINDOW
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// 设置滑动菜单的视图界面
		menu.setMenu(R.layout.menu);

		menu.setBehindScrollScale(0.0f);
		// ///////////End 滑动条配置//////////////////

		onet_username = (TextView) findViewById(R.id.onet_username);
		// The menu layout is attached to this activity's window, so findViewById can reach the
		// menu's views. The name is set at once, without waiting for onResume.
		setUseName();
		home = (RelativeLayout) findViewById(R.id.home);
		favorite = (RelativeLayout) findViewById(R.id.favorite);
		user = (RelativeLayout) findViewById(R.id.user);
		myorder = (RelativeLayout) findViewById(R.id.myorder);
		ordering = (RelativeLayout) findViewById(R.id.ordering);
		send = (RelativeLayout) findViewById(R.id.send);
		preference = (RelativeLayout) findViewById(R.id.preference);
		home.setOnClickListener(this);
		favorite.setOnClickListener(this);
		user.setOnClickListener(this);
		myorder.setOnClickListener(this);
		ordering.setOnClickListener(this);
		send.setOnClickListener(this);
		preference.setOnClickListener(this);

	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Menu rows do not switch the page here. They start closing the menu and register a
		// listener holding the row id, and the switch runs in onClosed after the menu has closed.
		// Each click replaces the previous listener.
		switch (v.getId()) {
		case R.id.send:
			// 关闭slidingMenu,关闭后切换页面
			menu.showContent();

			menu.setOnClosedListener(new MyMenuClosedListener(R.id.send));
			break;
		// slidingmenu菜单标题
		case R.id.show_menu:
			// The header button only opens the menu and registers no page switch.
			menu.showMenu();
			break;
		// 个人信息
		case R.id.user:
			menu.showContent();
			menu.setOnClosedListener(new MyMenuClosedListener(R.id.user));
			break;
		// my order
		case R.id.myorder:
			menu.showContent();
			menu.setOnClosedListener(new MyMenuClosedListener(R.id.myorder));
			break;
		// 大家都在吃
		case R.id.ordering:
			menu.showContent();
			menu.setOnClosedListener(new MyMenuClosedListener(R.id.ordering));
			break;
		case R.id.home:
			menu.showContent();
			menu.setOnClosedListener(new MyMenuClosedListener(R.id.home));
			break;
		case R.id.favorite:
			menu.showContent();
			menu.setOnClosedListener(new MyMenuClosedListener(R.id.favorite));
			break;
		case R.id.preference:
			menu.showContent();
			menu.setOnClosedListener(new MyMenuClosedListener(R.id.preference));
			break;
		}

	}

	/**
	 * Does what the send menu row does, but switches at once instead of waiting for the menu to
	 * close. The tab images are set twice with the same indexes 1, 2 and 4, marking the first tab.
	 */
	public void setSend() {
		menu.showContent();
		isPreference = false;
		textView1.setText("大家都在吃");
		linearLayout.setVisibility(View.VISIBLE);
		textimg1.setBackgroundDrawable(drawables.get(1));
		textimg2.setBackgroundDrawable(drawables.get(2));
		textimg3.setBackgroundDrawable(drawables.get(4));
		favorite.setBackgroundResource(R.color.menu_no_click_bg);
		user.setBackgroundResource(R.color.menu_no_click_bg);
		myorder.setBackgroundResource(R.color.menu_no_click_bg);
		ordering.setBackgroundResource(R.color.menu_no_click_bg);
		send.setBackgroundResource(R.color.menu_click_bg);
		textimg1.setBackgroundDrawable(drawables.get(1));
		textimg2.setBackgroundDrawable(drawables.get(2));
		textimg3.setBackgroundDrawable(drawables.get(4));
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frament_page, eatingFragment)
				.addToBackStack(null).commit();
	}

	/**
	 * Hides the tab row and leaves isPreference unchanged, so the next tab-row page keeps the last
	 * mode.
	 */
	public void setMyOrder() {
		linearLayout.setVisibility(View.GONE);
		favorite.setBackgroundResource(R.color.menu_no_click_bg);
		user.setBackgroundResource(R.color.menu_no_click_bg);
		myorder.setBackgroundResource(R.color.menu_click_bg);
		ordering.setBackgroundResource(R.color.menu_no_click_bg);
		send.setBackgroundResource(R.color.menu_no_click_bg);
		menu.showContent();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frament_page, myOrderFrament).addToBackStack(null)
				.commit();
	}

	/**
	 * Switches to the saling list in normal mode with icons 0, 3 and 4, the second icon of the
	 * second pair marking the second tab.
	 */
	public void setSaling() {
		isPreference = false;
		linearLayout.setVisibility(View.VISIBLE);
		favorite.setBackgroundResource(R.color.menu_no_click_bg);
		user.setBackgroundResource(R.color.menu_no_click_bg);
		myorder.setBackgroundResource(R.color.menu_no_click_bg);
		ordering.setBackgroundResource(R.color.menu_click_bg);
		send.setBackgroundResource(R.color.menu_no_click_bg);
		menu.showContent();
		textView1.setText("大家都在吃");
		textimg1.setBackgroundDrawable(drawables.get(0));
		textimg2.setBackgroundDrawable(drawables.get(3));
		textimg3.setBackgroundDrawable(drawables.get(4));

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frament_page, salingFragment).addToBackStack(null)
				.commit();
	}

	/**
	 * Enters preference mode. Icon 7 marks the first tab, and later tab clicks resolve to the
	 * preference fragments until a normal-mode page resets the flag.
	 */
	public void setPreferred() {
		menu.showContent();
		isPreference = true;
		textView1.setText("优选");
		textimg1.setBackgroundDrawable(drawables.get(7));
		textimg2.setBackgroundDrawable(drawables.get(2));
		textimg3.setBackgroundDrawable(drawables.get(4));
		linearLayout.setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frament_page, preEatingFragment)
				.addToBackStack(null).commit();
	}

	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Tab position, fixed at construction: 0, 1 or 2.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Six outcomes. Normal mode: 0 gives eatingFragment with icons 1,2,4; 1 gives
			// salingFragment with 0,3,4; 2 gives farFragment with 0,2,5. Preference mode uses the
			// same pattern with 7 or 6 in the first slot and the pre-fragments. For example,
			// isPreference true and index 1 gives icons 6,3,4 and preSalingFragment.
			if (index == 0) {
				if (!isPreference) {
					textView1.setText("大家都在吃");
					textimg1.setBackgroundDrawable(drawables.get(1));
					textimg2.setBackgroundDrawable(drawables.get(2));
					textimg3.setBackgroundDrawable(drawables.get(4));
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.frament_page, eatingFragment)
							.addToBackStack(null).commit();

				} else {
					textView1.setText("优选");
					textimg1.setBackgroundDrawable(drawables.get(7));
					textimg2.setBackgroundDrawable(drawables.get(2));
					textimg3.setBackgroundDrawable(drawables.get(4));
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.frament_page, preEatingFragment)
							.addToBackStack(null).commit();

				}
			} else if (index == 1) {
				if (!isPreference) {
					textView1.setText("大家都在吃");
					textimg1.setBackgroundDrawable(drawables.get(0));
					textimg2.setBackgroundDrawable(drawables.get(3));
					textimg3.setBackgroundDrawable(drawables.get(4));
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.frament_page, salingFragment)
							.addToBackStack(null).commit();

				} else {
					textView1.setText("优选");
					textimg1.setBackgroundDrawable(drawables.get(6));
					textimg2.setBackgroundDrawable(drawables.get(3));
					textimg3.setBackgroundDrawable(drawables.get(4));
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.frament_page, preSalingFragment)
							.addToBackStack(null).commit();

				}
			} else if (index == 2) {
				if (!isPreference) {
					textView1.setText("大家都在吃");
					textimg1.setBackgroundDrawable(drawables.get(0));
					textimg2.setBackgroundDrawable(drawables.get(2));
					textimg3.setBackgroundDrawable(drawables.get(5));
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.frament_page, farFragment)
							.addToBackStack(null).commit();
				} else {
					textView1.setText("优选");
					textimg1.setBackgroundDrawable(drawables.get(6));
					textimg2.setBackgroundDrawable(drawables.get(2));
					textimg3.setBackgroundDrawable(drawables.get(5));
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.frament_page, preFarFragment)
							.addToBackStack(null).commit();

				}
			}

		}
	}

	/**
	 * Carries the id of the clicked menu row until the close animation ends, then runs the page
	 * switch for that id.
	 */
	private class MyMenuClosedListener implements SlidingMenu.OnClosedListener {

		private int myMenuFlag;

		public MyMenuClosedListener(int i) {
			myMenuFlag = i;
		}

		@Override
		public void onClosed() {
			// Every case replaces the container and adds the step to the back stack. The home,
			// user and myorder cases hide the tab row. The others show it with the first title
			// text and the icons of the tab they open.
			switch (myMenuFlag) {
			case R.id.home:
				linearLayout.setVisibility(View.GONE);
				home.setBackgroundResource(R.color.menu_click_bg);
				favorite.setBackgroundResource(R.color.menu_no_click_bg);
				user.setBackgroundResource(R.color.menu_no_click_bg);
				myorder.setBackgroundResource(R.color.menu_no_click_bg);
				ordering.setBackgroundResource(R.color.menu_no_click_bg);
				send.setBackgroundResource(R.color.menu_no_click_bg);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frament_page, homeFrament)
						.addToBackStack(null).commit();
				break;
			case R.id.favorite:
				// The favorite row opens the far list, the same as tab index 2 in normal mode:
				// icons 0, 2 and 5.
				isPreference = false;
				linearLayout.setVisibility(View.VISIBLE);
				home.setBackgroundResource(R.color.menu_no_click_bg);
				favorite.setBackgroundResource(R.color.menu_click_bg);
				user.setBackgroundResource(R.color.menu_no_click_bg);
				myorder.setBackgroundResource(R.color.menu_no_click_bg);
				ordering.setBackgroundResource(R.color.menu_no_click_bg);
				send.setBackgroundResource(R.color.menu_no_click_bg);

				textView1.setText("大家都在吃");
				textimg1.setBackgroundDrawable(drawables.get(0));
				textimg2.setBackgroundDrawable(drawables.get(2));
				textimg3.setBackgroundDrawable(drawables.get(5));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frament_page, farFragment)
						.addToBackStack(null).commit();
				break;
			case R.id.user:
				linearLayout.setVisibility(View.GONE);
				home.setBackgroundResource(R.color.menu_no_click_bg);
				favorite.setBackgroundResource(R.color.menu_no_click_bg);
				user.setBackgroundResource(R.color.menu_click_bg);
				myorder.setBackgroundResource(R.color.menu_no_click_bg);
				ordering.setBackgroundResource(R.color.menu_no_click_bg);
				send.setBackgroundResource(R.color.menu_no_click_bg);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frament_page, userFrament)
						.addToBackStack(null).commit();
				break;
			case R.id.myorder:
				linearLayout.setVisibility(View.GONE);
				home.setBackgroundResource(R.color.menu_no_click_bg);
				favorite.setBackgroundResource(R.color.menu_no_click_bg);
				user.setBackgroundResource(R.color.menu_no_click_bg);
				myorder.setBackgroundResource(R.color.menu_click_bg);
				ordering.setBackgroundResource(R.color.menu_no_click_bg);
				send.setBackgroundResource(R.color.menu_no_click_bg);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frament_page, myOrderFrament)
						.addToBackStack(null).commit();
				break;
			// The ordering row opens the saling list, the same as tab index 1 in normal mode.
			case R.id.ordering:
				isPreference = false;
				linearLayout.setVisibility(View.VISIBLE);
				home.setBackgroundResource(R.color.menu_no_click_bg);
				favorite.setBackgroundResource(R.color.menu_no_click_bg);
				user.setBackgroundResource(R.color.menu_no_click_bg);
				myorder.setBackgroundResource(R.color.menu_no_click_bg);
				ordering.setBackgroundResource(R.color.menu_click_bg);
				send.setBackgroundResource(R.color.menu_no_click_bg);
				textView1.setText("大家都在吃");
				textimg1.setBackgroundDrawable(drawables.get(0));
				textimg2.setBackgroundDrawable(drawables.get(3));
				textimg3.setBackgroundDrawable(drawables.get(4));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frament_page, salingFragment)
						.addToBackStack(null).commit();
				break;
			case R.id.send:
				isPreference = false;
				textView1.setText("大家都在吃");
				linearLayout.setVisibility(View.VISIBLE);
				textimg1.setBackgroundDrawable(drawables.get(1));
				textimg2.setBackgroundDrawable(drawables.get(2));
				textimg3.setBackgroundDrawable(drawables.get(4));
				home.setBackgroundResource(R.color.menu_no_click_bg);
				favorite.setBackgroundResource(R.color.menu_no_click_bg);
				user.setBackgroundResource(R.color.menu_no_click_bg);
				myorder.setBackgroundResource(R.color.menu_no_click_bg);
				ordering.setBackgroundResource(R.color.menu_no_click_bg);
				send.setBackgroundResource(R.color.menu_click_bg);
				textimg1.setBackgroundDrawable(drawables.get(1));
				textimg2.setBackgroundDrawable(drawables.get(2));
				textimg3.setBackgroundDrawable(drawables.get(4));
				
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frament_page, eatingFragment)
						.addToBackStack(null).commit();
				break;
			case R.id.preference:
				// The only menu row that turns preference mode on. It opens preEatingFragment with
				// icon 7 in the first slot, like setPreferred.
				isPreference = true;
				linearLayout.setVisibility(View.VISIBLE);
				textView1.setText("优选");
				textimg1.setBackgroundDrawable(drawables.get(7));
				textimg2.setBackgroundDrawable(drawables.get(2));
				textimg3.setBackgroundDrawable(drawables.get(4));
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frament_page, preEatingFragment)
						.addToBackStack(null).commit();
				break;
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Adds only a log line to the default handling. Nothing is rebuilt here.
		Log.i("MainActivity", "onConfigurationChanged....");
	}

	


}
