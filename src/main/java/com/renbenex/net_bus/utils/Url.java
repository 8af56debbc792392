/*
 * Endpoint addresses, each the base SERVER followed by a path. The base is read once, when the
 * class is initialised, from the net_bus.server system property, with a local server as the
 * default. The property must therefore be set before any field here is first used, and a later
 * change has no effect. The base must end with a slash, because the paths are appended without
 * one.
 */
package com.renbenex.net_bus.utils;

/**
 * 服务器地址. The system property net_bus.server names the bus server; by default it is this machine.
 */
public class Url {
	public static final String SERVER = System.getProperty("net_bus.server", "http://127.0.0.1:8765/");

	public static final String UPDATA = SERVER + "update";
	public static final String CLIENT = SERVER + "client";
	public static final String REGION = SERVER + "region";
	public static final String AD = SERVER + "ad";
	public static final String ACTIVITY_INFO = SERVER + "activity_info";
	public static final String LINE = SERVER + "line";
	public static final String STATION = SERVER + "station";
	public static final String BUS = SERVER + "bus";
	public static final String USER = SERVER + "user";
	public static final String FEEDBACK = SERVER + "feedback";
	public static final String TRFFIC_TIP = SERVER + "traffic_tip";
	public static final String runBus = SERVER + "run_bus";
	public static final String select_stand = SERVER + "select_stand";
}
