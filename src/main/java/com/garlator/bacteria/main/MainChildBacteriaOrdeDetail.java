/*
 * Shows one reservation record passed in the launching Intent under "detail", fills the detail
 * views from it, and for status "1004" offers cancelling and check-in. Cancelling asks for
 * confirmation and then sends "CancelReservation" through HttpThread, whose reply reaches
 * handlerCancleYydirect. Check-in first opens CameraCaptureActivity with request code 111;
 * onActivityResult stores the returned "scanResult" in qrcode and calls requestCheckIn, which
 * sends "SignReservation" and has its reply handled by handlerCheckIn. Both handlers read the
 * first object of a JSON array, show its "message", and on code "0" set result 200 and finish.
 * Both requests share the progressDialog field.
 */
package com.garlator.bacteria.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.YuyueRecordBean;
import com.garlator.bacteria.utils.DateUtil;
import com.garlator.bacteria.utils.webservice.ConnectionDetector;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.login.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainChildBacteriaOrdeDetail extends BasicActivity {
	private TextView tv_order_no_content, tv_order_status_content,
			tv_order_child_name_content, tv_order_bacteria_content,
			tv_order_hospital_content, tv_order_time_content;
	private Button btnCancel;
	/**
	 * Read once in initView; every displayed value and every request parameter comes from this
	 * record, so it must be set before any click or result callback runs.
	 */
	private YuyueRecordBean yyRecordBean;
	/**
	 * Assigned only in onActivityResult just before requestCheckIn, so it holds the text from the
	 * most recent scan.
	 */
	private String qrcode;
	Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_order_detail);
		initView();
	}

	private void initView() {
		TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		// setCompoundDrawables draws a drawable only within bounds already set on it, so the
		// bounds are sized to the drawable here or the back icon would not show.
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
		tv_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tv_title_header_text = (TextView) findViewById(R.id.title_header_text);
		tv_title_header_text.setText(R.string.order_detail);
		TextView tv_title_More = (TextView) findViewById(R.id.title_more_image);
		tv_title_More.setText(R.string.checkin);
		tv_title_More.setTextColor(this.getResources().getColor(R.color.white));
		// The header check-in button starts hidden and is only made visible in the "1004" branch
		// below.
		tv_title_More.setVisibility(View.INVISIBLE);

		/*
		 * 从intent接收bean对象。 进行赋值展示。 进行状态判断，显示不同的状态
		 */
		// 从intent接收bean对象
		yyRecordBean = (YuyueRecordBean) getIntent().getExtras().getSerializable(
				"detail");
		btnCancel = (Button) findViewById(R.id.cancel_order);
		// The cancel button also stays hidden unless the status is "1004".
		btnCancel.setVisibility(View.GONE);
		/** 预约单号 */
		tv_order_no_content = (TextView) findViewById(R.id.order_no_content);
		tv_order_no_content.setText(yyRecordBean.getYynum());
		/** 预约状态 */
		tv_order_status_content = (TextView) findViewById(R.id.order_status_content);
		// Status "1004" is the only branch that attaches actions; the other known statuses only
		// set a text and a colour.
		if ("1004".equals(yyRecordBean.getStatus())) {
			// 未签到
			tv_order_status_content.setText(getResources().getString(
					R.string.uncheckin));
			tv_order_status_content.setTextColor(getResources().getColor(
					R.color.blue));
			tv_title_More.setVisibility(View.VISIBLE);
			// Date and time are joined with a space to match this pattern, so yydate must look
			// like yyyy-MM-dd and the times like HH:mm. If either string fails to parse, neither
			// branch below runs and no click listener is attached.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String strStartTimeString = yyRecordBean.getYydate() + " "
					+ yyRecordBean.getYystarttime();
			String strEndTimeString = yyRecordBean.getYydate() + " "
					+ yyRecordBean.getYyendtime();
			try {
				// A true result from DateUtil.checkCheckInTime for this start and end pair makes
				// the header button white and clickable, leading to CheckIn.
				if (DateUtil.checkCheckInTime(sdf.parse(strStartTimeString),
						sdf.parse(strEndTimeString))) {
					// 可以签到
					tv_title_More.setTextColor(getResources().getColor(
							R.color.white));
					tv_title_More.setClickable(true);
					tv_title_More.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							CheckIn();
						}
					});
				} else {
					// 不可签到
					tv_title_More.setTextColor(getResources().getColor(
							R.color.gray2));
					tv_title_More.setClickable(false);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			/** 未签到的预约可以进行取消预约操作 */
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Dialog alertDialog = new AlertDialog.Builder(
							MainChildBacteriaOrdeDetail.this)
							.setTitle("消息提示")
							.setMessage("您确定要取消预约吗？")
							.setIcon(R.drawable.icon_gou)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 取消预约的操作
											Map<String, String> paramMap = new LinkedHashMap<String, String>();
											// The server gets the record's id as reservation_code,
											// not the yynum shown as the order number.
											paramMap.put("reservation_code",
													yyRecordBean.getId());
											LoginAllBean loginAllBean = LoginAllBean
													.getInstance();
											// Both login levels are checked before getLogin_name
											// is called below; returning here leaves the dialog
											// closed and sends no request.
											if (null == loginAllBean.getLoginJsonBean()) {
												Toast toast = Toast.makeText(
														getApplicationContext(),
														"登录超时，请重新登录！",
														Toast.LENGTH_LONG);
												toast.setGravity(
														Gravity.CENTER, 0, 0);
												toast.show();
												return;
											}
											if (null == loginAllBean.getLoginJsonBean()
													.getLoginChildBean()) {
												Toast toast = Toast.makeText(
														getApplicationContext(),
														"登录超时，请重新登录！",
														Toast.LENGTH_LONG);
												toast.setGravity(
														Gravity.CENTER, 0, 0);
												toast.show();
												return;
											}

											paramMap.put(
													"user_name",
													loginAllBean.getLoginJsonBean()
															.getLoginChildBean()
															.getLogin_name());
											// Kept in the field and also passed to HttpThread; the
											// true argument makes it an indeterminate spinner.
											progressDialog = ProgressDialog
													.show(MainChildBacteriaOrdeDetail.this,
															"提示", "正在请求请稍等……",
															true);
											HttpThread thread = new HttpThread(
													handlerCancleYydirect);
											//CancelReservation 这个接口的入参 username值 传的是login_name
											thread.doStart("CancelReservation", paramMap,
													"Reservation",
													progressDialog);
											// Made cancelable after the thread starts, so backing
											// out of the spinner calls stopThread on that same
											// thread.
											progressDialog.setCancelable(true);
											progressDialog
													.setOnCancelListener(new DialogInterface.OnCancelListener() {

														@Override
														public void onCancel(
																DialogInterface dialog) {
															thread.stopThread();
														}
													});
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).create();
					alertDialog.show();
				}
			});

		} else if ("1002".equals(yyRecordBean.getStatus())) {
			tv_order_status_content.setText(yyRecordBean.getStatusDesc());
			tv_order_status_content.setTextColor(getResources().getColor(
					R.color.green));
		} else if ("1001".equals(yyRecordBean.getStatus())) {
			tv_order_status_content.setText(yyRecordBean.getStatusDesc());
			tv_order_status_content.setTextColor(getResources().getColor(
					R.color.gray));

		} else if ("1003".equals(yyRecordBean.getStatus())) {
			tv_order_status_content.setText(yyRecordBean.getStatusDesc());
			tv_order_status_content.setTextColor(getResources().getColor(
					R.color.red));
		} else {
			// 其他状态
			tv_order_status_content.setText("");
		}

		/** 小朋友姓名 */
		tv_order_child_name_content = (TextView) findViewById(R.id.order_child_name_content);
		tv_order_child_name_content.setText(yyRecordBean.getName());
		/** 预约项目，逗号分隔的内容逐行显示 */
		tv_order_bacteria_content = (TextView) findViewById(R.id.order_bacteria_content);
		// Each comma becomes a line break, so "A,B" is shown as two lines.
		tv_order_bacteria_content.setText(yyRecordBean.getBactinfo().replace(
				",", System.getProperty("line.separator", "\n")));

		/** 预约的医院 */
		tv_order_hospital_content = (TextView) findViewById(R.id.order_hospital_content);
		tv_order_hospital_content.setText(yyRecordBean.getOrgan_name());
		/** 预约的时间 */
		tv_order_time_content = (TextView) findViewById(R.id.order_time_content);
		StringBuilder sbDate = new StringBuilder();
		// Shown as date, a space, then start-end, for example "<date> 09:00-09:30".
		sbDate.append(yyRecordBean.getYydate()).append(" ")
				.append(yyRecordBean.getYystarttime()).append("-")
				.append(yyRecordBean.getYyendtime());
		tv_order_time_content.setText(sbDate.toString());
	}

	private String json;
	ProgressDialog progressDialog = null;
	/**
	 * Created as a field initializer, so it belongs to the main thread's looper and can show
	 * dialogs in handleMessage.
	 */
	Handler handlerCancleYydirect = new Handler() {

		public void handleMessage(Message m) {

			// HttpThread delivers the raw reply text in the message bundle under "json".
			json = m.getData().getString("json").toString();
			JSONObject jsObj;
			try {
				// Only the first array element is read; a reply that is not an array, or lacks
				// "code" or "message", goes to the catch and is only logged.
				jsObj = new JSONArray(json).getJSONObject(0);
				String result = jsObj.getString("code");
					
				String msg = jsObj.getString("message");
				// On "0", the server message is shown and its OK button ends the screen with
				// result 200; any other code only shows the message.
				if ("0".equals(result)) {
					new AlertDialog.Builder(MainChildBacteriaOrdeDetail.this)
							.setTitle("消息提示").setMessage(msg)
							.setPositiveButton("确定",

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									/*
									 * 创建新的Intent对象，并设置 FLAG_ACTIVITY_CLEAR_TOP 后退出到上级页面
									 */
									Intent intentFinish = new Intent();
									intentFinish
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// 返回状态码给上级页面把
									MainChildBacteriaOrdeDetail.this.setResult(
											200, intentFinish);
									finish();
								}
							}).show();

				} else {
					new AlertDialog.Builder(MainChildBacteriaOrdeDetail.this)
							.setTitle("消息提示").setMessage(msg)
							.setPositiveButton("确定", null).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Request code 111 pairs with the case in onActivityResult; the "fromActivity" extra is set to
	 * "checkin" for CameraCaptureActivity.
	 */
	private void CheckIn() {
		Intent intent = new Intent(this, CameraCaptureActivity.class);
		intent.putExtra("fromActivity", "checkin");
		startActivityForResult(intent, 111);

	}
	
	public void requestCheckIn() {
		// Connectivity is checked first, so with no network only an alert appears and the login
		// state is not read.
		ConnectionDetector cd = new ConnectionDetector(this);
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			new AlertDialog.Builder(MainChildBacteriaOrdeDetail.this)
					.setTitle("消息提示").setMessage("当前网络不可用，请检查")
					.setPositiveButton("确定", null).show();
		} else {
			LoginAllBean loginAllBean = LoginAllBean.getInstance();
			// When isIfLogin is false, a toast appears, this screen finishes, and LoginActivity is
			// started.
			if (loginAllBean.isIfLogin()) {
				// Shown as not cancelable, then switched to cancelable once the thread has
				// started.
				progressDialog = ProgressDialog.show(
						MainChildBacteriaOrdeDetail.this, "提示", "正在请求……",
						false);
				/*
				 * 发出签到请求
				 */

				HttpThread thread = new HttpThread(
						handlerCheckIn);
				Map<String, String> paramMap = new LinkedHashMap<String, String>();
				// Parameters are user_name from the login child bean, reservation_code from the
				// record id, and qrcode_desc from the scanned text.
				paramMap.put("user_name", loginAllBean.getLoginJsonBean()
						.getLoginChildBean().getLogin_name());
				paramMap.put("reservation_code", yyRecordBean.getId());
				paramMap.put("qrcode_desc", qrcode);
				thread.doStart("SignReservation", paramMap, "Reservation",
						progressDialog);
				progressDialog.setCancelable(true);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								thread.stopThread();
							}
						});
			} else {
				// 提醒其登录，并跳转到登录页面
				Toast toast = Toast.makeText(getApplicationContext(), "请先登录您的账号！",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent intent = new Intent(this, LoginActivity.class);
				finish();
				startActivity(intent);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handlerCheckIn = new Handler() {
		public void handleMessage(Message m) {
			String json = m.getData().getString("json");
			try {
				JSONObject jsObj = new JSONArray(json).getJSONObject(0);
				String flag = jsObj.getString("code");
				String msg = jsObj.getString("message");
				if (flag.equals("0")) {
					Dialog alertDialog = null;
					// On success the spinner is closed before the confirmation dialog appears.
					progressDialog.dismiss();
					alertDialog = new AlertDialog.Builder(
							MainChildBacteriaOrdeDetail.this)
							.setTitle("消息提示")
							.setMessage(msg)
							.setIcon(R.drawable.icon_gou)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											/*
											 * 创建新的Intent对象，并设置 FLAG_ACTIVITY_CLEAR_TOP 后退出到上级页面
											 */
											Intent intentFinish = new Intent();
											intentFinish
													.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											// 返回状态码给上级页面把
											MainChildBacteriaOrdeDetail.this
													.setResult(200,
															intentFinish);
											finish();
										}
									}).create();
					alertDialog.show();

				} else {
					// A non-"0" code shows the server message as a centred toast and leaves the
					// screen open.
					Toast toast = Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that cannot be parsed is logged and also shown to the user as a retry
				// prompt.
				Toast.makeText(getApplicationContext(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only request 111 is handled, and only resultCode 200 continues: for example, when the
	    // camera returns 200 with scanResult, qrcode is set and requestCheckIn sends it. Any other
	    // result code is ignored.
	    switch (requestCode) {
	        case 111: {
	            if(200==resultCode) {
	                qrcode=data.getStringExtra("scanResult");
	                // 执行签到操作，此时在扫描完二维码后
	                requestCheckIn();
	            }
	        }
	        break;
	    }
	}
}
