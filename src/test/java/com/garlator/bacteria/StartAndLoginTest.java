package com.garlator.bacteria;

import android.database.DatabaseUtils;
import android.os.Looper;

import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.dao.DbUtils;
import com.garlator.bacteria.utils.webservice.CallWebService;
import com.garlator.bacteria.utils.webservice.MD5Util;
import com.garlator.login.LoginActivity;
import com.garlator.phone.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.server.stop();
	}

	/** Start with no saved login: the splash, then the login screen. */
	@Test
	public void startsAtLoginWithoutSavedLogin() throws Exception {
		assertTrue(phone.launch() instanceof SplashActivity);
		phone.waitFor(6000);
		assertTrue(phone.current() instanceof LoginActivity);
	}

	/** The login checks, the server's answer, and the next start logging in by itself. */
	@Test
	public void logsInAndNextStartLogsInByItself() throws Exception {
		phone.relaunch();
		phone.click("btn_login");
		assertEquals("用户名不能为空", phone.toast());
		phone.type("edt_userName", "zhangsan");
		phone.click("btn_login");
		assertEquals("密码不能为空", phone.toast());
		phone.type("edt_password", "wrong-1");
		phone.click("btn_login");
		assertEquals("密码错误", phone.toast());
		assertTrue(phone.current() instanceof LoginActivity);
		phone.type("edt_password", "123456");
		phone.click("btn_login");
		assertEquals("登录成功", phone.toast());
		assertTrue(phone.current() instanceof MainActivity);
		assertEquals(0, savedRowsHolding("123456"));

		assertTrue(phone.relaunch() instanceof MainActivity);
	}

	/** How many saved logins hold TEXT as their password, in either column. */
	public static long savedRowsHolding(String text) {
		return DatabaseUtils.longForQuery(DbUtils.getReadableDatabase(RuntimeEnvironment.getApplication()),
				"select count(*) from loginSetting where ? in (login_pwd, real_pwd)", new String[] { text });
	}

	/** A saved login whose reply comes after the splash's 3 s still opens the main screen. */
	@Test
	public void slowAutoLoginStillOpensMain() throws Exception {
		phone.logIn("zhangsan", "123456");
		LoginAllBean.getInstance().setIfLogin(false);
		synchronized (phone.server) { // the server answers no call until the block ends
			phone.launch();
			shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
		}
		phone.settle();
		assertTrue(phone.current() instanceof MainActivity);
	}

	/** The SOAP form of a call reaches the server and returns the method's reply. */
	@Test
	public void soapCallReturnsTheReply() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("login_name", "lisi");
		params.put("login_password", MD5Util.MD5Encode("abc_123"));
		JSONObject reply = new JSONArray(CallWebService.callWebService_s("Login", params, "Account")).getJSONObject(0);
		assertEquals("0", reply.getString("code"));
		assertEquals("15987654321", reply.getJSONObject("data").getString("mobile_number"));

		Constants.endPoint = "http://127.0.0.1:1/"; // no server: no reply, as from the form call
		assertEquals("", CallWebService.callWebService_s("Login", params, "Account"));
	}
}
