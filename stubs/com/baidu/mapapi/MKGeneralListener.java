/*
 * Stand-in for com.baidu.mapapi.MKGeneralListener of the Baidu map SDK: the listener type
 * BMapManager.init takes. The stand-in never calls it, since it has no network state or key to
 * check.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
