/*
 * Holds one transfer stop: the line, the other lines passing through it, and the stop's id, name,
 * direction and coordinates. Every field is a string, so coordinates stay unparsed text. Fields
 * are public, and all of them except station_id also have a getter and setter.
 */
package com.renbenex.net_bus.bean;

public class ChangeStand {
	public String line_name;

	public String other_lines_names;

	public String station_id;

	/**
	 * Given an initial value here, unlike the other fields, which start null.
	 */
	public String station_name = "";

	public String station_dir;

	public String longitude;

	public String latitude;

	public String getLine_name() {
		return line_name;
	}

	public void setLine_name(String line_name) {
		this.line_name = line_name;
	}

	public String getOther_lines_names() {
		return other_lines_names;
	}

	public void setOther_lines_names(String other_lines_names) {
		this.other_lines_names = other_lines_names;
	}

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public String getStation_dir() {
		return station_dir;
	}

	public void setStation_dir(String station_dir) {
		this.station_dir = station_dir;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	@Override
	public String toString() {
		// Prints only the stop's own fields; line_name and other_lines_names are left out.
		return "ChangeStand [station_id=" + station_id + ", station_name="
				+ station_name + ", station_dir=" + station_dir
				+ ", longitude=" + longitude + ", latitude=" + latitude + "]";
	}
}
