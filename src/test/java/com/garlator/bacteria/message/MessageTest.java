/*
 * Drives the message screens and push handling through a simulated Phone backed by a stub server,
 * with a fresh Phone made in setUp and its server stopped in tearDown. Each test logs in first,
 * then moves between screens by view id names and pushes raw JSON payloads. It reads back what the
 * app stored in its database, posted as notifications or showed in the message list. Server state
 * is also changed directly through CallWebService calls, so list contents and read marks can be
 * checked against the server after a refresh.
 */
package com.garlator.bacteria.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.CommonMsgBean;
import com.garlator.bacteria.bean.MessageBean;
import com.garlator.bacteria.dao.DbUtils;
import com.garlator.bacteria.main.BookingTest;
import com.garlator.bacteria.utils.webservice.CallWebService;
import com.garlator.bacteria.utils.webservice.Utils;
import com.garlator.phone.MediaStandIn;
import com.garlator.phone.Phone;
import com.garlator.stubserver.ChildApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private Phone phone;
	/**
	 * Application context shared with the app under test; the helpers use it to read the app's
	 * database, notification manager and stored message rows.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so the server does not outlive the test that started it.
		phone.server.stop();
	}

	/**
	 * Looked up on each call rather than kept in a field, so it reflects whatever screen the last
	 * click or swipe left showing.
	 */
	private ListView list() {
		return (ListView) phone.find("message_list");
	}

	/**
	 * Builds the row from the adapter with no view to reuse, so the row's text can be read even
	 * when the row is not laid out on screen.
	 */
	private String title(int row) {
		View view = list().getAdapter().getView(row, null, list());
		return ((TextView) view.findViewById(R.id.message_content)).getText().toString();
	}

	/** Job 1: each type newest first (messages from bookings, notices); the end of the list loads the next page; pull to refresh; the empty view. */
	@Test
	public void listsMessagesByPagesAndRefreshes() throws Exception {
		// lisi starts with no messages, which is why the empty view shows and the swipe layout is
		// hidden.
		phone.logIn("lisi", "abc_123");
		phone.click("imageview_message");
		assertEquals(View.VISIBLE, phone.find("ll_no_message_content").getVisibility());
		assertEquals(View.GONE, phone.find("swipe_layout").getVisibility());

		// a booking made, then cancelled, leaves its user a message each
		JSONArray booked = (JSONArray) phone.server.booking.book("lisi", "320102202301150002", "32010201", BookingTest.nextOpenDay(), "10:00", "12:00", "1001");
		// Leaving the tab and coming back reloads the booking messages, which picks up the new
		// one.
		phone.click("title_header_guide");
		phone.click("title_header_message");
		assertEquals(1, list().getAdapter().getCount());
		assertTrue(title(0).startsWith("预约成功：李小红"));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_name", "lisi");
		params.put("reservation_code", booked.getJSONObject(0).getJSONObject("data").getString("reservation_code"));
		CallWebService.callWebService("CancelReservation", params, "Reservation");
		// false pulls down from the top to refresh; true swipes at the end to load the next page,
		// as the counts around each call show.
		phone.swipe("message_list", false);
		assertEquals(2, list().getAdapter().getCount());
		assertTrue(title(0).startsWith("预约已取消：李小红"));

		phone.click("title_header_guide");
		// The notice tab's first page holds five rows; one more page adds two (5 + 2 = 7), and a
		// third load finds none, so a toast shows and the count stays 7.
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("元旦假期接种安排", title(0));
		assertEquals("冬季接种注意保暖", title(1));
		phone.swipe("message_list", true);
		assertEquals(7, list().getAdapter().getCount());
		assertEquals("儿童节接种点正常开放", title(6));
		phone.swipe("message_list", true);
		assertEquals("没有更多消息！", phone.toast());
		assertEquals(7, list().getAdapter().getCount());
		phone.swipe("message_list", false); // back to the top
		// This second pull refreshes, which drops the extra page and brings the count back from 7
		// to 5.
		phone.swipe("message_list", false);
		assertEquals(5, list().getAdapter().getCount());
	}

	/**
	 * Reads which drawable resource the tab icon was built from, so a test can tell the plain icon
	 * from the red-dot one.
	 */
	private int tabIcon() {
		return shadowOf(((ImageView) phone.find("imageview_message")).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Marks a message read on the server directly, bypassing the screens; code "0" in the reply's
	 * first element is the success the assertion expects.
	 */
	private void readOnServer(String user, String code) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_name", user);
		params.put("message_code", code);
		assertEquals("0", new JSONArray(CallWebService.callWebService("ReadMessage", params, "Message")).getJSONObject(0).getString("code"));
	}

	/** Job 2: a message opens with its content, is marked read on the server, and the tab's mark follows. */
	@Test
	public void readingAMessageMarksItRead() throws Exception {
		phone.logIn("zhangsan", "123456");
		phone.click("imageview_message");
		phone.click("title_header_guide");
		assertEquals(R.drawable.menu_message, tabIcon());
		phone.item("message_list", 0, false);
		assertTrue(phone.current() instanceof NewDialogReadMessage);
		// Checks the HTML handed to the WebView rather than any rendered text.
		assertEquals("<p>1月1日各接种点暂停接种，2日起恢复。</p>",
				shadowOf((WebView) phone.find("wv_message")).getLastLoadDataWithBaseURL().data);
		phone.click("txt_close");
		// A read row hides its dot; INVISIBLE keeps the dot's space, so the row's layout does not
		// shift.
		assertEquals(View.INVISIBLE, list().getAdapter().getView(0, null, list()).findViewById(R.id.img_dot).getVisibility());
		assertEquals(R.drawable.reddot, tabIcon());

		// These three are read on the server only; once they are read and row 4 is opened in the
		// app, the test expects the plain icon, so no unread message is left.
		for (String code : new String[] { "1002006", "1002005", "1002004" }) {
			readOnServer("zhangsan", code);
		}
		phone.item("message_list", 4, false);
		phone.click("txt_close");
		assertEquals(R.drawable.menu_message, tabIcon());
		// the marks are kept on the server: they come back with the list, for that user only
		phone.swipe("message_list", false);
		assertEquals(View.INVISIBLE, list().getAdapter().getView(4, null, list()).findViewById(R.id.img_dot).getVisibility());
		// lisi's notice list (type 1002, first page) still has is_read "0" on its first row, so
		// zhangsan's reads did not mark it for lisi.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_name", "lisi");
		params.put("message_type_code", "1002");
		params.put("page_index", "0");
		assertEquals("0", new JSONArray(CallWebService.callWebService("GetMessageList", params, "Message"))
				.getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("is_read"));
	}

	/**
	 * Loads the rows kept for a user in one table and flattens each to content/openFlag, so a
	 * single list comparison checks both; a new message has flag 0.
	 */
	private List<String> stored(String table, String user) {
		List<CommonMsgBean> rows = new ArrayList<CommonMsgBean>();
		MessageDbUtils.getCommonMsgList(rows, context, user, table);
		List<String> contents = new ArrayList<String>();
		for (CommonMsgBean row : rows) {
			contents.add(row.getContent() + "/" + row.getOpenFlag());
		}
		return contents;
	}

	/**
	 * Returns the notification posted under this id, or null when none was posted, which the
	 * unknown-message test relies on.
	 */
	private Notification notification(int id) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** Job 3: each kind of push is stored where the receiver keeps it and notified, as the settings say. */
	@Test
	public void pushMessagesAreStoredAndNotified() throws Exception {
		phone.logIn("zhangsan", "123456");
		// the push service's bind reply at log in: its ids are kept for the user
		assertEquals("01", phone.server.messages.devices.get("zhangsan").getString("devicetype"));
		// A guidance push (jzzy) is written to the jzzyInfo table rather than a per-user message
		// table, and is notified under id 1.
		phone.push("{\"msgType\":\"jzzy\",\"content\":\"请到3号窗口\",\"endflag\":\"0\"}");
		SQLiteDatabase db = DbUtils.getReadableDatabase(context);
		Cursor jzzy = db.rawQuery("select content, endFlag from jzzyInfo", null);
		assertTrue(jzzy.moveToNext());
		assertEquals("请到3号窗口", jzzy.getString(0));
		db.close();
		assertEquals("接种指引", notification(1).tickerText);

		phone.push("{\"msgType\":\"yytz\",\"content\":\"周五停诊\",\"receiveUser\":\"zhangsan\"}");
		assertEquals(Arrays.asList("周五停诊/0"), stored("hospitalMsg", "zhangsan"));
		Notification yytz = notification(2);
		assertEquals("医院通知", yytz.tickerText);
		// With default settings a hospital notice vibrates with the pattern 0, 100, 200, 300 ms
		// (delay first, then alternating on and off) and uses the default sound.
		assertArrayEquals(new long[] { 0, 100, 200, 300 }, yytz.vibrate);
		assertEquals(Notification.DEFAULT_SOUND, yytz.defaults);

		// The private-message push carries only an id; the stored content is fetched from the
		// server for sendId 201, not taken from the payload.
		phone.push("{\"msgType\":\"sxxx\",\"sendId\":\"201\",\"sendType\":\"mob\",\"receiveUser\":\"zhangsan\"}");
		assertEquals(Arrays.asList("您预约的接种将于明天进行，请准时到达接种点。/0"), stored("personalMsg", "zhangsan"));
		assertEquals("私信消息", notification(4).tickerText);

		// A chat push is notified under its station id as the number, so each station gets its own
		// notification.
		phone.push("{\"msgType\":\"chat\",\"id\":\"401\",\"name\":\"玄武门接种点\",\"stationid\":\"32010201\",\"loginName\":\"zhangsan\"}");
		assertEquals("玄武门接种点发来消息", notification(32010201).tickerText);

		// the message settings: no shake, the first of the phone's notification sounds
		phone.click("imageview_personalcenter");
		phone.click("message_remind_setting");
		phone.click("toggleButton2");
		phone.click("tv_ring");
		phone.item("ring_lv", 1, false);
		// Saves the chosen ring and leaves the settings; the push sent next is notified with these
		// settings.
		phone.click("title_more_image");
		phone.push("{\"msgType\":\"jktz\",\"content\":\"流感疫苗到货\",\"receiveUser\":\"zhangsan\"}");
		assertEquals(Arrays.asList("流感疫苗到货/0"), stored("cdcMsg", "zhangsan"));
		Notification jktz = notification(3);
		// With shaking off, the pattern is a single zero, so there is no vibration; the sound is
		// the chosen one instead of the default.
		assertArrayEquals(new long[] { 0 }, jktz.vibrate);
		assertEquals(MediaStandIn.uri(1), jktz.sound);

		// This turns sound off, so the next hospital notice replaces notification 2 with neither a
		// sound URI nor the default-sound flag.
		phone.click("toggleButton3");
		phone.push("{\"msgType\":\"yytz\",\"content\":\"周六加开\",\"receiveUser\":\"zhangsan\"}");
		assertNull(notification(2).sound);
		assertEquals(0, notification(2).defaults & Notification.DEFAULT_SOUND);
	}

	/** A private message the server does not have is neither stored nor notified. */
	@Test
	public void unknownPrivateMessageIsDropped() throws Exception {
		phone.logIn("zhangsan", "123456");
		// The stub server has no message with sendId 999, so the app has no content to store.
		phone.push("{\"msgType\":\"sxxx\",\"sendId\":\"999\",\"sendType\":\"pre\",\"receiveUser\":\"zhangsan\"}");
		assertTrue(stored("personalMsg", "zhangsan").isEmpty());
		// Id 4 is where a stored private message would be notified, as the push test shows.
		assertNull(notification(4));
	}

	/** The reminder pull runs while a user is logged in; at log out its thread ends instead of sleeping on for an hour. */
	@Test
	public void reminderPullStopsAtLogOut() throws Exception {
		phone.logIn("zhangsan", "123456");
		// The pull service is reached through the phone's list of started services, and its thread
		// field is the pull loop.
		Thread pull = ((MsgPullService) phone.services.get(0).get()).thread;
		assertTrue(pull.isAlive());
		phone.click("imageview_personalcenter");
		phone.click("logout");
		// Logging out stops the service, which empties the list.
		assertTrue(phone.services.isEmpty());
		// A wait of two seconds at most is far shorter than the hourly sleep, so the thread must
		// end without finishing that sleep.
		pull.join(2000);
		assertFalse(pull.isAlive());
	}

	/** Job 4: the reminder pull stores a logged-in user's upcoming vaccinations, from the children bound to the user and their plans. */
	@Test
	public void reminderPullStoresUpcomingVaccinations() throws Exception {
		phone.logIn("lisi", "abc_123");
		List<String> expected = new ArrayList<String>();
		// Expected rows are built from the same plan the stub server returns, keeping only doses
		// marked NEXT. Each is formatted as the app writes it, with the due date converted by
		// Utils.convertDate, and the raw due date is compared as the stored send time.
		for (JSONObject dose : phone.server.children.plan("320102202301150002")) {
			if (ChildApi.NEXT.equals(dose.getString("vaccine_time_type"))) {
				expected.add("lisi您的宝宝李小红需在" + Utils.convertDate(dose.getString("due_date")) + "接种"
						+ dose.getString("vaccine_name") + "第" + dose.getString("vaccine_count") + "剂/" + dose.getString("due_date"));
			}
		}
		// Keeps the test from passing with nothing to compare when the plan has no upcoming dose.
		assertFalse(expected.isEmpty());
		List<MessageBean> rows = new ArrayList<MessageBean>();
		MessageDbUtils.getPreMessageList(rows, context);
		List<String> stored = new ArrayList<String>();
		for (MessageBean row : rows) {
			stored.add(row.getContentText() + "/" + row.getSendTime());
		}
		// Both lists are sorted because the stored order is not what is under test.
		Collections.sort(expected);
		Collections.sort(stored);
		assertEquals(expected, stored);
	}
}
