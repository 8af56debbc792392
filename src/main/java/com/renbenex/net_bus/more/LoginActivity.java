/*
 * Combines login, registration and logout in one activity, with buttons to the lost-password and
 * change-password screens. A ViewFlipper holds the login and register forms, switched by two tab
 * labels. If a user id is already stored, the login panel is hidden and the logout panel is shown.
 * Each form validates locally, then sends a signed request to the user endpoint on a background
 * thread. The replies reach one shared handler, whose case 1, 2 and 3 branches handle login,
 * register and logout. Success writes or clears the application's userId, which onCreate and
 * toLogout read.
 */
package com.renbenex.net_bus.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.thread.OpinionThread;
import com.renbenex.net_bus.thread.Share2Thread;
import com.renbenex.net_bus.thread.Share3Thread;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.Url;
import com.renbenex.net_bus.utils.Utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	private Context mContext;
	private MainApplication mApplication;
	
 
	private ViewFlipper Login_flipper;
	private Button login_but;
	private Button registered_but;
	private EditText loginname_edit;
	private EditText loginpassword_edit;
	private TextView login_text;
	private TextView register_text;
	private TextView userloginblack_text;
	
	private ImageView login_view;
	private ImageView register_view;
	
	private Button layout_bt;
	
	private Button lost_but;
	private Button changepassword_bt;
	private RelativeLayout login_relative;
	private RelativeLayout logout;
	
	private EditText name_edit;
	private EditText password_edit;
	private EditText surepassword_edit;
	private EditText email_edit;

	/**
	 * Index of the flipper child taken to be on screen. It starts at 0, the login form, and only
	 * switchLayoutStateTo changes it.
	 */
	private int mCurrentLayoutState;
	/**
	 * Set from the "type" extra, with 0 as the default; a value of 1 makes a successful login also
	 * open OpinionActivity.
	 */
	private int type = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.login);
		
		mContext = this;
		type = getIntent().getIntExtra("type", 0);
		mApplication = (MainApplication) getApplication();
 		
		login_view = (ImageView) super.findViewById(R.id.cursor01);
 		register_view = (ImageView) super.findViewById(R.id.cursor02);
 		
 		changepassword_bt = (Button) findViewById(R.id.changepassword_bt); 		
		login_relative = (RelativeLayout) findViewById(R.id.login_relative);
		logout = (RelativeLayout) findViewById(R.id.logout);
		layout_bt = (Button) findViewById(R.id.layout_bt);
		// A stored user id means someone is logged in, so the logout panel replaces the login
		// forms.
		if(mApplication.userId !=null){
			login_relative.setVisibility(View.GONE);
			logout.setVisibility(View.VISIBLE);
		}
		
 		loginname_edit = (EditText) findViewById(R.id.loginname_edit);
		loginpassword_edit = (EditText) findViewById(R.id.loginpassword_edit);
 		login_text = (TextView) super.findViewById(R.id.login_text);
   		login_text.setOnClickListener(new View.OnClickListener(){
  			@Override
  			public void onClick(View v) {
   				// The two cursor images mark the active tab, and only one is visible at a time.
   				login_view.setVisibility(View.VISIBLE);
   				register_view.setVisibility(View.INVISIBLE); 
   				switchLayoutStateTo(0); 
  			}
  		});
  		register_text = (TextView) super.findViewById(R.id.register_text);
  		register_text.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View v) {
  				login_view.setVisibility(View.INVISIBLE);
   				register_view.setVisibility(View.VISIBLE);
   				switchLayoutStateTo(1); 
 			}
 		});
  		
  		Login_flipper = (ViewFlipper) super.findViewById(R.id.login_flipper);
  		
  		login_but = (Button) super.findViewById(R.id.login_but);
  		login_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
 					// Checked before toLogin so that, when offline, only a toast appears and no
 					// dialog or thread is started.
 					if(Utils.isNetworkConnected(mContext)){
						toLogin();
					}else{
						showToast("当前网络不可用,请检测您的网络!");
					} 
			}
		});
  		
  		lost_but = (Button) super.findViewById(R.id.lost_but);
  		lost_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						LostPasswordActivity.class);
				startActivity(intent);
				
			}
		});
  		
  		email_edit =  (EditText) super.findViewById(R.id.email_edit);
  		name_edit =  (EditText) super.findViewById(R.id.name_edit);
  		password_edit =  (EditText) super.findViewById(R.id.password_edit);
  		surepassword_edit =  (EditText) super.findViewById(R.id.surepassword_edit);
  		registered_but = (Button) super.findViewById(R.id.registered_but);
  		registered_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
					if(Utils.isNetworkConnected(mContext)){
						toRegister();
					}else{
						showToast("当前网络不可用,请检测您的网络!");
					} 
			}
		});
  		
  		layout_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
					if(Utils.isNetworkConnected(mContext)){
						toLogout();
					}else{
						showToast("当前网络不可用,请检测您的网络!");
					} 
				
			}
		});
  		
 
  		
  		changepassword_bt.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				Intent intent = new Intent(LoginActivity.this,
 						ChangePasswordActivity.class);
 				startActivity(intent);
 				
 			}
 		});
  		
	}
	
   
	Handler handler=new Handler(){
 		public void handleMessage(Message msg) {
 			super.handleMessage(msg);
 			
 			// Closes the loading dialog for every reply, whichever of the three requests sent it.
 			endDialog();
 			switch (msg.what) { 
 			case 1: 
 				try {
 					if(msg.obj != null){
 						String json_api = msg.obj.toString();
 						JSONObject res = new JSONObject(json_api);
 						if(JSONHelper.isSuccess(json_api)){ 
 							// If "user_id" is missing, getString throws and the catch below
 							// shows the error. The screen stays open.
 							mApplication.userId = res.getString("user_id");
 							
 							showToast("登录成功!");
 							// The login screen closes in every success case; with type 1,
 							// OpinionActivity is started as it closes.
 							finish();
 							if(type == 1){
 								startActivity(new Intent(mContext, OpinionActivity.class));
 							}
 						}else{
 							
	 					  showAlertDialog(mContext , "登录失败!");	
 						}
 					}
 				} catch (JSONException e) {
 					e.printStackTrace();
 					showAlertDialog(mContext, e.getMessage());
 				}
 			break;
 			case 2:
 				if(msg.obj != null){
					try {
						String json_api = msg.obj.toString();
						JSONObject res = new JSONObject(json_api);
						if(JSONHelper.isSuccess(json_api)){ 
							// A successful registration stores the returned user id, so the user
							// counts as logged in without a separate login. A missing user_id
							// throws, and the catch shows the error.
							mApplication.userId = res.getString("user_id"); 
							showToast("注册成功!");
							finish();
 						}else{ 
 							String info = res.getString("failMsg");
 							// A failMsg not listed here is shown as the server gave it.
 							String str = info;
							if(info.equals("invalid username")){
								str = "无效用户名";
	 						}else if(info.equals("invalid password")){
	 							str = "无效密码";
	 						}else if(info.equals("invalid confirm_pwd")){
	 							str = "与密码不一致";
	 						}else if(info.equals("invalid email")){
	 							str = "无效邮箱";
	 						}else if(info.equals("repeat username")){
	 							str = "用户名重复";
	 						}
	 						showAlertDialog(mContext, str);
						}
					} catch (JSONException e) {
 						e.printStackTrace();
 						showAlertDialog(mContext, e.getMessage());
					}
 				}
 			break;
 			case 3:
 				if(msg.obj != null){
 					try { 
 						String json_api = msg.obj.toString();
 						// The parsed object is discarded: the call only makes a malformed reply
 						// throw, and in this branch the exception is printed without any dialog.
 						new JSONObject(json_api);
 						if(JSONHelper.isSuccess(json_api)){ 
 							// Clearing userId and swapping the panels back leaves the screen ready
 							// for a new login without reopening it.
 							mApplication.userId = null;
 							login_relative.setVisibility(View.VISIBLE);
 							logout.setVisibility(View.GONE);
 							showAlertDialog(mContext , "登出成功!");	
 						}else{ 
 							showAlertDialog(mContext , "登出失败");	
 						}
  					} catch (JSONException e) {
 						e.printStackTrace();
 					} 
 				}
 			break;
 				default:
 					break;
 			}
 		};
 };
	
	//注册
	public void toRegister(){
		// Checks run in this order and stop at the first failure: empty fields, password match
		// after trimming, email presence and format, then lengths after trimming (20 for the
		// account, 15 for passwords), then symbols in the account name.
		if(TextUtils.isEmpty(name_edit.getText())){
 			showToast("账号不能为空!");
		}else if (TextUtils.isEmpty(password_edit.getText())) {
 			showToast("密码不能为空!");
		}else if (TextUtils.isEmpty(surepassword_edit.getText())) {
 			showToast("确认密码不能为空!");
		}else if (!password_edit.getText().toString().trim().equals(surepassword_edit.getText().toString().trim())) {
 			showToast("两次输入密码不同!");
		}else if (TextUtils.isEmpty(email_edit.getText())) {
 			showToast("邮箱不能为空!");
		}else if (!is_Email(email_edit.getText().toString())) {
 			showToast("邮箱格式不正确!");
		}else if(name_edit.getText().toString().trim().length()> 20){
 			this.showToast("账号最大长度为20!");
		}else if(password_edit.getText().toString().trim().length()>15){
 			this.showToast("密码最大长度为15!");
		}else if(surepassword_edit.getText().toString().trim().length()>15){
 			this.showToast("密码最大长度为15!");
		}else{
			// Any one of the listed ASCII or full-width punctuation marks anywhere in the trimmed
			// name blocks the request. "bob!" and "a.b" are rejected, while "bob_1" passes because
			// underscore, digits and hyphen are not in the class.
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(name_edit.getText().toString().trim());
				if (m.find()) {
					showToast("账号不允许输入特殊符号!");
				}else{
					showLoadDialog(mContext);
					HashMap<String, String> hm=new HashMap<String, String>();
					hm.put("act", "register");
					hm.put("username", name_edit.getText().toString().trim());
					hm.put("password", password_edit.getText().toString().trim());
					hm.put("confirm_pwd", surepassword_edit.getText().toString().trim());
					hm.put("email", email_edit.getText().toString().trim());
					hm.putAll(mApplication.getHeadMap());
					// As in the other requests, the signature map is derived from hm after every
					// other entry is present, then merged in.
					hm.putAll(mApplication.getSigntureHeadMap(hm));
					// The handler's case 2 branch holds the handling for the register reply.
					Share2Thread sharThread = new Share2Thread(Url.USER, hm, handler);
					sharThread.start();
				} 
 		} 
	}

	
	//注销
	public void toLogout(){
		showLoadDialog(mContext);
	 	HashMap<String, String> hm=new HashMap<String, String>();
	 	hm.put("act", "logout");
	 	// Sends the stored user id. The handler's case 3 branch clears it only after the server
	 	// reports success.
	 	hm.put("user_id", mApplication.userId);
		hm.putAll(mApplication.getHeadMap());
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		Share3Thread sharThread = new Share3Thread(Url.USER, hm, handler);
		sharThread.start();
   	 }
    
		//登录
	protected void toLogin() {
		  // Uses the same stop-at-first-failure checks as toRegister, without the email and
		  // confirmation checks. Only the account name is tested for symbols, so passwords may
		  // contain any punctuation.
		  if(TextUtils.isEmpty(loginname_edit.getText())){
			  showToast("账号不能为空!");
		  }else if (TextUtils.isEmpty(loginpassword_edit.getText())) {
			  showToast("密码不能为空!");
		}else if(loginname_edit.getText().toString().trim().length()> 20){
  			this.showToast("账号最大长度为20!");
		}else if(loginpassword_edit.getText().toString().trim().length()>15){
   			this.showToast("密码最大长度为15!");
		}else{
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(loginname_edit.getText().toString().trim());
			if (m.find()) {
				showToast("账号不允许输入特殊符号!");
			}else{
				showLoadDialog(mContext);
				HashMap<String, String> hm=new HashMap<String, String>();
				hm.put("act", "login");
				hm.put("username", loginname_edit.getText().toString().trim());
				hm.put("password", loginpassword_edit.getText().toString().trim());
				hm.putAll(mApplication.getHeadMap());
				hm.putAll(mApplication.getSigntureHeadMap(hm));
				// Uses OpinionThread like the password change screen; its reply is handled in case
				// 1.
				OpinionThread sharThread = new OpinionThread(Url.USER, hm, handler);
				sharThread.start();
			}  
		  }
	}
	

	
 	/**
	 * 切换界面
	 * @param switchTo
	 */
	public void switchLayoutStateTo(int switchTo) {
		// Steps one child at a time toward the target and picks the slide direction from whether
		// the index goes down or up. From 0 to 1 that is one showNext, with the new form sliding
		// in from the right and the old one out to the left. When switchTo already equals the
		// current state nothing moves, so tapping the active tab does nothing.
		while (mCurrentLayoutState != switchTo) {
			if (mCurrentLayoutState > switchTo) {
				mCurrentLayoutState--;
				Login_flipper.setInAnimation(inFromLeftAnimation());
				Login_flipper.setOutAnimation(outToRightAnimation());
				Login_flipper.showPrevious();
			} else {
				mCurrentLayoutState++;
				Login_flipper.setInAnimation(inFromRightAnimation());
				Login_flipper.setOutAnimation(outToLeftAnimation());
				Login_flipper.showNext();
			}
		}
	}
	 
	/*
	 * 实现了一个动画的效果
	 * 新布局从右侧移入一个屏幕的距离
	 */
	protected Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		// All four animations last 500 ms and use AccelerateInterpolator, so each slide starts
		// slowly and speeds up. They are set in pairs so the incoming and outgoing views move in
		// the same direction.
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/*
	 * 实现了一个动画的效果
	 * 打开一个布局，会将原来的当前的布局左移一个屏幕
	 */
	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/*
	 * 实现了一个动画的效果
	 * 新布局从左侧移入一个屏幕的距离
	 */
	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	
	/*
	 * 实现了一个动画的效果
	 * 将当前的布局右移一个屏幕
	 */
	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	public boolean is_Email(String email_str) {
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}"
						+ "\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))"
						+ "([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = pattern.matcher(email_str);
 		return m.matches();
	}
 
 
 

}
