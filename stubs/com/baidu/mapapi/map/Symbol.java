/*
 * Stand-in for com.baidu.mapapi.map.Symbol of the Baidu map SDK: the style of a Graphic or a
 * TextItem.
 */
package com.baidu.mapapi.map;

public class Symbol {

	/** A colour, each part from 0 to 255. */
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}

	private Color mColor;
	private int mLineWidth;

	public void setLineSymbol(Color color, int width) {
		mColor = color;
		mLineWidth = width;
	}

	public void setPointSymbol(Color color) {
		mColor = color;
	}

	public Color getColor() {
		return mColor;
	}
}
