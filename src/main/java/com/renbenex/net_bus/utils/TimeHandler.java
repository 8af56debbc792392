/*
 * Holds one point in time in a Calendar and turns it into or out of text with millisecond
 * precision, in the default time zone. getInstance() holds the moment of creation, and
 * getInstance(String) reads back what getTimestampStr wrote.
 */
package com.renbenex.net_bus.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间戳: yyyy-MM-dd HH:mm:ss 后接毫秒
 */
public class TimeHandler {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private Calendar calendar = Calendar.getInstance();

	/** 当前时间 */
	public static TimeHandler getInstance() {
		return new TimeHandler();
	}

	/** getTimestampStr()写出的时间 */
	public static TimeHandler getInstance(String timestamp) {
		TimeHandler handler = new TimeHandler();
		try {
			// A new formatter is made for each call, because SimpleDateFormat keeps state while it
			// parses.
			handler.calendar.setTime(new SimpleDateFormat(FORMAT).parse(timestamp));
		} catch (ParseException e) {
			// When the string cannot be parsed, the handler keeps the time at which it was
			// created.
			e.printStackTrace();
		}
		return handler;
	}

	public String getTimestampStr() {
		return new SimpleDateFormat(FORMAT).format(calendar.getTime());
	}

	public long getTimeInMillis() {
		return calendar.getTimeInMillis();
	}
}
