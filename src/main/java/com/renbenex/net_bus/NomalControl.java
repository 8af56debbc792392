/*
 * Static helpers that open BusInfoActivity for one station of the line held in
 * MainApplication.mInfo. They also map a station name or id back to its key in the up or down map.
 * Station maps are keyed from 1, while callers pass a zero-based index.
 */
package com.renbenex.net_bus;

import android.content.Context;
import android.content.Intent;

import com.renbenex.net_bus.bean.LineInfo;
import com.renbenex.net_bus.circuit_query.BusInfoActivity;

import java.util.TreeMap;

import org.json.JSONObject;

public class NomalControl {

	public static void startBusInfoActivity(Context context,int id,boolean isUp,String json,MainApplication application){
		Intent intents = new Intent(context, BusInfoActivity.class);

		if (isUp) {
			// The zero-based id becomes map key id + 1, so id 0 reads station key 1; a missing key
			// returns null and the getter call throws NullPointerException.
			intents.putExtra("name", application.mInfo.upStations.get(id + 1)
					.getStation_name());
		} else {
			intents.putExtra("name", application.mInfo.downStations
					.get(id + 1).getStation_name());
		}
		intents.putExtra("up", isUp);
		intents.putExtra("index", id);
		intents.putExtra("json", json);
		if (isUp) {
			intents.putExtra("stationId", application.mInfo.upStations.get(id + 1)
					.getStation_id());
			intents.putExtra("station",
					application.mInfo.upStations.get(id + 1));
		} else {
			intents.putExtra("stationId", application.mInfo.downStations
					.get(id + 1).getStation_id());
			intents.putExtra("station",
					application.mInfo.downStations.get(id + 1));
		}
		if (isUp) {
			// Direction is sent as a string: "1" for up, "0" for down.
			intents.putExtra("direction", "1");
		} else {
			intents.putExtra("direction", "0");
		}
		intents.putExtra("has", true);
		context.startActivity(intents);
	}
	
	public static void startBusInfoActivity(Context context,String json ,MainApplication application){
		try {
			JSONObject jsons = new JSONObject(json);
			boolean isUp = jsons.getBoolean("isup");
			// orderid is one-based: orderid 3 gives id 2, which the other overload turns back into
			// key 3.
			int id = jsons.getInt("orderid") - 1;
			String lineid = jsons.getString("lineid");
			String name = jsons.getString("linename");
			// Line id and detail are stored on the application before the delegate reads
			// application.mInfo. A JSON error or a failed launch is caught and dropped, so nothing
			// is reported.
			application.setLineId(lineid, name);
			application.setLineDetailInfo(isUp, jsons);
			startBusInfoActivity(context, id, isUp, json, application);
		} catch (Exception e) {
		}
	}
	
	public static int getid(String stationName, boolean isUp,MainApplication mApplication) {
		TreeMap<Integer, LineInfo.Station_info> s;
		if(isUp){
			s = mApplication.mInfo.upStations;
		}else{
			s = mApplication.mInfo.downStations;
		}
		// Walks keys 1, 2, 3… and stops at the first missing key, so stations after a gap are
		// never checked. With no match it returns the last key reached: keys 1–5 give 5, and an
		// empty map gives 0.
		int i=1;
		for (i=1; ; i++) {
			if (s.containsKey(i)) {
				if (s.get(i).getStation_name()
						.equals(stationName)) {
					return i;
				}
			} else {
				break;
			}
		}
		return i-1;
	}
	
	
	public static int getId(int stationId, boolean isUp,MainApplication mApplication) {
		TreeMap<Integer, LineInfo.Station_info> s;
		if(isUp){
			s = mApplication.mInfo.upStations;
		}else{
			s = mApplication.mInfo.downStations;
		}
		int i=1;
		for (i=1; ; i++) {
			if (s.containsKey(i)) {
				// Station ids are held as strings, so the int is compared as text, e.g. 42 against
				// "42".
				if (s.get(i).getStation_id()
						.equals(stationId+"")) {
					return i;
				}
			} else {
				break;
			}
		}
		return i-1;
	}
}
