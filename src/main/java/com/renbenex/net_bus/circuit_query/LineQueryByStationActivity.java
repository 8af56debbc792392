/*
 * Lists the bus lines that pass through one station and, when a row is tapped, opens the real-time
 * view of that line at that station. init builds one row per LineInfo in
 * mApplication.mLineByStations and binds the rows to the ListView. A tap stores the chosen
 * LineInfo in mApplication.mInfo and starts a two-request chain: getStation fetches and stores
 * every station of the line and works out the direction. Its success branch then calls getInfo,
 * which fetches the line detail for that direction, stores it, hands off through
 * NomalControl.startBusInfoActivity and closes this screen.
 */
package com.renbenex.net_bus.circuit_query;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.NomalControl;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.LineInfo;
import com.renbenex.net_bus.utils.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 共有站的线路查询
 */
public class LineQueryByStationActivity extends BaseActivity {

    /**
     * Keys of each row map; the adapter in init binds them in this order to tv_tj, tv_line,
     * tv_direction and tv_time.
     */
    private static final String LINE_TIME = "LINE_TIme";
    private static final String LINE_DIR = "LINE_DIR";
    private static final String LINE_NAME = "LINE_Name";
    private static final String LINE_TJ = "LINE_TJ";
    private ListView lv;
    private String StationID;
    private TextView stationName;
    /**
     * Same list as mApplication.mLineByStations, and it is filled in the same order as mList, so a
     * clicked row position indexes both lists.
     */
    private List<LineInfo> mInfos;
    private String json;
    private ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linequerybystation);
        // bindView must run before init, because init writes to stationName and lv and would hit
        // null views otherwise.
        bindView();
        init();
        initBottom();
    }

    private void init() {
        // Both extras come from the launching intent; "name" is read again in getInfo.
        StationID = getIntent().getStringExtra("station");
        mInfos = mApplication.mLineByStations;
        stationName.setText(getIntent().getStringExtra("name"));
        // One row per LineInfo; an empty list leaves the ListView empty.
        for (int i = 0; i < mInfos.size(); i++) {
            LineInfo lineInfo = mInfos.get(i);
            HashMap<String, String> maps = new HashMap<String, String>();
            int index = i + 1;
            maps.put(LINE_TJ, "经过线路" + lineInfo.lineName);
            maps.put(LINE_NAME, "线路：" + lineInfo.lineName);
            maps.put(LINE_DIR, "方向：" + lineInfo.laststation);
            // Drops the last three characters of each time, so "06:30:00" and "22:00:00" give
            // "首末班车：06:30-22:00"; a time shorter than three characters throws
            // StringIndexOutOfBoundsException.
            maps.put(LINE_TIME,"首末班车："+ lineInfo.getFirst_time().substring(0,
                    lineInfo.getFirst_time().length() - 3)
                    + "-"
                    + lineInfo.getLast_time().substring(0,
                            lineInfo.getLast_time().length() - 3));
            mList.add(maps);
        }
        String[] from = new String[] { LINE_TJ, LINE_NAME, LINE_DIR, LINE_TIME };
        SimpleAdapter sa = new SimpleAdapter(mContext, mList,
                R.layout.linequerybystation_item,
                from, new int[] { R.id.tv_tj, R.id.tv_line, R.id.tv_direction,
                        R.id.tv_time });
        lv.setAdapter(sa);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // The chosen line is kept on the application object, and its id starts the
                // getStation then getInfo chain.
                mApplication.mInfo = mInfos.get(position);
                getStation(mApplication.mInfo.getLines_id(), position);
            }
        });
    }

    /**
     * 获取线路详细信息
     */
    public void getInfo(String lineid, final boolean isUP, final int position) {
        // Called only from getStation's success branch, after the station list is stored and with
        // the direction found there; the loading dialog opened by getStation is closed at the top
        // of this callback.
        mApplication.getOneLineInfo(lineid, isUP, new AjaxCallBack() {

            @Override
            public boolean stop() {
                return false;
            }

            @Override
            public void callBack(ResponseEntity response) {
                endDialog();
                // Status 0 handles the body, status 2 shows the generic error toast, and any other
                // status is ignored silently.
                switch (response.getStatus()) {
                case 0:
                    if (response.getContentAsString() != null) {
                        String json = response.getContentAsString();
                        JSONObject res;
                        try {
                            res = new JSONObject(json);
                            if (JSONHelper.isSuccess(json)) {
                                mApplication.setLineDetailInfo(isUP, res);
                                // The value from NomalControl.getId for this row's stationId, less
                                // one, is passed as the station argument to the next screen.
                                int id = NomalControl.getId(
                                        mInfos.get(position).stationId, isUP,
                                        mApplication);
                                int id2 = NomalControl.getid(
                                        getIntent().getStringExtra("name"),
                                        isUP, mApplication);
                                Log.i("linequery", id + " id " + id2);
                                MainApplication.remove();
                                NomalControl.startBusInfoActivity(mContext,
                                        id - 1, isUP, json, mApplication);
                                // Closing this screen after the launch keeps Back from returning
                                // to the list.
                                finish();
                            } else {
                                // If "failMsg" is absent, getString throws a JSONException, which
                                // the catch below turns into an alert.
                                String info = res.getString("failMsg");
                                showAlertDialog(mContext, info);
                            }
                        } catch (Exception e) {
                            // Any exception, parse errors included, is shown only when it carries
                            // a non-null message.
                            e.printStackTrace();
                            if (e.getMessage() != null)
                                showAlertDialog(mContext, e.getMessage());
                        }
                    }
                    break;
                case 2:
                    showToast(getString(R.string.error));
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * 根据lineid获取所有站点信息
     */
    public void getStation(final String lineid, final int position) {
        // The dialog shown here is closed in the callback of this request, or in getInfo's
        // callback once the second request answers.
        showLoadDialog(mContext);
        mApplication.findAllStationOfLine(lineid, new AjaxCallBack() {

            @Override
            public boolean stop() {
                return false;
            }

            @Override
            public void callBack(ResponseEntity response) {
                endDialog();
                switch (response.getStatus()) {
                case 0:
                    endDialog();
                    if (response.getContentAsString() != null) {
                        String json = response.getContentAsString();
                        JSONObject res;
                        try {
                            res = new JSONObject(json);
                            if (JSONHelper.isSuccess(json)) {
                                // The station list is stored before getInfo runs, because
                                // getInfo's success path builds on it.
                                mApplication.setALLstations(res);
                                int driection = mInfos.get(position).driection;
                                // Direction codes 1 and 3 count as up, and any other code as down;
                                // for example, 3 gives true and 2 gives false.
                                boolean isUp = driection == 1 || driection == 3;
                                getInfo(lineid, isUp, position);
                            } else {
                                String info = res.getString("failMsg");
                                showAlertDialog(mContext, info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (e.getMessage() != null)
                                showAlertDialog(mContext, e.getMessage());
                        }
                    }
                    break;
                case 2:
                    showToast(getString(R.string.error));
                    break;
                default:
                    break;
                }
            }
        });
    }

    private void bindView() {
        // Both views are looked up in the linequerybystation layout set in onCreate.
        lv = (ListView) findViewById(R.id.change_tv);
        stationName = (TextView) findViewById(R.id.choosestands_text);
    }

}
