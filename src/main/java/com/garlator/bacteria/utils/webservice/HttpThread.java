/*
 * A one-shot worker thread calls CallWebService.callWebService off the UI thread and sends the
 * reply to the given Handler as the "json" string in a Message's Bundle. doStart stores the
 * request and starts the thread, and Thread.start can run only once per instance. The given
 * progress dialog is dismissed in finally, whether or not the call succeeded.
 */
package com.garlator.bacteria.utils.webservice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * 带请求动画的HTTP请求线程 默认标志位是  json
 * 
 *
 */

public class HttpThread extends Thread {
	private Handler handle = null;

	String serviceName = null;
	String methodName = null;
	Map<String, String> paramMap = null;
	ProgressDialog progressDialog = null;

	public HttpThread(Handler hander) {
		handle = hander;
	}

	public void doStart(String methodName, Map<String, String> paramMap,
			String serviceName, ProgressDialog progressDialog) {
		this.serviceName = serviceName;
		this.methodName = methodName;
		this.paramMap = paramMap;
		this.progressDialog = progressDialog;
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

			handle.sendMessage(message);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			progressDialog.dismiss();
		}
	}
}
