/*
 * Stand-in for com.baidu.platform.comapi.basestruct.GeoPoint of the Baidu map SDK: a point in
 * integer microdegrees (degrees times 1E6).
 */
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private int mLatitudeE6;
	private int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPoint)) {
			return false;
		}
		GeoPoint p = (GeoPoint) o;
		return p.mLatitudeE6 == mLatitudeE6 && p.mLongitudeE6 == mLongitudeE6;
	}

	@Override
	public int hashCode() {
		return mLatitudeE6 * 31 + mLongitudeE6;
	}

	@Override
	public String toString() {
		return "GeoPoint: Latitude: " + mLatitudeE6 + ", Longitude: " + mLongitudeE6;
	}
}
