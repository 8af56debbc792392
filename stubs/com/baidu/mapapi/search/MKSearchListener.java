/*
 * Stand-in for com.baidu.mapapi.search.MKSearchListener of the Baidu search SDK: the answers of
 * MKSearch. The stand-in gives only onGetTransitRouteResult, on the main thread.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {

	public void onGetAddrResult(MKAddrInfo result, int error);

	public void onGetBusDetailResult(MKBusLineResult result, int error);

	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	public void onGetPoiDetailSearchResult(int type, int error);

	public void onGetPoiResult(MKPoiResult result, int type, int error);

	public void onGetShareUrlResult(MKShareUrlResult result, int type, int error);

	public void onGetSuggestionResult(MKSuggestionResult result, int error);

	/** result is null when there is no plan or the search failed; error is 0 on success. */
	public void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);
}
