/*
 * List adapter that shows each Detail's title in a row inflated from detail_list. Rows are reused
 * through a holder kept in the view tag.
 */
package com.renbenex.net_bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.Detail;

import java.util.List;

public class DetailAdapter extends BaseAdapter {
	private List<Detail> list;
	private LayoutInflater mInflater;
	public DetailAdapter(Context context,List<Detail> list){
		this.list=list;
		this.mInflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the constant 0, not the Detail at this position.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Swaps the backing list without notifying observers; callers must call notifyDataSetChanged
	 * before the list redraws.
	 */
	public void setList(List<Detail> list){
		this.list=list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The tag is read only from a recycled row; a fresh row gets a new holder that is tagged
		// below.
		holder h=convertView!=null?(holder) convertView.getTag():null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.detail_list, null);
			h=new holder();
			h.tv1=(TextView)convertView.findViewById(R.id.detail_list_tv);
			convertView.setTag(h);
		}
		h.tv1.setText(list.get(position).getTitle());
		System.out.println("适配器title"+list.get(position).getTitle());
		return convertView;
	}
	
	class holder{
		public TextView tv1;
	}

}
