/*
 * Lets the user pick a station on one line. Each onResume stores the line id and name in the
 * application and requests all stations of the line. On success it saves them with setALLstations
 * and, only the first time, builds the up and down tabs from mApplication.mInfo. Tapping a row
 * requests that direction's line detail, stores it with setLineDetailInfo, then opens
 * BusInfoActivity for the chosen station. mApplication.mInfo is shared state, so it must hold both
 * station maps before initData runs or a row is tapped.
 */
package com.renbenex.net_bus.circuit_query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.LineInfo;
import com.renbenex.net_bus.utils.JSONHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 选择站点界面
 */
public class ChooseStationsActivity extends BaseActivity {
	private TabHost mHost;
	private MyAdapter myAdapter;
	private MyAdapter mDownAdapter;
	private ListView stands_list;
	private ListView mDownStatonLV;
	public Intent intent;
	private String name;
	private String lineId;
	private List<LineInfo.Station_info> station_infos = new ArrayList<LineInfo.Station_info>();
	private String type;

	/**
	 * Returns true for direction "1" or "2". Anything else, including "3" or a missing extra,
	 * counts as down. Each call also overwrites the type field.
	 */
	public boolean isUpStation() {
		type = getIntent().getStringExtra("direction");
		return "2".equals(type) || "1".equals(type);
	}

	private LineInfo lineInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosestand);
		initBottom();
		intent = getIntent();
		mHost = (TabHost) findViewById(android.R.id.tabhost);
		name = getIntent().getStringExtra("name");
		lineId = intent.getStringExtra("lineId");

		stands_list = (ListView) findViewById(R.id.stands_list);
		mDownStatonLV = (ListView) findViewById(R.id.stands_down_list);

		stands_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				getLineInfo(arg2, true);
			}
		});
		mDownStatonLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				getLineInfo(arg2, false);
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the station request is sent again each time.
		// isInit keeps the tabs from being rebuilt.
		mApplication.setLineId(lineId, name);
		findALLStation();
		super.onResume();
	}

	/**
	 * id is the zero-based row and the map keys start at 1, so row 2 reads key 3. The direction
	 * extra is rewritten: "3" becomes "2", any other value becomes "1", and with no extra none is
	 * passed on.
	 */
	public void startBusInfoActivity(int id, boolean isUp, String json) {
		Intent intents = new Intent(mContext, BusInfoActivity.class);
		intents.putExtra("json", json);
		intents.putExtra("name", (isUp ? mApplication.mInfo.upStations
				: mApplication.mInfo.downStations).get(id + 1).getStation_name());
		intents.putExtra("up", isUp);
		intents.putExtra("index", id);
		if (isUp) {
			intents.putExtra("stationId", mApplication.mInfo.upStations.get(
					id + 1).getStation_id());
			intents.putExtra("station", mApplication.mInfo.upStations.get(id
					+ 1));
		} else {
			intents.putExtra("stationId", mApplication.mInfo.downStations.get(
					id + 1).getStation_id());
			intents.putExtra("station", mApplication.mInfo.downStations.get(id
					+ 1));
		}
		// hasExtra is checked first because getStringExtra returns null for a missing key, and
		// equals on that would throw.
		if (intent.hasExtra("direction")) {
			if (intent.getStringExtra("direction").equals("3")) {
				intents.putExtra("direction", "2");
			} else {
				intents.putExtra("direction", "1");
			}
		}
		startActivity(intents);
	}

	/**
	 * Example: "X" becomes "往X方向".
	 */
	public String packageStation(String station) {
		return "往" + station + "方向";
	}

	public View getStationView(String station) {
		View view = RelativeLayout.inflate(mContext, R.layout.station_tab_view,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tab_name);
		tv.setText(packageStation(station));
		return view;
	}

	/**
	 * Shows a loading dialog and requests the current line's detail for one direction. Status 0
	 * with a success JSON stores the detail, then opens the next screen, so the stored detail is
	 * in place before that screen starts. A failure JSON shows its failMsg. A parse error shows
	 * its message when one exists. Status 2 shows a toast. Any other status, or a null body, only
	 * closes the dialog.
	 */
	public void getLineInfo(final int id, final boolean isUP) {
		showLoadDialog(mContext);
		mApplication.getOneLineInfo(mApplication.mInfo.getLines_id(), isUP,
				new AjaxCallBack() {

					@Override
					public void callBack(ResponseEntity response) {
						endDialog();
						switch (response.getStatus()) {
						case 0: // 请求成功
							if (response.getContentAsString() != null) {
								String json = response.getContentAsString();
								try {
									JSONObject res = new JSONObject(json);
									if (JSONHelper.isSuccess(json)) {
										mApplication.setLineDetailInfo(isUP,
												res);
										startBusInfoActivity(id, isUP, json);
									} else {
										String info = res.getString("failMsg");
										showAlertDialog(mContext, info);
									}
								} catch (Exception e) {
									e.printStackTrace();
									if (e.getMessage() != null) {
										showAlertDialog(mContext,
												e.getMessage());
									}
								}
							}
							break;
						case 2: // 请求失败
							showToast(getString(R.string.error));
							break;
						}
					}

					@Override
					public boolean stop() {
						return false;
					}
				});
	}

	/**
	 * TabHost.setup must run before addTab when the host comes from findViewById. Tab titles come
	 * from each map's highest-key station, which means upStations must not be empty here.
	 */
	public void initData() {

		mHost.setup();
		String up = mApplication.mInfo.upStations.lastEntry().getValue()
				.getStation_name();
		if (mApplication.mInfo.downStations.size() != 0) {
			String down = mApplication.mInfo.downStations.lastEntry()
					.getValue().getStation_name();
			mHost.addTab(mHost.newTabSpec(packageStation(up))
					.setContent(R.id.stands_list)
					.setIndicator(getStationView(up)));
			mHost.addTab(mHost.newTabSpec(packageStation(down))
					.setContent(R.id.stands_down_list)
					.setIndicator(getStationView(down)));
		} else {
			mHost.addTab(mHost.newTabSpec(packageStation(up))
					.setContent(R.id.stands_down_list)
					.setIndicator(getStationView(up)));
			mHost.addTab(mHost.newTabSpec(packageStation(up))
					.setContent(R.id.stands_list)
					.setIndicator(getStationView(up)));
			mHost.getTabWidget().setVisibility(View.GONE);
		}
		myAdapter = new MyAdapter(mContext, mApplication.mInfo.upStations);

		stands_list.setAdapter(myAdapter);
		// In the two-direction case the direction extra picks the tab; for a one-direction line
		// the choice is overridden below.
		if (isUpStation()) {
			mHost.setCurrentTab(0);
		} else {
			mHost.setCurrentTab(1);
		}
		if (mApplication.mInfo.downStations.size() != 0) {
			mDownAdapter = new MyAdapter(mContext,
					mApplication.mInfo.downStations);
			mDownStatonLV.setAdapter(mDownAdapter);
		} else {
			mHost.setCurrentTab(1);
		}
	}

	/**
	 * Set after the first successful station response, so initData and its addTab calls run once
	 * per activity instance.
	 */
	private boolean isInit;

	public void findALLStation() {
		showLoadDialog(mContext);
		mApplication.findAllStationOfLine(lineId, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity response) {
				endDialog();
				switch (response.getStatus()) {
				case 0: // 请求成功
					if (response.getContentAsString() != null) {
						String json = response.getContentAsString();
						try {
							JSONObject res = new JSONObject(json);
							if (JSONHelper.isSuccess(json)) {
								mApplication.setALLstations(res);
								// Later responses only call setALLstations. The adapters keep the
								// maps they were built with, and no change notice is sent to them.
								if (!isInit) {
									initData();
									isInit = true;
								}
							} else {
								String info = res.getString("failMsg");
								showAlertDialog(mContext, info);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (e.getMessage() != null) {
								showAlertDialog(mContext, e.getMessage());
							}
						}
					}
					break;
				case 2: // 请求失败
					showToast(getString(R.string.error));
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	// 绑定站点列表
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater flater;
		private TreeMap<Integer, LineInfo.Station_info> station_infos;

		/**
		 * Keeps the given map reference itself; rows read from it on each getView.
		 */
		public MyAdapter(Context context,
				TreeMap<Integer, LineInfo.Station_info> stationsInfos) {

			this.station_infos = stationsInfos;
			flater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count equals map size, and getView expects the keys to run from 1 to that size.
			return station_infos.size();
		}

		/**
		 * Click handlers here use the row position directly, not getItem or getItemId.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = flater.inflate(R.layout.choosestands_list, null);
				holder.stands_name = (TextView) convertView
						.findViewById(R.id.stands_name);
				holder.stands_order = (TextView) convertView
						.findViewById(R.id.stands_order);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 站点按1开始编号
			holder.stands_name.setText(station_infos.get(position + 1)
					.getStation_name());
			// The displayed order number equals the map key read for this row.
			holder.stands_order.setText(position + 1 + "");
			return convertView;
		}
	}

	/**
	 * Caches one row's two TextViews as its view tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView stands_name;
		public TextView stands_order;
	}
}
