/*
 * Maps one row of the StoreVoiceInfo table to public fields and back for the DBItem persistence
 * layer. buildTableInfo records eleven defined columns plus rowid, a name-to-type map, the primary
 * key and the column-definition text. fromCursor fills fields by matching column-name hashes, and
 * toContentValues copies flagged fields, plus rowid when positive, into ContentValues. The
 * constants, hashes, flags, fields and all three methods must list the same columns.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

/**
 * Abstract, so a subclass supplies instances; the rowId field used below is inherited.
 */
public abstract class BaseStoreVoiceInfo extends DBItem {
    private static final String TAG = "MicroMsg.SDK.BaseStoreVoiceInfo";

    /**
     * Some column strings start with a capital ("StoreTime", "CollectionSvrId") while the fields
     * are storeTime and collectionSvrId. The schema, cursor matching and ContentValues all use the
     * strings exactly as written here.
     */
    public static final String TABLE_NAME = "StoreVoiceInfo";
    public static final String COLUMN_MESSAGE_SVR_ID = "messageSvrId";
    public static final String COLUMN_STORE_TIME = "StoreTime";
    public static final String COLUMN_FROM_USER_ID = "fromUserId";
    public static final String COLUMN_TALKER_NICKNAME = "talkerNickname";
    public static final String COLUMN_TALKER_HEAD_URL = "talkerHeadUrl";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_MESSAGE_TYPE = "messageType";
    public static final String COLUMN_MEDIA_PATH = "mediaPath";
    public static final String COLUMN_COLLECTION_SVR_ID = "CollectionSvrId";
    public static final String COLUMN_VOICE_LENGTH_BY_SECOND = "voiceLengthBySecond";
    public static final String COLUMN_VOICE_FORMAT = "voiceFormat";

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Hashes are fixed at class load. Because String.hashCode is case-sensitive, a cursor column
     * "storeTime" would not match "StoreTime" and would be ignored.
     */
    private static final int MESSAGE_SVR_ID_HASH = COLUMN_MESSAGE_SVR_ID.hashCode();
    private static final int STORE_TIME_HASH = COLUMN_STORE_TIME.hashCode();
    private static final int FROM_USER_ID_HASH = COLUMN_FROM_USER_ID.hashCode();
    private static final int TALKER_NICKNAME_HASH = COLUMN_TALKER_NICKNAME.hashCode();
    private static final int TALKER_HEAD_URL_HASH = COLUMN_TALKER_HEAD_URL.hashCode();
    private static final int STATUS_HASH = COLUMN_STATUS.hashCode();
    private static final int MESSAGE_TYPE_HASH = COLUMN_MESSAGE_TYPE.hashCode();
    private static final int MEDIA_PATH_HASH = COLUMN_MEDIA_PATH.hashCode();
    private static final int COLLECTION_SVR_ID_HASH = COLUMN_COLLECTION_SVR_ID.hashCode();
    private static final int VOICE_LENGTH_BY_SECOND_HASH = COLUMN_VOICE_LENGTH_BY_SECOND.hashCode();
    private static final int VOICE_FORMAT_HASH = COLUMN_VOICE_FORMAT.hashCode();

    private static final int ROWID_HASH = "rowid".hashCode();

    /**
     * All eleven flags start true and are only ever assigned true in this class, so every column
     * is written.
     */
    private boolean messageSvrIdSet = true;
    private boolean storeTimeSet = true;
    private boolean fromUserIdSet = true;
    private boolean talkerNicknameSet = true;
    private boolean talkerHeadUrlSet = true;
    private boolean statusSet = true;
    private boolean messageTypeSet = true;
    private boolean mediaPathSet = true;
    private boolean collectionSvrIdSet = true;
    private boolean voiceLengthBySecondSet = true;
    private boolean voiceFormatSet = true;

    public long messageSvrId;
    public long storeTime;
    public long fromUserId;
    public String talkerNickname;
    public String talkerHeadUrl;
    public int status;
    public int messageType;
    public String mediaPath;
    public long collectionSvrId;
    public int voiceLengthBySecond;
    public int voiceFormat;

    /**
     * Columns 0 to 10 get clauses in columnDefinitions. Index 11 holds "rowid", which has no
     * clause because SQLite provides it, hence the 11 + 1 array length.
     */
    public static TableInfo buildTableInfo(Class<?> clazz) {
        TableInfo info = new TableInfo();
        info.fields = new Field[11];
        info.columns = new String[11 + 1];

        StringBuilder sql = new StringBuilder();

        info.columns[0] = COLUMN_MESSAGE_SVR_ID;
        // LONG PRIMARY KEY is not the exact INTEGER PRIMARY KEY form, so messageSvrId is a
        // separate unique key and SQLite keeps an independent rowid for each row.
        info.columnMap.put(COLUMN_MESSAGE_SVR_ID, "LONG PRIMARY KEY ");

        // The text begins " messageSvrId LONG PRIMARY KEY ,  StoreTime LONG, " since every clause
        // but the last is followed by ", ".
        sql.append(" " + COLUMN_MESSAGE_SVR_ID + " LONG PRIMARY KEY ").append(", ");
        info.primaryKey = COLUMN_MESSAGE_SVR_ID;

        info.columns[1] = COLUMN_STORE_TIME;
        // LONG gets NUMERIC affinity in SQLite, which keeps whole numbers as integers.
        info.columnMap.put(COLUMN_STORE_TIME, "LONG");

        sql.append(" " + COLUMN_STORE_TIME + " LONG").append(", ");
        info.columns[2] = COLUMN_FROM_USER_ID;
        info.columnMap.put(COLUMN_FROM_USER_ID, "LONG");

        sql.append(" " + COLUMN_FROM_USER_ID + " LONG").append(", ");
        info.columns[3] = COLUMN_TALKER_NICKNAME;
        info.columnMap.put(COLUMN_TALKER_NICKNAME, "TEXT");

        sql.append(" " + COLUMN_TALKER_NICKNAME + " TEXT").append(", ");
        info.columns[4] = COLUMN_TALKER_HEAD_URL;
        info.columnMap.put(COLUMN_TALKER_HEAD_URL, "TEXT");

        sql.append(" " + COLUMN_TALKER_HEAD_URL + " TEXT").append(", ");
        info.columns[5] = COLUMN_STATUS;
        info.columnMap.put(COLUMN_STATUS, "INTEGER");

        sql.append(" " + COLUMN_STATUS + " INTEGER").append(", ");
        info.columns[6] = COLUMN_MESSAGE_TYPE;
        info.columnMap.put(COLUMN_MESSAGE_TYPE, "INTEGER");

        sql.append(" " + COLUMN_MESSAGE_TYPE + " INTEGER").append(", ");
        info.columns[7] = COLUMN_MEDIA_PATH;
        info.columnMap.put(COLUMN_MEDIA_PATH, "TEXT");

        sql.append(" " + COLUMN_MEDIA_PATH + " TEXT").append(", ");
        info.columns[8] = COLUMN_COLLECTION_SVR_ID;
        info.columnMap.put(COLUMN_COLLECTION_SVR_ID, "LONG");

        sql.append(" " + COLUMN_COLLECTION_SVR_ID + " LONG").append(", ");
        info.columns[9] = COLUMN_VOICE_LENGTH_BY_SECOND;
        info.columnMap.put(COLUMN_VOICE_LENGTH_BY_SECOND, "INTEGER");

        sql.append(" " + COLUMN_VOICE_LENGTH_BY_SECOND + " INTEGER").append(", ");
        info.columns[10] = COLUMN_VOICE_FORMAT;
        // The '1' default is a quoted literal that INTEGER affinity converts to the number 1. It
        // applies only to inserts that omit voiceFormat; toContentValues here always includes the
        // column, writing 0 if the field was never set.
        info.columnMap.put(COLUMN_VOICE_FORMAT, "INTEGER default '1' ");

        sql.append(" " + COLUMN_VOICE_FORMAT + " INTEGER default '1' ");
        // Index 11 is the extra slot.
        info.columns[11] = "rowid";

        info.columnDefinitions = sql.toString();
        return info;
    }

    private final void prepareRead() {
    }

    /**
     * Empty; it is called at the start of toContentValues, so any conversion added here runs
     * before values are copied.
     */
    private final void prepareWrite() {
    }

    public void reset() {
    }

    /**
     * Reads only the known columns the cursor exposes for its current row and skips the others.
     * Fields not selected keep their prior values, and rowId is filled only if the query names
     * rowid, which SELECT * omits.
     */
    @Override
    public void fromCursor(Cursor c) {
        String[] columns = c.getColumnNames();
        if (columns != null) {
            int size = columns.length;

            for (int i = 0; i < size; i++) {
                // columns are matched by the hash of their name
                int key = columns[i].hashCode();

                // Also marks the key's flag so toContentValues writes it back.
                if (MESSAGE_SVR_ID_HASH == key) {
                    this.messageSvrId = c.getLong(i);
                    this.messageSvrIdSet = true;
                } else if (STORE_TIME_HASH == key) {
                    this.storeTime = c.getLong(i);
                } else if (FROM_USER_ID_HASH == key) {
                    this.fromUserId = c.getLong(i);
                } else if (TALKER_NICKNAME_HASH == key) {
                    this.talkerNickname = c.getString(i);
                } else if (TALKER_HEAD_URL_HASH == key) {
                    this.talkerHeadUrl = c.getString(i);
                } else if (STATUS_HASH == key) {
                    this.status = c.getInt(i);
                } else if (MESSAGE_TYPE_HASH == key) {
                    this.messageType = c.getInt(i);
                } else if (MEDIA_PATH_HASH == key) {
                    this.mediaPath = c.getString(i);
                } else if (COLLECTION_SVR_ID_HASH == key) {
                    this.collectionSvrId = c.getLong(i);
                } else if (VOICE_LENGTH_BY_SECOND_HASH == key) {
                    this.voiceLengthBySecond = c.getInt(i);
                } else if (VOICE_FORMAT_HASH == key) {
                    this.voiceFormat = c.getInt(i);
                } else if (ROWID_HASH == key) {
                    // Stored in the inherited field, separate from messageSvrId, since this
                    // table's key is not a rowid alias.
                    rowId = c.getLong(i);
                }
            }
        }
    }

    /**
     * Adds an entry for every flagged column, keyed by the COLUMN_ constants; long and int fields
     * are boxed by the matching put overloads.
     */
    @Override
    public ContentValues toContentValues() {
        prepareWrite();

        ContentValues values = new ContentValues();

        if (messageSvrIdSet) {
            values.put(COLUMN_MESSAGE_SVR_ID, messageSvrId);
        }
        if (storeTimeSet) {
            values.put(COLUMN_STORE_TIME, storeTime);
        }
        if (fromUserIdSet) {
            values.put(COLUMN_FROM_USER_ID, fromUserId);
        }
        if (talkerNicknameSet) {
            values.put(COLUMN_TALKER_NICKNAME, talkerNickname);
        }
        if (talkerHeadUrlSet) {
            values.put(COLUMN_TALKER_HEAD_URL, talkerHeadUrl);
        }
        if (statusSet) {
            values.put(COLUMN_STATUS, status);
        }
        if (messageTypeSet) {
            values.put(COLUMN_MESSAGE_TYPE, messageType);
        }
        if (mediaPathSet) {
            values.put(COLUMN_MEDIA_PATH, mediaPath);
        }
        if (collectionSvrIdSet) {
            values.put(COLUMN_COLLECTION_SVR_ID, collectionSvrId);
        }
        if (voiceLengthBySecondSet) {
            values.put(COLUMN_VOICE_LENGTH_BY_SECOND, voiceLengthBySecond);
        }
        if (voiceFormatSet) {
            values.put(COLUMN_VOICE_FORMAT, voiceFormat);
        }

        // rowid is added only when positive; at 0 it is left out and an insert gets a new rowid
        // from SQLite.
        if (rowId > 0)
            values.put("rowid", rowId);
        return values;
    }

}
