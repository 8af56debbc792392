/*
 * Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK: the callback
 * LocationClient hands its fixes to.
 */
package com.baidu.location;

public interface BDLocationListener {

	/** Called on the main thread with each fix. */
	public void onReceiveLocation(BDLocation location);

	/** Never called by the stand-in: it gives no points of interest. */
	public void onReceivePoi(BDLocation location);
}
