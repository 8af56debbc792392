/*
 * Adapter for history rows. Each row is a map with a String under "Station" and a value under
 * "Time". The type passed to the constructor picks layout and label: 1 uses the line layout, and 0
 * numbers rows from 1, as in "1 : name". Any other value uses the plain layout without numbers.
 */
package com.renbenex.net_bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenex.net_bus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> station;
	private LayoutInflater flater;
	private int type;

	public HistoryAdapter(Context context, int type,
			ArrayList<HashMap<String, Object>> s) {
		flater = LayoutInflater.from(context);
		this.type=type;
		station = s;
	}

	public int getCount() {
		System.out.println(station.size());
		return station.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only when a row is inflated; type is fixed for the adapter, so
			// recycled rows always match it.
			if(type==1){
				convertView = flater.inflate(R.layout.history_list_line, null);
			}else{
				convertView = flater.inflate(R.layout.history_list, null);
			}
			holder.history_text = (TextView) convertView
					.findViewById(R.id.history_text);
			holder.history_time = (TextView) convertView
					.findViewById(R.id.history_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name="";
		if(type==0){
			name=(position+1) + " : ";
		}
		holder.history_text.setText(name+ (String) station.get(position).get("Station"));
		// Keeps the first 19 characters of the time's string form; a shorter string throws
		// StringIndexOutOfBoundsException.
		holder.history_time.setText(station.get(position).get("Time").toString().substring(0, 19));
		return convertView;
	}

	public final class ViewHolder {
		public ImageView more_img;
		public TextView history_text;
		public TextView history_time;
	}
}
