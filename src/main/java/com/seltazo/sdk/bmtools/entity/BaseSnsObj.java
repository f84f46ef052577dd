/*
 * Maps one row of the SnsObj table to public fields and back for the DBItem persistence layer.
 * buildTableInfo describes the schema: the ordered column names, a name-to-type map, the primary
 * key and the column-definition text. fromCursor fills fields from a query row by matching
 * column-name hashes. toContentValues copies flagged fields, plus rowid when positive, into
 * ContentValues for an insert or update. Adding a column means updating its name constant, hash,
 * flag, field, buildTableInfo and both mapping methods together.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

/**
 * Abstract, so instances come from subclasses; rowId, which is read and written below, is declared
 * in the superclass chain, not here.
 */
public abstract class BaseSnsObj extends DBItem {
    private static final String TAG = "MicroMsg.SDK.BaseSnsObj";

    /**
     * These strings are the SQL identifiers used by the schema, the cursor matching and the
     * ContentValues keys, and some differ from the field names. For example, field
     * lastModifiedTime is stored under "lastModifedTime" and commentUserList under
     * "CommentUserList", so refer to columns through the constants.
     */
    public static final String TABLE_NAME = "SnsObj";
    public static final String COLUMN_CLIENT_ID = "clientId";
    public static final String COLUMN_SNS_ID = "snsId";
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_NICK_NAME = "nickName";
    public static final String COLUMN_CONTENT_DESC = "contentDesc";
    public static final String COLUMN_CREATE_TIME = "createTime";
    public static final String COLUMN_LAST_MODIFIED_TIME = "lastModifedTime";
    public static final String COLUMN_MEDIA_CREATE_TIME = "mediaCreateTime";
    public static final String COLUMN_LIKE_USER_LIST = "likeUserList";
    public static final String COLUMN_COMMENT_USER_LIST = "CommentUserList";
    public static final String COLUMN_MEDIA_OBJ_LIST = "mediaObjList";
    public static final String COLUMN_FLAG = "flag";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_UPLOAD_TIME_STAMP = "uploadTimeStamp";
    public static final String COLUMN_UPLOAD_STATUS = "uploadStatus";

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Computed once at class load, so fromCursor compares ints rather than strings for each
     * column. String.hashCode is case-sensitive, so a cursor column named "commentuserlist" would
     * not match "CommentUserList" and would be skipped.
     */
    private static final int CLIENT_ID_HASH = COLUMN_CLIENT_ID.hashCode();
    private static final int SNS_ID_HASH = COLUMN_SNS_ID.hashCode();
    private static final int USER_ID_HASH = COLUMN_USER_ID.hashCode();
    private static final int NICK_NAME_HASH = COLUMN_NICK_NAME.hashCode();
    private static final int CONTENT_DESC_HASH = COLUMN_CONTENT_DESC.hashCode();
    private static final int CREATE_TIME_HASH = COLUMN_CREATE_TIME.hashCode();
    private static final int LAST_MODIFIED_TIME_HASH = COLUMN_LAST_MODIFIED_TIME.hashCode();
    private static final int MEDIA_CREATE_TIME_HASH = COLUMN_MEDIA_CREATE_TIME.hashCode();
    private static final int LIKE_USER_LIST_HASH = COLUMN_LIKE_USER_LIST.hashCode();
    private static final int COMMENT_USER_LIST_HASH = COLUMN_COMMENT_USER_LIST.hashCode();
    private static final int MEDIA_OBJ_LIST_HASH = COLUMN_MEDIA_OBJ_LIST.hashCode();
    private static final int FLAG_HASH = COLUMN_FLAG.hashCode();
    private static final int POSITION_HASH = COLUMN_POSITION.hashCode();
    private static final int UPLOAD_TIME_STAMP_HASH = COLUMN_UPLOAD_TIME_STAMP.hashCode();
    private static final int UPLOAD_STATUS_HASH = COLUMN_UPLOAD_STATUS.hashCode();

    /**
     * Lets fromCursor pick up SQLite's implicit rowid, which a query has to select by name because
     * SELECT * does not return it for this table.
     */
    private static final int ROWID_HASH = "rowid".hashCode();

    /**
     * Write flags read by toContentValues; each starts true and this class only ever assigns true,
     * so every column is written.
     */
    private boolean clientIdSet = true;
    private boolean snsIdSet = true;
    private boolean userIdSet = true;
    private boolean nickNameSet = true;
    private boolean contentDescSet = true;
    private boolean createTimeSet = true;
    private boolean lastModifiedTimeSet = true;
    private boolean mediaCreateTimeSet = true;
    private boolean likeUserListSet = true;
    private boolean commentUserListSet = true;
    private boolean mediaObjListSet = true;
    private boolean flagSet = true;
    private boolean positionSet = true;
    private boolean uploadTimeStampSet = true;
    private boolean uploadStatusSet = true;

    /**
     * Until fromCursor or a caller fills them, these hold Java defaults (null for Strings, 0 for
     * numbers), and toContentValues writes those defaults too.
     */
    public String clientId;
    public String snsId;
    public long userId;
    public String nickName;
    public String contentDesc;
    public long createTime;
    public long lastModifiedTime;
    public long mediaCreateTime;
    public String likeUserList;
    public String commentUserList;
    public String mediaObjList;
    public int flag;
    public long position;
    public long uploadTimeStamp;
    public long uploadStatus;

    /**
     * Fills parallel views of the schema: columns in definition order with "rowid" appended,
     * columnMap from name to SQL type, and columnDefinitions as comma-separated clauses. columns
     * has 15 + 1 slots because rowid is listed for reading but gets no clause, since SQLite adds
     * it to every ordinary table.
     */
    public static TableInfo buildTableInfo(Class<?> clazz) {
        TableInfo info = new TableInfo();
        info.fields = new Field[15];
        info.columns = new String[15 + 1];

        // Each clause is a leading space, the name and the type, followed by ", ". The text
        // therefore starts " clientId TEXT PRIMARY KEY ,  snsId TEXT, " and continues in the same
        // order as columns.
        StringBuilder sql = new StringBuilder();

        info.columns[0] = COLUMN_CLIENT_ID;
        info.columnMap.put(COLUMN_CLIENT_ID, "TEXT PRIMARY KEY ");

        sql.append(" " + COLUMN_CLIENT_ID + " TEXT PRIMARY KEY ").append(", ");
        // clientId is TEXT, so it is a unique key alongside rowid rather than an alias for it.
        info.primaryKey = COLUMN_CLIENT_ID;

        info.columns[1] = COLUMN_SNS_ID;
        info.columnMap.put(COLUMN_SNS_ID, "TEXT");

        sql.append(" " + COLUMN_SNS_ID + " TEXT").append(", ");
        info.columns[2] = COLUMN_USER_ID;
        // LONG is not a built-in SQLite type name; under SQLite's affinity rules it gets NUMERIC
        // affinity, which still stores whole-number values as integers.
        info.columnMap.put(COLUMN_USER_ID, "LONG");

        sql.append(" " + COLUMN_USER_ID + " LONG").append(", ");
        info.columns[3] = COLUMN_NICK_NAME;
        info.columnMap.put(COLUMN_NICK_NAME, "TEXT");

        sql.append(" " + COLUMN_NICK_NAME + " TEXT").append(", ");
        info.columns[4] = COLUMN_CONTENT_DESC;
        info.columnMap.put(COLUMN_CONTENT_DESC, "TEXT");

        sql.append(" " + COLUMN_CONTENT_DESC + " TEXT").append(", ");
        info.columns[5] = COLUMN_CREATE_TIME;
        info.columnMap.put(COLUMN_CREATE_TIME, "LONG");

        sql.append(" " + COLUMN_CREATE_TIME + " LONG").append(", ");
        info.columns[6] = COLUMN_LAST_MODIFIED_TIME;
        info.columnMap.put(COLUMN_LAST_MODIFIED_TIME, "LONG");

        sql.append(" " + COLUMN_LAST_MODIFIED_TIME + " LONG").append(", ");
        info.columns[7] = COLUMN_MEDIA_CREATE_TIME;
        info.columnMap.put(COLUMN_MEDIA_CREATE_TIME, "LONG");

        sql.append(" " + COLUMN_MEDIA_CREATE_TIME + " LONG").append(", ");
        info.columns[8] = COLUMN_LIKE_USER_LIST;
        info.columnMap.put(COLUMN_LIKE_USER_LIST, "TEXT");

        sql.append(" " + COLUMN_LIKE_USER_LIST + " TEXT").append(", ");
        info.columns[9] = COLUMN_COMMENT_USER_LIST;
        info.columnMap.put(COLUMN_COMMENT_USER_LIST, "TEXT");

        sql.append(" " + COLUMN_COMMENT_USER_LIST + " TEXT").append(", ");
        info.columns[10] = COLUMN_MEDIA_OBJ_LIST;
        info.columnMap.put(COLUMN_MEDIA_OBJ_LIST, "TEXT");

        sql.append(" " + COLUMN_MEDIA_OBJ_LIST + " TEXT").append(", ");
        info.columns[11] = COLUMN_FLAG;
        info.columnMap.put(COLUMN_FLAG, "INTEGER");

        sql.append(" " + COLUMN_FLAG + " INTEGER").append(", ");
        info.columns[12] = COLUMN_POSITION;
        info.columnMap.put(COLUMN_POSITION, "LONG");

        sql.append(" " + COLUMN_POSITION + " LONG").append(", ");
        info.columns[13] = COLUMN_UPLOAD_TIME_STAMP;
        info.columnMap.put(COLUMN_UPLOAD_TIME_STAMP, "LONG");

        sql.append(" " + COLUMN_UPLOAD_TIME_STAMP + " LONG").append(", ");
        info.columns[14] = COLUMN_UPLOAD_STATUS;
        info.columnMap.put(COLUMN_UPLOAD_STATUS, "LONG");

        // The final clause gets no trailing ", ", so the list ends without a dangling separator.
        sql.append(" " + COLUMN_UPLOAD_STATUS + " LONG");
        // Index 15, one past the last defined column, fills the extra slot allocated above.
        info.columns[15] = "rowid";

        info.columnDefinitions = sql.toString();
        return info;
    }

    private final void prepareRead() {
    }

    /**
     * Empty; toContentValues calls it before copying fields, so work placed here runs ahead of
     * every write.
     */
    private final void prepareWrite() {
    }

    public void reset() {
    }

    /**
     * Reads whichever known columns the cursor's current row exposes, in the cursor's column
     * order, and skips unmatched columns. Fields whose columns are absent keep their previous
     * values, so a narrow projection updates only those fields. The cursor must already be
     * positioned on a row.
     */
    @Override
    public void fromCursor(Cursor c) {
        String[] columns = c.getColumnNames();
        if (columns != null) {
            int size = columns.length;

            for (int i = 0; i < size; i++) {
                // columns are matched by the hash of their name
                int key = columns[i].hashCode();

                // The key branch also marks its flag so toContentValues writes the key back.
                if (CLIENT_ID_HASH == key) {
                    this.clientId = c.getString(i);
                    this.clientIdSet = true;
                } else if (SNS_ID_HASH == key) {
                    this.snsId = c.getString(i);
                } else if (USER_ID_HASH == key) {
                    this.userId = c.getLong(i);
                } else if (NICK_NAME_HASH == key) {
                    this.nickName = c.getString(i);
                } else if (CONTENT_DESC_HASH == key) {
                    this.contentDesc = c.getString(i);
                } else if (CREATE_TIME_HASH == key) {
                    this.createTime = c.getLong(i);
                } else if (LAST_MODIFIED_TIME_HASH == key) {
                    this.lastModifiedTime = c.getLong(i);
                } else if (MEDIA_CREATE_TIME_HASH == key) {
                    this.mediaCreateTime = c.getLong(i);
                } else if (LIKE_USER_LIST_HASH == key) {
                    this.likeUserList = c.getString(i);
                } else if (COMMENT_USER_LIST_HASH == key) {
                    this.commentUserList = c.getString(i);
                } else if (MEDIA_OBJ_LIST_HASH == key) {
                    this.mediaObjList = c.getString(i);
                } else if (FLAG_HASH == key) {
                    this.flag = c.getInt(i);
                } else if (POSITION_HASH == key) {
                    this.position = c.getLong(i);
                } else if (UPLOAD_TIME_STAMP_HASH == key) {
                    this.uploadTimeStamp = c.getLong(i);
                } else if (UPLOAD_STATUS_HASH == key) {
                    this.uploadStatus = c.getLong(i);
                } else if (ROWID_HASH == key) {
                    rowId = c.getLong(i);
                }
            }
        }
    }

    /**
     * Adds one entry per flagged column, keyed by the COLUMN_ constants; the long and int fields
     * are boxed as Long and Integer by the matching ContentValues.put overloads.
     */
    @Override
    public ContentValues toContentValues() {
        prepareWrite();

        ContentValues values = new ContentValues();

        if (clientIdSet) {
            values.put(COLUMN_CLIENT_ID, clientId);
        }
        if (snsIdSet) {
            values.put(COLUMN_SNS_ID, snsId);
        }
        if (userIdSet) {
            values.put(COLUMN_USER_ID, userId);
        }
        if (nickNameSet) {
            values.put(COLUMN_NICK_NAME, nickName);
        }
        if (contentDescSet) {
            values.put(COLUMN_CONTENT_DESC, contentDesc);
        }
        if (createTimeSet) {
            values.put(COLUMN_CREATE_TIME, createTime);
        }
        if (lastModifiedTimeSet) {
            values.put(COLUMN_LAST_MODIFIED_TIME, lastModifiedTime);
        }
        if (mediaCreateTimeSet) {
            values.put(COLUMN_MEDIA_CREATE_TIME, mediaCreateTime);
        }
        if (likeUserListSet) {
            values.put(COLUMN_LIKE_USER_LIST, likeUserList);
        }
        if (commentUserListSet) {
            values.put(COLUMN_COMMENT_USER_LIST, commentUserList);
        }
        if (mediaObjListSet) {
            values.put(COLUMN_MEDIA_OBJ_LIST, mediaObjList);
        }
        if (flagSet) {
            values.put(COLUMN_FLAG, flag);
        }
        if (positionSet) {
            values.put(COLUMN_POSITION, position);
        }
        if (uploadTimeStampSet) {
            values.put(COLUMN_UPLOAD_TIME_STAMP, uploadTimeStamp);
        }
        if (uploadStatusSet) {
            values.put(COLUMN_UPLOAD_STATUS, uploadStatus);
        }

        // rowid is included only when positive; with rowId 0, for example, the key is left out so
        // an insert lets SQLite assign one.
        if (rowId > 0)
            values.put("rowid", rowId);
        return values;
    }

}
