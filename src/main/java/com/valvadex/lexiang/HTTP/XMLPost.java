/*
 * Builds a SOAP body from a map of parameters, posts it on a background thread, and returns either
 * the raw reply or one fixed failure string to an InterfaceXMLPost. The code given to
 * setResultCode is passed back with the reply, which lets one callback tell several requests
 * apart.
 */
package com.valvadex.lexiang.HTTP;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.valvadex.lexiang.Interface.InterfaceXMLPost;

/**
 * Calls one operation of the SOAP 1.1 web service at the URL given to execute, in the background, and
 * hands the reply XML (or "请求url失败") to the callback on the main thread, unless the callback is a
 * fragment that has left its activity by then.
 */
public class XMLPost extends AsyncTask<String, Void, String> {

	//AddImageOrder 要上传的图片（Base64）
	public static String imgString;

	/**
	 * Each entry becomes one child element of the operation element, in the map's iteration order.
	 */
	private Map<String, String> params;
	private InterfaceXMLPost callback;
	private String method;
	/**
	 * Not sent with the request, only handed back to postCallback; it stays 0 unless setResultCode
	 * is called before execute.
	 */
	private int resultCode;

	public XMLPost(Context context, Map<String, String> params,
			InterfaceXMLPost callback, String method) {
		this.params = params;
		this.callback = callback;
		this.method = method;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			StringBuilder xml = new StringBuilder(
					"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
					.append(method).append(" xmlns=\"http://tempuri.org/\">");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				append(xml, entry.getKey(), entry.getValue());
			}
			// The static image is added only for AddImageOrder, after the map entries; nothing
			// here clears it, so a later AddImageOrder sends it again.
			if (imgString != null && "AddImageOrder".equals(method)) {
				append(xml, "imgString", imgString);
			}
			xml.append("</").append(method).append("></soap:Body></soap:Envelope>");
			// Encoded before connecting so the exact byte count can be declared for fixed-length
			// streaming.
			byte[] body = xml.toString().getBytes("UTF-8");

			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "http://tempuri.org/" + method);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, for example 500, gives the same failure string as an
			// exception does.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return "请求url失败";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				reply.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			// The reply is always decoded as UTF-8, whatever charset the server declares.
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "请求url失败";
		}
	}

	//一个参数一个子元素，值为空时写空元素
	private static void append(StringBuilder xml, String key, String value) {
		// Only the value is escaped, with & replaced first so the & inside &lt; and &gt; is not
		// escaped again; a null value gives an empty element such as <a></a>.
		xml.append('<').append(key).append('>');
		if (value != null) {
			xml.append(value.replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;"));
		}
		xml.append("</").append(key).append('>');
	}

	@Override
	protected void onPostExecute(String result) {
		// 发起请求的页面已经关闭时，不再回调
		if (callback instanceof Fragment && ((Fragment) callback).getActivity() == null) {
			return;
		}
		callback.postCallback(resultCode, result);
	}
}
