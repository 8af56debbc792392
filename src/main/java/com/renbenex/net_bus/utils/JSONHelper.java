/*
 * Static helpers for the server protocol: reading the result flag of an answer and signing request
 * parameters.
 */
package com.renbenex.net_bus.utils;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class JSONHelper {

	/**
	 * 服务器的回答 "result" 为1时成功
	 */
	public static boolean isSuccess(String json) {
		try {
			// Invalid or null JSON, a missing result, or a non-numeric one all give false.
			return new JSONObject(json).getInt("result") == 1;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 请求参数的签名: 除signature外的参数按键排序, 以key=value&...连接 (null按FastHttp发送的空串计), 末尾加&key=net_bus, 取MD5(小写十六进制)
	 */
	public static String getSignature(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Sorted by key so the signature does not depend on HashMap order: {ver=2, act=x} is
		// signed as act=x&ver=2 plus the fixed suffix.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (!"signature".equals(entry.getKey())) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=')
						.append(entry.getValue() == null ? "" : entry.getValue());
			}
		}
		sb.append("&key=net_bus");
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
				// b & 0xff with %02x gives two lowercase digits per byte: -1 becomes ff, 5 becomes
				// 05.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
