package com.belvarel.NanshaYinXiang.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.model.RequestShield;
import com.belvarel.NanshaYinXiang.model.ResponseLogin;
import com.belvarel.NanshaYinXiang.model.UserModel;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final String PASSWORD = "pass+/=word";

	private final AppHandler app = AppHandler.getInstance();
	private final LoginRegisterHandler handler = LoginRegisterHandler.getInstance();

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	private String register() {
		String email = UUID.randomUUID() + "@example.com";
		assertEquals(0, handler.emialRegister(email, PASSWORD, "email").getCode());
		return email;
	}

	@Test
	public void registeredByEmailLogsInAndAWrongPasswordSavesNoUser() {
		String email = register();
		assertEquals(email, app.getUserInfo().getEmail());
		int id = app.getUserInfo().getUrlId();
		app.clearLogInfo();

		ResponseLogin wrong = handler.emialLogin(email, "wrong");
		assertEquals(1002, wrong.getCode());
		assertNull(app.getUserInfo());

		assertEquals(0, handler.emialLogin(email, PASSWORD).getCode());
		assertEquals(id, app.getUserInfo().getUrlId());
	}

	@Test
	public void aSessionTheServerForgotIsRenewedByReLogin() throws Exception {
		String email = register();
		app.saveLoginConfig(email, PASSWORD, "Emial");
		String forgotten = app.getSessionValue();
		assertTrue(app.requestLogout());
		// More than ten minutes since the login, so the next protected call checks it first.
		RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
				.putLong("logintime", 0).commit();

		assertTrue(app.getShieldList().isEmpty());
		assertNotEquals(forgotten, app.getSessionValue());
	}

	@Test
	public void aBlockedUserIsListedUntilUnblocked() throws Exception {
		register();
		int blocked = app.getUserInfo().getUrlId();
		register();
		RequestShield shield = new RequestShield();
		shield.setId(blocked);
		shield.setShield(true);
		assertTrue(app.setShield(shield));
		List<UserModel> list = app.getShieldList();
		assertEquals(1, list.size());
		assertEquals(blocked, list.get(0).getUrlId());

		shield.setShield(false);
		assertTrue(app.setShield(shield));
		assertTrue(app.getShieldList().isEmpty());
	}

	@Test
	public void anUnknownAccountIsRefused() {
		assertEquals(2001, handler.emialLogin("nobody@example.com", PASSWORD).getCode());
		assertNull(app.getUserInfo());
	}

	@Test
	public void aMobileAccountLogsInButCannotBeRegisteredTwice() {
		String mobile = String.format("139%08d", new Random().nextInt(100000000));
		assertEquals(0, handler.emialRegister(mobile, PASSWORD, "mobile").getCode());
		assertEquals(mobile, app.getUserInfo().getPhone());

		assertEquals(2002, handler.emialRegister(mobile, "other", "mobile").getCode());
		app.clearLogInfo();
		assertEquals(0, handler.emialLogin(mobile, PASSWORD).getCode());
		assertEquals(mobile, app.getUserInfo().getPhone());
	}
}
