package com.renbenex.net_bus.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class StringStyle {
	
	/**
	 * 设置特殊样式（字号改变）
	 * @param str
	 * @param size
	 * @param startNumber
	 * @param endNumber
	 * @param styleStr
	 * @return 
	 */
	public static SpannableStringBuilder getStringSizeStyle(String str, int size, int startNumber, int endNumber, SpannableStringBuilder styleStr){
		SpannableStringBuilder sStr = styleStr;
		if(sStr == null){
			sStr = new SpannableStringBuilder(str);
		}
		sStr.setSpan(new AbsoluteSizeSpan(size), startNumber, endNumber, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sStr;
	}
	/**
	 * 设置特殊样式（颜色改变）
	 * @param str
	 * @param color
	 * @param startNumber
	 * @param endNumber
	 * @param styleStr
	 * @return
	 */
	public static SpannableStringBuilder getStringColorStyle(String str, int color, int startNumber, int endNumber, SpannableStringBuilder styleStr){
		SpannableStringBuilder sStr = styleStr;
		if(sStr == null){
			sStr = new SpannableStringBuilder(str);
		}
		sStr.setSpan(new ForegroundColorSpan(color), startNumber, endNumber, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sStr;
	}
}
