/*
 * Maps one row of the ResourceInfo table to and from a Java object. buildTableInfo lists the
 * eleven data columns with their SQL types, plus rowid. fromCursor copies a query row into the
 * public fields by matching column-name hashes, and toContentValues writes the fields back under
 * the same names. This schema declares no primary key, so resourceId is a plain INTEGER column.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class BaseResourceInfo extends DBItem {
	private static final String TAG = "MicroMsg.SDK.BaseResourceInfo";
	public static final String TABLE_NAME = "ResourceInfo";
	/**
	 * These names reappear as literals in buildTableInfo and toContentValues, so a renamed column
	 * must be changed in all three places.
	 */
	public static final String COLUMN_RESOURCE_ID = "resourceId";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_IMG_URL = "imgUrl";
	public static final String COLUMN_DESC = "desc";
	public static final String COLUMN_JUMP_TYPE = "jumpType";
	public static final String COLUMN_JUMP_ID = "jumpId";
	public static final String COLUMN_JUMP_URL = "jumpUrl";
	public static final String COLUMN_RESERVE1 = "reserve1";
	public static final String COLUMN_RESERVE2 = "reserve2";
	public static final String COLUMN_RESERVE3 = "reserve3";
	public static final String COLUMN_LVBUFFER = "lvbuffer";
	public int resourceId;
	public String title;
	public String imgUrl;
	public String desc;
	public int jumpType;
	public int jumpId;
	public String jumpUrl;
	public int reserve1;
	public long reserve2;
	public String reserve3;
	public byte[] lvbuffer;
	/**
	 * Private flags that start true and are never set false, so toContentValues writes every
	 * column each time.
	 */
	private boolean resourceIdSet = true;
	private boolean titleSet = true;
	private boolean imgUrlSet = true;
	private boolean descSet = true;
	private boolean jumpTypeSet = true;
	private boolean jumpIdSet = true;
	private boolean jumpUrlSet = true;
	private boolean reserve1Set = true;
	private boolean reserve2Set = true;
	private boolean reserve3Set = true;
	private boolean lvbufferSet = true;
	/**
	 * Hashed once at class load; fromCursor compares these ints against each cursor column name's
	 * hash.
	 */
	private static final int HASH_RESOURCE_ID = COLUMN_RESOURCE_ID.hashCode();
	private static final int HASH_TITLE = COLUMN_TITLE.hashCode();
	private static final int HASH_IMG_URL = COLUMN_IMG_URL.hashCode();
	private static final int HASH_DESC = COLUMN_DESC.hashCode();
	private static final int HASH_JUMP_TYPE = COLUMN_JUMP_TYPE.hashCode();
	private static final int HASH_JUMP_ID = COLUMN_JUMP_ID.hashCode();
	private static final int HASH_JUMP_URL = COLUMN_JUMP_URL.hashCode();
	private static final int HASH_RESERVE1 = COLUMN_RESERVE1.hashCode();
	private static final int HASH_RESERVE2 = COLUMN_RESERVE2.hashCode();
	private static final int HASH_RESERVE3 = COLUMN_RESERVE3.hashCode();
	private static final int HASH_LVBUFFER = COLUMN_LVBUFFER.hashCode();
	private static final int HASH_ROWID = "rowid".hashCode();

	/**
	 * Records every column in columns, columnMap and the definition builder, in the same order.
	 * This method never assigns info.primaryKey, and no type string carries a PRIMARY KEY clause.
	 */
	public static TableInfo buildTableInfo(Class<?> clz) {
		TableInfo info = new TableInfo();
		// 11 data columns, with one extra slot in columns for rowid at index 11; adding a column
		// means growing both arrays and moving rowid to the end.
		info.fields = new Field[11];
		info.columns = new String[12];
		StringBuilder builder = new StringBuilder();
		info.columns[0] = "resourceId";
		info.columnMap.put("resourceId", "INTEGER");
		builder = builder.append(" resourceId INTEGER").append(", ");
		info.columns[1] = "title";
		info.columnMap.put("title", "TEXT");
		builder = builder.append(" title TEXT").append(", ");
		info.columns[2] = "imgUrl";
		info.columnMap.put("imgUrl", "TEXT");
		builder = builder.append(" imgUrl TEXT").append(", ");
		info.columns[3] = "desc";
		info.columnMap.put("desc", "TEXT");
		builder = builder.append(" desc TEXT").append(", ");
		info.columns[4] = "jumpType";
		info.columnMap.put("jumpType", "INTEGER");
		builder = builder.append(" jumpType INTEGER").append(", ");
		info.columns[5] = "jumpId";
		info.columnMap.put("jumpId", "INTEGER");
		builder = builder.append(" jumpId INTEGER").append(", ");
		info.columns[6] = "jumpUrl";
		info.columnMap.put("jumpUrl", "TEXT");
		builder = builder.append(" jumpUrl TEXT").append(", ");
		info.columns[7] = "reserve1";
		info.columnMap.put("reserve1", "INTEGER");
		builder = builder.append(" reserve1 INTEGER").append(", ");
		info.columns[8] = "reserve2";
		info.columnMap.put("reserve2", "LONG");
		builder = builder.append(" reserve2 LONG").append(", ");
		info.columns[9] = "reserve3";
		info.columnMap.put("reserve3", "TEXT");
		builder = builder.append(" reserve3 TEXT").append(", ");
		info.columns[10] = "lvbuffer";
		info.columnMap.put("lvbuffer", "BLOB");
		// No trailing separator after the last column, so the definition text ends with " lvbuffer
		// BLOB".
		builder = builder.append(" lvbuffer BLOB");
		// rowid is a column name only: it has no type in columnMap and no text in the definition
		// string.
		info.columns[11] = "rowid";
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
		// A null column-name array ends the method without changing any field.
		if (columnNames != null) {
			int length = columnNames.length;
			while (i < length) {
				// Columns are matched by the hash of their name.
				int hash = columnNames[i].hashCode();
				if (HASH_RESOURCE_ID == hash) {
					this.resourceId = cursor.getInt(i);
				} else if (HASH_TITLE == hash){
					this.title = cursor.getString(i);
				} else if (HASH_IMG_URL == hash){
					this.imgUrl = cursor.getString(i);
				} else if (HASH_DESC == hash){
					this.desc = cursor.getString(i);
				} else if (HASH_JUMP_TYPE == hash){
					this.jumpType = cursor.getInt(i);
				} else if (HASH_JUMP_ID == hash){
					this.jumpId = cursor.getInt(i);
				} else if (HASH_JUMP_URL == hash){
					this.jumpUrl = cursor.getString(i);
				} else if (HASH_RESERVE1 == hash){
					this.reserve1 = cursor.getInt(i);
				} else if (HASH_RESERVE2 == hash){
					this.reserve2 = cursor.getLong(i);
				} else if (HASH_RESERVE3 == hash){
					this.reserve3 = cursor.getString(i);
				} else if (HASH_LVBUFFER == hash){
					this.lvbuffer = cursor.getBlob(i);
				} else if (HASH_ROWID == hash){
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
		if (this.resourceIdSet) {
			values.put("resourceId", Integer.valueOf(this.resourceId));
		}
		if (this.titleSet) {
			values.put("title", this.title);
		}
		if (this.imgUrlSet) {
			values.put("imgUrl", this.imgUrl);
		}
		if (this.descSet) {
			values.put("desc", this.desc);
		}
		if (this.jumpTypeSet) {
			values.put("jumpType", Integer.valueOf(this.jumpType));
		}
		if (this.jumpIdSet) {
			values.put("jumpId", Integer.valueOf(this.jumpId));
		}
		if (this.jumpUrlSet) {
			values.put("jumpUrl", this.jumpUrl);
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
		// rowid is added only for a positive rowId, so an object with rowId 0 or below produces
		// values without it.
		if (this.rowId > 0) {
			values.put("rowid", Long.valueOf(this.rowId));
		}
		return values;
	}

	public static final String[] NO_COLUMNS = new String[0];

	public void reset() {
	}
}
