/*
 * Exercises the More menu and the screens it reaches against the bus server that BusTest starts:
 * menu navigation, the about and tools pages, the version check and update download, feedback,
 * news, and the error texts when no connection can be made. Dialogs, toasts and alerts appear only
 * after server answers are handled on the main looper, so each helper records the latest one
 * before an action and waits for a new one. The proxy test sets JVM-wide system properties and
 * clears them in finally, so later tests are not affected.
 */
package com.renbenex.net_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenex.net_bus.more.AboutActivity;
import com.renbenex.net_bus.more.ActivitiesInformationActivity;
import com.renbenex.net_bus.more.ChangeCityActivity;
import com.renbenex.net_bus.more.HelpActivity;
import com.renbenex.net_bus.more.HezuoActivity;
import com.renbenex.net_bus.more.InformationDetailActivity;
import com.renbenex.net_bus.more.LoginActivity;
import com.renbenex.net_bus.more.MoreActivity;
import com.renbenex.net_bus.more.OpinionActivity;
import com.renbenex.net_bus.more.ToolsetActivity;
import com.renbenex.net_bus.utils.SPhelper;
import com.renbenex.net_bus.utils.UpdateService;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** More, with its feedback, news, tools and about screens. */
public class MoreTest extends BusTest {

	/**
	 * Taps a menu row by position; the positions used below must follow the menu's order.
	 */
	private static void tap(MoreActivity more, int position) {
		ListView list = (ListView) more.findViewById(R.id.more_list);
		list.performItemClick(null, position, 0);
	}

	/**
	 * Waits for a showing dialog other than the one recorded before; progress dialogs are passed
	 * over because a loading dialog shows before the answer's dialog.
	 */
	private static Dialog dialogAfter(Runnable action) {
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Comparing the toast count, not the text, lets a toast that repeats an earlier text still
	 * count as new.
	 */
	private static String toastAfter(Runnable action) {
		int shown = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void moreOpensEachEntry() {
		MoreActivity more = start(MoreActivity.class);
		assertTrue(texts(more.findViewById(R.id.more_list)).contains("版本检测\n城市切换\n用户登录"));
		// Indexed by menu position; null marks rows that start an intent, not a screen class: row
		// 3 shares, row 6 opens a web page. The loop starts at 1 because row 0 runs the version
		// check.
		Class<?>[] screens = { null, ChangeCityActivity.class, LoginActivity.class, null,
				OpinionActivity.class, ActivitiesInformationActivity.class, null, ToolsetActivity.class,
				HezuoActivity.class, AboutActivity.class, HelpActivity.class };
		for (int i = 1; i < screens.length; i++) {
			tap(more, i);
			Intent next = shadowOf(more).getNextStartedActivity();
			if (screens[i] != null) {
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			} else if (i == 3) {
				// The started intent wraps the share intent in EXTRA_INTENT; the wrapped one is an
				// ACTION_SEND whose text carries the download link.
				Intent share = next.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, share.getAction());
				assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ibus.apk"));
			} else {
				// Row 6 opens a web page through ACTION_VIEW; only its host is checked.
				assertEquals(Intent.ACTION_VIEW, next.getAction());
				assertEquals("weibo.cn", next.getData().getHost());
			}
		}
		// These two screens are opened for real so their layouts are checked for text, not only
		// the intent that started them.
		tap(more, 8);
		assertTrue(texts(follow(more, HezuoActivity.class).getWindow().getDecorView()).contains("合作方式"));
		tap(more, 10);
		assertTrue(texts(follow(more, HelpActivity.class).getWindow().getDecorView()).contains("实时公交"));
		click(more, R.id.bottom_back);
		assertTrue(more.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionName() {
		AboutActivity about = start(AboutActivity.class);
		assertEquals("当前版本号:1.0", ((TextView) about.findViewById(R.id.banbenhao)).getText().toString());
	}

	@Test
	public void versionCheckDownloadsTheUpdateAndOpensTheInstaller() throws Exception {
		MoreActivity more = start(MoreActivity.class);
		// Row 0 asks the server; its dialog lists the installed version 1.0 and the new version's
		// notes.
		Dialog dialog = dialogAfter(() -> tap(more, 0));
		String shown = texts(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.contains("发现新版本\n您当前安装的版本:1.0\n1. 换乘方案可以收藏"));
		// Tapping yes shows the toast, closes the dialog and records a service start; Robolectric
		// does not run that service, so the test builds it from the recorded intent and calls
		// startCommand with flags 0 and start id 1.
		assertEquals("开始下载...", toastAfter(() -> dialog.findViewById(R.id.yes).performClick()));
		assertFalse(dialog.isShowing());
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// The service downloads and then starts the installer; getNextStartedActivity removes the
		// intent it returns, so the one-slot array keeps it for the lambda.
		waitFor(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer's data URI names the downloaded file, whose bytes are the server's update
		// body.
		byte[] apk = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
		assertEquals("net_bus 1.1 (2)\n", new String(apk, StandardCharsets.UTF_8));
	}

	@Test
	public void toolsKeepTheirSwitchesAndCheckTheVersion() {
		ToolsetActivity tools = start(ToolsetActivity.class);
		assertEquals("当前版本:1.0 检查是否有最新版本下载",
				((TextView) tools.findViewById(R.id.version_info)).getText().toString());
		// Location and sync are clicked once, the map twice and launch not at all; after
		// reopening, one click has turned a switch off and two have turned it back on, so the
		// states outlive the screen.
		click(tools, R.id.dingwei_but);
		click(tools, R.id.map_bt);
		click(tools, R.id.map_bt);
		click(tools, R.id.tongbu);
		tools = start(ToolsetActivity.class);
		int[] ids = { R.id.dingwei_but, R.id.map_bt, R.id.launch_bt, R.id.tongbu };
		boolean[] off = { true, false, false, true };
		for (int i = 0; i < ids.length; i++) {
			ImageButton button = (ImageButton) tools.findViewById(ids[i]);
			// A switch counts as off when its button's drawable was created from R.drawable.off.
			assertEquals(off[i], shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.off);
		}
		// tools was reassigned above, so this final copy is what the lambda captures.
		ToolsetActivity shown = tools;
		Dialog dialog = dialogAfter(() -> click(shown, R.id.update_bt));
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("发现新版本"));
		// Tapping no closes the dialog without recording any service start.
		dialog.findViewById(R.id.no).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void feedbackSendsTheTextAndRefusesAnEmptyOne() {
		OpinionActivity opinion = start(OpinionActivity.class);
		// Empty text gives only a toast and no dialog; text of blanks gets past that check and is
		// refused by an alert instead.
		assertEquals("意见内容不能为空!", toastAfter(() -> click(opinion, R.id.submit_but)));
		assertNull(ShadowDialog.getLatestDialog());
		((TextView) opinion.findViewById(R.id.opinion_edit)).setText("   ");
		assertEquals("意见内容不能为空", alertAfter(() -> click(opinion, R.id.submit_but)));
		((TextView) opinion.findViewById(R.id.opinion_edit)).setText("18路早上班次太少");
		assertEquals("感谢您的反馈！", alertAfter(() -> click(opinion, R.id.submit_but)));
	}

	/**
	 * Like dialogAfter but for alert dialogs; it returns the message and does not require the
	 * dialog to be showing.
	 */
	private static String alertAfter(Runnable action) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void newsListsTheCitysItemsAndOpensOne() {
		// The saved city, with id 1, is the city whose news the server returns: three items here.
		new SPhelper(app()).saveCity("上海", 1);
		ActivitiesInformationActivity news = start(ActivitiesInformationActivity.class);
		ListView list = (ListView) news.findViewById(R.id.detail_list_showlv);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("实时公交上线", texts(list.getAdapter().getView(1, null, list)).trim());
		list.performItemClick(null, 1, 1);
		// The detail screen may start only after a server round trip, so the wait peeks, leaving
		// the intent for follow to take.
		waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
		InformationDetailActivity detail = follow(news, InformationDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("在线路页面可查看车辆实时位置"));
	}

	/** With every connection refused (a SOCKS proxy setting at a closed port) the screens show their error text. */
	@Test
	public void unreachableServerShowsTheErrorText() throws Exception {
		// Binding port 0 gets a free port; closing the socket at once leaves a port nobody listens
		// on, so every connection made through the proxy is refused.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", String.valueOf(closed));
		// The non-proxy lists are emptied so that connections to the local server also go through
		// the refusing proxy.
		System.setProperty("socksNonProxyHosts", "");
		System.setProperty("http.nonProxyHosts", "");
		try {
			MoreActivity more = start(MoreActivity.class);
			assertEquals("网络连接失败，请稍后再试", toastAfter(() -> tap(more, 0)));
			OpinionActivity opinion = start(OpinionActivity.class);
			((TextView) opinion.findViewById(R.id.opinion_edit)).setText("18路早上班次太少");
			assertEquals("连接失败", toastAfter(() -> click(opinion, R.id.submit_but)));
			// userId is cleared so a failed login shows: the screen must stay open and userId must
			// stay null.
			app().userId = null;
			LoginActivity login = start(LoginActivity.class);
			((TextView) login.findViewById(R.id.loginname_edit)).setText("tom_1");
			((TextView) login.findViewById(R.id.loginpassword_edit)).setText("abc123");
			click(login, R.id.login_but);
			// Login shows a progress dialog; once it is dismissed the attempt is over and its
			// result can be checked.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(login.isFinishing());
			assertNull(app().userId);
		} finally {
			// Cleared in finally, so later tests connect directly even when an assertion here
			// fails.
			System.clearProperty("socksProxyHost");
			System.clearProperty("socksProxyPort");
			System.clearProperty("socksNonProxyHosts");
			System.clearProperty("http.nonProxyHosts");
		}
	}
}
