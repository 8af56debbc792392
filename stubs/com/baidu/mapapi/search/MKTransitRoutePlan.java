/*
 * Stand-in for com.baidu.mapapi.search.MKTransitRoutePlan of the Baidu search SDK: one transit
 * plan, its distance in metres and its bus rides.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRoutePlan {
	int mDistance;
	ArrayList<MKLine> mLines = new ArrayList<MKLine>();

	public int getDistance() {
		return mDistance;
	}

	public int getNumLines() {
		return mLines.size();
	}

	public MKLine getLine(int index) {
		return mLines.get(index);
	}
}
