/*
 * Process-wide state and the bus server API in one place. Request methods put an act name and its
 * arguments into a map and call post, which adds device fields and a timestamp signature before
 * FastHttp sends it; the set methods parse the answers callers receive and replace the matching
 * fields. Line state lives in mInfo: setLineId or setALLstations1 must create it before the detail
 * parsers, getStations or getCurrentBusInfo use it. The city station list is also written to a
 * file and read back in onCreate, so it is available before the server answers again.
 */
package com.renbenex.net_bus;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.renbenex.net_bus.bean.Bus;
import com.renbenex.net_bus.bean.BusInfo;
import com.renbenex.net_bus.bean.ChangeStand;
import com.renbenex.net_bus.bean.City;
import com.renbenex.net_bus.bean.LineInfo;
import com.renbenex.net_bus.bean.Station;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.OffonlineUtils;
import com.renbenex.net_bus.utils.SPhelper;
import com.renbenex.net_bus.utils.Url;
import com.renbenex.net_bus.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局数据及网络请求. Answers of the bus server are described in the requests below.
 */
public class MainApplication extends Application {

	/** 定位成功广播 */
	public static final String GET_LACATION_BRAODCAST = "com.renbenex.net_bus.GET_LOCATION";
	/** 枢纽站离线文件 */
	private static final String CITY_STATION_FILE = "citystation";

	/**
	 * Static, so registered activities are held until remove finishes them and clears the list.
	 */
	private static List<Activity> mStack = new ArrayList<Activity>();

	public SPhelper mSPhelper;
	public BMapManager mBMapManager;
	public LocationClient mLocationClient;

	// 定位
	public String mLatitude;
	public String mLontitude;
	public String currentCity;

	// 设备信息
	public String imei;
	public String version;
	public String model;
	public String mac;

	public String userId;
	public boolean isInit;

	public List<City> citys;
	public City mCurCity;

	public List<Station> stations;
	private List<ChangeStand> mAllStation;
	public List<String> linesName;
	public ArrayList<Map<String, String>> lines;

	/**
	 * Replaced by setLineId and setALLstations1; the other line methods read or write through it
	 * and need it non-null.
	 */
	public LineInfo mInfo;
	public List<LineInfo> mLineByStations;
	/**
	 * Created once in onCreate and refilled in place by setBus, so a reference kept elsewhere sees
	 * the new buses.
	 */
	public List<Bus> mBus;
	public int waitBus;
	public List<BusInfo> mBusInfo;
	/** 百度地图偏移 */
	public double bMapLat;
	public double bMaplong;

	private ChangeStand mPerStand;
	private ChangeStand mEndStand;
	private ArrayList<ArrayList<Map<String, String>>> mLineList;
	/**
	 * Line name given to the mInfo created by setALLstations1; set it with setLineName first.
	 */
	private String mLineName;

	@Override
	public void onCreate() {
		super.onCreate();
		mSPhelper = new SPhelper(this);
		mBMapManager = new BMapManager(this);
		mBMapManager.init(null, null);
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes come in the map library's bd09ll coordinates, requested every 5000 ms.
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new MyLocationListener());
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		initDevice();
		mBus = new ArrayList<Bus>();
		// 读取上次的枢纽站
		try {
			// Restores the saved station list so lookups work offline; a missing or unreadable
			// file is only logged and leaves the fields null.
			String json = (String) OffonlineUtils.readFileSoap(CITY_STATION_FILE);
			if (json != null) {
				readCityStation(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initDevice() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The device id falls back to ANDROID_ID, then to a constant placeholder; exceptions
			// such as a missing permission are ignored, so imei is never empty after this method.
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(imei)) {
			imei = "000000000000000";
		}
		version = Utils.getVerName(this);
		model = Build.MODEL;
		try {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			mac = wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
		}
		// mac becomes "" when the lookup fails or returns null.
		if (mac == null) {
			mac = "";
		}
	}

	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// Kept as strings, the form findNearStation sends them in; currentCity keeps its old
			// value when a fix has no city.
			mLatitude = location.getLatitude() + "";
			mLontitude = location.getLongitude() + "";
			if (location.getCity() != null) {
				currentCity = location.getCity();
			}
			// Sent after the fields are updated, so a receiver reads the new values.
			sendBroadcast(new Intent(GET_LACATION_BRAODCAST));
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	}

	/**
	 * 终端信息
	 */
	public HashMap<String, String> getHeadMap() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("imei", imei);
		hm.put("ver", version);
		hm.put("model", model);
		hm.put("mac", mac);
		hm.put("os", "android");
		return hm;
	}

	public HashMap<String, String> getHeadNomalMap() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("imei", imei);
		hm.put("ver", version);
		return hm;
	}

	/**
	 * 时间戳及签名, 签名包括map中所有参数
	 */
	public HashMap<String, String> getSigntureHeadMap(Map<String, String> map) {
		// A copy, so the caller's map does not gain the timestamp here.
		HashMap<String, String> all = new HashMap<String, String>(map);
		String timestamp = System.currentTimeMillis() + "";
		all.put("timestamp", timestamp);
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("timestamp", timestamp);
		// The signature covers every parameter plus the timestamp, but only these two entries are
		// returned: for {act=a, imei=i, ver=v} it is computed over act, imei, timestamp and ver.
		hm.put("signature", JSONHelper.getSignature(all));
		return hm;
	}

	private void post(String url, HashMap<String, String> hm, AjaxCallBack callBack) {
		// Order matters: device fields are merged before signing so the signature covers them, and
		// the signature map goes in last; hm itself is changed.
		hm.putAll(getHeadNomalMap());
		hm.putAll(getSigntureHeadMap(hm));
		FastHttp.ajax(url, hm, callBack);
	}

	/**
	 * 当前城市的枢纽站及线路名
	 */
	public void getCityStation(AjaxCallBack callBack) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "cityStation");
		// City id comes from saved preferences, sent as its decimal string.
		hm.put("city_id", mSPhelper.getCityId() + "");
		post(Url.STATION, hm, callBack);
	}

	/**
	 * 附近站点
	 */
	public void findNearStation(int distance, AjaxCallBack callBack) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "nearStation");
		// Null until the first location fix; sent and signed as an empty value.
		hm.put("lat", mLatitude);
		hm.put("lng", mLontitude);
		hm.put("distance", distance + "");
		post(Url.STATION, hm, callBack);
	}

	/**
	 * 按线路名查线路
	 */
	public void findLine(String lineName, AjaxCallBack callBack) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "line_name");
		hm.put("line_name", lineName);
		hm.put("city_id", mSPhelper.getCityId() + "");
		hm.put("station_name", "");
		post(Url.LINE, hm, callBack);
	}

	/**
	 * 线路一个方向的站点 direction 1上行 2下行
	 */
	public void getOneLineInfo(String lineId, boolean isUp, AjaxCallBack callBack) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "lineDetail");
		hm.put("line_id", lineId);
		hm.put("direction", isUp ? "1" : "2");
		post(Url.LINE, hm, callBack);
	}

	/**
	 * 线路上下行所有站点
	 */
	public void findAllStationOfLine(String lineId, AjaxCallBack callBack) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "lineStation");
		hm.put("line_id", lineId);
		post(Url.LINE, hm, callBack);
	}

	/**
	 * mInfo线路及方向的实时公交
	 */
	public void getCurrentBusInfo(String stationId, AjaxCallBack callBack) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "currentBus");
		hm.put("line_id", mInfo.getLines_id());
		// Only driection 2 asks for down; 1 and any other value ask for up.
		hm.put("direction", mInfo.driection == 2 ? "2" : "1");
		hm.put("station_id", stationId);
		post(Url.BUS, hm, callBack);
	}

	/**
	 * 车辆信息, busIds以逗号分隔
	 */
	public void getBusInfo(String busIds, AjaxCallBack callBack) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "busInfo");
		// Several ids travel in one comma-separated value.
		hm.put("bus_id", busIds);
		post(Url.BUS, hm, callBack);
	}

	/**
	 * 经过站点的所有线路
	 */
	public void getStationAllLine(String stationId, AjaxCallBack callBack) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "stationLine");
		hm.put("station_id", stationId);
		post(Url.STATION, hm, callBack);
	}

	/**
	 * 城市列表
	 */
	public void setRegionBus(String json) throws JSONException {
		// mCurCity is set only while still null, to the first city whose id equals the saved id;
		// citys is replaced only after the whole list parses.
		JSONArray ja = new JSONObject(json).getJSONArray("list");
		List<City> list = new ArrayList<City>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			City city = new City();
			city.cityId = o.getString("city_id");
			city.cityName = o.getString("city_name");
			list.add(city);
			if (mCurCity == null
					&& city.cityId.equals(mSPhelper.getCityId() + "")) {
				mCurCity = city;
			}
		}
		citys = list;
	}

	/**
	 * 枢纽站及线路名, 并保存离线
	 */
	public void setCityStation(String json) throws JSONException {
		// Parsed before writing, so an answer that fails to parse throws and never overwrites the
		// saved file.
		readCityStation(json);
		OffonlineUtils.writeFileSoap(CITY_STATION_FILE, json);
	}

	private void readCityStation(String json) throws JSONException {
		JSONObject jb = new JSONObject(json);
		// The longitude offset is read only when the latitude key exists, and then it must be
		// present too.
		if (jb.has("baidu_map_lat_skewing")) {
			bMapLat = jb.getDouble("baidu_map_lat_skewing");
			bMaplong = jb.getDouble("baidu_map_lng_skewing");
		}
		JSONArray ja = jb.getJSONArray("list");
		List<Station> s = new ArrayList<Station>();
		List<ChangeStand> all = new ArrayList<ChangeStand>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			Station station = new Station();
			station.mStationName = o.getString("station_name");
			s.add(station);
			ChangeStand stand = new ChangeStand();
			stand.station_id = o.getString("station_id");
			stand.setStation_name(o.getString("station_name"));
			stand.setLatitude(o.getString("latitude"));
			stand.setLongitude(o.getString("longitude"));
			all.add(stand);
		}
		JSONArray names = jb.getJSONArray("line_names");
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < names.length(); i++) {
			n.add(names.getString(i));
		}
		// Assigned only after both arrays parse, so a JSONException keeps the previous lists;
		// stations and mAllStation share length and order.
		stations = s;
		mAllStation = all;
		linesName = n;
	}

	public List<ChangeStand> getAllStation() {
		return mAllStation;
	}

	/**
	 * 新的线路信息
	 */
	public void setLineId(String id, String name) {
		mInfo = new LineInfo();
		mInfo.setLines_id(id);
		mInfo.lineName = name;
		// Empty maps, so both directions are non-null before any detail arrives; the previous line
		// is discarded.
		mInfo.upStations = new TreeMap<Integer, LineInfo.Station_info>();
		mInfo.downStations = new TreeMap<Integer, LineInfo.Station_info>();
	}

	public void setLineName(String name) {
		mLineName = name;
	}

	/**
	 * 线路一个方向的站点及首末班时间
	 */
	public void setLineDetailInfo(boolean isUp, JSONObject jb) throws JSONException {
		mInfo.setFirst_time(jb.getString("first_time"));
		mInfo.setLast_time(jb.getString("last_time"));
		// optString gives "" when total_distance is missing, whereas both times are required.
		mInfo.setTotal_distance(jb.optString("total_distance"));
		mInfo.json = jb.toString();
		// Also records the direction getCurrentBusInfo asks about; only that direction's map is
		// replaced.
		mInfo.driection = isUp ? 1 : 2;
		if (isUp) {
			mInfo.upStations = getStations(jb.getJSONArray("list"));
		} else {
			mInfo.downStations = getStations(jb.getJSONArray("list"));
		}
	}

	/**
	 * mInfo上下行所有站点
	 */
	public void setALLstations(JSONObject jb) throws JSONException {
		// Times are optional here; driection stays unchanged while both maps are replaced.
		if (jb.has("first_time")) {
			mInfo.setFirst_time(jb.getString("first_time"));
			mInfo.setLast_time(jb.getString("last_time"));
		}
		mInfo.upStations = getStations(jb.getJSONArray("up_list"));
		mInfo.downStations = getStations(jb.getJSONArray("down_list"));
	}

	/**
	 * 换乘线路的站点, 返回是否上行
	 */
	public boolean setALLstations1(JSONObject jb) throws JSONException {
		int direction = jb.getInt("direction");
		// 1 and 3 count as up, anything else as down; direction 3, for example, fills upStations
		// and returns true.
		boolean isUp = direction == 1 || direction == 3;
		// Starts a new mInfo named with mLineName, dropping the previous line.
		setLineId(jb.getString("line_id"), mLineName);
		mInfo.driection = isUp ? 1 : 2;
		if (isUp) {
			mInfo.upStations = getStations(jb.getJSONArray("list"));
		} else {
			mInfo.downStations = getStations(jb.getJSONArray("list"));
		}
		return isUp;
	}

	/**
	 * 按顺序编号1..n, stationsDistance为距起点的距离
	 */
	private TreeMap<Integer, LineInfo.Station_info> getStations(JSONArray ja)
			throws JSONException {
		TreeMap<Integer, LineInfo.Station_info> map = new TreeMap<Integer, LineInfo.Station_info>();
		double distance = 0;
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			// Inner-class instance tied to mInfo, so mInfo must already exist.
			LineInfo.Station_info s = mInfo.new Station_info();
			s.setStation_id(o.getString("station_id"));
			s.setStation_name(o.getString("station_name"));
			s.setLatitude(o.getDouble("latitude"));
			s.setLongitude(o.getDouble("longitude"));
			s.setRadius(o.getDouble("radius"));
			s.setFront_distance(o.getString("front_distance"));
			// Running total of front_distance: values 0, 500, 800 give stationsDistance 0, 500,
			// 1300.
			distance += o.getDouble("front_distance");
			s.stationsDistance = distance;
			s.order = i + 1;
			// Key and order are the 1-based position, so the TreeMap iterates in route order.
			map.put(i + 1, s);
		}
		return map;
	}

	/**
	 * 实时公交
	 */
	public void setBus(JSONObject jb) throws JSONException {
		// Both offsets and wait_bus are required here, and mBus is cleared only after they parse.
		bMapLat = jb.getDouble("baidu_map_lat_skewing");
		bMaplong = jb.getDouble("baidu_map_lng_skewing");
		waitBus = jb.getInt("wait_bus");
		JSONArray ja = jb.getJSONArray("list");
		mBus.clear();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			Bus bus = new Bus();
			bus.bus_id = o.getInt("bus_id");
			bus.bus_distance = o.getDouble("bus_distance");
			bus.latitude = o.getDouble("latitude");
			bus.longitude = o.getDouble("longitude");
			mBus.add(bus);
		}
	}

	/**
	 * 车辆详情
	 */
	public void setBusInfo(JSONObject jb) throws JSONException {
		JSONArray ja = jb.getJSONArray("list");
		List<BusInfo> list = new ArrayList<BusInfo>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			BusInfo info = new BusInfo();
			info.line_name = o.getString("line_name");
			// isNull is also true for a missing key, so license_plate may be null.
			info.license_plate = o.isNull("license_plate") ? null : o
					.getString("license_plate");
			info.direction = o.getInt("direction");
			info.terminal_name = o.getString("terminal_name");
			info.seat_num = o.getInt("seat_num");
			info.people_num = o.getInt("people_num");
			list.add(info);
		}
		mBusInfo = list;
	}

	public ChangeStand getPerStand() {
		return mPerStand;
	}

	public void setPerStand(ChangeStand stand) {
		mPerStand = stand;
	}

	public ChangeStand getEndStabd() {
		return mEndStand;
	}

	public void setEndStabd(ChangeStand stand) {
		mEndStand = stand;
	}

	public ArrayList<ArrayList<Map<String, String>>> getLineList() {
		return mLineList;
	}

	public void setLineList(ArrayList<ArrayList<Map<String, String>>> lineList) {
		mLineList = lineList;
	}

	/**
	 * 后台运行通知, 点击返回应用
	 */
	public static void Notif(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, LoadActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// With the launcher action and category, these flags bring an existing task forward
		// instead of stacking a new LoadActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		ApplicationInfo ai = context.getApplicationInfo();
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(ai.icon)
				.setContentTitle(ai.loadLabel(context.getPackageManager()))
				.setContentText("正在后台运行，点击返回")
				.setContentIntent(pi).setAutoCancel(true).build();
		// Fixed id 1, so a repeat call replaces the shown notification rather than adding another.
		manager.notify(1, notification);
	}

	public static void addStack(Activity activity) {
		mStack.add(activity);
	}

	/**
	 * 关闭addStack登记的页面
	 */
	public static void remove() {
		// Afterwards the list is emptied, so no finished activity stays referenced.
		for (Activity activity : mStack) {
			activity.finish();
		}
		mStack.clear();
	}
}
