/*
 * Shows a locally stored history list of one of three kinds, chosen by the integer "type" intent
 * extra: 0 reads the "change_bus" group, 1 reads "line" and 2 reads "stand". A background thread
 * loads that group into map and builds one row per key. The rows reach station and the adapter on
 * the UI thread through handler. Tapping a row parses that key's stored value as a JSON array,
 * fills shared line data where the kind needs it, and opens a result screen. A long press or the
 * delete icon removes entries from both the stored group and station, then posts a refresh through
 * handler.
 */
package com.renbenex.net_bus.circuit_query;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.ChangeStand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryQueryActivity extends BaseActivity {

	private ListView historyquery_list;

	private TextView historyqueryblack_text;

	private String lines_id;
	private String lines_name;
	private String lines_type;
	private String up_origin_name;
	private String up_terminal_name;
	private String down_origin_name;
	private String down_terminal_name;

	MyAdapter adapter_station;

	/**
	 * Kind of history shown, read once in onCreate; 0, 1 and 2 select the stored group, the result
	 * screen and the row layout, and other values match no case.
	 */
	private int type;
	/**
	 * Names listed in the multi-choice delete dialog, rebuilt from station each time the delete
	 * icon is tapped so that index which lines up with station.
	 */
	String[] stands;
	/**
	 * Stored key/value pairs of the current group, set by the loader thread and read by
	 * onItemClick to get the JSON for a tapped name.
	 */
	Map<String, Object> map;
	HashMap<String, Object> maps;
	/**
	 * Rows backing the list, each holding "Station" (the stored key) and "Time"; changed only on
	 * the UI thread, each time followed by a handler message so the adapter is notified.
	 */
	private ArrayList<HashMap<String, Object>> station;

	AlertDialog.Builder builder;
	/**
	 * Names and rows ticked in the bulk delete dialog; both are cleared before it opens and kept
	 * in step by the multi-choice listener.
	 */
	Set<String> select = new HashSet<String>();
	Set<HashMap<String, Object>> setMap = new HashSet<HashMap<String, Object>>();

	private ImageView buscollect_delete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.historyquery);
		// Defaults to 0 when the extra is absent.
		type = getIntent().getIntExtra("type", 0);
		// One builder is reused for every bulk delete; its positive button is set here once, and
		// its items are replaced each time before show.
		builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With nothing ticked, the dialog just closes.
				if (select.size() > 0) {
					switch (type) {
					case 0:
						mPhelper.removeSharedPreferences("change_bus", select);
						break;
					case 1:
						mPhelper.removeSharedPreferences("line", select);
						break;
					case 2:
						mPhelper.removeSharedPreferences("stand", select);
						break;
					}
					// removeAll matches rows by HashMap equality, so the ticked rows leave station
					// before the refresh message is sent.
					station.removeAll(setMap);
					handler.sendEmptyMessage(0);
				}
				dialog.dismiss();
			}
		});

		buscollect_delete = (ImageView) findViewById(R.id.buscollect_delete);
		buscollect_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 删除
				select.clear();
				setMap.clear();
				stands = new String[station.size()];
				for (int i = 0; i < station.size(); i++) {
					stands[i] = station.get(i).get("Station").toString();
				}
				// Every item starts unticked, matching the freshly cleared select and setMap.
				final boolean[] isCheck = new boolean[stands.length];
				for (int i = 0; i < stands.length; i++) {
					isCheck[i] = false;
				}
				DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
					@Override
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
				builder.setMultiChoiceItems(stands, isCheck, multiChoiceListener);
				builder.show();
			}
		});

		station = new ArrayList<HashMap<String, Object>>();
		historyquery_list = (ListView) findViewById(R.id.historyquery_list);
		adapter_station = new MyAdapter(this);
		historyquery_list.setAdapter(adapter_station);
		historyquery_list.setOnItemClickListener(onItemSelectedListener);
		historyquery_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// The position is captured now; showDeleteDialog removes the row by this
						// index once confirmed.
						String stationName = station.get(arg2).get("Station")
								.toString();
						showDeleteDialog(stationName, arg2);
						return true;
					}
				});
		thread.start();
	}

	/**
	 * Asks to confirm removal of one row. On confirm, the name is removed from the group that
	 * matches type, the row at index id is removed from station, and a refresh is posted. Cancel
	 * does nothing.
	 */
	private void showDeleteDialog(final String name, final int id) {
		new AlertDialog.Builder(this)
				.setMessage("是否确认删除" + name + "此记录?")
				.setTitle("提示")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (type) {
								case 0:
									mPhelper.removeSharedPreferences(
											"change_bus", name);
									break;
								case 1:
									mPhelper.removeSharedPreferences("line",
											name);
									break;
								case 2:
									mPhelper.removeSharedPreferences("stand",
											name);
									break;
								}
								station.remove(id);
								handler.sendEmptyMessage(0);
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 站点公交
	 */
	private void getBusData(JSONArray arrayJson) throws JSONException {
		// Reads station_name, longitude and latitude from each object into a ChangeStand;
		// getString throws JSONException if a key is missing, and onItemClick catches it before
		// startActivity runs.
		for (int i = 0; i < arrayJson.length(); i++) {
			ChangeStand changeStand = new ChangeStand();
			JSONObject json1 = arrayJson.getJSONObject(i);
			String station_name = json1.getString("station_name");
			String longitude = json1.getString("longitude");
			String latitude = json1.getString("latitude");
			changeStand.setStation_name(station_name);
			changeStand.setLatitude(latitude);
			changeStand.setLongitude(longitude);
		}
	}

	/**
	 * Created with the activity on the UI thread, so every message sent to it, from the loader
	 * thread or from the dialogs, makes the adapter redraw from station there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("取到的数据：" + station);
			adapter_station.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener onItemSelectedListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			try {
				Intent intent = new Intent(HistoryQueryActivity.this,
						ChangeQueryActivity.class);
				intent.putExtra("name", (String) station.get(arg2).get("Station")); // 传递名字
				// The stored value for the tapped name is parsed as a JSON array; if parsing or a
				// later getString fails, the exception is printed and no screen opens.
				JSONArray arrayJson = new JSONArray(map.get(
						station.get(arg2).get("Station").toString()).toString());
				switch (type) {
				case 0:
					// For type 0 the intent built above, with its name extra, is redirected to
					// ChangeResultActivity.
					getBusData(arrayJson);
					startActivity(intent.setClass(HistoryQueryActivity.this,
							ChangeResultActivity.class));
					break;
				case 1:
					// Lines must be in mApplication.lines before LineQueryResultActivity starts.
					getLineData(arrayJson);
					Intent intent2 = new Intent(HistoryQueryActivity.this,
							LineQueryResultActivity.class);
					intent2.putExtra("name",
							(String) station.get(arg2).get("Station")); // 传递名字
					startActivity(intent2);
					break;
				case 2:
					getStation(arrayJson);
					Intent intent3 = new Intent(HistoryQueryActivity.this,
							LineQueryResultActivity.class);
					intent3.putExtra("name",
							(String) station.get(arg2).get("Station")); // 传递名字
					// Tells the line result screen that it was opened from a stop record.
					intent3.putExtra("fromStation", true);
					startActivity(intent3);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Turns each line object into one or two maps: line_type "2" gives two maps typed "2" and "3",
	 * and any other type gives one map typed "1". For example, three objects of which one has type
	 * "2" yield four maps. The list replaces mApplication.lines, and the last object's values stay
	 * in the lines_ and direction fields.
	 */
	private void getLineData(JSONArray arrayJson) throws JSONException {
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
	 * Builds the same list as getLineData, but keeps id, name and type in locals, so only the four
	 * direction names are written to fields.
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
	 * Started at the end of onCreate, after station and the adapter exist. getDate has its rows
	 * appended to station on the UI thread, and the handler then refreshes the adapter.
	 */
	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			// 取出本地缓存数据并展示
			switch (type) {
			case 0:
				map = mPhelper.getAllByBasesName("change_bus");
				getDate();
				break;
			case 1:
				map = mPhelper.getAllByBasesName("line");
				getDate();
				break;
			case 2:
				map = mPhelper.getAllByBasesName("stand");
				getDate();
				break;
			}
			// Sent even when type matches no case, so the list still refreshes, empty.
			handler.sendEmptyMessage(0);
		}
	});

	private void getDate() {
		// The rows are handed to station on the UI thread, ahead of the refresh the thread sends.
		final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		int i = 1;
		// One row per stored key, in the map's iteration order.
		for (String key : map.keySet()) {
			maps = new HashMap<String, Object>();
			maps.put("Station", key.toString());
			// Time is the part after the first "___" in the stored value, so a value "A___B" gives
			// "B"; each stored value must contain that separator for index 1 to exist.
			maps.put("Time", map.get(key).toString().split("___")[1]);
			rows.add(maps);
			i += 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				station.addAll(rows);
			}
		});
	}

	/**
	 * Draws station rows; getCount reads station.size() directly, so every change to station must
	 * be followed by notifyDataSetChanged through handler.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater flater;

		public MyAdapter(Context context) {
			flater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			System.out.println(station.size());
			return station.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			// New views get a ViewHolder in their tag and recycled views reuse it; since type is
			// fixed for the activity, a recycled view always has the same layout.
			if (arg1 == null) {
				holder = new ViewHolder();
				if (type == 1) {
					arg1 = flater.inflate(R.layout.history_list_line, null);

				} else {
					arg1 = flater.inflate(R.layout.history_list, null);
				}
				holder.history_text = (TextView) arg1
						.findViewById(R.id.history_text);
				holder.history_time = (TextView) arg1
						.findViewById(R.id.history_time);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			String string = "";
			// Types 0 and 2 prefix the 1-based position, so position 0 shows "1 : " before the
			// name; type 1 shows the name alone.
			if (type == 0) {
				string = (arg0 + 1) + " : ";
			} else if (type == 1) {
				string = "";
			} else {
				string = (arg0 + 1) + " : ";
			}
			holder.history_text.setText(string
					+ (String) station.get(arg0).get("Station"));
			// Shows the first 19 characters of Time, so each stored Time must be at least 19
			// characters long or substring throws.
			holder.history_time.setText(station.get(arg0).get("Time").toString()
					.substring(0, 19));
			return arg1;
		}
	}

	/**
	 * Caches the text views of one row view, so a recycled view skips findViewById.
	 */
	public final class ViewHolder {
		public TextView history_text;
		public TextView history_time;
		public ImageView more_img;
	}
}
