/*
 * Shows the application's shared BusInfo list as rows in a ListView, with a back button that
 * closes the screen. The adapter reads the list field directly on every call. Each row shows line,
 * terminal, plate, seats and riders, and a zero seat count swaps those last two for a single
 * notice row.
 */
package com.renbenex.net_bus.circuit_query;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.BusInfo;

import java.util.List;

public class BusDetailActivity extends BaseActivity {
    private Button mBackBtn;
    private ListView mInfoLV;
    private List<BusInfo> mBusInfos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.driving_bus);
	bindView();
	// Copies only the reference, so the adapter reads the application's live list, not a snapshot.
	mBusInfos=mApplication.mBusInfo;
	// With a null list no adapter is attached and the ListView stays empty, so getCount is never
	// called on null.
	if(mBusInfos!=null){
	    BusAdapter ba=new BusAdapter();
	    mInfoLV.setAdapter(ba);
	}
	mBackBtn.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
	initBottom();
    }
    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void bindView(){
	mBackBtn=(Button) findViewById(R.id.back);
	mInfoLV=(ListView) findViewById(R.id.busLV);
    }
    class BusAdapter extends BaseAdapter{
	@Override
	public int getCount() {
	    return mBusInfos.size();
	}
	@Override
	public Object getItem(int position) {
	    return mBusInfos.get(position);
	}
	@Override
	public long getItemId(int position) {
	    return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    BusInfo b=mBusInfos.get(position);
	    Holder holder=null;
	    // A new row gets its TextViews looked up once and cached in a Holder tag; recycled rows
	    // reuse that tag.
	    if(convertView==null){
		holder=new Holder();
		convertView=LinearLayout.inflate(mContext, R.layout.driving_bus_item, null);
		holder.line=(TextView) convertView.findViewById(R.id.buslineID);
		holder.direction=(TextView) convertView.findViewById(R.id.busdirection);
		holder.lisence=(TextView) convertView.findViewById(R.id.buspai);
		holder.seat=(TextView) convertView.findViewById(R.id.busseat);
		holder.people=(TextView) convertView.findViewById(R.id.busman);
		holder.none=(TextView) convertView.findViewById(R.id.busnosupport);
		convertView.setTag(holder);
	    }else{
		holder=(Holder) convertView.getTag();
	    }
	    holder.line.setText("线路:"+b.line_name);
	    holder.direction.setText("方向:"+b.terminal_name);
	    // A missing plate shows a fixed fallback text instead of the text "null".
	    if(b.license_plate!=null){
		holder.lisence.setText("车牌号:"+b.license_plate);
	    }else{
		holder.lisence.setText("暂无车牌信息");
	    }
	    holder.seat.setText("座位数:"+b.seat_num);
	    holder.people.setText("现有人数:"+b.people_num);
	    // A seat count of 0 is taken as no capacity data. Seat and rider rows are hidden and the
	    // notice is shown; for example, seat_num 40 shows both counts. Both branches set all three
	    // visibilities because a recycled row may carry the other state.
	    if(b.seat_num==0){
		holder.seat.setVisibility(View.GONE);
		holder.people.setVisibility(View.GONE);
		holder.none.setVisibility(View.VISIBLE);
	    }else{
		holder.seat.setVisibility(View.VISIBLE);
		holder.people.setVisibility(View.VISIBLE);
		holder.none.setVisibility(View.GONE);
	    }
	    return convertView;
	}
	
    }
    class Holder{
	TextView line,direction,lisence,seat,people,none;
    }
}
