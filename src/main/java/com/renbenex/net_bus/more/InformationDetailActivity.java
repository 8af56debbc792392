/*
 * Shows the string from the launching intent's "content" extra in a single text view, which is
 * left blank when the extra is absent.
 */
package com.renbenex.net_bus.more;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renbenex.net_bus.R;

public class InformationDetailActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.infor_detail);
		TextView textView=(TextView)findViewById(R.id.detail);
		textView.setText(getIntent().getStringExtra("content"));
		
		
	}
}
