/*
 * Keeps the searchable keyword list in the SQLite table T_FAQ_KEY, opening and closing a database
 * handle inside each method. Writes run in transactions and report success as a boolean, so
 * deleteAllKeys followed by saveKeysData replaces the stored set. Reads either pick keys by an
 * exact key_searchcount value or pick the keys that occur inside a user's input. Both reads return
 * null when the table or query yields no rows, or when the error happens before any row is read.
 */
package com.talletia.handservice.develop.ui.online.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talletia.handservice.develop.ui.online.bean.SearchKeyBean;
import com.talletia.handservice.develop.ui.online.common.LogUtils;
import com.talletia.handservice.develop.ui.online.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyDao {

  private static String LOG_TAG = SearchKeyDao.class.getName();
  private DBOpenHelper dbHelper;

  public SearchKeyDao(Context context) {
    dbHelper = new DBOpenHelper(context);
  }

  /**
   * 删除所有关键字
   */
  public boolean deleteAllKeys() {
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      db.beginTransaction();
      // Passing a null where clause deletes every row in the table.
      db.delete("T_FAQ_KEY", null, null);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      LogUtils.error("删除所有关键字失败" + e.getMessage(), e, LOG_TAG);
      return false;
    } finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
    }
    return true;
  }

  /**
   * Inserts every key in one transaction: on any failure nothing is saved and false is returned,
   * and a null list also ends in false. Existing rows are kept, so replacing the set needs
   * deleteAllKeys first.
   */
  public boolean saveKeysData(List<SearchKeyBean> keyesList) {
    boolean flag = true;
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      db.beginTransaction();
      for (SearchKeyBean keyInfo : keyesList) {
        String sql =
            "insert into T_FAQ_KEY("
                + "key_name,key_searchcount"
                + ") values (?,?)";
        Object[] bindArgs = {keyInfo.getKey(), keyInfo.getKey_searchcount()};
        db.execSQL(sql, bindArgs);
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      LogUtils.error("保存关键字失败" + e.getMessage(), e, LOG_TAG);
      flag = false;
    } finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
    }
    return flag;
  }

  /**
   * 按热度类型查询关键字列表
   */
  public List<SearchKeyBean> getFaqSearchKey(int keyHotType) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    List<SearchKeyBean> keyesList = null;
    try {
      db = dbHelper.getReadableDatabase();
      // key_searchcount is compared exactly, so keyHotType 1 returns only keys stored with the
      // value 1.
      String sql =
          "select key_name,"
              + "key_searchcount from "
              + "T_FAQ_KEY where "
              + "key_searchcount = ? ";

      cursor = db.rawQuery(sql, new String[] {String.valueOf(keyHotType)});
      if (cursor != null && cursor.getCount() > 0) {
        keyesList = new ArrayList<>();
        while (cursor.moveToNext()) {
          SearchKeyBean fileter = new SearchKeyBean();
          fileter.setKey(cursor.getString(cursor.getColumnIndex("key_name")));
          fileter.setKey_searchcount(cursor.getInt(cursor.getColumnIndex("key_searchcount")));
          keyesList.add(fileter);
        }
      }
    } catch (Exception e) {
      LogUtils.error("根据热度或时间查询关键字失败" + e.getMessage(), e, LOG_TAG);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return keyesList;
  }
  /**
   * 查询输入字符串中包含的关键字
   */
  public List<SearchKeyBean> getFaqSearchKey(String inputStr) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    List<SearchKeyBean> keyesList = null;
    try {
      db = dbHelper.getReadableDatabase();
      String sql =
          "select key_name,"
              + "key_searchcount from "
              + "T_FAQ_KEY";

      // Every key is loaded and filtered in Java, because the test is whether the key occurs in
      // the input, not whether the input occurs in the key.
      cursor = db.rawQuery(sql, null);
      if (cursor != null && cursor.getCount() > 0) {
        keyesList = new ArrayList<>();
        while (cursor.moveToNext()) {
          SearchKeyBean fileter = new SearchKeyBean();
          String key=cursor.getString(cursor.getColumnIndex("key_name"));
          Log.e("getFaqSearchKey", "key="+key);
          // The match is a case-insensitive substring test. For example, input "How to Reset"
          // matches the key "reset". A row with a null key_name throws here, and the rows already
          // matched are still returned.
          if (inputStr.toLowerCase().contains(key.toLowerCase())) {
            fileter.setKey(key);
            fileter.setKey_searchcount(cursor.getInt(cursor.getColumnIndex("key_searchcount")));
            keyesList.add(fileter);
          }
        }
      }
    } catch (Exception e) {
      LogUtils.error("从输入的字符中匹配KEY 发生异常" + e.getMessage(), e, LOG_TAG);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    // The result is null when the table is empty, and non-null but possibly empty when rows exist
    // and none match.
    return keyesList;
  }
}
