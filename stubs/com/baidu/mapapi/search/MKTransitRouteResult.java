/*
 * Stand-in for com.baidu.mapapi.search.MKTransitRouteResult of the Baidu search SDK: the plans of
 * one transit search.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRouteResult {
	ArrayList<MKTransitRoutePlan> mPlans = new ArrayList<MKTransitRoutePlan>();

	public int getNumPlan() {
		return mPlans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
