/*
 * Lets a logged-in user change their password. The submit listener validates the three fields,
 * MD5-hashes them, and posts them with the user name to the "UpdateLoginPassword" call through
 * HttpThread. The reply comes back on a Handler built for each click. On code "0" that handler
 * writes the new hash, kept in pwd1, to the LoginAllBean singleton and to the loginSetting table,
 * then closes the screen. The back label just finishes the activity.
 */
package com.garlator.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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

import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.dao.DbUtils;
import com.garlator.bacteria.utils.webservice.ConnectionDetector;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.bacteria.utils.webservice.MD5Util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePassword extends Activity {

	/**
	 * Set to this in onCreate so the anonymous listeners can use the activity as a context and
	 * call finish on it.
	 */
	ChangePassword mActivity;
	EditText edt_password, edt_sure_password, edt_sure_password2;
	Button btn_sure;
	TextView txt_back;
	Toast toast;

	/**
	 * Hash of the new password, assigned just before a request is sent so the reply handler can
	 * save it; it stays unset if validation fails or no request starts.
	 */
	String pwd1;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		mActivity = this;
		init();
	}

	private void init() {
		findView();
		initListener();

	}

	private void findView() {
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_sure_password = (EditText) findViewById(R.id.edt_sure_password);
		// The submit button's view id in this layout is btn_regist.
		btn_sure = (Button) findViewById(R.id.btn_regist);
		txt_back = (TextView) findViewById(R.id.txt_back);
		edt_sure_password2 = (EditText) findViewById(R.id.edt_sure_password2);
	}

	private void initListener() {
		// 返回
		txt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();

			}
		});

		// 提交
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

					if (edt_password.getText().toString().trim().equals("")) {
						toast = Toast.makeText(getApplicationContext(), "旧密码不能为空", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// The new password must be 6 to 30 characters of ASCII letters, digits or
						// underscore: "abc_12" passes, while "abc12" (5 characters) or "abc-123"
						// fails. Only the new-password field is tested against it; the
						// confirmation field is matched by equality further down.
						String reg = "^[a-zA-Z0-9_]{6,30}$";
						Pattern p = Pattern.compile(reg);
						Matcher m = p.matcher(edt_sure_password.getText().toString().trim());
						if(!m.matches()){
						toast = Toast.makeText(getApplicationContext(), "密码由英文字母（大小写）、数字、“_”自由组合而成，长度6-30个字符", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						}else if (edt_sure_password.getText().toString().trim().equals("")) {
						toast = Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (edt_sure_password2.getText().toString().trim().equals("")) {
						toast = Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (!edt_sure_password.getText().toString().trim().equals(edt_sure_password2.getText().toString().trim())) {
						toast = Toast.makeText(getApplicationContext(), "两次密码不一致", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						
						String pwdOld = "";
						String pwdNew = "";
						String pwdNewAgain = "";
						
						// If hashing throws, the variable keeps its empty string, and that empty
						// value is what gets sent.
						try {
							pwdOld = MD5Util.MD5Encode(edt_password.getText().toString().trim());
							pwdNew = MD5Util.MD5Encode(edt_sure_password.getText().toString().trim());
							pwdNewAgain = MD5Util.MD5Encode(edt_sure_password2.getText().toString().trim());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 检查网络是否连接
						ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
						// Connectivity is checked only after validation passes, so input errors
						// are reported even when offline.
						Boolean isInternetPresent = cd.isConnectingToInternet();
						if (!isInternetPresent) {
							new AlertDialog.Builder(mActivity).setTitle("消息提示").setMessage("当前网络不可以，请检查").setPositiveButton("确定", null)
									.show();

						} else {
							//相应
							Handler handler = new Handler(){

								@Override
								public void handleMessage(Message m) {
									// The reply is expected as a JSON array string under the
									// "json" bundle key, and only the first object's "code" and
									// "message" are read. A parse failure is only printed, so the
									// user sees no message.
									String json = m.getData().getString("json");
									try {
										JSONArray array = new JSONArray(json);
										JSONObject jsObject = array.getJSONObject(0);
										String flag = jsObject.getString("code");
										String msg = jsObject.getString("message");
										// Code "0" means success. Any other code shows the
										// server's message and leaves the screen open for another
										// try.
										if ("0".equals(flag)) {
											// 自动登录用新密码
											LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().setLogin_pwd(pwd1);
											SQLiteDatabase db = DbUtils.getWritableDatabase(mActivity);
											// The row is matched by the current login name from
											// the singleton, so a user with no loginSetting row is
											// left unchanged (zero rows updated).
											db.execSQL("update loginSetting set login_pwd=? where login_name=?", new Object[] { pwd1, LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_name() });
											db.close();
											toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
											finish();
										} else {
											toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								
							};
							LoginAllBean loginAllBean = LoginAllBean.getInstance();
							// Without a logged-in session there is no user name to send, so
							// neither the progress dialog nor the request is started.
							if (loginAllBean.isIfLogin()) {
								// 初始化化数据
								String uname = loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name();
								// 基本网络数据连接
								pd = ProgressDialog.show(mActivity, "提示", "正在修改……", false);
								final HttpThread thread = new HttpThread(handler);
								// 封装网络参数
								Map<String, String> paramMap = new LinkedHashMap<String, String>();
								paramMap.put("user_name", uname);
								paramMap.put("old_login_password", pwdOld);
								paramMap.put("new_login_password", pwdNew);
								// Assigned before doStart so the value is in place by the time the
								// reply handler reads it.
								pwd1 = pwdNew;
								paramMap.put("again_login_password", pwdNewAgain);
								// 开启线程
								thread.doStart("UpdateLoginPassword", paramMap, "Account", pd);
								// Once the dialog is cancelable, cancelling it (for example with
								// the back key) calls stopThread on the request thread.
								pd.setCancelable(true);
								pd.setOnCancelListener(new OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										thread.stopThread();

									}
								});
							} else {
								Toast.makeText(mActivity, "未登录", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}

			}
		});
	}
}
