/*
 * Signs a user in. The login button checks connectivity and empty fields, MD5-hashes the password
 * into the pwd field, and posts the name and hash to the "Login" call via HttpThread. On a "0"
 * reply the handler builds a LoginJsonBean from the "data" object, upserts the loginSetting row,
 * publishes the bean in the LoginAllBean singleton and opens MainActivity. getBindChild and
 * handlerBindChild fetch the user's linked child records with the stored hash and write them back
 * to the singleton and the database. The other two buttons open the password-recovery and
 * registration screens.
 */
package com.garlator.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.android.pushservice.PushManager;
import com.garlator.bacteria.Constants;
import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.ChildBean;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.LoginChildBean;
import com.garlator.bacteria.bean.LoginJsonBean;
import com.garlator.bacteria.dao.DatabaseHelper;
import com.garlator.bacteria.utils.webservice.ConnectionDetector;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;
import com.garlator.bacteria.utils.webservice.MD5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	LoginActivity mActivity;

	EditText edt_userName, edt_password;
	Button btn_login;
	Button btn_find_password, btn_rigist;

	ProgressDialog pd;
	Toast toast;

	/**
	 * MD5 of the last submitted password. It is read later by the reply handler and by
	 * insertOrUpdateSqlLite, which writes it as login_pwd.
	 */
	String pwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mActivity = this;
		init();
	}

	private void init() {
		findView();
		initListener();
	}

	private void findView() {
		edt_userName = (EditText) findViewById(R.id.edt_userName);
		edt_password = (EditText) findViewById(R.id.edt_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_find_password = (Button) findViewById(R.id.btn_find_password);
		btn_rigist = (Button) findViewById(R.id.btn_rigist);
	}

	private void initListener() {
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查网络是否连接
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				// Connectivity is checked before the fields, so an offline user sees the network
				// alert even when both fields are empty.
				if (!isInternetPresent) {
					new AlertDialog.Builder(LoginActivity.this).setTitle("消息提示").setMessage("当前网络不可用，请检查")
							.setPositiveButton("确定", null).show();

				} else {
					// 检查是否空
					if (edt_userName.getText().toString().trim().equals("")) {
						toast = Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					} else if (edt_password.getText().toString().trim().equals("")) {
						toast = Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// 相应
						Handler handler = new Handler() {

							@Override
							public void handleMessage(Message m) {
								String json = m.getData().getString("json");

								try {
									// The reply must be a JSON array whose first object carries
									// "code", "message" and, on success, a "data" object string. A
									// JSONException anywhere is only printed, so the user gets no
									// feedback and stays on this screen.
									JSONArray array = new JSONArray(json);
									JSONObject jsObj = array.getJSONObject(0);
									String flag = jsObj.getString("code");
									String message = jsObj.getString("message");
									if (flag.equals("0")) {
										toast = Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										//绑定推送
										PushManager.startWork(getApplicationContext(),
												0, Constants.apiKey);
										// 跳转
										Intent intent = new Intent(LoginActivity.this, MainActivity.class);
										// 格式化数据
										LoginJsonBean loginJson = new LoginJsonBean();
										// Must run before insertOrUpdateSqlLite, which reads the
										// login name from the child bean this call creates. If a
										// required field is missing it throws and none of the
										// later steps run, although the success toast and push
										// registration have already happened.
										packageLoginJsonBean(loginJson, jsObj.getString("data"));
										// 存SQL
										insertOrUpdateSqlLite(loginJson);
										//存在全局
										LoginAllBean loginAllBean = LoginAllBean.getInstance();
										loginAllBean.setIfLogin(true);
										// The bean gets the hash, not the typed password, so
										// getBindChild later sends the hash as its password.
										loginJson.getLoginChildBean().setLogin_pwd(pwd);
										loginAllBean.setLoginJsonBean(loginJson);
										// 跳转
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already
										// in the task and removes the activities above it instead
										// of stacking a new instance.
										intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
										finish();
									} else {
										toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						};
						// 基本网络数据连接
						pd = ProgressDialog.show(LoginActivity.this, "提示", "正在登录", false);
						final HttpThread thread = new HttpThread(handler);
						// 封装数据
						// MD5加密
						pwd = "";
						try {
							pwd = MD5Util.MD5Encode(edt_password.getText().toString().trim());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 网络连接数据
						Map<String, String> paramMap = new LinkedHashMap<String, String>();
						paramMap.put("login_name", edt_userName.getText().toString().trim());
						paramMap.put("login_password", pwd);
						thread.doStart("Login", paramMap, "Account", pd);
						pd.setCancelable(true);
						// Cancelling the dialog asks the request thread to stop.
						pd.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								thread.stopThread();
							}

						});
					}

				}

			}
		});
		btn_find_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				startActivity(intent);
			}

		});
		btn_rigist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
				intent.putExtra("childBeanL", new ChildBean());
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Parses a JSON object reply; a body that is not a JSON object is ignored and nothing changes.
	 * On msgId "0" the child list is rebuilt from "childList", an array of string arrays. For any
	 * other msgId the current list is kept, but the record is still saved to the database again.
	 */
	Handler handlerBindChild = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String strJson = msg.getData().getString("json");
			JSONObject jsObj = null;
			try {
				jsObj = new JSONObject(strJson);
			} catch (Exception e) {
				return;
			}
			try {
				String strFlag = jsObj.getString("msgId");
				if ("0".equals(strFlag)) {
					JSONArray jsArray = jsObj.getJSONArray("childList");
					List<LoginChildBean> childList = new ArrayList<LoginChildBean>();
					// An empty array still reaches setChildList below with an empty list,
					// replacing any earlier children. A missing "childList" key throws and is
					// swallowed, so nothing changes.
					if (jsArray != null && jsArray.length() > 0) {
						LoginAllBean.getInstance().getLoginJsonBean().getChildList();
						for (int i = 0; i < jsArray.length(); i++) {
							List<String> itemList = new ArrayList<String>();
							JSONArray detailArray = jsArray.getJSONArray(i);
							if (detailArray != null) {
								for (int j = 0; j < detailArray.length(); j++) {
									itemList.add(detailArray.getString(j));
								}
								// Positions are fixed: index 0 is the child number, then 1 name, 2
								// birth, 3 father, 4 mother, 5 area and 6 id. For example,
								// ["n1","Amy","b","f","m","a","17"] gives id "17" and name "Amy".
								// A row with fewer than seven entries throws, the outer empty
								// catch swallows it, and neither the list nor the database is
								// updated.
								LoginChildBean lcb = new LoginChildBean();
								lcb.setId(itemList.get(6));
								lcb.setFchildno(itemList.get(0));
								lcb.setChild_name(itemList.get(1));
								lcb.setBirth(itemList.get(2));
								lcb.setFather(itemList.get(3));
								lcb.setMother(itemList.get(4));
								lcb.setArea(itemList.get(5));
								// Each child is tagged with the logged-in user's login name from
								// the singleton.
								lcb.setLogin_name(LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean()
										.getLogin_name());
								childList.add(lcb);
							}
						}

					}
					LoginAllBean.getInstance().getLoginJsonBean().setChildList(childList);
				}
				// This writes the field pwd as login_pwd, which is the hash from this activity's
				// last login attempt.
				insertOrUpdateSqlLite(LoginAllBean.getInstance().getLoginJsonBean());
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Reads the login name and stored hash from the LoginAllBean singleton, so it depends on a
	 * successful login having set that bean. The reply goes to handlerBindChild, and no progress
	 * dialog is shown.
	 */
	public void getBindChild() {
		final HttpThreadNoDialog thread = new HttpThreadNoDialog(handlerBindChild);
		// 封装网络参数
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("loginName", LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_name());
		paramMap.put("password", LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_pwd());

		// 开启线程
		thread.doStart("getBindChild", paramMap, "appuser");
	}

	/**
	 * 安卓返回的JSON数据存储到LoginJsonBean
	 * 
	 * @param loginJsonBean
	 * @param json
	 * @throws JSONException
	 */
	public void packageLoginJsonBean(LoginJsonBean loginJsonBean, String json) throws JSONException {
		System.out.println("packageLoginJsonBean--------------");
		// json is the "data" object's string. getString throws JSONException when user_name,
		// user_photo, mobile_number or remind_is_push is absent, and the exception propagates to
		// the caller.
		JSONObject obj = new JSONObject(json);
		String login_name = obj.getString("user_name");
		String user_photo = obj.getString("user_photo");

		String phone = obj.getString("mobile_number");
		String remind_is_push = obj.getString("remind_is_push");
		//处理极光的推送
		JPushInterface.setAlias(getApplicationContext(), login_name, new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				
			}
		});
		// A fresh child bean replaces any previous one, so only these four fields are set here;
		// the caller adds the password afterwards.
		LoginChildBean childBean = new LoginChildBean();
		childBean.setLogin_name(login_name);
		childBean.setPhone(phone);
		childBean.setRemind_is_push(remind_is_push);
		childBean.setUser_photo(user_photo);
		loginJsonBean.setLoginChildBean(childBean);
	}

	/**
	 * 登录用户数据库存储:更新或插入
	 * 
	 * @param loginJsonBean
	 */

	public void insertOrUpdateSqlLite(LoginJsonBean loginJsonBean) {

		// Opens "mianyidb" through DatabaseHelper with separate write and read handles; the cursor
		// and both handles are closed at the end.
		DatabaseHelper dbHelper = new DatabaseHelper(this, "mianyidb", null);
		SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
		SQLiteDatabase sqliteReadDb = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		// Looks for existing rows with this login name to choose between an update and an insert.
		Cursor cursor = sqliteReadDb.rawQuery("select * from loginSetting where login_name=?", new String[] { loginJsonBean.getLoginChildBean().getLogin_name() });
		String autoLogin = "";// 自动登录
		String autoPwd = "";// 记住密码
		// Both flags are fixed at "Y", so the second branch of each pair below is the one taken;
		// the two branches issue identical SQL.
		autoPwd = "Y";
		autoLogin = "Y";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = sdf.format(new Date());
		Date now = new Date();

		// An existing row gets the current hash from pwd, an empty real_pwd and SQLite's current
		// time. Otherwise a new row is inserted with the same values.
		if (cursor.moveToNext()) {
			if (autoPwd.equals("N")) {
				sqlitedatabase
						.execSQL(
								"update loginSetting set auto_login=? , auto_pwd=? , login_pwd=?,real_pwd=?,login_date=datetime('now')  where login_name=? ",
								new Object[] { autoLogin, autoPwd, pwd, "", loginJsonBean.getLoginChildBean().getLogin_name() });
			} else {
				sqlitedatabase
						.execSQL(
								"update loginSetting set auto_login=? , auto_pwd=? , login_pwd=?,real_pwd=?,login_date=datetime('now')  where login_name=? ",
								new Object[] { autoLogin, autoPwd, pwd, "", loginJsonBean.getLoginChildBean().getLogin_name() });
			}
		} else {
			if (autoPwd.equals("N")) {
				sqlitedatabase
						.execSQL(
								"insert into loginSetting(login_name,login_pwd,real_pwd,auto_login,auto_pwd,login_date) values(?,?,?,?,?,datetime('now'))",
								new Object[] { loginJsonBean.getLoginChildBean().getLogin_name(), pwd, "", autoLogin, autoPwd });

			} else {
				System.out.println("llllllllllllllll");
				sqlitedatabase
						.execSQL(
								"insert into loginSetting(login_name,login_pwd,real_pwd,auto_login,auto_pwd,login_date)  values(?,?,?,?,?,datetime('now'))",
								new Object[] { loginJsonBean.getLoginChildBean().getLogin_name(), pwd, "", autoLogin, autoPwd });
			}
		}

		// Runs after the upsert so that this login name is the only one whose auto_login is not
		// 'N'. With rows for "a" and "b", logging in as "b" leaves "a" at N and "b" at Y.
		sqlitedatabase.execSQL("update loginSetting set auto_login ='N' where login_name !=?",
				new Object[] { loginJsonBean.getLoginChildBean().getLogin_name() });

		cursor.close();
		sqliteReadDb.close();
		sqlitedatabase.close();
	}
}
