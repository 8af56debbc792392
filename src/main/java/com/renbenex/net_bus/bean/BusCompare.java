package com.renbenex.net_bus.bean;

import com.google.zxing.common.Comparator;

/**
 * Both arguments must be StationInfo, or the casts throw ClassCastException.
 */
public class BusCompare implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		StationInfo station1 = (StationInfo) arg0;
		StationInfo station2 = (StationInfo) arg1;
		// Nearest first: the distances are compared as numbers.
		return Double.compare(station1.distance, station2.distance);
	}
	
}
