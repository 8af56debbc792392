/*
 * Stand-in for com.baidu.mapapi.map.Graphic of the Baidu map SDK: a shape with its style, as a
 * GraphicsOverlay holds it.
 */
package com.baidu.mapapi.map;

public class Graphic {
	private Geometry mGeometry;
	private Symbol mSymbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		mGeometry = geometry;
		mSymbol = symbol;
	}

	public Geometry getGeometry() {
		return mGeometry;
	}

	public Symbol getSymbol() {
		return mSymbol;
	}
}
