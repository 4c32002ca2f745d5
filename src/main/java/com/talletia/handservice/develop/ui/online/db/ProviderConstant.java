/*
 * Holds the provider authority, database name and version, and the table names, column names and
 * content URIs that ProviderCommon uses to reach the online, labour and detect history tables.
 */
package com.talletia.handservice.develop.ui.online.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderConstant {
    public static final String AUTHORITIES = "com.talletia.handservice.online.history.provider";
    public static final String DATABASE_NAME = "history.db";
    public static final int DATABASE_VERSION = 2;
    
    /**
     * Inherits _ID from BaseColumns. The online and labour tables share the identity,
     * conversation, create-time, picture-path and text columns, while the detect table uses the
     * system-time, date and report columns below.
     */
    public static final class TableInfo implements BaseColumns {
        /**
         * These follow the Android MIME convention: the dir form describes a set of rows and the
         * item form a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.myprovider.user";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.myprovider.user";
        /**
         * Orders rows by _ID with the highest id first.
         */
        public static final String DEFAULT_SORT_ORDER = _ID + " desc";
        
        public static final String COLUMN_IDENTITY = "identity";
        public static final String COLUMN_CONVERSATION = "conversations";
        public static final String COLUMN_CREATE_TIME = "created";
        public static final String COLUMN_PIC_PATH = "picpath";
        public static final String COLUMN_TEXT = "text";
        
        public static final String TABLE_NAME_ONLINE_HISTORY = "online_history";
        public static final String TABLE_NAME_LABOUR_HISTORY = "labour_history";
        /**
         * Each content URI is built from the content scheme, the authority and the table name, so
         * its last path segment names the table.
         */
        public static final Uri CONTENT_URI_ONLINE_HISTORY = Uri.parse("content://" 
                + AUTHORITIES + "/" + TABLE_NAME_ONLINE_HISTORY);
        public static final Uri CONTENT_URI_LABOUR_HISTORY = Uri.parse("content://" 
                + AUTHORITIES + "/" + TABLE_NAME_LABOUR_HISTORY);
        
        public static final String TABLE_NAME_DETECT_HISTORY = "detect_history";
        public static final String COLUMN_SYSTEM_TIME = "system_time";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_NORMAL_REPORT = "normal_report";
        public static final String COLUMN_SKIP_REPORT = "skip_report";
        public static final String COLUMN_PROBLEM_REPORT = "problem_report";
        
        public static final Uri CONTENT_URI_DETECT_HISTORY = Uri.parse("content://" 
                + AUTHORITIES + "/" + TABLE_NAME_DETECT_HISTORY);
    }
}
