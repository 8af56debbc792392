/*
 * Runs a transit search between the start and end station names stored in the application and
 * lists each plan found as a numbered recommended route. onCreate builds the search with
 * MySearchListener and sends message 0 to the handler, which starts transitSearch.
 * onGetTransitRouteResult saves the query to shared preferences, turns each plan into per-line
 * maps in lineList, and sends message 1. The handler's other branch then passes lineList to the
 * application and fills the adapter's rows. The static routeResult field is what the list and
 * description screens in the others package read.
 */
package com.renbenex.net_bus.plan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.ChangeStand;
import com.renbenex.net_bus.more.MoreActivity;
import com.renbenex.net_bus.others.RouteTransitResult;
import com.renbenex.net_bus.utils.SharedPreferencesHelp;
import com.renbenex.net_bus.utils.ThreeMap;
import com.renbenex.net_bus.utils.TimeHandler;
import com.renbenex.net_bus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 换乘方案的图文详解
 */
public class ChangeResultActivity2 extends BaseActivity implements View.OnClickListener{
	private ListView listview;
	private SimpleAdapter listItem;
	private ArrayList<HashMap<String,Object>> list;
	private TextView content;
	private MainApplication myApp;
	private MKSearch mMKSearch;
	private MKPlanNode start;
	private MKPlanNode end;
	private ChangeResultActivity2 context;
	private ImageButton bottom_more;
	private ImageButton bottom_home;
	private ImageButton bottom_hide;
	private View view;
	private MainApplication myApplication;
	//定义公共交通线路查询时候所使用的对象
	public	static 	RouteTransitResult	routeResult;
	/**
	 * Holds one entry per plan, in plan order; each entry is a list of maps, one per bus line,
	 * with the keys name, number, on, off, the four coordinate keys and, sometimes, predistance.
	 */
	private ArrayList<ArrayList<Map<String,String>>> lineList = new ArrayList<ArrayList<Map<String,String>>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeresult);
		myApplication = (MainApplication)getApplication();
		bottom_more = (ImageButton)findViewById(R.id.bottom_more);
		bottom_more.setOnClickListener(this);
		bottom_home = (ImageButton)findViewById(R.id.bottom_home);
		bottom_home.setOnClickListener(this);
		bottom_hide = (ImageButton)findViewById(R.id.bottom_hide);
		bottom_hide.setOnClickListener(this);
		// The loading dialog is shown only when a network is connected; the handler dismisses it
		// before it does anything else.
		if(Utils.isNetworkConnected(ChangeResultActivity2.this)){
			this.showLoadDialog(this);
		}
		myApp = (MainApplication)getApplication();
		content = (TextView)findViewById(R.id.content);
		mMKSearch = new MKSearch();
		mMKSearch.init(myApp.mBMapManager, new MySearchListener());
		start = new MKPlanNode();
		// If reading the stored start station throws (for example, none is stored), the activity
		// shows a toast and finishes, and the return skips the rest of setup; mMKSearch already
		// exists by then, so onDestroy can still release it.
		try {
			start.name = myApp.getPerStand().getStation_name();
		} catch (Exception e) {
			showToast("当前网络不稳定，请稍后再试");
			finish();
			return;
		}
		end = new MKPlanNode();
		end.name = myApp.getEndStabd().getStation_name();
		content.setText(myApp.getPerStand().getStation_name()+"->"+myApp.getEndStabd().getStation_name());
		listview = (ListView)findViewById(R.id.change_tv);
		list = new ArrayList<HashMap<String,Object>>();
		// The key names do not match the shown content: "station_id" carries the chain of line
		// names, and "station_name" carries the stop count.
		listItem = new SimpleAdapter(this, list, R.layout.changequery3, new String[] { "number","station_id", "station_name" }, new int[] { R.id.tv_tj,R.id.tv_id,R.id.tv_xlm });
		listview.setAdapter(listItem);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChangeResultActivity2.this,LinesDetailActivity.class);
				// The row position equals the plan index, because rows are appended in lineList
				// order.
				intent.putExtra("number",position);
				startActivity(intent);
			}
		});
		// The search is posted as message 0, so it starts only after onCreate returns and the main
		// looper processes the message.
		handler.sendEmptyMessage(0);
		
		context = this;
		view = findViewById(R.id.bottom_more);
		if (null != view)
			view.setOnClickListener(this);
		view = findViewById(R.id.bottom_hide);
		if (null != view)
			view.setOnClickListener(this);
		view = findViewById(R.id.bottom_home);
		if (null != view)
			view.setOnClickListener(this);
		
		
		
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.bottom_more:
				startActivity(new Intent(mContext, MoreActivity.class));
				break;
				
			case R.id.bottom_home:
				startActivity(new Intent(mContext, MainActivity.class));
				finish();
				break;
				
			// Posts the application notification and then launches the home screen, which sends
			// this app to the background without finishing the activity.
			case R.id.bottom_hide:
				MainApplication.Notif(this);
				Intent i = new Intent(Intent.ACTION_MAIN);  
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				i.addCategory(Intent.CATEGORY_HOME);  
				startActivity(i);
				break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Releases the search object before the superclass tears the activity down.
		mMKSearch.destory();
		super.onDestroy();
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Any open dialog is dismissed for every message; case 0 then reopens it while the
			// search runs.
			endDialog();
			switch(msg.what){
				case 0:
					if(Utils.isNetworkConnected(ChangeResultActivity2.this)){
						showLoadDialog(ChangeResultActivity2.this);
					}
					// The city is the one the user chose, and start and end carry station names only.
					mMKSearch.transitSearch(mPhelper.getCity(), start, end);
				break;
				default:
					// Message 1, sent after a successful search, lands here, and the same lineList
					// is shared with the application.
					myApp.setLineList(lineList);
					for(ArrayList<Map<String,String>> list2:lineList){
						HashMap<String,Object> map = new HashMap<String,Object>();
						// Rows are numbered from 1 in the order they are added, e.g. the third
						// plan gets "推荐线路：3".
						int number = list.size()+1;
						map.put("number","推荐线路："+number);
						int temp = 0;
						StringBuffer stringBuffer = new StringBuffer();
						for(Map<String,String> maplist:list2){
							// Sums the via-stop counts of all lines in the plan, e.g. lines with 5
							// and 3 stops give "车程：8个站"; these values come from getNumViaStops(),
							// so they always parse.
							temp += Integer.valueOf(maplist.get("number")).intValue();
							// Keeps only the part of the title before the first "(", e.g.
							// "12路(A-B)" becomes "12路".
							stringBuffer.append(maplist.get("name").split("\\(")[0]).append("->");
							
						}
						map.put("station_name","车程："+temp+"个站");
						//去掉末尾多余的"->"
						map.put("station_id",stringBuffer.length() >= 2 ? stringBuffer.delete(stringBuffer.length()-2, stringBuffer.length()) : stringBuffer);
						list.add(map);
					}
					listItem.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * 回调方法，返回搜索结果
	 */
	public class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			System.out.println("有数据：");
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int arg1) {
			endDialog();
			// A null result, or one with no plans, only shows the not-found toast, so lineList
			// stays empty and no rows appear.
			if(result != null && result.getNumPlan()>=1){
				JSONArray jsonarray = new JSONArray();
				JSONObject json1 = new JSONObject();
				JSONObject json2 = new JSONObject();
				try {
					json1.put("station_name",myApp.getPerStand().getStation_name() );
					jsonarray.put(json1);
					json2.put("station_name",myApp.getEndStabd().getStation_name() );
					jsonarray.put(json2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				ThreeMap threeMap = new ThreeMap();
				// Stores a history entry under "change_bus", keyed by "start->end"; the value is a
				// JSON array of both station names, then "___", then a timestamp.
				threeMap.setString(myApp.getPerStand().getStation_name()+"->"+myApp.getEndStabd().getStation_name(), jsonarray.toString()+"___"+TimeHandler.getInstance().getTimestampStr());
				SharedPreferencesHelp.WriteSharedPreferences("change_bus", threeMap, ChangeResultActivity2.this);
				
				// myApp and myApplication both come from getApplication(), so this replaces the
				// stored start and end with new objects that carry only the station name.
				ChangeStand cs = new ChangeStand();
				cs.setStation_name(myApp.getPerStand().getStation_name());
				myApplication.setPerStand(cs);
				ChangeStand cs2 = new ChangeStand();
				cs2.setStation_name(myApp.getEndStabd().getStation_name());
				myApplication.setEndStabd(cs2);
				for(int i = 0;i < result.getNumPlan();i++){
					ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
					Map<String,String> map;
					//遍历该方案中的每一条公交线路
					MKTransitRoutePlan routePlan = result.getPlan(i);
					if(routePlan.getNumLines() > 0){
						for(int j = 0;j < routePlan.getNumLines();j++){
							map = new HashMap<String, String>();
							map.put("name", result.getPlan(i).getLine(j).getTitle());
							map.put("number", result.getPlan(i).getLine(j).getNumViaStops()+"");
							// predistance is set to "0" only when the boarding stop's name equals
							// the start station name; otherwise the key is absent from the map.
							if(result.getPlan(i).getLine(j).getGetOnStop().name.equals(myApp.getPerStand().getStation_name())){
								map.put("predistance", "0");
							}
							map.put("on", result.getPlan(i).getLine(j).getGetOnStop().name);
							map.put("off", result.getPlan(i).getLine(j).getGetOffStop().name);
							//坐标
							map.put("on_la", result.getPlan(i).getLine(j).getGetOnStop().pt.getLatitudeE6()/(1E6)+"");
							map.put("on_lg", result.getPlan(i).getLine(j).getGetOnStop().pt.getLongitudeE6()/(1E6)+"");
							map.put("off_la", result.getPlan(i).getLine(j).getGetOffStop().pt.getLatitudeE6()/(1E6)+"");
							map.put("off_lg", result.getPlan(i).getLine(j).getGetOffStop().pt.getLongitudeE6()/(1E6)+"");
							list.add(map);
						}
					}
					// A plan with no lines still adds an empty list, which keeps each lineList
					// index equal to its plan index.
					lineList.add(list);
				}
				// Message 1 goes to the handler's default branch, which builds the rows on the
				// handler's thread.
				handler.sendEmptyMessage(1);
			}else{
				Toast.makeText(ChangeResultActivity2.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				System.out.println("无结果");
			}
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

	}

}
