/*
 * Serves the online_history, labour_history and detect_history tables through a content provider.
 * Each table has a collection URI and a numeric row URI; the static UriMatcher turns both into
 * codes, and every operation picks its table from that code. Delete and update narrow a row URI
 * through withId, while query adds the id with appendWhere. Writes that change at least one row
 * notify the content resolver, and query cursors watch the request URI, so cursors opened on a
 * table see later changes to it.
 */
package com.talletia.handservice.develop.ui.online.db;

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
     * Set in onCreate, which the system calls before query, insert, update or delete reach this
     * provider.
     */
    private HistoryDBHelper dbHelper;
    public static final int ONLINE_COLLECTION = 1;
    public static final int ONLINE_SINGLE = 2;
    public static final int LABOUR_COLLECTION = 3;
    public static final int LABOUR_SINGLE = 4;
    public static final int DETECT_COLLECTION = 5;
    public static final int DETECT_SINGLE = 6;
    private static final UriMatcher uriMatcher;
    private static final HashMap<String, String> projectionMap;
    private static final HashMap<String, String> projectionDetectMap;


    static {
        // The '#' wildcard matches only an all-digit segment, so online_history/12 yields
        // ONLINE_SINGLE, while online_history/abc yields NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.talletia.handservice.online.history.provider", "online_history", ONLINE_COLLECTION);
        uriMatcher.addURI("com.talletia.handservice.online.history.provider", "online_history/#", ONLINE_SINGLE);
        uriMatcher.addURI("com.talletia.handservice.online.history.provider", "labour_history", LABOUR_COLLECTION);
        uriMatcher.addURI("com.talletia.handservice.online.history.provider", "labour_history/#", LABOUR_SINGLE);
        uriMatcher.addURI("com.talletia.handservice.online.history.provider", "detect_history", DETECT_COLLECTION);
        uriMatcher.addURI("com.talletia.handservice.online.history.provider", "detect_history/#", DETECT_SINGLE);
        // The online and labour tables share this map, so queries on both accept the same column
        // names, each mapped to itself.
        projectionMap = new HashMap<>();
        projectionMap.put("_id", "_id");
        projectionMap.put("identity", "identity");
        projectionMap.put("conversations", "conversations");
        projectionMap.put("created", "created");
        projectionMap.put("picpath", "picpath");
        projectionMap.put("text", "text");
        // Detect queries use this separate map because that table holds report and time columns
        // instead of conversation ones.
        projectionDetectMap = new HashMap<>();
        projectionDetectMap.put("_id", "_id");
        projectionDetectMap.put("system_time", "system_time");
        projectionDetectMap.put("date", "date");
        projectionDetectMap.put("normal_report", "normal_report");
        projectionDetectMap.put("skip_report", "skip_report");
        projectionDetectMap.put("problem_report", "problem_report");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();
        String table = "";
        // For a single-row URI the id is added to the where clause, so only that row can go. On a
        // collection URI a null selection deletes every row in the table.
        switch (uriMatcher.match(uri)) {
            case ONLINE_COLLECTION:
            case ONLINE_SINGLE:
                table = "online_history";
                break;
            case LABOUR_COLLECTION:
            case LABOUR_SINGLE:
                table = "labour_history";
                break;
            case DETECT_COLLECTION:
            case DETECT_SINGLE:
                table = "detect_history";
                break;
            default:
                break;
        }
        int count = db.delete(table, withId(uri, selection), selectionArgs);
        // Observers are told of a change only when rows were removed, so a delete that matches
        // nothing wakes no cursor.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Path segment 0 is the table name and segment 1 the row id, which '#' has already limited to
     * digits. Example: online_history/7 with selection "text=?" gives "_id=7 AND (text=?)"; with a
     * null or empty selection it gives "_id=7", and collection URIs return the selection
     * untouched.
     */
    private static String withId(Uri uri, String selection) {
        int match = uriMatcher.match(uri);
        if (match != ONLINE_SINGLE && match != LABOUR_SINGLE && match != DETECT_SINGLE) {
            return selection;
        }
        String where = "_id=" + uri.getPathSegments().get(1);
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ONLINE_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.user";
            case LABOUR_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.user";
            case DETECT_COLLECTION:
                return "vnd.android.cursor.dir/vnd.myprovider.user";
            default:
                throw new IllegalArgumentException("UnKnown URI" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();
        String table = "";
        Uri uriTemp = null;
        switch (uriMatcher.match(uri)) {
            case ONLINE_COLLECTION:
            case ONLINE_SINGLE:
                table = "online_history";
                uriTemp = ProviderConstant.TableInfo.CONTENT_URI_ONLINE_HISTORY;
                break;
            case LABOUR_COLLECTION:
            case LABOUR_SINGLE:
                table = "labour_history";
                uriTemp = ProviderConstant.TableInfo.CONTENT_URI_LABOUR_HISTORY;
                break;
            case DETECT_COLLECTION:
            case DETECT_SINGLE:
                table = "detect_history";
                uriTemp = ProviderConstant.TableInfo.CONTENT_URI_DETECT_HISTORY;
                break;
            default:
                break;
        }
        // A row URI inserts into its table like the collection URI; the id in its path plays no
        // part in the insert.
        long rowId = db.insert(table, null, values);
        Uri uri1;
        // db.insert returns -1 on failure, so rowId > 0 marks success. For example, new row 5 in
        // online_history gives the online history content URI with /5 appended, and that row URI
        // is what gets notified. On failure the request URI comes back unchanged and nothing is
        // notified.
        if (rowId > 0) {
            uri1 = ContentUris.withAppendedId(uriTemp, rowId);
            getContext().getContentResolver().notifyChange(uri1, null);
        } else {
            uri1 = uri;
        }
        return uri1;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; the helper opens the database only on its
        // first getReadableDatabase or getWritableDatabase call.
        dbHelper = new HistoryDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // In strict mode the builder checks the caller's selection before it runs the query.
        qb.setStrict(true);
        switch (uriMatcher.match(uri)) {
            case ONLINE_COLLECTION:
                qb.setTables("online_history");
                qb.setProjectionMap(projectionMap);
                break;
            case ONLINE_SINGLE:
                qb.setTables("online_history");
                qb.setProjectionMap(projectionMap);
                // The builder ANDs appended where text with the caller's selection, so a row URI
                // narrows whatever filter the caller passed.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case LABOUR_COLLECTION:
                qb.setTables("labour_history");
                qb.setProjectionMap(projectionMap);
                break;
            case LABOUR_SINGLE:
                qb.setTables("labour_history");
                qb.setProjectionMap(projectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case DETECT_COLLECTION:
                qb.setTables("detect_history");
                qb.setProjectionMap(projectionDetectMap);
                break;
            case DETECT_SINGLE:
                qb.setTables("detect_history");
                qb.setProjectionMap(projectionDetectMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            default:
                break;
        }
        String orderBy;
        // With no sortOrder given, rows come back highest _id first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id desc";
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase db;
        db = dbHelper.getReadableDatabase();
        // Requested column names go through the projection map chosen above; a null projection
        // selects every column listed in that map.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // The cursor registers for descendants of the request URI. Insert, update and delete
        // notifications on this URI or a row URI under it therefore reach this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        db = dbHelper.getWritableDatabase();
        String table = "";
        switch (uriMatcher.match(uri)) {
            case ONLINE_COLLECTION:
            case ONLINE_SINGLE:
                table = "online_history";
                break;
            case LABOUR_COLLECTION:
            case LABOUR_SINGLE:
                table = "labour_history";
                break;
            case DETECT_COLLECTION:
            case DETECT_SINGLE:
                table = "detect_history";
                break;
            default:
                break;
        }
        // As in delete, a single-row URI limits the update to that id, and a null selection on a
        // collection URI updates every row of the table.
        int count = db.update(table, values, withId(uri, selection), selectionArgs);
        // As in delete, the request URI is notified only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
