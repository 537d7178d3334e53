package com.valrato.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of followed bars that DataBase reads and writes: bars, their types and their
 * working hours (working_day_arr 1 or 2 tells the two hour lists apart).
 */
public class OpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "valrato.db";
	private static final int DATABASE_VERSION = 1;

	public OpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bars (id INTEGER PRIMARY KEY, title TEXT, rating REAL, dist REAL, picture TEXT, latitude REAL, longitude REAL, common_info TEXT, city_id INTEGER, city_name TEXT, address TEXT, phone TEXT)");
		db.execSQL("CREATE TABLE bars_types (id_bar INTEGER, id INTEGER, name TEXT)");
		db.execSQL("CREATE TABLE bars_working (id_bar INTEGER, working_day TEXT, working_time TEXT, working_day_arr INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
