/*
 * Runs only the platform onCreate, with no layout set, and its click handler does nothing.
 */
package com.renbenex.net_bus.circuit_query;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class ChangeResultActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}
}
