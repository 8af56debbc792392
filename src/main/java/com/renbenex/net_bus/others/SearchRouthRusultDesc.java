/*
 * Shows the text description of one plan from the static ChangeResultActivity2.routeResult, chosen
 * by the "searchindex" extra. Its button passes the same index on to ChangeResultActivity2 under
 * the key "index".
 */
package com.renbenex.net_bus.others;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbenex.net_bus.R;
import com.renbenex.net_bus.plan.ChangeResultActivity2;

public class SearchRouthRusultDesc extends Activity {
	private	TextView		m_textview;
	private Button	mapbutton;
	private int 	m_list_route_index;
	@Override
	public void onCreate(Bundle savedInstanceSate){
		super.onCreate(savedInstanceSate);
		//设置布局文件
		setContentView(R.layout.maproutesearchdesc);
		m_textview = (TextView)findViewById(R.id.friendroutedesc_text);
		mapbutton = (Button)findViewById(R.id.friendroutedesc_map);
		// If the extra is absent, the default of 0 shows the first plan.
		m_list_route_index = getIntent().getIntExtra("searchindex", 0);
		//设置上一个页面线路的描述
		m_textview.setText(ChangeResultActivity2.routeResult.getRouteDescripe(m_list_route_index));
	
		mapbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        /**
		         * 进入到展示该路线的界面
		         */
		        
		        Intent it = new Intent(SearchRouthRusultDesc.this,ChangeResultActivity2.class);
		        
		        it.setAction("com.zeng.show");
		        // The key here is "index", not "searchindex", so the receiving screen must read
		        // this name.
		        it.putExtra("index", m_list_route_index);
		        SearchRouthRusultDesc.this.startActivity(it);
			}
		});
		
	}

}
