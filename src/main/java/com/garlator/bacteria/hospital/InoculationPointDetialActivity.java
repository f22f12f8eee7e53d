/*
 * Shows the details of one inoculation station, looked up by the hospitalCode extra. onCreate
 * binds the views, then initValues sets up the title bar and starts a GetStationDetails request on
 * a HttpThreadNoDialog. The reply reaches a Handler as a "json" string: code "0" fills
 * hHospitalDetail and the text views, and any other code shows the server's message. The map image
 * opens HospitalAreaMapActivity with the stored coordinates, and the service text opens
 * OutpatientServiceDescriptionActivity. Both use request code 1000, and a result of 200 from
 * either one makes this screen finish with 200 too.
 */
package com.garlator.bacteria.hospital;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InoculationPointDetialActivity extends BasicActivity
		implements View.OnClickListener {

	private final String TAG = "InoculationPointDetialActivity";
	private TextView tv_back, tv_title,tv_hospital_name,hospital_address,hospital_link_man,hospital_time,
			hospital_link_phone,tv_shuzi_hua;
	private ProgressDialog progressDialog = null;
	/**
	 * Null until a reply with code "0" parses fully. The map click reads its coordinates from
	 * here.
	 */
	private Map<String, String> hHospitalDetail;
	private ImageView img_map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inoculation_point_detail);
		initViews();
		// initValues starts the network request, so it must run after initViews has found the
		// views that the reply fills.
		initValues();
		registerListener();
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.title_header_text);
		tv_back = (TextView) findViewById(R.id.title_back_image);
		tv_hospital_name = (TextView) findViewById(R.id.hospital_name);
		tv_shuzi_hua = (TextView) findViewById(R.id.tv_shuzi_hua);
		hospital_time = (TextView) findViewById(R.id.hospital_time);
		hospital_link_man  = (TextView) findViewById(R.id.hospital_link_man);
		hospital_link_phone  = (TextView) findViewById(R.id.hospital_link_phone);
		hospital_address = (TextView) findViewById(R.id.hospital_address);
		img_map=(ImageView) findViewById(R.id.img_map);
	}

	private void initValues() {

		tv_back.setVisibility(View.VISIBLE);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		// 调用setCompoundDrawables时，必须调用Drawable.setBounds（）方法，否则图片不显示。
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight()); // 设置边界
		tv_back.setCompoundDrawables(backDrawable, null, null, null);
		tv_title.setText(R.string.title_for_location_detail);

		TextView tv_title_more = (TextView) findViewById(R.id.title_more_image);
		Drawable homeDrawable = getResources().getDrawable(R.drawable.home);
		homeDrawable.setBounds(0, 0, homeDrawable.getMinimumWidth(), homeDrawable.getMinimumHeight()); // 设置边界
		tv_title_more.setCompoundDrawables(homeDrawable, null, null, null);
		tv_title_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//返回首页
				Intent intentFinish=new Intent();
				intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(200, intentFinish);
				finish();
			}
		});
		// Sent as the station_code parameter exactly as given, including null when the extra is
		// missing.
		String hospitalCode = getIntent().getStringExtra("hospitalCode");
		initHospitalDetail(hospitalCode);
	}

	private void registerListener() {
		tv_back.setOnClickListener(this);
		img_map.setOnClickListener(this);
		tv_shuzi_hua.setOnClickListener(this);
	}

	/**
	 * 访问服务端
	 */
	public void initHospitalDetail(String HospitalCode) {
		// Built on the calling UI thread, so handleMessage runs there and can update views and
		// dismiss the dialog directly.
		Handler hander = new Handler() {
			public void handleMessage(Message message) {
				String json = message.getData().getString("json");
				try {
					// The reply must be a JSON array whose first element holds code, message and
					// data. Any parse error or missing key ends in the catch, which closes the
					// dialog with a message.
					JSONArray jsbj = new JSONArray(json);
					JSONObject jsObj = jsbj.getJSONObject(0);
					// 判断是否请求成功
					String msgId = jsObj.getString("code");
					String msgContent = jsObj.getString("message");
					// Dismissed before the code check, so the dialog closes on both success and a
					// server error code. The catch dismisses it as well, for failures that happen
					// before this line.
					progressDialog.dismiss();
					// Any other code, for example "1", leaves the views empty and shows the
					// server's own message text.
					if ("0".equals(msgId)) {
						JSONObject jsDetail = jsObj.getJSONObject("data");
						if (jsDetail != null && !"".equals(jsDetail)) {
							hHospitalDetail = new HashMap<>();
							// getString throws if a key is missing, which sends control to the
							// catch below. For that reason, the map is never left holding only
							// some of the fields.
							hHospitalDetail.put("station_code", jsDetail.getString("station_code"));
							hHospitalDetail.put("station_name", jsDetail.getString("station_name"));
							hHospitalDetail.put("station_lng", jsDetail.getString("station_lng"));
							hHospitalDetail.put("station_lat", jsDetail.getString("station_lat"));
							hHospitalDetail.put("station_sum_number", jsDetail.getString("station_sum_number"));
							hHospitalDetail.put("station_current_number", jsDetail.getString("station_current_number"));
							hHospitalDetail.put("station_day", jsDetail.getString("station_day"));
							hHospitalDetail.put("station_contact", jsDetail.getString("station_contact"));
							hHospitalDetail.put("station_phone", jsDetail.getString("station_phone"));
							hHospitalDetail.put("station_address", jsDetail.getString("station_address"));
							hHospitalDetail.put("is_number", jsDetail.getString("is_number"));

							tv_hospital_name.setText(hHospitalDetail.get("station_name"));
							hospital_address.setText(hHospitalDetail.get("station_address"));
							hospital_link_man.setText(hHospitalDetail.get("station_contact"));
							hospital_link_phone.setText(hHospitalDetail.get("station_phone"));
							hospital_time.setText(hHospitalDetail.get("station_day"));
						}
					} else {
						Toast.makeText(InoculationPointDetialActivity.this,msgContent, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// A half-read detail is dropped, so the map button waits for a whole one.
					hHospitalDetail = null;
					progressDialog.dismiss();
					Toast.makeText(InoculationPointDetialActivity.this, "数据异常，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		};

		// 开启等待框
		progressDialog = ProgressDialog.show(this, "提示", "正在请求请稍等……", true);
		Map<String, String> pMap = new HashMap<String, String>();
		pMap.put("station_code", HospitalCode);
		final HttpThreadNoDialog thread = new HttpThreadNoDialog(hander);
		// Passes the service method name, the parameter map and "Station" to the thread. The reply
		// comes back through hander.
		thread.doStart("GetStationDetails", pMap, "Station");
		// 线程管理
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog with back stops the request thread.
				thread.stopThread();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shuzi_hua:
			Intent i = new Intent(this,OutpatientServiceDescriptionActivity.class);
			// Uses the same request code as the map screen, so onActivityResult handles results
			// from both screens the same way.
			startActivityForResult(i, 1000);
			break;
		case R.id.img_map:
			// Reuses the incoming Intent, so hospitalCode travels along. The coordinates are
			// parsed from the stored strings; until the detail has loaded there are none.
			if (hHospitalDetail == null) {
				break;
			}
			Intent intent = getIntent();
			intent.setClass(InoculationPointDetialActivity.this, HospitalAreaMapActivity.class);
			// Sends the name that is already displayed, which stays empty until the detail has
			// loaded.
			intent.putExtra("station_name",tv_hospital_name.getText());
			// The stored strings must be decimal numbers; for example, "30.25" becomes 30.25.
			intent.putExtra("station_lng",Double.parseDouble(hHospitalDetail.get("station_lng")));
			intent.putExtra("station_lat",Double.parseDouble(hHospitalDetail.get("station_lat")));
			startActivityForResult(intent, 1000);
			break;
		case R.id.title_back_image:// 返回
			finish();
			break;

		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case (1000): {
			//返回首页
			if (200==resultCode) {
				Intent intent=new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(200, intent);
				finish();
			}
			break;
		}
		}
	}
}
