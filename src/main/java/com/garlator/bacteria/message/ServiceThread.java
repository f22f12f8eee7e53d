/*
 * Background poller. Each pass reads the saved login name and password, calls getChildPreMsg on
 * the childpre service, posts the reply JSON to the handler under "json", then sleeps one hour.
 * stopThread clears flag and interrupts, so a sleeping thread wakes, returns to the loop test and
 * exits.
 */
package com.garlator.bacteria.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garlator.bacteria.bean.LoginUserBean;
import com.garlator.bacteria.utils.webservice.CallWebService;
import com.garlator.bacteria.utils.webservice.Utils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 定时查询消息的后台线程
 */
class ServiceThread extends Thread {
	private Handler handle = null;

	private Context context = null;
	volatile boolean flag = true;

	public ServiceThread(Handler hander, Context context) {
		this.handle = hander;
		this.context = context;
	}

	public void stopThread() {
		flag = false;
		interrupt();
	}

	@Override
	public void run() {
		while (flag) {
			String json = "";
			
			String methodName = "getChildPreMsg";
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
			
			LoginUserBean loginUserBean = new LoginUserBean();
			Utils.getLoginUser(loginUserBean, context);
			paramMap.put("loginName", loginUserBean.getLogin_name());
			paramMap.put("password", loginUserBean.getLogin_pwd());
			String serviceName = "childpre";
			try {
				json = CallWebService.callWebService(methodName, paramMap,
						serviceName);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// An IOException leaves json empty, and the empty string is still posted.
			Message message = handle.obtainMessage();
            Bundle b = new Bundle();
            b.putString("json", json);
            message.setData(b);
            handle.sendMessage(message);
            
			try {
				// 60 × 60 × 1000 = 3,600,000 ms, one hour between polls.
				Thread.sleep(60 * 60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
