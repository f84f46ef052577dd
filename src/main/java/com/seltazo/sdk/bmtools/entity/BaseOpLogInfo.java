/*
 * Maps one operation-log row between a Cursor, a ContentValues record and the table's column
 * layout. buildTableInfo lists seven columns with oplogId as the primary key. fromCursor copies
 * the matching cursor columns into the public fields, and toContentValues copies every field back,
 * adding rowid only when it is positive. The protoBuffer blob is stored and read as raw bytes,
 * with no decoding here.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class BaseOpLogInfo extends com.seltazo.sdk.bmtools.event.DBItem {

	public static final String 	tableName 		= "OpLogInfo";

	public static final String  oplogIdColumn		= "oplogId";

	public static final String  cmdidColumn	= "cmdid";

	public static final String  inserTimeColumn		= "inserTime";

	public static final String  protoBufferColumn	= "protoBuffer";

	public static final String  reserve1Column	  = "reserve1";

	public static final String  reserve2Column    = "reserve2";

	public static final String  reserve3Column    = "reserve3";

	/**
	 * Empty, so no index or other extra statement is declared for this table.
	 */
	public static final String[] createSqls 	  = new String[] {
	};

	/**
	 * Builds columns, columnMap and the comma-joined definitions string in the same order. The
	 * seven real columns use indices 0 to 6 and rowid uses index 7, which gives the arrays their
	 * sizes of 7 and 8.
	 */
	public static com.seltazo.sdk.bmtools.event.DBItem.TableInfo buildTableInfo(Class<?> clazz) {

		com.seltazo.sdk.bmtools.event.DBItem.TableInfo tableInfo = new com.seltazo.sdk.bmtools.event.DBItem.TableInfo();
		tableInfo.fields   = new Field[7];
		tableInfo.columns  = new String[8];
		tableInfo.primaryKey   = oplogIdColumn;

		StringBuilder sql = new StringBuilder();
		tableInfo.columns[0] = oplogIdColumn;
		// Declared INTEGER PRIMARY KEY, oplogId becomes an alias of SQLite's rowid. Because
		// toContentValues always puts oplogId, an oplogId of 0 is written as key 0.
		tableInfo.columnMap.put(oplogIdColumn, "INTEGER PRIMARY KEY ");
		sql.append(" " + oplogIdColumn + " INTEGER PRIMARY KEY ");
		sql.append(", ");

		tableInfo.columns[1] = cmdidColumn;
		tableInfo.columnMap.put(cmdidColumn, "INTEGER");
		sql.append(" " + cmdidColumn + " INTEGER");
		sql.append(", ");

		tableInfo.columns[2] = inserTimeColumn;
		tableInfo.columnMap.put(inserTimeColumn, "LONG");
		sql.append(" " + inserTimeColumn + " LONG");
		sql.append(", ");

		tableInfo.columns[3] = protoBufferColumn;
		tableInfo.columnMap.put(protoBufferColumn, "BLOB");
		sql.append(" " + protoBufferColumn + " BLOB");
		sql.append(", ");

		tableInfo.columns[4] = reserve1Column;
		tableInfo.columnMap.put(reserve1Column, "INTEGER");
		sql.append(" " + reserve1Column + " INTEGER");
		sql.append(", ");

		tableInfo.columns[5] = reserve2Column;
		tableInfo.columnMap.put(reserve2Column, "LONG");
		sql.append(" " + reserve2Column + " LONG");
		sql.append(", ");

		tableInfo.columns[6] = reserve3Column;
		tableInfo.columnMap.put(reserve3Column, "TEXT");
		sql.append(" " + reserve3Column + " TEXT");

		tableInfo.columns[7] = "rowid";
		tableInfo.columnDefinitions = sql.toString();

		return tableInfo;
	}


	/**
	 * Hashes of the column names, which fromCursor compares against instead of the strings. Each
	 * new column needs a constant here and a branch in fromCursor.
	 */
	private static final int oplogIdHash        	= oplogIdColumn.hashCode();
	private static final int cmdidHash        		= cmdidColumn.hashCode();
	private static final int inserTimeHash        	= inserTimeColumn.hashCode();
	private static final int protoBufferHash        = protoBufferColumn.hashCode();
	private static final int reserve1Hash   		= reserve1Column.hashCode();
	private static final int reserve2Hash   		= reserve2Column.hashCode();
	private static final int reserve3Hash   		= reserve3Column.hashCode();
	private static final int rowIdHash        		= "rowid".hashCode();

	private boolean oplogIdSet = true;
	private boolean cmdidSet = true;
	private boolean inserTimeSet = true;
	private  boolean protoBufferSet  		= true;
	private boolean reserve1Set = true;
	private boolean reserve2Set = true;
	private boolean reserve3Set = true;

	public int oplogId;
	public int cmdid;
	public long inserTime;
	public byte[] protoBuffer;
	public int reserve1;
	public long reserve2;
	public String reserve3;

	@Override
	public void fromCursor(Cursor c) {

		// Matching is by name, so column order does not matter. Columns the cursor lacks leave
		// their fields unchanged, and unknown names are ignored.
		String[] columns = c.getColumnNames();
		if (columns != null) {
			int length = columns.length;
			for (int i = 0; i < length; i++) {

				int columnHash = columns[i].hashCode();
				if (oplogIdHash == columnHash) {
					oplogId    = c.getInt(i);
					oplogIdSet = true;
				} else if (cmdidHash == columnHash) {
					cmdid    = c.getInt(i);
				} else if (inserTimeHash == columnHash) {
					inserTime    = c.getLong(i);
				} else if (protoBufferHash == columnHash) {
					protoBuffer    = c.getBlob(i);
				} else if (reserve1Hash == columnHash) {
					reserve1    = c.getInt(i);
				} else if (reserve2Hash == columnHash) {
					reserve2    = c.getLong(i);
				} else if (reserve3Hash == columnHash) {
					reserve3    = c.getString(i);
				} else if(rowIdHash == columnHash){
					rowId       = c.getLong(i);
				}
			}//end for
		}//end if
	}

	@Override
	public ContentValues toContentValues() {

		// onSave has an empty body, so the values below are the fields exactly as they stand.
		onSave();
		ContentValues values = new ContentValues();
		if (oplogIdSet) {
			values.put(oplogIdColumn, oplogId);
		}

		if (cmdidSet) {
			values.put(cmdidColumn, cmdid);
		}
		if (inserTimeSet) {
			values.put(inserTimeColumn, inserTime);
		}
		if (protoBufferSet) {
			values.put(protoBufferColumn, protoBuffer);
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
		// rowid is written only when it is positive: a rowId of 7 puts rowid 7, and a rowId of 0
		// leaves it out.
		if (rowId > 0) {
			values.put("rowid", rowId);
		}
		return values;
	}

	private final void onLoad() {
	}

	private final void onSave() {
	}

	/**
	 * The body is empty, so no field is cleared.
	 */
	public void reset() {

	}

	private static final String TAG = "MicroMsg.SDK.BaseOpLogInfo";
}
