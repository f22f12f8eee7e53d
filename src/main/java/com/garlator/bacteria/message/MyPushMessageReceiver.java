/*
 * Turns push-service broadcasts into stored messages and system notifications. onReceive first
 * syncs the chosen notification sound into the message settings and reloads them into
 * messageSettingBean. It then routes by intent action: a payload message goes to receivingMessage,
 * a bind result stores the push user and channel ids and reports them to the server, and a click
 * is only logged. receivingMessage dispatches on msgType. Notices are saved and shown at once
 * through sendMsg, while private and chat messages first fetch their details over HTTP and
 * continue in handler or handler2, using fields set just before each request.
 */
package com.garlator.bacteria.message;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.CommonMsgBean;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.MessageSettingBean;
import com.garlator.bacteria.dao.DbUtils;
import com.garlator.bacteria.settings.MySharedPreferences;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends BroadcastReceiver {
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class
			.getSimpleName();

	/**
	 * Message settings, refilled from the database on each onReceive; setNotification reads the
	 * per-type sound URIs from it, so it must be loaded before any notification is built.
	 */
	private MessageSettingBean messageSettingBean = new MessageSettingBean();

	@Override
	public void onReceive(Context context, Intent intent) {
		// 设置页所选提示音（"ring" 中的序号：0 为系统默认，n 为第 n 个通知铃声）用于各类消息
		int ring = context.getSharedPreferences("ring", Context.MODE_PRIVATE).getInt("ring", 0);
		RingtoneManager rm = new RingtoneManager(context);
		rm.setType(RingtoneManager.TYPE_NOTIFICATION);
		// The ringtone index in the preference is 1-based: ring 3 picks the notification ringtone
		// at cursor position 2. A value of 0, or no cursor, yields null, which is stored below as
		// "0" for the system default sound.
		Uri ringUri = ring > 0 && rm.getCursor() != null ? rm.getRingtoneUri(ring - 1) : null;
		for (String type : new String[] { "yytz", "jktz", "sxxx" }) {
			// The same sound is written for all three notice types, so any per-type choice stored
			// earlier is overwritten on every broadcast.
			MessageDbUtils.updateVoiceUri(context, ringUri == null ? "0" : ringUri.toString(), type);
		}
		// Runs after the update so the bean holds the URI just written.
		MessageDbUtils.getMsgSetting(messageSettingBean, context);
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString(
					"message_string");
			// The payload is the JSON text of the push; all parsing and failures are handled
			// inside receivingMessage.
			receivingMessage(context, message);
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			String method = intent
					.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg",
					0);
			String content = "";
			// Only a bind result that carries content is parsed; otherwise just the method and
			// error code are logged.
			if (intent.getByteArrayExtra("content") != null) {
				content = new String(
						intent.getByteArrayExtra("content"));
				try {

					JSONObject jsObj = new JSONObject(content);

					JSONObject params = jsObj
							.getJSONObject("response_params");
					String user_id = params.getString("user_id");
					String channel_id = params.getString("channel_id");
					// The ids are kept on the shared login singleton even when no upload follows.
					LoginAllBean loginAllBean = LoginAllBean.getInstance();
					loginAllBean.setUser_id(user_id);
					loginAllBean.setChannel_id(channel_id);
					@SuppressLint("HandlerLeak")
					Handler handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							msg.getData().getString("json");

						}
					};
					HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
					String methodName = "uploadDeviceInfo";
					Map<String, String> paramMap = new LinkedHashMap<String, String>();
					// The upload needs a login name, so nothing is sent until a user is logged in.
					if (loginAllBean.getLoginJsonBean() != null
							&& loginAllBean.getLoginJsonBean()
									.getLoginChildBean() != null) {
						String loginName = loginAllBean.getLoginJsonBean()
								.getLoginChildBean().getLogin_name();
						paramMap.put("loginName", loginName);
						paramMap.put("uuid", "");
						paramMap.put("devicetoken", "");
						paramMap.put("devicetype", "01");

						paramMap.put("user_id", user_id);
						paramMap.put("channel_id", channel_id);
						String serviceName = "appuser";
						thread.doStart(methodName, paramMap, serviceName);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, "onMessage: method : " + method);
			Log.d(TAG, "onMessage: result : " + errorCode);
			Log.d(TAG, "onMessage: content : " + content);

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {
			Log.d(TAG, "intent=" + intent.toUri(0));
			Log.d(TAG, "EXTRA_EXTRA = "
					+ intent.getStringExtra("extra_extra_custom_content"));
		}
	}

	
	
	/**
	 * Values for handler, set by getContent just before its request. A second private message
	 * arriving before the first reply replaces them, so a reply is always paired with the latest
	 * stored message.
	 */
	Context contextHandle;
	String msgTypeHandle;
	JSONObject jsonHandle;
	/**
	 * Receives the detail reply for a private message and calls sendMsg only when its msgId is
	 * "0", using the server's sendContent as the text. Other replies are dropped, and a malformed
	 * reply is printed and ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String json = msg.getData().getString("json");
			
			try {
				JSONObject map = new JSONObject(json);
				String title = "";
				String msgId = map.optString("msgId");
				if("0".equals(msgId)){
					 title = map.optString("sendContent");
					sendMsg(jsonHandle, contextHandle, msgTypeHandle, title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Counterpart fields for handler2, filled by getMsgById before its request.
	 */
	JSONObject jsonHandle2;
	Context contextHandle2;
	/**
	 * Receives the chat detail reply. Unlike handler, it always calls getChatMsg, passing
	 * sendContent only when msgId is "0" and an empty title otherwise.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String json = msg.getData().getString("json");
		
			try {
				JSONObject map = new JSONObject(json);
				String title = "";
				String msgId = map.optString("msgId");
				if("0".equals(msgId)){
					 title = map.optString("sendContent");
				}
				getChatMsg(jsonHandle2, contextHandle2, title);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Parses the push JSON and dispatches on msgType; unknown types do nothing. Any exception,
	 * such as bad JSON or a failing system service, ends handling with no notification.
	 */
	private void receivingMessage(Context context, String message) {
		try {
			JSONObject json = new JSONObject(message);
			String msgType = json.optString("msgType");
			String sendType = json.optString("sendType");
			if ("jzzy".equals(msgType)) {
				// 接种指引
				String content = json.optString("content");
				String endflag = json.optString("endflag");
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String sendTime = simpleDateFormat.format(curDate);
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				// Only the foreground task is inspected; its top activity decides how the notice
				// is shown.
				List<ActivityManager.RunningTaskInfo> ar = am.getRunningTasks(1);
				// 如果最上方的activity类名跟传进来的类名一样，就说明app在运行
				if (ar.size() > 0
						&& "com.shensu.mianyichaxun.digitalhospital.JzzyActivity"
								.equals(ar.get(0).topActivity.getClassName())) {

					// The row is written in both branches, so the guide screen can pick it up
					// whether or not it is open.
					insertJzzy(context, content, sendTime, endflag);

					// With the guide screen in front, a notification with no icon or text still
					// triggers the default sound, vibration and lights. Id 1 replaces any earlier
					// guide notice.
					Notification notifyDetails = new Notification();
					notifyDetails.defaults = Notification.DEFAULT_ALL;
					notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(1, notifyDetails);
				} else {

					insertJzzy(context, content, sendTime, endflag);

					Notification notifyDetails = new Notification(
							R.drawable.icon_gou, "接种指引",
							System.currentTimeMillis());
					notifyDetails.defaults = Notification.DEFAULT_ALL;
					notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(1, notifyDetails);
				}

			} else if("yytz".equals(msgType)){
				// 医院通知
				String content = json.optString("content");
				sendMsg(json, context, msgType, content);
			}else if("jktz".equals(msgType)){
				// 疾控通知
				String content = json.optString("content");
				sendMsg(json, context, msgType, content);
			}else if("sxxx".equals(msgType)){
				//私信消息 
				String content = json.optString("content");
				String sendId  = json.optString("sendId");
				// Private messages carry only a sender id; the text is fetched first and shown
				// later from handler.
				getContent(json, context, msgType, sendId, sendType);
			}else if("chat".equals(msgType)){
				// Chat pushes carry the message id, which is sent as send_id to fetch the full
				// chat message.
				getMsgById(json, context, json.optString("id"));
			}
			
		} catch (Exception e) {

		}
	}


	/** 展示聊天消息
	 * @param json
	 * @param context
	 * @param message
	 */
	private void getChatMsg(JSONObject json, Context context, String message) {
		String name = json.optString("name");
		String msgTitle = name + "发来消息";
		String stationid = json.optString("stationid");
		// The station number doubles as the notification id, so each station keeps one
		// notification that newer messages replace. For example, stationid "12" notifies with id
		// 12. A non-numeric station id throws NumberFormatException, which handler2 catches, and
		// nothing is shown.
		int id =  Integer.valueOf(stationid);
		String loginName = json.optString("loginName");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String sendTime = simpleDateFormat.format(curDate);
		
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> ar = am.getRunningTasks(1);
		// 如果最上方的activity类名跟传进来的类名一样，就说明app在运行
		if (ar.size() > 0) {
			if ("com.shensu.mianyichaxun.chat.ChatActivity".equals(ar.get(0).topActivity
					.getClassName())) {
				// On the chat screen, a message for another user, or one whose station check
				// fails, gets a full notification; otherwise only a bare alert is posted.
				if (!checkLoginUser(loginName) || !checkStationid(stationid)) {
					Notification notifyDetails = new Notification(
							R.drawable.icon_gou, msgTitle,
							System.currentTimeMillis());
					notifyDetails.defaults = Notification.DEFAULT_ALL;
					notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(id, notifyDetails);
				}else{
					Notification notifyDetails = new Notification();
					notifyDetails.defaults = Notification.DEFAULT_ALL;
					notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(id, notifyDetails);
				}
				
			}else if("com.shensu.mianyichaxun.chat.StationListActivity".equals(ar.get(0).topActivity.getClassName())){
				// On the station list screen, a message addressed to the logged-in user gets a
				// bare alert with no icon or text; others get a full notification. The home screen
				// branch below follows the same rule.
				if (!checkLoginUser(loginName)) {
					Notification notifyDetails = new Notification(
							R.drawable.icon_gou, msgTitle,
							System.currentTimeMillis());
					notifyDetails.defaults = Notification.DEFAULT_ALL;
					notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(id, notifyDetails);
				}else{
					Notification notifyDetails = new Notification();
					notifyDetails.defaults = Notification.DEFAULT_ALL;
					notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(id, notifyDetails);
				}
			}else if("com.shensu.mianyichaxun.IndexActivity".equals(ar.get(0).topActivity.getClassName())){
				if (!checkLoginUser(loginName)) {
					Notification notifyDetails = new Notification(
							R.drawable.icon_gou, msgTitle,
							System.currentTimeMillis());
					notifyDetails.defaults = Notification.DEFAULT_ALL;
					notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(id, notifyDetails);
				}else{
					Notification notifyDetails = new Notification();
					notifyDetails.defaults = Notification.DEFAULT_ALL;
					notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(id, notifyDetails);
				}
			}else{
				// Any other screen in front gets the full notification.
				Notification notifyDetails = new Notification(
						R.drawable.icon_gou, msgTitle,
						System.currentTimeMillis());
				notifyDetails.defaults = Notification.DEFAULT_ALL;
				notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify(id, notifyDetails);
			}
		}else{
			Notification notifyDetails = new Notification(
					R.drawable.icon_gou, msgTitle,
					System.currentTimeMillis());
			notifyDetails.defaults = Notification.DEFAULT_ALL;
			notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(id, notifyDetails);
		}
	
		
	}

	/**
	 * 发送消息
	 * @param json  含有receiveUser的json
	 * @param context 上下文
	 * @param msgType 消息类型 yytz	医院通知 ，jktz 疾控通知， sxxx 私信消息
	 * @param title  消息内容
	 */
	private void sendMsg(JSONObject json, Context context, String msgType, String title) {
		
		// The type decides the title, the table and a fixed notification id: yytz maps to
		// hospitalMsg and 2, jktz to cdcMsg and 3, sxxx to personalMsg and 4. An unknown type
		// leaves null and 0.
		String msgTitle = null;
		String tableName = null;
		int id = 0;
		if("yytz".equals(msgType)){
			msgTitle = "医院通知";
			tableName = "hospitalMsg";
			id = 2;
		}else if("jktz".equals(msgType)){
			msgTitle = "疾控通知";
			tableName = "cdcMsg";
			id = 3;
		}else if("sxxx".equals(msgType)){
			msgTitle = "私信消息";
			tableName = "personalMsg";
			id = 4;
		}
		// receiveUser decides below whether the logged-in user gets a bare or a full alert.
		String receiveUser = json.optString("receiveUser");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String sendTime = simpleDateFormat.format(curDate);
		// The stored copy carries the text, the local receive time and the receiver; open flag "0"
		// is set before each insert.
		CommonMsgBean commonMsgBean = new CommonMsgBean();
		commonMsgBean.setContent(title);
		commonMsgBean.setReceiveTime(sendTime);
		commonMsgBean.setReceiveUser(receiveUser);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> ar = am.getRunningTasks(1);
		// 如果最上方的activity类名跟传进来的类名一样，就说明app在运行
		if (ar.size() > 0) {
			if ("com.shensu.mianyichaxun.message.MessageSelectActivity".equals(ar.get(0).topActivity
					.getClassName())) {

				// On the message selection screen, a notice for another user, or when nobody is
				// logged in, gets an icon and title. One for the current user gets a bare alert
				// carrying only setNotification's sound, vibration and light.
				if (!checkLoginUser(receiveUser)) {
					commonMsgBean.setOpenFlag("0");
					MessageDbUtils.insertCommonMsg(context,
							commonMsgBean,tableName);
					Notification notifyDetails = new Notification(
							R.drawable.icon_gou, msgTitle,
							System.currentTimeMillis());
					
					setNotification(notifyDetails,msgType,context);
					
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(id, notifyDetails);
				} else {
					commonMsgBean.setOpenFlag("0");
					MessageDbUtils.insertCommonMsg(context,
							commonMsgBean,tableName);
					Notification notifyDetails = new Notification();
					
					
					setNotification(notifyDetails,msgType,context);
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(id, notifyDetails);
				}

			}else if ("com.shensu.mianyichaxun.IndexActivity".equals(ar.get(0).topActivity.getClassName())) {

				// Same rule on the home screen.
				if (!checkLoginUser(receiveUser)) {
					commonMsgBean.setOpenFlag("0");
					MessageDbUtils.insertCommonMsg(context, commonMsgBean,tableName);
					Notification notifyDetails = new Notification(
							R.drawable.icon_gou, msgTitle,
							System.currentTimeMillis());
					setNotification(notifyDetails,msgType,context);
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(id, notifyDetails);
				} else {
					commonMsgBean.setOpenFlag("0");
					MessageDbUtils.insertCommonMsg(context,commonMsgBean,tableName);
					Notification notifyDetails = new Notification();
					setNotification(notifyDetails,msgType,context);
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(id, notifyDetails);
				}
			} else {
				// Any other screen, and the no-task case below, gets the full notification.
				commonMsgBean.setOpenFlag("0");
				MessageDbUtils.insertCommonMsg(context,commonMsgBean,tableName);

				Notification notifyDetails = new Notification(
						R.drawable.icon_gou, msgTitle, System.currentTimeMillis());
				setNotification(notifyDetails,msgType,context);
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify(id, notifyDetails);
			}
		} else {
			commonMsgBean.setOpenFlag("0");
			MessageDbUtils.insertCommonMsg(context,commonMsgBean,tableName);

			Notification notifyDetails = new Notification(
					R.drawable.icon_gou, msgTitle, System.currentTimeMillis());
			setNotification(notifyDetails,msgType,context);
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(id, notifyDetails);
		}
		
	}

	/**
	 * Saves the message, context and type for handler, then requests the private message detail
	 * from the childpre service. sendType picks the method: "mob" uses getMobPreMsgDetail, "jzjl"
	 * uses getJzjlMsgDetail, and "pre" or anything else uses getChildPreMsgDetail. The fields must
	 * be set before doStart, because the reply is handled asynchronously.
	 */
	private void getContent(JSONObject json, Context context,
			String msgType, String sendId,String sendType) {
		jsonHandle = json;
		contextHandle = context;
		msgTypeHandle = msgType;
		HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
		String methodName = "getChildPreMsgDetail";
		if("pre".equals(sendType)){
			methodName = "getChildPreMsgDetail";
		}else if("mob".equals(sendType)){
			methodName = "getMobPreMsgDetail";
		} else if("jzjl".equals(sendType)){
			methodName = "getJzjlMsgDetail";
		}
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("send_id", sendId);
		String serviceName = "childpre";
		thread.doStart(methodName, paramMap, serviceName);
	}
	
	/**
	 * Same pattern for chat: stores json and context for handler2, then calls getChatDetail on the
	 * chat service with the pushed id as send_id.
	 */
	private void getMsgById(JSONObject json, Context context,
			String sendId) {
		jsonHandle2 = json;
		contextHandle2 = context;
		HttpThreadNoDialog thread = new HttpThreadNoDialog(handler2);
		String methodName = "getChatDetail";
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("send_id", sendId);
		String serviceName = "chat";
		thread.doStart(methodName, paramMap, serviceName);
	}
	
	/**  检查当前登录用户是否是消息接收人
	 * @param receiveUser 登录名
	 * @return 
	 */
	private boolean checkLoginUser(String receiveUser) {
		// Returns false when nobody is logged in. Otherwise it returns true only on an exact,
		// case-sensitive match with the login name; callers pass optString results, which are
		// never null.
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		if (loginAllBean.getLoginJsonBean() == null
				|| loginAllBean.getLoginJsonBean().getLoginChildBean() == null) {
			return false;
		}
		String currentUser = loginAllBean.getLoginJsonBean().getLoginChildBean()
				.getLogin_name();
		if (!receiveUser.equals(currentUser)) {
			return false;
		}
		return true;
	}
	
	private boolean checkStationid(String stationid) {
		return false;
	}
	/**
	 * 设置消息提示方式
	 * @param notifyDetails 
	 * @param msgType  消息类型 yytz	医院通知 ，jktz 疾控通知,  sxxx 私信消息
	 * @param context
	 */
	private void setNotification(Notification notifyDetails, String msgType,
			Context context) {
		
		// The vibrate and voice switches from the database are overwritten with the global
		// settings for all three groups, so only the light switches come from the per-type rows.
		Map<String,String> resultMap = new HashMap<String,String>();
		MessageDbUtils.getSwitch(resultMap, context);
		// 设置页（settingsinfo）的震动、铃声开关用于各类消息
		for (String group : new String[] { "", "_2", "_3" }) {
			resultMap.put("zhenDongSwitch" + group, MySharedPreferences.getShake(context) ? "1" : "0");
			resultMap.put("voiceSwitch" + group, MySharedPreferences.getRing(context) ? "1" : "0");
		}
		// Keys are read with a suffix per type: none for jktz, "_2" for yytz, "_3" for sxxx. Any
		// other type leaves the notification unchanged.
		if ("jktz".equals(msgType)) {
			// 震动
			if("1".equals(resultMap.get("zhenDongSwitch"))){
				// The pattern alternates off and on durations: start at once, vibrate 100 ms,
				// pause 200 ms, vibrate 300 ms. The single value {0} gives no vibration.
				notifyDetails.vibrate = new long[] { 0, 100, 200, 300 };
			}else{
				notifyDetails.vibrate = new long[] { 0 };
			}
			
			// 声音
			if("1".equals(resultMap.get("voiceSwitch"))){
				String uri = messageSettingBean.getJktzUri();
				// "0" stands for the system default sound, which is set through defaults; anything
				// else is parsed as the ringtone URI stored by onReceive.
				if("0".equals(uri)){
					notifyDetails.defaults = Notification.DEFAULT_SOUND;
				}else{
					notifyDetails.sound = Uri.parse(uri); // 设置自定义的提示音
				}
			}else{
				notifyDetails.sound = null;
			}
			
			// led
			if("1".equals(resultMap.get("ledSwitch"))){
				notifyDetails.ledARGB = Color.GREEN;
				notifyDetails.ledOnMS = 300;
				notifyDetails.ledOffMS = 1000;
				// The flags are assigned rather than ORed in, so auto-cancel is restated here. The
				// green light blinks 300 ms on and 1000 ms off.
				notifyDetails.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
			}else{
				notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
			}
		} else if ("yytz".equals(msgType)) {
			if("1".equals(resultMap.get("zhenDongSwitch_2"))){
				notifyDetails.vibrate = new long[] { 0, 100, 200, 300 };
			}else{
				notifyDetails.vibrate = new long[] { 0 };
			}
			
			// 声音
			if("1".equals(resultMap.get("voiceSwitch_2"))){
				String uri = messageSettingBean.getYytzUri();
				if("0".equals(uri)){
					notifyDetails.defaults = Notification.DEFAULT_SOUND;
				}else{
					notifyDetails.sound = Uri.parse(uri); // 设置自定义的提示音
				}
			}else{
				notifyDetails.sound = null;
			}
			
			// led
			if("1".equals(resultMap.get("ledSwitch_2"))){
				notifyDetails.ledARGB = Color.GREEN;
				notifyDetails.ledOnMS = 300;
				notifyDetails.ledOffMS = 1000;
				notifyDetails.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
			}else{
				notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
			}
		}else if("sxxx".equals(msgType)){
			// 震动
			if("1".equals(resultMap.get("zhenDongSwitch_3"))){
				notifyDetails.vibrate = new long[] { 0, 100, 200, 300 };
			}else{
				notifyDetails.vibrate = new long[] { 0 };
			}
			
			// 声音
			if("1".equals(resultMap.get("voiceSwitch_3"))){
				String uri = messageSettingBean.getSxxxUri();
				if("0".equals(uri)){
					notifyDetails.defaults = Notification.DEFAULT_SOUND;
				}else{
					notifyDetails.sound = Uri.parse(uri); // 设置自定义的提示音
				}
			}else{
				notifyDetails.sound = null;
			}
			
			// led
			if("1".equals(resultMap.get("ledSwitch_3"))){
				notifyDetails.ledARGB = Color.GREEN;
				notifyDetails.ledOnMS = 300;
				notifyDetails.ledOffMS = 1000;
				notifyDetails.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
			}else{
				notifyDetails.flags = Notification.FLAG_AUTO_CANCEL;
			}
		}
	}

	

	/**
	 * Stores one guide entry, with its local receive time, in the jzzyInfo table of the database
	 * returned by DbUtils.
	 */
	private void insertJzzy(Context context, String content, String sendTime,
			String endFlag) {
		ContentValues cv = new ContentValues();
		cv.put("content", content);
		cv.put("sendTime", sendTime);
		cv.put("endFlag", endFlag);
		DbUtils.getWritableDatabase(context).insert("jzzyInfo", null, cv);
	}

}
