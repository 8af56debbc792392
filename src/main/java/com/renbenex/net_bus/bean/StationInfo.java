package com.renbenex.net_bus.bean;

public class StationInfo implements Comparable<StationInfo>{
	public String info;
	public int busid;
	public double distance;
	public int stations;
	
	
	/**
	 * Ascending by distance. The text round trip leaves the value unchanged, so this matches
	 * Double.compare.
	 */
	@Override
	public int compareTo(StationInfo another) {
		Double dis=Double.parseDouble(new StringBuilder(String.valueOf(this.distance)).toString());
		Double dis1=Double.parseDouble(new StringBuilder(String.valueOf(another.distance)).toString());
		return dis.compareTo(dis1);	
	}
}
