/*
 * Hides the shared popup when a touch starts, then passes every event on, so the map still pans
 * and zooms.
 */
package com.renbenex.net_bus.nearby_bus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

/**
 * 点击地图时隐藏弹出的泡泡
 */
public class MyLocationMapView extends MapView {
	/**
	 * Static, shared by all map views; null means nothing to hide.
	 */
	public static PopupOverlay pop = null;

	public MyLocationMapView(Context context) {
		super(context);
	}

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pop != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			pop.hidePop();
		}
		return super.onTouchEvent(event);
	}
}
