/*
 * Wraps the Android preferences file named "bus", which holds the last query result, the chosen
 * city and the notice settings. It also offers remove, read-all and write helpers that work on any
 * preferences file named by the caller. Every write commits synchronously. Getters return fixed
 * defaults when a key is missing.
 */
package com.renbenex.net_bus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SPhelper {
	public Context mContext;
	public SharedPreferences sp;
	
	/**
	 * These constants have the same names and values as those in Contants.
	 */
	public static final String changeStandData="stand";

	public static final String StandData="store_stand";
	
	public static final String StandDataId="store_stand_id";
	
	public static final String StandAndStandData="stand_stand";
	
	public static final String lineData="line";
	
	public static final String changeBusData="change_bus";

	public static final String time="time";

	public static final String storeLineData="store_line";

	public static final String storeDriving="store_driving";

	public static final String storeAllStand="store_all_stand";

	public static final String setting="setting";
	
	
	public SPhelper(Context mContext) {
		super();
		this.mContext = mContext;
		// Every typed getter and saver below uses this one file. The generic helpers instead open
		// the file whose name they are passed.
		sp= mContext.getSharedPreferences("bus", Context.MODE_PRIVATE);
	}
	/**
	 * 获取最后一次查询的结果
	 * @return
	 */
	public String getLastBusInfo()
	{
		// Returns null until saveLastBusInfo has been called at least once.
		return sp.getString("lastinfo", null);
		
	}
	/**
	 * 存储查询结果
	 * @param s
	 */
	public void saveLastBusInfo(String s)
	{
		sp.edit().putString("lastinfo", s).commit();
	}
	
	/**
	 * 存储城市
	 * @param city
	 * @param cityid
	 */
	public void saveCity(String city,int cityid)
	{
		// City and id are each committed through their own editor, so two separate writes reach
		// storage.
		sp.edit().putString("city",city).commit();
		 sp.edit().putInt("cityid", cityid).commit();
		
	}
	public String getCity()
	{
		return sp.getString("city", null);
		
	}
	public int getCityId()
	{
		// Returns 0 when no city was ever saved, the same case in which getCity returns null.
		return sp.getInt("cityid", 0);
	}
	/**
	 * Defaults when never saved: type 0, station count 1, first distance 1, second distance 0,
	 * choice 1.
	 */
	public int getNoticeType(){
		return sp.getInt("noticetype", 0);
	}
	public int getNoticeStationNum(){
		return sp.getInt("noticenum", 1);
	}
	public int getNoticeDistanceOne(){
		return sp.getInt("noticedisone", 1);
	}
	public int getNoticeDistanceTwo(){
		return sp.getInt("noticedistwo", 0);
	}public int getNoticeChoose(){
		return sp.getInt("noticechoose", 1);
	}public void saveNotice(int type, int stationNum , int distanceOne, int distanceTwo,int choose){
		 sp.edit().putInt("noticetype", type).commit();
		 sp.edit().putInt("noticenum", stationNum).commit();
		 sp.edit().putInt("noticedisone", distanceOne).commit();
		 sp.edit().putInt("noticedistwo", distanceTwo).commit();
		 sp.edit().putInt("noticechoose", choose).commit();
	}
	
		public void removeSharedPreferences(String dataBasesName,String key){
	    	SharedPreferences t = mContext.getSharedPreferences(dataBasesName , Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = t.edit();
			
				// Removing a key that is not stored changes nothing, but the commit still runs.
				editor.remove(key);
			
			
			editor.commit();
	        
	    }
	    public void removeSharedPreferences(String dataBasesName,Collection<?> co){
		    	SharedPreferences  t = mContext.getSharedPreferences(dataBasesName , Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = t.edit();
				for(Object item : co){
					// Each item's toString() is used as the key, so the collection may hold any
					// objects whose string form matches the stored keys.
					editor.remove(item.toString());
				}
				editor.commit();
		        
		}

	    public Map<String, Object> getAllByBasesName(String dateBasesName){
	    	SharedPreferences  t = mContext.getSharedPreferences(dateBasesName , Context.MODE_PRIVATE);
	    	// The empty HashMap is returned only if getAll gives null. Otherwise the map from
	    	// getAll is returned directly.
	    	@SuppressWarnings("unchecked")
	    	Map<String, Object>   map =new HashMap<String, Object>();
	    	if(t.getAll()!= null){
	    		map=(Map<String, Object>)t.getAll();
	    	}
	    	return map;
	    }
	    
	    
		/**
		 * A null map writes nothing. Otherwise map.addValueInEditor fills the editor, and all its
		 * changes land in one commit.
		 */
		public void WriteSharedPreferences(String dataBasesName, ThreeMap map) {
			if(map !=null)
			{	
				 SharedPreferences user = mContext.getSharedPreferences(dataBasesName, Context.MODE_PRIVATE);  
				 SharedPreferences.Editor editor = user.edit();
				 map.addValueInEditor(editor);
				 editor.commit();
			}
			

		}
		
	    /**
	     * Static form of getAllByBasesName for callers without an SPhelper instance; it gives the
	     * same result for the same file name.
	     */
	    public static Map<String, Object> getAllByBasesName(String dateBasesName , Context mContext){
	    	SharedPreferences  t = mContext.getSharedPreferences(dateBasesName , Context.MODE_PRIVATE);
	    	@SuppressWarnings("unchecked")
	    	Map<String, Object>   map =new HashMap<String, Object>();
	    	if(t.getAll()!= null){
	    		
	    		
	    		map=(Map<String, Object>)t.getAll();
	    	}
	    	return map;
	    }
}
