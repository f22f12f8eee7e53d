/*
 * Part of the replacement web service (see StubServer): what the home page asks for, computed
 * from the bookings (BookingApi) and the children with their plans (ChildApi): the user's
 * reminders, today's bookings to check in, and unbinding a child.
 */
package com.garlator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HomeApi {
	/** Reminder types: a booking still to come, a booking of today to check in, a due vaccine to book. */
	public static final String BOOKED = "1001", CHECK_IN = "1002", TO_BOOK = "1003";
	private final StubServer server;

	HomeApi(final StubServer server) {
		this.server = server;
		server.register("Vaccine", "GetVaccineMessageList", new StubServer.Api() {
			public Object handle(Map<String, String> p) throws Exception {
				return StubServer.ok("查询成功", reminders(p.get("user_name")));
			}
		});
		server.register("Reservation", "GetReservationSignList", new StubServer.Api() {
			public Object handle(Map<String, String> p) throws Exception {
				JSONArray list = new JSONArray();
				for (JSONObject b : server.booking.bookings) {
					if (isToday(b) && b.getString("user_name").equals(p.get("user_name"))) {
						list.put(server.booking.row(b));
					}
				}
				return StubServer.ok("查询成功", list);
			}
		});
		server.register("Child", "UnbindUserChild", new StubServer.Api() {
			public Object handle(Map<String, String> p) throws Exception {
				List<String> bound = server.children.bindings.get(p.get("user_name"));
				if (bound == null || !bound.remove(p.get("child_code"))) {
					return StubServer.error("未查询到已绑定的该儿童！");
				}
				return StubServer.ok("解除绑定成功！", null);
			}
		});
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A booking of today not yet checked in, and not over. */
	private boolean isToday(JSONObject b) throws JSONException {
		return b.getString("reservation_date").equals(today()) && BookingApi.BOOKED.equals(server.booking.status(b));
	}

	/**
	 * The user's reminders: each booking still to come (CHECK_IN on its day, else BOOKED), then for
	 * each of the user's children with no booking to come the earliest dose due and not given (TO_BOOK).
	 */
	JSONArray reminders(String user) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject b : server.booking.bookings) {
			if (b.getString("user_name").equals(user) && BookingApi.BOOKED.equals(server.booking.status(b))) {
				boolean today = isToday(b);
				String when = b.getString("reservation_date") + " " + b.getString("reservation_begin_time") + "-" + b.getString("reservation_end_time");
				list.put(reminder(b.getString("reservation_code"), b.getString("reservation_display_code"), b.getString("child_code"),
						today ? CHECK_IN : BOOKED, b.getString("reservation_date"),
						b.getString("child_name") + (today ? "今天" : "已") + "预约" + when + "在" + b.getString("station_name") + "接种"
								+ b.getString("vaccine_name") + (today ? "，请到接种点扫码签到。" : "。")));
			}
		}
		for (String code : server.children.codesOf(user)) {
			if (server.booking.openBooking(code) != null) {
				continue;
			}
			for (JSONObject dose : server.children.plan(code)) {
				if (dose.getString("done_date").isEmpty() && dose.getString("due_date").compareTo(today()) <= 0) {
					list.put(reminder("", "", code, TO_BOOK, dose.getString("due_date"),
							server.children.children.get(code).getString("child_name") + "的" + dose.getString("vaccine_name") + "第"
									+ dose.getString("vaccine_count") + "剂已到接种时间，请预约接种。"));
					break;
				}
			}
		}
		return list;
	}

	private static JSONObject reminder(String reservation, String display, String child, String type, String time, String message)
			throws JSONException {
		return new JSONObject().put("reservation_code", reservation).put("reservation_display_code", display).put("child_code", child)
				.put("vaccine_message", message).put("vaccine_message_type", type).put("vaccine_message_time", time);
	}
}
