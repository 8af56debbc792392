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
		// Order follows String.compareTo on the text form of each distance.
		String dis=new StringBuilder(String.valueOf(suage1.distance)).toString();
		String dis2=new StringBuilder(String.valueOf(suage2.distance)).toString();
		return dis.compareTo(dis2);
	}
	
}
