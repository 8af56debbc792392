package com.common.internet;

/**
 * FastHttp的回调, 在主线程里调用.
 */
public interface AjaxCallBack {

	/**
	 * 请求的结果: 服务器有回应时status为0, 失败时为2.
	 */
	public void callBack(ResponseEntity status);

	/**
	 * 请求失败(status 2)时, 在callBack之前问一次. 返回true表示失败已在这里处理, callBack不再调用;
	 * 返回false则接着以status 2调用callBack.
	 */
	public boolean stop();
}
