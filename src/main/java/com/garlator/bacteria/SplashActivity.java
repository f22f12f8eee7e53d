/*
 * Splash screen that decides where the app goes after launch. Two seconds after onCreate, login
 * reads the newest auto-login account from the loginSetting table and, when online, sends a Login
 * request; init then queues GO_HOME 3 seconds later. goHome opens LoginActivity or MainActivity
 * from the login flag of the shared LoginAllBean singleton, but waits while loginPending is set,
 * leaving the call to the reply handler. A successful reply fills the singleton and stamps the
 * account's loginSetting row so it stays the newest auto-login entry.
 */
package com.garlator.bacteria;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.baidu.android.pushservice.PushManager;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.LoginChildBean;
import com.garlator.bacteria.bean.LoginJsonBean;
import com.garlator.bacteria.dao.DatabaseHelper;
import com.garlator.bacteria.utils.DeviceUuidFactory;
import com.garlator.bacteria.utils.webservice.ConnectionDetector;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;
import com.garlator.login.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BasicActivity {
	/**
	 * Counted from when init runs, which is itself 2000 ms after onCreate, so GO_HOME fires about
	 * 2000 + 3000 = 5000 ms after launch.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000;
	
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	/**
	 * Static so other screens can read it; filled in onCreate before the login timer starts.
	 */
	public static String Device_ID = "";
	/**
	 * Static, refreshed from JPush on every onResume; stays empty until the first resume.
	 */
	public static String Registration_ID = "";
	boolean isFirstIn = false;
	/**
	 * A field because the login reply and insertOrUpdateSqlLite still need it after login has
	 * returned; reset to empty at the start of each login.
	 */
	String password = "";
	/**
	 * Lowered at the end of the reply handler even when the reply JSON fails to parse.
	 */
	boolean loginPending = false; // the auto-login has no reply yet
	LoginAllBean loginAllBean = LoginAllBean.getInstance();
	DatabaseHelper dbHelper = new DatabaseHelper(this, "mianyidb", null);

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Device_ID = DeviceUuidFactory.getInstance(getApplicationContext())
				.getDeviceUuid().toString();
		// login must run before init so that loginPending, or the login flag, is already set when
		// GO_HOME is queued.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				login();
				init();
			}

		}, 2000);

	}

	private void init() {
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		// Sent through mHandler rather than called directly, so the reply handler can test with
		// hasMessages whether GO_HOME is still waiting.
		mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
	}

	/**
	 * A false flag leads to LoginActivity and a true one to MainActivity; the splash is finished
	 * either way so Back does not return to it.
	 */
	private void goHome() {
		if (loginPending) {
			return; // the Login reply goes on from here when it comes
		}
		if (loginAllBean.getIfLogin() == false) {
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			// MainActivity receives whatever extras this activity was started with; with no extras
			// nothing is copied.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
			finish();
		}
	}

	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * With no network or no stored credentials this sets the login flag false and sends nothing,
	 * so goHome opens LoginActivity when GO_HOME fires.
	 */
	public void login() {
		loginAllBean = LoginAllBean.getInstance();
		// Both handles come from dbHelper, and every branch below closes both before login
		// returns.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteDatabase db1 = dbHelper.getReadableDatabase();
		Cursor cursor = db1
				.rawQuery(
						"select * from loginSetting where auto_login=? order by login_date asc",
						new String[] { "Y" });
		// Stay empty when no row has auto_login = Y, which leads to the empty-credentials branch
		// below.
		String login_name = "";
		password = "";
		// the most recently logged-in account with auto login wins
		while (cursor.moveToNext()) {
			login_name = cursor.getString(cursor.getColumnIndex("login_name"));
			password = cursor.getString(cursor.getColumnIndex("login_pwd"));
		}
		cursor.close();
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent == false) {
			loginAllBean.setIfLogin(false);
			db.close();
			db1.close();
		} else {

			// Either value empty skips the request, so loginPending stays false and goHome
			// proceeds as soon as GO_HOME arrives.
			if (login_name.equals("") || password.equals("")) {
				loginAllBean.setIfLogin(false);

			} else {

				// The reply is a JSON array whose first object carries code, message and, on
				// success, a data string.
				Handler handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						String json = msg.getData().getString("json");

						try {
							JSONArray jsArray = new JSONArray(json);
							JSONObject jsObj = jsArray.getJSONObject(0);
							String flag = jsObj.getString("code");
							String message = jsObj.getString("message");
							// "0" is the only code treated as success; any other code clears the
							// login flag.
							if (flag.equals("0")) {
								PushManager.startWork(getApplicationContext(),
										0,
										Constants.apiKey);
								LoginJsonBean loginJsonBean = new LoginJsonBean();

								// The bean must hold the login name before insertOrUpdateSqlLite
								// looks its row up, and the password is copied onto the bean only
								// after the row is written.
								packageLoginJsonBean(loginJsonBean, jsObj.getString("data"));
								insertOrUpdateSqlLite(loginJsonBean);
								loginAllBean.setIfLogin(true);
								loginJsonBean.getLoginChildBean().setLogin_pwd(password);
								loginAllBean.setLoginJsonBean(loginJsonBean);

							} else {
								loginAllBean.setIfLogin(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
						loginPending = false;
						if (!mHandler.hasMessages(GO_HOME)) { // GO_HOME came before the reply
							// Here GO_HOME was already delivered and returned early, so navigation
							// happens now; if GO_HOME is still queued, it navigates instead.
							goHome();
						}
					}
				};

				HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
				// LinkedHashMap keeps the parameters in insertion order, login_name first.
				Map<String, String> paramMap = new LinkedHashMap<String, String>();
				paramMap.put("login_name", login_name);
				paramMap.put("login_password", password);

				loginPending = true;
				thread.doStart("Login", paramMap, "Account");
			}
			db.close();
			db1.close();
		}
	}

	/**
	 * Handles the getBindChild reply: a JSON object whose msgId "0" means success and whose
	 * childList holds one string array per child; unparseable JSON returns at once.
	 */
	Handler handlerBindChild = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String json = msg.getData().getString("json");
			JSONObject jsObj;
			try {
				jsObj = new JSONObject(json);

			} catch (Exception e) {
				return;
			}

			try {
				String strFlag = jsObj.getString("msgId");
				if ("0".equals(strFlag)) {
					JSONArray jsArray = jsObj.getJSONArray("childList");

					List<LoginChildBean> childList = new ArrayList<LoginChildBean>();
					if ((jsArray != null) && (jsArray.length()) > 0) {
						loginAllBean.getLoginJsonBean()
								.getChildList();

						// Rows are read by position: 0 fchildno, 1 child_name, 2 birth, 3 father,
						// 4 mother, 5 area, 6 id, so a row with fewer than 7 entries throws and
						// the empty catch drops the whole update.
						for (int i = 0; i < jsArray.length(); i++) {
							List<String> itemList = new ArrayList<String>();
							JSONArray detailArray = jsArray.getJSONArray(i);
							if (detailArray != null) {

								for (int j = 0; j < detailArray.length(); j++) {

									itemList.add(detailArray.getString(j));
								}

								LoginChildBean loginChildBean = new LoginChildBean();
								loginChildBean.setId(itemList.get(6));
								loginChildBean.setFchildno(itemList.get(0));
								loginChildBean.setChild_name(itemList.get(1));
								loginChildBean.setBirth(itemList.get(2));
								loginChildBean.setFather(itemList.get(3));
								loginChildBean.setMother(itemList.get(4));
								loginChildBean.setArea(itemList.get(5));
								loginChildBean
										.setLogin_name(loginAllBean
												.getLoginJsonBean()
												.getLoginChildBean()
												.getLogin_name());
								childList.add(loginChildBean);
							}

						}

					}
					// Replaces the list even when it is empty, so an empty childList clears the
					// previous children.
					loginAllBean.getLoginJsonBean().setChildList(childList);
				}
				// Runs for any msgId once the JSON has parsed.
				insertOrUpdateSqlLite(loginAllBean.getLoginJsonBean());
			} catch (Exception e) {
			}

		}
	};

	/**
	 * Needs the singleton to already hold a LoginJsonBean, as a successful login leaves it, since
	 * the credentials are read from there.
	 */
	public void getBindChild() {
		HttpThreadNoDialog thread = new HttpThreadNoDialog(handlerBindChild);
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("loginName", loginAllBean.getLoginJsonBean()
				.getLoginChildBean().getLogin_name());
		paramMap.put("password", loginAllBean.getLoginJsonBean()
				.getLoginChildBean().getLogin_pwd());
		thread.doStart("getBindChild", paramMap, "appuser");
	}

	/**
	 * A missing key among the four makes getString throw JSONException, which the Login reply
	 * handler catches before it sets the flag true.
	 */
	public void packageLoginJsonBean(LoginJsonBean loginJsonBean, String json)
			throws JSONException {
		System.out.println("packageLoginJsonBean--------------");
		JSONObject jsObj = new JSONObject(json);
		String login_name = jsObj.getString("user_name");
		String user_photo = jsObj.getString("user_photo");
		String phone = jsObj.getString("mobile_number");
		String remind_is_push = jsObj.getString("remind_is_push");
		LoginChildBean childBean = new LoginChildBean();
		childBean.setLogin_name(login_name);
		childBean.setPhone(phone);
		childBean.setRemind_is_push(remind_is_push);
		childBean.setUser_photo(user_photo);
		loginJsonBean.setLoginChildBean(childBean);

	}

	/**
	 * An existing row gets both flags set to Y and login_date set to now; otherwise a row is
	 * inserted with the password field. login_date comes from SQLite datetime('now') as UTC text,
	 * the value login orders by.
	 */
	public void insertOrUpdateSqlLite(final LoginJsonBean loginJsonBean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteDatabase db1 = dbHelper.getReadableDatabase();
		ContentValues cv = new ContentValues();
		Cursor cursor = db1.rawQuery(
				"select * from loginSetting where login_name=?",
				new String[] { loginJsonBean.getLoginChildBean()
						.getLogin_name() });

		String if_auto_login_flag = "Y";
		String if_auto_pwd_flag = "Y";

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		String str = formatter.format(curDate);
		Date date = new Date();

		if (cursor.moveToNext()) {

			// An existing row keeps its stored login_pwd; only the flags and date change.
			db.execSQL(
					"update loginSetting set auto_login=? , auto_pwd=? , login_date=datetime('now') where login_name=? ",
					new Object[] { if_auto_login_flag, if_auto_pwd_flag,
							loginJsonBean.getLoginChildBean().getLogin_name() });
		} else {
			db.execSQL(
					"insert into loginSetting(login_name,login_pwd,real_pwd,auto_login,auto_pwd,login_date) "
							+ " values(?,?,?,?,?,datetime('now'))",
					new Object[] {
							loginJsonBean.getLoginChildBean().getLogin_name(),
							password, "", "Y", "Y" });
		}
		cursor.close();
		db1.close();
		db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(SplashActivity.this);
		Registration_ID = JPushInterface.getRegistrationID(SplashActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(SplashActivity.this);

	}

}
