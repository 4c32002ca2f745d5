/*
 * Reads and writes three history tables through the app's ContentResolver, using the URIs and
 * column names defined in ProviderConstant. Online and labour entries share one column set and are
 * read back newest first in fixed-size pages. A timestamp cut-off keeps rows inserted after the
 * first page from shifting later pages. The detect table is emptied by each call to
 * insertDetectHistoryInfo before it writes its row. The readers return null when the query gives
 * no cursor or no rows, and an empty or partial list when positions fall outside the result or an
 * exception stops reading; they close any cursor they obtained.
 */
package com.talletia.handservice.develop.ui.online.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class ProviderCommon {
    // 在线咨询一次请求数据的最大数量
    private static final int MAX_REQUEST_ONLINE_HISTORY_COUNT = 2;
    // 人工服务一次请求数据的最大数量
    private static final int MAX_REQUEST_LABOUR_HISTORY_COUNT = 5;
    // 检测历史的最大数量
    private static final int MAX_REQUEST_DETECT_HISTORY_COUNT = 10;
    
    /**
     * Maps one entry onto the shared column set and inserts it into the online table. A null entry
     * is ignored, and a null conversation is stored as an empty string, while a null picture path
     * or text is put as null. The row URI returned by the provider is discarded.
     */
    public static void insertOnlineHistoryInfo(Context context, HistoryInfo historyInfo) {
        if (historyInfo != null) {
            ContentValues values = new ContentValues();
            int indentity = historyInfo.getIndentity();
            String conversations = historyInfo.getConversations();
            long time = historyInfo.getTime();
            String picPath = historyInfo.getPicFilePath();
            String text = historyInfo.getText();
            
            values.put(ProviderConstant.TableInfo.COLUMN_IDENTITY, indentity);
            values.put(ProviderConstant.TableInfo.COLUMN_CONVERSATION, conversations == null ? "" : conversations);
            values.put(ProviderConstant.TableInfo.COLUMN_CREATE_TIME, time);
            values.put(ProviderConstant.TableInfo.COLUMN_PIC_PATH, picPath);
            values.put(ProviderConstant.TableInfo.COLUMN_TEXT, text);
            
            ContentResolver cResolver = context.getContentResolver();
            cResolver.insert(ProviderConstant.TableInfo.CONTENT_URI_ONLINE_HISTORY, values);
        }
    }
    
    /**
     * Same mapping as insertOnlineHistoryInfo, but it targets the labour table and logs the
     * returned row URI at error level.
     */
    public static void insertLabourHistoryInfo(Context context, HistoryInfo historyInfo) {
        if (historyInfo != null) {
            ContentValues values = new ContentValues();
            int indentity = historyInfo.getIndentity();
            String conversations = historyInfo.getConversations();
            long time = historyInfo.getTime();
            String picPath = historyInfo.getPicFilePath();
            String text = historyInfo.getText();
            
            values.put(ProviderConstant.TableInfo.COLUMN_IDENTITY, indentity);
            values.put(ProviderConstant.TableInfo.COLUMN_CONVERSATION, conversations == null ? "" : conversations);
            values.put(ProviderConstant.TableInfo.COLUMN_CREATE_TIME, time);
            values.put(ProviderConstant.TableInfo.COLUMN_PIC_PATH, picPath);
            values.put(ProviderConstant.TableInfo.COLUMN_TEXT, text);
            
            ContentResolver cResolver = context.getContentResolver();
            Uri uri = cResolver.insert(ProviderConstant.TableInfo.CONTENT_URI_LABOUR_HISTORY, values);
            Log.e("ProviderCommon", "uri=" + uri);
        }
    }
    
    /**
     * 按页获取创建时间早于systemTime的历史记录（按时间倒序）
     * @param requestTimes 请求次数（即第几页）
     * @param systemTime 开始时间
     */
    public static ArrayList<HistoryInfo> getOnlineHistoryInfos(Context context, int requestTimes, long systemTime) {
        // The list is created before the query, so an exception partway through the loop still
        // returns the entries already read.
        ArrayList<HistoryInfo> historyList = new ArrayList<HistoryInfo>();
        Cursor cursor = null;
        ContentResolver cResolver = context.getContentResolver();
        
        try {
            // The cut-off is concatenated into the selection as "created<" plus the number, so a
            // row whose time equals systemTime is excluded. Passing the same systemTime for every
            // page keeps offsets stable when newer rows are inserted between requests.
            cursor = cResolver.query(ProviderConstant.TableInfo.CONTENT_URI_ONLINE_HISTORY, null, 
                    ProviderConstant.TableInfo.COLUMN_CREATE_TIME + "<" + systemTime, 
                    null, ProviderConstant.TableInfo.COLUMN_CREATE_TIME + " desc");
            // No rows gives null rather than an empty list, so callers must handle both. Returning
            // here still runs the finally block that closes the cursor.
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            // The page window over the descending result is inclusive at both ends: requestTimes 1
            // covers positions 0 to 1, and requestTimes 3 covers 4 to 5. A value of 0 or less
            // gives negative positions, which never move, so the result is an empty list.
            int start = (requestTimes - 1) * MAX_REQUEST_ONLINE_HISTORY_COUNT;
            int end = requestTimes * MAX_REQUEST_ONLINE_HISTORY_COUNT - 1;
            for (int i = start; i < end + 1; i++) {
                boolean isMoveSuccess = cursor.moveToPosition(i);
                // Positions past the last row fail to move. The final page may therefore hold
                // fewer than two entries, and a page beyond the end comes back empty.
                if (!isMoveSuccess) {
                    continue;
                }
                int indentity = cursor.getInt(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_IDENTITY));
                String conversations = cursor.getString(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_CONVERSATION));
                long time = cursor.getLong(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_CREATE_TIME));
                String picPath = cursor.getString(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_PIC_PATH));
                String text = cursor.getString(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_TEXT));
                HistoryInfo historyInfo = new HistoryInfo();
                historyInfo.setIndentity(indentity);
                historyInfo.setConversations(conversations);
                historyInfo.setTime(time);
                historyInfo.setPicFilePath(picPath);
                historyInfo.setText(text);
                
                historyList.add(historyInfo);
            }
        } catch (Exception e) {
            // Any exception from the query or from reading columns is only printed, and the
            // entries collected before it are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return historyList;
    }
    
    /**
     * 按页获取创建时间早于systemTime的历史记录（按时间倒序）
     * @param requestTimes 请求次数（即第几页）
     * @param systemTime 开始时间
     */
    public static ArrayList<HistoryInfo> getLabourHistoryInfos(Context context, int requestTimes, long systemTime) {
        ArrayList<HistoryInfo> historyList = new ArrayList<HistoryInfo>();
        Cursor cursor = null;
        ContentResolver cResolver = context.getContentResolver();
        
        try {
            cursor = cResolver.query(ProviderConstant.TableInfo.CONTENT_URI_LABOUR_HISTORY, null, 
                    ProviderConstant.TableInfo.COLUMN_CREATE_TIME + "<" + systemTime, 
                    null, ProviderConstant.TableInfo.COLUMN_CREATE_TIME + " desc");
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            // Labour pages are five rows each: requestTimes 2 gives start 5 and end 9, and the
            // loop visits positions 5 through 9.
            int start = (requestTimes - 1) * MAX_REQUEST_LABOUR_HISTORY_COUNT;
            int end = requestTimes * MAX_REQUEST_LABOUR_HISTORY_COUNT - 1;
            Log.e("ProviderCommon", "start=" + start + ";;;end=" + end);
            // Each page request walks a fresh cursor over the whole filtered result, and only
            // positions inside the window become entries.
            for (int i = start; i < end + 1; i++) {
                boolean isMoveSuccess = cursor.moveToPosition(i);
                if (!isMoveSuccess) {
                    continue;
                }
                int indentity = cursor.getInt(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_IDENTITY));
                String conversations = cursor.getString(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_CONVERSATION));
                long time = cursor.getLong(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_CREATE_TIME));
                String picPath = cursor.getString(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_PIC_PATH));
                String text = cursor.getString(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_TEXT));
                HistoryInfo historyInfo = new HistoryInfo();
                historyInfo.setIndentity(indentity);
                historyInfo.setConversations(conversations);
                historyInfo.setTime(time);
                historyInfo.setPicFilePath(picPath);
                historyInfo.setText(text);
                
                historyList.add(historyInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return historyList;
    }
    
    /**
     * A null selection removes every row of the detect table.
     */
    public static void deleteDetectHistoryInfo(Context context) {
        ContentResolver cResolver = context.getContentResolver();
        cResolver.delete(ProviderConstant.TableInfo.CONTENT_URI_DETECT_HISTORY, null, null);
    }
    
    public static void insertDetectHistoryInfo(Context context, HistoryInfo historyInfo) {
        // The clear runs before the null check, so passing null empties the table without
        // inserting anything. Otherwise the table ends up holding only this one row, unless the
        // insert itself fails.
        deleteDetectHistoryInfo(context);
        
        if (historyInfo != null) {
            ContentValues values = new ContentValues();
            // Detect rows use their own columns: the system time, the date and the three report
            // strings, with no defaults applied to null values.
            long systemTime = historyInfo.getSystemTime();
            String date = historyInfo.getDate();
            String normalReport = historyInfo.getNormalReport();
            String skipReport = historyInfo.getSkipReport();
            String problemReport = historyInfo.getProblemReport();
            values.put(ProviderConstant.TableInfo.COLUMN_SYSTEM_TIME, systemTime);
            values.put(ProviderConstant.TableInfo.COLUMN_DATE, date);
            values.put(ProviderConstant.TableInfo.COLUMN_NORMAL_REPORT, normalReport);
            values.put(ProviderConstant.TableInfo.COLUMN_SKIP_REPORT, skipReport);
            values.put(ProviderConstant.TableInfo.COLUMN_PROBLEM_REPORT, problemReport);
            
            ContentResolver cResolver = context.getContentResolver();
            cResolver.insert(ProviderConstant.TableInfo.CONTENT_URI_DETECT_HISTORY, values);
        }
    }
    
    public static ArrayList<HistoryInfo> getDetectHistoryInfos(Context context) {
        ArrayList<HistoryInfo> historyList = new ArrayList<HistoryInfo>();
        Cursor cursor = null;
        ContentResolver cResolver = context.getContentResolver();
        
        try {
            // With no selection and no sort order, every row comes back in the provider's default
            // order.
            cursor = cResolver.query(ProviderConstant.TableInfo.CONTENT_URI_DETECT_HISTORY, null, 
                    null, 
                    null, null);
            // As in the paged readers, an empty table yields null rather than an empty list.
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                boolean isMoveSuccess = cursor.moveToPosition(i);
                if (!isMoveSuccess) {
                    continue;
                }
                long systemTime = cursor.getLong(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_SYSTEM_TIME));
                String date = cursor.getString(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_DATE));
                String normalReport = cursor.getString(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_NORMAL_REPORT));
                String skipReport = cursor.getString(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_SKIP_REPORT));
                String problemReport = cursor.getString(cursor.getColumnIndex(ProviderConstant.TableInfo.COLUMN_PROBLEM_REPORT));
                HistoryInfo historyInfo = new HistoryInfo();
                historyInfo.setSystemTime(systemTime);
                historyInfo.setDate(date);
                historyInfo.setNormalReport(normalReport);
                historyInfo.setSkipReport(skipReport);
                historyInfo.setProblemReport(problemReport);
                
                historyList.add(historyInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return historyList;
    }
    
    public static int getDetectHistoryInfoCount(Context context) {
        ContentResolver cResolver = context.getContentResolver();
        Cursor cursor = null;
        
        try {
            cursor = cResolver.query(ProviderConstant.TableInfo.CONTENT_URI_DETECT_HISTORY, null, null, null, null);
            // Zero is returned for an empty table, for a null cursor and for a failed query, so a
            // caller cannot tell these cases apart.
            if (cursor == null) {
                return 0;
            }
            
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return 0;
    }
}
