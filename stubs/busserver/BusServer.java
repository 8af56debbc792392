/*
 * Stands in for the app's bus server: every address of com.renbenex.net_bus.utils.Url with the
 * "act" values the app sends, the route search the MKSearch stand-in asks (POST "transit"), the ad
 * images and the update file. Plain JDK HTTP server on 127.0.0.1 at the port of the system property
 * net_bus.server (default http://127.0.0.1:8765/). Its data is city.json beside this file (or the
 * file the system property net_bus.data names); users, clients and feedback are kept in memory.
 * Every answer is worked out from the data and the request. The live buses follow the city's clock
 * (Asia/Shanghai), or the system property net_bus.clock ("HH:mm[:ss]") when it is set.
 * Start it with BusServer.start() or run main.
 */
package busserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusServer {

	private static final double EARTH_RADIUS = 6371000;
	/** metres around a stop within which a bus counts as at the stop */
	private static final double STOP_RADIUS = 30;

	private static HttpServer sServer;
	private static String sBase;
	private static JSONObject sData;
	private static final List<City> sCities = new ArrayList<City>();
	private static final Map<Integer, Stop> sStops = new HashMap<Integer, Stop>();
	private static final Map<Integer, Line> sLines = new HashMap<Integer, Line>();

	private static final Map<String, User> sUsers = new LinkedHashMap<String, User>();
	private static final Set<String> sLoggedIn = new HashSet<String>();
	private static final Map<String, String> sClients = new LinkedHashMap<String, String>();
	/** imei + "/" + activity_info_id of the news items each client has opened */
	private static final Set<String> sRead = new HashSet<String>();
	private static final List<JSONObject> sFeedback = new ArrayList<JSONObject>();

	static class City {
		int id;
		String name;
		JSONObject json;
		List<Stop> stops = new ArrayList<Stop>();
		List<Line> lines = new ArrayList<Line>();
	}

	static class Stop {
		int id;
		String name;
		double lat;
		double lon;
		City city;
	}

	static class Line {
		int id;
		String name;
		int type;
		String first;
		String last;
		int interval;
		double speed;
		City city;
		JSONArray buses;
		/** [0] up, [1] down: the stops in order and each one's distance from the first */
		Stop[][] stops = new Stop[2][];
		double[][] cum = new double[2][];
	}

	static class User {
		int id;
		String name;
		String password;
		String email;
	}

	public static synchronized void start() {
		if (sServer != null) {
			return;
		}
		try {
			sBase = System.getProperty("net_bus.server", "http://127.0.0.1:8765/");
			if (!sBase.endsWith("/")) {
				sBase += "/";
			}
			if (sData == null) {
				load();
			}
			int port = new URI(sBase).getPort();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
					port < 0 ? 80 : port), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			});
			ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "busserver");
					t.setDaemon(true);
					return t;
				}
			});
			server.setExecutor(pool);
			server.start();
			sServer = server;
		} catch (BindException e) {
			// another bus server already answers at this address
			System.err.println("busserver: " + sBase + " is already in use: " + e.getMessage());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		if (sServer == null) {
			System.exit(1);
		}
		System.out.println("busserver: listening at " + sBase);
		Thread.currentThread().join();
	}

	private static void load() throws IOException, JSONException {
		String path = System.getProperty("net_bus.data", "stubs/busserver/city.json");
		sData = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
		JSONArray cities = sData.getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONObject cj = cities.getJSONObject(i);
			City c = new City();
			c.id = cj.getInt("city_id");
			c.name = cj.getString("city_name");
			c.json = cj;
			sCities.add(c);
			JSONArray stations = cj.getJSONArray("stations");
			for (int j = 0; j < stations.length(); j++) {
				JSONObject sj = stations.getJSONObject(j);
				Stop s = new Stop();
				s.id = sj.getInt("id");
				s.name = sj.getString("name");
				s.lat = sj.getDouble("lat");
				s.lon = sj.getDouble("lon");
				s.city = c;
				c.stops.add(s);
				sStops.put(s.id, s);
			}
			JSONArray lines = cj.getJSONArray("lines");
			for (int j = 0; j < lines.length(); j++) {
				JSONObject lj = lines.getJSONObject(j);
				Line l = new Line();
				l.id = lj.getInt("line_id");
				l.name = lj.getString("line_name");
				l.type = lj.getInt("line_type");
				l.first = lj.getString("first_time");
				l.last = lj.getString("last_time");
				l.interval = lj.getInt("interval");
				l.speed = lj.getDouble("speed") / 3.6;
				l.buses = lj.getJSONArray("buses");
				l.city = c;
				for (int d = 0; d < 2; d++) {
					JSONArray ids = lj.getJSONArray(d == 0 ? "up" : "down");
					l.stops[d] = new Stop[ids.length()];
					l.cum[d] = new double[ids.length()];
					for (int k = 0; k < ids.length(); k++) {
						l.stops[d][k] = sStops.get(ids.getInt(k));
						if (k > 0) {
							l.cum[d][k] = l.cum[d][k - 1]
									+ Math.round(distance(l.stops[d][k - 1], l.stops[d][k]));
						}
					}
				}
				c.lines.add(l);
				sLines.put(l.id, l);
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			if (path.startsWith("images/")) {
				byte[] png = image(path.substring("images/".length()));
				send(ex, png == null ? 404 : 200, "image/png", png);
			} else if (path.startsWith("download/")) {
				byte[] file = download(path.substring("download/".length()));
				send(ex, file == null ? 404 : 200, "application/vnd.android.package-archive", file);
			} else {
				JSONObject answer = answer(path, params(ex));
				if (answer == null) {
					send(ex, 404, "text/plain", null);
				} else {
					send(ex, 200, "application/json; charset=utf-8",
							answer.toString().getBytes("UTF-8"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (body == null) {
			body = ("no such address: " + ex.getRequestURI().getPath()).getBytes("UTF-8");
			type = "text/plain; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The query string's and the form body's parameters; a name without "=" has the value "". */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		parse(body.toString("UTF-8"), p);
		return p;
	}

	private static void parse(String s, Map<String, String> p) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				p.put(URLDecoder.decode(pair, "UTF-8"), "");
			} else {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Same rule as JSONHelper.getSignature: MD5 of the sorted key=value pairs plus "&key=net_bus". */
	private static boolean signatureOk(Map<String, String> p) throws Exception {
		if (!p.containsKey("signature")) {
			return true;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
			if (!"signature".equals(e.getKey())) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(e.getKey()).append('=').append(e.getValue());
			}
		}
		sb.append("&key=net_bus");
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString().equals(p.get("signature"));
	}

	private static synchronized JSONObject answer(String path, Map<String, String> p)
			throws Exception {
		if (!signatureOk(p)) {
			return fail("invalid signature");
		}
		String act = p.get("act");
		if (act == null) {
			act = "";
		}
		if (path.equals("client")) {
			return client(p);
		} else if (path.equals("region")) {
			return act.equals("city") ? cities() : fail("invalid act");
		} else if (path.equals("station")) {
			if (act.equals("cityStation")) {
				return cityStation(p);
			} else if (act.equals("nearStation")) {
				return nearStation(p);
			} else if (act.equals("stationLine")) {
				return stationLine(p);
			}
		} else if (path.equals("line")) {
			if (act.equals("line_name") || act.equals("line_searchName")
					|| act.equals("station_name")) {
				return findLines(act, p);
			} else if (act.equals("point")) {
				return point(p);
			} else if (act.equals("lineDetail")) {
				Line l = line(p);
				return l == null ? fail("invalid line_id") : detail(l, number(p, "direction", 1));
			} else if (act.equals("lineStation")) {
				return lineStation(p);
			}
		} else if (path.equals("bus")) {
			if (act.equals("currentBus")) {
				return currentBus(p);
			} else if (act.equals("busInfo")) {
				return busInfo(p);
			}
		} else if (path.equals("run_bus")) {
			if (act.equals("onOffStation")) {
				return onOffStation(p);
			}
		} else if (path.equals("select_stand")) {
			if (act.equals("findStation")) {
				return findStation(p);
			}
		} else if (path.equals("transit")) {
			return transit(p);
		} else if (path.equals("activity_info")) {
			if (act.equals("list") || act.equals("important")) {
				return news(act, p);
			} else if (act.equals("info")) {
				return newsItem(p);
			}
		} else if (path.equals("traffic_tip")) {
			return trafficTip(p);
		} else if (path.equals("ad")) {
			if (act.equals("cityAd") || act.equals("stationAd")) {
				return ads(act, p);
			}
		} else if (path.equals("update")) {
			return update(p);
		} else if (path.equals("user")) {
			if (act.equals("register")) {
				return register(p);
			} else if (act.equals("login")) {
				return login(p);
			} else if (act.equals("logout")) {
				return logout(p);
			} else if (act.equals("update_pwd")) {
				return changePassword(p);
			} else if (act.equals("retrieve_pwd")) {
				return retrievePassword(p);
			}
		} else if (path.equals("feedback")) {
			return feedback(p);
		} else {
			return null;
		}
		return fail("invalid act");
	}

	// ---------------------------------------------------------------- answers

	private static JSONObject client(Map<String, String> p) throws JSONException {
		String imei = p.get("imei");
		if (empty(imei)) {
			return fail("invalid imei");
		}
		sClients.put(imei, p.get("model"));
		return ok().put("client_id", new ArrayList<String>(sClients.keySet()).indexOf(imei) + 1);
	}

	private static JSONObject cities() throws JSONException {
		JSONArray list = new JSONArray();
		for (City c : sCities) {
			list.put(new JSONObject().put("city_id", c.id).put("city_name", c.name));
		}
		return ok().put("list", list);
	}

	private static JSONObject cityStation(Map<String, String> p) throws JSONException {
		City c = city(p);
		if (c == null) {
			return fail("invalid city_id");
		}
		JSONArray list = new JSONArray();
		Set<String> names = new HashSet<String>();
		for (Stop s : c.stops) {
			if (names.add(s.name)) {
				list.put(new JSONObject().put("station_id", s.id).put("station_name", s.name)
						.put("latitude", s.lat).put("longitude", s.lon));
			}
		}
		JSONArray lineNames = new JSONArray();
		for (Line l : c.lines) {
			lineNames.put(l.name);
		}
		return skewed(ok()).put("list", list).put("line_names", lineNames);
	}

	private static JSONObject nearStation(Map<String, String> p) throws JSONException {
		final double lat = decimal(p, "lat");
		final double lon = decimal(p, "lng");
		double radius = decimal(p, "distance");
		if (Double.isNaN(lat) || Double.isNaN(lon) || Double.isNaN(radius)) {
			return fail("invalid lat, lng or distance");
		}
		List<Stop> near = new ArrayList<Stop>();
		for (Stop s : sStops.values()) {
			if (distance(lat, lon, s.lat, s.lon) <= radius) {
				near.add(s);
			}
		}
		Collections.sort(near, new Comparator<Stop>() {
			@Override
			public int compare(Stop a, Stop b) {
				return Double.compare(distance(lat, lon, a.lat, a.lon),
						distance(lat, lon, b.lat, b.lon));
			}
		});
		JSONArray list = new JSONArray();
		for (Stop s : near) {
			for (Line l : s.city.lines) {
				if (index(l, 1, s.name) >= 0 || index(l, 2, s.name) >= 0) {
					list.put(new JSONObject().put("station_name", s.name)
							.put("line_name", l.name).put("line_id", l.id)
							.put("latitude", s.lat).put("longitude", s.lon)
							.put("distance", Math.round(distance(lat, lon, s.lat, s.lon))));
				}
			}
		}
		return skewed(ok()).put("list", list);
	}

	private static JSONObject stationLine(Map<String, String> p) throws JSONException {
		Stop stop = sStops.get(number(p, "station_id", -1));
		if (stop == null) {
			return fail("invalid station_id");
		}
		JSONArray list = new JSONArray();
		for (Line l : stop.city.lines) {
			for (int dir = 1; dir <= 2; dir++) {
				int i = index(l, dir, stop.name);
				if (i >= 0) {
					Stop[] st = l.stops[dir - 1];
					list.put(new JSONObject().put("line_id", l.id).put("line_name", l.name)
							.put("first_time", l.first).put("last_time", l.last)
							.put("terminal_name", st[st.length - 1].name)
							.put("station_id", st[i].id).put("direction", dir));
				}
			}
		}
		return ok().put("list", list);
	}

	/** Lines by exact name (line_name), by part of a name (line_searchName) or through a stop name. */
	private static JSONObject findLines(String act, Map<String, String> p) throws JSONException {
		String key = p.get(act);
		if (empty(key)) {
			return fail("invalid " + act);
		}
		key = key.trim();
		List<Line> found = new ArrayList<Line>();
		for (City c : citiesOf(p)) {
			for (Line l : c.lines) {
				if (act.equals("line_name") ? l.name.equals(key)
						: act.equals("line_searchName") ? l.name.contains(key)
						: index(l, 1, key) >= 0 || index(l, 2, key) >= 0) {
					found.add(l);
				}
			}
		}
		if (found.isEmpty() && act.equals("station_name")) {
			// no stop of that exact name: the lines through the stops whose names contain it
			for (City c : citiesOf(p)) {
				for (Line l : c.lines) {
					for (Stop[] st : l.stops) {
						for (Stop s : st) {
							if (s.name.contains(key) && !found.contains(l)) {
								found.add(l);
							}
						}
					}
				}
			}
		}
		JSONArray list = new JSONArray();
		for (Line l : found) {
			Stop[] up = l.stops[0];
			Stop[] down = l.stops[1];
			list.put(new JSONObject().put("line_id", l.id).put("line_name", l.name)
					.put("line_type", l.type)
					.put("up_origin_name", up[0].name)
					.put("up_terminal_name", up[up.length - 1].name)
					.put("down_origin_name", down.length == 0 ? "" : down[0].name)
					.put("down_terminal_name", down.length == 0 ? "" : down[down.length - 1].name)
					.put("first_time", l.first).put("last_time", l.last));
		}
		return ok().put("list", list);
	}

	/** The line's way in one direction as "lon-lat|lon-lat|..." through its stops. */
	private static JSONObject point(Map<String, String> p) throws JSONException {
		Line l = line(p);
		int dir = number(p, "direction", 1);
		if (l == null || dir < 1 || dir > 2 || l.stops[dir - 1].length == 0) {
			return fail(l == null ? "invalid line_id" : "invalid direction");
		}
		StringBuilder sb = new StringBuilder();
		for (Stop s : l.stops[dir - 1]) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(s.lon).append('-').append(s.lat);
		}
		return ok().put("line_id", l.id).put("direction", dir).put("line_point", sb.toString());
	}

	/** One direction's stops, each with its distance from the previous stop. */
	private static JSONObject detail(Line l, int dir) throws JSONException {
		if (dir < 1 || dir > 2 || l.stops[dir - 1].length == 0) {
			return fail("invalid direction");
		}
		double[] cum = l.cum[dir - 1];
		return ok().put("line_id", l.id).put("line_name", l.name).put("line_type", l.type)
				.put("direction", dir).put("first_time", l.first).put("last_time", l.last)
				.put("total_distance", cum[cum.length - 1]).put("list", stations(l, dir));
	}

	private static JSONArray stations(Line l, int dir) throws JSONException {
		JSONArray list = new JSONArray();
		Stop[] st = l.stops[dir - 1];
		double[] cum = l.cum[dir - 1];
		for (int i = 0; i < st.length; i++) {
			list.put(new JSONObject().put("station_id", st[i].id).put("station_name", st[i].name)
					.put("latitude", st[i].lat).put("longitude", st[i].lon)
					.put("radius", STOP_RADIUS)
					.put("front_distance", i == 0 ? 0 : cum[i] - cum[i - 1]));
		}
		return list;
	}

	private static JSONObject lineStation(Map<String, String> p) throws JSONException {
		Line l = line(p);
		if (l == null) {
			return fail("invalid line_id");
		}
		return ok().put("line_id", l.id).put("line_name", l.name).put("line_type", l.type)
				.put("first_time", l.first).put("last_time", l.last)
				.put("up_list", stations(l, 1)).put("down_list", stations(l, 2));
	}

	/** Where each bus of the line and direction is now, by the timetable. */
	private static JSONObject currentBus(Map<String, String> p) throws JSONException {
		Line l = line(p);
		int dir = number(p, "direction", 1);
		if (l == null || dir < 1 || dir > 2) {
			return fail(l == null ? "invalid line_id" : "invalid direction");
		}
		Stop stop = sStops.get(number(p, "station_id", -1));
		int at = stop == null ? -1 : index(l, dir, stop.name);
		double waitAt = at < 0 ? Double.MAX_VALUE : l.cum[dir - 1][at] + STOP_RADIUS;
		JSONArray list = new JSONArray();
		int waiting = 0;
		for (Object[] trip : trips(l, dir, now())) {
			JSONObject bus = (JSONObject) trip[0];
			double s = (Double) trip[1];
			double[] pt = position(l, dir, s);
			list.put(new JSONObject().put("bus_id", bus.getInt("bus_id"))
					.put("bus_distance", Math.round(s * 10) / 10.0)
					.put("latitude", pt[0]).put("longitude", pt[1]));
			if (s <= waitAt) {
				waiting++;
			}
		}
		return skewed(ok()).put("line_id", l.id).put("direction", dir).put("wait_bus", waiting)
				.put("list", list);
	}

	private static JSONObject busInfo(Map<String, String> p) throws JSONException {
		String ids = p.get("bus_id");
		JSONArray list = new JSONArray();
		double now = now();
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			for (Line l : sLines.values()) {
				for (int i = 0; i < l.buses.length(); i++) {
					JSONObject bus = l.buses.getJSONObject(i);
					if (!String.valueOf(bus.getInt("bus_id")).equals(id.trim())) {
						continue;
					}
					// the direction of the trip it is on now; a bus in the depot is shown on the up
					int dir = 1;
					for (int d = 2; d >= 1; d--) {
						for (Object[] trip : trips(l, d, now)) {
							if (trip[0] == bus) {
								dir = d;
							}
						}
					}
					Stop[] st = l.stops[dir - 1];
					list.put(new JSONObject().put("bus_id", bus.getInt("bus_id"))
							.put("line_name", l.name)
							.put("license_plate", bus.isNull("license_plate") ? JSONObject.NULL
									: bus.getString("license_plate"))
							.put("direction", dir).put("terminal_name", st[st.length - 1].name)
							.put("seat_num", bus.getInt("seat_num"))
							.put("people_num", bus.getInt("people_num")));
				}
			}
		}
		return list.length() == 0 ? fail("invalid bus_id") : ok().put("list", list);
	}

	/** The named line in the direction whose stops lie nearest the boarding and alighting points. */
	private static JSONObject onOffStation(Map<String, String> p) throws JSONException {
		String name = p.get("line_name");
		Line line = null;
		for (Line l : sLines.values()) {
			if (l.name.equals(name == null ? null : name.trim())) {
				line = l;
			}
		}
		if (line == null) {
			return fail("invalid line_name");
		}
		double onLat = decimal(p, "on_station_lat");
		double onLon = decimal(p, "on_station_lng");
		double offLat = decimal(p, "off_station_lat");
		double offLon = decimal(p, "off_station_lng");
		int best = 1;
		double bestScore = Double.MAX_VALUE;
		for (int dir = 1; dir <= 2; dir++) {
			Stop[] st = line.stops[dir - 1];
			int on = -1;
			int off = -1;
			double dOn = Double.MAX_VALUE;
			double dOff = Double.MAX_VALUE;
			for (int i = 0; i < st.length; i++) {
				double a = distance(onLat, onLon, st[i].lat, st[i].lon);
				double b = distance(offLat, offLon, st[i].lat, st[i].lon);
				if (a < dOn) {
					dOn = a;
					on = i;
				}
				if (b < dOff) {
					dOff = b;
					off = i;
				}
			}
			// a direction that rides the wrong way comes after every one that rides the right way
			double score = on >= 0 && on < off ? dOn + dOff : on >= 0 ? 1e12 + dOn + dOff : 2e12;
			if (score < bestScore) {
				bestScore = score;
				best = dir;
			}
		}
		return detail(line, best);
	}

	private static JSONObject findStation(Map<String, String> p) throws JSONException {
		String name = p.get("station_name");
		if (empty(name)) {
			return fail("请输入站点名称");
		}
		JSONArray list = new JSONArray();
		for (City c : citiesOf(p)) {
			for (Stop s : c.stops) {
				if (s.name.contains(name.trim())) {
					list.put(new JSONObject().put("station_id", s.id).put("station_name", s.name)
							.put("latitude", s.lat).put("longitude", s.lon));
				}
			}
		}
		return list.length() == 0 ? fail("没有找到站点：" + name.trim()) : ok().put("list", list);
	}

	/** Route search between two stop names: the direct lines, else the plans with one change. */
	private static JSONObject transit(Map<String, String> p) throws JSONException {
		String cityName = p.get("city");
		List<City> cities = new ArrayList<City>();
		for (City c : sCities) {
			if (cityName == null || c.name.equals(cityName) || c.name.contains(cityName)
					|| cityName.contains(c.name) || String.valueOf(c.id).equals(cityName)) {
				cities.add(c);
			}
		}
		String start = stopName(p.get("start"));
		String end = stopName(p.get("end"));
		List<Object[]> plans = new ArrayList<Object[]>();
		if (start.equals(end)) {
			cities.clear();
		}
		for (City c : cities) {
			for (Line a : c.lines) {
				for (int da = 1; da <= 2; da++) {
					int i = index(a, da, start);
					int j = index(a, da, end);
					if (i >= 0 && j > i) {
						plans.add(new Object[] { a.cum[da - 1][j] - a.cum[da - 1][i],
								new JSONArray().put(ride(a, da, i, j)) });
					}
				}
			}
		}
		if (plans.isEmpty()) {
			for (City c : cities) {
				for (Line a : c.lines) {
					for (int da = 1; da <= 2; da++) {
						int i = index(a, da, start);
						if (i < 0) {
							continue;
						}
						for (Line b : c.lines) {
							if (b == a) {
								continue;
							}
							for (int db = 1; db <= 2; db++) {
								int r = index(b, db, end);
								Object[] shortest = null;
								for (int x = i + 1; r > 0 && x < a.stops[da - 1].length; x++) {
									int q = index(b, db, a.stops[da - 1][x].name);
									if (q >= 0 && q < r) {
										double d = a.cum[da - 1][x] - a.cum[da - 1][i]
												+ b.cum[db - 1][r] - b.cum[db - 1][q];
										if (shortest == null || d < (Double) shortest[0]) {
											shortest = new Object[] { d, new JSONArray()
													.put(ride(a, da, i, x)).put(ride(b, db, q, r)) };
										}
									}
								}
								if (shortest != null) {
									plans.add(shortest);
								}
							}
						}
					}
				}
			}
		}
		Collections.sort(plans, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return Double.compare((Double) a[0], (Double) b[0]);
			}
		});
		JSONArray list = new JSONArray();
		for (Object[] plan : plans) {
			list.put(new JSONObject().put("distance", Math.round((Double) plan[0]))
					.put("lines", plan[1]));
		}
		return ok().put("plans", list);
	}

	private static JSONObject ride(Line l, int dir, int on, int off) throws JSONException {
		Stop a = l.stops[dir - 1][on];
		Stop b = l.stops[dir - 1][off];
		return new JSONObject().put("title", l.name).put("num_via_stops", off - on)
				.put("get_on", new JSONObject().put("name", a.name).put("lat", a.lat).put("lon", a.lon))
				.put("get_off", new JSONObject().put("name", b.name).put("lat", b.lat).put("lon", b.lon));
	}

	/** The city's news (list) or its important notices with is_new for this client (important). */
	private static JSONObject news(String act, Map<String, String> p) throws JSONException {
		City c = city(p);
		if (c == null) {
			return fail("invalid city_id");
		}
		JSONArray news = c.json.getJSONArray("news");
		JSONArray list = new JSONArray();
		for (int i = 0; i < news.length(); i++) {
			JSONObject n = news.getJSONObject(i);
			if (act.equals("list") || n.getInt("important") == 1) {
				list.put(new JSONObject().put("activity_info_id", n.getInt("activity_info_id"))
						.put("title", n.getString("title")).put("date", n.getString("date")));
			}
		}
		JSONObject answer = ok().put("list", list);
		if (act.equals("important")) {
			boolean unread = list.length() > 0 && !sRead.contains(p.get("imei") + "/"
					+ list.getJSONObject(0).getInt("activity_info_id"));
			answer.put("is_new", unread ? 1 : 0);
		}
		return answer;
	}

	private static JSONObject newsItem(Map<String, String> p) throws JSONException {
		String id = p.get("activity_info_id");
		for (City c : sCities) {
			JSONArray news = c.json.getJSONArray("news");
			for (int i = 0; i < news.length(); i++) {
				JSONObject n = news.getJSONObject(i);
				if (String.valueOf(n.getInt("activity_info_id")).equals(id)) {
					sRead.add(p.get("imei") + "/" + id);
					return ok().put("activity_info_id", n.getInt("activity_info_id"))
							.put("title", n.getString("title")).put("date", n.getString("date"))
							.put("content", n.getString("content"));
				}
			}
		}
		return fail("invalid activity_info_id");
	}

	private static JSONObject trafficTip(Map<String, String> p) throws JSONException {
		Line l = line(p);
		if (l == null) {
			return fail("invalid line_id");
		}
		JSONArray tips = l.city.json.getJSONArray("traffic_tips");
		JSONArray list = new JSONArray();
		for (int i = 0; i < tips.length(); i++) {
			if (tips.getJSONObject(i).getInt("line_id") == l.id) {
				list.put(new JSONObject().put("line_id", l.id)
						.put("content", tips.getJSONObject(i).getString("content")));
			}
		}
		return ok().put("list", list);
	}

	/** The city's home ads (cityAd), or the ads shown at a stop or at the city's stops (stationAd). */
	private static JSONObject ads(String act, Map<String, String> p) throws JSONException {
		Stop stop = act.equals("stationAd") ? sStops.get(number(p, "station_id", -1)) : null;
		City c = stop != null ? stop.city : city(p);
		if (c == null) {
			return fail(p.containsKey("station_id") ? "invalid station_id" : "invalid city_id");
		}
		JSONArray ads = c.json.getJSONArray("ads");
		JSONArray list = new JSONArray();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			boolean shown = act.equals("cityAd") ? ad.getString("place").equals("city")
					: ad.getString("place").equals("station") && (!ad.has("station_id")
							|| stop != null && ad.getInt("station_id") == stop.id);
			if (shown) {
				String link = ad.getString("ad_link");
				list.put(new JSONObject().put("ad_image", ad.getString("ad_image"))
						.put("ad_link", link.contains("://") ? link : sBase + link));
			}
		}
		return ok().put("imageDir", sBase + "images").put("list", list);
	}

	private static JSONObject update(Map<String, String> p) throws JSONException {
		JSONObject latest = sData.getJSONObject("version");
		int current = number(p, "ver_number", Integer.MIN_VALUE);
		if (current == Integer.MIN_VALUE) {
			return fail("invalid ver_number");
		}
		return ok().put("is_download", current < latest.getInt("ver_number") ? 1 : 0)
				.put("ver_number", latest.getInt("ver_number"))
				.put("ver_name", latest.getString("ver_name"))
				.put("ver_explain", latest.getString("ver_explain"))
				.put("downloadUrl", sBase + "download/" + latest.getString("file"));
	}

	// ---------------------------------------------------------------- users and feedback

	private static JSONObject register(Map<String, String> p) throws JSONException {
		String name = trim(p.get("username"));
		String password = trim(p.get("password"));
		String email = trim(p.get("email"));
		if (!name.matches("[\\w\\-\\u4e00-\\u9fa5]{1,20}")) {
			return fail("invalid username");
		} else if (password.length() == 0 || password.length() > 15) {
			return fail("invalid password");
		} else if (!password.equals(trim(p.get("confirm_pwd")))) {
			return fail("invalid confirm_pwd");
		} else if (!email.matches("[\\w.+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+")) {
			return fail("invalid email");
		} else if (sUsers.containsKey(name)) {
			return fail("repeat username");
		}
		User u = new User();
		u.id = sUsers.size() + 1;
		u.name = name;
		u.password = password;
		u.email = email;
		sUsers.put(name, u);
		sLoggedIn.add(String.valueOf(u.id));
		return ok().put("user_id", u.id).put("username", u.name);
	}

	private static JSONObject login(Map<String, String> p) throws JSONException {
		User u = sUsers.get(trim(p.get("username")));
		if (u == null || !u.password.equals(trim(p.get("password")))) {
			return fail("invalid username or password");
		}
		sLoggedIn.add(String.valueOf(u.id));
		return ok().put("user_id", u.id).put("username", u.name).put("email", u.email);
	}

	private static JSONObject logout(Map<String, String> p) throws JSONException {
		return sLoggedIn.remove(p.get("user_id")) ? ok() : fail("invalid user_id");
	}

	private static JSONObject changePassword(Map<String, String> p) throws JSONException {
		User u = user(p.get("user_id"));
		String password = trim(p.get("new_pwd"));
		if (u == null || !sLoggedIn.contains(p.get("user_id"))) {
			return fail("invalid user_id");
		} else if (password.length() == 0 || password.length() > 15) {
			return fail("invalid new_pwd");
		} else if (!password.equals(trim(p.get("confirm_pwd")))) {
			return fail("invalid confirm_pwd");
		} else if (!u.password.equals(trim(p.get("old_pwd")))) {
			return fail("invalid old_pwd");
		}
		u.password = password;
		return ok();
	}

	private static JSONObject retrievePassword(Map<String, String> p) throws JSONException {
		User u = sUsers.get(trim(p.get("username")));
		if (u == null) {
			return fail("invalid username");
		} else if (!u.email.equalsIgnoreCase(trim(p.get("email")))) {
			return fail("invalid email");
		}
		return ok().put("email", u.email);
	}

	private static JSONObject feedback(Map<String, String> p) throws JSONException {
		if (trim(p.get("content")).length() == 0) {
			return fail("意见内容不能为空");
		}
		JSONObject kept = new JSONObject();
		for (String key : new String[] { "user_id", "IMEI", "ver", "model", "mac", "lng", "lat",
				"content" }) {
			kept.put(key, p.get(key));
		}
		sFeedback.add(kept);
		return ok().put("feedback_id", sFeedback.size());
	}

	// ---------------------------------------------------------------- timetable

	private static double now() {
		String clock = System.getProperty("net_bus.clock");
		if (!empty(clock)) {
			return seconds(clock);
		}
		LocalTime t = LocalTime.now(ZoneId.of("Asia/Shanghai"));
		return t.toSecondOfDay() + t.getNano() / 1e9;
	}

	private static int seconds(String time) {
		String[] f = time.trim().split(":");
		return Integer.parseInt(f[0]) * 3600 + Integer.parseInt(f[1]) * 60
				+ (f.length > 2 ? Integer.parseInt(f[2]) : 0);
	}

	/**
	 * The buses of the line and direction on the road at the time now: departures from first_time
	 * every interval minutes until last_time, each running at the line's speed. Each element is
	 * {bus JSONObject, metres from the first stop}.
	 */
	private static List<Object[]> trips(Line l, int dir, double now) throws JSONException {
		List<Object[]> trips = new ArrayList<Object[]>();
		Stop[] st = l.stops[dir - 1];
		if (st.length < 2) {
			return trips;
		}
		double total = l.cum[dir - 1][st.length - 1];
		int first = seconds(l.first);
		int last = seconds(l.last);
		for (int k = 0; first + k * l.interval * 60 <= last; k++) {
			double run = now - (first + k * l.interval * 60);
			if (run < 0) {
				break;
			}
			if (run * l.speed <= total) {
				// both directions share the fleet, taking turns
				int n = l.type == 2 ? 2 * k + dir - 1 : k;
				trips.add(new Object[] { l.buses.getJSONObject(n % l.buses.length()),
						run * l.speed });
			}
		}
		return trips;
	}

	/** The point {lat, lon} s metres along the line from its first stop, between two stops. */
	private static double[] position(Line l, int dir, double s) {
		Stop[] st = l.stops[dir - 1];
		double[] cum = l.cum[dir - 1];
		int i = 0;
		while (i < st.length - 2 && cum[i + 1] <= s) {
			i++;
		}
		double f = cum[i + 1] == cum[i] ? 0 : Math.min(1, (s - cum[i]) / (cum[i + 1] - cum[i]));
		return new double[] { round6(st[i].lat + f * (st[i + 1].lat - st[i].lat)),
				round6(st[i].lon + f * (st[i + 1].lon - st[i].lon)) };
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", 1);
	}

	private static JSONObject fail(String why) throws JSONException {
		return new JSONObject().put("result", 0).put("failMsg", why);
	}

	private static JSONObject skewed(JSONObject o) throws JSONException {
		return o.put("baidu_map_lat_skewing", sData.getDouble("baidu_map_lat_skewing"))
				.put("baidu_map_lng_skewing", sData.getDouble("baidu_map_lng_skewing"));
	}

	private static City city(Map<String, String> p) {
		int id = number(p, "city_id", -1);
		for (City c : sCities) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** The city the request names, or every city when it names none that is known. */
	private static List<City> citiesOf(Map<String, String> p) {
		City c = city(p);
		return c == null ? sCities : Collections.singletonList(c);
	}

	private static Line line(Map<String, String> p) {
		return sLines.get(number(p, "line_id", -1));
	}

	private static User user(String id) {
		for (User u : sUsers.values()) {
			if (String.valueOf(u.id).equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** The position of the stop of that name in the line's direction, or -1. */
	private static int index(Line l, int dir, String name) {
		Stop[] st = l.stops[dir - 1];
		for (int i = 0; i < st.length; i++) {
			if (st[i].name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** A stop name as the data has it: a trailing "站" the data doesn't have is cut. */
	private static String stopName(String name) {
		name = trim(name);
		if (name.endsWith("站") && !stopNames().contains(name)) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	private static Set<String> stopNames() {
		Set<String> names = new HashSet<String>();
		for (Stop s : sStops.values()) {
			names.add(s.name);
		}
		return names;
	}

	private static int number(Map<String, String> p, String key, int otherwise) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static double decimal(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(p.get(key).trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static double round6(double d) {
		return Math.round(d * 1e6) / 1e6;
	}

	private static double distance(Stop a, Stop b) {
		return distance(a.lat, a.lon, b.lat, b.lon);
	}

	/** Haversine distance in metres. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	// ---------------------------------------------------------------- files it serves

	/** A small one-colour PNG for each ad image the data names; null for any other name. */
	private static byte[] image(String name) throws Exception {
		boolean known = false;
		for (City c : sCities) {
			JSONArray ads = c.json.getJSONArray("ads");
			for (int i = 0; i < ads.length(); i++) {
				known |= ads.getJSONObject(i).getString("ad_image").equals(name);
			}
		}
		if (!known) {
			return null;
		}
		int w = 64;
		int h = 20;
		int rgb = name.hashCode();
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < h; y++) {
			z.write(0);
			for (int x = 0; x < w; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(header);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		byte[] t = type.getBytes("US-ASCII");
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}

	/** The latest version's update file; null for any other name. */
	private static byte[] download(String name) throws Exception {
		JSONObject latest = sData.getJSONObject("version");
		if (!name.equals(latest.getString("file"))) {
			return null;
		}
		return ("net_bus " + latest.getString("ver_name") + " (" + latest.getInt("ver_number")
				+ ")\n").getBytes("UTF-8");
	}
}
