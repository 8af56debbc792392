/*
 * Stand-in for com.baidu.mapapi.search.MKLine of the Baidu search SDK: one bus ride of a transit
 * plan.
 */
package com.baidu.mapapi.search;

public class MKLine {
	String mTitle;
	int mNumViaStops;
	MKPoiInfo mGetOnStop;
	MKPoiInfo mGetOffStop;

	public String getTitle() {
		return mTitle;
	}

	public int getNumViaStops() {
		return mNumViaStops;
	}

	public MKPoiInfo getGetOnStop() {
		return mGetOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return mGetOffStop;
	}
}
