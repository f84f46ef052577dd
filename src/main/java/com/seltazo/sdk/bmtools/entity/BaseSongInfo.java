/*
 * Maps one row of the SongInfo table to public fields and back for the DBItem persistence layer.
 * buildTableInfo records the ordered column names, a name-to-type map, the primary key and the
 * column-definition text. fromCursor fills fields from a query row by matching column-name hashes.
 * toContentValues copies flagged fields, plus rowid when positive, into ContentValues. The
 * fourteen columns must stay consistent across the name constants, hashes, flags, fields and all
 * three methods.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

/**
 * Abstract, so instances come from subclasses; the rowId field used below is inherited.
 */
public abstract class BaseSongInfo extends DBItem {
    private static final String TAG = "MicroMsg.SDK.BaseSongInfo";

    /**
     * The column strings mix styles ("media_type" and "category_type" beside camelCase names).
     * These exact strings, not the field names mediaType and categoryType, are what the schema,
     * cursor matching and ContentValues use.
     */
    public static final String TABLE_NAME = "SongInfo";
    public static final String COLUMN_SONG_ID = "songId";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TOTAL_TIME = "totalTime";
    public static final String COLUMN_RES_URL = "resUrl";
    public static final String COLUMN_MEDIA_TYPE = "media_type";
    public static final String COLUMN_MD5 = "md5";
    public static final String COLUMN_CATEGORY_TYPE = "category_type";
    public static final String COLUMN_TAGVAL = "tagval";
    public static final String COLUMN_FILE_SIZE = "fileSize";
    public static final String COLUMN_SHARE_WEB_URL = "shareWebUrl";
    public static final String COLUMN_RESERVE1 = "reserve1";
    public static final String COLUMN_RESERVE2 = "reserve2";
    public static final String COLUMN_RESERVE3 = "reserve3";
    public static final String COLUMN_LVBUFFER = "lvbuffer";

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Hashed once at class load, so fromCursor does one int comparison per candidate column.
     * String.hashCode is sensitive to case and underscores, so a column named "mediaType" would
     * not match "media_type".
     */
    private static final int SONG_ID_HASH = COLUMN_SONG_ID.hashCode();
    private static final int NAME_HASH = COLUMN_NAME.hashCode();
    private static final int TOTAL_TIME_HASH = COLUMN_TOTAL_TIME.hashCode();
    private static final int RES_URL_HASH = COLUMN_RES_URL.hashCode();
    private static final int MEDIA_TYPE_HASH = COLUMN_MEDIA_TYPE.hashCode();
    private static final int MD5_HASH = COLUMN_MD5.hashCode();
    private static final int CATEGORY_TYPE_HASH = COLUMN_CATEGORY_TYPE.hashCode();
    private static final int TAGVAL_HASH = COLUMN_TAGVAL.hashCode();
    private static final int FILE_SIZE_HASH = COLUMN_FILE_SIZE.hashCode();
    private static final int SHARE_WEB_URL_HASH = COLUMN_SHARE_WEB_URL.hashCode();
    private static final int RESERVE1_HASH = COLUMN_RESERVE1.hashCode();
    private static final int RESERVE2_HASH = COLUMN_RESERVE2.hashCode();
    private static final int RESERVE3_HASH = COLUMN_RESERVE3.hashCode();
    private static final int LVBUFFER_HASH = COLUMN_LVBUFFER.hashCode();

    private static final int ROWID_HASH = "rowid".hashCode();

    /**
     * Each flag starts true and this class only ever assigns true, so toContentValues writes all
     * fourteen columns.
     */
    private boolean songIdSet = true;
    private boolean nameSet = true;
    private boolean totalTimeSet = true;
    private boolean resUrlSet = true;
    private boolean mediaTypeSet = true;
    private boolean md5Set = true;
    private boolean categoryTypeSet = true;
    private boolean tagvalSet = true;
    private boolean fileSizeSet = true;
    private boolean shareWebUrlSet = true;
    private boolean reserve1Set = true;
    private boolean reserve2Set = true;
    private boolean reserve3Set = true;
    private boolean lvbufferSet = true;

    public int songId;
    public String name;
    public int totalTime;
    public String resUrl;
    public int mediaType;
    public String md5;
    public String categoryType;
    public int tagval;
    public int fileSize;
    public String shareWebUrl;
    public int reserve1;
    public long reserve2;
    public String reserve3;
    /**
     * Raw bytes stored in the BLOB column; read with getBlob and written through the byte[] put
     * overload.
     */
    public byte[] lvbuffer;

    /**
     * Defines 14 columns at indexes 0 to 13 and puts "rowid" at index 14. rowid has a slot in
     * columns but no clause in columnDefinitions because SQLite supplies it.
     */
    public static TableInfo buildTableInfo(Class<?> clazz) {
        TableInfo info = new TableInfo();
        info.fields = new Field[14];
        info.columns = new String[14 + 1];

        StringBuilder sql = new StringBuilder();

        info.columns[0] = COLUMN_SONG_ID;
        // In SQLite a column declared exactly INTEGER PRIMARY KEY becomes an alias for rowid, so
        // in this table songId and rowid hold the same number.
        info.columnMap.put(COLUMN_SONG_ID, "INTEGER PRIMARY KEY ");

        // The resulting text begins " songId INTEGER PRIMARY KEY ,  name TEXT, " because each
        // clause is followed by ", ".
        sql.append(" " + COLUMN_SONG_ID + " INTEGER PRIMARY KEY ").append(", ");
        info.primaryKey = COLUMN_SONG_ID;

        info.columns[1] = COLUMN_NAME;
        info.columnMap.put(COLUMN_NAME, "TEXT");

        sql.append(" " + COLUMN_NAME + " TEXT").append(", ");
        info.columns[2] = COLUMN_TOTAL_TIME;
        info.columnMap.put(COLUMN_TOTAL_TIME, "INTEGER");

        sql.append(" " + COLUMN_TOTAL_TIME + " INTEGER").append(", ");
        info.columns[3] = COLUMN_RES_URL;
        info.columnMap.put(COLUMN_RES_URL, "TEXT");

        sql.append(" " + COLUMN_RES_URL + " TEXT").append(", ");
        info.columns[4] = COLUMN_MEDIA_TYPE;
        info.columnMap.put(COLUMN_MEDIA_TYPE, "INTEGER");

        sql.append(" " + COLUMN_MEDIA_TYPE + " INTEGER").append(", ");
        info.columns[5] = COLUMN_MD5;
        info.columnMap.put(COLUMN_MD5, "TEXT");

        sql.append(" " + COLUMN_MD5 + " TEXT").append(", ");
        info.columns[6] = COLUMN_CATEGORY_TYPE;
        info.columnMap.put(COLUMN_CATEGORY_TYPE, "TEXT");

        sql.append(" " + COLUMN_CATEGORY_TYPE + " TEXT").append(", ");
        info.columns[7] = COLUMN_TAGVAL;
        info.columnMap.put(COLUMN_TAGVAL, "INTEGER");

        sql.append(" " + COLUMN_TAGVAL + " INTEGER").append(", ");
        info.columns[8] = COLUMN_FILE_SIZE;
        info.columnMap.put(COLUMN_FILE_SIZE, "INTEGER");

        sql.append(" " + COLUMN_FILE_SIZE + " INTEGER").append(", ");
        info.columns[9] = COLUMN_SHARE_WEB_URL;
        info.columnMap.put(COLUMN_SHARE_WEB_URL, "TEXT");

        sql.append(" " + COLUMN_SHARE_WEB_URL + " TEXT").append(", ");
        info.columns[10] = COLUMN_RESERVE1;
        info.columnMap.put(COLUMN_RESERVE1, "INTEGER");

        sql.append(" " + COLUMN_RESERVE1 + " INTEGER").append(", ");
        info.columns[11] = COLUMN_RESERVE2;
        // reserve2 is LONG, which SQLite gives NUMERIC affinity because the name matches none of
        // its typed substrings; whole numbers are still stored as integers.
        info.columnMap.put(COLUMN_RESERVE2, "LONG");

        sql.append(" " + COLUMN_RESERVE2 + " LONG").append(", ");
        info.columns[12] = COLUMN_RESERVE3;
        info.columnMap.put(COLUMN_RESERVE3, "TEXT");

        sql.append(" " + COLUMN_RESERVE3 + " TEXT").append(", ");
        info.columns[13] = COLUMN_LVBUFFER;
        info.columnMap.put(COLUMN_LVBUFFER, "BLOB");

        // This is the last clause, so no separator follows.
        sql.append(" " + COLUMN_LVBUFFER + " BLOB");
        // Index 14 is the extra slot from 14 + 1.
        info.columns[14] = "rowid";

        info.columnDefinitions = sql.toString();
        return info;
    }

    private final void prepareRead() {
    }

    /**
     * Empty; toContentValues calls it before copying, so any conversion added here runs first.
     */
    private final void prepareWrite() {
    }

    /**
     * Empty and public, so calling it leaves every field unchanged unless a subclass overrides it.
     */
    public void reset() {
    }

    /**
     * Reads the known columns present in the current row and skips the rest; fields whose columns
     * the query did not select keep their earlier values. With SELECT * only songId comes back, so
     * rowId stays unset unless rowid is selected by name, even though the two hold the same value.
     */
    @Override
    public void fromCursor(Cursor c) {
        String[] columns = c.getColumnNames();
        if (columns != null) {
            int size = columns.length;

            for (int i = 0; i < size; i++) {
                // columns are matched by the hash of their name
                int key = columns[i].hashCode();

                // Marks the key's flag so toContentValues writes it back.
                if (SONG_ID_HASH == key) {
                    this.songId = c.getInt(i);
                    this.songIdSet = true;
                } else if (NAME_HASH == key) {
                    this.name = c.getString(i);
                } else if (TOTAL_TIME_HASH == key) {
                    this.totalTime = c.getInt(i);
                } else if (RES_URL_HASH == key) {
                    this.resUrl = c.getString(i);
                } else if (MEDIA_TYPE_HASH == key) {
                    this.mediaType = c.getInt(i);
                } else if (MD5_HASH == key) {
                    this.md5 = c.getString(i);
                } else if (CATEGORY_TYPE_HASH == key) {
                    this.categoryType = c.getString(i);
                } else if (TAGVAL_HASH == key) {
                    this.tagval = c.getInt(i);
                } else if (FILE_SIZE_HASH == key) {
                    this.fileSize = c.getInt(i);
                } else if (SHARE_WEB_URL_HASH == key) {
                    this.shareWebUrl = c.getString(i);
                } else if (RESERVE1_HASH == key) {
                    this.reserve1 = c.getInt(i);
                } else if (RESERVE2_HASH == key) {
                    this.reserve2 = c.getLong(i);
                } else if (RESERVE3_HASH == key) {
                    this.reserve3 = c.getString(i);
                } else if (LVBUFFER_HASH == key) {
                    this.lvbuffer = c.getBlob(i);
                } else if (ROWID_HASH == key) {
                    rowId = c.getLong(i);
                }
            }
        }
    }

    /**
     * Adds one entry per flagged column, keyed by the COLUMN_ constants. The int and long fields
     * are boxed by the matching put overloads, and lvbuffer goes in as byte[].
     */
    @Override
    public ContentValues toContentValues() {
        prepareWrite();

        ContentValues values = new ContentValues();

        if (songIdSet) {
            values.put(COLUMN_SONG_ID, songId);
        }
        if (nameSet) {
            values.put(COLUMN_NAME, name);
        }
        if (totalTimeSet) {
            values.put(COLUMN_TOTAL_TIME, totalTime);
        }
        if (resUrlSet) {
            values.put(COLUMN_RES_URL, resUrl);
        }
        if (mediaTypeSet) {
            values.put(COLUMN_MEDIA_TYPE, mediaType);
        }
        if (md5Set) {
            values.put(COLUMN_MD5, md5);
        }
        if (categoryTypeSet) {
            values.put(COLUMN_CATEGORY_TYPE, categoryType);
        }
        if (tagvalSet) {
            values.put(COLUMN_TAGVAL, tagval);
        }
        if (fileSizeSet) {
            values.put(COLUMN_FILE_SIZE, fileSize);
        }
        if (shareWebUrlSet) {
            values.put(COLUMN_SHARE_WEB_URL, shareWebUrl);
        }
        if (reserve1Set) {
            values.put(COLUMN_RESERVE1, reserve1);
        }
        if (reserve2Set) {
            values.put(COLUMN_RESERVE2, reserve2);
        }
        if (reserve3Set) {
            values.put(COLUMN_RESERVE3, reserve3);
        }
        if (lvbufferSet) {
            values.put(COLUMN_LVBUFFER, lvbuffer);
        }

        // Only a positive rowId is added; with 0 the result carries songId alone as the row's key.
        if (rowId > 0)
            values.put("rowid", rowId);
        return values;
    }

}
