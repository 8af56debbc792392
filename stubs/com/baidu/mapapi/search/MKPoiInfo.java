/*
 * Stand-in for com.baidu.mapapi.search.MKPoiInfo of the Baidu search SDK: a stop of a transit
 * line, by name and point.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public GeoPoint pt;
}
