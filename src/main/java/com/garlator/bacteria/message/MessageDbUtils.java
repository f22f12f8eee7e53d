/*
 * Static helpers over the SQLite database obtained from DbUtils, covering message switch states,
 * three per-source message tables, the pre-vaccination message table and notification-sound URIs.
 * The three source tables, cdcMsg, hospitalMsg and personalMsg, share the columns content,
 * receiveTime, receiveUser and openFlag, and callers pass the table name. openFlag "0" marks an
 * unopened message: the unread counts match on it and updateCommonMsg sets it to "1". Read methods
 * fill a collection or bean supplied by the caller instead of returning one. Each query opens its
 * own database handle.
 */
package com.garlator.bacteria.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlator.bacteria.bean.CommonMsgBean;
import com.garlator.bacteria.bean.MessageBean;
import com.garlator.bacteria.bean.MessageSettingBean;
import com.garlator.bacteria.dao.DbUtils;

import java.util.List;
import java.util.Map;

/**
 * 该类用于封装消息表持久化操作的方法
 */
public class MessageDbUtils {
	
	/**
	 * 获取消息开关表内各消息类型设置情况
	 */
	public static void getSwitch(Map<String, String> switchStatus, Context context) {
		// Fills the caller's map with switchName to state for every row. Existing keys are
		// overwritten, and when names repeat the last row read wins.
		SQLiteDatabase mDb = DbUtils.getReadableDatabase(context);
		Cursor cursor = mDb.query("messageSetting", new String[] { "switchName", "state" },
				null, null, null, null, null);
		while (cursor.moveToNext()) {
			switchStatus.put(cursor.getString(cursor.getColumnIndex("switchName")),
					cursor.getString(cursor.getColumnIndex("state")));
		}
		cursor.close();
		mDb.close();
	}

	/**
	 * 插入新消息到指定表内
	 */
	public static void insertCommonMsg(Context context, CommonMsgBean msgBean, String tableName) {
		// Writes one row into whichever table the caller names; no rowid is set, so SQLite assigns
		// one.
		ContentValues values = new ContentValues();
		values.put("content", msgBean.getContent());
		values.put("receiveTime", msgBean.getReceiveTime());
		values.put("receiveUser", msgBean.getReceiveUser());
		values.put("openFlag", msgBean.getOpenFlag());
		SQLiteDatabase mDb = DbUtils.getWritableDatabase(context);
		mDb.insert(tableName, null, values);
	}

	/**
	 * 从指定表内读取消息并存入集合
	 */
	public static void getCommonMsgList(List<CommonMsgBean> commonMsgList,
			Context context, String receiverUser, String tableName) {
		SQLiteDatabase mDb = DbUtils.getReadableDatabase(context);
		// Returns only this user's rows, newest receiveTime first. rowid is selected explicitly
		// because deleteCommonMsg and updateCommonMsg use it as the key.
		Cursor cursor = mDb.query(tableName,
				new String[] { "content", "receiveTime", "openFlag", "rowid",
						"receiveUser" }, "receiveUser = ?",
				new String[] { receiverUser }, null, null, "receiveTime desc");
		while (cursor.moveToNext()) {
			CommonMsgBean msgBean = new CommonMsgBean();
			// A NULL openFlag is shown as "0", so such rows display as unopened.
			if (cursor.getString(cursor.getColumnIndex("openFlag")) == null) {
				msgBean.setOpenFlag("0");
			} else {
				msgBean.setOpenFlag(cursor.getString(cursor.getColumnIndex("openFlag")));
			}
			msgBean.setReceiveTime(cursor.getString(cursor.getColumnIndex("receiveTime")));
			msgBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
			msgBean.setRowid(cursor.getString(cursor.getColumnIndex("rowid")));
			msgBean.setReceiveUser(cursor.getString(cursor.getColumnIndex("receiveUser")));
			commonMsgList.add(msgBean);
		}
		cursor.close();
		mDb.close();
	}

	/**
	 * 从指定表删除消息
	 */
	public static void deleteCommonMsg(Context context, List<String> rowidList,
			String tableName) {
		SQLiteDatabase mDb = DbUtils.getWritableDatabase(context);
		// Issues one delete per rowid. An empty list deletes nothing, and a rowid that matches no
		// row is ignored.
		for (int i = 0; i < rowidList.size(); i++) {
			String[] whereArgs = new String[] { rowidList.get(i) };
			mDb.delete(tableName, "rowid=?", whereArgs);
		}
		mDb.close();
	}

	/**
	 * 修改通告消息打开状态
	 */
	public static void updateCommonMsg(Context context, List<String> rowidList,
			String tableName) {
		SQLiteDatabase mDb = DbUtils.getWritableDatabase(context);
		ContentValues values = new ContentValues();
		// Sets openFlag to "1" on each listed row; the same values object is reused for every
		// update.
		values.put("openFlag", "1");
		for (String rowId : rowidList) {
			String[] whereArgs = new String[] { rowId };
			mDb.update(tableName, values, "rowid=?", whereArgs);
		}
		mDb.close();
	}

	/**
	 * 获取全部未读消息总数
	 */
	public static int getAllUnReadCount(Context context, String receiverUser) {
		// Adds the three source tables' unread counts; for example 2, 0 and 5 give 7.
		int countCdc = getTableUnReadCount(context, receiverUser, "cdcMsg");
		int countYy = getTableUnReadCount(context, receiverUser, "hospitalMsg");
		int countPer = getTableUnReadCount(context, receiverUser,
				"personalMsg");
		return countCdc + countYy + countPer;
	}

	/**
	 * 获取指定表未读消息总数
	 */
	public static int getTableUnReadCount(Context context, String receiverUser,
			String tableName) {
		int count = 0;
		SQLiteDatabase mDb = DbUtils.getWritableDatabase(context);
		// The table name is joined into the SQL because identifiers can't be bound, while user and
		// flag are bound. count(*) always returns one row, so count is set from it.
		Cursor cursor = mDb.rawQuery("select count(*) from " + tableName
				+ " where receiveUser=? and openFlag=?", new String[] {
				receiverUser, "0" });
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		mDb.close();
		return count;
	}
	
	/**
	 * 插入新预接种报文信息
	 */
	public static void insertPreMessage(Context context, String send_id, String content,
			String sendTime, String readFlag) {
		ContentValues values = new ContentValues();
		// The column name "sned_id" is also the one getPreMessageList reads back, so both must
		// match the schema.
		values.put("sned_id", send_id);
		values.put("content", content);
		values.put("sendTime", sendTime);
		values.put("openFlag", readFlag);
		SQLiteDatabase mDb = DbUtils.getWritableDatabase(context);
		mDb.insert("preMessageList", null, values);
	}
	
	/**
	 * 读取预接种报文存入集合
	 */
	public static void getPreMessageList(List<MessageBean> messageBeanList,
			Context context) {
		SQLiteDatabase mDb = DbUtils.getReadableDatabase(context);
		// Sorts by sendTime newest first; rows with equal sendTime list the later insert first
		// through rowid desc.
		Cursor cursor = mDb.query("preMessageList", new String[] { "sned_id",
				"content", "sendTime", "openFlag" }, null,
				null, null, null, "sendTime desc,rowid desc");
		while (cursor.moveToNext()) {
			MessageBean messageBean = new MessageBean();
			messageBean.setSend_id(cursor.getInt(cursor.getColumnIndex("sned_id")));
			messageBean.setSendTime(cursor.getString(cursor.getColumnIndex("sendTime")));
			messageBean.setContentText(cursor.getString(cursor.getColumnIndex("content")));
			messageBean.setOpenFlag(cursor.getString(cursor.getColumnIndex("openFlag")));
			messageBeanList.add(messageBean);
		}
		cursor.close();
		mDb.close();
	}

	/**
	 * 清空预接种消息表
	 */
	public static void deletePreMessage(Context context) {
		SQLiteDatabase mDb = DbUtils.getWritableDatabase(context);
		// A null where clause deletes every row in the table.
		mDb.delete("preMessageList", null, null);
		mDb.close();
	}
	
	/**
	 * 更新消息提示音uri
	 */
	public static void updateVoiceUri(Context context, String uri, String voiceType){
		SQLiteDatabase mDb = DbUtils.getWritableDatabase(context);
		ContentValues values = new ContentValues();
		values.put("voiceUri", uri);
		String[] whereArgs = null;
		// Each of the three known types, yytz, jktz and sxxx, is bound as the voiceType argument,
		// so only that row's voiceUri changes.
		if ("yytz".equals(voiceType)) {
			whereArgs = new String[]{"yytz"};
		}else if ("jktz".equals(voiceType)) {
			whereArgs = new String[]{"jktz"};
		}else if ("sxxx".equals(voiceType)) {
			whereArgs = new String[]{"sxxx"};
		}
		mDb.update("voiceUri", values, "voiceType=?", whereArgs);
		mDb.close();
	}
	
	/**
	 * 获取消息自定义提示音设置
	 */
	public static void getMsgSetting(MessageSettingBean msgSettingBean, Context context){
		SQLiteDatabase mDb = DbUtils.getReadableDatabase(context);
		Cursor cursor = mDb.query("voiceUri", new String[]{"voiceType", "voiceUri"}, null, null, null, null, null);
		// Routes each row's URI to the bean setter for its type. Rows of other types are ignored,
		// and a type with no row leaves the bean's existing value.
		while (cursor.moveToNext()) {
			String voiceType = cursor.getString(cursor.getColumnIndex("voiceType"));
			String voiceUri = cursor.getString(cursor.getColumnIndex("voiceUri"));
			if ("yytz".equals(voiceType)) {
				msgSettingBean.setYytzUri(voiceUri);
			}
			if ("jktz".equals(voiceType)) {
				msgSettingBean.setJktzUri(voiceUri);
			}
			if ("sxxx".equals(voiceType)) {
				msgSettingBean.setSxxxUri(voiceUri);
			}
		}
		cursor.close();
		mDb.close();
	}
	
}
