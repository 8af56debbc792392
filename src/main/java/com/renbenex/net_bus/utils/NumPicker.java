/*
 * A compound view inflates the number_picker layout: an add button, a subtract button and a label
 * showing an int kept between min and max. Each click steps the value, wrapping around at either
 * end, then notifies an optional listener and redraws the label. setCurrentNum, setmax and setmin
 * change state without notifying.
 */
package com.renbenex.net_bus.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenex.net_bus.R;

public class NumPicker extends LinearLayout implements View.OnClickListener {

	private ImageButton up, down;
	private TextView number;
	/**
	 * The defaults give the range 1..5 starting at 1. The setters do not clamp num, so a value
	 * outside a new range stays until the next click wraps it.
	 */
	private int num = 1, max = 5, min = 1;
	private NumberChangeListener mChangeListener;

	public NumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.number_picker, this);

		up = (ImageButton) findViewById(R.id.btn_add);
		down = (ImageButton) findViewById(R.id.btn_sub);
		number = (TextView) findViewById(R.id.tv_text);
		number.setText(num + "");

		up.setOnClickListener(this);
		down.setOnClickListener(this);
	}

	public void setNumberChangerListener(NumberChangeListener mChangeListener) {
		this.mChangeListener = mChangeListener;
	}

	public void setCurrentNum(int num) {
		this.num = num;
		number.setText(num + "");
	}

	public void setmax(int max) {
		this.max = max;
	}

	public void setmin(int min) {
		this.min = min;
	}

	public int getValue() {
		return num;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_add:
			// Wraps at the top: with min 1 and max 5, add at 5 gives 1.
			if (num < max) {
				num++;
			} else {
				num = min;
			}
			break;
		case R.id.btn_sub:
			// Wraps at the bottom: with min 1 and max 5, sub at 1 gives 5.
			if (num > min) {
				num--;
			} else {
				num = max;
			}
			break;
		default:
			break;
		}
		// The listener receives the new value before the label shows it.
		if (mChangeListener != null) {
			mChangeListener.getNumber(num);
		}
		number.setText(num + "");
	}

	public void setEnable(boolean able) {
		if (able) {
			up.setEnabled(true);
			down.setEnabled(true);
			number.setTextColor(getResources().getColor(R.color.black));
		} else {
			up.setEnabled(false);
			down.setEnabled(false);
			number.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	public interface NumberChangeListener {
		void getNumber(int num);
	}
}
