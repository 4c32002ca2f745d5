/*
 * Creates the three tables of the history database on first open and again on upgrade.
 */
package com.talletia.handservice.develop.ui.online.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the schema of history.db: the online and labour chat history tables and the detection
 * history table that HistoryProvider serves.
 */
public class HistoryDBHelper extends SQLiteOpenHelper {

    public HistoryDBHelper(Context context) {
        // Name and version come from ProviderConstant; raising the version is what makes onUpgrade
        // run.
        super(context, ProviderConstant.DATABASE_NAME, null, ProviderConstant.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both chat tables share one schema built by createChatTable, so changing a column there
        // changes both.
        createChatTable(db, ProviderConstant.TableInfo.TABLE_NAME_ONLINE_HISTORY);
        createChatTable(db, ProviderConstant.TableInfo.TABLE_NAME_LABOUR_HISTORY);
        // The detection table keeps a numeric system time beside a text date and three report
        // texts.
        db.execSQL("create table if not exists " + ProviderConstant.TableInfo.TABLE_NAME_DETECT_HISTORY
                + " (" + ProviderConstant.TableInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ProviderConstant.TableInfo.COLUMN_SYSTEM_TIME + " INTEGER, "
                + ProviderConstant.TableInfo.COLUMN_DATE + " TEXT, "
                + ProviderConstant.TableInfo.COLUMN_NORMAL_REPORT + " TEXT, "
                + ProviderConstant.TableInfo.COLUMN_SKIP_REPORT + " TEXT, "
                + ProviderConstant.TableInfo.COLUMN_PROBLEM_REPORT + " TEXT)");
    }

    /**
     * Columns are identity, conversation, create time, picture path and text, under an
     * autoincrement _ID.
     */
    private void createChatTable(SQLiteDatabase db, String table) {
        db.execSQL("create table if not exists " + table
                + " (" + ProviderConstant.TableInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ProviderConstant.TableInfo.COLUMN_IDENTITY + " INTEGER, "
                + ProviderConstant.TableInfo.COLUMN_CONVERSATION + " TEXT, "
                + ProviderConstant.TableInfo.COLUMN_CREATE_TIME + " INTEGER, "
                + ProviderConstant.TableInfo.COLUMN_PIC_PATH + " TEXT, "
                + ProviderConstant.TableInfo.COLUMN_TEXT + " TEXT)");
    }

    /**
     * Every statement uses create table if not exists, so calling onCreate again adds only tables
     * missing from the file; a table that already exists keeps the columns it had.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // the history is kept; tables a newer version adds are created
        onCreate(db);
    }
}
