/*
 * Stand-in for com.baidu.mapapi.search.MKSearch of the Baidu search SDK, answering transit
 * searches from the bus server stand-in.
 *
 * transitSearch POSTs, on a background thread, the UTF-8 form city, start and end (station
 * names) to the server's "transit" address (system property net_bus.server, by default
 * http://127.0.0.1:8765/, then "transit"). The answer is
 * {"result":1,"plans":[{"distance":metres,"lines":[{"title":..,"num_via_stops":n,
 * "get_on":{"name":..,"lat":..,"lon":..},"get_off":{..}}]}]}. The parsed result goes to the
 * listener's onGetTransitRouteResult on the main thread: with error 0 when there are plans, null
 * with error 100 when there are none, null with error 2 when the server cannot be asked or its
 * answer cannot be read.
 */
package com.baidu.mapapi.search;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	/** Error given with a null result when the server has no plan. */
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	/** Error given with a null result when the server cannot be asked or read. */
	private static final int ERROR_NETWORK_CONNECT = 2;

	private volatile MKSearchListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/** Starts the search; the answer comes later to the listener. Returns 0. */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final String form = "city=" + encode(city) + "&start=" + encode(start.name)
				+ "&end=" + encode(end.name);
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKTransitRouteResult result = null;
				int error;
				try {
					result = parse(post(form));
					error = result == null ? ERROR_RESULT_NOT_FOUND : 0;
				} catch (Exception e) {
					error = ERROR_NETWORK_CONNECT;
				}
				final MKTransitRouteResult answer = result;
				final int answerError = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						MKSearchListener listener = mListener;
						if (listener != null) {
							listener.onGetTransitRouteResult(answer, answerError);
						}
					}
				});
			}
		}).start();
		return 0;
	}

	/** Drops the listener: searches still running give no answer. */
	public void destory() {
		mListener = null;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String post(String form) throws Exception {
		String server = System.getProperty("net_bus.server", "http://127.0.0.1:8765/");
		HttpURLConnection conn = (HttpURLConnection) new URL(server + "transit").openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** The plans of the answer, or null when it has none. */
	private static MKTransitRouteResult parse(String answer) throws Exception {
		JSONObject jb = new JSONObject(answer);
		if (jb.optInt("result") != 1) {
			return null;
		}
		JSONArray plans = jb.optJSONArray("plans");
		if (plans == null || plans.length() == 0) {
			return null;
		}
		MKTransitRouteResult result = new MKTransitRouteResult();
		for (int i = 0; i < plans.length(); i++) {
			JSONObject p = plans.getJSONObject(i);
			MKTransitRoutePlan plan = new MKTransitRoutePlan();
			plan.mDistance = p.optInt("distance");
			JSONArray lines = p.optJSONArray("lines");
			for (int j = 0; lines != null && j < lines.length(); j++) {
				JSONObject l = lines.getJSONObject(j);
				MKLine line = new MKLine();
				line.mTitle = l.optString("title");
				line.mNumViaStops = l.optInt("num_via_stops");
				line.mGetOnStop = stop(l.getJSONObject("get_on"));
				line.mGetOffStop = stop(l.getJSONObject("get_off"));
				plan.mLines.add(line);
			}
			result.mPlans.add(plan);
		}
		return result;
	}

	private static MKPoiInfo stop(JSONObject s) throws Exception {
		MKPoiInfo info = new MKPoiInfo();
		info.name = s.getString("name");
		info.pt = new GeoPoint((int) Math.round(s.getDouble("lat") * 1E6),
				(int) Math.round(s.getDouble("lon") * 1E6));
		return info;
	}
}
