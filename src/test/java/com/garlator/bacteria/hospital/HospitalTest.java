package com.garlator.bacteria.hospital;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.R;
import com.garlator.bacteria.utils.webservice.CallWebService;
import com.garlator.phone.Phone;
import com.garlator.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// The phone stands at 玄武门社区卫生服务中心.
		LocationClient.latitude = 32.0750;
		LocationClient.longitude = 118.7890;
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.server.stop();
	}

	/** Logs in and shows page 1 of the main screen, the inoculation points. */
	private MainActivity openPoints() throws Exception {
		phone.logIn("zhangsan", "123456");
		MainActivity main = (MainActivity) phone.current();
		main.mainViewPager.setCurrentItem(1);
		phone.settle();
		return main;
	}

	private String screen() {
		return String.join("|", phone.texts());
	}

	/** The texts of every row of a list, scrolled into view or not. */
	private String rows(String listId) throws Exception {
		ListView list = (ListView) phone.find(listId);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.tv_address_name, R.id.tv_distance }) {
				texts.add(((TextView) row.findViewById(id)).getText().toString());
			}
		}
		return String.join("|", texts);
	}

	/** Job 1: the points nearest first, each with its distance from the phone's location, rounded half up. */
	@Test
	public void pointsByDistance() throws Exception {
		openPoints();
		assertEquals("玄武门社区卫生服务中心|约0.0公里|湖南路社区卫生服务中心|约1.87公里"
				+ "|夫子庙社区卫生服务中心|约6.01公里|孝陵卫社区卫生服务中心|约7.78公里", rows("distance_list"));
		phone.item("distance_list", 2, false);
		assertTrue(phone.current() instanceof InoculationPointDetialActivity);
		assertTrue(screen().contains("夫子庙社区卫生服务中心|南京市秦淮区贡院街5号"));
	}

	/** Job 2: areas, an area's points (the footer is no row), a point's detail, the description. */
	@Test
	public void pointsByArea() throws Exception {
		openPoints();
		phone.click("tv_right_view");
		assertTrue(screen().contains("选择区域|玄武区|秦淮区|鼓楼区"));
		phone.item("main_hospital_area_list", 0, false);
		assertTrue(phone.current() instanceof SelectInoculationPointActivity);
		assertTrue(screen().contains("玄武门社区卫生服务中心|孝陵卫社区卫生服务中心|什么是数字化门诊？"));
		ListView points = (ListView) phone.find("point_list");
		assertFalse(points.getAdapter().isEnabled(points.getCount() - 1));

		phone.item("point_list", 1, false);
		assertTrue(screen().contains("孝陵卫社区卫生服务中心|南京市玄武区孝陵卫街88号"));
		phone.back();
		phone.click("tv_description");
		assertTrue(phone.current() instanceof OutpatientServiceDescriptionActivity);
		String html = shadowOf((WebView) phone.find("web_view")).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<li>玄武门社区卫生服务中心</li><li>夫子庙社区卫生服务中心</li></ul>"));

		phone.back();
		phone.item("point_list", 0, false);
		phone.click("title_more_image");
		assertEquals(0, ((MainActivity) phone.current()).mainViewPager.getCurrentItem());
	}

	/** Job 3: the detail, its map (marker, info window closed and shown again by the marker), and home. */
	@Test
	public void pointDetailMapAndHome() throws Exception {
		MainActivity main = openPoints();
		phone.item("distance_list", 0, false);
		assertTrue(screen().contains("玄武门社区卫生服务中心|南京市玄武区玄武门街12号|王医生|025-83210001|周一、周三、周五 08:30-16:30"));

		phone.click("img_map");
		assertTrue(phone.current() instanceof HospitalAreaMapActivity);
		View markerView = ((MapView) phone.find("bmapView")).getChildAt(0);
		Marker marker = (Marker) markerView.getTag();
		assertEquals(32.0750, marker.getPosition().latitude, 1e-9);
		assertEquals(118.7890, marker.getPosition().longitude, 1e-9);
		assertTrue(phone.texts().contains("玄武门社区卫生服务中心"));
		phone.click("img_close");
		assertFalse(phone.texts().contains("玄武门社区卫生服务中心"));
		markerView.performClick();
		phone.settle();
		assertTrue(phone.texts().contains("玄武门社区卫生服务中心"));

		phone.click("title_more_image");
		assertTrue(phone.current() == main);
		assertEquals(0, main.mainViewPager.getCurrentItem());
	}

	/** The points page recreated (e.g. turned) keeps the chosen tab: its list alone, its label highlighted. */
	@Test
	public void recreatedPointsPageKeepsTheChosenTab() throws Exception {
		openPoints();
		phone.click("tv_right_view");
		phone.turn();
		assertTrue(screen().contains("按区域|选择区域|玄武区|秦淮区|鼓楼区"));
		assertTrue(phone.findAll("distance_list").isEmpty());
		assertEquals(Color.parseColor("#3DB8E7"), ((TextView) phone.find("tv_right_view")).getCurrentTextColor());
		phone.click("tv_left_view");
		assertEquals(1, phone.findAll("distance_list").size());
		assertTrue(phone.findAll("main_hospital_area_list").isEmpty());
	}

	/** Job 4: an unknown code gets the server's message; the map button then does nothing. */
	@Test
	public void unknownPointShowsServerMessage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InoculationPointDetialActivity.class);
		phone.open(intent.putExtra("hospitalCode", "99999999"), 2000);
		assertEquals("接种点不存在", phone.toast());
		phone.click("img_map");
		assertTrue(phone.current() instanceof InoculationPointDetialActivity);
	}

	/** The register form's picker: area, then point; the chosen point's code and name are broadcast. */
	@Test
	public void registerPickerBroadcastsTheChosenPoint() throws Exception {
		List<Intent> chosen = openPicker(MainAreaAndHospitalFragment.newInstance("register"),
				MainAreaAndHospitalFragment.MESSAGE_AREA_AND_HOSPITAL_SELECTED_REGISTER);
		phone.item("main_hospital_area_list", 1, false);
		assertTrue(screen().contains("32010401|夫子庙社区卫生服务中心"));
		phone.item("main_hospital_area_list", 0, false);
		assertEquals(1, chosen.size());
		assertEquals("32010401", chosen.get(0).getStringExtra("code"));
		assertEquals("夫子庙社区卫生服务中心", chosen.get(0).getStringExtra("name"));
	}

	/** When the point list fails, its dialog closes with a message, and an area row is not taken for a point. */
	@Test
	public void registerPickerAfterAFailedPointList() throws Exception {
		List<Intent> chosen = openPicker(MainAreaAndHospitalFragment.newInstance("register"),
				MainAreaAndHospitalFragment.MESSAGE_AREA_AND_HOSPITAL_SELECTED_REGISTER);
		phone.server.stop();
		phone.item("main_hospital_area_list", 1, false);
		assertNull(phone.dialog());
		assertEquals("数据异常，请重试！", phone.toast());
		phone.item("main_hospital_area_list", 0, false);
		assertTrue(chosen.isEmpty());
	}

	/** A point list whose row can't be read leaves the areas as they were, still taken as areas. */
	@Test
	public void registerPickerAfterAnUnreadablePointList() throws Exception {
		List<Intent> chosen = openPicker(MainAreaAndHospitalFragment.newInstance("register"),
				MainAreaAndHospitalFragment.MESSAGE_AREA_AND_HOSPITAL_SELECTED_REGISTER);
		phone.server.register("Station", "GetStationList", p -> StubServer.reply("0", "获取成功",
				new JSONArray().put(new JSONObject().put("station_code", "32010401").put("station_name", "夫子庙社区卫生服务中心"))));
		phone.item("main_hospital_area_list", 1, false);
		assertEquals("数据异常，请重试！", phone.toast());
		assertTrue(screen().contains("320102|玄武区|320104|秦淮区|320106|鼓楼区"));
		phone.item("main_hospital_area_list", 0, false);
		assertTrue(chosen.isEmpty());
	}

	/** The area list of the points page, opened by the register flow, sends the flow's back. */
	@Test
	public void areaListInRegisterFlowSendsBack() throws Exception {
		NewMainAreaAndHospitalFragment picker = NewMainAreaAndHospitalFragment.newInstance("register");
		List<Intent> back = openPicker(picker, NewMainAreaAndHospitalFragment.MESSAGE_AREA_AND_HOSPITAL_BACK_REGISTER);
		assertEquals(View.VISIBLE, phone.find("title_back_image").getVisibility());
		phone.click("title_back_image");
		assertEquals(1, back.size());
	}

	/** Hosts PICKER in register mode, as the register flow does; returns the ACTION broadcasts it sends. */
	private List<Intent> openPicker(Fragment picker, String action) throws Exception {
		final List<Intent> sent = new ArrayList<Intent>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, new IntentFilter(action));
		FragmentActivity host = (FragmentActivity) phone.open(new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class), -1);
		picker.getArguments().putString("fromwhere", "register");
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commit();
		phone.settle();
		return sent;
	}

	/** The server's rules: bad input gets an error message; an up-to-date description comes back empty. */
	@Test
	public void serverRejectsBadInputAndSendsOnlyNewerDescription() throws Exception {
		assertEquals("定位信息有误，请重新定位", call("GetStationMapList", "user_lng", "abc", "user_lat", "32.0").getString("message"));
		assertEquals("区域不存在", call("GetStationList", "station_area_code", "999999", "page_index", "0").getString("message"));
		assertEquals("该地区暂无接种点", call("GetStationAreaList", "code", "110100", "page_index", "0").getString("message"));
		JSONObject desc = call("GetStationNumberDescInfo", "update_time", "2016-03-01");
		assertEquals("0", desc.getString("code"));
		assertEquals("", desc.getJSONObject("data").getString("number_desc"));
	}

	private static JSONObject call(String method, String... keysAndValues) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONArray(CallWebService.callWebService(method, params, "Station")).getJSONObject(0);
	}
}
