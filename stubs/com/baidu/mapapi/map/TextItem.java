/*
 * Stand-in for com.baidu.mapapi.map.TextItem of the Baidu map SDK: one label of a TextOverlay.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class TextItem {
	public Symbol.Color fontColor;
	public Symbol.Color bgColor;
	public int fontSize;
	public GeoPoint pt;
	public String text;
}
