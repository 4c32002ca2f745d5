/*
 * Stores FAQ categories in the T_FAQ_CATEGORY table and reads how many FAQs each used category
 * holds. saveOrUpdateCate is the sync entry point: it loads the stored class ids through
 * getCateALLIDMap, keyed with the CATE prefix. It then sorts incoming beans into insert, delete
 * and update lists by whether the id is already stored and by the isused flag, and hands each list
 * to its batch method. Each method opens and closes its own database handle, so no connection is
 * held between calls.
 */
package com.talletia.handservice.develop.ui.online.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.handservice.develop.ui.online.bean.CategoryBean;
import com.talletia.handservice.develop.ui.online.common.LogUtils;
import com.talletia.handservice.develop.ui.online.db.DBOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryDao {
    /**
     * Tag passed to every LogUtils call in this class.
     */
    private static String LOG_TAG = CategoryDao.class.getName();
    private DBOpenHelper dbHelper;

    /**
     * Key prefix for the id map, e.g. classid 7 becomes the key "CATE_7".
     */
    private static final String CATE = "CATE_";

    public CategoryDao(Context context) {
        dbHelper = new DBOpenHelper(context);
    }

    /**
     * Deletes every listed id inside one transaction. An exception, including one from a null
     * list, returns false, and the whole batch is rolled back. An empty list commits nothing and
     * returns true.
     */
    public boolean deleteBatchCateory(List<Integer> ids) {
        SQLiteDatabase sqliteDatabase = null;
        try {
            sqliteDatabase = dbHelper.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            for (Integer id : ids) {
                String sql = "DELETE FROM  T_FAQ_CATEGORY WHERE classid=?";
                Object[] bindArgs = {id};
                sqliteDatabase.execSQL(sql, bindArgs);
            }
            // Reached only after every delete ran, so a partial failure never commits.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("批量删除分类失败" + e.getMessage(), e, LOG_TAG);
            return false;
        } finally {
            if (sqliteDatabase != null) {
                // Runs even after the catch returns false; endTransaction commits only if
                // setTransactionSuccessful was called, otherwise it rolls back.
                sqliteDatabase.endTransaction();
                sqliteDatabase.close();
            }
        }
        return true;
    }

    /**
     * Inserts each bean as a new row in one transaction; any failing insert rolls back the whole
     * batch and returns false.
     */
    public boolean saveBatchClassData(List<CategoryBean> list) {
        SQLiteDatabase sqliteDatabase = null;
        try {
            sqliteDatabase = dbHelper.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            for (CategoryBean classInfo : list) {
                String sql = "insert into T_FAQ_CATEGORY(classid,class_name,update_time," +
                        "create_time,isused,parentid) values (?,?,?,?,?,?)";
                Object[] bindArgs = {classInfo.getClassid(), classInfo.getClass_name(),
                        classInfo.getUpdate_time(), classInfo.getCreate_time(),
                        classInfo.getIsused(), classInfo.getParentid()
                };
                sqliteDatabase.execSQL(sql, bindArgs);
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("指量保存分类数据失败" + e.getMessage(), e, LOG_TAG);
            return false;
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
                sqliteDatabase.close();
            }
        }
        return true;
    }

    /**
     * Returns the stored class ids as keys mapped to 0. Returns null when the table has no rows or
     * the query fails, and saveOrUpdateCate reads null as nothing stored.
     */
    public Map<String, Object> getCateALLIDMap() {
        Map<String, Object> cateMap = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            String sql = "select classid  from T_FAQ_CATEGORY";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Created only when rows exist, so an empty table yields null rather than an empty
                // map.
                cateMap = new HashMap();
                while (cursor.moveToNext()) {
                    cateMap.put(CATE +cursor.getInt(0), 0);
                }
            }
        } catch (Exception e) {
            LogUtils.error("查询分类数据失败" + e.getMessage(), e, LOG_TAG);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return cateMap;
    }

    /**
     * Rewrites every column of the row whose classid matches each bean, in one transaction; a
     * failure is logged and the batch rolled back, with nothing returned to the caller.
     */
    public void updataBatchCateInfo(List<CategoryBean> lists) {
        SQLiteDatabase sqliteDatabase = null;
        try {
            sqliteDatabase = dbHelper.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            for (CategoryBean cate : lists) {
                String sql = "update T_FAQ_CATEGORY set class_name=? , update_time=? ," +
                        " create_time =?, isused=? , parentid = ? where classid = ?";
                Object[] bindArgs = {cate.getClass_name(), cate.getUpdate_time(), cate.getCreate_time(),
                        cate.getIsused(), cate.getParentid(), cate.getClassid()
                };
                sqliteDatabase.execSQL(sql, bindArgs);
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("批量修改指定分类数据失败" + e.getMessage(), e, LOG_TAG);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
                sqliteDatabase.close();
            }
        }
    }

    /**
     * Example: stored ids {1,2}; incoming id 1 with isused 0 is deleted, id 2 with isused 1 is
     * updated, id 3 with isused 1 is inserted, id 4 with isused 0 is skipped.
     */
    public void saveOrUpdateCate(List<CategoryBean> lists) {
        if (lists == null) {
            return;
        }
        Map<String, Object> cateMap = getCateALLIDMap();
        if (cateMap != null) {
            List<CategoryBean> saveList = new ArrayList<CategoryBean>();
            List<Integer> delList = new ArrayList<Integer>();
            List<CategoryBean> updList = new ArrayList<CategoryBean>();
            for (CategoryBean cate : lists) {
                int classId = cate.getClassid();
                // A new id whose isused is not 1 is dropped rather than stored.
                if (!cateMap.containsKey(CATE + classId)) {
                    if (cate.getIsused() == 1) {
                        saveList.add(cate);
                    }
                } else {
                    if (cate.getIsused() == 0) {
                        delList.add(classId);
                    } else {
                        updList.add(cate);
                    }
                }
            }
            // Inserts, deletes and updates run as three separate transactions, so a failure in one
            // batch does not roll back the others.
            if (saveList.size() > 0) {
                saveBatchClassData(saveList);
                LogUtils.debug("新增：" + saveList.size() + " 条FAQ分类", LOG_TAG);
                saveList.clear();
            }
            if (delList.size() > 0) {
                deleteBatchCateory(delList);
                LogUtils.debug("删除：" + delList.size() + " 条FAQ分类", LOG_TAG);
                delList.clear();
            }
            if (updList.size() > 0) {
                updataBatchCateInfo(updList);
                LogUtils.debug("修改：" + updList.size() + " 条FAQ分类", LOG_TAG);
                updList.clear();
            }
            cateMap.clear();
        } else {
            // With no id map (empty table or failed query), every bean is inserted, including ones
            // whose isused is 0.
            saveBatchClassData(lists);
            LogUtils.info("新增：" + lists.size() + " 条FAQ分类", LOG_TAG);
        }
    }

    /**
     * Returns one bean per used category that has at least one FAQ, carrying its name, id and FAQ
     * count; null when nothing matches or the query fails.
     */
    public List<CategoryBean> getFaqCateory() {
        List<CategoryBean> list=null;
     	 SQLiteDatabase db=null;
     	 Cursor cursor=null;
     	 try {
				db= dbHelper.getReadableDatabase();
				// The inner query counts T_FAQ rows per class_id. The left join adds the category
				// name, and the IN clause keeps only categories with ISUSED = 1. Categories with
				// no FAQs never appear, because T_FAQ drives the rows.
				String sql = "SELECT A.totalrecord,A.class_id,B.CLASS_NAME as class_name" +
						" FROM (SELECT COUNT(A.class_id) as totalrecord,A.class_id as class_id " +
						"  FROM T_FAQ A  " +
						" GROUP BY A.class_id) A  LEFT JOIN  T_FAQ_CATEGORY B" +
						" ON A.class_id = B.classid WHERE  A.class_id IN (SELECT classid FROM T_FAQ_CATEGORY WHERE ISUSED = 1 )" ;
		
				cursor = db.rawQuery(sql, null);
			 	if (cursor != null && cursor.getCount() > 0) {
			 		list = new ArrayList<CategoryBean>();
					while (cursor.moveToNext()) {
				 		CategoryBean cateData = new CategoryBean();
				 		// Columns are read by their aliases, so the select list must keep the
				 		// names class_name, totalrecord and class_id.
				 		cateData.setClass_name(cursor.getString(cursor.getColumnIndex("class_name")));
				 		cateData.setTotal(cursor.getInt(cursor.getColumnIndex("totalrecord")));
				 		cateData.setClassid(cursor.getInt(cursor.getColumnIndex("class_id")));
						list.add(cateData);
					}
				}	
			} catch (Exception e) {
				LogUtils.error("查询类数据失败" + e.getMessage(), e, LOG_TAG);
			}
			finally
			{
				if(cursor!=null){
					 cursor.close();
				 }
				 if(db!=null){
					 db.close();
				 }
			}
     	 return list;
    }
}
