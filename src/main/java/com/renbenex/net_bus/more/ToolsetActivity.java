/*
 * Shows four on/off toggles kept in the "setting" preferences and a button that checks the server
 * for a newer app version. onCreate reads each stored flag and marks the off toggles, and onClick
 * flips a flag, writes it back under the same key and swaps its image. toUpdate posts the version
 * request and its callback closes the loading dialog. On a successful reply it opens either the
 * download dialog, whose confirm button hands the download URL to UpdateService, or the dialog
 * saying the installed version is the latest.
 */
package com.renbenex.net_bus.more;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.SharedPreferencesHelp;
import com.renbenex.net_bus.utils.UpdateService;
import com.renbenex.net_bus.utils.Url;
import com.renbenex.net_bus.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 工具集
 */
public class ToolsetActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private ImageButton dingwei_but;
	private ImageButton map_bt;
	private ImageButton launch_bt;
	private ImageButton tongbu;
	private ImageButton update_bt;

	private TextView version_info;

	Dialog dialog_;
	View view;

	Dialog dialog_2;
	View view2;

	private ProgressDialog progressDialog;
	/**
	 * Each flag holds one toggle's state, true meaning on; it stays true unless the "setting"
	 * store has a value for its key that does not parse as true.
	 */
	private Boolean dingwei_but_1 = true, map_bt_1 = true,
			launch_bt_1 = true, tongbu_1 = true;
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {}
	};
	int code = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.toolset);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("数据加载中...");
		version_info = (TextView) findViewById(R.id.version_info);
		version_info.setText("当前版本" + ":" + Utils.getVerName(this)
				+" 检查是否有最新版本下载");
		// Stored values are turned into text and parsed, so any value other than "true" in any
		// letter case turns a toggle off.
		Map<String, Object> setting = SharedPreferencesHelp.getAllByBasesName(
				"setting", ToolsetActivity.this);
		if (setting.containsKey("dingwei_but"))
			dingwei_but_1 = Boolean.parseBoolean(setting.get("dingwei_but").toString());
		if (setting.containsKey("map_bt"))
			map_bt_1 = Boolean.parseBoolean(setting.get("map_bt").toString());
		if (setting.containsKey("launch_bt"))
			launch_bt_1 = Boolean.parseBoolean(setting.get("launch_bt").toString());
		if (setting.containsKey("tongbu"))
			tongbu_1 = Boolean.parseBoolean(setting.get("tongbu").toString());
		context = this;
		dingwei_but = (ImageButton) findViewById(R.id.dingwei_but);
		dingwei_but.setOnClickListener(this);
		// Only off toggles get a new image here; on toggles keep the image the layout gives them.
		if (!dingwei_but_1)
			dingwei_but.setImageResource(R.drawable.off);

		map_bt = (ImageButton) findViewById(R.id.map_bt);
		map_bt.setOnClickListener(this);
		if (!map_bt_1)
			map_bt.setImageResource(R.drawable.off);

		launch_bt = (ImageButton) findViewById(R.id.launch_bt);
		launch_bt.setOnClickListener(this);
		if (!launch_bt_1)
			launch_bt.setImageResource(R.drawable.off);

		tongbu = (ImageButton) findViewById(R.id.tongbu);
		tongbu.setOnClickListener(this);
		if (!tongbu_1)
			tongbu.setImageResource(R.drawable.off);

		update_bt = (ImageButton) findViewById(R.id.update_bt);
		update_bt.setOnClickListener(this);
		 
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.update_bt:
			toUpdate();
			break;
		case R.id.dingwei_but:
			// The flag is flipped first, then written, then shown, so the stored value always
			// matches the image and is what onCreate reads next time.
			dingwei_but_1 = !dingwei_but_1;
			SharedPreferencesHelp.WriteSharedPreferences("setting",
					"dingwei_but", dingwei_but_1, ToolsetActivity.this);
			if (!dingwei_but_1)
				dingwei_but.setImageResource(R.drawable.off);
			else
				dingwei_but.setImageResource(R.drawable.on);
			break;
		case R.id.map_bt:
			map_bt_1 = !map_bt_1;
			SharedPreferencesHelp.WriteSharedPreferences("setting", "map_bt",
					map_bt_1, ToolsetActivity.this);
			if (!map_bt_1)
				map_bt.setImageResource(R.drawable.off);
			else
				map_bt.setImageResource(R.drawable.on);
			break;

		case R.id.launch_bt:
			launch_bt_1 = !launch_bt_1;
			SharedPreferencesHelp.WriteSharedPreferences("setting",
					"launch_bt", launch_bt_1, ToolsetActivity.this);
			if (!launch_bt_1)
				launch_bt.setImageResource(R.drawable.off);
			else
				launch_bt.setImageResource(R.drawable.on);
			break;

		case R.id.tongbu:
			tongbu_1 = !tongbu_1;
			SharedPreferencesHelp.WriteSharedPreferences("setting", "tongbu",
					tongbu_1, ToolsetActivity.this);
			if (!tongbu_1)
				tongbu.setImageResource(R.drawable.off);
			else
				tongbu.setImageResource(R.drawable.on);
			break;
		}

	}

	protected void toUpdate() {
		showLoadDialog(mContext);
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("type", "android");
		hm.put("ver_number", Utils.getVerCode(this));
		// The signature map is built from hm after the type, version and header entries are
		// merged, so it sees all of them.
		hm.putAll(mApplication.getHeadMap());
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		FastHttp.ajax(Url.UPDATA, hm, new AjaxCallBack() {

			public boolean stop() {
				return false;
			}

			public void callBack(ResponseEntity response) {
				// The loading dialog is closed for every status before the response is examined.
				endDialog();

				// Status 0 carries a body to parse and status 2 shows the generic error toast; any
				// other status does nothing more.
				switch (response.getStatus()) {

				case 0:

					if (response.getContentAsString() != null) {
						String json = response.getContentAsString();
						try {
							JSONObject res = new JSONObject(json);

							if (JSONHelper.isSuccess(json)) {

								// Only "1" in is_download means an update exists. ver_explain is
								// set first because showdialog_updata reads the field rather than
								// a parameter.
								if (res.getString("is_download").equals("1")) {
									ver_explain = res.getString("ver_explain");
									showdialog_updata(res
											.getString("downloadUrl"));
								} else {
									showdialog_Noupdata();
								}
							} else {
								String info = res.getString("failMsg");
								showAlertDialog(mContext, info);
							}
						} catch (Exception e) {

							// Parsing errors and missing keys end here; an alert is shown only
							// when the exception has a message.
							e.printStackTrace();
							if (e.getMessage() != null)
								showAlertDialog(mContext, e.getMessage());
						}

					}

					break;
				case 2:
					showToast(getString(R.string.error));
					break;
				}

			}
		});
	}

	/**
	 * Release notes of the offered version, set in toUpdate just before the update dialog is
	 * built; empty until then.
	 */
	String ver_explain = "";

	/**
	 * Builds a new dialog on each call and keeps it in dialog_ so both button listeners can
	 * dismiss it. Confirm dismisses and starts UpdateService with the download URL in the "url"
	 * extra, and cancel only dismisses.
	 */
	public void showdialog_updata(final String url) {
		dialog_ = new Dialog(this, R.style.dialog);
		view = getLayoutInflater().inflate(R.layout.dialog_layout, null);

		TextView txt = (TextView) view.findViewById(R.id.banben);
		txt.setText("您当前安装的版本:" + Utils.getVerName(this));

		TextView content_txt = (TextView) view.findViewById(R.id.content);
		content_txt.setText(ver_explain);

		Button yes = (Button) view.findViewById(R.id.yes);

		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog_.dismiss();

				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(ToolsetActivity.this, UpdateService.class);
				startService(intent);

			}
		});
		view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_.dismiss();

			}
		});
		dialog_.setContentView(view);
		dialog_.setCanceledOnTouchOutside(true);
		dialog_.show();

	}

	/**
	 * Builds a new dialog with no buttons wired, so it closes only by an outside touch or back.
	 */
	public void showdialog_Noupdata() {
		dialog_2 = new Dialog(this, R.style.dialog);
		view2 = getLayoutInflater().inflate(R.layout.dialog2_layout, null);

		TextView txt = (TextView) view2.findViewById(R.id.banben);
		txt.setText("您当前安装的是最新版本:" + Utils.getVerName(this));

		dialog_2.setContentView(view2);
		dialog_2.setCanceledOnTouchOutside(true);
		dialog_2.show();

	}
}
