/*
 * Handles in-app updating. It reads the installed version and tracks whether that version has been
 * opened before. It shows either an up-to-date dialog or an update prompt. On confirmation it
 * downloads an APK over HTTP to external storage on a new thread, showing a progress dialog and a
 * notification, then opens the file for install. The progress dialog, the cancel flag and the
 * ReturnActivity callback are static fields shared by every call, and setActivity must be called
 * before the user can press the decline button.
 */
package com.renbenex.net_bus.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renbenex.net_bus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateConfig {

    /**
     * Set false when the user confirms and true when the user declines. The download thread opens
     * the installer only while it is false.
     */
    private static boolean isCancle = false;

    /**
     * This field is static so the click handler that creates it and the download thread that
     * updates it share one dialog. It exists only after the confirm button runs.
     */
    private static ProgressDialog pBar;

    private ProgressDialog loadingDialog;
    
    private static final String TAG="UpdateConfig";
    
    /**
     * Receives returns() when the user declines the update.
     */
    private static ReturnActivity activity;
    
    public static void setActivity(ReturnActivity activitys){
    	activity = activitys;
    }

    /**
     * 获取当前安装的apk版本号
     */
    public static int getVerCode(Context context) {
        // Stays -1 when no package with the name passed below is installed.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    "com.wirelesshandheldbus.activity", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verCode;
    }
    /**
     * 获取当前安装的apk版本名称
     * @param context
     * @return
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    "com.wirelesshandheldbus.activity", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return verName;
    }
    
    /**
     * 获取当前安装的apk名称
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        return context.getResources().getText(R.string.app_name)
                .toString();
    }
    
    /**
     * 判断是否是第一次打开
     */
    public static boolean isUpdateFirstOpen(Context context) {
        SharedPreferences shared = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Returns true when no flag is stored (0) or the stored code is below the installed one.
        // For example, flag 3 with installed code 4 gives true, while flag 4 gives false. If the
        // lookup failed (-1), only a missing flag gives true.
        int var_flag = shared.getInt("system_update_function_flag", 0);
        return var_flag == 0 || var_flag < getVerCode(context);
    }
    /**
     * 修改当前版本第一次打开的flag
     */
    public static void editUpdateFlagForCurrerVer(Context context) {
        SharedPreferences shared = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Stores the installed code, so isUpdateFirstOpen returns false until a higher version
        // code is installed.
        shared.edit().putInt("system_update_function_flag", getVerCode(context))
                .commit();
    }
    /**
     * 显示没有版本信息提示框
     * @param context
     */
    public static void notNewVersionShow(Context context) {
        int verCode = UpdateConfig.getVerCode(context);
        String verName = UpdateConfig.getVerName(context);
        StringBuffer sb = new StringBuffer();
        sb.append("当前已是最新版本。");
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        }).create();// 创建

        // 显示对话框
        dialog.show();
        
        
    }
    /**
     * 执行更新操作
     */
    public static void doNewVersionUpdate(final Context context,
            final Handler handler, String newVerName, final String url) {
        String verName = getVerName(context);
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本：");
        sb.append(verName);
        sb.append("，发现新版本");
        sb.append("，是否现在更新?");

        // setCancelable(false) stops the back key and outside taps from closing the dialog, so the
        // user must press one of the two buttons.
        Dialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("软件更新")
                .setMessage(sb.toString())
                .setPositiveButton("更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Resets the flag in case an earlier prompt was declined, then
                                // builds a new 0–100 progress dialog. downFile must be called
                                // after this setup because it shows pBar at once.
                                isCancle = false;
                                pBar = new ProgressDialog(context);
                                pBar.setTitle("正在下载");
                                pBar.setMessage("请稍候...");
                                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                pBar.setMax(100);
                                pBar.setProgress(0);
                                downFile(context, handler, url);

                            }
                        })
                .setNegativeButton("暂不更新",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int whichButton) {

                                // Declining sets the flag, closes the dialog and passes control
                                // back through the ReturnActivity callback, which must not be null
                                // here.
                                isCancle = true;
                                dialog.cancel();
                                activity.returns();
                            }
                        }).create();// 创建
        // 显示对话框
        dialog.show();
        
        
    }

    private static void downFile(final Context context, final Handler handler,
            final String url) {
        // The dialog is shown on the caller's thread, before the download thread starts.
        pBar.show();
        
    	final NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
		int icon = R.drawable.icon;
		CharSequence tickerText = "正在更新";
		long when = System.currentTimeMillis(); 
		Notification notification = new Notification(icon, tickerText, when);
		
	    CharSequence contentTitle = "正在更新"; 
	    CharSequence contentText = ""; 
	    
	    // Auto-cancel makes a tap on the notification remove it.
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    
	    Intent notificationIntent = new Intent(); 
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	    
	    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	    	    
	    // Id 2 is the same id that the cancel calls in the download thread use, so they remove
	    // this notification after success or failure.
	    mNotificationManager.notify(2, notification); 

        // The download runs on a new thread, so the click handler returns at once. pBar is updated
        // and closed from this thread.
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    // Any status other than 200 becomes an IOException, so it reaches the same
                    // cleanup as network errors.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
                    }
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();

                    FileOutputStream fileOutputStream = null;
                    double numread = 0.0;
                    if (is != null) {

                        // Every download is written to the same file name at the external storage
                        // root, replacing an earlier one. updateApk opens that same path.
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                "WirelessHandheldBusProject.apk");

                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                        	numread += ch;
                        	// Percent done is bytes read so far over Content-Length. For example,
                        	// 51,200 of 204,800 bytes gives 0.25 × 100 = 25.
                        	int finishProportion = (int)((numread/(double)length) * 100) ; 
                        	Log.d("About", "Receive Byte Data Count :" + numread + ",Finish Proportion:" + finishProportion + "%");
                        	// The bar only moves forward, and it is set only when the whole
                        	// percent rises.
                        	if(finishProportion > pBar.getProgress()){
                        		pBar.setProgress(finishProportion);
                        	}
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;

                        }
                        is.close();

                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // 关闭下载框
                    pBar.cancel();
                    // The installer is opened only while the flag is still false. On that path the
                    // notification is cancelled after the installer is opened.
                    if (!isCancle) {
                        updateApk(context);
                        mNotificationManager.cancel(2);
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    pBar.cancel();
                    mNotificationManager.cancel(2);
                } catch (IOException e) {
                    e.printStackTrace();
                    pBar.cancel();
                    mNotificationManager.cancel(2);
                }
            }
        }.start();
    }

    /**
     * Starts ACTION_VIEW on the downloaded file with the APK MIME type, which Android routes to
     * the package installer.
     */
    private static void updateApk(Context context) {
        // 安装下载好的应用程序
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), "WirelessHandheldBusProject.apk")),
                "application/vnd.android.package-archive");
        context.startActivity(intent);

    }
    
    /**
     * Callback registered through setActivity; its returns() runs when the update prompt is
     * declined.
     */
    public interface ReturnActivity{
    	public void returns();
    }
    
}
