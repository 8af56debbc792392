/*
 * Shows the lines held in mApplication.lines, one row per line, with its name, a direction label
 * and its origin-->terminal stations. A tap acts in one of two ways, chosen by the "fromStation"
 * extra. When the extra is false, it opens ChooseStationsActivity with the line's name, id and raw
 * type. When it is true, getLineInfo fetches the line detail for the tapped direction, getid finds
 * the named station's position in that direction, and startBusInfoActivity opens BusInfoActivity
 * there. The isUP field and mApplication.mInfo are the state shared between these steps.
 */
package com.renbenex.net_bus.circuit_query;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.LineInfo;
import com.renbenex.net_bus.utils.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class LineQueryResultActivity extends BaseActivity
{

	private TextView changequeryblack_text;
	public ArrayList<HashMap<String, Object>> list;
	public ArrayList<Map<String, String>> lines;
	public Bundle bundle;
	private TextView choosestands_text;
	private Intent intent;
	private ListView stands_list;
	private String stands_name;
	private ArrayList<String> arrayList;
	/**
	 * Defaults to true; each tap in fromStation mode overwrites it, and getid reads this field
	 * rather than getLineInfo's parameter.
	 */
	private boolean isUP = true;
	private boolean isFromStation;
	private String stationName;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.changequery);
		initBottom();
		intent = getIntent();
		stands_list = (ListView) findViewById(R.id.change_tv);

		// A missing extra means false, so rows open ChooseStationsActivity.
		isFromStation = getIntent().getBooleanExtra("fromStation", false);
		stationName = getIntent().getStringExtra("name");
		// Replaced with "" so the header text never shows "null".
		if (stationName == null)
		{
			stationName = "";
		}

		// Copied item by item, so each position in lines matches the row built from it in list.
		lines = new ArrayList<Map<String, String>>();
		for (Map<String, String> line : mApplication.lines)
		{
			lines.add(line);
		}
		if (lines != null)
		{
			list = new ArrayList<HashMap<String, Object>>();

			if (lines != null)
			{
				for (Map<String, String> line : lines)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();

					// Types "1" and "2" are labelled up and use the up_ origin and terminal names,
					// and "3" is labelled down; any other type adds an empty map, which shows as a
					// blank row. Every line map must hold a non-null "lines_type".
					if (line.get("lines_type").equals("1"))
					{

						map.put("lines_name", line.get("lines_name") + "(上行)");
						map.put("lines_type", line.get("up_origin_name") + "-->"
								+ line.get("up_terminal_name"));
					}
					else if (line.get("lines_type").equals("2"))
					{
						map.put("lines_name", line.get("lines_name") + "(上行)");
						map.put("lines_type", line.get("up_origin_name") + "-->"
								+ line.get("up_terminal_name"));
					}
					else if (line.get("lines_type").equals("3"))
					{
						map.put("lines_name", line.get("lines_name") + "(下行)");
						map.put("lines_type", line.get("down_origin_name")
								+ "-->" + line.get("down_terminal_name"));
					}
					list.add(map);
				}
				// Keys map to views in order: "lines_name" to tv_id and "lines_type" to tv_xlm.
				SimpleAdapter listItemAdater = new SimpleAdapter(this, list,
						R.layout.changequery3, new String[] { "lines_name",
								"lines_type" }, new int[] { R.id.tv_id,
								R.id.tv_xlm });
				stands_list.setAdapter(listItemAdater);

				stands_list
						.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							// 发现条目被点击时
							@Override
							public void onItemClick(AdapterView<?> arg0, // The
																			// AdapterView
																			// where
																			// the
																			// click
																			// happened.
									View arg1, // The view within the
												// AdapterView that was clicked
												// (this will be a view provided
												// by the adapter)
									int position,// The position of the view in
													// the adapter.
									long arg3// The row id of the item that was
												// clicked.
							)
							{
								if (isFromStation)
								{
									String id =lines.get(position).get("lines_id");
									String lineName = lines.get(position).get("lines_name").toString();
									String dri = lines.get(position).get("lines_type").toString();
									// Matches the row labels: "1" and "2" give up and "3" gives
									// down. The field is set here before getLineInfo, so getid
									// later reads the same direction.
									isUP = "1".equals(dri) || "2".equals(dri);
									getLineInfo(id,
											lineName,
											stationName, isUP);
								}
								else
								{

									// The raw lines_type string is passed on as "direction", not a
									// boolean.
									Intent intent = new Intent(
											LineQueryResultActivity.this,
											ChooseStationsActivity.class);
									intent.putExtra(
											"name",
											lines.get(position)
													.get("lines_name")
													.toString());
									intent.putExtra(
											"lineId",
											lines.get(position).get("lines_id"));
									String direction = lines.get(position).get(
											"lines_type").toString();
									intent.putExtra("direction", direction);
									startActivity(intent);
								}
							}
						});

				choosestands_text = (TextView) super
						.findViewById(R.id.choosestands_text);
				choosestands_text.setText("以" + stationName + "相关的线路");
			}
			else
			{
				showToast("网络不稳定，请重试");
			}
		}
	}

	// 获取线路详情 然后跳转实时查询页面
	public void getLineInfo(String lineid, String linename, final String stationName, final boolean isUP)
	{
		showLoadDialog(mContext);
		// The request uses the id read back from mApplication.mInfo after setLineId, not the
		// lineid argument itself.
		mApplication.setLineId(lineid, linename);
		mApplication.getOneLineInfo(mApplication.mInfo.getLines_id(), isUP,
				new AjaxCallBack()
				{

					@Override
					public boolean stop()
					{
						return false;
					}

					@Override
					public void callBack(ResponseEntity response)
					{
						endDialog();
						switch (response.getStatus())
						{
						case 0:
							if (response.getContentAsString() != null)
							{
								String json = response.getContentAsString();
								JSONObject res;
								try
								{
									res = new JSONObject(json);
									if (JSONHelper.isSuccess(json))
									{
										mApplication.setLineDetailInfo(isUP,
												res);
										// The station's key in the chosen direction becomes the
										// start position of the next screen.
										startBusInfoActivity(
												getid(stationName), isUP, json);
									}
									else
									{
										String info = res.getString("failMsg");
										showAlertDialog(mContext, info);
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
									if (e.getMessage() != null)
										showAlertDialog(mContext,
												e.getMessage());
								}
							}
							break;
						case 2:
							showToast(getString(R.string.error));
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * stationid is a key into the up or down TreeMap of mApplication.mInfo, chosen by isUp; both
	 * the station object and its id are passed as extras along with the raw JSON.
	 */
	public void startBusInfoActivity(int stationid, boolean isUp, String json)
	{
		Intent intents = new Intent(mContext, BusInfoActivity.class);
		intents.putExtra("json", json);
		intents.putExtra("up", isUp);
		if (isUp)
		{
			intents.putExtra("stationId",
					mApplication.mInfo.upStations.get(stationid)
							.getStation_id());
			intents.putExtra("station",
					mApplication.mInfo.upStations.get(stationid));
		}
		else
		{
			intents.putExtra("stationId",
					mApplication.mInfo.downStations.get(stationid)
							.getStation_id());
			intents.putExtra("station",
					mApplication.mInfo.downStations.get(stationid));
		}
		startActivity(intents);
	}

	// 按站名查找站序，找不到时返回 1
	public int getid(String name)
	{
		TreeMap<Integer, LineInfo.Station_info> stations;
		if (isUP)
		{
			stations = mApplication.mInfo.upStations;
		}
		else
		{
			stations = mApplication.mInfo.downStations;
		}
		// Keys are walked upward from 1 and the walk stops at the first missing key. For example,
		// with keys {1,2,4} the search ends at 3, so a station stored at 4 is never matched and 1
		// is returned.
		int i = 1;
		while (stations.containsKey(i))
		{
			if (stations.get(i).getStation_name().equals(name))
			{
				return i;
			}
			i++;
		}
		return 1;
	}

}
