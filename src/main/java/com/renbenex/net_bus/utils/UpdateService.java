/*
 * A started service that downloads the file named by the "url" extra on a background thread and
 * then opens the package installer on it. Progress, success and failure all go through one
 * notification. Each start stops itself by its own startId when its work ends. START_NOT_STICKY
 * means the system does not restart a killed download with the intent.
 */
package com.renbenex.net_bus.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本(intent的"url"), 通知栏显示进度, 下载完后打开安装程序.
 */
public class UpdateService extends Service {
	/**
	 * One id for every update, so progress, cancellation and failure all replace the same
	 * notification.
	 */
	private static final int NOTIFY_ID = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or a missing extra ends this start at once, before any notification
		// appears.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		// From Android O a notification needs a channel; low importance keeps the frequent
		// progress updates quiet.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("update", "软件更新",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "update");
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在更新").setOngoing(true).setProgress(100, 0, true);
		nm.notify(NOTIFY_ID, builder.build());

		new Thread() {
			@Override
			public void run() {
				File dir = getExternalFilesDir(null);
				// Falls back to internal storage when external storage is unavailable. The fixed
				// name means each download overwrites the last one.
				File file = new File(dir != null ? dir : getFilesDir(), "net_bus.apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Error statuses become an IOException, so the catch block shows the failure
					// notification.
					if (conn.getResponseCode() >= 400) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					// This is -1 when the server sends no length; the progress bar then stays
					// indeterminate for the whole download.
					long length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					long numread = 0;
					int percent = 0;
					int ch;
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						numread += ch;
						// Notifies only when the whole percent rises. With a length of 1 000 000
						// and 4096-byte reads, 1 % is reached at 12 288 bytes, on the third read.
						// The long product cannot overflow.
						if (length > 0 && numread * 100 / length > percent) {
							percent = (int) (numread * 100 / length);
							builder.setProgress(100, percent, false);
							nm.notify(NOTIFY_ID, builder.build());
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					// Cancelled before the installer opens, so no ongoing notification is left
					// behind.
					nm.cancel(NOTIFY_ID);
					// 安装下载好的应用程序
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					// Needed because a Service has no activity task to start the installer in.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					// Makes the same notification dismissable and shows the error icon in place of
					// the progress bar.
					builder.setContentTitle("下载失败").setOngoing(false).setProgress(0, 0, false)
							.setSmallIcon(android.R.drawable.stat_notify_error);
					nm.notify(NOTIFY_ID, builder.build());
				}
				// Runs after both success and failure, and stops only this start's request.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
