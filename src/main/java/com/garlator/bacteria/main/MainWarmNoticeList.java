/*
 * Shows the logged-in user's vaccine notices, fetched from the "GetVaccineMessageList" web
 * service, and gives each row an action based on its type code. A check-in row opens the QR
 * scanner, and the scanned code is sent with the row's reservation code to "SignReservation". An
 * order row runs three requests in a chain: child details, then a check for an open reservation,
 * then the child's vaccine list, which finally opens the order screen. Each request replies
 * through its own Handler, which reads the JSON text from the message bundle key "json". The
 * fields selectFchildno, preId, qrcode and json carry state from row clicks and scan results to
 * later requests and handlers.
 */
package com.garlator.bacteria.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.ChildDetailInfo;
import com.garlator.bacteria.bean.ChildTakeBean;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.WarmNoticeBean;
import com.garlator.bacteria.utils.webservice.ConnectionDetector;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;
import com.garlator.bacteria.utils.webservice.Utils;
import com.garlator.login.LoginActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainWarmNoticeList extends BasicActivity {
	
	/**
	 * Shared with WarmNoticeListAdapter by reference, so getData fills this same list in place and
	 * the adapter only needs notifyDataSetChanged.
	 */
	private List<WarmNoticeBean> lstWarmNoticeBeans = new ArrayList<WarmNoticeBean>();
	/**
	 * Latest reply text, overwritten by handlerC, handlerGetChildpreInfo and handlerWNListdata;
	 * getData parses whatever is stored here at call time.
	 */
	private String json;
	private ListView warm_notice_list;
	private List<Map<String, String>> lstBacteria;// 免疫针别
	//地区类型
	private List<Map<String, String>> lstLocation;
	private List<Date> lstAvailableDates;
	private List<Map<String, Object>> lstChildDetailInfo;
	// 预约编号
	private String preId;
	
	private SimpleDateFormat format;
	private String qrcode;// 扫一扫传过来的二维码
	/**
	 * Child code of the tapped row, set before Order or CheckIn and later read by
	 * CheckChildHasVaccine and handlerC when they build their requests.
	 */
	private String selectFchildno;
	/**
	 * Filled by handlerChildInfo and passed to the order screen as "childdetailinfobean".
	 */
	private ChildDetailInfo childDetailInfo;
	ChildTakeBean ct;
	Toast toast;
	/**
	 * Reassigned by each request that shows a dialog, so it refers to the most recently opened
	 * one.
	 */
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warm_notice_list);
		initView();	
	}

	/**
	 * 初始化
	 */
	private void initView(){
		TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		// setCompoundDrawables draws a drawable at its bounds, so the bounds are set to its
		// natural size first, or the back icon would have zero size.
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
		tv_title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Result 200 is also what this screen returns after a finished order (request
				// 1000).
				setResult(200, intent);
				finish();
			}
		});
		((TextView) findViewById(R.id.title_header_text)).setText(R.string.warm_prompt);
		// The request is asynchronous, so the adapter below is bound to the still empty list and
		// rows appear when handlerWNListdata refreshes it.
		getWarmNoticeList();
		if(lstWarmNoticeBeans != null){
			warm_notice_list = (ListView) findViewById (R.id.warm_notice_list);
			warm_notice_list.setAdapter(new WarmNoticeListAdapter(this, lstWarmNoticeBeans));
		}
	}
	
	/**
	 * Parses the notice list from the json field and maps each entry onto a WarmNoticeBean; reply
	 * codes other than "0" leave the list unchanged.
	 */
	private void getData(){
		try {
			JSONObject jsObject = new JSONArray(json).getJSONObject(0);
			String strMsgId = jsObject.getString("code");
			if("0".equals(strMsgId)){
				if(lstWarmNoticeBeans == null){
					lstWarmNoticeBeans = new ArrayList<WarmNoticeBean>();
				}else{
					// Clearing rather than replacing keeps the list object the adapter already
					// holds.
					lstWarmNoticeBeans.clear();
				}
				String strData = jsObject.getString("data");
				// "data" may come as a single object; wrapping turns {"child_code":...} into
				// [{"child_code":...}], so one notice parses as a one-element array.
				if(!strData.startsWith("[")){
					strData = "[" + strData + "]";
				}
				JSONArray jsArray = new JSONArray(strData);
				if(jsArray != null && jsArray.length() > 0){
					for (int i = 0; i < jsArray.length(); i++) {
						WarmNoticeBean wnb = new WarmNoticeBean();
						JSONObject jsWNB = jsArray.getJSONObject(i);
						wnb.setYyid(jsWNB.getString("reservation_code"));
						wnb.setYyNum(jsWNB.getString("reservation_display_code"));
						wnb.setChildNo(jsWNB.getString("child_code"));
						wnb.setContent(jsWNB.getString("vaccine_message"));
						wnb.setType(jsWNB.getString("vaccine_message_type"));
						wnb.setDate(jsWNB.getString("vaccine_message_time"));
						lstWarmNoticeBeans.add(wnb);
					}
				}
			}
		} catch (Exception e) {
			// A failure mid-loop leaves the notices parsed before it in the list.
			e.printStackTrace();
		}
	}
	
	/**
	 * 报到
	 */
	private void CheckIn() {
		// Request code 109 is handled in onActivityResult, which expects result 200 and the code
		// under "scanResult".
		Intent intent = new Intent(this, CameraCaptureActivity.class);
		intent.putExtra("fromActivity", "checkin");// 跳转到扫描二维码界面
		startActivityForResult(intent, 109);
	}
	
	/**
	 * Binds each WarmNoticeBean to a row showing its message plus an action button chosen by its
	 * type code.
	 */
	public class WarmNoticeListAdapter extends BaseAdapter {
		private Context context;
		private List<WarmNoticeBean> data;// 提示列表
		private LayoutInflater layoutInflater;

		public WarmNoticeListAdapter(Context context,
				List<WarmNoticeBean> lstWarmNoticeBeans) {
			this.context = context;
			// Keeps the activity's list itself, so clearing and refilling it there changes what
			// getCount and getView return.
			this.data = lstWarmNoticeBeans;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id; the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			WarmNotice warmNotice = null;
			// A recycled row already carries its WarmNotice holder in its tag, so inflation and
			// the view lookups only happen for new rows.
			if (convertView == null) {
				warmNotice = new WarmNotice();
				convertView = layoutInflater.inflate(
						R.layout.list_main_warm_notice, parent, false);
				warmNotice.tv_warm_notice_contet = (TextView) convertView
						.findViewById(R.id.text_warm_notice_content);
				warmNotice.tv_warm_notice_operation = (TextView) convertView
						.findViewById(R.id.text_warm_notice_operatoin);
				convertView.setTag(warmNotice);
			} else {
				warmNotice = (WarmNotice) convertView.getTag();
			}
			WarmNoticeBean warmNoticeBean = data.get(position);
			warmNotice.tv_warm_notice_contet.setText(warmNoticeBean.getContent());
			
			// "1002" means check-in (red button), "1003" means order (blue button), "1001" means
			// the row has no action.
			String strType = warmNoticeBean.getType();
			if("1002".equals(strType)){
				warmNotice.tv_warm_notice_operation.setText(getResources().getString(R.string.checkin));
				warmNotice.tv_warm_notice_operation.setTextColor(getResources().getColor(R.color.white));
				warmNotice.tv_warm_notice_operation.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_btn_red));
				// The bean is stored on the button so the click reads the row bound at that
				// moment, which stays correct when the view is recycled for another position.
				warmNotice.tv_warm_notice_operation.setTag(warmNoticeBean);
				warmNotice.tv_warm_notice_operation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						selectFchildno = ((WarmNoticeBean) arg0.getTag()).getChildNo();
						// preId is saved now because requestCheckIn only runs after the scanner
						// returns, and it sends this value as "reservation_code".
						preId = ((WarmNoticeBean) arg0.getTag()).getYyid();
						CheckIn();
					}
				});
			}else if("1003".equals(strType)){
				warmNotice.tv_warm_notice_operation.setText(getResources().getString(R.string.order));
				warmNotice.tv_warm_notice_operation.setTextColor(getResources().getColor(R.color.white));
				warmNotice.tv_warm_notice_operation.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_btn_blue));
				warmNotice.tv_warm_notice_operation.setTag(warmNoticeBean);
				warmNotice.tv_warm_notice_operation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						selectFchildno = ((WarmNoticeBean) arg0.getTag()).getChildNo();
						// Starts the order chain: child details, then the open-reservation check,
						// then the vaccine list.
						Order(selectFchildno);
					}
				});
			}else if("1001".equals(strType)){
				warmNotice.tv_warm_notice_operation.setText("");
				warmNotice.tv_warm_notice_operation.setBackgroundDrawable(null);
				// The label and background are cleared so this row shows no button.
				warmNotice.tv_warm_notice_operation.setClickable(false);
			}
			
			return convertView;
		}

		public final class WarmNotice {
			public TextView tv_warm_notice_contet;
			public TextView tv_warm_notice_operation;
		}
	}
	
	/**
	 * 签到结果处理
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Handles the check-in reply: on code "0" it closes the progress dialog and shows the
		// server message, whose OK button reloads the notice list; any other code shows the
		// message in a toast.
		public void handleMessage(Message m) {
			String json = m.getData().getString("json");
			try {
				JSONObject jsObj = new JSONArray(json).getJSONObject(0);
				String flag = jsObj.getString("code");
				String result = jsObj.getString("message");
				if (flag.equals("0")) {
					progressDialog.dismiss();
					Dialog alertDialog = new AlertDialog.Builder(MainWarmNoticeList.this)
							.setTitle("消息提示").setMessage(result)
							.setIcon(R.drawable.icon_gou)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 签到成功后刷新提示列表
									getWarmNoticeList();
								}
							}).create();
					alertDialog.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							result, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Needs preId from the tapped row and qrcode from the scan result, which both sit in fields
	 * when onActivityResult calls this.
	 */
	public void requestCheckIn() {
		ConnectionDetector cd = new ConnectionDetector(this);
		// Check if Internet present
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			// Internet Connection is not present
			new AlertDialog.Builder(this).setTitle("消息提示")
					.setMessage("当前网络不可用，请检查").setPositiveButton("确定", null)
					.show();
		} else {
			LoginAllBean loginAllBean = LoginAllBean.getInstance();
			if (loginAllBean.isIfLogin()) {
				// 弹出“正在请求”对话框
				progressDialog = ProgressDialog.show(this, "提示",
						"正在请求……", false);
				// 获取网络连接信息
				HttpThread thread = new HttpThread(handler);
				// 构造请求参数
				Map<String, String> paramMap = new LinkedHashMap<String, String>();
				// 网站用户名
				paramMap.put("user_name", loginAllBean.getLoginJsonBean()
						.getLoginChildBean().getLogin_name());
				// Ties the check-in to the reservation of the row whose button was tapped.
				paramMap.put("reservation_code", preId);
				// 扫描到的二维码
				paramMap.put("qrcode_desc", qrcode);
				// 请求签到WebService
				thread.doStart("SignReservation", paramMap, "Reservation",
						progressDialog);

				// 取消事件
				progressDialog.setCancelable(true);
				// Cancelling the progress dialog stops the request thread, so a slow check-in can
				// be abandoned.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								thread.stopThread();
							}
						});
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"请先登录您的账号！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// 跳转到登录页面
				Intent intent = new Intent(this, LoginActivity.class);
				// 关闭当前层的activity
				finish();
				// Unlike Order, this path closes the notice screen before opening the login
				// screen.
				startActivity(intent);
			}
		}
	}
	
	/**
	 *   网络请求，判断是否已经有预约
	 */
	private void CheckChildHasVaccine() {
		// 请求参数
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		// 网站用户名
		paramMap.put("user_name", LoginAllBean.getInstance().getLoginJsonBean()
				.getLoginChildBean().getLogin_name());
		// 孩子code
		paramMap.put("child_code", selectFchildno);
		// 弹出“正在请求”对话框
		progressDialog = ProgressDialog.show(this, "提示", "正在请求请稍等……",
				true);
		// 获取网络连接信息
		HttpThread thread = new HttpThread(handlerC);
		// 请求WebService
		thread.doStart("CheckChildHasVaccine", paramMap, "Vaccine",
				progressDialog);
		// 取消事件
		progressDialog.setCancelable(true);
		// Same cancel handling as requestCheckIn: dismissing the dialog stops the thread.
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						thread.stopThread();
					}
				});
	}
	
	/**
	 * 结果集处理
	 */
	Handler handlerC = new Handler() {
		// Second step of the order chain: reads "is_has_vaccine" from "data"; "0" means no open
		// reservation and the vaccine list is requested, any other value shows a fixed message
		// that a new reservation cannot be made.
		public void handleMessage(Message m) {
			// Stored in the shared json field, replacing the last notice reply.
			json = m.getData().getString("json").toString();
			System.out.println(json);
			try {
				// 获得jsonObject对象
				JSONObject jsObj = new JSONArray(json).getJSONObject(0);
				// 获取应用登录的code值
				String result = jsObj.getString("code");
				// 根据判断CODE值确定是否成功
				if ("0".equals(result)) {
					// 判断该孩子是否有进行中的预约
					String ishasvaccine = jsObj.getJSONObject("data")
							.getString("is_has_vaccine");
					if (ishasvaccine.equals("0")) {
						// 请求参数
						Map<String, String> paramMap = new LinkedHashMap<String, String>();
						LoginAllBean loginAllBean = LoginAllBean.getInstance();
						// Both login guards stop before the user name is read, so an expired login
						// shows a toast instead of failing on a null bean.
						if (loginAllBean.getLoginJsonBean() == null) {
							Toast toast = Toast.makeText(
									getApplicationContext(), "登录超时，请重新登录！",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}
						if (loginAllBean.getLoginJsonBean().getLoginChildBean() == null) {
							Toast toast = Toast.makeText(
									getApplicationContext(), "登录超时，请重新登录！",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}
						paramMap.put("user_name", loginAllBean.getLoginJsonBean()
								.getLoginChildBean().getLogin_name());
						// 孩子code
						paramMap.put("child_code", selectFchildno);
						// Sent without a progress dialog; the reply goes to
						// handlerGetChildpreInfo.
						new HttpThreadNoDialog(handlerGetChildpreInfo)
								.doStart("GetChildVaccineList", paramMap,
										"Vaccine");
					} else {
						String msg = jsObj.getString("message");

						new AlertDialog.Builder(MainWarmNoticeList.this)
								.setTitle("消息提示").setMessage("有未完成的预约，不能提交新的预约")
								.setPositiveButton("确定", null).show();
					}
				} else {
					String msg = jsObj.getString("message");
					new AlertDialog.Builder(MainWarmNoticeList.this)
							.setTitle("消息提示").setMessage(msg)
							.setPositiveButton("确定", null).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 预约
	 */
	private void Order(String strSelectFchildno) {
		// First step of the order chain; it needs a network connection and a login, otherwise it
		// shows a dialog or opens the login screen.
		ConnectionDetector cd = new ConnectionDetector(this);
		// Check if Internet present
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			// Internet Connection is not present
			new AlertDialog.Builder(this).setTitle("消息提示")
					.setMessage("当前网络不可用，请检查").setPositiveButton("确定", null)
					.show();
		} else {
			// 判断用户是否登录成功
			LoginAllBean loginAllBean = LoginAllBean.getInstance();
			if (loginAllBean.isIfLogin()) {
				// 弹出“正在请求”对话框
				progressDialog = ProgressDialog.show(this, "提示", "正在请求……",
						false);
				// 获取网络连接信息
				HttpThread thread = new HttpThread(handlerChildInfo);
				// 构造请求参数
				Map<String, String> paramMap = new LinkedHashMap<String, String>();
				// 网站用户名
				paramMap.put("user_name", LoginAllBean.getInstance()
						.getLoginJsonBean().getLoginChildBean().getLogin_name());
				// 孩子code
				paramMap.put("child_code", strSelectFchildno);
				// The reply goes to handlerChildInfo, which continues the chain.
				thread.doStart("GetUserSelfChildDetails", paramMap, "Child",
						progressDialog);

				// 取消事件
				progressDialog.setCancelable(true);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								thread.stopThread();
							}
						});
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"请先登录您的账号！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// 跳转到登录页面
				Intent intent = new Intent(this, LoginActivity.class);
				// This screen stays open under the login screen.
				startActivity(intent);
			}
		}
	}
	
	// ////////请求返回处理/////////
	Handler handlerChildInfo = new Handler() {
		// Handles the child-details reply and moves to the open-reservation check only when the
		// details parse into a ChildDetailInfo.
		public void handleMessage(Message m) {
			// 提取返回JSON
			String json = m.getData().getString("json");
			try {
				// 获得jsonArray对象
				JSONArray jsArray = new JSONArray(json);
				// An empty reply array shows a no-child toast instead of continuing.
				if (jsArray != null && jsArray.length() > 0) {
					// 获得jsonObject对象
					JSONObject jsObj = jsArray.getJSONObject(0);
					// 获取应用登录的code值
					String flag = jsObj.getString("code");
					// 获取返回的message值
					String result = jsObj.getString("message");
					// 根据判断CODE值确定是否成功
					if (flag.equals("0")) {
						childDetailInfo = Utils.initChildDetailInfo(jsObj
								.getString("data"));

						// 检查是否已有预约
						if (childDetailInfo != null) {
							// If Utils.initChildDetailInfo returns null, the chain stops here
							// without a message.
							CheckChildHasVaccine();
						}
					} else {
						// 进行信息显示
						Toast toast = Toast.makeText(getApplicationContext(),
								result, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					// 进行信息显示
					Toast toast = Toast.makeText(getApplicationContext(),
							"未查询到儿童", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 获取孩子接种信息结果集处理
	 */
	Handler handlerGetChildpreInfo = new Handler() {
		// Last step of the order chain: turns the vaccine list into maps and opens
		// MainChildBacteriaOrder with it.
		public void handleMessage(Message m) {
			json = m.getData().getString("json").toString();
			System.out.println(json);
			try {
				// 获得jsonObject对象
				JSONObject jsObj3 = new JSONArray(json).getJSONObject(0);
				// 获取应用登录的code值
				String result = jsObj3.getString("code");
				// 根据判断CODE值确定是否成功
				if ("0".equals(result)) {
					LoginAllBean loginAllBean = LoginAllBean.getInstance();
					// Login guard run before the order screen is opened.
					if (loginAllBean.getLoginJsonBean() == null) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"登录超时，请重新登录！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					JSONArray jsonArray = jsObj3.getJSONArray("data");
					// A new list each time, so entries from an earlier order attempt are not
					// carried over.
					lstBacteria = new ArrayList<Map<String, String>>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsObj4 = jsonArray.getJSONObject(j);
						// Each vaccine becomes a map with keys id, name, zc, date,
						// exist_remind_vaccine and exist_replace_vaccine, taken from the matching
						// reply fields.
						Map<String, String> hMap = new HashMap<String, String>();
						hMap.put("id", jsObj4.getString("vaccine_code"));
						hMap.put("name", jsObj4.getString("vaccine_name"));
						hMap.put("zc", jsObj4.getString("vaccine_count"));
						hMap.put("date", jsObj4.getString("vaccine_time"));
						hMap.put("exist_remind_vaccine",
								jsObj4.getString("exist_remind_vaccine"));
						hMap.put("exist_replace_vaccine",
								jsObj4.getString("exist_replace_vaccine"));
						lstBacteria.add(hMap);
					}
					Intent intent = new Intent();
					// 携带过去的数据
					intent.putExtra("bacteria", (Serializable) lstBacteria);
					intent.putExtra("location", (Serializable) lstLocation);
					intent.putExtra("availabledates",
							(Serializable) lstAvailableDates);
					intent.putExtra("childdetailinfo",
							(Serializable) lstChildDetailInfo);
					intent.putExtra("childdetailinfobean", childDetailInfo);
					intent.setClass(MainWarmNoticeList.this,
							MainChildBacteriaOrder.class);
					// Request code 1000; result 200 from the order screen closes this screen too
					// (see onActivityResult).
					startActivityForResult(intent, 1000);
				} else {
					String msg = jsObj3.getString("message");
					new AlertDialog.Builder(MainWarmNoticeList.this)
							.setTitle("消息提示").setMessage(msg)
							.setPositiveButton("确定", null).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据上面发送过去的请求吗来区别
		switch (requestCode) {
		// Scanner result: 200 carries the scanned text, which is stored and sent as the check-in.
		case 109:
			if (200 == resultCode) {
				// 获取传回来的参数
				qrcode = data.getStringExtra("scanResult");
				requestCheckIn();
			}
			break;
		// Result 200 for request 110 reloads the notice list.
		case 110:
			if (200 == resultCode) {
				getWarmNoticeList();
			}
			break;
		// A finished order returns 200 to this screen's caller and closes it.
		case 1000: 
			if (200 == resultCode) {
				//退回到主页
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(200, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests the notice list for the logged-in user without a progress dialog; the reply is
	 * handled by handlerWNListdata. It is called at startup, after a confirmed check-in and on
	 * result 110.
	 */
	public void getWarmNoticeList() {
		ConnectionDetector cd = new ConnectionDetector(this);
		// Check if Internet present
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			// Internet Connection is not present
			new AlertDialog.Builder(this).setTitle("消息提示")
					.setMessage("当前网络不可用，请检查").setPositiveButton("确定", null)
					.show();
		} else {
			// 请求参数
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
			// 网站用户名
			LoginAllBean loginAllBean = LoginAllBean.getInstance();
			// With no login bean the user name cannot be read, so the request is skipped and a
			// timeout toast is shown.
			if (loginAllBean.getLoginJsonBean() == null) {

				Toast toast = Toast.makeText(getApplicationContext(),
						"登录超时，请重新登录！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				return;
			}
			paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean()
					.getLogin_name());

			// 不弹出“正在请求”对话框
			// 获取网络连接信息
			new HttpThreadNoDialog(handlerWNListdata).doStart("GetVaccineMessageList",
					paramMap, "Vaccine");
		}
	}
	
	/**
	 * Handles the notice list reply. A code other than "0" shows "message", and any exception
	 * says the data is faulty.
	 */
	Handler handlerWNListdata = new Handler() {
		public void handleMessage(Message m) {
			// 提取返回JSON
			json = m.getData().getString("json");
			try {
				// The code is checked here, but getData parses the json field again, so json must
				// still hold this reply when getData runs.
				JSONObject jsObject = new JSONArray(json).getJSONObject(0);
				String strMsgId = jsObject.getString("code");

				if ("0".equals(strMsgId)) {
					// After the in-place refill, the adapter is told to redraw the rows.
					getData();
					((BaseAdapter)warm_notice_list.getAdapter()).notifyDataSetChanged();
				} else {
					new AlertDialog.Builder(MainWarmNoticeList.this)
							.setTitle("消息提示")
							.setMessage(jsObject.getString("message"))
							.setPositiveButton("确定", null).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
			}
		}
	};
}
