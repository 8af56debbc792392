/*
 * Stand-in for com.baidu.mapapi.map.GraphicsOverlay of the Baidu map SDK: a layer of shapes. It
 * keeps them so they can be read back.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;

public class GraphicsOverlay extends Overlay {
	private MapView mMapView;
	private ArrayList<Graphic> mGraphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
		mMapView = mapView;
	}

	/** Adds graphic; returns its place in the layer. */
	public long setData(Graphic graphic) {
		mGraphics.add(graphic);
		return mGraphics.size() - 1;
	}

	public void removeAll() {
		mGraphics.clear();
	}

	/** The live list of shapes, in the order they were added. */
	public ArrayList<Graphic> getAllGraphics() {
		return mGraphics;
	}
}
