/*
 * Keeps a local SQLite database of service sites, seeded by copying a bundled raw resource into
 * the app's database directory. It offers static reads, inserts, updates, replaces, deletes and
 * column additions on the service_centers table, plus reads and writes of a per-city time stamp in
 * the site_province_city table. Every Context-taking method gets a fresh handle from getDb, which
 * checks the stored version against an integer resource, recopies the bundled file when it is
 * older or unreadable, and adds the business hours column when it is missing; that method then
 * closes the handle itself. The SQLiteDatabase-taking overloads work on a handle the caller owns,
 * close only their cursors, and let exceptions reach the caller. The cursor getters read by
 * position, so they expect a cursor whose columns follow the Columns.COLUMNS order.
 */
package com.talletia.handservice.develop.ui.aftersale.function;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.format.Time;
import android.util.Log;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.common.ServiceSiteInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static and the class keeps no state between calls; each Context-based method
 * opens its own handle through getDb and closes it before returning.
 */
public class DataBaseHelper {
    /**
     * Resolved through Context.getDatabasePath, so the file sits in the app's private database
     * directory; getDb also builds a temporary copy under this name plus "_tmp".
     */
    public static final String DB_NAME = "zte_service_info.db";
    public static final String ZTE_SERVICE_CENTERS_TABLE = "service_centers";
    public static final String PREF_PROVINCE = "province";
    /**
     * Also used as the column name when the region table is searched by city in getProvince and
     * readTime.
     */
    public static final String PREF_CITY = "city";
    public static final String SHARED_PREFS_NAME = "zte_service_centers";
    private static final String TAG = "ZteServiceCenter";
    /**
     * Region table searched by city in getProvince and readTime, and updated by both writeTime
     * overloads.
     */
    public static final String AS_REGION_TABLE = "site_province_city";

    /**
     * Column names of the service_centers table; BaseColumns supplies _ID, which heads the
     * projection array below.
     */
    public static class Columns implements BaseColumns {
        public static final String PROVINCE = "province";
        public static final String CITY = "city";
        public static final String NAME = "name";
        public static final String PHONENUM = "phonenum";
        public static final String ADDRESS = "address";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";
        public static final String CODE = "code";
        public static final String OBJECT = "object";
        public static final String ORGID = "orgid";
        public static final String RECEIVE_SERVICE_ABLE = "reciveServiceAble";
        public static final String RECEIVE_CENTER_ABLE = "reciveCenterAble";
        public static final String DISTRICT = "district";
        public static final String EMAIL = "email";
        public static final String ENABLED = "enabled";
        public static final String IS_OPERATION = "isOperation";
        public static final String INTRODUCE = "introduce";
        public static final String RATE = "rate";
        public static final String IS_VIRTUAL = "isVirtual";
        public static final String BUSINESS_HOURS = "businessHours";

        /**
         * Each index must equal the position of its name in COLUMNS, because the getters below
         * read by position; adding a column means changing both in step.
         */
        public static final int COLUMN_INDEX_ID = 0;
        public static final int COLUMN_INDEX_PROVINCE = 1;
        public static final int COLUMN_INDEX_CITY = 2;
        public static final int COLUMN_INDEX_NAME = 3;
        public static final int COLUMN_INDEX_PHONENUM = 4;
        public static final int COLUMN_INDEX_ADDRESS = 5;
        public static final int COLUMN_INDEX_LONGITUDE = 6;
        public static final int COLUMN_INDEX_LATITUDE = 7;
        public static final int COLUMN_INDEX_CODE = 8;
        public static final int COLUMN_INDEX_OBJECT = 9;
        public static final int COLUMN_INDEX_RECEIVE_SERVICE_ABLE = 10;
        public static final int COLUMN_INDEX_RECEIVE_CENTER_ABLE = 11;
        public static final int COLUMN_INDEX_ORGID = 12;
        public static final int COLUMN_INDEX_DISTRICT = 13;
        public static final int COLUMN_INDEX_EMAIL = 14;
        public static final int COLUMN_INDEX_ENABLED = 15;
        public static final int COLUMN_INDEX_IS_OPERATION = 16;
        public static final int COLUMN_INDEX_INTRODUCE = 17;
        public static final int COLUMN_INDEX_RATE = 18;
        public static final int COLUMN_INDEX_IS_VIRTUAL = 19;
        public static final int COLUMN_INDEX_BUSINESS_HOURS = 20;
        /**
         * Projection used by the Context-based and db-based queries, so a cursor from them has
         * NAME at position 3 and CODE at position 8, matching the index constants.
         */
        public static final String[] COLUMNS = {_ID, PROVINCE, CITY, NAME, PHONENUM, ADDRESS, LONGITUDE, LATITUDE,
                CODE, OBJECT, RECEIVE_SERVICE_ABLE, RECEIVE_CENTER_ABLE, ORGID, DISTRICT, EMAIL, ENABLED,
                IS_OPERATION, INTRODUCE, RATE, IS_VIRTUAL, BUSINESS_HOURS};
    };

    public static final String AS_PROVINCE_CITY_SHOW = "show";
    /**
     * Column of the region table that holds the last time written for a city; readTime finds it by
     * name, not by position.
     */
    public static final String AS_REGION_TABLE_TIME = "time";

    /**
     * Reports whether a table has a given column. The LIMIT 0 query fetches no rows, but the
     * cursor still carries the table's column names, and getColumnIndex returns -1 for a name that
     * is absent. Any exception, such as a missing table, is logged, and the method returns false.
     */
    private static boolean checkColumnExist(SQLiteDatabase db, String tableName,
            String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            // The cursor is closed on every path, including after an exception, so the probe never
            // leaves one open on the caller's handle.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns an open read-write handle, or null on failure; the caller must close it. An existing
     * file is kept only when its stored user_version is at least the version from the integer
     * resource. An older or unreadable file is deleted, and the bundled raw database is copied in
     * through a temporary file. The copied file's version is then raised to the resource version
     * if it is lower.
     */
    public static SQLiteDatabase getDb(Context context) {
        File dbf = null;
        FileOutputStream outStream = null;
        InputStream inStream = null;
        SQLiteDatabase db = null;
        // Target version read from an integer resource; it is compared with SQLite's user_version,
        // which getVersion and setVersion read and write.
        int new_version = context.getResources()
                .getInteger(R.integer.zte_service_info_db_version);
        try {
            dbf = context.getDatabasePath(DB_NAME);
            String db_name = dbf.getPath();
            if (dbf.exists()) {
                try {
                    db = SQLiteDatabase.openDatabase(db_name, null, SQLiteDatabase.OPEN_READWRITE);
                    // Databases created before the business hours column existed get it added here
                    if (!checkColumnExist(db, ZTE_SERVICE_CENTERS_TABLE, Columns.BUSINESS_HOURS)) {
                        // A failed ALTER is only logged; the version check still runs and the
                        // handle may be returned without the column.
                        try {
                            db.execSQL("alter table " + ZTE_SERVICE_CENTERS_TABLE + " add column \""
                                    + Columns.BUSINESS_HOURS + "\" " + "TEXT");
                        } catch (Exception e) {
                            Log.e("datahandler", "replace failed", e);
                        }
                    }
                    // Example: stored version 3 and resource 3 return the handle at once. Stored 2
                    // and resource 3 close the handle and delete the file, so the copy below
                    // replaces it and any rows or times written locally since the last copy are
                    // lost.
                    int cur_version = db.getVersion();
                    if (cur_version >= new_version) {
                        return db;
                    } else {
                        Log.i(TAG, "cur version " + cur_version + " < new version " + new_version);
                        db.close();
                        db = null;
                        dbf.delete();
                    }
                } catch (Exception e) {
                    Log.i(TAG, "db file error", e);
                    if (null != db) {
                        db.close();
                        db = null;
                    }
                    dbf.delete();
                }
            }
            // Reached only when a delete above did not remove the file; the method then gives up
            // with null rather than writing over a file that is still present.
            if (dbf.exists()) {
                return null;
            }
            Log.i(TAG, "copy db");
            boolean copyright = true;
            // The temporary database is created and closed at once so that the database directory
            // and the file exist before FileOutputStream opens the path.
            final String tmp_db_name = DB_NAME + "_tmp";
            File tmp_dbf = context.getDatabasePath(tmp_db_name);
            SQLiteDatabase tmp_db = context.openOrCreateDatabase(tmp_db_name, Context.MODE_PRIVATE,
                    null);
            tmp_db.close();
            int resource = R.raw.zte_service_info;
            inStream = context.getResources().openRawResource(resource);
            outStream = new FileOutputStream(tmp_dbf);
            // Copies the raw resource in 1024-byte chunks until read returns no more bytes. A
            // write failure stops the loop and marks the copy as failed, while a read failure
            // throws to the outer catch.
            byte buffer[] = new byte[1024];
            int count;
            while ((count = inStream.read(buffer)) > 0) {
                try {
                    outStream.write(buffer, 0, count);
                } catch (IOException e) {
                    copyright = false;
                    break;
                }
            }
            // The stream is closed before the rename so that every written byte is on disk. It is
            // set to null so the finally block does not close it a second time.
            outStream.close();
            outStream = null;
            if (copyright) {
                // The finished copy is moved onto the DB_NAME path and opened there, so a
                // half-written file never sits under the real name.
                tmp_dbf.renameTo(dbf);
                db = SQLiteDatabase.openDatabase(db_name, null, SQLiteDatabase.OPEN_READWRITE);
                int cur_version = db.getVersion();

                // Example: a bundled file at version 1 with resource version 2 is set to 2, so the
                // next getDb accepts it instead of copying again.
                if (cur_version < new_version) {
                    Log.i(TAG, "db version " + cur_version + " set new version " + new_version);
                    db.setVersion(new_version);
                }
                return db;
            } else {
                Log.e(TAG, "copy db exception");
                // After a failed write the temporary file is removed and the caller gets null.
                tmp_dbf.delete();
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            if (null != db) {
                db.close();
            }
            return null;
        } finally {
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException", e);
                }
            }
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException", e);
                }
            }
        }
    }

    /**
     * Collects the NAME of every service_centers row whose city equals the argument; the list is
     * empty on no match or failure. String.valueOf turns a null city into the text "null", which
     * is then matched literally. When getDb returns null, the query throws NullPointerException,
     * which the catch logs, and the empty list is returned.
     */
    public static ArrayList<String> getSites(Context context, String city) {
        ArrayList<String> siteList = new ArrayList<String>();
        SQLiteDatabase db = getDb(context);
        Cursor c = null;
        try {
            c = db.query(ZTE_SERVICE_CENTERS_TABLE, Columns.COLUMNS, Columns.CITY + "=?",
                    new String[] { String.valueOf(city) }, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        siteList.add(c.getString(Columns.COLUMN_INDEX_NAME));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("datahandler", "load zte service centers failed", e);
        } finally {
            if (null != c) {
                c.close();
            }
            if (null != db) {
                db.close();
            }
        }

        return siteList;
    }

    /**
     * Same lookup as getSites, but collects the CODE at position 8 of each matching row; an empty
     * list means no match or a failure.
     */
    public static ArrayList<String> getCodes(Context context, String city) {
        ArrayList<String> codeList = new ArrayList<String>();
        SQLiteDatabase db = getDb(context);
        Cursor c = null;
        try {
            c = db.query(ZTE_SERVICE_CENTERS_TABLE, Columns.COLUMNS, Columns.CITY + "=?",
                    new String[] { String.valueOf(city) }, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        codeList.add(c.getString(Columns.COLUMN_INDEX_CODE));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("datahandler", "load zte service centers failed", e);
        } finally {
            if (null != c) {
                c.close();
            }
            if (null != db) {
                db.close();
            }
        }

        return codeList;
    }

    /**
     * True when at least one row has the given code. moveToFirst alone decides it, so duplicates
     * still give true, and any failure gives false.
     */
    public static boolean hasCode(Context context, String code) {
        boolean hasCode = false;
        SQLiteDatabase db = getDb(context);
        Cursor c = null;
        try {
            c = db.query(ZTE_SERVICE_CENTERS_TABLE, Columns.COLUMNS, Columns.CODE + "=?",
                    new String[] { String.valueOf(code) }, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    hasCode = true;
                }
            }
        } catch (Exception e) {
            Log.e("datahandler", "load zte service centers failed", e);
        } finally {
            if (null != c) {
                c.close();
            }
            if (null != db) {
                db.close();
            }
        }

        return hasCode;
    }

    /**
     * Removes every row whose CODE equals the argument. A null or empty code and a null context
     * return before the database is opened, and a failed delete is only logged.
     */
    public static void deleteSite(Context context, String code) {
        if (null == code || 0 == code.length() || null == context) {
            return;
        }
        SQLiteDatabase db = getDb(context);

        if (null != db) {
            String[] whereArgs = {
                code
            };
            try {
                db.delete(ZTE_SERVICE_CENTERS_TABLE, Columns.CODE + "=?",
                        whereArgs);
            } catch (Exception e) {
                Log.e("datahandler", "delete failed, code: " + code, e);
            } finally {
                if (null != db) {
                    db.close();
                }
            }
        }

        return;
    }

    /**
     * Inserts one row built by getSiteValue. SQLiteDatabase.insert reports a constraint conflict
     * by returning -1 rather than throwing, and that result is not checked here.
     */
    public static void addSite(Context context, ServiceSiteInfo site) {
        if (null == site || null == context) {
            return;
        }
        SQLiteDatabase db = getDb(context);

        if (null != db) {
            ContentValues values = getSiteValue(site);
            try {
                db.insert(ZTE_SERVICE_CENTERS_TABLE, null, values);
            } catch (Exception e) {
                Log.e("datahandler", "add failed", e);
            } finally {
                if (null != db) {
                    db.close();
                }
            }
        }
        return;
    }

    /**
     * Overwrites every mapped column of all rows whose CODE equals the argument. The values
     * include the site's own code, so a site carrying a different code moves those rows to the new
     * code. No row is created when nothing matches.
     */
    public static void updateSite(Context context, String code, ServiceSiteInfo site) {
        if (null == site || null == context || null == code || 0 == code.length()) {
            return;
        }
        SQLiteDatabase db = getDb(context);
        if (null != db) {
            String[] whereArgs = {
                code
            };
            ContentValues values = getSiteValue(site);
            try {
                int row = db.update(ZTE_SERVICE_CENTERS_TABLE, values, Columns.CODE + "=?", whereArgs);
                // The count is 0 when no row had the code, which is the only sign that the update
                // changed nothing.
                Log.e("dbdata", "the number of rows affected: " + row+" isvirtual:"+site.getIsVirtual());
            } catch (Exception e) {
                Log.e("dbdata", "update failed", e);
            } finally {
                if (null != db) {
                    db.close();
                }
            }
        }
    }

    /**
     * Runs SQLite INSERT OR REPLACE: a row that conflicts with the new values on a unique or
     * primary key constraint is deleted first and the new row is then inserted; with no conflict
     * it acts as a plain insert. _ID is never set, so a replaced row gets a fresh row id.
     */
    public static void replaceSite(Context context, ServiceSiteInfo site) {
        if (null == site || null == context) {
            return;
        }
        SQLiteDatabase db = getDb(context);
        if (null != db) {
            ContentValues values = getSiteValue(site);
            try {
                db.replace(ZTE_SERVICE_CENTERS_TABLE, null, values);
            } catch (Exception e) {
                Log.e("datahandler", "replace failed", e);
            } finally {
                if (null != db) {
                    db.close();
                }
            }
        }
        return;
    }

    /**
     * Adds one column to service_centers. The name is wrapped in double quotes as an identifier,
     * and the type is appended as given. For example, name rate2 and type TEXT produce: alter
     * table service_centers add column "rate2" TEXT. A failure, such as a column that already
     * exists, is only logged.
     */
    public static void addColumn(Context context, String name, String type) {
        if (null == name || null == type || null == context) {
            return;
        }
        SQLiteDatabase db = getDb(context);
        if (null != db) {
            try {
                String str = "alter table " + ZTE_SERVICE_CENTERS_TABLE + " add column \""
                        + name + "\" " + type;
                db.execSQL(str);
            } catch (Exception e) {
                Log.e("datahandler", "replace failed", e);
            } finally {
                if (null != db) {
                    db.close();
                }
            }
        }
        return;
    }

    /**
     * Deletes by each code in one transaction. An exception skips setTransactionSuccessful, so
     * endTransaction rolls back every delete the loop has already made.
     */
    public static void deleteSite(Context context, ArrayList<String> codeList) {
        if (null == codeList || 0 == codeList.size() || null == context) {
            return;
        }
        SQLiteDatabase db = getDb(context);
        if (null != db) {
            try {
                db.beginTransaction();
                for (String code : codeList) {
                    String[] whereArgs = {
                        code
                    };
                    db.delete(ZTE_SERVICE_CENTERS_TABLE, Columns.CODE + "=?", whereArgs);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("datahandler", "delete data exception", e);
            } finally {
                // endTransaction must come before close; it commits only when
                // setTransactionSuccessful was reached.
                if (null != db) {
                    db.endTransaction();
                    db.close();
                }
            }
        }

        return;
    }

    /**
     * Inserts every site in one transaction. A constraint conflict makes insert return -1 without
     * throwing, so only that row is skipped and the rest still commit. A thrown exception, such as
     * a null element reaching getSiteValue, rolls back the whole batch.
     */
    public static void addSite(Context context, ArrayList<ServiceSiteInfo> siteList) {
        if (null == siteList || 0 == siteList.size() || null == context) {
            return;
        }
        SQLiteDatabase db = getDb(context);
        if (null != db) {
            try {
                db.beginTransaction();
                for (ServiceSiteInfo site : siteList) {
                    ContentValues values = getSiteValue(site);
                    db.insert(ZTE_SERVICE_CENTERS_TABLE, null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("datahandler", "add site exception", e);
            } finally {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        return;
    }

    /**
     * Updates each site's rows by that site's own code inside one transaction and logs the summed
     * count. A site whose code matches nothing adds 0 and is not inserted.
     */
    public static void updateSite(Context context, ArrayList<ServiceSiteInfo> siteList) {
        if (null == siteList || 0 == siteList.size() || null == context) {
            return;
        }
        SQLiteDatabase db = getDb(context);
        if (null != db) {
            int rows = 0;
            try {
                db.beginTransaction();
                for (ServiceSiteInfo site : siteList) {
                    String[] whereArgs = {
                            site.getCode()
                    };
                    ContentValues values = getSiteValue(site);
                    int row = db.update(ZTE_SERVICE_CENTERS_TABLE, values, Columns.CODE + "=?",
                            whereArgs);
                    rows += row;
                }
                Log.e("dbdata", "the number of rows affected: " + rows);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("datahandler", "update failed", e);
            } finally {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
        return;
    }

    /**
     * Runs INSERT OR REPLACE for each site in one transaction and logs the returned row id, which
     * is -1 when a row could not be written.
     */
    public static void replaceSite(Context context, ArrayList<ServiceSiteInfo> siteList) {
        if (null == siteList || 0 == siteList.size() || null == context) {
            return;
        }
        SQLiteDatabase db = getDb(context);
        if (null != db) {
            try {
                db.beginTransaction();
                for (ServiceSiteInfo site : siteList) {
                    ContentValues values = getSiteValue(site);
                    long id = db.replace(ZTE_SERVICE_CENTERS_TABLE, null, values);
                    Log.d("dbdata", "replace id: " + id + "  " + site.getCode());
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("datahandler", "replace site exception", e);
            } finally {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                }
            }

        }
        return;
    }

    /**
     * Runs one ALTER per entry, in the map's iteration order, inside a single transaction. SQLite
     * rolls back schema changes with the rest of the transaction, so a failing entry undoes the
     * columns added before it.
     */
    public static void addColumn(Context context, Map<String, String> columnMap) {
        if (null == columnMap || 0 == columnMap.size() || null == context) {
            return;
        }
        SQLiteDatabase db = getDb(context);
        if (null != db) {
            try {
                db.beginTransaction();
                Set<Map.Entry<String, String>> entrySet = columnMap.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    db.execSQL("alter table " + ZTE_SERVICE_CENTERS_TABLE + " add column \""
                            + entry.getKey() + "\" " + entry.getValue());
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("datahandler", "replace site exception", e);
            } finally {
                if (null != db) {
                    db.endTransaction();
                    db.close();
                }
            }

        }
        return;
    }

    /**
     * Overloads from here on use a handle the caller opened and must close. They return null or
     * false for a null handle, where the Context versions return an empty result, and they let
     * query exceptions reach the caller. Because they do not open their own transaction, a caller
     * can group several of them in one.
     */
    public static ArrayList<String> getSites(SQLiteDatabase db, String city) {
        if (null == db) {
            return null;
        }
        ArrayList<String> siteList = new ArrayList<String>();
        // The cursor is closed only when the loop finishes normally; an exception from it leaves
        // the cursor to the caller's error handling.
        Cursor c = db.query(ZTE_SERVICE_CENTERS_TABLE, Columns.COLUMNS, Columns.CITY + "=?",
                new String[] { String.valueOf(city) }, null, null, null);

        if (null != c) {
            if (c.moveToFirst()) {
                do {
                    siteList.add(c.getString(Columns.COLUMN_INDEX_NAME));
                } while (c.moveToNext());
            }
            c.close();
        }
        return siteList;
    }

    public static ArrayList<String> getCodes(SQLiteDatabase db, String city) {
        if (null == db) {
            return null;
        }
        ArrayList<String> codeList = new ArrayList<String>();
        Cursor c = db.query(ZTE_SERVICE_CENTERS_TABLE, Columns.COLUMNS, Columns.CITY + "=?",
                new String[] { String.valueOf(city) }, null, null, null);

        if (null != c) {
            if (c.moveToFirst()) {
                do {
                    codeList.add(c.getString(Columns.COLUMN_INDEX_CODE));
                } while (c.moveToNext());
            }
            c.close();
        }
        return codeList;
    }

    /**
     * True when any row carries the code; a null handle gives false without querying.
     */
    public static boolean hasCode(SQLiteDatabase db, String code) {
        if (null == db) {
            return false;
        }
        boolean hasCode = false;

        Cursor c = db.query(ZTE_SERVICE_CENTERS_TABLE, Columns.COLUMNS, Columns.CODE + "=?",
                new String[] { String.valueOf(code) }, null, null, null);

        if (null != c) {
            if (c.moveToFirst()) {
                hasCode = true;
            }
            c.close();
        }

        return hasCode;
    }

    /**
     * Unlike the Context version, this does not check code for null or empty; it passes code
     * straight through as the bound argument.
     */
    public static void deleteSite(SQLiteDatabase db, String code) {
        if (null != db) {
            String[] whereArgs = {
                code
            };
            db.delete(ZTE_SERVICE_CENTERS_TABLE, Columns.CODE + "=?", whereArgs);
        }

        return;
    }

    /**
     * A null site reaches getSiteValue and throws NullPointerException, which propagates to the
     * caller.
     */
    public static void addSite(SQLiteDatabase db, ServiceSiteInfo site) {
        if (null == db) {
            return;
        }

        ContentValues values = getSiteValue(site);
        db.insert(ZTE_SERVICE_CENTERS_TABLE, null, values);

        return;

    }

    /**
     * Same overwrite-by-code behavior as the Context version, including moving rows to the site's
     * own code; the affected row count is only logged.
     */
    public static void updateSite(SQLiteDatabase db, String code, ServiceSiteInfo site) {

        if (null == db) {
            return;
        }
        String[] whereArgs = {
            code
        };
        ContentValues values = getSiteValue(site);
        int row = db.update(ZTE_SERVICE_CENTERS_TABLE, values, Columns.CODE + "=?", whereArgs);
        Log.e("dbdata", "the affect row: " + row);

        return;
    }

    /**
     * Maps the site onto 20 columns, every entry of COLUMNS except _ID, so inserts let SQLite
     * assign the row id. The value types follow the site's getters through the matching
     * ContentValues.put overloads.
     */
    private static ContentValues getSiteValue(ServiceSiteInfo site) {
        ContentValues values = new ContentValues();
        values.put(Columns.PROVINCE, site.getProvince());
        values.put(Columns.CITY, site.getCity());
        values.put(Columns.NAME, site.getName());
        values.put(Columns.PHONENUM, site.getPhone());
        values.put(Columns.ADDRESS, site.getAddr());
        values.put(Columns.LONGITUDE, site.getLongitude());
        values.put(Columns.LATITUDE, site.getLatitude());
        values.put(Columns.CODE, site.getCode());
        values.put(Columns.OBJECT, site.getObject());
        values.put(Columns.RECEIVE_SERVICE_ABLE, site.getReciveServiceAble());
        values.put(Columns.RECEIVE_CENTER_ABLE, site.getReciveCenterAble());
        values.put(Columns.ORGID, site.getOrgId());
        values.put(Columns.DISTRICT, site.getDistrict());
        values.put(Columns.EMAIL, site.getEmail());
        values.put(Columns.ENABLED, site.getEnabled());
        values.put(Columns.IS_OPERATION, site.getIsOperation());
        values.put(Columns.INTRODUCE, site.getIntroduce());
        values.put(Columns.RATE, site.getRate());
        values.put(Columns.IS_VIRTUAL, site.getIsVirtual());
        values.put(Columns.BUSINESS_HOURS, site.getBusinessHours());
        return values;
    }

    /**
     * Each cursor getter reads the cursor's current row by position, so the cursor must already be
     * moved onto a row and must be projected with COLUMNS. A null cursor yields an empty string.
     */
    public static String getProvinceFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_PROVINCE);
    }

    public static String getCityFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_CITY);
    }

    public static String getNameFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_NAME);
    }

    public static String getPhoneFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_PHONENUM);
    }

    public static String getAddrFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_ADDRESS);
    }

    /**
     * Returns -1 when the cursor is null or the stored text is null or empty, and otherwise reads
     * the same cell as a double. For example, a cell holding 113.9 yields 113.9, and an empty cell
     * yields -1.
     */
    public static double getLongitudeFromDB(Cursor c) {
        double d = -1;
        if (null == c) {
            d = -1;
        } else {
            String longitudeString = c.getString(Columns.COLUMN_INDEX_LONGITUDE);
            if (null != longitudeString && !"".equals(longitudeString)) {
                d = c.getDouble(Columns.COLUMN_INDEX_LONGITUDE);
            } else {
                d = -1;
            }
        }
        return d;

    }

    /**
     * Same rule as the longitude getter, applied to position 7: -1 for a null cursor or an empty
     * or null cell, otherwise the cell read as a double.
     */
    public static double getLatitudeFromDB(Cursor c) {
        double d = -1;
        if (null == c) {
            d = -1;
        } else {
            String latitudeString = c.getString(Columns.COLUMN_INDEX_LATITUDE);
            if (null != latitudeString && !"".equals(latitudeString)) {
                d = c.getDouble(Columns.COLUMN_INDEX_LATITUDE);
            } else {
                d = -1;
            }
        }
        return d;
    }

    public static String getCodeFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_CODE);
    }

    /**
     * Turns the comma-separated codes in the OBJECT cell into display text. Codes "1", "2" and "3"
     * map to three string resources, joined by a separator that also comes from resources. For
     * example, "1,3" gives the first text, the separator and the third text. An unknown code stops
     * the loop and returns the text built so far, so "1,4" yields the first text followed by a
     * trailing separator.
     */
    public static String getObjectFromDB(Context context, Cursor c) {
        String serviceObject = "";
        if (null == c || null == context) {
            return serviceObject;
        }
        Map<String, String> objectMap = new HashMap<String, String>();
        objectMap.put("1",
                context.getResources().getString(R.string.as_service_object_mobile));
        objectMap.put("2",
                context.getResources().getString(R.string.as_service_object_unicom));
        objectMap.put("3",
                context.getResources().getString(R.string.as_service_object_telcom));
        String splitChar = context.getResources().getString(R.string.as_service_object_split);
        String objectNum = c.getString(Columns.COLUMN_INDEX_OBJECT);
        // Starts empty so that a null or empty cell falls through to the length check and returns
        // an empty string.
        String objectArray[] = new String[] {};
        if (null != objectNum && !"".equals(objectNum)) {
            // Splits on either the ASCII comma or the full-width comma. Spaces are kept, so "1, 3"
            // yields " 3", which is not in the map.
            objectArray = objectNum.split("[，,]");
        }
        if (null == objectArray || 0 == objectArray.length) {
            return serviceObject;
        }
        String tempObject;
        int i = 0;
        for (String obj : objectArray) {
            tempObject = objectMap.get(obj);
            if (null == tempObject) {
                return serviceObject;
            }
            serviceObject += tempObject;
            i++;
            // The counter adds the separator only between entries, never after the last one.
            if (i < objectArray.length) {
                serviceObject += splitChar;
            }
        }
        return serviceObject;

    }

    /**
     * Returns the raw stored text of the cell without interpreting it; this holds for each of the
     * simple getters that follow.
     */
    public static String getRecevieServiceAbleFromDB(Cursor c) {
        return (null == c) ? ""
                : c.getString(Columns.COLUMN_INDEX_RECEIVE_SERVICE_ABLE);
    }

    public static String getRecevieCenterAbleFromDB(Cursor c) {
        return (null == c) ? ""
                : c.getString(Columns.COLUMN_INDEX_RECEIVE_CENTER_ABLE);
    }

    public static String getOrgIdFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_ORGID);
    }

    public static String getDistrictFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_DISTRICT);
    }

    public static String getEmailFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_EMAIL);
    }

    public static String getEnabledFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_ENABLED);
    }

    public static String getIsOperationFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_IS_OPERATION);
    }

    public static String getIntroduceFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_INTRODUCE);
    }

    public static String getRateFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_RATE);
    }

    public static String getIsVirtualFromDB(Cursor c) {
        return (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_IS_VIRTUAL);
    }

    /**
     * A cursor with only 20 columns has no position 20, so the read throws there and the method
     * returns the empty default.
     */
    public static String getBusinessHoursFromDB(Cursor c) {
        String businessHour = "";
        try {
            businessHour = (null == c) ? "" : c.getString(Columns.COLUMN_INDEX_BUSINESS_HOURS);
        } catch (Exception e) {
            // Cursors without the business hours column keep the empty default
        }
        return businessHour;
    }

    /**
     * Returns the province for a city from the region table. It selects all columns and reads
     * position 1 (COLUMN_INDEX_PROVINCE), so the value depends on that table holding the province
     * second. When several rows match, the last one wins. No match, a null cell or any failure
     * gives an empty string.
     */
    public static String getProvince(Context context, String city) {
        String province = "";
        SQLiteDatabase db = getDb(context);
        Cursor c = null;
        try {
            c = db.rawQuery("select * from " + AS_REGION_TABLE + " where " + PREF_CITY
                    + " = ?", new String[] { city });
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        province = c.getString(Columns.COLUMN_INDEX_PROVINCE);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("datahandler", "load zte service centers failed", e);
        } finally {
            if (null != c) {
                c.close();
            }
            if (null != db) {
                db.close();
            }
        }
        // A NULL cell makes getString return null, which is turned into an empty string here.
        return province != null ? province : "";
    }

    /**
     * Returns the stored time text for a city. The column is found by name, so its position in the
     * region table does not matter. The last matching row wins, and a missing column, no match, a
     * NULL cell or a null handle all give an empty string.
     */
    public static String readTime(Context context, String city) {

        String lastTime = "";
        SQLiteDatabase db = getDb(context);
        if (null != db) {
            Cursor c = null;
            try {
                c = db.rawQuery("select * from " + AS_REGION_TABLE + " where " + PREF_CITY
                        + " = ?", new String[] { city });
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            int col = c.getColumnIndex(AS_REGION_TABLE_TIME);
                            if (col != -1) {
                                lastTime = c.getString(col);
                                Log.d("dbdata", "readtime" + lastTime);
                            }
                        } while (c.moveToNext());
                    }
                }
            } catch (Exception e) {
                Log.e("test", "load city time failed", e);
            } finally {
                if (null != c) {
                    c.close();
                }
                if (null != db) {
                    db.close();
                }
            }
            Log.d("dbdata", "readtime: " + lastTime);
            return lastTime != null ? lastTime : "";
        } else {
            return lastTime;
        }

    }

    /**
     * Sets the time column on every region row whose city matches. Columns.CITY has the same text
     * as PREF_CITY, so it names the same column that readTime searches. Nothing is inserted when
     * the city has no row. A null time is stored as NULL, which readTime returns as an empty
     * string.
     */
    public static void writeTime(Context context, String city, String time) {
        if (null == city || null == context) {
            return;
        }
        SQLiteDatabase db = getDb(context);
        if (null != db) {
            ContentValues values = new ContentValues();
            values.put(AS_REGION_TABLE_TIME, time);
            try {
                db.update(AS_REGION_TABLE, values, Columns.CITY + "=?", new String[] { city });
            } catch (Exception e) {
                Log.e("datahandler", "replace failed", e);
            } finally {
                if (null != db) {
                    db.close();
                }
            }
        }
        return;

    }

    /**
     * Stores the current local time in the same way as the overload above. The pattern yields 15
     * characters: eight date digits, a literal T, then six digits for hours, minutes and seconds.
     */
    public static void writeTime(Context context, String city) {
        if (null == city || null == context) {
            return;
        }
        SQLiteDatabase db = getDb(context);
        if (null != db) {
            Time nowTime = new Time();
            nowTime.setToNow();
            String timeString = nowTime.format("%Y%m%dT%H%M%S");
            Log.d("dbdata", "writetime: " + timeString);
            ContentValues values = new ContentValues();
            values.put(AS_REGION_TABLE_TIME, timeString);
            try {
                db.update(AS_REGION_TABLE, values, Columns.CITY + "=?", new String[] { city });
            } catch (Exception e) {
                Log.e("datahandler", "replace failed", e);
            } finally {
                if (null != db) {
                    db.close();
                }
            }
        }
        return;

    }

}
