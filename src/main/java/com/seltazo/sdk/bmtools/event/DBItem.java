/*
 * Base for objects stored as SQLite rows: subclasses convert themselves to and from ContentValues
 * and Cursor rows, and describe their table through TableInfo. The static matches check compares a
 * ContentValues set with a single-row cursor, column by column. It skips rowid and hands
 * byte-array values to bytesEqual.
 */
package com.seltazo.sdk.bmtools.event;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class DBItem implements DBRecord {
    private static final String TAG = "bm.sdk.storage.IAutoDBItem";
    public static final String ROW_ID_KEY = "rowid";
    public static final String ROWID_COLUMN = "rowid";
    /**
     * Starts at -1, and nothing in this class assigns it.
     */
    public long rowId = -1L;

    public static class TableInfo {
        public Map<String, String> columnMap = new HashMap<String, String>();
        /**
         * Points to the same map object as columnMap, so an entry put through either field shows
         * up in both.
         */
        public Map<String, String> columnTypes = columnMap;
        /** The primary key column; unset for a table without one. */
        public String primaryKey;
        /** The column definition list for CREATE TABLE, e.g. " userName TEXT PRIMARY KEY ,  userId LONG". */
        public String columnDefinitions;
        public String[] columns;
        public Field[] fields;
    }

    /**
     * create a table info object
     */
    protected abstract TableInfo createTableInfo();

    @Override
    public abstract ContentValues toContentValues();

    @Override
    public abstract void fromCursor(Cursor cursor);

    public abstract void reset();

    /**
     * Checks whether the cursor's single row holds the same values, ignoring the rowid column.
     */
    public static boolean matches(ContentValues values, Cursor cursor) {
        // Stays false on every path that neither returns early nor reaches the true result,
        // including after a caught exception.
        boolean bool = false;
        if (values == null) {
            // Two nulls count as a match; null values with a non-null cursor do not.
            bool = cursor == null;
        } else if ((cursor == null) || (cursor.getCount() != 1)) {
            bool = false;
        } else {
            // A new cursor sits before its first row, so without this move the getString and
            // getBlob calls below would have no row to read.
            cursor.moveToFirst();

            int cursorFieldNum = cursor.getColumnCount();
            // rowid is left out of both counts. For example, a cursor with columns rowid, name and
            // age counts as 2, and values holding name and age also counts as 2, so the columns
            // are compared.
            if (cursor.getColumnIndex("rowid") != -1) {
                cursorFieldNum--;
            }

            int contentValuesFieldNum = values.size();
            if (values.containsKey("rowid")) {
                contentValuesFieldNum--;
            }

            if (contentValuesFieldNum == cursorFieldNum) {
                try {
                    for (Map.Entry<String, Object> entry : values.valueSet()) {
                        String name = entry.getKey();
                        if (!name.equals("rowid")) {
                            int columnIndex = cursor.getColumnIndex(name);
                            if (columnIndex == -1) {
                                return false;
                            }
                            Object valueObject = values.get(name);
                            // Byte arrays are compared element by element, not by their string
                            // form.
                            if ((valueObject instanceof byte[])) {
                                if (!bytesEqual((byte[]) values.get(name), cursor.getBlob(columnIndex))) {
                                    return false;
                                }
                                continue;
                            }
                            // Any null entry in values gives false, and so does a null column
                            // paired with a non-null value.
                            if ((cursor.getString(columnIndex) == null) && (values.get(name) != null)) {
                                return false;
                            }
                            if (values.get(name) == null) {
                                return false;
                            }
                            // Other values are compared as text, so an Integer 5 in values matches
                            // a column read back as "5".
                            if (!values.get(name).toString().equals(cursor.getString(columnIndex))) {
                                return false;
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    // After printing, control falls through to return false.
                    e.printStackTrace();
                }
            }
        }
        return bool;
    }

    /**
     * Two null arrays are equal and a single null is not; otherwise the lengths are compared
     * first, then each byte.
     */
    private static boolean bytesEqual(byte[] a, byte[] b) {
        boolean bool = false;
        if ((a == null) && (b == null)) {
            bool = true;
        } else if ((a == null) && (b != null)) {
            bool = false;
        } else {
            if ((a != null) && (b == null)) {
                bool = false;
            } else {
                if (a.length != b.length) {
                    bool = false;
                } else {
                    for (int i = 0; i < a.length; i++) {
                        if (a[i] != b[i]) {
                            return false;
                        }
                    }
                    bool = true;
                }
            }
        }
        return bool;
    }
}
