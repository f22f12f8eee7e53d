/*
 * Shows a screen that fetches one HTML description from the Station service and renders it in a
 * WebView. onCreate binds the header views, sets the title and the back and home icons, and
 * enables JavaScript. It then calls requestNetData, which opens a cancelable progress dialog and
 * starts an HttpThreadNoDialog; the reply reaches handler as a "json" string in the message
 * bundle. The handler closes the dialog and either loads the number_desc HTML or shows a toast.
 * The home button finishes with result code 200, which SelectInoculationPointActivity passes
 * further back.
 */
package com.garlator.bacteria.hospital;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门诊服务说明
 */
public class OutpatientServiceDescriptionActivity extends BasicActivity implements View.OnClickListener {

	private TextView tv_title,tv_back;
	private WebView webView;
	private ProgressDialog progressDialog;
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
	 * thread and may touch the dialog and the WebView. The reply is expected as a JSON array whose
	 * first element holds code, message and data.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String json = b.getString("json");
			String msgId = null,msgContent = null;
			String data = null;
			try {
				JSONArray ja = new JSONArray(json);
				JSONObject jsObj = ja.getJSONObject(0);
				msgId = jsObj.getString("code");
				msgContent = jsObj.getString("message");
				// Dismissed before branching so the dialog closes on both the success path and the
				// error-code path.
				progressDialog.dismiss();
				// Only code "0" counts as success; any other code shows the server's message and
				// returns without loading the page.
				if ("0".equals(msgId)) {
					JSONObject object = jsObj.getJSONObject("data");
					if (object!=null) {
						// optString yields an empty string rather than throwing when number_desc
						// is absent, so the WebView is then loaded with empty content.
						data =object.optString("number_desc");
					}
				}else {
					Toast.makeText(OutpatientServiceDescriptionActivity.this, msgContent, Toast.LENGTH_LONG).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(OutpatientServiceDescriptionActivity.this, "数据异常，请重试！", Toast.LENGTH_LONG).show();
				return;
			}
			progressDialog.dismiss();
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);//这种写法可以正确解码，# 和 % 也照原样显示
		}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outpatient_setvice_description);
		
		initViews();
		initValues();
		registerListener();
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.title_header_text);
		tv_back = (TextView) findViewById(R.id.title_back_image);
		
		webView = (WebView) findViewById(R.id.web_view);
		
		TextView tv_title_more=(TextView) findViewById(R.id.title_more_image);
		Drawable homeDrawable=getResources().getDrawable(R.drawable.home);
		// setCompoundDrawables draws nothing unless bounds are set, so the icon is first sized to
		// its minimum dimensions.
		homeDrawable.setBounds(0, 0, homeDrawable.getMinimumWidth(),homeDrawable.getMinimumHeight());
		tv_title_more.setCompoundDrawables(homeDrawable, null, null, null);
		tv_title_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intentFinish = new Intent();
				intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				// Result code 200 tells the caller to close as well;
				// SelectInoculationPointActivity handles 200 by finishing with 200 in turn, which
				// unwinds the stack further back.
				setResult(200, intentFinish);
				finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initValues() {
		tv_back.setVisibility(View.VISIBLE);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv_back.setCompoundDrawables(backDrawable, null, null, null);
		tv_title.setText("\u6570\u5b57\u5316\u95e8\u8bca\u8bf4\u660e");
		
		//设置该WebView允许执行JavaScript脚本
		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true);
		requestNetData();
	}

	private void registerListener() {
		tv_back.setOnClickListener(this);
	}

	
	/**
	 * Kept as a field so the dialog's cancel listener can reach the running request.
	 */
	private HttpThreadNoDialog thread;
	/**
	 * 加载网络数据
	 */
	private void requestNetData(){
		// Shown before the request starts so that handleMessage always has a dialog to dismiss.
		progressDialog = ProgressDialog.show(this, "\u63d0\u793a", "\u6b63\u5728\u8bf7\u6c42\u8bf7\u7a0d\u7b49\u2026\u2026", true);
		thread = new HttpThreadNoDialog(handler);
		Map<String,String> paramMap = new HashMap<String, String>();
		paramMap.put("update_time", "1970-01-01");
		// Calls the GetStationNumberDescInfo method of the Station service with a fixed
		// update_time parameter; the reply is delivered to handler.
		thread.doStart("GetStationNumberDescInfo", paramMap, "Station");
		progressDialog.setCancelable(true);
		// Cancelling the dialog, for example with the back key, calls stopThread on the request.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				thread.stopThread();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back_image:
			// A plain finish leaves the result code unset, so the caller's onActivityResult sees
			// no 200 and the caller stays open.
			finish();
			break;
		default:
			break;
		}
	}

}
