/*
 * Serves three history tables, online_history, labour_history and detect_history, to content
 * resolvers through one authority. Each table has a collection path and a "/#" single-row path,
 * matched to codes by a static UriMatcher. query uses SQLiteQueryBuilder with fixed column maps,
 * sorts by newest _id by default, and registers the cursor for change notifications. insert,
 * update and delete notify observers after writing, and a row id in the path narrows update and
 * delete to that row. DatabaseHelper is created in onCreate and opened on each call.
 */
package com.talletia.handservice.ui.online.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class HistoryProvider extends ContentProvider {

    /**
     * Set in onCreate, which the system calls before any query or write on the provider.
     */
    private DatabaseHelper dbHelper;

    /**
     * Match codes: odd values are collection paths, even values are single-row paths ending in a
     * numeric id.
     */
    private static final int MULTIPLE_ONLINE = 1;
    private static final int SINGLE_ONLINE = 2;
    private static final int MULTIPLE_LABOUR = 3;
    private static final int SINGLE_LABOUR = 4;
    private static final int MULTIPLE_DETECT = 5;
    private static final int SINGLE_DETECT = 6;

    /**
     * Unmatched URIs return NO_MATCH, which none of the switch cases below handle.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.talletia.handservice.online.history.provider",
                "online_history", MULTIPLE_ONLINE);
        uriMatcher.addURI("com.talletia.handservice.online.history.provider",
                "online_history/#", SINGLE_ONLINE);
        uriMatcher.addURI("com.talletia.handservice.online.history.provider",
                "labour_history", MULTIPLE_LABOUR);
        uriMatcher.addURI("com.talletia.handservice.online.history.provider",
                "labour_history/#", SINGLE_LABOUR);
        uriMatcher.addURI("com.talletia.handservice.online.history.provider",
                "detect_history", MULTIPLE_DETECT);
        uriMatcher.addURI("com.talletia.handservice.online.history.provider",
                "detect_history/#", SINGLE_DETECT);
    }

    /**
     * Maps each allowed column name to itself. With a projection map set, SQLiteQueryBuilder
     * rejects requested columns that are not in the map.
     */
    private static final HashMap<String, String> onlineProjectionMap = new HashMap<String, String>();
    static {
        onlineProjectionMap.put("_id", "_id");
        onlineProjectionMap.put("identity", "identity");
        onlineProjectionMap.put("conversations", "conversations");
        onlineProjectionMap.put("created", "created");
        onlineProjectionMap.put("picpath", "picpath");
        onlineProjectionMap.put("text", "text");
    }

    /**
     * Column map used only for detect_history queries.
     */
    private static final HashMap<String, String> detectProjectionMap = new HashMap<String, String>();
    static {
        detectProjectionMap.put("_id", "_id");
        detectProjectionMap.put("system_time", "system_time");
        detectProjectionMap.put("date", "date");
        detectProjectionMap.put("normal_report", "normal_report");
        detectProjectionMap.put("skip_report", "skip_report");
        detectProjectionMap.put("problem_report", "problem_report");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The collection code and the single-row code of each table map to the same table name.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        String tableName = "";
        switch (uriMatcher.match(uri)) {
        case MULTIPLE_ONLINE:
        case SINGLE_ONLINE:
            tableName = "online_history";
            break;
        case MULTIPLE_LABOUR:
        case SINGLE_LABOUR:
            tableName = "labour_history";
            break;
        case MULTIPLE_DETECT:
        case SINGLE_DETECT:
            tableName = "detect_history";
            break;
        }
        // The second path segment is taken as the row id and combined with any caller selection.
        // For example, online_history/7 with selection "text=?" deletes where "_id=7 AND
        // (text=?)".
        if (uri.getPathSegments().size() > 1) {
            selection = "_id=" + uri.getPathSegments().get(1)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
        }
        // Returns the number of rows removed, which is 0 when nothing matched.
        count = db.delete(tableName, selection, selectionArgs);
        // Observers of the request URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Only collection URIs have a type. Single-row URIs fall to the default case and throw,
        // like unknown ones.
        switch (uriMatcher.match(uri)) {
        case MULTIPLE_ONLINE:
            return "vnd.android.cursor.dir/vnd.myprovider.user";
        case MULTIPLE_LABOUR:
            return "vnd.android.cursor.dir/vnd.myprovider.user";
        case MULTIPLE_DETECT:
            return "vnd.android.cursor.dir/vnd.myprovider.user";
        default:
            throw new IllegalArgumentException("UnKnown URI" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName = "";
        Uri contentUri = null;
        // Single-row URIs are accepted too; their id segment is ignored and SQLite assigns the new
        // row id.
        switch (uriMatcher.match(uri)) {
        case MULTIPLE_ONLINE:
        case SINGLE_ONLINE:
            contentUri = HistoryContract.ONLINE_CONTENT_URI;
            tableName = "online_history";
            break;
        case MULTIPLE_LABOUR:
        case SINGLE_LABOUR:
            contentUri = HistoryContract.LABOUR_CONTENT_URI;
            tableName = "labour_history";
            break;
        case MULTIPLE_DETECT:
        case SINGLE_DETECT:
            contentUri = HistoryContract.DETECT_CONTENT_URI;
            tableName = "detect_history";
            break;
        }

        // SQLiteDatabase.insert returns -1 on failure. A result such as 12 is appended to the
        // table's content URI, and only that new URI is notified.
        long rowId = db.insert(tableName, null, values);
        if (rowId > 0) {
            Uri _uri = ContentUris.withAppendedId(contentUri, rowId);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        // On failure the request URI is returned unchanged and no observer is notified.
        return uri;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        // Returning true tells the system the provider loaded; the database is opened later, on
        // the first call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        int type = uriMatcher.match(uri);
        String tableName = "";
        switch (type) {
        case MULTIPLE_ONLINE:
            sqLiteQueryBuilder.setTables("online_history");
            sqLiteQueryBuilder.setProjectionMap(onlineProjectionMap);
            break;
        case SINGLE_ONLINE:
            tableName = "online_history";
            sqLiteQueryBuilder.setTables(tableName);
            sqLiteQueryBuilder.setProjectionMap(onlineProjectionMap);
            // appendWhere limits the query to the id segment. SQLiteQueryBuilder ANDs that with
            // any caller selection.
            sqLiteQueryBuilder.appendWhere("_id="
                    + uri.getPathSegments().get(1));
            break;
        case MULTIPLE_LABOUR:
            sqLiteQueryBuilder.setTables("labour_history");
            // Labour queries use the online column map, so only those six column names can be
            // requested from labour_history.
            sqLiteQueryBuilder.setProjectionMap(onlineProjectionMap);
            break;
        case SINGLE_LABOUR:
            tableName = "labour_history";
            sqLiteQueryBuilder.setTables(tableName);
            sqLiteQueryBuilder.setProjectionMap(onlineProjectionMap);
            sqLiteQueryBuilder.appendWhere("_id="
                    + uri.getPathSegments().get(1));
            break;
        case MULTIPLE_DETECT:
            sqLiteQueryBuilder.setTables("detect_history");
            sqLiteQueryBuilder.setProjectionMap(detectProjectionMap);
            break;
        case SINGLE_DETECT:
            tableName = "detect_history";
            sqLiteQueryBuilder.setTables(tableName);
            sqLiteQueryBuilder.setProjectionMap(detectProjectionMap);
            sqLiteQueryBuilder.appendWhere("_id="
                    + uri.getPathSegments().get(1));
            break;
        }

        // Without a caller sort order, rows come back with the highest _id first.
        String orderBy = TextUtils.isEmpty(sortOrder) ? "_id desc"
                : sortOrder;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = sqLiteQueryBuilder.query(db, projection, selection,
                selectionArgs, null, null, orderBy);
        // Ties the cursor to the request URI, so notifyChange calls from insert, update and delete
        // on that URI tell its observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        String tableName = "";
        switch (uriMatcher.match(uri)) {
        case MULTIPLE_ONLINE:
        case SINGLE_ONLINE:
            tableName = "online_history";
            break;
        case MULTIPLE_LABOUR:
        case SINGLE_LABOUR:
            tableName = "labour_history";
            break;
        case MULTIPLE_DETECT:
        case SINGLE_DETECT:
            tableName = "detect_history";
            break;
        }
        // Same id rule as delete: a URI such as labour_history/3 updates only the row where _id=3,
        // ANDed with any caller selection.
        if (uri.getPathSegments().size() > 1) {
            selection = "_id=" + uri.getPathSegments().get(1)
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
        }
        // Returns how many rows were changed; observers are notified whatever the count.
        count = db.update(tableName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
