/*
 * Stand-in for com.baidu.mapapi.map.PopupOverlay of the Baidu map SDK: one popup over the map.
 * showPopup adds the view to the MapView (so it is shown and takes its own clicks) and keeps the
 * point; hidePop takes it away again.
 */
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private MapView mMapView;
	private PopupClickListener mListener;
	private View mView;
	private GeoPoint mPoint;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mMapView = mapView;
		mListener = listener;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		hidePop();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mView = view;
		mPoint = point;
		mMapView.addView(view);
	}

	public void hidePop() {
		if (mView != null) {
			mMapView.removeView(mView);
		}
		mView = null;
		mPoint = null;
	}

	/** The view shown, or null while hidden. */
	public View getPopupView() {
		return mView;
	}

	/** Where the popup shows, or null while hidden. */
	public GeoPoint getPoint() {
		return mPoint;
	}
}
