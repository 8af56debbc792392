/*
 * Lets a logged-in user change their password. The confirm button runs getPassword, which checks
 * the three fields in order and stops at the first problem with a toast. Only when every check
 * passes and the network is up does toChangePwd show a loading dialog and start an OpinionThread
 * with the update request and this activity's handler. The handler is created on the main thread,
 * so it runs there: it closes the dialog, then either finishes the screen on success or shows the
 * server's reason in an alert.
 */
package com.renbenex.net_bus.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.thread.OpinionThread;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.Url;
import com.renbenex.net_bus.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity{
	
	private Context mContext;
	private MainApplication mApplication;
	
	private Button sure_but;
	private EditText old_password;
	private EditText new_password;
	private EditText new_password_confirm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.changepassword);
		
		mContext = this;
		mApplication = (MainApplication) getApplication();
		
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		new_password_confirm = (EditText) findViewById(R.id.new_password_confirm);
		
		sure_but = (Button) super.findViewById(R.id.sure_but);
		sure_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPassword();
			}
		});
	}
	
	/**
	 * Emptiness is tested on the raw text, but the length, match and same-as-old checks compare
	 * trimmed text, so a new password "abc " and a confirmation "abc" count as equal. The limit is
	 * 15 characters after trimming: a 16-character entry in any of the three fields is rejected
	 * before the network is checked.
	 */
	private void getPassword(){ 
		if(old_password.getText().length() == 0){
			Toast.makeText(this, "原密码不能为空！", Toast.LENGTH_LONG).show();
		}else if(new_password.getText().length() == 0){
			Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_LONG).show();
		}else if(new_password_confirm.getText().length() ==0){
			Toast.makeText(this, "确认密码不能为空！", Toast.LENGTH_LONG).show();
		}else if(new_password.getText().toString().trim().length()> 15 || old_password.getText().toString().trim().length()>15|| new_password_confirm.getText().toString().trim().length()> 15){
			this.showToast("密码最大长度为15!");
		}else if(!new_password.getText().toString().trim().equals(new_password_confirm.getText().toString().trim() )){
			Toast.makeText(this, "两次输入的密码不同！", Toast.LENGTH_LONG).show();
		}else if(new_password.getText().toString().trim().equals(old_password.getText().toString().trim() )){
			Toast.makeText(this, "新旧密码不能相同！", Toast.LENGTH_LONG).show(); 
		}else{
			if(Utils.isNetworkConnected(mContext)){ 
				toChangePwd();
			}else{
				this.showToast("当前网络不可用,请检测您的网络!");
			}
		}
 
 	}
  
  Handler handler = new Handler(){
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  			// Closes the loading dialog opened by toChangePwd first, for every message code, so it
  			// does not stay up when the reply is not code 1.
  			endDialog();
  			switch (msg.what) { 
  			case 1:  
  				try {
  					if(msg.obj != null){
  						String json_api = (String) msg.obj;
  						// Parsing happens before the success test, so a reply that is not a JSON
  						// object goes straight to the catch, and its message is shown in an alert.
  						JSONObject res = new JSONObject(json_api);
  						if(JSONHelper.isSuccess(json_api)){
  							ChangePasswordActivity.this.finish();
  							showToast("密码修改成功!");
  						}else{  
  							// Throws if a failure reply has no failMsg key; the catch then shows
  							// the parser's message instead.
  							String info = res.getString("failMsg");
  							// A failMsg not listed below is shown as the server gave it.
  							String str = info;
  							if(info.equals("invalid new_pwd")){
  								str = "无效新密码";
  							}else if(info.equals("invalid confirm_pwd")){
  								str = "与新密码不一致";
  							}else if(info.equals("invalid old_pwd")){
  								str = "原密码错误";
  							}
  							showAlertDialog(mContext, str);
  						}
  					}
  				} catch (JSONException e) {
  					e.printStackTrace();
  					showAlertDialog(mContext, e.getMessage());
  				} 
  			break;
  				default:
  					break;
  			}
  		};
  };
  
	//修改密码
	public void toChangePwd(){ 
		showLoadDialog(mContext);
	 	// Field values are trimmed so they match the text getPassword validated.
	 	HashMap<String, String> hm=new HashMap<String, String>();
	 	hm.put("act", "update_pwd");
	 	hm.put("user_id", mApplication.userId);
		hm.put("old_pwd", old_password.getText().toString().trim());
		hm.put("new_pwd", new_password.getText().toString().trim());
		hm.put("confirm_pwd", new_password_confirm.getText().toString().trim());
		hm.putAll(mApplication.getHeadMap());
		// The signature map is built from hm only after the action, user, password and head
		// entries are in it, and its entries are merged back into the same request.
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		// The reply comes back through handler, whose case 1 branch handles it.
		OpinionThread sharThread = new OpinionThread(Url.USER, hm, handler);
		sharThread.start(); 
	}

}
