/*
 * Checks the user page reached from the main screen's side menu. Logging out clears the saved
 * login and resets the page's labels and buttons. Clearing the cache empties the saved address,
 * remarks and invoice choice while a progress dialog runs to 100. settings() opens that page the
 * way a user does.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.valvadex.lexiang.common.Constants;

/** J7 log out and J9 clear cached choices, on UserFrament. */
public class SettingsTest extends AppBase {

	static MainActivity settings() throws Exception {
		MainActivity main = LaunchTest.main(new Intent().putExtra("flag", "StartActivity1"));
		click(main, R.id.show_menu);
		click(main, R.id.user);
		settle();
		return main;
	}

	@Test
	public void logOut() throws Exception {
		loggedIn("13912345678");
		MainActivity main = settings();
		View root = main.getWindow().getDecorView();
		assertEquals(View.VISIBLE, main.findViewById(R.id.onet_username).getVisibility());
		assertEquals("nick5678", text(root, R.id.onet_username));
		assertEquals("已登陆", text(root, R.id.login_regist));
		// While logged in, the login row only toasts and starts nothing.
		click(main, R.id.login_all);
		assertEquals("您已经登陆，请退出登陆后，尝试重新登陆", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
		click(main, R.id.quit_login);
		// Logging out empties the whole userInfo store and also the in-memory code.
		assertTrue(prefs("userInfo").getAll().isEmpty());
		assertEquals("", Constants.user_P_CODE);
		assertEquals("登陆/注册", text(root, R.id.login_regist));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.quit_login).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.modify_password).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.onet_username).getVisibility());
		click(main, R.id.login_all);
		// After logout, the same row starts the login screen with the flag userFrament.
		assertEquals("userFrament", shadowOf(main).getNextStartedActivity().getStringExtra("flag"));
	}

	@Test
	public void clearCachedChoices() throws Exception {
		prefs("ADDRESS").edit().putString("ADDRESS_string", "人民路1号").putString("ADDRESS_tel", "13912345678").commit();
		prefs("REMARKS").edit().putString("remarks", "不要辣").commit();
		prefs("IS_invoice").edit().putString("is_invoice", "1").commit();
		MainActivity main = settings();
		click(main, R.id.set_clean_cache);
		// The stores are emptied on the click itself, before the dialog finishes.
		assertTrue(prefs("ADDRESS").getAll().isEmpty());
		assertTrue(prefs("REMARKS").getAll().isEmpty());
		assertTrue(prefs("IS_invoice").getAll().isEmpty());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在清除...", shadowOf(dialog).getTitle());
		// The dialog moves on with time: it is partly filled after 100 ms, and closed at 100 after
		// 3 s more.
		later(100);
		assertTrue(dialog.getProgress() > 0);
		later(3000);
		assertFalse(dialog.isShowing());
		assertEquals(100, dialog.getProgress());
		assertEquals("已成功清除缓存", toast());
		// [ODD] the address already chosen stays in use until the home screen is made again
		assertEquals("人民路1号", Constants.ADDRESS_string);
	}
}
