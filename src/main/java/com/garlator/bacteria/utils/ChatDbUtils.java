/*
 * Static helpers read, insert, delete and mark as read the rows of the chatlog table, and each one
 * gets its own handle from DbUtils. Rows belong to a login name and a station code. isComMeg and
 * openFlag are stored as strings: "1" marks an incoming message or a read one, and "0" marks an
 * unread one. getChatMsgList hands out the SQLite rowid as each entity's id, and deleteChatLog and
 * updateChatLog use that id to address single rows.
 */
package com.garlator.bacteria.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garlator.bacteria.dao.DbUtils;
import com.garlator.bacteria.message.ChatMsgEntity;

import java.util.List;

/**
 * 聊天数据库操作类
 *
 */

public class ChatDbUtils {


	/**
	 * 根据登录ID,站点编码 从表中取出相应记录
     * @param list
     * @param mcontext
     * @param loginName
     * @param stationid
	 */
	public static void getChatMsgList(List<ChatMsgEntity> list,Context mcontext,String loginName,String stationid){
		// The caller's list is appended to and never cleared, so two calls with the same list give
		// duplicate entries.
		SQLiteDatabase db = DbUtils.getReadableDatabase(mcontext);
		// rowid is SQLite's implicit key, so it is named in the column list to be returned. The
		// sort on sendTime compares the stored strings, so rows come out oldest first only when
		// the time format sorts correctly as text.
		Cursor cursor = db.query("chatlog", new String[]{"name","sendTime","message","isComMeg","rowid","openFlag"}, "loginName = ? and stationid =?", new String[]{loginName,stationid}, null, null, "sendTime");
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor
					.getColumnIndex("name"));
			String sendTime = cursor.getString(cursor
					.getColumnIndex("sendTime"));
			String message = cursor.getString(cursor
					.getColumnIndex("message"));
			String isComMegValue = cursor.getString(cursor
					.getColumnIndex("isComMeg"));
			String id = cursor.getString(cursor
					.getColumnIndex("rowid"));
			String openFlag = cursor.getString(cursor
					.getColumnIndex("openFlag"));
			int img = 0;
			boolean isComMeg = false;
			// Only the exact string "1" marks an incoming message. Null or any other value leaves
			// isComMeg false and img 0, and img mirrors the flag as 1 or 0.
			if("1".equals(isComMegValue)){
				isComMeg = true;
				img = 1;
			}
			ChatMsgEntity entity = new ChatMsgEntity(name, sendTime, message,
					img, isComMeg,id,openFlag);
			list.add(entity);
		}
		cursor.close();
		db.close();
	}


    /**
     * 插入一条新的聊天信息
     * @param context
     * @param name
     * @param sendTime
     * @param message
     * @param isComMeg
     * @param loginName 登录名（辅助用）
     * @param stationid 站点编码（辅助用）
     * @param openFlag
     */
	public static void insertChatlog(Context context,String name,String sendTime,String message,String isComMeg,String loginName,String stationid,String openFlag) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("sendTime", sendTime);
		cv.put("message", message);
		cv.put("isComMeg", isComMeg);
		cv.put("loginName", loginName);
		cv.put("stationid", stationid);
		cv.put("openFlag", openFlag);
		// The new row's rowid returned by insert is not kept, and this handle is not closed here.
		DbUtils.getWritableDatabase(context).insert("chatlog", null, cv);
	}


    /**
     * 删除聊天信息
     * @param context
     * @param id
     */
	public static void deleteChatLog(Context context,String id) {
		SQLiteDatabase db = DbUtils.getWritableDatabase(context);
		String[] deleteArray = {id};
		// rowid is unique, so at most one row is removed, and an unknown id removes nothing.
		db.delete("chatlog", "rowid=?",deleteArray);
		db.close();
	}
    /**
     * 更新为已读状态
     * @param context
     * @param idList
     */
	public static void updateChatLog(Context context,List<String> idList
			) {
		SQLiteDatabase db = DbUtils.getWritableDatabase(context);
		ContentValues cv = new ContentValues();
		// The same values are applied to every id, and they take the row out of the openFlag "0"
		// filter used by getUnReadChatCount.
		cv.put("openFlag", "1");
		// Each id runs its own UPDATE with no transaction around them. An empty list only opens
		// and closes the handle.
		for(String id:idList){
		String[] args = {id};
		db.update("chatlog", cv, "rowid=?", args);
		}
		db.close();
	}
    /**
     * 获取未读的聊天信息数量
     * @param context
     * @param loginName
     * @param stationid
     * @return
     */
    public static int getUnReadChatCount(Context context,String loginName,String stationid){
        String countSql = "select count(*) from chatlog where loginName=? and openFlag=?";
        String[] selectionArgs = new String[]{loginName,"0"};
        // A null or empty station code counts unread rows for the login across all stations. For
        // example, stationid "" binds {loginName, "0"}, while "S1" binds {loginName, "S1", "0"}.
        if(stationid!=null && !"".equals(stationid)){
            countSql = "select count(*) from chatlog where loginName=? and stationid =? and openFlag=?";
            selectionArgs = new String[]{loginName,stationid,"0"};
        }
        SQLiteDatabase db = DbUtils.getWritableDatabase(context);
        Cursor countCursor = db.rawQuery(countSql,selectionArgs);
        int unReadcount = 0;
        // count(*) returns exactly one row, and that row supplies the value.
        if(countCursor.moveToNext()){
            unReadcount = countCursor.getInt(0);
        }
        countCursor.close();
        db.close();
        return unReadcount;
    }
}
