/*
 * Static front for SPhelper: each call makes a new SPhelper for the given Context and forwards to
 * it, so callers never hold an instance. The boolean overload stores its value as text in a
 * one-entry ThreeMap before writing.
 */
package com.renbenex.net_bus.utils;

import android.content.Context;

import java.util.Collection;

/**
 * SPhelper的方法, 以静态方法调用; getAllByBasesName(String, Context)继承自SPhelper.
 */
public class SharedPreferencesHelp extends SPhelper {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private SharedPreferencesHelp(Context mContext) {
		super(mContext);
	}

	public static void removeSharedPreferences(String dataBasesName, Collection<?> co, Context mContext) {
		new SPhelper(mContext).removeSharedPreferences(dataBasesName, co);
	}

	public static void WriteSharedPreferences(String dataBasesName, ThreeMap map, Context mContext) {
		new SPhelper(mContext).WriteSharedPreferences(dataBasesName, map);
	}

	public static void WriteSharedPreferences(String dataBasesName, String key, boolean value, Context mContext) {
		ThreeMap map = new ThreeMap();
		// The boolean is stored as the string "true" or "false", because ThreeMap holds only
		// strings.
		map.setString(key, String.valueOf(value));
		new SPhelper(mContext).WriteSharedPreferences(dataBasesName, map);
	}
}
