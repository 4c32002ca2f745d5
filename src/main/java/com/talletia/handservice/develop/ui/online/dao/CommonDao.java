/*
 * Stores and reads local FAQ favourites, "helpful" marks and a single help record in SQLite
 * through DBOpenHelper. Each method opens its own database handle, runs one statement or query,
 * and closes the handle (and any cursor) in a finally block, so no connection is shared between
 * calls. Failures are logged and swallowed. Void methods then simply return. Count lookups return
 * 0, and the list and help lookups return null. Favourites live in T_FAVORITY and are joined with
 * T_FAQ for display, "helpful" marks live in T_GOOD, and help text lives in T_HELP.
 */
package com.talletia.handservice.develop.ui.online.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.bean.HelpBean;
import com.talletia.handservice.develop.ui.online.common.LogUtils;
import com.talletia.handservice.develop.ui.online.db.DBOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommonDao {
  private static String LOG_TAG = CommonDao.class.getName();
  private DBOpenHelper dbHelper;
  /**
   * This fixed-width, zero-padded pattern makes timestamp strings sort in time order as plain
   * text, which the "order by createTime desc" in getFAQFavority relies on.
   */
  private static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public CommonDao(Context context) {
    dbHelper = new DBOpenHelper(context);
  }

  /**
   * 添加收藏
   */
  public void addFavority(int faqid, int type) {
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      String sql = "insert into T_FAVORITY (faq_id,faq_type,create_time) values(?,?,?)";
      // The creation time is taken at insert, so the favourites list shows the newest additions
      // first.
      Object[] bindArgs = {String.valueOf(faqid), String.valueOf(type), sf.format(new Date())};
      db.execSQL(sql, bindArgs);
    } catch (Exception e) {
      LogUtils.error("添加收藏失败" + e.getMessage(), e, LOG_TAG);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  /**
   * 添加对我有帮助
   */
  public void addUserToMe(int faqid) {
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      // Each call adds another row. getGoodCount reports the number of rows for the id, so any
      // value above zero means a mark was recorded.
      String sql = "insert into T_GOOD (faq_id) values(?)";
      Object[] bindArgs = {String.valueOf(faqid)};
      db.execSQL(sql, bindArgs);
    } catch (Exception e) {
      LogUtils.error("添加对我有帮助失败" + e.getMessage(), e, LOG_TAG);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  /**
   * 判断当前是否点击过对我有帮助
   */
  public int getGoodCount(int faqid) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    int cnt = 0;
    try {
      db = dbHelper.getReadableDatabase();
      String sql = "select count(*)  from T_GOOD where  faq_id = ?";
      cursor = db.rawQuery(sql, new String[] {String.valueOf(faqid)});
      // count(*) always yields exactly one row, so moveToFirst succeeds even with no matches, and
      // cnt becomes 0 rather than staying unset.
      cursor.moveToFirst();
      cnt = cursor.getInt(0);
    } catch (Exception e) {
      LogUtils.error("查询是否点击过对我有帮助失败 " + e.getMessage(), e, LOG_TAG);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return cnt;
  }

  /**
   * 删除收藏
   */
  public void delFavority(int faqid) {
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      // Removes every favourite row with this id, whatever faq_type it was saved with.
      String sql = "delete from T_FAVORITY where faq_id = ? ";
      Object[] bindArgs = {String.valueOf(faqid)};
      db.execSQL(sql, bindArgs);
    } catch (Exception e) {
      LogUtils.error("删除收藏失败" + e.getMessage(), e, LOG_TAG);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  /**
   * 批量从收藏中删除
   */
  public void delBatchFav(List<Integer> faqary) {
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      // All deletes share one transaction. If any fails, setTransactionSuccessful is skipped and
      // endTransaction rolls back the earlier deletes, so the batch is all or nothing. A null list
      // throws here and is only logged.
      db.beginTransaction();
      String sql = "delete from T_FAVORITY where faq_id = ? ";
      for (int i = 0; i < faqary.size(); i++) {
        Object[] bindArgs = {String.valueOf(faqary.get(i).intValue())};
        db.execSQL(sql, bindArgs);
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      LogUtils.error("批量删除收藏失败" + e.getMessage(), e, LOG_TAG);
    } finally {
      if (db != null) {
        // endTransaction must run before close. It commits only if the transaction was marked
        // successful and otherwise rolls back.
        db.endTransaction();
        db.close();
      }
    }
  }

  /**
   * 
   * <判断当前帮助信息是否被收藏过>
   */
  public int getFavorityCount(int faqid) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    int cnt = 0;
    try {
      db = dbHelper.getReadableDatabase();
      String sql = "select count(*)  from T_FAVORITY where  faq_id = ?";
      cursor = db.rawQuery(sql, new String[] {String.valueOf(faqid)});
      cursor.moveToFirst();
      cnt = cursor.getInt(0);
    } catch (Exception e) {
      LogUtils.error("查询是否已经收藏过失败" + e.getMessage(), e, LOG_TAG);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return cnt;
  }

  /**
   * 查询出收藏夹数据
   */
  public List<FAQBean> getFAQFavority() {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    List<FAQBean> faqdtos = null;
    try {
      db = dbHelper.getReadableDatabase();
      // The left join keeps favourites whose FAQ row is missing, giving a null title. The outer
      // where then drops those rows and any with an empty title, so only favourites that still
      // have a titled FAQ are listed, newest first.
      String sql =
          "select faq_id,faq_title,faq_answer,createTime from(select B.faq_id as faq_id,A.faq_title as faq_title,A.faq_answer as faq_answer,"
              + "B.create_time as createTime from T_FAVORITY"
              + " B left JOIN T_FAQ"
              + " A ON B.faq_id = A.faq_id )H where (faq_title is not null and faq_title !='') order by createTime desc ";
      cursor = db.rawQuery(sql, null);
      // When nothing matches, faqdtos stays null rather than becoming an empty list, so callers
      // must check for null.
      if (cursor != null && cursor.getCount() > 0) {
        faqdtos = new ArrayList<>();
        while (cursor.moveToNext()) {
          FAQBean faqInfo = new FAQBean();
          faqInfo.setFaq_id(cursor.getInt(cursor.getColumnIndex("faq_id")));
          faqInfo.setFaq_title(cursor.getString(cursor.getColumnIndex("faq_title")));
          faqInfo.setFaq_answer(cursor
              .getString(cursor.getColumnIndex("faq_answer")));
          faqdtos.add(faqInfo);
        }
      }
    } catch (Exception e) {
      LogUtils.error("查询收藏失败" + e.getMessage(), e, LOG_TAG);
      // Any rows read before the failure are discarded, so an error always yields null.
      faqdtos = null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return faqdtos;
  }

  /***
   * 插入帮助信息
   */
  public void insertHelpInfo(HelpBean helpDto) {
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      String sql =
          "insert into T_HELP"
              + " (help_id,help_title,help_content,update_time) values(?,?,?,?)";
      // The help_id bound here is the key that updataHelpInfo later matches on.
      Object[] bindArgs =
          {helpDto.getHelpid(), helpDto.getHelp_title(), helpDto.getHelp_content(),
              helpDto.getUpdate_time()};
      db.execSQL(sql, bindArgs);
    } catch (Exception e) {
      LogUtils.error("保存帮助信息失败" + e.getMessage(), e, LOG_TAG);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  /***
   * 查询出帮助信息
   */
  public HelpBean getHelpInfo() {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    HelpBean helpDto = null;
    try {
      db = dbHelper.getReadableDatabase();
      // No where clause is used. Only the first returned row is read, so extra rows in T_HELP are
      // ignored.
      String sql =
          " select help_title,help_content,update_time from T_HELP;";
      cursor = db.rawQuery(sql, null);
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        helpDto = new HelpBean();
        helpDto.setHelp_title(cursor.getString(0));
        helpDto.setHelp_content(cursor.getString(1));
        helpDto.setUpdate_time(cursor.getInt(2));
      }
    } catch (Exception e) {
      LogUtils.error("查询帮助信息失败" + e.getMessage(), e, LOG_TAG);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db != null) {
        db.close();
      }
    }
    return helpDto;
  }

  /***
   * 更新帮助信息
   */
  public void updataHelpInfo(HelpBean helpDto) {
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      // The row is matched by help_id. If no row has that id, nothing changes and no row is
      // inserted, so insertHelpInfo must have stored it first.
      String sql =
          "update T_HELP set help_title=?,"
              + "help_content=?,update_time"
              + "=? where help_id=?";
      Object[] bindArgs =
          {helpDto.getHelp_title(), helpDto.getHelp_content(), helpDto.getUpdate_time(),
              helpDto.getHelpid()};
      db.execSQL(sql, bindArgs);
    } catch (Exception e) {
      LogUtils.error("更新帮助信息失败" + e.getMessage(), e, LOG_TAG);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }
}
