/*
 * Stand-in for com.baidu.mapapi.map.ItemizedOverlay of the Baidu map SDK: a layer of markers. It
 * keeps its items so they can be read back; a tap is a call to onTap.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable mDefaultMarker;
	private MapView mMapView;
	private ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
		mMapView = mapView;
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	/** The live list of items, in the order they were added. */
	public ArrayList<Item> getAllItem() {
		return mItems;
	}

	public void removeAll() {
		mItems.clear();
	}

	/** A tap on the item at index; true when handled. */
	public boolean onTap(int index) {
		return false;
	}

	/** A tap on the map at pt, off the items; true when handled. */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
