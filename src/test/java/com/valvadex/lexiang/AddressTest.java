/*
 * Exercises the address screens (SelectAddressActivity, AddAddressActivity, ModifyAddressActivity)
 * and GetAddressAdapter against the web service replacement that AppBase starts fresh for each
 * test. Each test logs a customer in, seeds addresses through MenuOrderTest.address, then drives
 * the screens and checks the result in three places: the ADDRESS preferences and Constants, the
 * result intents, and the service's own stored list read through saved. Failure paths come from
 * ShowResturantService.reset, stop and offline. These are applied after seeding, because the
 * seeding calls go through the same service.
 */
package com.valvadex.lexiang;

import static com.valvadex.lexiang.MenuOrderTest.address;
import static com.valvadex.lexiang.MenuOrderTest.back;
import static com.valvadex.lexiang.MenuOrderTest.confirm;
import static com.valvadex.lexiang.MenuOrderTest.forResult;
import static com.valvadex.lexiang.MenuOrderTest.row;
import static com.valvadex.lexiang.MenuOrderTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.valvadex.lexiang.adapter.GetAddressAdapter;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.objects.GetAddressByUser;
import com.valvadex.lexiang.send.AddAddressActivity;
import com.valvadex.lexiang.send.ModifyAddressActivity;
import com.valvadex.lexiang.send.SelectAddressActivity;

import webservice.ShowResturantService;

/** J28-J30: the delivery addresses, chosen, added and deleted. */
public class AddressTest extends AppBase {

	/**
	 * Reads the customer's addresses straight from the service, with an empty phonenum, and
	 * returns the AddressByUser array of the JSON result. The tests use it as the service-side
	 * truth to compare the screens against.
	 */
	static JSONArray saved(String pCode) throws Exception {
		return new JSONObject(call("GetAddressByUser", "p_code", pCode, "phonenum", "")).getJSONArray("AddressByUser");
	}

	/** SelectAddressActivity as ConfirmOrderActivity opens it (no extras), its list answered. */
	static Activity select() throws Exception {
		// setup runs the screen up to resumed, which sends its list request. settle then waits for
		// that reply and for the main looper to run dry, so callers see the list already filled or
		// already failed.
		Activity select = Robolectric.buildActivity(SelectAddressActivity.class, new Intent()).setup().get();
		settle();
		return select;
	}

	/**
	 * The cast assumes address_listview is a ListView in the screen's layout.
	 */
	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.address_listview);
	}

	/**
	 * Polls through waitFor, so it fails with "timed out" if the activity is not finishing within
	 * 10 s.
	 */
	static void finished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Two saved addresses are chosen from the order confirmation screen. The second row is tapped,
	 * which shows only its tick. confirm_cuisine writes it to the ADDRESS preferences, and the
	 * result carried back to the confirmation screen shows it there and in Constants.
	 */
	@Test
	public void chooseSavedAddress() throws Exception {
		String p = loggedIn("13912340021");
		address(p, "13912340021", "十全街100号");
		address(p, "13912340022", "凤凰街8号");
		Activity confirm = confirm().get();
		click(confirm, R.id.new_address);
		// forResult returns the activity that the confirmation screen started for a result, so the
		// chosen address can later travel back to it.
		Activity select = forResult(confirm, SelectAddressActivity.class);
		ListView list = list(select);
		waitRows(list);
		assertEquals(2, list.getCount());
		assertEquals(View.VISIBLE, select.findViewById(R.id.history_addr).getVisibility());
		View second = row(list, 1);
		assertEquals("凤凰街8号", text(second, R.id.address_textview));
		assertEquals("13912340022", text(second, R.id.phone_textview));
		// The position and id are both 1, the second data row.
		list.performItemClick(second, 1, 1);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.selected_imageview).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.selected_imageview).getVisibility());
		click(select, R.id.confirm_cuisine);
		assertEquals("凤凰街8号", prefs("ADDRESS").getString("ADDRESS_string", null));
		assertEquals("13912340022", prefs("ADDRESS").getString("ADDRESS_tel", null));
		// back hands the select screen's result to the confirmation screen, which then fills its
		// own address and phone views.
		back(confirm, select);
		assertEquals("凤凰街8号", text(confirm, R.id.address_textview));
		assertEquals("13912340022", text(confirm, R.id.phone_textview));
		assertEquals("凤凰街8号", Constants.ADDRESS_string);
	}

	/**
	 * With no saved address, the list, the history header and the confirm button are all hidden.
	 */
	@Test
	public void addressListRules() throws Exception {
		String p = loggedIn("13912340023");
		Activity none = select();
		assertEquals(View.GONE, list(none).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.history_addr).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.confirm_cuisine).getVisibility());
		address(p, "13912340023", "十全街100号");
		address(p, "13912340024", "凤凰街8号");
		// The preferences and Constants are both set to the second address before the screen is
		// built, so that row opens already marked.
		prefs("ADDRESS").edit().putString("ADDRESS_string", "凤凰街8号").commit();
		Constants.ADDRESS_string = "凤凰街8号";
		Activity select = select();
		ListView list = list(select);
		// the current address is marked; a tap on it unmarks it and clears the stored one
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.selected_imageview).getVisibility());
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.selected_imageview).getVisibility());
		assertNull(prefs("ADDRESS").getString("ADDRESS_string", null));
		// a row picked and unpicked again is not saved
		list.performItemClick(row(list, 0), 0, 0);
		list.performItemClick(row(list, 0), 0, 0);
		click(select, R.id.confirm_cuisine);
		assertNull(prefs("ADDRESS").getString("ADDRESS_string", null));
		assertNull(shadowOf(select).getResultIntent().getStringExtra("address"));
		// With the service stopped the list request fails and shows the connection-failure toast.
		// With the device offline, the no-network toast appears during setup itself.
		ShowResturantService.stop();
		select();
		assertEquals("网络连接失败，请检查网络", toast());
		offline();
		Robolectric.buildActivity(SelectAddressActivity.class, new Intent()).setup();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}

	/**
	 * Adds an address from the select screen. The add screen opens with mflag set to the select
	 * screen and shows the phone field. Its reply closes the screen with RESULT_OK and the address
	 * and phone as extras, and the service then holds exactly that one entry.
	 */
	@Test
	public void addAddress() throws Exception {
		String p = loggedIn("13912340025");
		Activity select = select();
		click(select, R.id.new_address);
		Activity add = forResult(select, AddAddressActivity.class);
		assertEquals("SelectAddressActivity", add.getIntent().getStringExtra("mflag"));
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_tel).getVisibility());
		View root = add.getWindow().getDecorView();
		type(root, R.id.add_addr_edit, "十全街100号");
		type(root, R.id.add_tel_edit, "13912340025");
		click(add, R.id.show_register);
		// The add request runs on AppBase's worker thread, and the screen finishes only once the
		// reply comes back on the main looper, so this waits rather than checking at once.
		finished(add);
		assertEquals("添加地址成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("十全街100号", shadowOf(add).getResultIntent().getStringExtra("address"));
		assertEquals("13912340025", shadowOf(add).getResultIntent().getStringExtra("phonenum"));
		JSONArray kept = saved(p);
		assertEquals(1, kept.length());
		assertEquals("十全街100号", kept.getJSONObject(0).getString("ADDRESS"));
		assertEquals("13912340025", kept.getJSONObject(0).getString("PHONE"));
		back(select, add);
		// The returned result makes the select screen reload its list; settle waits for that
		// reload before the count is read.
		settle();
		assertEquals(1, list(select).getCount());
		assertEquals("十全街100号", text(row(list(select), 0), R.id.address_textview));
	}

	/** The first load failed; an address added afterwards shows once the list comes back. */
	@Test
	public void addAfterFailedLoad() throws Exception {
		ShowResturantService.stop();
		Activity select = select();
		assertEquals("网络连接失败，请检查网络", toast());
		// The service restarts on the same port freshService uses. The address is seeded only
		// after that, since seeding needs the service to be running.
		ShowResturantService.start(Integer.getInteger("http.proxyPort", 8001));
		address(loggedIn("13912340029"), "13912340029", "十全街100号");
		click(select, R.id.new_address);
		// Answers the started add screen directly with RESULT_OK instead of driving
		// AddAddressActivity; this alone must trigger the reload that fills and shows the list.
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("address", "十全街100号"));
		settle();
		assertEquals(1, list(select).getCount());
		assertEquals(View.VISIBLE, list(select).getVisibility());
	}

	/** Binding saved-address rows: the selected row's address goes to the address screen and stays there. */
	@Test
	public void addressRows() throws Exception {
		// The adapter is bound against a real AddAddressActivity, so the row binding can write
		// into that screen's add_addr_edit. Only ADDRESS is set on each row object.
		Activity add = Robolectric.buildActivity(AddAddressActivity.class,
				new Intent().putExtra("mflag", "SelectAddressActivity")).setup().get();
		List<GetAddressByUser> rows = new ArrayList<GetAddressByUser>();
		for (String s : new String[] {"十全街100号", "凤凰街8号"}) {
			rows.add(new GetAddressByUser());
			rows.get(rows.size() - 1).setADDRESS(s);
		}
		GetAddressAdapter a = new GetAddressAdapter(add, rows);
		a.setSelectPosition(0);
		SwipeListView parent = new SwipeListView(add, null);
		// Row 1 is bound after the selected row 0, and the edit field must still hold row 0's
		// address afterwards.
		a.getView(0, null, parent);
		a.getView(1, null, parent);
		assertEquals("十全街100号", text(add, R.id.add_addr_edit));
	}

	/**
	 * The add screen checks its fields in order: an empty address, then an empty phone, then a
	 * number that is not a valid mobile number. Each failure puts its message in error_tips and
	 * leaves the screen open. A service that refuses the add also writes to error_tips, while a
	 * connection failure shows a toast instead.
	 */
	@Test
	public void addAddressRules() throws Exception {
		loggedIn("13912340026");
		Intent from = new Intent().putExtra("mflag", "SelectAddressActivity");
		Activity add = Robolectric.buildActivity(AddAddressActivity.class, from).setup().get();
		View root = add.getWindow().getDecorView();
		click(add, R.id.show_register);
		assertEquals("地址不能为空", text(root, R.id.error_tips));
		type(root, R.id.add_addr_edit, "十全街100号");
		click(add, R.id.show_register);
		assertEquals("电话号码不能为空", text(root, R.id.error_tips));
		type(root, R.id.add_tel_edit, "12912340026");
		click(add, R.id.show_register);
		assertEquals("手机号码无效", text(root, R.id.error_tips));
		type(root, R.id.add_tel_edit, "1,912340026");
		// error_tips is cleared first, so the next assertion proves this click wrote the message
		// again rather than leaving the previous one.
		type(root, R.id.error_tips, "");
		click(add, R.id.show_register);
		assertEquals("手机号码无效", text(root, R.id.error_tips));
		assertTrue(!add.isFinishing());
		// the service refuses (the customer is unknown to it); 19x is a mobile number
		ShowResturantService.reset();
		// The spaces around the number do not stop it: it passes the screen's check and reaches
		// the service, which is why the refusal message appears and not the invalid-number one.
		type(root, R.id.add_tel_edit, " 19912340026 ");
		click(add, R.id.show_register);
		settle();
		assertEquals("添加地址失败", text(root, R.id.error_tips));
		assertTrue(!add.isFinishing());
		ShowResturantService.stop();
		// A fresh screen is used because the previous one is still showing its refusal.
		add = Robolectric.buildActivity(AddAddressActivity.class, from).setup().get();
		type(add.getWindow().getDecorView(), R.id.add_addr_edit, "十全街100号");
		type(add.getWindow().getDecorView(), R.id.add_tel_edit, "13912340026");
		click(add, R.id.show_register);
		settle();
		assertEquals("网络连接失败，请检查网络", toast());
	}

	/**
	 * Deletes an address. The row's modify icon starts ModifyAddressActivity with the address and
	 * the service's ADD_CODE, and closes the select screen. Confirming does nothing visible until
	 * the reply arrives. The reply then closes the modify screen, reopens the select screen, and
	 * empties the service's list.
	 */
	@Test
	public void deleteAddress() throws Exception {
		String p = loggedIn("13912340027");
		address(p, "13912340027", "十全街100号");
		Activity select = select();
		row(list(select), 0).findViewById(R.id.modify_imageview).performClick();
		Intent modify = shadowOf(select).getNextStartedActivity();
		assertEquals(ModifyAddressActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals("十全街100号", modify.getStringExtra("Address"));
		assertEquals(saved(p).getJSONObject(0).getString("ADD_CODE"), modify.getStringExtra("ADD_CODE"));
		assertTrue(select.isFinishing());
		Activity del = Robolectric.buildActivity(ModifyAddressActivity.class, modify).setup().get();
		assertEquals("十全街100号", text(del, R.id.address_textview));
		click(del, R.id.confirm_cuisine);
		// Straight after the click the delete request is still in flight, so the screen has
		// neither finished nor started anything yet.
		assertTrue(!del.isFinishing());
		assertNull(shadowOf(del).getNextStartedActivity());
		settle();
		assertTrue(del.isFinishing());
		Intent again = shadowOf(del).getNextStartedActivity();
		assertEquals(SelectAddressActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("删除地址成功", toast());
		assertEquals(0, saved(p).length());
	}

	@Test
	public void deleteAddressFailures() throws Exception {
		String p = loggedIn("13912340028");
		address(p, "13912340028", "十全街100号");
		Activity select = select();
		row(list(select), 0).findViewById(R.id.modify_imageview).performClick();
		Intent modify = shadowOf(select).getNextStartedActivity();
		ShowResturantService.reset();
		// The same modify intent builds two fresh screens. After reset the service no longer knows
		// the customer and the delete fails; after stop the request cannot connect.
		click(Robolectric.buildActivity(ModifyAddressActivity.class, modify).setup().get(), R.id.confirm_cuisine);
		settle();
		assertEquals("删除地址失败", toast());
		ShowResturantService.stop();
		click(Robolectric.buildActivity(ModifyAddressActivity.class, modify).setup().get(), R.id.confirm_cuisine);
		settle();
		assertEquals("网络连接失败，请检查网络", toast());
	}
}
