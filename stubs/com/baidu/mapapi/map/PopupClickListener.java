/*
 * Stand-in for com.baidu.mapapi.map.PopupClickListener of the Baidu map SDK: told which part of a
 * PopupOverlay's popup was clicked. A popup shown as a view takes its clicks itself, so the
 * stand-in never calls it.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {

	public void onClickedPopup(int index);
}
