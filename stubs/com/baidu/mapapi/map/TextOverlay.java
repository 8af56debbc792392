/*
 * Stand-in for com.baidu.mapapi.map.TextOverlay of the Baidu map SDK: a layer of labels. It keeps
 * them so they can be read back.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;

public class TextOverlay extends Overlay {
	private MapView mMapView;
	private ArrayList<TextItem> mTexts = new ArrayList<TextItem>();

	public TextOverlay(MapView mapView) {
		mMapView = mapView;
	}

	public void addText(TextItem item) {
		mTexts.add(item);
	}

	/** The live list of labels, in the order they were added. */
	public ArrayList<TextItem> getAllText() {
		return mTexts;
	}
}
