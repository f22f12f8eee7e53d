/*
 * Recovers a password in two server calls: one button asks the Account service to send a
 * verification code for the typed user name, and the other submits the name with that code. Both
 * go through send, which shows a progress dialog, runs the call on HttpThread and reads the reply
 * in a Handler that toasts the server's message. Only the submit call closes the screen, and only
 * when the reply's code is "0".
 */
package com.garlator.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.utils.webservice.HttpThread;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 找回密码：向账户的手机号发送验证码，验证通过后服务器把新密码发到同一手机号
 */
public class FindPasswordActivity extends Activity {
	private EditText edt_userName;
	private EditText edt_sure_number;
	private Button btn_getNumber;
	private Button btn_finish;
	private TextView txt_back;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		edt_userName = (EditText) findViewById(R.id.edt_userName);
		edt_sure_number = (EditText) findViewById(R.id.edt_sure_number);
		btn_getNumber = (Button) findViewById(R.id.btn_getNumber);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		txt_back = (TextView) findViewById(R.id.txt_back);
		txt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获取验证码
		btn_getNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edt_userName.getText().toString().trim();
				if (name.equals("")) {
					showToast("用户名不能为空");
					return;
				}
				Map<String, String> paramMap = new LinkedHashMap<String, String>();
				paramMap.put("user_name", name);
				// Passes false so the screen stays open for the code to be typed.
				send("SendVerifyNumber", paramMap, false);
			}
		});
		// 提交验证码
		btn_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edt_userName.getText().toString().trim();
				String number = edt_sure_number.getText().toString().trim();
				// Checked in order, so an empty name hides the empty-code toast.
				if (name.equals("")) {
					showToast("用户名不能为空");
				} else if (number.equals("")) {
					showToast("验证码不能为空");
				} else {
					Map<String, String> paramMap = new LinkedHashMap<String, String>();
					paramMap.put("user_name", name);
					paramMap.put("verify_number", number);
					send("FindLoginPassword", paramMap, true);
				}
			}
		});
	}

	private void send(String method, Map<String, String> paramMap, final boolean finishOnSuccess) {
		// Created on the main thread during a click, so handleMessage runs there and may touch
		// views.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				try {
					// Expects the reply under key json as an array whose first object holds
					// message and code; anything else throws into the catch and shows nothing.
					JSONObject jsObject = new JSONArray(m.getData().getString("json")).getJSONObject(0);
					showToast(jsObject.getString("message"));
					if (finishOnSuccess && "0".equals(jsObject.getString("code"))) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Each call replaces the field with a new dialog, which is handed to the thread along with
		// the call.
		pd = ProgressDialog.show(this, "提示", "正在提交……", false);
		new HttpThread(handler).doStart(method, paramMap, "Account", pd);
	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
