/*
 * Stand-in for com.baidu.mapapi.map.Geometry of the Baidu map SDK: the shape of a Graphic, a
 * polyline or a single point.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	private GeoPoint[] mPoints;
	private int mPointSize;

	public void setPolyLine(GeoPoint[] points) {
		mPoints = points;
	}

	public void setPoint(GeoPoint point, int size) {
		mPoints = new GeoPoint[] { point };
		mPointSize = size;
	}

	/** The polyline's points, or the single point. */
	public GeoPoint[] getPoints() {
		return mPoints;
	}
}
