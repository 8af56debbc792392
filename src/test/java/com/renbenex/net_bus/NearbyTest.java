/*
 * Checks the nearby-stations screen: after a location fix, stations within the chosen distance are
 * listed with their distance and lines, a line can be opened in a chosen direction, and the map
 * mode shows stop markers and the way to a stop. open pins the time of day through the
 * "net_bus.clock" property and waits for the first fix before starting the screen; the After
 * method clears that property again. The remaining helpers read rows, markers and the way straight
 * from the list's views and the map's overlays.
 */
package com.renbenex.net_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renbenex.net_bus.circuit_query.BusInfoActivity;
import com.renbenex.net_bus.nearby_bus.NearStationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** NearStationActivity, the stations around the device (People's Square by default). */
public class NearbyTest extends BusTest {

	/** The device has been located (as home does) when the user opens the nearby stations. */
	private static NearStationActivity open() {
		// Pins the time of day the app reads, so answers that depend on it are the same on every
		// run.
		System.setProperty("net_bus.clock", "08:03");
		// The location client is started as the home screen does, and the screen opens only once
		// mLatitude is set.
		app().mLocationClient.start();
		waitFor(() -> app().mLatitude != null);
		NearStationActivity near = start(NearStationActivity.class);
		waitFor(() -> list(near).getAdapter() != null);
		return near;
	}

	@After
	public void clock() {
		System.clearProperty("net_bus.clock");
	}

	private static ListView list(NearStationActivity near) {
		return (ListView) near.findViewById(R.id.nearlv);
	}

	private static String rows(NearStationActivity near) {
		// populateItems makes the list's shadow create its rows; without it a list that was never
		// laid out has no children for texts to read.
		shadowOf(list(near)).populateItems();
		return texts(list(near));
	}

	/** The row's view showing exactly text. */
	private static View find(View v, String text) {
		// The text is trimmed because line labels carry a trailing space, as in "18路 ".
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
			return v;
		}
		// Depth-first; the first match wins, so only the subtree passed in, here row 0, is
		// searched.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static AlertDialog chooseDirection(NearStationActivity near, String line) {
		// Clearing the recorded alerts keeps a dialog from an earlier call from ending the wait
		// below.
		ShadowAlertDialog.reset();
		find(list(near).getChildAt(0), line).performClick();
		// the loading dialog comes first, then the direction dialog once the line is in
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())
						.endsWith("选择方向"));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listsTheStationsAroundAndOpensALineInTheChosenDirection() {
		NearStationActivity near = open();
		String at500 = rows(near);
		// At the default 500 m, 人民广场 comes first at 163m and 西藏中路 fifth at 412m; 成都北路 at 809m lies
		// outside.
		assertTrue(at500, at500.startsWith("站点1\n人民广场\n163m\n去这里\n途经： \n"));
		assertTrue(at500, at500.contains("站点5\n西藏中路\n412m\n去这里\n途经： \n71路 \n"));
		assertFalse(at500, at500.contains("成都北路"));

		((Spinner) near.findViewById(R.id.near_distance)).setSelection(1);
		waitFor(() -> list(near).getAdapter().getCount() == 9);
		assertTrue(rows(near).contains("站点6\n成都北路\n809m\n去这里\n途经： \n18路 \n"));

		// the user taps 18路 under 人民广场, cancels, then asks again and takes the down direction
		AlertDialog dialog = chooseDirection(near, "18路");
		assertEquals("18路选择方向", shadowOf(dialog).getTitle().toString());
		// Cancelling the direction dialog must start no screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, shadowOf(near).getNextStartedActivity());
		dialog = chooseDirection(near, "18路");
		assertEquals("[新闸路-->外滩, 外滩-->新闸路]",
				Arrays.toString(shadowOf(dialog).getItems()));
		// Item 1 is 外滩-->新闸路; the screen starts the bus screen with "up" false and stationId 101.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(near).peekNextStartedActivity() != null);
		Intent next = shadowOf(near).peekNextStartedActivity();
		assertFalse(next.getBooleanExtra("up", true));
		assertEquals("101", next.getStringExtra("stationId"));

		BusInfoActivity bus = follow(near, BusInfoActivity.class);
		// The bus screen fills later, so the test waits for the 南京东路 line with its distance; the
		// header then names 新闸路 and stop 1 is 外滩.
		waitFor(() -> texts(bus.getWindow().getDecorView()).contains("[开往 南京东路]1.32公里"));
		String shown = texts(bus.getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("18路\n开往\n新闸路\n"));
		assertTrue(shown, shown.contains("1\n外滩\n起点\n"));
	}

	/**
	 * 人民广场 has a stop 163 m away and another across the road 211 m away: the list and the
	 * map keep the nearer one; "去这里" shows it alone with the way from the device to it.
	 */
	@Test
	public void keepsTheNearestStopOfANameListedTwiceAndShowsTheWayToIt() {
		NearStationActivity near = open();
		String at500 = rows(near);
		assertTrue(at500, at500.startsWith("站点1\n人民广场\n163m\n"));
		// Equal first and last positions show that 人民广场 is listed only once.
		assertEquals(at500, at500.indexOf("人民广场"), at500.lastIndexOf("人民广场"));
		assertFalse(at500, at500.contains("211m"));

		// In map mode the button's label turns to 列表, the way back to the list.
		click(near, R.id.map_text);
		assertEquals("列表", ((Button) near.findViewById(R.id.map_text)).getText().toString());
		MapView map = (MapView) near.findViewById(R.id.bmapsView);
		// Markers are drawn on the next fix, so one is triggered here.
		app().mLocationClient.start(); // the location service's next fix
		waitFor(() -> markers(map).size() > 0);
		// Only the five stations within 500 m get markers, each name once.
		assertEquals(new HashSet<String>(Arrays.asList("人民广场", "大世界", "黄河路", "武胜路", "西藏中路")),
				new HashSet<String>(markers(map)));
		// The marker sits at the nearer stop's point, in microdegrees: 31231700 is 31.2317°.
		assertEquals(new GeoPoint(31231700, 121474500), marker(map, "人民广场").getPoint());

		near.onBackPressed();
		assertEquals("地图", ((Button) near.findViewById(R.id.map_text)).getText().toString());
		// 去这里 on row 0, the nearest stop.
		list(near).getChildAt(0).findViewById(R.id.findstation).performClick();
		app().mLocationClient.start(); // the location service's next fix
		waitFor(() -> way(map) != null);
		assertEquals("[人民广场]", markers(map).toString());
		GeoPoint[] way = way(map);
		// The way starts at the same point as the stop's marker and runs on to a different second
		// point.
		assertEquals(new GeoPoint(31231700, 121474500), way[0]);
		assertEquals(new GeoPoint(31230400, 121473700), way[1]);
	}

	private static List<String> markers(MapView map) {
		// The linked set keeps titles in first-seen order and drops any repeated across overlays.
		Set<String> titles = new LinkedHashSet<String>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				for (Object item : ((ItemizedOverlay<?>) o).getAllItem()) {
					titles.add(((OverlayItem) item).getTitle());
				}
			}
		}
		return new ArrayList<String>(titles);
	}

	private static OverlayItem marker(MapView map, String title) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				for (Object item : ((ItemizedOverlay<?>) o).getAllItem()) {
					if (((OverlayItem) item).getTitle().equals(title)) {
						return (OverlayItem) item;
					}
				}
			}
		}
		// null when no overlay holds an item with that title.
		return null;
	}

	/**
	 * The first graphics overlay that holds graphics gives its first geometry's points; until one
	 * is drawn this returns null, which the wait polls for.
	 */
	private static GeoPoint[] way(MapView map) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof GraphicsOverlay && !((GraphicsOverlay) o).getAllGraphics().isEmpty()) {
				return ((GraphicsOverlay) o).getAllGraphics().get(0).getGeometry().getPoints();
			}
		}
		return null;
	}
}
