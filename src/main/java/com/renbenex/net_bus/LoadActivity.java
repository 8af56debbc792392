/*
 * Splash screen that waits three seconds. It then opens MainActivity when SPhelper has a saved
 * city, otherwise ChangeCityActivity with type 1, and finishes itself.
 */
package com.renbenex.net_bus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renbenex.net_bus.more.ChangeCityActivity;
import com.renbenex.net_bus.utils.SPhelper;

/**
 * 欢迎页
 */
public class LoadActivity extends BaseActivity {

	private Handler mHandler;
	private SPhelper msPhelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		
		mHandler = new Handler();
		msPhelper = new SPhelper(this);
		// The Handler was created on the UI thread, so this runnable runs there and can start
		// activities.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (msPhelper.getCity()!=null) {
					startActivity(new Intent(LoadActivity.this,MainActivity.class));
				} else {
					// 启动城市切换页面
					startActivity((new Intent(LoadActivity.this,
							ChangeCityActivity.class)).putExtra("type", 1));
				}
				// Finishing in both branches keeps the splash out of the back stack.
				finish();
			}
		}, 3000);

	}
	@Override
	public void onBackPressed() {
		//禁止点击back键
	}
}
