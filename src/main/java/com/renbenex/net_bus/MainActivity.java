/*
 * Drives the app's home screen: a grid of tiles that open query screens, an auto-rotating ad
 * pager, a clickable notice line and bottom buttons for scanning, history and more. When online,
 * onCreate starts a location fix. The first location broadcast received while visible either
 * registers the client through initClient, whose success chains loadRegion, loadPrompt and loadAd,
 * or, once the app is initialised, reloads the ads, the notice and the hub stations directly. Ad
 * and notice responses are written to offline cache files, which userOffonlineData reads back when
 * there is no network at start. isFail records that start-up data was missed, so a later tap on
 * the nearby tile retries location before nearby stations open.
 */
package com.renbenex.net_bus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.common.internet.AjaxCallBack;
import com.common.internet.FastHttp;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.adapter.ImagePagerAdapter;
import com.renbenex.net_bus.circuit_query.LineQueryActivity;
import com.renbenex.net_bus.more.ActivitiesInformationActivity;
import com.renbenex.net_bus.more.ChangeCityActivity;
import com.renbenex.net_bus.more.InformationDetailActivity;
import com.renbenex.net_bus.more.MoreActivity;
import com.renbenex.net_bus.my_collect.BusCollectionActivity;
import com.renbenex.net_bus.nearby_bus.NearStationActivity;
import com.renbenex.net_bus.plan.ChangeStandActivity;
import com.renbenex.net_bus.site_query.StationQueriesActivity;
import com.renbenex.net_bus.utils.JSONHelper;
import com.renbenex.net_bus.utils.OffonlineUtils;
import com.renbenex.net_bus.utils.SPhelper;
import com.renbenex.net_bus.utils.UpdateService;
import com.renbenex.net_bus.utils.Url;
import com.renbenex.net_bus.utils.Utils;
import com.renbenex.net_bus.zingxing.Two_ScanActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.PageIndicator;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private MainApplication mApplication;
	
	private ImageButton bottom_menu;
	private ImageButton bottom_home;
	private ImageView new_img;
	private ImageButton bottom_hide;
	private TextView mPrompt;
	private ViewPager mPager;
	/**
	 * Image URLs for the ad pager, kept index-aligned with mADLinkurl; both lists are rebuilt by
	 * each setPager call.
	 */
	private List<String> mADurl;
	private List<String> mADLinkurl;
	private PageIndicator mIndicator;
	private ImagePagerAdapter mAdapter;
	private ImageLoader mLoader;
	/**
	 * Raw ad JSON read from the offline cache; it is null when no cache file could be read.
	 */
	private String mOffonlineAdurl;
	private RelativeLayout mActvityBtn;
	/**
	 * Id of the first notice returned by loadPrompt; it stays null until a non-empty list arrives
	 * and is sent by loadPromptDetail.
	 */
	private String mCurrentPromptID;
	/**
	 * Drives the ad carousel; it is replaced by autoScroll and has its pending messages cleared on
	 * pause and resume.
	 */
	private Handler mHandler;
	private RelativeLayout oneRLP;
	private RelativeLayout twoRLP;
	private RelativeLayout threeRLP;
	private RelativeLayout fourRLP;
	private RelativeLayout fiveRLP;
	private ImageView adImage;
	/**
	 * Listens for the location broadcast; it is set to null once unregistered, so onDestroy does
	 * not unregister it a second time.
	 */
	private BroadcastReceiver mLoacationBR;

	private LinearLayout fiveRl;

	private LinearLayout fourRL;

	private LinearLayout threeRl;

	private LinearLayout twoRl;

	private LinearLayout oneRl;

	private Context mContext;

	private SPhelper mPhelper;

	private LocationClient mLocClient;

	private Dialog dialog_;

	/**
	 * True when start-up data could not be loaded (no network at launch), which makes the nearby
	 * tile refetch location and stations first.
	 */
	private boolean isFail;

	/**
	 * Set in onResume and cleared in onPause; the location receiver ignores broadcasts while this
	 * is false.
	 */
	private boolean isVisible;

	/**
	 * Delay between carousel steps, in milliseconds.
	 */
	private static final int AUTO_TIME = 5000;
	private static final int AUTO_SCROLL = 2;
	/**
	 * Request code that ties the scan screen's result back to onActivityResult.
	 */
	private static final int SCAN = 23;
	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is cancelled on every launch and again in onRestart.
		manager.cancel(1);
		setContentView(R.layout.activity_main_two);
		adImage = (ImageView) findViewById(R.id.bb);
		mContext = this;
		// bindView must run before init and the loaders, because the callbacks write into mPrompt,
		// mPager and new_img.
		bindView();
		init();
		// The receiver is registered before getMyLocation starts the client, so the first location
		// broadcast is not missed.
		initBaiduMap();

		// 判断网络连接状态
		if (Utils.isNetworkConnected(MainActivity.this)) {

			getMyLocation();// 获得定位信息
			toUpdate();// 检查更新

		} else {
			// 从文件中加载数据
			userOffonlineData();
			// 没有网络
			isFail = true;
			this.showToast("当前网络不可用，请稍后再试!");// 提示通知
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logs the constants rather than the incoming codes, so it prints the same text on every
		// call.
		Log.e(TAG, "on result "+SCAN+" "+RESULT_OK);
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==SCAN&&resultCode==RESULT_OK){
			// The scan screen returns its decoded text in the "code" extra.
			String url = data.getStringExtra("code");
			Log.e(TAG, "url "+url);
			if(!TextUtils.isEmpty(url))
				showWebDialog(url);
			else
				showToast("扫描无内容");
		}
	}

	/**
	 * Asks the server whether a newer build exists. On success with is_download "1" it stores the
	 * release notes and offers the download; a server failure shows failMsg in an alert.
	 */
	protected void toUpdate() {

		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("type", "android");
		hm.put("ver_number", Utils.getVerCode(MainActivity.this));
		hm.putAll(mApplication.getHeadMap());
		// The signature map is computed after type, ver_number and the head entries are already in
		// hm, so it covers all of them.
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		FastHttp.ajax(Url.UPDATA, hm, new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity result) {
				// Only status 0 is parsed and status 2 shows the error toast; any other status
				// does nothing.
				switch (result.getStatus()) {
				case 0:

					if (result.getContentAsString() != null) {

						String json = result.getContentAsString();
						try {

							JSONObject res = new JSONObject(json);

							if (JSONHelper.isSuccess(json)) {

								if (res.getString("is_download").equals("1")) {
									// It must be stored before showdialog_updata runs, because the
									// dialog reads ver_explain when it builds its text.
									ver_explain = res.getString("ver_explain");
									showdialog_updata(res
											.getString("downloadUrl"));
								}

							} else {

								String info = res.getString("failMsg");
								showAlertDialog(mContext, info);

							}

						} catch (Exception e) {
							e.printStackTrace();
							if (null != e.getMessage()) {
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
		});
	}

	/*
	 * 更新版本
	 */
	String ver_explain = "";

	/**
	 * Builds the update dialog from dialog_layout, showing the installed version name and
	 * ver_explain. "Yes" closes it and starts UpdateService with the download URL in the "url"
	 * extra; "no" and a touch outside just close it.
	 */
	public void showdialog_updata(final String url) {
		dialog_ = new Dialog(this, R.style.dialog);
		view = getLayoutInflater().inflate(R.layout.dialog_layout, null);

		TextView txt = (TextView) view.findViewById(R.id.banben);
		txt.setText("您当前安装的版本:" + Utils.getVerName(MainActivity.this));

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
				intent.setClass(MainActivity.this, UpdateService.class);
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
	 * Holds the last inflated update dialog layout.
	 */
	View view;

	/**
	 * Shows the scanned text. The positive button, labelled cancel, only closes the dialog, and
	 * the negative button opens the text in a browser through openurl.
	 */
	public void showWebDialog(final String url){
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("扫描结果:"+url).setPositiveButton("取消",null).setNegativeButton("浏览器访问", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openurl(url);
			}
		}).show();
	}
	
	public void openurl(String url) {

		try {
			if(!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" +url;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent); // 启动浏览器
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取定位信息
	private void getMyLocation() {
		initLocation();// 获取定位信息
	}

	// 离线data
	private void userOffonlineData() {

		try {

			// The cache file name is the MD5 of Url.AD, the same key loadAd writes under, so only
			// an ad response saved earlier can be shown here.
			mOffonlineAdurl = (String) OffonlineUtils
					.readFileSoap((packageUrl(Url.AD)));
			if (mOffonlineAdurl != null) {
				setPager(mOffonlineAdurl);
				adImage.setVisibility(View.INVISIBLE);
			}
			String s = (String) OffonlineUtils
					.readFileSoap("hometitle");
			mPrompt.setText(s);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 广告轮播
	 */
	public void autoScroll() {
		// The carousel of ads loaded before stops, so only one runs.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each AUTO_SCROLL step advances one page and wraps from the last page to the
				// first. With 3 pages, index 2 goes to 0 and index 0 goes to 1. It then reposts
				// itself, so the loop runs until the messages are removed.
				switch (msg.what) {
				case AUTO_SCROLL:
					int i = mPager.getCurrentItem();
					if (i == mAdapter.getCount() - 1) {
						mPager.setCurrentItem(0);
					} else {
						mPager.setCurrentItem(++i);
					}
					mHandler.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
					break;
				}
			}
		};
		mHandler.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
	}

	/**
	 * 注册终端
	 */

	private void initClient() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.putAll(mApplication.getHeadMap());
		hm.putAll(mApplication.getSigntureHeadMap(hm));

		FastHttp.ajax(Url.CLIENT, hm, new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity result) {
				switch (result.getStatus()) {
				case 0:

					if (result.getContentAsString() != null) {

						String json = result.getContentAsString();
						try {

							if (JSONHelper.isSuccess(json)) {

								loadRegion();// 加载城市
								loadPrompt();// 加载提示
								loadAd();// 加载广告

							} else {

								showToast(getString(R.string.error));

							}

						} catch (Exception e) {
							e.printStackTrace();
							if (null != e.getMessage()) {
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
		});

	}

	/**
	 * 初始化百度地图
	 */
	private void initBaiduMap() {
		mLocClient = ((MainApplication) getApplication()).mLocationClient;
		mLoacationBR = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts that arrive while paused are ignored, and the receiver stays
				// registered for the next one.
				if (isVisible) {
					// 初始化定位管理
					if (!mApplication.isInit) {
						initClient();// 初始化客户端
					} else {
						loadAd();
						loadPrompt();
						loadCityStation();
					}

					// After one handled fix, location is stopped and the receiver is dropped, so
					// later fixes come only from an explicit initLocation call, as on the nearby
					// tile.
					mLocClient.stop();
					if (mLoacationBR != null) {
						unregisterReceiver(mLoacationBR);
						mLoacationBR = null;
					}
				}
			}
		};
		registerReceiver(mLoacationBR, new IntentFilter(
				MainApplication.GET_LACATION_BRAODCAST));
	}

	/**
	 * 开启定位
	 */
	public void initLocation() {
		mLocClient.start();
	}

	/**
	 * 获取枢纽站
	 */
	public void loadCityStation() {
		// Fetches hub stations through the application object. endDialog runs first for every
		// response, and on success the JSON is cached in the application.
		mApplication.getCityStation(new AjaxCallBack() {

			@Override
			public boolean stop() {
				return false;
			}

			@Override
			public void callBack(ResponseEntity result) {
				endDialog();

				switch (result.getStatus()) {
				case 0:

					if (result.getContentAsString() != null) {

						String json = result.getContentAsString();
						try {

							if (JSONHelper.isSuccess(json)) {

								mApplication.setCityStation(json);// 设置枢纽站offonLine缓存
								// isFail is cleared before the request goes out, so a second
								// success does not open the nearby screen again.
								if (isFail) {
									// 定位取成功，数据获取失败，再次获取数据
									isFail = false;
									findNearStation();// 附近站点
								}

							} else {

								showToast(getString(R.string.error));

							}

						} catch (Exception e) {
							e.printStackTrace();
							if (null != e.getMessage()) {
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
		});
	}

	/**
	 * 获取城市信息
	 */
	public void loadRegion() {

		// The signature is computed over act and timestamp only; the signature key is added
		// afterwards, so it is not part of its own input.
		HashMap<String, String> params =new HashMap<String, String>();
		params.put("act", "city");
		params.put("timestamp", System.currentTimeMillis()+"");
		params.put("signature", JSONHelper.getSignature(params));
		
		FastHttp.ajax(Url.REGION, params, new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity result) {
				
				switch (result.getStatus()) {
				case 0:

					if (result.getContentAsString() != null) {

						String json = result.getContentAsString();
						try {

							if (JSONHelper.isSuccess(json)) {

								// It is marked initialised only after a successful city response,
								// which switches the location receiver to its reload path.
								mApplication.isInit = true;// 初始化成功标识
								OffonlineUtils.writeFileSoap(Url.REGION, json);
								// 弹出城市切换提示对话框
								if (!mApplication.currentCity.equals(mPhelper.getCity())) {
									showCityAlertDialog(mContext, "当前定位您的位置在"
											+ mApplication.currentCity);
								}
								mApplication.setRegionBus(json);// 建立内存缓存
								// Hub stations are requested only after the region data is cached
								// in memory.
								loadCityStation();
								
							} else {

								showToast(getString(R.string.error));

							}

						} catch (Exception e) {
							e.printStackTrace();
							if (null != e.getMessage()) {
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
		});
		
	}

	/**
	 * 获取提示详细内容
	 */
	String mPromptContent = "";

	/**
	 * Fetches the full text of the notice in mCurrentPromptID. A non-empty content hides the "new"
	 * badge and opens the detail screen with it; an empty content does nothing.
	 */
	private void loadPromptDetail() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("act", "info");
		params.put("activity_info_id", mCurrentPromptID);
		params.putAll(mApplication.getHeadNomalMap());
		
		params.putAll(mApplication.getSigntureHeadMap(params));
		
		FastHttp.ajax(Url.ACTIVITY_INFO, params, new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity result) {
				
				// It runs before the status switch, so it happens for every response.
				endDialog();
				
				switch (result.getStatus()) {
				case 0:

					if (result.getContentAsString() != null) {

						String json = result.getContentAsString();
						try {
							JSONObject res = new JSONObject(json);
							if (JSONHelper.isSuccess(json)) {
								
								mPromptContent = res.getString("content");
								if (mPromptContent.length() > 0) {
									new_img.setVisibility(View.GONE);
									startActivity(new Intent(mContext,
											InformationDetailActivity.class)
											.putExtra("content", mPromptContent));
								}
								
							} else {

								showAlertDialog(mContext, res.getString("failMsg"));

							}

						} catch (Exception e) {
							e.printStackTrace();
							if (null != e.getMessage()) {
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
		});
	}

	/**
	 * 获取提示
	 */
	private void loadPrompt() {
	
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("act", "important");
		params.put("city_id", mPhelper.getCityId()+"");
		params.putAll(mApplication.getHeadNomalMap());
		params.putAll(mApplication.getSigntureHeadMap(params));
		
		// Asks for the city's important notices. Only the first list item is used: its title is
		// shown and cached for offline use, and its id is kept for loadPromptDetail.
		FastHttp.ajax(Url.ACTIVITY_INFO, params, new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity result) {
				
				switch (result.getStatus()) {
				case 0:

					if (result.getContentAsString() != null) {

						String json = result.getContentAsString();
						try {

							if (JSONHelper.isSuccess(json)) {
								
								JSONObject res = new JSONObject(json);
								
								String s;
								if (res.getJSONArray("list").length() > 0) {
									s = res.getJSONArray("list").getJSONObject(0).getString("title");
									OffonlineUtils.writeFileSoap(
									"hometitle",s);
									mCurrentPromptID = res.getJSONArray("list").getJSONObject(0)
											.getString("activity_info_id");
									mPrompt.setText(s);
									// The notice becomes clickable only when an item exists; an
									// empty list just shows the no_prompt text.
									mPrompt.setOnClickListener(MainActivity.this);
									// The badge is only ever shown here; it is hidden again when
									// the detail opens.
									if (res.getInt("is_new") == 1)
										new_img.setVisibility(View.VISIBLE);
								} else {
									s = getString(R.string.no_prompt);
									mPrompt.setText(s);
					
								}
								
							} else {

								showToast(getString(R.string.error));

							}

						} catch (Exception e) {
							e.printStackTrace();
							if (null != e.getMessage()) {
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
		});

	}

	private void init() {
		mApplication = (MainApplication) getApplication();
		// The preference helper is built from mContext, so mContext must be set before init runs.
		mPhelper = new SPhelper(mContext);
	}

	/**
	 * 添加离线对应的url地址md5加密
	 * 
	 * @param url
	 * @return
	 */
	public String packageUrl(String url) {
		return MD5(url);
	}

	/**
	 * md5加密
	 * 
	 * @param text
	 * @return
	 */
	public static String MD5(String text) {
		MessageDigest msgDigest = null;

		try {
			msgDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		char[] charText = text.toCharArray();

		byte[] byteText = new byte[charText.length];

		for (int i = 0; i < charText.length; i++) {
			// Each char keeps only its low 8 bits before hashing.
			byteText[i] = (byte) charText[i];
		}

		byte[] keyData = msgDigest.digest(byteText);

		StringBuffer hexValue = new StringBuffer();

		for (int i = 0; i < keyData.length; i++) {
			int val = ((int) keyData[i]) & 0xff;

			// Pads single-digit bytes, so 0x0a becomes "0a" instead of "a" and every byte takes
			// two characters.
			if (val < 16) {
				hexValue.append("0");
			}

			hexValue.append(Integer.toHexString(val));

		}

		return hexValue.toString();
	}

	@Override
	protected void onResume() {
		isVisible = true;
		// The handler exists only after an ad list was loaded. Clearing first avoids posting a
		// second pending step when resuming.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(AUTO_SCROLL, AUTO_TIME);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		isVisible = false;
		if (mHandler != null) {
			// Stops the carousel while the screen is hidden; onResume restarts it.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onPause();
	}

	/**
	 * 广告
	 */
	private void loadAd() {
		Log.i(TAG, "load ad");
		
		HashMap<String, String> hm =new HashMap<String, String>();
		hm.put("act", "cityAd");
		hm.put("city_id", mPhelper.getCityId()+"");
		hm.putAll(mApplication.getHeadNomalMap());
		hm.putAll(mApplication.getSigntureHeadMap(hm));
		
		FastHttp.ajax(Url.AD, hm, new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity result) {
				
				switch (result.getStatus()) {
				case 0:

					if (result.getContentAsString() != null) {

						String json = result.getContentAsString();
						try {

							if (JSONHelper.isSuccess(json)) {
								
								OffonlineUtils.writeFileSoap(
										packageUrl(Url.AD), json);
								setPager(json);
								
							} else {

								showToast(getString(R.string.error));

							}

						} catch (Exception e) {
							e.printStackTrace();
							if (null != e.getMessage()) {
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
		});
	}

	/**
	 * Builds the parallel image and link lists from imageDir and list. For imageDir "d" and
	 * ad_image "a.png" the image URL is "d/a.png". A missing key throws JSONException to the
	 * caller, and the lists have already been replaced at that point.
	 */
	protected void setPager(String json) throws JSONException {
		JSONObject jsonResult = new JSONObject(json);
		String url = jsonResult.getString("imageDir");
		JSONArray ja = jsonResult.getJSONArray("list");

		String temp;
		mADurl = new ArrayList<String>();
		mADLinkurl = new ArrayList<String>();
		String link;
		for (int i = 0; i < ja.length(); i++) {
			temp = ja.getJSONObject(i).getString("ad_image");
			link = ja.getJSONObject(i).getString("ad_link");
			mADurl.add(url + "/" + temp);
			mADLinkurl.add(link);
		}
		initPager();
		// autoScroll clears the previous handler, so reloading ads does not start a second
		// rotation.
		autoScroll();// 广告轮播
	}

	private void initPager() {
		mLoader = ImageLoader.getInstance();
		mAdapter = new ImagePagerAdapter(this, mADurl, mADLinkurl, mLoader);
		mPager.setAdapter(mAdapter);
		// With more than one ad the indicator is bound and shown, and with exactly one it is
		// hidden. With zero ads its visibility is left as it was.
		if (mPager != null && mAdapter.getCount() > 1) {
			mIndicator.setViewPager(mPager);
			findViewById(R.id.indicator).setVisibility(View.VISIBLE);
		}
		if (mPager != null && mAdapter.getCount() == 1) {
			findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 加载布局
	 */
	private void bindView() {
		new_img = (ImageView) findViewById(R.id.new_img);
		bottom_menu = (ImageButton) findViewById(R.id.bottom_menu);
		bottom_menu.setOnClickListener(this);
		bottom_home = (ImageButton) findViewById(R.id.bottom_home);
		bottom_home.setOnClickListener(this);
		bottom_hide = (ImageButton) findViewById(R.id.bottom_hide);
		bottom_hide.setOnClickListener(this);
		mPrompt = (TextView) findViewById(R.id.prompt);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		oneRl = (LinearLayout) findViewById(R.id.home_one);
		twoRl = (LinearLayout) findViewById(R.id.home_two);
		threeRl = (LinearLayout) findViewById(R.id.home_three);
		fourRL = (LinearLayout) findViewById(R.id.home_four);
		fiveRl = (LinearLayout) findViewById(R.id.home_five);
		oneRLP = (RelativeLayout) findViewById(R.id.home_one_pr);
		twoRLP = (RelativeLayout) findViewById(R.id.home_two_pr);
		threeRLP = (RelativeLayout) findViewById(R.id.home_three_pr);
		fourRLP = (RelativeLayout) findViewById(R.id.home_four_pr);
		fiveRLP = (RelativeLayout) findViewById(R.id.home_five_pr);
		mActvityBtn = (RelativeLayout) findViewById(R.id.home_activity_btn);
		// Each tile gets a click listener for navigation and a touch listener that swaps it with
		// its pressed-state layout.
		mActvityBtn.setOnClickListener(this);
		oneRl.setOnClickListener(this);
		oneRl.setOnTouchListener(this);
		twoRl.setOnClickListener(this);
		twoRl.setOnTouchListener(this);
		threeRl.setOnClickListener(this);
		threeRl.setOnTouchListener(this);
		fourRL.setOnClickListener(this);
		fourRL.setOnTouchListener(this);
		fiveRl.setOnClickListener(this);
		fiveRl.setOnTouchListener(this);
	}

	@Override
	protected void onDestroy() {
		// The client may already have been stopped by the receiver after its first fix.
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
		// It is still non-null only if no fix was handled while visible.
		if (mLoacationBR != null) {
			unregisterReceiver(mLoacationBR);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_activity_btn:
			startActivity(new Intent(mContext, ActivitiesInformationActivity.class));
			break;

		case R.id.prompt:// 点击进入提示详情
			loadPromptDetail();
			break;
		case R.id.home_one:// 进入换乘查询
			startActivity(new Intent(mContext, ChangeStandActivity.class));
			break;
		case R.id.home_two:// 进入站点查询
			startActivity(new Intent(mContext, StationQueriesActivity.class));
			break;
		case R.id.home_three:// 进入我的收藏
			startActivity(new Intent(mContext, BusCollectionActivity.class));
			break;
		case R.id.home_four:// 进入公交路线
			startActivity(new Intent(mContext, LineQueryActivity.class));
			break;
		case R.id.home_five:// 进入附近站点查询
			// A network check comes first. If start-up data was missed, it shows the load dialog
			// and starts location; the receiver then reloads the stations, and loadCityStation
			// opens the nearby screen through findNearStation.
			if (Utils.isNetworkConnected(this)) {
				if (isFail) {
					showLoadDialog(this);// 加载对话框
					initLocation();// 获取定位信息
				} else {
					startActivity(new Intent(mContext, NearStationActivity.class));
				}
			} else {
				showToast(getString(R.string.error));
			}
			break;

		case R.id.bottom_home:// 进入扫一扫
			// The result comes back in onActivityResult under SCAN.
			startActivityForResult(new Intent(mContext, Two_ScanActivity.class),SCAN);
			break;

		case R.id.bottom_hide:// 点击进入实时公交历史记录
			// Opens the last viewed real-time bus record from preferences, or shows a toast when
			// none is saved.
			if (mPhelper.getLastBusInfo() != null) {
				NomalControl.startBusInfoActivity(mContext,
						mPhelper.getLastBusInfo(), mApplication);
			} else {
				showToast("暂无记录");
			}
			break;

		case R.id.bottom_menu:
			startActivity(new Intent(mContext, MoreActivity.class));
			break;
		}

	}

	/**
	 * 获取附近站点
	 */
	private void findNearStation() {
		
		mApplication.findNearStation(500, new AjaxCallBack() {
			
			@Override
			public boolean stop() {
				return false;
			}
			
			@Override
			public void callBack(ResponseEntity result) {
				
				endDialog();
				
				switch (result.getStatus()) {
				case 0:

					if (result.getContentAsString() != null) {

						String json = result.getContentAsString();
						try {

							if (JSONHelper.isSuccess(json)) {

								startActivity(new Intent(mContext, NearStationActivity.class).putExtra(
										"json", json));

							}

						} catch (Exception e) {
							e.printStackTrace();
							if (null != e.getMessage()) {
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
		});
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.home_one:
				oneRl.setVisibility(View.GONE);
				oneRLP.setVisibility(View.VISIBLE);
				break;

			case R.id.home_two:
				twoRl.setVisibility(View.GONE);
				twoRLP.setVisibility(View.VISIBLE);
				break;

			case R.id.home_three:
				threeRl.setVisibility(View.GONE);
				threeRLP.setVisibility(View.VISIBLE);
				break;

			case R.id.home_four:
				fourRL.setVisibility(View.GONE);
				fourRLP.setVisibility(View.VISIBLE);
				break;

			case R.id.home_five:
				fiveRl.setVisibility(View.GONE);
				fiveRLP.setVisibility(View.VISIBLE);
				break;
			}
			break;

		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.home_one:
				oneRl.setVisibility(View.VISIBLE);
				oneRLP.setVisibility(View.GONE);
				break;

			case R.id.home_two:
				twoRl.setVisibility(View.VISIBLE);
				twoRLP.setVisibility(View.GONE);
				break;

			case R.id.home_three:
				threeRl.setVisibility(View.VISIBLE);
				threeRLP.setVisibility(View.GONE);
				break;

			case R.id.home_four:
				fourRL.setVisibility(View.VISIBLE);
				fourRLP.setVisibility(View.GONE);
				break;

			case R.id.home_five:
				fiveRl.setVisibility(View.VISIBLE);
				fiveRLP.setVisibility(View.GONE);
				break;
			}

			break;
		}

		return false;
	}

	/**
	 * 对话框
	 * 
	 * @param context
	 * @param info
	 */
	public void showCityAlertDialog(Context context, String info) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT)
					.setMessage(info)
					.setTitle("提示")
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton("切换",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cities match by substring in either direction, so "Abc"
									// matches "Abc City". The first match is saved and the city's
									// stations, notice and ads are reloaded.
									if (mApplication.citys != null
											&& mApplication.citys.size() > 0) {

										for (int i = 0; i < mApplication.citys
												.size(); i++) {

											if (mApplication.citys.get(i).cityName
													.contains(mApplication.currentCity)
													|| mApplication.currentCity
															.contains(mApplication.citys
																	.get(i).cityName)) {

												mApplication.mCurCity = mApplication.citys
														.get(i);

												mPhelper.saveCity(
														mApplication.mCurCity.cityName,
														Integer.parseInt(mApplication.mCurCity.cityId));

												loadCityStation();
												loadPrompt();// 加载提示
												loadAd();// 加载广告

												return;

											}

										}

									}

									// It is reached when the city list is empty or no name
									// matches, and opens manual city selection with a notice that
									// the city is not yet served.
									startActivity(new Intent(mContext,
											ChangeCityActivity.class));

									Toast.makeText(mContext,
											"该城市平台正在建设中",
											Toast.LENGTH_LONG).show();

								}
							}).show();

		} else {
			new AlertDialog.Builder(context).setMessage(info).setTitle("提示")

			.setPositiveButton(getString(R.string.ok), null).show();
		}

	}

	/**
	 * Time of the last back press that showed the exit hint.
	 */
	long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Two back presses within 2000 ms exit. A press at 10000 ms shows the hint, and a
			// second at 11500 ms (1500 apart) finishes and ends the process.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				this.showToast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
