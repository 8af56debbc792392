/*
 * Holds a station's text, bus id, distance and stop count. Natural ordering sorts by distance.
 */
package com.renbenex.net_bus.bean;

public class StationInfo implements Comparable<StationInfo>{
	public String info;
	public int busid;
	public double distance;
	public int stations;
	
	
	/**
	 * Ascending by distance.
	 */
	@Override
	public int compareTo(StationInfo another) {
		// Double.compare places NaN after every other value and orders -0.0 before 0.0.
		return Double.compare(this.distance, another.distance);
	}
}
