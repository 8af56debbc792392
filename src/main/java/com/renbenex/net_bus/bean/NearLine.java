/*
 * Identifies a nearby line by name only. equals and hashCode both ignore lineid, so two entries
 * with the same lineName collapse into one in hash-based collections.
 */
package com.renbenex.net_bus.bean;

import android.util.Log;

public class NearLine {
	public String lineName;
	public int lineid;
	@Override
	public boolean equals(Object o) {
		if(o instanceof NearLine){
			NearLine another=(NearLine) o;
			boolean indeed=this.lineName.equals(another.lineName);
			// Logs the result of each comparison before returning it.
			Log.e("cw",indeed+"");
			return this.lineName.equals(another.lineName);
		}else{
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Keeps the hash consistent with equals; a null name hashes to 0.
		return lineName == null ? 0 : lineName.hashCode();
	}

}
