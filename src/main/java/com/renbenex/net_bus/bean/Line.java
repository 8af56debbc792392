/*
 * Pairs a line id with a line name, both plain strings.
 */
package com.renbenex.net_bus.bean;

public class Line {

	public String lineId;

	public String lineName;

}
