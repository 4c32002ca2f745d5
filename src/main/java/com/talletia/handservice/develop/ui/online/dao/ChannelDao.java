/*
 * Keeps channel records in T_CHANNEL and the file each channel's savepath points to. Reads return
 * beans ordered by orderid or a single savepath. Writes insert, update or delete one row per call.
 * deleteChannel removes the file on disk only after the row delete has committed. Each method
 * opens and closes its own database handle.
 */
package com.talletia.handservice.develop.ui.online.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talletia.handservice.develop.ui.online.bean.ChannelBean;
import com.talletia.handservice.develop.ui.online.common.LogUtils;
import com.talletia.handservice.develop.ui.online.db.DBOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChannelDao {
    private static String LOG_TAG = ChannelDao.class.getName();
    private DBOpenHelper dbHelper;
    private Context mContext;

    public ChannelDao(Context context)
    {
    	mContext=context;
        dbHelper = new DBOpenHelper(context);
    }

    /**
     * Returns every channel sorted by orderid, or null when the table is empty or the query fails;
     * each bean gets from set to 0.
     */
    public List<ChannelBean> getChannels() {
    	List<ChannelBean> list=null;
  	 SQLiteDatabase db=null;
  	 Cursor cursor=null;
  	 try {
			db= dbHelper.getReadableDatabase();
			String sql = "select channelid,channelname,channel_content,savepath from T_CHANNEL " +
					" order by orderid ";
	
			cursor = db.rawQuery(sql, null);
		 	if (cursor != null && cursor.getCount() > 0) {
		 		list = new ArrayList<ChannelBean>();
				while (cursor.moveToNext()) {
					ChannelBean channel=new ChannelBean();
					channel.setChannelid(cursor.getInt(cursor.getColumnIndex("channelid")));
					channel.setChannelname(cursor.getString(cursor.getColumnIndex("channelname")));
					channel.setChannel_content(cursor.getString(cursor.getColumnIndex("channel_content")));
					channel.setSavepath(cursor.getString(cursor.getColumnIndex("savepath")));
					channel.setFrom(0);
					list.add(channel);
				}
			}	
		} catch (Exception e) {
			LogUtils.error("查询频道数据失败" + e.getMessage(), e, LOG_TAG);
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

    /**
     * Deletes the row with the channel's id in a transaction. On failure it returns false without
     * touching the file. Otherwise it removes the file at savePath if one exists and returns true
     * whatever the file step does.
     */
    public boolean deleteChannel(ChannelBean channel,String savePath){
        boolean result = true;
        SQLiteDatabase sqliteDatabase = null;
        try{
            sqliteDatabase = dbHelper.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            String sql = "DELETE FROM T_CHANNEL WHERE channelid=?";
            Object[] bindArgs = {channel.getChannelid()};
            sqliteDatabase.execSQL(sql, bindArgs);
            sqliteDatabase.setTransactionSuccessful();

        }catch(Exception e){
            LogUtils.error("删除频道数据失败" + e.getMessage(), e, LOG_TAG);
            return false;
        }finally{
            if(sqliteDatabase != null){
                sqliteDatabase.endTransaction();
                sqliteDatabase.close();
            }
        }
        // Reached only after the row delete committed, so a failed delete leaves the file in
        // place.
        File file = new File(savePath);
        if(file.exists()){
            file.delete();
            Log.d("Delete Channel",savePath);
        }

        return result;
    }

    /**
     * Inserts one channel row with nine bound columns; an exception rolls back the insert and
     * returns false.
     */
    public boolean saveChannel(ChannelBean channelBean) {
        boolean result = true;
        SQLiteDatabase sqliteDatabase = null;
        try {
            sqliteDatabase = dbHelper.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            String sql = "insert into T_CHANNEL(channelid,channelname,picurl,savepath," +
                    "orderid,channel_content,create_time,update_time,ispublish) values" +
                    " (?,?,?,?,?,?,?,?,?)";
            Object[] bindArgs = {channelBean.getChannelid(), channelBean.getChannelname(), channelBean.getPicurl(), channelBean.getSavepath(),
                    channelBean.getOrderid(), channelBean.getChannel_content(), channelBean.getCreate_time(),channelBean.getUpdate_time(),channelBean.getIspublish()};
            sqliteDatabase.execSQL(sql, bindArgs);
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("保存频道数据失败" + e.getMessage(), e, LOG_TAG);
            result = false;
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.endTransaction();
                sqliteDatabase.close();
            }
        }

        return result;
    }

    /**
     * Returns the savepath of the channel with the given id. Returns null when no row matches or
     * the query fails.
     */
    public String getChannelCountByID(int channelID)
    {
    	String path=null;
    	 SQLiteDatabase db=null;
    	 Cursor cursor=null;
    	 try {
				db= dbHelper.getReadableDatabase();
				String sql = "select savepath  from T_CHANNEL where channelid = ? ";
			 	// rawQuery binds only strings, so the id is converted first.
			 	cursor = db.rawQuery(sql,new String[] { String.valueOf(channelID) });
			 	if (cursor != null && cursor.getCount() > 0) {
			 		// Only the first matching row is read if several share the id.
			 		cursor.moveToFirst();
			 		path=cursor.getString(0);
				}	
			} catch (Exception e) {
				LogUtils.error("查询指定频道数据失败" + e.getMessage(), e, LOG_TAG);
				return null;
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
     	return path;
    }

    /**
     * Updates name, savepath, content and orderid for the matching channelid without a
     * transaction; errors are only logged and nothing is returned.
     */
    public void updataChannel(ChannelBean channel) {
        SQLiteDatabase sqliteDatabase = null;
        try {
            sqliteDatabase = dbHelper.getWritableDatabase();
            String sql = "update T_CHANNEL set channelname=? ,savepath=?, channel_content=? , orderid=? " +
                    " where channelid = ?";
            Object[] bindArgs = {channel.getChannelname(),
                    channel.getSavepath(), channel.getChannel_content(),
                    channel.getOrderid(), channel.getChannelid()
            };
            sqliteDatabase.execSQL(sql, bindArgs);

        } catch (Exception e) {
            LogUtils.error("更新频道数据失败" + e.getMessage(), e, LOG_TAG);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.close();
            }
        }
    }
}
