/*
 * Stand-in for the app's SOAP web service showresturant.asmx: listens on 127.0.0.1 (reached through the JVM's HTTP
 * proxy setting), answers the ops the app calls from an in-memory store seeded by <stubs.dir>/data/seed.json, and
 * serves the images and pages under <stubs.dir>/www.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ShowResturantService implements HttpHandler {
	private static final String KEY = "webservice.server", SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final int PAGE = 10;
	private static final Pattern FIELD = Pattern.compile("(\\w+)\\s*:\\s*\"(.*?)\"\\s*(?=,\\s*\\w+\\s*:|,?\\s*[}\\]])", Pattern.DOTALL);
	private static ShowResturantService running;

	private final File dir = new File(System.getProperty("stubs.dir", "stubs"));
	private final Random rnd = new Random();
	private HttpServer server;
	private JSONObject seed;
	private String version;
	private List<JSONObject> users, shops, favs, addrs, reviews, orders;
	private Map<String, byte[]> uploads;
	private Map<String, Long> sms;
	private int seq;

	public static synchronized ShowResturantService start(int port) throws IOException {
		Object o = System.getProperties().get(KEY);
		// Test sandboxes with their own class loaders share one server: the one that started last answers.
		if (running == null || running.server != o) {
			ShowResturantService s = new ShowResturantService();
			s.load();
			if (o instanceof HttpServer) {
				s.server = (HttpServer) o;
			} else {
				s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				s.server.setExecutor(Executors.newCachedThreadPool());
				s.server.start();
				System.getProperties().put(KEY, s.server);
			}
			running = s;
		}
		if (System.getProperties().get(KEY + ".handler") != running) {
			if (System.getProperties().remove(KEY + ".handler") != null)
				running.server.removeContext("/");
			running.server.createContext("/", running);
			System.getProperties().put(KEY + ".handler", running);
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			((ExecutorService) running.server.getExecutor()).shutdown();
			System.getProperties().remove(KEY);
			System.getProperties().remove(KEY + ".handler");
			running = null;
		}
	}

	public static synchronized void reset() throws IOException {
		if (running != null) running.load();
	}

	public static synchronized void setVersion(String v) {
		if (running != null) running.version = v;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8001);
	}

	private synchronized void load() throws IOException {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "data/seed.json").toPath()), "UTF-8"));
			version = seed.getString("VERSION");
			users = list(seed.getJSONArray("users"));
			shops = list(seed.getJSONArray("restaurants"));
			JSONObject d = seed.getJSONObject("defaults");
			for (JSONObject s : shops) {
				for (Iterator<String> k = d.keys(); k.hasNext(); ) {
					String n = k.next();
					if (!s.has(n)) s.put(n, d.get(n));
				}
				JSONArray cats = new JSONArray(), c = s.getJSONArray("menu");
				for (int i = 0, n = 0; i < c.length(); i++) {
					JSONArray items = new JSONArray();
					for (int j = 1; j < c.getJSONArray(i).length(); j++) {
						String[] f = c.getJSONArray(i).getString(j).split(":");
						items.put(new JSONObject().put("MENU_CODE", String.format("M%s%02d", s.getString("RES_CODE").substring(3), ++n))
								.put("MENU_NAME", f[0]).put("MONEY", f[1]).put("STATUS", f.length > 2 ? f[2] : "0").put("MENU_CONTEXT", ""));
					}
					cats.put(new JSONObject().put("MENU_TCODE", c.getJSONArray(i).getString(0)).put("menu", items));
				}
				s.put("menu", cats);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		favs = new ArrayList<JSONObject>();
		addrs = new ArrayList<JSONObject>();
		reviews = new ArrayList<JSONObject>();
		orders = new ArrayList<JSONObject>();
		uploads = new HashMap<String, byte[]>();
		sms = new HashMap<String, Long>();
		seq = 100;
	}

	public void handle(HttpExchange ex) throws IOException {
		String what = ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), type = "text/xml; charset=utf-8";
		byte[] out = null;
		int code = 200;
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				InputStream in = ex.getRequestBody();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				Element op = null;
				Node n = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(b.toByteArray())).getElementsByTagNameNS(SOAP, "Body").item(0).getFirstChild();
				for (; n != null && op == null; n = n.getNextSibling())
					if (n instanceof Element) op = (Element) n;
				String q = ex.getRequestURI().getRawQuery(), name = q != null && q.matches("(.*&)?op=\\w+(&.*)?") ? q.replaceAll("(.*&)?op=(\\w+).*", "$2") : op.getLocalName();
				Map<String, String> p = new HashMap<String, String>();
				for (n = op.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
				String r = call(name, p);
				what = name + " " + (r == null ? "unknown op" : r.length());
				if (r == null) {
					code = 500;
					out = "unknown op".getBytes("UTF-8");
				} else {
					out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body><" + name
							+ "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + r.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
							+ "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>").getBytes("UTF-8");
				}
			} else {
				String path = ex.getRequestURI().getPath().replaceFirst("^/+", ""), ext = path.replaceAll(".*\\.", "");
				synchronized (this) {
					out = uploads.get(path);
				}
				File f = new File(dir, "www/" + path);
				if (out == null && f.isFile()) out = Files.readAllBytes(f.toPath());
				type = ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg" : ext.equals("html") ? "text/html; charset=utf-8"
						: ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
				if (out == null) {
					code = 404;
					out = "not found".getBytes("UTF-8");
				}
				what += " " + code;
			}
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes("UTF-8");
			what += " " + e;
		}
		System.err.println("showresturant: " + what);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private synchronized String call(String op, Map<String, String> p) throws Exception {
		JSONObject r = new JSONObject(), u = find(users, "P_CODE", v(p, "p_code")), s = find(shops, "RES_CODE", v(p, "res_code")),
				o = find(orders, "ORDER_CODE", v(p, "ORDER_CODE")), x;
		JSONArray a = new JSONArray();
		String phone = v(p, "phoneNum");
		switch (op) {
		case "AddUserSendMessage":
			if (find(users, "PHONE", v(p, "phone")) != null) return "账号已存在";
			String c = String.format("%06d", rnd.nextInt(1000000));
			// The code goes only to standard error here; it is not sent to the phone as a text
			// message. The caller gets it back as the SOAP result.
			System.err.println("showresturant: SMS to " + v(p, "phone") + ": 验证码 " + c);
			return c;
		case "AddUser":
			if (find(users, "PHONE", phone) != null) return "-1";
			if (phone.length() == 0 || v(p, "pwd").length() == 0) return "1";
			users.add(new JSONObject().put("P_CODE", code("PER")).put("PHONE", phone).put("PWD", v(p, "pwd")).put("nick", v(p, "nick"))
					.put("USERTYPE", "0").put("RES_CODE", "").put("IS_BLACK", "0"));
			return "0";
		case "Login":
			u = find(users, "PHONE", phone);
			if (u != null && u.getString("PWD").equals(v(p, "pwd"))) {
				s = find(shops, "RES_CODE", u.getString("RES_CODE"));
				a.put(new JSONObject().put("P_CODE", u.getString("P_CODE")).put("PHONE", phone).put("IS_BLACK", u.getString("IS_BLACK"))
						.put("nick", u.getString("nick")).put("USERTYPE", u.getString("USERTYPE")).put("RES_CODE", u.getString("RES_CODE"))
						.put("res_name", s == null ? "" : s.getString("RES_NAME")));
			}
			return r.put("PersonInfo", a).toString();
		case "sendPWD":
			u = find(users, "PHONE", v(p, "phone"));
			if (u == null) return "无此手机号的用户";
			Long t = sms.get(v(p, "phone"));
			if (t != null && System.currentTimeMillis() - t < 60000) return "同内容每分钟限制：1条";
			sms.put(v(p, "phone"), System.currentTimeMillis());
			// The password is written to standard error instead of being texted to the phone. The
			// one-minute limit above still applies.
			System.err.println("showresturant: SMS to " + v(p, "phone") + ": 您的密码是 " + u.getString("PWD"));
			return "success";
		case "updatePWD":
			u = find(users, "PHONE", phone);
			if (u == null) return "无此手机号的用户";
			if (!u.getString("PWD").equals(v(p, "oldpwd"))) return "原密码错误";
			if (v(p, "newpwd").length() == 0) return "1";
			u.put("PWD", v(p, "newpwd"));
			return "0";
		case "CheckVersion":
			return r.put("AAA", a.put(new JSONObject().put("VERSION", version).put("LINK_PATH", seed.getString("LINK_PATH")))).toString();
		case "MainPageInfo":
			return r.put("mainPage", ads("main", "URL")).toString();
		case "GetHOMEPHONE":
			return r.put("AAA", a.put(new JSONObject().put("phonenum", seed.getString("HOTLINE")))).toString();
		case "GetHomePageInfo":
			return r.put("AAA", top("0", "BUY_COUNT_MONTH")).put("Table1", top("0", "STAR")).put("Table2", notices("0")).put("Table3", ads("home", "URL")).toString();
		case "YXGetHomePageInfo":
			return r.put("AAA", top("1", "BUY_COUNT_MONTH")).put("Table1", notices("1")).put("Table2", ads("yx", "URL")).toString();
		case "GetResturantByCondition":
			return search(p, "0", "ZYLX", "cuisines", "CODE_NAME");
		case "YXGetResturantByCondition":
			return search(p, "1", "LOT", "lots", "code_name");
		case "GetResinfoByRescode":
		case "YXGetResinfoByRescode":
			if (s != null) a.put(shop(s, "", v(p, "p_code")));
			return r.put("AAA", a).put("Table1", s == null ? new JSONArray() : ads(s.getString("RES_CODE"), "url")).toString();
		case "GetMenuByRescode":
			return s == null ? "[]" : s.getJSONArray("menu").toString();
		case "GetfavoriteByphone":
			for (JSONObject f : favs) {
				x = find(shops, "RES_CODE", f.getString("RES_CODE"));
				if (f.getString("P_CODE").equals(v(p, "p_code")) && (v(p, "favtype").length() == 0 || v(p, "favtype").equals(x.getString("RES_TYPE"))))
					a.put(shop(x, "", "").put("FAVORITE_CODE", f.getString("FAVORITE_CODE")));
			}
			return r.put("AAA", a).toString();
		case "AddResturantfavorite":
			if (u == null || s == null) return "1";
			if (fav(u.getString("P_CODE"), s.getString("RES_CODE")) != null) return "-1";
			favs.add(new JSONObject().put("FAVORITE_CODE", code("FAV")).put("P_CODE", u.getString("P_CODE")).put("RES_CODE", s.getString("RES_CODE")));
			return "0";
		case "delfavorite":
			return favs.remove(find(favs, "FAVORITE_CODE", v(p, "FAVORITE_CODE"))) ? "0" : "1";
		case "GetAddressByUser":
			for (JSONObject d : addrs)
				if (d.getString("P_CODE").equals(v(p, "p_code"))) a.put(new JSONObject(d, new String[] {"ADD_CODE", "PHONE", "ADDRESS"}));
			return r.put("AddressByUser", a).toString();
		case "AddAddress":
			if (u == null || v(p, "address").length() == 0) return "1";
			addrs.add(new JSONObject().put("ADD_CODE", code("ADD")).put("P_CODE", u.getString("P_CODE")).put("PHONE", v(p, "p_phonenum"))
					.put("ADDRESS", v(p, "address")).put("phonenum", v(p, "phonenum")));
			return "0";
		case "deleteADDRESS":
			return addrs.remove(find(addrs, "ADD_CODE", v(p, "ADD_CODE"))) ? "0" : "1";
		case "AddREVIEWRes":
			if (u == null || s == null || v(p, "REVIEW_INFO").length() == 0 || !v(p, "star").matches("[0-5]")) return "1";
			reviews.add(0, new JSONObject().put("RES_CODE", s.getString("RES_CODE")).put("P_CODE", u.getString("P_CODE")).put("nick", u.getString("nick"))
					.put("REVIEW_INFO", v(p, "REVIEW_INFO")).put("REVIEW_TIME", now()).put("SCORE_TOTAL", v(p, "star")));
			return "0";
		case "GetReviewByRescode":
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject w : reviews)
				if (w.getString("RES_CODE").equals(v(p, "res_code"))) rows.add(w);
			return page(rows, v(p, "pageindex")).toString();
		case "AddOrder":
			return addOrder(v(p, "json"));
		case "AddImageOrder":
			if (find(users, "P_CODE", v(p, "P_CODE")) == null || v(p, "imgString").trim().length() == 0) return "1";
			uploads.put("UpLoadFolder/order/" + v(p, "ORDER_CODE") + ".jpg", Base64.getMimeDecoder().decode(v(p, "imgString")));
			return "Success";
		case "GetOrderByphone":
			rows = new ArrayList<JSONObject>();
			for (JSONObject w : orders)
				if (w.getString("P_CODE").equals(v(p, "p_code"))) rows.add(order(w));
			return page(rows, v(p, "pageindex")).toString();
		case "GetOrderSub":
			if (o != null && o.getString("P_CODE").equals(v(p, "p_code"))) {
				a = o.getJSONArray("lines");
				r.put("Table1", new JSONArray().put(order(o)));
			} else r.put("Table1", a);
			return r.put("AAA", a).toString();
		case "GetAllORDERByRescode":
			rows = new ArrayList<JSONObject>();
			for (JSONObject w : orders)
				if ((v(p, "RES_CODE").length() == 0 || v(p, "RES_CODE").equals(w.getString("RES_CODE")))
						&& (v(p, "ORDER_STATUS").length() == 0 || v(p, "ORDER_STATUS").equals(w.getString("ORDER_STATUS")))) rows.add(order(w));
			return page(rows, v(p, "pageindex")).put("Table2", a).toString();
		case "GetPointByRescode":
			if (s != null) a.put(new JSONObject().put("REMAIN_POINT", s.getString("POINT")));
			return r.put("REMAIN_POINT", a).toString();
		case "GetOrderSubResturantPeople":
			if (o != null) a.put((x = order(o)).put("PHONE_PATH", x.getString("shareimgUrl")));
			return r.put("AAA", a).toString();
		case "GetOrderSubResturant":
			return r.put("AAA", o == null ? a : o.getJSONArray("lines")).toString();
		case "checkOrderByResturant":
			return move(o, "0", "1");
		case "refuseOrderByResturant":
			return move(o, "0", "2");
		case "sentOrderByResturant":
			return move(o, "1", "4");
		}
		return null;
	}

	private String addOrder(String json) throws JSONException {
		JSONObject o = new JSONObject(), m;
		JSONArray lines = new JSONArray();
		for (Matcher f = FIELD.matcher(json); f.find(); ) {
			if (f.group(1).equals("MENU_CODE")) lines.put(new JSONObject().put("MENU_CODE", f.group(2)));
			else if (f.group(1).equals("COUNT") && lines.length() > 0) lines.getJSONObject(lines.length() - 1).put("COUNT", f.group(2));
			else o.put(f.group(1), f.group(2));
		}
		JSONObject s = find(shops, "RES_CODE", o.optString("RES_CODE"));
		if (find(users, "P_CODE", o.optString("P_CODE")) == null || s == null || lines.length() == 0 || o.optString("ORDER_CODE").length() == 0
				|| find(orders, "ORDER_CODE", o.optString("ORDER_CODE")) != null) return "1";
		for (int i = 0; i < lines.length(); i++) {
			m = null;
			JSONArray cats = s.getJSONArray("menu");
			for (int j = 0; j < cats.length() && m == null; j++)
				m = find(list(cats.getJSONObject(j).getJSONArray("menu")), "MENU_CODE", lines.getJSONObject(i).getString("MENU_CODE"));
			if (m == null || !lines.getJSONObject(i).optString("COUNT").matches("0*[1-9]\\d*")) return "1";
			lines.getJSONObject(i).put("ORDER_CODE", o.getString("ORDER_CODE")).put("MENU_NAME", m.getString("MENU_NAME")).put("MONEY", m.getString("MONEY"));
		}
		orders.add(0, o.put("lines", lines).put("ORDER_STATUS", "0").put("CHECK_TIME", ""));
		return o.getString("ORDER_CODE");
	}

	private String move(JSONObject o, String from, String to) throws JSONException {
		if (o == null || !o.getString("ORDER_STATUS").equals(from)) return "1";
		o.put("ORDER_STATUS", to);
		if (to.equals("1")) o.put("CHECK_TIME", now());
		return "0";
	}

	/** One order as every list and detail op shows it (each caller reads its own subset). */
	private JSONObject order(JSONObject o) throws JSONException {
		JSONObject r = new JSONObject(o.toString()), s = find(shops, "RES_CODE", o.getString("RES_CODE"));
		JSONArray l = o.getJSONArray("lines");
		int n = 0;
		for (int i = 0; i < l.length(); i++) n += Integer.parseInt(l.getJSONObject(i).getString("COUNT"));
		String img = "UpLoadFolder/order/" + o.getString("ORDER_CODE") + ".jpg";
		r.remove("lines");
		return r.put("totalcount", n + "").put("resname", s.getString("RES_NAME")).put("res_name", s.getString("RES_NAME")).put("RES_TEL", s.getString("RES_TEL"))
				.put("RES_SENDMONEY", s.getString("RES_SENDMONEY")).put("PHONE_PATH", s.getString("PHONE_PATH")).put("PHONE", o.optString("phone"))
				.put("ADDRESS", o.optString("address")).put("shareimgUrl", uploads.containsKey(img) ? img : "");
	}

	private String search(Map<String, String> p, String type, String codeKey, String codes, String nameKey) throws JSONException {
		String sit = v(p, "RES_SITUATION"), by = v(p, "ordertype");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : shops)
			if (s.getString("RES_TYPE").equals(type) && s.getString("RES_NAME").contains(v(p, "RES_NAME"))
					&& (v(p, codeKey).length() == 0 || v(p, codeKey).equals(s.getString("ZYLX")))
					&& !("0".equals(v(p, "hascheep")) && "0".equals(s.getString("hui")) && "0".equals(s.getString("jian")))) rows.add(shop(s, sit, ""));
		sort(rows, by.matches("BUY_COUNT_MONTH|STAR|RES_MONEY") ? by : lonlat(sit) != null ? "faraway" : null, "desc".equals(v(p, "order")));
		JSONArray c = seed.getJSONArray(codes), t = new JSONArray();
		for (int i = 0; i < c.length(); i++) t.put(new JSONObject().put("CODE", c.getJSONObject(i).getString("CODE")).put(nameKey, c.getJSONObject(i).getString("NAME")));
		return page(rows, v(p, "pageindex")).put("Table2", t).toString();
	}

	/** A restaurant as the lists and the detail show it, with its review figures, the asker's favourite and its distance. */
	private JSONObject shop(JSONObject s, String from, String pcode) throws JSONException {
		JSONObject r = new JSONObject(s.toString());
		r.remove("menu");
		int n = 0, sum = 0;
		for (JSONObject w : reviews)
			if (w.getString("RES_CODE").equals(s.getString("RES_CODE"))) {
				n++;
				sum += Integer.parseInt(w.getString("SCORE_TOTAL"));
			}
		if (n > 0) r.put("STAR", String.format(Locale.US, "%.1f", sum / (float) n));
		JSONObject z = find(list(seed.getJSONArray("cuisines")), "CODE", s.getString("ZYLX"));
		if (z == null) z = find(list(seed.getJSONArray("lots")), "CODE", s.getString("ZYLX"));
		double[] a = lonlat(from), b = lonlat(s.getString("RES_SITUATION"));
		double k = Math.PI / 180, dx = a == null ? 0 : (b[0] - a[0]) * k * Math.cos((a[1] + b[1]) / 2 * k), dy = a == null ? 0 : (b[1] - a[1]) * k;
		return r.put("reviewCount", n + "").put("favcount", fav(pcode, s.getString("RES_CODE")) == null ? "0" : "1").put("zylx", z == null ? "" : z.getString("NAME"))
				.put("RES_id", shops.indexOf(s) + 1 + "").put("faraway", a == null ? "" : String.format(Locale.US, "%.1f", 6371 * Math.sqrt(dx * dx + dy * dy)));
	}

	private JSONArray top(String type, String key) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : shops)
			if (s.getString("RES_TYPE").equals(type)) rows.add(shop(s, "", ""));
		sort(rows, key, true);
		return new JSONArray(rows.subList(0, Math.min(6, rows.size())));
	}

	private JSONArray ads(String place, String urlKey) throws JSONException {
		JSONArray r = new JSONArray(), ads = seed.getJSONArray("ads");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject d = ads.getJSONObject(i);
			if (d.getString("PLACE").equals(place)) r.put(new JSONObject(d, new String[] {"AD_CODE", "AD_TITLE", "PHONE_PATH"}).put(urlKey, d.getString("URL")));
		}
		return r;
	}

	private JSONArray notices(String type) throws JSONException {
		JSONArray r = new JSONArray(), n = seed.getJSONArray("notices");
		for (int i = 0; i < n.length(); i++)
			if (find(shops, "RES_CODE", n.getJSONObject(i).getString("RES_CODE")).getString("RES_TYPE").equals(type)) r.put(n.getJSONObject(i));
		return r;
	}

	private JSONObject page(List<JSONObject> rows, String index) throws JSONException {
		int n = rows.size(), i = index.matches("\\d{1,6}") ? Integer.parseInt(index) : 1;
		JSONArray t = new JSONArray();
		for (int k = Math.max(0, (i - 1) * PAGE); k < n && k < i * PAGE; k++) t.put(rows.get(k));
		return new JSONObject().put("AAA", new JSONArray().put(new JSONObject().put("ROW_ALL", n + "").put("PAGE_ALL", Math.max(1, (n + PAGE - 1) / PAGE) + "")))
				.put("Table1", t);
	}

	private static void sort(List<JSONObject> rows, final String key, final boolean desc) {
		if (key != null) Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Double.compare(Double.parseDouble(a.optString(key, "0")), Double.parseDouble(b.optString(key, "0")));
				return desc ? -c : c;
			}
		});
	}

	private static double[] lonlat(String s) {
		String[] v = s.replaceAll("[{}\\s]", "").split(",");
		try {
			return new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1])};
		} catch (RuntimeException e) {
			return null;
		}
	}

	private JSONObject fav(String pcode, String res) throws JSONException {
		for (JSONObject f : favs)
			if (f.getString("P_CODE").equals(pcode) && f.getString("RES_CODE").equals(res)) return f;
		return null;
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) throws JSONException {
		for (JSONObject o : l)
			if (o.getString(key).equals(value)) return o;
		return null;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private static String v(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private String code(String prefix) {
		return String.format("%s%07d", prefix, ++seq);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
