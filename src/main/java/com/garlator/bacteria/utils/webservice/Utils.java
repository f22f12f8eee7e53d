/*
 * These static helpers check input against regular expressions, convert dates and dip values, and
 * list the ringtone choices. They also read the saved login and its children from SQLite, parse a
 * child-detail JSON object, and refresh the bound children from the server. refreshChildInfo
 * stores the context in appContext and starts an HttpThreadNoDialog on getBindChild of the appuser
 * service. The reply reaches the main-thread handler, which rebuilds the childInfo rows for the
 * current login and the child list held by LoginAllBean, so appContext must be set before that
 * handler runs.
 */
package com.garlator.bacteria.utils.webservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.ChildDetailInfo;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.LoginChildBean;
import com.garlator.bacteria.bean.LoginUserBean;
import com.garlator.bacteria.dao.DatabaseHelper;
import com.garlator.bacteria.dao.DbUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取登录用户信息 及获取孩子列表信息
 * 
 *
 */
public class Utils {
	/**
	 * refreshChildInfo sets this and the handler reads it to open the database. Being static, it
	 * holds the last context passed in.
	 */
	static Context appContext = null;

	/**
	 * The handler is bound to the main looper, so handleMessage runs on the UI thread even though
	 * the worker thread sends the message.
	 */
	static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			String json = m.getData().getString("json");
			SQLiteDatabase db = null;
			try {
				// An empty or non-JSON reply throws JSONException here, before the database is
				// opened, and nothing changes.
				JSONObject jsObj = new JSONObject(json);
				JSONArray childList = jsObj.getJSONArray("childList");
				DatabaseHelper dbhp = new DatabaseHelper(appContext,
						"mianyidb", null);
				db = dbhp.getWritableDatabase();
				db.beginTransaction(); // a malformed row leaves the stored children as they were
				String sql = "delete from childInfo where login_name=?";
				// The deletion clears all children of the current login so the loop can rebuild
				// them from the reply. Inside the transaction it takes effect only together with
				// the inserts.
				db.execSQL(sql, new Object[] { LoginAllBean.getInstance()
						.getLoginJsonBean().getLoginChildBean().getLogin_name() });
				LoginAllBean loginAllBean = LoginAllBean.getInstance();
				List<LoginChildBean> loginChildBeanList = new ArrayList<LoginChildBean>();

				for (int i = 0; i < childList.length(); i++) {
					// Each child is a positional JSON array rather than an object. Index 5 is not
					// read, because the login name comes from LoginAllBean instead.
					JSONArray child = childList.getJSONArray(i);
					// 0fchildno varchar
					// 1child_name varchar
					// 2birth varchar
					// 3father varchar
					// 4mother varchar
					// 5loginName varchar
					// 6id
					String insertSql = "insert into childInfo(login_name,id,fchildno,child_name,birth,father,mother) values(?,?,?,?,?,?,?)";

					db.execSQL(insertSql, new Object[] {
							loginAllBean.getLoginJsonBean()
									.getLoginChildBean().getLogin_name(),
							child.getString(6),
							child.getString(0),
							child.getString(1),
							child.getString(2),
							child.getString(3),
							child.getString(4) });
					// This in-memory bean gets no id, although the inserted row and the beans
					// built by getLoginUserChild have one.
					LoginChildBean loginChildBean = new LoginChildBean();
					loginChildBean.setFchildno(child.getString(0));
					loginChildBean.setChild_name(child.getString(1));
					loginChildBean.setBirth(child.getString(2));
					loginChildBean.setFather(child.getString(3));
					loginChildBean.setMother(child.getString(4));
					loginChildBean.setLogin_name(loginAllBean.getLoginJsonBean()
							.getLoginChildBean().getLogin_name());
					loginChildBeanList.add(loginChildBean);
				}
				// Success is marked only after every row is inserted. endTransaction then commits,
				// and after a JSONException it rolls back.
				db.setTransactionSuccessful();
				// 孩子列表信息有变化时 更新LoginAllBean中的孩子信息列表
				if (loginAllBean.getLoginJsonBean() != null)
					loginAllBean.getLoginJsonBean()
							.setChildList(loginChildBeanList);
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// db is null when the exception came before the database was opened. The
				// transaction is ended before the handle is closed.
				if (db != null && db.inTransaction())
					db.endTransaction();
				if (db != null && db.isOpen())
					db.close();
			}
		}
	};

	/**
	 * 检验输入是不是数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumber(String str) {
		// The * allows zero digits, so "" passes, while signs, spaces and decimal points fail. A
		// null str throws.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher match = pattern.matcher(str);
		return match.matches();
	}

	/**
	 * 检证特殊字符
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isSpecial(String str) {
		String regEx = "[`~!#$%^&*()+=|{}':;',\\[\\]<>/?~！#￥%……&*（）——+|{}【】‘；：”“’。，\"、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// find matches anywhere, so a single listed ASCII or full-width punctuation mark makes the
		// result true. Letters, digits, spaces, '-', '_', '.' and '@' are not in the set.
		return m.find();
	}

	/**
	 * 检验只能输入数字字母-的组合
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isChar(String str) {
		String regEx = "[0-9a-zA-Z-]*";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// The whole string must consist of digits, ASCII letters and '-', and "" passes. For
		// example, "A-12" is true and "A_12" is false.
		return m.matches();

	}

	/**
	 * yyyy-MM-dd转换为 yyyy年MM月dd日
	 * 
	 * @param date
	 * @return
	 */
	public static String convertDate(String date) {
		// The input is split on '-' and needs at least three parts, which are kept as written,
		// leading zeros included. Fewer parts throw ArrayIndexOutOfBoundsException, and extra
		// parts are ignored.
		String[] dateArray = date.split("-");
		String convertDate = dateArray[0] + "年" + dateArray[1] + "月"
				+ dateArray[2] + "日";

		return convertDate;

	}

	/**
	 * 获取登录最后保存的用户登录名和密码
	 */
	public static void getLoginUser(LoginUserBean loginUserBean, Context context) {
		SQLiteDatabase sqliteDatabase = DbUtils.getReadableDatabase(context);
		// 获取登录设置的，登录日期最近的登录名和密码。
		Cursor cursor = sqliteDatabase.query("loginSetting", new String[] {
				"login_name", "login_pwd", "login_date" }, null, null, null,
				null, "login_date desc");

		// Only the first row is used, which is the latest login_date under a text sort. With no
		// saved login the bean is left unchanged.
		while (cursor.moveToNext()) {
			loginUserBean.setLogin_name(cursor.getString(cursor
					.getColumnIndex("login_name")));
			loginUserBean.setLogin_pwd(cursor.getString(cursor
					.getColumnIndex("login_pwd")));
			break;
		}
		cursor.close();
		sqliteDatabase.close();
	}

	/**
	 * 获取登录用户的孩子信息 不调用服务器
	 * 
	 * @param loginName
	 *            登录用户名
	 * @param loginChildBeanlist
	 * @param context
	 */
	public static void getLoginUserChild(String loginName,
			List<LoginChildBean> loginChildBeanlist, Context context) {
		// A null or empty login returns without touching the list. Otherwise rows are appended in
		// fchildno order.
		if (loginName == null || loginName.equals(""))
			return;
		SQLiteDatabase sqliteDatabase = DbUtils.getReadableDatabase(context);
		// 根据登录用户名，获取孩子信息。
		Cursor cursor = sqliteDatabase
				.query("childInfo", new String[] { "login_name", "id",
						"fchildno", "child_name", "birth", "father", "mother" },
						"login_name = ?", new String[] { loginName }, null,
						null, "fchildno");

		while (cursor.moveToNext()) {
			LoginChildBean loginChildBean = new LoginChildBean();
			loginChildBean.setId(cursor.getString(cursor.getColumnIndex("id")));
			loginChildBean.setFchildno(cursor.getString(cursor
					.getColumnIndex("fchildno")));
			loginChildBean.setChild_name(cursor.getString(cursor
					.getColumnIndex("child_name")));
			loginChildBean.setBirth(cursor.getString(cursor
					.getColumnIndex("birth")));
			loginChildBean.setFather(cursor.getString(cursor
					.getColumnIndex("father")));
			loginChildBean.setMother(cursor.getString(cursor
					.getColumnIndex("mother")));

			loginChildBeanlist.add(loginChildBean);
		}
		cursor.close();
		sqliteDatabase.close();
	}

	/**
	 * 解析根据孩子编码获取孩子基本信息数据
	 */
	public static ChildDetailInfo initChildDetailInfo(String strChildDetail) {
		// cdi stays null only if the constructor throws. A bad string or a missing key throws
		// after construction, so an object is still returned with the remaining fields unset.
		ChildDetailInfo cdi = null;
		try {
			cdi = new ChildDetailInfo();
			JSONObject jsChildDetail = new JSONObject(strChildDetail);
			cdi.setChild_code(jsChildDetail.getString("child_code"));
			cdi.setChild_type(jsChildDetail.getString("child_type"));
			cdi.setStation_code(jsChildDetail.getString("station_code"));
			cdi.setStation_name(jsChildDetail.getString("station_name"));
			cdi.setChild_name(jsChildDetail.getString("child_name"));
			cdi.setChild_birth_date(jsChildDetail.getString("child_birth_date"));
			cdi.setChild_sex(jsChildDetail.getString("child_sex"));
			cdi.setChild_sex_name(jsChildDetail.getString("child_sex_name"));
			cdi.setChild_birth_weight(jsChildDetail
					.getString("child_birth_weight"));
			cdi.setChild_blood_type(jsChildDetail.getString("child_blood_type"));
			cdi.setChild_blood_type_name(jsChildDetail
					.getString("child_blood_type_name"));
			cdi.setChild_id_card(jsChildDetail.getString("child_id_card"));
			cdi.setChild_birth_hospital(jsChildDetail
					.getString("child_birth_hospital"));
			cdi.setChild_birth_doctor(jsChildDetail
					.getString("child_birth_doctor"));
			cdi.setChild_birth_code(jsChildDetail.getString("child_birth_code"));
			cdi.setChild_birth_status(jsChildDetail
					.getString("child_birth_status"));
			cdi.setChild_birth_status_name(jsChildDetail
					.getString("child_birth_status_name"));
			cdi.setChild_parent_name(jsChildDetail
					.getString("child_parent_name"));
			cdi.setChild_parent_company(jsChildDetail
					.getString("child_parent_company"));
			cdi.setChild_parent_id_card(jsChildDetail
					.getString("child_parent_id_card"));
			cdi.setChild_monther_name(jsChildDetail
					.getString("child_monther_name"));
			cdi.setChild_monther_company(jsChildDetail
					.getString("child_monther_company"));
			cdi.setChild_monther_id_card(jsChildDetail
					.getString("child_monther_id_card"));
			cdi.setChild_mobile_number(jsChildDetail
					.getString("child_mobile_number"));
			cdi.setChild_phone_number(jsChildDetail
					.getString("child_phone_number"));
			cdi.setChild_residence_address(jsChildDetail
					.getString("child_residence_address"));
			cdi.setChild_address(jsChildDetail.getString("child_address"));
			cdi.setChild_post_address(jsChildDetail
					.getString("child_post_address"));
			cdi.setChild_email_1(jsChildDetail.getString("child_email_1"));
			cdi.setChild_email_2(jsChildDetail.getString("child_email_2"));
			cdi.setChild_remark(jsChildDetail.getString("child_remark"));
			cdi.setB001_date(jsChildDetail.getString("b001_date"));
			cdi.setB063_date(jsChildDetail.getString("b063_date"));
			cdi.setIs_allow_edit(jsChildDetail.getString("is_allow_edit"));
			cdi.setIs_allow_delete(jsChildDetail.getString("is_allow_delete"));
			cdi.setIs_allow_reservation(jsChildDetail.getString("is_allow_reservation"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return cdi;

	}
 
	/*
	 * 获取当前日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurDate() {

		Calendar calendar = new GregorianCalendar();
		// The date uses the device's default time zone. A new formatter is built on each call, so
		// no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		return dateformat.format(calendar.getTime());
	}

	/*
	 * 获取当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurTime() {
		Calendar calendar = new GregorianCalendar();
		// The result holds only 24-hour hours and minutes, for example 09:05 or 21:30.
		SimpleDateFormat dateformat1 = new SimpleDateFormat("HH:mm");
		return dateformat1.format(calendar.getTime());
	}

	/**
	 * 允许修改提醒铃声，可配置多个
	 * 
	 * @return
	 */
	public static Map<String, Integer> getVoiceMap() {
		// LinkedHashMap keeps insertion order, so the first entry, which maps to 0 rather than a
		// raw resource id, always comes first.
		Map<String, Integer> voiceMap = new LinkedHashMap<String, Integer>();
		voiceMap.put("跟随系统", 0);
		voiceMap.put("dingding", R.raw.dingding);
		voiceMap.put("marry", R.raw.marry);
		voiceMap.put("yuyin", R.raw.yuyin);
		return voiceMap;
	}

	/**
	 * dip转成像素
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 instead of 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * toast is a local parameter, so the assignments below do not reach the caller's variable.
	 */
	public static void refreshChildInfo(Toast toast, Context context) {
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		// appContext must be set before the thread starts, because the handler opens the database
		// with it.
		appContext = context;
		HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		// 从服务器获取绑定的孩子列表
		if (loginAllBean.getLoginJsonBean() == null) {
			// Both null cases show the same centred message and start no request, so the thread
			// created above is never started.
			toast = Toast.makeText(context, "登录超时，请重新登录！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (loginAllBean.getLoginJsonBean().getLoginChildBean() == null) {
			toast = Toast.makeText(context, "登录超时，请重新登录！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			paramMap.put("loginName", loginAllBean.getLoginJsonBean()
					.getLoginChildBean().getLogin_name());
			paramMap.put("password", loginAllBean.getLoginJsonBean()
					.getLoginChildBean().getLogin_pwd());

			// The stored login name and password are sent, and the reply goes to the static
			// handler on the main thread.
			thread.doStart("getBindChild", paramMap, "appuser");
		}
	}
}
