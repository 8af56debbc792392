/*
 * Stand-in for com.baidu.mapapi.search.MKPlanNode of the Baidu search SDK: one end of a route
 * search, given by station name.
 */
package com.baidu.mapapi.search;

public class MKPlanNode {
	public String name;
}
