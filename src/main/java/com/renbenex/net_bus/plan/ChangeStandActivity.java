/*
 * Runs a station-to-station transfer query screen with an image ad carousel and a history of past
 * queries. Two autocomplete fields suggest station names taken from MainApplication. A query
 * stores the start and end stations on the application as ChangeStand objects, then opens
 * ChangeResultActivity2. The history is read from the "change_bus" preference store into the
 * shared station list each time the screen resumes, sorted newest first, and shown through
 * MyAdapter; a dialog removes checked rows. Ads show first from a cached copy, then from the
 * network if the response differs.
 */
package com.renbenex.net_bus.plan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.adapter.AutoCompleteAdapter;
import com.renbenex.net_bus.adapter.ImagePagerAdapter;
import com.renbenex.net_bus.bean.ChangeStand;
import com.renbenex.net_bus.more.MoreActivity;
import com.renbenex.net_bus.site_query.MapChooseStandActivity;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.OffonlineUtils;
import com.renbenex.net_bus.utils.SharedPreferencesHelp;
import com.renbenex.net_bus.utils.ThreeMap;
import com.renbenex.net_bus.utils.TimeHandler;
import com.renbenex.net_bus.utils.Url;
import com.renbenex.net_bus.utils.Utils;
import com.renbenex.net_bus.view.MyListView;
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
 * The ad carousel fields are declared at the end of the class, but onCreate already reaches them
 * through loadAD.
 */
public class ChangeStandActivity extends BaseActivity implements View.OnClickListener {
	private AutoCompleteTextView star_edit,end_edit;
	private Button mapchoose01_view,mapchoose02_view,exchange_view,changequery_view;
	/**
	 * Backs both autocomplete adapters; onCreate fills it with trimmed names with duplicates
	 * removed before the adapters are built.
	 */
	private List<String> numberList = new ArrayList<String>();//文本框的集合
	/**
	 * Set to 0 in onCreate, and nothing in this class assigns another value; it picks the
	 * preference store in the delete dialog, the row layout in MyAdapter and the branch in the
	 * item click handler.
	 */
	private int type;
	private MainApplication myApplication;
	private ImageButton bottom_more,bottom_home,bottom_hide;
	MyAdapter adapter_station;
	private ProgressDialog progressDialog;
	private ImageView buscollect_delete;
	private MyListView historyquery_list;
	/**
	 * Every entry of the "change_bus" store, keyed by the row label; getDate takes the time from
	 * each value after "___".
	 */
	Map<String,Object> map;
	HashMap<String,Object> maps;
	/**
	 * Rows of the history list, each with "Station" (the label) and "Time"; MyAdapter reads it
	 * directly, so it must be reassigned before the adapter is used.
	 */
	private ArrayList<HashMap<String, Object>> station;
	AlertDialog.Builder builder ;
	/**
	 * Labels checked in the delete dialog; setMap holds the matching row maps so both store and
	 * list can be trimmed.
	 */
	Set<String> select = new HashSet<String>();
	/**
	 * Dialog labels built from station in the same order, so an index in the dialog is also an
	 * index into station.
	 */
	String[] stands;
	Set<HashMap<String, Object>> setMap = new HashSet<HashMap<String, Object>>();
	/**
	 * Redraws the history list; posting here keeps the adapter refresh on the main thread.
	 */
	Handler handler2 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			System.out.println("取到的数据："+station);
			adapter_station.notifyDataSetChanged();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changestand);
		
		type = 0;
		myApplication = (MainApplication) getApplication();
		Set<String> set = new HashSet<String>();
		// With no station list on the application, numberList stays empty and the fields offer no
		// suggestions.
		if(myApplication.getAllStation() != null){
			for (ChangeStand enty : myApplication.getAllStation()) {
				set.add(enty.getStation_name());
			}
		}
		bottom_more = (ImageButton) findViewById(R.id.bottom_more);
		bottom_more.setOnClickListener(this);

		bottom_home = (ImageButton) findViewById(R.id.bottom_home);
		bottom_home.setOnClickListener(this);

		bottom_hide = (ImageButton) findViewById(R.id.bottom_hide);
		bottom_hide.setOnClickListener(this);
		// The names are trimmed again below, so " Park" and "Park" end up as one suggestion.
		numberList.addAll(set);
		star_edit = (AutoCompleteTextView) super.findViewById(R.id.start_edit);
		star_edit.setOnClickListener(this);
		end_edit = (AutoCompleteTextView) super.findViewById(R.id.end_edit);
		end_edit.setOnClickListener(this);
		mapchoose01_view = (Button) super.findViewById(R.id.mapchoose_view01);
		mapchoose01_view.setOnClickListener(this);
		mapchoose02_view = (Button) super.findViewById(R.id.mapchoose_view02);
		mapchoose02_view.setOnClickListener(this);
		exchange_view = (Button) super.findViewById(R.id.change_exchange);
		exchange_view.setOnClickListener(this);
		changequery_view = (Button) super.findViewById(R.id.change_query);
		changequery_view.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("数据加载中...");
		// 定义一个集合
		Set<String> namesSet = new HashSet<String>();
		for (String str : numberList) {
			namesSet.add(str.trim());
		}
		numberList.clear();
		// 把Set集合里的元素转存给List集合，此时的List就不含重复元素了。
		numberList.addAll(namesSet);

		// Must follow the trimming because both adapters wrap numberList itself.
		initAutoText1();
		initAutoText2();
		
		init();
		loadAD();
		
	}
	
	/**
	 * Shows the cached ad JSON at once; any read or parse failure is only printed, leaving the
	 * screen without ads until the network answers. The cached text is kept to compare with the
	 * network reply.
	 */
	private void userOffonlineData() {
		try {
			mOffonlineAdurl = (String) OffonlineUtils.readFileSoap(packageUrl("adoff"));
			if (mOffonlineAdurl != null)
				setPager(mOffonlineAdurl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The cache file is named by MainActivity.MD5 of the key, so "adoff" always maps to the same
	 * file.
	 */
	public String packageUrl(String url){
		
		return MainActivity.MD5(url);
	}
	
	/**
	 * Expects an object with "imageDir" and a "list" of items holding "ad_image" and "ad_link"; a
	 * missing key throws JSONException to the caller. With imageDir "img" and ad_image "a.png" the
	 * URL is "img/a.png". Both lists stay index aligned.
	 */
	protected void setPager(String json) throws JSONException {
			JSONObject res = new JSONObject(json);
			String url = res.getString("imageDir");
			JSONArray images = res.getJSONArray("list");
			mADurl = new ArrayList<String>();
			mADLinkurl = new ArrayList<String>();
			String temp;
			String link;
			for (int i = 0; i < images.length(); i++) {
				temp = images.getJSONObject(i).getString("ad_image");
				link = images.getJSONObject(i).getString("ad_link");
				mADurl.add(url + "/" + temp);
				mADLinkurl.add(link);
			}
			
			// initPager must run first, since the scroll handler reads mPager and mAdapter.
			initPager();
			autoScroll();
	}
	
	/**
	 * The close icon hides the whole ad area; with no ads the icon is made invisible instead.
	 */
	private void initPager() {
		mADrl = (RelativeLayout) findViewById(R.id.adrl);
		adCloseIV = (ImageView) findViewById(R.id.closeiv);
		adCloseIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mADrl.setVisibility(View.GONE);
			}
		});
		if (mADurl.size() == 0) {
			adCloseIV.setVisibility(View.INVISIBLE);
		}
		mLoader = ImageLoader.getInstance();
		mAdapter = new ImagePagerAdapter(this, mADurl ,mADLinkurl , mLoader);

		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mPager.setAdapter(mAdapter);
		
		if(mPager!=null){
			mIndicator.setViewPager(mPager);
		}
		// The indicator is hidden when there is exactly one ad.
		if(mPager!=null&&mAdapter.getCount()==1){
			findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Each AUTO_SCROLL message moves one page forward and wraps after the last: with 3 pages the
	 * order is 0, 1, 2, 0. A new tick is queued AUTO_TIME later.
	 */
	public void autoScroll() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case AUTO_SCROLL:
					Log.e("cw", "auto ");
					int i = mPager.getCurrentItem();
					if (i == mAdapter.getCount() - 1) {
						mPager.setCurrentItem(0);
					} else {
						mPager.setCurrentItem(++i);
					}
					// Clearing the queue before reposting keeps at most one pending tick on this
					// handler.
					mHandler.removeCallbacksAndMessages(null);
					mHandler.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
					break;

				default:
					break;
				}
			}
		};
		mHandler.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
	}
	
	/**
	 * The cache is shown before the request starts, so the carousel may be built twice.
	 */
	private void loadAD() {
		userOffonlineData();
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "stationAd");
		hm.put("city_id", mPhelper.getCityId() + "");
		hm.putAll(mApplication.getHeadNomalMap());
		// The signature map is computed from hm, so it has to be added after every other
		// parameter.
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		FastHttp.ajax(Url.AD, hm, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity response) {
				// Status 0 is treated as success and 2 as failure; any other status is ignored.
				switch (response.getStatus()) {
				case 0:// 请求成功
					if (response.getContentAsString() != null) {
						String json = response.getContentAsString();
						// A reply equal to the cached text is skipped, so the carousel is not
						// rebuilt for the same ads.
						if (!json.equals(mOffonlineAdurl)) {
							try {
								if (JSONHelper.isSuccess(json)) {
									
									// The cache is written before setPager parses, so a successful
									// reply that setPager cannot read is still stored.
									OffonlineUtils.writeFileSoap(packageUrl("adoff"), json);
									setPager(json);
									
								}  else {
									showToast(getString(R.string.error));
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								// The alert is only shown when the exception carries a message.
								if(e.getMessage()!=null)
								showAlertDialog(mContext, e.getMessage());
							}
						}
					}
					break;

				case 2:// 请求失败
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
	 * The builder is made once and reused each time the delete icon is tapped. Its OK button
	 * deletes the checked labels from the store picked by type ("change_bus" for 0) and the
	 * matching rows from station, then refreshes the list; with nothing checked it only closes.
	 */
	private void init() {
		builder = new AlertDialog.Builder(this);//定义一个对话框
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (select.size() > 0) {
					switch (type) {
					case 0:
						SharedPreferencesHelp.removeSharedPreferences("change_bus",select,ChangeStandActivity.this);

						break;
					case 1:
						SharedPreferencesHelp.removeSharedPreferences("line",select,ChangeStandActivity.this);
						break;
					case 2:
						SharedPreferencesHelp.removeSharedPreferences("stand",select,ChangeStandActivity.this);
						break;
					}
					// setMap holds the same map objects taken from station, so removeAll finds
					// every checked row.
					station.removeAll(setMap);
					handler2.sendEmptyMessage(0);
				}
				dialog.dismiss();
			}
		});// 设置对话框的确定按钮

		// Each tap rebuilds the labels from the current station list and clears earlier choices,
		// so the dialog always reflects what is shown.
		buscollect_delete = (ImageView)findViewById(R.id.delete);
		buscollect_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				select.clear();
				setMap.clear();
				stands = new String[station.size()];
				for(int i=0;i<station.size();i++){
					stands[i] = station.get(i).get("Station").toString();
				}
				
				
				
				// All items start unchecked, matching the select and setMap sets just cleared.
				boolean[] isCheck = new boolean[stands.length];
				for(int i=0; i<stands.length;i++){
					isCheck[i] = false;
				}
				DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// which indexes stands and station alike because stands was built from
						// station in order.
						if(isChecked){
							select.add(stands[which]);
							setMap.add(station.get(which));
						}else{
							select.remove(stands[which]);
							setMap.remove(station.get(which));
						}

					}
				};
				//setMultiChoiceItems 方法用来设置对话框的内容为可多选列表项 
				builder.setMultiChoiceItems(stands, isCheck, multiChoiceListener);
				builder.show();
			}
		});
	}
	
	/**
	 * Stops the carousel while hidden; onResume restarts it after a full AUTO_TIME delay.
	 */
	@Override
	protected void onPause() {
		if(mHandler!=null){
			mHandler.removeMessages(AUTO_SCROLL);
		}
		super.onPause();
	}
	
	/**
	 * The history is rebuilt from scratch on every resume with a new list and adapter, so entries
	 * saved on other screens appear when the user returns.
	 */
	protected void onResume() {
		super.onResume();
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
		}

		
		station = new ArrayList<HashMap<String,Object>>(); 
		historyquery_list = (MyListView) findViewById(R.id.historyquery_list);
		adapter_station = new MyAdapter(this);
		historyquery_list.setAdapter(adapter_station);
		historyquery_list.setOnItemClickListener(onItemSelectedListener);
		// map has to be loaded before getDate, which iterates it.
		map = SharedPreferencesHelp.getAllByBasesName("change_bus",ChangeStandActivity.this);
		
		getDate();
		historyquery_list.setEmptyView(findViewById(R.id.empty));
	}

	/**
	 * Parses the stored value for the tapped label as a JSON array of objects with "station_name",
	 * sets the stations from it and opens the result screen. Only type 0 acts, and only with a
	 * network connection; a JSON error is printed and nothing opens.
	 */
	AdapterView.OnItemClickListener onItemSelectedListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> a, View v, int index, long id) {
			try {
				JSONArray arrayJson = new JSONArray(map.get(station.get(index).get("Station").toString()).toString());
				System.out.println("=========================");
				switch (type) {
				case 0:// 站站
					if(Utils.isNetworkConnected(ChangeStandActivity.this)){
						getBusData(arrayJson);
						startActivity(new Intent(ChangeStandActivity.this,ChangeResultActivity2.class));
					}else{
						showToast(getString(R.string.error));
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Index 0 becomes the start station and every later index the end, so the last one wins: [A,
	 * B, C] gives start A and end C. A one-item array leaves the end station as it was.
	 */
	private void getBusData(JSONArray arrayJson) throws JSONException{
		for (int i = 0; i < arrayJson.length(); i++) {
			ChangeStand changeStand = new ChangeStand();
			String station_name = arrayJson.getJSONObject(i).getString("station_name");
			changeStand.setStation_name(station_name);
			if (i == 0) {
				myApplication.setPerStand(changeStand);
			} else {
				myApplication.setEndStabd(changeStand);
			}
		}
	}
	
	/**
	 * Reloads the store and refreshes the list through handler2, since a worker thread may not
	 * touch views. getDate appends to station, so it needs a fresh list to avoid duplicate rows.
	 */
	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			switch (type) {
			case 0:
				map = SharedPreferencesHelp.getAllByBasesName("change_bus",ChangeStandActivity.this);
					getDate();
					
				break;
			}
			handler2.sendEmptyMessage(0);
		}
	});
	
	/**
	 * Keys every entry by its time in milliseconds, read from the part of the value after "___",
	 * and appends rows newest first via descendingKeySet: entries at 10:00 and 12:00 give the
	 * 12:00 row first. Two entries with the same time keep only the later one put, and a value
	 * without "___" throws.
	 */
	private void getDate(){
		
			// 以时间为键，按时间倒序取出记录
			TreeMap<Long, HashMap<String, Object>> treeMap = new TreeMap<Long, HashMap<String,Object>>();
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			int i = 1;
			for(String key:map.keySet()){
				maps = new HashMap<String, Object>();
						    maps.put("Station", key);
						    maps.put("Time", map.get(key).toString().split("___")[1]);
						    long time = TimeHandler.getInstance(map.get(key).toString().split("___")[1]).getTimeInMillis();
			Log.e("cw", "time "+time+" "+key);
			treeMap.put(time,maps);
			i++;
					}
		Set<Long> set = treeMap.descendingKeySet();
		Iterator<Long> iter = set.iterator();
		while (iter.hasNext()) {
		     Object key = iter.next();
		     // Appends without clearing, so callers must supply an empty station list.
		     station.add(treeMap.get(key));
		}
					    
						 
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		JSONObject param1 = new JSONObject();
		try {
			param1.put("aim", "all");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		switch (v.getId()) {
		case R.id.bottom_more:
			startActivity(new Intent(mContext,MoreActivity.class));
			break;
		case R.id.bottom_home:
			startActivity(new Intent(mContext,MainActivity.class));
			finish();
			break;
		// Calls MainApplication.Notif, then starts the launcher home screen without finishing this
		// activity.
		case R.id.bottom_hide:
			MainApplication.Notif(this);
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			break;
		// Swaps the texts of the two fields.
		case R.id.change_exchange:
			String tem01 = star_edit.getText().toString();
			String tem02 = end_edit.getText().toString();
			end_edit.setText(tem01);
			star_edit.setText(tem02);
			break;
		// Request codes 0 and 1 tell onActivityResult whether the picked station fills the start
		// or the end field.
		case R.id.mapchoose_view01:
			if(Utils.isNetworkConnected(this)){
				intent.setClass(this, MapChooseStandActivity.class);
				startActivityForResult(intent, 0);
			}
			else{
				Toast.makeText(mContext,
						"请检查您的网络稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mapchoose_view02:
			if(Utils.isNetworkConnected(this)){
				intent.setClass(this, MapChooseStandActivity.class);
				startActivityForResult(intent, 1);
			}
			else{
				Toast.makeText(mContext,
						"请检查您的网络稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		// The trimmed names are stored on the application as ChangeStand objects before
		// ChangeResultActivity2 starts.
		case R.id.change_query:

			if(Utils.isNetworkConnected(this)){
				// The empty checks use the trimmed text, so input made only of spaces is refused.
				if (star_edit.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入乘车站!", Toast.LENGTH_LONG)
							.show();
					star_edit.requestFocus();
				} else if (end_edit.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "目的站!", Toast.LENGTH_LONG)
							.show();
					end_edit.requestFocus();
				} else {
					JSONArray jsonarray = new JSONArray();
					JSONObject json1 = new JSONObject();
					JSONObject json2 = new JSONObject();
					
					try {
						json1.put("station_name", star_edit.getText().toString().trim());
						jsonarray.put(json1);
						json2.put("station_name", end_edit.getText().toString().trim());
						jsonarray.put(json2);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					ChangeStand changeStand = new ChangeStand();
					String station_name = star_edit.getText().toString().trim();
					changeStand.setStation_name(station_name);
					myApplication.setPerStand(changeStand);
					ChangeStand endStand = new ChangeStand();
					String station_name2 = end_edit.getText().toString().trim();
					endStand.setStation_name(station_name2);
					myApplication.setEndStabd(endStand);
					intent = new Intent(this, ChangeResultActivity2.class);
					startActivity(intent);
				}
			}
			else{
				showToast(getString(R.string.error));
			}
			
			break;
		}
	}
	
	/**
	 * Looks up the end field's name with "findStation" for the current city; a successful reply
	 * causes no change here, and only a failure reply shows its "failMsg".
	 */
	private void toSelected(){
		showLoadDialog(mContext);
		HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("act", "findStation");
			hm.put("city_id",myApplication.mCurCity.cityId);
			hm.put("station_name",end_edit.getText().toString().trim());
			hm.putAll(mApplication.getHeadMap());
			hm.putAll(mApplication.getSigntureHeadMap(hm));
			FastHttp.ajax(Url.select_stand, hm, new AjaxCallBack() {
				
				@Override
				public void callBack(ResponseEntity response) {
					// The loading dialog closes before the status is checked, so it closes for
					// every status.
					endDialog();
					switch (response.getStatus()) {
					case 0:// 请求成功
						if (response.getContentAsString() != null) {
							String json = response.getContentAsString();
							try {
								JSONObject res = new JSONObject(json);
								if (!JSONHelper.isSuccess(json)) {
									
									String info = res.getString("failMsg");
									showAlertDialog(mContext, info);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								if(e.getMessage()!=null)
								showAlertDialog(mContext, e.getMessage());
								
							}
						}
						break;

					case 2:// 请求失败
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
	 * resultCode is not checked; any returned intent fills the field from its "name" extra, and a
	 * null intent changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (requestCode) {
			case 0:
				star_edit.setText(data.getStringExtra("name"));
				break;
			case 1:
				end_edit.setText(data.getStringExtra("name"));
				break;
			}
		}
	}
	
	/**
	 * A threshold of 1 shows suggestions after a single typed character rather than the default
	 * two.
	 */
	private void initAutoText1() {
		// 将可选内容与ArrayAdapter连接起来
		AutoCompleteAdapter<String> adapter = new AutoCompleteAdapter<String>(
				this, R.layout.simple_dropdown_item_1line, numberList);
		// 获取文本框实例
		star_edit = (AutoCompleteTextView) findViewById(R.id.start_edit);

		/** 这个属性默认是2个字符，代表输入2个字符的时候提示信息 */
		star_edit.setThreshold(1);
		/** 设置输入框中的内容垂直居中 */
		star_edit.setGravity(Gravity.CENTER_VERTICAL);
		star_edit.getDropDownHeight();

		star_edit
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						System.out.println("选中的条目：" + star_edit.getText());

					}
				});

		// The adapter wraps numberList, the same list the end field uses.
		star_edit.setAdapter(adapter);

		/**
		 * 接口回调，自定义接口的目的就是为了接收搜索的内功，然后进行操作
		 */
		adapter.setChangeHeight(new AutoCompleteAdapter.ChangeHeight() {

			@Override
			public void changeHeight(Set<String> apkNameSet) {

			}
		});

	}

	/**
	 * Same setup as initAutoText1, for the end field.
	 */
	private void initAutoText2() {
		// 将可选内容与ArrayAdapter连接起来
		AutoCompleteAdapter<String> adapter = new AutoCompleteAdapter<String>(
				this, R.layout.simple_dropdown_item_1line, numberList);
		// 获取文本框实例
		end_edit = (AutoCompleteTextView) findViewById(R.id.end_edit);

		end_edit.setThreshold(1);
		end_edit.setGravity(Gravity.CENTER_VERTICAL);
		end_edit.getDropDownHeight();

		end_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("选中的条目：" + end_edit.getText());

			}
		});

		end_edit.setAdapter(adapter);

		/**
		 * 接口回调，自定义接口的目的就是为了接收搜索的内功，然后进行操作
		 */
		adapter.setChangeHeight(new AutoCompleteAdapter.ChangeHeight() {

			@Override
			public void changeHeight(Set<String> apkNameSet) {

			}
		});

	}

	/**
	 * Counts and rows come straight from the outer station list, so changes show only after
	 * notifyDataSetChanged. getItem returns the position, not the row.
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
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// The layout is chosen when a row is inflated; reused rows keep the layout they
				// were created with.
				if (type == 1) {
					convertView = flater.inflate(R.layout.history_list_line,
							null);
				} else {
					convertView = flater.inflate(R.layout.history_item, null);
				}
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.history_text = (TextView) convertView.findViewById(R.id.history_text);
				holder.history_time = (TextView) convertView.findViewById(R.id.history_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String content = station.get(position).get("Station").toString();
				
				holder.history_text.setText(content);
				
				// 收藏该换乘记录
				holder.imageView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ChangeStand preStand = new ChangeStand();
						ChangeStand endStand = new ChangeStand();
						String str[] = content.split("->");
						preStand.setStation_name(str[0]);
						endStand.setStation_name(str[1]);
						if (null != preStand && null != endStand) {
							ThreeMap three=  new ThreeMap();
							// The value is "lat_lon_dir_name" for each station, joined by a comma,
							// then "___" and the time, as LinesDetailActivity keeps it.
							// Only the names are set here, so the other parts are whatever a new
							// ChangeStand holds.
							three.setString(preStand.getStation_name() + "->" + endStand.getStation_name()
									,preStand.getLatitude() + "_" + preStand.getLongitude() + "_"
											+ preStand.getStation_dir()+"_" + preStand.getStation_name() + ","
											+ endStand.getLatitude() + "_" + endStand.getLongitude() + "_"
											+ endStand.getStation_dir()+ "_" + endStand.getStation_name()+"___"+TimeHandler.getInstance().getTimestampStr() );
							SharedPreferencesHelp.WriteSharedPreferences("store_stand", three, ChangeStandActivity.this);
							showToast("收藏成功");
						}
						
					}
				});

			return convertView;
		}
	}	
			
	/**
	 * Row views found once when a row is inflated and kept on it with setTag, so reused rows skip
	 * findViewById.
	 */
	public final class ViewHolder {
			public TextView history_text, history_time;
			public ImageView more_img;
			public ImageView imageView1;
			
		}
	
	private ImageLoader mLoader;					//外来广告内容

	private List<String> mADurl;					//外来广告地址

	private List<String> mADLinkurl;				//外来广告链接地址

	private ViewPager mPager;						//广告滚动view

	private ImagePagerAdapter mAdapter;				//广告滚动view的Adapter

	private PageIndicator mIndicator;
	
	/**
	 * Null until setPager first runs, which is why onPause and onResume check it.
	 */
	private Handler mHandler;						//自动轮播Handler
	
	private static final int AUTO_SCROLL = 0x02;	//AutoScrollHandler 自动轮播标识

	/**
	 * Milliseconds between carousel pages.
	 */
	private static final int AUTO_TIME = 4000;		//自动轮播广告间隔
	
	private String mOffonlineAdurl;					//外来广告离线内容
	
	private RelativeLayout mADrl;					//外来广告rl
	
	private ImageView adCloseIV;					//广告关闭按钮iv

}
