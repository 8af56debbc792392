/*
 * Per-request options read directly by FastHttp; a new instance has cookies and https off and an
 * empty namespace.
 */
package com.common.internet;

/**
 * 请求的设置.
 */
public class InternetConfig {
	boolean cookies;
	boolean https;
	String name_space = "";

	/** true: 带上以前请求收到的cookie, 并保存这次收到的 */
	public void setCookies(boolean cookies) {
		this.cookies = cookies;
	}

	/** true: 用https发送请求 */
	public void setHttps(boolean https) {
		this.https = https;
	}

	/** ajaxWebServer的SOAP命名空间 */
	public void setName_space(String name_space) {
		this.name_space = name_space;
	}
}
