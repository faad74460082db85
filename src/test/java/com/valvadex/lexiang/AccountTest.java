/*
 * Drives the login, register, password-recovery and password-change screens through their views as
 * a user would. It runs with the web service reachable, with it stopped, and with the device
 * offline. Afterward it checks toasts, error texts, the userInfo preferences, Constants and the
 * push alias. The helpers open screens from the settings page, type into fields, and read the SMS
 * text that appears on standard error.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.valvadex.lexiang.activity.CustomerOrderActivity;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.user.BackPWDActivity;
import com.valvadex.lexiang.user.LoginActivity;
import com.valvadex.lexiang.user.ModifyPWDActivity;
import com.valvadex.lexiang.user.RegisterActivity;

import webservice.ShowResturantService;

/** J3 log in, J4 register, J5 forgotten password, J6 change password, J8 push alias, and their rules. */
public class AccountTest extends AppBase {

	/** Opens the settings page as a user does, taps the row, and returns the screen it starts. */
	static Intent fromSettings(int row) throws Exception {
		// Starts the main screen the same way LaunchTest does, then opens the menu and the user
		// page before tapping the given row.
		MainActivity main = LaunchTest.main(new Intent().putExtra("flag", "StartActivity1"));
		click(main, R.id.show_menu);
		click(main, R.id.user);
		settle();
		click(main, row);
		// Returns only the intent; no screen is created here, so callers pass it to open.
		return shadowOf(main).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// Fails at once if the tap started a different screen than expected; setup then creates,
		// starts and resumes it.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Opens login as the settings page would, with flag userFrament, and settles after tapping
	 * login so the reply has been handled.
	 */
	static LoginActivity login(String phone, String pwd) throws Exception {
		LoginActivity a = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("flag", "userFrament"));
		type(a.getWindow().getDecorView(), R.id.user_name, phone);
		type(a.getWindow().getDecorView(), R.id.user_password, pwd);
		click(a, R.id.user_login);
		settle();
		return a;
	}

	/** Taps v and returns the text of the SMS the service sends to phone meanwhile. */
	static String sms(View v, String phone) throws Exception {
		// System.err is redirected only while the tap runs and is restored in finally even if the
		// tap throws.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true, "UTF-8"));
		try {
			v.performClick();
			settle();
		} finally {
			System.setErr(err);
		}
		// Takes the first line for this phone, e.g. "SMS to 19912345678: 验证码 5821" gives "验证码
		// 5821"; with no such line the result is null.
		Matcher m = Pattern.compile("SMS to " + phone + ": (.*)").matcher(out.toString("UTF-8"));
		return m.find() ? m.group(1).trim() : null;
	}

	/**
	 * values needs at least as many entries as ids; extra values, such as the expected message at
	 * the end of a rule row, are ignored.
	 */
	static void fill(Activity a, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			type(a.getWindow().getDecorView(), ids[i], values[i]);
		}
	}

	/**
	 * Queries the service directly rather than through the UI; an empty PersonInfo array, as
	 * happens for a wrong password, gives null.
	 */
	static String pCode(String phone, String pwd) throws Exception {
		JSONObject r = new JSONObject(call("Login", "phoneNum", phone, "pwd", pwd));
		return r.getJSONArray("PersonInfo").length() == 0 ? null
				: r.getJSONArray("PersonInfo").getJSONObject(0).getString("P_CODE");
	}

	@Test
	public void logInFromSettings() throws Exception {
		// Creates the account through the service first so the login through the screen can
		// succeed.
		call("AddUser", "phoneNum", "13912345678", "pwd", "abc123", "nick", "小李");
		LoginActivity a = open(LoginActivity.class, fromSettings(R.id.login_all));
		assertEquals("userFrament", a.getIntent().getStringExtra("flag"));
		fill(a, new int[] { R.id.user_name, R.id.user_password }, "13912345678", "abc123");
		click(a, R.id.user_login);
		settle();
		assertEquals("登陆成功", toast());
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("LoginActivity", next.getStringExtra("flag"));
		String p = pCode("13912345678", "abc123");
		// The P_CODE from the service has to match the stored preference, Constants and the push
		// alias and tag; USERTYPE "0" goes with this customer login.
		assertEquals(p, prefs("userInfo").getString("P_CODE", null));
		assertEquals("0", prefs("userInfo").getString("USERTYPE", null));
		assertEquals(p, Constants.user_P_CODE);
		assertEquals("小李", Constants.user_Nick);
		assertEquals(p, JPushInterface.alias);
		assertTrue(JPushInterface.tags.contains(p));
	}

	@Test
	public void logInRules() throws Exception {
		// Each case trips the next rule in order: empty phone, empty password, wrong password,
		// then the blocked account.
		LoginActivity a = login("", "");
		assertEquals("手机号码不能为空", text(a.getWindow().getDecorView(), R.id.error_tips));
		a = login("13800000000", "");
		assertEquals("密码不能为空", text(a.getWindow().getDecorView(), R.id.error_tips));
		a = login("13800000000", "wrong");
		assertEquals("登陆失败", text(a.getWindow().getDecorView(), R.id.error_tips));
		assertFalse(a.isFinishing());
		a = login("13800000009", "123456");
		assertEquals("您已经被加入黑名单，无法登陆", text(a.getWindow().getDecorView(), R.id.error_tips));
		// A refused login must store no user code.
		assertFalse(prefs("userInfo").contains("P_CODE"));
		assertFalse(a.isFinishing());
		// a merchant goes to the order list, with the push alias bound but no customer login
		a = login("13800000000", "123456");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomerOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("RES0000001", next.getStringExtra("RES_CODE"));
		assertEquals("1", prefs("userInfo").getString("USERTYPE", null));
		assertEquals("PER0000001", JPushInterface.alias);
		assertEquals("", Constants.user_P_CODE);
	}

	@Test
	public void logInFailsQuietlyWithoutService() throws Exception {
		// With the service stopped, the failed reply produces no error text and no toast, and the
		// screen stays open.
		ShowResturantService.stop();
		LoginActivity a = login("13800000000", "123456");
		assertEquals("", text(a.getWindow().getDecorView(), R.id.error_tips));
		assertNull(toast());
		assertFalse(a.isFinishing());
		// The network is checked before any request is made, so the toast appears without settle.
		offline();
		a = login("13800000000", "123456");
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("flag", "userFrament"));
		click(login, R.id.show_register);
		final RegisterActivity a = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		type(a.getWindow().getDecorView(), R.id.user_tel, "19912345678");
		// The code is the SMS text after its four-character prefix "验证码 ", e.g. "验证码 5821" gives
		// 5821.
		String message = sms(a.findViewById(R.id.checking), "19912345678");
		assertTrue(message, message.startsWith("验证码 "));
		// Requesting a code starts a countdown on the same button.
		assertTrue(text(a.getWindow().getDecorView(), R.id.checking).endsWith("秒后重试"));
		fill(a, new int[] { R.id.user_name, R.id.verification_code, R.id.user_password, R.id.sure_user_password },
				"小李", message.substring(4), "abc123", "abc123");
		click(a, R.id.user_register);
		settle();
		assertEquals("注册成功", toast());
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("RegisterActivity", next.getStringExtra("flag"));
		String p = pCode("19912345678", "abc123");
		assertEquals(p, prefs("userInfo").getString("P_CODE", null));
		assertEquals(p, Constants.user_P_CODE);
		assertEquals(p, JPushInterface.alias);
		// Sixty thousand milliseconds later the countdown has to be over and the button usable
		// again.
		later(60000);
		assertEquals("重新验证", text(a.getWindow().getDecorView(), R.id.checking));
	}

	@Test
	public void registerRules() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(a, R.id.checking);
		assertEquals("手机号码不能为空", toast());
		type(a.getWindow().getDecorView(), R.id.user_tel, "13800000000");
		click(a, R.id.checking);
		settle();
		assertEquals("账号已存在", toast());
		int[] ids = { R.id.user_name, R.id.user_tel, R.id.verification_code, R.id.user_password,
				R.id.sure_user_password };
		// Each row fills the five fields in ids order and ends with the expected toast; each row
		// completes one more field so it trips the next rule, and 12912345678 fails only the
		// phone-number check.
		String[][] cases = { { "", "", "", "", "", "用户名不能为空" }, { "小李", "", "", "", "", "电话号码不能为空" },
				{ "小李", "13912345678", "", "", "", "验证码不能为空" }, { "小李", "13912345678", "1", "", "", "密码不能为空" },
				{ "小李", "13912345678", "1", "abc", "", "请确认密码" },
				{ "小李", "13912345678", "1", "abc", "abd", "两次输入密码不同，请重新输入" },
				{ "小李", "12912345678", "1", "abc", "abc", "手机号码无效" },
				{ "小李", "13912345678", "1", "abc", "abc", "验证码不正确" } };
		for (String[] c : cases) {
			fill(a, ids, c);
			click(a, R.id.user_register);
			settle();
			assertEquals(c[5], toast());
		}
		// None of the rejected attempts may have created an account.
		assertNull(pCode("13912345678", "abc"));
		offline();
		click(a, R.id.checking);
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}

	@Test
	public void forgottenPasswordBySms() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("flag", "userFrament"));
		click(login, R.id.back_password);
		BackPWDActivity a = open(BackPWDActivity.class, shadowOf(login).getNextStartedActivity());
		type(a.getWindow().getDecorView(), R.id.user_tel, "13800000000");
		assertEquals("您的密码是 123456", sms(a.findViewById(R.id.user_sure), "13800000000"));
		assertEquals("已成功发送密码到您的手机，请查看短信", toast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void forgottenPasswordRules() throws Exception {
		BackPWDActivity a = Robolectric.buildActivity(BackPWDActivity.class).setup().get();
		click(a, R.id.user_sure);
		assertEquals("手机号码不能为空", toast());
		type(a.getWindow().getDecorView(), R.id.user_tel, "13911112222");
		click(a, R.id.user_sure);
		settle();
		assertEquals("找回密码失败", toast());
		type(a.getWindow().getDecorView(), R.id.user_tel, "13800000000");
		click(a, R.id.user_sure);
		settle();
		// A second request right after the first is refused as too frequent.
		click(a, R.id.user_sure);
		settle();
		assertEquals("亲！您发的信息太频繁了！", toast());
		ShowResturantService.stop();
		// Resetting the toasts lets the assertNull below see only what the new screen shows.
		ShadowToast.reset();
		a = Robolectric.buildActivity(BackPWDActivity.class).setup().get();
		type(a.getWindow().getDecorView(), R.id.user_tel, "13800000009");
		click(a, R.id.user_sure);
		settle();
		assertNull(toast());
		assertFalse(a.isFinishing());
		offline();
		click(a, R.id.user_sure);
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		loggedIn("13912345678");
		ModifyPWDActivity a = open(ModifyPWDActivity.class, fromSettings(R.id.modify_password));
		fill(a, new int[] { R.id.user_tel, R.id.old_pwd, R.id.new_pwd, R.id.sure_new_pwd }, "13912345678", "123456",
				"654321", "654321");
		click(a, R.id.user_sure);
		settle();
		assertEquals("修改密码成功", toast());
		assertTrue(a.isFinishing());
		// The old password must stop working, and the new one must return the logged-in user's
		// code.
		assertNull(pCode("13912345678", "123456"));
		assertEquals(Constants.user_P_CODE, pCode("13912345678", "654321"));
	}

	@Test
	public void changePasswordRules() throws Exception {
		ModifyPWDActivity a = Robolectric.buildActivity(ModifyPWDActivity.class).setup().get();
		int[] ids = { R.id.user_tel, R.id.old_pwd, R.id.new_pwd, R.id.sure_new_pwd };
		// The last row uses a phone with no account; every row must leave the screen open and the
		// password unchanged.
		String[][] cases = { { "", "", "", "", "手机号码不能为空" }, { "13800000000", "", "", "", "原密码不能为空" },
				{ "13800000000", "123456", "", "", "新密码不能为空" }, { "13800000000", "123456", "1", "", "请确认密码" },
				{ "13800000000", "123456", "1", "2", "两次输入的密码不一致" },
				{ "13800000000", "000000", "1", "1", "原密码错误" }, { "13911112222", "123456", "1", "1", "无此手机号的用户" } };
		for (String[] c : cases) {
			fill(a, ids, c);
			click(a, R.id.user_sure);
			settle();
			assertEquals(c[4], toast());
		}
		assertFalse(a.isFinishing());
		// The merchant account still logs in with 123456, which shows that none of the rejected
		// changes took effect.
		assertEquals("PER0000001", pCode("13800000000", "123456"));
		ShowResturantService.stop();
		ShadowToast.reset();
		fill(a, ids, "13800000000", "123456", "1", "1");
		click(a, R.id.user_sure);
		settle();
		assertNull(toast());
		assertFalse(a.isFinishing());
		offline();
		click(a, R.id.user_sure);
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}
}
