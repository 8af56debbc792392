/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK: one fix as LocationClient
 * gives it, in degrees, with the city name from this machine's setting (no geocoding).
 */
package com.baidu.location;

public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private String mCity;

	BDLocation(double latitude, double longitude, String city) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}
}
