/*
 * Builds the SQLite schema of the faq.db file: eight tables, each keyed by an autoincrement _id,
 * covering version records, FAQ categories, keywords, FAQ entries, channels, help entries and two
 * lists of faq_id values. The framework calls onCreate the first time the file is opened without a
 * schema, and onUpgrade when DATABASE_VERSION is higher than the stored version. onUpgrade drops
 * every table and runs onCreate again, so any version bump leaves all eight tables empty.
 */
package com.talletia.handservice.develop.ui.online.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "faq.db";

	public static final String TABLE_NAME_1 = "T_VERSION";

	public static final String TABLE_NAME_2 = "T_FAQ_CATEGORY";
	public static final String TABLE_NAME_3 = "T_FAQ_KEY";
	public static final String TABLE_NAME_4 = "T_FAQ";
	public static final String TABLE_NAME_5 = "T_CHANNEL";
	public static final String TABLE_NAME_6 = "T_HELP";

	public static final String TABLE_NAME_7 = "T_FAVORITY";
	public static final String TABLE_NAME_8 = "T_GOOD";

	private SQLiteDatabase db;

	/**
	 * Raising this value makes the framework run onUpgrade on existing files, which discards all
	 * stored rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Always opens faq.db at DATABASE_VERSION; the second constructor lets a caller pick the file
	 * name, cursor factory and version instead.
	 */
	public DBOpenHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, DB_NAME, null, DATABASE_VERSION);

	}

	/**
	 * With another name this helper still creates the same eight-table schema in that file, and a
	 * version above the stored one triggers the drop-and-rebuild in onUpgrade.
	 */
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 数据库实际被创建是在getWritableDatabase()或getReadableDatabase()方法调用时
		db.execSQL("create table "
				+ TABLE_NAME_1
				+ " (_id integer primary key autoincrement, "
				+ "version varchar null,"
				+ "inner_version float null,"
				+ "ismust integer null,"
				+ "down_url varchar null,"
				+ "md5 varchar null,"
				+ "filesize varchar null,"
				+ "versiondate date null,"
				+ "update_content varchar null)");

		// Each category row must carry a classid; every other column here may be null.
		db.execSQL("create table "
				+ TABLE_NAME_2
				+ " (_id integer primary key autoincrement,"
				+ "classid integer not null,"
				+ "class_name varchar null,"
				+ "update_time varchar(20) null,"
				+ "create_time varchar(20) null,"
				+ "isused integer null," + "parentid integer null)");

		// key_searchcount becomes 1 when an insert omits it; SQLite accepts type names like
		// nvarchar2 and gives them TEXT affinity because they contain CHAR.
		db.execSQL("create table "
				+ TABLE_NAME_3
				+ " (_id integer primary key autoincrement,"
				+ "key_name nvarchar null," + "key_searchcount integer null default 1,"
				+ "key_color nvarchar2 null)");

		// faq_answer is declared clob, which SQLite stores with TEXT affinity; faq_id is the only
		// required column besides _id.
		db.execSQL("create table "
				+ TABLE_NAME_4
				+ " (_id integer primary key autoincrement,"
				+ "faq_id  integer  not null, "
				+ "class_id integer null,"
				+ "faq_title varchar null,"
				+ "faq_answer clob null, "
				+ "faq_handsets varchar null,"
				+ "faq_creatdate  varchar(20) null,"
				+ "faq_updatedate varchar(20) null,"
				+ "faq_searchkey  varchar null,"
				+ "faq_hits integer null," + "faq_istop integer null,"
				+ "totalcount integer null," + "faq_isdeleted integer null"
				+ ");");

		// channelid, picurl and savepath are required, while orderid defaults to 0 and ispublish
		// to 1 when omitted.
		db.execSQL("create table "
				+ TABLE_NAME_5
				+ " (_id integer primary key autoincrement,"
				+ "channelid  integer  not null,"
				+ "channelname varchar null,"
				+ "picurl varchar not null,"
				+ "savepath varchar not null,"
				+ "orderid integer null default 0,"
				+ "channel_content clob  null,"
				+ "create_time varchar(20) null,"
				+ "update_time varchar(20) null,"
				+ "ispublish integer null default 1 )");

		db.execSQL("create table "
				+ TABLE_NAME_6
				+ " (_id integer primary key autoincrement,"
				+ "help_id  integer  not null, "
				+ "help_title varchar null,"
				+ "help_content  varchar null,"
				+ "create_time  varchar(20) null,"
				+ "update_time varchar(20) null)");

		// Both of the last two tables require a faq_id; faq_type defaults to 0 when not given.
		db.execSQL("create table " + TABLE_NAME_7
				+ " (_id integer primary key autoincrement,"
				+ "faq_id integer not null,"
				+ "faq_type integer null default 0,"
				+ "create_time varchar(20))");

		db.execSQL("create table " + TABLE_NAME_8
				+ " (_id integer primary key autoincrement,"
				+ "faq_id integer not null)");
	}

	public void insert(String fid, String name) {
		db.execSQL("INSERT INTO friends('fid', 'name') values (?, ?)",
				new Object[] { fid, name });
	}

	public void clearAll() {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the drops succeed even when a table is absent; oldVersion and newVersion
		// are ignored, so every upgrade path ends in the same empty schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_1);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_2);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_3);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_4);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_5);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_6);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_7);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_8);
		// Rebuilding through onCreate keeps an upgraded file identical in schema to a freshly
		// created one.
		onCreate(db);
	}

	/**
	 * 每次成功打开数据库后首先被执行
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
