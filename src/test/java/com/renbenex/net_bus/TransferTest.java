/*
 * Tests transfer planning on ChangeStandActivity. A test types or map-picks a start and an end,
 * then reads the plans on ChangeResultActivity2. It opens a plan's legs in LinesDetailActivity and
 * BusInfoActivity, and checks the stored history and favourites. loadCity readies the city before
 * every test here and is also called from QueryTest. query and ask run a search and wait for plans
 * or a toast, segment opens one leg's real-time screen, and pick answers a map request.
 */
package com.renbenex.net_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.common.internet.AjaxCallBack;
import com.common.internet.ResponseEntity;
import com.renbenex.net_bus.bean.LineInfo;
import com.renbenex.net_bus.circuit_query.BusInfoActivity;
import com.renbenex.net_bus.plan.ChangeResultActivity2;
import com.renbenex.net_bus.plan.ChangeStandActivity;
import com.renbenex.net_bus.plan.LinesDetailActivity;
import com.renbenex.net_bus.site_query.MapChooseStandActivity;
import com.renbenex.net_bus.site_query.StationQueriesActivity;
import com.renbenex.net_bus.utils.SPhelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Transfer plans from ChangeStandActivity, and a station picked on the map. */
public class TransferTest extends BusTest {

	/** The city chosen and its stations loaded, as the home screen leaves them. */
	static void loadCity() {
		// Sets the same net_bus.clock value for callers outside this class.
		System.setProperty("net_bus.clock", "08:03");
		// the boarding alert may ring on the real-time screen
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		app().mSPhelper.saveCity("上海", 1);
		// A one-element array so the callback can set the flag the wait below reads.
		final boolean[] done = { false };
		app().getCityStation(new AjaxCallBack() {
			@Override
			public void callBack(ResponseEntity response) {
				try {
					// The answer must have status 0; a failed check or parse inside the callback
					// is rethrown unchecked, since callBack declares no exceptions.
					assertEquals("city stations answered", 0, response.getStatus());
					app().setCityStation(response.getContentAsString());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				done[0] = true;
			}

			@Override
			public boolean stop() {
				return false;
			}
		});
		waitFor(() -> done[0]);
	}

	@Before
	public void city() {
		loadCity();
	}

	static String shown(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Types both names, asks, and waits for the plans (or the toast when there are none). */
	static ChangeResultActivity2 query(ChangeStandActivity stand, String from, String to) {
		((TextView) stand.findViewById(R.id.start_edit)).setText(from);
		((TextView) stand.findViewById(R.id.end_edit)).setText(to);
		return ask(stand);
	}

	static ChangeResultActivity2 ask(ChangeStandActivity stand) {
		// Clears earlier toasts, so the wait below can end only on a toast from this query.
		ShadowToast.reset();
		click(stand, R.id.change_query);
		ChangeResultActivity2 result = follow(stand, ChangeResultActivity2.class);
		ListView plans = (ListView) result.findViewById(R.id.change_tv);
		// Ends on plans or on the toast shown when there are none; the result screen is returned
		// either way.
		waitFor(() -> plans.getAdapter().getCount() > 0 || ShadowToast.getLatestToast() != null);
		return result;
	}

	/** Taps segment i of the plan and opens the real-time screen the server's answer leads to. */
	static BusInfoActivity segment(LinesDetailActivity detail, int i) {
		((ViewGroup) detail.findViewById(R.id.line_detail)).getChildAt(i).performClick();
		// The real-time screen opens only once the server answers, hence the wait.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		return follow(detail, BusInfoActivity.class);
	}

	static String stop(BusInfoActivity bus) {
		return ((LineInfo.Station_info) bus.getIntent().getSerializableExtra("station")).getStation_name();
	}

	@Test
	public void planOpensItsLinesAndBus() {
		ChangeStandActivity stand = start(ChangeStandActivity.class);
		AutoCompleteTextView from = (AutoCompleteTextView) stand.findViewById(R.id.start_edit);
		from.setText("人民");
		// Suggestions arrive after typing; 人民 brings 人民广场 first.
		waitFor(() -> from.getAdapter().getCount() > 0);
		assertEquals("人民广场", from.getAdapter().getItem(0));
		// the suggestion tapped
		from.setText(from.getAdapter().getItem(0).toString());
		// With only the start filled in, the query toasts and starts nothing.
		click(stand, R.id.change_query);
		assertEquals("目的站!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(stand).getNextStartedActivity());

		ChangeResultActivity2 result = query(stand, "人民广场", "外滩");
		assertTrue(shown(result), shown(result).contains("人民广场->外滩\n推荐线路：1\n18路\n车程：2个站"));
		((ListView) result.findViewById(R.id.change_tv)).performItemClick(null, 0, 0);
		LinesDetailActivity detail = follow(result, LinesDetailActivity.class);
		assertTrue(shown(detail), shown(detail).contains("从人民广场乘坐18路行驶到外滩下车"));
		// Starring the plan stores it in the store_stand preferences under start->end.
		click(detail, R.id.store);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SPhelper.getAllByBasesName("store_stand", app()).containsKey("人民广场->外滩"));

		// Segment 0 opens at 人民广场 heading for 外滩.
		BusInfoActivity bus = segment(detail, 0);
		assertEquals("人民广场", stop(bus));
		assertTrue(shown(bus), shown(bus).startsWith("18路\n开往\n外滩"));

		// the plans of the city chosen
		app().mSPhelper.saveCity("浙江省杭州市", 2);
		// The same search uses the city saved now and finds 杭州's 7路.
		result = query(start(ChangeStandActivity.class), "武林广场", "湖滨");
		assertTrue(shown(result), shown(result).contains("武林广场->湖滨\n推荐线路：1\n7路"));
	}

	@Test
	public void eachSegmentOpensAtItsBoardingStopInItsDirection() {
		ChangeStandActivity stand = start(ChangeStandActivity.class);
		// typed the wrong way round, then swapped
		((TextView) stand.findViewById(R.id.start_edit)).setText("打浦桥");
		((TextView) stand.findViewById(R.id.end_edit)).setText("新闸路");
		// Swap exchanges the two fields, so the query runs 新闸路 to 打浦桥: 18路 then 46路, six stops.
		click(stand, R.id.change_exchange);
		ChangeResultActivity2 result = ask(stand);
		assertTrue(shown(result), shown(result).contains("新闸路->打浦桥\n推荐线路：1\n18路->46路\n车程：6个站"));
		((ListView) result.findViewById(R.id.change_tv)).performItemClick(null, 0, 0);
		LinesDetailActivity detail = follow(result, LinesDetailActivity.class);
		assertTrue(shown(detail), shown(detail).contains("人民广场乘坐46路行驶到打浦桥下车"));
		// Segment 1, the 46路 leg, opens at its own boarding stop 人民广场, not at the journey's start.
		BusInfoActivity bus = segment(detail, 1);
		assertEquals("人民广场", stop(bus));
		assertTrue(shown(bus), shown(bus).startsWith("46路\n开往\n打浦桥"));

		// a ride on the down direction
		result = query(start(ChangeStandActivity.class), "南京东路", "成都北路");
		((ListView) result.findViewById(R.id.change_tv)).performItemClick(null, 0, 0);
		bus = segment(follow(result, LinesDetailActivity.class), 0);
		assertEquals("南京东路", stop(bus));
		assertFalse(bus.getIntent().getBooleanExtra("up", true));
		assertTrue(shown(bus), shown(bus).startsWith("18路\n开往\n新闸路"));
	}

	@Test
	public void noPlanIsToldAndNotKept() {
		ChangeStandActivity stand = start(ChangeStandActivity.class);
		// Empty fields toast before any screen opens.
		click(stand, R.id.change_query);
		assertEquals("请输入乘车站!", ShadowToast.getTextOfLatestToast());
		// The same start and end, and then an unknown name, both end in the no-result toast, and
		// neither is kept in change_bus.
		query(stand, "人民广场", "人民广场");
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		query(stand, "人民广场", "火星");
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		assertTrue(SPhelper.getAllByBasesName("change_bus", app()).isEmpty());
	}

	@Test
	public void pastQueriesListReopenStarAndDelete() throws Exception {
		query(start(ChangeStandActivity.class), "人民广场", "外滩");
		// Keeps the two queries a few milliseconds apart; the list shows the later one first, so
		// row 1 is 人民广场->外滩.
		Thread.sleep(5);
		query(start(ChangeStandActivity.class), "新闸路", "打浦桥");
		ChangeStandActivity stand = start(ChangeStandActivity.class);
		ListView history = (ListView) stand.findViewById(R.id.historyquery_list);
		assertEquals(2, history.getAdapter().getCount());
		// The row view is kept for the star click below.
		View row = history.getAdapter().getView(1, null, history);
		assertEquals("人民广场->外滩", ((TextView) row.findViewById(R.id.history_text)).getText().toString());

		// Reopening row 1 runs its query again.
		history.performItemClick(null, 1, 1);
		ChangeResultActivity2 result = follow(stand, ChangeResultActivity2.class);
		ListView plans = (ListView) result.findViewById(R.id.change_tv);
		waitFor(() -> plans.getAdapter().getCount() > 0);
		assertTrue(shown(result), shown(result).contains("人民广场->外滩\n推荐线路：1\n18路"));

		// The star stores the plan; the value holds both station names, then four digits and a
		// hyphen after ___.
		row.findViewById(R.id.imageView1).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		String kept = SPhelper.getAllByBasesName("store_stand", app()).get("人民广场->外滩").toString();
		assertTrue(kept, kept.matches(".*_人民广场,.*_外滩___\\d{4}-.*"));

		click(stand, R.id.delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks row 1 in the delete dialog, removing 人民广场->外滩 from the list and from change_bus.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> history.getAdapter().getCount() == 1);
		assertEquals("新闸路->打浦桥\n收藏\n", texts(history.getAdapter().getView(0, null, history)));
		assertEquals("[新闸路->打浦桥]", SPhelper.getAllByBasesName("change_bus", app()).keySet().toString());
	}

	/** Picks the named station on the map that activity opened with the request code. */
	static void pick(Activity caller, int requestCode, String name) {
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		// The request code tells which field asked for the map.
		assertEquals(requestCode, asked.requestCode);
		MapChooseStandActivity map = start(MapChooseStandActivity.class, asked.intent);
		ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.bmapsView)).getOverlays().get(0);
		// The first overlay holds 17 station items; the loop below finds the index of the named
		// one.
		assertEquals(17, overlay.getAllItem().size());
		int i = 0;
		while (name != null && !overlay.getItem(i).getTitle().equals(name)) {
			i++;
		}
		if (name != null) {
			overlay.onTap(i);
		} else {
			// null backs out without a pick, so the field keeps its text.
			map.onBackPressed();
		}
		assertTrue(map.isFinishing());
		// Delivers the map's result to the caller as its activity result.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	@Test
	public void mapPickFillsTheFieldThatAsked() {
		ChangeStandActivity stand = start(ChangeStandActivity.class);
		// mapchoose_view02 asks with code 1 and fills the end field; mapchoose_view01 asks with 0
		// for the start.
		click(stand, R.id.mapchoose_view02);
		pick(stand, 1, "外滩");
		click(stand, R.id.mapchoose_view01);
		pick(stand, 0, "静安寺");
		click(stand, R.id.mapchoose_view01);
		// Backing out leaves 静安寺 in the start field.
		pick(stand, 0, null);
		assertEquals("静安寺", ((TextView) stand.findViewById(R.id.start_edit)).getText().toString());
		assertEquals("外滩", ((TextView) stand.findViewById(R.id.end_edit)).getText().toString());

		StationQueriesActivity station = start(StationQueriesActivity.class);
		// The station screen's map request uses code 1 and fills station_edit.
		click(station, R.id.linemapchoose_view);
		pick(station, 1, "大世界");
		assertEquals("大世界", ((TextView) station.findViewById(R.id.station_edit)).getText().toString());
	}
}
