/*
 * Drives the review list reached from a restaurant's details and the screen for writing a review,
 * against the service the tests also call directly. read seeds twelve reviews and checks paging:
 * ten rows at first, twelve after a pull from the bottom, and ten again after a pull from the top.
 * readRules covers an empty list, the login redirect, a reply without page totals, and failing or
 * offline pulls. write and writeRules cover the star and text checks before sending and each
 * outcome of a send. The reviews and writer helpers build each next screen from the intent the
 * previous one started, so it gets the extras the app set.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.send.AddCommentActivity;
import com.valvadex.lexiang.send.CommentDetailActivity;
import com.valvadex.lexiang.user.LoginActivity;

import webservice.ShowResturantService;

/** J24, J25: reading a restaurant's reviews page by page, and writing one with stars. */
public class ReviewTest extends AppBase {

	/** Opens the reviews from the restaurant's details as the user does. */
	private static ActivityController<CommentDetailActivity> reviews(Activity shop) throws Exception {
		click(shop, R.id.shop_comment);
		// The click only records the started intent in Robolectric; the next screen is built by
		// hand from that intent, so its extras are the ones the details screen set.
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(CommentDetailActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<CommentDetailActivity> c = Robolectric.buildActivity(CommentDetailActivity.class, next).setup();
		settle();
		return c;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.comment_detail_list)).getRefreshableView();
	}

	private static int rows(Activity a) {
		ListView l = list(a);
		// The adapter also counts the pull-to-refresh header and any footer, so they are
		// subtracted: 12 adapter items with one header and one footer give 10 review rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static Callable<Boolean> hasRows(final Activity a, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return rows(a) == n;
			}
		};
	}

	private static View row(Activity a, int i) {
		ListView l = list(a);
		// getChildAt indexes visible children only, so the header count is added and the first
		// visible position taken away: row 0, with one header and the list at its top, is child 1.
		return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
	}

	/** Scrolls to the first (top) or last row with finger drags, then pulls the list there. */
	private static void pullAt(Activity a, boolean top) {
		ListView l = list(a);
		// At the top the finger moves down 40 px per step and at the bottom it moves up, so the
		// content scrolls toward that end.
		int d = top ? 40 : -40;
		// Makes at most 20 drags and stops once the list cannot scroll further that way;
		// canScrollVertically(-1) asks about the top and (1) about the bottom.
		for (int n = 0; n < 20 && l.canScrollVertically(top ? -1 : 1); n++) {
			long t = SystemClock.uptimeMillis();
			float x = l.getWidth() / 2f, y = top ? 20 : l.getHeight() - 20;
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 5; i++) {
				// Five moves 100 ms apart carry the finger 200 px in all.
				l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + d * i, 0));
			}
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y + d * 5, 0));
			later(100);
		}
		// The refresh pull is made only after the scrolling has put the list at that end.
		pull(a.findViewById(R.id.comment_detail_list), top);
	}

	@Test
	public void read() throws Exception {
		String p = loggedIn("13900000021");
		// Twelve reviews make a second page, so the list has 10 rows at first and 12 after one
		// more page.
		for (int i = 1; i <= 12; i++) {
			assertEquals("0", call("AddREVIEWRes", "p_code", p, "star", "4", "res_code", "RES0000001", "REVIEW_INFO", "第" + i + "条"));
		}
		Activity shop = ShopTest.shop("SalingFragment", "RES0000001");
		// The details heading counts all 12 reviews, not just the first page.
		assertEquals("评价(12条)", text(shop, R.id.pingjia));
		Activity a = reviews(shop).get();
		assertEquals("川味小馆", a.getIntent().getStringExtra("RES_NAME"));
		waitFor(hasRows(a, 10));
		// row() reads laid-out child views, which a correct adapter count alone does not promise.
		later(100);
		assertEquals("nick0021", text(row(a, 0), R.id.nike_name));
		assertEquals("第12条", text(row(a, 0), R.id.comment_text));
		assertEquals(4f, ((RatingBar) row(a, 0).findViewById(R.id.star)).getRating(), 0.01f);
		// a pull with no network keeps the next page for the next pull
		offline();
		pullAt(a, false);
		waitFor(toasted("没有连接到网络，请重新尝试连接网络"));
		online();
		// The same page is asked for again and now arrives, giving 10 + 2 = 12 rows.
		pullAt(a, false);
		waitFor(hasRows(a, 12));
		// A third pull finds nothing more and leaves the 12 rows as they are.
		pullAt(a, false);
		waitFor(toasted("没有更多数据"));
		assertEquals(12, rows(a));
		// Pulling from the top reloads from the first page, so the list drops back to 10 rows.
		pullAt(a, true);
		waitFor(hasRows(a, 10));
	}

	@Test
	public void readRules() throws Exception {
		// RES0000002 has no reviews here, so the list starts empty.
		ActivityController<CommentDetailActivity> c = reviews(ShopTest.shop("EatingFragment", "RES0000002"));
		Activity a = c.get();
		assertEquals(0, rows(a));
		pullAt(a, false);
		waitFor(toasted("没有更多数据"));
		// Without a login, the write button toasts and starts the login screen, flagged with the
		// details screen's name.
		click(a, R.id.add_menu_comment);
		assertEquals("您尚未登录，请登录", toast());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ShopDetailActivity", next.getStringExtra("flag"));
		// a reply with no page totals still shows its rows
		((CommentDetailActivity) a).postCallback(0, reply("GetReviewByRescode", "{\"AAA\":[],\"Table1\":[{\"nick\":\"小张\","
				+ "\"REVIEW_INFO\":\"好吃\",\"REVIEW_TIME\":\"2026-01-02 12:00:00\",\"SCORE_TOTAL\":\"5\"}]}"));
		assertEquals(1, rows(a));
		// a failed pull, and a pull with no network, end their refreshing
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.comment_detail_list);
		// With the service stopped, the request fails instead of finding no network, so the
		// failure toast comes rather than the no-network one.
		ShowResturantService.stop();
		pullAt(a, true);
		waitFor(toasted("网络连接失败，请检查网络"));
		assertFalse(ptr.isRefreshing());
		offline();
		pullAt(a, true);
		waitFor(toasted("没有连接到网络，请重新尝试连接网络"));
		assertFalse(ptr.isRefreshing());
		// Resuming while offline shows the no-network toast at once, with no waiting.
		c.pause().resume();
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
	}

	/** Taps the rating bar where its n-th of five stars is, as a finger does. */
	private static void rate(RatingBar bar, int n) {
		// Aims three quarters of the way into the n-th star's share of the width inside the
		// padding, away from its edges. With 500 px inside and n = 4, (4 - 0.25) / 5 = 0.75 puts
		// the tap 375 px past the left padding. That is 3.75 of 5 stars, which the bar turns into
		// a rating of 4.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (n - 0.25f) / 5f;
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static Activity writer(Activity reviews) {
		click(reviews, R.id.add_menu_comment);
		Intent next = shadowOf(reviews).getNextStartedActivity();
		assertEquals(AddCommentActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AddCommentActivity.class, next).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void write() throws Exception {
		String p = loggedIn("13900000022");
		// Built directly instead of through ShopTest.shop so the controller is kept; resuming it
		// later shows the new count and score.
		ActivityController<?> shop = Robolectric.buildActivity(com.valvadex.lexiang.send.ShopDetailActivity.class,
				new Intent().putExtra("mflag", "SalingFragment").putExtra("RES_CODE", "RES0000001")).setup();
		settle();
		ActivityController<CommentDetailActivity> c = reviews((Activity) shop.get());
		Activity w = writer(c.get());
		assertEquals("RES0000001", w.getIntent().getStringExtra("RES_CODE"));
		assertEquals("川味小馆", text(w.getWindow().getDecorView(), R.id.shop_name));
		// Both show_sure and add_contacts send, and the stars are checked before the text.
		click(w, R.id.show_sure);
		assertEquals("评分不能为空", toast());
		assertTrue(shown(w.findViewById(R.id.star)));
		rate((RatingBar) w.findViewById(R.id.star), 4);
		assertEquals(4f, ((RatingBar) w.findViewById(R.id.star)).getRating(), 0.01f);
		click(w, R.id.add_contacts);
		assertEquals("评论不能为空", toast());
		type(w.getWindow().getDecorView(), R.id.add_tel_edit, "水煮鱼很好吃");
		click(w, R.id.add_contacts);
		settle();
		assertEquals("添加评论成功", toast());
		assertTrue(w.isFinishing());
		// Reads the saved review back from the service, apart from the UI.
		JSONObject r = new JSONObject(call("GetReviewByRescode", "res_code", "RES0000001", "pageindex", "1"))
				.getJSONArray("Table1").getJSONObject(0);
		assertEquals("nick0022", r.getString("nick"));
		assertEquals("4", r.getString("SCORE_TOTAL"));
		assertEquals("水煮鱼很好吃", r.getString("REVIEW_INFO"));
		JSONObject s = new JSONObject(call("GetResinfoByRescode", "p_code", p, "res_code", "RES0000001"))
				.getJSONArray("AAA").getJSONObject(0);
		// The restaurant's count and average now reflect this one review: one score of 4 gives
		// 4.0.
		assertEquals("1", s.getString("reviewCount"));
		assertEquals("4.0", s.getString("STAR"));
		// Resuming the review list reloads it, so the new row shows without a pull.
		c.pause().resume();
		waitFor(hasRows(c.get(), 1));
		later(100);
		assertEquals("nick0022", text(row(c.get(), 0), R.id.nike_name));
		assertEquals("水煮鱼很好吃", text(row(c.get(), 0), R.id.comment_text));
		// Resuming the details reloads them, which updates the heading count and the score.
		shop.pause().resume();
		settle();
		assertEquals("评价(1条)", text((Activity) shop.get(), R.id.pingjia));
		assertEquals("4.0", text((Activity) shop.get(), R.id.user_points));
	}

	@Test
	public void writeRules() throws Exception {
		loggedIn("13900000023");
		Activity w = writer(reviews(ShopTest.shop("PreEatingFragment", "RES0000013")).get());
		// RES0000013 opens PreShopDetailActivity, which passes no RES_NAME (see
		// ShopTest.preDetails), so the name shows empty.
		assertEquals("", text(w.getWindow().getDecorView(), R.id.shop_name));
		rate((RatingBar) w.findViewById(R.id.star), 5);
		type(w.getWindow().getDecorView(), R.id.add_tel_edit, "好");
		// A personal code the service does not know makes the send fail even though both checks
		// pass.
		Constants.user_P_CODE = "PER9999999";
		click(w, R.id.show_sure);
		settle();
		assertEquals("添加评论失败", toast());
		ShowResturantService.stop();
		click(w, R.id.show_sure);
		settle();
		assertEquals("网络连接失败，请检查网络", toast());
		// The offline check comes before any request, so the toast is there without settling, and
		// the screen stays open.
		offline();
		click(w, R.id.show_sure);
		assertEquals("没有连接到网络，请重新尝试连接网络", toast());
		assertFalse(w.isFinishing());
	}
}
