/*
 * Serializable description of one bus line: its id, first and last run times, total distance, raw
 * JSON, and per-direction end names. Stations are held in two TreeMaps, one for up and one for
 * down, kept in ascending key order. ChooseStationsActivity reads row n as key n+1 and takes the
 * highest key's name as a tab title. Each map must therefore hold keys 1 to size, and its last
 * entry is that direction's terminal.
 */
package com.renbenex.net_bus.bean;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * 线路信息类
 */
public class LineInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String lines_id;
	private String first_time;
	private String last_time;
	private String total_distance;
	public String json;
	/**
	 * Up-direction stations keyed by order. If a key between 1 and size() is missing, the station
	 * list's getView gets null for that row.
	 */
	public TreeMap<Integer, Station_info> upStations;
	/**
	 * Down-direction stations. An empty map makes ChooseStationsActivity treat the line as
	 * one-directional: it shows only the up list and hides the tabs.
	 */
	public TreeMap<Integer, Station_info> downStations;
	public String up_orgin;
	public String up_end;
	public String down_orgin;
	public String donw_end;
	public int driection;
	public String lineName;
	public String laststation;
	public int stationId;

	public String getLines_id() {
		return lines_id;
	}

	public void setLines_id(String lines_id) {
		this.lines_id = lines_id;
	}

	public String getFirst_time() {
		return first_time;
	}

	public void setFirst_time(String first_time) {
		this.first_time = first_time;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getTotal_distance() {
		return total_distance;
	}

	public void setTotal_distance(String total_distance) {
		this.total_distance = total_distance;
	}

	/**
	 * Covers only the four private fields, not the station maps, the JSON or the public fields.
	 */
	@Override
	public String toString() {
		return "LineInfo [lines_id=" + lines_id + ", first_time=" + first_time
				+ ", last_time=" + last_time + ", total_distance="
				+ total_distance + " ]";
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to its enclosing LineInfo.
	 * Serializing a Station_info, for example as an Intent extra, writes that LineInfo and both of
	 * its station maps as well.
	 */
	public class Station_info implements Serializable {

		private static final long serialVersionUID = 1L;
		private String station_id;
		private String station_name;
		private double longitude;
		private double latitude;
		private double radius;
		/**
		 * Held as text, unlike the coordinates and radius, which are doubles.
		 */
		private String front_distance;
		private String station_dir;
		public int order;
		public double stationsDistance;

		public String getStation_dir() {
			return station_dir;
		}

		public void setStation_dir(String station_dir) {
			this.station_dir = station_dir;
		}

		public String getStation_id() {
			return station_id;
		}

		public void setStation_id(String station_id) {
			this.station_id = station_id;
		}

		public String getStation_name() {
			return station_name;
		}

		public void setStation_name(String station_name) {
			this.station_name = station_name;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getRadius() {
			return radius;
		}

		public void setRadius(double radius) {
			this.radius = radius;
		}

		public String getFront_distance() {
			return front_distance;
		}

		public void setFront_distance(String front_distance) {
			this.front_distance = front_distance;
		}

		public Station_info() {
			super();
		}

		@Override
		public String toString() {
			return "Station_info [station_id=" + station_id
					+ ", station_name=" + station_name + ", longitude="
					+ longitude + ", latitude=" + latitude + ", radius="
					+ radius + ", front_distance=" + front_distance
					+ ", station_dir=" + station_dir + "]";
		}

		
	}
}
