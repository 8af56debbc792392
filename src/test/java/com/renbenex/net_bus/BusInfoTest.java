package com.renbenex.net_bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.bean.LineInfo;
import com.renbenex.net_bus.circuit_query.BusDetailActivity;
import com.renbenex.net_bus.circuit_query.BusInfoActivity;
import com.renbenex.net_bus.circuit_query.LineQueryByStationActivity;
import com.renbenex.net_bus.more.OpinionActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** BusInfoActivity, the live buses of 18路 (down: 外滩 南京东路 人民广场 成都北路 新闸路). */
public class BusInfoTest extends BusTest {

	/**
	 * The screen under test. Each opening call replaces it, and close destroys it.
	 */
	private ActivityController<BusInfoActivity> mScreen;
	/**
	 * Each player is added when it is created, so the size counts the sounds made and index 0 is
	 * the first one.
	 */
	private final List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void sound() {
		// Giving every source a default media info lets the shadow players prepare and start
		// without real sound files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
	}

	@After
	public void close() {
		if (mScreen != null) {
			mScreen.pause().stop().destroy();
			mScreen = null;
		}
		// Cleared so that one test's clock does not carry into the next.
		System.clearProperty("net_bus.clock");
	}

	/** Opens 18路 down waiting at stop and waits for its first bus. */
	private BusInfoActivity open(String stop) throws Exception {
		// Returns only once the first-bus view is visible, which means the first poll has been
		// answered.
		BusInfoActivity bus = opening(stop);
		waitFor(() -> bus.findViewById(R.id.car_one_station).getVisibility() == View.VISIBLE);
		return bus;
	}

	/** Opens 18路 down waiting at stop, with the intent the line screens build, after the app's line request. */
	private BusInfoActivity opening(String stop) throws Exception {
		// The previous screen is destroyed first, so only one screen is polling at a time.
		if (mScreen != null) {
			mScreen.pause().stop().destroy();
		}
		// The callback fills this one-element array, and waitFor below polls it until the JSON
		// arrives.
		final String[] json = new String[1];
		app().setLineId("1", "18路");
		app().getOneLineInfo("1", false, new AjaxCallBack() {
			public void callBack(ResponseEntity r) {
				json[0] = r.getContentAsString();
			}

			public boolean stop() {
				return false;
			}
		});
		waitFor(() -> json[0] != null);
		// The details must be in the app before the loop below reads the down stations from it.
		app().setLineDetailInfo(false, new JSONObject(json[0]));
		// Looks up the stop by name among the down stations; a name that is not found fails with
		// an AssertionError carrying that name.
		for (LineInfo.Station_info s : app().mInfo.downStations.values()) {
			if (s.getStation_name().equals(stop)) {
				mScreen = screen(BusInfoActivity.class,
						new Intent(app(), BusInfoActivity.class).putExtra("json", json[0])
								.putExtra("up", false).putExtra("stationId", s.getStation_id())
								.putExtra("station", s).putExtra("map", true));
				return mScreen.get();
			}
		}
		throw new AssertionError(stop);
	}

	private static String shown(BusInfoActivity bus) {
		// Every text in the window as one string, which the tests search for newline-separated
		// fragments.
		return texts(bus.getWindow().getDecorView());
	}

	/** The bus server's clock moves on and the screen's next poll (every 6 s) shows expected. */
	private static void poll(BusInfoActivity bus, String clock, String expected) {
		System.setProperty("net_bus.clock", clock);
		// 7 seconds covers one full 6-second poll interval, so the new clock value is fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		waitFor(() -> shown(bus).contains(expected));
	}

	/** The view of the n-th stop on the strip. */
	private static View stop(BusInfoActivity bus, int n) {
		// n counts from 1 along the strip, so with this line stop 3 is 人民广场 and stop 5 is 新闸路.
		return ((ViewGroup) bus.findViewById(R.id.rl_middle)).getChildAt(n - 1);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Reset so that the next call waits for a new dialog instead of returning this one again.
		ShadowAlertDialog.reset();
		return d;
	}

	private static ShadowVibrator vibrator() {
		return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
	}

	@Test
	public void showsTheLinesBusesAndOpensAStopsLinesAndABus() throws Exception {
		// Set before opening, so the first poll already sees the buses at 08:03.
		System.setProperty("net_bus.clock", "08:03");
		BusInfoActivity bus = open("人民广场");
		String shown = shown(bus);
		assertTrue(shown, shown.startsWith("18路\n开往\n新闸路\n首班车：  05:30\n末班车：  23:00\n"));
		assertTrue(shown, shown.contains("南京东路段施工，18路往外滩方向绕行，约晚5分钟。\n在途车辆：\n1\n"));
		assertTrue(shown, shown.contains("第一辆：\n2\n站\n[开往 南京东路]1.32公里\n第二辆：\n等待发车\n"));
		assertEquals("1辆开往", text(stop(bus, 2), R.id.kaiwang_bus_count));
		// the ads of the stop and of all stops
		ViewPager ads = (ViewPager) bus.findViewById(R.id.pager);
		// Two pages: the ad for this stop and the one for all stops.
		waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2);

		// 新闸路 as the waiting stop: first cancelled, then confirmed
		stop(bus, 5).findViewById(R.id.station_id).performClick();
		AlertDialog ask = dialog();
		assertEquals("是否设置新闸路为等车站?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		stop(bus, 5).findViewById(R.id.station_id).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// With 新闸路 as the waiting stop, counts are taken to it: the second bus is 4 stops and 3.05
		// km away.
		waitFor(() -> shown(bus).contains("第二辆：\n4\n站\n[开往 南京东路]3.05公里\n"));
		assertTrue(shown(bus).contains("第一辆：\n1\n站\n[开往 新闸路]0.38公里\n"));
		// The first bus's 0.38 km shows on the stop as 379 m.
		assertEquals("379米", text(stop(bus, 5), R.id.juli));

		// the map face shows both buses
		click(bus, R.id.map_text);
		MapView map = (MapView) bus.findViewById(R.id.bmapsView);
		waitFor(() -> titles(map).size() == 2);
		// Titles are sorted, so the check does not depend on the order of the overlays.
		assertEquals("[1802, 1804]", titles(map).toString());
		click(bus, R.id.map_text);

		// the bus heading to 新闸路
		stop(bus, 5).findViewById(R.id.icon_kaiwang_bus).performClick();
		waitFor(() -> shadowOf(bus).peekNextStartedActivity() != null);
		BusDetailActivity detail = follow(bus, BusDetailActivity.class);
		// The list rows are filled in first, so that their texts can be read.
		shadowOf((android.widget.ListView) detail.findViewById(R.id.busLV)).populateItems();
		assertTrue(texts(detail.findViewById(R.id.busLV)).startsWith(
				"线路:18路\n方向:新闸路\n车牌号:沪B-18002\n座位数:32\n现有人数:27\n"));

		// the lines through 人民广场, a stop before the waiting stop
		stop(bus, 3).findViewById(R.id.driving_bar).performClick();
		waitFor(() -> shadowOf(bus).peekNextStartedActivity() != null);
		LineQueryByStationActivity lines = follow(bus, LineQueryByStationActivity.class);
		shadowOf((android.widget.ListView) lines.findViewById(R.id.change_tv)).populateItems();
		String through = texts(lines.getWindow().getDecorView());
		assertTrue(through, through.contains("人民广场\n") && through.contains("经过线路46路\n"));

		// menu: favourite, refresh interval, feedback
		shadowOf(bus).clickMenuItem(2);
		// Menu item 2 saves the line, direction and destination in the store_line preferences.
		assertEquals("加入收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(app().getSharedPreferences("store_line", 0).getAll().toString()
				.contains("18路(下行)->新闸路"));
		shadowOf(bus).clickMenuItem(3);
		assertEquals("刷新间隔", shadowOf(dialog()).getTitle().toString());
		shadowOf(bus).clickMenuItem(4);
		assertEquals(OpinionActivity.class.getName(),
				shadowOf(bus).getNextStartedActivity().getComponent().getClassName());
	}

	private static List<String> titles(MapView map) {
		List<String> titles = new ArrayList<String>();
		for (Overlay o : map.getOverlays()) {
			// Only itemized overlays carry bus markers, and their item titles are the bus numbers.
			if (o instanceof ItemizedOverlay) {
				for (Object item : ((ItemizedOverlay<?>) o).getAllItem()) {
					titles.add(((OverlayItem) item).getTitle());
				}
			}
		}
		java.util.Collections.sort(titles);
		return titles;
	}

	/**
	 * Waiting at 成都北路 (2497 m along) while one bus passes 人民广场 (1655 m, radius 30 m): at
	 * 1622 m it heads to 人民广场, at 1628 and 1683 m it arrives there, at 1689 m it heads on.
	 */
	@Test
	public void countsABusAsArrivingWithinTheStopsRadiusAndAsHeadingOnOutsideIt() throws Exception {
		// At 08:06:52 the bus is at 1622 m, 33 m short of 人民广场; that is outside the 30 m radius,
		// so it counts as heading there.
		System.setProperty("net_bus.clock", "08:06:52");
		BusInfoActivity bus = open("成都北路");
		assertTrue(shown(bus).contains("第一辆：\n2\n站\n[开往 人民广场]0.87公里\n"));
		assertEquals("1辆开往", text(stop(bus, 3), R.id.kaiwang_bus_count));

		// At 1628 m it is 27 m short, inside the radius, so it is arriving.
		poll(bus, "08:06:53", "第一辆：\n1\n站\n[到达 人民广场]0.87公里\n");
		assertEquals("1辆到达", text(stop(bus, 3), R.id.daoda_bus_count));
		assertEquals(View.VISIBLE, stop(bus, 3).findViewById(R.id.icon_daoda_bus).getVisibility());
		assertEquals(View.GONE, stop(bus, 3).findViewById(R.id.ll_kaiwang).getVisibility());

		// At 1683 m it is 28 m past the stop, still inside the radius.
		poll(bus, "08:07:03", "第一辆：\n1\n站\n[到达 人民广场]0.81公里\n");

		// At 1689 m it is 34 m past, so it heads to 成都北路, 2497 − 1689 = 808 m away.
		poll(bus, "08:07:04", "第一辆：\n1\n站\n[开往 成都北路]0.81公里\n");
		assertEquals(View.INVISIBLE, stop(bus, 3).findViewById(R.id.icon_daoda_bus).getVisibility());
		assertEquals("1辆开往", text(stop(bus, 4), R.id.kaiwang_bus_count));
		assertEquals("808米", text(stop(bus, 4), R.id.juli));
	}

	/**
	 * Waiting at 外滩 with the only bus past it gives no alert. Waiting at 新闸路 with bus 1802 one
	 * stop and 0.38 km away: the default rule (1 stop, ring and vibrate) alerts; a 0.3 km rule set in the dialog does not, a 0.4 km one does; the rule is kept.
	 */
	@Test
	public void alertsByStopsAndByDistanceAsTheSavedRuleSays() throws Exception {
		System.setProperty("net_bus.clock", "08:03");
		// Uses opening and not open, because with the only bus past 外滩 the first-bus view may
		// never show; the wait is on the strip instead.
		BusInfoActivity first = opening("外滩");
		waitFor(() -> text(stop(first, 2), R.id.kaiwang_bus_count).equals("1辆开往"));
		assertTrue(shown(first), shown(first).contains("第一辆：\n等待发车\n第二辆：\n等待发车\n"));
		// No bus is coming to 外滩, so no sound and no vibration.
		assertTrue(mPlayers.isEmpty());
		assertFalse(vibrator().isVibrating());
		BusInfoActivity bus = open("新闸路");
		// The default rule is 1 stop with ring and vibrate; bus 1802 is one stop away, so both
		// start.
		assertEquals("上车提醒: 响铃+震动/距离1站提醒", text(bus.getWindow().getDecorView(), R.id.noticeinfo));
		assertEquals(1, mPlayers.size());
		assertEquals(R.raw.test, mPlayers.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, mPlayers.get(0).getState());
		assertTrue(vibrator().isVibrating());
		assertArrayEquals(new long[] { 100, 100, 100, 1000 }, vibrator().getPattern());

		click(bus, R.id.noticerl);
		View rule = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// the stop count wraps at 1 and 5
		rule.findViewById(R.id.npk_station).findViewById(R.id.btn_sub).performClick();
		assertEquals("5", text(rule, R.id.tv_diabolo_station));
		rule.findViewById(R.id.npk_station).findViewById(R.id.btn_add).performClick();
		assertEquals("1", text(rule, R.id.tv_diabolo_station));
		// vibrate only, by distance only; 0.0 km is refused
		rule.findViewById(R.id.rab_diabolo_shake).performClick();
		rule.findViewById(R.id.cbx_diabolo_switch_station).performClick();
		rule.findViewById(R.id.cbx_diabolo_switch_distance).performClick();
		View km = rule.findViewById(R.id.npk_distance_real);
		View tenths = rule.findViewById(R.id.npk_distance_imaginary);
		// Taking kilometres from 1 to 0 with tenths at 0 gives 0.0 km, which the dialog refuses
		// with a toast.
		km.findViewById(R.id.btn_sub).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btn_diabolo_sure);
		assertEquals("您选择了距离提醒模式，请设置一个距离吧", ShadowToast.getTextOfLatestToast());
		// the kilometres wrap at 0 and 9
		km.findViewById(R.id.btn_sub).performClick();
		assertEquals("9.0", text(rule, R.id.tv_diabolo_distance));
		// 9 wraps to 0, then three tenths make 0.3.
		km.findViewById(R.id.btn_add).performClick();
		for (int i = 0; i < 3; i++) {
			tenths.findViewById(R.id.btn_add).performClick();
		}
		assertEquals("0.3", text(rule, R.id.tv_diabolo_distance));
		click(ShadowDialog.getLatestDialog(), R.id.btn_diabolo_sure);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("上车提醒: 震动/0.3公里提醒", text(bus.getWindow().getDecorView(), R.id.noticeinfo));
		// At 0.37 km the bus is beyond the 0.3 km rule, so the alert stops: vibration ends and the
		// player is released (END).
		poll(bus, "08:03:01", "[开往 新闸路]0.37公里");
		assertFalse(vibrator().isVibrating());
		assertEquals(ShadowMediaPlayer.State.END, mPlayers.get(0).getState());

		click(bus, R.id.noticerl);
		// One more tenth makes 0.4 km, and at 0.36 km the bus is now inside it. Vibration resumes
		// with no new player, because the rule is vibrate only.
		tenths.findViewById(R.id.btn_add).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btn_diabolo_sure);
		poll(bus, "08:03:03", "[开往 新闸路]0.36公里");
		assertTrue(vibrator().isVibrating());
		assertEquals(1, mPlayers.size());

		// the rule is kept; saving it again with another sound keeps the distance
		bus = open("新闸路");
		assertEquals("上车提醒: 震动/0.4公里提醒", text(bus.getWindow().getDecorView(), R.id.noticeinfo));
		assertTrue(vibrator().isVibrating());
		click(bus, R.id.noticerl);
		assertEquals("0.4", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_diabolo_distance));
		ShadowDialog.getLatestDialog().findViewById(R.id.rab_diabolo_diabolo).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.btn_diabolo_sure);
		// Ring only, with the saved distance unchanged.
		bus = open("新闸路");
		assertEquals("上车提醒: 响铃/0.4公里提醒", text(bus.getWindow().getDecorView(), R.id.noticeinfo));
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** Get-off at 成都北路: the device 808 m away gives no alert, 242 m away (under 500 m) does. */
	@Test
	public void getOffStopAlertsWithin500MetresByGps() throws Exception {
		System.setProperty("net_bus.clock", "08:03");
		BusInfoActivity bus = open("人民广场");
		// The bar of stop 4, 成都北路, which lies past the waiting stop, opens a menu, whereas stop
		// 3's bar opened the lines list.
		stop(bus, 4).findViewById(R.id.driving_bar).performClick();
		AlertDialog menu = dialog();
		assertEquals("[下车站提醒, 查看该站全部线路]", Arrays.toString(shadowOf(menu).getItems()));
		shadowOf(menu).clickOnItem(0);
		AlertDialog sure = dialog();
		assertEquals("选择下车提醒后，上车提醒功能将取消。", shadowOf(sure).getMessage().toString());
		// The negative button is the one that switches get-off mode on and hides the boarding
		// alert view.
		sure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> bus.findViewById(R.id.getoffll).getVisibility() == View.VISIBLE);
		assertEquals("下车站：成都北路", text(bus.getWindow().getDecorView(), R.id.getoff_tv));
		assertEquals(View.GONE, bus.findViewById(R.id.getonll).getVisibility());
		assertEquals(View.VISIBLE, bus.findViewById(R.id.getoffll).getVisibility());

		// 808 m is over the 500 m limit, so there is no alert; 242 m is under it, so vibration and
		// a new player start.
		locate(bus, 31.2304, 121.4737, "808");
		assertFalse(vibrator().isVibrating());
		locate(bus, 31.2320, 121.4680, "242");
		assertTrue(vibrator().isVibrating());
		assertEquals(ShadowMediaPlayer.State.STARTED, mPlayers.get(mPlayers.size() - 1).getState());

		// another key keeps get-off mode; Back leaves it and polls again
		assertFalse(bus.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(View.VISIBLE, bus.findViewById(R.id.getoffll).getVisibility());
		// Back is consumed (true), leaves get-off mode and brings back the boarding view.
		assertTrue(bus.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		waitFor(() -> bus.findViewById(R.id.getonll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, bus.findViewById(R.id.getoffll).getVisibility());
	}

	/** The device's next fix at lat, lon, and the distance in metres the screen then shows. */
	private static void locate(BusInfoActivity bus, double lat, double lon, String metres) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Stamped with the current time, so the fix counts as fresh.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		app().mLocationClient.start();
		// Waits until the screen shows the distance computed from this fix.
		waitFor(() -> text(bus.getWindow().getDecorView(), R.id.juli).equals(metres));
	}
}
