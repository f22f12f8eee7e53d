/*
 * This thread follows the same flow without a dialog. doStart saves the request and starts the
 * thread once, and run sends the callWebService reply to the Handler under "json".
 */
package com.garlator.bacteria.utils.webservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * HTTP请求线程 后台程序不带有 HTTP请求动画 默认标志位是 json
 * 
 *
 */

public class HttpThreadNoDialog extends Thread {
	private Handler handle = null;

	String serviceName = null;
	String methodName = null;
	Map<String, String> paramMap = null;

	public HttpThreadNoDialog(Handler hander) {
		handle = hander;
	}

	public void doStart(String methodName, Map<String, String> paramMap,
			String serviceName) {
		this.serviceName = serviceName;
		this.methodName = methodName;
		this.paramMap = paramMap;
		this.start();
	}

	public void stopThread() {
		this.interrupt();
	}

	@Override
	public void run() {
		super.run();
		try {
			String json = CallWebService.callWebService(methodName, paramMap,
					serviceName);
			Message message = handle.obtainMessage();
			Bundle b = new Bundle();
			b.putString("json", json);
			message.setData(b);
			// A failed call still sends a message, with "" as its json, because callWebService
			// returns "" instead of throwing.
			handle.sendMessage(message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
