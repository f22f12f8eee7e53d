/*
 * Opens the "mianyidb" database through a new DatabaseHelper on every call, so the first open at a
 * higher static version creates or upgrades the schema.
 */
package com.garlator.bacteria.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 对 SQLiteOpenHelper 的封装，用于获取 mianyidb 数据库
 */
public class DbUtils {

	/**
	 * 不对数据库进行写操作时，调用此方法获取数据库
	 */
	public static SQLiteDatabase getReadableDatabase(Context context){
		DatabaseHelper dbHelper = new DatabaseHelper(context, "mianyidb", null);
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		return sqliteDatabase;
	}



	/**
	 * 进行写操作时，调用此方法获取数据库
	 */
	public static SQLiteDatabase getWritableDatabase(Context context){
		DatabaseHelper dbHelper = new DatabaseHelper(context, "mianyidb", null);
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
		return sqliteDatabase;
	}
}
