/*
 * Stores, reads and removes FAQ records in the SQLite table T_FAQ, and removes the related rows in
 * T_FAVORITY. Each public method opens its own database handle through DBOpenHelper and closes the
 * cursor and handle in its finally block, so no connection is held between calls. Batch writes run
 * inside one transaction, so a failing statement rolls back that whole batch. saveDeleteOrUpdate
 * compares an incoming list with the ids from getAllFAQIDMap and then calls the batch insert,
 * delete, favorite-removal and update methods in that order; each call commits on its own. Query
 * failures are logged and returned as null or 0 instead of being thrown.
 */
package com.talletia.handservice.develop.ui.online.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talletia.handservice.develop.ui.online.bean.FAQBean;
import com.talletia.handservice.develop.ui.online.bean.FAQHitBean;
import com.talletia.handservice.develop.ui.online.common.ComContext;
import com.talletia.handservice.develop.ui.online.common.LogUtils;
import com.talletia.handservice.develop.ui.online.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FAQDao {

	/**
	 * Source of database handles; every method asks it for a fresh readable or writable database
	 * and closes that handle before returning.
	 */
	private DBOpenHelper dbHelper;
	/** 打印标签 */
	private static String LOG_TAG = "FAQDao";
	/**
	 * Key prefix for getAllFAQIDMap; an id of 42 is stored as "FAQ_42", and saveDeleteOrUpdate
	 * must build lookups with the same prefix.
	 */
	private static final String FAQ = "FAQ_";
	/**
	 * Kept only so that the delete methods can reset the stored update-time settings through
	 * ComContext.
	 */
	public Context mContext;

	@SuppressWarnings("static-access")
	public FAQDao(Context context) {
		dbHelper = new DBOpenHelper(context);
		mContext = context;
	}

	/**
	 * 获取存储faq总数
	 * 
	 * @return
	 */
	public int getFaqTotalCount() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int result = 0;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "select count(*)  from T_FAQ ";
			cursor = db.rawQuery(sql, null);
			// count(*) always returns exactly one row, so moving to the first row and reading
			// column 0 is enough; if the query fails, result stays 0, which looks the same as an
			// empty table.
			cursor.moveToFirst();
			result = cursor.getInt(0);
		} catch (Exception e) {
			// 如果查询时出现异常，都认为表不存在
			LogUtils.error("查询FAQ总数失败" + e.getMessage(), e, LOG_TAG);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Returns null instead of an empty map when the table has no rows. saveDeleteOrUpdate treats
	 * that null as its first-load case.
	 */
	public Map<String, Object> getAllFAQIDMap() {
		SQLiteDatabase db = null;
		Map<String, Object> result = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "select faq_id  from T_FAQ";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = new HashMap<String, Object>();
				while (cursor.moveToNext()) {
					// The value is only a placeholder; callers use nothing but containsKey.
					result.put(FAQ + cursor.getInt(0), 0);
				}
			}
		} catch (Exception e) {
			// 如果查询时出现异常，都认为表不存在
			LogUtils.error("查询FAQ 索引数据失败 " + e.getMessage(), e, LOG_TAG);
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * Same query as getAllFAQIDMap, but returns the raw integer ids. The result is null when the
	 * table is empty or the query fails.
	 */
	public ArrayList<Integer> getAllFAQIDMapForSupport() {
		SQLiteDatabase db = null;
		ArrayList<Integer> result = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "select faq_id  from T_FAQ";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					result.add(cursor.getInt(0));
				}
			}
		} catch (Exception e) {
			// 如果查询时出现异常，都认为表不存在
			LogUtils.error("查询FAQ 索引数据失败 " + e.getMessage(), e, LOG_TAG);
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 在事务中删除FAQ
	 * 
	 * @param deletelist
	 * @return
	 */
	public boolean deleteFaqBatchById(List<Integer> deletelist) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// All deletes share one transaction. If any execSQL throws, setTransactionSuccessful
			// is skipped and endTransaction in finally rolls every row back, so the method returns
			// false with nothing deleted.
			db.beginTransaction(); // 开始事务
			// An empty list commits an empty transaction and returns true. A null list throws
			// here, is caught, and returns false.
			for (Integer deleteid : deletelist) {
				String sql = "delete from  T_FAQ where faq_id=? ";
				Object[] sqlArgs = new Object[1];
				sqlArgs[0] = deleteid.intValue();
				db.execSQL(sql, sqlArgs);
			}
			db.setTransactionSuccessful(); // 设置事务成功
			return true;
		} catch (Exception e) {
			LogUtils.error("批量删除FAQ数据失败 " + e.getMessage(), e, LOG_TAG);
			return false;
		} finally {
			if (db != null) {
				// endTransaction must run before close so that the transaction is committed or
				// rolled back on this handle.
				db.endTransaction(); // 结束事务
				db.close();
			}
		}
	}

	/**
	 * 获取指定分类FAQ 数据
	 * 
	 * @param pageNo
	 * @param PageSize
	 * @return
	 */
	public List<FAQBean> getFaqPage(int pageNo, int PageSize, String type) {
		SQLiteDatabase db = null;
		List<FAQBean> result = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// "where 1=1" lets the optional order clause and the Limit/Offset suffix be appended
			// without checking whether a condition already exists.
			String sql = "select faq_id,faq_title,faq_istop from T_FAQ  where 1=1 ";

			// Only "newest" adds an ordering (pinned rows first, then newest creation date). Any
			// other type appends no order by, so rows come in SQLite's default order. A null type
			// throws here and the method returns null.
			if (!type.equals("hottest") && type.equals("newest")) {
				sql = sql + " order by faq_istop desc,faq_creatdate desc ";
			}

			// pageNo is 1-based; for pageNo 3 and PageSize 10 this appends " Limit 10 Offset 20",
			// which skips the first two pages.
			sql = sql + " Limit " + String.valueOf(PageSize) + " Offset " + String.valueOf((pageNo - 1) * PageSize);
			Log.e(LOG_TAG, "sql=" + sql);
			cursor = db.rawQuery(sql, null);
			// An empty page leaves result null rather than an empty list, so callers must test for
			// null to detect the end of the data.
			if (cursor!=null){
				if (cursor.getCount() > 0) {
					result = new ArrayList<FAQBean>();
					while (cursor.moveToNext()) {
						FAQBean bean = new FAQBean();
						bean.setFaq_id(cursor.getInt(cursor.getColumnIndex("faq_id")));
						bean.setFaq_title(cursor.getString(cursor.getColumnIndex("faq_title")));
						bean.setFaq_istop(cursor.getInt(cursor.getColumnIndex("faq_istop")));
						result.add(bean);
					}
				} else{
					Log.e(LOG_TAG, "cursor.getCount()<=0");
				}
			} else{
				Log.e(LOG_TAG, "cursor==null");
			}
			
		} catch (Exception e) {
			// 如果查询时出现异常，都认为表不存在
			Log.e(LOG_TAG, "查询FAQ 分页数据失败 " + e.getMessage());
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Lists one category, newest first. Only faq_id, faq_title and faq_istop are copied into each
	 * bean; the other selected columns are read by the query but left unset.
	 */
	public List<FAQBean> getFaqPage(int classid) {
		SQLiteDatabase db = null;
		List<FAQBean> result = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "select faq_id,faq_title,faq_creatdate,faq_updatedate,faq_searchkey,faq_hits,faq_istop from T_FAQ  where class_id = ?  order by faq_creatdate desc";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(classid) });
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<FAQBean>();
				while (cursor.moveToNext()) {
					FAQBean bean = new FAQBean();
					bean.setFaq_id(cursor.getInt(cursor.getColumnIndex("faq_id")));
					bean.setFaq_title(cursor.getString(cursor.getColumnIndex("faq_title")));
					bean.setFaq_istop(cursor.getInt(cursor.getColumnIndex("faq_istop")));
					result.add(bean);
				}
			}
		} catch (Exception e) {
			// 如果查询时出现异常，都认为表不存在
			LogUtils.error("查询FAQ 指定分类(" + classid + ")数据失败 " + e.getMessage(), e, LOG_TAG);
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	public List<FAQBean> getFaqInfoByKey(String[] keys) {
		SQLiteDatabase db = null;
		List<FAQBean> result = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// The WHERE clause contains only '?' placeholders from getKeyGroupStr, so key text
			// reaches SQLite only as bound arguments.
			String sql = "select faq_id,faq_title,faq_istop from T_FAQ  where  "
					+ this.getKeyGroupStr(keys) + "  order by faq_creatdate desc";
			Log.e("FAQDao", "sql=" + sql);
			// one bound LIKE pattern per placeholder built by getKeyGroupStr
			String[] likeArgs = new String[keys.length * 3];
			for (int i = 0; i < keys.length; i++) {
				String pattern = "%" + keys[i] + "%";
				likeArgs[i * 3] = pattern;
				likeArgs[i * 3 + 1] = pattern;
				likeArgs[i * 3 + 2] = pattern;
			}
			cursor = db.rawQuery(sql, likeArgs);
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<FAQBean>();
				while (cursor.moveToNext()) {
					FAQBean bean = new FAQBean();
					bean.setFaq_id(cursor.getInt(cursor.getColumnIndex("faq_id")));
					bean.setFaq_title(cursor.getString(cursor.getColumnIndex("faq_title")));
					bean.setFaq_istop(cursor.getInt(cursor.getColumnIndex("faq_istop")));
					result.add(bean);
				}
			}
		} catch (Exception e) {
			// 如果查询时出现异常，都认为表不存在
			LogUtils.error("查询FAQ 指定关键词数据失败 " + e.getMessage(), e, LOG_TAG);
			result = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Builds the OR chain of LIKE tests that getFaqInfoByKey binds. A row matches if any key
	 * occurs in its search keys, handsets or title.
	 */
	private String getKeyGroupStr(String[] keys) {
		StringBuffer keystr = new StringBuffer(50);
		for (String key : keys) {
			keystr.append("faq_searchkey like ? or ");
			keystr.append("faq_handsets like ? or ");
			keystr.append("faq_title like ? or ");
		}
		// Cutting at the last "or" drops the trailing connector and keeps a trailing space. An
		// empty keys array makes lastIndexOf return -1, substring throws
		// StringIndexOutOfBoundsException, and getFaqInfoByKey catches it and returns null.
		return keystr.substring(0, keystr.lastIndexOf("or"));
	}

	/**
	 * 保存或者删除FAQ数据
	 * 
	 * @param list
	 */
	public void saveDeleteOrUpdate(List<FAQBean> list) {
		if (list != null) {
			// A null map means the table was empty or could not be read; both cases take the
			// first-load branch, which only inserts.
			Map<String, Object> faqidMap = getAllFAQIDMap();
			if (faqidMap == null) {//第一次插入
				List<FAQBean> linitlist = new ArrayList<FAQBean>();
				for (FAQBean b : list) {
					int id = b.getFaq_id();
					// In this sync, an isdeleted value of 1 marks a row to keep. Rows with any
					// other value are skipped on first load.
					if (b.getIsdeleted() == 1) {//操作状态为新增
						linitlist.add(b);
					}
				}
				saveBatchInfo(linitlist);
				Log.e(LOG_TAG, "新增：" + list.size());
			} else {
				List<FAQBean> savedata = new ArrayList<FAQBean>();
				List<Integer> deletedata = new ArrayList<Integer>();
				List<FAQBean> updatedata = new ArrayList<FAQBean>();
				List<Integer> deletefaqdata = new ArrayList<>();
				for (FAQBean b : list) {
					int id = b.getFaq_id();
					// Decision table: an unknown id with isdeleted 1 is inserted; an unknown id
					// with any other value is ignored; a known id with isdeleted 0 is deleted
					// together with its favorites; a known id with any other value is updated.
					if (!faqidMap.containsKey(FAQ + id)) {
						if (b.getIsdeleted() == 1) {//操作状态为新增
							savedata.add(b);
							Log.e(LOG_TAG, "写入：" + id);
						}
					} else {
						if (b.getIsdeleted() == 0) {
							deletedata.add(id);
							Log.e(LOG_TAG, "删除：" + id);
							//and faq's favor
							deletefaqdata.add(id);
						} else {
							updatedata.add(b);
							Log.e(LOG_TAG, "更新：" + id);
						}
					}
				}
				//new add
				if (savedata.size() > 0) {
					// Each batch below commits in its own transaction. If a later batch fails,
					// earlier batches stay applied, and only the failing batch rolls back.
					saveBatchInfo(savedata);
					Log.e(LOG_TAG, "新增：" + savedata.size() + " 条FAQ");
					savedata.clear();
				}
				//delete faq
				if (deletedata.size() > 0) {
					// The boolean result is not checked, so the favorite removal below runs even
					// if the FAQ delete rolled back.
					deleteFaqBatchById(deletedata);
					Log.e(LOG_TAG, "删除：" + deletedata.size() + " 条FAQ");
					deletedata.clear();
				}
				//delete faq's favor
				if (deletefaqdata.size() > 0) {
					delBatchFavority(deletefaqdata);
					Log.e(LOG_TAG, "删除收藏FAQ");
					deletefaqdata.clear();
				}
				//modify the infos
				if (updatedata.size() > 0) {
					// The batch update leaves faq_answer, faq_hits and faq_handsets unchanged, so
					// answers already stored locally are kept across syncs.
					updataFaqBatchInfos(updatedata);
					Log.e(LOG_TAG, "修改：" + updatedata.size() + " 条FAQ");
					updatedata.clear();
				}
				faqidMap.clear();

			}
		}
	}

	/**
	 * Deletes every local FAQ whose id is absent from the supported list. For local {1,2,3} and
	 * supported {2,5}, ids 1 and 3 are deleted. A null or empty supported list does nothing.
	 */
	public void DeleteNotSupportFaqFromDB(ArrayList<Integer> supportidArrayList) {
		if (null !=supportidArrayList && supportidArrayList.size() > 0) {
			List<Integer> deleteArrayList=new ArrayList<Integer>();
			ArrayList<Integer> localidlist = getAllFAQIDMapForSupport();
			if (localidlist != null && localidlist.size() > 0) {
				for(int i= 0; i< localidlist.size(); i++) {
					// ArrayList.contains compares Integer values with equals, so boxed ids outside
					// the small Integer cache still match.
					if(!supportidArrayList.contains(localidlist.get(i))) {
						Log.e(LOG_TAG, "删除：faq id= " + String.valueOf(localidlist.get(i)));
						deleteArrayList.add(localidlist.get(i));
					}
				}
				if(deleteArrayList.size()> 0) {
					// When every local row is about to be deleted, both update-time settings are
					// set to null before the delete, so the next request carries no stored update
					// time.
					if(deleteArrayList.size() == localidlist.size()) {
						ComContext.writeConfig(mContext, "LAST_TITLE_UPDATE_TIME", null);//update -> 1000
						ComContext.writeConfig(mContext, "LAST_TYPE_UPDATE_TIME", null);//update -> 1000
						Log.e(LOG_TAG,"all delete, new request 1000 no updatetime");
					}
					deleteFaqBatchById(deleteArrayList);
					Log.e(LOG_TAG, "删除：" + deleteArrayList.size() + " 条FAQ");
					deleteArrayList.clear();
				} else {
					Log.e(LOG_TAG, "删除：0条FAQ");
				}
			}
		}
	}

	/**
	 * The list is checked only for being non-empty; its contents are not compared. Every local FAQ
	 * id is deleted, and both update-time settings are reset first.
	 */
	public void DeleteAllFaqFromDB(ArrayList<Integer> supportidArrayList) {
		if (null !=supportidArrayList && supportidArrayList.size() > 0) {
			ArrayList<Integer> localidlist = getAllFAQIDMapForSupport();
			if (localidlist != null && localidlist.size() > 0) {
				ComContext.writeConfig(mContext, "LAST_TITLE_UPDATE_TIME", null);//update -> 1000
				ComContext.writeConfig(mContext, "LAST_TYPE_UPDATE_TIME", null);//update -> 1000
				Log.e(LOG_TAG,"all delete, new request 1000 no updatetime");
				deleteFaqBatchById(localidlist);
				Log.e(LOG_TAG, "删除：" + localidlist.size() + " 条FAQ");
			}

		}
	}
	
	/**
	 * 在事务中更新点击率
	 * 
	 * @param faqhitlist
	 */
	public void updateFAQHit(List<FAQHitBean> faqhitlist) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 开始事务
			// faq_hits is set to the bean's count, not increased by it. All rows commit together,
			// or none commit if any statement fails.
			for (FAQHitBean b : faqhitlist) {
				String sql = "update T_FAQ set faq_hits=? where faq_id=?";
				Object[] sqlArgs = new Object[2];
				sqlArgs[0] = b.getFaqcount();
				sqlArgs[1] = b.getFaqid();
				db.execSQL(sql, sqlArgs);
			}
			db.setTransactionSuccessful(); // 设置事务成功
		} catch (Exception e) {
			LogUtils.error("更新点击率失败 " + e.getMessage(), e, LOG_TAG);
		} finally {
			if (db != null) {
				db.endTransaction(); // 结束事务
				db.close();
			}
		}
	}

	/**
	 * 更新FAQ内容
	 * 
	 * @param newbean
	 */
	public void updateFAQContent(FAQBean newbean) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 开始事务
			// Updates only the answer text and update date; all other columns of that faq_id keep
			// their values.
			String sql = "update T_FAQ set faq_answer=?,faq_updatedate=? where faq_id=?";
			Object[] sqlArgs = new Object[3];
			sqlArgs[0] = newbean.getFaq_answer();
			sqlArgs[1] = newbean.getFaq_updatedate();
			sqlArgs[2] = newbean.getFaq_id();
			db.execSQL(sql, sqlArgs);
			db.setTransactionSuccessful(); // 设置事务成功
		} catch (Exception e) {
			LogUtils.error("修改指定faq_id数据失败 " + e.getMessage(), e, LOG_TAG);
		} finally {
			if (db != null) {
				db.endTransaction(); // 结束事务
				db.close();
			}
		}
	}

	/**
	 * 保存FAQ数据
	 * 
	 * @param faq
	 */
	public void saveInfo(FAQBean faq) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// The eleven placeholders follow the column list in order, and sqlArgs is filled in
			// exactly that order. Adding or moving a column requires changing both. This single
			// insert runs without a transaction.
			String sql = "insert into T_FAQ(faq_id,class_id,faq_title,faq_answer,faq_handsets,faq_creatdate,faq_updatedate,faq_searchkey,faq_hits,faq_istop,faq_isdeleted) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?)";
			Object[] sqlArgs = new Object[11];
			sqlArgs[0] = faq.getFaq_id();
			sqlArgs[1] = faq.getClassid();
			sqlArgs[2] = faq.getFaq_title();
			sqlArgs[3] = faq.getFaq_answer();
			sqlArgs[4] = faq.getFaq_handsets();
			sqlArgs[5] = faq.getFaq_creatdate();
			sqlArgs[6] = faq.getFaq_updatedate();
			sqlArgs[7] = faq.getFaq_searchkey();
			sqlArgs[8] = faq.getFaq_hits();
			sqlArgs[9] = faq.getFaq_istop();
			sqlArgs[10] = faq.getIsdeleted();
			db.execSQL(sql, sqlArgs);
		} catch (Exception e) {
			LogUtils.error("保存FAQ数据失败 " + e.getMessage(), e, LOG_TAG);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Same column mapping as saveInfo, but all inserts share one transaction, so one failing row
	 * discards the whole batch. Failures are written only to Log.e.
	 */
	public void saveBatchInfo(List<FAQBean> faqlist) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 开始事务
			for (FAQBean faq : faqlist) {
				String sql = "insert into T_FAQ(faq_id,class_id,faq_title,faq_answer,faq_handsets,faq_creatdate,faq_updatedate,faq_searchkey,faq_hits,faq_istop,faq_isdeleted) "
						+ "values (?,?,?,?,?,?,?,?,?,?,?)";
				Object[] sqlArgs = new Object[11];
				sqlArgs[0] = faq.getFaq_id();
				sqlArgs[1] = faq.getClassid();
				sqlArgs[2] = faq.getFaq_title();
				sqlArgs[3] = faq.getFaq_answer();
				sqlArgs[4] = faq.getFaq_handsets();
				sqlArgs[5] = faq.getFaq_creatdate();
				sqlArgs[6] = faq.getFaq_updatedate();
				sqlArgs[7] = faq.getFaq_searchkey();
				sqlArgs[8] = faq.getFaq_hits();
				sqlArgs[9] = faq.getFaq_istop();
				sqlArgs[10] = faq.getIsdeleted();
				db.execSQL(sql, sqlArgs);
			}
			db.setTransactionSuccessful(); // 设置事务成功
		} catch (Exception e) {
			Log.e(LOG_TAG, "批量保存FAQ数据失败 " + e.getMessage());
		} finally {
			if (db != null) {
				db.endTransaction(); // 结束事务
				db.close();
			}
		}
	}

	/**
	 * 更新FAQ数据
	 * 
	 * @param faq
	 */
	public void updataFaqInfos(FAQBean faq) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// Unlike updataFaqBatchInfos, this single-row update also rewrites faq_answer. It runs
			// without a transaction.
			String sql = "update T_FAQ set class_id=?,faq_title=?,faq_answer=?,faq_creatdate=?,faq_updatedate=?,faq_searchkey=?,faq_istop=? where faq_id=?";
			Object[] sqlArgs = new Object[8];
			sqlArgs[0] = faq.getClassid();
			sqlArgs[1] = faq.getFaq_title();
			sqlArgs[2] = faq.getFaq_answer();
			sqlArgs[3] = faq.getFaq_creatdate();
			sqlArgs[4] = faq.getFaq_updatedate();
			sqlArgs[5] = faq.getFaq_searchkey();
			sqlArgs[6] = faq.getFaq_istop();
			sqlArgs[7] = faq.getFaq_id();
			db.execSQL(sql, sqlArgs);
		} catch (Exception e) {
			LogUtils.error("更新FAQ内容失败 " + e.getMessage(), e, LOG_TAG);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 批量更新FAQ数据
	 * 
	 * @param faqlist
	 */
	public void updataFaqBatchInfos(List<FAQBean> faqlist) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 开始事务
			for (FAQBean faq : faqlist) {
				// Seven arguments: six new column values, then the faq_id for the where clause,
				// which must stay last to match the final '?'.
				String sql = "update T_FAQ set class_id=?,faq_title=?,faq_creatdate=?,faq_updatedate=?,faq_searchkey=?,faq_istop=? where faq_id=?";
				Object[] sqlArgs = new Object[7];
				sqlArgs[0] = faq.getClassid();
				sqlArgs[1] = faq.getFaq_title();
				sqlArgs[2] = faq.getFaq_creatdate();
				sqlArgs[3] = faq.getFaq_updatedate();
				sqlArgs[4] = faq.getFaq_searchkey();
				sqlArgs[5] = faq.getFaq_istop();
				sqlArgs[6] = faq.getFaq_id();
				db.execSQL(sql, sqlArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.error("更新FAQ内容失败 " + e.getMessage(), e, LOG_TAG);
		} finally {
			if (db != null) {
				db.endTransaction(); // 结束事务
				db.close();
			}
		}
	}

	/**
	 * 取得faq内容
	 * 
	 * @param faqid
	 * @return
	 */
	public FAQBean getFapInfoContent(String faqid) {
		SQLiteDatabase db = null;
		FAQBean result = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// The bean below is filled by column position 0 to 10, so the select list order must
			// stay in step with those getInt and getString indexes.
			String sql = " select faq_id,class_id,faq_title,faq_answer,faq_handsets,faq_creatdate,faq_updatedate,faq_searchkey,faq_hits,faq_istop,faq_isdeleted from T_FAQ where faq_id=?";
			cursor = db.rawQuery(sql, new String[] { faqid });
			// If no row has that id, or the query fails, the method returns null.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = new FAQBean();
				result.setFaq_id(cursor.getInt(0));
				result.setClassid(cursor.getInt(1));
				result.setFaq_title(cursor.getString(2));
				result.setFaq_answer(cursor.getString(3));
				result.setFaq_handsets(cursor.getString(4));
				result.setFaq_creatdate(cursor.getString(5));
				result.setFaq_updatedate(cursor.getString(6));
				result.setFaq_searchkey(cursor.getString(7));
				result.setFaq_hits(cursor.getInt(8));
				result.setFaq_istop(cursor.getInt(9));
				result.setIsdeleted(cursor.getInt(10));
			}
		} catch (Exception e) {
			// 如果查询时出现异常，都认为表不存在
			LogUtils.error("查询指定faq_id = " + faqid + "失败 " + e.getMessage(), e, LOG_TAG);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 在事务中删除收藏
	 * 
	 * @param deletefaqdata
	 */
	public void delBatchFavority(List<Integer> deletefaqdata) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 开始事务
			// Removes favorite entries that point to FAQs deleted by the sync, so no favorite
			// refers to a missing T_FAQ row.
			for (Integer faqid : deletefaqdata) {
				String sql = "delete from T_FAVORITY where faq_id =? ";
				Object[] sqlArgs = new Object[1];
				sqlArgs[0] = faqid.intValue();
				db.execSQL(sql, sqlArgs);
			}
			db.setTransactionSuccessful(); // 设置事务成功
		} catch (Exception e) {
			LogUtils.error("删除收藏失败" + e.getMessage(), e, LOG_TAG);
		} finally {
			if (db != null) {
				db.endTransaction();// 结束事务 如果事务设置不成功，则数据不保存
				db.close();
			}
		}
	}
	
	/**
	 * 清空指定数据库中的数据
	 */
	public void clearDB() {
		// Empties eight tables one after another without a transaction. If a delete throws, the
		// exception is dropped without logging, the tables already cleared stay empty, and the
		// remaining tables keep their rows.
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();

	        // clear table data
			db.delete("T_VERSION", null, null);
			db.delete("T_FAQ_CATEGORY", null, null);
			db.delete("T_FAQ_KEY", null, null);
			db.delete("T_FAQ", null, null);

			db.delete("T_CHANNEL", null, null);
			db.delete("T_HELP", null, null);
			db.delete("T_FAVORITY", null, null);
			db.delete("T_GOOD", null, null);
		} catch (Exception e ) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
