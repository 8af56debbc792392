/*
 * Stand-in for com.baidu.mapapi.map.MyLocationOverlay of the Baidu map SDK: the layer showing the
 * device's position. It keeps its data and mode so they can be read back.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL
	}

	private MapView mMapView;
	private LocationData mData;
	private LocationMode mMode;
	private boolean mCompass;

	public MyLocationOverlay(MapView mapView) {
		mMapView = mapView;
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public LocationData getMyLocation() {
		return mData;
	}

	public void enableCompass() {
		mCompass = true;
	}

	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	public LocationMode getLocationMode() {
		return mMode;
	}

	/** A tap on the position marker; true when handled. */
	protected boolean dispatchTap() {
		return false;
	}
}
