/*
 * Defines the schema of the app's local SQLite database and the default rows it starts with.
 * onCreate builds ten tables and seeds two of them, messageSetting and voiceUri, with default
 * rows. onUpgrade drops all ten tables and calls onCreate again, so a version change wipes every
 * stored row and brings back only the seeded defaults. The three-argument constructor takes its
 * schema version from the static field version.
 */
package com.garlator.bacteria.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, CursorFactory factory,
						  int version) {
		super(context, name, factory, version);
	}


	/**
	 * Read only when the three-argument constructor runs, so changing it affects helpers built
	 * afterwards, not existing ones; a higher value than the stored database version triggers
	 * onUpgrade.
	 */
	public static int version =1;


	/*
	 * 按名称创建数据库
	 */
	public DatabaseHelper(Context context, String name, CursorFactory factory) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of the tables references another, so the creation order below carries no
		// dependency.
		createMessageSetting(db);
		createVoiceUri(db);
		createHospitalMsg(db);
		createCdcMsg(db);
		createPersonalMsg(db);
		createLoginSetting(db);
		createChildInfo(db);
		createPreMessageList(db);
		createJzzyInfo(db);
		createChatlog(db);
	}

	/**
	 * 创建消息设置表
	 */
	public void createMessageSetting(SQLiteDatabase db){
		// Seeds nine rows: three switch kinds (zhenDong, voice, led) times three name variants (no
		// suffix, _2, _3), each with state "1". The table has no key or unique constraint, so
		// running the inserts twice would duplicate rows.
		db.execSQL("create table messageSetting(switchName varchar(20),state varchar(2))");
		ContentValues zhenDongvalues = new ContentValues();
		zhenDongvalues.put("switchName", "zhenDongSwitch");
		zhenDongvalues.put("state", "1");
		db.insert("messageSetting", null, zhenDongvalues);

		ContentValues voicevalues = new ContentValues();
		voicevalues.put("switchName", "voiceSwitch");
		voicevalues.put("state", "1");
		db.insert("messageSetting", null, voicevalues);

		ContentValues ledvalues = new ContentValues();
		ledvalues.put("switchName", "ledSwitch");
		ledvalues.put("state", "1");
		db.insert("messageSetting", null, ledvalues);

		ContentValues zhenDongvalues2 = new ContentValues();
		zhenDongvalues2.put("switchName", "zhenDongSwitch_2");
		zhenDongvalues2.put("state", "1");
		db.insert("messageSetting", null, zhenDongvalues2);

		ContentValues voicevalues2 = new ContentValues();
		voicevalues2.put("switchName", "voiceSwitch_2");
		voicevalues2.put("state", "1");
		db.insert("messageSetting", null, voicevalues2);

		ContentValues ledvalues2 = new ContentValues();
		ledvalues2.put("switchName", "ledSwitch_2");
		ledvalues2.put("state", "1");
		db.insert("messageSetting", null, ledvalues2);

		ContentValues zhenDongvalues3 = new ContentValues();
		zhenDongvalues3.put("switchName", "zhenDongSwitch_3");
		zhenDongvalues3.put("state", "1");
		db.insert("messageSetting", null, zhenDongvalues3);

		ContentValues voicevalues3 = new ContentValues();
		voicevalues3.put("switchName", "voiceSwitch_3");
		voicevalues3.put("state", "1");
		db.insert("messageSetting", null, voicevalues3);

		ContentValues ledvalues3 = new ContentValues();
		ledvalues3.put("switchName", "ledSwitch_3");
		ledvalues3.put("state", "1");
		db.insert("messageSetting", null, ledvalues3);

	}
	/**
	 * 创建医院消息表
	 */
	public void createHospitalMsg(SQLiteDatabase db){
		db.execSQL("create table hospitalMsg(content varchar(2000),receiveTime varchar(50),receiveUser varchar(50),openFlag varchar(1))");
	}

	/**
	 * 创建疾控中心消息表
	 */
	public void createCdcMsg(SQLiteDatabase db){
		db.execSQL("create table cdcMsg(content varchar(2000),receiveTime varchar(50),receiveUser varchar(50),openFlag varchar(1))");
	}

	/**
	 * 创建个人消息表
	 */
	public void createPersonalMsg(SQLiteDatabase db){
		db.execSQL("create table personalMsg(content varchar(2000),receiveTime varchar(50),receiveUser varchar(50),openFlag varchar(1))");
	}

	/**
	 * 创建声音地址
	 */
	public void createVoiceUri(SQLiteDatabase db){
		// Seeds one row per voice type (yytz, jktz, sxxx), each with voiceUri "0".
		db.execSQL("create table voiceUri(voiceType varchar(20),voiceUri varchar(100))");
		ContentValues valueYytz = new ContentValues();
		valueYytz.put("voiceType", "yytz");
		valueYytz.put("voiceUri", "0");
		db.insert("voiceUri", null, valueYytz);

		ContentValues valueJktz = new ContentValues();
		valueJktz.put("voiceType", "jktz");
		valueJktz.put("voiceUri", "0");
		db.insert("voiceUri", null, valueJktz);

		ContentValues valueWxts = new ContentValues();
		valueWxts.put("voiceType", "sxxx");
		valueWxts.put("voiceUri", "0");
		db.insert("voiceUri", null, valueWxts);
	}

	/**
	 * 创建登陆配置表
	 */
	public void createLoginSetting(SQLiteDatabase db){
		// Created empty; unlike messageSetting and voiceUri, no default rows are inserted, so a
		// fresh database has no login row.
		db.execSQL("create table loginSetting(login_name varchar(30),login_pwd varchar(32),real_pwd varchar(32),auto_login varchar(4),auto_pwd varchar(4),login_date timestamp)");
	}

	/**
	 * 创建孩子信息表
	 */
	public void createChildInfo(SQLiteDatabase db){
		db.execSQL("create table childInfo(login_name varchar(30),id char(18),fchildno char(18),child_name varchar(30),birth varchar(30),father varchar(30),mother varchar(30),area varchar(50))");
	}

	/**
	 * 创建预消息表
	 */
	public void createPreMessageList(SQLiteDatabase db){
		// The column is spelled sned_id, and any query against this table must use that exact
		// name.
		db.execSQL("create table preMessageList(sned_id int,content varchar(200),sendTime varchar(50),openFlag varchar(1))");
	}
	/**
	 * 创建就诊指引表
	 */
	public void createJzzyInfo(SQLiteDatabase db){
		db.execSQL("create table jzzyInfo(content varchar(200),sendTime datetime,endFlag varchar(1))");
	}

	public void createChatlog(SQLiteDatabase db){
		db.execSQL("create table chatlog(name varchar(200),sendTime varchar(50),message varchar(500),isComMeg varchar(2),loginName varchar(200),stationid varchar(200),openFlag varchar(1))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All ten table names appear here, so a table added to onCreate must also be added here or
		// it survives the upgrade, and the following create table fails because the table already
		// exists.
		String sql = "DROP TABLE IF EXISTS messageSetting;"
				+ "DROP TABLE IF EXISTS hospitalMsg;"
				+ "DROP TABLE IF EXISTS cdcMsg;"
				+ "DROP TABLE IF EXISTS personalMsg;"
				+ "DROP TABLE IF EXISTS voiceUri;"
				+ "DROP TABLE IF EXISTS loginSetting;"
				+ "DROP TABLE IF EXISTS childInfo;"
				+ "DROP TABLE IF EXISTS preMessageList;"
				+ "DROP TABLE IF EXISTS jzzyInfo;"
				+ "DROP TABLE IF EXISTS chatlog;";
		// execSQL runs a single statement, so each DROP is executed separately
		for (String statement : sql.split(";")) {
			// String.split drops trailing empty strings, so the final ";" yields exactly ten DROP
			// statements and no empty one is passed to execSQL.
			db.execSQL(statement);
		}
		// Runs regardless of oldVersion and newVersion, so every upgrade resets the data to the
		// seeded defaults.
		onCreate(db);
	}
}
