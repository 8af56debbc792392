/*
 * Runs each request on a new background thread and hands the result to the main thread. The public
 * methods only build the body, content type and SOAPAction (no body means GET) and pass them to
 * request; connect does the blocking exchange and wraps it in a ResponseEntity, which a
 * main-looper Handler passes to the callback. Failures never surface as exceptions: errors and
 * HTTP codes of 400 or more arrive as status 2. The one shared state is the static cookie store,
 * touched only when config.cookies is set.
 */
package com.common.internet;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求: 在后台线程里发送, 结果在主线程里交给AjaxCallBack.
 */
public class FastHttp {
	/**
	 * Milliseconds, set separately for connecting and for each blocking read.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Shared by every request and thread, so cookies received by one request are sent on later
	 * matching requests.
	 */
	private static final CookieManager cookieManager = new CookieManager();

	public static void ajax(String url, AjaxCallBack callBack) {
		request(url, null, null, null, new InternetConfig(), callBack);
	}

	public static void ajax(String url, InternetConfig config, AjaxCallBack callBack) {
		request(url, null, null, null, config, callBack);
	}

	/**
	 * 以UTF-8表单POST发送params
	 */
	public static void ajax(String url, HashMap<String, String> params, AjaxCallBack callBack) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent empty, as JSONHelper.getSignature also counts it;
				// URLEncoder turns spaces into '+', so {q="a b"} is sent as q=a+b.
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		request(url, sb.toString(), "application/x-www-form-urlencoded; charset=UTF-8", null,
				new InternetConfig(), callBack);
	}

	/**
	 * 调用SOAP服务的method, params为它的参数, 命名空间取自config
	 */
	public static void ajaxWebServer(String url, String method, HashMap<String, String> params,
			InternetConfig config, AjaxCallBack callBack) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		sb.append("<soap:Body><").append(method).append(" xmlns=\"")
				.append(xml(config.name_space)).append("\">");
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append('<').append(entry.getKey()).append('>').append(xml(entry.getValue()))
						.append("</").append(entry.getKey()).append('>');
			}
		}
		sb.append("</").append(method).append("></soap:Body></soap:Envelope>");
		String ns = config.name_space;
		// SOAPAction joins namespace and method with one slash: "urn:a" or "urn:a/" with method M
		// both give "urn:a/M", and an empty namespace gives just "M".
		request(url, sb.toString(), "text/xml; charset=utf-8",
				ns + (ns.length() == 0 || ns.endsWith("/") ? "" : "/") + method, config, callBack);
	}

	private static String xml(String s) {
		if (s == null) {
			return "";
		}
		// & is replaced first so the & of the entities added next is not escaped twice; a<b&c
		// becomes a&lt;b&amp;c.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/**
	 * body为null时GET, 否则POST
	 */
	private static void request(final String url, final String body, final String contentType,
			final String soapAction, final InternetConfig config, final AjaxCallBack callBack) {
		// Bound to the main looper, not the caller's, so callbacks run on the UI thread whichever
		// thread called ajax.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				final ResponseEntity entity = connect(url, body, contentType, soapAction, config);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (callBack == null) {
							return;
						}
						// A null callback drops the result before stop is asked; stop is asked
						// only on failure, and true suppresses callBack.
						if (entity.getStatus() == 2 && callBack.stop()) {
							return;
						}
						callBack.callBack(entity);
					}
				});
			}
		}).start();
	}

	private static ResponseEntity connect(String url, String body, String contentType,
			String soapAction, InternetConfig config) {
		HttpURLConnection conn = null;
		try {
			if (config.https && url.startsWith("http://")) {
				url = "https://" + url.substring("http://".length());
			}
			URI uri = new URI(url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (config.cookies) {
				Map<String, List<String>> cookies = cookieManager.get(uri,
						new HashMap<String, List<String>>());
				for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
					for (String value : entry.getValue()) {
						conn.addRequestProperty(entry.getKey(), value);
					}
				}
			}
			if (body != null) {
				// Fixed-length streaming needs the byte count, not the character count; each
				// Chinese character adds three UTF-8 bytes.
				byte[] data = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				if (soapAction != null) {
					conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
				}
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			// Stored before the status check, so cookies from error responses are kept too.
			if (config.cookies) {
				cookieManager.put(uri, conn.getHeaderFields());
			}
			if (code >= 400) {
				return new ResponseEntity(url, 2, null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return new ResponseEntity(url, 0, bytes.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return new ResponseEntity(url, 2, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
