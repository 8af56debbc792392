/*
 * Lists the title of each plan in the static ChangeResultActivity2.routeResult and opens
 * SearchRouthRusultDesc for the tapped one. Because the adapter is built straight from the
 * getbustitle() array, a row position equals a plan index. routeResult must already be set when
 * this activity starts.
 */
package com.renbenex.net_bus.others;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renbenex.net_bus.R;
import com.renbenex.net_bus.plan.ChangeResultActivity2;

public class SearchRouteResult extends Activity {
	private ListView	m_listview;
	private	int		m_route_search_index;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//设置布局文件
		setContentView(R.layout.maproutesearchres);
		m_listview = (ListView)findViewById(R.id.routesearchreslist);
		ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(
				SearchRouteResult.this,
				android.R.layout.simple_expandable_list_item_1,
				ChangeResultActivity2.routeResult.getbustitle()
				);
		m_listview.setAdapter(arrayadapter);
		//点击某一条线路的时候，弹出该线路的相关描述
		m_listview.setCacheColorHint(0);
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public  void onItemClick(AdapterView<?> parent,View view,int position,long id){
				m_route_search_index = position;
				Intent it = new Intent(SearchRouteResult.this,SearchRouthRusultDesc.class);
				// The key "searchindex" must match the key SearchRouthRusultDesc reads back.
				it.putExtra("searchindex", m_route_search_index);
				//调用搜索线路描述的页面
				SearchRouteResult.this.startActivity(it);
			}
		});	
	}
}
