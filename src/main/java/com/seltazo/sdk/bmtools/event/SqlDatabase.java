/*
 * Thin wrapper around an Android SQLiteDatabase that opens either a file database or an in-memory
 * one and forwards queries, writes and transaction calls to it. open must succeed before any other
 * call. After close the wrapped handle is null, so from then on only isOpen and close can run
 * without a NullPointerException.
 */
package com.seltazo.sdk.bmtools.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class SqlDatabase {
    private SQLiteDatabase db = null;
    private boolean inMemory = false;

    /**
     * Looks the name up in sqlite_master as a bound argument and closes the cursor before
     * returning. A null cursor counts as a missing table.
     */
    public static boolean tableExists(SqlDatabase db, String tableName) {
        String sql = "select tbl_name from sqlite_master  where type = \"table\" and tbl_name=?";
        // String.valueOf turns a null name into the text "null".
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tableName) });
        boolean isTableExist = false;
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                isTableExist = true;
            }
        }
        return isTableExist;
    }

    /**
     * Opens the database at the given path, or an in-memory database if the path is empty.
     */
    public static SqlDatabase open(String path) {
        SqlDatabase result = new SqlDatabase();
        // A null or empty path selects a database with no file behind it, and isInMemory reports
        // this later.
        if ((path == null) || (path.length() == 0)) {
            result.db = SQLiteDatabase.create(null);
            result.inMemory = true;
            if (result.db == null) {
                result = null;
            }
        } else {
            // Only this branch catches failures. They are printed, and the method returns null
            // instead of throwing.
            try {
                result.db = SQLiteDatabase.openOrCreateDatabase(path, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result.db == null) {
                result = null;
            }
        }
        return result;
    }

    public boolean isInMemory() {
        return inMemory;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void close() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
                // Clearing the field makes isOpen return false and turns a second close into a
                // no-op.
                db = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Marks the transaction successful and ends it.
     */
    public void endTransaction() {
        // Always commits, because the transaction is marked successful before it ends. Android
        // throws if no transaction is active on the calling thread, so this call must follow
        // beginTransaction on that thread.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public String getPath() {
        return db.getPath();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public boolean isOpen() {
        return db == null ? false : db.isOpen();
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }
}
