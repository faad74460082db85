/*
 * Checks the place chosen for nearby browsing. One path goes from the reservations page through
 * AddAddressActivity search suggestions back to MainActivity; the other uses the MapActivity
 * picker to fill AddAddressActivity. Results are handed over by hand: the test builds the started
 * activity from the recorded intent, drives it, and passes its result intent back with
 * receiveResult. The chosen place is checked both in the views and in the Search preferences
 * (address, latitude, longitude).
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.lexiang.activity.MapActivity;
import com.valvadex.lexiang.send.AddAddressActivity;

/** J15 the location for nearby browsing, J16 a location picked on the map. */
public class LocationTest extends AppBase {

	static View page(MainActivity m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.frament_page).getView();
	}

	/** Picks suggestion i of a place search list. */
	static void suggest(ListView sug, int i) throws Exception {
		// The child index is the position minus the first visible position. For example, position
		// 0 with the list at the top is child 0. The position is also passed as the id.
		DiscoveryTest.row(sug, i);
		sug.performItemClick(sug.getChildAt(i - sug.getFirstVisiblePosition()), i, i);
		settle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nearbyLocation() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("flag", "StartActivity1")).setup();
		MainActivity m = c.get();
		settle();
		click(m, R.id.home_reservations);
		settle();
		// The restaurant rows live in the refreshable inner ListView of the PullToRefreshListView,
		// and three must be filled before the address is changed.
		ListView rows = ((PullToRefreshListView) m.findViewById(R.id.list_sale)).getRefreshableView();
		waitFor(DiscoveryTest.filled(rows, 3));
		page(m).findViewById(R.id.address).performClick();
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		// The SalingFragment mflag opens the picker with the phone and contact fields hidden.
		assertEquals(AddAddressActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals("SalingFragment", r.intent.getStringExtra("mflag"));
		Activity a = Robolectric.buildActivity(AddAddressActivity.class, r.intent).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.add_tel).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.add_contacts).getVisibility());
		type(a.getWindow().getDecorView(), R.id.add_addr_edit, "石路");
		settle();
		ListView sug = (ListView) a.findViewById(R.id.search_listview);
		assertEquals(View.VISIBLE, sug.getVisibility());
		assertEquals("石路步行街", sug.getAdapter().getItem(0));
		// Picking a suggestion hides the list and writes the place and its coordinates to Search.
		suggest(sug, 0);
		assertEquals(View.GONE, sug.getVisibility());
		assertEquals("石路步行街", prefs("Search").getString("address", ""));
		assertEquals("31.31792", prefs("Search").getString("latitude", ""));
		assertEquals("120.60143", prefs("Search").getString("longitude", ""));
		click(a, R.id.show_register);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Pauses before handing back the result and resumes after it, as a real return from the
		// picker would. The address is checked both right after resume and after settle, so a
		// later reload that put the old address back would fail.
		c.pause();
		shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		c.resume();
		assertEquals("石路步行街", text(page(m), R.id.address));
		settle();
		assertEquals("石路步行街", text(page(m), R.id.address));
		// The nearest row and its distance come from the picked place, and the distance view must
		// be shown.
		assertEquals("重庆小面", text(DiscoveryTest.row(rows, 0), R.id.name));
		assertEquals("距离1.4公里", text(DiscoveryTest.row(rows, 0), R.id.faraway));
		assertTrue(shown(DiscoveryTest.row(rows, 0).findViewById(R.id.faraway)));
	}

	@Test
	public void mapPick() throws Exception {
		Activity a = Robolectric.buildActivity(AddAddressActivity.class,
				new Intent().putExtra("mflag", "SalingFragment")).setup().get();
		click(a, R.id.address_imgview);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MapActivity.class.getName(), r.intent.getComponent().getClassName());
		// The map is started for result with request code 100.
		assertEquals(100, r.requestCode);
		Activity map = Robolectric.buildActivity(MapActivity.class, r.intent).setup().get();
		settle();
		// The map opens showing the located address in textcache.
		assertEquals("江苏省苏州市姑苏区观前街", text(map.getWindow().getDecorView(), R.id.textcache));
		View key = map.findViewById(R.id.keyWorldsView);
		shadowOf(map).setCurrentFocus(key);
		type(map.getWindow().getDecorView(), R.id.keyWorldsView, "拙政");
		settle();
		ListView sug = (ListView) map.findViewById(R.id.search_listview);
		assertEquals("拙政园", sug.getAdapter().getItem(0));
		suggest(sug, 0);
		assertEquals("拙政园", text(map.getWindow().getDecorView(), R.id.textcache));
		// The picked place must still show and still be stored after 2000 more, so no late
		// location update may overwrite it.
		later(2000);
		settle();
		assertEquals("拙政园", text(map.getWindow().getDecorView(), R.id.textcache));
		assertEquals("拙政园", prefs("Search").getString("address", ""));
		click(map, R.id.popadd);
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertEquals("拙政园", shadowOf(map).getResultIntent().getStringExtra("ADDR"));
		// The map's ADDR result fills the address field and leaves the suggestion list hidden.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		assertEquals("拙政园", text(a.getWindow().getDecorView(), R.id.add_addr_edit));
		assertEquals(View.GONE, a.findViewById(R.id.search_listview).getVisibility());
	}

	/** An empty address, a typed one never picked [ODD: Search stays as it was], and going back. */
	@Test
	public void locationRules() throws Exception {
		Activity a = Robolectric.buildActivity(AddAddressActivity.class,
				new Intent().putExtra("mflag", "PreSalingFragment")).setup().get();
		View root = a.getWindow().getDecorView();
		assertEquals(View.GONE, a.findViewById(R.id.add_tel).getVisibility());
		// An empty address shows an error tip and keeps the screen open.
		click(a, R.id.show_register);
		assertEquals("地址不能为空", text(root, R.id.error_tips));
		assertFalse(a.isFinishing());
		type(root, R.id.add_addr_edit, "无此地");
		settle();
		assertEquals(0, ((ListView) a.findViewById(R.id.search_listview)).getCount());
		click(a, R.id.show_register);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("", prefs("Search").getString("address", ""));
		Activity back = Robolectric.buildActivity(AddAddressActivity.class,
				new Intent().putExtra("mflag", "SalingFragment")).setup().get();
		// show_menu acts as back here and ends with RESULT_CANCELED.
		click(back, R.id.show_menu);
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

	/**
	 * The map: opening it moves the Search place [ODD], a keyword without a place (Enter searches once), re-locating (a place searched before
	 * the fix's address comes back stays), going back.
	 */
	@Test
	public void mapRules() throws Exception {
		Activity map = Robolectric.buildActivity(MapActivity.class, new Intent()).setup().get();
		settle();
		// Opening the map with no extras already writes the located address to Search.
		assertEquals("江苏省苏州市姑苏区观前街", prefs("Search").getString("address", ""));
		View key = map.findViewById(R.id.keyWorldsView);
		shadowOf(map).setCurrentFocus(key);
		type(map.getWindow().getDecorView(), R.id.keyWorldsView, "无此地");
		// The toast count is taken before the Enter DOWN/UP pair, so the check below proves one
		// search toast, not two.
		int toasts = ShadowToast.shownToastCount();
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals("抱歉，未找到结果", toast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Re-locating shows a toast, and a place searched before the located address comes back
		// must stay in textcache and in Search.
		click(map, R.id.locate);
		assertEquals("正在定位......", toast());
		type(map.getWindow().getDecorView(), R.id.keyWorldsView, "拙政园");
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals("拙政园", text(map.getWindow().getDecorView(), R.id.textcache));
		assertEquals("拙政园", prefs("Search").getString("address", ""));
		click(map, R.id.show_menu);
		assertTrue(map.isFinishing());
	}
}
