/*
 * Opens the SQLite database "ringdata.db" at version 1 and, on first creation, builds the fav
 * table with an autoincrement id and required msg and type text columns. An SQL error during
 * creation is logged and swallowed.
 */
package com.jallezo;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建SQLiteOpenHelper     
 */      
public class DatabaseHelper extends SQLiteOpenHelper{
private static final String DB_NAME = "ringdata.db";  //数据库名称
private static final int version = 1; //数据库版本
	 

public DatabaseHelper(Context context){
super(context, DB_NAME, null, version);
}

@Override
public void onCreate(SQLiteDatabase db) {
try {
	db.execSQL("create table fav(id  integer primary key autoincrement , msg varchar(600) not null , type varchar(200) not null );");
	
	Util.debug("onCreate:"+"create table fav(id  integer primary key autoincrement , msg varchar(600) not null , type varchar(200) not null );");
	
}catch(SQLException e){
	e.printStackTrace();
	Util.debug("onCreate:"+e);
}
}

/**
 * Left empty, so raising the version changes no schema.
 */
@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
}
}
