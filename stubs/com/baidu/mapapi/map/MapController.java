/*
 * Stand-in for com.baidu.mapapi.map.MapController of the Baidu map SDK: keeps the zoom and centre
 * it is given so they can be read back.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private MapView mMapView;
	private float mZoom = 12;
	private GeoPoint mCenter;
	private boolean mClickEnabled;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(float zoom) {
		mZoom = zoom;
	}

	public float getZoomLevel() {
		return mZoom;
	}

	public void animateTo(GeoPoint center) {
		mCenter = center;
	}

	/** The last point given to animateTo; null before. */
	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public void enableClick(boolean enabled) {
		mClickEnabled = enabled;
	}

	/** True once the map view has been attached to a window. */
	public boolean isMapLoadFinish() {
		return mMapView.mLoaded;
	}
}
