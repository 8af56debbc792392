/*
 * Holds only a station name; readCityStation creates one per list entry.
 */
package com.renbenex.net_bus.bean;

/**
 * 城市的站点
 */
public class Station {
	public String mStationName;
}
