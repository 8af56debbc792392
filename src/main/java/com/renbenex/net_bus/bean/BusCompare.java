package com.renbenex.net_bus.bean;

import com.google.zxing.common.Comparator;

/**
 * Both arguments must be StationInfo, or the casts throw ClassCastException.
 */
public class BusCompare implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		StationInfo suage1 = (StationInfo) arg0;
		StationInfo suage2 = (StationInfo) arg1;
		// Nearest first: the distances are compared as numbers.
		return Double.compare(suage1.distance, suage2.distance);
	}
	
}
