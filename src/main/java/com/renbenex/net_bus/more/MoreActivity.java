/*
 * Shows the "More" menu as eleven rows built from parallel icon and label arrays, and dispatches
 * each tap by row position to an update check, a share chooser, a web page or another screen.
 * toUpdate posts the installed version code to the update endpoint through FastHttp. Based on
 * is_download it either shows a dialog whose confirm button starts UpdateService with the download
 * URL, or shows a toast. The three bottom buttons open MainActivity, call MainApplication.Notif
 * and send the app to the launcher, or finish this screen. Notification id 1 is cleared on both
 * create and restart.
 */
package com.renbenex.net_bus.more;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.UpdateService;
import com.renbenex.net_bus.utils.Url;
import com.renbenex.net_bus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更多
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
    private ListView more_list;
    /**
     * Filled by getListData and read directly by MyAdapter, so it must be set before the adapter
     * is attached.
     */
    public List<Map<String, Object>> list;
    private Dialog dialog_, dialog_2;
    private MainApplication mApplication;

    private ImageButton bottom_back, bottom_hide, bottom_home;
    /**
     * Parallel to text: index i of both arrays forms row i, and position i in the click switch
     * picks that row's action. Both hold 11 entries; if Image were shorter, getListData would
     * throw ArrayIndexOutOfBoundsException.
     */
    private int[] Image = {R.drawable.add,
            R.drawable.citychange, R.drawable.user_login,
            R.drawable.share, R.drawable.opinion,
            R.drawable.activities, R.drawable.weibo,
            R.drawable.tools, R.drawable.hezuo,
            R.drawable.about, R.drawable.help_1};

    private String[] text = {"版本检测", "城市切换", "用户登录", "好友分享", "意见反馈", "活动资讯", "官方微博", "工具设置", "商务合作", "关于", "帮助"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes any notification this app posted under id 1 when the screen is first built.
        notificationManager.cancel(1);
        setContentView(R.layout.more);
        mApplication = (MainApplication) getApplication();
        init();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Repeated here because onCreate does not run again when the user comes back to an
        // existing instance.
        notificationManager.cancel(1);
    }

    private void init() {
        bottom_home = (ImageButton) findViewById(R.id.bottom_home);
        bottom_home.setOnClickListener(this);
        bottom_hide = (ImageButton) findViewById(R.id.bottom_hide);
        bottom_hide.setOnClickListener(this);
        bottom_back = (ImageButton) findViewById(R.id.bottom_back);
        bottom_back.setOnClickListener(this);

        MyAdapter myadapter;
        // Assigned before setAdapter because getCount reads list.size() as soon as the ListView
        // asks for rows.
        list = getListData();
        myadapter = new MyAdapter(this);
        more_list = (ListView) super.findViewById(R.id.more_list);
        more_list.setAdapter(myadapter);
        more_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions match the array order. For example, position 3 is "好友分享", which calls
                // share with a null uri and so takes the text/plain branch.
                switch (position) {
                    case 0:
                        toUpdate();
                        break;
                    case 1:
                        startActivity(new Intent(MoreActivity.this,
                                ChangeCityActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(MoreActivity.this,
                                LoginActivity.class));
                        break;
                    case 3:
                        share("现在通过手机款可以查询公交实时到站信息了，通过http://download.busapp.example:8089/ibus.apk可以下载客户端，赶快下载使用吧！", null);
                        break;
                    case 4:
                        startActivity(new Intent(MoreActivity.this,
                                OpinionActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(MoreActivity.this,
                                ActivitiesInformationActivity.class));
                        break;
                    case 6:
                        Uri uri = Uri.parse("http://weibo.cn/0000000000");
                        // Opens the page in whichever installed app handles ACTION_VIEW for that
                        // address.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    case 7:
                        startActivity(new Intent(MoreActivity.this,
                                ToolsetActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(MoreActivity.this,
                                HezuoActivity.class));
                        break;
                    case 9:
                        startActivity(new Intent(MoreActivity.this,
                                AboutActivity.class));
                        break;
                    case 10:
                        startActivity(new Intent(MoreActivity.this,
                                HelpActivity.class));
                        break;

                }
            }
        });
    }

    View view;
    View view2;
    /**
     * Shared between the two paths: toUpdate stores the server's release notes here before calling
     * showdialog_updata, which reads them into the dialog.
     */
    String ver_explain = "";

    /**
     * Each call builds a new Dialog and overwrites dialog_. Both buttons dismiss whatever dialog_
     * refers to at click time. The final url is captured by the confirm listener and passed to
     * UpdateService as the "url" extra.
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
                showToast("开始下载...");
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.setClass(MoreActivity.this, UpdateService.class);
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
     * This dialog has no buttons wired, so it closes by touching outside it (enabled below) or by
     * pressing back.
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

    private void share(String content, Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (uri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//uri地址
            shareIntent.setType("image/*");
            shareIntent.putExtra("sms_body", content);
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(shareIntent, "邀请好友"));

    }

    /**
     * Replaces the list field and returns that same object. The map keys "more_img" and
     * "more_name" are the ones getView reads back.
     */
    public List<Map<String, Object>> getListData() {
        list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < text.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("more_img", Image[i]);
            map.put("more_name", text[i]);
            list.add(map);

        }

        return list;
    }

    /**
     * 版本更新
     */
    protected void toUpdate() {
        showLoadDialog(mContext);
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("type", "android");
        hm.put("ver_number", Utils.getVerCode(this));
        // The header map is added before the signature map, so the signature is computed over
        // type, ver_number and the header entries together.
        hm.putAll(mApplication.getHeadMap());
        hm.putAll(mApplication.getSigntureHeadMap(hm));
        FastHttp.ajax(Url.UPDATA, hm, new AjaxCallBack() {

            @Override
            public void callBack(ResponseEntity m) {
                endDialog();
                // Status 0 parses the body and status 2 shows the generic error string. Any other
                // status only closes the loading dialog.
                switch (m.getStatus()) {

                    case 0:
                        if (m.getContentAsString() != null) {
                            String json = m.getContentAsString();

                            try {
                                JSONObject res = new JSONObject(json);

                                if (JSONHelper.isSuccess(json)) {
                                    // Only the exact string "1" means an update exists; any other
                                    // value, such as "0", shows the up-to-date toast. A missing
                                    // key makes getString throw, and the catch below then shows
                                    // the exception message if it has one.
                                    if (res.getString("is_download").equals("1")) {//有新版本更新
                                        ver_explain = res.getString("ver_explain");
                                        showdialog_updata(res.getString("downloadUrl"));
                                    } else {
                                        showToast("当前是最新版本！");
                                    }
                                } else {
                                    String info = res.getString("failMsg");
                                    showAlertDialog(mContext, info);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (e.getMessage() != null) {
                                    showAlertDialog(mContext, e.getMessage());
                                }
                            }

                        }

                        break;

                    case 2:
                        showToast(getString(R.string.error));

                        break;
                }
            }

            @Override
            public boolean stop() {
                return false;
            }
        });
    }


    /**
     * Caches one row's views in the row's tag, so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public ImageView more_img;
        public TextView more_name;
    }

    public class MyAdapter extends BaseAdapter {

        private LayoutInflater flater;

        public MyAdapter(Context context) {
            this.flater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * A recycled row keeps its holder, but both the icon and the label are set again every
         * time, so a reused row never shows a previous row's content.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = flater.inflate(R.layout.more_list, null);
                holder.more_img = (ImageView) convertView
                        .findViewById(R.id.more_img01);
                holder.more_name = (TextView) convertView
                        .findViewById(R.id.more_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Stored as Object in the map, so the boxed Integer is cast back before it is used as
            // a resource id.
            holder.more_img.setBackgroundResource((Integer) list.get(position)
                    .get("more_img"));
            holder.more_name.setText((String) list.get(position).get(
                    "more_name"));
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_home:
                startActivity(new Intent(MoreActivity.this, MainActivity.class));
                break;
            case R.id.bottom_hide:
                MainApplication.Notif(this);
                // ACTION_MAIN with CATEGORY_HOME brings the launcher to the front and leaves this
                // task running in the background.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
                break;
            case R.id.bottom_back:
                finish();
                break;
            default:
                break;
        }

    }

}
