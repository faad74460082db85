/*
 * Places orders either through the app's confirm flow or straight with the service, moves them
 * through the restaurant's check, send and refuse calls, and checks SingleCompleteActivity's two
 * pages, the My orders list with its paging and failures, and the dial and image actions. placed,
 * track, page, openMyOrders, pullUp and rows are static so other tests can reuse them, and placed
 * derives codes and prices that the assertions recompute. Failures come in two kinds: a stopped
 * service gives the connection-failed toast, offline gives the no-network toast.
 */
package com.valvadex.lexiang;

import static com.valvadex.lexiang.MenuOrderTest.address;
import static com.valvadex.lexiang.MenuOrderTest.confirm;
import static com.valvadex.lexiang.MenuOrderTest.order;
import static com.valvadex.lexiang.MenuOrderTest.pickAddress;
import static com.valvadex.lexiang.MenuOrderTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.lexiang.activity.ImgViewActivity;
import com.valvadex.lexiang.adapter.MyOrderAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.objects.GetOrderByphone;
import com.valvadex.lexiang.send.ShopMenuActivity;
import com.valvadex.lexiang.send.SingleCompleteActivity;
import com.valvadex.lexiang.user.LoginActivity;

import webservice.ShowResturantService;

/** J36-J39: following an order, the list of my orders, calling the restaurant, the order's image. */
public class OrderTrackTest extends AppBase {

	/** An order placed with the service directly: count x 回锅肉 (26) at 川味小馆. */
	static String placed(String p, int n, int count) throws Exception {
		// The code is the first three characters of p followed by 1800000000000 + n, so n = 12
		// ends in 1800000000012 and codes of one user rise with n.
		String code = p.substring(0, 3) + (1800000000000L + n);
		// Both prices are 26 per dish times count plus 3, so count 1 gives 29.0 and count 2 gives
		// 55.0; the last seconds digit of SET_TIME is n % 10, so n 1 and 11 share it. The service
		// must answer with the code.
		assertEquals(code, call("AddOrder", "json", "{ORDER_CODE:\"" + code + "\", P_CODE:\"" + p
				+ "\", RES_CODE:\"RES0000001\", MESSAGE:\"快点\", PRICE_OLD:\"" + (26 * count + 3) + ".0\", PRICE_FINAL:\""
				+ (26 * count + 3) + ".0\", SENT_TIME:\"2026-01-02 12:30:00\", SET_TIME:\"2026-01-02 12:00:0" + n % 10
				+ "\", nick:\"小李\", phone:\"13912340031\", address:\"十全街100号\",IS_INVOICE:\"1\",ORDERSUB:[{MENU_CODE:\"M000000102\", COUNT:\""
				+ count + "\"},]}"));
		return code;
	}

	/** SingleCompleteActivity as My orders opens it, with both pages answered. */
	static Activity track(String code) throws Exception {
		// mflag myorder, ID and IS_INVOICE are the extras a My orders row click sends, as myOrders
		// checks; settle waits for both pages' replies.
		Activity a = Robolectric.buildActivity(SingleCompleteActivity.class, new Intent().putExtra("mflag", "myorder")
				.putExtra("ID", code).putExtra("IS_INVOICE", "1")).setup().get();
		settle();
		return a;
	}

	/** The view of the order screen's page i (0 steps, 1 details). */
	static View page(Activity a, int i) {
		// FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
		// so this finds the fragment the adapter made; the lookup gives null until the pager has
		// created that page.
		return ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":" + i).getView();
	}

	static MainActivity openMyOrders() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("flag", "StartActivity1")).setup().get();
		settle();
		click(main, R.id.show_menu);
		// The later(1000) pauses give the side menu time between the clicks, and settle then waits
		// for the list's reply.
		later(1000);
		click(main, R.id.myorder);
		later(1000);
		settle();
		return main;
	}

	/** Scrolls My orders to its end and pulls it up there. */
	static void pullUp(View ptr) {
		ListView l = ((PullToRefreshListView) ptr).getRefreshableView();
		// Selects the last row before the footers, e.g. a count of 12 with one footer selects
		// position 10; later(20) lets the scroll land before the pull, and false asks for the pull
		// at the bottom.
		l.setSelection(l.getCount() - l.getFooterViewsCount() - 1);
		later(20);
		pull(ptr, false);
	}

	static ListView rows(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.myorder_listview)).getRefreshableView();
	}

	@Test
	public void followAnOrder() throws Exception {
		// This order goes through the app: an address is saved, the confirm screen picks it, and
		// order returns the intent that opens the tracking screen.
		String p = loggedIn("13912340031");
		address(p, "13912340031", "十全街100号");
		Activity confirm = confirm().get();
		pickAddress(confirm, 0);
		Intent done = order(confirm);
		String code = done.getStringExtra("ORDER_CODE");
		// SET_TIME is read from the service because it is set when the order is placed, not by the
		// test.
		JSONObject head = new JSONObject(call("GetOrderSub", "p_code", p, "phonenum", "", "ORDER_CODE", code))
				.getJSONArray("Table1").getJSONObject(0);
		Activity a = Robolectric.buildActivity(SingleCompleteActivity.class, done).setup().get();
		settle();
		View steps = page(a, 0), detail = page(a, 1);
		assertEquals(code, text(steps, R.id.single_number));
		assertEquals("待确认", text(steps, R.id.complete_text));
		assertEquals(head.getString("SET_TIME"), text(steps, R.id.single_time));
		assertEquals("川味小馆", text(a, R.id.title_name));
		assertEquals("川味小馆", text(detail, R.id.complete_text));
		assertEquals("待确认", text(detail, R.id.complete));
		// Count, total, the line at row 2 and the 否 and 未添加 values come from the cart and choices
		// of the app flow, unlike orders made by placed.
		assertEquals("2", text(detail, R.id.sum_num));
		assertEquals("25.0", text(detail, R.id.sum_money));
		assertEquals("十全街100号", text(detail, R.id.addr_string));
		assertEquals("13912340031", text(detail, R.id.tel_string));
		assertEquals("3", text(detail, R.id.delivery_money));
		assertEquals("否", text(detail, R.id.is_invoice_string));
		assertEquals("未添加", text(detail, R.id.message_string));
		assertEquals(View.GONE, detail.findViewById(R.id.share_img).getVisibility());
		ListView lines = (ListView) detail.findViewById(R.id.restaurant_list);
		View line = row(lines, 2);
		assertEquals("担担面", text(line, R.id.left_item_name));
		assertEquals("1", text(line, R.id.num_text));
		// back closes the whole order chain and empties the cart
		click(a, R.id.show_menu);
		assertTrue(a.isFinishing());
		assertTrue(confirm.isFinishing());
		assertTrue(ShopMenuActivity.ShopMenuActivity_2.isFinishing());
		assertNull(ShopMenuActivity.clickPoistion);
		assertEquals("0", Constants.settlement_num_string);
	}

	@Test
	public void orderStatuses() throws Exception {
		String p = loggedIn("13912340032");
		String code = placed(p, 1, 2);
		// A restaurant call answers "0" on success; after the check only the restaurant step is
		// visible and the order step stays hidden.
		assertEquals("0", call("checkOrderByResturant", "ORDER_CODE", code));
		Activity a = track(code);
		View steps = page(a, 0), detail = page(a, 1);
		assertEquals("已确认", text(steps, R.id.complete_text));
		assertEquals(View.VISIBLE, steps.findViewById(R.id.restaurant_complete).getVisibility());
		assertEquals(View.GONE, steps.findViewById(R.id.order_complete).getVisibility());
		// The check time is kept to compare after the send, which must leave it unchanged.
		String checked = text(steps, R.id.restaurant_time);
		assertTrue(checked.length() > 0);
		assertEquals("已确认", text(detail, R.id.complete));
		assertEquals("是", text(detail, R.id.is_invoice_string));
		assertEquals("快点", text(detail, R.id.message_string));
		// After the send the status reads 完成 and the order step shows the SENT_TIME that placed
		// gave.
		assertEquals("0", call("sentOrderByResturant", "ORDER_CODE", code));
		steps = page(track(code), 0);
		assertEquals("完成", text(steps, R.id.complete_text));
		assertEquals(View.VISIBLE, steps.findViewById(R.id.order_complete).getVisibility());
		assertEquals("2026-01-02 12:30:00", text(steps, R.id.order_time));
		assertEquals(checked, text(steps, R.id.restaurant_time));
		String other = placed(p, 2, 1);
		assertEquals("0", call("refuseOrderByResturant", "ORDER_CODE", other));
		a = track(other);
		assertEquals("作废", text(page(a, 0), R.id.complete_text));
		assertEquals("作废", text(page(a, 1), R.id.complete));
		// With the service stopped the request fails with the connection toast; offline, the same
		// intent gives the no-network toast instead.
		ShowResturantService.stop();
		track(other);
		assertEquals("网络连接失败，请检查网络", toast());
		offline();
		Robolectric.buildActivity(SingleCompleteActivity.class, a.getIntent()).setup();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}

	@Test
	public void myOrders() throws Exception {
		String p = loggedIn("13912340033");
		// Twelve orders n 1 to 12, then n 11 is checked and sent, n 9 checked, n 10 refused, and n
		// 12 left new.
		for (int i = 1; i <= 12; i++) {
			placed(p, i, 1);
		}
		call("checkOrderByResturant", "ORDER_CODE", p.substring(0, 3) + 1800000000011L);
		call("sentOrderByResturant", "ORDER_CODE", p.substring(0, 3) + 1800000000011L);
		call("checkOrderByResturant", "ORDER_CODE", p.substring(0, 3) + 1800000000009L);
		call("refuseOrderByResturant", "ORDER_CODE", p.substring(0, 3) + 1800000000010L);
		MainActivity main = openMyOrders();
		final ListView list = rows(main);
		// The first page holds 10 of the 12 orders; header and footer rows are subtracted because
		// they are not orders.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Row 1 is the highest code, n 12, priced 26 + 3 = 29.0; rows 2 to 4 follow n 11, 10 and
		// 9, so a checked and sent order reads 已发货 here where the order screen shows 完成.
		View first = row(list, 1);
		assertEquals("川味小馆", text(first, R.id.order_title));
		assertEquals("￥29.0", text(first, R.id.order_cont));
		assertEquals(p.substring(0, 3) + 1800000000012L, text(first, R.id.myorder_id));
		assertEquals("2026-01-02 12:00:02", text(first, R.id.order_time));
		assertEquals("待确认", text(first, R.id.order_confirm));
		// The title must end before the status begins, so the two texts never overlap in the row.
		assertTrue(first.findViewById(R.id.order_title).getRight() < first.findViewById(R.id.order_confirm).getLeft());
		assertEquals("已发货", text(row(list, 2), R.id.order_confirm));
		assertEquals("作废", text(row(list, 3), R.id.order_confirm));
		assertEquals("已确认", text(row(list, 4), R.id.order_confirm));
		final View ptr = main.findViewById(R.id.myorder_listview);
		// a pull-up with no network keeps the next page for the next pull-up
		offline();
		pullUp(ptr);
		waitFor(toasted("没有连接到网络，请重新尝试连接网络"));
		online();
		// The kept page brings the count from 10 to 12; a third pull then finds nothing more.
		pullUp(ptr);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12;
			}
		});
		settle();
		pullUp(ptr);
		waitFor(toasted("没有更多数据"));
		// Clicking the first row opens the order screen with the same extras that track builds.
		list.performItemClick(row(list, 1), 1, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SingleCompleteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("myorder", next.getStringExtra("mflag"));
		assertEquals(p.substring(0, 3) + 1800000000012L, next.getStringExtra("ID"));
		assertEquals("1", next.getStringExtra("IS_INVOICE"));
	}

	@Test
	public void myOrdersRules() throws Exception {
		MainActivity main = openMyOrders();
		// Not logged in: My orders starts LoginActivity with flag MyOrderFrament and shows no
		// order rows.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("MyOrderFrament", login.getStringExtra("flag"));
		assertEquals(0, rows(main).getAdapter().getCount() - rows(main).getHeaderViewsCount() - rows(main).getFooterViewsCount());
		ShowResturantService.stop();
		// Each failure is checked on a fresh screen built by openMyOrders.
		openMyOrders();
		assertEquals("网络连接失败，请检查网络", toast());
		offline();
		openMyOrders();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}

	@Test
	public void callTheRestaurant() throws Exception {
		String p = loggedIn("13912340034");
		Activity a = track(placed(p, 1, 1));
		// Both pages have a dial_cornet row, and each starts ACTION_DIAL with the restaurant's
		// number as a tel: URI.
		page(a, 0).findViewById(R.id.dial_cornet).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0512-65000001"), dial.getData());
		page(a, 1).findViewById(R.id.dial_cornet).performClick();
		assertEquals(Uri.parse("tel:0512-65000001"), shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void orderScreenRules() throws Exception {
		String p = loggedIn("13912340036");
		String code = placed(p, 1, 1);
		Intent open = new Intent().putExtra("mflag", "myorder").putExtra("ID", code).putExtra("IS_INVOICE", "1");
		ActivityController<SingleCompleteActivity> c = Robolectric.buildActivity(SingleCompleteActivity.class, open).setup();
		settle();
		// the screen turns: both pages show the order again
		Activity a = c.recreate().get();
		settle();
		assertEquals(code, text(page(a, 0), R.id.single_number));
		// n = 1 gives the seconds digit 1 and the price 29.0.
		assertEquals("2026-01-02 12:00:01", text(page(a, 0), R.id.single_time));
		assertEquals("29.0", text(page(a, 1), R.id.sum_money));
		assertEquals("是", text(page(a, 1), R.id.is_invoice_string));
		// only the back key leaves it
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// the request failed: the call rows do nothing
		ShowResturantService.stop();
		a = track(code);
		page(a, 0).findViewById(R.id.dial_cornet).performClick();
		page(a, 1).findViewById(R.id.dial_cornet).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		// the screen is left while the service holds the request, which then fails
		ShowResturantService service = ShowResturantService.start(Integer.getInteger("http.proxyPort", 8001));
		synchronized (service) {
			Robolectric.buildActivity(SingleCompleteActivity.class, open).setup().pause().stop().destroy();
			ShowResturantService.stop();
		}
		settle();
	}

	@Test
	public void viewTheOrderImage() throws Exception {
		String p = loggedIn("13912340035");
		String code = placed(p, 1, 1);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 40 by 30 bitmap compressed to JPEG at quality 100 is sent Base64-encoded, and the
		// service answers Success.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		assertEquals("Success", call("AddImageOrder", "P_CODE", p, "ORDER_CODE", code, "imgString",
				Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT)));
		Activity a = track(code);
		View detail = page(a, 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.share_img).getVisibility());
		detail.findViewById(R.id.shareimg).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(ImgViewActivity.class.getName(), view.getComponent().getClassName());
		// The image path is UpLoadFolder/order/ followed by the code and .jpg.
		assertEquals("UpLoadFolder/order/" + code + ".jpg", view.getStringExtra("PHONE_PATH"));
		final Activity img = Robolectric.buildActivity(ImgViewActivity.class, view).setup().get();
		// The image arrives after setup, so the test waits until the ImageView holds a drawable; a
		// click on it then closes the viewer.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) img.findViewById(R.id.img_view)).getDrawable() != null;
			}
		});
		click(img, R.id.img_view);
		assertTrue(img.isFinishing());
	}

	/** A reused row of an order with no image: the image it showed goes. */
	@Test
	public void orderRowWithoutImage() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<GetOrderByphone> orders = new ArrayList<GetOrderByphone>();
		// Both orders get status "0" and only the first an image path, so the two rows differ only
		// in the image.
		for (int i = 0; i < 2; i++) {
			orders.add(new GetOrderByphone());
			orders.get(i).setORDER_STATUS("0");
		}
		orders.get(0).setPHONE_PATH("UpLoadFolder/res1.png");
		View row = reused(new MyOrderAdapter(a, orders, R.layout.myorder_item), new ListView(a), R.id.order_img);
		assertNull(((ImageView) row.findViewById(R.id.order_img)).getDrawable());
	}
}
