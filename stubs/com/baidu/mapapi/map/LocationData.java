/*
 * Stand-in for com.baidu.mapapi.map.LocationData of the Baidu map SDK: the position, in degrees,
 * that MyLocationOverlay shows.
 */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
}
