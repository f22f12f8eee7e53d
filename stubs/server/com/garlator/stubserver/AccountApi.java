/*
 * Part of the replacement web service (see StubServer): the Account service, over the seed
 * users of data/users.json and the users registered since, and System/SaveDevice. Text messages
 * to a mobile number are a stand-in: recorded in sentTexts and printed instead of sent.
 */
package com.garlator.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all account state in memory in the maps below; the handlers registered in the constructor
 * read and change them, so a registration or password change made by one call is seen by every
 * later call on the same instance.
 */
public class AccountApi {
	/** user_name → user (user_name, login_password as MD5, mobile_number, user_email, user_photo, remind_is_push). */
	final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** user_name → the verification number last sent to the user's mobile number. */
	private final Map<String, String> verifyNumbers = new HashMap<String, String>();
	/** The text messages "sent", oldest first: { mobile number, text }. */
	public final List<String[]> sentTexts = new ArrayList<String[]>();
	/** device_id → the device's push registration (device_push_id, device_type). */
	public final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
	/**
	 * Draws both the six-digit verification numbers and the eight-character reset passwords.
	 */
	private final SecureRandom random = new SecureRandom();

	AccountApi(StubServer server) throws org.json.JSONException {
		JSONArray seed = StubServer.data("users").getJSONArray("users");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject user = seed.getJSONObject(i);
			// Seed records carry a plain "password"; it is replaced by its StubServer.md5 value
			// under login_password and then removed, so only the digest stays in the record.
			user.put("login_password", StubServer.md5(user.getString("password")));
			user.remove("password");
			// The LinkedHashMap keeps seed order; a later seed entry with the same user_name
			// replaces the earlier record but keeps its position.
			users.put(user.getString("user_name"), user);
		}
		// Handlers read their arguments from p by parameter name.
		server.register("Account", "Login", new StubServer.Api() {
			@Override
			public Object handle(Map<String, String> p) throws Exception {
				// These two parameters are passed untrimmed and may be null; a null name finds no
				// user, and a null password fails the comparison in login.
				return login(p.get("login_name"), p.get("login_password"));
			}
		});
		server.register("Account", "Register", p -> register(p));
		server.register("Account", "SendVerifyNumber", p -> sendVerifyNumber(p.get("user_name")));
		server.register("Account", "FindLoginPassword", p -> findLoginPassword(p.get("user_name"), p.get("verify_number")));
		server.register("Account", "UpdateLoginPassword", p -> updateLoginPassword(p));
		server.register("Account", "UpdatePushSetting", p -> updatePushSetting(p.get("user_name"), p.get("is_push")));
		server.register("System", "SaveDevice", p -> saveDevice(p));
	}

	/** The user with that name, or null. */
	public JSONObject user(String name) {
		return users.get(name);
	}

	private Object login(String name, String password) throws Exception {
		JSONObject user = users.get(name);
		if (user == null) {
			return StubServer.error("用户名不存在");
		}
		// The comparison ignores case, so a hex digest matches in either case, e.g. "AB12" against
		// a stored "ab12".
		if (!user.getString("login_password").equalsIgnoreCase(password)) {
			return StubServer.error("密码错误");
		}
		JSONObject data = new JSONObject();
		// getString throws JSONException when a key is missing, so every user record needs these
		// four keys; register sets all of them.
		for (String key : new String[] { "user_name", "user_photo", "mobile_number", "remind_is_push" }) {
			data.put(key, user.getString(key));
		}
		return StubServer.ok("登录成功", data);
	}

	private Object register(Map<String, String> p) throws Exception {
		// value() trims and turns a missing parameter into "", so a name of only spaces counts as
		// empty.
		String name = value(p, "user_name");
		String password = value(p, "new_login_password");
		// The checks run in this order, and the first one that fails decides the error message.
		if (name.isEmpty() || password.isEmpty()) {
			return StubServer.error("用户名和密码不能为空");
		}
		if (users.containsKey(name)) {
			return StubServer.error("用户名已存在，请换一个");
		}
		if (!password.equalsIgnoreCase(value(p, "again_login_password"))) {
			return StubServer.error("两次密码不一致");
		}
		if (value(p, "mobile_number").isEmpty()) {
			return StubServer.error("请输入手机号码");
		}
		JSONObject user = new JSONObject();
		user.put("user_name", name);
		// The password is stored as sent, only lowercased, not passed through md5 as seed
		// passwords are; login then compares against it ignoring case.
		user.put("login_password", password.toLowerCase());
		user.put("mobile_number", value(p, "mobile_number"));
		user.put("user_email", value(p, "user_email"));
		user.put("user_photo", "");
		user.put("remind_is_push", "0");
		users.put(name, user);
		return StubServer.ok("注册成功", null);
	}

	private Object sendVerifyNumber(String name) throws Exception {
		JSONObject user = users.get(name);
		if (user == null) {
			return StubServer.error("用户名不存在");
		}
		// nextInt(900000) gives 0 to 899999, so the number always has six digits, from 100000 to
		// 999999.
		String number = String.valueOf(100000 + random.nextInt(900000));
		// A new request replaces the user's earlier number, so only the latest one is accepted.
		verifyNumbers.put(name, number);
		sendText(user, "您的验证码是" + number + "，用于找回登录密码。");
		return StubServer.ok("验证码已发送到您的手机，请查收", null);
	}

	private Object findLoginPassword(String name, String number) throws Exception {
		JSONObject user = users.get(name);
		if (user == null) {
			return StubServer.error("用户名不存在");
		}
		// The comparison is exact and untrimmed, and it also fails when no number was sent to this
		// user.
		if (number == null || !number.equals(verifyNumbers.get(name))) {
			return StubServer.error("验证码不正确");
		}
		// Removing the number makes it single-use: a second call with the same number fails.
		verifyNumbers.remove(name);
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			// The alphabet has 31 characters, so nextInt(31) covers each index 0 to 30.
			password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
		}
		// The record keeps the md5 digest, while the text carries the plain password, as with seed
		// users.
		user.put("login_password", StubServer.md5(password.toString()));
		sendText(user, "您的新登录密码是" + password + "，请登录后及时修改。");
		return StubServer.ok("新密码已发送到您的手机，请查收", null);
	}

	private Object updateLoginPassword(Map<String, String> p) throws Exception {
		JSONObject user = users.get(value(p, "user_name"));
		if (user == null) {
			return StubServer.error("用户名不存在");
		}
		if (!user.getString("login_password").equalsIgnoreCase(value(p, "old_login_password"))) {
			return StubServer.error("旧密码不正确");
		}
		String password = value(p, "new_login_password");
		if (password.isEmpty() || !password.equalsIgnoreCase(value(p, "again_login_password"))) {
			return StubServer.error("两次密码不一致");
		}
		// Lowercased like a registration, so the next old-password check matches in either case.
		user.put("login_password", password.toLowerCase());
		return StubServer.ok("密码修改成功", null);
	}

	private Object updatePushSetting(String name, String isPush) throws Exception {
		JSONObject user = users.get(name);
		if (user == null) {
			return StubServer.error("用户名不存在");
		}
		// Null or any value other than "0" or "1" is refused and leaves the setting unchanged.
		if (!"0".equals(isPush) && !"1".equals(isPush)) {
			return StubServer.error("推送设置不正确");
		}
		user.put("remind_is_push", isPush);
		return StubServer.ok("设置成功", null);
	}

	private Object saveDevice(Map<String, String> p) throws Exception {
		if (value(p, "device_id").isEmpty() || value(p, "device_push_id").isEmpty()) {
			return StubServer.error("设备信息不完整");
		}
		JSONObject device = new JSONObject();
		device.put("device_push_id", value(p, "device_push_id"));
		device.put("device_type", value(p, "device_type"));
		// A later save for the same device_id replaces the earlier registration; device_type may
		// be "".
		devices.put(value(p, "device_id"), device);
		return StubServer.ok("保存成功", null);
	}

	private void sendText(JSONObject user, String text) throws Exception {
		String mobile = user.getString("mobile_number");
		// Appended, so sentTexts keeps the oldest text first; nothing leaves the process apart
		// from the printed line.
		sentTexts.add(new String[] { mobile, text });
		System.out.println("text message to " + mobile + ": " + text);
	}

	private static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}
}
