/*
 * Shows live bus positions along one line direction relative to a chosen waiting stop, and raises
 * ring or vibration alerts when a bus, or the rider, gets close enough. onCreate reads the line,
 * direction and waiting stop from the intent and the application object, builds one view per stop,
 * then refrashStation fetches bus positions. Each successful reply runs initAllBus, which places
 * bus icons, computes remaining stops and distance for buses still short of the waiting stop, and
 * feeds isNotice. A one-second handler tick counts up and starts the next fetch at six, so fetches
 * follow one another rather than running on a fixed clock. Get-off mode halts those fetches and
 * lets location fixes compare the rider's position with the chosen stop instead, while a flip view
 * switches between the stop strip and a map drawn lazily from the line's point string.
 */
package com.renbenex.net_bus.circuit_query;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TextItem;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.nearby_bus.MyLocationMapView;
import com.renbenex.net_bus.BaseActivity;
import com.renbenex.net_bus.MainActivity;
import com.renbenex.net_bus.MainApplication;
import com.renbenex.net_bus.R;
import com.renbenex.net_bus.adapter.ImagePagerAdapter;
import com.renbenex.net_bus.bean.Bus;
import com.renbenex.net_bus.bean.LineInfo;
import com.renbenex.net_bus.bean.StationInfo;
import com.renbenex.net_bus.more.OpinionActivity;
import com.renbenex.net_bus.utils.FoucsTextView;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.NumPicker;
import com.renbenex.net_bus.utils.OffonlineUtils;
import com.renbenex.net_bus.utils.Rotate3dAnimation;
import com.renbenex.net_bus.utils.ThreeMap;
import com.renbenex.net_bus.utils.TimeHandler;
import com.renbenex.net_bus.utils.Url;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One entry per bus found at or before the waiting stop during a walk of the stops; cleared
	 * before each successful rebuild and rewritten in place to hold remaining stops, kilometres
	 * and a display string once the walk reaches the waiting stop.
	 */
	private List<StationInfo> mStationInfos;
	private static String TAG = BusInfoActivity.class.getSimpleName();
	private int distanceOne, distanceTwo;
	/**
	 * Alert calls left for the current bus: notice decrements it and, once it reaches zero, the
	 * next call silences everything; it is reset to 2 whenever the tracked bus changes or the
	 * waiting or get-off stop is reselected.
	 */
	private int noticeTime = 2;
	/**
	 * Thresholds read by isNotice: a stop count and a distance in kilometres built from two digit
	 * pickers, so digits 1 and 5 give 1.5.
	 */
	private int mSetStation = 1;
	private double mSetDistance = 1;
	/**
	 * True while a ringtone player is running; it stops sing from stacking players and is cleared
	 * only when unNotice releases the player.
	 */
	private boolean isStart = false;
	/**
	 * Written on the UI thread in onDestroy and read by the gpsTh background loop, hence volatile;
	 * once true the loop exits after its current sleep.
	 */
	private volatile boolean isLeave;
	private BDLocationListener mLocListener;
	/**
	 * hasViewAdd marks that stop views are inflated and cached, isFirst that the map's route
	 * points have loaded, and hasDingwei that the strip has already been scrolled to the waiting
	 * stop.
	 */
	private boolean hasViewAdd, isFirst, hasDingwei;
	private LineInfo mInfo;
	private LineInfo.Station_info mstationInfo;
	/**
	 * Stops of the selected direction keyed by order starting at 1; the loops here walk keys 1, 2,
	 * 3 and stop at the first missing key.
	 */
	private TreeMap<Integer, LineInfo.Station_info> mstations;
	private int mCurrentStation;
	private double mCurrentDistance;
	/**
	 * time counts the mHandler ticks since the last rebuild; a count of six starts the next fetch.
	 */
	private int time, currentbusId, lastbusId, testTime;
	private int meter;
	private TextView mTimeOne, mTimeTwo, mTimeThree, scrollOne, scrollTwo;
	private TextView mLineNameTV, mLastStationTV, mFirstTimeTV, mLastTimeTV;
	private TextView carOneLabel, carOneStation, carTwoLabel, carTwoStation;
	private Handler mUpdateHandler;
	private static boolean register;
	/**
	 * Set in onDestroy; the location listener, notice and refrashStation check it so callbacks
	 * that arrive afterwards do nothing.
	 */
	private boolean isBcak;
	private LocationClient mLocClient;

	private Handler mHandler;
	private ViewFlipper mfFlipper;
	private GeoPoint[] stationPoints;
	private ImageButton leftBtn;
	private Button mapChange;
	/**
	 * mScrollALLwidth sums the widths of stop views laid out so far in a walk; mScrollWidth keeps
	 * that sum as it stood once the waiting stop was added, which is the strip offset of that
	 * stop's right edge.
	 */
	private int mScrollWidth, mScrollALLwidth;
	/**
	 * Bus icons, counters and distance labels made visible during walks, kept so hideStationView
	 * can hide them all when get-off mode starts.
	 */
	private List<View> mStationsViews;
	private Handler mHandler1;
	private int mScreenWidth;
	private HorizontalScrollView mStationSV;
	private LinearLayout mStationsLL;
	private boolean isArrive, isMap;
	/**
	 * Stop views widened because a bus is in transit toward them; reset to the normal width when
	 * get-off mode starts.
	 */
	private List<View> bianView;
	private TextView getOffTV, mNoticeInfo, mPrompt, mGetOffTV, mLenthTV;
	private TextView gpsTV;
	private ImageView gpsView;
	private boolean isGetOff;
	/**
	 * nearDis is the smallest metre distance written to a transit label in the current walk, with
	 * 0 meaning none yet; the three widths are overwritten from dimension resources in onCreate.
	 */
	private int nearDis, nomalWidth = 100, expandWidth = 200, nearWidth = 340;
	private RelativeLayout mNoticeRl;
	private List<ImageView> mBusIV;
	/**
	 * isGetOffStation makes stop-name taps do nothing while a get-off stop is set; isUP selects
	 * the up or down stop map.
	 */
	private boolean isGetOffStation, isUP;
	private FoucsTextView mJUli;
	private Button mDialogStationUpBtn, mDialogStationDownBtn, mDialogOkBtn;
	private TextView mDialogStationTtileTV, mDialogDistanceTitleTV,
			mStationTV, mDistanceTV;
	private NumPicker mStationPicker, mLengthOnePicker, mLengthTwoPicker;
	private CheckBox mStationCB, mMeterCB;
	private RadioGroup mNoticeRg;
	/**
	 * ad is the reminder settings dialog built by initDialog and shown when the notice row is
	 * tapped.
	 */
	private Dialog ad, mRefreshDialog;
	private FrameLayout seekFL;
	private TextView mCurrentStationBarTV, mLastGetOffTV, mCurrentGetOffTV,
			mDriveAmountTV;

	private String oneS, twoS;

	/**
	 * Inflated stop views keyed by stop order, reused on every rebuild so the strip is inflated
	 * only once.
	 */
	private HashMap<Integer, View> stationsViewhm;
	private int mCurrentOrderID, mBusTempID;

	/**
	 * mOffonlineAdurl holds the cached ad JSON text, compared with each fresh reply so the pager
	 * is rebuilt only when the content changed.
	 */
	private String mCurrentPromptID, mOffonlineAdurl;
	private ImagePagerAdapter mAdapter;
	private PageIndicator mIndicator;
	private ImageLoader mLoader;
	private boolean isBeforeStation;

	private String mCurStationID;// 当前要查询的站点ID
	private List<String> mADLinkurl;
	private List<String> mADurl;
	private ViewPager mPager;
	/**
	 * Message id and delay in milliseconds for the ad carousel handler.
	 */
	private static final int AUTO_SCROLL = 2;
	private static final int AUTO_TIME = 4000;
	private RelativeLayout mADLayout;
	private ImageView adCloseIV;
	MediaPlayer mMediaPlayer;
	Vibrator vibrator;
	/**
	 * mLastJB is saved at once as the last viewed line; mCollectJB waits for the favourite menu
	 * action.
	 */
	private JSONObject mCollectJB, mLastJB;
	MyLocationMapView mMapView = null;
	private MapController mMapController = null;
	/**
	 * 定位点图层
	 */
	locationOverlay myLocationOverlay = null;

	private MyOverlay mOverlay = null;
	private MyOverlay mStationlay = null;
	private ArrayList<OverlayItem> mItems = null;
	LocationData locData = null;
	TextOverlay textOverlay;
	GraphicsOverlay graphicsOverlay;
	GraphicsOverlay mLineOverlay;
	private Graphic mLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBusIV = new ArrayList<ImageView>();
		isMap = getIntent().getBooleanExtra("map", false);
		MainApplication.addStack(this);
		// Stop view widths for a plain stop, a stop with a bus in transit, and the waiting stop
		// with a bus approaching.
		nomalWidth = (int) getResources().getDimension(R.dimen.station_width_one);
		expandWidth = (int) getResources().getDimension(R.dimen.station_width_two);
		nearWidth = (int) getResources().getDimension(R.dimen.station_width_three);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.driving);
		initBottom();
		initHanlder();
		mUpdateHandler = new Handler();
		bianView = new ArrayList<View>();
		mStationsViews = new ArrayList<View>();
		mStationInfos = new ArrayList<StationInfo>();
		Display mDisplay = getWindowManager().getDefaultDisplay();
		mScreenWidth = mDisplay.getWidth();
		// Must run before setStation, initAllBus and loadPrompt, which read the stop map, the
		// waiting stop and the line that it fills.
		getDataFromLast(getIntent());
		initMedia();
		bindview();
		// initDialog creates the pickers, check boxes and radio group that getLastNotice and
		// isNotice read, so it has to come before both.
		initDialog();
		getLastNotice();// 方法内包含初始化数值选择器
		// setStation inflates the stop views and sets hasViewAdd, so initAllBus below only reuses
		// cached views.
		setStation();// 设置站点
		initAllBus();
		loadAD();
		loadPrompt();
		// getLineInfo starts the first fetch and fills the header; that fetch's reply is what
		// starts the one-second tick.
		getLineInfo();
		initGPS();
		upDateDingwei();
	}

	private void upDateDingwei() {
		mUpdateHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 5000);
	}

	/**
	 * Records an icon tagged with bus ids so removeImageView can clear its tag before the next
	 * walk.
	 */
	private void addImageView(ImageView iv) {
		mBusIV.add(iv);
	}

	/**
	 * Clears the comma-joined bus id tags set by setImageViewTag, so each walk rebuilds every
	 * icon's id list from nothing; called at the start of initAllBus.
	 */
	private void removeImageView() {
		for (ImageView iv : mBusIV) {
			iv.setTag(null);
		}
		mBusIV.clear();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void initGPS() {
		mLocClient = ((MainApplication) getApplication()).mLocationClient;
		mLocClient.start();
		mLocClient.registerLocationListener(mLocListener = new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation arg0) {
			}

			@Override
			public void onReceiveLocation(BDLocation arg0) {
				// Each fix also reruns the indicator check in isbaidu.
				isbaidu();
				if (!isBcak) {
					mApplication.mLatitude = arg0.getLatitude() + "";
					mApplication.mLontitude = arg0.getLongitude() + "";
					Log.e("baidu", "reveive ");
					// mstationInfo is the waiting stop, or the chosen get-off stop once get-off
					// mode starts, so the displayed distance follows whichever is active.
					if (mstationInfo != null) {
						GeoPoint p1 = new GeoPoint(
								(int) (arg0.getLatitude() * 1E6),
								(int) (arg0.getLongitude() * 1E6));
						GeoPoint p2 = new GeoPoint(
								(int) (mstationInfo.getLatitude() * 1E6),
								(int) (mstationInfo.getLongitude() * 1E6));
						// Both points are in micro-degrees, degrees times 1e6 so 30.5 becomes
						// 30500000, before the library measures the metre distance between them.
						double distance = DistanceUtil.getDistance(p1, p2);
						double la1 = arg0.getLatitude();

						double ln1 = arg0.getLongitude();
						double la2 = mstationInfo.getLatitude()
								- mApplication.bMapLat;
						double ln2 = mstationInfo.getLongitude()
								- mApplication.bMaplong;
						int t = (int) distance;
						Log.e("cw",
								la1 + " " + ln1 + " " + la2 + " " + ln2 + " tt"
										+ t);
						mJUli.setText(t + "");
						// Alerts here only fire in get-off mode, when that layout is visible; t is
						// truncated, so 499.9 m counts as 499 and qualifies.
						if (t < 500 && mGetOffLL.isShown()) {
							notice();// 距离下车站不足500米时提醒
						}
					}
					// Stopping after one fix keeps updates to the cadence of gpsTh, which restarts
					// the client every five seconds.
					mLocClient.stop();
				}
			}
		});
		register = true;
		// A Java thread can be started only once, so initGPS must run only once per activity
		// instance.
		gpsTh.start();
	}

	private void isbaidu() {
		// Requests a fixed web address; library status 0 shows the gps_n image and 正常, any other
		// status or a stopped request shows gps_e and 异常.
		FastHttp.ajax("http://www.baidu.com", new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity arg0) {
				if (arg0.getStatus() == 0) {
					gpsView.setImageResource(R.drawable.gps_n);
					gpsTV.setText("正常");

				} else {
					gpsView.setImageResource(R.drawable.gps_e);
					gpsTV.setText("异常");
				}
			}

			@Override
			public boolean stop() {
				gpsView.setImageResource(R.drawable.gps_e);
				gpsTV.setText("异常");
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the map is showing the button reads 站台, so back flips to the stop strip instead of
		// leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& "站台".equals(mapChange.getText().toString().trim())) {
			viewFlipper();
			mapChange.setText("地图");
			return true;
		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK && mGetOffLL.isShown()) {
			// Back in get-off mode restores the previous waiting stop and clears the get-off
			// flags; clearing isGetOff is what lets refrashStation fetch again, and hasDingwei
			// false lets the strip scroll back.
			mCurStationID = mlastStatonID;
			mStationInfos.clear();
			hasDingwei = false;
			noticeTime = 2;
			isGetOff = false;
			isGetOffStation = false;
			refrashStation();
			return true;
		} 
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// The ad carousel stopped in onPause is re-armed here with a full delay; mHandler1 stays
		// null until ads have been shown.
		if (mHandler1 != null) {
			mHandler1.removeCallbacksAndMessages(null);
			mHandler1.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
		}
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		if (mHandler1 != null) {
			mHandler1.removeMessages(AUTO_SCROLL);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {

		mLocClient.stop();
		super.onStop();
	}

	private void loadPrompt() {
		// Sends the line id plus the common and signature header fields; the signature map is
		// computed over params after the common fields are added, so the order of the two putAll
		// calls decides what is signed.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("line_id", mInfo.getLines_id());
		params.putAll(mApplication.getHeadNomalMap());
		params.putAll(mApplication.getSigntureHeadMap(params));
		FastHttp.ajax(Url.TRFFIC_TIP, params, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity arg0) {
				switch (arg0.getStatus()) {
				case 2:
					unNotice();
					showToast(getString(R.string.error));
					break;
				case 0:
					if (arg0.getContentAsString() != null) {
						String json = arg0.getContentAsString();
						try {
							if (JSONHelper.isSuccess(json)) {
								JSONObject res = new JSONObject(json);
								// Only the first tip's content is shown; an empty list leaves the
								// prompt text unchanged.
								if (res.getJSONArray("list").length() > 0) {
									String ss = res.getJSONArray("list")
											.getJSONObject(0).getString(
													"content");
									mPrompt.setText(ss);
								}
							} else {
								showToast(getString(R.string.error));
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (e.getMessage() != null) {
								showAlertDialog(mContext, e.getMessage());
							}
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	private void getLastNotice() {
		String temp = null;
		// Stored choice 0 means stop and distance alerts, 1 stops only, 2 distance only; any other
		// value keeps the check box states initDialog set.
		int choose = mPhelper.getNoticeChoose();
		switch (choose) {
		case 0:
			mStationCB.setChecked(true);
			mMeterCB.setChecked(true);
			break;
		case 1:
			mStationCB.setChecked(true);
			mMeterCB.setChecked(false);
			break;
		case 2:
			mStationCB.setChecked(false);
			mMeterCB.setChecked(true);
			break;
		default:
			break;
		}
		int stationNum = mPhelper.getNoticeStationNum();
		distanceOne = mPhelper.getNoticeDistanceOne();
		distanceTwo = mPhelper.getNoticeDistanceTwo();
		mStationPicker.setCurrentNum(stationNum);
		mLengthOnePicker.setCurrentNum(distanceOne);
		mLengthTwoPicker.setCurrentNum(distanceTwo);
		mStationTV.setText(stationNum + "");
		mDistanceTV.setText(distanceOne + "." + distanceTwo);
		// Builds the summary from the check boxes; the distance part reads the pickers as whole
		// and tenths digits, so 2 and 3 read as 2.3.
		if (mStationCB.isChecked() && mMeterCB.isChecked()) {
			temp = "距离" + stationNum + "站提醒 或 " + mLengthOnePicker.getValue()
					+ "." + mLengthTwoPicker.getValue() + "公里提醒";
		} else if (mStationCB.isChecked()) {
			temp = "距离" + stationNum + "站提醒";
		} else if (mMeterCB.isChecked()) {

			temp = mLengthOnePicker.getValue() + "."
					+ mLengthTwoPicker.getValue() + "公里提醒";
		}
		// mSetDistance combines the two digit pickers, for example 2 and 3 giving 2.3 km.
		mSetStation = mStationPicker.getValue();
		mSetDistance = mLengthOnePicker.getValue() + mLengthTwoPicker.getValue()
				* 0.1;
		// The stored value is a radio button id; an unknown id falls back to the ring-and-vibrate
		// label without checking any button.
		switch (mPhelper.getNoticeType()) {
		case R.id.rab_diabolo_both:
			temp = "上车提醒: 响铃+震动/" + temp;
			mNoticeRg.check(R.id.rab_diabolo_both);
			break;
		case R.id.rab_diabolo_diabolo:
			mNoticeRg.check(R.id.rab_diabolo_diabolo);
			temp = "上车提醒: 响铃/" + temp;
			break;
		case R.id.rab_diabolo_shake:
			mNoticeRg.check(R.id.rab_diabolo_shake);
			temp = "上车提醒: 震动/" + temp;
			break;
		case R.id.rab_diabolo_none:
			mNoticeRg.check(R.id.rab_diabolo_none);
			temp = "上车提醒: 静音/" + temp;
			break;
		default:
			temp = "上车提醒: 响铃+震动/" + temp;
			break;
		}
		mNoticeInfo.setText(temp);
	}

	private void saveNotice() {
		// Encodes the check boxes with the same 0, 1, 2 scheme getLastNotice decodes; neither box
		// checked also maps to 2, a case showNoticeInfo rejects before saving.
		int choose;
		if (mStationCB.isChecked() && mMeterCB.isChecked()) {
			choose = 0;
		} else if (mStationCB.isChecked()) {
			choose = 1;
		} else {
			choose = 2;
		}
		// The distances saved are the fields set by getLastNotice and the picker listeners, not
		// values read from the pickers.
		mPhelper.saveNotice(mNoticeRg.getCheckedRadioButtonId(),
				mStationPicker.getValue(), distanceOne, distanceTwo, choose);
	}

	public void autoScroll() {
		// Advances the ad pager every four seconds and wraps from the last page to the first, so
		// with three ads the pages go 0, 1, 2, 0; each message clears the handler's pending ones
		// before posting the next, keeping one tick queued.
		mHandler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case AUTO_SCROLL:
					int i = mPager.getCurrentItem();
					if (i == mAdapter.getCount() - 1) {
						mPager.setCurrentItem(0);
					} else {
						i++;
						mPager.setCurrentItem(i);
					}
					mHandler1.removeCallbacksAndMessages(null);
					mHandler1.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
					break;

				default:
					break;
				}
			}
		};
		mHandler1.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
	}

	private void loadAD() {
		// Shows any cached ads first, then fetches fresh ones for the waiting stop; the reply is
		// cached and the pager rebuilt only when its text differs from the cached copy.
		userOffonlineData();
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "stationAd");
		hm.put("station_id", mCurStationID + "");
		hm.putAll(mApplication.getHeadNomalMap());
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		FastHttp.ajax(Url.AD, hm, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity arg0) {
				switch (arg0.getStatus()) {
				case 2:
					unNotice();
					break;
				case 0:
					if (arg0.getContentAsString() != null) {
						String json = arg0.getContentAsString();
						if (!json.equals(mOffonlineAdurl)) {
							try {
								if (JSONHelper.isSuccess(json)) {
									// The cache key is the MD5 of the ad URL joined with the stop
									// id, the same key userOffonlineData reads, so each stop keeps
									// its own copy.
									OffonlineUtils.writeFileSoap(
											packageUrl(Url.AD + mCurStationID),
											json);
									setPager(json);
								} else {
									showToast(getString(R.string.error));
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (e.getMessage() != null) {
									showAlertDialog(mContext, e.getMessage());
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	private void userOffonlineData() {
		// Failures while reading or parsing the cache are printed and otherwise ignored, leaving
		// the pager empty until the network reply arrives.
		try {
			mOffonlineAdurl = (String) OffonlineUtils
					.readFileSoap(packageUrl(Url.AD + mCurStationID));
			if (mOffonlineAdurl != null) {
				setPager(mOffonlineAdurl);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private String packageUrl(String url) {
		return MainActivity.MD5(url);
	}

	protected void setPager(String json) throws JSONException {
		// Each ad's image URL is the reply's imageDir, a slash and its ad_image name; links go
		// into a parallel list at the same index, and rebuilding the pager also starts a new
		// carousel handler.
		JSONObject res = new JSONObject(json);
		String url = res.getString("imageDir");
		JSONArray images = res.getJSONArray("list");
		mADurl = new ArrayList<String>();
		mADLinkurl = new ArrayList<String>();
		for (int i = 0; i < images.length(); i++) {
			String temp = images.getJSONObject(i).getString("ad_image");
			String link = images.getJSONObject(i).getString("ad_link");
			mADurl.add(url + "/" + temp);
			mADLinkurl.add(link);
		}
		initPager();
		autoScroll();
	}

	private void initPager() {
		mLoader = ImageLoader.getInstance();
		mAdapter = new ImagePagerAdapter(this, mADurl, mADLinkurl, mLoader);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		// The close icon is hidden when the reply lists no ads.
		if (mADurl.size() == 0) {
			adCloseIV.setVisibility(View.INVISIBLE);
		} else {
			adCloseIV.setVisibility(View.VISIBLE);
		}
		// A single ad needs no page indicator.
		if (mPager != null && mAdapter.getCount() == 1) {
			findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
		}
	}

	private void initHanlder() {
		// Message 1 is the one-second tick posted by startCalTime: ticks one to five update the
		// digit display and post the next tick, and the sixth calls refrashStation instead.
		// Example: a reply arrives, initAllBus sets time to 0, and six ticks later the next fetch
		// starts, so fetches are about six seconds plus network time apart.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					isbaidu();

					time++;
					if (time == 6) {
						// In get-off mode refrashStation returns without a request, so no reply
						// calls startCalTime and the counting stops.
						refrashStation();
					} else {
						updateTimeView();
						startCalTime();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

	}

	private void initMap() {

		// Zoom 17 and click handling are set before the overlays are created.
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(17.0f);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		try {
			// The previous location overlay is removed before a new one is made; any failure of
			// that removal is swallowed.
			mMapView.getOverlays().remove(myLocationOverlay);
		} catch (Exception e) {

		}
		myLocationOverlay = new locationOverlay(mMapView);

		mItems = new ArrayList<OverlayItem>();

		mStationlay = new MyOverlay(getResources().getDrawable(
				R.drawable.icon_marka_h), mMapView);

		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.buss),
				mMapView);

	}

	private void getMap() {
		// Must follow initMap, which creates the overlays and controller used here; after building
		// the overlays it centres the map on the active stop.
		createPaopao();
		initOverlay();
		initPop();
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);

		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		myLocationOverlay
				.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
		Log.d("LocationOverlay", "receive location, animate to it");
		mMapController.animateTo(new GeoPoint((int) (mstationInfo.getLatitude() * 1E6),
						(int) (mstationInfo.getLongitude() * 1E6)));
		mMapView.refresh();
	}

	private void initPop() {

	}

	private void createPaopao() {

	}

	private void updateBusMap() {

		// Only acts while the map is showing; called from initAllBus after each rebuild once route
		// points have loaded, it redraws the location overlay and replaces every bus marker with
		// the new positions.
		if ("站台".equals(mapChange.getText().toString().trim())) {
			updateMyLocation();
			try {
				mOverlay.removeAll();
				for (int i = 0; i < mApplication.mBus.size(); i++) {
					addItem(mApplication.mBus.get(i));
				}
				mMapView.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void initOverlay() {
		try {
			// Old route and line overlays are removed before new ones are created, so reopening
			// the map does not add second copies of them.
			mMapView.getOverlays().remove(graphicsOverlay);
			mMapView.getOverlays().remove(mLineOverlay);
		} catch (Exception e) {

		}

		graphicsOverlay = new GraphicsOverlay(mMapView);
		mLineOverlay = new GraphicsOverlay(mMapView);
		textOverlay = new TextOverlay(mMapView);
		// Bus markers go into mOverlay before it is added to the map below.
		for (int i = 0; i < mApplication.mBus.size(); i++) {
			addItem(mApplication.mBus.get(i));
		}
		try {
			graphicsOverlay.setData(drawStation());
			// Walks stops from order 1 until a key is missing; an exception, for instance when
			// drawStationPoint cannot parse the stored rider position, ends the drawing early but
			// still lets the overlays below be added.
			for (int i = 1; mstations.get(i) != null; i++) {
				LineInfo.Station_info s = mstations.get(i);
				int lat = (int) (s.getLatitude() * 1E6);
				int lon = (int) (s.getLongitude() * 1E6);
				GeoPoint point = new GeoPoint(lat, lon);
				drawStationPoint(s.getStation_id(), s.getStation_name(), point);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		mItems.addAll(mOverlay.getAllItem());
		mMapView.getOverlays().add(graphicsOverlay);
		mMapView.getOverlays().add(mStationlay);
		mMapView.getOverlays().add(textOverlay);
		mMapView.getOverlays().add(mLineOverlay);
		mMapView.getOverlays().add(mOverlay);

		mMapView.refresh();

	}

	/** 画出站点 **/
	private void drawStationPoint(String id, String name, GeoPoint point) {
		// 构建一个点对象

		Geometry pointGeometry = new Geometry();
		// The stop dot is 5 in size; this method also re-sets the rider-to-stop line, labels the
		// stop and refreshes the location marker, and all of it repeats for every stop.
		pointGeometry.setPoint(point, 5);

		// 构建点的样式，
		Symbol pointSymbol = new Symbol();
		Symbol.Color pointColor = pointSymbol.new Color();
		pointColor.red = 255;
		pointColor.green = 97;
		pointColor.blue = 0;
		pointColor.alpha = 255;
		pointSymbol.setPointSymbol(pointColor);

		// 构建一个点的图形，并将其加入至点的图层
		Graphic pointGraphic = new Graphic(pointGeometry, pointSymbol);

		graphicsOverlay.setData(pointGraphic);
		mLineOverlay.setData(drawLine());
		Symbol textSymbol2 = new Symbol();
		Symbol.Color textColor1 = textSymbol2.new Color();
		Symbol.Color textColor2 = textSymbol2.new Color();
		Symbol.Color textColor3 = textSymbol2.new Color();

		textColor1.alpha = 255;
		textColor1.red = 30;
		textColor1.green = 144;
		textColor1.blue = 255;
		textColor2.alpha = 255;
		textColor2.red = 255;
		textColor2.green = 255;
		textColor2.blue = 255;
		textColor3.red = 255;
		textColor3.alpha = 255;
		TextItem textItem = new TextItem();
		// The active stop's label uses textColor3 so it stands apart from the others.
		if (mCurStationID.equals(id)) {
			textItem.fontColor = textColor3;
		} else {
			textItem.fontColor = textColor1;
		}
		textItem.bgColor = textColor2;
		// The label sits 500 micro-degrees, that is 0.0005 degrees, north of the stop so it does
		// not cover the dot.
		textItem.pt = new GeoPoint(point.getLatitudeE6() + 500,
				point.getLongitudeE6());
		textItem.fontSize = 20;
		textItem.text = name;

		textOverlay.addText(textItem);
		// 更新图层数据执行刷新后生效
		locData = new LocationData();
		myLocationOverlay.setData(locData);

		// The rider's position is kept as text on the application object; parseDouble throws on
		// null or non-numeric text, which initOverlay's try catches.
		locData.latitude = Double.parseDouble(mApplication.mLatitude);
		locData.longitude = Double.parseDouble(mApplication.mLontitude);
		myLocationOverlay.setData(locData);
	}

	private void updateMyLocation() {
		// Swaps in a fresh location overlay and rider-to-stop line each time the map is updated,
		// then refreshes the view.
		Log.e(TAG, "update location");
		try {
			mMapView.getOverlays().remove(myLocationOverlay);
			mMapView.getOverlays().remove(mLineOverlay);
		} catch (Exception e) {

		}
		myLocationOverlay = new locationOverlay(mMapView);
		mLineOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(mLineOverlay);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay
				.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
		// 更新图层数据执行刷新后生效
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		mLineOverlay.setData(drawLine());

		locData.latitude = Double.parseDouble(mApplication.mLatitude);
		locData.longitude = Double.parseDouble(mApplication.mLontitude);
		myLocationOverlay.setData(locData);
		mMapView.refresh();
	}

	private Graphic drawStation() {
		// 构建线路折线

		Geometry pointGeometry = new Geometry();
		// Joins stationPoints, filled by loadStationLine, into a polyline of width 10 for the
		// route.
		pointGeometry.setPolyLine(stationPoints);

		// 构建线的样式
		Symbol pointSymbol = new Symbol();
		Symbol.Color pointColor = pointSymbol.new Color();
		pointColor.red = 30;
		pointColor.green = 144;
		pointColor.blue = 255;
		pointColor.alpha = 255;
		pointSymbol.setLineSymbol(pointColor, 10);

		// 构建线路图形
		Graphic pointGraphic = new Graphic(pointGeometry, pointSymbol);

		return pointGraphic;
	}

	private Graphic drawLine() {
		// A two-point line of width 2 from the active stop to the rider's last stored position; it
		// is also kept in mLine.
		double mLat = mstationInfo.getLatitude();
		double mLon = mstationInfo.getLongitude();
		int lat = (int) (mLat * 1E6);
		int lon = (int) (mLon * 1E6);
		GeoPoint pt1 = new GeoPoint(lat, lon);

		mLat = Double.parseDouble(mApplication.mLatitude);
		mLon = Double.parseDouble(mApplication.mLontitude);
		lat = (int) (mLat * 1E6);
		lon = (int) (mLon * 1E6);
		GeoPoint pt2 = new GeoPoint(lat, lon);

		Geometry lineGeometry = new Geometry();
		GeoPoint[] linePoints = new GeoPoint[] { pt1, pt2 };
		lineGeometry.setPolyLine(linePoints);

		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 0;
		lineColor.green = 0;
		lineColor.blue = 255;
		lineColor.alpha = 255;
		lineSymbol.setLineSymbol(lineColor, 2);

		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		this.mLine = lineGraphic;

		return lineGraphic;
	}

	private void addItem(Bus bus) {
		// Bus positions get the application's bMapLat and bMaplong offsets added before conversion
		// to micro-degrees, the same offsets loadStationLine applies to route points; the marker
		// title carries the bus id.
		double lati = bus.latitude;
		double lon = bus.longitude;

		GeoPoint p1 = new GeoPoint(
				(int) ((mApplication.bMapLat + lati) * 1E6), (int) ((mApplication.bMaplong + lon) * 1E6));
		OverlayItem item1 = new OverlayItem(p1, bus.bus_id + "", "");
		mOverlay.addItem(item1);
	}

	protected void updateTimeView() {
		// Splits the tick count into hundreds, tens and units for three digit views: 37 shows 0,
		// 3, 7, and counts above 999 wrap, so 1042 shows 0, 4, 2.
		int three = time % 10;
		int two = time % 100 / 10;
		int one = time % 1000 / 100;
		mTimeOne.setText(one + "");
		mTimeTwo.setText(two + "");
		mTimeThree.setText(three + "");
	}

	public void initMedia() {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void notice() {
		// With noticeTime at 2, the first two calls start the alert and the third silences it;
		// ringing starts only when no player is running, so the second call just restarts the
		// vibration, and the silent choice only spends the budget.
		Log.e("cw", "报警");
		if (!isBcak) {
			if (noticeTime > 0) {
				noticeTime--;
				switch (mNoticeRg.getCheckedRadioButtonId()) {
				case R.id.rab_diabolo_both:
					sing();
					// The pattern waits 100 ms, vibrates 100, pauses 100 and vibrates 1000; repeat
					// index 0 loops it until cancel is called.
					vibrator.vibrate(new long[] { 100, 100, 100, 1000 }, 0); // 震动（漫长）
					break;

				case R.id.rab_diabolo_diabolo:
					// 响铃
					sing();
					break;
				case R.id.rab_diabolo_shake:
					// 震动
					vibrator.vibrate(new long[] { 100, 100, 100, 1000 }, 0); // 震动（漫长）
					break;
				}
			} else {
				try {
					vibrator.cancel();
					unNotice();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// isBcak blocks late location and fetch callbacks and isLeave ends gpsTh; the listener is
		// unregistered because the location client is shared through the application object.
		super.onDestroy();
		mApplication.mBus.clear();
		isBcak = true;

		Log.e(TAG, "on destory");
		mHandler.removeCallbacksAndMessages(null);
		mMapView.destroy();
		mLocClient.stop();
		mLocClient.unRegisterLocationListener(mLocListener);
		isLeave = true;

		unNotice();
	}

	public void unNotice() {
		// A failing vibrator cancel returns before the player is touched; the player is released,
		// so sing must create a new one, and any failure there, such as having no player yet, is
		// swallowed and leaves isStart as it was.
		try {
			if (vibrator != null) {
				vibrator.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// 强制停止铃声
		try {
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			isStart = false;

		} catch (Exception e) {
		}

	}

	private void sing() {

		if (!isStart) {
			isStart = true;
			mMediaPlayer = MediaPlayer.create(this, R.raw.test);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		}
	}

	/**
	 * 页面未退出时每5秒重新启动一次定位
	 */
	Thread gpsTh = new Thread(new Runnable() {

		@Override
		public void run() {
			while (!isLeave) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Rechecked after the sleep so a client stopped in onDestroy is not restarted.
				if (!isLeave) {
					mLocClient.start();
				}
			}
		}
	});

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("baidu", "onnew intent ");
		// Only intents flagged with the has extra switch the waiting stop; the id comes from the
		// station string extra, or from a serialized stop under the same key, and overrides the
		// stationId that getDataFromLast read.
		if (intent.getBooleanExtra("has", false)) {
			getDataFromLast(intent);
			mCurStationID = intent.getStringExtra("station");
			if (mCurStationID == null) {
				LineInfo.Station_info s = (LineInfo.Station_info) intent
						.getSerializableExtra("station");
				mCurStationID = s.getStation_id();
			}
			mlastStatonID = mCurStationID;
			refrashStation();
		}

	}

	public void showStationDialog(final String stationID, final String title,
			final View v) {
		// Offers a get-off reminder at the tapped stop or a list of every line through it.
		new AlertDialog.Builder(mContext).setTitle(title)
				.setItems(new String[] { "下车站提醒", "查看该站全部线路" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							showGetOffDialog(stationID, title, v);
							break;
						case 1:
							getLineByStation(stationID + "", title);
							break;

						default:
							break;
						}
					}
				}).show();

	}

	public void hideStationView() {
		// The previously highlighted name returns to the normal colour before the new one is
		// marked.
		if (mCurrentStationBarTV != null) {
			mCurrentStationBarTV.setTextColor(getResources().getColor(
					R.color.bus_info_text));
		}
		if (mLastGetOffTV != null) {
			mLastGetOffTV.setTextColor(getResources().getColor(
					R.color.bus_info_text));
		}
		// The newly tapped name takes the get-off colour and becomes the current bar, so the next
		// selection resets it.
		if (mCurrentGetOffTV != null) {
			mCurrentGetOffTV.setTextColor(getResources().getColor(
					R.color.getoff_color));
			mCurrentStationBarTV = mCurrentGetOffTV;
		}
		if (mStationsViews != null) {
			for (int i = 0; i < mStationsViews.size(); i++) {
				View v = mStationsViews.get(i);
				// Icons and labels become invisible so stop widths stay the same; the other
				// recorded views, the in-transit rows, collapse to gone.
				if (v instanceof TextView || v instanceof ImageView) {

					v.setVisibility(View.INVISIBLE);
				} else {

					v.setVisibility(View.GONE);
				}
			}
		}
	}

	public void showStationView() {
		// Makes every recorded bus icon, counter and label visible again.
		if (mStationsViews != null) {
			for (int i = 0; i < mStationsViews.size(); i++) {
				mStationsViews.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

	public void showGetOffDialog(final String stationId,
			final String stationName, final View iv) {
		// The positive button is labelled 取消 and does nothing; the negative button, labelled 确定,
		// confirms.
		new AlertDialog.Builder(mContext)
				.setMessage("选择下车提醒后，上车提醒功能将取消。")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming silences any boarding alert and sets isGetOff, which turns
						// refrashStation into a no-op, so the bus strip freezes and location fixes
						// drive alerts instead.
						unNotice();
						mCurStationID = stationId;
						isGetOff = true;
						isGetOffStation = true;
						noticeTime = 2;
						if (lastView != null) {
							lastView.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.bus_button_selector));
						}
						// The terminal gets no selected background, matching initBusView's
						// handling of the waiting stop.
						if (!stationName.equals(mstations.lastEntry()
								.getValue().getStation_name())) {
							iv.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.pass_s_pro));
							lastView = (ImageView) iv;
						} else {
							lastView = null;
						}

						// Looks the stop up by name from order 1, so mstationInfo, used for the
						// location distance check, becomes the first stop with that name.
						int i = 1;
						while (mstations.containsKey(i)) {
							if (mstations.get(i).getStation_name()
									.equals(stationName)) {
								mstationInfo = mstations.get(i);
								break;
							}
							i++;
						}
						for (View v : bianView) {
							v.setLayoutParams(new LinearLayout.LayoutParams(
									nomalWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
						mGetOffTV.setText("下车站：" + stationName);
						hideStationView();
						mGetOffLL.setVisibility(View.VISIBLE);
						mGetOnLL.setVisibility(View.GONE);
						Log.e("cw", stationId + "");

					}
				}).show();
	}

	public void initDialog() {

		ad = new Dialog(mContext, R.style.dialog);
		View v = View.inflate(mContext, R.layout.alert_dialog, null);
		mNoticeRg = (RadioGroup) v.findViewById(R.id.dialobo_radiogroup);
		mStationPicker = (NumPicker) v.findViewById(R.id.npk_station);
		mLengthOnePicker = (NumPicker) v.findViewById(R.id.npk_distance_real);
		mLengthTwoPicker = (NumPicker) v
				.findViewById(R.id.npk_distance_imaginary);
		mLengthOnePicker.setCurrentNum(0);
		mLengthTwoPicker.setCurrentNum(0);
		// Distance pickers start disabled; CheckWay enables them when the distance box is ticked.
		mLengthOnePicker.setEnable(false);
		mLengthTwoPicker.setEnable(false);
		mStationCB = (CheckBox) v.findViewById(R.id.cbx_diabolo_switch_station);
		mStationCB.setChecked(true);
		mMeterCB = (CheckBox) v
				.findViewById(R.id.cbx_diabolo_switch_distance);
		mStationTV = (TextView) v.findViewById(R.id.tv_diabolo_station);
		mDistanceTV = (TextView) v.findViewById(R.id.tv_diabolo_distance);
		mDialogStationTtileTV = (TextView) v
				.findViewById(R.id.tv_dialobo_station_notice);
		mDialogDistanceTitleTV = (TextView) v
				.findViewById(R.id.tv_dialobo_distance_notice);

		mStationPicker
				.setNumberChangerListener(new NumPicker.NumberChangeListener() {

					@Override
					public void getNumber(int num) {
						// The stop picker only updates its label here; its value is read when the
						// dialog is confirmed.
						mStationTV.setText(num + "");
					}
				});
		mLengthOnePicker
				.setNumberChangerListener(new NumPicker.NumberChangeListener() {

					@Override
					public void getNumber(int num) {
						distanceOne = num;
						mDistanceTV.setText(distanceOne + "." + distanceTwo);

					}
				});
		mLengthTwoPicker
				.setNumberChangerListener(new NumPicker.NumberChangeListener() {

					@Override
					public void getNumber(int num) {
						distanceTwo = num;
						mDistanceTV.setText(distanceOne + "." + distanceTwo);
					}
				});

		mStationCB.setOnCheckedChangeListener(new CheckWay());
		mMeterCB.setOnCheckedChangeListener(new CheckWay());

		// Each distance picker is one digit from 0 to 9, so the distance ranges from 0.0 to 9.9
		// km.
		mLengthOnePicker.setmax(9);
		mLengthOnePicker.setmin(0);
		mLengthTwoPicker.setmax(9);
		mLengthTwoPicker.setmin(0);

		// Defaults to 1.0 km; getLastNotice then overwrites this with the saved digits.
		distanceOne = 1;
		mLengthOnePicker.setCurrentNum(1);
		mLengthTwoPicker.setCurrentNum(0);
		mDialogOkBtn = (Button) v.findViewById(R.id.btn_diabolo_sure);
		mDialogOkBtn.setOnClickListener(this);
		ad.setContentView(v);
	}

	/**
	 * Waiting stop to return to when get-off mode is left with the back key.
	 */
	private String mlastStatonID;

	private void getDataFromLast(Intent intent) {
		// Two separate objects are parsed from the same json extra so the saved last-line record
		// and the favourite record can be filled independently.
		try {
			mCollectJB = new JSONObject(intent.getStringExtra("json"));
			mLastJB = new JSONObject(intent.getStringExtra("json"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mInfo = mApplication.mInfo;
		isUP = intent.getBooleanExtra("up", true);
		mCurStationID = intent.getStringExtra("stationId");
		mlastStatonID = mCurStationID;
		// The serialized station extra must be present; its order and name seed mCurrentOrderID
		// and mCurStationName until initBusView updates them.
		mstationInfo = (LineInfo.Station_info) intent.getSerializableExtra("station");
		mCurrentOrderID = mstationInfo.order;
		mCurStationName = mstationInfo.getStation_name();
		if (isUP) {
			mstations = mApplication.mInfo.upStations;
		} else {
			mstations = mApplication.mInfo.downStations;
		}
		try {
			mLastJB.put("lineid", mInfo.getLines_id());
			mLastJB.put("linename", mInfo.lineName);
			mLastJB.put("isup", isUP);
			mLastJB.put("orderid", mCurrentOrderID);
			mPhelper.saveLastBusInfo(mLastJB.toString());
		} catch (Exception e) {
		}
	}

	private String mCurStationName;

	private void init() {
		// Times lose their last three characters, so 06:30:00 shows as 06:30.
		mLineNameTV.setText(mInfo.lineName);
		mLastStationTV.setText(mstations.lastEntry().getValue()
				.getStation_name());
		mFirstTimeTV.setText("首班车：  "
				+ mInfo.getFirst_time().substring(0,
						mInfo.getFirst_time().length() - 3));
		mLastTimeTV.setText("末班车：  "
				+ mInfo.getLast_time().substring(0,
						mInfo.getLast_time().length() - 3));
	}

	private void bindview() {
		mPrompt = (TextView) findViewById(R.id.prompt);

		stationsViewhm = new HashMap<Integer, View>();

		getOffTV = (TextView) findViewById(R.id.listener);
		mNoticeInfo = (TextView) findViewById(R.id.noticeinfo);
		leftBtn = (ImageButton) findViewById(R.id.bottom_more);
		leftBtn.setOnClickListener(this);

		adCloseIV = (ImageView) findViewById(R.id.closeiv);
		adCloseIV.setVisibility(View.INVISIBLE);
		adCloseIV.setOnClickListener(this);
		mADLayout = (RelativeLayout) this.findViewById(R.id.adrl);
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (PageIndicator) findViewById(R.id.indicator);

		mMapView = (MyLocationMapView) findViewById(R.id.bmapsView);
		mapChange = (Button) findViewById(R.id.map_text);

		mfFlipper = (ViewFlipper) findViewById(R.id.drivingflipper);
		// 获取控件
		mTimeOne = (TextView) findViewById(R.id.bus_time_one);
		mTimeTwo = (TextView) findViewById(R.id.bus_time_two);
		mTimeThree = (TextView) findViewById(R.id.bus_time_three);
		scrollOne = (TextView) findViewById(R.id.scrooll_0);
		scrollTwo = (TextView) findViewById(R.id.scrooll_1);

		carOneLabel = (TextView) findViewById(R.id.car_one_label);
		carOneStation = (TextView) findViewById(R.id.car_one_station);
		carTwoLabel = (TextView) findViewById(R.id.car_two_label);
		carTwoStation = (TextView) findViewById(R.id.car_two_station);

		mGetOffTV = (TextView) findViewById(R.id.getoff_tv);
		mGetOffLL = (LinearLayout) findViewById(R.id.getoffll);
		mGetOnLL = (LinearLayout) findViewById(R.id.getonll);
		// The get-off row stays hidden until a get-off stop is chosen.
		mGetOffLL.setVisibility(View.GONE);
		mStationSV = (HorizontalScrollView) findViewById(R.id.hori_middle);
		mLineNameTV = (TextView) findViewById(R.id.chepai_number);
		mLastStationTV = (TextView) findViewById(R.id.destination);
		mFirstTimeTV = (TextView) findViewById(R.id.car_star);
		mLastTimeTV = (TextView) findViewById(R.id.car_end);

		mNoticeRl = (RelativeLayout) findViewById(R.id.noticerl);
		mStationsLL = (LinearLayout) findViewById(R.id.rl_middle);
		mDriveAmountTV = (TextView) findViewById(R.id.driving_amount);
		mNoticeRl.setOnClickListener(this);
		mapChange.setOnClickListener(this);
		mJUli = (FoucsTextView) findViewById(R.id.juli);
		gpsView = (ImageView) findViewById(R.id.gps);
		gpsTV = (TextView) findViewById(R.id.gpstv);

	}

	public void setStation() {

		// The waiting-bus count is capped at 3 for display.
		if (mApplication.waitBus > 3) {
			mDriveAmountTV.setText("3");
		} else {
			mDriveAmountTV.setText(mApplication.waitBus + "");
		}
		int i = 1;
		// The first stop uses the start layout, stops with a successor the pass layout and the
		// last the end layout, each cached by order; later calls only reset widths to the normal
		// size.
		while (mstations.containsKey(i)) {

			View v = null;

			if (hasViewAdd) {
				v = stationsViewhm.get(i);
				if (v == null) {
					Log.e(TAG, "view null");
				}
			} else {
				if (i == 1) {
					v = View.inflate(mContext, R.layout.station_start, null);
				} else if (mstations.containsKey(i + 1)) {
					v = View.inflate(mContext, R.layout.station_pass, null);
				} else {
					v = View.inflate(mContext, R.layout.station_end, null);
				}
				stationsViewhm.put(i, v);
			}
			// Views already in the LinearLayout get LinearLayout params; fresh ones get plain
			// params before addView attaches them.
			if (hasViewAdd) {
				v.setLayoutParams(new LinearLayout.LayoutParams(nomalWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				v.setLayoutParams(new ViewGroup.LayoutParams(nomalWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (!hasViewAdd) {
				mStationsLL.addView(v);
			}

			i++;
		}
		hasViewAdd = true;

	}

	public void initAllBus() {
		// isBeforeStation stays true until the walk reaches the waiting stop, and only buses seen
		// while it is true are recorded.
		isBeforeStation = true;
		bianView.clear();
		if (seekFL != null) {
			seekFL.removeAllViews();
		}
		removeImageView();
		if (mApplication.waitBus > 3) {
			mDriveAmountTV.setText("3");
		} else {
			mDriveAmountTV.setText(mApplication.waitBus + "");
		}
		int i = 1;
		while (mstations.containsKey(i)) {
			LineInfo.Station_info s = mstations.get(i);
			// For stop 1, before is null unless the map holds a key 0, and initBusView then skips
			// the in-transit test.
			LineInfo.Station_info before = mstations.get(i - 1);
			View v;
			if (hasViewAdd) {
				v = stationsViewhm.get(i);
			} else {
				if (i == 1) {
					v = View.inflate(mContext, R.layout.station_start, null);
				} else if (mstations.containsKey(i + 1)) {
					v = View.inflate(mContext, R.layout.station_pass, null);
				} else {
					v = View.inflate(mContext, R.layout.station_end, null);
				}
				stationsViewhm.put(i, v);
			}
			if (hasViewAdd) {
				v.setLayoutParams(new LinearLayout.LayoutParams(nomalWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				v.setLayoutParams(new ViewGroup.LayoutParams(nomalWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			initBusView(v, s, before, i);
			if (!hasViewAdd) {
				mStationsLL.addView(v);
			}
			i++;
		}
		// isFirst is set once route points have loaded, so bus markers are redrawn only after the
		// map has been opened.
		if (isFirst) {
			updateBusMap();
		}
		nearDis = 0;
		hasViewAdd = true;
		isNotice();// 判断是否在需要提醒范围内
		if (!hasDingwei) {

			// On the first rebuild after choosing a waiting stop, scroll so that stop's right edge
			// meets the screen's right edge: with 100 px stops and the waiting stop eighth,
			// mScrollWidth is 800 and a 480 px screen scrolls to 320.
			mStationSV.post(new Runnable() {
				@Override
				public void run() {
					if (mScrollWidth - mScreenWidth > 0) {
						mStationSV.scrollTo(mScrollWidth - mScreenWidth, 0);
					}
				}
			});

		}
		hasDingwei = true;
		// Resets the tick count so the next fetch comes six ticks after this rebuild.
		clearTime();
	}

	public void clearTime() {
		time = 0;
	}

	public void startCalTime() {
		// Removing everything first keeps only one tick pending even when several replies arrive.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Stop icon currently showing a selected background, reset when another stop takes the
	 * highlight.
	 */
	private ImageView lastView;

	// 初始化公交界面
	private void initBusView(View v, LineInfo.Station_info s, LineInfo.Station_info before,
			int num) {
		// Resets the reused stop view, then tests every bus against this stop using cumulative
		// metres along the line: a bus within the stop's radius counts as at the stop, and one
		// strictly between the previous and this stop's distances, outside the previous stop's
		// radius, counts as on its way. Example: previous stop at 800 m and this one at 1200 m,
		// both radius 50: a bus at 1180 is here, one at 1100 is on its way.
		TextView bar = (TextView) v.findViewById(R.id.driving_bar);
		ImageView iv = (ImageView) v.findViewById(R.id.station_id);
		TextView tv = (TextView) v.findViewById(R.id.station_num);
		if (tv != null) {
			tv.setText(num + "");
		}

		iv.setOnClickListener(new StationClick(s.getStation_id(),
				s.getStation_name()));
		bar.setText(s.getStation_name());
		bar.setTag(null);
		// Stops other than the first hide their in-transit row until a bus is found on its way to
		// them.
		if (num != 1) {
			v.findViewById(R.id.ll_kaiwang).setVisibility(View.GONE);
		}
		if (v.findViewById(R.id.icon_kaiwang_bus) != null) {
			v.findViewById(R.id.icon_kaiwang_bus).setTag(null);
		}
		if (v.findViewById(R.id.icon_daoda_bus) != null) {
			v.findViewById(R.id.icon_daoda_bus).setVisibility(View.INVISIBLE);
		}
		if (v.findViewById(R.id.daoda_bus_count) != null) {
			v.findViewById(R.id.daoda_bus_count).setTag(null);
			v.findViewById(R.id.daoda_bus_count).setVisibility(
					View.INVISIBLE);
		}
		TextView kaiwangCountTV = (TextView) v.findViewById(R.id.kaiwang_bus_count);
		if (kaiwangCountTV != null) {

			kaiwangCountTV.setText("");
			kaiwangCountTV.setTag(null);
		}
		if (v.findViewById(R.id.seek) != null) {
			v.findViewById(R.id.seek).setVisibility(View.INVISIBLE);
		}
		if (v.findViewById(R.id.juli) != null) {
			v.findViewById(R.id.juli).setVisibility(View.INVISIBLE);
		}
		if (mApplication.mBus != null) {
			Log.e(TAG, "bus size " + mApplication.mBus.size());
		}

		if (mApplication.mBus != null) {
			for (int i = 0; i < mApplication.mBus.size(); i++) {
				Bus bus = mApplication.mBus.get(i);
				double tBusDis = bus.bus_distance + meter;
				double redius = s.getRadius();
				double beredius = 0, sDistance = s.stationsDistance, beforeDistance = 0;
				if (before != null) {
					beredius = before.getRadius();
					beforeDistance = before.stationsDistance;
				}
				if (tBusDis > sDistance - redius
						&& tBusDis < sDistance + redius) {
					ImageView busIV = (ImageView) v
							.findViewById(R.id.icon_daoda_bus);
					// When the layout has no arrival icon, the in-transit icon stands in.
					if (busIV == null) {
						busIV = (ImageView) v.findViewById(R.id.icon_kaiwang_bus);
						if (v != null
								&& v.findViewById(R.id.icon_daoda_bus) == null) {
							Log.e(TAG, "view null 1");
						}
					}
					if (busIV != null) {
						busIV.setVisibility(View.VISIBLE);
					}
					mStationsViews.add(busIV);
					if (busIV != null) {
						setImageViewTag(busIV, bus.bus_id);
					}
					TextView t = (TextView) v
							.findViewById(R.id.daoda_bus_count);
					if (t == null) {
						t = (TextView) v.findViewById(R.id.kaiwang_bus_count);
					}
					if (t != null) {
						t.setVisibility(View.VISIBLE);
						mStationsViews.add(t);
					}
					String info = "[" + "到达 " + s.getStation_name() + "]";
					int station = s.order;
					if (t != null) {
						setCarTag(t, "辆到达");
					}

					StationInfo sInfo = new StationInfo();
					sInfo.distance = tBusDis;
					sInfo.info = info;
					sInfo.stations = station;
					sInfo.busid = bus.bus_id;
					// Arrived buses are recorded only for stops up to the waiting stop, with
					// stations set to this stop's order.
					if (isBeforeStation) {
						mStationInfos.add(sInfo);
					}

				} else if (before != null
						&& (!(tBusDis > beforeDistance - beredius) || !(tBusDis < beforeDistance
								+ beredius))
						&& tBusDis < sDistance && tBusDis > beforeDistance) {
					// 公交车在上一站与本站之间
					ImageView view = (ImageView) v
							.findViewById(R.id.icon_kaiwang_bus);
					setImageViewTag(view, bus.bus_id);
					v.findViewById(R.id.ll_kaiwang).setVisibility(View.VISIBLE);
					mStationsViews.add(v.findViewById(R.id.ll_kaiwang));
					if (hasViewAdd) {
						v.setLayoutParams(new LinearLayout.LayoutParams(
								expandWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
					} else {
						v.setLayoutParams(new ViewGroup.LayoutParams(expandWidth,
								ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					bianView.add(v);
					// A bus on its way to the waiting stop widens that view further and shows a
					// progress bar: with stops at 800 and 1200 m and the bus at 1100, max is 400,
					// remaining ju is 100 and progress 300.
					if (mCurStationID.equals(s.getStation_id())) {
						if (hasViewAdd) {
							v.setLayoutParams(new LinearLayout.LayoutParams(
									nearWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
						} else {
							v.setLayoutParams(new ViewGroup.LayoutParams(nearWidth,
									ViewGroup.LayoutParams.WRAP_CONTENT));
						}
						bianView.add(v);
						TextView dis = (TextView) v.findViewById(R.id.juli);
						SeekBar seekBar = (SeekBar) SeekBar.inflate(mContext,
								R.layout.bus_seekbar, null);
						seekBar.setEnabled(false);
						FrameLayout busSeek = (FrameLayout) v
								.findViewById(R.id.seekFl);
						double juli = s.stationsDistance - tBusDis;
						int ju = (int) juli;

						if (seekBar != null) {

							int max = (int) (s.stationsDistance - before.stationsDistance);

							seekBar.setMax(max);
							int cur = max - ju;
							seekBar.setProgress(cur);
							seekBar.setVisibility(View.VISIBLE);
							busSeek.addView(seekBar);

						}
						seekFL = busSeek;

						dis.setVisibility(View.VISIBLE);
						// Keeps the smallest remaining distance when several buses approach, 0
						// meaning unset.
						if (nearDis > ju || nearDis == 0) {
							dis.setText(ju + "米");
							Log.e("juli ", ju + "");
							nearDis = ju;
						}

						mStationsViews.add(dis);
					}
					TextView t = (TextView) v
							.findViewById(R.id.kaiwang_bus_count);
					String info = "[" + "开往 " + s.getStation_name() + "]";
					int station = s.order;
					setCarTag(t, "辆开往");

					StationInfo sInfo = new StationInfo();
					sInfo.distance = tBusDis;
					sInfo.info = info;
					sInfo.busid = bus.bus_id;
					// An in-transit bus is counted from the previous stop, so a bus heading to
					// stop 7 is stored as 6.
					sInfo.stations = station - 1;
					// Only buses still short of this stop and of the waiting stop are listed.
					if (isBeforeStation && s.stationsDistance > tBusDis) {
						mStationInfos.add(sInfo);
					}

				}
			}
		}

		// Every stop adds its width, widened ones included, before the waiting-stop check reads
		// the total.
		mScrollALLwidth += v.getLayoutParams().width;
		if (mCurStationID.equals(s.getStation_id())) {
			mstationInfo = s;
			mCurrentOrderID = mstationInfo.order;
			mCurStationName = mstationInfo.getStation_name();

			// This runs once, when the walk reaches the waiting stop, and converts the entries from
			// stops up to and including it; later stops add none.
			Collections.sort(mStationInfos);

			// Turns cumulative values into remaining ones: with the waiting stop at order 10 and
			// 5000 m, a bus stored as 6 at 3300 m becomes 4 stops and 1.70 km, labelled 4站, its
			// bracket text, then 1.70公里. The entry last in the list after sorting becomes the
			// tracked bus for isNotice; a negative distance omits the kilometres.
			for (int i = 0; i < mStationInfos.size(); i++) {
				StationInfo sInfo = mStationInfos.get(i);
				sInfo.distance = s.stationsDistance - sInfo.distance;
				sInfo.stations = s.order - sInfo.stations;
				if (mStationInfos.size() - 1 == i) {
					currentbusId = sInfo.busid;
					mCurrentDistance = sInfo.distance;
					mCurrentStation = sInfo.stations;
				}
				sInfo.distance = sInfo.distance * 0.001;
				if (sInfo.distance < 0) {
					sInfo.info = (sInfo.stations) + "站" + sInfo.info;
				} else {
					sInfo.info = (sInfo.stations) + "站" + sInfo.info
							+ String.format("%.2f", sInfo.distance) + "公里";
				}

				Log.e("cw", "info " + (sInfo.stations) + "站" + (sInfo.info)
						+ String.format("%.2f", sInfo.distance) + "公里");
			}
			mScrollWidth = mScrollALLwidth;
			if (mCurrentStationBarTV != null) {
				mCurrentStationBarTV.setTextColor(getResources().getColor(
						R.color.bus_info_text));
			}
			if (lastView != null) {
				lastView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bus_button_selector));
			}
			mCurrentStationBarTV = bar;
			isBeforeStation = false;
			bar.setTextColor(getResources().getColor(R.color.red));
			// The first stop gets a colon tag and returns early, so tapping its name always lists
			// lines and the icon highlight below is skipped.
			if (before == null) {
				// 起点站第一站的判断
				bar.setTag(s.getStation_id() + "," + s.getStation_name()
						+ ":");
				bar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isGetOffStation) {
							String stationID = v.getTag().toString();
							if (stationID.contains(":")) {
								getLineByStation(stationID.split(":")[0]
										.split(",")[0],
										stationID.split(":")[0].split(",")[1]);
							} else {
								if (mCurrentGetOffTV != null) {
									mLastGetOffTV = mCurrentGetOffTV;
								}
								mCurrentGetOffTV = (TextView) v;
								showStationDialog(stationID.split(",")[0],
										stationID.split(",")[1] + "", iv);

							}
						}
					}
				});
				showStationInfo();
				return;
			}

			// The terminal never gets the selected background.
			if (num != mstations.size()) {
				lastView = iv;
				iv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.pass_s_pr));
			}
			showStationInfo();
		}
		// Names before the waiting stop carry a trailing colon, read by the click handler as a
		// request to list lines; the waiting stop and later stops have none and open the get-off
		// dialog. The tag 12,Main St: yields id 12 and name Main St.
		if (isBeforeStation) {
			bar.setTag(s.getStation_id() + "," + s.getStation_name()
					+ ":");
		} else {
			bar.setTag(s.getStation_id() + "," + s.getStation_name());

		}

		bar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while a get-off stop is set.
				if (!isGetOffStation) {
					String stationID = v.getTag().toString();
					if (stationID.contains(":")) {
						getLineByStation(stationID.split(":")[0].split(",")[0],
								stationID.split(":")[0].split(",")[1]);
					} else {
						if (mCurrentGetOffTV != null) {
							mLastGetOffTV = mCurrentGetOffTV;
						}
						mCurrentGetOffTV = (TextView) v;
						showStationDialog(stationID.split(",")[0],
								stationID.split(",")[1] + "", iv);

					}
				}
			}
		});

	}

	private void isNotice() {
		// 设置到站信息提醒
		if (currentbusId != lastbusId) {
			lastbusId = currentbusId;
			noticeTime = 2;// 记录要响几次
		}
		// No recorded buses means nothing to warn about, so any alert is stopped.
		if (mStationInfos.size() == 0) {
			unNotice();
		} else {
			// The stop test takes precedence: when the bus is within the set count, for example
			// set 3 and bus 2 stops away, it alerts and returns without the distance test;
			// otherwise it silences before the distance test may alert again.
			if (mStationCB.isChecked()) {
				if (mSetStation >= mCurrentStation) {
					notice();
					return;
				}
				unNotice();
			}
			double setMeters = 0;
			if (mMeterCB.isChecked()) {
				setMeters = mSetDistance * 1000;
				// Compares in metres: 1.5 km becomes 1500 and alerts for a bus 1400 m away.
				if (mSetDistance * 1000 >= mCurrentDistance) {
					notice();
				} else {
					unNotice();
				}
			}
			Log.i("cw", "cur " + mCurrentStation + " setStation " + mSetStation
					+ " set distance " + setMeters + " currentdistenacne "
					+ mCurrentDistance);
		}

	}

	/**
	 * Marker overlay that reports item taps as handled without acting on them and leaves other map
	 * taps unhandled.
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {

			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {

			return false;
		}
	}

	private void showStationInfo() {
		// Fills the two headline slots from the first two sorted entries, splitting each label on
		// 站 into stop count and the rest, so 4站[...]1.70公里 gives 4 and [...]1.70公里; with one entry
		// the second slot reads 等待发车 and its labels hide, with none both do.
		if (mStationInfos.size() > 0) {
			Collections.sort(mStationInfos);
			Log.e("cw", "size" + mStationInfos.size());
			if (mStationInfos.size() == 1) {
				if (mStationInfos.get(0).info.split("站").length > 1) {
					carOneStation.setText(mStationInfos.get(0).info.split("站")[0]);
					carOneStation.setVisibility(View.VISIBLE);
					carOneLabel.setVisibility(View.VISIBLE);
					Log.e("cw", "1");
				}
				if (mStationInfos.get(0).info.split("站").length > 1) {
					scrollOne.setText(mStationInfos.get(0).info.split("站")[1]);
					scrollTwo.setText("等待发车");
					carTwoLabel.setVisibility(View.GONE);
					carTwoStation.setVisibility(View.GONE);
					Log.e("cw", "2");
				}
			} else {
				if (mStationInfos.get(0).info.split("站").length > 1) {
					carOneStation.setText(mStationInfos.get(0).info.split("站")[0]);
					carOneStation.setVisibility(View.VISIBLE);
					carOneLabel.setVisibility(View.VISIBLE);
				}
				if (mStationInfos.get(0).info.split("站").length > 1) {
					scrollOne.setText(mStationInfos.get(0).info.split("站")[1]);
				}
				if (mStationInfos.get(1).info.split("站").length > 1) {
					carTwoStation.setText(mStationInfos.get(1).info.split("站")[0]);
					carTwoStation.setVisibility(View.VISIBLE);
					carTwoLabel.setVisibility(View.VISIBLE);
				}
				if (mStationInfos.get(1).info.split("站").length > 1) {
					scrollTwo.setText(mStationInfos.get(1).info.split("站")[1]);
				}
			}
		} else {
			scrollOne.setText("等待发车");
			scrollTwo.setText("等待发车");
			carTwoLabel.setVisibility(View.GONE);
			carTwoStation.setVisibility(View.GONE);
			carOneLabel.setVisibility(View.GONE);
			carOneStation.setVisibility(View.GONE);
		}
	}

	/**
	 * Tapping a stop icon asks whether to make that stop the waiting stop.
	 */
	class StationClick implements View.OnClickListener {

		private String stationName;
		private String stationID;

		@Override
		public void onClick(View v) {

			showDialog(stationID, stationName);
		}

		public StationClick(String sId, String title) {
			this.stationName = title;
			stationID = sId;
		}
	}

	public void getLineByStation(String stationId, final String name) {
		// Parses every line through the stop into LineInfo objects on the application object, then
		// opens LineQueryByStationActivity with the stop name, id and current direction.
		showLoadDialog(mContext);
		mApplication.getStationAllLine(stationId, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity arg0) {
				endDialog();
				switch (arg0.getStatus()) {
				case 2:
					unNotice();
					break;
				case 0:
					if (arg0.getContentAsString() != null) {
						String json = arg0.getContentAsString();
						try {
							JSONObject res = new JSONObject(json);
							if (JSONHelper.isSuccess(json)) {
								// The list is replaced, not appended to, before the next screen
								// starts.
								mApplication.mLineByStations = new ArrayList<LineInfo>();
								JSONArray array = res.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									JSONObject o = array.getJSONObject(i);
									LineInfo info = new LineInfo();
									info.setFirst_time(o
											.getString("first_time"));
									info.setLast_time(o.getString("last_time"));
									info.setLines_id(o.getString("line_id"));
									info.lineName = o.getString("line_name");
									info.laststation = o
											.getString("terminal_name");
									info.stationId = o.getInt("station_id");
									info.driection = o.getInt("direction");
									mApplication.mLineByStations.add(info);
								}
								Intent t = new Intent(mContext,
										LineQueryByStationActivity.class);
								t.putExtra("name", name);
								t.putExtra("station", stationId);
								t.putExtra("isUp", isUP);
								startActivity(t);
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
				default:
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
	 * The icon's tag may hold several comma-joined bus ids; the whole string goes to getBusInfo,
	 * and on success BusDetailActivity opens after the reply is stored.
	 */
	class BusClick implements View.OnClickListener {
		private String mBusIds;

		@Override
		public void onClick(View v) {
			mBusIds = (String) v.getTag();
			Log.i("bus id", mBusIds);
			showLoadDialog(mContext);
			mApplication.getBusInfo(mBusIds, new AjaxCallBack() {

				@Override
				public void callBack(ResponseEntity arg0) {
					endDialog();
					switch (arg0.getStatus()) {
					case 2:
						unNotice();
						break;
					case 0:
						if (arg0.getContentAsString() != null) {
							String json = arg0.getContentAsString();
							try {
								JSONObject res = new JSONObject(json);
								if (JSONHelper.isSuccess(json)) {
									mApplication.setBusInfo(res);
									startActivity(new Intent(mContext,
											BusDetailActivity.class));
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
					default:
						break;
					}
				}

				@Override
				public boolean stop() {
					return false;
				}
			});
		}

	}

	private void setImageViewTag(ImageView busIV, int id) {
		// Appends the id unless the tag already equals it: tag 5 with bus 9 becomes 5,9, and tag 5
		// with bus 5 stays 5; the click listener sends these ids to BusClick.
		if (busIV.getTag() == null) {
			busIV.setTag(id + "");
		} else {
			String temp = (String) busIV.getTag();
			if (!temp.equals(id + "")) {
				busIV.setTag(temp + "," + id);
			}
		}
		addImageView(busIV);
		busIV.setOnClickListener(new BusClick());
	}

	public void setCarTag(TextView t, String info) {
		// The tag counts buses at this view: the first call shows 1 plus the suffix, the second 2,
		// and initBusView clears the tag at the start of each walk.
		if (t.getTag() == null) {
			t.setTag(1);
		} else {
			t.setTag(Integer.parseInt(t.getTag().toString()) + 1);
		}
		t.setText(t.getTag() + info);
	}

	public void getLineInfo() {
		// Fetches buses and fills the header with line name, terminal and first and last times.
		refrashStation();
		init();

	}

	protected void refrashStation() {
		if (!isGetOff&&!isBcak) {
			Log.e("baidu", " getstation  id " + mCurStationID);
			// The width sum restarts for the walk that this reply triggers.
			mScrollALLwidth = 0;
			mApplication.getCurrentBusInfo(mCurStationID + "",
					new AjaxCallBack() {

						@Override
						public void callBack(ResponseEntity arg0) {

							// The tick restarts on every reply, success or failure.
							startCalTime();
							// A reply that lands after get-off mode started is dropped.
							if (!isGetOff) {
								endDialog();
								switch (arg0.getStatus()) {
								case 2:
									showToast("当前网络不稳定，将在5秒后重试");
									// On a failed request a background thread sleeps five seconds
									// and posts the retry back to the UI thread.
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(5000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													refrashStation();
												}
											});
										}
									}).start();
									unNotice();
									break;
								case 0:
									if (arg0.getContentAsString() != null) {
										String json = arg0.getContentAsString();
										try {
											JSONObject res = new JSONObject(
													json);
											if (JSONHelper.isSuccess(json)) {
												// Restores the boarding layout and clears the
												// recorded buses before initAllBus rebuilds them
												// from the stored reply.
												isGetOffStation = false;
												if (mStationInfos != null) {
													mStationInfos.clear();
												}
												mGetOffLL
														.setVisibility(View.GONE);
												mGetOnLL
														.setVisibility(View.VISIBLE);
												mApplication.setBus(res);
												initAllBus();

											} else {
												String info = res
														.getString("failMsg");
												showAlertDialog(mContext, info);
											}
										} catch (Exception e) {
											e.printStackTrace();
											if (e.getMessage() != null) {
												showAlertDialog(mContext,
														e.getMessage());
											}
										}
									}
									break;
								default:
									break;
								}

							}

						}

						@Override
						public boolean stop() {
							// A stopped request also silences any running alert.
							unNotice();
							return false;
						}
					});
		}
	}

	public void loadStationLine() {
		// Fetches the route shape for the direction, 1 for up and 2 for down; only after it
		// succeeds are the map overlays built and isFirst set, so later toggles reuse the points.
		showLoadDialog(this);
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("act", "point");
		hm.put("line_id", mApplication.mInfo.getLines_id() + "");
		if (isUP) {
			hm.put("direction", "1");
		} else {
			hm.put("direction", "2");
		}
		hm.putAll(mApplication.getHeadNomalMap());
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		FastHttp.ajax(Url.LINE, hm, new AjaxCallBack() {

			@Override
			public void callBack(ResponseEntity arg0) {
				endDialog();
				switch (arg0.getStatus()) {
				case 2:
					unNotice();
					break;
				case 0:
					if (arg0.getContentAsString() != null) {
						String json = arg0.getContentAsString();
						try {
							JSONObject res = new JSONObject(json);
							if (JSONHelper.isSuccess(json)) {
								String linepoint = res.getString("line_point");
								// line_point is a |-separated list of lon-lat pairs, each shifted
								// by the application offsets: 120.1-30.2 with offsets 0.01 and
								// 0.005 gives longitude 120.11 and latitude 30.205.
								String[] po = linepoint.split("\\|");
								stationPoints = new GeoPoint[po.length];
								Log.e("cw", "size " + po.length);
								for (int i = 0; i < po.length; i++) {
									String t = po[i];
									double lon = Double.parseDouble(t
											.split("\\-")[0])
											+ mApplication.bMaplong;
									double lat = Double.parseDouble(t
											.split("\\-")[1])
											+ mApplication.bMapLat;
									int la = (int) (lat * 1E6);
									int lo = (int) (lon * 1E6);
									stationPoints[i] = new GeoPoint(la, lo);
									if (i==0) {
										Log.e("msg","line la "+lat+" lo "+lon);	
									}
									
								}
								initMap();
								getMap();
								isFirst = true;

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
				default:
					break;
				}

			}

			@Override
			public boolean stop() {
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_diabolo_sure:
			showNoticeInfo();
			break;
		case R.id.bottom_more:
			showMenuDilaog();
			break;
		case R.id.closeiv:
			mADLayout.setVisibility(View.GONE);
			break;
		case R.id.map_text:
			// The flip runs before the label check, so a label of 地图 means the map is now coming
			// into view; the first opening fetches route points, later ones rebuild overlays from
			// the stored points.
			viewFlipper();
			if ("地图".equals(mapChange.getText().toString().trim())) {
				mapChange.setText("站台");
				if (!isFirst) {
					loadStationLine();
				} else {
					initMap();
					getMap();
				}
			} else {

				mapChange.setText("地图");
			}
			break;
		case R.id.noticerl:
			ad.show();
			break;
		default:
			break;
		}

	}

	private void showNoticeInfo() {
		// Rejects distance mode set to 0.0 km and a dialog with neither mode checked; otherwise
		// copies the picker values into the thresholds isNotice reads, updates the summary and
		// saves. The new thresholds apply from the next rebuild, as isNotice is not called here.
		if (mMeterCB.isChecked() && mLengthOnePicker.getValue() == 0
				&& mLengthTwoPicker.getValue() == 0) {
			showToast("您选择了距离提醒模式，请设置一个距离吧");
		} else if (!mMeterCB.isChecked() && !mStationCB.isChecked()) {
			showToast("请至少选择一个提醒方式");
		} else {
			mSetStation = mStationPicker.getValue();
			mSetDistance = mLengthOnePicker.getValue()
					+ mLengthTwoPicker.getValue() * 0.1;
			ad.dismiss();
			String temp = "";
			if (mStationCB.isChecked() && mMeterCB.isChecked()) {
				temp = "距离" + mSetStation + "站提醒 或 "
						+ mLengthOnePicker.getValue() + "."
						+ mLengthTwoPicker.getValue() + "公里提醒";
			} else if (mStationCB.isChecked()) {
				temp = "距离" + mSetStation + "站提醒";
			} else if (mMeterCB.isChecked()) {
				temp = mLengthOnePicker.getValue() + "."
						+ mLengthTwoPicker.getValue() + "公里提醒";
			}
			switch (mNoticeRg.getCheckedRadioButtonId()) {
			case R.id.rab_diabolo_both:
				temp = "上车提醒: 响铃+震动/" + temp;
				break;

			case R.id.rab_diabolo_diabolo:
				temp = "上车提醒: 响铃/" + temp;
				break;
			case R.id.rab_diabolo_shake:
				// 震动
				temp = "上车提醒: 震动/" + temp;
				break;
			case R.id.rab_diabolo_none:
				temp = "上车提醒: 静音/" + temp;
				break;
			}
			mNoticeInfo.setText(temp);
			saveNotice();

		}
	}

	private void showMenuDilaog() {
		openOptionsMenu();
	}

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// Item ids 2, 3 and 4 match those added in onCreateOptionsMenu.
    	switch (item.getItemId()) {
		case 2:
			save();
			break;
		case 3:
			showRefreshDialog();
			break;
		case 4:
			startActivity(new Intent(mContext, OpinionActivity.class));
			break;
		default:
			break;
		}
    
        return false;
    }

	private void showRefreshDialog() {
		String[] s = { "5秒" };
		// Built once and reused; its single 5秒 choice has no listener attached.
		if (mRefreshDialog == null) {
			mRefreshDialog = new AlertDialog.Builder(mContext).setTitle("刷新间隔")
					.setSingleChoiceItems(s, 0, null).setPositiveButton("确定", null)
					.create();
		}
		if (!mRefreshDialog.isShowing()) {
			mRefreshDialog.show();
		}
	}

	private LinearLayout mGetOffLL;
	private LinearLayout mGetOnLL;

	/**
	 * 四个参数：第一为分组id，第二为itemid，第三为排序，第四为显示的文字
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1,2,0,"收藏");
        menu.add(1,3,0,"刷新");
        menu.add(1,4,0,"反馈");
        return true;
	}

	private void viewFlipper() {
		// The incoming view rotates from -90 to 0 degrees after a 500 ms start offset while the
		// outgoing one turns from 0 to 90 in those first 500 ms, so one face turns away before the
		// other turns in, pivoting on the flipper's centre.
		float centerX = mfFlipper.getWidth() / 2.0f;
		float centerY = mfFlipper.getHeight() / 2.0f;
		int duration = 500;
		int depthz = 0;
		Rotate3dAnimation rotationIn = new Rotate3dAnimation(-90, 0, centerX,
				centerY, depthz, false);
		rotationIn.setDuration(duration);
		rotationIn.setStartOffset(duration);
		mfFlipper.setInAnimation(rotationIn);

		Rotate3dAnimation rotationOut = new Rotate3dAnimation(0, 90, centerX,
				centerY, depthz, false);
		rotationOut.setDuration(duration);
		mfFlipper.setOutAnimation(rotationOut);
		mfFlipper.showNext();
	}

	/**
	 * Colours the dialog's stop or distance section and enables its pickers to match the box that
	 * changed.
	 */
	class CheckWay implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cbx_diabolo_switch_station:
				if (isChecked) {
					mStationTV.setTextColor(getResources().getColor(
							R.color.dialobo_pressed));
					mDialogStationTtileTV.setTextColor(getResources().getColor(
							R.color.dialobo_title));
					mStationPicker.setEnable(true);
				} else {
					mStationTV.setTextColor(getResources().getColor(
							R.color.dialobo_normal));
					mDialogStationTtileTV.setTextColor(getResources().getColor(
							R.color.dialobo_normal));
					mStationPicker.setEnable(false);
				}
				break;
			case R.id.cbx_diabolo_switch_distance:
				if (isChecked) {
					mDistanceTV.setTextColor(getResources().getColor(
							R.color.dialobo_pressed));
					mDialogDistanceTitleTV.setTextColor(getResources()
							.getColor(R.color.dialobo_title));
					mLengthOnePicker.setEnable(true);
					mLengthTwoPicker.setEnable(true);
				} else {
					mDistanceTV.setTextColor(getResources().getColor(
							R.color.dialobo_normal));
					mDialogDistanceTitleTV.setTextColor(getResources()
							.getColor(R.color.dialobo_normal));
					mLengthOnePicker.setEnable(false);
					mLengthTwoPicker.setEnable(false);
				}
				break;
			default:
				break;
			}
		}
	}

	private void showDialog(final String stringID, String name) {
		// Confirming makes the stop both the waiting stop and the return point for get-off mode,
		// resets alert state and get-off flags, and refetches; hasDingwei false lets the strip
		// scroll to the new stop.
		new AlertDialog.Builder(this)
				.setMessage("是否设置" + name + "为等车站?")
				.setTitle("提示")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCurStationID = stringID;
						mlastStatonID = stringID;
						mStationInfos.clear();
						hasDingwei = false;
						noticeTime = 2;
						isGetOff = false;
						isGetOffStation = false;
						refrashStation();// 重新执行流程
					}
				}).setPositiveButton("取消", null).show();
	}

	class Location {
		double latitude;
		double longitude;
	}

	@SuppressWarnings("deprecation")
	public Graphic drawPoint() {
		// 构建一个点对象
		double mLat = mstationInfo.getLatitude();
		// Builds a point graphic of size 10 at the active stop's stored coordinates.
		double mLon = mstationInfo.getLongitude();
		int lat = (int) (mLat * 1E6);
		int lon = (int) (mLon * 1E6);
		GeoPoint pt1 = new GeoPoint(lat, lon);
		Geometry pointGeometry = new Geometry();
		pointGeometry.setPoint(pt1, 10);

		// 构建点的样式，也可使用默认样式
		Symbol pointSymbol = new Symbol();
		Symbol.Color pointColor = pointSymbol.new Color();
		pointColor.red = 255;
		pointColor.green = 126;
		pointColor.blue = 0;
		pointColor.alpha = 255;
		pointSymbol.setPointSymbol(pointColor);

		// 构建一个点的图形
		Graphic pointGraphic = new Graphic(pointGeometry, pointSymbol);

		return pointGraphic;
	}

	public void addItem() {
		// Adds one marker per stop to mStationlay, titled with the stop name, using the stop's
		// stored coordinates without the map offsets.
		Iterator<Map.Entry<Integer, LineInfo.Station_info>> iter = mstations.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, LineInfo.Station_info> entry = iter.next();
			LineInfo.Station_info s = entry.getValue();
			String key = s.getStation_name();
			Location val = new Location();
			val.latitude = s.getLatitude();
			val.longitude = s.getLongitude();
			addItem(key, val);
		}

	}

	public void addItem(String string, Location l) {
		double lati = l.latitude;
		double lon = l.longitude;

		GeoPoint p1 = new GeoPoint((int) (lati * 1E6), (int) (lon * 1E6));
		OverlayItem item1 = new OverlayItem(p1, string, "");
		mStationlay.addItem(item1);
	}

	/**
	 * Location overlay whose dispatchTap override always returns true.
	 */
	public class locationOverlay extends MyLocationOverlay {
		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}

	private void save() {
		// Fills mCollectJB with the line, direction and stop order, then writes it with a
		// timestamp, joined by ___, to the store_line preference under a key made of line name,
		// direction and stop name.
		showToast("加入收藏");
		try {
			mCollectJB.put("lineid", mInfo.getLines_id());
			mCollectJB.put("linename", mInfo.lineName);
			mCollectJB.put("isup", isUP);
			mCollectJB.put("orderid", mCurrentOrderID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ThreeMap three = new ThreeMap();
		three.setString(mInfo.lineName + "(" + (isUP ? "上行" : "下行") + ")->"
				+ mCurStationName, mCollectJB.toString() + "___"
				+ TimeHandler.getInstance().getTimestampStr());
		mPhelper.WriteSharedPreferences("store_line", three);

	}
}
