/*
 * Stand-in for com.baidu.mapapi.map.Overlay of the Baidu map SDK: what MapView.getOverlays()
 * holds.
 */
package com.baidu.mapapi.map;

public class Overlay {
}
