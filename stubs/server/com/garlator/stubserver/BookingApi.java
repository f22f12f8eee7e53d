/*
 * Part of the replacement web service (see StubServer): booking a vaccination. Station day lists
 * and vaccine texts from data/stations.json and data/vaccines.json; the bookings made since, kept
 * in the public list `bookings` so other areas can read them. Each booking made, cancelled or
 * checked in leaves its user a message (MessageApi).
 */
package com.garlator.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookingApi {
	public static final String EXPIRED = "1001", CHECKED_IN = "1002", CANCELED = "1003", BOOKED = "1004";
	/** How many days from today on the day list offers. */
	static final int DAYS = 14;
	private static final String[] WEEKDAYS = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	/**
	 * The bookings, oldest first: reservation_code, reservation_display_code, user_name, child_code,
	 * child_name, station_code, station_name, reservation_date (yyyy-MM-dd), reservation_begin_time,
	 * reservation_end_time (HH:mm), vaccine_code and vaccine_name (comma-joined), reservation_status
	 * as stored (1004 booked, 1003 cancelled, 1002 checked in); {@link #status} adds 1001 expired.
	 */
	public final List<JSONObject> bookings = new ArrayList<JSONObject>();
	private final StubServer server;
	private final JSONArray stations = StubServer.data("stations").getJSONArray("stations");
	private final JSONArray vaccines = StubServer.data("vaccines").getJSONArray("vaccines");

	BookingApi(final StubServer server) throws JSONException {
		this.server = server;
		server.register("Station", "GetStationDayList", p -> dayList(p.get("station_code")));
		server.register("Vaccine", "GeVaccineDescInfo", p -> vaccineText(p.get("vaccine_code"), "vaccine_desc", "暂无该疫苗的说明"));
		server.register("Vaccine", "GeVaccineRemindInfo", p -> vaccineText(p.get("vaccine_code"), "vaccine_remind", "暂无该疫苗的预约提醒"));
		server.register("Vaccine", "GetVaccineReplaceList", p -> replaceList(p.get("vaccine_code"), p.get("vaccine_count")));
		server.register("Vaccine", "GetVaccineDesc", p -> stationText(p.get("station_code"), false));
		server.register("Vaccine", "GetVaccineRemind", p -> stationText(p.get("station_code"), true));
		server.register("Vaccine", "CheckChildHasVaccine", p -> StubServer.ok("查询成功",
				new JSONObject().put("is_has_vaccine", openBooking(p.get("child_code")) == null ? "0" : "1")));
		server.register("Reservation", "SaveReservationDetails", p -> book(p.get("user_name"), p.get("child_code"),
				p.get("station_code"), p.get("reservation_date"), p.get("reservation_begin_time"), p.get("reservation_end_time"),
				p.get("vaccine_code")));
		server.register("Reservation", "GetReservationList", p -> list(p.get("user_name"), p.get("child_code"), p.get("page_index")));
		server.register("Reservation", "CancelReservation", p -> cancel(p.get("user_name"), p.get("reservation_code")));
		server.register("Reservation", "SignReservation", p -> sign(p.get("user_name"), p.get("reservation_code"), p.get("qrcode_desc")));
	}

	// ---- lookups ----

	private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	public JSONObject station(String code) throws JSONException {
		return find(stations, "station_code", String.valueOf(code));
	}

	/** The booking's status now: a booking whose time is over without a check-in is expired. */
	public String status(JSONObject b) throws JSONException {
		String s = b.getString("reservation_status");
		return BOOKED.equals(s) && new Date().after(at(b.getString("reservation_date"), b.getString("reservation_end_time"))) ? EXPIRED : s;
	}

	/** The child's booking that is still to come (booked, not expired), or null. */
	public JSONObject openBooking(String childCode) throws JSONException {
		for (JSONObject b : bookings) {
			if (b.getString("child_code").equals(childCode) && BOOKED.equals(status(b))) {
				return b;
			}
		}
		return null;
	}

	private JSONObject booking(String user, String code) throws JSONException {
		for (JSONObject b : bookings) {
			if (b.getString("reservation_code").equals(code) && b.getString("user_name").equals(user)) {
				return b;
			}
		}
		return null;
	}

	private static Date at(String date, String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + time);
		} catch (Exception e) {
			return null;
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Places in slot i of a station: the day's capacity shared out over its slots. */
	private static int capacity(JSONObject station, int i) throws JSONException {
		int n = station.getJSONArray("slots").length(), day = station.getInt("day_capacity");
		return day / n + (i < day % n ? 1 : 0);
	}

	private int taken(String station, String date, String begin) throws JSONException {
		int n = 0;
		for (JSONObject b : bookings) {
			String s = b.getString("reservation_status");
			if ((BOOKED.equals(s) || CHECKED_IN.equals(s)) && b.getString("station_code").equals(station)
					&& b.getString("reservation_date").equals(date) && b.getString("reservation_begin_time").equals(begin)) {
				n++;
			}
		}
		return n;
	}

	/** The station's open days from today on: date → weekday 1 (Mon) .. 7 (Sun) check. */
	private static List<String> openDays(JSONObject station) throws JSONException {
		List<String> days = new ArrayList<String>();
		JSONArray open = station.getJSONArray("open_days");
		Calendar c = Calendar.getInstance();
		for (int d = 0; d < DAYS; d++, c.add(Calendar.DATE, 1)) {
			int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			for (int i = 0; i < open.length(); i++) {
				if (open.getInt(i) == weekday) {
					days.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
				}
			}
		}
		return days;
	}

	// ---- methods ----

	private Object dayList(String stationCode) throws JSONException {
		JSONObject station = station(stationCode);
		if (station == null) {
			return StubServer.error("接种点不存在");
		}
		JSONArray data = new JSONArray();
		JSONArray slots = station.getJSONArray("slots");
		for (String day : openDays(station)) {
			JSONArray times = new JSONArray();
			for (int i = 0; i < slots.length(); i++) {
				String begin = slots.getJSONArray(i).getString(0), end = slots.getJSONArray(i).getString(1);
				int left = capacity(station, i) - taken(stationCode, day, begin);
				boolean open = left > 0 && new Date().before(at(day, end));
				times.put(new JSONObject().put("work_begin_time", begin).put("work_end_time", end)
						.put("reservation_last_count", String.valueOf(left)).put("is_allow_reservation", open ? "1" : "0"));
			}
			data.put(new JSONObject().put("date_day", day).put("work_time_list", times));
		}
		return StubServer.ok("查询成功", data);
	}

	private Object vaccineText(String code, String key, String none) throws JSONException {
		JSONObject vaccine = find(vaccines, "vaccine_code", String.valueOf(code));
		if (vaccine == null) {
			return StubServer.error("疫苗不存在");
		}
		if (!vaccine.has(key)) {
			return StubServer.error(none);
		}
		return StubServer.ok("查询成功", new JSONObject().put(key, vaccine.getString(key)));
	}

	private Object replaceList(String code, String count) throws JSONException {
		int dose = 1;
		try {
			dose = Integer.parseInt(count);
		} catch (Exception e) {
			// no dose given: any replacement
		}
		JSONArray data = new JSONArray();
		for (int i = 0; i < vaccines.length(); i++) {
			JSONObject v = vaccines.getJSONObject(i);
			JSONArray replaces = v.optJSONArray("replaces");
			if (replaces != null && replaces.toString().contains("\"" + code + "\"") && v.getInt("doses") >= dose) {
				data.put(new JSONObject().put("vaccine_code", v.getString("vaccine_code")).put("vaccine_name", v.getString("vaccine_name")));
			}
		}
		return data.length() == 0 ? StubServer.error("该疫苗没有可替代的疫苗") : StubServer.ok("查询成功", data);
	}

	/** The station's booking notice (remind=false) or the reminder after booking; both keys carry it. */
	private Object stationText(String code, boolean remind) throws JSONException {
		JSONObject s = station(code);
		if (s == null) {
			return StubServer.error("接种点不存在");
		}
		StringBuilder html = new StringBuilder("<h3 style=\"color:#1e6fbf\">").append(s.getString("station_name")).append(remind ? "温馨提示" : "预约须知").append("</h3>");
		if (remind) {
			html.append("<p>请在预约时段内到达接种点，扫描接种点的签到二维码签到后按顺序接种。</p>")
					.append("<p>请携带儿童预防接种证；孩子发热、腹泻或患急性疾病时请暂缓接种，并在预约记录中取消预约。</p>")
					.append("<p>接种后请在接种点留观30分钟。</p>");
		} else {
			StringBuilder days = new StringBuilder();
			for (int i = 0; i < s.getJSONArray("open_days").length(); i++) {
				days.append(WEEKDAYS[s.getJSONArray("open_days").getInt(i)]).append(' ');
			}
			StringBuilder slots = new StringBuilder();
			for (int i = 0; i < s.getJSONArray("slots").length(); i++) {
				JSONArray slot = s.getJSONArray("slots").getJSONArray(i);
				slots.append(slot.getString(0)).append('-').append(slot.getString(1)).append(' ');
			}
			html.append("<p>门诊日：").append(days).append("</p><p>接种时段：").append(slots).append("</p>")
					.append("<p>地址：").append(s.getString("address")).append("，电话：").append(s.getString("phone")).append("</p>")
					.append("<p>每名儿童同一时间只能有一个未完成的预约；不能按时接种请提前取消。</p>");
		}
		JSONObject data = new JSONObject().put("vaccine_desc", html.toString()).put("vaccine_remind", html.toString());
		return StubServer.ok("查询成功", data);
	}

	/** Books a place; the reply the app gets (data: reservation_code, reservation_display_code). */
	public Object book(String user, String childCode, String stationCode, String date, String begin, String end, String vaccineCodes) throws JSONException {
		JSONObject station = station(stationCode);
		if (server.account.user(user) == null) {
			return StubServer.error("登录超时，请重新登录！");
		}
		if (station == null) {
			return StubServer.error("接种点不存在");
		}
		int slot = -1;
		JSONArray slots = station.getJSONArray("slots");
		for (int i = 0; i < slots.length(); i++) {
			if (slots.getJSONArray(i).getString(0).equals(begin) && slots.getJSONArray(i).getString(1).equals(end)) {
				slot = i;
			}
		}
		if (slot < 0 || !openDays(station).contains(date)) {
			return StubServer.error("该接种点没有这个门诊时段");
		}
		if (!new Date().before(at(date, end))) {
			return StubServer.error("该时段已结束，请选择其他时段");
		}
		if (vaccineCodes == null || vaccineCodes.isEmpty()) {
			return StubServer.error("请选择要预约的疫苗");
		}
		StringBuilder names = new StringBuilder();
		for (String code : vaccineCodes.split(",")) {
			JSONObject v = find(vaccines, "vaccine_code", code);
			if (v == null) {
				return StubServer.error("疫苗不存在");
			}
			names.append(names.length() > 0 ? "," : "").append(v.getString("vaccine_name"));
		}
		if (openBooking(childCode) != null) {
			return StubServer.error("该儿童有未完成的预约，不能提交新的预约");
		}
		int taken = taken(stationCode, date, begin);
		if (taken >= capacity(station, slot)) {
			return StubServer.error("该时段预约已满，请选择其他时段");
		}
		JSONObject child = server.children.children.get(String.valueOf(childCode));
		JSONObject b = new JSONObject().put("reservation_code", String.format("YY%06d", bookings.size() + 1))
				.put("reservation_display_code", String.format("%d%03d", slot + 1, taken + 1))
				.put("user_name", user).put("child_code", childCode).put("child_name", child == null ? "" : child.getString("child_name"))
				.put("station_code", stationCode).put("station_name", station.getString("station_name"))
				.put("reservation_date", date).put("reservation_begin_time", begin).put("reservation_end_time", end)
				.put("vaccine_code", vaccineCodes).put("vaccine_name", names.toString()).put("reservation_status", BOOKED);
		bookings.add(b);
		server.messages.booking(b, "预约成功");
		JSONObject data = new JSONObject().put("reservation_code", b.getString("reservation_code"))
				.put("reservation_display_code", b.getString("reservation_display_code"));
		return StubServer.ok("预约成功", data);
	}

	private Object list(String user, String childCode, String page) throws JSONException {
		if (server.account.user(user) == null) {
			return StubServer.error("登录超时，请重新登录！");
		}
		int from = 20 * (page == null || page.isEmpty() ? 0 : Integer.parseInt(page));
		JSONArray data = new JSONArray();
		int n = 0;
		for (int i = bookings.size() - 1; i >= 0; i--) {
			JSONObject b = bookings.get(i);
			if (b.getString("user_name").equals(user) && (childCode == null || childCode.isEmpty() || b.getString("child_code").equals(childCode))
					&& n++ >= from && data.length() < 20) {
				data.put(row(b));
			}
		}
		return StubServer.ok("查询成功", data);
	}

	/** The booking as the lists show it: its status now, and that status in words. */
	public JSONObject row(JSONObject b) throws JSONException {
		JSONObject row = new JSONObject(b.toString());
		String status = status(b);
		row.put("reservation_status", status);
		row.put("reservation_status_desc", EXPIRED.equals(status) ? "已过期" : CHECKED_IN.equals(status) ? "已签到"
				: CANCELED.equals(status) ? "已取消" : "预约中");
		return row;
	}

	private Object cancel(String user, String code) throws JSONException {
		JSONObject b = booking(user, code);
		if (b == null) {
			return StubServer.error("预约不存在");
		}
		if (!BOOKED.equals(status(b))) {
			return StubServer.error("该预约已签到、已取消或已过期，不能取消");
		}
		b.put("reservation_status", CANCELED);
		server.messages.booking(b, "预约已取消");
		return StubServer.ok("预约已取消", null);
	}

	private Object sign(String user, String code, String qrcode) throws JSONException {
		JSONObject b = booking(user, code);
		if (b == null) {
			return StubServer.error("预约不存在");
		}
		if (!BOOKED.equals(status(b))) {
			return StubServer.error("该预约已签到、已取消或已过期");
		}
		if (!b.getString("reservation_date").equals(today())) {
			return StubServer.error("只能在预约当天签到");
		}
		if (!station(b.getString("station_code")).getString("checkin_code").equals(qrcode)) {
			return StubServer.error("签到二维码不正确，请扫描预约接种点的签到二维码");
		}
		b.put("reservation_status", CHECKED_IN);
		server.messages.booking(b, "签到成功");
		return StubServer.ok("签到成功，请按顺序等候接种", null);
	}
}
