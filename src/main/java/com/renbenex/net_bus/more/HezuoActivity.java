package com.renbenex.net_bus.more;

import android.os.Bundle;

import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.R;

/**
 * Shows the business cooperation page; its text is in R.string.hezuo_text.
 */
public class HezuoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hezuo);
	}
}
