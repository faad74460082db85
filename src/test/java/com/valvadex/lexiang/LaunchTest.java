/*
 * Covers the splash-to-home launch path and the version check. launch runs the splash, asserts
 * that it finished, and returns the intent it started; main builds MainActivity from that intent
 * and settles it. updateDialog picks the update prompt out of the shown dialogs by its message.
 * The tests vary the stored userInfo preferences, the version the service reports and the network
 * state, then check where the splash routes, which extras it passes, and when the update prompt
 * appears.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valvadex.lexiang.activity.CustomerOrderActivity;

import webservice.ShowResturantService;

/** J1 launch and J2 update. */
public class LaunchTest extends AppBase {

	/** Runs the splash to its end and returns the screen it opens. */
	static Intent launch() throws Exception {
		Activity splash = splash();
		assertTrue(splash.isFinishing());
		// getNextStartedActivity removes the intent, so each launch call returns only the screen
		// its own splash started.
		return shadowOf(splash).getNextStartedActivity();
	}

	static MainActivity main(Intent i) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		settle();
		return main;
	}

	static Fragment page(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.frament_page);
	}

	/** The update dialog of UpdateManager if it is showing. */
	static AlertDialog updateDialog() {
		// Scans every dialog shown during the run and skips closed ones and other alerts, matching
		// on the message text; it returns null when no update prompt is open.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog
					&& "发现新版本，是否立即更新？".equals(shadowOf((AlertDialog) d).getMessage())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void launchOpensCustomerHomeWithVersion() throws Exception {
		// With the service reporting 1.0, the same as the app, the splash passes the version
		// extras and no prompt appears.
		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("StartActivity", next.getStringExtra("flag"));
		assertEquals("1.0", next.getStringExtra("VERSION"));
		assertEquals("1.0", next.getStringExtra("appVersion"));
		assertEquals("http://api.shop.example:8001/download/lexiang.apk", next.getStringExtra("LINK_PATH"));
		assertTrue(prefs("Location").getString("city", "").length() > 0);
		MainActivity main = main(next);
		assertNull(updateDialog());
		assertTrue(page(main) instanceof com.valvadex.lexiang.menu.set.HomeFrament);
	}

	@Test
	public void launchRoutesMerchantAndOffline() throws Exception {
		// USERTYPE 1 sends the splash to CustomerOrderActivity, passing the stored RES_CODE and
		// res_name.
		prefs("userInfo").edit().putString("USERTYPE", "1").putString("RES_CODE", "RES0000001")
				.putString("res_name", "川味小馆").commit();
		Intent next = launch();
		assertEquals(CustomerOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("RES0000001", next.getStringExtra("RES_CODE"));
		assertEquals("川味小馆", next.getStringExtra("res_name"));

		// clear drops the merchant keys, leaving a customer with P_CODE. With the service stopped
		// or the network off, the route falls back to flag StartActivity1 without VERSION, yet the
		// stored P_CODE is still loaded.
		prefs("userInfo").edit().clear().putString("P_CODE", "PER0000009").putString("nick", "小王").commit();
		ShowResturantService.stop();
		next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("StartActivity1", next.getStringExtra("flag"));
		offline();
		next = launch();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("StartActivity1", next.getStringExtra("flag"));
		assertFalse(next.hasExtra("VERSION"));
		assertEquals("PER0000009", com.valvadex.lexiang.common.Constants.user_P_CODE);
	}

	@Test
	public void updateAtStartDownloadsAndInstalls() throws Exception {
		// A service version of 2.0 differs from the app's 1.0, so MainActivity shows the prompt.
		ShowResturantService.setVersion("2.0");
		Intent next = launch();
		assertEquals("2.0", next.getStringExtra("VERSION"));
		final MainActivity main = main(next);
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent in place, so the install intent is still there
		// for the getNextStartedActivity call below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded file must have the stub file's length, which shows that the whole
		// download was written.
		assertEquals(new File("stubs/www/download/lexiang.apk").length(), apk.length());
	}

	@Test
	public void checkUpdatesInSettings() throws Exception {
		// The same check-updates button gives a toast at an equal version, the prompt at 2.0, and
		// the no-network toast when offline. The offline click needs no settle, because the toast
		// is already shown.
		MainActivity main = main(new Intent().putExtra("flag", "StartActivity1"));
		click(main, R.id.show_menu);
		click(main, R.id.user);
		settle();
		assertEquals("1.0", text(main.getWindow().getDecorView(), R.id.version_textview));
		click(main, R.id.set_check_updates);
		settle();
		assertEquals("当前已经是最新版本", toast());
		assertNull(updateDialog());

		ShowResturantService.setVersion("2.0");
		click(main, R.id.set_check_updates);
		settle();
		assertNotNull(updateDialog());

		offline();
		click(main, R.id.set_check_updates);
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}
}
