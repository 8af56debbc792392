/*
 * Shows the about screen and fills its text view with the app's version name, prefixed by a
 * Chinese label.
 */
package com.renbenex.net_bus.more;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renbenex.net_bus.R;
import com.renbenex.net_bus.utils.Utils;

public class AboutActivity extends Activity
{
	TextView banbenhao;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		banbenhao = (TextView) findViewById(R.id.banbenhao);
		banbenhao.setText("当前版本号:" + Utils.getVerName(this));
	}

}
