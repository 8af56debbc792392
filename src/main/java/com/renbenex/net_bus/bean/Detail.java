/*
 * Plain holder for one activity-news item's id and title, with getters and setters and no checks.
 */
package com.renbenex.net_bus.bean;

/**
 * 活动资讯的一条
 */
public class Detail {
	private String activity_info_id;
	private String title;

	public String getActivity_info_id() {
		return activity_info_id;
	}

	public void setActivity_info_id(String activity_info_id) {
		this.activity_info_id = activity_info_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
