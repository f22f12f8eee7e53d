/*
 * Part of the replacement web service (see StubServer): the Child service and the child's
 * vaccination record (Vaccine/GetChildVaccineHistoryList, Vaccine/GetChildVaccineList), over the
 * children registry of data/children.json, the bindings made since and the children users
 * registered themselves.
 */
package com.garlator.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChildApi {
	/** Labels of the codes 1001, 1002, ... as the register form shows them. */
	static final String[] SEX = { "男", "女" };
	static final String[] BLOOD = { "A型", "B型", "O型", "AB型", "未检测" };
	static final String[] BIRTH_STATUS = { "顺产", "难产", "剖腹产", "其他" };
	/** The form's fields, stored as sent. */
	static final String[] FIELDS = { "child_name", "child_birth_date", "child_sex", "child_birth_weight", "child_birth_status",
			"child_blood_type", "child_birth_hospital", "child_id_card", "child_birth_code", "child_parent_name",
			"child_parent_company", "child_parent_id_card", "child_monther_name", "child_monther_company",
			"child_monther_id_card", "child_mobile_number", "child_phone_number", "b001_date", "b063_date", "child_birth_doctor",
			"child_email_1", "child_email_2", "child_remark", "child_residence_address", "child_address", "child_post_address",
			"station_code" };
	/** Dose states of the record: done, overdue, next, later; with their names and colours. */
	public static final String DONE = "1001", OVERDUE = "1002", NEXT = "1003", LATER = "1004";
	static final String[][] STATES = { { DONE, "已接种", "#2E9E4F" }, { OVERDUE, "已逾期", "#E53935" },
			{ NEXT, "下次接种", "#1E88E5" }, { LATER, "未到接种时间", "#F4A300" } };

	/**
	 * child_code → the child: the registry's children (child_type 1001) and those users registered
	 * (child_type 1002, code starting "00", `owner` = user_name). Keys as in data/children.json:
	 * the form's fields, child_barcode, password, child_imuno, vaccinations [{vaccine_code, dose, date}].
	 */
	public final Map<String, JSONObject> children = new LinkedHashMap<String, JSONObject>();
	/** user_name → the codes of the registry children bound to that user, in binding order. */
	public final Map<String, List<String>> bindings = new LinkedHashMap<String, List<String>>();
	/** The vaccination plan every child follows: [{vaccine_code, dose, months after birth}]. */
	public final JSONArray schedule;
	private final Map<String, JSONObject> vaccines = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> stations = new LinkedHashMap<String, JSONObject>();
	private final StubServer server;
	private int registered = 0;

	ChildApi(StubServer server) throws org.json.JSONException {
		this.server = server;
		JSONObject data = StubServer.data("children");
		schedule = data.getJSONArray("schedule");
		JSONArray seed = data.getJSONArray("children");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject child = seed.getJSONObject(i);
			child.put("child_type", "1001");
			children.put(child.getString("child_code"), child);
		}
		JSONObject bound = data.getJSONObject("bindings");
		for (java.util.Iterator<String> users = bound.keys(); users.hasNext();) {
			String user = users.next();
			List<String> codes = codesOf(bindings, user);
			for (int i = 0; i < bound.getJSONArray(user).length(); i++) {
				codes.add(bound.getJSONArray(user).getString(i));
			}
		}
		JSONArray v = StubServer.data("vaccines").getJSONArray("vaccines");
		for (int i = 0; i < v.length(); i++) {
			vaccines.put(v.getJSONObject(i).getString("vaccine_code"), v.getJSONObject(i));
		}
		JSONArray s = StubServer.data("stations").getJSONArray("stations");
		for (int i = 0; i < s.length(); i++) {
			stations.put(s.getJSONObject(i).getString("station_code"), s.getJSONObject(i));
		}
		method("Child", "SearchChildList", new StubServer.Api() {
			public Object handle(Map<String, String> p) throws Exception {
				return search(p);
			}
		});
		method("Child", "BindUserChild", new StubServer.Api() {
			public Object handle(Map<String, String> p) throws Exception {
				return bind(p.get("user_name"), p.get("child_code"));
			}
		});
		method("Child", "GetUserChildList", new StubServer.Api() {
			public Object handle(Map<String, String> p) throws Exception {
				return list(p.get("user_name"));
			}
		});
		method("Child", "SaveUserChildDetails", new StubServer.Api() {
			public Object handle(Map<String, String> p) throws Exception {
				return save(p);
			}
		});
		method("Child", "GetUserSelfChildDetails", new StubServer.Api() {
			public Object handle(Map<String, String> p) throws Exception {
				JSONObject child = childOf(p.get("user_name"), p.get("child_code"));
				return child == null ? StubServer.error("未查询到该儿童！") : StubServer.ok("查询成功", details(child));
			}
		});
		method("Child", "DeleteUserSelfChild", new StubServer.Api() {
			public Object handle(Map<String, String> p) throws Exception {
				JSONObject child = childOf(p.get("user_name"), p.get("child_code"));
				if (child == null || !"1002".equals(child.getString("child_type"))) {
					return StubServer.error("未查询到可删除的儿童！");
				}
				children.remove(child.getString("child_code"));
				return StubServer.ok("删除成功！", null);
			}
		});
		method("Vaccine", "GetChildVaccineHistoryList", new StubServer.Api() {
			public Object handle(Map<String, String> p) throws Exception {
				return history(p.get("user_name"), p.get("child_code"));
			}
		});
		method("Vaccine", "GetChildVaccineList", new StubServer.Api() {
			public Object handle(Map<String, String> p) throws Exception {
				return bookable(p.get("user_name"), p.get("child_code"));
			}
		});
	}

	private void method(String service, String name, StubServer.Api api) {
		server.register(service, name, api);
	}

	private static List<String> codesOf(Map<String, List<String>> map, String user) {
		if (!map.containsKey(user)) {
			map.put(user, new ArrayList<String>());
		}
		return map.get(user);
	}

	/** The codes of the user's children: bound ones, then those the user registered. */
	public List<String> codesOf(String user) {
		List<String> codes = new ArrayList<String>(codesOf(bindings, user));
		for (JSONObject child : children.values()) {
			if (child.optString("owner").equals(user)) {
				codes.add(child.optString("child_code"));
			}
		}
		return codes;
	}

	/** The child with that code if the user has bound or registered it, else null. */
	public JSONObject childOf(String user, String code) {
		return code != null && codesOf(user).contains(code) ? children.get(code) : null;
	}

	/**
	 * The child's plan, dose by dose in schedule order: {vaccine_code, vaccine_name, vaccine_count,
	 * due_date, done_date ("" if not given), vaccine_time_type (DONE, OVERDUE, NEXT or LATER)}.
	 * Given doses are the child's vaccinations, for a registered child the form's 卡介苗 and 乙肝1
	 * dates, and the bookings checked in (each the vaccine's next dose, on the booking's day). NEXT
	 * marks the earliest due date still ahead.
	 */
	public List<JSONObject> plan(String code) throws org.json.JSONException {
		JSONObject child = children.get(code);
		Map<String, String> given = new LinkedHashMap<String, String>();
		JSONArray done = child.optJSONArray("vaccinations");
		for (int i = 0; done != null && i < done.length(); i++) {
			given.put(done.getJSONObject(i).getString("vaccine_code") + "/" + done.getJSONObject(i).getInt("dose"),
					done.getJSONObject(i).getString("date"));
		}
		putIfGiven(given, "1002/1", child.optString("b001_date"));
		putIfGiven(given, "1001/1", child.optString("b063_date"));
		for (JSONObject b : server.booking.bookings) {
			if (b.getString("child_code").equals(code) && BookingApi.CHECKED_IN.equals(b.getString("reservation_status"))) {
				for (String vaccine : b.getString("vaccine_code").split(",")) {
					int dose = 1;
					while (given.containsKey(vaccine + "/" + dose)) {
						dose++;
					}
					given.put(vaccine + "/" + dose, b.getString("reservation_date"));
				}
			}
		}
		LocalDate birth = LocalDate.parse(child.getString("child_birth_date"));
		String today = LocalDate.now().toString();
		String next = null;
		List<JSONObject> doses = new ArrayList<JSONObject>();
		for (int i = 0; i < schedule.length(); i++) {
			JSONObject s = schedule.getJSONObject(i);
			String vaccine = s.getString("vaccine_code");
			JSONObject dose = new JSONObject().put("vaccine_code", vaccine)
					.put("vaccine_name", vaccines.get(vaccine).getString("vaccine_name"))
					.put("vaccine_count", String.valueOf(s.getInt("dose")))
					.put("due_date", birth.plusMonths(s.getInt("months")).toString());
			String date = given.get(vaccine + "/" + s.getInt("dose"));
			dose.put("done_date", date == null ? "" : date);
			String due = dose.getString("due_date");
			dose.put("vaccine_time_type", date != null ? DONE : due.compareTo(today) < 0 ? OVERDUE : "");
			if (dose.getString("vaccine_time_type").isEmpty() && (next == null || due.compareTo(next) < 0)) {
				next = due;
			}
			doses.add(dose);
		}
		for (JSONObject dose : doses) {
			if (dose.getString("vaccine_time_type").isEmpty()) {
				dose.put("vaccine_time_type", dose.getString("due_date").equals(next) ? NEXT : LATER);
			}
		}
		return doses;
	}

	private static void putIfGiven(Map<String, String> given, String key, String date) {
		if (!date.isEmpty() && !given.containsKey(key)) {
			given.put(key, date);
		}
	}

	private Object search(Map<String, String> p) throws Exception {
		String type = String.valueOf(p.get("operation_type"));
		String birth = nonNull(p.get("child_birth_date")).replace("-", "");
		String key = "1001".equals(type) ? "child_barcode" : "1002".equals(type) ? "child_code" : "1003".equals(type) ? "child_name" : null;
		String value = nonNull(p.get("1001".equals(type) ? "child_short_code" : key));
		String password = nonNull(p.get("child_password"));
		if (key == null) {
			return StubServer.error("请选择一种绑定方式进行绑定！");
		}
		if (value.isEmpty() || birth.isEmpty()) {
			return StubServer.error("请输入儿童信息和出生日期！");
		}
		if ("1003".equals(type) && password.isEmpty()) {
			return StubServer.error("请输入儿童密码！");
		}
		JSONArray found = new JSONArray();
		boolean wrongPassword = false;
		for (JSONObject child : children.values()) {
			if (!"1001".equals(child.getString("child_type")) || !value.equals(child.getString(key))
					|| !birth.equals(child.getString("child_birth_date").replace("-", ""))) {
				continue;
			}
			if ("1003".equals(type) && !password.equals(child.getString("password"))) {
				wrongPassword = true;
				continue;
			}
			found.put(new JSONObject().put("child_short_code", child.getString("child_barcode"))
					.put("child_code", child.getString("child_code")).put("child_name", child.getString("child_name"))
					.put("child_birth_date", child.getString("child_birth_date")));
		}
		if (found.length() == 0) {
			return StubServer.error(wrongPassword ? "儿童密码不正确！" : "未查询到符合条件的儿童，请核对后重试！");
		}
		return StubServer.ok("查询成功", found);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s.trim();
	}

	private Object bind(String user, String code) throws Exception {
		JSONObject child = code == null ? null : children.get(code);
		if (server.account.user(user) == null) {
			return StubServer.error("用户不存在，请重新登录！");
		}
		if (child == null || !"1001".equals(child.getString("child_type"))) {
			return StubServer.error("未查询到该儿童！");
		}
		if (codesOf(bindings, user).contains(code)) {
			return StubServer.error("该儿童已绑定！");
		}
		codesOf(bindings, user).add(code);
		return StubServer.ok("绑定成功！", null);
	}

	private Object list(String user) throws Exception {
		JSONArray data = new JSONArray();
		for (String code : codesOf(user)) {
			JSONObject child = children.get(code);
			data.put(new JSONObject().put("child_short_code", child.optString("child_barcode"))
					.put("child_code", code).put("child_name", child.getString("child_name"))
					.put("child_type", child.getString("child_type"))
					.put("child_birth_date", child.getString("child_birth_date")));
		}
		return StubServer.ok("查询成功", data);
	}

	private Object save(Map<String, String> p) throws Exception {
		String user = p.get("user_name");
		String code = nonNull(p.get("child_code"));
		if (server.account.user(user) == null) {
			return StubServer.error("用户不存在，请重新登录！");
		}
		if (nonNull(p.get("child_name")).isEmpty()) {
			return StubServer.error("儿童姓名不能为空！");
		}
		if (!nonNull(p.get("child_birth_date")).matches("\\d{4}-\\d{2}-\\d{2}")) {
			return StubServer.error("出生日期不正确！");
		}
		if (nonNull(p.get("child_mobile_number")).isEmpty()) {
			return StubServer.error("移动电话不能为空！");
		}
		if (!stations.containsKey(p.get("station_code"))) {
			return StubServer.error("请选择接种点！");
		}
		JSONObject child;
		if (code.isEmpty()) {
			code = String.format("00%s%08d", p.get("station_code"), ++registered);
			child = new JSONObject().put("child_code", code).put("child_type", "1002").put("owner", user)
					.put("child_imuno", "");
			children.put(code, child);
		} else {
			child = childOf(user, code);
			if (child == null || !"1002".equals(child.getString("child_type"))) {
				return StubServer.error("未查询到可修改的儿童！");
			}
		}
		for (String field : FIELDS) {
			child.put(field, nonNull(p.get(field)));
		}
		return StubServer.ok(code.equals(p.get("child_code")) ? "修改成功" : "登记成功", null);
	}

	/** Every key Utils.initChildDetailInfo and MainChildDetail read, the labels as the form shows them. */
	private JSONObject details(JSONObject child) throws Exception {
		JSONObject d = new JSONObject();
		boolean own = "1002".equals(child.getString("child_type"));
		d.put("child_code", child.getString("child_code")).put("child_type", child.getString("child_type"));
		d.put("child_imuno", child.optString("child_imuno"));
		for (String field : FIELDS) {
			d.put(field, child.optString(field));
		}
		JSONObject station = stations.get(child.optString("station_code"));
		d.put("station_name", station == null ? "" : station.getString("station_name"));
		d.put("child_sex_name", label(SEX, child.optString("child_sex")));
		d.put("child_blood_type_name", label(BLOOD, child.optString("child_blood_type")));
		d.put("child_birth_status_name", label(BIRTH_STATUS, child.optString("child_birth_status")));
		if (!own) {
			for (JSONObject dose : plan(child.getString("child_code"))) {
				String key = dose.getString("vaccine_code") + "/" + dose.getString("vaccine_count");
				if (key.equals("1002/1") || key.equals("1001/1")) {
					d.put(key.equals("1002/1") ? "b001_date" : "b063_date", dose.getString("done_date"));
				}
			}
		}
		d.put("is_allow_edit", own ? "1" : "0").put("is_allow_delete", own ? "1" : "0").put("is_allow_reservation", "1");
		return d;
	}

	/** The label of code 1001, 1002, ... ("" for an unknown code). */
	private static String label(String[] labels, String code) {
		int i = code.matches("100\\d") ? Integer.parseInt(code) - 1001 : -1;
		return i >= 0 && i < labels.length ? labels[i] : "";
	}

	private Object history(String user, String code) throws Exception {
		if (childOf(user, code) == null) {
			return StubServer.error("未查询到该儿童！");
		}
		JSONArray data = new JSONArray();
		JSONObject vaccine = null;
		for (JSONObject dose : plan(code)) {
			if (vaccine == null || !vaccine.getString("vaccine_code").equals(dose.getString("vaccine_code"))) {
				vaccine = new JSONObject().put("vaccine_code", dose.getString("vaccine_code"))
						.put("vaccine_name", dose.getString("vaccine_name")).put("child_vaccine_list", new JSONArray());
				data.put(vaccine);
			}
			String[] state = state(dose.getString("vaccine_time_type"));
			vaccine.getJSONArray("child_vaccine_list").put(flags(dose, new JSONObject()
					.put("child_vaccine_code", dose.getString("vaccine_code"))
					.put("vaccine_count", dose.getString("vaccine_count"))
					.put("vaccine_time", DONE.equals(state[0]) ? dose.getString("done_date") : dose.getString("due_date"))
					.put("vaccine_time_type", state[0]).put("vaccine_time_type_name", state[1])
					.put("vaccine_time_color", state[2])));
		}
		return StubServer.ok("查询成功", data);
	}

	/** The doses the child can book now: of each vaccine the first not given, if it is overdue or next. */
	private Object bookable(String user, String code) throws Exception {
		if (childOf(user, code) == null) {
			return StubServer.error("未查询到该儿童！");
		}
		JSONArray data = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (JSONObject dose : plan(code)) {
			String type = dose.getString("vaccine_time_type");
			if (DONE.equals(type) || seen.contains(dose.getString("vaccine_code"))) {
				continue;
			}
			seen.add(dose.getString("vaccine_code"));
			if (OVERDUE.equals(type) || NEXT.equals(type)) {
				data.put(flags(dose, new JSONObject().put("vaccine_code", dose.getString("vaccine_code"))
						.put("vaccine_name", dose.getString("vaccine_name"))
						.put("vaccine_count", dose.getString("vaccine_count")).put("vaccine_time", dose.getString("due_date"))));
			}
		}
		return StubServer.ok("查询成功", data);
	}

	private static String[] state(String type) {
		for (String[] s : STATES) {
			if (s[0].equals(type)) {
				return s;
			}
		}
		throw new IllegalArgumentException(type);
	}

	/** exist_remind_vaccine: the vaccine has a reminder; exist_replace_vaccine: another vaccine replaces it. */
	private JSONObject flags(JSONObject dose, JSONObject row) throws Exception {
		String code = dose.getString("vaccine_code");
		boolean replaced = false;
		for (JSONObject v : vaccines.values()) {
			JSONArray replaces = v.optJSONArray("replaces");
			for (int i = 0; replaces != null && i < replaces.length(); i++) {
				replaced |= code.equals(replaces.getString(i));
			}
		}
		row.put("exist_remind_vaccine", vaccines.get(code).optString("vaccine_remind").isEmpty() ? "0" : "1");
		return row.put("exist_replace_vaccine", replaced ? "1" : "0");
	}
}
