/*
 * Maps one row of the RadioInfo table to and from a Java object for the DBItem persistence layer.
 * buildTableInfo describes the schema: the ordered column names, each column's SQL type, the
 * primary key radioId and a comma-joined definition string. fromCursor fills the public fields
 * from a query row by matching column-name hashes. toContentValues turns the same fields back into
 * a ContentValues under the same column names, adding rowid only when the row id is positive. The
 * column names, the SQL types and the Java field types must stay in step across all three methods.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class BaseRadioInfo extends DBItem {
	private static final String TAG = "MicroMsg.SDK.BaseRadioInfo";
	public static final String TABLE_NAME = "RadioInfo";
	/**
	 * These names are repeated as string literals in buildTableInfo and toContentValues, so
	 * renaming a column means changing the constant and both literals; only the HASH_ constants
	 * below are derived from the constants themselves.
	 */
	public static final String COLUMN_RADIO_ID = "radioId";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_IMG_URL = "imgUrl";
	public static final String COLUMN_DESC = "desc";
	public static final String COLUMN_SUBSCRIBED_COUNT = "subscribed_count";
	public static final String COLUMN_IS_SUBSCRIBED = "isSubscribed";
	public static final String COLUMN_SHARE_WEB_URL = "shareWebUrl";
	public static final String COLUMN_PLAY_COUNT = "playCount";
	public static final String COLUMN_RADIO_UPDATE_TIME = "radio_update_time";
	public static final String COLUMN_RADIO_HAS_NEW = "radio_has_new";
	public static final String COLUMN_LABEL = "label";
	public static final String COLUMN_RADIO_ANCHOR = "radio_anchor";
	public static final String COLUMN_RADIO_TYPE = "radio_type";
	public static final String COLUMN_MD5 = "md5";
	public static final String COLUMN_RESERVE1 = "reserve1";
	public static final String COLUMN_RESERVE2 = "reserve2";
	public static final String COLUMN_RESERVE3 = "reserve3";
	public static final String COLUMN_LVBUFFER = "lvbuffer";
	/**
	 * Java types follow the SQL types: INTEGER columns use int, reserve2 (declared LONG) uses
	 * long, TEXT columns use String and the BLOB column uses byte[]; counts and times such as
	 * subscribedCount and radioUpdateTime are kept as Strings and never parsed here.
	 */
	public int radioId;
	public String name;
	public String imgUrl;
	public String desc;
	public String subscribedCount;
	public int isSubscribed;
	public String shareWebUrl;
	public String playCount;
	public String radioUpdateTime;
	public int radioHasNew;
	public String label;
	public String radioAnchor;
	public int radioType;
	public String md5;
	public int reserve1;
	public long reserve2;
	public String reserve3;
	public byte[] lvbuffer;
	/**
	 * Per-column write flags checked by toContentValues. They are private, start true and are only
	 * ever assigned true, so every column is written on every call; a column is left out only if
	 * its flag becomes false.
	 */
	private boolean radioIdSet = true;
	private boolean nameSet = true;
	private boolean imgUrlSet = true;
	private boolean descSet = true;
	private boolean subscribedCountSet = true;
	private boolean isSubscribedSet = true;
	private boolean shareWebUrlSet = true;
	private boolean playCountSet = true;
	private boolean radioUpdateTimeSet = true;
	private boolean radioHasNewSet = true;
	private boolean labelSet = true;
	private boolean radioAnchorSet = true;
	private boolean radioTypeSet = true;
	private boolean md5Set = true;
	private boolean reserve1Set = true;
	private boolean reserve2Set = true;
	private boolean reserve3Set = true;
	private boolean lvbufferSet = true;
	/**
	 * Name hashes are computed once when the class loads, so fromCursor compares one int per
	 * column instead of comparing strings.
	 */
	private static final int HASH_RADIO_ID = COLUMN_RADIO_ID.hashCode();
	private static final int HASH_NAME = COLUMN_NAME.hashCode();
	private static final int HASH_IMG_URL = COLUMN_IMG_URL.hashCode();
	private static final int HASH_DESC = COLUMN_DESC.hashCode();
	private static final int HASH_SUBSCRIBED_COUNT = COLUMN_SUBSCRIBED_COUNT
			.hashCode();
	private static final int HASH_IS_SUBSCRIBED = COLUMN_IS_SUBSCRIBED
			.hashCode();
	private static final int HASH_SHARE_WEB_URL = COLUMN_SHARE_WEB_URL
			.hashCode();
	private static final int HASH_PLAY_COUNT = COLUMN_PLAY_COUNT.hashCode();
	private static final int HASH_RADIO_UPDATE_TIME = COLUMN_RADIO_UPDATE_TIME
			.hashCode();
	private static final int HASH_RADIO_HAS_NEW = COLUMN_RADIO_HAS_NEW
			.hashCode();
	private static final int HASH_LABEL = COLUMN_LABEL.hashCode();
	private static final int HASH_RADIO_ANCHOR = COLUMN_RADIO_ANCHOR.hashCode();
	private static final int HASH_RADIO_TYPE = COLUMN_RADIO_TYPE.hashCode();
	private static final int HASH_MD5 = COLUMN_MD5.hashCode();
	private static final int HASH_RESERVE1 = COLUMN_RESERVE1.hashCode();
	private static final int HASH_RESERVE2 = COLUMN_RESERVE2.hashCode();
	private static final int HASH_RESERVE3 = COLUMN_RESERVE3.hashCode();
	private static final int HASH_LVBUFFER = COLUMN_LVBUFFER.hashCode();
	/**
	 * rowid has no COLUMN_ constant; this hash lets fromCursor pick up the row id when a query
	 * includes a column named rowid.
	 */
	private static final int HASH_ROWID = "rowid".hashCode();

	/**
	 * Each column is recorded three times, in the same order: in columns at its index, in
	 * columnMap with its SQL type, and in the definition builder. For example, the first entry
	 * yields columns[0] = radioId, the columnMap entry radioId -> INTEGER PRIMARY KEY, and the
	 * text " radioId INTEGER PRIMARY KEY , ".
	 */
	public static TableInfo buildTableInfo(Class<?> clz) {
		TableInfo info = new TableInfo();
		// Sizes must match the entries below: 18 data columns, while columns has one extra slot
		// for rowid at index 18. Adding a column means growing both arrays and moving rowid to the
		// new last index.
		info.fields = new Field[18];
		info.columns = new String[19];
		StringBuilder builder = new StringBuilder();
		info.columns[0] = "radioId";
		info.columnMap.put("radioId", "INTEGER PRIMARY KEY ");
		builder = builder.append(" radioId INTEGER PRIMARY KEY ")
				.append(", ");
		// The type string itself carries the PRIMARY KEY clause, so columnMap and the definition
		// text agree on which column is the key.
		info.primaryKey = "radioId";
		info.columns[1] = "name";
		info.columnMap.put("name", "TEXT");
		builder = builder.append(" name TEXT").append(", ");
		info.columns[2] = "imgUrl";
		info.columnMap.put("imgUrl", "TEXT");
		builder = builder.append(" imgUrl TEXT").append(", ");
		info.columns[3] = "desc";
		info.columnMap.put("desc", "TEXT");
		builder = builder.append(" desc TEXT").append(", ");
		info.columns[4] = "subscribed_count";
		info.columnMap.put("subscribed_count", "TEXT");
		builder = builder.append(" subscribed_count TEXT").append(", ");
		info.columns[5] = "isSubscribed";
		info.columnMap.put("isSubscribed", "INTEGER");
		builder = builder.append(" isSubscribed INTEGER").append(", ");
		info.columns[6] = "shareWebUrl";
		info.columnMap.put("shareWebUrl", "TEXT");
		builder = builder.append(" shareWebUrl TEXT").append(", ");
		info.columns[7] = "playCount";
		info.columnMap.put("playCount", "TEXT");
		builder = builder.append(" playCount TEXT").append(", ");
		info.columns[8] = "radio_update_time";
		info.columnMap.put("radio_update_time", "TEXT");
		builder = builder.append(" radio_update_time TEXT").append(", ");
		info.columns[9] = "radio_has_new";
		info.columnMap.put("radio_has_new", "INTEGER");
		builder = builder.append(" radio_has_new INTEGER").append(", ");
		info.columns[10] = "label";
		info.columnMap.put("label", "TEXT");
		builder = builder.append(" label TEXT").append(", ");
		info.columns[11] = "radio_anchor";
		info.columnMap.put("radio_anchor", "TEXT");
		builder = builder.append(" radio_anchor TEXT").append(", ");
		info.columns[12] = "radio_type";
		info.columnMap.put("radio_type", "INTEGER");
		builder = builder.append(" radio_type INTEGER").append(", ");
		info.columns[13] = "md5";
		info.columnMap.put("md5", "TEXT");
		builder = builder.append(" md5 TEXT").append(", ");
		info.columns[14] = "reserve1";
		info.columnMap.put("reserve1", "INTEGER");
		builder = builder.append(" reserve1 INTEGER").append(", ");
		info.columns[15] = "reserve2";
		info.columnMap.put("reserve2", "LONG");
		builder = builder.append(" reserve2 LONG").append(", ");
		info.columns[16] = "reserve3";
		info.columnMap.put("reserve3", "TEXT");
		builder = builder.append(" reserve3 TEXT").append(", ");
		info.columns[17] = "lvbuffer";
		info.columnMap.put("lvbuffer", "BLOB");
		// The last data column is appended without the trailing ", ", so the definition string
		// ends with " lvbuffer BLOB".
		builder = builder.append(" lvbuffer BLOB");
		// rowid is listed in columns but gets no columnMap entry and no definition text, so the
		// definition string describes 18 columns while columns holds 19 names.
		info.columns[18] = "rowid";
		info.columnDefinitions = builder.toString();
		return info;
	}

	private final void prepareForRead() {
	}

	private final void prepareForWrite() {
	}

	@Override
	public void fromCursor(Cursor cursor) {
		int i = 0;
		String[] columnNames = cursor.getColumnNames();
		// With no column names the method returns at once, leaving the object as it was.
		if (columnNames != null) {
			int length = columnNames.length;
			while (i < length) {
				// Columns are matched by the hash of their name.
				int hash = columnNames[i].hashCode();
				if (HASH_RADIO_ID == hash) {
					this.radioId = cursor.getInt(i);
					// Only the key column sets its write flag again when it is read; no other flag
					// is touched here.
					this.radioIdSet = true;
				} else if (HASH_NAME == hash){
					this.name = cursor.getString(i);
				} else if (HASH_IMG_URL == hash){
					this.imgUrl = cursor.getString(i);
				} else if (HASH_DESC == hash){
					this.desc = cursor.getString(i);
				} else if (HASH_SUBSCRIBED_COUNT == hash){
					this.subscribedCount = cursor.getString(i);
				} else if (HASH_IS_SUBSCRIBED == hash){
					this.isSubscribed = cursor.getInt(i);
				} else if (HASH_SHARE_WEB_URL == hash){
					this.shareWebUrl = cursor.getString(i);
				} else if (HASH_PLAY_COUNT == hash){
					this.playCount = cursor.getString(i);
				} else if (HASH_RADIO_UPDATE_TIME == hash){
					this.radioUpdateTime = cursor.getString(i);
				} else if (HASH_RADIO_HAS_NEW == hash){
					this.radioHasNew = cursor.getInt(i);
				} else if (HASH_LABEL == hash){
					this.label = cursor.getString(i);
				} else if (HASH_RADIO_ANCHOR == hash){
					this.radioAnchor = cursor.getString(i);
				} else if (HASH_RADIO_TYPE == hash){
					this.radioType = cursor.getInt(i);
				} else if (HASH_MD5 == hash){
					this.md5 = cursor.getString(i);
				} else if (HASH_RESERVE1 == hash){
					this.reserve1 = cursor.getInt(i);
				} else if (HASH_RESERVE2 == hash){
					this.reserve2 = cursor.getLong(i);
				} else if (HASH_RESERVE3 == hash){
					this.reserve3 = cursor.getString(i);
				} else if (HASH_LVBUFFER == hash){
					this.lvbuffer = cursor.getBlob(i);
				} else if (HASH_ROWID == hash){
					// rowId is the inherited field that toContentValues checks before it writes
					// rowid.
					this.rowId = cursor.getLong(i);
				}
				i += 1;
			}
		} else {
			return;
		}
	}

	@Override
	public ContentValues toContentValues() {
		prepareForWrite();
		ContentValues values = new ContentValues();
		if (this.radioIdSet) {
			values.put("radioId", Integer.valueOf(this.radioId));
		}
		if (this.nameSet) {
			values.put("name", this.name);
		}
		if (this.imgUrlSet) {
			values.put("imgUrl", this.imgUrl);
		}
		if (this.descSet) {
			values.put("desc", this.desc);
		}
		if (this.subscribedCountSet) {
			values.put("subscribed_count", this.subscribedCount);
		}
		if (this.isSubscribedSet) {
			values.put("isSubscribed", Integer.valueOf(this.isSubscribed));
		}
		if (this.shareWebUrlSet) {
			values.put("shareWebUrl", this.shareWebUrl);
		}
		if (this.playCountSet) {
			values.put("playCount", this.playCount);
		}
		if (this.radioUpdateTimeSet) {
			values.put("radio_update_time", this.radioUpdateTime);
		}
		if (this.radioHasNewSet) {
			values.put("radio_has_new", Integer.valueOf(this.radioHasNew));
		}
		if (this.labelSet) {
			values.put("label", this.label);
		}
		if (this.radioAnchorSet) {
			values.put("radio_anchor", this.radioAnchor);
		}
		if (this.radioTypeSet) {
			values.put("radio_type", Integer.valueOf(this.radioType));
		}
		if (this.md5Set) {
			values.put("md5", this.md5);
		}
		if (this.reserve1Set) {
			values.put("reserve1", Integer.valueOf(this.reserve1));
		}
		if (this.reserve2Set) {
			values.put("reserve2", Long.valueOf(this.reserve2));
		}
		if (this.reserve3Set) {
			values.put("reserve3", this.reserve3);
		}
		if (this.lvbufferSet) {
			values.put("lvbuffer", this.lvbuffer);
		}
		// For an object with rowId 0 or below, the values carry no rowid entry.
		if (this.rowId > 0) {
			values.put("rowid", Long.valueOf(this.rowId));
		}
		return values;
	}

	public static final String[] NO_COLUMNS = new String[0];

	/**
	 * Empty here; it is public and not final, so a subclass may override it.
	 */
	public void reset() {
	}
}
