/*
 * Part of the replacement web service (see StubServer): the Message service (the messages page:
 * notices of data/messages.json for every user and the messages left for a user by the bookings),
 * the reminder pull (upcoming doses of the user's children, from ChildApi) and the details a push
 * names (childpre, chat; private messages of data/messages.json), and the push ids of a device
 * (appuser).
 */
package com.garlator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageApi {
	private final StubServer server;
	private final JSONObject data = StubServer.data("messages");
	/** user_name → the messages left for that user (type 1001). */
	final Map<String, List<JSONObject>> left = new HashMap<String, List<JSONObject>>();
	private int leftCount = 0;
	/** user_name → codes of the messages that user has read. */
	final Map<String, Set<String>> read = new HashMap<String, Set<String>>();
	/** loginName → the push ids of the user's device (user_id, channel_id, devicetype). */
	public final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();

	MessageApi(StubServer server) {
		this.server = server;
		server.register("Message", "GetMessageList", new StubServer.Api() {
			@Override
			public Object handle(Map<String, String> p) throws Exception {
				return list(p.get("user_name"), p.get("message_type_code"), p.get("page_index"));
			}
		});
		server.register("Message", "ReadMessage", new StubServer.Api() {
			@Override
			public Object handle(Map<String, String> p) throws Exception {
				return read(p.get("user_name"), p.get("message_code"));
			}
		});
		String[][] details = { { "childpre", "getChildPreMsgDetail", "pre" }, { "childpre", "getMobPreMsgDetail", "mob" },
				{ "childpre", "getJzjlMsgDetail", "jzjl" }, { "chat", "getChatDetail", "chat" } };
		for (final String[] d : details) {
			server.register(d[0], d[1], new StubServer.Api() {
				@Override
				public Object handle(Map<String, String> p) throws Exception {
					return detail(d[2], p.get("send_id"));
				}
			});
		}
		server.register("childpre", "getChildPreMsg", new StubServer.Api() {
			@Override
			public Object handle(Map<String, String> p) throws Exception {
				return childPreMsg(p.get("loginName"), p.get("password"));
			}
		});
		server.register("appuser", "uploadDeviceInfo", new StubServer.Api() {
			@Override
			public Object handle(Map<String, String> p) throws Exception {
				return uploadDeviceInfo(p);
			}
		});
	}

	/** Leaves the booking's user a message (type 1001), dated now: the booking made, cancelled or checked in. */
	public synchronized void booking(JSONObject b, String title) throws JSONException {
		String user = b.getString("user_name");
		if (!left.containsKey(user)) {
			left.put(user, new ArrayList<JSONObject>());
		}
		JSONObject m = new JSONObject();
		m.put("message_code", String.format("M%06d", ++leftCount));
		m.put("message_type_code", "1001");
		m.put("message_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		m.put("message_title", title + "：" + b.getString("child_name") + " " + b.getString("reservation_date"));
		m.put("message_content", "<p>" + title + "</p><p>儿童：" + b.getString("child_name") + "<br/>接种点：" + b.getString("station_name")
				+ "<br/>时间：" + b.getString("reservation_date") + " " + b.getString("reservation_begin_time") + "-"
				+ b.getString("reservation_end_time") + "<br/>疫苗：" + b.getString("vaccine_name") + "<br/>预约号："
				+ b.getString("reservation_display_code") + "</p>");
		left.get(user).add(m);
	}

	/** The messages of that type the user sees, newest first. */
	private List<JSONObject> messages(String user, String type) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray notices = data.getJSONArray("notices");
		for (int i = 0; i < notices.length(); i++) {
			all.add(notices.getJSONObject(i));
		}
		if (left.containsKey(user)) {
			all.addAll(left.get(user));
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : all) {
			if (type == null || type.equals(m.getString("message_type_code"))) {
				out.add(m);
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return (b.optString("message_time") + b.optString("message_code"))
						.compareTo(a.optString("message_time") + a.optString("message_code"));
			}
		});
		return out;
	}

	private Object list(String user, String type, String pageIndex) throws JSONException {
		if (server.account.user(user) == null) {
			return StubServer.error("用户不存在");
		}
		if (!"1001".equals(type) && !"1002".equals(type)) {
			return StubServer.error("消息类型不正确");
		}
		int page;
		try {
			page = Integer.parseInt(pageIndex);
		} catch (NumberFormatException e) {
			page = -1;
		}
		if (page < 0) {
			return StubServer.error("页码不正确");
		}
		List<JSONObject> all = messages(user, type);
		int size = data.getInt("page_size");
		Set<String> mine = read.containsKey(user) ? read.get(user) : new HashSet<String>();
		JSONArray rows = new JSONArray();
		for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
			JSONObject m = all.get(i);
			JSONObject row = new JSONObject();
			for (String key : new String[] { "message_code", "message_title", "message_content", "message_time" }) {
				row.put(key, m.getString(key));
			}
			row.put("is_read", mine.contains(m.getString("message_code")) ? "1" : "0");
			rows.put(row);
		}
		return StubServer.ok("获取成功", rows);
	}

	private Object read(String user, String code) throws JSONException {
		if (server.account.user(user) == null) {
			return StubServer.error("用户不存在");
		}
		for (JSONObject m : messages(user, null)) {
			if (m.getString("message_code").equals(code)) {
				if (!read.containsKey(user)) {
					read.put(user, new HashSet<String>());
				}
				read.get(user).add(code);
				return StubServer.ok("已读", null);
			}
		}
		return StubServer.error("消息不存在");
	}

	/**
	 * The user's upcoming vaccinations: {result, childPreMsgList}, the next doses (ChildApi.NEXT) in
	 * the plans of the user's children. preInfoId: the child's place in the registry × 100 + the dose's
	 * place in the plan.
	 */
	private Object childPreMsg(String user, String password) throws JSONException {
		JSONObject account = server.account.user(user);
		if (account == null || !account.getString("login_password").equalsIgnoreCase(password)) {
			return new JSONObject().put("result", "1").put("message", "用户名或密码不正确");
		}
		JSONArray list = new JSONArray();
		List<String> registry = new ArrayList<String>(server.children.children.keySet());
		for (String code : server.children.codesOf(user)) {
			List<JSONObject> plan = server.children.plan(code);
			for (int i = 0; i < plan.size(); i++) {
				JSONObject dose = plan.get(i);
				if (ChildApi.NEXT.equals(dose.getString("vaccine_time_type"))) {
					list.put(new JSONObject().put("loginName", user)
							.put("bactzqName", dose.getString("vaccine_name") + "第" + dose.getString("vaccine_count") + "剂")
							.put("fchildno", server.children.children.get(code).getString("child_name"))
							.put("preInfoId", String.valueOf(registry.indexOf(code) * 100 + i))
							.put("startdate", dose.getString("due_date")));
				}
			}
		}
		return new JSONObject().put("result", "0").put("message", "获取成功").put("childPreMsgList", list);
	}

	/** A private message that a push names: {msgId, sendContent}; msgId "0" when found. */
	private Object detail(String kind, String sendId) throws JSONException {
		JSONArray kinds = data.getJSONObject("private").getJSONArray(kind);
		JSONObject reply = new JSONObject().put("msgId", "1").put("message", "消息不存在").put("sendContent", "");
		for (int i = 0; i < kinds.length(); i++) {
			if (kinds.getJSONObject(i).getString("send_id").equals(sendId)) {
				reply.put("msgId", "0").put("message", "获取成功").put("sendContent", kinds.getJSONObject(i).getString("content"));
			}
		}
		return reply;
	}

	private Object uploadDeviceInfo(Map<String, String> p) throws JSONException {
		if (server.account.user(p.get("loginName")) == null) {
			return new JSONObject().put("msgId", "1").put("message", "用户不存在");
		}
		JSONObject device = new JSONObject();
		for (String key : new String[] { "user_id", "channel_id", "devicetype" }) {
			device.put(key, p.get(key));
		}
		devices.put(p.get("loginName"), device);
		return new JSONObject().put("msgId", "0").put("message", "保存成功");
	}
}
