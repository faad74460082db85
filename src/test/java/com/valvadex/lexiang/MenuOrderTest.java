/*
 * Drives the customer's path from a restaurant's menu to a placed order through Robolectric
 * activities, where each screen is built from the intent the previous one started. menu reaches
 * ShopMenuActivity through the shop detail screen, orderForm picks dishes and opens
 * OrderFormActivity, confirm moves on to ConfirmOrderActivity, and order taps the final button and
 * returns whatever it opened. Screens started for a result are built by forResult and answered by
 * back, which hands the child's result code and intent to the parent. Service state is seeded and
 * read with call (AddAddress, GetOrderSub), so tests check both what a screen shows and what the
 * service stored.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.valvadex.lexiang.send.ConfirmOrderActivity;
import com.valvadex.lexiang.send.InvoiceInfoActivity;
import com.valvadex.lexiang.send.OrderFormActivity;
import com.valvadex.lexiang.send.RemarksActivity;
import com.valvadex.lexiang.send.SelectAddressActivity;
import com.valvadex.lexiang.send.ShopDetailActivity;
import com.valvadex.lexiang.send.ShopMenuActivity;
import com.valvadex.lexiang.send.SingleCompleteActivity;
import com.valvadex.lexiang.user.LoginActivity;

import webservice.ShowResturantService;

/** J26, J27, J31-J35: from a restaurant's menu to a placed order. */
public class MenuOrderTest extends AppBase {

	/**
	 * Polls through waitFor until the list has at least one child view, so callers read rows only
	 * after the adapter's data has been laid out.
	 */
	static void waitRows(final ListView list) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
	}

	/** The row view at position pos of a list, scrolled into sight. */
	static View row(ListView list, int pos) {
		// setSelection only requests the scroll; idling the main looper runs the layout so
		// getFirstVisiblePosition reflects it. The child index is relative to the first visible
		// row, e.g. pos 4 with rows 2 to 6 on screen gives child 2.
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** ShopDetailActivity (as EatingFragment opens it) -> shop_detail_meal -> ShopMenuActivity with its menu loaded. */
	static Activity menu(String shop) throws Exception {
		// A static field of ShopMenuActivity, cleared so a value left by an earlier test does not
		// carry into this menu.
		ShopMenuActivity.clickPoistion = null;
		Activity detail = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("mflag", "EatingFragment").putExtra("RES_CODE", shop)).setup().get();
		settle();
		click(detail, R.id.shop_detail_meal);
		// The menu is built from the exact intent the detail screen started, so its extras such as
		// RES_CODE come from the app rather than from the test.
		Activity menu = Robolectric.buildActivity(ShopMenuActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		waitRows((ListView) menu.findViewById(R.id.shop_menu_list));
		return menu;
	}

	/** Taps + (or -) on the dish at pos of the menu. */
	static void dish(Activity menu, int pos, boolean plus) {
		// plus selects left_list_money, otherwise list_money; the row is scrolled into view first
		// because an off-screen row has no child view to tap.
		row((ListView) menu.findViewById(R.id.shop_menu_list), pos)
				.findViewById(plus ? R.id.left_list_money : R.id.list_money).performClick();
	}

	/** J26: picks one of each dish at rows, taps 去结算, opens the OrderFormActivity it starts. */
	static ActivityController<OrderFormActivity> orderForm(String shop, int... rows) throws Exception {
		Activity menu = menu(shop);
		// Each listed row gets one + tap, so rows 2 and 4 pick one of each of those dishes.
		for (int r : rows) {
			dish(menu, r, true);
		}
		click(menu, R.id.settlement_go);
		// Returns the controller rather than the activity so callers can drive its lifecycle, as
		// dishSummaryThenLoginThenConfirm does with pause and resume.
		return Robolectric.buildActivity(OrderFormActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	/** J27 logged in: 麻婆豆腐 + 担担面 at 川味小馆, confirm_cuisine -> ConfirmOrderActivity. */
	static ActivityController<ConfirmOrderActivity> confirm(String shop, int... rows) throws Exception {
		Activity form = orderForm(shop, rows).get();
		// This tap opens ConfirmOrderActivity only when logged in; logged out, it starts
		// LoginActivity instead, as dishSummaryThenLoginThenConfirm shows.
		click(form, R.id.confirm_cuisine);
		return Robolectric.buildActivity(ConfirmOrderActivity.class, shadowOf(form).getNextStartedActivity()).setup();
	}

	static ActivityController<ConfirmOrderActivity> confirm() throws Exception {
		// Rows 2 and 4 at RES0000001 are 12.0 and 10.0, a 22.0 total above the 20 minimum, so
		// checkout is allowed.
		return confirm("RES0000001", 2, 4);
	}

	static Activity forResult(Activity from, Class<? extends Activity> type) {
		// The request comes from the for-result queue, and the same start is also drained from the
		// plain started-activity queue, so a later getNextStartedActivity, as in order, sees only
		// newer starts.
		IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
		// Fails at once if the parent opened a different screen than the one expected.
		assertEquals(type.getName(), req.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, req.intent).setup().get();
	}

	static void back(Activity from, Activity to) {
		// The child must already have finished; its result code and intent then reach the parent's
		// onActivityResult as they would on a real return.
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** J28: new_address -> SelectAddressActivity, tap the saved address at pos, 保存并使用, back. */
	static void pickAddress(Activity confirm, int pos) throws Exception {
		click(confirm, R.id.new_address);
		Activity select = forResult(confirm, SelectAddressActivity.class);
		ListView list = (ListView) select.findViewById(R.id.address_listview);
		waitRows(list);
		// performItemClick needs the row view, so row scrolls it in first; position and id are
		// both pos.
		list.performItemClick(row(list, pos), pos, pos);
		// In SelectAddressActivity, confirm_cuisine is the 保存并使用 button, after which back requires
		// the screen to be finishing.
		click(select, R.id.confirm_cuisine);
		back(confirm, select);
	}

	/** 确认下单; returns the screen it opens, if any. */
	static Intent order(final Activity confirm) throws Exception {
		// Returns null when the tap starts nothing, e.g. with an empty address, a refused order or
		// no network, as orderRules checks.
		click(confirm, R.id.confirm_cuisine);
		settle();
		return shadowOf(confirm).getNextStartedActivity();
	}

	static JSONObject served(String pCode, String orderCode) throws Exception {
		// phonenum is sent empty; in the parsed reply, Table1 holds the order head and AAA its
		// dish lines, as placeOrder reads them.
		return new JSONObject(call("GetOrderSub", "p_code", pCode, "phonenum", "", "ORDER_CODE", orderCode));
	}

	static JSONObject head(String pCode, String orderCode) throws Exception {
		// The first Table1 row carries head fields such as address, PRICE_FINAL, SENT_TIME,
		// MESSAGE and IS_INVOICE.
		return served(pCode, orderCode).getJSONArray("Table1").getJSONObject(0);
	}

	/** The customer p with the saved address 十全街100号, on ConfirmOrderActivity with it chosen. */
	static Activity ready(String p, String phone) throws Exception {
		// The address is stored on the service first, so SelectAddressActivity lists it at
		// position 0 for pickAddress.
		address(p, phone, "十全街100号");
		Activity confirm = confirm().get();
		pickAddress(confirm, 0);
		return confirm;
	}

	static String address(String pCode, String phone, String address) throws Exception {
		// Returns the raw reply text of AddAddress.
		return call("AddAddress", "p_phonenum", phone, "p_code", pCode, "phonenum", "", "address", address);
	}

	@Test
	public void pickDishesToTheMinimum() throws Exception {
		Activity menu = menu("RES0000001");
		assertEquals("川味小馆", text(menu, R.id.address));
		// With nothing picked, the button shows the shop's minimum of 20.
		assertEquals("￥20起送", text(menu, R.id.settlement_go));
		dish(menu, 2, true);
		// Row 2 costs 12.0, so 20 - 12.0 leaves 8.0 still to go.
		assertEquals("还差￥8.0起送", text(menu, R.id.settlement_go));
		click(menu, R.id.settlement_go);
		// Below the minimum the tap only toasts, and no activity starts.
		assertEquals("对不起，没有到达起送价", toast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		dish(menu, 4, true);
		// Adding row 4 at 10.0 makes 12.0 + 10.0 = 22.0, which reaches 20, so the label turns to
		// checkout.
		assertEquals("去结算", text(menu, R.id.settlement_go));
		assertEquals("22.0", text(menu, R.id.settlement_num));
		click(menu, R.id.settlement_go);
		Intent form = shadowOf(menu).getNextStartedActivity();
		assertEquals(OrderFormActivity.class.getName(), form.getComponent().getClassName());
		// These extras are OrderFormActivity's whole input: parallel lists of names, codes and
		// prices in pick order, the total as a string, and RES_SENDMONEY, the fee that placeOrder
		// later sees added to the price.
		assertEquals("ShopMenuActivity", form.getStringExtra("flag"));
		assertEquals("22.0", form.getStringExtra("settlement_num"));
		assertEquals(Arrays.asList("麻婆豆腐", "担担面"), form.getStringArrayListExtra("mNAME_list"));
		assertEquals(Arrays.asList("M000000103", "M000000105"), form.getStringArrayListExtra("mNAMECODE_list"));
		assertEquals(Arrays.asList("12.0", "10.0"), form.getStringArrayListExtra("mon_list"));
		assertEquals("RES0000001", form.getStringExtra("RES_CODE"));
		assertEquals("3", form.getStringExtra("RES_SENDMONEY"));
	}

	@Test
	public void dishSummaryThenLoginThenConfirm() throws Exception {
		// The account exists on the service, but the app is not logged in, so the first confirm
		// tap leads to login.
		call("AddUser", "phoneNum", "13912340001", "pwd", "123456", "nick", "小王");
		ActivityController<OrderFormActivity> c = orderForm("RES0000001", 2, 4);
		Activity form = c.get();
		assertEquals("川味小馆", text(form, R.id.address));
		assertEquals("2", text(form, R.id.cuisine_num));
		assertEquals("22.0", text(form, R.id.cuisine_money));
		ListView list = (ListView) form.findViewById(R.id.order_form_list);
		// Summary row 1 is the second pick, at 10.0.
		View line = row(list, 1);
		assertEquals("担担面", text(line, R.id.item_name));
		assertEquals("10.0", text(line, R.id.money_num));
		click(form, R.id.confirm_cuisine);
		Intent login = shadowOf(form).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// flag orderFrom tells the login screen it was opened from the order form.
		assertEquals("orderFrom", login.getStringExtra("flag"));
		final Activity in = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		type(in.getWindow().getDecorView(), R.id.user_name, "13912340001");
		type(in.getWindow().getDecorView(), R.id.user_password, "123456");
		click(in, R.id.user_login);
		// The test waits until the login screen finishes before returning to the form.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return in.isFinishing();
			}
		});
		// The form is paused and resumed, as when the login screen closes over it, so its onResume
		// runs before the second tap.
		c.pause().resume();
		click(form, R.id.confirm_cuisine);
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("RES0000001", next.getStringExtra("RES_CODE"));
		// The 22.0 total travels on under cuisnum_string.
		assertEquals("22.0", next.getStringExtra("cuisnum_string"));
		assertEquals(Arrays.asList("M000000103", "M000000105"), next.getStringArrayListExtra("mNAMECODE_list"));
	}

	/** A tap on the upper part of a NumberPicker's wheel, as a finger turns it by one. */
	static void turn(NumberPicker wheel) {
		// A down and an up at the same spot 20 ms apart make a tap, not a fling. A y of a tenth of
		// the height lands above the centre row, e.g. a 500 px wheel is tapped at y 50.
		// later(1000) runs before the caller reads the value.
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 10f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		later(1000);
	}

	@Test
	public void placeOrder() throws Exception {
		String p = loggedIn("13912340002");
		address(p, "13912340002", "十全街100号");
		ActivityController<ConfirmOrderActivity> c = confirm();
		// With no address chosen yet, the label reads 新增地址.
		assertEquals("新增地址", text(c.get(), R.id.address_textview));
		pickAddress(c.get(), 0);
		assertEquals("十全街100号", text(c.get(), R.id.address_textview));
		// the screen turns: the address label stays (the "ADDRESSsaved" key)
		Activity confirm = c.recreate().get();
		assertEquals("十全街100号", text(confirm, R.id.address_textview));
		// an afternoon where the test runs, so that the 24-hour clock (HH) shows in SET_TIME and ORDER_CODE
		TimeZone zone = TimeZone.getDefault();
		// The offset puts local time near 16:00 whatever the UTC hour. For UTC 3, (16 - 3 + 36) %
		// 24 - 12 = -11 gives GMT-11:00, local hour 16. The +36 keeps the sum positive before %,
		// and the -12 keeps the offset between -12 and +11.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (16 - utc + 36) % 24 - 12)));
		Intent done;
		// The default zone is restored in finally, so a failing order cannot leave later tests in
		// the shifted zone.
		try {
			done = order(confirm);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals("下单成功", toast());
		assertEquals(SingleCompleteActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("confirmorder", done.getStringExtra("mflag"));
		assertEquals("3", done.getStringExtra("RES_SENDMONEY"));
		assertEquals("0", done.getStringExtra("IS_INVOICE"));
		String code = done.getStringExtra("ORDER_CODE");
		// ORDER_CODE is the first three characters of P_CODE followed by a millisecond timestamp,
		// checked here to be within 60 s of now.
		assertEquals(p.substring(0, 3), code.substring(0, 3));
		assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(code.substring(3))) < 60000);
		JSONObject o = served(p, code);
		JSONObject head = o.getJSONArray("Table1").getJSONObject(0);
		assertEquals("十全街100号", head.getString("address"));
		assertEquals("13912340002", head.getString("phone"));
		// 25.0 is the 22.0 dish total plus the delivery fee of 3 sent as RES_SENDMONEY.
		assertEquals("25.0", head.getString("PRICE_FINAL"));
		// Characters 11 to 13 of yyyy-MM-dd HH:mm:ss are the hour, at least 12 in the shifted
		// afternoon zone.
		assertTrue(Integer.parseInt(head.getString("SET_TIME").substring(11, 13)) >= 12);
		// With no delivery time chosen, SENT_TIME equals SET_TIME.
		assertEquals(head.getString("SET_TIME"), head.getString("SENT_TIME"));
		// AAA lists the dish lines in pick order, each with COUNT 1.
		JSONArray lines = o.getJSONArray("AAA");
		assertEquals(2, lines.length());
		assertEquals("M000000103", lines.getJSONObject(0).getString("MENU_CODE"));
		assertEquals("1", lines.getJSONObject(0).getString("COUNT"));
		assertEquals("M000000105", lines.getJSONObject(1).getString("MENU_CODE"));
	}

	@Test
	public void deliveryTime() throws Exception {
		String p = loggedIn("13912340003");
		Activity confirm = ready(p, "13912340003");
		click(confirm, R.id.time_choose);
		// Idling lets the dialog opened by time_choose show before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		NumberPicker hour = (NumberPicker) d.findViewById(R.id.numberPicker1);
		NumberPicker min = (NumberPicker) d.findViewById(R.id.numberPicker2);
		int h = hour.getValue(), m = min.getValue();
		turn(hour);
		turn(min);
		// Each wheel must have moved from its start value, which proves both taps were taken.
		assertTrue(hour.getValue() != h && min.getValue() != m);
		// Minutes step by tens: value 0 shows 00 and value 3 shows 30, so hour 14 with minute
		// value 3 reads 14:30.
		String time = hour.getValue() + ":" + (min.getValue() == 0 ? "00" : min.getValue() * 10);
		d.findViewById(R.id.dialog_confirm).performClick();
		assertTrue(!d.isShowing());
		assertEquals(time, text(confirm, R.id.time_textview));
		String code = order(confirm).getStringExtra("ORDER_CODE");
		JSONObject head = head(p, code);
		// SENT_TIME is today's date in the default zone, then the chosen time, then :00 seconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time + ":00", head.getString("SENT_TIME"));
	}

	@Test
	public void remarks() throws Exception {
		String p = loggedIn("13912340006");
		Activity confirm = ready(p, "13912340006");
		assertEquals("口味、偏好等要求", text(confirm, R.id.Remarks_down));
		click(confirm, R.id.Remarks);
		// Remarks opens RemarksActivity for a result.
		Activity remarks = forResult(confirm, RemarksActivity.class);
		type(remarks.getWindow().getDecorView(), R.id.remarks_edit, "少放辣");
		click(remarks, R.id.show_register);
		// Saving writes the text to the REMARKS preferences under remarks, where a later
		// ConfirmOrderActivity and editor pick it up, as the end of this test shows.
		assertEquals("少放辣", prefs("REMARKS").getString("remarks", null));
		back(confirm, remarks);
		assertEquals("少放辣", text(confirm, R.id.Remarks_down_detail));
		String code = order(confirm).getStringExtra("ORDER_CODE");
		// The service stores the remark as MESSAGE.
		assertEquals("少放辣", head(p, code).getString("MESSAGE"));
		// the next order starts with the saved remark, in the screen and in the editor
		Activity again = Robolectric.buildActivity(ConfirmOrderActivity.class, confirm.getIntent()).setup().get();
		assertEquals("少放辣", text(again, R.id.Remarks_down_detail));
		click(again, R.id.Remarks);
		assertEquals("少放辣", text(forResult(again, RemarksActivity.class), R.id.remarks_edit));
	}

	@Test
	public void invoice() throws Exception {
		String p = loggedIn("13912340007");
		Activity confirm = ready(p, "13912340007");
		assertEquals("不需要发票", text(confirm, R.id.invoice_information_down));
		click(confirm, R.id.invoice_information);
		Activity invoice = forResult(confirm, InvoiceInfoActivity.class);
		click(invoice, R.id.invoice_on);
		click(invoice, R.id.invoice_confirm);
		// The choice is kept as the string 1 under is_invoice in the IS_invoice preferences.
		assertEquals("1", prefs("IS_invoice").getString("is_invoice", null));
		back(confirm, invoice);
		assertEquals("需要发票", text(confirm, R.id.invoice_information_down));
		// opened again, the saved choice shows and a plain 确定 keeps it
		click(confirm, R.id.invoice_information);
		invoice = forResult(confirm, InvoiceInfoActivity.class);
		// Reopened, the screen marks the saved choice by showing invoice_on_img.
		assertEquals(View.VISIBLE, invoice.findViewById(R.id.invoice_on_img).getVisibility());
		click(invoice, R.id.invoice_confirm);
		back(confirm, invoice);
		assertEquals("需要发票", text(confirm, R.id.invoice_information_down));
		Intent done = order(confirm);
		// IS_INVOICE 1 goes both to the completion screen and to the stored order head.
		assertEquals("1", done.getStringExtra("IS_INVOICE"));
		assertEquals("1", head(p, done.getStringExtra("ORDER_CODE")).getString("IS_INVOICE"));
	}

	@Test
	public void shopWithoutInvoices() throws Exception {
		loggedIn("13912340008");
		// Rows 0 and 2 are picked at RES0000002, a shop that does not issue invoices.
		Activity confirm = confirm("RES0000002", 0, 2).get();
		assertEquals("本商家不支持开票", text(confirm, R.id.invoice_information_down));
		// The arrow is hidden, and tapping the row only toasts, starting no InvoiceInfoActivity.
		assertEquals(View.INVISIBLE, confirm.findViewById(R.id.jiantou).getVisibility());
		click(confirm, R.id.invoice_information);
		assertEquals("本商家不支持开票", toast());
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}

	/** A PNG that the content resolver serves as the gallery would. */
	static Uri photo() throws Exception {
		// Writes a 40x30 PNG to the app cache, then registers a cursor for its file Uri whose
		// every column index is 0 and whose getString always returns the file path, as an
		// image-path query answers.
		final File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Uri uri = Uri.fromFile(png);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor() {
			public int getColumnIndex(String column) {
				return 0;
			}
			public boolean moveToFirst() {
				return true;
			}
			public String getString(int column) {
				return png.getPath();
			}
			// Both are no-ops, since the stub holds nothing to release.
			public void deactivate() {
			}
			public void close() {
			}
		});
		return uri;
	}

	@Test
	public void attachPhoto() throws Exception {
		String p = loggedIn("13912340004");
		Activity confirm = ready(p, "13912340004");
		click(confirm, R.id.share_screenshot);
		IntentForResult req = shadowOf(confirm).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
		assertEquals("image/*", req.intent.getType());
		Uri shot = photo();
		// The picker's answer is delivered by hand, with the file Uri as data.
		shadowOf(confirm).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(shot));
		assertEquals("已选择", text(confirm, R.id.share_screenshot_down));
		// picked again from a file manager: no content provider answers a file Uri
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(shot, null);
		// With a null cursor for the Uri, the label must still show 已选择.
		shadowOf(confirm).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(shot));
		assertEquals("已选择", text(confirm, R.id.share_screenshot_down));
		String code = order(confirm).getStringExtra("ORDER_CODE");
		assertEquals("下单成功", toast());
		String url = head(p, code).getString("shareimgUrl");
		// The photo is stored under UpLoadFolder/order and named after the order code.
		assertEquals("UpLoadFolder/order/" + code + ".jpg", url);
		InputStream in = new URL("http://api.shop.example:8001/" + url).openStream();
		// The stored file begins with the JPEG start-of-image marker, although the picked file was
		// a PNG.
		assertEquals(0xff, in.read());
		assertEquals(0xd8, in.read());
		in.close();
	}

	@Test
	public void menuRules() throws Exception {
		Activity menu = menu("RES0000001");
		ListView list = (ListView) menu.findViewById(R.id.shop_menu_list);
		View fish = row(list, 0);
		// Row 0 opens a category, so its catalog header shows; row 1 belongs to the same category,
		// so its header is gone.
		assertEquals("招牌菜", text(fish, R.id.catalog));
		assertEquals(View.VISIBLE, fish.findViewById(R.id.jian).getVisibility());
		View pork = row(list, 1);
		assertEquals(View.GONE, pork.findViewById(R.id.catalog).getVisibility());
		assertEquals(View.INVISIBLE, pork.findViewById(R.id.jian).getVisibility());
		// Row 3 opens the next category, so its header shows again.
		assertEquals("主食", text(row(list, 3), R.id.catalog));
		// nothing picked: 去结算 only shows the minimum again
		click(menu, R.id.settlement_go);
		assertEquals("￥20起送", text(menu, R.id.settlement_go));
		assertNull(shadowOf(menu).getNextStartedActivity());
		dish(menu, 0, true);
		dish(menu, 0, true);
		// Two taps on row 0 make a count of 2 and a total of 76.0, so that dish costs 38.0.
		assertEquals("2", text(row(list, 0), R.id.item_add_money));
		assertEquals("76.0", text(menu, R.id.settlement_num));
		dish(menu, 0, false);
		// One minus leaves 38.0, still above the 20 minimum.
		assertEquals("去结算", text(menu, R.id.settlement_go));
		dish(menu, 0, false);
		// Back at zero, the minus button hides and the label shows the minimum again.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.list_money).getVisibility());
		assertEquals("￥20起送", text(menu, R.id.settlement_go));
		offline();
		// With offline set, a fresh menu only toasts the no-network message.
		Robolectric.buildActivity(ShopMenuActivity.class, menu.getIntent()).setup();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}

	@Test
	public void orderRules() throws Exception {
		String p = loggedIn("13912340009");
		address(p, "13912340009", "十全街100号");
		Activity first = confirm().get();
		// no address: refused, even for home pick-up [ODD]
		click(first, R.id.home_pickup);
		click(first, R.id.confirm_cuisine);
		assertEquals("地址不能为空", toast());
		assertNull(shadowOf(first).getNextStartedActivity());
		pickAddress(first, 0);
		// a new screen for each try: taps are throttled to one per 2 s
		Activity pick = Robolectric.buildActivity(ConfirmOrderActivity.class, first.getIntent()).setup().get();
		assertEquals("十全街100号", text(pick, R.id.address_textview));
		click(pick, R.id.home_pickup);
		JSONObject head = head(p, order(pick).getStringExtra("ORDER_CODE"));
		assertEquals("上门自取", head.getString("address"));
		assertEquals("25.0", head.getString("PRICE_FINAL"));
		// After reset the service refuses the order, so no screen opens and 下单失败 shows.
		ShowResturantService.reset();
		assertNull(order(Robolectric.buildActivity(ConfirmOrderActivity.class, first.getIntent()).setup().get()));
		assertEquals("下单失败", toast());
		// With the service stopped, no screen opens and no toast is added; the count is compared
		// because the latest toast text would still be the earlier one.
		int toasts = ShadowToast.shownToastCount();
		ShowResturantService.stop();
		assertNull(order(Robolectric.buildActivity(ConfirmOrderActivity.class, first.getIntent()).setup().get()));
		assertEquals(toasts, ShadowToast.shownToastCount());
		offline();
		// Offline, the tap only toasts the no-network message.
		click(Robolectric.buildActivity(ConfirmOrderActivity.class, first.getIntent()).setup().get(), R.id.confirm_cuisine);
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}
}
