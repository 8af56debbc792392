/*
 * Immutable result of one FastHttp exchange; only this package creates it, and content is null
 * whenever status is 2.
 */
package com.common.internet;

/**
 * 一次请求的结果.
 */
public class ResponseEntity {
	private String url;
	private int status;
	private String contentAsString;

	ResponseEntity(String url, int status, String contentAsString) {
		this.url = url;
		this.status = status;
		this.contentAsString = contentAsString;
	}

	/** 0: 服务器有回应; 2: 请求失败(没有网络, 连接被拒绝, 超时, HTTP错误) */
	public int getStatus() {
		return status;
	}

	public String getContentAsString() {
		return contentAsString;
	}

	@Override
	public String toString() {
		return "ResponseEntity [url=" + url + ", status=" + status
				+ ", content=" + contentAsString + "]";
	}
}
