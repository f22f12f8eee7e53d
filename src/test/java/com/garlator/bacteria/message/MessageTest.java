package com.garlator.bacteria.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.CommonMsgBean;
import com.garlator.bacteria.bean.MessageBean;
import com.garlator.bacteria.dao.DbUtils;
import com.garlator.bacteria.settings.MySharedPreferences;
import com.garlator.bacteria.utils.webservice.CallWebService;
import com.garlator.phone.Phone;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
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
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.server.stop();
	}

	private void logIn(String user, String password) throws Exception {
		phone.relaunch();
		phone.type("edt_userName", user);
		phone.type("edt_password", password);
		phone.click("btn_login");
		assertTrue(phone.current() instanceof MainActivity);
	}

	private ListView list() {
		return (ListView) phone.find("message_list");
	}

	private String title(int row) {
		View view = list().getAdapter().getView(row, null, list());
		return ((TextView) view.findViewById(R.id.message_content)).getText().toString();
	}

	/** Job 1: each type newest first; the end of the list loads the next page; pull to refresh; the empty view. */
	@Test
	public void listsMessagesByPagesAndRefreshes() throws Exception {
		logIn("lisi", "abc_123");
		phone.click("imageview_message");
		assertEquals(View.VISIBLE, phone.find("ll_no_message_content").getVisibility());
		assertEquals(View.GONE, phone.find("swipe_layout").getVisibility());

		phone.click("title_header_guide");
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
		phone.swipe("message_list", false);
		assertEquals(5, list().getAdapter().getCount());
	}

	private int tabIcon() {
		return shadowOf(((ImageView) phone.find("imageview_message")).getDrawable()).getCreatedFromResId();
	}

	private void readOnServer(String user, String code) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_name", user);
		params.put("message_code", code);
		assertEquals("0", new JSONArray(CallWebService.callWebService("ReadMessage", params, "Message")).getJSONObject(0).getString("code"));
	}

	/** Job 2: a message opens with its content, is marked read on the server, and the tab's mark follows. */
	@Test
	public void readingAMessageMarksItRead() throws Exception {
		logIn("zhangsan", "123456");
		phone.click("imageview_message");
		phone.click("title_header_guide");
		assertEquals(R.drawable.menu_message, tabIcon());
		phone.item("message_list", 0, false);
		assertTrue(phone.current() instanceof NewDialogReadMessage);
		assertEquals("<p>1月1日各接种点暂停接种，2日起恢复。</p>",
				shadowOf((WebView) phone.find("wv_message")).getLastLoadData().data);
		phone.click("txt_close");
		assertEquals(View.INVISIBLE, list().getAdapter().getView(0, null, list()).findViewById(R.id.img_dot).getVisibility());
		assertEquals(R.drawable.reddot, tabIcon());

		for (String code : new String[] { "1002006", "1002005", "1002004" }) {
			readOnServer("zhangsan", code);
		}
		phone.item("message_list", 4, false);
		phone.click("txt_close");
		assertEquals(R.drawable.menu_message, tabIcon());
		// the marks are kept on the server: they come back with the list, for that user only
		phone.swipe("message_list", false);
		assertEquals(View.INVISIBLE, list().getAdapter().getView(4, null, list()).findViewById(R.id.img_dot).getVisibility());
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_name", "lisi");
		params.put("message_type_code", "1002");
		params.put("page_index", "0");
		assertEquals("0", new JSONArray(CallWebService.callWebService("GetMessageList", params, "Message"))
				.getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("is_read"));
	}

	private List<String> stored(String table, String user) {
		List<CommonMsgBean> rows = new ArrayList<CommonMsgBean>();
		MessageDbUtils.getCommonMsgList(rows, context, user, table);
		List<String> contents = new ArrayList<String>();
		for (CommonMsgBean row : rows) {
			contents.add(row.getContent() + "/" + row.getOpenFlag());
		}
		return contents;
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** The phone's notification sounds: one, 叮咚. */
	public static class Ringtones extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor ringtones = new MatrixCursor(new String[] { "_id", "title", "uri", "title_key" });
			if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
				ringtones.addRow(new Object[] { 7, "叮咚", uri.toString(), "dingdong" });
			}
			return ringtones;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Job 3: each kind of push is stored where the receiver keeps it and notified, as the settings say. */
	@Test
	public void pushMessagesAreStoredAndNotified() throws Exception {
		logIn("zhangsan", "123456");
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
		assertArrayEquals(new long[] { 0, 100, 200, 300 }, yytz.vibrate);
		assertEquals(Notification.DEFAULT_SOUND, yytz.defaults);

		phone.push("{\"msgType\":\"sxxx\",\"sendId\":\"201\",\"sendType\":\"mob\",\"receiveUser\":\"zhangsan\"}");
		assertEquals(Arrays.asList("您预约的接种将于明天进行，请准时到达接种点。/0"), stored("personalMsg", "zhangsan"));
		assertEquals("私信消息", notification(4).tickerText);

		phone.push("{\"msgType\":\"chat\",\"id\":\"401\",\"name\":\"玄武门接种点\",\"stationid\":\"32010201\",\"loginName\":\"zhangsan\"}");
		assertEquals("玄武门接种点发来消息", notification(32010201).tickerText);

		// the settings screens' choices: no shake, the first notification sound
		MySharedPreferences.setShake(context, false);
		context.getSharedPreferences("ring", 0).edit().putInt("ring", 1).commit();
		Robolectric.setupContentProvider(Ringtones.class, MediaStore.AUTHORITY);
		phone.push("{\"msgType\":\"jktz\",\"content\":\"流感疫苗到货\",\"receiveUser\":\"zhangsan\"}");
		assertEquals(Arrays.asList("流感疫苗到货/0"), stored("cdcMsg", "zhangsan"));
		Notification jktz = notification(3);
		assertArrayEquals(new long[] { 0 }, jktz.vibrate);
		assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/7", String.valueOf(jktz.sound));

		MySharedPreferences.setRing(context, false);
		phone.push("{\"msgType\":\"yytz\",\"content\":\"周六加开\",\"receiveUser\":\"zhangsan\"}");
		assertNull(notification(2).sound);
		assertEquals(0, notification(2).defaults & Notification.DEFAULT_SOUND);
	}

	/** A private message the server does not have is neither stored nor notified. */
	@Test
	public void unknownPrivateMessageIsDropped() throws Exception {
		logIn("zhangsan", "123456");
		phone.push("{\"msgType\":\"sxxx\",\"sendId\":\"999\",\"sendType\":\"pre\",\"receiveUser\":\"zhangsan\"}");
		assertTrue(stored("personalMsg", "zhangsan").isEmpty());
		assertNull(notification(4));
	}
}
