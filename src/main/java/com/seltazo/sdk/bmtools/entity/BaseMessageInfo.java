/*
 * Maps one message row between an Android Cursor, a ContentValues record and the column layout
 * used to define the table. buildTableInfo supplies the column names, their types and the SQL
 * column definitions. fromCursor fills the public fields by matching the hash of each cursor
 * column name, then unpacks the lvbuffer blob into the two private strings. toContentValues first
 * repacks those strings into lvBuffer and then copies the fields out. The pack and parse steps
 * share lvBuffer and the two strings, so both must handle the strings in the same order.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.file.LvBuffer;
import com.seltazo.sdk.bmtools.log.Logger;

import java.lang.reflect.Field;

/**
 * Row mapping for the MessageInfo table. buildTableInfo describes its 18 columns, fromCursor reads
 * a row and toContentValues writes one. Two strings are packed into the lvbuffer blob instead of having
 * their own columns.
 */
public abstract class BaseMessageInfo extends com.seltazo.sdk.bmtools.event.DBItem {

	public static final String 	tableName 		= "MessageInfo";

	public static final String  localIdColumn	= "LocalId";

	public static final String  svrIdColumn		= "SvrId";

	public static final String  typeColumn		= "Type";

	public static final String  stateColumn		= "state";

	public static final String  directionColumn	= "direction";

	public static final String  isShowTimerColumn	= "isShowTimer";

	public static final String  createTimeColumn	= "createTimeByScend";

	public static final String  talkerColumn	= "talker";

	public static final String  mediaPathColumn	= "mediaPath";
	public static final String  voiceLengthColumn 	= "voiceLengthBySecond";

	public static final String  voiceFormatColumn = "voiceFormat";

	public static final String  isPlayedColumn    = "isPlayed";

	public static final String  contentColumn     = "content";

	public static final String  toyPlayStateColumn = "toyPlayState";

	public static final String  lvBufferColumn    = "lvbuffer";

	public static final String  reserve1Column	  = "reserve1";

	public static final String  reserve2Column    = "reserve2";

	public static final String  reserve3Column    = "reserve3";

	/**
	 * Empty, so this table brings no index or other extra statement with it.
	 */
	public static final String[] createSqls 	  = new String[] {
			
	};

	/**
	 * Fills three parallel descriptions that must stay in step: columns holds the names by
	 * position, columnMap holds the type for each name, and sql holds the same name and type pairs
	 * joined by commas. The 18 real columns take indices 0 to 17 and rowid takes index 18, so
	 * columns has 19 slots against 18 in fields.
	 */
	public static com.seltazo.sdk.bmtools.event.DBItem.TableInfo buildTableInfo(Class<?> clazz) {

		com.seltazo.sdk.bmtools.event.DBItem.TableInfo tableInfo = new com.seltazo.sdk.bmtools.event.DBItem.TableInfo();
		tableInfo.fields   = new Field[18];
		tableInfo.columns  = new String[19];
		tableInfo.primaryKey   = localIdColumn;

		StringBuilder sql = new StringBuilder();
		tableInfo.columns[0] = localIdColumn;
		// Because it is declared LONG rather than INTEGER, LocalId is not an alias of SQLite's
		// rowid, and the table keeps a separate rowid next to it.
		tableInfo.columnMap.put(localIdColumn, "LONG PRIMARY KEY ");
		sql.append(" " + localIdColumn + " LONG PRIMARY KEY ");
		sql.append(", ");

		tableInfo.columns[1] = svrIdColumn;
		tableInfo.columnMap.put(svrIdColumn, "LONG");
		sql.append(" " + svrIdColumn + " LONG");
		sql.append(", ");

		tableInfo.columns[2] = typeColumn;
		tableInfo.columnMap.put(typeColumn, "INTEGER");
		sql.append(" " + typeColumn + " INTEGER");
		sql.append(", ");

		tableInfo.columns[3] = stateColumn;
		tableInfo.columnMap.put(stateColumn, "INTEGER");
		sql.append(" " + stateColumn + " INTEGER");
		sql.append(", ");

		tableInfo.columns[4] = directionColumn;
		tableInfo.columnMap.put(directionColumn, "INTEGER");
		sql.append(" " + directionColumn + " INTEGER");
		sql.append(", ");

		tableInfo.columns[5] = isShowTimerColumn;
		tableInfo.columnMap.put(isShowTimerColumn, "INTEGER");
		sql.append(" " + isShowTimerColumn + " INTEGER");
		sql.append(", ");

		tableInfo.columns[6] = createTimeColumn;
		tableInfo.columnMap.put(createTimeColumn, "LONG");
		sql.append(" " + createTimeColumn + " LONG");
		sql.append(", ");

		tableInfo.columns[7] = talkerColumn;
		tableInfo.columnMap.put(talkerColumn, "TEXT");
		sql.append(" " + talkerColumn + " TEXT");
		sql.append(", ");

		tableInfo.columns[8] = mediaPathColumn;
		tableInfo.columnMap.put(mediaPathColumn, "TEXT");
		sql.append(" " + mediaPathColumn + " TEXT");
		sql.append(", ");

		tableInfo.columns[9] = voiceLengthColumn;
		tableInfo.columnMap.put(voiceLengthColumn, "INTEGER");
		sql.append(" " + voiceLengthColumn + " INTEGER");
		sql.append(", ");

		tableInfo.columns[10] = voiceFormatColumn;
		// The default of 1 only applies to inserts that omit this column. toContentValues always puts
		// voiceFormat.
		tableInfo.columnMap.put(voiceFormatColumn, "INTEGER default '1' ");
		sql.append(" " + voiceFormatColumn + " INTEGER default '1' ");
		sql.append(", ");

		tableInfo.columns[11] = isPlayedColumn;
		tableInfo.columnMap.put(isPlayedColumn, "INTEGER");
		sql.append(" " + isPlayedColumn + " INTEGER");
		sql.append(", ");

		tableInfo.columns[12] = contentColumn;
		tableInfo.columnMap.put(contentColumn,"TEXT");
		sql.append(" "+contentColumn+" TEXT");
		sql.append(", ");

		tableInfo.columns[13] = toyPlayStateColumn;
		tableInfo.columnMap.put(toyPlayStateColumn,"INTEGER");
		sql.append(" "+toyPlayStateColumn+" INTEGER");
		sql.append(", ");

		tableInfo.columns[14] = lvBufferColumn;
		tableInfo.columnMap.put(lvBufferColumn,"BLOB");
		sql.append(" "+lvBufferColumn+" BLOB");
		sql.append(", ");

		tableInfo.columns[15] = reserve1Column;
		tableInfo.columnMap.put(reserve1Column, "LONG");
		sql.append(" " + reserve1Column + " LONG");
		sql.append(", ");

		tableInfo.columns[16] = reserve2Column;
		tableInfo.columnMap.put(reserve2Column, "LONG");
		sql.append(" " + reserve2Column + " LONG");
		sql.append(", ");

		tableInfo.columns[17] = reserve3Column;
		tableInfo.columnMap.put(reserve3Column, "TEXT");
		// This is the last definition, so no comma follows it; a column added after it needs a ",
		// " appended here first.
		sql.append(" " + reserve3Column + " TEXT");

		// rowid is named in columns but left out of columnDefinitions, since SQLite supplies that
		// column itself.
		tableInfo.columns[18] = "rowid";
		tableInfo.columnDefinitions = sql.toString();

		return tableInfo;
	}


	/**
	 * Precomputed String.hashCode values of the column names. fromCursor compares a cursor
	 * column's hash against these instead of comparing the strings, so a new column needs its own
	 * constant here and its own branch there.
	 */
	private static final int localIdHash        	= localIdColumn.hashCode();
	private static final int svrIdHash        		= svrIdColumn.hashCode();
	private static final int typeHash        		= typeColumn.hashCode();
	private static final int stateHash        		= stateColumn.hashCode();
	private static final int directionHash    		= directionColumn.hashCode();
	private static final int isShowTimerHash    	= isShowTimerColumn.hashCode();
	private static final int createTimeHash    		= createTimeColumn.hashCode();
	private static final int talkerHash    			= talkerColumn.hashCode();
	private static final int mediaPathHash    		= mediaPathColumn.hashCode();
	private static final int voiceLengthHash 		= voiceLengthColumn.hashCode();
	private static final int voiceFormatHash 		= voiceFormatColumn.hashCode();
	private static final int isPlayedHash    		= isPlayedColumn.hashCode();
	private static final int contentHash    		= contentColumn.hashCode();
	private static final int toyPlayStateHash    	= toyPlayStateColumn.hashCode();
	private static final int lvBufferHash    		= lvBufferColumn.hashCode();
	private static final int reserve1Hash   		= reserve1Column.hashCode();
	private static final int reserve2Hash   		= reserve2Column.hashCode();
	private static final int reserve3Hash   		= reserve3Column.hashCode();
	private static final int rowIdHash        		= "rowid".hashCode();

	/**
	 * Every flag starts true and nothing here clears one, so toContentValues writes every column, zeros
	 * and nulls included.
	 */
	private boolean localIdSet = true;
	private boolean svrIdSet = true;
	private boolean typeSet = true;
	private boolean stateSet = true;
	private boolean directionSet = true;
	private boolean isShowTimerSet = true;
	private boolean createTimeSet = true;
	private boolean talkerSet = true;
	private boolean mediaPathSet = true;
	private boolean voiceLengthSet = true;
	private boolean voiceFormatSet = true;
	private boolean isPlayedSet = true;
	private boolean contentSet = true;
	private boolean toyPlayStateSet = true;
	private  boolean lvBufferSet  		= true;
	private boolean reserve1Set = true;
	private boolean reserve2Set = true;
	private boolean reserve3Set = true;

	/**
	 * fromCursor fills these public fields and toContentValues writes them back unchanged, with no
	 * conversion in either direction.
	 */
	public long localId;
	public long svrId;
	public int type;
	public int state;
	public int direction;
	public int isShowTimer;
	public long createTimeByScend;
	public String talker;
	public String mediaPath;
	public int voiceLengthBySecond;
	public int voiceFormat;
	public int isPlayed;
	public String content;
	public int toyPlayState;
	public byte[] lvBuffer;
	//begin lvBuffer

	private String lvString1;
	private String lvString2;

	public String getLvString1(){return lvString1;}

	public String getLvString2(){return lvString2;}

	/**
	 * Setting either string marks the blob for repacking. The flag is already true by default, so
	 * packLvBuffer repacks on every toContentValues anyway.
	 */
	public void setLvString1(String s){
		lvString1 = s;
		lvBufferSet = true;
	}

	public void setLvString2(String s){
		lvString2 = s;
		lvBufferSet = true;
	}
	//end lvBuffer
	public long reserve1;
	public long reserve2;
	public String reserve3;

	@Override
	public void fromCursor(Cursor c) {

		// Columns are matched by name, not by position, so the cursor may return them in any order
		// or only a subset. Fields whose columns are absent keep their current values, and names
		// that match no hash are skipped.
		String[] columns = c.getColumnNames();
		if (columns != null) {
			int length = columns.length;
			for (int i = 0; i < length; i++) {

				int columnHash = columns[i].hashCode();
				if (localIdHash == columnHash) {
					localId    = c.getLong(i);
					localIdSet = true;
				} else if (svrIdHash == columnHash) {
					svrId    = c.getLong(i);
				} else if (typeHash == columnHash) {
					type    = c.getInt(i);
				} else if (stateHash == columnHash) {
					state    = c.getInt(i);
				} else if (directionHash == columnHash) {
					direction = c.getInt(i);
				} else if (isShowTimerHash == columnHash) {
					isShowTimer = c.getInt(i);
				} else if (createTimeHash == columnHash) {
					createTimeByScend = c.getLong(i);
				} else if (talkerHash == columnHash) {
					talker = c.getString(i);
				} else if (mediaPathHash == columnHash) {
					mediaPath = c.getString(i);
				} else if (voiceLengthHash == columnHash) {
					voiceLengthBySecond = c.getInt(i);
				} else if (voiceFormatHash == columnHash){
					voiceFormat = c.getInt(i);
				} else if (isPlayedHash == columnHash){
					isPlayed = c.getInt(i);
				} else if (contentHash == columnHash){
					content = c.getString(i);
				} else if (toyPlayStateHash == columnHash){
					toyPlayState = c.getInt(i);
				} else if (lvBufferHash == columnHash) {
					lvBuffer    = c.getBlob(i);
				} else if (reserve1Hash == columnHash) {
					reserve1    = c.getLong(i);
				} else if (reserve2Hash == columnHash) {
					reserve2    = c.getLong(i);
				} else if (reserve3Hash == columnHash) {
					reserve3    = c.getString(i);
				} else if(rowIdHash == columnHash){
					// rowId comes from DBItem and is filled here only when the query selects rowid
					// by name, because SQLite leaves it out of a plain SELECT *.
					rowId       = c.getLong(i);
				}
			}//end for
			// This runs after the loop so that lvBuffer already holds this row's blob, whatever
			// position the lvbuffer column had in the cursor.
			parseLvBuffer();
		}//end if
	}

	@Override
	public ContentValues toContentValues() {

		// Packing comes first, so the lvBuffer put below carries the current lvString1 and
		// lvString2 rather than the bytes last read from a cursor.
		packLvBuffer();
		ContentValues values = new ContentValues();
		if (localIdSet) {
			values.put(localIdColumn, localId);
		}

		if (svrIdSet) {
			values.put(svrIdColumn, svrId);
		}
		if (typeSet) {
			values.put(typeColumn, type);
		}
		if (stateSet) {
			values.put(stateColumn, state);
		}
		if (directionSet) {
			values.put(directionColumn, direction);
		}
		if (isShowTimerSet) {
			values.put(isShowTimerColumn, isShowTimer);
		}
		if (createTimeSet) {
			values.put(createTimeColumn, createTimeByScend);
		}
		if (talkerSet) {
			values.put(talkerColumn, talker);
		}
		if (mediaPathSet) {
			values.put(mediaPathColumn, mediaPath);
		}
		if (voiceLengthSet) {
			values.put(voiceLengthColumn, voiceLengthBySecond);
		}
		if (voiceFormatSet){
			values.put(voiceFormatColumn,voiceFormat);
		}
		if (isPlayedSet){
			values.put(isPlayedColumn,isPlayed);
		}
		if (contentSet){
			values.put(contentColumn,content);
		}
		if (toyPlayStateSet){
			values.put(toyPlayStateColumn, toyPlayState);
		}
		if (lvBufferSet) {
			values.put(lvBufferColumn, lvBuffer);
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
		// A rowId of 0 or less leaves rowid out of the values. A positive one, such as 42, is
		// written as rowid 42.
		if (rowId > 0) {
			values.put("rowid", rowId);
		}
		return values;
	}

	/**
	 * Reverses packLvBuffer: it decodes the blob and reads the strings in the order they were
	 * written. A null or empty blob, a nonzero parse result or an exception leaves lvString1 and
	 * lvString2 with the values they had before.
	 */
	private final void parseLvBuffer() {

		try {
			if (lvBuffer != null && lvBuffer.length != 0) {
				LvBuffer buffer = new LvBuffer();
				int ret = buffer.parse(lvBuffer);
				if (ret != 0) {
					Logger.error(TAG, "parse LVBuffer error:" + ret);
				} else {
					// Each isEmpty check prevents a read past the end, so a blob holding one
					// string sets lvString1 and leaves lvString2 as it was.
					if(!buffer.isEmpty()) lvString1 = buffer.getString();
					if(!buffer.isEmpty()) lvString2 = buffer.getString();
				}
			}
		} catch (Exception e) {

			Logger.error(TAG, "get value failed");
			e.printStackTrace();
		}
	}

	/**
	 * Writes lvString1 then lvString2, and this order must match parseLvBuffer. If an exception
	 * occurs, lvBuffer keeps its previous bytes, and toContentValues stores those.
	 */
	private final void packLvBuffer() {

		try {
			if (lvBufferSet) {
				LvBuffer buffer = new LvBuffer();
				buffer.startWrite();
				buffer.putString(lvString1);
				buffer.putString(lvString2);
				lvBuffer = buffer.toBytes();
			}
		} catch (Exception e) {
			Logger.errorf(TAG, "get value failed, %s", e.getMessage());
		}
	}

	/**
	 * The body is empty, so calling it changes no field.
	 */
	public void reset() {

	}

	/**
	 * Log tag that parseLvBuffer and packLvBuffer pass to Logger.
	 */
	private static final String TAG = "MicroMsg.SDK.BaseMessageInfo";
}
