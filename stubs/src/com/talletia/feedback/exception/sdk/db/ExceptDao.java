package com.talletia.feedback.exception.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.feedback.exception.sdk.GlobalInfo;

import java.util.ArrayList;

/**
 * Stand-in for the outside exception-report SDK's record store: the exception records (JSON text)
 * that SDK keeps in a SQLite table of GlobalInfo.context, listed by id, read and deleted one by one.
 */
public class ExceptDao {

	private final SQLiteOpenHelper helper;

	public ExceptDao() {
		helper = new SQLiteOpenHelper(GlobalInfo.context, "exception_records.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The ids of the records kept, oldest first. */
	public ArrayList<Integer> getExceptionCount() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT id FROM records ORDER BY id", null);
		try {
			while (c.moveToNext()) {
				ids.add(c.getInt(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	public String getJsonString(Integer id) {
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT json FROM records WHERE id = ?",
				new String[] {String.valueOf(id)});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void deleteRecord(Integer id) {
		helper.getWritableDatabase().delete("records", "id = ?", new String[] {String.valueOf(id)});
	}
}
