package com.garlator.bacteria.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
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
}
