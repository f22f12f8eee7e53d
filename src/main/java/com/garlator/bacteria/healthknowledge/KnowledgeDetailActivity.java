/*
 * Shows one health-knowledge article whose key arrives as the "knowledge_code" intent extra.
 * onCreate sets up the title bar and WebView, then requestNetWorkData starts a background request
 * whose JSON reply reaches the handler, which fills the title and page. If the server reports
 * success but sends no data, needRefresh is set, and onBackPressed then returns result 200 with
 * the code. The home button instead returns 100, which the list screen treats as a request to
 * close itself too.
 */
package com.garlator.bacteria.healthknowledge;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeDetailActivity extends BasicActivity implements View.OnClickListener{
	private static final String TAG="KnowledgeDetailActivity";
	private TextView tv_title,tv_top_name,tv_time;
	private String knowledge_code;
	private WebView knowledgeWebview;

	private ProgressDialog progressDialog;
	private List<Map<String,Object>> lstAreaAndHospital = new ArrayList<Map<String, Object>>();
	/**
	 * Set only by the handler when a successful reply has no "data" object; read by onBackPressed
	 * to decide whether to return result 200.
	 */
	private boolean needRefresh = false;;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_konwledge_detail);

		tv_title 		= (TextView) findViewById(R.id.title_header_text);
		tv_top_name 	= (TextView) findViewById(R.id.tv_top_name);
		tv_time			= (TextView) findViewById(R.id.tv_time);

		TextView tv_back = (TextView)findViewById(R.id.title_back_image);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		// setCompoundDrawables uses the drawable's existing bounds, so without setBounds the back
		// icon would have zero size and not show.
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv_back.setCompoundDrawables(backDrawable, null, null, null);
		tv_back.setOnClickListener(this);

		knowledgeWebview = (WebView)findViewById(R.id.wv_health_knowledge);
		knowledgeWebview.getSettings().setJavaScriptEnabled(true);
		knowledgeWebview.getSettings().setBuiltInZoomControls(true);
		// Passed unchanged into the request parameters; if the extra is absent the parameter is
		// null.
		knowledge_code = getIntent().getStringExtra("knowledge_code");

		tv_title.setText("");
		TextView tv_title_more = (TextView)findViewById(R.id.title_more_image);
		Drawable homeDrawable = getResources().getDrawable(R.drawable.home);
		homeDrawable.setBounds(0, 0, homeDrawable.getMinimumWidth(), homeDrawable.getMinimumHeight());
		tv_title_more.setCompoundDrawables(homeDrawable, null, null, null);
		tv_title_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intentFinish = new Intent();
				intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The list screen answers result 100 by finishing itself and passing 200 further
				// up, so one tap closes both screens.
				setResult(100, intentFinish);
				finish();
			}
		});

		requestNetWorkData();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	public void requestNetWorkData()
	{
		// The dialog is dismissed in the handler on both the JSON success path and the
		// JSONException path.
		progressDialog = ProgressDialog.show(this, "提示", "正在请求请稍等……", true);
		HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("knowledge_code", knowledge_code);

		thread.doStart("GetKnowledgeDetails", paramMap, "Knowledge");

		// Cancelling the dialog stops the request thread, which otherwise would still deliver its
		// reply to the handler later.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				thread.stopThread();
			}
		});

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views directly.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			String json = msg.getData().getString("json");
			try {
				// Expects a JSON array whose first object carries "code", "message" and, on
				// success, "data". A missing key throws: the dialog goes and a toast tells of it.
				JSONObject jsObj = new JSONArray(json).getJSONObject(0);
				String msgId = jsObj.getString("code");
				String msgContent = jsObj.getString("message");

				progressDialog.dismiss();

				//  根据返回的信息  来判断请求是否成功
				if("0".equals(msgId)){
					JSONObject obj = jsObj.optJSONObject("data");
					// optJSONObject returns null when "data" is absent or not an object, and that
					// case is treated as a deleted record.
					if(obj == null)
					{
						// Marks the list as stale so that leaving with back tells the list screen
						// to reload.
						needRefresh = true;
						tv_title.setText("记录被删除");
						knowledgeWebview.loadData("该条记录已经被删除", "text/html; charset=UTF-8", null);
						return;
					}
					tv_title.setText(obj.optString("knowledge_type_name"));
					// The HTML is shown as received: loaded with a base URL it is not read as a URL, so
					// a hash or percent sign in it stays text.
					knowledgeWebview.loadDataWithBaseURL(null, obj.optString("knowledge_desc"), "text/html", "utf-8", null);
				}else{
					// Any code other than "0" shows the server's own message; the page stays
					// empty.
					Toast.makeText(KnowledgeDetailActivity.this, msgContent, Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {

				e.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(KnowledgeDetailActivity.this, "请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}

		}

	};


	@Override
	public void onClick(View v) {
		switch(v.getId()){

			case R.id.title_back_image:
				onBackPressed();
				break;
			default:
				break;
		}
	}


	@Override
	public void onBackPressed() {
		// When nothing was deleted no result is set, so the list screen gets the default cancelled
		// result and does not reload.
		if(needRefresh)
		{
			Intent intent = new Intent();
			intent.putExtra("knowledge_code", knowledge_code);
			setResult(200, intent);
		}
		super.onBackPressed();
	}
}
