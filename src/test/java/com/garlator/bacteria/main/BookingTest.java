/*
 * Drives the vaccination booking screens end to end against the server's booking store. Each test
 * logs in a fresh Phone, opens a booking screen with extras built by the helpers, acts through
 * view ids and checks texts, toasts, dialogs and the stored bookings. The helpers list, childInfo
 * and booking build the extras the screens read, nextOpenDay picks a date the station serves,
 * tapDay turns a date into a touch on CalendarView, and webPage reads what a WebView was given.
 * Tests set server state directly through phone.server.booking, before or during a flow.
 */
package com.garlator.bacteria.main;

import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.bean.LoginAllBean;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlator.bacteria.view.CalendarView;
import com.garlator.phone.Phone;
import com.garlator.stubserver.BookingApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner simulates the activities, WebViews and main looper in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * CHILD is the child in every booking the screens send; STATION is where they book, while
	 * bookings at other station codes test rules that hold across stations.
	 */
	static final String CHILD = "320102201501010001", STATION = "32010201";
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		// Every test starts from the logged-in main screen.
		phone.logIn("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		phone.server.stop();
	}

	// ---- what the callers pass ----

	private static Serializable list(String... keyValues) {
		// Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException at the
		// last key.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		// The single map goes into an ArrayList, which is Serializable, so it can be an Intent
		// extra.
		return new ArrayList<Map<String, String>>(Arrays.asList(map));
	}

	private static Serializable childInfo() {
		List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
		// One title/content row per field, in the order code, name, birth date.
		String[][] rows = { { "child_code", CHILD }, { "child_name", "王小明" }, { "child_birth_date", "2015-01-01" } };
		for (String[] row : rows) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", row[0]);
			map.put("content", row[1]);
			info.add(map);
		}
		// The cast is needed because the declared List type is not Serializable; the ArrayList
		// behind it is.
		return (Serializable) info;
	}

	private Intent booking(Class<?> screen) {
		// The zc value 2 is the dose number that booksAVaccination finds in the vaccine text.
		return new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("bacteria", list("id", "1004", "name", "百白破疫苗", "zc", "2", "date", "2015-05-01",
						"exist_remind_vaccine", "1", "exist_replace_vaccine", "1"))
				.putExtra("location", list("id", STATION, "name", "玄武门社区卫生服务中心")).putExtra("childdetailinfo", childInfo());
	}

	/** The station's next open day after today (Mon, Wed or Fri). */
	public static String nextOpenDay() {
		// Adds a day before testing, so today is never returned: Friday gives Monday and Tuesday
		// gives Wednesday, at most three days ahead.
		Calendar c = Calendar.getInstance();
		do {
			c.add(Calendar.DATE, 1);
		} while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY
				&& c.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The page as a WebView reads it: loadData's text is a data: URL, which a '#' ends; loadDataWithBaseURL's is read whole. */
	private static String webPage(View webView) {
		ShadowWebView web = shadowOf((WebView) webView);
		// The base-URL load wins when it exists; for loadData, the text "a#b" reads as "a".
		return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadData().data.split("#")[0];
	}

	private void tapDay(CalendarView calendar, Calendar day) {
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cell 0 is the top-left date cell, and DAY_OF_WEEK is 1 for Sunday, so a month starting
		// on Wednesday (4) puts day 10 at 3 + 9 = 12.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
		// The view is taken as seven equal columns and seven rows, the first without dates; cell
		// 12 lands at column 5.5 and row 2.5.
		float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f), y = calendar.getHeight() / 7f * (cell / 7 + 1.5f);
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at one point and time make a tap with no movement.
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	// ---- jobs ----

	/** Book: vaccine texts, open days, slots with places, confirmation, success page, then the records. */
	@Test
	public void booksAVaccination() throws Exception {
		phone.open(booking(MainChildBacteriaOrder.class), 123);
		assertTrue(phone.texts().contains("百白破疫苗(第2剂次)，"));
		phone.click("bacteria_name");
		assertTrue(webPage(phone.find("web_view")).contains("预防百日咳"));
		phone.click("tv_close");
		phone.click("bacteria_order_notice");
		assertTrue(phone.current() instanceof MainBacteriaOrderNotice);
		assertTrue(webPage(phone.find("wv_introduction")).contains("百白破疫苗接种提醒"));
		phone.back();
		// The replacement list offers another vaccine; its first row opens that vaccine's
		// description.
		phone.click("bacteria_repolacement");
		assertTrue(phone.texts().contains("五联疫苗"));
		phone.item("bacteria_Replacement_List", 0, false);
		assertTrue(phone.current() instanceof MainBacteriaReplacementInfo);
		assertTrue(webPage(phone.find("wv_introduction")).contains("可替代脊灰疫苗和百白破疫苗"));
		phone.back();
		// Two backs: the description, then the replacement list.
		phone.back();
		phone.click("order_readme");
		assertTrue(webPage(phone.find("wv_introduction")).contains("玄武门社区卫生服务中心预约须知"));
		phone.back();

		phone.click("next_step");
		assertTrue(phone.current() instanceof MainChildBacteriaOrderDate);
		String day = nextOpenDay();
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
		CalendarView calendar = (CalendarView) phone.find("calendar");
		// The day is at most three days ahead, so it falls in the shown month or the next one, and
		// one step right is enough.
		if (!calendar.getYearAndmonth().equals(day.substring(0, 7))) {
			phone.click("calendarRight");
		}
		tapDay(calendar, c);
		// Lets the tap's work finish before the header is read.
		phone.settle();
		assertEquals(day, ((TextView) phone.find("calendarCenter")).getText().toString());
		// 40 places a day over three slots: 14, 13, 13
		assertTrue(phone.texts().containsAll(Arrays.asList("08:30-10:00", "14", "10:00-12:00", "13", "14:00-16:30")));
		// No slot was tapped, so the order goes on with the first slot, 08:30-10:00, as the
		// confirmation shows.
		phone.click("text_bacteria_order_btn");
		assertTrue(phone.current() instanceof MainConfirmOrderInfo);
		assertTrue(phone.texts().containsAll(Arrays.asList("王小明", "玄武门社区卫生服务中心", day + " 08:30-10:00")));

		phone.click("submit_order");
		assertTrue(phone.current() instanceof MainChildBacteriaOrderSuccessActivity);
		// The server stored the booking first, with display code 1001, which the success page
		// repeats.
		JSONObject booked = phone.server.booking.bookings.get(0);
		assertEquals(CHILD, booked.getString("child_code"));
		assertEquals("1001", booked.getString("reservation_display_code"));
		assertEquals("1001", ((TextView) phone.find("number1")).getText().toString());
		// The success page writes the slot with a tilde, unlike the dash on the other screens.
		assertTrue(phone.texts().contains(day + " 08:30~10:00"));

		phone.click("ifTis");
		assertTrue(phone.current() instanceof MainChildBacteriaOrderDirectHelp2Activity);
		assertTrue(webPage(phone.find("wv_introduction")).contains("温馨提示"));
		phone.back();
		phone.click("close_button1");
		assertTrue(phone.current() instanceof MainChildBacteriaOrderRecord);
		assertTrue(phone.texts().containsAll(Arrays.asList("预约号：1001", "预约中", "王小明")));
		phone.back();
		// Leaving the records does not return to the booking screen.
		assertFalse(phone.current() instanceof MainChildBacteriaOrder);
	}

	/** A second booking for the same child, and a full slot, get the server's message. */
	@Test
	public void secondBookingAndFullSlotAreRefused() throws Exception {
		String day = nextOpenDay();
		// A booking for the same child at another station and time, so the refusal depends on the
		// child, not on the slot.
		phone.server.booking.book("zhangsan", CHILD, "32010401", day, "14:00", "17:00", "1001");
		phone.open(booking(MainConfirmOrderInfo.class).putExtra("selectedDate", day).putExtra("selectedTime", "08:30-10:00"), 103);
		phone.click("submit_order");
		assertEquals("该儿童有未完成的预约，不能提交新的预约", phone.dialogMessage());
		assertTrue(phone.current() instanceof MainConfirmOrderInfo);

		// Cancelling it frees the child; the 14 bookings by another user then fill the first slot,
		// whose share of the day's 40 places is 14.
		phone.server.booking.bookings.get(0).put("reservation_status", BookingApi.CANCELED);
		for (int i = 0; i < 14; i++) {
			phone.server.booking.book("lisi", "3201" + i, STATION, day, "08:30", "10:00", "1001");
		}
		// Back clears the first refusal so the same screen can submit again.
		phone.back();
		phone.click("submit_order");
		assertEquals("该时段预约已满，请选择其他时段", phone.dialogMessage());
		// One cancelled booking plus the 14 others: the refused booking was not stored.
		assertEquals(15, phone.server.booking.bookings.size());
	}

	/** The session ends (log out) while the booking is sent: the reply gets the log-in message, not a crash. */
	@Test
	public void sessionEndingWhileBookingGetsTheLogInMessage() throws Exception {
		phone.open(booking(MainConfirmOrderInfo.class).putExtra("selectedDate", nextOpenDay()).putExtra("selectedTime", "08:30-10:00"), 103);
		// performClick only sends the request; the session is cleared before settle lets the reply
		// come back.
		phone.find("submit_order").performClick();
		LoginAllBean.getInstance().setLoginJsonBean(null);
		phone.settle();
		assertEquals("登录超时，请重新登录！", phone.toast());
	}

	/** Records: the booking with its status, its detail, cancel after the question, the list shows it cancelled. */
	@Test
	public void cancelsABookingFromTheRecords() throws Exception {
		// A booking in the second slot for two vaccines, placed on the server before the records
		// are opened.
		phone.server.booking.book("zhangsan", CHILD, STATION, nextOpenDay(), "10:00", "12:00", "1003,1004");
		((MainActivity) phone.current()).mainViewPager.setCurrentItem(4);
		phone.click("order_record");
		// The list joins the vaccine names with a comma, while the detail puts one name per line.
		assertTrue(phone.texts().containsAll(Arrays.asList("预约号：2001", "预约中", "脊灰疫苗,百白破疫苗")));
		phone.item("main_order_list", 0, false);
		assertTrue(phone.current() instanceof MainChildBacteriaOrdeDetail);
		assertTrue(phone.texts().containsAll(Arrays.asList("未签到", "脊灰疫苗\n百白破疫苗")));
		assertFalse("check-in waits for the booking's time", phone.find("title_more_image").isClickable());
		phone.click("cancel_order");
		assertEquals("您确定要取消预约吗？", phone.dialogMessage());
		((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		assertEquals("预约已取消", phone.dialogMessage());
		((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		assertTrue(phone.current() instanceof MainChildBacteriaOrderRecord);
		assertTrue(phone.texts().contains("已取消"));
		// Booking the same slot again gets display code 2001 back, so the cancelled booking no
		// longer holds it.
		JSONArray again = (JSONArray) phone.server.booking.book("zhangsan", CHILD, STATION, nextOpenDay(), "10:00", "12:00", "1004");
		assertEquals("2001", again.getJSONObject(0).getJSONObject("data").getString("reservation_display_code"));
	}

	/** Check-in from the detail while the booking's time is on: a wrong code gets the message, the point's code checks in. */
	@Test
	public void checksInWithThePointsCode() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// Stored straight on the server for today from 00:00 to 23:59, so the booking's time
		// covers the moment the test runs.
		phone.server.booking.bookings.add(new JSONObject().put("reservation_code", "YY000001").put("reservation_display_code", "1001")
				.put("user_name", "zhangsan").put("child_code", CHILD).put("child_name", "王小明").put("station_code", STATION)
				.put("station_name", "玄武门社区卫生服务中心").put("reservation_date", today).put("reservation_begin_time", "00:00")
				.put("reservation_end_time", "23:59").put("vaccine_code", "1004").put("vaccine_name", "百白破疫苗")
				.put("reservation_status", BookingApi.BOOKED));
		phone.open(new Intent(RuntimeEnvironment.getApplication(), MainChildBacteriaOrderRecord.class), -1);
		phone.item("main_order_list", 0, false);
		phone.click("title_more_image");
		assertTrue(phone.current() instanceof CameraCaptureActivity);
		// A code for another station gives the toast, and the detail screen stays.
		phone.scan("QD-32010401");
		assertTrue(phone.current() instanceof MainChildBacteriaOrdeDetail);
		assertEquals("签到二维码不正确，请扫描预约接种点的签到二维码", phone.toast());

		phone.click("title_more_image");
		// The scanned code names STATION, the booked station.
		phone.scan("QD-32010201");
		assertTrue(phone.dialogMessage().startsWith("签到成功"));
		((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		// Confirming the success dialog returns to the records with the new status.
		assertTrue(phone.current() instanceof MainChildBacteriaOrderRecord);
		assertTrue(phone.texts().contains("已签到"));
	}

	/** The date page: a slot ending at 12:00 today is open in the morning; a next-month first day shows its month. */
	@Test
	public void datePageReadsTwentyFourHourTimesAndTurnsTheYear() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// Minutes since midnight UTC; for example, 14:20 gives 860.
			int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
			// An offset of 360 - 860 = -500 minutes makes local time 06:00, two hours before the
			// slot opens and six before it ends.
			TimeZone.setDefault(new SimpleTimeZone((6 * 60 - minutes) * 60000, "morning"));
			// Taken after the zone change, so today is the local date at that 06:00.
			Calendar now = Calendar.getInstance();
			Calendar next = (Calendar) now.clone();
			// Setting day 1 before adding a month avoids clamping at a short month and turns
			// December into January of the next year.
			next.set(Calendar.DAY_OF_MONTH, 1);
			next.add(Calendar.MONTH, 1);
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			HashMap<String, List<Map<String, String>>> days = new HashMap<String, List<Map<String, String>>>();
			for (String day : new String[] { f.format(now.getTime()), f.format(next.getTime()) }) {
				Map<String, String> slot = new HashMap<String, String>();
				slot.put("workBeginTime", "08:00");
				slot.put("workEndTime", "12:00");
				slot.put("reservationLastCount", "5");
				slot.put("isAllowReservation", "1");
				days.put(day, new ArrayList<Map<String, String>>(Arrays.asList(slot)));
			}
			// Each day has one 08:00-12:00 slot with five places; at 06:00 today's slot has not
			// ended, so the button is clickable.
			phone.open(booking(MainChildBacteriaOrderDate.class).putExtra("availabledates", days), 102);
			assertTrue(phone.find("text_bacteria_order_btn").isClickable());

			// A copy without today, so the only date left is the first of next month.
			HashMap<String, List<Map<String, String>>> nextMonth = new HashMap<String, List<Map<String, String>>>(days);
			nextMonth.remove(f.format(now.getTime()));
			phone.open(booking(MainChildBacteriaOrderDate.class).putExtra("availabledates", nextMonth), 102);
			assertEquals(f.format(next.getTime()).substring(0, 7), ((CalendarView) phone.find("calendar")).getYearAndmonth());
		} finally {
			// Restores the real zone so later tests see normal time.
			TimeZone.setDefault(zone);
		}
	}
}
