/*
 * Starts a ServiceThread on creation and hands it handle, so replies come back to the main thread.
 * handle turns a successful reply's childPreMsgList into MessageBeans keyed by preInfoId and
 * broadcasts that map with action "message.messageContent". The thread is stopped when the service
 * is destroyed, and binding returns null.
 */
package com.garlator.bacteria.message;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.garlator.bacteria.bean.MessageBean;
import com.garlator.bacteria.utils.webservice.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息拉取服务
 */
public class MsgPullService extends Service {

	ServiceThread thread;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The Handler field is built during service construction on the main thread, so the
		// thread's messages are handled there.
		thread = new ServiceThread(handle, getApplicationContext());
		thread.start();
	}

	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String json = bundle.getString("json").toString();
			try {
				JSONObject jsObj = new JSONObject(json);
				String result = jsObj.getString("result");
				// Only result "0" leads to a broadcast; any other result sends nothing.
				if ("0".equals(result)) {
					JSONArray preMsgArray = jsObj.getJSONArray("childPreMsgList");
					Map<String, MessageBean> messMap = new HashMap<String, MessageBean>();
					for (int i = 0; i < preMsgArray.length(); i++) {
						JSONObject jsonObject = preMsgArray.getJSONObject(i);
						MessageBean bean = new MessageBean();
						String loginName = jsonObject.getString("loginName");
						String bactzqName = jsonObject.getString("bactzqName");
						String fchildno = jsonObject.getString("fchildno");
						// preInfoId is both the bean id and the map key, so duplicate ids keep
						// only the last entry.
						int preInfoId = Integer.parseInt(jsonObject.getString("preInfoId"));
						String startdate = jsonObject.getString("startdate");
						// Builds the reminder text from the login name, child number, converted
						// start date and vaccine name.
						String contentString = loginName + "您的宝宝" + fchildno + "需在"
								+ Utils.convertDate(startdate) + "接种" + bactzqName;
						bean.setPreInfoId(preInfoId);
						bean.setContentText(contentString);
						bean.setStartTime(startdate);
						// Every bean is stamped with the current time in milliseconds, and
						// receiveTime is that same instant formatted as yyyy-MM-dd HH:mm:ss.
						long time = System.currentTimeMillis();
						bean.setTime(time);
						SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String receiveTime = dateFormate.format(new Date(time));
						bean.setReceiveTime(receiveTime);
						messMap.put(Integer.toString(preInfoId), bean);
					} 
					Intent intent = new Intent().setAction("message.messageContent");
					Bundle bundle2 = new Bundle();
					// The HashMap is Serializable, which the cast exposes to putSerializable so
					// receivers can read it back under "messMap".
					bundle2.putSerializable("messMap",(Serializable) messMap);
					intent.putExtras(bundle2);
					sendBroadcast(intent);
				}else{
					return ;
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		thread.stopThread();
	}
}
