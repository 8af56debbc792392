/*
 * A station search screen: it takes a typed or map-picked station name and asks the server which
 * bus lines serve it. A background thread posts the reply to handler. A successful reply is saved
 * as history under the "stand" preference group and converted into mApplication.lines before the
 * line result screen opens. The history list is rebuilt from those preferences on every resume,
 * newest first, and tapping a row reuses the stored line list without a network call. The screen
 * also runs an ad carousel: cached ad JSON is shown first, then replaced by a fresh copy, and it
 * advances every four seconds while the screen is resumed.
 */
package com.renbenex.net_bus.site_query;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainActivity;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.adapter.AutoCompleteAdapter;
import com.renbenex.net_bus.adapter.AutoCompleteAdapter.ChangeHeight;
import com.renbenex.net_bus.adapter.HistoryAdapter;
import com.renbenex.net_bus.adapter.ImagePagerAdapter;
import com.renbenex.net_bus.bean.Station;
import com.renbenex.net_bus.circuit_query.ChangeQueryActivity;
import com.renbenex.net_bus.circuit_query.HistoryQueryActivity;
import com.renbenex.net_bus.circuit_query.LineQueryResultActivity;
import com.renbenex.net_bus.thread.OpinionThread;
import com.renbenex.net_bus.thread.Share2Thread;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.OffonlineUtils;
import com.renbenex.net_bus.utils.ThreeMap;
import com.renbenex.net_bus.utils.TimeHandler;
import com.renbenex.net_bus.utils.Url;
import com.renbenex.net_bus.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the item click listener of the history ListView; setData registers it each time the
 * adapter is rebuilt.
 */
public class StationQueriesActivity extends BaseActivity implements
		OnItemClickListener {
	private Button line_query;
	private Button station_history;
	private TextView stationblack_text;
	private boolean isStats = false;
	private String lines_id;
	private String lines_name;
	private String lines_type;
	private String up_origin_name;
	private String up_terminal_name;
	private String down_origin_name;
	private String down_terminal_name;

	private ListView mhistoryLV;

	private ImageView linemapchoose_view;
	private AutoCompleteTextView station_edit;

	/**
	 * Station names from mApplication.stations, de-duplicated by initAutoText and used as the
	 * autocomplete source.
	 */
	private List<String> numberList;

	/**
	 * Raw history read from the "stand" group: station name mapped to a stored value whose time
	 * part follows the "___" separator.
	 */
	Map<String, Object> map;

	/**
	 * Rows shown in the history list, newest first; each row holds a "Station" name and a "Time"
	 * string, and row positions match list positions.
	 */
	private ArrayList<HashMap<String, Object>> station;
	HashMap<String, Object> maps;
	/**
	 * Orders history rows by query time in milliseconds; two entries with the same millisecond
	 * share one key, so only the last one put is kept.
	 */
	private TreeMap<Long, HashMap<String, Object>> treeMap;
	String[] stands;
	/**
	 * Station names ticked in the delete dialog, used as the preference keys to remove.
	 */
	Set<String> select = new HashSet<String>();
	/**
	 * Row maps ticked in the delete dialog, removed from station on confirm so the list matches
	 * the preferences without a reload.
	 */
	Set<HashMap<String, Object>> setMap = new HashSet<HashMap<String, Object>>();
	/**
	 * One builder is reused for every delete dialog: its positive button is set once in
	 * initHistory and its items are replaced on each delete click.
	 */
	AlertDialog.Builder builder;

	private HistoryAdapter mHistoryAdapter;
	// 自动轮播消息及间隔时间
	private static final int AUTO_SCROLL = 0x02;
	private static final int AUTO_TIME = 4000;
	private RelativeLayout mADrl;
	private ViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private PageIndicator mIndicator;
	private List<String> mADurl;
	private List<String> mADLinkurl;
	private ImageLoader mLoader;
	private ImageView adCloseIV;
	/**
	 * Ad JSON read from the offline cache; a network reply that is identical to it is not parsed
	 * or written again.
	 */
	private String mOffonlineAdurl;

	/**
	 * Stays null until the first setPager call, so onResume and onPause skip the carousel until
	 * ads have loaded.
	 */
	private Handler mHandler1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station);
		initBottom();
		initHistory();
		numberList = new ArrayList<String>();
		station_edit = (AutoCompleteTextView) findViewById(R.id.station_edit);
		// Suggestions are only set up when the application already holds a station list; otherwise
		// the field works without autocomplete.
		if (mApplication.stations != null) {
			for (Station station : mApplication.stations) {
				numberList.add(station.mStationName);
			}
			initAutoText();
		}
		linemapchoose_view = (ImageView) super
				.findViewById(R.id.linemapchoose_view);
		linemapchoose_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isNetworkConnected(StationQueriesActivity.this)) {
					Intent mapIntent = new Intent(StationQueriesActivity.this,
							MapChooseStandActivity.class);
					// Request code 1; onActivityResult does not check the code and copies any
					// returned "name" extra into the search field.
					startActivityForResult(mapIntent, 1);
				} else {
					Toast.makeText(mContext, "请检查您的网络稍后再试", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		station_history = (Button) super.findViewById(R.id.station_history);
		station_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationQueriesActivity.this,
						HistoryQueryActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		line_query = (Button) super.findViewById(R.id.line_query);
		line_query.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The name is trimmed before the empty check and before the query, so input made
				// only of spaces counts as empty.
				if (TextUtils.isEmpty(station_edit.getText().toString().trim())) {
					Toast.makeText(StationQueriesActivity.this, "请输入查询站点名称!",
							Toast.LENGTH_LONG).show();
				} else {
					if (Utils.isNetworkConnected(StationQueriesActivity.this)) {
						changeStr(station_edit.getText().toString().trim());
					} else {
						StationQueriesActivity.this
								.showToast(getString(R.string.error));
					}
				}
			}
		});
		// 加载广告
		loadAD();
	}

	protected void loadCityBusInfo() {
	}

	private void changeStr(String str) {
		searchLine(str);
	}

	// 初始化历史组件
	private void initHistory() {
		this.mhistoryLV = (ListView) findViewById(R.id.history);
		// The confirm action removes the ticked names from the "stand" preferences, drops the
		// matching rows from station and refreshes the adapter, so the list updates without
		// calling setData.
		builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mPhelper.removeSharedPreferences("stand", select);
				station.removeAll(setMap);
				mHistoryAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ticks from an earlier dialog are cleared first, because every new dialog starts
				// with nothing checked.
				select.clear();
				setMap.clear();
				// The item labels are built from the rows in their current newest-first order, so
				// dialog index "which" lines up with station.get(which). An empty history shows a
				// toast and opens no dialog.
				stands = new String[station.size()];
				if (stands.length != 0) {
					for (int i = 0; i < station.size(); i++) {
						stands[i] = station.get(i).get("Station").toString();
					}
					boolean[] isCheck = new boolean[stands.length];
					for (int i = 0; i < stands.length; i++) {
						isCheck[i] = false;
					}
					DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							if (isChecked) {
								select.add(stands[which]);
								setMap.add(station.get(which));
							} else {
								select.remove(stands[which]);
								setMap.remove(station.get(which));
							}
						}
					};
					builder.setMultiChoiceItems(stands, isCheck,
							multiChoiceListener);
					builder.show();
				} else {
					showToast("暂无记录");
				}
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drops any pending tick before scheduling a new one, so coming back to the screen leaves
		// exactly one scroll message queued.
		if (mHandler1 != null) {
			mHandler1.removeCallbacksAndMessages(null);
			mHandler1.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
		}
		// History is rebuilt on every resume, so a query saved on this screen appears at the top
		// after coming back from the result screen.
		setData();
	}

	@Override
	protected void onPause() {
		if (mHandler1 != null) {
			// Only the scroll message is removed, so the pager stops advancing while the screen is
			// hidden.
			mHandler1.removeMessages(AUTO_SCROLL);
		}
		super.onPause();
	}

	private void getDate() {
		int i = 1;
		for (String key : map.keySet()) {
			maps = new HashMap<String, Object>();
			maps.put("Station", key);
			// Only the part after "___" is used here. For example, a value of "[...]___T" yields
			// "T" as the display time, and T is also parsed into milliseconds to order the row.
			maps.put("Time", map.get(key).toString().split("___")[1]);
			long time = TimeHandler.getInstance(
					map.get(key).toString().split("___")[1]).getTimeInMillis();
			treeMap.put(time, maps);
			i++;
		}
	}

	private void setData() {
		map = mPhelper.getAllByBasesName("stand");
		// A new map and a new list are made on each call, so deleted or re-saved entries never
		// linger from an earlier pass.
		treeMap = new TreeMap<Long, HashMap<String, Object>>();
		station = new ArrayList<HashMap<String, Object>>();
		getDate();
		station.clear();
		// Walking the keys in descending order puts the latest query first. For example, entries
		// at 10:05 and 10:00 are listed in that order.
		Set<Long> set = treeMap.descendingKeySet();
		Iterator<Long> iter = set.iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			station.add(treeMap.get(key));
		}
		// A new adapter is set each time; the empty view shows whenever station has no rows.
		this.mHistoryAdapter = new HistoryAdapter(mContext, 2, station);
		this.mhistoryLV.setEmptyView(findViewById(R.id.empty));
		this.mhistoryLV.setAdapter(mHistoryAdapter);
		this.mhistoryLV.setOnItemClickListener(this);
	}

	protected void searchLine(String str) {
		showLoadDialog(this);
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "station_name");
		hm.put("city_id", mApplication.mSPhelper.getCityId() + "");
		hm.put("station_name", str);
		// The normal header map is merged before the signature is computed, so the signature
		// covers act, city_id, station_name and those headers. The signature entries must be added
		// last.
		hm.putAll(mApplication.getHeadNomalMap());
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		Share2Thread sharThread = new Share2Thread(Url.LINE, hm, handler);
		sharThread.start();
	}

	/**
	 * Receives replies from both the ad request and the line query. The loading dialog is ended
	 * for every message, whichever request it belongs to.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StationQueriesActivity.this.endDialog();
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					String json = (String) msg.obj;
					// Case 1 handles ad data. A success reply is written to the same cache file
					// that userOffonlineData reads, then shown. A reply equal to the cached copy
					// is skipped, because the cached pager is already on screen.
					if (!json.equals(mOffonlineAdurl)) {
						try {
							if (JSONHelper.isSuccess(json)) {
								OffonlineUtils.writeFileSoap(packageUrl("adoff"),
										json);
								setPager(json);
							} else {
								StationQueriesActivity.this
										.showToast(getString(R.string.error));
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (e.getMessage() != null) {
								showAlertDialog(mContext, e.getMessage());
							}
						}
					}
				}
				break;

			case 2:
				if (msg.obj != null) {
					String json = (String) msg.obj;
					try {
						JSONObject res = new JSONObject(json);
						// Case 2 handles the line query. A success reply with a non-empty "list"
						// is saved to history and opens the result screen. An empty list shows a
						// no-match toast, a failed reply shows its "failMsg", and any parse error
						// also falls back to the no-match toast.
						if (JSONHelper.isSuccess(json)) {
							JSONArray jsona = res.getJSONArray("list");
							if (res != null && jsona.length() > 0) {
								saveHistory(res);
								toLineResultActivity(jsona);
							} else {
								showToast("暂无匹配线路结果");
							}
						} else {
							String info = res.getString("failMsg");
							showAlertDialog(mContext, info);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("暂无匹配线路结果");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 保存站点查询历史记录，键为站点名，值的结构：线路查询结果JSon___查询时间
	 **/
	protected void saveHistory(JSONObject res) throws JSONException {
		// The key is the trimmed text of the search field when the reply arrives, and the value is
		// the raw "list" array text plus the current timestamp. setData and onItemClick later read
		// this same group back.
		ThreeMap threeMap = new ThreeMap();
		threeMap.setString(
				station_edit.getText().toString().trim(),
				res.getString("list") + "___"
						+ TimeHandler.getInstance().getTimestampStr());
		mPhelper.WriteSharedPreferences("stand", threeMap);
	}

	/**
	 * Converts the server's line array into the map list that LineQueryResultActivity reads from
	 * mApplication.lines; the intent itself carries only the station name and the fromStation
	 * flag.
	 */
	protected void toLineResultActivity(JSONArray arrayJson)
			throws JSONException {
		ArrayList<Map<String, String>> linesArrayList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < arrayJson.length(); i++) {
			JSONObject json1 = arrayJson.getJSONObject(i);
			lines_id = json1.getString("line_id");
			lines_name = json1.getString("line_name");
			lines_type = json1.getString("line_type");
			up_origin_name = json1.getString("up_origin_name");
			up_terminal_name = json1.getString("up_terminal_name");
			down_origin_name = json1.getString("down_origin_name");
			down_terminal_name = json1.getString("down_terminal_name");
			// A line of type "2" becomes two entries, typed "2" and "3", and every other type
			// becomes a single "1" entry. For example, lines A (type 2) and B (type 1) give three
			// entries: A/2, A/3 and B/1.
			if (lines_type.equals("2")) {
				Map<String, String> linesMap = new HashMap<String, String>();
				linesMap.put("lines_id", lines_id);
				linesMap.put("lines_name", lines_name);
				linesMap.put("lines_type", "2");
				linesMap.put("up_origin_name", up_origin_name);
				linesMap.put("up_terminal_name", up_terminal_name);
				linesMap.put("down_origin_name", down_origin_name);
				linesMap.put("down_terminal_name", down_terminal_name);
				linesArrayList.add(linesMap);

				Map<String, String> linesMap2 = new HashMap<String, String>();
				linesMap2.put("lines_id", lines_id);
				linesMap2.put("lines_name", lines_name);
				linesMap2.put("lines_type", "3");
				linesMap2.put("up_origin_name", up_origin_name);
				linesMap2.put("up_terminal_name", up_terminal_name);
				linesMap2.put("down_origin_name", down_origin_name);
				linesMap2.put("down_terminal_name", down_terminal_name);
				linesArrayList.add(linesMap2);
			} else {
				Map<String, String> linesMap = new HashMap<String, String>();
				linesMap.put("lines_id", lines_id);
				linesMap.put("lines_name", lines_name);
				linesMap.put("lines_type", "1");
				linesMap.put("up_origin_name", up_origin_name);
				linesMap.put("up_terminal_name", up_terminal_name);
				linesMap.put("down_origin_name", down_origin_name);
				linesMap.put("down_terminal_name", down_terminal_name);
				linesArrayList.add(linesMap);
			}
			// Set inside the loop, but since the same list object grows each pass, it holds every
			// converted line once the loop ends.
			mApplication.lines = linesArrayList;
		}
		Intent intent = new Intent(this, LineQueryResultActivity.class);
		intent.putExtra("fromStation", true);
		intent.putExtra("name", station_edit.getText().toString().trim());
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning without data, for example after pressing back, leaves the search field
		// unchanged.
		if (data != null) {
			station_edit.setText(data.getStringExtra("name"));
		}
	}

	private void initAutoText() {
		// Names are trimmed and passed through a set, so names that differ only in surrounding
		// spaces collapse to one suggestion; the list order after this is the set's iteration
		// order.
		Set<String> namesSet = new HashSet<String>();
		for (String str : numberList) {
			namesSet.add(str.trim());
		}
		numberList.clear();
		numberList.addAll(namesSet);
		AutoCompleteAdapter<String> adapter = new AutoCompleteAdapter<String>(
				this, R.layout.simple_dropdown_item_1line, numberList);
		// 输入的字符个数
		station_edit.setThreshold(1);
		station_edit.setGravity(Gravity.CENTER_VERTICAL);
		// 多少高度
		station_edit.getDropDownHeight();
		// 点击某一条后，打印选中的内容
		station_edit.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out
						.println("选中的条目：" + station_edit.getText());
			}
		});
		station_edit.setAdapter(adapter);
		adapter.setChangeHeight(new ChangeHeight() {
			@Override
			public void changeHeight(Set<String> apkNameSet) {
			}
		});
	}

	/**
	 * Opens the result screen from stored history instead of querying again. The row's name is
	 * looked up in map, its saved value is parsed as the line array, and that array refills
	 * mApplication.lines through getStation.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, ChangeQueryActivity.class);
		intent.putExtra("name", (String) station.get(position).get("Station"));
		try {
			// If parsing fails, the exception is only logged and the result screen still opens
			// with whatever mApplication.lines already held.
			JSONArray arrayJson = new JSONArray(map.get(
					station.get(position).get("Station").toString()).toString());
			getStation(arrayJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent2 = new Intent(mContext, LineQueryResultActivity.class);
		intent2.putExtra("name", (String) station.get(position).get("Station"));
		intent2.putExtra("fromStation", true);
		startActivity(intent2);
	}

	/**
	 * Applies the same type expansion as toLineResultActivity, so a line of type "2" again yields
	 * entries typed "2" and "3", and any other type yields "1"; the list is assigned once, after
	 * the loop.
	 */
	private void getStation(JSONArray arrayJson) throws JSONException {
		ArrayList<Map<String, String>> linesArrayList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < arrayJson.length(); i++) {
			JSONObject json1 = arrayJson.getJSONObject(i);
			String lines_id = json1.getString("line_id");
			String lines_name = json1.getString("line_name");
			String lines_type = json1.getString("line_type");
			up_origin_name = json1.getString("up_origin_name");
			up_terminal_name = json1.getString("up_terminal_name");
			down_origin_name = json1.getString("down_origin_name");
			down_terminal_name = json1.getString("down_terminal_name");
			if (lines_type.equals("2")) {
				Map<String, String> linesMap = new HashMap<String, String>();
				linesMap.put("lines_id", lines_id);
				linesMap.put("lines_name", lines_name);
				linesMap.put("lines_type", "2");
				linesMap.put("up_origin_name", up_origin_name);
				linesMap.put("up_terminal_name", up_terminal_name);
				linesMap.put("down_origin_name", down_origin_name);
				linesMap.put("down_terminal_name", down_terminal_name);
				linesArrayList.add(linesMap);

				Map<String, String> linesMap2 = new HashMap<String, String>();
				linesMap2.put("lines_id", lines_id);
				linesMap2.put("lines_name", lines_name);
				linesMap2.put("lines_type", "3");
				linesMap2.put("up_origin_name", up_origin_name);
				linesMap2.put("up_terminal_name", up_terminal_name);
				linesMap2.put("down_origin_name", down_origin_name);
				linesMap2.put("down_terminal_name", down_terminal_name);
				linesArrayList.add(linesMap2);
			} else {
				Map<String, String> linesMap = new HashMap<String, String>();
				linesMap.put("lines_id", lines_id);
				linesMap.put("lines_name", lines_name);
				linesMap.put("lines_type", "1");
				linesMap.put("up_origin_name", up_origin_name);
				linesMap.put("up_terminal_name", up_terminal_name);
				linesMap.put("down_origin_name", down_origin_name);
				linesMap.put("down_terminal_name", down_terminal_name);
				linesArrayList.add(linesMap);
			}
		}
		mApplication.lines = linesArrayList;
	}

	/**
	 * 读取离线缓存的广告数据
	 */
	private void userOffonlineData() {
		try {
			mOffonlineAdurl = (String) OffonlineUtils
					.readFileSoap(packageUrl("adoff"));
			// A missing cache file leaves the carousel empty until the network reply arrives; read
			// errors are only logged.
			if (null != mOffonlineAdurl) {
				setPager(mOffonlineAdurl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects "imageDir" and a "list" of objects with "ad_image" and "ad_link". Image URLs are
	 * built as imageDir + "/" + ad_image, so "dir" and "a.png" give "dir/a.png". The two lists
	 * stay parallel by index.
	 */
	protected void setPager(String json) throws JSONException {
		JSONObject res = new JSONObject(json);
		String url = res.getString("imageDir");
		JSONArray images = res.getJSONArray("list");
		mADurl = new ArrayList<String>();
		mADLinkurl = new ArrayList<String>();
		for (int i = 0; i < images.length(); i++) {
			String temp = images.getJSONObject(i).getString("ad_image");
			String link = images.getJSONObject(i).getString("ad_link");
			mADurl.add(url + "/" + temp);
			mADLinkurl.add(link);
		}
		initPager();
		autoScroll();
	}

	public void autoScroll() {
		// A new handler is created on every setPager call, and the field then points at the newest
		// one.
		this.mHandler1 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case AUTO_SCROLL:
					int i = mPager.getCurrentItem();
					// Wraps from the last page back to the first. With three ads, page 2 goes to
					// page 0, and page 0 goes to page 1.
					if (i == mAdapter.getCount() - 1) {
						mPager.setCurrentItem(0);
					} else {
						i++;
						mPager.setCurrentItem(i);
					}
					// Clearing the queue before rescheduling keeps a single pending tick, so the
					// interval stays at AUTO_TIME and does not shorten.
					mHandler1.removeCallbacksAndMessages(null);
					mHandler1.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
					break;

				default:
					break;
				}
			}
		};
		// The first tick is scheduled here, and each handled tick schedules the next one.
		mHandler1.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
	}

	private void initPager() {
		mADrl = (RelativeLayout) findViewById(R.id.adrl);
		adCloseIV = (ImageView) findViewById(R.id.closeiv);
		adCloseIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mADrl.setVisibility(View.GONE);
			}
		});
		mLoader = ImageLoader.getInstance();
		// With no ads, the close button is hidden, since there is nothing to dismiss.
		if (mADurl.size() == 0) {
			adCloseIV.setVisibility(View.INVISIBLE);
		}
		mAdapter = new ImagePagerAdapter(StationQueriesActivity.this, mADurl,mADLinkurl, mLoader);
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mPager.setAdapter(mAdapter);
		if (mPager != null) {
			mIndicator.setViewPager(mPager);
		}
		// The page indicator is hidden when there is exactly one ad.
		if (mPager != null && mAdapter.getCount() == 1) {
			// The indicator is hidden rather than removed, so the layout keeps its space.
			findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
		}

	}

	// 离线文件命名规则
	public String packageUrl(String url) {
		// Writes in handler and reads in userOffonlineData both pass "adoff" through here, so they
		// resolve to the same cache file.
		return MainActivity.MD5(url);
	}

	/**
	 * 加载广告海报
	 */
	private void loadAD() {
		// Cached ads are shown first, so the carousel has content before the network reply
		// arrives. The reply then goes to handler case 1, which skips it when it matches the
		// cache.
		userOffonlineData();
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "stationAd");
		hm.put("city_id", mPhelper.getCityId() + "");
		hm.putAll(mApplication.getHeadNomalMap());
		// As in searchLine, the signature entries are merged last so that they cover every earlier
		// parameter.
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		OpinionThread sharThread = new OpinionThread(Url.AD, hm, handler);
		sharThread.start();
	}
}
