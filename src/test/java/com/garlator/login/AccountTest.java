/*
 * Covers account flows end to end through a simulated Phone and its stub server: registering,
 * recovering and changing a password, logging out, and the message and ring settings. Each test
 * gets a fresh Phone in setUp and stops its server in tearDown. Results are checked on three
 * sides: the toast or screen the app shows, the server's records (users, devices, sent text
 * messages), and what the app keeps locally, such as shared preferences. A private helper sends
 * raw web-service calls so server rules can be tested without the screens.
 */
package com.garlator.login;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.SplashActivity;
import com.garlator.bacteria.StartAndLoginTest;
import com.garlator.bacteria.settings.RingSettingActivity;
import com.garlator.bacteria.settings.SettingsActivity;
import com.garlator.bacteria.utils.webservice.CallWebService;
import com.garlator.phone.MediaStandIn;
import com.garlator.phone.Phone;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.server.stop();
	}

	/** Register: the screen's checks, a taken name (the server's message), then a new name logs in. */
	@Test
	public void register() throws Exception {
		// Starting again with no one logged in reaches the login screen, as the logout test also
		// shows.
		phone.relaunch();
		phone.click("btn_rigist");
		phone.type("edt_userName", "abc");
		// "abc" has three characters, under the four-character minimum in the message, so the
		// screen refuses it before anything else is checked.
		phone.click("btn_regist");
		assertEquals("注册账户由英文字母（大小写）、数字自由组合而成，长度4-30个字符", phone.toast());
		fillRegistration("zhangsan", "secret_1", "secret_2");
		assertEquals("两次密码不一致", phone.toast());
		fillRegistration("zhangsan", "secret_1", "secret_1");
		// zhangsan already exists on the server, so this refusal comes from the server's reply and
		// the register screen stays.
		assertEquals("用户名已存在，请换一个", phone.toast());
		assertTrue(phone.current() instanceof RegistActivity);

		fillRegistration("wangwu", "secret_1", "secret_1");
		assertTrue(phone.texts().contains("注册成功，是否要绑定儿童？"));
		phone.clickText("是");
		assertTrue(phone.current() instanceof MainActivity);
		phone.click("imageview_personalcenter");
		assertEquals("wangwu", ((TextView) phone.find("personal_name")).getText().toString());
		// The mobile number typed by fillRegistration reaches the server's user record.
		assertEquals("13900001111", phone.server.account.user("wangwu").getString("mobile_number"));
		// Counts local rows holding the typed password; zero means it was not kept as typed.
		assertEquals(0, StartAndLoginTest.savedRowsHolding("secret_1"));
	}

	/**
	 * Always types the same mobile, so only the name and the passwords vary between attempts.
	 */
	private void fillRegistration(String name, String password, String again) throws Exception {
		phone.type("edt_userName", name);
		phone.type("edt_password", password);
		phone.type("edt_sure_password", again);
		phone.type("edt_phone", "13900001111");
		phone.click("btn_regist");
	}

	/** Find password: an empty name, a number sent to the mobile, a wrong number, then the new password logs in. */
	@Test
	public void findPassword() throws Exception {
		phone.relaunch();
		phone.click("btn_find_password");
		phone.click("btn_getNumber");
		assertEquals("用户名不能为空", phone.toast());
		phone.type("edt_userName", "lisi");
		phone.click("btn_getNumber");
		assertEquals("验证码已发送到您的手机，请查收", phone.toast());
		// The number is read from the text the server recorded as sent to lisi's mobile, as a user
		// would read it on the phone.
		String number = lastText("15987654321", "验证码是(\\d+)");

		phone.type("edt_sure_number", "000000");
		// A wrong number keeps the user on the find-password screen.
		phone.click("btn_finish");
		assertEquals("验证码不正确", phone.toast());
		assertTrue(phone.current() instanceof FindPasswordActivity);
		phone.type("edt_sure_number", number);
		phone.click("btn_finish");
		assertEquals("新密码已发送到您的手机，请查收", phone.toast());
		assertTrue(phone.current() instanceof LoginActivity);

		phone.type("edt_userName", "lisi");
		// The new password comes from the server's latest text, matching the word characters after
		// its prefix.
		phone.type("edt_password", lastText("15987654321", "新登录密码是(\\w+)"));
		phone.click("btn_login");
		assertTrue(phone.current() instanceof MainActivity);
	}

	/** The group in PATTERN of the last text message the server sent to MOBILE. */
	private String lastText(String mobile, String pattern) {
		// Each entry is a pair of mobile and text, and the last entry is the newest.
		String[] sms = phone.server.account.sentTexts.get(phone.server.account.sentTexts.size() - 1);
		assertEquals(mobile, sms[0]);
		Matcher m = Pattern.compile(pattern).matcher(sms[1]);
		// Uses the text itself as the failure message, so a mismatch shows what was sent.
		assertTrue(sms[1], m.find());
		// Only group 1 is returned, so each pattern needs one capturing group.
		return m.group(1);
	}

	/** Change password from the personal centre: a wrong old one, the right one, and the next start logs in with the new one. */
	@Test
	public void changePassword() throws Exception {
		phone.logIn("lisi", "abc_123");
		phone.click("imageview_personalcenter");
		phone.click("change_password");
		fillPasswords("wrong_1", "newpass_9");
		assertEquals("旧密码不正确", phone.toast());
		assertTrue(phone.current() instanceof ChangePassword);
		fillPasswords("abc_123", "newpass_9");
		assertEquals("密码修改成功", phone.toast());
		assertTrue(phone.current() instanceof MainActivity);

		// The restart lands on MainActivity because the login survives it; logging out then lets
		// the new password be checked by hand.
		assertTrue(phone.relaunch() instanceof MainActivity);
		phone.click("imageview_personalcenter");
		phone.click("logout");
		phone.type("edt_userName", "lisi");
		phone.type("edt_password", "newpass_9");
		phone.click("btn_login");
		assertEquals("登录成功", phone.toast());
	}

	/**
	 * Old password first, then the new one twice; btn_regist is the submit button on this screen
	 * too.
	 */
	private void fillPasswords(String old, String password) throws Exception {
		phone.type("edt_password", old);
		phone.type("edt_sure_password", password);
		phone.type("edt_sure_password2", password);
		phone.click("btn_regist");
	}

	/** Message settings: push on and off (server and JPush), shake and ring kept; the ring screen lists, plays and saves. */
	@Test
	public void messageSettingsAndRing() throws Exception {
		phone.logIn("lisi", "abc_123");
		phone.click("imageview_personalcenter");
		phone.click("message_remind_setting");
		// The first click turns push on: the server records remind_is_push "1" and the device's
		// push id, and JPush is resumed. The second click turns it off and stops JPush.
		phone.click("toggleButton1");
		assertEquals("1", phone.server.account.user("lisi").getString("remind_is_push"));
		// JPushInterface makes its registration id once and then keeps it, so this call returns
		// the same id the app sent.
		assertEquals(JPushInterface.getRegistrationID(null),
				phone.server.account.devices.get(SplashActivity.Device_ID).getString("device_push_id"));
		assertFalse(JPushInterface.isPushStopped(null));
		phone.click("toggleButton1");
		assertEquals("0", phone.server.account.user("lisi").getString("remind_is_push"));
		assertTrue(JPushInterface.isPushStopped(null));
		phone.click("toggleButton2");
		// toggleButton2 is shake and toggleButton3 is sound, as the push test shows; leaving and
		// reopening the screen proves shake stayed off while sound stayed on.
		phone.back();
		phone.click("message_remind_setting");
		assertFalse(((CompoundButton) phone.find("toggleButton2")).isChecked());
		assertTrue(((CompoundButton) phone.find("toggleButton3")).isChecked());

		phone.click("tv_ring");
		assertTrue(phone.texts().containsAll(Arrays.asList("系统默认提示音", "Ceres", "Hello", "Tethys")));
		// A tap plays that row's sound before anything is saved: row 2 plays the second sound, and
		// row 0, the system default, plays the first.
		phone.item("ring_lv", 2, false);
		assertTrue(phone.plays(MediaStandIn.uri(2)));
		phone.item("ring_lv", 0, false);
		assertTrue(phone.plays(MediaStandIn.uri(1)));
		phone.item("ring_lv", 3, false);
		phone.click("title_more_image");
		assertEquals("提示音保存成功", phone.toast());
		assertTrue(phone.current() instanceof SettingsActivity);
		// The saved choice is the row position, 3.
		assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("ring", Context.MODE_PRIVATE).getInt("ring", -1));
	}

	/** Log out from the personal centre: the login screen, and the next start does not log in by itself. */
	@Test
	public void logout() throws Exception {
		phone.logIn("zhangsan", "123456");
		phone.click("imageview_personalcenter");
		assertEquals("zhangsan", ((TextView) phone.find("personal_name")).getText().toString());
		phone.click("logout");
		assertTrue(phone.current() instanceof LoginActivity);
		// The start after logging out stops at login, so logging out cleared the automatic login.
		assertTrue(phone.relaunch() instanceof LoginActivity);
	}

	/** The ring screen starts at the saved choice, so saving without a tap keeps it. */
	@Test
	public void ringSavedWithoutTapKeepsChoice() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is in place before the screen opens.
		app.getSharedPreferences("ring", Context.MODE_PRIVATE).edit().putInt("ring", 2).commit();
		phone.open(new Intent(app, RingSettingActivity.class), -1);
		// The list's check starts at the saved position 2, so saving without a tap writes 2 back.
		assertEquals(2, ((ListView) phone.find("ring_lv")).getCheckedItemPosition());
		phone.click("title_more_image");
		assertEquals(2, app.getSharedPreferences("ring", Context.MODE_PRIVATE).getInt("ring", -1));
	}

	/** A verification number works once, and only for the user it was sent to. */
	@Test
	public void verifyNumberIsPerUserAndSingleUse() throws Exception {
		// Code "0" means accepted and "1" refused: the number sent to zhangsan fails for lisi,
		// works once for zhangsan and fails when used again, and an unknown user gets no number.
		assertEquals("0", call("SendVerifyNumber", "user_name", "zhangsan"));
		String number = lastText("13812345678", "验证码是(\\d+)");
		assertEquals("1", call("FindLoginPassword", "user_name", "lisi", "verify_number", number));
		assertEquals("0", call("FindLoginPassword", "user_name", "zhangsan", "verify_number", number));
		assertEquals("1", call("FindLoginPassword", "user_name", "zhangsan", "verify_number", number));
		assertEquals("1", call("SendVerifyNumber", "user_name", "nobody"));
	}

	/**
	 * Turns alternating key and value arguments into ordered parameters for the Account service
	 * and returns the code of the reply's first element; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private String call(String method, String... keysAndValues) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONArray(CallWebService.callWebService(method, params, "Account")).getJSONObject(0).getString("code");
	}

}
