/*
 * Searches bus lines by name, keeps a local history of past searches, and runs a rotating ad
 * banner on one screen. onCreate binds the views, fills the autocomplete from the application's
 * line names and starts loading ads: the cached ad JSON is shown first, then the network copy. A
 * query posts a signed request on a Share2Thread whose reply reaches the handler; a non-empty
 * result is saved to the "line" preferences and turned into mApplication.lines before
 * LineQueryResultActivity opens. onResume rebuilds the history list newest first from those
 * preferences, and tapping an entry rebuilds mApplication.lines from the stored JSON without a
 * network call.
 */
package com.renbenex.net_bus.circuit_query;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainActivity;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.adapter.AutoCompleteAdapter;
import com.renbenex.net_bus.adapter.HistoryAdapter;
import com.renbenex.net_bus.adapter.ImagePagerAdapter;
import com.renbenex.net_bus.thread.Share2Thread;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.OffonlineUtils;
import com.renbenex.net_bus.utils.ThreeMap;
import com.renbenex.net_bus.utils.TimeHandler;
import com.renbenex.net_bus.utils.Url;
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
 * 站点路线查询
 */
public class LineQueryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Message code for the banner handler; it is both sent and matched by mHandler1, and it is
	 * also the code cleared in onPause.
	 */
	private static final int AUTO_SCROLL = 2;
	/**
	 * Delay in milliseconds between banner page changes, used for the first scroll and every
	 * rescheduled one.
	 */
	private static final int AUTO_TIME = 4000;
	private AutoCompleteTextView line_edit;
	private Button line_query,line_history;
	private Context mContext;
	private List<String> numberList;
	private ListView mhistoryLV;
	private HistoryAdapter mHistoryAdapter;
	/**
	 * Raw history read from the "line" preferences: key is the searched text, value is the result
	 * list JSON, then "___", then a timestamp string.
	 */
	Map<String,Object> map;
	HashMap<String, Object> maps;
	private ArrayList<HashMap<String, Object>> station;
	/**
	 * History rows keyed by save time in milliseconds; two entries saved in the same millisecond
	 * share a key, so the later one replaces the earlier.
	 */
	private TreeMap<Long, HashMap<String, Object>> treeMap;
	String[] stands;
	AlertDialog.Builder builder;
	/**
	 * Names checked in the delete dialog; they are passed to removeSharedPreferences to drop the
	 * stored entries.
	 */
	Set<String> select = new HashSet<String>();
	/**
	 * Row maps checked in the delete dialog, kept in step with select so the same rows can be
	 * removed from the visible list.
	 */
	Set<HashMap<String, Object>> setMap = new HashSet<HashMap<String,Object>>();
	private String mOffonlineAdurl;
	private List<String> mADurl;
	private List<String> mADLinkurl;
	private ImagePagerAdapter mAdapter;
	private ImageLoader mLoader;// 初始化图片加载类
	private PageIndicator mIndicator;
	private ViewPager mPager;
	private RelativeLayout mADrl;
	private ImageView adCloseIV;
	private String lines_id;
	private String lines_name;
	private String lines_type;
	private String up_origin_name;
	private String up_terminal_name;
	private String down_origin_name;
	private String down_terminal_name;
	private Handler mHandler1;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linequery);
		mContext = this;
		bindView();
		initBottom();
		initAuto();
		loadAD();
		
	};
	/**
	 * 设置历史记录数据
	 */
	private void setData() {
		// Re-reading the preferences here, with setData called from onResume, lets entries saved
		// by a search show up when the user returns to this screen.
		map = mPhelper.getAllByBasesName("line");
		 station = new ArrayList<HashMap<String, Object>>();
		 treeMap = new TreeMap<Long, HashMap<String, Object>>();
		 getDate();
		 // descendingKeySet walks the timestamps from largest to smallest, so rows saved at 1000
		 // and 2000 ms appear as 2000 first, then 1000.
		 station.clear();
		 Set set = treeMap.descendingKeySet();
		 Iterator iter = set.iterator();
		    while(iter.hasNext()){
		        Object key = iter.next();
		        station.add(treeMap.get(key));
		    }
		 mHistoryAdapter = new HistoryAdapter(mContext,1,station);
		 mhistoryLV.setEmptyView(findViewById(R.id.empty));
		 mhistoryLV.setAdapter(mHistoryAdapter);
		
	}
	private void initAuto() {
		// The autocomplete is set up only when the application already holds the line names;
		// otherwise the field stays without suggestions.
		if(mApplication.linesName != null){
			numberList = new ArrayList<String>();
			initAutoText();
		}
	}
	private void getDate() {
		int i=1;
		for (String key : map.keySet()) {
			maps = new HashMap<String, Object>();
			maps.put("Station", key);
			// Splitting on "___" and taking index 1 depends on the value format written by
			// saveHistory; a stored value without the separator throws here.
			maps.put("Time", map.get(key).toString().split("___")[1]);
			 Long time= TimeHandler.getInstance(map.get(key).toString().split("___")[1]).getTimeInMillis();  
			Log.e("cw", "time "+time+" "+key);
			 treeMap.put(time, maps);
			i++;
		}
	}
	protected void onResume() {
		setData();
		// mHandler1 exists only after ad data has been parsed; clearing its queue before posting
		// leaves exactly one pending scroll when the screen returns.
		if(mHandler1 != null){
			mHandler1.removeCallbacksAndMessages(null);
			mHandler1.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
		}
		super.onResume();
	}
	
	 protected void onPause() {
		if(mHandler1 != null){
			// Removing the pending scroll stops the banner from advancing while the screen is not
			// visible.
			mHandler1.removeMessages(AUTO_SCROLL);
		}
		super.onPause();
	}
	private void bindView(){
		line_query = (Button)super.findViewById(R.id.line_query);
		line_history = (Button)super.findViewById(R.id.line_history);
		line_edit = (AutoCompleteTextView)super.findViewById(R.id.line_edit);
		mhistoryLV = (ListView)findViewById(R.id.history);
		builder = new AlertDialog.Builder(this);
		// The builder is created once and reused; each press of the delete button replaces its
		// item list before showing it.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Both collections are removed together so the stored history and the visible list
				// stay consistent without reloading from preferences.
				mPhelper.removeSharedPreferences("line", select);
				station.removeAll(setMap);
				mHistoryAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selections from an earlier dialog are cleared, so an item unchecked by reopening
				// is not deleted by mistake.
				select.clear();
				setMap.clear();
				// The dialog items are the station names in the list's current order, so the index
				// "which" in the listener lines up with station.
				stands = new String[station.size()];
				if(stands.length!=0){
					for(int i=0;i<station.size();i++){
						stands[i] = station.get(i).get("Station").toString();
					}

					// Every box starts unchecked, matching the emptied select and setMap sets.
					boolean[] isCheck = new boolean[stands.length];
					for(int i=0;i<stands.length;i++){
						isCheck[i] = false;
					}

					DialogInterface.OnMultiChoiceClickListener multiChoiceListener
					= new DialogInterface.OnMultiChoiceClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked)
						{
							if(isChecked){
								select.add(stands[which]);
								setMap.add(station.get(which));
							}else{
								select.remove(stands[which]);
								setMap.remove(station.get(which));
							}
						}
					};
					builder.setMultiChoiceItems(stands, isCheck, multiChoiceListener);
					builder.show();
				}else{
					showToast("暂无记录");
				}
			}
		});
		line_query.setOnClickListener(this);
		line_history.setOnClickListener(this);
		mhistoryLV.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_query:
			if(TextUtils.isEmpty(line_edit.getText().toString().trim())){
				Toast.makeText(this, "请输入查询线路名称!", Toast.LENGTH_LONG).show();
			}else {
				// City station data must be loaded before a search; if it is missing,
				// loadCityBusInfo fetches it and runs searchLine itself on success.
				if(mApplication.citys != null){
					searchLine();
				}else{
					loadCityBusInfo();
				}
				
			}
			break;
		case R.id.line_history:
			Intent intent = new Intent(this,HistoryQueryActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void loadCityBusInfo(){
		showLoadDialog(mContext);
		// The returned status 0 goes through the JSON success check; status 2 only shows the error
		// toast, and the search is skipped in both failure paths.
		mApplication.getCityStation(new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity response) {
				endDialog();
				switch (response.getStatus()) {
				case 0:
					if(response.getContentAsString() != null){
						String json = response.getContentAsString();
						try {
							if (JSONHelper.isSuccess(json)) {
								mApplication.setCityStation(json);
								searchLine();
							} else {
								showToast(getString(R.string.error));
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (e.getMessage() != null){
								showAlertDialog(mContext, e.getMessage());
							}}
					}
					break;
				case 2:
					showToast(getString(R.string.error));
					break;
				}
			}
		});
	}
	private void searchLine() {
		showLoadDialog(this);
		HashMap<String, String> hm = new HashMap<String, String>();
		// Text that is one of the known line names is sent as act "line_name"; any other text is
		// sent as act "line_searchName".
		if(mApplication.linesName.contains(line_edit.getText().toString().trim())){
			hm.put("act", "line_name");
			hm.put("line_name", line_edit.getText().toString().trim());
		}else{
			hm.put("act", "line_searchName");
			hm.put("line_searchName", line_edit.getText().toString().trim());
		}
		hm.put("city_id",mApplication.mSPhelper.getCityId()+"");
		hm.put("station_name", "");
		hm.putAll(mApplication.getHeadNomalMap());
		// The signature call receives the map with every other parameter already added, so this
		// must stay the last addition before sending.
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		Share2Thread sharThread = new Share2Thread(Url.LINE, hm, handler);
		sharThread.start();
	}
	/**
	 * Receives the reply posted by Share2Thread; the loading dialog opened in searchLine is closed
	 * first, whatever the outcome.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			endDialog();
			switch (msg.what) {
			case 2:
				if(msg.obj != null){
					String json = (String) msg.obj;
					try {
						JSONObject res = new JSONObject(json);
						if (JSONHelper.isSuccess(json)) {
							JSONArray jsona = res.getJSONArray("list");
							// Only a non-empty "list" is saved to history and opened, so an empty
							// search leaves no history entry.
							if (res != null && jsona.length() > 0) {
								saveHistory(res);
								toLineResultActivity(jsona);
							} else {
								showToast("暂无匹配线路结果");
							}
						} else {
							// When the success check fails, the server's "failMsg" text is shown;
							// an exception anywhere in parsing, such as a missing "list", shows
							// the no-results toast.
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
		};
	};
	/**
	 * Each line of type "2" yields two entries, typed "2" and "3", and any other type yields one
	 * entry typed "1"; a list with one type-2 line and one type-1 line gives three entries. The
	 * result screen reads them from mApplication.lines.
	 */
	protected void toLineResultActivity(JSONArray arrayJson) throws JSONException  {
		ArrayList<Map<String, String>> linesArrayList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < arrayJson.length(); i++) {
			JSONObject lineJson = arrayJson.getJSONObject(i);
			lines_id = lineJson.getString("line_id");
			lines_name = lineJson.getString("line_name");
			lines_type = lineJson.getString("line_type");
			up_origin_name = lineJson.getString("up_origin_name");
			up_terminal_name = lineJson.getString("up_terminal_name");
			down_origin_name = lineJson.getString("down_origin_name");
			down_terminal_name = lineJson.getString("down_terminal_name");
			if(lines_type.equals("2")){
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
			}else{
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
			// The same list object is assigned on every pass, so after the loop mApplication.lines
			// holds all entries.
			mApplication.lines = linesArrayList;
		}
		Intent intent = new Intent(this,LineQueryResultActivity.class);
		intent.putExtra("name", line_edit.getText().toString().trim());
		startActivity(intent);
	}
	protected void saveHistory(JSONObject res) throws JSONException{
		ThreeMap threeMap = new ThreeMap();
		// The value joins the raw "list" JSON and the current timestamp with "___", the format
		// getDate and onItemClick read back.
		threeMap.setString(line_edit.getText().toString().trim(), res.getString("list")+"___"+TimeHandler.getInstance().getTimestampStr());
		mPhelper.WriteSharedPreferences("line", threeMap);
	}
	private void initAutoText() {
		numberList.clear();
		numberList.addAll(mApplication.linesName);
		AutoCompleteAdapter<String> adapter = new AutoCompleteAdapter<String>(this,R.layout.simple_dropdown_item_1line,numberList);
		// A threshold of 1 makes suggestions appear after the first typed character.
		line_edit.setThreshold(1);
		line_edit.setGravity(Gravity.CENTER_VERTICAL);
		line_edit.getDropDownHeight();
		line_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {}
		});
		line_edit.setAdapter(adapter);
		adapter.setChangeHeight(new AutoCompleteAdapter.ChangeHeight() {
			
			 @Override
			 public void changeHeight(Set<String> apkNameSet) {
			 }
			});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, ChangeQueryActivity.class);
		intent.putExtra("name", (String)station.get(position).get("Station"));
		try {
			// The stored value for the tapped name is parsed as a JSON array, so the result screen
			// is opened from saved data without a new request.
			JSONArray arrayJson = new JSONArray(map.get(station.get(position).get("Station").toString()).toString());
			getLineData(arrayJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent2 = new Intent(mContext, LineQueryResultActivity.class);
		intent2.putExtra("name", (String)station.get(position).get("Station"));
		startActivity(intent2);
		
	}
	/**
	 * Builds mApplication.lines with the same type-2 expansion as toLineResultActivity, but does
	 * not start an activity itself.
	 */
	private void getLineData(JSONArray arrayJson) throws JSONException {
		ArrayList<Map<String, String>> linesArrayList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < arrayJson.length(); i++) {
			JSONObject lineJson = arrayJson.getJSONObject(i);
			lines_id = lineJson.getString("line_id");
			lines_name = lineJson.getString("line_name");
			lines_type = lineJson.getString("line_type");
			up_origin_name = lineJson.getString("up_origin_name");
			up_terminal_name = lineJson.getString("up_terminal_name");
			down_origin_name = lineJson.getString("down_origin_name");
			down_terminal_name = lineJson.getString("down_terminal_name");
			if(lines_type.equals("2")){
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
			}else{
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
			mApplication.lines = linesArrayList;
		}
	
	}
	
	private void userOffonlineData() {
		try {
			// The cache file name is the MD5 of "adoff" from packageUrl; loadAD writes the same
			// name, so the two must match.
			mOffonlineAdurl = (String) OffonlineUtils.readFileSoap(packageUrl("adoff"));
			if(mOffonlineAdurl != null){
				setPager(mOffonlineAdurl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds two lists in the same order, image URLs as imageDir plus "/" plus ad_image and the
	 * matching ad_link values, so index i of each describes the same ad.
	 */
	protected void setPager(String json) throws JSONException {
		
		JSONObject res = new JSONObject(json);
		String url = res.getString("imageDir");
		JSONArray images = res.getJSONArray("list");
		mADurl = new ArrayList<String>();
		mADLinkurl = new ArrayList<String>();
		for (int i = 0; i < images.length(); i++) {
			String temp = images.getJSONObject(i).getString(
					"ad_image");
			String link = images.getJSONObject(i).getString(
					"ad_link");
			mADurl.add(url + "/" + temp);
			mADLinkurl.add(link);
		}
		initPager();
		autoScroll();
	}
	public void autoScroll(){
		mHandler1 = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case AUTO_SCROLL:
					// The banner moves one page at a time and wraps from the last page to the
					// first; with 3 pages the order is 0, 1, 2, 0.
					int i = mPager.getCurrentItem();
					if(i == mAdapter.getCount() - 1){
						mPager.setCurrentItem(0);
					}else {
						mPager.setCurrentItem(++i);
					}
					// Clearing the queue before posting keeps a single pending scroll, so the 4000
					// ms interval does not shorten when other messages are queued.
					mHandler1.removeCallbacksAndMessages(null);
					mHandler1.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
					break;
				default:
					break;
				}
			};
		};
		mHandler1.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
	}
	private void loadAD() {
		// The cached ads are shown first, so the banner has content before the network reply
		// arrives.
		userOffonlineData();
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "stationAd");
		hm.put("city_id", mPhelper.getCityId() + "");
		hm.putAll(mApplication.getHeadNomalMap());
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		FastHttp.ajax(Url.AD, hm, new AjaxCallBack() {
			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity response) {
				switch (response.getStatus()) {
				case 0:
					if(response.getContentAsString() != null){
						String json = response.getContentAsString();
						// A reply identical to the cached JSON is ignored, so the banner is not
						// rebuilt and its timer is not restarted.
						if(json.equals(mOffonlineAdurl)){
							return;
						}else{
							try {
								if (JSONHelper.isSuccess(json)) {
									// The cache is written only after the success check passes, so
									// a failed reply never replaces the last good ad data.
									OffonlineUtils.writeFileSoap(packageUrl("adoff"), json);
									setPager(json);
								} else {
									showToast(getString(R.string.error));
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
					showToast(getString(R.string.error));
					break;
				}
			}
		});
	}
	private void initPager() {
		mADrl = (RelativeLayout)findViewById(R.id.adrl);
		adCloseIV = (ImageView)findViewById(R.id.closeiv);
		adCloseIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing hides the whole ad area; the auto-scroll handler keeps running.
				mADrl.setVisibility(View.GONE);
				
			}
		});
		mLoader = ImageLoader.getInstance();
	    // With no ads the close icon is hidden but still takes its space, because INVISIBLE keeps
	    // the layout unchanged.
	    if (mADurl.size() == 0) {
	    	adCloseIV.setVisibility(View.INVISIBLE);
		}
	    mAdapter = new ImagePagerAdapter(this, mADurl,mADLinkurl, mLoader);
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mPager.setAdapter(mAdapter);

		if (mPager != null) {
			mIndicator.setViewPager(mPager);
		}
		// The indicator is hidden when there is a single ad.
		if (mPager != null && mAdapter.getCount() == 1) {
			findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
		}

	}
	public String packageUrl(String url) {
		// Turns a logical name into the file name used by OffonlineUtils, so "adoff" always maps
		// to the same cache file.
		return MainActivity.MD5(url);
	}
}
