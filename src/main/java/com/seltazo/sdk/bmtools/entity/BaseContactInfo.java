/*
 * Maps one contact row between an Android SQLite cursor and ContentValues, and builds the table
 * schema for it. Reading goes through fromCursor: it copies each recognised column into a public
 * field, then decodes the lvbuffer blob into three extra values. Writing goes through
 * toContentValues: it first re-encodes those three values into lvBuffer, then emits one entry per
 * column. The extra values live only inside that blob, so a change to them persists only when
 * toContentValues is used afterwards.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;
import com.seltazo.sdk.bmtools.file.LvBuffer;
import com.seltazo.sdk.bmtools.log.Logger;

import java.lang.reflect.Field;

public abstract class BaseContactInfo extends DBItem {

    /**
     * Log tag for the lvbuffer parse and pack failure messages.
     */
    private static final String TAG = "MicroMsg.SDK.BaseContactInfo";

    /**
     * Column names: buildTableSchema declares the table with these strings, and toContentValues
     * and fromCursor key on them.
     */
    public static final String USER_NAME = "userName";
    public static final String USER_ID = "userId";
    public static final String OPEN_ID = "openId";
    public static final String NICK_NAME = "nickName";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String COUNTRY = "country";
    public static final String BIND_PHONE = "bindPhone";
    public static final String BIND_MAIL = "bindMail";
    public static final String SEX = "sex";
    public static final String BIRTHDATE = "birthdate";
    public static final String HEAD_IMG_BUFFER = "headImgBuffer";
    public static final String RELATION = "relation";
    public static final String LV_BUFFER = "lvbuffer";
    public static final String LABEL_LIST = "labelList";
    public static final String TABLE_NAME = "ContactInfo";
    /**
     * Empty array; the ordered column list for the table is built in buildTableSchema instead.
     */
    public static final String[] COLUMNS = new String[0];

    /**
     * Hash codes of the column names, computed once at class load so fromCursor compares one int
     * per column instead of a string; rowid has no name constant, so its literal is hashed
     * directly.
     */
    private static final int USER_NAME_HASH = USER_NAME.hashCode();
    private static final int USER_ID_HASH = USER_ID.hashCode();
    private static final int OPEN_ID_HASH = OPEN_ID.hashCode();
    private static final int NICK_NAME_HASH = NICK_NAME.hashCode();
    private static final int PROVINCE_HASH = PROVINCE.hashCode();
    private static final int CITY_HASH = CITY.hashCode();
    private static final int COUNTRY_HASH = COUNTRY.hashCode();
    private static final int BIND_PHONE_HASH = BIND_PHONE.hashCode();
    private static final int BIND_MAIL_HASH = BIND_MAIL.hashCode();
    private static final int SEX_HASH = SEX.hashCode();
    private static final int BIRTHDATE_HASH = BIRTHDATE.hashCode();
    private static final int HEAD_IMG_BUFFER_HASH = HEAD_IMG_BUFFER.hashCode();
    private static final int RELATION_HASH = RELATION.hashCode();
    private static final int LV_BUFFER_HASH = LV_BUFFER.hashCode();
    private static final int LABEL_LIST_HASH = LABEL_LIST.hashCode();
    private static final int ROWID_HASH = "rowid".hashCode();

    /**
     * Public row values; lvBuffer is overwritten from lvFirstString, lvSecondString and lvLong on
     * every toContentValues call unless encoding throws.
     */
    public String userName;
    public long userId;
    public String openId;
    public String nickName;
    public String province;
    public String city;
    public String country;
    public String bindPhone;
    public String bindMail;
    public int sex;
    public int birthdate;
    public byte[] headImgBuffer;
    public int relation;
    public byte[] lvBuffer;
    public byte[] labelList;

    /**
     * Per-column write flags read by toContentValues; each starts true and the shown code only
     * ever sets them to true, so every column is written, null values included.
     */
    private boolean userNameSet = true;
    private boolean userIdSet = true;
    private boolean openIdSet = true;
    private boolean nickNameSet = true;
    private boolean provinceSet = true;
    private boolean citySet = true;
    private boolean countrySet = true;
    private boolean bindPhoneSet = true;
    private boolean bindMailSet = true;
    private boolean sexSet = true;
    private boolean birthdateSet = true;
    private boolean headImgBufferSet = true;
    private boolean relationSet = true;
    private boolean lvBufferSet = true;
    private boolean labelListSet = true;

    /**
     * Values carried inside lvBuffer rather than in their own columns; parseLvBuffer fills them
     * and packLvBuffer reads them, both in this order.
     */
    private String lvFirstString;
    private String lvSecondString;
    private long lvLong;

    /**
     * Has no body, so calling it leaves every field as it is.
     */
    public void reset() {

    }

    /**
     * Returns a schema with 16 entries in columns (15 data columns, then rowid at index 15), each
     * data column's SQL type in columnMap, and columnDefinitions as one comma-separated
     * declaration list; the 15-slot fields array is allocated but none of its slots is filled
     * here.
     */
    public static TableInfo buildTableSchema(Class<?> clazz) {
        TableInfo schema = new TableInfo();

        schema.fields = new Field[15];
        schema.columns = new String[16];
        StringBuilder builder = new StringBuilder();

        // userName is the declared primary key and the first column.
        schema.columns[0] = USER_NAME;
        schema.columnMap.put(USER_NAME, "TEXT PRIMARY KEY ");
        // Each entry is a leading space, the name and the type, then ", "; after the first two
        // entries the text reads " userName TEXT PRIMARY KEY ,  userId LONG, ".
        builder.append(" " + USER_NAME + " TEXT PRIMARY KEY ").append(", ");
        schema.primaryKey = USER_NAME;

        schema.columns[1] = USER_ID;
        schema.columnMap.put(USER_ID, "LONG");
        builder.append(" " + USER_ID + " LONG").append(", ");

        schema.columns[2] = OPEN_ID;
        schema.columnMap.put(OPEN_ID, "TEXT");
        builder.append(" " + OPEN_ID + " TEXT").append(", ");

        schema.columns[3] = NICK_NAME;
        schema.columnMap.put(NICK_NAME, "TEXT");
        builder.append(" " + NICK_NAME + " TEXT").append(", ");

        schema.columns[4] = PROVINCE;
        schema.columnMap.put(PROVINCE, "TEXT");
        builder.append(" " + PROVINCE + " TEXT").append(", ");

        schema.columns[5] = CITY;
        schema.columnMap.put(CITY, "TEXT");
        builder.append(" " + CITY + " TEXT").append(", ");

        schema.columns[6] = COUNTRY;
        schema.columnMap.put(COUNTRY, "TEXT");
        builder.append(" " + COUNTRY + " TEXT").append(", ");

        schema.columns[7] = BIND_PHONE;
        schema.columnMap.put(BIND_PHONE, "TEXT");
        builder.append(" " + BIND_PHONE + " TEXT").append(", ");

        schema.columns[8] = BIND_MAIL;
        schema.columnMap.put(BIND_MAIL, "TEXT");
        builder.append(" " + BIND_MAIL + " TEXT").append(", ");

        schema.columns[9] = SEX;
        schema.columnMap.put(SEX, "INTEGER");
        builder.append(" " + SEX + " INTEGER").append(", ");

        schema.columns[10] = BIRTHDATE;
        schema.columnMap.put(BIRTHDATE, "INTEGER");
        builder.append(" " + BIRTHDATE + " INTEGER").append(", ");

        schema.columns[11] = HEAD_IMG_BUFFER;
        schema.columnMap.put(HEAD_IMG_BUFFER, "BLOB");
        builder.append(" " + HEAD_IMG_BUFFER + " BLOB").append(", ");

        schema.columns[12] = RELATION;
        // relation defaults to 1 in the table when an insert leaves the column out;
        // toContentValues always supplies it, so inserts made through this class do not use the
        // default.
        schema.columnMap.put(RELATION, "INTEGER default '1' ");
        builder.append(" " + RELATION + " INTEGER default '1' ").append(", ");

        schema.columns[13] = LV_BUFFER;
        schema.columnMap.put(LV_BUFFER, "BLOB");
        builder.append(" " + LV_BUFFER + " BLOB").append(", ");

        schema.columns[14] = LABEL_LIST;
        schema.columnMap.put(LABEL_LIST, "BLOB");
        // The last declaration gets no separator, so the list does not end in a comma.
        builder.append(" " + LABEL_LIST + " BLOB");

        // rowid is listed for reading but left out of columnDefinitions, because SQLite supplies
        // it implicitly.
        schema.columns[15] = "rowid";
        schema.columnDefinitions = builder.toString();

        return schema;
    }

    // Unpacks the extra values stored in the lvbuffer column.
    private final void parseLvBuffer() {
        // Everything here is wrapped, so a malformed blob only logs and leaves the three extra
        // values as they were.
        try {
            // A null or zero-length blob is skipped and the current extra values are kept.
            if (this.lvBuffer == null || this.lvBuffer.length == 0) {
                return;
            }

            LvBuffer lvb = new LvBuffer();

            // parse returns 0 on success; any other code is logged and nothing is read.
            int parseResult = lvb.parse(this.lvBuffer);
            if (parseResult != 0) {
                Logger.error(TAG, "parse LVBuffer error:" + parseResult);
                return;
            }

            // Reads must follow packLvBuffer's write order (string, string, long); each happens
            // only while isEmpty returns false, so a shorter buffer fills only the leading values
            // and leaves the rest unchanged.
            if (!lvb.isEmpty()) {
                this.lvFirstString = lvb.getString();
            }
            if (!lvb.isEmpty()) {
                this.lvSecondString = lvb.getString();
            }
            if (!lvb.isEmpty()) {
                this.lvLong = lvb.getLong();
            }
        } catch (Exception ex) {
            Logger.error(TAG, "get value failed");
            ex.printStackTrace();
        }
    }

    /**
     * Encodes lvFirstString, lvSecondString and lvLong into a fresh LvBuffer and replaces lvBuffer
     * with its bytes; on an exception only the message is logged and lvBuffer keeps its old
     * contents.
     */
    private final void packLvBuffer() {
        try {
            if (lvBufferSet) {
                LvBuffer lvb = new LvBuffer();
                lvb.reset();
                lvb.putString(this.lvFirstString);
                lvb.putString(this.lvSecondString);
                lvb.putLong(this.lvLong);
                this.lvBuffer = lvb.toBytes();
            }
        } catch (Exception ex) {
            Logger.errorf(TAG, "get value failed, %s", ex.getMessage());
        }
    }

    /**
     * Copies each cursor column whose name matches a known column into its field; unrecognised
     * columns are ignored, and fields whose columns are absent keep their prior values.
     */
    @Override
    public void fromCursor(Cursor cursor) {

        String[] columnNames = cursor.getColumnNames();
        if (columnNames != null) {
            int size = columnNames.length;
            for (int i = 0; i < size; i++) {
                // Only the hash of the name is compared against the precomputed constants, not the
                // string itself.
                int columnNameHash = columnNames[i].hashCode();
                if (USER_NAME_HASH == columnNameHash) {
                    this.userName = cursor.getString(i);
                    userNameSet = true;
                } else if (USER_ID_HASH == columnNameHash) {
                    this.userId = cursor.getLong(i);
                } else if (OPEN_ID_HASH == columnNameHash) {
                    this.openId = cursor.getString(i);
                } else if (NICK_NAME_HASH == columnNameHash) {
                    this.nickName = cursor.getString(i);
                } else if (PROVINCE_HASH == columnNameHash) {
                    this.province = cursor.getString(i);
                } else if (CITY_HASH == columnNameHash) {
                    this.city = cursor.getString(i);
                } else if (COUNTRY_HASH == columnNameHash) {
                    this.country = cursor.getString(i);
                } else if (BIND_PHONE_HASH == columnNameHash) {
                    this.bindPhone = cursor.getString(i);
                } else if (BIND_MAIL_HASH == columnNameHash) {
                    this.bindMail = cursor.getString(i);
                } else if (SEX_HASH == columnNameHash) {
                    this.sex = cursor.getInt(i);
                } else if (BIRTHDATE_HASH == columnNameHash) {
                    this.birthdate = cursor.getInt(i);
                } else if (HEAD_IMG_BUFFER_HASH == columnNameHash) {
                    this.headImgBuffer = cursor.getBlob(i);
                } else if (RELATION_HASH == columnNameHash) {
                    this.relation = cursor.getInt(i);
                } else if (LV_BUFFER_HASH == columnNameHash) {
                    this.lvBuffer = cursor.getBlob(i);
                } else if (LABEL_LIST_HASH == columnNameHash) {
                    this.labelList = cursor.getBlob(i);
                } else if (ROWID_HASH == columnNameHash) {
                    // rowId is inherited from DBItem and is set only when the query selects the
                    // rowid column.
                    this.rowId = cursor.getLong(i);
                }
            }
            // Decoding runs after the loop, so lvBuffer has already been read wherever its column
            // sits; when the cursor reports no column names, nothing is read or parsed.
            parseLvBuffer();
        }
    }

    /**
     * lvBuffer is first rebuilt from the three extra values; then each flagged column is added, so
     * a null String or blob is stored as an explicit null.
     */
    @Override
    public ContentValues toContentValues() {
        packLvBuffer();
        ContentValues values = new ContentValues();
        if (userNameSet) {
            values.put(USER_NAME, this.userName);
        }
        if (userIdSet) {
            values.put(USER_ID, this.userId);
        }
        if (openIdSet) {
            values.put(OPEN_ID, this.openId);
        }
        if (nickNameSet) {
            values.put(NICK_NAME, this.nickName);
        }
        if (provinceSet) {
            values.put(PROVINCE, this.province);
        }
        if (citySet) {
            values.put(CITY, this.city);
        }
        if (countrySet) {
            values.put(COUNTRY, this.country);
        }
        if (bindPhoneSet) {
            values.put(BIND_PHONE, this.bindPhone);
        }
        if (bindMailSet) {
            values.put(BIND_MAIL, this.bindMail);
        }
        if (sexSet) {
            values.put(SEX, this.sex);
        }
        if (birthdateSet) {
            values.put(BIRTHDATE, this.birthdate);
        }
        if (headImgBufferSet) {
            values.put(HEAD_IMG_BUFFER, this.headImgBuffer);
        }
        if (relationSet) {
            values.put(RELATION, this.relation);
        }
        if (lvBufferSet) {
            values.put(LV_BUFFER, this.lvBuffer);
        }
        if (labelListSet) {
            values.put(LABEL_LIST, this.labelList);
        }
        // With rowId 0 or below the key is omitted and SQLite assigns the rowid on insert.
        if (this.rowId > 0) {
            values.put("rowid", this.rowId);
        }
        return values;
    }

    /**
     * Returns the value decoded from lvBuffer by fromCursor, or the last value set.
     */
    public String getLvFirstString() {
        return lvFirstString;
    }

    public String getLvSecondString() {
        return lvSecondString;
    }

    public long getLvLong() {
        return lvLong;
    }

    /**
     * Each setter also marks lvBuffer for writing, so the next toContentValues encodes the new
     * value.
     */
    public void setLvFirstString(String lvFirstString) {
        this.lvFirstString = lvFirstString;
        lvBufferSet = true;
    }

    public void setLvSecondString(String lvSecondString) {
        this.lvSecondString = lvSecondString;
        lvBufferSet = true;
    }

    public void setLvLong(long lvLong) {
        this.lvLong = lvLong;
        lvBufferSet = true;
    }
}
