/*
 * Shows three toggles for push messages, shake and ring, loads their states from
 * MySharedPreferences, and writes each change back. The push toggle also stops or resumes JPush on
 * the device. When a user is logged in, it also reports the choice to the server with an
 * UpdatePushSetting request. If that succeeds and push is still on, a SaveDevice request registers
 * this device's push id and records success in preferences. Server replies arrive as JSON on
 * Handlers, and a non-zero code shows the server's message in a centered toast. The ring label
 * opens RingSettingActivity.
 */
package com.garlator.bacteria.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.garlator.bacteria.R;
import com.garlator.bacteria.SplashActivity;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends BasicActivity {
	ToggleButton toggleButton1;
	ToggleButton toggleButton2;
	ToggleButton toggleButton3;

	SettingsActivity mActivity;

	TextView title_back_image;
	TextView tv_ring;
	TextView title_header_text;

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Used as the Context by the listeners and handlers below, which run outside onCreate.
		mActivity = this;
		toggleButton1 = (ToggleButton) findViewById(R.id.toggleButton1);
		toggleButton2 = (ToggleButton) findViewById(R.id.toggleButton2);
		toggleButton3 = (ToggleButton) findViewById(R.id.toggleButton3);

		// The index picks which setting the listener writes: 0 for push, 1 for shake, 2 for ring.
		toggleButton1.setOnCheckedChangeListener(new MyOnCheckedChanged(0));
		toggleButton2.setOnCheckedChangeListener(new MyOnCheckedChanged(1));
		toggleButton3.setOnCheckedChangeListener(new MyOnCheckedChanged(2));

		title_back_image = (TextView) findViewById(R.id.title_back_image);
		tv_ring = (TextView) findViewById(R.id.tv_ring);

		title_back_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_header_text = (TextView) findViewById(R.id.title_header_text);
		title_header_text.setText("消息提醒设置");
		// init runs after the listeners are attached. If setChecked changes a toggle's state, its
		// listener fires and writes the same value back; for the push toggle that also sends the
		// server update.
		init();
		tv_ring.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						RingSettingActivity.class);
				startActivity(intent);
			}
		});
	}

	private void init() {
		
		if (MySharedPreferences.getMessageSend(mActivity))
			toggleButton1.setChecked(true);
		else
			toggleButton1.setChecked(false);

		if (MySharedPreferences.getShake(mActivity))
			toggleButton2.setChecked(true);
		else
			toggleButton2.setChecked(false);

		if (MySharedPreferences.getRing(mActivity))
			toggleButton3.setChecked(true);
		else
			toggleButton3.setChecked(false);
	}
	
	class MyOnCheckedChanged implements OnCheckedChangeListener {

		int i;

		public MyOnCheckedChanged(int i) {
			this.i = i;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Order for push: store the preference, send the server update, then switch JPush. The
			// isPushStopped checks mean resume or stop is only called when JPush is in the other
			// state.
			if (i == 0) {
				if (isChecked) {
					MySharedPreferences.setMessageSend(mActivity, true);
					UpdatePushSetting(true);
					if(JPushInterface.isPushStopped(getApplicationContext()))
						JPushInterface.resumePush(getApplicationContext());					
				} else {
					MySharedPreferences.setMessageSend(mActivity, false);
					UpdatePushSetting(false);
					if(!JPushInterface.isPushStopped(getApplicationContext()))
						JPushInterface.stopPush(getApplicationContext());						
				}
			} else if (i == 1) {
				if (isChecked) {
					MySharedPreferences.setShake(mActivity, true);
				} else {
					MySharedPreferences.setShake(mActivity, false);
				}
			} else if (i == 2) {
				if (isChecked) {
					MySharedPreferences.setRing(mActivity, true);
				} else {
					MySharedPreferences.setRing(mActivity, false);
				}
			}

		}

	}
	
	/**
	 * The stored preference and JPush state change even when nothing is sent, since the request
	 * only goes out for a logged-in user.
	 */
	@SuppressLint("HandlerLeak")
	public void UpdatePushSetting(boolean bIsPush) {
		
		// Created on the thread that called UpdatePushSetting, so handleMessage runs there. It
		// reads the reply from the bundle's "json" string: a JSON array whose first object has
		// "code" and "message", where code "0" means success.
		Handler handlerSave = new Handler() {
			public void handleMessage(Message m) {
				String json = m.getData().getString("json");
				try {
					JSONArray jsonarray = new JSONArray(json);
					JSONObject jsObject = jsonarray.getJSONObject(0);
					String strResult = jsObject.getString("code");
					String strMessage = jsObject.getString("message");
					if ("0".equals(strResult)) {
												
						// Rechecks the stored preference when the reply arrives, so if push was
						// switched off in the meantime, no SaveDevice request is sent.
						if(MySharedPreferences.getMessageSend(mActivity))
						{
							Handler handlerPush = new Handler() {
								public void handleMessage(Message m) {
									String json = m.getData().getString("json");
									try {
										JSONArray jsonarray = new JSONArray(json);
										JSONObject jsObject = jsonarray.getJSONObject(0);
										String strResult = jsObject.getString("code");
										String strMessage = jsObject.getString("message");
										if ("0".equals(strResult)) {
											
											// Only a "0" reply marks the device push info as
											// saved; any other code leaves the flag unchanged and
											// shows the message instead.
											MySharedPreferences.setIsSaveDevicePushInfo(getApplicationContext(), true);
											
										} else {
											
											Toast toast = Toast.makeText(mActivity, strMessage,Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							
							Map<String, String> paramMap = new LinkedHashMap<String, String>();
							paramMap.put("device_push_id",SplashActivity.Registration_ID);
							paramMap.put("device_type", "1002");
							HttpThreadNoDialog httpThreadPush = new HttpThreadNoDialog(handlerPush);
							httpThreadPush.doStart("SaveDevice",paramMap, "System");								
						}
					} else {
						Toast toast = Toast.makeText(mActivity, strMessage,Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		// A logged-out user sends nothing, so handlerSave never runs and no SaveDevice request
		// follows.
		if(loginAllBean.isIfLogin()){
			
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
			paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
			// Example: switching push on sends is_push "1", switching it off sends "0".
			paramMap.put("is_push", bIsPush?"1":"0");
			HttpThreadNoDialog httpThread = new HttpThreadNoDialog(handlerSave);
			httpThread.doStart("UpdatePushSetting",paramMap, "Account");					
		}		
		
	}
}
