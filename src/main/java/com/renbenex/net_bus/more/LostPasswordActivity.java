/*
 * Collects an account name and an email, checks them locally, and only when every check passes and
 * the network is up sends a password-retrieval request on a background OpinionThread. The button
 * runs getPassword, which is the only shown path into toFindPwd. toFindPwd opens the loading
 * dialog, and the handler closes it when a reply message arrives. The handler then shows a "sent"
 * alert, or the server's failure reason with two known codes translated to Chinese.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class LostPasswordActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate and used as the owner of the loading and alert dialogs.
     */
    private Context mContext;
    private MainApplication mApplication;
    private EditText telephonenumber_edit, email_edit;
    private Button sure_but;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.lostpassword);
        mContext = this;
        mApplication = (MainApplication) getApplication();
        telephonenumber_edit = (EditText) findViewById(R.id.telephonenumber_edit);
        email_edit = (EditText) findViewById(R.id.email_edit);
        sure_but = (Button) super.findViewById(R.id.sure_but);
        sure_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPassword();
            }
        });

    }

    /**
     * 找回密码
     */
    public void toFindPwd(){
        showLoadDialog(mContext);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("act","retrieve_pwd");
        hm.put("username", telephonenumber_edit.getText().toString().trim());
        hm.put("email", email_edit.getText().toString().trim());
        // The order matters: the signature map is built from hm as it stands at this point, so it
        // sees act, username, email and the common header entries, but nothing added afterwards.
        hm.putAll(mApplication.getHeadNomalMap());
        hm.putAll(mApplication.getSigntureHeadMap(hm));
        OpinionThread sharThread = new OpinionThread(Url.USER, hm, handler);
        sharThread.start();
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and stops. Emptiness is
     * tested on the raw text, but the 20-character limit and the email format are tested on
     * trimmed text, so a 21-character account name fails here.
     */
    private void getPassword() {
        if (telephonenumber_edit.getText().length() == 0) {
            Toast.makeText(LostPasswordActivity.this, "账户不能为空!", Toast.LENGTH_LONG)
                    .show();
        } else if (email_edit.getText().length() == 0) {
            showToast("邮箱不能为空!");
        } else if (telephonenumber_edit.getText().toString().trim().length() > 20) {
            showToast("账号最大长度为20!");
        } else if (!Utils.isEmail(email_edit.getText().toString().trim())) {
            showToast("邮箱格式不正确!");
        } else {
            // A character class of ASCII and full-width punctuation. find() rejects the name if
            // any one of them appears anywhere: "bus_01" passes because underscore and digits are
            // not in the class, while "bus.01" fails on the dot.
            String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(telephonenumber_edit.getText().toString()
                    .trim());
            if (m.find()) {
                showToast("账号不允许输入特殊符号!");
            } else {
                if (Utils.isNetworkConnected(mContext)) {
                    toFindPwd();
                } else {
                    showToast("当前网络不可用,请检测您的网络!");
                }
            }

        }
    }

    /**
     * 处理找回密码的请求结果
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closed before the switch, so the loading dialog goes away for every message,
            // including ones with an unhandled what.
            endDialog();
            switch (msg.what) {

                case 1:
                    try {
                        // The outer catch covers a null msg.obj, where toString() throws. In that
                        // case only the stack trace is printed and no alert appears.
                        if (msg.obj.toString() != null) {
                            String json = msg.obj.toString();

                            try {
                                JSONObject res = new JSONObject(json);

                                if (JSONHelper.isSuccess(json)){
                                    showAlertDialog(mContext, "已经向您发送密码,请查收");
                                }else{
                                    // getString throws if failMsg is missing. The inner catch then
                                    // shows the exception's own message instead.
                                    String  info = res.getString("failMsg");
                                    String str = info;
                                    // Only these two server codes are translated. Any other
                                    // failMsg is shown to the user exactly as received.
                                    if(info.equals("invalid username")){
                                        str  = "无效用户名或用户不存在";
                                    }else if(info.equals("invalid email")){
                                        str  = "无效邮箱或非注册邮箱";
                                    }
                                    showAlertDialog(mContext, str);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showAlertDialog(mContext, e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };
}
