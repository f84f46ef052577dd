/*
 * Maps one row of a page table between a Cursor, a ContentValues record and the table's column
 * layout. buildTableInfo lists six columns with pageId as the primary key. fromCursor copies the
 * matching cursor columns into the public fields, and toContentValues writes all of them back,
 * adding rowid only when it is positive.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class BasePageInfo extends com.seltazo.sdk.bmtools.event.DBItem {

	public static final String 	tableName 		= "PageInfo";

	public static final String  pageIdColumn		= "pageId";

	public static final String  md5Column	= "md5";

	public static final String  reserve1Column	  = "reserve1";

	public static final String  reserve2Column    = "reserve2";

	public static final String  reserve3Column    = "reserve3";

	public static final String  lvBufferColumn    = "lvbuffer";

	/**
	 * Empty, so the table declares no index or other extra statement.
	 */
	public static final String[] createSqls 	  = new String[] {
	};

	/**
	 * Keeps columns, columnMap and the SQL text in the same order. The six real columns use
	 * indices 0 to 5 and rowid uses index 6, which is why columns has 7 slots against 6 in fields.
	 */
	public static com.seltazo.sdk.bmtools.event.DBItem.TableInfo buildTableInfo(Class<?> clazz) {

		com.seltazo.sdk.bmtools.event.DBItem.TableInfo tableInfo = new com.seltazo.sdk.bmtools.event.DBItem.TableInfo();
		tableInfo.fields   = new Field[6];
		tableInfo.columns  = new String[7];
		tableInfo.primaryKey   = pageIdColumn;

		StringBuilder sql = new StringBuilder();
		tableInfo.columns[0] = pageIdColumn;
		// As an INTEGER PRIMARY KEY, pageId aliases rowid. toContentValues always puts pageId, so a
		// value of 0 is stored as key 0.
		tableInfo.columnMap.put(pageIdColumn, "INTEGER PRIMARY KEY ");
		sql.append(" " + pageIdColumn + " INTEGER PRIMARY KEY ");
		sql.append(", ");

		tableInfo.columns[1] = md5Column;
		tableInfo.columnMap.put(md5Column, "TEXT");
		sql.append(" " + md5Column + " TEXT");
		sql.append(", ");

		tableInfo.columns[2] = reserve1Column;
		tableInfo.columnMap.put(reserve1Column, "INTEGER");
		sql.append(" " + reserve1Column + " INTEGER");
		sql.append(", ");

		tableInfo.columns[3] = reserve2Column;
		tableInfo.columnMap.put(reserve2Column, "LONG");
		sql.append(" " + reserve2Column + " LONG");
		sql.append(", ");

		tableInfo.columns[4] = reserve3Column;
		tableInfo.columnMap.put(reserve3Column, "TEXT");
		sql.append(" " + reserve3Column + " TEXT");
		sql.append(", ");

		tableInfo.columns[5] = lvBufferColumn;
		tableInfo.columnMap.put(lvBufferColumn, "BLOB");
		// This is the last definition, so no comma follows it; a column added after it needs a
		// separator appended first.
		sql.append(" " + lvBufferColumn + " BLOB");

		tableInfo.columns[6] = "rowid";
		tableInfo.columnDefinitions = sql.toString();

		return tableInfo;
	}


	/**
	 * Name hashes that fromCursor compares against; a new column needs a constant here and a
	 * matching branch.
	 */
	private static final int pageIdHash        	= pageIdColumn.hashCode();
	private static final int md5Hash        		= md5Column.hashCode();
	private static final int reserve1Hash   		= reserve1Column.hashCode();
	private static final int reserve2Hash   		= reserve2Column.hashCode();
	private static final int reserve3Hash   		= reserve3Column.hashCode();
	private static final int lvBufferHash    		= lvBufferColumn.hashCode();
	private static final int rowIdHash        		= "rowid".hashCode();

	private boolean pageIdSet = true;
	private boolean md5Set = true;
	private boolean reserve1Set = true;
	private boolean reserve2Set = true;
	private boolean reserve3Set = true;
	private  boolean lvBufferSet  		= true;

	public int pageId;
	public String md5;
	public int reserve1;
	public long reserve2;
	public String reserve3;
	/**
	 * The blob is stored and read as raw bytes; this class does not split it into fields.
	 */
	public byte[] lvBuffer;

	@Override
	public void fromCursor(Cursor c) {

		// Matching is by name, so any column order works. Missing columns leave their fields
		// untouched, and unmatched names are skipped.
		String[] columns = c.getColumnNames();
		if (columns != null) {
			int length = columns.length;
			for (int i = 0; i < length; i++) {

				int columnHash = columns[i].hashCode();
				if (pageIdHash == columnHash) {
					pageId    = c.getInt(i);
					pageIdSet = true;
				} else if (md5Hash == columnHash) {
					md5    = c.getString(i);
				} else if (reserve1Hash == columnHash) {
					reserve1    = c.getInt(i);
				} else if (reserve2Hash == columnHash) {
					reserve2    = c.getLong(i);
				} else if (reserve3Hash == columnHash) {
					reserve3    = c.getString(i);
				} else if (lvBufferHash == columnHash) {
					lvBuffer    = c.getBlob(i);
				} else if(rowIdHash == columnHash){
					rowId       = c.getLong(i);
				}
			}//end for
		}//end if
	}

	@Override
	public ContentValues toContentValues() {

		// onSave does nothing, so the values mirror the fields directly.
		onSave();
		ContentValues values = new ContentValues();
		if (pageIdSet) {
			values.put(pageIdColumn, pageId);
		}

		if (md5Set) {
			values.put(md5Column, md5);
		}
		if (reserve1Set) {
			values.put(reserve1Column, reserve1);
		}
		if (reserve2Set) {
			values.put(reserve2Column, reserve2);
		}

		if (reserve3Set) {
			values.put(reserve3Column, reserve3);
		}
		if (lvBufferSet) {
			values.put(lvBufferColumn, lvBuffer);
		}
		// A positive rowId, such as 3, is written as rowid 3; a rowId of 0 or less leaves rowid
		// out.
		if (rowId > 0) {
			values.put("rowid", rowId);
		}
		return values;
	}

	private final void onLoad() {
	}

	private final void onSave() {
	}

	public void reset() {

	}

	private static final String TAG = "MicroMsg.SDK.BasePageInfo";
}
