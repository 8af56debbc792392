/*
 * Drives the line-query and station-query screens end to end under Robolectric. Each test types
 * into a query screen and presses its search button. It then follows the result list into the stop
 * screen or the real-time screen and checks the extras passed on. Finally it checks the history
 * kept in the "line" and "stand" shared preferences. The private helpers chain together: search
 * fills the field and clicks, waitForNext waits until a screen starts or a "提示" alert shows,
 * resultOf and busInfo pick up what started, and rows flattens a list into newline-joined text to
 * compare.
 */
package com.renbenex.net_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.renbenex.net_bus.bean.LineInfo;
import com.renbenex.net_bus.circuit_query.BusInfoActivity;
import com.renbenex.net_bus.circuit_query.ChooseStationsActivity;
import com.renbenex.net_bus.circuit_query.ChangeQueryActivity;
import com.renbenex.net_bus.circuit_query.HistoryQueryActivity;
import com.renbenex.net_bus.circuit_query.LineQueryActivity;
import com.renbenex.net_bus.circuit_query.LineQueryResultActivity;
import com.renbenex.net_bus.site_query.MapChooseStandActivity;
import com.renbenex.net_bus.site_query.StationQueriesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The station and line queries, with their history lists. */
public class QueryTest extends BusTest {

	static {
		// Set in a static block so the net_bus.clock property already holds 08:03 when the class
		// loads, before any test or screen in it runs.
		System.setProperty("net_bus.clock", "08:03");
	}

	/** Line query: part of a name, the down direction, a down stop past the up count. */
	@Test
	public void lineQueryOpensAStopOfEitherDirection() {
		app().mSPhelper.saveCity("上海", 1);
		LineQueryActivity query = start(LineQueryActivity.class);
		click(query, R.id.line_query);
		assertEquals("请输入查询线路名称!", ShadowToast.getTextOfLatestToast());
		// The spaces around 机场 are part of the typed text, yet both directions of 机场巴士 still come
		// back as rows, so the padding doesn't stop a match on part of a name.
		LineQueryResultActivity result = follow(search(query, R.id.line_edit, " 机场 "),
				LineQueryResultActivity.class);
		ListView lines = (ListView) result.findViewById(R.id.change_tv);
		assertEquals("机场巴士(上行)\n龙阳路-->浦东机场\n" + "机场巴士(下行)\n浦东机场-->龙阳路\n", rows(lines));
		tap(lines, 1);
		ChooseStationsActivity stops = follow(result, ChooseStationsActivity.class);
		final ListView down = (ListView) stops.findViewById(R.id.stands_down_list);
		// The stop lists fill in after the screen opens, so the test waits for the down list's
		// adapter before reading it.
		waitFor(() -> down.getAdapter() != null);
		TabHost tabs = (TabHost) stops.findViewById(android.R.id.tabhost);
		// Tapping row 1, the down row, opens the second tab (index 1), tagged with the down
		// direction's terminus.
		assertEquals(1, tabs.getCurrentTab());
		assertEquals("往龙阳路方向", tabs.getCurrentTabTag());
		assertEquals("1\n浦东机场\n2\n川沙\n3\n龙阳路\n", rows(down));
		// the up direction has two stops: the third down stop is past them
		tap(down, 2);
		// Stop 3 of the down list is 龙阳路, station 115, direction "2"; busInfo takes the intent off
		// the started queue instead of following it.
		Intent next = busInfo(stops);
		assertEquals("龙阳路", next.getStringExtra("name"));
		assertFalse(next.getBooleanExtra("up", true));
		assertEquals("115", next.getStringExtra("stationId"));
		assertEquals("2", next.getStringExtra("direction"));
	}

	/** Line history: newest first, no entry for a search without result, reopen, delete (also type 1). */
	@Test
	public void lineHistoryListsReopensAndDeletes() {
		app().mSPhelper.saveCity("上海", 1);
		// Built with a controller rather than start, so historyAfterMiss can pause and resume this
		// same screen.
		ActivityController<LineQueryActivity> c = Robolectric.buildActivity(LineQueryActivity.class).setup();
		LineQueryActivity query = c.get();
		assertEquals("18路(上行)\n新闸路-->外滩\n18路(下行)\n外滩-->新闸路\n",
				rows(resultOf(search(query, R.id.line_edit, "18路"))));
		assertEquals("旅游1线(上行)\n淮海中路-->苏州河\n", rows(resultOf(search(query, R.id.line_edit, "旅游"))));
		// After the miss "99", the history shows 旅游 above 18路: newest first, and the search with
		// no result kept nothing.
		ListView history = historyAfterMiss(c, R.id.line_edit, "99", "旅游", "18路");
		// Position 1 is the older entry, 18路; tapping it runs that query again and opens the
		// result list.
		tap(history, 1);
		assertEquals("18路(上行)\n新闸路-->外滩\n18路(下行)\n外滩-->新闸路\n",
				rows(resultOf(query)));
		// Checks row 0 (旅游, the newest) in the delete dialog, leaving 18路 as the only key in the
		// "line" preferences.
		deleteChecked(query, R.id.delete, 0);
		assertEquals("18路", rows(history).split("\n")[0]);
		assertEquals("[18路]", app().getSharedPreferences("line", 0).getAll().keySet().toString());

		click(query, R.id.line_history);
		HistoryQueryActivity all = follow(query, HistoryQueryActivity.class);
		ListView list = (ListView) all.findViewById(R.id.historyquery_list);
		// The full history list fills in after the screen opens; one entry is left after the
		// delete above.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("18路", rows(list).split("\n")[0]);
		tap(list, 0);
		assertEquals("18路(上行)\n新闸路-->外滩\n18路(下行)\n外滩-->新闸路\n", rows(resultOf(all)));
		// Started with no extras, this screen still lists the four rows of the last line query.
		ChangeQueryActivity older = start(ChangeQueryActivity.class);
		assertEquals("18路(上行)\n新闸路-->外滩\n18路(下行)\n外滩-->新闸路\n",
				rows((ListView) older.findViewById(R.id.change_tv)));
		// A long press on the only entry asks with its name in the message; confirming empties
		// both the list and the "line" preferences.
		deleteLongClicked(list, 0, "是否确认删除18路此记录?");
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(app().getSharedPreferences("line", 0).getAll().isEmpty());
	}

	/** Station query: suggestions, a station picked on the map, a line opens BusInfoActivity there. */
	@Test
	public void stationQueryOpensALineAtTheStation() {
		// Saves 上海 and loads its stations, which the suggestions and the map both read.
		TransferTest.loadCity();
		StationQueriesActivity query = start(StationQueriesActivity.class);
		click(query, R.id.line_query);
		assertEquals("请输入查询站点名称!", ShadowToast.getTextOfLatestToast());
		final ListAdapter suggestions = ((AutoCompleteTextView) query.findViewById(R.id.station_edit)).getAdapter();
		((Filterable) suggestions).getFilter().filter("机场");
		// Running the adapter's filter by hand replaces typing; its results arrive later, hence
		// the wait.
		waitFor(() -> suggestions.getCount() > 0);
		assertEquals("浦东机场", suggestions.getItem(0));

		click(query, R.id.linemapchoose_view);
		// peek leaves the intent queued so follow can open the map from it, while pick keeps it to
		// send the answer back.
		Intent pick = shadowOf(query).peekNextStartedActivity();
		MapChooseStandActivity map = follow(query, MapChooseStandActivity.class);
		// Taps every item titled 人民广场 on every overlay; each overlay is cast to ItemizedOverlay,
		// so another kind would fail here with a cast error.
		for (Overlay o : ((MapView) map.findViewById(R.id.bmapsView)).getOverlays()) {
			ItemizedOverlay<?> items = (ItemizedOverlay<?>) o;
			for (int i = 0; i < items.getAllItem().size(); i++) {
				if (items.getItem(i).getTitle().equals("人民广场")) {
					items.onTap(i);
				}
			}
		}
		assertTrue(map.isFinishing());
		// Hands the map's result code and intent back to the query screen as its activity result,
		// which fills the station field.
		shadowOf(query).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// null keeps the name the map put in the field.
		LineQueryResultActivity result = follow(search(query, R.id.station_edit, null),
				LineQueryResultActivity.class);
		assertEquals("以人民广场相关的线路\n", texts(result.findViewById(R.id.choosestands_text)));
		ListView lines = (ListView) result.findViewById(R.id.change_tv);
		assertEquals("18路(上行)\n新闸路-->外滩\n18路(下行)\n外滩-->新闸路\n"
				+ "46路(上行)\n苏州河-->打浦桥\n46路(下行)\n打浦桥-->苏州河\n", rows(lines));
		// Row 1 is 18路 down, so the extras carry up false and 人民广场's station 101.
		tap(lines, 1);
		Intent next = busInfo(result);
		assertFalse(next.getBooleanExtra("up", true));
		assertEquals("101", next.getStringExtra("stationId"));
		assertEquals("人民广场", ((LineInfo.Station_info) next.getSerializableExtra("station")).getStation_name());
	}

	/** Station history: newest first, reopen as a station query, delete (also type 2). */
	@Test
	public void stationHistoryListsReopensAndDeletes() {
		TransferTest.loadCity();
		ActivityController<StationQueriesActivity> c = Robolectric.buildActivity(StationQueriesActivity.class).setup();
		StationQueriesActivity query = c.get();
		assertEquals("71路(上行)\n静安寺-->外滩\n71路(下行)\n外滩-->静安寺\n",
				rows(resultOf(search(query, R.id.station_edit, "西藏中路"))));
		// A second search, 人民广场, becomes the newest history entry.
		resultOf(search(query, R.id.station_edit, "人民广场"));
		ListView history = historyAfterMiss(c, R.id.station_edit, "火星", "人民广场", "西藏中路");
		// Position 1 is 西藏中路; its results are 71路 up and down, and row 1 (down) opens station 103.
		tap(history, 1);
		ListView reopened = resultOf(query);
		tap(reopened, 1);
		assertEquals("103", busInfo((Activity) reopened.getContext()).getStringExtra("stationId"));
		// Deleting row 1 removes 西藏中路, so only 人民广场 stays in the list and in the "stand"
		// preferences.
		deleteChecked(query, R.id.delete, 1);
		assertEquals("人民广场", rows(history).split("\n")[0]);
		assertEquals("[人民广场]", app().getSharedPreferences("stand", 0).getAll().keySet().toString());

		click(query, R.id.station_history);
		HistoryQueryActivity all = follow(query, HistoryQueryActivity.class);
		ListView list = (ListView) all.findViewById(R.id.historyquery_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The full history list numbers its rows, as in "1 : 人民广场".
		assertEquals("1 : 人民广场", rows(list).split("\n")[0]);
		tap(list, 0);
		reopened = resultOf(all);
		// 46路 down: 打浦桥, 淮海中路, 大世界, 人民广场 (key 4)
		tap(reopened, 3);
		assertEquals("101", busInfo((Activity) reopened.getContext()).getStringExtra("stationId"));
		// Confirming the long-press dialog empties both the list and the "stand" preferences.
		deleteLongClicked(list, 0, "是否确认删除人民广场此记录?");
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(app().getSharedPreferences("stand", 0).getAll().isEmpty());
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Searches text that finds nothing, comes back to the screen and checks its history: two
	 * searches, newest first, and none for the miss.
	 */
	private static ListView historyAfterMiss(ActivityController<? extends Activity> c, int edit, String miss,
			String newest, String older) {
		// The same activity object stays live across pause and resume, so its views can be read
		// again afterwards.
		Activity query = c.get();
		((AutoCompleteTextView) query.findViewById(edit)).setText(miss);
		click(query, R.id.line_query);
		// Both query screens show this toast for a miss; the wait ends once it appears.
		waitFor(() -> "暂无匹配线路结果".equals(ShadowToast.getTextOfLatestToast()));
		// The history list is read after a pause and resume, as when the user comes back to the
		// screen.
		c.pause().resume();
		ListView history = (ListView) query.findViewById(R.id.history);
		String[] shown = rows(history).split("\n");
		// Each history row renders two lines of text, so two entries give four lines: shown[0] is
		// the newest row's first line and shown[2] the next row's, and a kept miss would make six.
		assertEquals(4, shown.length);
		assertEquals(newest, shown[0]);
		assertEquals(older, shown[2]);
		return history;
	}

	/** Types text (null: keeps what is there), presses 查询 and waits for the next screen. */
	private static Activity search(Activity query, int edit, String text) {
		if (text != null) {
			((AutoCompleteTextView) query.findViewById(edit)).setText(text);
		}
		click(query, R.id.line_query);
		// Fails here if the screen answered with an error alert instead of starting another
		// screen.
		waitForNext(query);
		return query;
	}

	/** The next screen from opens; fails on the alert the screens show on an error instead. */
	private static Intent waitForNext(final Activity from) {
		// Ends on either a started screen or a titled alert; peek leaves the intent queued for the
		// caller.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null || alert() != null);
		// Comparing against "no alert" puts the alert's message into the failure output when one
		// showed.
		assertEquals("no alert", alert() == null ? "no alert" : shadowOf(alert()).getMessage());
		return shadowOf(from).peekNextStartedActivity();
	}

	private static AlertDialog alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog titled 提示 counts, so a delete dialog left from earlier in a test
		// isn't taken for an error.
		return dialog != null && dialog.isShowing() && "提示".equals(shadowOf(dialog).getTitle()) ? dialog : null;
	}

	/**
	 * The real-time screen (not followed: it probes an outside host) that from opens next, taken
	 * off the started list so that a later wait doesn't find it again before its own answer.
	 */
	private static Intent busInfo(Activity from) {
		waitForNext(from);
		// get, unlike peek, removes the intent, so the next waitForNext in the same test can't be
		// ended by this one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(BusInfoActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The list of lines that from opened last. */
	private static ListView resultOf(Activity from) {
		return (ListView) follow(from, LineQueryResultActivity.class).findViewById(R.id.change_tv);
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Each row is built fresh with getView and no recycled view, so rows off screen count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	private static void tap(ListView list, int position) {
		// Clicks with a freshly built row view, passing the position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The multi-choice delete dialog of the history lists: checks one row and confirms. */
	private static void deleteChecked(Activity activity, int button, int row) {
		click(activity, button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem checks the row in the dialog's multi-choice list before the positive button
		// confirms; the wait then covers the dialog closing.
		shadowOf(dialog).clickOnItem(row);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !dialog.isShowing());
	}

	private static void deleteLongClicked(ListView list, int row, String message) {
		// the long press is taken, so no item click follows it
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, row, row));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !dialog.isShowing());
	}
}
