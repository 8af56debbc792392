/*
 * Plain holder for one bus's coordinates, id and distance, with no logic.
 */
package com.renbenex.net_bus.bean;

public class Bus {
	public double latitude;
	public double longitude;
	public int bus_id;
	public double bus_distance;

	public Bus() {
		super();
	}

}
