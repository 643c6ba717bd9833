/*
 * Checks account handling through LoginRegisterHandler and the shared app handler against the
 * server. Registering logs the user in and stores the user, while a failed login stores none. The
 * returned code tells the cases apart: 0 for success, 1002 for a wrong password, 2001 for an
 * unknown account and 2002 for registering the same account twice.
 */
package com.belvarel.NanshaYinXiang.handler;

import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.model.ResponseLogin;
import com.belvarel.NanshaYinXiang.model.UserModel;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private final LoginRegisterHandler handler = LoginRegisterHandler.getInstance();

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	@Test
	public void registeredByEmailLogsInAndAWrongPasswordSavesNoUser() {
		String email = register();
		assertEquals(email, app.getUserInfo().getEmail());
		int id = me();
		// Logged out first, so any user found after the failed login could only have been stored
		// by it.
		app.clearLogInfo();

		ResponseLogin wrong = handler.emialLogin(email, "wrong");
		assertEquals(1002, wrong.getCode());
		assertNull(app.getUserInfo());

		assertEquals(0, handler.emialLogin(email, PASSWORD).getCode());
		assertEquals(id, app.getUserInfo().getUrlId());
	}

	@Test
	public void aSessionTheServerForgotIsRenewedByReLogin() throws Exception {
		register();
		// forgetSession returns the session the server no longer knows. The shield list request
		// that follows still succeeds with an empty list and leaves a different session value,
		// which is the renewal.
		String forgotten = forgetSession();

		assertTrue(app.getShieldList().isEmpty());
		assertNotEquals(forgotten, app.getSessionValue());
	}

	@Test
	public void aBlockedUserIsListedUntilUnblocked() throws Exception {
		register();
		int blocked = me();
		register();
		block(blocked, true);
		List<UserModel> list = app.getShieldList();
		assertEquals(1, list.size());
		assertEquals(blocked, list.get(0).getUrlId());

		block(blocked, false);
		assertTrue(app.getShieldList().isEmpty());
	}

	@Test
	public void anUnknownAccountIsRefused() {
		assertEquals(2001, handler.emialLogin("nobody@example.com", PASSWORD).getCode());
		assertNull(app.getUserInfo());
	}

	@Test
	public void aMobileAccountLogsInButCannotBeRegisteredTwice() {
		String mobile = mobile();
		// The third argument picks the account kind, here a phone number instead of an email.
		assertEquals(0, handler.emialRegister(mobile, PASSWORD, "mobile").getCode());
		assertEquals(mobile, app.getUserInfo().getPhone());

		assertEquals(2002, handler.emialRegister(mobile, "other", "mobile").getCode());
		app.clearLogInfo();
		assertEquals(0, handler.emialLogin(mobile, PASSWORD).getCode());
		assertEquals(mobile, app.getUserInfo().getPhone());
	}
}
