/*
 * Part of the replacement web service (see StubServer): the Station service, over the areas and
 * inoculation points of data/stations.json: the points by distance, the areas of a city, the
 * points of an area, one point's details and the digital-outpatient description.
 */
package com.garlator.stubserver;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StationApi {
	private static final String[] WEEK_DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private static final int PAGE_SIZE = 20;

	private final JSONObject data = StubServer.data("stations");
	/** area_code → area (area_code, city_code, area_name). */
	final Map<String, JSONObject> areas = new LinkedHashMap<String, JSONObject>();
	/** station_code → station, as in the data file. */
	final Map<String, JSONObject> stations = new LinkedHashMap<String, JSONObject>();
	/** station_code → places booked today; the booking service counts them here. */
	public final Map<String, Integer> bookedToday = new HashMap<String, Integer>();

	StationApi(StubServer server) throws JSONException {
		JSONArray a = data.getJSONArray("areas");
		for (int i = 0; i < a.length(); i++) {
			areas.put(a.getJSONObject(i).getString("area_code"), a.getJSONObject(i));
		}
		JSONArray s = data.getJSONArray("stations");
		for (int i = 0; i < s.length(); i++) {
			stations.put(s.getJSONObject(i).getString("station_code"), s.getJSONObject(i));
		}
		for (final String method : new String[] { "GetStationMapList", "GetStationAreaList", "GetStationList",
				"GetStationDetails", "GetStationNumberDescInfo" }) {
			server.register("Station", method, new StubServer.Api() {
				@Override
				public Object handle(Map<String, String> p) throws Exception {
					return call(method, p);
				}
			});
		}
	}

	private Object call(String method, Map<String, String> p) throws JSONException {
		switch (method) {
		case "GetStationMapList":
			return mapList(p.get("user_lng"), p.get("user_lat"));
		case "GetStationAreaList":
			return areaList(p.get("code"), p.get("page_index"));
		case "GetStationList":
			return stationList(p.get("station_area_code"), p.get("page_index"));
		case "GetStationDetails":
			return details(p.get("station_code"));
		default:
			return numberDesc(p.get("update_time"));
		}
	}

	/** The point with that code, or null. */
	public JSONObject station(String code) {
		return code == null ? null : stations.get(code);
	}

	private Object mapList(String lng, String lat) throws JSONException {
		final LatLng user;
		try {
			user = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		} catch (RuntimeException e) {
			return StubServer.error("定位信息有误，请重新定位");
		}
		List<JSONObject> sorted = new ArrayList<JSONObject>(stations.values());
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(DistanceUtil.getDistance(user, position(a)), DistanceUtil.getDistance(user, position(b)));
			}
		});
		return StubServer.ok("获取成功", rows(sorted));
	}

	private Object areaList(String cityCode, String pageIndex) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject area : areas.values()) {
			if (area.getString("city_code").equals(cityCode)) {
				found.add(area);
			}
		}
		if (found.isEmpty()) {
			return StubServer.error("该地区暂无接种点");
		}
		JSONArray list = new JSONArray();
		for (JSONObject area : page(found, pageIndex)) {
			list.put(new JSONObject().put("station_area_code", area.getString("area_code"))
					.put("station_area_name", area.getString("area_name")));
		}
		return StubServer.ok("获取成功", list);
	}

	private Object stationList(String areaCode, String pageIndex) throws JSONException {
		if (areaCode == null || !areas.containsKey(areaCode)) {
			return StubServer.error("区域不存在");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject station : stations.values()) {
			if (station.getString("area_code").equals(areaCode)) {
				found.add(station);
			}
		}
		return StubServer.ok("获取成功", rows(page(found, pageIndex)));
	}

	private Object details(String code) throws JSONException {
		JSONObject s = station(code);
		if (s == null) {
			return StubServer.error("接种点不存在");
		}
		int capacity = s.getInt("day_capacity");
		Integer booked = bookedToday.get(code);
		JSONObject d = row(s);
		d.put("station_sum_number", String.valueOf(capacity));
		d.put("station_current_number", String.valueOf(capacity - (booked == null ? 0 : booked)));
		d.put("station_day", openDays(s));
		d.put("station_contact", s.getString("contact"));
		d.put("station_phone", s.getString("phone"));
		d.put("station_address", s.getString("address"));
		return StubServer.ok("获取成功", d);
	}

	/** The description when it changed after the client's update_time (yyyy-MM-dd), else "". */
	private Object numberDesc(String updateTime) throws JSONException {
		if (updateTime == null || !updateTime.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return StubServer.error("更新时间格式有误");
		}
		String changed = data.getString("number_desc_update_time");
		StringBuilder desc = new StringBuilder();
		if (changed.compareTo(updateTime) > 0) {
			desc.append(data.getString("number_desc")).append("<p>已开通数字化门诊的接种点：</p><ul>");
			for (JSONObject s : stations.values()) {
				if ("1".equals(s.getString("digital_outpatient"))) {
					desc.append("<li>").append(s.getString("station_name")).append("</li>");
				}
			}
			desc.append("</ul>");
		}
		return StubServer.ok("获取成功", new JSONObject().put("number_desc", desc.toString()).put("update_time", changed));
	}

	/** "周一、周三、周五 08:30-16:30": the opening days (1=Mon..7=Sun) and hours. */
	private static String openDays(JSONObject s) throws JSONException {
		JSONArray days = s.getJSONArray("open_days");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < days.length(); i++) {
			sb.append(i > 0 ? "、" : "").append(WEEK_DAYS[days.getInt(i) - 1]);
		}
		JSONArray slots = s.getJSONArray("slots");
		if (slots.length() > 0) {
			sb.append(' ').append(slots.getJSONArray(0).getString(0)).append('-')
					.append(slots.getJSONArray(slots.length() - 1).getString(1));
		}
		return sb.toString();
	}

	private static LatLng position(JSONObject s) {
		return new LatLng(s.optDouble("latitude"), s.optDouble("longitude"));
	}

	private static JSONObject row(JSONObject s) throws JSONException {
		return new JSONObject().put("station_code", s.getString("station_code")).put("station_name", s.getString("station_name"))
				.put("station_lng", String.valueOf(s.getDouble("longitude"))).put("station_lat", String.valueOf(s.getDouble("latitude")))
				.put("is_number", s.getString("digital_outpatient"));
	}

	private static JSONArray rows(List<JSONObject> list) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject s : list) {
			out.put(row(s));
		}
		return out;
	}

	/** Page page_index (from 0, PAGE_SIZE a page) of the list; a bad index gives the first page. */
	private static <T> List<T> page(List<T> list, String pageIndex) {
		int index = 0;
		try {
			index = Math.max(0, Integer.parseInt(pageIndex));
		} catch (RuntimeException e) {
			// the first page
		}
		int from = Math.min(list.size(), index * PAGE_SIZE);
		return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}
}
