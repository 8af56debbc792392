/*
 * Drives the kept-lines and kept-plans screen the way a user fills it: lines are kept from the
 * real-time screen's menu or a detail screen's store button, and plans are starred in the transfer
 * screen's history. The tests then read BusCollectionActivity's two lists, reopen entries and
 * delete them through its multi-choice dialog. The "store_line" and "store_stand" preference
 * stores are read back through SPhelper, so each deletion is checked in storage as well as on
 * screen.
 */
package com.renbenex.net_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.renbenex.net_bus.circuit_query.BusInfoActivity;
import com.renbenex.net_bus.my_collect.BusCollectionActivity;
import com.renbenex.net_bus.plan.ChangeResultActivity2;
import com.renbenex.net_bus.plan.ChangeStandActivity;
import com.renbenex.net_bus.plan.LinesDetailActivity;
import com.renbenex.net_bus.utils.SPhelper;
import com.renbenex.net_bus.utils.SharedPreferencesHelp;
import com.renbenex.net_bus.utils.ThreeMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** BusCollectionActivity, kept lines and kept plans. */
public class FavouritesTest extends BusTest {

	/**
	 * Runs before each test, so every test starts from the loaded city data that the searches
	 * below use.
	 */
	@Before
	public void city() {
		TransferTest.loadCity();
	}

	/** Searches from to, opens the first plan and keeps its first line with the real-time screen's menu. */
	private static LinesDetailActivity keepLine(String from, String to) {
		// The query helper returns the results screen; clicking row 0 opens LinesDetailActivity,
		// which follow then builds from the intent the results screen started.
		ChangeResultActivity2 result = TransferTest.query(start(ChangeStandActivity.class), from, to);
		((ListView) result.findViewById(R.id.change_tv)).performItemClick(null, 0, 0);
		LinesDetailActivity detail = follow(result, LinesDetailActivity.class);
		// Menu item 2 on the first segment's view is the one that keeps the line, so this position
		// has to change if that menu is reordered.
		shadowOf(TransferTest.segment(detail, 0)).clickMenuItem(2);
		return detail;
	}

	/** Stars past query row of the transfer screen. */
	private static void star(int row) {
		ChangeStandActivity stand = start(ChangeStandActivity.class);
		ListView history = (ListView) stand.findViewById(R.id.historyquery_list);
		// getView with no view to reuse builds a fresh row for that history position, and the
		// click goes through that row's own star listener.
		history.getAdapter().getView(row, null, history).findViewById(R.id.imageView1).performClick();
	}

	private static String list(BusCollectionActivity kept, int id) {
		// Idling the main looper first lets a list refresh posted by a tab click or a deletion run
		// before the texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		return texts(kept.findViewById(id));
	}

	private static void delete(BusCollectionActivity kept, int... rows) {
		// Each listed row ticks that item in the delete dialog, and the positive button then
		// applies the ticked rows; with no rows it is pressed with nothing ticked.
		click(kept, R.id.buscollect_delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int row : rows) {
			shadowOf(dialog).clickOnItem(row);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void keptLineAndPlanReopenAndDelete() {
		keepLine("人民广场", "外滩");
		star(0);
		BusCollectionActivity kept = start(BusCollectionActivity.class);
		assertEquals("18路(上行)->人民广场\n", list(kept, R.id.linecollect_list));
		((ListView) kept.findViewById(R.id.linecollect_list)).performItemClick(null, 0, 0);
		BusInfoActivity bus = follow(kept, BusInfoActivity.class);
		assertEquals("人民广场", TransferTest.stop(bus));
		assertTrue(TransferTest.shown(bus), TransferTest.shown(bus).startsWith("18路\n开往\n外滩"));

		click(kept, R.id.standcollect_text);
		assertEquals("人民广场->外滩\n", list(kept, R.id.standcollect_list));
		((ListView) kept.findViewById(R.id.standcollect_list)).performItemClick(null, 0, 0);
		ChangeResultActivity2 result = follow(kept, ChangeResultActivity2.class);
		// A reopened plan is queried from the server again, and its result list fills later on the
		// main looper, so the test waits until it has rows.
		waitFor(() -> ((ListView) result.findViewById(R.id.change_tv)).getAdapter().getCount() > 0);
		assertTrue(TransferTest.shown(result), TransferTest.shown(result).contains("人民广场->外滩\n推荐线路：1\n18路\n"));

		// The plans tab is showing, so row 0 is the kept plan; the store is checked as well as the
		// list.
		delete(kept, 0);
		assertEquals("", list(kept, R.id.standcollect_list));
		assertTrue(SPhelper.getAllByBasesName("store_stand", app()).isEmpty());
		// Switching back to the lines tab shows that deleting the plan left the kept line
		// untouched.
		click(kept, R.id.linecollect_text);
		assertEquals("18路(上行)->人民广场\n", list(kept, R.id.linecollect_list));
		delete(kept, 0);
		assertEquals("", list(kept, R.id.linecollect_list));
		assertTrue(SPhelper.getAllByBasesName("store_line", app()).isEmpty());
	}

	/** A kept plan whose start has a comma shows up to the comma, and is deleted whole. */
	@Test
	public void keptPlanWithACommaIsDeleted() {
		// The entry is written straight into "store_stand"; the start's name holds a comma, the
		// row shows only the text before it, and the delete must still remove the whole entry.
		ThreeMap three = new ThreeMap();
		three.setString("人民广场(1,2号口)->外滩", "0_0_0_人民广场(1,2号口),0_0_0_外滩___2026-12-16 08:00:00.000");
		SharedPreferencesHelp.WriteSharedPreferences("store_stand", three, app());
		BusCollectionActivity kept = start(BusCollectionActivity.class);
		click(kept, R.id.standcollect_text);
		assertEquals("人民广场(1\n", list(kept, R.id.standcollect_list));
		delete(kept, 0);
		assertEquals("", list(kept, R.id.standcollect_list));
		assertTrue(SPhelper.getAllByBasesName("store_stand", app()).isEmpty());
	}

	@Test
	public void newestFirstEachOnItsOwnPage() throws Exception {
		keepLine("人民广场", "外滩");
		// The store button on the second detail screen keeps its plan, next to the line its menu
		// kept.
		click(keepLine("南京东路", "成都北路"), R.id.store);
		// The pause stamps the star below strictly later than the store click, so newest-first
		// order puts 人民广场->外滩 above 南京东路->成都北路.
		Thread.sleep(5);
		// Row 1 of the history is the older query, 人民广场->外滩, because the later query sits at row
		// 0.
		star(1);
		BusCollectionActivity kept = start(BusCollectionActivity.class);
		assertEquals("18路(下行)->南京东路\n18路(上行)->人民广场\n", list(kept, R.id.linecollect_list));
		((ListView) kept.findViewById(R.id.linecollect_list)).performItemClick(null, 0, 0);
		BusInfoActivity bus = follow(kept, BusInfoActivity.class);
		assertEquals("南京东路", TransferTest.stop(bus));
		// The down direction arrives as the intent's "up" extra set to false.
		assertFalse(bus.getIntent().getBooleanExtra("up", true));

		click(kept, R.id.standcollect_text);
		assertEquals("人民广场->外滩\n南京东路->成都北路\n", list(kept, R.id.standcollect_list));
		// nothing ticked deletes nothing
		delete(kept);
		// Row 1 is 南京东路->成都北路; both kept lines stay in "store_line", so deleting a plan touches
		// only the plan store.
		delete(kept, 1);
		assertEquals("人民广场->外滩\n", list(kept, R.id.standcollect_list));
		assertEquals(2, SPhelper.getAllByBasesName("store_line", app()).size());
		((ListView) kept.findViewById(R.id.standcollect_list)).performItemClick(null, 0, 0);
		// Tapping a kept plan sets the application's start and end stations.
		assertEquals("人民广场", app().getPerStand().getStation_name());
		assertEquals("外滩", app().getEndStabd().getStation_name());
	}
}
