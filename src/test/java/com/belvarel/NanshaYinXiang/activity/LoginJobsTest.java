/*
 * Drives login, registration, logout and Weixin login through the real screens against the test
 * server. Most tests begin at MainActivity's "me" button, follow each started intent with next()
 * and start(), fill a form through submit(), and check toasts, the app's stored user and session,
 * and the "loginTo" extra. That extra differs by entry point: 0 from the feed, 3 from settings.
 * Accounts are created fresh in each test, so tests do not depend on each other's users.
 */
package com.belvarel.NanshaYinXiang.activity;

import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.wxapi.WXEntryActivity;

import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * JUnit makes a new instance for each test, but the logged-in user lives on the app, so tests that
 * need a logged-out start call clearLogInfo() first.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Called once before any test in the class for its effect; the returned value is not used.
		TestServer.url();
	}

	/** The login screen as the feed's "me" button opens it for a user who is not logged in. */
	private ActivityController<LoginActivity> loginFromFeed() throws Exception {
		// setup() takes the activity through create, start and resume, so its footer button can be
		// clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.common_footer_llyt_user).performClick();
		Intent intent = next(main, LoginActivity.class);
		assertEquals(0, intent.getIntExtra("loginTo", -1));
		// Returns the controller rather than the activity so the Weixin test can pause and resume
		// the login screen.
		return launch(intent);
	}

	private static void submit(LoginActivity login, boolean register, String key, String password) {
		// The register flag picks which form's fields to fill. Callers click login_btn_register
		// before passing true, so the register form is the one shown.
		type(login, register ? R.id.register_edt_username : R.id.login_edt_username, key);
		type(login, register ? R.id.register_edt_password : R.id.login_edt_password, password);
		login.findViewById(register ? R.id.register_btn_submit : R.id.login_btn_login).performClick();
	}

	private static void refused(LoginActivity login, boolean register, String key, String password, int hint)
			throws Exception {
		submit(login, register, key, password);
		// Only the toast is checked; tests assert at their end that no user was stored and no
		// screen was started.
		waitForToast(login.getString(hint));
	}

	private static String nick(NotesActivity notes) {
		return text(notes, R.id.user_tv_name);
	}

	@Test
	public void registersByEmailFromTheFeedAndGoesToOwnNotes() throws Exception {
		LoginActivity login = loginFromFeed().get();
		login.findViewById(R.id.login_btn_register).performClick();
		// A random address makes every run register a new account, so "account exists" cannot
		// occur here.
		String email = UUID.randomUUID() + "@example.com";
		submit(login, true, email, PASSWORD);
		waitForToast(login.getString(R.string.register_success));
		NotesActivity notes = start(next(login, NotesActivity.class));
		// After a successful registration from the feed, the login screen finishes behind the
		// notes screen.
		assertTrue(login.isFinishing());
		assertEquals(email, nick(notes));
	}

	@Test
	public void registersByMobileLogsOutInSettingsAndLogsBackInByMobile() throws Exception {
		LoginActivity login = loginFromFeed().get();
		login.findViewById(R.id.login_btn_register).performClick();
		String mobile = mobile();
		submit(login, true, mobile, PASSWORD);
		NotesActivity notes = start(next(login, NotesActivity.class));
		notes.findViewById(R.id.common_header_btn_rightimg).performClick();
		SettingActivityNew settings = start(next(notes, SettingActivityNew.class));
		settings.findViewById(R.id.setting_btn_logout).performClick();
		// Logging out clears the stored user at once, before any login screen opens.
		assertNull(app.getUserInfo());
		Intent intent = next(settings, LoginActivity.class);
		assertEquals(3, intent.getIntExtra("loginTo", -1));

		login = start(intent);
		submit(login, false, mobile, PASSWORD);
		// Logging in from settings (loginTo 3) only finishes the login screen; the next line
		// checks that no other screen is started.
		waitFor(login::isFinishing);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(mobile, app.getUserInfo().getPhone());
	}

	/** The stand-in forgets the session and ten minutes pass; then the messages screen must still load. */
	private void forgetSessionThenOpenMessages(NotesActivity notes) throws Exception {
		// forgetSession() returns the session value it dropped; opening the messages screen
		// afterwards must produce a new one, which the last line checks.
		String forgotten = forgetSession();
		notes.findViewById(R.id.common_header_btn_leftimg).performClick();
		NewsActivity news = start(next(notes, NewsActivity.class));
		// The empty-list toast shows that the messages request went through with a renewed session
		// instead of failing.
		waitForToast(news.getString(R.string.news_load_empty));
		assertNotEquals(forgotten, app.getSessionValue());
	}

	@Test
	public void logsInByEmailAndLogsInAgainWhenTheSessionIsForgotten() throws Exception {
		String email = register();
		// register() leaves the new user logged in, so that user is cleared for the feed to open
		// the login screen.
		app.clearLogInfo();
		LoginActivity login = loginFromFeed().get();
		submit(login, false, email, PASSWORD);
		NotesActivity notes = start(next(login, NotesActivity.class));
		assertEquals(email, nick(notes));
		forgetSessionThenOpenMessages(notes);
	}

	@Test
	public void weixinLoginsOnOneDeviceFindTheSameUser() throws Exception {
		int first = 0;
		NotesActivity notes = null;
		// Two rounds, each logged out first, so the second Weixin login must find the user made in
		// the first: the urlId from round 0 has to match the one after round 1.
		for (int i = 0; i < 2; i++) {
			app.clearLogInfo();
			ActivityController<LoginActivity> login = loginFromFeed();
			login.get().findViewById(R.id.login_imgbtn_weixinlogin).performClick();
			// The login screen is paused while WXEntryActivity runs and resumed after it finishes,
			// as when it goes to the background; the notes screen is looked for only after the
			// resume.
			login.pause();
			WXEntryActivity entry = start(next(login.get(), WXEntryActivity.class));
			waitFor(entry::isFinishing);
			login.resume();
			notes = start(next(login.get(), NotesActivity.class));
			assertTrue(nick(notes).startsWith("wx"));
			assertEquals(nick(notes), app.getUserInfo().getNick());
			if (i == 0)
				first = app.getUserInfo().getUrlId();
		}
		assertEquals(first, app.getUserInfo().getUrlId());
		forgetSessionThenOpenMessages(notes);
	}

	@Test
	public void theFormRefusesBadInputAndTheServersNo() throws Exception {
		String email = register();
		app.clearLogInfo();
		LoginActivity login = loginFromFeed().get();
		refused(login, false, "", PASSWORD, R.string.login_username_empty);
		refused(login, false, "abc", PASSWORD, R.string.login_email_error);
		refused(login, false, email, "", R.string.login_pwd_empty);
		refused(login, false, email, "12345", R.string.login_pwd_length);
		// Prefixing "x" keeps the address well formed but makes it unregistered, so the refusal
		// comes from the server.
		refused(login, false, "x" + email, PASSWORD, R.string.login_unregister);
		refused(login, false, email, "wrong1", R.string.login_pwd_error);
		login.findViewById(R.id.login_btn_register).performClick();
		refused(login, true, "13912", PASSWORD, R.string.register_username_length);
		refused(login, true, email, PASSWORD, R.string.register_account_exist);
		assertNull(app.getUserInfo());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
