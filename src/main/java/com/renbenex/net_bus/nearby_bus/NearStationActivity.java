/*
 * Shows bus stations near the user, first as a list sorted by distance and, after a flip
 * animation, on a Baidu map. Choosing a radius in the spinner sends a nearby-station request, and
 * setData parses the reply into per-station line sets, nearest coordinates and distances that both
 * the list adapter and the map markers read by station name. Tapping a line name searches for that
 * line, asks for a direction in a dialog, loads that direction's detail and opens BusInfoActivity
 * at the matching station. The map takes location fixes from the application's shared
 * LocationClient, which a background thread restarts every 30 seconds until the activity is
 * destroyed, and it draws a red segment from a chosen station to the user. The button text, 地图 or
 * 列表, records which face of the flipper is showing.
 */
package com.renbenex.net_bus.nearby_bus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.bean.LineInfo;
import com.renbenex.net_bus.bean.NearLine;
import com.renbenex.net_bus.circuit_query.BusInfoActivity;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.Rotate3dAnimation;
import com.renbenex.net_bus.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询附近站点
 */
public class NearStationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Two-faced container holding the station list and the map; viewFlipper swaps them.
     */
    private ViewFlipper mFlipper;
    private ListView mListView;
    private Spinner mSpinner;
    /**
     * Spinner choices; findStation takes the number before the 米 suffix as the radius, so each
     * entry must keep that form.
     */
    private static final String[] DISTANCES = {"500米", "1000米"};
    private ArrayAdapter<String> adapter;
    private Button mNearBtn;
    private boolean isDestory;
    /**
     * Station name mapped to the names of lines that stop there, filled by setData through
     * getMapList.
     */
    private HashMap<String, Set<String>> mdatas;
    /**
     * Line name mapped to its NearLine; a name that appears twice keeps the entry from the later
     * JSON item.
     */
    private HashMap<String, NearLine> mlines;
    private LocationClient mLocClient;
    /**
     * Station name mapped to the coordinates of its nearest occurrence, already shifted by the map
     * offsets from the reply.
     */
    private HashMap<String, Location> mStationsLo;
    /**
     * Guards gpsTh so it is started only once, since a Thread cannot be started twice.
     */
    private boolean isStart;
    /**
     * Station name mapped to the distance of its nearest occurrence, kept as the raw string from
     * the reply and parsed as a number wherever it is compared or sorted.
     */
    private HashMap<String, String> mStationDis;
    private TreeMap<HashMap<String, Set<String>>, String> maps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearstation);
        initBottom();
        bindView();
        createPaopao();
        initPop();
        init();
    }

    /**
     * Returns the live line-name set for the given key and creates an empty set on first use.
     */
    private Set<String> getMapList(String stationName) {
        Set<String> temp = mdatas.get(stationName);
        if (temp == null) {
            temp = new HashSet<String>();
            mdatas.put(stationName, temp);
        }
        return temp;
    }

    /**
     * Rebuilds every lookup map from a nearby-station reply and then replaces the list adapter.
     * The maps are cleared first so that results for a new radius do not mix with the previous
     * ones, and JSON errors propagate to the catch in findStation.
     */
    private void setData(String json) throws JSONException {
        mdatas.clear();
        mlines.clear();
        mStationsLo.clear();
        mStationDis.clear();
        maps.clear();
        JSONObject jb = new JSONObject(json);
        JSONArray ja = jb.getJSONArray("list");
        // These offsets are added to every station coordinate below so the stations line up with
        // the map's coordinates.
        double blng = jb.getDouble("baidu_map_lng_skewing");
        double blat = jb.getDouble("baidu_map_lat_skewing");
        for (int i = 0; i < ja.length(); i++) {
            JSONObject temp = ja.getJSONObject(i);
            String stationName = temp.getString("station_name");
            String lineName = temp.getString("line_name");
            int lineId = temp.getInt("line_id");
            NearLine s = new NearLine();
            s.lineName = lineName;
            s.lineid = lineId;
            // Fetched before the duplicate check, so a station that appears once per line collects
            // all of its lines in one set.
            Set<String> set = getMapList(stationName);
            mlines.put(lineName, s);
            Location l = new Location();
            l.latitude = temp.getDouble("latitude") + blat;
            l.longitude = temp.getDouble("longitude") + blng;
            // 同名站点只保留距离最近的位置
            if (mStationsLo.get(stationName) != null) {
                // Worked case: station A arrives with distance 320, then again with 180, so the
                // second entry replaces both the location and the distance; a later 400 would
                // change nothing. When two distances are equal, the first one is kept.
                long s1 = Long.parseLong(mStationDis.get(stationName));
                if (Long.parseLong(temp.getString("distance")) < s1) {
                    mStationsLo.put(stationName, l);
                    mStationDis.put(stationName, temp.getString("distance"));
                }
            } else {
                mStationsLo.put(stationName, l);
                mStationDis.put(stationName, temp.getString("distance"));
            }
            set.add(lineName);
        }

        List<Map.Entry<String, String>> list_Data = new ArrayList<Map.Entry<String, String>>(
                mStationDis.entrySet());

        // 然后通过比较器来实现排序
        Collections.sort(list_Data, new Comparator<Map.Entry<String, String>>() {
            // 升序排序
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                // The arguments are compared swapped, o2 first. For o1 = 180 and o2 = 320, one is
                // 320 and two is 180, so the result is -1 and 180 comes first.
                double one = Double.parseDouble(o2.getValue());
                double two = Double.parseDouble(o1.getValue());
                return one > two ? -1 : (one == two ? 0 : 1);
            }

        });
        // Only the names go to the adapter, which looks up distances and lines in the maps by
        // name, so those maps must stay filled while the list is shown.
        List<String> stationNames = new ArrayList<String>();
        for (Map.Entry<String, String> entry : list_Data) {
            stationNames.add(entry.getKey());
        }
        NearAdapter na = new NearAdapter(stationNames);
        // The empty view appears when the chosen radius finds no stations.
        mListView.setEmptyView(findViewById(R.id.empty_tv));
        mListView.setAdapter(na);

    }

    /**
     * False until the map has been centred on the user once; it is reset before each map opening
     * so the next fix centres the map again.
     */
    private boolean isFirst;

    /**
     * Rebuilds the three overlays each time the map face is shown, removing the old instances
     * first so repeated openings do not stack copies. The new overlays are added to the map only
     * in onReceiveLocation, so markers and the line appear with the next location fix.
     */
    private void initMap() {
        if (graphicsOverlay != null) {
            mMapView.getOverlays().remove(graphicsOverlay);
        }
        if (myLocationOverlay != null) {
            mMapView.getOverlays().remove(myLocationOverlay);
        }
        if (mOverlay != null) {
            mMapView.getOverlays().remove(mOverlay);
        }
        this.mMapController = mMapView.getController();
        mMapView.getController().setZoom(17);
        mMapView.getController().enableClick(true);
        mMapView.setBuiltInZoomControls(true);
        myLocationOverlay = new locationOverlay(mMapView);
        mItems = new ArrayList<OverlayItem>();
        mOverlay = new MyOverlay(getResources().getDrawable(
                R.drawable.icon_marka_h), mMapView);
        graphicsOverlay = new GraphicsOverlay(mMapView);
        // Fills mOverlay from mStationsLo, limited by lastLo.
        addItem();
        // Location updates are registered once per activity, and later map openings reuse them.
        if (!isInit) {
            initGPS();
            isInit = true;
        }
    }

    /**
     * Holds the red segment drawn from the chosen station to the user.
     */
    GraphicsOverlay graphicsOverlay;

    /**
     * Removing the overlay before adding it keeps one copy in the list however many fixes arrive.
     * With lastLo null, the overlay stays as initMap created it, with no line.
     */
    public void addLine() {
        // 向mapView中加入图形绘制图层
        mMapView.getOverlays().remove(graphicsOverlay);
        mMapView.getOverlays().add(graphicsOverlay);
        // 设置图形绘制数据
        if (lastLo != null) {
            graphicsOverlay.removeAll();
            graphicsOverlay.setData(drawLine(lastLo));
        }
    }

    /**
     * Station picked from a list row; it is null when the map was opened from the button, in which
     * case every station is shown.
     */
    Location lastLo;

    /**
     * Builds a two-point polyline from station l to the last fix in locData. Degrees become
     * integer microdegrees, so 39.915 * 1E6 gives 39915000, and any further fraction is truncated
     * by the cast; the line is opaque red with width 2.
     */
    private Graphic drawLine(Location l) {
        // 定义一条折线
        double mLat = l.latitude;
        double mLon = l.longitude;
        int lat = (int) (mLat * 1E6);
        int lon = (int) (mLon * 1E6);
        GeoPoint pt1 = new GeoPoint(lat, lon);
        mLat = locData.latitude;
        mLon = locData.longitude;
        lat = (int) (mLat * 1E6);
        lon = (int) (mLon * 1E6);
        GeoPoint pt2 = new GeoPoint(lat, lon);
        // 构造折线数据对象
        Geometry lineGeometry = new Geometry();
        GeoPoint[] linePoints = new GeoPoint[]{pt1, pt2};
        lineGeometry.setPolyLine(linePoints);
        // 设定样式
        Symbol lineSymbol = new Symbol();
        Symbol.Color lineColor = lineSymbol.new Color();
        lineColor.red = 255;
        lineColor.green = 0;
        lineColor.blue = 0;
        lineColor.alpha = 255;
        lineSymbol.setLineSymbol(lineColor, 2);
        // 生成Graphic对象
        Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
        return lineGraphic;
    }

    /**
     * Offers every nearest-station location to addItem(String, Location), which applies the lastLo
     * filter.
     */
    public void addItem() {
        Iterator<Map.Entry<String, Location>> iter = mStationsLo.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Location> entry = iter.next();
            String key = entry.getKey();
            Location val = entry.getValue();
            addItem(key, val);
        }
    }

    public void addItem(double lat, double lon) {
        GeoPoint p1 = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        OverlayItem item1 = new OverlayItem(p1, "test", "");
    }

    /**
     * Inflates the bubble view whose title and line container MyOverlay.onTap fills, and hands a
     * PopupOverlay on mMapView to MyLocationMapView through its static pop field. initPop
     * afterwards assigns a different PopupOverlay to this activity's own pop field.
     */
    public void createPaopao() {
        mPopView = getLayoutInflater().inflate(R.layout.popview3, null);
        mTitleInfo = (TextView) mPopView.findViewById(R.id.select_stand);
        mNearLL = (LinearLayout) mPopView.findViewById(R.id.nearmapll);
        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
                Log.v("click", "clickapoapo");

            }
        };
        pop = new PopupOverlay(mMapView, popListener);
        MyLocationMapView.pop = pop;
    }

    /**
     * Adds a marker titled with the station name. When lastLo is set, only the marker at exactly
     * the chosen coordinates passes, so opening the map from a row shows that one station. Exact
     * double comparison matches because lastLo is the very Location stored in mStationsLo.
     */
    public void addItem(String stationName, Location l) {
        double lati = l.latitude;
        double lon = l.longitude;
        GeoPoint p1 = new GeoPoint((int) (lati * 1E6), (int) (lon * 1E6));
        OverlayItem item1 = new OverlayItem(p1, stationName, "");
        if (lastLo == null
                || (l.latitude == lastLo.latitude && l.longitude == lastLo.longitude))
            mOverlay.addItem(item1);
    }

    /**
     * Sends the nearby-station request for a radius such as 1000米: splitting on 米 gives "1000",
     * which parses to 1000. The loading dialog is closed in the callback before any result is
     * handled.
     */
    private void findStation(String distance) {
        int dis = Integer.parseInt(distance.split("米")[0]);
        showLoadDialog(mContext);
        mApplication.findNearStation(dis, new AjaxCallBack() {

            @Override
            public void callBack(ResponseEntity arg0) {
                endDialog();
                // Status 0 carries a body and status 2 reports a failure; any other status only
                // closes the dialog.
                switch (arg0.getStatus()) {
                    case 0:
                        if (arg0.getContentAsString() != null) {
                            String json = arg0.getContentAsString();
                            try {
                                if (JSONHelper.isSuccess(json)) {
                                    setData(json);
                                } else {
                                    showToast(getString(R.string.error));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A JSON error from setData is shown as an alert when it has a
                                // message; by then setData has already cleared the maps.
                                if(e.getMessage()!=null){
                                    showAlertDialog(mContext,e.getMessage());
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
     * The lookup maps are created before the spinner is wired, because its selection callback can
     * reach findStation and setData, which use them.
     */
    private void init() {
        locData = new LocationData();
        mNearBtn.setOnClickListener(this);
        mdatas = new HashMap<String, Set<String>>();
        mlines = new HashMap<String, NearLine>();
        mStationsLo = new HashMap<String, Location>();
        mStationDis = new HashMap<String, String>();
        maps = new TreeMap<HashMap<String, Set<String>>, String>();
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, DISTANCES);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Without a network connection a selection does nothing, and the list keeps its
                // previous contents.
                if (Utils.isNetworkConnected(NearStationActivity.this)) {
                    findStation(DISTANCES[position]);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String json = getIntent().getStringExtra("json");

    }

    /**
     * Latitude and longitude in degrees, already including the reply's map offsets.
     */
    class Location {
        double latitude;
        double longitude;
    }

    private void initListView(String json) {
        try {
            JSONObject jb = new JSONObject(json);
            if (jb.getInt("result") == 1) {
                JSONArray array = jb.getJSONArray("list");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private MyLocationMapView mMapView = null;
    private MapController mMapController = null;
    private LinearLayout mNearLL;

    private void bindView() {
        // The view is cast to MyLocationMapView, so the layout's bmapsView must be that class.
        mMapView = (MyLocationMapView) findViewById(R.id.bmapsView);
        mSpinner = (Spinner) findViewById(R.id.near_distance);
        mListView = (ListView) findViewById(R.id.nearlv);
        mFlipper = (ViewFlipper) findViewById(R.id.flipper);
        mNearBtn = (Button) findViewById(R.id.map_text);
        mMapView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("nearstation", " click ");
            }
        });
    }

    /**
     * Lists station names in the order given, which setData supplies sorted by distance; every
     * other value shown is read from the activity's maps by name.
     */
    class NearAdapter extends BaseAdapter {
        private List<String> stationNames;

        @Override
        public int getCount() {
            return stationNames.size();
        }

        public NearAdapter(List<String> stationNames) {
            this.stationNames = stationNames;
        }

        @Override
        public Object getItem(int position) {
            return stationNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so the line
            // container always starts empty before lines are appended.
            View view = LinearLayout.inflate(mContext,
                    R.layout.nearstation_item, null);
            TextView label = (TextView) view.findViewById(R.id.tv_tj);
            TextView station = (TextView) view.findViewById(R.id.tv_line);
            TextView dis = (TextView) view.findViewById(R.id.distance);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.linell);
            view.findViewById(R.id.findstation).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opening the map from a row makes this station lastLo, so only its
                            // marker and the line to the user are drawn. isFirst is reset so the
                            // next fix centres the map on the user.
                            Location l = mStationsLo.get(stationNames.get(position));
                            Log.e("cw", stationNames.get(position) + " " + l.latitude
                                    + " " + l.longitude);
                            lastLo = l;
                            noDesLo = l;
                            pop.hidePop();
                            isFirst = false;
                            viewFlipper();
                            initMap();
                            mNearBtn.setText("列表");
                        }
                    });
            Set<String> lineNames = mdatas.get(stationNames.get(position));
            // Labels count from 1, so position 0 shows 站点1.
            label.setText("站点" + (position + 1));
            // The distance is the raw string from the reply, shown with an m suffix.
            dis.setText(mStationDis.get(stationNames.get(position)) + "m");
            station.setText(stationNames.get(position));
            ll.addView(getLineTextView("途经： "));
            // Each line becomes an underlined, clickable TextView that starts the line lookup for
            // this station.
            for (String lineName : lineNames) {
                NearLine nearline = mlines.get(lineName);
                ll.addView(getLineTextView(nearline, true,
                        stationNames.get(position)));
            }
            return view;
        }

    }

    /**
     * Renders the line name underlined through Html.fromHtml, with a 10 px left padding. When
     * isClick is true, a tap runs getLineInfo(lineName, stationName), the first step of the
     * direction-choice flow.
     */
    private View getLineTextView(final NearLine l, boolean isClick,
                                 final String stationName) {
        TextView view = (TextView) TextView.inflate(mContext,
                R.layout.nearstation_item_tv, null);
        view.setPadding(10, 0, 0, 0);
        view.setText(Html.fromHtml("<u>" + l.lineName + " </u>"));
        if (isClick) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getLineInfo(l.lineName, stationName);
                }
            });
        }
        return view;
    }

    /**
     * Reads only the first entry of the line search reply. line_type 2 offers two directions, up
     * then down, each shown as origin-->terminal, while any other type offers only up. Row 0 is
     * pre-checked, which matches isUP because each LineClicker constructor resets it to true.
     */
    public void showChooseDialog(String json, final String stationName, String lineName) {
        try {
            JSONObject jb = new JSONObject(json);
            JSONArray array = jb.getJSONArray("list");
            JSONObject object = array.getJSONObject(0);
            final int type = object.getInt("line_type");
            final int lineId = object.getInt("line_id");
            // The request later uses this line_name from the reply, while the dialog title uses
            // the lineName argument.
            String name = object.getString("line_name");

            String one = "";
            String two = "";
            String up_orgin = object
                    .getString("up_origin_name");
            String up_end = object.getString("up_terminal_name");
            one += up_orgin + "-->" + up_end;
            String[] items = null;
            if (type == 2) {
                String down_orgin = object
                        .getString("down_origin_name");
                String down_end = object.getString("down_terminal_name");
                two += down_orgin + "-->" + down_end;
                items = new String[]{one, two};
            } else {
                items = new String[]{one};
            }
            new AlertDialog.Builder(mContext)
                    .setTitle(lineName+"选择方向")
                    .setSingleChoiceItems(items, 0,
                            new LineClicker(0, lineId, stationName, name))
                    .setPositiveButton("确定",
                            new LineClicker(1, lineId, stationName, name))
                    .setNegativeButton("取消", null).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id 0 marks the list listener, which records the checked row in isUP; id 1 marks the confirm
     * button, which loads the line with whatever isUP holds at that moment. For example, picking
     * row 1 sets isUP to false, and confirming then requests the down direction.
     */
    class LineClicker implements DialogInterface.OnClickListener {
        private int id;
        private int lineID;
        private String stationName;
        private String lineName;

        public LineClicker(int id, int lineid, String name, String lineName) {
            NearStationActivity.this.isUP = true;
            this.id = id;
            this.lineID = lineid;
            this.stationName = name;
            this.lineName = lineName;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (id) {
                case 0:
                    switch (which) {
                        case 0:
                            isUP = true;
                            break;
                        case 1:
                            isUP = false;
                            break;
                    }
                    break;
                case 1:
                    NearLine line = mlines.get(stationName);
                    // The line id is passed as a string, and stationName is carried through so
                    // BusInfoActivity can start at that station.
                    getLineInfo(lineID + "",lineName, stationName, isUP);
                    break;
            }

        }

    }

    /**
     * Loads one direction of a line and opens BusInfoActivity. setLineId runs first, and the
     * request then reads its id back from mApplication.mInfo rather than from the id argument.
     */
    public void getLineInfo(String id,String name, final String stationName, final boolean isUP) {
        showLoadDialog(mContext);
        mApplication.setLineId(id,name);
        mApplication.getOneLineInfo(mApplication.mInfo.getLines_id(), isUP,
                new AjaxCallBack() {
                    @Override
                    public void callBack(ResponseEntity arg0) {
                        endDialog();
                        switch (arg0.getStatus()) {
                            case 0:
                                if (arg0.getContentAsString() != null) {
                                    String json = arg0.getContentAsString();
                                    try {
                                        JSONObject res = new JSONObject(json);
                                        if (JSONHelper.isSuccess(json)) {
                                            // The detail is stored on the application before getid
                                            // and startBusInfoActivity read station maps from
                                            // mApplication.mInfo.
                                            mApplication.setLineDetailInfo(isUP,res);
                                            startBusInfoActivity(
                                                    getid(stationName), isUP, json,
                                                    true);
                                        } else {
                                            // On a failure reply the server's failMsg is shown; if
                                            // failMsg is missing, getString throws and the error
                                            // reaches the catch below.
                                            String error = res
                                                    .getString("failMsg");
                                            showAlertDialog(mContext, error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if(e.getMessage()!=null){
                                            showAlertDialog(mContext,e.getMessage());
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
     * Finds the 1-based index of a station by name in the current direction's map, chosen by the
     * isUP field rather than by a parameter. Keys are walked upward from 1 while present, so a gap
     * ends the search. For example, with {1: X, 2: Y, 3: Z} the name Y returns 2, and a name that
     * is not found returns 1.
     */
    public int getid(String name) {
        TreeMap<Integer, LineInfo.Station_info> s;
        if (isUP) {
            s = mApplication.mInfo.upStations;
        } else {
            s = mApplication.mInfo.downStations;
        }
        int i = 1;
        while (s.containsKey(i)) {
            if (s.get(i).getStation_name().equals(name))
                return i;
            i++;
        }
        return 1;
    }

    /**
     * Passes the raw reply, the direction, the map flag and the station at index id from the
     * matching direction's map, so that map is expected to contain id. After launching, it sets
     * isDestory and hides the bubble.
     */
    public void startBusInfoActivity(int id, boolean isUp, String json,
                                     boolean isMap) {
        Intent intents = new Intent(mContext, BusInfoActivity.class);
        intents.putExtra("json", json);
        intents.putExtra("up", isUp);
        intents.putExtra("map", isMap);
        if (isUp) {
            intents.putExtra("stationId", mApplication.mInfo.upStations.get(id)
                    .getStation_id());
            intents.putExtra("station", mApplication.mInfo.upStations.get(id));

        } else {
            intents.putExtra("stationId", mApplication.mInfo.downStations.get(id)
                    .getStation_id());
            intents.putExtra("station", mApplication.mInfo.downStations.get(id));

        }
        startActivity(intents);
        isDestory = true;
        pop.hidePop();
    }

    /**
     * First step of the line flow: searches by line name and, on success, hands the reply to
     * showChooseDialog. The overload with four parameters performs the second step.
     */
    protected void getLineInfo(final String lineName, final String stationName) {
        showLoadDialog(mContext);
        mApplication.findLine(lineName, new AjaxCallBack() {

                    @Override
                    public void callBack(ResponseEntity arg0) {
                        endDialog();
                        switch (arg0.getStatus()) {
                            case 0:
                                if (arg0.getContentAsString() != null) {
                                    String json = arg0.getContentAsString();
                                    try {
                                        if (JSONHelper.isSuccess(json)) {
                                            showChooseDialog(json,stationName,lineName);
                                        } else {
                                            showToast(getString(R.string.error));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if(e.getMessage()!=null){
                                            showAlertDialog(mContext,e.getMessage());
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
     * Plain, non-clickable text such as the route prefix shown in each row.
     */
    public View getLineTextView(String string) {
        TextView view = (TextView) TextView.inflate(mContext,
                R.layout.nearstation_item_tv, null);
        view.setText(string);
        return view;
    }

    @Override
    protected void onDestroy() {
        // The location client belongs to the application, so this only stops it and removes this
        // activity's listener. If the map was never opened, mLocClient is still null and the
        // resulting exception is swallowed.
        mMapView.destroy();
        this.isFirst = false;
        try {
            mLocClient.stop();
            mLocClient.unRegisterLocationListener(mLocListener);
        } catch (Exception e) {

        }
        // Ends the loop in gpsTh; the field is volatile so the background thread sees the change.
        isLeave = true;
        super.onDestroy();
    }

    /**
     * Card flip between list and map. The outgoing face turns from 0 to 90 degrees in 500 ms, and
     * the incoming face turns from -90 to 0 after a 500 ms offset, so its half starts when the
     * first half ends; the pivot is the flipper's current centre.
     */
    private void viewFlipper() {
        float centerX = mFlipper.getWidth() / 2.0f;
        float centerY = mFlipper.getHeight() / 2.0f;
        int duration = 500;
        int depthz = 0;
        Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX,
                centerY, depthz, false);
        rotation.setDuration(duration);
        rotation.setStartOffset(duration);
        mFlipper.setInAnimation(rotation);
        // next in rotation

        rotation = new Rotate3dAnimation(0, 90, centerX, centerY, depthz,
                false);
        rotation.setDuration(duration);

        mFlipper.setOutAnimation(rotation);
        // next out rotation
        mFlipper.showNext();
    }

    PopupOverlay pop = null;// 弹出泡泡图层，浏览节点时使用

    /**
     * Replaces pop with an overlay whose listener hides the bubble on element 0 and refreshes the
     * map on element 2; other indices do nothing.
     */
    private void initPop() {
        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
                if (index == 0) {
                    pop.hidePop();
                } else if (index == 2) {
                    // 刷新
                    mMapView.refresh();
                }
            }
        };
        pop = new PopupOverlay(mMapView, popListener);
    }

    @Override
    public void onBackPressed() {
        // The button reads 列表 while the map is showing, so Back flips to the list instead of
        // leaving the activity.
        if (mNearBtn.getText().equals("列表")) {
            viewChange();
        } else
            super.onBackPressed();
    }

    /**
     * Toggles faces by the button text. 地图 means the list is showing, so the map is rebuilt and
     * the button then offers the list. Otherwise the list returns and lastLo is cleared, so a
     * later map opening shows all stations.
     */
    private void viewChange() {
        viewFlipper();
        if ("地图".equals(mNearBtn.getText().toString().trim())) {
            initMap();
            mNearBtn.setText("列表");
            pop.hidePop();
        } else {
            mNearBtn.setText("地图");
            lastLo = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_text:
                // Reset so that opening the map centres it on the next fix.
                isFirst = false;
                viewChange();
                break;
        }
    }

    @Override
    protected void onPause() {
        // isBack makes onReceiveLocation ignore fixes while the activity is paused, and the map
        // view gets the matching lifecycle calls.
        isBack = true;
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        isBack = false;
        mMapView.onResume();
        super.onResume();
    }

    boolean isBack;

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Uses the application's shared LocationClient and starts it only if it is not yet running.
     * The listener is kept in mLocListener so onDestroy can unregister it.
     */
    private void initGPS() {
        mLocClient = ((MainApplication) getApplication()).mLocationClient;
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        }
        if (!isStart)
            gpsTh.start();
        isStart = true;
        mLocClient.registerLocationListener(mLocListener = new BDLocationListener() {

            @Override
            public void onReceivePoi(BDLocation arg0) {

            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                // Null fixes and fixes that arrive while paused are dropped before locData
                // changes.
                if (location == null || isBack)
                    return;
                Log.e("cw", "near on reveive");
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();
                Log.e("nearstation", locData.latitude + " " + locData.longitude);
                myLocationOverlay.setData(locData);
                Log.d("LocationOverlay", "receive location, animate to it");
                addItem(location.getLatitude(), location.getLongitude());
                // The camera and overlays are touched only after the map has loaded; earlier fixes
                // update only locData and the location overlay's data.
                if (mMapController.isMapLoadFinish() && !isBack) {
                    // The camera moves to the user only on the first fix after isFirst was reset,
                    // so later fixes do not pull the view back while the user pans.
                    if (!isFirst) {
                        mMapController.animateTo(new GeoPoint(
                                (int) (locData.latitude * 1e6),
                                (int) (locData.longitude * 1e6)));
                        isFirst = true;
                    }
                    myLocationOverlay.enableCompass();
                    // Redraws the station-to-user segment from the new locData.
                    addLine();

                    try {
                        mMapView.getOverlays().add(myLocationOverlay);
                    } catch (Exception e) {
                    }
                    try {
                        mMapView.getOverlays().add(mOverlay);
                    } catch (Exception e2) {
                    }
                    myLocationOverlay
                            .setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
                    mMapView.refresh();
                }
            }


        });
    }

    boolean isInit;
    Location noDesLo;
    volatile boolean isLeave;
    private BDLocationListener mLocListener;
    // 离开页面前每30秒重新发起一次定位
    Thread gpsTh = new Thread(new Runnable() {

        @Override
        public void run() {
            // The loop ends once onDestroy sets isLeave; an interrupt only cuts the current wait
            // short.
            while (!isLeave) {
                try {
                    // The thread can outlive onDestroy by up to 30000 ms, but does not start the
                    // client again.
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isLeave)
                    mLocClient.start();
            }
        }
    });

    /**
     * User-position overlay whose dispatchTap returns true, reporting taps on it as handled with
     * no further action.
     */
    class locationOverlay extends MyLocationOverlay {

        public locationOverlay(MapView mapView) {
            super(mapView);
        }

        @Override
        protected boolean dispatchTap() {
            return true;
        }

    }

    /**
     * Last accepted fix in degrees, read by drawLine and by the camera move.
     */
    LocationData locData = null;
    MyLocationOverlay myLocationOverlay = null;

    /**
     * Station markers; tapping one fills the shared bubble with that station's lines.
     */
    public class MyOverlay extends ItemizedOverlay {

        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        @Override
        public boolean onTap(int index) {
            // The bubble container is shared, so it is emptied on each tap to drop the lines of
            // the previous station.
            mNearLL.removeAllViews();
            OverlayItem item = getItem(index);
            mCurItem = item;
            // Items titled test stand for the user's position and only show a toast; any other
            // title is a station name and a key into mdatas.
            if (!"test".equals(mCurItem.getTitle())) {
                mTitleInfo.setText(mCurItem.getTitle());
                Set<String> lineNames = mdatas.get(mCurItem.getTitle());
                for (String lineName : lineNames) {
                    NearLine nearline = mlines.get(lineName);
                    mNearLL.addView(getLineTextView(nearline, true,
                            mCurItem.getTitle()));
                }
                GeoPoint pt = new GeoPoint(item.getPoint().getLatitudeE6(),
                        item.getPoint().getLongitudeE6());
                mPopView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.e("nearstation", "click");
                    }
                });
                // The bubble is anchored at the marker's point and raised by a y offset of 32.
                pop.showPopup(mPopView, pt, 32);
                Log.e("nearstation", "pop show");
                return true;
            } else {
                showToast("当前位置");

            }
            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mapView) {
            Log.e("nearstation", "on tap");
            // A tap on the map away from any marker hides the bubble.
            pop.hidePop();
            return false;
        }

    }

    MyOverlay mOverlay = null;
    ArrayList<OverlayItem> mItems = null;
    private View mPopView = null;// 点击覆盖物时，弹泡图层
    private TextView mTitleInfo;
    /**
     * Direction chosen in the dialog, read by getid and by the confirm button.
     */
    private boolean isUP = true;
    private OverlayItem mCurItem = null;

}
