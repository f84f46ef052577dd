/*
 * Declares the database operations a storage backend offers: table creation and checks on whether
 * it is closed, plain, raw and distinct queries, and insert, replace, update and delete writes.
 * Their parameters are shaped like those of SQLiteDatabase.
 */
package com.seltazo.sdk.bmtools.event;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 数据库操作接口定义
 */
public interface DBStorage {

    boolean isClosed();

    Cursor queryDistinct(String sql, String[] selectionArgs, boolean fillRow);

    int delete(String table, String whereClause, String[] whereArgs);

    long insert(String table, String nullColumnHack, ContentValues cv);

    boolean createTable(String tableName, String sqlCreate);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy);

    Cursor rawQuery(String sql, String[] selectionArgs);

    long replace(String table, String nullColumnHack, ContentValues initialValues);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

}
