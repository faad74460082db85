/*
 * Drives MainActivity through its side menu, home tiles and tab bar, checking which page is shown
 * and whether the tab bar with its first title is visible, and checks the double-back exit on
 * MainActivity and CustomerOrderActivity. Each test builds a fresh MainActivity with flag
 * StartActivity1 and stores it in main, which row, tap and shows all read, so main must be set
 * before any helper runs. Menu rows are reached by opening the menu first, tiles and tabs by a
 * direct click, and every step settles before the next assertion reads the screen.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.valvadex.lexiang.activity.CustomerOrderActivity;
import com.valvadex.lexiang.menu.set.HomeFrament;
import com.valvadex.lexiang.menu.set.MyOrderFrament;
import com.valvadex.lexiang.menu.set.UserFrament;
import com.valvadex.lexiang.preference.PreEatingFragment;
import com.valvadex.lexiang.preference.PreFarFragment;
import com.valvadex.lexiang.preference.PreSalingFragment;
import com.valvadex.lexiang.send.EatingFragment;
import com.valvadex.lexiang.send.FarFragment;
import com.valvadex.lexiang.send.SalingFragment;
import com.valvadex.lexiang.user.BackPWDActivity;

import webservice.ShowResturantService;

/** J10 double-back exit and J47 moving around MainActivity. */
public class NavigationTest extends AppBase {

	private MainActivity main;

	/**
	 * A menu row is only reachable after show_menu opens the side menu, so the two clicks must
	 * come in this order; settle then lets the page swap finish before shows reads it.
	 */
	private void row(int id) throws Exception {
		click(main, R.id.show_menu);
		click(main, id);
		settle();
	}

	private void tap(int id) throws Exception {
		click(main, id);
		settle();
	}

	/** Checks the page shown, whether the tab bar shows, and the first tab's title when it does. */
	private void shows(Class<?> page, String tabTitle) {
		assertEquals(page, LaunchTest.page(main).getClass());
		// A null title means the page has no tab bar, so the bar must be GONE and its title is not
		// read; any title means the bar is VISIBLE.
		assertEquals(tabTitle == null ? View.GONE : View.VISIBLE, main.findViewById(R.id.linearLayout).getVisibility());
		if (tabTitle != null) {
			assertEquals(tabTitle, text(main.getWindow().getDecorView(), R.id.text1));
		}
	}

	private static void back(Activity a) {
		// One down event stands for one back press, so each call counts once toward the two-press
		// exit.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void doubleBackExits() throws Exception {
		// Built before main so a second activity is open when main exits; the exit must finish it
		// as well.
		Activity other = Robolectric.buildActivity(BackPWDActivity.class).setup().get();
		main = LaunchTest.main(new Intent().putExtra("flag", "StartActivity1"));
		// The stored search entry tells the two presses apart: the first press keeps it, the
		// second clears every Search pref.
		prefs("Search").edit().putString("address", "观前街").commit();
		back(main);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		assertEquals("观前街", prefs("Search").getString("address", null));
		back(main);
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
		assertTrue(prefs("Search").getAll().isEmpty());

		// CustomerOrderActivity has the same two-press exit; settle lets its first load finish
		// before the first back.
		Activity orders = Robolectric.buildActivity(CustomerOrderActivity.class,
				new Intent().putExtra("RES_CODE", "RES0000001").putExtra("res_name", "川味小馆")).setup().get();
		settle();
		back(orders);
		assertFalse(orders.isFinishing());
		assertEquals("再按一次退出程序", toast());
		back(orders);
		assertTrue(orders.isFinishing());
	}

	@Test
	public void menuRowsTilesAndTabs() throws Exception {
		// Logged in, so the favorite and my-order rows show their pages instead of starting
		// another activity, which the final check that nothing was started confirms.
		loggedIn("13912345678");
		main = LaunchTest.main(new Intent().putExtra("flag", "StartActivity1"));
		shows(HomeFrament.class, null);
		// Each home tile opens a page, and row(home) returns to the home page before the next tile
		// is tried.
		tap(R.id.rl_waimai);
		shows(EatingFragment.class, "大家都在吃");
		row(R.id.home);
		tap(R.id.rl_shangjia);
		shows(PreEatingFragment.class, "优选");
		row(R.id.home);
		tap(R.id.home_order);
		shows(MyOrderFrament.class, null);
		row(R.id.home);
		tap(R.id.home_reservations);
		shows(SalingFragment.class, "大家都在吃");
		row(R.id.home);
		shows(HomeFrament.class, null);

		// In the send mode the three tabs map to the Eating, Saling and Far pages; in the 优选 mode
		// below they map to the Pre versions of the same pages.
		row(R.id.send);
		shows(EatingFragment.class, "大家都在吃");
		tap(R.id.textLinear2);
		shows(SalingFragment.class, "大家都在吃");
		tap(R.id.textLinear3);
		shows(FarFragment.class, "大家都在吃");
		tap(R.id.textLinear1);
		shows(EatingFragment.class, "大家都在吃");

		row(R.id.preference);
		shows(PreEatingFragment.class, "优选");
		tap(R.id.textLinear2);
		shows(PreSalingFragment.class, "优选");
		tap(R.id.textLinear3);
		shows(PreFarFragment.class, "优选");
		tap(R.id.textLinear1);
		shows(PreEatingFragment.class, "优选");

		// The favorite and ordering rows reuse the Far and Saling pages with the send mode's tab
		// bar.
		row(R.id.favorite);
		shows(FarFragment.class, "大家都在吃");
		row(R.id.ordering);
		shows(SalingFragment.class, "大家都在吃");
		row(R.id.myorder);
		shows(MyOrderFrament.class, null);
		row(R.id.user);
		shows(UserFrament.class, null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pagesNeedingLoginAndSendModeFromOrderingRow() throws Exception {
		main = LaunchTest.main(new Intent().putExtra("flag", "StartActivity1"));
		// Without loggedIn these rows start another activity instead of showing a page; only the
		// flag extra of that intent is checked, and it differs per row.
		row(R.id.favorite);
		assertEquals("MainActivity", shadowOf(main).getNextStartedActivity().getStringExtra("flag"));
		row(R.id.myorder);
		assertEquals("MyOrderFrament", shadowOf(main).getNextStartedActivity().getStringExtra("flag"));
		// the ordering row and the 附近订餐 tile leave the 优选 mode, so the first tab opens the send page
		row(R.id.preference);
		row(R.id.ordering);
		shows(SalingFragment.class, "大家都在吃");
		tap(R.id.textLinear1);
		shows(EatingFragment.class, "大家都在吃");
		// The tile path is checked as well as the row path: the 优选 tile, then the 附近订餐 tile, and
		// the first tab must again give the send page.
		row(R.id.home);
		tap(R.id.rl_shangjia);
		row(R.id.home);
		tap(R.id.home_reservations);
		tap(R.id.textLinear1);
		shows(EatingFragment.class, "大家都在吃");
	}

	@Test
	public void homeTilesAfterTheSystemRecreatesTheHomePage() throws Exception {
		main = LaunchTest.main(new Intent().putExtra("flag", "StartActivity1"));
		// Replaces the home page with a bare instance made by Fragment.instantiate, as a restored
		// page comes back, so its tiles must still switch pages on their own.
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frament_page, Fragment.instantiate(main, HomeFrament.class.getName())).commit();
		settle();
		tap(R.id.rl_waimai);
		shows(EatingFragment.class, "大家都在吃");
	}

	@Test
	public void pagesLeftBeforeTheirReplies() throws Exception {
		// the service holds the list requests while the app is left; they then fail
		ShowResturantService service = ShowResturantService.start(Integer.getInteger("http.proxyPort", 8001));
		// While this block holds the service's lock, the list requests of the three rows stay
		// unanswered; the activity is destroyed and the service stopped before the lock is
		// released.
		synchronized (service) {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
					new Intent().putExtra("flag", "StartActivity1")).setup();
			main = c.get();
			for (int id : new int[] {R.id.ordering, R.id.send, R.id.preference}) {
				click(main, R.id.show_menu);
				click(main, id);
				// Only the main looper is idled, so the page swaps happen but no reply is awaited.
				shadowOf(Looper.getMainLooper()).idle();
			}
			c.pause().stop().destroy();
			ShowResturantService.stop();
		}
		// Once the lock is released the held requests fail; settle delivers those failures to
		// pages already destroyed, and the test passes if nothing throws.
		settle();
	}
}
