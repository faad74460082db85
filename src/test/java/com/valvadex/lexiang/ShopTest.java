/*
 * Builds restaurant detail screens of both the ordinary and the Pre kind and checks what they show
 * from the service's data. It also checks the favourite toggle, the share dialog and the map link.
 * shop() picks the activity from the mflag prefix and settles so the detail request has answered;
 * filled() reads the favourite icon's background colour. The failure checks stop the service or go
 * offline to get the two error toasts. Some checks read state left by loading, such as
 * Constants.AD_CODE and the IS_INVOICE preference.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.valvadex.lexiang.activity.MapAddressActivity;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.preference.PreShopDetailActivity;
import com.valvadex.lexiang.send.ShopDetailActivity;
import com.valvadex.lexiang.user.LoginActivity;

import webservice.ShowResturantService;

/** J18, J19, J22, J23, J42: a restaurant's details, favourites, sharing, the map. */
public class ShopTest extends AppBase {

	static Activity shop(String mflag, String code) throws Exception {
		// Any flag starting with Pre, such as PreEatingFragment, opens PreShopDetailActivity;
		// every other flag opens ShopDetailActivity.
		Class<?> c = mflag.startsWith("Pre") ? PreShopDetailActivity.class : ShopDetailActivity.class;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("mflag", mflag).putExtra("RES_CODE", code);
		Activity a = (Activity) Robolectric.buildActivity(c.asSubclass(Activity.class), i).setup().get();
		settle();
		return a;
	}

	static boolean filled(Activity a) {
		// Counts as filled only when the colour is exactly 0xFFE53935. The cast needs a
		// GradientDrawable background, or the test fails with ClassCastException.
		return ((GradientDrawable) a.findViewById(R.id.collect).getBackground()).getColor().getDefaultColor() == 0xFFE53935;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void details() throws Exception {
		Activity a = shop("SalingFragment", "RES0000001");
		assertEquals("川味小馆", text(a, R.id.shop_name));
		assertEquals("川味小馆", text(a, R.id.title_addr));
		assertEquals("川湘菜", text(a, R.id.shop_style));
		assertEquals("营业时间：09:00-21:00", text(a, R.id.shop_time));
		assertEquals("4.5", text(a, R.id.user_points));
		assertEquals("20", text(a, R.id.since_send));
		assertEquals("3", text(a, R.id.delivery));
		assertTrue(shown(((ViewGroup) a.findViewById(R.id.user_far).getParent()).getChildAt(1)));
		assertEquals("十全街12号", text(a, R.id.shop_addr_ress));
		assertEquals("评价(0条)", text(a, R.id.pingjia));
		assertEquals("满50减10", text(a, R.id.shop_notice_text));
		assertEquals("正宗川菜，麻辣鲜香", text(a, R.id.shop_notice_string));
		assertEquals("满50减10", text(a, R.id.shop_hui));
		assertEquals(View.VISIBLE, a.findViewById(R.id.shop_fu_piao).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.share).getVisibility());
		assertFalse(filled(a));
		// Loading the details also stores the shop's ad code and its invoice setting as shared
		// state.
		assertEquals("AD0000006", Constants.AD_CODE);
		assertEquals("1", prefs("IS_INVOICE").getString("IS_INVOICE", null));
		// Going back closes the screen with RESULT_OK.
		click(a, R.id.show_menu);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void detailsRules() throws Exception {
		Activity a = shop("EatingFragment", "RES0000002");
		assertEquals("粤港茶餐厅", text(a, R.id.shop_name));
		assertEquals("暂无", text(a, R.id.shop_notice_text));
		assertEquals("暂无", text(a, R.id.shop_notice_string));
		assertEquals("暂无优惠", text(a, R.id.shop_hui));
		// With no notice, offer, share page or ad, placeholder texts show, the arrow and share
		// hide, and AD_CODE stays null.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.jiantou).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.share).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.piao_text).getVisibility());
		assertNull(Constants.AD_CODE);
		// The toasts are checked right after shop() returns: a stopped service gives the failure
		// text, and offline gives the no-network text.
		ShowResturantService.stop();
		a = shop("FarFragment", "RES0000003");
		assertEquals("网络连接失败，请检查网络", toast());
		offline();
		a = shop("SalingFragment", "RES0000003");
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}

	@Test
	public void favourite() throws Exception {
		String p = loggedIn("13900000001");
		Activity a = shop("FarFragment", "RES0000001");
		click(a, R.id.collect);
		settle();
		assertEquals("添加收藏成功", toast());
		assertTrue(filled(a));
		assertTrue(call("GetfavoriteByphone", "p_code", p).contains("RES0000001"));
		click(a, R.id.collect);
		settle();
		// A second add from the same screen gets the service's raw -1 as its toast.
		assertEquals("-1", toast());
		// A fresh screen already shows the favourite as filled, and a tap there toasts without any
		// settling.
		a = shop("SalingFragment", "RES0000001");
		assertTrue(filled(a));
		click(a, R.id.collect);
		assertEquals("您已经添加收藏", toast());
	}

	@Test
	public void favouriteRules() throws Exception {
		Activity a = shop("SalingFragment", "RES0000001");
		click(a, R.id.collect);
		assertEquals("您尚未登录，请登录", toast());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login intent's flag names which kind of detail screen sent it.
		assertEquals("ShopDetailActivity", next.getStringExtra("flag"));
		a = shop("PreSalingFragment", "RES0000013");
		click(a, R.id.collect);
		assertEquals("您尚未登录，请登录", toast());
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("PreShopDetailActivity", next.getStringExtra("flag"));
		String p = loggedIn("13900000002");
		a = shop("PreEatingFragment", "RES0000013");
		click(a, R.id.collect);
		settle();
		assertEquals("添加收藏成功", toast());
		assertTrue(filled(a));
		// Pre favourites are listed under favtype 1.
		assertTrue(call("GetfavoriteByphone", "p_code", p, "favtype", "1").contains("RES0000013"));
		click(a, R.id.collect);
		settle();
		// A repeated Pre add is refused with its own text, not the ordinary screen's -1.
		assertEquals("已添加收藏", toast());
		// A stored code the service does not know makes the add fail, and the icon stays unfilled.
		prefs("userInfo").edit().putString("P_CODE", "PER9999999").commit();
		a = shop("PreEatingFragment", "RES0000014");
		click(a, R.id.collect);
		settle();
		assertEquals("添加收藏失败", toast());
		assertFalse(filled(a));
		// the details never came: the icon does nothing
		ShowResturantService.stop();
		a = shop("PreEatingFragment", "RES0000014");
		click(a, R.id.collect);
		settle();
		// Both kinds of screen give the failure toast on a tap.
		assertEquals("网络连接失败，请检查网络", toast());
		a = shop("SalingFragment", "RES0000001");
		click(a, R.id.collect);
		settle();
		assertEquals("网络连接失败，请检查网络", toast());
	}

	@Test
	public void share() throws Exception {
		Activity a = shop("EatingFragment", "RES0000001");
		click(a, R.id.share);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The title names the shop and a partner platform, and the message holds an ad page url
		// named after the ad code; the two kinds of screen use different platform names and hosts.
		assertEquals("【川味小馆】示例平台合作商家", shadowOf(d).getTitle().toString());
		assertTrue(shadowOf(d).getMessage().toString().contains("http://www.shop.example:8001/UpLoadFolder/AD0000006.html"));
		a = shop("PreSalingFragment", "RES0000013");
		click(a, R.id.share);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("【蜀香火锅】乐惠太仓合作商家", shadowOf(d).getTitle().toString());
		assertTrue(shadowOf(d).getMessage().toString().contains("http://www.shop-portal.example:8001/UpLoadFolder/AD0000008.html"));
	}

	@Test
	public void map() throws Exception {
		Activity a = shop("SalingFragment", "RES0000001");
		click(a, R.id.shop_addr);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MapAddressActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("十全街12号", next.getStringExtra("address"));
		// station is {longitude,latitude}. The marker keeps these as E6 integers, for example
		// 31.301 becomes 31301000, and the checks allow 1 for rounding.
		assertEquals("{120.601,31.301}", next.getStringExtra("station"));
		Activity m = Robolectric.buildActivity(MapAddressActivity.class, next).setup().get();
		// The first item of the first overlay is the shop's marker.
		OverlayItem item = ((ItemizedOverlay<?>) ((MapView) m.findViewById(R.id.bmapView)).getOverlays().get(0)).getItem(0);
		assertEquals("十全街12号", item.getTitle());
		assertEquals(31301000, item.getPoint().getLatitudeE6(), 1);
		assertEquals(120601000, item.getPoint().getLongitudeE6(), 1);
		click(m, R.id.show_menu);
		assertTrue(m.isFinishing());
		a = shop("PreFarFragment", "RES0000013");
		click(a, R.id.shop_addr);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals("金鸡湖大道1号", next.getStringExtra("address"));
		assertEquals("{120.680,31.310}", next.getStringExtra("station"));
	}

	@Test
	public void preDetails() throws Exception {
		Activity a = shop("PreEatingFragment", "RES0000013");
		assertEquals("蜀香火锅", text(a, R.id.shop_name));
		assertEquals("蜀香火锅", text(a, R.id.title_addr));
		assertEquals("营业时间：11:00-24:00", text(a, R.id.shop_time));
		assertEquals("金鸡湖大道1号", text(a, R.id.shop_addr_ress));
		assertEquals("评价（0条)", text(a, R.id.pingjia));
		assertEquals("老成都牛油火锅", text(a, R.id.shop_notice_string));
		assertEquals("暂无", text(a, R.id.shop_notice_text));
		assertEquals("双人套餐立减20", text(a, R.id.shop_hui));
		// Pre detail screens have no shop_detail_meal view.
		assertNull(a.findViewById(R.id.shop_detail_meal));
		click(a, R.id.shop_comment);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("RES0000013", next.getStringExtra("RES_CODE"));
		// Pre screens pass RES_CODE but no RES_NAME to the review list.
		assertFalse(next.hasExtra("RES_NAME"));
		click(a, R.id.show_menu);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		a = shop("PreSalingFragment", "RES0000014");
		assertEquals("牛排西餐厅", text(a, R.id.shop_name));
		assertEquals("暂无优惠", text(a, R.id.shop_hui));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.share).getVisibility());
		ShowResturantService.stop();
		// The Pre kind reports failures with the same two toasts.
		shop("PreFarFragment", "RES0000015");
		assertEquals("网络连接失败，请检查网络", toast());
		offline();
		shop("PreFarFragment", "RES0000015");
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}
}
