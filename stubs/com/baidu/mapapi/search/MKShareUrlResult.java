/*
 * Stand-in for com.baidu.mapapi.search.MKShareUrlResult of the Baidu search SDK: named by MKSearchListener
 * only; the stand-in never gives one, so it is empty.
 */
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
