/*
 * Takes free-text feedback, refuses empty input, and sends it with device and location fields to
 * the feedback endpoint on an OpinionThread. The handler closes the loading dialog, then shows
 * thanks, the server's failMsg or an error. creat builds a one-button "not logged in" alert.
 */
package com.renbenex.net_bus.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.thread.OpinionThread;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.Url;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈意见
 */
public class OpinionActivity extends BaseActivity {
	private EditText opinion_edit;
	private TextView opintionblack_text;
	private Button submit_but;
	private MainApplication mApplication;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.opinion);
		mContext = this;
		mApplication = (MainApplication) getApplication();
		opinion_edit = (EditText) super.findViewById(R.id.opinion_edit);
		submit_but = (Button) super.findViewById(R.id.submit_but);
		submit_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				senddate();
			}
		});

	}

	private void senddate() {
		// Emptiness is tested on the raw text, so whitespace-only input passes here and is then
		// sent trimmed to an empty string.
		if (TextUtils.isEmpty(opinion_edit.getText())) {
			showToast("意见内容不能为空!");
		} else {
			showLoadDialog(mContext);
			HashMap<String, String> hm = new HashMap<String, String>();
			// user_id is added only when known, so feedback from an anonymous user simply lacks
			// that key. The device fields below are put even when their values are null, since
			// HashMap accepts null values.
			if (mApplication.userId != null) {
				hm.put("user_id", mApplication.userId);
			}
			hm.put("IMEI", mApplication.imei);
			hm.put("ver", mApplication.version);
			hm.put("model", mApplication.model);
			hm.put("mac", mApplication.mac);
			hm.put("lng", mApplication.mLontitude);
			hm.put("lat", mApplication.mLatitude);
			hm.put("content", opinion_edit.getText().toString().trim());
			// Added before signing so that getSigntureHeadMap receives the full request, content
			// included.
			hm.putAll(mApplication.getHeadNomalMap());
			hm.putAll(mApplication.getSigntureHeadMap(hm));
			OpinionThread sharThread = new OpinionThread(Url.FEEDBACK, hm,
					handler);
			sharThread.start();
		}
	}

	/**
	 * 处理意见提交的请求结果
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			endDialog();
			switch (msg.what) {

			case 1:
				try {
					// A null msg.obj throws NullPointerException here and reaches the "连接失败"
					// toast. Invalid JSON, or success being false with no failMsg, reaches the
					// JSONException branch, which shows the parser's message.
					JSONObject json = new JSONObject(msg.obj.toString());
					if (JSONHelper.isSuccess(msg.obj.toString())){
						showAlertDialog(mContext, "感谢您的反馈！");
					}else{
						String info = json.getString("failMsg");
						showAlertDialog(mContext, info);
					}
				} catch (JSONException e) {

					e.printStackTrace();
					showAlertDialog(mContext, e.getMessage());
				} catch (NullPointerException e) {
					Toast.makeText(OpinionActivity.this, "连接失败",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a non-cancelling-by-button alert whose single confirm button only dismisses it. The
	 * dialog changes no state.
	 */
	public void creat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(null);
		builder.setMessage("您还未登陆");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
