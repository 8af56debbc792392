/*
 * Shows the legs of one chosen transfer plan as a vertical list of step rows, titled with the leg
 * route names joined by "->". The plan is picked by the "number" intent extra from the list of
 * plans held by the application. Tapping a row requests that leg's boarding and alighting station
 * details over HTTP; on a positive result it stores them in the application and opens the bus info
 * screen at the boarding stop. A trailing button saves the application's current start and end
 * stands as a favourite in shared preferences, and the bottom buttons open the more screen, go
 * home, or send the app to the background.
 */
package com.renbenex.net_bus.plan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.NomalControl;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.ChangeStand;
import com.renbenex.net_bus.bean.LineInfo;
import com.renbenex.net_bus.more.MoreActivity;
import com.renbenex.net_bus.utils.SharedPreferencesHelp;
import com.renbenex.net_bus.utils.ThreeMap;
import com.renbenex.net_bus.utils.TimeHandler;
import com.renbenex.net_bus.utils.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LinesDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton bottom_more, bottom_home, bottom_hide;
	private MainApplication myApplication;
	private LinearLayout line_detail;
	private LinearLayout layout;
	private TextView textView, textView2;
	private LayoutInflater layoutInflater;
	public int index;
	/**
	 * The outer list holds plans and the inner list holds one plan's legs; each leg map is read
	 * here by keys such as "on", "off", "name", "on_lg", "on_la", "off_lg", "off_la" and
	 * "predistance".
	 */
	private ArrayList<ArrayList<Map<String, String>>> lineList;
	private StringBuffer stringBuffer = new StringBuffer();
	public String start_stand;
	String station_name;
	public String names = "";
	String title_name = "";
	private ProgressDialog progressDialog;
	private LineInfo lineInfo;
	private List<LineInfo.Station_info> station_infos = new ArrayList<LineInfo.Station_info>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lines_detail);
		bottom_more = (ImageButton) findViewById(R.id.bottom_more);
		bottom_more.setOnClickListener(this);
		bottom_home = (ImageButton) findViewById(R.id.bottom_home);
		bottom_home.setOnClickListener(this);
		bottom_hide = (ImageButton) findViewById(R.id.bottom_hide);
		bottom_hide.setOnClickListener(this);
		line_detail = (LinearLayout) findViewById(R.id.line_detail);
		myApplication = (MainApplication) getApplication();
		// Defaults to 0 when the extra is absent and indexes lineList with no bounds check.
		index = getIntent().getIntExtra("number", 0);
		lineList = myApplication.getLineList();
		if (lineList != null) {
			layoutInflater = getLayoutInflater();
			int count = lineList.get(index).size();
			station_name = lineList.get(index).get(0).get("on");
			try {
				// Removes every "站" character, not just a trailing one; a missing "on" value ends
				// up in the catch, which shows a toast and calls finish.
				station_name =station_name.replace("站", "");
			} catch (Exception e) {
				showToast("加载意外失败");
				finish();
			}
			for (Map<String, String> map : lineList.get(index)) {
				// Keeps only the text before the first "(", so "K1(Loop)" contributes "K1->".
				stringBuffer.append(map.get("name").split("\\(")[0]).append("->");
			}
			textView = (TextView) findViewById(R.id.title);
			// Drops the final "->", turning "K1->22->" into the title "K1->22".
			title_name = stringBuffer.delete(stringBuffer.length() - 2, stringBuffer.length()).toString();
			textView.setText(title_name);
			for (int i = 0; i < count; i++) {
				Map<String, String> map = lineList.get(index).get(i);
				// Only the last leg of a plan with two or more legs gets the content layout; a
				// single-leg plan and every earlier leg use the item layout.
				if (i != 0 && i == count - 1) {
					layout = (LinearLayout) layoutInflater.inflate(R.layout.lines_detail_content, null);
					textView = (TextView) layout.findViewById(R.id.content);
					textView2 = (TextView) layout.findViewById(R.id.tishi2);
					line_detail.addView(layout);
				} else {
					layout = (LinearLayout) layoutInflater.inflate(R.layout.lines_detail_item, null);
					// Legs after the first get the R.drawable.zou background on their image view.
					if (i != 0) {
						View view = layout.findViewById(R.id.image);
						view.setBackgroundResource(R.drawable.zou);
					}
					line_detail.addView(layout);
					textView = (TextView) layout.findViewById(R.id.from_to);
					textView2 = (TextView) layout.findViewById(R.id.tishi1);
				}
				textView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				String name = map.get("name").split("\\(")[0];
				// The leg position and trimmed route name are stored as tags so the click handler
				// can read them back from the clicked view.
				layout.setTag(R.id.tag_two, i);
				layout.setTag(R.id.tag_three, name);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						names = v.getTag(R.id.tag_three).toString();
						myApplication.setLineName(names);
						int number = Integer.valueOf(v.getTag(R.id.tag_two).toString());
						start_stand =lineList.get(index).get(number).get("on");
						// Only a single trailing "站" is cut here, e.g. "Central站" becomes
						// "Central", before the name is passed to NomalControl.getid.
						if(start_stand.endsWith("站")){
							start_stand =start_stand.substring(0, start_stand.length()-1);
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("act", "onOffStation");
						map.put("line_name", names);
						map.put("on_station_lng", lineList.get(index).get(number).get("on_lg"));
						map.put("on_station_lat", lineList.get(index).get(number).get("on_la"));
						map.put("off_station_lng", lineList.get(index).get(number).get("off_lg"));
						map.put("off_station_lat", lineList.get(index).get(number).get("off_la"));

						// getSigntureHeadMap receives the map as filled so far, so the request
						// fields and headers must be put in before it is called.
						map.putAll(mApplication.getHeadMap());
						map.putAll(mApplication.getSigntureHeadMap(map));
						showLoadDialog(mContext);
						FastHttp.ajax(Url.runBus, map, new AjaxCallBack() {
							@Override
							public boolean stop() {
								return false;
							}
							@Override
							public void callBack(ResponseEntity response) {
								// The dialog is closed before the status is checked, so it ends
								// whatever the outcome.
								endDialog();
								// Status 0 parses the body and status 2 shows the generic error
								// string; any other status only closes the dialog.
								switch (response.getStatus()) {
									case 0:
										if (response.getContentAsString() != null) {
											String result_str =response.getContentAsString();
											if (result_str != null && result_str.length() > 0) {
												try {
													JSONObject json = new JSONObject(result_str);
													// 0表示不存在 1表示存在
													if (json.getString("result").equals("0")) {
														showToast("不存在" + names + "线路信息");
													} else if (json.getString("result").equals("1")) {
														// 返回的数据处理 传值
														boolean isUp = mApplication.setALLstations1(json);
														mApplication.setLineDetailInfo(isUp,json);

														int ids = NomalControl.getid(start_stand, isUp,mApplication);
														// The id from getid is reduced by one before it is
														// passed on as the stop position.
														NomalControl.startBusInfoActivity(LinesDetailActivity.this, ids - 1, isUp, result_str, mApplication);
													}
												} catch (Exception e) {
													// A parse failure is only printed, so the user sees
													// the dialog close with no message.
													e.printStackTrace();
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
				});
				String content;
				// A leg whose "predistance" is "0" gets the "从" prefix; both branches set the same
				// route label.
				if (map.containsKey("predistance") && map.get("predistance").equals("0")) {
					content = "从" + map.get("on") + "乘坐" + name + "行驶到" + map.get("off") + "下车";
					textView2.setText("线路：" + name);
				} else {
					content = map.get("on") + "乘坐" + name + "行驶到" + map.get("off") + "下车";
					textView2.setText("线路：" + name);
				}
				textView.setText(content);

			}
			// The favourite button is appended after all leg rows, so it sits at the bottom of the
			// list.
			layout = (LinearLayout) layoutInflater.inflate(R.layout.storebutton, null);
			View v =layout.findViewById(R.id.store);
			v.setOnClickListener(onClickListener);
			line_detail.addView(layout);
		}

	}


	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.bottom_more:
				intent = new Intent(mContext, MoreActivity.class);
				startActivity(intent);
				break;
			case R.id.bottom_home:
				intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			// Posts the notification through MainApplication.Notif, then launches the home screen,
			// leaving this activity on the back stack.
			case R.id.bottom_hide:
				MainApplication.Notif(LinesDetailActivity.this);
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				break;
		}

	}
	/**
	 * Reads the "LineQuery" bundle string as JSON and switches on its "Result" field: 0 and 2 show
	 * toasts, other values show nothing, and a parse error shows a retry toast before the dialog
	 * is dismissed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			final Bundle data = msg.getData();
			String queryResult = data.getString("LineQuery");
			try {
				JSONObject json = new JSONObject(queryResult);
				String change_id = json.getString("Result");
				switch (Integer.parseInt(change_id)) {
					case 0:
						Toast.makeText(LinesDetailActivity.this, "线路名错误", Toast.LENGTH_LONG).show();
						break;
					case 2:
						Toast.makeText(LinesDetailActivity.this, "不存在" + names + "线路信息", Toast.LENGTH_LONG).show();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LinesDetailActivity.this, "数据读取失败，请返回重试！", Toast.LENGTH_LONG).show();
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * Saves the stand pair only when both the start and end stands are set, and otherwise does
	 * nothing without any message.
	 */
	View.OnClickListener onClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//保存数据
			ChangeStand preStand =myApplication.getPerStand();
			ChangeStand endStand =myApplication.getEndStabd();

			if(preStand!=null &&endStand!=null){
				ThreeMap three =new ThreeMap();
				// The key is "start->end"; the value is
				// "lat_lng_dir_name,lat_lng_dir_name___timestamp", with the start stand first.
				three.setString((preStand.getStation_name()+"->"+endStand.getStation_name()),preStand.getLatitude()+"_"+preStand.getLongitude()+"_"+preStand.getStation_dir()+"_"+preStand.getStation_name()
				+","+endStand.getLatitude()+"_"+endStand.getLongitude()+"_"+endStand.getStation_dir()+"_"+endStand.getStation_name()+"___"+TimeHandler.getInstance().getTimestampStr()
				);
				SharedPreferencesHelp.WriteSharedPreferences("store_stand", three,LinesDetailActivity.this);
				showToast("收藏成功");
			}
		}
	};
}
