/*
 * A single-line TextView that keeps scrolling overflowing text as a marquee, even without real
 * focus.
 */
package com.renbenex.net_bus.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直以跑马灯滚动文字的TextView
 */
public class FoucsTextView extends TextView {

	public FoucsTextView(Context context) {
		super(context);
		init();
	}

	public FoucsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Marquee ellipsizing only applies to single-line text.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee indefinitely.
		setMarqueeRepeatLimit(-1);
	}

	/** 跑马灯只在有焦点时滚动, 所以总当作有焦点 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
