/*
 * Shared parent for screens. onCreate keeps the application as MainApplication, a new SPhelper and
 * the activity as mContext, and cancels notification 1; onRestart cancels it again when the user
 * returns. Subclasses call initBottom after setting their layout, so any of the three bottom-bar
 * views that exist share one click listener. One ProgressDialog field backs the loading helpers:
 * the message overload always replaces it, the plain overload adds one only when none is showing,
 * and endDialog dismisses it.
 */
package com.renbenex.net_bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renbenex.net_bus.more.MoreActivity;
import com.renbenex.net_bus.utils.SPhelper;

public class BaseActivity extends Activity {
	protected SPhelper mPhelper;
	protected MainApplication mApplication;
	/**
	 * Holds the last loading dialog; endDialog dismisses it but keeps the reference, so afterwards
	 * isShowing() is false while the field stays non-null.
	 */
	ProgressDialog dialog;
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the running Application is a MainApplication.
		mApplication = (MainApplication) this.getApplication();
		mPhelper = new SPhelper(this);
		NotificationManager tNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);tNotificationManager.cancel(1);
		mContext = this;
	}
	
	protected Context mContext;
	/**
	 * bottom_hide calls MainApplication.Notif and then sends the user to the launcher home.
	 * bottom_home opens this package's MainActivity and finishes the current screen. bottom_more
	 * opens MoreActivity on top of the current screen.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottom_hide:
                MainApplication.Notif(BaseActivity.this);
				Intent i=new Intent(Intent.ACTION_MAIN);  
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                i.addCategory(Intent.CATEGORY_HOME);    
                startActivity(i);
				break;
			case R.id.bottom_home:
				startActivity(new Intent(mContext,MainActivity.class));
				finish();
				break;
			case R.id.bottom_more:
				startActivity(new Intent(mContext,MoreActivity.class));
				break;

			default:
				break;
			}
			
		}
	};
	/**
	 * Must run after setContentView, because findViewById returns null before a layout is set;
	 * null views are skipped, so a layout missing a button leaves it unwired.
	 */
	protected void initBottom(){
		view = findViewById(R.id.bottom_hide);
		if (view != null) {
			view.setOnClickListener(onClickListener);
		}
		view = findViewById(R.id.bottom_home);
		if (view != null) {
			view.setOnClickListener(onClickListener);
		}
		
		view = findViewById(R.id.bottom_more);
		if (view != null) {
			view.setOnClickListener(onClickListener);
		}
	}
	
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showAlertDialog(Context context, String info) {
		// The Builder constructor that takes a theme exists only from Honeycomb, so older devices
		// use the default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
					.setMessage(info).setTitle("提示")
					.setPositiveButton(getString(R.string.ok), null).show();
		} else {
			new AlertDialog.Builder(context).setMessage(info).setTitle("提示")
					.setPositiveButton(getString(R.string.ok), null).show();
		}
	}
	

	public void showLoadDialog(Context context, String msg) {
		try {
			// Dismisses the current dialog first so it does not stay on screen under the new one;
			// any exception while building or showing is dropped.
			endDialog();
			dialog = new ProgressDialog(context,
					AlertDialog.THEME_HOLO_LIGHT);
			dialog.setIndeterminate(false);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(msg);
			dialog.show();
		} catch (Exception e) {

		}
	}

	public void showLoadDialog(Context context) {
		try {
			// Unlike the message overload, a dialog already on screen is kept, so repeated calls
			// during one load show a single dialog.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new ProgressDialog(context,
						AlertDialog.THEME_HOLO_LIGHT);
				dialog.setIndeterminate(false);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage(getString(R.string.loading));
				dialog.show();
			}
		} catch (Exception e) {

		}
	}

	public void endDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
		

	

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		 NotificationManager tNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	        tNotificationManager.cancel(1);
	}

}
