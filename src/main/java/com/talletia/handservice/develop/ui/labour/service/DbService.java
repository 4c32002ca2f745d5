/*
 * Stores and reads chat messages in the chat_recorder SQLite table through one shared instance.
 * Every method is synchronized on that instance. Each one opens the database from the helper and
 * closes it in a finally block, so no handle stays open between calls. Messages are written with
 * addChatRecorder and marked by their create time with updateChatRecorder. They are read back
 * either as the latest fifty for a visitor or as a Page with an optional text filter, and deleted
 * per visitor.
 */
package com.talletia.handservice.develop.ui.labour.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talletia.handservice.develop.ui.labour.domain.ChatMessage;
import com.talletia.handservice.develop.ui.labour.domain.Page;
import com.talletia.handservice.develop.ui.labour.util.DatabaseHelper;
import com.talletia.handservice.develop.ui.labour.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * sqlite 数据库操作类
 * 记录聊天记录
 *
 */
public class DbService {

    private DatabaseHelper dbOpenHelper;
    public static DbService db = null;

    /**
     * Private, so getInstance is the only way to obtain the service.
     */
    private DbService(Context context) {
        dbOpenHelper = DatabaseHelper.getInstance(context);

    }

    /**
     * Synchronized on the class, so concurrent first calls still build one instance; the context
     * passed on any later call is not used.
     */
    public static synchronized DbService getInstance(Context context) {
        if (null == db) {
            db = new DbService(context);
        }
        return db;
    }

    /**
     * 添加聊天记录
     *
     * @param message
     */
    public synchronized void addChatRecorder(ChatMessage message) {
        if (message != null) {
            Log.d("addChatRecorder", "chatid=" + message.getChatId() + "-content:" + message.getMessage());
            // This local db is the SQLiteDatabase and shadows the static singleton field of the
            // same name.
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("msg_id", message.getMsgId());
                values.put("chat_id", message.getChatId());
                values.put("from_id", message.getFromId());
                values.put("to_id", message.getToId());
                values.put("message", message.getMessage());
                // Stored as the string DateUtil produces; updateChatRecorder finds rows by
                // comparing against that same string form, so both sides must format dates the
                // same way.
                String timeStr = DateUtil.toString(message.getCreateTime());
                values.put("create_time", timeStr);
                // A null read flag stores 0. Any other value is stored as it is.
                values.put("is_read", message.isRead() == null ? 0 : message.isRead());
                values.put("type", message.getTy());
                values.put("show_name", message.getShowName());
                db.insert("chat_recorder", null, values);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 更新聊天记录
     *
     * @param date
     */
    public synchronized void updateChatRecorder(Date date) {
        Log.d("DbService", DateUtil.toString(date));
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            // Matches rows by exact create_time string equality and sets is_read to -1; any SQL
            // error is printed and swallowed, so the caller sees no failure.
            db.execSQL("update chat_recorder set is_read =-1 where create_time ='" +
                    DateUtil.toString(date) + "'");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 获取聊天记录
     *
     * @param visitorId 他人帐号
     * @return
     */
    public synchronized List<ChatMessage> getChatRecorders(String visitorId) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        List<ChatMessage> chatlist = new ArrayList<ChatMessage>();
        try {
            // The inner query takes the 50 matching rows with the highest ids and the outer query
            // re-sorts them ascending, so the list runs oldest to newest and ends with the latest
            // message.
            cursor = db.rawQuery("select * from ("
                    + "select id,msg_id,chat_id,from_id,to_id,message,create_time,is_read,show_name,type from chat_recorder"
                    + " where from_id=? or to_id=? order by id desc limit 0,50" +
                    ") order by id asc "
                    , new String[]{visitorId, visitorId});
            String from = "";
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                //消息
                message.setChatId(cursor.getInt(cursor.getColumnIndex("chat_id")));
                message.setFromId(cursor.getString(cursor.getColumnIndex("from_id")));
                message.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                message.setTy(cursor.getString(cursor.getColumnIndex("type")));
                String strDate = cursor.getString(cursor.getColumnIndex("create_time"));
                Date pushTime = DateUtil.toDate(strDate);
                from = message.getFromId();
                message.setCreateTime(pushTime);
                // left is true whenever the sender is anyone other than visitorId.
                message.setLeft(!from.equals(visitorId));
                //分享信息相关
                message.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
                message.setShowName(cursor.getString(cursor.getColumnIndex("show_name")));
                message.setRead(cursor.getInt(cursor.getColumnIndex("is_read")));
                //增加
                chatlist.add(message);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return chatlist;
    }

    /**
     * Builds one page of the visitor's history, optionally filtered by key; curPage is 1-based,
     * and with last set it is replaced by the final page number.
     */
    public synchronized Page getChatRecorders(String visitorId, Integer curPage, Integer pageSize,
                                              boolean last, String key) {

        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        Page page = new Page();
        page.setCurPage(curPage);
        page.setPageSize(pageSize);
        List<ChatMessage> datas = new ArrayList<ChatMessage>();
        String sql = "";
        List<String> args = new ArrayList<String>();
        // A null or blank key adds no filter; otherwise the LIKE argument goes first because its
        // placeholder precedes the two id placeholders in both queries.
        if (key != null && key.trim().length() != 0) {
            sql = " message like ? and ";
            args.add("%" + key + "%");
        }
        args.add(visitorId);
        args.add(visitorId);
        try {
            //获取总记录数;
            cursor = db.rawQuery("select count(1) sum from chat_recorder " +
                    "where " + sql + " (from_id=? or to_id=?) "
                    , args.toArray(new String[0]));
            // With no matching rows total stays 0, and the page formula gives (0-1)/pageSize+1 = 1
            // since Java integer division truncates toward zero.
            if (cursor.moveToNext()) {
                int sum = cursor.getInt(cursor.getColumnIndex("sum"));
                page.setTotal(sum);
            }
            // Example: 25 rows with pageSize 10 gives (25-1)/10+1 = 3 pages. A pageSize of 0 throws
            // ArithmeticException.
            page.setTotalPage(((page.getTotal() - 1) / pageSize) + 1);
            // Closed here because the variable is reused for the page query and the finally block
            // only closes the last cursor.
            cursor.close();
            //获取分页
            int limLine = (curPage - 1) * pageSize;
            if (last) {
                page.setCurPage(page.getTotalPage());
                limLine = (page.getTotalPage() - 1) * pageSize;
            }
            // Bound, after the two id arguments, to the LIMIT ?,? placeholders as offset then
            // count.
            args.add(limLine + "");
            args.add(pageSize + "");
            // The inner query is already ascending, so the outer ordering leaves the page as
            // selected.
            cursor = db.rawQuery("select * from ("
                    + "select id,msg_id,chat_id,from_id,to_id,message,create_time,is_read,show_name,type from chat_recorder "
                    + "where " + sql + " (from_id=? or to_id=?)  order by id asc limit ?,?" +
                    ") order by id asc "
                    , args.toArray(new String[0])
            );
            String from = "";
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                //消息
                message.setChatId(cursor.getInt(cursor.getColumnIndex("chat_id")));
                message.setFromId(cursor.getString(cursor.getColumnIndex("from_id")));
                message.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                message.setTy(cursor.getString(cursor.getColumnIndex("type")));
                String strDate = cursor.getString(cursor.getColumnIndex("create_time"));
                Date pushTime = DateUtil.toDate(strDate);
                message.setCreateTime(pushTime);
                from = message.getFromId();
                message.setLeft(!from.equals(visitorId));
                //分享信息
                message.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
                message.setShowName(cursor.getString(cursor.getColumnIndex("show_name")));
                // is_read is selected but, unlike the 50-row query, not copied to the message.
                datas.add(message);
            }
            page.setList(datas);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return page;
    }

    /**
     * 删除他人相关的所有聊天记录
     *
     * @param visitorId
     */
    public synchronized void deleteChatReCorder(String visitorId) {
        Log.d("deleteChat", "deleteAllChatReCorder");
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            // Also removes every row whose chat_id is null, whichever visitor it belongs to.
            db.delete("chat_recorder", "from_id=? or to_id=? or chat_id is null",
                    new String[]{visitorId, visitorId});
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

}
