/*
 * Robolectric tests that drive LoginActivity, ChangePasswordActivity and LostPasswordActivity by
 * typing into fields and clicking buttons, with answers coming from the app's server. Success
 * shows as a toast and a server refusal as an alert dialog. A local form check shows as exactly
 * one toast with no new dialog, which means no request was sent. The tests share the application's
 * userId, so each clears or sets it before opening screens. The first test takes one user through
 * register, change password, log out, log in and retrieval, in that order.
 */
package com.renbenex.net_bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.renbenex.net_bus.more.ChangePasswordActivity;
import com.renbenex.net_bus.more.LoginActivity;
import com.renbenex.net_bus.more.LostPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account: register, log in, log out, change and retrieve the password, with the forms' checks and the server's refusals. */
public class AccountTest extends BusTest {

	/**
	 * Sets the text of the TextView with the given id, just as if the user had typed it.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks the button and runs the looper until the server's answer shows as an alert; returns its text. */
	private static String alertAfter(Activity activity, int button) {
		// Remembered so that the wait ends only when a different dialog appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(activity, button);
		// The progress dialog shown while a request runs is itself an AlertDialog, so it is
		// skipped; the wait ends on the dialog that carries the answer.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks the button and runs the looper until a new toast shows; returns its text. */
	private static String toastAfter(Activity activity, int button) {
		// Counted before the click, so the wait ends on the toast this click causes.
		int shown = ShadowToast.shownToastCount();
		click(activity, button);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Fills the four registration fields. The registration form must already be showing, which
	 * clicking register_text does.
	 */
	private static void register(LoginActivity login, String name, String password, String confirm, String email) {
		type(login, R.id.name_edit, name);
		type(login, R.id.password_edit, password);
		type(login, R.id.surepassword_edit, confirm);
		type(login, R.id.email_edit, email);
	}

	@Test
	public void registersChangesPasswordLogsOutLogsInAndRetrieves() {
		// Logged out first, so the login screen opens with its forms.
		app().userId = null;
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register_text);
		register(login, "tom_1", "abc123", "abc123", "tom@example.com");
		assertEquals("注册成功!", toastAfter(login, R.id.registered_but));
		// Registration finishes the screen and leaves the new user's id in the app.
		assertTrue(login.isFinishing());
		String id = app().userId;
		assertTrue(id != null);

		login = start(LoginActivity.class);
		// Opened again while logged in, the screen hides the login form and shows the logged-in
		// panel.
		assertEquals(View.GONE, login.findViewById(R.id.login_relative).getVisibility());
		assertTrue(texts(login.findViewById(R.id.logout)).contains("您已登录"));
		click(login, R.id.changepassword_bt);
		ChangePasswordActivity change = follow(login, ChangePasswordActivity.class);
		type(change, R.id.old_password, "abc123");
		type(change, R.id.new_password, "xyz789");
		type(change, R.id.new_password_confirm, "xyz789");
		assertEquals("密码修改成功!", toastAfter(change, R.id.sure_but));
		assertTrue(change.isFinishing());

		// Logs out through the first LoginActivity, which is still open; logging out answers with
		// an alert, not a toast.
		assertEquals("登出成功!", alertAfter(login, R.id.layout_bt));
		assertNull(app().userId);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_relative).getVisibility());

		// Logging in with the new password proves the change reached the server, and the same user
		// id comes back.
		type(login, R.id.loginname_edit, "tom_1");
		type(login, R.id.loginpassword_edit, "xyz789");
		assertEquals("登录成功!", toastAfter(login, R.id.login_but));
		assertEquals(id, app().userId);

		login = start(LoginActivity.class);
		app().userId = null;
		click(login, R.id.lost_but);
		LostPasswordActivity lost = follow(login, LostPasswordActivity.class);
		type(lost, R.id.telephonenumber_edit, "tom_1");
		type(lost, R.id.email_edit, "tom@example.com");
		// Retrieving the password answers with an alert.
		assertEquals("已经向您发送密码,请查收", alertAfter(lost, R.id.sure_but));
	}

	/** Clicks the button and returns the toast the form's check shows at once; nothing is sent. */
	private static String refused(Activity activity, int button) {
		// Both values are recorded: a local check adds exactly one toast and opens no dialog, not
		// even the progress dialog a request would show.
		Dialog before = ShadowDialog.getLatestDialog();
		int shown = ShadowToast.shownToastCount();
		click(activity, button);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertSame(before, ShadowDialog.getLatestDialog());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void formsRefuseBadInputBeforeSending() {
		app().userId = null;
		LoginActivity login = start(LoginActivity.class);
		// The checks run in order, and an empty account is caught before anything else.
		assertEquals("账号不能为空!", refused(login, R.id.login_but));
		type(login, R.id.loginname_edit, "tom");
		// 16 characters, one more than the 15 allowed.
		type(login, R.id.loginpassword_edit, "1234567890123456");
		assertEquals("密码最大长度为15!", refused(login, R.id.login_but));
		type(login, R.id.loginname_edit, "tom.1");
		type(login, R.id.loginpassword_edit, "abc123");
		// A dot counts as a special symbol in an account name.
		assertEquals("账号不允许输入特殊符号!", refused(login, R.id.login_but));

		click(login, R.id.register_text);
		register(login, "", "abc123", "abc123", "tom@example.com");
		assertEquals("账号不能为空!", refused(login, R.id.registered_but));
		register(login, "tom", "abc123", "abc124", "tom@example.com");
		assertEquals("两次输入密码不同!", refused(login, R.id.registered_but));
		register(login, "tom", "abc123", "abc123", "tom@example");
		assertEquals("邮箱格式不正确!", refused(login, R.id.registered_but));
		// 21 characters, one more than the 20 allowed.
		register(login, "t23456789012345678901", "abc123", "abc123", "tom@example.com");
		assertEquals("账号最大长度为20!", refused(login, R.id.registered_but));
		// A full-width exclamation mark is refused too.
		register(login, "tom！", "abc123", "abc123", "tom@example.com");
		assertEquals("账号不允许输入特殊符号!", refused(login, R.id.registered_but));

		ChangePasswordActivity change = start(ChangePasswordActivity.class);
		assertEquals("原密码不能为空！", refused(change, R.id.sure_but));
		type(change, R.id.old_password, "abc123");
		type(change, R.id.new_password, "xyz789");
		type(change, R.id.new_password_confirm, "xyz780");
		// The confirmation differs from the new password only in its last digit.
		assertEquals("两次输入的密码不同！", refused(change, R.id.sure_but));
		type(change, R.id.new_password, "abc123");
		type(change, R.id.new_password_confirm, "abc123");
		// The two new entries now match, but they equal the old password.
		assertEquals("新旧密码不能相同！", refused(change, R.id.sure_but));

		LostPasswordActivity lost = start(LostPasswordActivity.class);
		assertEquals("账户不能为空!", refused(lost, R.id.sure_but));
		type(lost, R.id.telephonenumber_edit, "tom");
		// No @, so the email check fails even though the account is valid.
		type(lost, R.id.email_edit, "tom.example.com");
		assertEquals("邮箱格式不正确!", refused(lost, R.id.sure_but));
		// A slash is refused in the account field of this form as well.
		type(lost, R.id.telephonenumber_edit, "tom/1");
		type(lost, R.id.email_edit, "tom@example.com");
		assertEquals("账号不允许输入特殊符号!", refused(lost, R.id.sure_but));
	}

	@Test
	public void serverRefusalsShowTheirMessages() {
		app().userId = null;
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register_text);
		// Three spaces pass the form's checks, but the server refuses the name, so the answer
		// comes as an alert.
		register(login, "   ", "abc123", "abc123", "ann@example.com");
		assertEquals("无效用户名", alertAfter(login, R.id.registered_but));
		register(login, "ann_2", "abc123", "abc123", "ann@example.com");
		assertEquals("注册成功!", toastAfter(login, R.id.registered_but));
		// A new screen, logged out again, to register the same name a second time.
		login = start(LoginActivity.class);
		app().userId = null;
		click(login, R.id.register_text);
		register(login, "ann_2", "abc123", "abc123", "ann@example.com");
		// The server refuses the duplicate name.
		assertEquals("用户名重复", alertAfter(login, R.id.registered_but));

		// The refused screen stays open, and its login form is used next.
		type(login, R.id.loginname_edit, "ann_2");
		type(login, R.id.loginpassword_edit, "abc124");
		// A wrong password gives a failure alert and leaves the app logged out.
		assertEquals("登录失败!", alertAfter(login, R.id.login_but));
		assertNull(app().userId);
		type(login, R.id.loginpassword_edit, "abc123");
		assertEquals("登录成功!", toastAfter(login, R.id.login_but));

		ChangePasswordActivity change = start(ChangePasswordActivity.class);
		type(change, R.id.old_password, "abc124");
		type(change, R.id.new_password, "xyz789");
		type(change, R.id.new_password_confirm, "xyz789");
		// A wrong old password is refused by the server, and the screen stays open for another
		// try.
		assertEquals("原密码错误", alertAfter(change, R.id.sure_but));
		assertFalse(change.isFinishing());

		String id = app().userId;
		// An id the server does not know, so logging out fails and the logged-in panel stays; the
		// real id is put back afterwards.
		app().userId = "999";
		login = start(LoginActivity.class);
		assertEquals("登出失败", alertAfter(login, R.id.layout_bt));
		assertEquals(View.VISIBLE, login.findViewById(R.id.logout).getVisibility());
		app().userId = id;

		LostPasswordActivity lost = start(LostPasswordActivity.class);
		type(lost, R.id.telephonenumber_edit, "bob_3");
		type(lost, R.id.email_edit, "ann@example.com");
		// An unknown account is refused.
		assertEquals("无效用户名或用户不存在", alertAfter(lost, R.id.sure_but));
		type(lost, R.id.telephonenumber_edit, "ann_2");
		type(lost, R.id.email_edit, "bob@example.com");
		// A known account with an email that is not its own is refused with a different message.
		assertEquals("无效邮箱或非注册邮箱", alertAfter(lost, R.id.sure_but));
	}
}
