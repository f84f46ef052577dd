/*
 * Maps one present-exchange row between an Android SQLite cursor and ContentValues, and builds the
 * schema for that table. fromCursor copies every recognised column into its public field by
 * comparing name hashes. toContentValues emits every column whose write flag is set, plus rowid
 * when it is positive. All fifteen columns are plain TEXT or LONG values keyed by exchangeId, so
 * the blob pack step that toContentValues runs is empty.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class BaseExchangePresentInfo extends DBItem {

    private static final String TAG = "MicroMsg.SDK.BaseExchangePresentInfo";

    /**
     * Column names used as keys in the schema and in toContentValues, and hashed below for
     * fromCursor; PROVINCE has the same text as the contact table's column but belongs to this
     * table.
     */
    public static final String EXCHANGE_ID = "exchangeId";
    public static final String DATE = "date";
    public static final String EXCHANGE_STATUS = "exchangeStatus";
    public static final String PRESENT_ID = "presentId";
    public static final String PRESENT_NAME = "presentName";
    public static final String PRESENT_DESC = "presentDesc";
    public static final String SCORE = "score";
    public static final String BIG_IMG_URL = "bigImgUrl";
    public static final String THUMBNAIL_URL = "thumbnailUrl";
    public static final String PRESENT_STATUS = "presentStatus";
    public static final String RECEIVER = "receiver";
    public static final String PHONE = "phone";
    public static final String POSTCODE = "postcode";
    public static final String PROVINCE = "province";
    public static final String DETAIL = "detail";
    public static final String TABLE_NAME = "ExchangePresentInfo";
    /**
     * Empty array; the ordered column list is built by buildTableSchema.
     */
    public static final String[] COLUMNS = new String[0];

    /**
     * Name hashes computed once at class load, so fromCursor compares one int per cursor column.
     */
    private static final int EXCHANGE_ID_HASH = EXCHANGE_ID.hashCode();
    private static final int DATE_HASH = DATE.hashCode();
    private static final int EXCHANGE_STATUS_HASH = EXCHANGE_STATUS.hashCode();
    private static final int PRESENT_ID_HASH = PRESENT_ID.hashCode();
    private static final int PRESENT_NAME_HASH = PRESENT_NAME.hashCode();
    private static final int PRESENT_DESC_HASH = PRESENT_DESC.hashCode();
    private static final int SCORE_HASH = SCORE.hashCode();
    private static final int BIG_IMG_URL_HASH = BIG_IMG_URL.hashCode();
    private static final int THUMBNAIL_URL_HASH = THUMBNAIL_URL.hashCode();
    private static final int PRESENT_STATUS_HASH = PRESENT_STATUS.hashCode();
    private static final int RECEIVER_HASH = RECEIVER.hashCode();
    private static final int PHONE_HASH = PHONE.hashCode();
    private static final int POSTCODE_HASH = POSTCODE.hashCode();
    private static final int PROVINCE_HASH = PROVINCE.hashCode();
    private static final int DETAIL_HASH = DETAIL.hashCode();
    private static final int ROWID_HASH = "rowid".hashCode();
    
    /**
     * Public row values; a fresh object holds 0 in every long field and null in every String
     * field.
     */
    public long exchangeId;
    public String date;
    public long exchangeStatus;
    public long presentId;
    public String presentName;
    public String presentDesc;
    public long score;
    public String bigImgUrl;
    public String thumbnailUrl;
    public long presentStatus;
    public String receiver;
    public String phone;
    public String postcode;
    public String province;
    public String detail;

    /**
     * Write flags read by toContentValues; all start true and the shown code never clears them, so
     * every column is written, nulls included.
     */
    private boolean exchangeIdSet = true;
    private boolean dateSet = true;
    private boolean exchangeStatusSet = true;
    private boolean presentIdSet = true;
    private boolean presentNameSet = true;
    private boolean presentDescSet = true;
    private boolean scoreSet = true;
    private boolean bigImgUrlSet = true;
    private boolean thumbnailUrlSet = true;
    private boolean presentStatusSet = true;
    private boolean receiverSet = true;
    private boolean phoneSet = true;
    private boolean postcodeSet = true;
    private boolean provinceSet = true;
    private boolean detailSet = true;
    
    /**
     * Has no body, so calling it changes no field.
     */
    public void reset() {

    }

    /**
     * Same layout as the contact schema: columns holds the 15 data columns in declaration order
     * with rowid at index 15, columnMap holds each SQL type, and columnDefinitions holds the
     * comma-joined declarations; the 15-slot fields array stays unfilled.
     */
    public static TableInfo buildTableSchema(Class<?> clazz) {
        TableInfo schema = new TableInfo();

        schema.fields = new Field[15];
        schema.columns = new String[16];
        StringBuilder builder = new StringBuilder();

        schema.columns[0] = EXCHANGE_ID;
        // The declared type is not exactly INTEGER, so SQLite keeps this key separate from the
        // rowid, and rowid is still read and written on its own.
        schema.columnMap.put(EXCHANGE_ID, "LONG PRIMARY KEY ");
        builder.append(" " + EXCHANGE_ID + " LONG PRIMARY KEY ").append(", ");
        schema.primaryKey = EXCHANGE_ID;

        schema.columns[1] = DATE;
        schema.columnMap.put(DATE, "TEXT");
        builder.append(" " + DATE + " TEXT").append(", ");

        schema.columns[2] = EXCHANGE_STATUS;
        schema.columnMap.put(EXCHANGE_STATUS, "LONG");
        builder.append(" " + EXCHANGE_STATUS + " LONG").append(", ");

        schema.columns[3] = PRESENT_ID;
        schema.columnMap.put(PRESENT_ID, "LONG");
        builder.append(" " + PRESENT_ID + " LONG").append(", ");

        schema.columns[4] = PRESENT_NAME;
        schema.columnMap.put(PRESENT_NAME, "TEXT");
        builder.append(" " + PRESENT_NAME + " TEXT").append(", ");

        schema.columns[5] = PRESENT_DESC;
        schema.columnMap.put(PRESENT_DESC, "TEXT");
        builder.append(" " + PRESENT_DESC + " TEXT").append(", ");

        schema.columns[6] = SCORE;
        schema.columnMap.put(SCORE, "LONG");
        builder.append(" " + SCORE + " LONG").append(", ");

        schema.columns[7] = BIG_IMG_URL;
        schema.columnMap.put(BIG_IMG_URL, "TEXT");
        builder.append(" " + BIG_IMG_URL + " TEXT").append(", ");

        schema.columns[8] = THUMBNAIL_URL;
        schema.columnMap.put(THUMBNAIL_URL, "TEXT");
        builder.append(" " + THUMBNAIL_URL + " TEXT").append(", ");

        schema.columns[9] = PRESENT_STATUS;
        schema.columnMap.put(PRESENT_STATUS, "LONG");
        builder.append(" " + PRESENT_STATUS + " LONG").append(", ");

        schema.columns[10] = RECEIVER;
        schema.columnMap.put(RECEIVER, "TEXT");
        builder.append(" " + RECEIVER + " TEXT").append(", ");

        schema.columns[11] = PHONE;
        schema.columnMap.put(PHONE, "TEXT");
        builder.append(" " + PHONE + " TEXT").append(", ");

        schema.columns[12] = POSTCODE;
        schema.columnMap.put(POSTCODE, "TEXT");
        builder.append(" " + POSTCODE + " TEXT").append(", ");

        schema.columns[13] = PROVINCE;
        schema.columnMap.put(PROVINCE, "TEXT");
        builder.append(" " + PROVINCE + " TEXT").append(", ");

        schema.columns[14] = DETAIL;
        schema.columnMap.put(DETAIL, "TEXT");
        // The last declaration takes no trailing ", ", so the list ends on the type.
        builder.append(" " + DETAIL + " TEXT");

        // rowid is readable but not declared, because SQLite provides it implicitly.
        schema.columns[15] = "rowid";
        schema.columnDefinitions = builder.toString();

        return schema;
    }
    
    /**
     * No column in this table is a BLOB, so both hooks have empty bodies.
     */
    private final void parseBlobFields() {}
    
    private final void packBlobFields() {}
    
    /**
     * Copies each recognised column into its field by comparing the name's hash with the constants
     * above. Other columns are skipped, fields whose columns are missing keep their values, and a
     * null column-name array leaves the object untouched; unlike the contact class, no decoding
     * step follows the loop.
     */
    @Override
    public void fromCursor(Cursor cursor) {
    	
    	String[] columnNames = cursor.getColumnNames();
    	if(columnNames != null) {
    		int size = columnNames.length;
    		for(int i = 0; i < size; i++) {
    			int columnNameHash = columnNames[i].hashCode();
    			if(EXCHANGE_ID_HASH == columnNameHash) {
            		this.exchangeId = cursor.getLong(i);
            		exchangeIdSet = true;
            	} else if(DATE_HASH == columnNameHash) {
            		this.date = cursor.getString(i);
            	} else if(EXCHANGE_STATUS_HASH == columnNameHash) {
            		this.exchangeStatus = cursor.getLong(i);
            	} else if(PRESENT_ID_HASH == columnNameHash) {
            		this.presentId = cursor.getLong(i);
            	} else if(PRESENT_NAME_HASH == columnNameHash) {
            		this.presentName = cursor.getString(i);
            	} else if(PRESENT_DESC_HASH == columnNameHash) {
            		this.presentDesc = cursor.getString(i);
            	} else if(SCORE_HASH == columnNameHash) {
            		this.score = cursor.getLong(i);
            	} else if(BIG_IMG_URL_HASH == columnNameHash) {
            		this.bigImgUrl = cursor.getString(i);
            	} else if(THUMBNAIL_URL_HASH == columnNameHash) {
            		this.thumbnailUrl = cursor.getString(i);
            	} else if(PRESENT_STATUS_HASH == columnNameHash) {
            		this.presentStatus = cursor.getLong(i);
            	} else if(RECEIVER_HASH == columnNameHash) {
            		this.receiver = cursor.getString(i);
            	} else if(PHONE_HASH == columnNameHash) {
            		this.phone = cursor.getString(i);
            	} else if(POSTCODE_HASH == columnNameHash) {
            		this.postcode = cursor.getString(i);
            	} else if(PROVINCE_HASH == columnNameHash) {
            		this.province = cursor.getString(i);
            	} else if(DETAIL_HASH == columnNameHash) {
            		this.detail = cursor.getString(i);
            	} else if(ROWID_HASH == columnNameHash) {
            		// rowId is inherited from DBItem and is filled only when the query selects
            		// rowid.
            		this.rowId = cursor.getLong(i);
            	}
    		}
    	}
    }

    /**
     * Calls the empty pack hook, then adds every flagged column. For example, a fresh object with
     * only presentName assigned writes exchangeId 0, every other long as 0 and the other text
     * columns as null.
     */
    @Override
    public ContentValues toContentValues() {
    	packBlobFields();
        ContentValues values = new ContentValues();
        if (exchangeIdSet) {
            values.put(EXCHANGE_ID, this.exchangeId);
        }
        if (dateSet) {
            values.put(DATE, this.date);
        }
        if (exchangeStatusSet) {
            values.put(EXCHANGE_STATUS, this.exchangeStatus);
        }
        if (presentIdSet) {
            values.put(PRESENT_ID, this.presentId);
        }
        if (presentNameSet) {
            values.put(PRESENT_NAME, this.presentName);
        }
        if (presentDescSet) {
            values.put(PRESENT_DESC, this.presentDesc);
        }
        if (scoreSet) {
            values.put(SCORE, score);
        }
        if (bigImgUrlSet) {
            values.put(BIG_IMG_URL, bigImgUrl);
        }
        if (thumbnailUrlSet) {
            values.put(THUMBNAIL_URL, thumbnailUrl);
        }
        if (presentStatusSet) {
            values.put(PRESENT_STATUS, presentStatus);
        }
        if (receiverSet) {
            values.put(RECEIVER, receiver);
        }
        if (phoneSet) {
            values.put(PHONE, phone);
        }
        if (postcodeSet) {
            values.put(POSTCODE, postcode);
        }
        if (provinceSet) {
            values.put(PROVINCE, province);
        }
        if (detailSet) {
            values.put(DETAIL, detail);
        }
        // rowid is sent only when positive; with 0 the key is left out and SQLite assigns one on
        // insert.
        if (this.rowId > 0) {
            values.put("rowid", this.rowId);
        }
        return values;
    }
}
