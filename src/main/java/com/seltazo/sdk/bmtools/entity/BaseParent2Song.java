/*
 * Maps rows of three integer columns, parentId, songId and parentType, between a Cursor, a
 * ContentValues record and the table's column layout. No primary key is set, so rows are told
 * apart only by SQLite's rowid. createSqls adds an index on parentId. fromCursor and
 * toContentValues copy the three fields plus rowid in each direction.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class BaseParent2Song extends com.seltazo.sdk.bmtools.event.DBItem {

	public static final String 	tableName 		= "Parent2Song";

	public static final String parentIdColumn			 = "parentId";

	public static final String songIdColumn     	 = "songId";

	public static final String parentTypeColumn		 = "parentType";

	/**
	 * Builds the text CREATE INDEX IF NOT EXISTS parentId_index ON Parent2Song(parentId). The IF
	 * NOT EXISTS clause lets the statement run again without failing once the index exists.
	 */
	public static final String[] createSqls 	  = new String[] {
			"CREATE INDEX IF NOT EXISTS "+"parentId_index"+" ON "+ tableName +"("+ parentIdColumn +")"
	};


	/**
	 * Unlike the other tables, this one gets no primaryKey. The three columns take indices 0 to 2
	 * and rowid takes index 3, so columns has 4 slots against 3 in fields.
	 */
	public static com.seltazo.sdk.bmtools.event.DBItem.TableInfo buildTableInfo(Class<?> clazz) {

		com.seltazo.sdk.bmtools.event.DBItem.TableInfo tableInfo = new com.seltazo.sdk.bmtools.event.DBItem.TableInfo();
		tableInfo.fields   = new Field[3];
		tableInfo.columns  = new String[4];

		StringBuilder sql = new StringBuilder();
		tableInfo.columns[0] = parentIdColumn;
		tableInfo.columnMap.put(parentIdColumn, "INTEGER");
		sql.append(" " + parentIdColumn + " INTEGER");
		sql.append(", ");

		tableInfo.columns[1] = songIdColumn;
		tableInfo.columnMap.put(songIdColumn, "INTEGER");
		sql.append(" " + songIdColumn + " INTEGER");
		sql.append(", ");

		tableInfo.columns[2] = parentTypeColumn	;
		tableInfo.columnMap.put(parentTypeColumn, "INTEGER");
		sql.append(" " + parentTypeColumn + " INTEGER");

		tableInfo.columns[3] = "rowid";
		tableInfo.columnDefinitions = sql.toString();

		return tableInfo;
	}

	private static final int parentIdHash        	= parentIdColumn.hashCode();
	private static final int songIdHash        	    = songIdColumn.hashCode();
	private static final int parentTypeHash         = parentTypeColumn.hashCode();
	private static final int rowIdHash        		= "rowid".hashCode();

	private boolean parentIdSet = true;
	private boolean songIdSet = true;
	private boolean parentTypeSet = true;

	public int parentId;
	public int songId;
	public int parentType;


	@Override
	public void fromCursor(Cursor c) {

		// Columns are matched by the hash of their name, so their order is free. Absent columns
		// keep their old field values, and names that match nothing are ignored.
		String[] columns = c.getColumnNames();
		if (columns != null) {
			int length = columns.length;
			for (int i = 0; i < length; i++) {

				int columnHash = columns[i].hashCode();
				if (parentIdHash == columnHash) {
					parentId    = c.getInt(i);
				} else if (songIdHash == columnHash) {
					songId    = c.getInt(i);
				} else if (parentTypeHash == columnHash) {
					parentType    = c.getInt(i);
				} else if(rowIdHash == columnHash){
					rowId       = c.getLong(i);
				}
			}//end for
		}//end if
	}

	@Override
	public ContentValues toContentValues() {

		// onSave has an empty body, so the three fields go out exactly as set.
		onSave();
		ContentValues values = new ContentValues();
		if (parentIdSet) {
			values.put(parentIdColumn, parentId);
		}

		if (songIdSet) {
			values.put(songIdColumn, songId);
		}
		if (parentTypeSet) {
			values.put(parentTypeColumn, parentType);
		}
		// Since rowid is the only key, a positive rowId such as 12 is written as rowid 12, while a
		// rowId of 0 or less leaves it out of the values.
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

	private static final String TAG = "MicroMsg.SDK.BaseParent2Song";
}
