/*
 * Covers the app's entry screens: the splash and city choice, and the home screen's notice, ad
 * pager, tiles and last real-time record. It also covers the city offered from location, an
 * offline start, the QR scan round trip and the hide button's notification. The helpers work
 * together: home() starts MainActivity and waits for the notice and app().isInit, opened() takes
 * the next started intent off the queue, and prefs() wraps the application in a new SPhelper for
 * every read or write. Settings go in before a screen starts, and results are read back through
 * shadow queues.
 */
package com.renbenex.net_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renbenex.net_bus.circuit_query.BusInfoActivity;
import com.renbenex.net_bus.circuit_query.LineQueryActivity;
import com.renbenex.net_bus.more.ActivitiesInformationActivity;
import com.renbenex.net_bus.more.ChangeCityActivity;
import com.renbenex.net_bus.more.InformationDetailActivity;
import com.renbenex.net_bus.more.MoreActivity;
import com.renbenex.net_bus.my_collect.BusCollectionActivity;
import com.renbenex.net_bus.nearby_bus.NearStationActivity;
import com.renbenex.net_bus.plan.ChangeStandActivity;
import com.renbenex.net_bus.site_query.StationQueriesActivity;
import com.renbenex.net_bus.utils.SPhelper;
import com.renbenex.net_bus.utils.Url;
import com.renbenex.net_bus.zingxing.Two_ScanActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The start and city choice, home, the scan and running in the background. */
public class StartHomeTest extends BusTest {

	/**
	 * The notice text that home() and the offline check expect in the prompt view.
	 */
	private static final String NOTICE = "元旦期间18路、46路延长运营";

	private static SPhelper prefs() {
		return new SPhelper(app());
	}

	private static MainActivity home() {
		MainActivity main = start(MainActivity.class);
		// Home counts as ready once the prompt shows the notice and app().isInit is set; both come
		// in after the screen starts.
		waitFor(() -> NOTICE.equals(text(main, R.id.prompt)) && app().isInit);
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String opened(Activity a) {
		// Takes the intent off the queue, so each call sees only screens started since the last
		// one; null when nothing started.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstStartChoosesACityThenASavedCityGoesHome() {
		// Clears the stations so the assertion below shows that choosing the city loaded them
		// again.
		app().stations = null;
		Activity load = start(LoadActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// With no city saved, the splash leads to the city list.
		ChangeCityActivity change = follow(load, ChangeCityActivity.class);
		ListView list = (ListView) change.findViewById(R.id.changcity_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("上海", text(change, R.id.gpsCity));
		// a part of a city's name is not taken
		((EditText) change.findViewById(R.id.changecitysearch_window)).setText("杭州");
		// 杭州 alone is refused with a toast, and no city is saved.
		click(change, R.id.chengecity_search);
		assertEquals("该城市平台正在建设中", ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getCity());
		// Row 0 is 上海; picking it saves the name and id 1, loads the city's lines and stations and
		// opens home.
		list.performItemClick(null, 0, 0);
		waitFor(change::isFinishing);
		MainActivity main = follow(change, MainActivity.class);
		assertEquals("上海", prefs().getCity());
		assertEquals(1, prefs().getCityId());
		assertTrue(app().linesName.contains("18路"));
		assertEquals("人民广场", app().stations.get(0).mStationName);
		waitFor(() -> NOTICE.equals(text(main, R.id.prompt)));

		// A second start, now with a city saved, goes from the splash straight to home.
		Activity again = start(LoadActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		follow(again, MainActivity.class);
	}

	@Test
	public void cityChoiceTakesProvinceRowsAndExactNamesOnly() {
		Activity load = start(LoadActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ChangeCityActivity change = follow(load, ChangeCityActivity.class);
		ListView list = (ListView) change.findViewById(R.id.changcity_list);
		waitFor(() -> list.getAdapter() != null);
		// 北京 has no platform yet
		list.performItemClick(null, 1, 0);
		assertEquals("该城市平台正在建设中", ShadowToast.getTextOfLatestToast());
		// The refused row saves nothing.
		assertNull(prefs().getCity());
		// back without a city offers to quit, and stays
		change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(change.isFinishing());
		assertEquals("您还没有选择城市，是否退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative button keeps the user on the city list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the row 浙江省 picks the city in it
		list.performItemClick(null, 14, 0);
		waitFor(change::isFinishing);
		follow(change, MainActivity.class);
		// The province row stores the full name 浙江省杭州市 with id 2.
		assertEquals("浙江省杭州市", prefs().getCity());
		assertEquals(2, prefs().getCityId());
		// typed names must match exactly
		ChangeCityActivity typed = start(ChangeCityActivity.class);
		((EditText) typed.findViewById(R.id.changecitysearch_window)).setText(" 上海 ");
		// The spaces around 上海 don't stop the match, while 杭州 above was refused.
		click(typed, R.id.chengecity_search);
		waitFor(typed::isFinishing);
		assertEquals("上海", prefs().getCity());
		assertEquals(1, prefs().getCityId());
		assertNull("a plain city change goes back", opened(typed));
	}

	@Test
	public void homeShowsNoticeAndAdsAndOpensEveryScreen() throws Exception {
		prefs().saveCity("上海", 1);
		MainActivity main = home();
		// The new-notice mark shows until the notice is opened below.
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_img).getVisibility());
		assertNull("no city prompt in the saved city", ShadowAlertDialog.getLatestAlertDialog());
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.indicator).getVisibility());
		// Waits for the first page's image to load before clicking it; the click opens an image
		// address on Url.SERVER in a browser intent.
		waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		pager.getChildAt(0).performClick();
		Intent ad = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals(Url.SERVER + "images/sh_home_1.png", ad.getDataString());
		// Every five seconds the pager moves on one page and wraps around: 0 to 1, then back to 0
		// with two pages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, pager.getCurrentItem());

		// Opening the notice hides the new mark and shows its detail, whose text holds the later
		// last-bus time.
		click(main, R.id.prompt);
		waitFor(() -> main.findViewById(R.id.new_img).getVisibility() == View.GONE);
		Activity detail = follow(main, InformationDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("末班车推迟至次日0:30发车"));

		// Tiles and screens pair by index; opened takes each intent off the queue, so each click
		// is checked alone.
		int[] tiles = { R.id.home_one, R.id.home_two, R.id.home_three, R.id.home_four, R.id.home_five,
				R.id.home_activity_btn, R.id.bottom_menu };
		Class<?>[] screens = { ChangeStandActivity.class, StationQueriesActivity.class,
				BusCollectionActivity.class, LineQueryActivity.class, NearStationActivity.class,
				ActivitiesInformationActivity.class, MoreActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			click(main, tiles[i]);
			assertEquals(screens[i].getName(), opened(main));
		}
		click(main, R.id.bottom_home);
		// The scan button starts Two_ScanActivity for a result, with request code 23.
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Two_ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(23, scan.requestCode);

		// the last real-time record: none yet, then the one BusInfoActivity kept
		click(main, R.id.bottom_hide);
		// With no saved record, the button only toasts.
		assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
		String[] line = new String[1];
		app().getOneLineInfo("1", false, new AjaxCallBack() {
			public boolean stop() {
				return false;
			}

			public void callBack(ResponseEntity r) {
				line[0] = r.getContentAsString();
			}
		});
		waitFor(() -> line[0] != null);
		prefs().saveLastBusInfo(new JSONObject(line[0]).put("lineid", "1").put("linename", "18路")
				.put("isup", false).put("orderid", 3).toString());
		// Now the button reopens BusInfoActivity from that record, and order 3 on the down
		// direction resolves to 人民广场, station 101.
		click(main, R.id.bottom_hide);
		Intent last = shadowOf(main).getNextStartedActivity();
		assertEquals(BusInfoActivity.class.getName(), last.getComponent().getClassName());
		assertEquals("人民广场", last.getStringExtra("name"));
		assertEquals("101", last.getStringExtra("stationId"));
		assertFalse(last.getBooleanExtra("up", true));
	}

	@Test
	public void homeOffersTheLocatedCityAndOfflineShowsTheCache() {
		// A saved 杭州 (id 2) while located in 上海 makes home offer the switch in a dialog.
		prefs().saveCity("浙江省杭州市", 2);
		MainActivity main = start(MainActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前定位您的位置在上海", shadowOf(prompt).getMessage());
		// Waits for the saved city's lines, 7路 among them, to load before answering.
		waitFor(() -> app().linesName != null && app().linesName.contains("7路"));
		// The negative button takes the located city: 上海 with id 1 is saved, and its notice, two
		// ads and stations load.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Two idles run the click and then the work it posts.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海", prefs().getCity());
		assertEquals(1, prefs().getCityId());
		waitFor(() -> NOTICE.equals(text(main, R.id.prompt)));
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		waitFor(() -> app().stations != null && "人民广场".equals(app().stations.get(0).mStationName));

		// offline: the notice and the ads of the last time
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a new home screen toasts but still shows the notice and the two
		// ads from the previous load.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity off = start(MainActivity.class);
		assertEquals("当前网络不可用，请稍后再试!", ShadowToast.getTextOfLatestToast());
		assertEquals(NOTICE, text(off, R.id.prompt));
		assertEquals(2, ((ViewPager) off.findViewById(R.id.pager)).getAdapter().getCount());
		// The nearby tile offline only toasts and opens nothing.
		click(off, R.id.home_five);
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(opened(off));
		// back online, the nearby tile locates first and then opens the stations around
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Back online, the tile opens NearStationActivity only after locating, hence the wait; the
		// json extra lists stations around, 人民广场 among them.
		click(off, R.id.home_five);
		waitFor(() -> shadowOf(off).peekNextStartedActivity() != null);
		Intent near = shadowOf(off).getNextStartedActivity();
		assertEquals(NearStationActivity.class.getName(), near.getComponent().getClassName());
		assertTrue(near.getStringExtra("json").contains("人民广场"));
	}

	@Test
	public void aLocatedCityWithoutPlatformOpensTheCityList() {
		// Overrides the located place through the net_bus.location property; the finally block
		// clears it so later tests see none.
		System.setProperty("net_bus.location", "39.9087,116.3975,北京");
		try {
			prefs().saveCity("上海", 1);
			MainActivity main = start(MainActivity.class);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("当前定位您的位置在北京", shadowOf(prompt).getMessage());
			// Taking 北京 fails with the no-platform toast, keeps 上海 and opens the city list with 34
			// rows.
			prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("该城市平台正在建设中", ShadowToast.getTextOfLatestToast());
			assertEquals("上海", prefs().getCity());
			ChangeCityActivity change = follow(main, ChangeCityActivity.class);
			assertEquals(34, ((ListView) change.findViewById(R.id.changcity_list)).getAdapter().getCount());
		} finally {
			System.clearProperty("net_bus.location");
		}
	}

	@Test
	public void scanReturnsTheCodeThatHomeOpensInTheBrowser() throws Exception {
		prefs().saveCity("上海", 1);
		MainActivity main = home();
		click(main, R.id.bottom_home);
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		// Clearing main's started list leaves the browser intent below as the only one on it.
		shadowOf(main).clearNextStartedActivities();
		Two_ScanActivity scan = start(Two_ScanActivity.class, asked.intent);
		SurfaceView surface = (SurfaceView) scan.findViewById(R.id.preview_view);
		// Calls each registered surfaceCreated by hand; after that the camera's preview is
		// running.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		// The camera sits in a private field, read by reflection.
		Field field = Two_ScanActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scan);
		assertTrue(shadowOf(camera).isPreviewing());
		// A 640×480 preview frame in a 4:2:0 layout: 307200 luminance bytes plus half as many for
		// colour, 460800 in all; a flat grey of 200 holds no code.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 200);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse("a frame without a code is passed over", scan.isFinishing());
		BitMatrix code = new QRCodeWriter().encode("bus.example.com/line?id=18", BarcodeFormat.QR_CODE, 300, 300);
		// Draws the 300×300 code centred in the luminance plane, x from 170 to 469 and y from 90
		// to 389, with dark modules 0 and light ones 255.
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				frame[(y + 90) * 640 + x + 170] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("扫描结果:bus.example.com/line?id=18", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://bus.example.com/line?id=18", browser.getDataString());

		// an empty code, and a scan left with back, open nothing
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("code", ""));
		assertEquals("扫描无内容", ShadowToast.getTextOfLatestToast());
		// A cancelled scan starts nothing; the browser intent was already taken above.
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void hidingPostsTheNotificationThatBringsTheAppBack() {
		prefs().saveCity("上海", 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Class<?>[] screens = { LineQueryActivity.class, StationQueriesActivity.class,
				ChangeStandActivity.class, BusCollectionActivity.class, MoreActivity.class };
		// Each screen is built with a controller so its lifecycle can be run back through restart.
		for (Class<?> type : screens) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					type.asSubclass(Activity.class)).setup();
			Activity screen = c.get();
			assertNull(shadowOf(nm).getNotification(1));
			// Hide posts notification 1 with the back-to-app text and sends the user to the home
			// launcher intent.
			click(screen, R.id.bottom_hide);
			Notification n = shadowOf(nm).getNotification(1);
			assertEquals(type.getSimpleName(), "正在后台运行，点击返回",
					n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent home = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_MAIN, home.getAction());
			assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
			// coming back to the screen clears it
			c.pause().stop().restart().start().resume();
			assertNull(type.getSimpleName(), shadowOf(nm).getNotification(1));
		}
		// the notification itself opens the app again: its start, then home
		Activity screen = start(LineQueryActivity.class);
		click(screen, R.id.bottom_hide);
		// getSavedIntent reads the intent inside the notification's PendingIntent, which leads
		// through the splash to home and removes the notification.
		Intent back = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		Activity load = start(LoadActivity.class, back);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		follow(load, MainActivity.class);
		assertNull(shadowOf(nm).getNotification(1));
	}
}
