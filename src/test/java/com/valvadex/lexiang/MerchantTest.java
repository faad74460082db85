/*
 * Tests the merchant's side of orders. order seeds orders through the web service in the form a
 * customer's order takes, and CustomerOrderActivity, opened with merchant's intent, is then read
 * back row by row from its adapter. Tapping a row starts CustomerOrderDetailActivity for a result,
 * passing ORDER_STATUS 0 for a new order or 1 for a confirmed one. The detail's accept, refuse and
 * send buttons call the service and finish with a result, which back feeds to the paused list so
 * it reloads. A stopped service and offline mode each get their own toast, checked on both
 * screens.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.lexiang.activity.CustomerOrderActivity;
import com.valvadex.lexiang.activity.CustomerOrderDetailActivity;
import com.valvadex.lexiang.activity.MapRecieverAddressActivity;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.objects.AddOrder;

import webservice.ShowResturantService;

/** The merchant's side: orders by status, accept/refuse/send, log out, the receiver on the map (J43-J46, J10). */
public class MerchantTest extends AppBase {
	/**
	 * The shop's name: the merchant list shows it as its title, and ordersByStatusAndPoints stores
	 * it as the nick and res_name of the merchant login.
	 */
	private static final String SHOP = "川味小馆";

	@Test
	public void ordersByStatusAndPoints() throws Exception {
		String pc = loggedIn("13900000001");
		String a = order(pc, 1, "观前街88号"), b = order(pc, 2, "石路10号"), c = order(pc, 3, "平江路5号");
		// a is accepted, c is accepted and then sent, and b stays new, giving one order per tab.
		call("checkOrderByResturant", "ORDER_CODE", a);
		call("checkOrderByResturant", "ORDER_CODE", c);
		call("sentOrderByResturant", "ORDER_CODE", c);
		// A merchant login is written straight into userInfo; with USERTYPE 1 the splash opens
		// CustomerOrderActivity.
		prefs("userInfo").edit().clear().putString("P_CODE", "PER0000001").putString("PHONE", "13800000000").putString("nick", SHOP)
				.putString("RES_CODE", "RES0000001").putString("res_name", SHOP).putString("USERTYPE", "1").commit();
		Activity splash = splash();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CustomerOrderActivity.class.getName(), next.getComponent().getClassName());
		Activity m = Robolectric.buildActivity(CustomerOrderActivity.class, next).setup().get();
		settle();
		assertEquals(SHOP, text(m, R.id.title_name));
		assertEquals("260分", text(m, R.id.remaining_points));
		// The newest tab opens first and holds only b, whose SET_TIME minute 02 comes from n = 2.
		assertEquals(Arrays.asList("nick0001|￥41.0|2015-01-01 11:02:00|" + b + "|石路10号"), rows(m));
		click(m, R.id.confirmed);
		settle();
		assertEquals(Arrays.asList(a), codes(m));
		// The chosen tab shows its marker and tints its label orange_order, while the newest tab's
		// marker hides.
		assertTrue(shown(m, R.id.xianzhong_confirmed));
		assertFalse(shown(m, R.id.xianzhong_new));
		assertEquals(m.getResources().getColor(R.color.orange_order), ((TextView) m.findViewById(R.id.confirmedText)).getCurrentTextColor());
		click(m, R.id.shipped);
		settle();
		assertEquals(Arrays.asList(c), codes(m));
		assertTrue(shown(m, R.id.xianzhong_shipped));
		click(m, R.id.newest);
		settle();
		assertEquals(Arrays.asList(b), codes(m));
	}

	@Test
	public void ordersPageToTheEnd() throws Exception {
		String pc = loggedIn("13900000001");
		for (int i = 1; i <= 12; i++) {
			order(pc, i, "观前街" + i + "号");
		}
		final Activity m = Robolectric.buildActivity(CustomerOrderActivity.class, merchant()).setup().get();
		settle();
		// The first page holds 10 of the 12 orders.
		assertEquals(10, rows(m).size());
		View ptr = m.findViewById(R.id.list_customer_order);
		// Pulling at the end loads page 2, adding the last 2 orders.
		pullAtEdge(ptr, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(m).size() == 12;
			}
		});
		pullAtEdge(ptr, false);
		// A further load-more finds nothing, toasts 没有更多数据 and keeps all 12 rows.
		waitFor(toasted("没有更多数据"));
		assertEquals(12, rows(m).size());
		// Pulling from the start refreshes to page 1 alone, back to 10 rows.
		pullAtEdge(ptr, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(m).size() == 10;
			}
		});
	}

	@Test
	public void ordersFailedRequestOrNoNetwork() throws Exception {
		order(loggedIn("13900000001"), 1, "观前街88号");
		// With the service stopped, the first load fails: the failure toast shows, the list stays
		// empty and the points label stays blank.
		ShowResturantService.stop();
		Activity m = Robolectric.buildActivity(CustomerOrderActivity.class, merchant()).setup().get();
		settle();
		assertEquals("网络连接失败，请检查网络", toast());
		assertTrue(rows(m).isEmpty());
		assertEquals("", text(m, R.id.remaining_points));
		// Offline, a new list shows the no-network toast instead and stays empty.
		offline();
		m = Robolectric.buildActivity(CustomerOrderActivity.class, merchant()).setup().get();
		settle();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
		assertTrue(rows(m).isEmpty());
	}

	/** A reply without paging rows still fills the list; a load-more that fails ends the pull and keeps the page. */
	@Test
	public void ordersEmptyPagingOrFailedLoadMore() throws Exception {
		String pc = loggedIn("13900000001");
		for (int i = 1; i <= 12; i++) {
			order(pc, i, "观前街" + i + "号");
		}
		// Page 1 of new orders as raw reply text, kept so it can be replayed.
		String first = call("GetAllORDERByRescode", "RES_CODE", "RES0000001", "ORDER_STATUS", "0", "pageindex", "1");
		Activity m = Robolectric.buildActivity(CustomerOrderActivity.class, merchant()).setup().get();
		settle();
		ShowResturantService.stop();
		CustomerOrderActivity m2 = Robolectric.buildActivity(CustomerOrderActivity.class, merchant()).setup().get();
		settle();
		// m2 loaded with the service stopped; postCallback then feeds it the saved reply with AAA
		// emptied, and 10 rows still appear.
		m2.postCallback(1, reply("GetAllORDERByRescode", new JSONObject(first).put("AAA", new JSONArray()).toString()));
		assertEquals(10, rows(m2).size());
		final PullToRefreshListView ptr = (PullToRefreshListView) m.findViewById(R.id.list_customer_order);
		// Load-more on m while the service is down must end the refreshing state and toast the
		// failure.
		pullAtEdge(ptr, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ptr.isRefreshing();
			}
		});
		assertEquals("网络连接失败，请检查网络", toast());
		// The service is started afresh and the 12 orders are seeded again before the retry.
		freshService();
		pc = loggedIn("13900000001");
		for (int i = 1; i <= 12; i++) {
			order(pc, i, "观前街" + i + "号");
		}
		pullAtEdge(ptr, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ptr.isRefreshing();
			}
		});
		// 12 rows means the failed attempt kept the first 10 and the retry appended page 2.
		assertEquals(12, rows(m).size());
	}

	@Test
	public void acceptThenSendAnOrder() throws Exception {
		String a = order(loggedIn("13900000001"), 1, "观前街88号");
		ActivityController<CustomerOrderActivity> c = Robolectric.buildActivity(CustomerOrderActivity.class, merchant()).setup();
		settle();
		IntentForResult req = open(c.get(), 0);
		assertEquals(CustomerOrderDetailActivity.class.getName(), req.intent.getComponent().getClassName());
		// Request code 101 is used for a new order; a confirmed one opens with 102.
		assertEquals(101, req.requestCode);
		assertEquals(a, req.intent.getStringExtra("ORDER_CODE"));
		assertEquals("0", req.intent.getStringExtra("ORDER_STATUS"));
		assertEquals("1", req.intent.getStringExtra("IS_INVOICE"));
		Activity d = Robolectric.buildActivity(CustomerOrderDetailActivity.class, req.intent).setup().get();
		settle();
		assertEquals("联系人：nick0001  13900000001", text(d, R.id.customer_text));
		assertEquals("地址：观前街88号", text(d, R.id.address_text));
		assertEquals("下单时间：2015-01-01 11:01:00\n送出时间：2015-01-01 12:30:00", text(d, R.id.time_text));
		assertEquals("备注：少辣\n发票：是", text(d, R.id.message_text));
		// The total is the fee of 3 plus dishes at 26 and 12: 3 + 26 + 12 = 41.0 over 2 items.
		assertEquals("配送费：￥3  共2份  合计：￥41.0", text(d, R.id.money_text));
		assertEquals(Arrays.asList("回锅肉 ￥26 × 1", "麻婆豆腐 ￥12 × 1"), lines(d));
		// A new order offers accept and refuse; send stays hidden until it is accepted.
		assertTrue(shown(d, R.id.order_accept) && shown(d, R.id.order_refuse) && !shown(d, R.id.order_send));
		click(d, R.id.order_accept);
		settle();
		assertEquals("接单成功", toast());
		assertTrue(d.isFinishing());
		// Accepting finishes the detail with RESULT_OK and isClick true; once back delivers this,
		// the new tab is empty.
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("isClick", false));
		back(c, req, d);
		assertTrue(rows(c.get()).isEmpty());
		click(c.get(), R.id.confirmed);
		settle();
		// The accepted order now appears under confirmed.
		assertEquals(Arrays.asList(a), codes(c.get()));
		req = open(c.get(), 0);
		assertEquals(102, req.requestCode);
		assertEquals("1", req.intent.getStringExtra("ORDER_STATUS"));
		d = Robolectric.buildActivity(CustomerOrderDetailActivity.class, req.intent).setup().get();
		settle();
		// A confirmed order offers only send.
		assertTrue(!shown(d, R.id.order_accept) && !shown(d, R.id.order_refuse) && shown(d, R.id.order_send));
		click(d, R.id.order_send);
		settle();
		assertEquals("已发货", toast());
		back(c, req, d);
		// After sending, the order leaves the confirmed tab and appears under shipped.
		assertTrue(rows(c.get()).isEmpty());
		click(c.get(), R.id.shipped);
		settle();
		assertEquals(Arrays.asList(a), codes(c.get()));
	}

	@Test
	public void detailAnswersByState() throws Exception {
		String pc = loggedIn("13900000001");
		String a = order(pc, 1, "观前街88号"), b = order(pc, 2, "石路10号");
		// a is already shipped, so a detail opened as if it were new or confirmed has each action
		// refused by the service.
		call("checkOrderByResturant", "ORDER_CODE", a);
		call("sentOrderByResturant", "ORDER_CODE", a);
		Activity d = Robolectric.buildActivity(CustomerOrderDetailActivity.class, detail(a, "0")).setup().get();
		settle();
		click(d, R.id.order_accept);
		settle();
		assertEquals("接单失败", toast());
		click(d, R.id.order_refuse);
		settle();
		assertEquals("拒绝失败", toast());
		// Refused actions leave the screen open.
		assertFalse(d.isFinishing());
		d = Robolectric.buildActivity(CustomerOrderDetailActivity.class, detail(a, "1")).setup().get();
		settle();
		click(d, R.id.order_send);
		settle();
		assertEquals("发货失败", toast());
		click(d, R.id.show_menu);
		// show_menu closes the detail with RESULT_CANCELED.
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
		d = Robolectric.buildActivity(CustomerOrderDetailActivity.class, detail(a, "4")).setup().get();
		settle();
		// Status 4 shows none of the three buttons.
		assertTrue(!shown(d, R.id.order_accept) && !shown(d, R.id.order_refuse) && !shown(d, R.id.order_send));
		d = Robolectric.buildActivity(CustomerOrderDetailActivity.class, detail(b, "0")).setup().get();
		settle();
		click(d, R.id.order_refuse);
		settle();
		assertEquals("已拒绝订单", toast());
		// Refusing b succeeds, and b is then absent from the lists for statuses 0, 1 and 4.
		assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("isClick", false));
		for (String status : new String[] {"0", "1", "4"}) {
			assertFalse(call("GetAllORDERByRescode", "RES_CODE", "RES0000001", "ORDER_STATUS", status, "pageindex", "1").contains(b));
		}
	}

	@Test
	public void detailFailedRequestOrNoNetwork() throws Exception {
		String a = order(loggedIn("13900000001"), 1, "观前街88号");
		Activity d = Robolectric.buildActivity(CustomerOrderDetailActivity.class, detail(a, "0")).setup().get();
		settle();
		// With the service stopped, accept toasts the connection failure and the screen stays
		// open.
		ShowResturantService.stop();
		click(d, R.id.order_accept);
		settle();
		assertEquals("网络连接失败，请检查网络", toast());
		assertFalse(d.isFinishing());
		offline();
		// Offline, refuse toasts the no-network message with no settle needed.
		click(d, R.id.order_refuse);
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
		// A detail opened offline toasts the same message and leaves its customer text empty.
		d = Robolectric.buildActivity(CustomerOrderDetailActivity.class, detail(a, "0")).setup().get();
		settle();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
		assertEquals("", text(d, R.id.customer_text));
	}

	@Test
	public void logOut() throws Exception {
		// A minimal merchant login in userInfo, so that clearing it can be observed.
		prefs("userInfo").edit().putString("P_CODE", "PER0000001").putString("RES_CODE", "RES0000001").putString("USERTYPE", "1").commit();
		Activity m = Robolectric.buildActivity(CustomerOrderActivity.class, merchant()).setup().get();
		settle();
		click(m, R.id.show_menu_quit);
		// Quitting empties userInfo entirely.
		assertTrue(prefs("userInfo").getAll().isEmpty());
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("CustomerOrderActivity", next.getStringExtra("flag"));
		assertTrue(m.isFinishing());
		Activity splash = splash();
		// With userInfo empty, the splash now opens MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void receiverAddressOnTheMap() throws Exception {
		String a = order(loggedIn("13900000001"), 1, "观前街88号");
		Activity d = Robolectric.buildActivity(CustomerOrderDetailActivity.class, detail(a, "0")).setup().get();
		settle();
		// Tapping the address opens the map, with the address string as an extra.
		click(d, R.id.address_text);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(MapRecieverAddressActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("观前街88号", next.getStringExtra("address"));
		Activity map = Robolectric.buildActivity(MapRecieverAddressActivity.class, next).setup().get();
		settle();
		ItemizedOverlay<?> marker = marker(map);
		assertEquals("观前街88号", marker.getItem(0).getTitle());
		// The coordinates are compared in E6 units with a delta of 1.
		assertEquals(31315240, marker.getItem(0).getPoint().getLatitudeE6(), 1);
		assertEquals(120630860, marker.getItem(0).getPoint().getLongitudeE6(), 1);
		// Letting 2000 ms pass must not add overlays, so the marker is placed only once.
		int overlays = ((MapView) map.findViewById(R.id.bmapView)).getOverlays().size();
		later(2000);
		settle();
		assertEquals(overlays, ((MapView) map.findViewById(R.id.bmapView)).getOverlays().size());
		click(map, R.id.show_menu);
		assertTrue(map.isFinishing());
		// An address that finds no match toasts and leaves no ItemizedOverlay.
		map = Robolectric.buildActivity(MapRecieverAddressActivity.class, next.putExtra("address", "火星路1号")).setup().get();
		settle();
		assertEquals("未找到,请检查地址是否正确", toast());
		assertNull(marker(map));
	}

	@Test
	public void doubleBackExits() throws Exception {
		// Search preferences are set so that their clearing on exit can be seen.
		prefs("Search").edit().putString("address", "观前街").commit();
		Activity m = Robolectric.buildActivity(CustomerOrderActivity.class, merchant()).setup().get();
		settle();
		// The first back only toasts a hint; the second, with no time passing, finishes the screen
		// and clears Search.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(m.isFinishing());
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
		assertTrue(prefs("Search").getAll().isEmpty());
	}

	/** A customer's order at RES0000001 through the service, as ConfirmOrderActivity sends it; returns its code. */
	private static String order(String pCode, int n, String address) throws Exception {
		AddOrder o = new AddOrder();
		// The code is the first three characters of pCode plus 1420070400000 + n * 1000, so n = 3
		// gives a suffix of 1420070403000, and each n yields its own code.
		o.setORDER_CODE(pCode.substring(0, 3) + (1420070400000L + n * 1000));
		o.setP_CODE(pCode);
		o.setRES_CODE("RES0000001");
		o.setMESSAGE("少辣");
		o.setPRICE_OLD("41.0");
		o.setPRICE_FINAL("41.0");
		o.setSENT_TIME("2015-01-01 12:30:00");
		// Only the last digit of n shows in the minute, so n = 12 gives 11:02, the same as n = 2.
		o.setSET_TIME("2015-01-01 11:0" + n % 10 + ":00");
		o.setNick(Constants.user_Nick);
		o.setPhone("13900000001");
		o.setAddress(address);
		o.setIS_INVOICE("1");
		List<AddOrder.MENU> lines = new ArrayList<AddOrder.MENU>();
		for (String code : new String[] {"M000000102", "M000000103"}) {
			AddOrder.MENU m = o.new MENU();
			m.setMENU_CODE(code);
			m.setCOUNT("1");
			lines.add(m);
		}
		o.setORDERSUB(lines);
		// AddOrder answers with the stored ORDER_CODE; asserting the echo makes a rejected order
		// fail here rather than later.
		String r = call("AddOrder", "json", o.toString());
		assertEquals(o.getORDER_CODE(), r);
		return r;
	}

	private static Intent merchant() {
		// The intent used to open the merchant list, carrying the shop's code and name.
		return new Intent(RuntimeEnvironment.getApplication(), CustomerOrderActivity.class).putExtra("RES_CODE", "RES0000001")
				.putExtra("res_name", SHOP);
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh wrapper holds the actual ListView, whose adapter also counts the
		// header row.
		return ((PullToRefreshListView) a.findViewById(R.id.list_customer_order)).getRefreshableView();
	}

	/** The rows as shown: nick|price|time|code|address. */
	private static List<String> rows(Activity a) {
		ListView lv = list(a);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh with getView, and only views holding customerorder_id count
			// as order rows, which skips the header.
			View v = lv.getAdapter().getView(i, null, lv);
			if (v.findViewById(R.id.customerorder_id) != null) {
				r.add(text(v, R.id.left_item_name) + "|" + text(v, R.id.left_item_money) + "|" + text(v, R.id.left_down_time) + "|"
						+ text(v, R.id.customerorder_id) + "|" + text(v, R.id.order_address));
			}
		}
		return r;
	}

	private static List<String> codes(Activity a) {
		List<String> r = new ArrayList<String>();
		for (String row : rows(a)) {
			// The pipe is escaped because split takes a regex; field 3 is the order code.
			r.add(row.split("\\|")[3]);
		}
		return r;
	}

	/** Taps a row (the list's header row comes first). */
	private static IntentForResult open(Activity a, int row) {
		ListView lv = list(a);
		// Positions are shifted by one past the header, so row 0 is position 1.
		lv.performItemClick(lv.getAdapter().getView(row + 1, null, lv), row + 1, row + 1);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static Intent detail(String code, String status) {
		return new Intent(RuntimeEnvironment.getApplication(), CustomerOrderDetailActivity.class).putExtra("ORDER_CODE", code)
				.putExtra("ORDER_STATUS", status).putExtra("IS_INVOICE", "1");
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The detail's answer travels back to the list, which resumes. */
	private static void back(ActivityController<CustomerOrderActivity> c, IntentForResult req, Activity d) throws Exception {
		// The list is paused before the result arrives and resumed after, as when the detail
		// closes over it, then settled so its reload completes.
		c.pause();
		shadowOf(c.get()).receiveResult(req.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		c.resume();
		settle();
	}

	private static List<String> lines(Activity d) {
		ListView lv = (ListView) d.findViewById(R.id.detail_list);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			// Each line joins the adapter row's two standard text views with a space.
			r.add(text(v, android.R.id.text1) + " " + text(v, android.R.id.text2));
		}
		return r;
	}

	/** Drags the list to its start (or end), then pulls from there. */
	private static void pullAtEdge(View ptr, boolean fromStart) {
		ListView lv = ((PullToRefreshListView) ptr).getRefreshableView();
		// At most 9 pulls move the list toward the requested edge, which stops the loop if it
		// never gets there; the final pull then happens at the edge and starts the refresh or
		// load-more.
		for (int i = 0; i < 9 && (fromStart ? lv.getFirstVisiblePosition() > 0 : lv.getLastVisiblePosition() < lv.getCount() - 1); i++) {
			pull(ptr, fromStart);
		}
		pull(ptr, fromStart);
	}

	private static ItemizedOverlay<?> marker(Activity map) {
		// Returns the first ItemizedOverlay on the map, or null when none exists.
		for (Overlay o : ((MapView) map.findViewById(R.id.bmapView)).getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) o;
			}
		}
		return null;
	}
}
