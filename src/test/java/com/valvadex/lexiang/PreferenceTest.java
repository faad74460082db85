/*
 * Checks the 优选 pages of MainActivity: the showcase with its hot row, notices and ad pager, and
 * the list tab with sorting, filters, paging, pull-to-refresh and failures. preference() stores a
 * located address in the Location prefs, builds MainActivity and switches to 优选 through the menu;
 * list() then opens the second tab and waits for rows, so it needs preference() first. Several
 * checks span a pause and resume and require searched addresses, distances and filters to be kept
 * across them.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.lexiang.adapter.PreHorizontalAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.objects.Resturant;
import com.valvadex.lexiang.preference.PreShopDetailActivity;

import webservice.ShowResturantService;

/** J40 the 优选 showcase, J41 the 优选 list. */
public class PreferenceTest extends AppBase {

	/** The home screen, located at 观前街 as StartActivity stores it, switched to 优选 by the menu row. */
	static ActivityController<MainActivity> preference() throws Exception {
		// Written before the activity is built so its first resume already reads an address, city
		// and coordinates.
		prefs("Location").edit().putString("address", "江苏省苏州市姑苏区观前街").putString("city", "苏州市")
				.putString("latitude", "31.31524").putString("longitude", "120.63086").commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("flag", "StartActivity1")).setup();
		settle();
		click(c.get(), R.id.show_menu);
		click(c.get(), R.id.preference);
		settle();
		return c;
	}

	static ListView list(MainActivity m) throws Exception {
		// The second tab opens the 优选 list; the wait returns once DiscoveryTest.filled reports 3
		// for its rows.
		click(m, R.id.textLinear2);
		settle();
		ListView rows = ((PullToRefreshListView) m.findViewById(R.id.list_sale)).getRefreshableView();
		waitFor(DiscoveryTest.filled(rows, 3));
		return rows;
	}

	@Test
	public void showcase() throws Exception {
		MainActivity m = preference().get();
		View page = LocationTest.page(m);
		assertEquals("江苏省苏州市姑苏区观前街", text(page, R.id.address));
		ViewGroup hot = (ViewGroup) m.findViewById(R.id.listview1);
		// The hot row fills after setup; its first item opens PreShopDetailActivity with mflag
		// PreEatingFragment.
		waitFor(DiscoveryTest.filled(hot, 4));
		assertEquals("蜀香火锅", text(hot.getChildAt(0), R.id.name));
		DiscoveryTest.tap(hot, hot.getChildAt(0));
		Intent shop = shadowOf(m).getNextStartedActivity();
		assertEquals(PreShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("PreEatingFragment", shop.getStringExtra("mflag"));
		assertEquals("RES0000013", shop.getStringExtra("RES_CODE"));
		ListView notices = (ListView) m.findViewById(R.id.list_eat);
		assertEquals("牛排西餐厅 情侣套餐上线", text(DiscoveryTest.row(notices, 1), R.id.context));
		notices.performItemClick(DiscoveryTest.row(notices, 1), 1, 1);
		assertEquals("RES0000014", shadowOf(m).getNextStartedActivity().getStringExtra("RES_CODE"));
		ViewPager pager = (ViewPager) m.findViewById(R.id.viewpager);
		// Clicking the first ad page passes that page's address as the adsURL extra.
		pager.getChildAt(0).performClick();
		assertEquals("http://api.shop-host.example:8001/UpLoadFolder/AD0000005.html",
				shadowOf(m).getNextStartedActivity().getStringExtra("adsURL"));
	}

	@Test
	public void preferenceList() throws Exception {
		MainActivity m = preference().get();
		ListView rows = list(m);
		// Four rows in all; sort option 2 puts a different restaurant first, with its own
		// distance.
		assertEquals(4, DiscoveryTest.count(rows));
		assertEquals("樱花日料", text(DiscoveryTest.row(rows, 0), R.id.name));
		assertEquals("距离2.8公里", text(DiscoveryTest.row(rows, 0), R.id.faraway));
		DiscoveryTest.pick(m, R.id.paixun, 2);
		assertEquals("蜀香火锅", text(DiscoveryTest.row(rows, 0), R.id.name));
		assertEquals("距离4.7公里", text(DiscoveryTest.row(rows, 0), R.id.faraway));
		// Scrolling to the end asks for the next page, and the toast says there is none.
		DiscoveryTest.toEnd((PullToRefreshListView) m.findViewById(R.id.list_sale));
		waitFor(toasted("没有更多数据"));
		DiscoveryTest.row(rows, 1).performClick();
		// List rows start the detail for a result, unlike showcase items, and pass mflag
		// PreSalingFragment.
		Intent shop = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(PreShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("PreSalingFragment", shop.getStringExtra("mflag"));
		assertEquals("RES0000015", shop.getStringExtra("RES_CODE"));
	}

	/** After a later resume a pull down keeps the located distances (the mended slip), and the 火锅 and offer filters. */
	@Test
	public void listRules() throws Exception {
		ActivityController<MainActivity> c = preference();
		MainActivity m = c.get();
		ListView rows = list(m);
		DiscoveryTest.pick(m, R.id.paixun, 2);
		// The pause and resume before the pull are the case the doc names; the pull must still
		// show the located distances.
		c.pause();
		c.resume();
		// The dialog from before the pull is kept so the wait can see a new dialog appear and then
		// close, which marks the refresh as done.
		final Dialog before = ShadowDialog.getLatestDialog();
		pull(m.findViewById(R.id.list_sale), true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		settle();
		assertEquals("蜀香火锅", text(DiscoveryTest.row(rows, 0), R.id.name));
		assertEquals("距离4.7公里", text(DiscoveryTest.row(rows, 0), R.id.faraway));
		// Cuisine option 1 keeps two rows, and offer option 1 then narrows them to one, showing
		// jian but not hui.
		DiscoveryTest.pick(m, R.id.kouwei, 1);
		assertEquals(2, DiscoveryTest.count(rows));
		assertEquals("蜀香火锅", text(DiscoveryTest.row(rows, 0), R.id.name));
		assertEquals("老北京涮肉", text(DiscoveryTest.row(rows, 1), R.id.name));
		DiscoveryTest.pick(m, R.id.huodong, 1);
		assertEquals(1, DiscoveryTest.count(rows));
		assertEquals(View.VISIBLE, DiscoveryTest.row(rows, 0).findViewById(R.id.jian).getVisibility());
		assertEquals(View.GONE, DiscoveryTest.row(rows, 0).findViewById(R.id.hui).getVisibility());
	}

	/** No network, and a request that fails: the showcase and the list stay empty. */
	@Test
	public void offlineAndFailed() throws Exception {
		offline();
		Constants.lotCode = null;
		MainActivity m = preference().get();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
		assertEquals(0, ((ViewGroup) m.findViewById(R.id.listview1)).getChildCount());
		// Resetting toasts makes the next toast check refer to the tab click rather than the first
		// load.
		org.robolectric.shadows.ShadowToast.reset();
		click(m, R.id.textLinear2);
		settle();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
		assertEquals(0, DiscoveryTest.count(((PullToRefreshListView) m.findViewById(R.id.list_sale)).getRefreshableView()));
		// no cuisines yet: the cuisine bar opens nothing
		click(m, R.id.kouwei);
		online();
		ShowResturantService.stop();
		// Online but with the service stopped, requests fail: the progress dialog does not stay up
		// and both lists stay empty.
		MainActivity m2 = preference().get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ViewGroup) m2.findViewById(R.id.listview1)).getChildCount());
		click(m2, R.id.textLinear2);
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		PullToRefreshListView list = (PullToRefreshListView) m2.findViewById(R.id.list_sale);
		assertEquals(0, DiscoveryTest.count(list.getRefreshableView()));
		// a pull that fails completes and says so
		org.robolectric.shadows.ShadowToast.reset();
		pull(list, true);
		waitFor(toasted("网络连接失败，请检查网络"));
		assertFalse(list.isRefreshing());
	}

	/** A searched address, with no result pending, keeps precedence over the located one on a resume. */
	@Test
	public void searchedAddressKept() throws Exception {
		// A searched address with coordinates in the Search prefs; the page must show it instead
		// of the located address from preference().
		prefs("Search").edit().putString("address", "石路步行街").putString("latitude", "31.31792")
				.putString("longitude", "120.60143").commit();
		ActivityController<MainActivity> c = preference();
		MainActivity m = c.get();
		ListView rows = list(m);
		assertEquals("石路步行街", text(LocationTest.page(m), R.id.address));
		// The first row's distance is kept to compare after the resume, where a change would mean
		// the located address took over.
		String far = text(DiscoveryTest.row(rows, 0), R.id.faraway);
		c.pause();
		c.resume();
		settle();
		assertEquals("石路步行街", text(LocationTest.page(m), R.id.address));
		assertEquals(far, text(DiscoveryTest.row(rows, 0), R.id.faraway));
	}

	/** A reused item of a restaurant with no image: the image it showed goes. */
	@Test
	public void hotItemWithoutImage() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Resturant> shops = new ArrayList<Resturant>();
		// Two restaurants, only the first with an image path, so the reused item must drop the
		// first one's image.
		for (int i = 0; i < 2; i++) {
			shops.add(new Resturant());
		}
		shops.get(0).setPHONE_PATH("UpLoadFolder/res1.png");
		View item = reused(new PreHorizontalAdapter(a, shops), new ListView(a), R.id.res_image);
		assertNull(((ImageView) item.findViewById(R.id.res_image)).getDrawable());
	}

	/** Resumed twice, then closed before the fixes came: no location client of an earlier resume reports to it. */
	@Test
	public void resumedThenClosed() throws Exception {
		ActivityController<MainActivity> c = preference();
		list(c.get());
		// Each resume in the chain may start locating; destroying before any result and then
		// settling checks that nothing reaches the closed activity.
		c.pause().resume().pause().resume();
		c.pause().stop().destroy();
		settle();
	}
}
