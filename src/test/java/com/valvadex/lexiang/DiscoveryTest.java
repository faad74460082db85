/*
 * Covers the home screen (ad pager, hotline button, showcase list), the nearby list with its
 * paging, filters, sorting and failures, and SearchActivity, all against the service data that
 * AppBase resets. main builds MainActivity with the flag the splash passes on and settles it.
 * filled waits for a view group to gain children. pick, row, count, toEnd, tap, pullDown and popup
 * turn list and popup gestures into calls the tests can make. The lists are PullToRefreshListViews
 * whose inner ListView carries header and footer views, which row and count allow for.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.activity.SearchActivity;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.send.AdsWebActivity;
import com.valvadex.lexiang.send.ShopDetailActivity;

import webservice.ShowResturantService;

/** J11-J14, J17: ads, the hotline, "大家都在吃", restaurants near me, search by name. */
public class DiscoveryTest extends AppBase {

	static MainActivity main() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("flag", "StartActivity1")).setup().get();
		settle();
		return m;
	}

	/**
	 * Settles on every poll, so each check first lets requests and their looper work finish. A
	 * stall inside that settle times out there before the outer waitFor does.
	 */
	static Callable<Boolean> filled(final ViewGroup v, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				settle();
				return v.getChildCount() >= n;
			}
		};
	}

	@Test
	public void adPage() throws Exception {
		MainActivity m = main();
		ViewPager pager = (ViewPager) m.findViewById(R.id.viewpager);
		waitFor(filled(pager, 1));
		// Clicking the pager's first child opens the ad page, and show_menu on that page closes
		// it.
		pager.getChildAt(0).performClick();
		Intent ad = shadowOf(m).getNextStartedActivity();
		assertEquals(AdsWebActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://www.ordering-service.example:8001/UpLoadFolder/AD0000001.html", ad.getStringExtra("adsURL"));
		Activity web = Robolectric.buildActivity(AdsWebActivity.class, ad).setup().get();
		click(web, R.id.show_menu);
		assertTrue(web.isFinishing());
	}

	@Test
	public void hotline() throws Exception {
		MainActivity m = main();
		// The hotline number on the button comes from the service, and the click dials that same
		// text as a tel: URI.
		assertEquals("400-800-1234", text(m.getWindow().getDecorView(), R.id.btn_tel));
		click(m, R.id.btn_tel);
		Intent call = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-1234", call.getDataString());
	}

	@Test
	public void showcase() throws Exception {
		MainActivity m = main();
		// show_menu and then send reveal the showcase list. Its second entry is reached with touch
		// events through tap, not performClick.
		click(m, R.id.show_menu);
		click(m, R.id.send);
		settle();
		ViewGroup hot = (ViewGroup) m.findViewById(R.id.listview1);
		waitFor(filled(hot, 1));
		assertEquals("奶茶铺", text(hot.getChildAt(0), R.id.name));
		assertEquals("月销量600份", text(hot.getChildAt(0), R.id.buy_count_month_textview));
		tap(hot, hot.getChildAt(1));
		Intent shop = shadowOf(m).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("EatingFragment", shop.getStringExtra("mflag"));
		assertEquals("RES0000009", shop.getStringExtra("RES_CODE"));
	}

	/**
	 * The first page holds 10 restaurants. A pull up loads a second page, for 12 in all; the next
	 * pull only toasts that there is no more data. Sort option 2 then puts a given restaurant
	 * first, and tapping it opens its shop for a result.
	 */
	@Test
	public void nearby() throws Exception {
		MainActivity m = main();
		click(m, R.id.home_reservations);
		settle();
		PullToRefreshListView list = (PullToRefreshListView) m.findViewById(R.id.list_sale);
		final ListView rows = list.getRefreshableView();
		// Waits only until some rows are laid out. count then reads the adapter's full size, which
		// excludes the headers and footers.
		waitFor(filled(rows, 3));
		assertEquals(10, count(rows));
		toEnd(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(rows) == 12;
			}
		});
		toEnd(list);
		waitFor(toasted("没有更多数据"));
		assertEquals(12, count(rows));
		pick(m, R.id.paixun, 2);
		assertEquals("甜蜜时光", text(row(rows, 0), R.id.name));
		row(rows, 0).performClick();
		Intent shop = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals("SalingFragment", shop.getStringExtra("mflag"));
		assertEquals("RES0000005", shop.getStringExtra("RES_CODE"));
	}

	@Test
	public void searchByName() throws Exception {
		MainActivity m = main();
		click(m, R.id.home_reservations);
		settle();
		click(m, R.id.show_menu_search);
		// The search button starts SearchActivity with an empty name. Typing a single character
		// closes that screen and starts a new one, and the new one shows the two matches.
		Intent first = shadowOf(m).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("", first.getStringExtra("RES_NAME"));
		Activity s1 = Robolectric.buildActivity(SearchActivity.class, first).setup().get();
		type(s1.getWindow().getDecorView(), R.id.search_text, "面");
		assertTrue(s1.isFinishing());
		Activity s2 = Robolectric.buildActivity(SearchActivity.class, shadowOf(s1).getNextStartedActivity()).setup().get();
		ListView rows = ((PullToRefreshListView) s2.findViewById(R.id.list_sale_search)).getRefreshableView();
		waitFor(filled(rows, 3));
		assertEquals(2, count(rows));
		assertEquals("兰州拉面", text(row(rows, 0), R.id.type_textview));
		assertEquals("重庆小面", text(row(rows, 1), R.id.type_textview));
		// The list's positions count its header, so data row 1 sits at position 2.
		rows.performItemClick(row(rows, 1), 2, 2);
		Intent shop = shadowOf(s2).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("SalingFragment", shop.getStringExtra("mflag"));
		assertEquals("RES0000006", shop.getStringExtra("RES_CODE"));
		assertTrue(s2.isFinishing());
	}

	/** The search screen: paging to the end, clearing (the next letter starts a new screen), and cancel. */
	@Test
	public void searchRules() throws Exception {
		main();
		Activity s = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("cityid", "CIT0000001").putExtra("RES_NAME", "面")).setup().get();
		View root = s.getWindow().getDecorView();
		PullToRefreshListView list = (PullToRefreshListView) s.findViewById(R.id.list_sale_search);
		final ListView rows = list.getRefreshableView();
		waitFor(filled(rows, 3));
		toEnd(list);
		waitFor(toasted("没有更多数据"));
		// Clearing empties both the keyword and the list. The next letter typed replaces the
		// screen with a new one, which lists its single match.
		click(s, R.id.clearimg_text);
		assertEquals("", text(root, R.id.search_text));
		assertEquals(0, count(rows));
		type(root, R.id.search_text, "粤");
		assertTrue(s.isFinishing());
		Activity s2 = Robolectric.buildActivity(SearchActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		ListView rows2 = ((PullToRefreshListView) s2.findViewById(R.id.list_sale_search)).getRefreshableView();
		waitFor(filled(rows2, 2));
		assertEquals(1, count(rows2));
		assertEquals("粤港茶餐厅", text(row(rows2, 0), R.id.type_textview));
		click(s2, R.id.search_cancel);
		assertTrue(s2.isFinishing());
	}

	/** Enter searches once and stays; a reply without page info still lists; failed, keyword-less and offline pulls end. */
	@Test
	public void searchEnterAndFailures() throws Exception {
		main();
		// The reply for a different keyword is fetched before the screen opens, and later fed in
		// by hand with AAA set to an empty array.
		String one = call("GetResturantByCondition", "RES_NAME", "粤", "cityid", "CIT0000001", "pageindex", "1");
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("cityid", "CIT0000001").putExtra("RES_NAME", "面")).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) s.findViewById(R.id.list_sale_search);
		ListView rows = list.getRefreshableView();
		waitFor(filled(rows, 3));
		View key = s.findViewById(R.id.search_text);
		// Focus is set on the keyword field before Enter is sent. The Enter opens one dialog and
		// keeps the screen, with the list still at 2 rows.
		shadowOf(s).setCurrentFocus(key);
		int dialogs = ShadowDialog.getShownDialogs().size();
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
		assertFalse(s.isFinishing());
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(2, count(rows));
		// postCallback takes the reply text as XMLPost would hand it over, so the list is replaced
		// by that reply's single row without any request.
		s.postCallback(0, reply("GetResturantByCondition", new JSONObject(one).put("AAA", new JSONArray()).toString()));
		assertEquals(1, count(rows));
		ShowResturantService.stop();
		// pullDown requires that the refresh starts and then waits for it to end. With the service
		// stopped it ends with the connection-failure toast; with no keyword, and then offline, it
		// must still end.
		pullDown(list);
		assertEquals("网络连接失败，请检查网络", toast());
		click(s, R.id.clearimg_text);
		pullDown(list);
		offline();
		pullDown(list);
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}

	/** The cuisine and offer popups, the row texts and badges, and the choices kept for the next start. */
	@Test
	public void nearbyFilters() throws Exception {
		// The controller is kept so the activity can be destroyed at the end. Destroying it must
		// store the chosen cuisine in the SELECT preferences.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("flag", "StartActivity1")).setup();
		MainActivity m = c.get();
		settle();
		click(m, R.id.show_menu);
		click(m, R.id.ordering);
		settle();
		ListView rows = ((PullToRefreshListView) m.findViewById(R.id.list_sale)).getRefreshableView();
		waitFor(filled(rows, 3));
		pick(m, R.id.kouwei, 1);
		assertEquals(3, count(rows));
		View r = row(rows, 0);
		assertEquals("川味小馆", text(r, R.id.name));
		assertEquals("月销售320单", text(r, R.id.sale));
		assertEquals("3公里内", text(r, R.id.far));
		assertEquals("20元起送", text(r, R.id.sendout));
		// This restaurant shows the jian badge but not the hui one.
		assertEquals(View.VISIBLE, r.findViewById(R.id.jian).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.hui).getVisibility());
		assertEquals("麻辣香锅", text(row(rows, 1), R.id.name));
		assertEquals("湘味厨房", text(row(rows, 2), R.id.name));
		// Offer option 1 narrows the list to 2, and option 0 restores all 3; Constants keep the
		// last choices.
		pick(m, R.id.huodong, 1);
		assertEquals(2, count(rows));
		pick(m, R.id.huodong, 0);
		assertEquals(3, count(rows));
		assertEquals("川湘菜", Constants.selectCode);
		assertEquals("全部", Constants.hui);
		c.pause().stop().destroy();
		assertEquals("川湘菜", prefs("SELECT").getString("selectCode", ""));
	}

	/** No network, and a request that fails: the home, showcase and nearby pages stay empty and say why. */
	@Test
	public void offlineAndFailed() throws Exception {
		offline();
		MainActivity m = main();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
		// Offline, the hotline button stays empty and clicking it starts nothing.
		assertEquals("", text(m.getWindow().getDecorView(), R.id.btn_tel));
		click(m, R.id.btn_tel);
		assertNull(shadowOf(m).getNextStartedActivity());
		ShadowToast.reset();
		click(m, R.id.home_reservations);
		settle();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
		assertEquals(0, count(((PullToRefreshListView) m.findViewById(R.id.list_sale)).getRefreshableView()));
		online();
		ShowResturantService.stop();
		MainActivity m2 = main();
		assertEquals("", text(m2.getWindow().getDecorView(), R.id.btn_tel));
		click(m2, R.id.rl_waimai);
		settle();
		// After a failed request, the latest dialog must have been dismissed and the list left
		// empty.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ViewGroup) m2.findViewById(R.id.listview1)).getChildCount());
		click(m2, R.id.textLinear2);
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, count(((PullToRefreshListView) m2.findViewById(R.id.list_sale)).getRefreshableView()));
	}

	/** A reply without paging still lists; a pull-up that fails completes and says so, and the next asks for the same page. */
	@Test
	public void nearbyNoPagingAndFailedPull() throws Exception {
		MainActivity m = main();
		click(m, R.id.home_reservations);
		settle();
		PullToRefreshListView list = (PullToRefreshListView) m.findViewById(R.id.list_sale);
		final ListView rows = list.getRefreshableView();
		waitFor(filled(rows, 3));
		JSONObject r = new JSONObject(call("GetResturantByCondition", "ordertype", "STAR", "order", "desc", "pageindex", "1"));
		((InterfaceXMLPost) m.getSupportFragmentManager().findFragmentById(R.id.frament_page)).postCallback(0,
				reply("GetResturantByCondition", r.put("AAA", new JSONArray()).toString()));
		assertEquals(10, count(rows));
		assertEquals("甜蜜时光", text(row(rows, 0), R.id.name));
		ShowResturantService.stop();
		toEnd(list);
		waitFor(toasted("网络连接失败，请检查网络"));
		// A failed pull up must end its refresh, and the next pull must reach 12 rows, so the page
		// that failed is asked for again.
		assertFalse(list.isRefreshing());
		ShowResturantService.start(Integer.getInteger("http.proxyPort", 8001));
		toEnd(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(rows) == 12;
			}
		});
	}

	/** Resumed twice, then closed before the fixes came: no location client of an earlier resume reports to it. */
	@Test
	public void nearbyResumedThenClosed() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("flag", "StartActivity1")).setup();
		settle();
		click(c.get(), R.id.home_reservations);
		settle();
		// The test has no assertions: it passes when the pause and resume cycles, the destroy and
		// the final settle all run without throwing.
		c.pause().resume().pause().resume();
		c.pause().stop().destroy();
		settle();
	}

	/** Opens a filter bar's popup and picks the option at position i. */
	static void pick(Activity a, int bar, int i) throws Exception {
		click(a, bar);
		// The popup is the latest window, and later(20) lets it lay out its rows so getChildAt(i)
		// exists. The settle at the end waits for the filtered reload.
		ListView pop = (ListView) popup(a).findViewById(R.id.pop_listview);
		later(20);
		pop.performItemClick(pop.getChildAt(i), i, i);
		settle();
	}

	/** The view of row i, scrolled into sight. */
	static View row(ListView l, int i) {
		// The child index is the position minus the first visible position. For example, with i of
		// 5, one header and position 3 on top, the row is child 3.
		l.setSelection(i + l.getHeaderViewsCount());
		later(20);
		return l.getChildAt(i + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	static int count(ListView l) {
		// For example, 12 restaurants with one header and one footer give getCount 14 and a count
		// of 12.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Scrolls the list to its end and pulls up, as a finger does. */
	static void toEnd(PullToRefreshListView list) {
		ListView l = list.getRefreshableView();
		// Selects the last position before the footers, so the list sits at its end before the
		// pull up.
		l.setSelection(l.getCount() - l.getFooterViewsCount() - 1);
		later(20);
		pull(list, false);
	}

	static void tap(View parent, View child) {
		long t = android.os.SystemClock.uptimeMillis();
		// The child's left edge is in the parent's scrolled content, so scrollX is subtracted.
		// Only horizontal scrolling is allowed for. DOWN and UP at the same point 50 ms apart make
		// a tap.
		float x = child.getLeft() + child.getWidth() / 2f - parent.getScrollX(), y = child.getTop() + child.getHeight() / 2f;
		parent.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Pulls the list down from its top and waits until its refresh has ended. */
	static void pullDown(final PullToRefreshListView list) throws Exception {
		pull(list, true);
		// Requiring the refresh to have started keeps the wait below from passing at once without
		// one.
		assertTrue(list.isRefreshing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
	}

	static View popup(Activity a) {
		// The window manager's last added view is the window opened most recently, which is the
		// popup just shown.
		java.util.List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
				.extract(a.getWindowManager())).getViews();
		return views.get(views.size() - 1);
	}
}
