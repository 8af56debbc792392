/*
 * Pairs a city id with its name; both start non-null.
 */
package com.renbenex.net_bus.bean;

public class City {
	public String cityId = "";
	public String cityName = "";
}
