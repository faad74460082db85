/*
 * Provides the groundwork every Robolectric test here depends on. Before each test it starts and
 * resets the web service replacement, routes the app's AsyncTasks through one worker thread with a
 * running count, and clears the static Constants fields that would otherwise carry login or
 * address state between tests. waitFor and settle poll the main looper together with that count,
 * and so rely on the executor that freshService installs. call and reply build SOAP envelopes, one
 * to talk to the service directly and one to feed replies into the app's callbacks. loggedIn
 * builds on call to register a customer and store the login as the app would, and the remaining
 * helpers drive views, the network state and the preferences.
 */
package com.valvadex.lexiang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvadex.lexiang.activity.StartActivity;
import com.valvadex.lexiang.common.Constants;
import com.valvadex.lexiang.common.XmlUtils;

import webservice.ShowResturantService;

/** What every test shares: a fresh web service replacement, and ways to wait for the app's requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {

	/** The app's AsyncTasks run one at a time, as AsyncTask.execute does, and are counted while they run. */
	private static final ExecutorService TASKS = Executors.newSingleThreadExecutor();
	/**
	 * Incremented on the submitting thread before the task is queued, so settle sees a task as
	 * pending from the moment it is handed over, even before the worker has picked it up.
	 */
	private static final AtomicInteger IN_FLIGHT = new AtomicInteger();

	@Before
	public void freshService() throws Exception {
		// The port comes from the http.proxyPort system property, 8001 if unset. Going by the
		// tests, reset then makes the service forget customers and data stored earlier.
		ShowResturantService.start(Integer.getInteger("http.proxyPort", 8001));
		ShowResturantService.reset();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(final Runnable task) {
				IN_FLIGHT.incrementAndGet();
				TASKS.execute(new Runnable() {
					public void run() {
						try {
							task.run();
						} finally {
							IN_FLIGHT.decrementAndGet();
						}
					}
				});
			}
		});
		// These static fields outlive the activities of a test. Resetting them here means each
		// test starts logged out, with no current address and zero settlement values.
		Constants.user_P_CODE = "";
		Constants.user_Nick = "";
		Constants.ADDRESS_string = null;
		Constants.ADDRESS_tel = null;
		Constants.settlement_num_string = "0";
		Constants.settlement_plus_string = "0";
	}

	/** Runs the main looper, and waits for the requests in flight, until cond holds (at most 10 s). */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		// Each round idles the main looper before checking, so a condition that already holds
		// still runs one round of posted work. The 20 ms sleep lets the worker thread make
		// progress; after 10 s of wall time the assertion fails.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Lets every request in flight come back and the main looper run dry. */
	protected static void settle() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Both parts are needed. A finished task posts its completion to the main looper,
				// so a zero count alone can leave that work unrun; an idle looper alone misses
				// tasks still on the worker.
				return IN_FLIGHT.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	/**
	 * Opens the splash as the host does and runs it to its end. Its version check's reply is queued before the main
	 * looper runs again: Robolectric runs the splash's 2-second animation through at once, which a reply still on its
	 * way would miss.
	 */
	protected static Activity splash() throws Exception {
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).create();
		// Waits only on the count and does not idle the looper, so the version check's completion
		// stays queued until the activity is started below. The 10 s limit applies here too.
		for (long end = System.currentTimeMillis() + 10000; IN_FLIGHT.get() > 0; Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
		c.start().postCreate(null).resume().visible().topActivityResumed(true);
		settle();
		// 2100 ms runs past the splash's 2-second animation, so whatever falls due at its end runs
		// and the next activity gets started.
		later(2100);
		return c.get();
	}

	/** Moves the clock on, running what falls due. */
	protected static void later(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Drags a pull-to-refresh list down from its top (fromStart) or up from its end, as a finger does. */
	protected static void pull(View list, boolean fromStart) {
		// Starts at the view's centre, moves 60 px per step for ten steps (600 px in all), then
		// lifts 600 px away from the start. The sign is negative for a pull up from the end.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
					y + (fromStart ? 60 : -60) * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x,
				y + (fromStart ? 600 : -600), 0));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * setText fires the view's text watchers, which is how screens that react to typing, such as
	 * the search screen, see the input.
	 */
	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Whether v lies clear of its window's edges, as wide as it would be with no bounds (a text on one line); text is
	 * measured as on a device only under GraphicsMode NATIVE.
	 */
	protected static boolean shown(View v) {
		// The laid-out width is read before measure, because measuring with no bounds sets only
		// the measured width. For example, a view at x 10 and 100 px wide in a 320 px window
		// passes when its text needs 90 px and fails when it needs 120.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int width = v.getWidth();
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return at[0] > 0 && at[0] + width < v.getRootView().getWidth() && v.getMeasuredWidth() <= width;
	}

	/** Whether the last toast shows s, for waitFor. */
	protected static Callable<Boolean> toasted(final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(toast());
			}
		};
	}

	/** Takes the device off the network. */
	protected static void offline() {
		// With no active network info the app's connectivity check reports no network, which
		// yields the no-network toast in the tests.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Puts the device back on the network, over Wi-Fi. */
	protected static void online() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Calls the web service directly, as XMLPost does, and returns the op's result text. */
	@SuppressWarnings("rawtypes")
	protected static String call(String op, String... keysAndValues) throws Exception {
		// Builds a SOAP envelope with one element per key and value pair, in order. keysAndValues
		// must have an even length, and the values go in as given, so they must hold no XML markup
		// characters.
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + op
				+ " xmlns=\"http://tempuri.org/\">");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append('<').append(keysAndValues[i]).append('>').append(keysAndValues[i + 1])
					.append("</").append(keysAndValues[i]).append('>');
		}
		body.append("</").append(op).append("></soap:Body></soap:Envelope>");
		// op is named in the query string as well as in the body.
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://api.example:8001/showresturant.asmx?op=" + op).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		// Dom2Map's map is walked from Body to the op's Response and then its Result; an absent
		// Result yields an empty string.
		Map map = (Map) ((Map) XmlUtils.Dom2Map(bytes.toString("UTF-8")).get("Body")).get(op + "Response");
		Object result = map.get(op + "Result");
		return result == null ? "" : result.toString();
	}

	/** The reply to op with result text json, as XMLPost hands the service's answer to the app. */
	protected static String reply(String op, String json) {
		// & is escaped before <, because escaping < first would turn its "&lt;" into "&amp;lt;".
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>"
				+ json.replace("&", "&amp;").replace("<", "&lt;") + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
	}

	/** Binds item 0 (with an image) into a new row, waits for its image, then binds item 1 into that row. */
	protected static View reused(Adapter a, ViewGroup parent, final int image) throws Exception {
		// Waiting for item 0's image to arrive before rebinding means that load has finished. Item
		// 1 is then bound into that same row, and the final settle lets any late work land, so the
		// returned row shows whether item 0's image still wins.
		final View row = a.getView(0, null, parent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) row.findViewById(image)).getDrawable() != null;
			}
		});
		a.getView(1, row, parent);
		settle();
		return row;
	}

	/** Registers a customer with the service and keeps the login as LoginActivity does; returns P_CODE. */
	protected static String loggedIn(String phone) throws Exception {
		// Registers the customer with a fixed password, then logs in to read P_CODE. The nickname
		// is "nick" followed by the phone from index 7 on, so an 11-digit number gives its last
		// four digits; phone must therefore be at least 7 characters long.
		call("AddUserSendMessage", "phone", phone);
		call("AddUser", "phoneNum", phone, "pwd", "123456", "nick", "nick" + phone.substring(7));
		String login = call("Login", "phoneNum", phone, "pwd", "123456");
		String pCode = new org.json.JSONObject(login).getJSONArray("PersonInfo").getJSONObject(0).getString("P_CODE");
		// The same values go into the userInfo preferences and into Constants, so screens that
		// read either one see a logged-in customer.
		prefs("userInfo").edit().putString("P_CODE", pCode).putString("PHONE", phone)
				.putString("nick", "nick" + phone.substring(7)).putString("USERTYPE", "0").commit();
		Constants.user_P_CODE = pCode;
		Constants.user_Nick = "nick" + phone.substring(7);
		return pCode;
	}
}
