/*
 * Drives the favourites screen of MainActivity against the ShowResturantService backend, using
 * Robolectric. Each test seeds favourites through service calls, opens the list from the side
 * menu, and waits until the adapter count and the laid-out child count agree. It then checks the
 * row texts, the tab filters, which detail screen a tap starts, and removal through a simulated
 * swipe. The main field is set by favourites (or built by hand in one test) and is read by opens,
 * tab and the fragment lookups, so it must be set before any of them run.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.valvadex.lexiang.Interface.InterfaceXMLPost;
import com.valvadex.lexiang.adapter.FavoriteAdapter;
import com.valvadex.lexiang.adapter.PreFavoriteAdapter;
import com.valvadex.lexiang.menu.set.FavoriteFrament;
import com.valvadex.lexiang.objects.GetfavoriteByphone;
import com.valvadex.lexiang.preference.PreShopDetailActivity;
import com.valvadex.lexiang.send.ShopDetailActivity;
import com.valvadex.lexiang.user.LoginActivity;

import webservice.ShowResturantService;

/** J20, J21: the favourites list (FarFragment / PreFarFragment from MainActivity), opening and removing a row. */
public class FavoriteTest extends AppBase {
	/**
	 * Holds the activity under test; it stays null until favourites runs or a test builds
	 * MainActivity itself, and brokenReply replaces it on each loop pass.
	 */
	private Activity main;

	/**
	 * The flag StartActivity1 is the route the splash takes when it passes no VERSION (see
	 * LaunchTest), so no update prompt is expected. The preference page needs one more click on
	 * textLinear3 after its page settles.
	 */
	private ListView favourites(boolean pre) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "StartActivity1")).setup().get();
		settle();
		click(main, R.id.show_menu);
		click(main, pre ? R.id.preference : R.id.favorite);
		settle();
		if (pre) {
			click(main, R.id.textLinear3);
			settle();
		}
		later(100);
		return (ListView) main.findViewById(R.id.list_favorite);
	}

	/**
	 * Switches a filter tab on the current page and lets it settle, so the caller's waitFor sees
	 * the reloaded rows.
	 */
	private void tab(int id) throws Exception {
		click(main, id);
		settle();
		later(100);
	}

	/**
	 * row is a child index among the laid-out views, not an adapter position, so it matches the
	 * adapter only while the list is not scrolled.
	 */
	private static String name(ListView l, int row) {
		return text(l.getChildAt(row), R.id.name);
	}

	/**
	 * Uses downTime t with the current event time and metaState 0, so one gesture shares the same
	 * t across its DOWN, MOVE and UP events.
	 */
	private static void touch(View v, int action, float x, float y, long t) {
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Drags a row open to the left with a finger, then taps its delete button where it shows. */
	private static void swipeAndDelete(ListView l, int row) throws Exception {
		// The gesture starts 20 px from the list's right edge at the row's middle, moves left in
		// ten 30 px steps and lifts at x − 300. For a 480 px list that is DOWN at 460, MOVE to
		// 430, 400 … 160, and UP at 160.
		View r = l.getChildAt(row);
		float x = l.getWidth() - 20, y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(l, MotionEvent.ACTION_DOWN, x, y, t);
		for (int i = 1; i <= 10; i++) {
			touch(l, MotionEvent.ACTION_MOVE, x - 30 * i, y, t);
		}
		touch(l, MotionEvent.ACTION_UP, x - 300, y, t);
		later(100);
		// An open row is recognised only by its front view resting at −200; a shorter drag fails
		// here before any tap is tried.
		assertEquals(-200f, r.findViewById(R.id.front).getTranslationX(), 0.1f);
		View b = r.findViewById(R.id.example_row_b_action_3);
		// The button's centre in list coordinates is the row's left plus the button's left plus
		// half its width. A DOWN/UP pair there is routed by the list to the delete button.
		x = r.getLeft() + b.getLeft() + b.getWidth() / 2f;
		t = SystemClock.uptimeMillis();
		touch(l, MotionEvent.ACTION_DOWN, x, y, t);
		touch(l, MotionEvent.ACTION_UP, x, y, t);
		settle();
	}

	/**
	 * Requires both the adapter count and the child count to equal n, so rows are never read
	 * before layout has caught up with new data. A missing adapter counts as not ready.
	 */
	private static Callable<Boolean> rows(final ListView l, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null && l.getAdapter().getCount() == n && l.getChildCount() == n;
			}
		};
	}

	/**
	 * Returns the FAVORITE_CODE of the first AAA entry whose RES_CODE equals res, or null when
	 * none matches.
	 */
	private static String favCode(String p, String res) throws Exception {
		JSONObject o = new JSONObject(call("GetfavoriteByphone", "p_code", p));
		for (int i = 0; i < o.getJSONArray("AAA").length(); i++) {
			if (o.getJSONArray("AAA").getJSONObject(i).getString("RES_CODE").equals(res)) {
				return o.getJSONArray("AAA").getJSONObject(i).getString("FAVORITE_CODE");
			}
		}
		return null;
	}

	/**
	 * Logs in phone 13900000011 and adds RES0000001 then RES0000013. The tests rely on this pair:
	 * the first shows under far_delivery, the second under far_enjoy.
	 */
	private String favouriteTwo() throws Exception {
		String p = loggedIn("13900000011");
		call("AddResturantfavorite", "p_code", p, "res_code", "RES0000001");
		call("AddResturantfavorite", "p_code", p, "res_code", "RES0000013");
		return p;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call checks only the screen
	 * this tap started.
	 */
	private void opens(ListView l, int row, Class<?> screen, String mflag, String code) {
		l.getChildAt(row).findViewById(R.id.front).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(mflag, next.getStringExtra("mflag"));
		assertEquals(code, next.getStringExtra("RES_CODE"));
	}

	@Test
	public void browse() throws Exception {
		// On the favourites page the detail screen depends on the restaurant. RES0000001 opens
		// ShopDetailActivity as FarFragment, and RES0000013 opens PreShopDetailActivity as
		// PreFarFragment, under every tab.
		favouriteTwo();
		ListView l = favourites(false);
		waitFor(rows(l, 2));
		assertEquals("川味小馆", name(l, 0));
		assertEquals("蜀香火锅", name(l, 1));
		assertEquals("月销售320单", text(l.getChildAt(0), R.id.sale));
		assertEquals("20元起送", text(l.getChildAt(0), R.id.sendout));
		assertEquals("3公里内", text(l.getChildAt(0), R.id.far));
		assertEquals(View.GONE, l.getChildAt(0).findViewById(R.id.jian).getVisibility());
		assertEquals(View.GONE, l.getChildAt(0).findViewById(R.id.hui).getVisibility());
		tab(R.id.far_delivery);
		waitFor(rows(l, 1));
		assertEquals("川味小馆", name(l, 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.far_deliveryimg).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.far_allimg).getVisibility());
		tab(R.id.far_enjoy);
		waitFor(rows(l, 1));
		assertEquals("蜀香火锅", name(l, 0));
		opens(l, 0, PreShopDetailActivity.class, "PreFarFragment", "RES0000013");
		tab(R.id.far_all);
		waitFor(rows(l, 2));
		opens(l, 0, ShopDetailActivity.class, "FarFragment", "RES0000001");
		opens(l, 1, PreShopDetailActivity.class, "PreFarFragment", "RES0000013");
	}

	@Test
	public void browsePreference() throws Exception {
		favouriteTwo();
		ListView l = favourites(true);
		waitFor(rows(l, 2));
		// On the preference page the same row RES0000013 opens ShopDetailActivity under the all
		// tab but PreShopDetailActivity under far_enjoy, so the target follows the tab here.
		opens(l, 1, ShopDetailActivity.class, "FarFragment", "RES0000013");
		tab(R.id.far_enjoy);
		waitFor(rows(l, 1));
		opens(l, 0, PreShopDetailActivity.class, "PreFarFragment", "RES0000013");
		tab(R.id.far_delivery);
		waitFor(rows(l, 1));
		opens(l, 0, ShopDetailActivity.class, "FarFragment", "RES0000001");
	}

	@Test
	public void browseRules() throws Exception {
		// No favouriteTwo here, so nobody is logged in: opening favourites starts LoginActivity
		// with flag MainActivity, and the list settles at zero rows.
		ListView l = favourites(false);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("MainActivity", next.getStringExtra("flag"));
		waitFor(rows(l, 0));
		// A stopped service and having no network give two different toasts on a tab switch.
		ShowResturantService.stop();
		tab(R.id.far_delivery);
		assertEquals("网络连接失败，请检查网络", toast());
		offline();
		tab(R.id.far_enjoy);
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}

	@Test
	public void remove() throws Exception {
		String p = favouriteTwo();
		ListView l = favourites(false);
		waitFor(rows(l, 2));
		// Row 0 is RES0000001. The server check confirms that only that favourite went and the
		// other stayed.
		swipeAndDelete(l, 0);
		assertEquals("删除成功", toast());
		waitFor(rows(l, 1));
		assertEquals("蜀香火锅", name(l, 0));
		assertFalse(call("GetfavoriteByphone", "p_code", p).contains("RES0000001"));
		assertTrue(call("GetfavoriteByphone", "p_code", p).contains("RES0000013"));
	}

	@Test
	public void oldFavouritesPageLoadsAndRemovesTheChosenRow() throws Exception {
		String p = favouriteTwo();
		// Puts FavoriteFrament straight into frament_page instead of using the menu, because no
		// menu entry in favourites() reaches this page.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "StartActivity1")).setup().get();
		settle();
		((MainActivity) main).getSupportFragmentManager().beginTransaction()
				.replace(R.id.frament_page, new FavoriteFrament()).commit();
		settle();
		later(100);
		ListView l = (ListView) main.findViewById(R.id.list_favorite);
		waitFor(rows(l, 2));
		// a list reply that lacks a field leaves the rows shown and their list together
		((InterfaceXMLPost) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.frament_page))
				.postCallback(1, reply("GetfavoriteByphone", "{\"AAA\":[{\"RES_NAME\":\"川味小馆\"}]}"));
		// performClick reaches the delete button without a swipe. Row 1 is RES0000013 from the
		// first load, and the final server check shows the delete used that row's code rather than
		// the one-entry reply.
		l.getChildAt(1).findViewById(R.id.example_row_b_action_3).performClick();
		settle();
		assertEquals("删除成功", toast());
		waitFor(rows(l, 1));
		assertEquals("川味小馆", name(l, 0));
		assertFalse(call("GetfavoriteByphone", "p_code", p).contains("RES0000013"));
	}

	@Test
	public void removeRules() throws Exception {
		String p = favouriteTwo();
		ListView l = favourites(true);
		waitFor(rows(l, 2));
		// Deletes RES0000013 on the server behind the list's back, so the swipe delete of row 1
		// fails and the adapter keeps both rows.
		call("delfavorite", "FAVORITE_CODE", favCode(p, "RES0000013"));
		swipeAndDelete(l, 1);
		assertEquals("删除失败", toast());
		assertEquals(2, l.getAdapter().getCount());
		swipeAndDelete(l, 0);
		assertEquals("删除成功", toast());
		waitFor(rows(l, 1));
		// The server's AAA array ends empty while the list still shows one row.
		assertEquals("[]", new JSONObject(call("GetfavoriteByphone", "p_code", p)).getJSONArray("AAA").toString());
		ShowResturantService.stop();
		// The last row is deleted with the service stopped, which gives the network-failure toast
		// instead of either delete toast.
		swipeAndDelete(l, 0);
		assertEquals("网络连接失败，请检查网络", toast());
	}

	/** A list reply that lacks a field, after the list was shown: the rows shown still open their restaurants. */
	@Test
	public void brokenReply() throws Exception {
		favouriteTwo();
		// Each pass builds a fresh MainActivity via favourites. Row 1 then opens
		// PreShopDetailActivity on the favourites page and ShopDetailActivity on the preference
		// page, as browse and browsePreference found.
		for (boolean pre : new boolean[] {false, true}) {
			ListView l = favourites(pre);
			waitFor(rows(l, 2));
			((InterfaceXMLPost) ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.frament_page))
					.postCallback(1, reply("GetfavoriteByphone", "{\"AAA\":[{\"RES_NAME\":\"川味小馆\"}]}"));
			opens(l, 1, pre ? ShopDetailActivity.class : PreShopDetailActivity.class, pre ? "FarFragment" : "PreFarFragment",
					"RES0000013");
		}
	}

	/** A reused row of a favourite with no logo and no rating: the old logo goes and no stars show. */
	@Test
	public void rowWithoutLogoOrRating() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<GetfavoriteByphone> favs = new ArrayList<GetfavoriteByphone>();
		for (int i = 0; i < 2; i++) {
			favs.add(new GetfavoriteByphone());
			favs.get(i).setRES_NAME("店" + i);
		}
		// Only the first favourite has a rating and a logo path, so a row view that showed it has
		// a logo and stars to clear when the second is drawn into it.
		favs.get(0).setSTAR("4.5");
		favs.get(0).setPHONE_PATH("UpLoadFolder/res1.png");
		// Both adapters run the same check on the same list of favourites.
		for (BaseAdapter adapter : new BaseAdapter[] {new FavoriteAdapter(a, favs), new PreFavoriteAdapter(a, favs)}) {
			View row = reused(adapter, new SwipeListView(a, null), R.id.logo);
			assertNull(((ImageView) row.findViewById(R.id.logo)).getDrawable());
			assertEquals(0f, ((RatingBar) row.findViewById(R.id.star)).getRating(), 0f);
		}
	}
}
