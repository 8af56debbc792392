/*
 * Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK: a real view that layouts can
 * hold. It keeps its overlays and, through its MapController, its zoom and centre, so they can be
 * read back; it draws no map. A popup shown by PopupOverlay is added to it as a child view.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private MapController mController = new MapController(this);
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private boolean mBuiltInZoomControls;
	/** Set once the view has been attached to a window; the map counts as loaded from then on. */
	boolean mLoaded;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	/** The live list of overlays, in the order they were added. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** Keeps the overlays, so they can still be read back. */
	public void destroy() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mLoaded = true;
	}
}
