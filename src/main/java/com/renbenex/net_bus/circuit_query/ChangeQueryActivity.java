/*
 * Lists lines from the application's shared list of string maps. Each map becomes a two-key row:
 * the line name with a direction label, and an "origin-->terminal" string. Types "1" and "2" use
 * the up-direction origin and terminal with the up label; type "3" uses the down fields with the
 * down label. The title reads the "name" extra, and tapping a row does nothing.
 */
package com.renbenex.net_bus.circuit_query;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.LineInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChangeQueryActivity extends BaseActivity {

	private ListView stands_list;
	private TextView choosestands_text;

	
	private Intent intent;
	String name;
	public Bundle bundle;
	public ArrayList<HashMap<String, Object>> list;
	public ArrayList<Map<String, String>> lines;
	private ArrayList<String> arrayList;

	private ProgressDialog progressDialog;
	private LineInfo lineInfo;
	private String dirtion = "";
	private String stands_name;
	private TextView changequeryblack_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.changequery);
		intent = getIntent();
		stands_list = (ListView) findViewById(R.id.change_tv);  //换乘详情 列表
		name = getIntent().getStringExtra("name");
		// Replaces a missing extra, since string concatenation would otherwise put the text "null"
		// in the title.
		if(name==null){
			name="";
		}
		list = new ArrayList<HashMap<String, Object>>();   //每个item里面有2个key-value
		lines = mApplication.lines;
		
		for (Map<String, String> map : lines) {
			HashMap<String, Object> arrayItem = new HashMap<String, Object>();
			// Example: a type "3" map with down origin A and down terminal B yields the line name
			// plus the down label, and "A-->B".
			if(map.get("lines_type").equals("1")){
				arrayItem.put("lines_name", map.get("lines_name") + "(上行)");
				arrayItem.put("lines_type", map.get("up_origin_name") + "-->"	+ map.get("up_terminal_name"));
			}else if(map.get("lines_type").equals("2")){
				arrayItem.put("lines_name", map.get("lines_name") + "(上行)");
				arrayItem.put("lines_type", map.get("up_origin_name") + "-->"	+ map.get("up_terminal_name"));
			}else if(map.get("lines_type").equals("3")){
				arrayItem.put("lines_name", map.get("lines_name") + "(下行)");
				arrayItem.put("lines_type", map.get("down_origin_name") + "-->"	+ map.get("down_terminal_name"));
			}
			
			
			// Added even when the type matched no branch. That row has neither key, and
			// SimpleAdapter binds a missing value as empty text.
			list.add(arrayItem);
		}
		
			// The two keys bind in order to the two TextViews in each row layout.
			SimpleAdapter listItemAdater = new SimpleAdapter(this, list,R.layout.changequery3, 
					new String[] {"lines_name","lines_type" },
					new int[] { R.id.tv_id,R.id.tv_xlm });
			stands_list.setAdapter(listItemAdater);
		stands_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});

		choosestands_text = (TextView) super.findViewById(R.id.choosestands_text);
		choosestands_text.setText("以" + name + "相关的线路");
	}
}
