/*
 * Gathers string key/value pairs and copies them into a SharedPreferences.Editor with putString. A
 * repeated key keeps only its last value. Committing or applying the editor is left to the caller.
 */
package com.renbenex.net_bus.utils;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 要写入SharedPreferences的键值
 */
public class ThreeMap {
	private Map<String, String> strings = new HashMap<String, String>();

	public void setString(String key, String value) {
		strings.put(key, value);
	}

	public void addValueInEditor(SharedPreferences.Editor editor) {
		for (Map.Entry<String, String> entry : strings.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
	}
}
