/*
 * Lets the user choose the city the app works with, either by typing an exact name or by tapping a
 * province label, and can locate the device to show the current city. When opened with type 1, it
 * first starts the shared location client. The location broadcast then triggers initClient, which
 * on success calls loadRegion to fetch and cache the city list before the label list is shown.
 * Choosing a matching city stores it in the application and preferences and loads its stations. On
 * success this opens MainActivity in the type 1 flow and always finishes this screen.
 */
package com.renbenex.net_bus.more;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.City;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.OffonlineUtils;
import com.renbenex.net_bus.utils.SPhelper;
import com.renbenex.net_bus.utils.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换城市
 */
public class ChangeCityActivity extends BaseActivity
{
	private EditText changecitysearch_window;// 搜索城市
	private ImageView changecity_dingwei;
	private ImageView chengecity_search;
	private TextView gpsCity;
	private ListView city_list;
	private Context mContext;
	private SPhelper mPhelper;
	/**
	 * With 1, the list is filled only after location, client registration and region loading
	 * succeed, and MainActivity is started after a choice. Any other value shows the list at once
	 * and just finishes after a choice.
	 */
	private int type;// 1:从闪屏页面过来
	/**
	 * Adapter rows built by getListData from citys, one map per label under the key "cityname", in
	 * the same order as citys.
	 */
	public List<Map<String, Object>> list;
	public MainApplication mApplication;
	/**
	 * Taken from the application in onCreate and re-read after loadRegion hands a new region
	 * response to the application.
	 */
	private List<City> city;// 城市列表
	private LocationClient mLocClient;
	private BroadcastReceiver mBr;

	/**
	 * A tapped row's position indexes this array directly, so its order must stay the list order.
	 * Each label is matched as a substring of a served city name.
	 */
	private String[] citys = { "上海", "北京", "重庆", "天津", "河北省", "山西省", "吉林省",
			"辽宁省", "黑龙江省", "陕西省", "甘肃省", "青海省", "山东省", "福建省", "浙江省", "台湾省",
			"河南省", "湖北省", "湖南省", "江西省", "江苏省", "安徽省", "广东省", "海南省", "四川省",
			"贵州省", "云南省", "内蒙古", "新疆", "宁夏", "广西", "西藏", "香港", "澳门", };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.changecity);
		mApplication = (MainApplication) getApplication();
		city = mApplication.citys;
		mContext = this;
		mPhelper = new SPhelper(this);
		type = getIntent().getIntExtra("type", 0);
		// Must run before bindView and the type check, because both the locate button and the type
		// 1 branch call start() on mLocClient.
		initLacation();
		bindView();
		if (type == 1)
		{
			// The dialog is closed by the location receiver, and the list is filled later by
			// loadRegion.
			mLocClient.start();
			showLoadDialog(mContext, "定位中...");
		}
		else
		{
			setList();
		}
	}

	/**
	 * 设置城市的listview
	 */
	public void setList()
	{
		list = getListData();
		MyAdapter myadapter = new MyAdapter(ChangeCityActivity.this);
		city_list.setAdapter(myadapter);
	}

	private void bindView()
	{
		changecitysearch_window = (EditText) super
				.findViewById(R.id.changecitysearch_window);
		changecity_dingwei = (ImageView) super
				.findViewById(R.id.changecity_dingwei);
		// Each tap starts a new fix; the receiver stops the client after the next location
		// broadcast.
		changecity_dingwei.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mLocClient.start();
				showLoadDialog(mContext, "定位中...");
			}
		});
		gpsCity = (TextView) findViewById(R.id.gpsCity);
		if (mApplication.currentCity != null)
		{
			gpsCity.setText(mApplication.currentCity);
		}

		chengecity_search = (ImageView) super
				.findViewById(R.id.chengecity_search);
		chengecity_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The input is trimmed and compared with equals against each served city name, so
				// partial names never match. Empty input does nothing, and no match shows the
				// under-construction toast.
				String name = changecitysearch_window.getText().toString()
						.trim();
				if (!TextUtils.isEmpty(name))
				{
					if (mApplication.citys != null
							&& mApplication.citys.size() > 0)
					{
						for (int i = 0; i < mApplication.citys.size(); i++)
						{
							if (mApplication.citys.get(i).cityName.equals(name))
							{
								gpsCity.setText(name);
								mApplication.currentCity = name;
								mApplication.mCurCity = mApplication.citys
										.get(i);
								// cityId is held as a string and parsed here, so a non-numeric id
								// throws NumberFormatException.
								mPhelper.saveCity(name, Integer
										.parseInt(mApplication.citys.get(i).cityId));
								// The return below skips the toast; finishing the screen is left
								// to loadCityStation's success branch.
								loadCityStation();
								return;
							}
						}
					}
					showToast("该城市平台正在建设中");
				}
			}
		});

		city_list = (ListView) super.findViewById(R.id.changcity_list);
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				String name = null;
				// For example, tapping row 1 takes "北京" and picks the first City in list order
				// whose name contains it. A label with no such city shows the toast.
				String temp= citys[arg2];
				for (City c : city)
				{
					if (c.cityName.contains(temp))
					{
						name = c.cityName;
						break;
					}
				}
				if (name == null)
				{
					Toast.makeText(ChangeCityActivity.this, "该城市平台正在建设中", Toast.LENGTH_LONG)
							.show();
				}
				else
				{
					changecitysearch_window.setHint(name);
					gpsCity.setText(name);
					// The chosen name is then looked up again by exact equality in the application
					// list to find the City object and id to save.
					if (mApplication.citys != null
							&& mApplication.citys.size() > 0)
					{
						for (int i = 0; i < mApplication.citys.size(); i++)
						{
							if (mApplication.citys.get(i).cityName.equals(name))
							{
								gpsCity.setText(name);
								mApplication.currentCity = name;
								mApplication.mCurCity = mApplication.citys
										.get(i);
								mPhelper.saveCity(name, Integer
										.parseInt(mApplication.citys.get(i).cityId));
								loadCityStation();
								return;
							}
						}
					}
					Toast.makeText(ChangeCityActivity.this, "该城市平台正在建设中", Toast.LENGTH_LONG)
							.show();

				}
			}
		});
	}

	private void initLacation()
	{
		// The client is owned by the application; this screen only starts and stops it.
		mLocClient = mApplication.mLocationClient;
		mBr = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Runs on every location broadcast while this screen is alive. It closes the
				// loading dialog, shows the city the application resolved, and stops the client so
				// one tap yields one fix.
				endDialog();
				if (mApplication.currentCity != null)
				{
					gpsCity.setText(mApplication.currentCity);
				}
				mLocClient.stop();
				// Only the startup flow goes on to register the client and load regions after the
				// first location.
				if (type == 1)
				{
					initClient();
				}
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mBr,
				new IntentFilter(MainApplication.GET_LACATION_BRAODCAST));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// With no saved city, back is consumed and the exit dialog shown instead, so the user
			// cannot leave without choosing.
			if (mPhelper.getCity() == null)
			{
				showExitDialog();
				return true;
			}
			else
			{
				// After finish() the event still falls through to super.onKeyDown.
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出弹框
	 */
	public void showExitDialog()
	{
		String info = "您还没有选择城市，是否退出？";
		// Only the Honeycomb-and-later dialog gives OK an exit action. On older releases OK has no
		// listener and just dismisses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
					.setMessage(info)
					.setTitle("提示")
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									// Ends the whole process, not only this screen.
									System.exit(0);
								}
							}).setNegativeButton("取消", null).show();
		}
		else
		{
			new AlertDialog.Builder(mContext).setMessage(info).setTitle("提示")
					.setPositiveButton(getString(R.string.ok), null).show();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mBr != null)
		{
			unregisterReceiver(mBr);
		}
	}

	/**
	 * 获得citylist
	 */
	public List<Map<String, Object>> getListData()
	{
		// Replaces the field each call and returns it, so setList and the adapter read the same
		// list.
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < citys.length; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cityname", citys[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * (type=1)初始化客户端，成功后获取城市
	 */
	private void initClient()
	{
		// The head map is merged before signing so the signature covers it.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.putAll(mApplication.getHeadMap());
		hm.putAll(mApplication.getSigntureHeadMap(hm));

		FastHttp.ajax(Url.CLIENT, hm, new AjaxCallBack()
		{
			@Override
			public boolean stop()
			{
				return false;
			}

			@Override
			public void callBack(ResponseEntity arg0)
			{
				switch (arg0.getStatus())
				{
				case 0:
					if (arg0.getContentAsString() != null)
					{
						String json = arg0.getContentAsString();
						try
						{
							if (JSONHelper.isSuccess(json))
							{
								// Region loading starts only after a successful client response;
								// failures stop the startup chain here.
								loadRegion();
							}
							else
							{
								showToast(getString(R.string.error));
							}
						} catch (Exception e)
						{
							e.printStackTrace();
							if (e.getMessage() != null)
							{
								showAlertDialog(mContext, e.getMessage());
							}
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
	 * 获取当前城市站点信息
	 */
	public void loadCityStation()
	{
		// The dialog is ended first in the callback, whatever the status.
		showLoadDialog(mContext);
		mApplication.getCityStation(new AjaxCallBack()
		{
			@Override
			public boolean stop()
			{
				return false;
			}

			@Override
			public void callBack(ResponseEntity arg0)
			{
				endDialog();
				switch (arg0.getStatus())
				{
				case 0:
					if (arg0.getContentAsString() != null)
					{
						String json = arg0.getContentAsString();
						try
						{
							if (JSONHelper.isSuccess(json))
							{
								mApplication.setCityStation(json);
								// Only the startup flow opens MainActivity; both flows then close
								// this screen.
								if (type == 1)
								{
									startActivity(new Intent(mContext,
											MainActivity.class));
								}
								finish();
							}
							else
							{
								showToast(getString(R.string.error));
							}
						} catch (Exception e)
						{
							e.printStackTrace();
							if (e.getMessage() != null)
							{
								showAlertDialog(mContext, e.getMessage());
							}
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
	 * 获取城市
	 */
	public void loadRegion()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("act", "city");
		// The timestamp is milliseconds since the epoch and is put before signing, so the
		// signature covers act and timestamp. The signature itself is added last and is not part
		// of its own input.
		params.put("timestamp", System.currentTimeMillis() + "");
		params.put("signature", JSONHelper.getSignature(params));

		FastHttp.ajax(Url.REGION, params, new AjaxCallBack()
		{
			@Override
			public boolean stop()
			{
				return false;
			}

			@Override
			public void callBack(ResponseEntity arg0)
			{
				endDialog();
				switch (arg0.getStatus())
				{
				case 0:
					if (arg0.getContentAsString() != null)
					{
						String json = arg0.getContentAsString();
						try
						{
							if (JSONHelper.isSuccess(json))
							{
								// On success the raw JSON is written to a file keyed by the region
								// URL, passed to the application, and the city reference is
								// refreshed before the list is rebuilt.
								mApplication.isInit = true;
								OffonlineUtils.writeFileSoap(Url.REGION,
										json);
								gpsCity.setText(mApplication.currentCity);
								mApplication.setRegionBus(json);
								city = mApplication.citys;
								setList();
							}
							else
							{
								showToast(getString(R.string.error));
							}
						} catch (Exception e)
						{
							e.printStackTrace();
							if (e.getMessage() != null)
							{
								showAlertDialog(mContext, e.getMessage());
							}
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
	 * Renders list as one text row per label. getItem and getItemId are stubs returning null and
	 * 0, so clicks rely on the position alone.
	 */
	public class MyAdapter extends BaseAdapter
	{

		private LayoutInflater flater;

		public MyAdapter(Context context)
		{
			flater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates and tags a holder only for new views; recycled views reuse the stored
			// TextView.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = flater.inflate(R.layout.city_list, null);
				holder.cityname = (TextView) convertView
						.findViewById(R.id.city_text);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cityname.setText((String) list.get(position).get("cityname"));
			// Alternates backgrounds by position: rows 0, 2, 4 use list_02, rows 1, 3, 5 use
			// list_01.
			if (position % 2 == 0)
			{
				convertView.setBackgroundResource(R.drawable.list_02);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.list_01);
			}
			return convertView;
		}
	}

	/**
	 * Caches the row's TextView on the view tag so getView skips findViewById for recycled rows.
	 */
	public final class ViewHolder
	{
		public TextView cityname;
	}
}
