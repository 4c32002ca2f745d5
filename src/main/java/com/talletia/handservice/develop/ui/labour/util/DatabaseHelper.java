/*
 * Opens one shared SQLite database and creates its chat_recorder table when the database is first
 * made. getInstance builds the helper lazily under the class lock. The framework calls onCreate
 * only when the database file does not yet exist, and onCreate hands off to execSQL to run the
 * CREATE TABLE statement.
 */
package com.talletia.handservice.develop.ui.labour.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	private static DatabaseHelper mInstance = null;
	public static String DATABASE_NAME ="zte.db" ;
	public final static int VERSION = 1;

	private DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls build only one helper; the context passed on any
	 * later call is ignored.
	 */
	public static synchronized DatabaseHelper getInstance(final Context context) {
		if(mInstance==null){
			mInstance=new DatabaseHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execSQL(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public void execSQL(final SQLiteDatabase db){  
		StringBuilder sql = new StringBuilder();
		// "if not exists" lets execSQL run against a database that already has the table without
		// failing.
		sql.append("CREATE TABLE if not exists chat_recorder(id INTEGER PRIMARY KEY AUTOINCREMENT,msg_id varchar(20),");
		sql.append("chat_id varchar(11),from_id varchar(50),to_id varchar(50),message text,create_time timestamp,is_read int,");
		sql.append("type varchar(20),show_name varchar(50))");
		db.execSQL(sql.toString());
	}
	
}
