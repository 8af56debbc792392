package com.renbenex.net_bus.more;

import android.os.Bundle;

import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.R;

/**
 * Shows the help page; its text is in R.string.help_text.
 */
public class HelpActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
