/*
 * Part of the replacement web service (see StubServer): the Account service, over the seed
 * users of data/users.json and the users registered since.
 */
package com.garlator.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountApi {
	/** user_name → user (user_name, login_password as MD5, mobile_number, user_email, user_photo, remind_is_push). */
	final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();

	AccountApi(StubServer server) throws org.json.JSONException {
		JSONArray seed = StubServer.data("users").getJSONArray("users");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject user = seed.getJSONObject(i);
			user.put("login_password", StubServer.md5(user.getString("password")));
			user.remove("password");
			users.put(user.getString("user_name"), user);
		}
		server.register("Account", "Login", new StubServer.Api() {
			@Override
			public Object handle(Map<String, String> p) throws Exception {
				return login(p.get("login_name"), p.get("login_password"));
			}
		});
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
		if (!user.getString("login_password").equalsIgnoreCase(password)) {
			return StubServer.error("密码错误");
		}
		JSONObject data = new JSONObject();
		for (String key : new String[] { "user_name", "user_photo", "mobile_number", "remind_is_push" }) {
			data.put(key, user.getString(key));
		}
		return StubServer.ok("登录成功", data);
	}
}
