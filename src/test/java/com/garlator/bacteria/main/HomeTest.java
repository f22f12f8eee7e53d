package com.garlator.bacteria.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.bindchildren.BindChildrenActivity;
import com.garlator.bacteria.utils.webservice.CallWebService;
import com.garlator.phone.Phone;
import com.garlator.stubserver.BookingApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final String LISI_CHILD = "320102202301150002";
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.server.stop();
	}

	private boolean shown(String id) {
		return phone.find(id).getVisibility() == View.VISIBLE;
	}

	private ViewPager banner() {
		return (ViewPager) ((ViewGroup) phone.find("relativeviewpager")).getChildAt(0);
	}

	/** A booking of today at 玄武门 for the child, as the booking screens leave it. */
	private void bookToday(String user, String code, String name) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		phone.server.booking.bookings.add(new JSONObject().put("reservation_code", "YY00000" + (phone.server.booking.bookings.size() + 1))
				.put("reservation_display_code", "1001").put("user_name", user).put("child_code", code).put("child_name", name)
				.put("station_code", "32010201").put("station_name", "玄武门社区卫生服务中心").put("reservation_date", today)
				.put("reservation_begin_time", "00:00").put("reservation_end_time", "23:59").put("vaccine_code", "1004")
				.put("vaccine_name", "百白破疫苗").put("reservation_status", BookingApi.BOOKED));
	}

	/** Job 1 and one reminder: the banner, the bound child with birth date and code, the one reminder's text in the bar. */
	@Test
	public void homeShowsBannerChildrenAndReminder() throws Exception {
		phone.logIn("lisi", "abc_123");
		assertEquals(4, banner().getAdapter().getCount());
		assertEquals("[李小红, 出生日期：2023-01-15, 儿童编码：320102202301150002]", phone.rows("main_child_list").toString());
		assertTrue(shown("mainpagenotication"));
		assertEquals("李小红的百白破疫苗第4剂已到接种时间，请预约接种。", ((TextView) phone.find("mainnotificationtext")).getText().toString().trim());
	}

	/** Job 1 with the screen turned: the new home page's banner turns every 5 s, the old page's has stopped. */
	@Test
	public void bannerTurnsOnlyOnTheShownPage() throws Exception {
		phone.logIn("lisi", "abc_123");
		ViewPager old = banner();
		phone.turn();
		int before = old.getCurrentItem();
		Thread.sleep(10500); // two ticks of the banner's timer, which keeps real time
		phone.settle();
		assertEquals(before, old.getCurrentItem());
		assertTrue(banner().getCurrentItem() > 0);
	}

	/** Job 2: with no child the "no child" view; 更多 → 绑定 binds one and the list shows it; 注册 opens the form. */
	@Test
	public void noChildThenBindAndRegisterFromMore() throws Exception {
		phone.logIn("zhangsan", "123456");
		assertTrue(shown("mainpagenochild"));
		assertTrue(!shown("main_child_ist"));
		phone.click("title_more_image");
		phone.click("main_choose_binding");
		assertTrue(phone.current() instanceof BindChildrenActivity);
		phone.type("main_text_binding_name_code", "320102201501010001");
		phone.click("mainnochild");
		phone.type("main_text_binding_date", "2015-01-01");
		phone.click("btn_bind_child");
		phone.clickText("确定");
		assertTrue(phone.current() instanceof MainActivity);
		assertTrue(shown("main_child_ist"));
		assertTrue(phone.rows("main_child_list").contains("王小明"));

		phone.click("title_more_image");
		phone.click("main_choose_register");
		assertTrue(phone.current() instanceof MainChildRegister);
	}

	/** lisi registers a child through the server, as the register form sends it; the next start lists it. */
	private void registerChildAndRestart() throws Exception {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String[] fields = { "child_code", "", "child_name", "王小二", "child_birth_date", "2026-09-01", "child_sex", "1001",
				"child_mobile_number", "13900001111", "user_name", "lisi", "station_code", "32010201" };
		for (int i = 0; i < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		CallWebService.callWebService("SaveUserChildDetails", form, "Child");
		phone.relaunch();
	}

	/** Job 3: a bound child opens its details and record; a registered ("00") child opens the form to modify. */
	@Test
	public void tappingAChildOpensItsScreens() throws Exception {
		phone.logIn("lisi", "abc_123");
		registerChildAndRestart();
		phone.item("main_child_list", 0, false);
		assertTrue(phone.current() instanceof MainChildDetailAndRecord);
		assertEquals(LISI_CHILD, ((MainChildDetailAndRecord) phone.current()).selectFchildno);
		phone.back();
		phone.item("main_child_list", 1, false);
		assertTrue(phone.current() instanceof MainChildRegister);
		assertEquals("modify", phone.current().getIntent().getStringExtra("type"));
		assertTrue(phone.current().getIntent().getStringExtra("fchildno").startsWith("00"));
	}

	/** Job 4: long-press unbinds a bound child, with the warning when it has a booking, or deletes a registered one; the list refreshes. */
	@Test
	public void longPressUnbindsOrDeletes() throws Exception {
		bookToday("lisi", LISI_CHILD, "李小红");
		phone.logIn("lisi", "abc_123");
		registerChildAndRestart();
		phone.item("main_child_list", 1, true);
		assertEquals("删除儿童", ((TextView) phone.find("btn_delete_child")).getText().toString());
		phone.click("btn_delete_child");
		assertEquals("请确认将此儿童删除？", ((TextView) phone.find("tv_delete_info")).getText().toString());
		phone.click("tv_delete_sure");
		assertEquals("删除成功！", phone.toast());
		assertEquals(1, ((ListView) phone.find("main_child_list")).getAdapter().getCount());

		phone.item("main_child_list", 0, true);
		phone.click("btn_delete_child");
		assertEquals("该儿童有预约单，是否解绑此儿童？", ((TextView) phone.find("tv_delete_info")).getText().toString());
		phone.click("tv_delete_sure");
		assertEquals("解除绑定成功！", phone.toast());
		assertTrue(phone.server.children.bindings.get("lisi").isEmpty());
		assertTrue(shown("mainpagenochild"));
	}

	/** Job 5: several reminders; the bar opens the list; 签到 scans and checks in; 预约 opens the booking screens. */
	@Test
	public void remindersCheckInAndBook() throws Exception {
		phone.server.children.bindings.get("lisi").add("320104202405200003");
		bookToday("lisi", LISI_CHILD, "李小红");
		phone.logIn("lisi", "abc_123");
		assertEquals("您有2条预约提醒，点击查看。", ((TextView) phone.find("mainnotificationtext")).getText().toString().trim());
		phone.click("mainnotificationtext");
		assertTrue(phone.current() instanceof MainWarmNoticeList);
		List<String> rows = phone.rows("warm_notice_list");
		assertTrue(rows.toString(), rows.get(1).equals("签到") && rows.get(3).equals("预约"));

		ListView list = (ListView) phone.find("warm_notice_list");
		list.getAdapter().getView(0, null, list).findViewById(com.garlator.bacteria.R.id.text_warm_notice_operatoin).performClick();
		phone.settle();
		phone.scan("QD-32010202");
		assertEquals("签到二维码不正确，请扫描预约接种点的签到二维码", phone.toast());
		list.getAdapter().getView(0, null, list).findViewById(com.garlator.bacteria.R.id.text_warm_notice_operatoin).performClick();
		phone.settle();
		phone.scan("QD-32010201");
		phone.clickText("确定");
		assertEquals(BookingApi.CHECKED_IN, phone.server.booking.bookings.get(0).getString("reservation_status"));

		list = (ListView) phone.find("warm_notice_list");
		int book = phone.rows("warm_notice_list").indexOf("预约") / 2;
		list.getAdapter().getView(book, null, list).findViewById(com.garlator.bacteria.R.id.text_warm_notice_operatoin).performClick();
		phone.settle();
		assertTrue(phone.current() instanceof MainChildBacteriaOrder);
	}

	/** Job 6: 签到 → 扫码报到 with none today says so; with one, its row scans the point's code and checks in. */
	@Test
	public void checkInPopupListsTodaysBookings() throws Exception {
		phone.logIn("lisi", "abc_123");
		phone.click("title_back_image");
		phone.click("main_choose_qrcode_checkin");
		assertEquals("未查询到需要签到的儿童！", phone.dialogMessage());
		phone.clickText("确定");
		assertTrue(phone.current() instanceof MainActivity);

		bookToday("lisi", LISI_CHILD, "李小红");
		phone.click("title_back_image");
		phone.click("main_choose_qrcode_checkin");
		assertTrue(phone.current() instanceof MainChildCheckInListActivity);
		assertTrue(phone.rows("main_binding_children_list").contains("李小红"));
		phone.item("main_binding_children_list", 0, false);
		phone.scan("QD-32010201");
		assertEquals(BookingApi.CHECKED_IN, phone.server.booking.bookings.get(0).getString("reservation_status"));
	}
}
