/*
 * Stand-in for com.baidu.mapapi.BMapManager of the Baidu map SDK: the map engine the application
 * creates once and hands to MKSearch.init. It keeps what it is given; there is no key to check.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private Context mContext;
	private String mKey;
	private MKGeneralListener mListener;

	public BMapManager(Context context) {
		mContext = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		mKey = key;
		mListener = listener;
		return true;
	}
}
