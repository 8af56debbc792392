/*
 * Serializable record of one vehicle on a line: its plate, direction code, terminal name, seat
 * count and current riders. BusDetailActivity renders these fields, and toString lists all six.
 */
package com.renbenex.net_bus.bean;

import java.io.Serializable;

public class BusInfo implements Serializable{
	public String line_name;
	public String license_plate;
	public int direction;
	public String terminal_name;
	public int seat_num;
	public int people_num;
	@Override
	public String toString() {
		return "BusInfo [line_name=" + line_name + ", license_plate="
				+ license_plate + ", direction=" + direction
				+ ", terminal_name=" + terminal_name + ", seat_num=" + seat_num
				+ ", people_num=" + people_num + "]";
	}
	
}
