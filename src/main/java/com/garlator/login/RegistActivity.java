/*
 * Runs a sign-up screen. It checks the typed account name, password, confirmation, optional email
 * and phone, hashes the password with MD5 and, if a network connection is reported, sends a
 * Register call through HttpThread while a progress dialog is shown. The reply reaches a Handler
 * as a JSON array whose first object carries code and message; code "0" opens a dialog whose two
 * buttons both send a Login call with the same name and hash. A successful login reply is parsed
 * into a LoginJsonBean, saved to the local loginSetting table and stored in the LoginAllBean
 * singleton, then push work starts and MainActivity opens. The field pwd1 links these steps: it is
 * set just before each login request and read later by the login handler and by
 * insertOrUpdateSqlLite.
 */
package com.garlator.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.garlator.bacteria.Constants;
import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.LoginChildBean;
import com.garlator.bacteria.bean.LoginJsonBean;
import com.garlator.bacteria.dao.DatabaseHelper;
import com.garlator.bacteria.utils.webservice.ConnectionDetector;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;
import com.garlator.bacteria.utils.webservice.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity {
	/**
	 * Input fields bound in findView; every read of them trims the text, so leading or trailing
	 * spaces never reach validation, hashing or the request.
	 */
	EditText edt_userName, edt_password, edt_sure_password, edt_email,
			edt_phone;
	Button btn_regist;
	TextView txt_back;
	/**
	 * Registration progress dialog, created only when a Register request is sent; the register
	 * handler dismisses it on either result code, and its cancel listener stops the running
	 * thread.
	 */
	ProgressDialog pd;
	RegistActivity mActivity;
	/**
	 * Holds the most recently built toast; each validation failure replaces it with a new centred
	 * one.
	 */
	Toast toast;
	/**
	 * MD5 value of the password as sent in the login request; it is assigned before the login
	 * thread starts, and the reply handler later copies it into the session bean and
	 * insertOrUpdateSqlLite writes it to loginSetting.
	 */
	String pwd1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView; Android throws if this runs
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_activity);
		mActivity = this;
		// init binds views first and listeners second, because initListener dereferences the view
		// fields that findView fills.
		init();
	}

	private void init() {
		findView();
		initListener();
	}

	private void findView() {
		edt_userName = (EditText) findViewById(R.id.edt_userName);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_sure_password = (EditText) findViewById(R.id.edt_sure_password);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		txt_back = (TextView) findViewById(R.id.txt_back);
	}

	private void initListener() {
		txt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only finishes this screen; nothing is sent.
				RegistActivity.this.finish();
			}
		});
		btn_regist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order, and the first failure shows one centred toast and
				// stops; no request is built until all of them pass.
				if (edt_userName.getText().toString().trim().equals("")) {
					toast = Toast.makeText(getApplicationContext(),
							"用户名不能为空", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// Account name must be 4 to 30 letters, digits or underscores: "ab_1" passes,
					// while "abc" (3 chars) and "ab-cd" (hyphen) fail.
					String reg = "^[a-zA-Z0-9_]{4,30}$";
					Pattern pattern = Pattern.compile(reg);
					Matcher matcher = pattern
							.matcher(edt_userName.getText().toString().trim());
					if (!matcher.matches()) {
						toast = Toast
								.makeText(
										getApplicationContext(),
										"注册账户由英文字母（大小写）、数字自由组合而成，长度4-30个字符",
										Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (edt_password.getText().toString().trim()
							.equals("")) {
						toast = Toast.makeText(getApplicationContext(),
								"密码不能为空", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (edt_sure_password.getText().toString().trim()
							.equals("")) {
						toast = Toast.makeText(getApplicationContext(),
								"请输入确认密码", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (edt_phone.getText().toString().trim().equals("")) {
						toast = Toast.makeText(getApplicationContext(),
								"请输入手机号码", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// Password must be 6 to 30 letters, digits or underscores: "abc12" (5
						// chars) fails and "abc123" passes. The trimmed text is checked, the same
						// form that is compared and hashed later.
						pattern = Pattern.compile("^[a-zA-Z0-9_]{6,30}$");
						matcher = pattern.matcher(edt_password.getText()
								.toString().trim());
						if (!matcher.matches()) {
							toast = Toast
									.makeText(
											getApplicationContext(),
											"密码由英文字母（大小写）、数字、“_”自由组合而成，长度6-30个字符",
											Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (!edt_password.getText().toString().trim()
								.equals(edt_sure_password.getText().toString()
										.trim())) {
							// Reached when the trimmed password and confirmation differ; the
							// comparison is case-sensitive.
							toast = Toast.makeText(getApplicationContext(),
									"两次密码不一致", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							// Email is optional. Only a non-empty value is checked, and a bad one
							// returns from onClick before the phone check or any request.
							if (!edt_email.getText().toString().trim()
									.equals("")) {
								String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
								Pattern emailPattern = Pattern.compile(str);
								Matcher emailMatcher = emailPattern
										.matcher(edt_email.getText().toString()
												.trim());
								if (!emailMatcher.matches()) {
									toast = Toast.makeText(
											getApplicationContext(), "电子邮箱格式不正确",
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									return;
								}
							}
							// Mobile numbers must be 11 digits, a 1 then 3, 4, 5, 8 or 9:
							// 13812345678 passes, and 12812345678 fails on its second digit. An
							// empty phone was rejected above, so at this point only the pattern
							// decides.
							Pattern phonePattern = Pattern
									.compile("^1[34589][0-9]{9}$");
							Matcher phoneMatcher = phonePattern
									.matcher(edt_phone.getText().toString()
											.trim());
							if (!edt_phone.getText().toString().trim()
									.equals("")
									&& !phoneMatcher.matches()) {
								toast = Toast.makeText(getApplicationContext(),
										"电话号码格式不正确", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								// If MD5Encode throws, pwd stays empty and the register request is
								// still sent with that empty value.
								String pwd = "";
								try {
									pwd = MD5Util.MD5Encode(edt_password
											.getText().toString().trim());
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Connectivity is checked once per tap. With no connection an
								// alert is shown, and no request or progress dialog is created.
								ConnectionDetector cd = new ConnectionDetector(
										getApplicationContext());
								Boolean isInternetPresent = cd
										.isConnectingToInternet();
								if (!isInternetPresent) {
									new AlertDialog.Builder(RegistActivity.this)
											.setTitle("消息提示")
											.setMessage("当前网络不可以，请检查")
											.setPositiveButton("确定", null)
											.show();
								} else {
									// Handles the Register reply. Handler() binds to the creating
									// thread's looper, the UI thread here, so dialogs and toasts
									// can be shown directly. The bundle's "json" string must be a
									// JSON array whose first object has code and message.
									@SuppressWarnings("deprecation")
									Handler handler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											Bundle bu = msg.getData();
											String json = bu.getString("json");
											try {
												JSONArray arr = new JSONArray(
														json);
												JSONObject jsonObj = arr
														.getJSONObject(0);
												final String code = jsonObj
														.getString("code");
												final String message = jsonObj
														.getString("message");
												// Only the string "0" counts as success; any other
												// code goes to the branch that shows the server's
												// message.
												if (code.equals("0")) {
													pd.dismiss();
													// Both buttons send a Login request with the name
													// and hashed password from the form. The only
													// difference is that "no" calls finish() first.
													Dialog alertDialog = new AlertDialog.Builder(
															RegistActivity.this)
															.setTitle("注册成功")
															.setMessage(
																	"注册成功，是否要绑定儿童？")
															.setIcon(
																	R.drawable.icon_gou)
															.setPositiveButton(
																	"是",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			// Handles the Login reply, which has the same
																			// array-of-one-object shape as the registration
																			// reply; on code "0" it builds the session from the
																			// object's data field.
																			@SuppressWarnings("deprecation")
																			Handler handler = new Handler() {
																				@Override
																				public void handleMessage(
																						Message msg) {
																					Bundle bu = msg
																							.getData();
																					String json = bu
																							.getString("json");
																					try {
																						JSONArray arr_login = new JSONArray(
																								json);
																						JSONObject jsObj_login = arr_login
																								.getJSONObject(0);
																						String flag = jsObj_login
																								.getString("code");
																						String message_login = jsObj_login
																								.getString("message");
																						if (flag.equals("0")) {// 表示登录成功
																							// Push work is started with the app's API key before
																							// MainActivity is opened.
																							PushManager
																									.startWork(
																											getApplicationContext(),
																											0,
																											Constants.apiKey);

																							Intent intent = new Intent(
																									RegistActivity.this,
																									MainActivity.class);

																							LoginJsonBean loginJsonBean = new LoginJsonBean();
																							// packageLoginJsonBean throws JSONException if data
																							// or any of its four expected keys is missing; that
																							// skips the database write and navigation, and only
																							// the stack trace below is printed.
																							packageLoginJsonBean(
																									loginJsonBean,
																									jsObj_login
																											.getString("data"));
																							// The row is written before pwd1 is copied into the
																							// bean, but both read the same pwd1 assigned when
																							// the dialog button was pressed.
																							insertOrUpdateSqlLite(loginJsonBean);

																							LoginAllBean loginAllBean = LoginAllBean
																									.getInstance();
																							// Marks the process-wide LoginAllBean as logged in
																							// and hands it this bean, so screens that read the
																							// singleton see the new account.
																							loginAllBean
																									.setIfLogin(true);
																							loginJsonBean
																									.getLoginChildBean()
																									.setLogin_pwd(
																											pwd1);
																							loginAllBean
																									.setLoginJsonBean(loginJsonBean);
																							startActivity(intent);
																						} else {
																							toast = Toast
																									.makeText(
																											getApplicationContext(),
																											message_login,
																											Toast.LENGTH_LONG);
																							toast.setGravity(
																									Gravity.CENTER,
																									0, 0);
																							toast.show();

																						}
																					} catch (JSONException e) {
																						e.printStackTrace();
																					}

																				}
																			};
																			// HttpThreadNoDialog is built with only the handler,
																			// while the Register call also received pd.
																			final HttpThreadNoDialog thread = new HttpThreadNoDialog(
																					handler);
																			// pwd1 is reset and recomputed from the current
																			// password field; if hashing throws, it stays empty
																			// and the login is sent with that value.
																			pwd1 = "";
																			try {
																				pwd1 = MD5Util
																						.MD5Encode(edt_password
																								.getText()
																								.toString()
																								.trim());
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																			// LinkedHashMap keeps login_name before
																			// login_password in insertion order when the thread
																			// iterates the parameters.
																			Map<String, String> paramMap = new LinkedHashMap<String, String>();
																			paramMap.put(
																					"login_name",
																					edt_userName
																							.getText()
																							.toString()
																							.trim());
																			paramMap.put(
																					"login_password",
																					pwd1);
																			// Calls the Login method under Account; the reply is
																			// delivered to the handler defined above.
																			thread.doStart(
																					"Login",
																					paramMap,
																					"Account");
																			pd.setCancelable(true);
																			pd.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

																				@Override
																				public void onCancel(
																						DialogInterface dialog) {
																					// Cancelling the progress dialog stops this login
																					// thread.
																					thread.stopThread();
																				}
																			});

																		}
																	})
															.setNegativeButton(
																	"否",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			// finish() only schedules this activity's end. The
																			// login below still runs, and its handler can still
																			// open MainActivity.
																			finish();
																			@SuppressWarnings("deprecation")
																			Handler handler = new Handler() {
																				@Override
																				public void handleMessage(
																						Message msg) {
																					Bundle bu = msg
																							.getData();
																					String json = bu
																							.getString("json");
																					try {
																						JSONArray arr_login = new JSONArray(
																								json);
																						JSONObject jsObj_login = arr_login
																								.getJSONObject(0);
																						String flag = jsObj_login
																								.getString("code");
																						String message_login = jsObj_login
																								.getString("message");
																						if (flag.equals("0")) {// 表示登录成功
																							PushManager
																									.startWork(
																											getApplicationContext(),
																											0,
																											Constants.apiKey);

																							Intent intent = new Intent(
																									RegistActivity.this,
																									MainActivity.class);

																							LoginJsonBean loginJsonBean = new LoginJsonBean();
																							packageLoginJsonBean(
																									loginJsonBean,
																									jsObj_login
																											.getString("data"));
																							insertOrUpdateSqlLite(loginJsonBean);

																							LoginAllBean loginAllBean = LoginAllBean
																									.getInstance();
																							loginAllBean
																									.setIfLogin(true);
																							loginJsonBean
																									.getLoginChildBean()
																									.setLogin_pwd(
																											pwd1);
																							loginAllBean
																									.setLoginJsonBean(loginJsonBean);
																							startActivity(intent);
																						} else {
																							toast = Toast
																									.makeText(
																											getApplicationContext(),
																											message_login,
																											Toast.LENGTH_LONG);
																							toast.setGravity(
																									Gravity.CENTER,
																									0, 0);
																							toast.show();

																						}
																					} catch (JSONException e) {
																						e.printStackTrace();
																					}

																				}
																			};
																			final HttpThreadNoDialog thread = new HttpThreadNoDialog(
																					handler);
																			pwd1 = "";
																			try {
																				pwd1 = MD5Util
																						.MD5Encode(edt_password
																								.getText()
																								.toString()
																								.trim());
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																			Map<String, String> paramMap = new LinkedHashMap<String, String>();
																			paramMap.put(
																					"login_name",
																					edt_userName
																							.getText()
																							.toString()
																							.trim());
																			paramMap.put(
																					"login_password",
																					pwd1);
																			thread.doStart(
																					"Login",
																					paramMap,
																					"Account");
																			pd.setCancelable(true);
																			pd.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

																				@Override
																				public void onCancel(
																						DialogInterface dialog) {
																					thread.stopThread();
																				}
																			});

																		}
																	}).create();
													alertDialog.show();
												} else {
													// On a non-zero code the dialog is dismissed, the
													// server message is toasted, and a new
													// RegistActivity is started on top; this instance is
													// not finished.
													pd.dismiss();
													toast = Toast
															.makeText(
																	getApplicationContext(),
																	message,
																	Toast.LENGTH_LONG);
													toast.setGravity(
															Gravity.CENTER, 0,
															0);
													toast.show();
													Intent intent = new Intent(
															RegistActivity.this,
															RegistActivity.class);
													startActivity(intent);
												}

											} catch (Exception e) {
												// Any exception while reading the reply, such as
												// text that is not a JSON array or a missing key,
												// ends in this retry toast.
												Toast.makeText(getApplicationContext(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
											}
										}
									};

									// The dialog is created non-cancelable; setCancelable(true)
									// below turns on back-cancel once the thread has been started.
									pd = ProgressDialog.show(
											RegistActivity.this, "提示", "正在注册……",
											false);
									final HttpThread thread = new HttpThread(
											handler);

									// Both password parameters carry the same hash, and email may
									// be an empty string because it is optional.
									Map<String, String> paramMap = new LinkedHashMap<String, String>();
									paramMap.put("user_name", edt_userName
											.getText().toString().trim());
									paramMap.put("new_login_password", pwd);
									paramMap.put("again_login_password", pwd);
									paramMap.put("user_email", edt_email
											.getText().toString().trim());
									paramMap.put("mobile_number", edt_phone
											.getText().toString().trim());
									// Calls the Register method under Account; unlike the login
									// calls, pd is passed to the thread here.
									thread.doStart("Register", paramMap,
											"Account", pd);
									pd.setCancelable(true);

									// Back-cancelling the registration dialog stops the register
									// thread.
									pd.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											thread.stopThread();
										}
									});
								}
							}
						}
					}
				}
			}
		});

	}

	/**
	 * Reads the data object of a login reply into a new LoginChildBean and attaches it to the
	 * given bean. It fails with JSONException on the first missing key, and the bean is untouched
	 * in that case because the child is attached only at the end.
	 */
	public void packageLoginJsonBean(LoginJsonBean loginJsonBean, String json)
			throws JSONException {
		System.out.println("packageLoginJsonBean--------------");
		JSONObject jsObj = new JSONObject(json);
		String login_name = jsObj.getString("user_name");
		String user_photo = jsObj.getString("user_photo");
		String phone = jsObj.getString("mobile_number");
		String remind_is_push = jsObj.getString("remind_is_push");
		LoginChildBean loginChildBean = new LoginChildBean();
		loginChildBean.setLogin_name(login_name);
		loginChildBean.setPhone(phone);
		loginChildBean.setRemind_is_push(remind_is_push);
		loginChildBean.setUser_photo(user_photo);
		loginJsonBean.setLoginChildBean(loginChildBean);
	}

	/**
	 * Saves this account's login settings. If loginSetting already has a row for this login_name
	 * it is updated, otherwise a row is inserted; both write Y for auto_login and auto_pwd, pwd1
	 * as login_pwd, an empty real_pwd, and SQLite's datetime('now'), which is UTC, as login_date.
	 */
	public void insertOrUpdateSqlLite(LoginJsonBean loginJsonBean) {
		// Opens the local database mianyidb through DatabaseHelper. The readable handle runs the
		// lookup and the writable one runs the update and insert statements.
		DatabaseHelper dbHelper = new DatabaseHelper(this, "mianyidb", null);
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
		SQLiteDatabase sqliteDatabase1 = dbHelper.getReadableDatabase();
		ContentValues contentValuesLogin = new ContentValues();
		Cursor cursor = sqliteDatabase1.rawQuery(
				"select * from loginSetting where login_name=?",
				new String[] { loginJsonBean.getLoginChildBean()
						.getLogin_name() });
		String auto_login = "Y";
		String auto_pwd = "Y";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNow = format.format(new Date());
		Date date = new Date();
		// A match exists when the cursor can move to a first record; the update then changes every
		// row with that login_name.
		if (cursor.moveToNext()) {
			System.out.println(auto_login + ":" + "auto_login");
			System.out.println(auto_pwd);
			sqliteDatabase
					.execSQL(
							"update loginSetting set auto_login=? , auto_pwd=? , login_pwd=?,real_pwd=?,login_date=datetime('now')  where login_name=? ",
							new Object[] {
									auto_login,
									auto_pwd,
									pwd1,
									"",
									loginJsonBean.getLoginChildBean()
											.getLogin_name() });

		} else {
			// auto_pwd is fixed to Y above, so the insert in the else branch is the one that runs;
			// both inserts write the same columns and values.
			if (auto_pwd.equals("N")) { // 如果不需要记住密码
				sqliteDatabase
						.execSQL(
								"insert into loginSetting(login_name,login_pwd,real_pwd,auto_login,auto_pwd,login_date) values(?,?,?,?,?,datetime('now'))",
								new Object[] {
										loginJsonBean.getLoginChildBean()
												.getLogin_name(),
										pwd1,
										"",
										auto_login, auto_pwd });
			} else {
				sqliteDatabase
						.execSQL(
								"insert into loginSetting(login_name,login_pwd,real_pwd,auto_login,auto_pwd,login_date)  values(?,?,?,?,?,datetime('now'))",
								new Object[] {
										loginJsonBean.getLoginChildBean()
												.getLogin_name(),
										pwd1,
										"",
										auto_login, auto_pwd });
			}

		}
		// 将其它登陆过的账号设为不自动登录
		sqliteDatabase.execSQL(
				"update loginSetting set auto_login ='N' where login_name !=?",
				new Object[] { loginJsonBean.getLoginChildBean().getLogin_name() });
		// The cursor and both handles are closed after the final update.
		cursor.close();
		sqliteDatabase1.close();
		sqliteDatabase.close();
	}

}
