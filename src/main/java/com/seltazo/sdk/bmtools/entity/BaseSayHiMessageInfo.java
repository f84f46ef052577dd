/*
 * Maps one row of the SayHiMessageInfo table, keyed by fromUserId, to and from a Java object.
 * buildTableInfo gives the seven data columns with their SQL types plus rowid. fromCursor fills
 * the fields by matching column-name hashes, and toContentValues writes them back under the same
 * names, with rowid only when it is positive.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class BaseSayHiMessageInfo extends DBItem {
	private static final String TAG = "MicroMsg.SDK.BaseSayHiMessageInfo";
	public static final String TABLE_NAME = "SayHiMessageInfo";
	public static final String COLUMN_FROM_USER_ID = "fromUserId";
	public static final String COLUMN_GROUP_ID = "groupId";
	public static final String COLUMN_SAY_HI_MESSAGE_TYPE = "SayHiMessageType";
	public static final String COLUMN_INSERT_TIME = "inserTime";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_IS_READ = "isRead";
	public long fromUserId;
	public long groupId;
	public String sayHiMessageType;
	public long inserTime;
	public String content;
	public int status;
	public int isRead;
	private boolean fromUserIdSet = true;
	private boolean groupIdSet = true;
	private boolean sayHiMessageTypeSet = true;
	private boolean inserTimeSet = true;
	private boolean contentSet = true;
	private boolean statusSet = true;
	private boolean isReadSet = true;
	private static final int HASH_FROM_USER_ID = COLUMN_FROM_USER_ID.hashCode();
	private static final int HASH_GROUP_ID = COLUMN_GROUP_ID.hashCode();
	private static final int HASH_SAY_HI_MESSAGE_TYPE = COLUMN_SAY_HI_MESSAGE_TYPE
			.hashCode();
	private static final int HASH_INSERT_TIME = COLUMN_INSERT_TIME.hashCode();
	private static final int HASH_CONTENT = COLUMN_CONTENT.hashCode();
	private static final int HASH_STATUS = COLUMN_STATUS.hashCode();
	private static final int HASH_IS_READ = COLUMN_IS_READ.hashCode();
	private static final int HASH_ROWID = "rowid".hashCode();

	/**
	 * fromUserId is the LONG primary key, so the table holds at most one row per fromUserId value.
	 * Columns, columnMap and the definition text are filled in the same order and must stay in
	 * step.
	 */
	public static TableInfo buildTableInfo(Class<?> clz) {
		TableInfo info = new TableInfo();
		// Seven data columns, plus rowid in the extra slot at index 7; adding a column means
		// growing both arrays.
		info.fields = new Field[7];
		info.columns = new String[8];
		StringBuilder builder = new StringBuilder();
		info.columns[0] = "fromUserId";
		info.columnMap.put("fromUserId", "LONG PRIMARY KEY ");
		builder = builder.append(" fromUserId LONG PRIMARY KEY ")
				.append(", ");
		info.primaryKey = "fromUserId";
		info.columns[1] = "groupId";
		info.columnMap.put("groupId", "LONG");
		builder = builder.append(" groupId LONG").append(", ");
		info.columns[2] = "SayHiMessageType";
		info.columnMap.put("SayHiMessageType", "TEXT");
		builder = builder.append(" SayHiMessageType TEXT").append(", ");
		info.columns[3] = "inserTime";
		info.columnMap.put("inserTime", "LONG");
		builder = builder.append(" inserTime LONG").append(", ");
		info.columns[4] = "content";
		info.columnMap.put("content", "TEXT");
		builder = builder.append(" content TEXT").append(", ");
		info.columns[5] = "status";
		info.columnMap.put("status", "INTEGER");
		builder = builder.append(" status INTEGER").append(", ");
		info.columns[6] = "isRead";
		// isRead defaults to 0 in the schema. toContentValues always puts isRead, so the default
		// applies only to writes that leave the column out. As the last column, it has no trailing
		// separator.
		info.columnMap.put("isRead", "INTEGER default '0' ");
		builder = builder.append(" isRead INTEGER default '0' ");
		info.columns[7] = "rowid";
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
		if (columnNames != null) {
			int length = columnNames.length;
			while (i < length) {
				// Columns are matched by the hash of their name.
				int hash = columnNames[i].hashCode();
				if (HASH_FROM_USER_ID == hash) {
					this.fromUserId = cursor.getLong(i);
					// Only the key column sets its write flag again on read; the other flags keep
					// their initial true.
					this.fromUserIdSet = true;
				} else if (HASH_GROUP_ID == hash){
					this.groupId = cursor.getLong(i);
				} else if (HASH_SAY_HI_MESSAGE_TYPE == hash){
					this.sayHiMessageType = cursor.getString(i);
				} else if (HASH_INSERT_TIME == hash){
					this.inserTime = cursor.getLong(i);
				} else if (HASH_CONTENT == hash){
					this.content = cursor.getString(i);
				} else if (HASH_STATUS == hash){
					this.status = cursor.getInt(i);
				} else if (HASH_IS_READ == hash){
					this.isRead = cursor.getInt(i);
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
		if (this.fromUserIdSet) {
			values.put("fromUserId", Long.valueOf(this.fromUserId));
		}
		if (this.groupIdSet) {
			values.put("groupId", Long.valueOf(this.groupId));
		}
		if (this.sayHiMessageTypeSet) {
			values.put("SayHiMessageType", this.sayHiMessageType);
		}
		if (this.inserTimeSet) {
			values.put("inserTime", Long.valueOf(this.inserTime));
		}
		if (this.contentSet) {
			values.put("content", this.content);
		}
		if (this.statusSet) {
			values.put("status", Integer.valueOf(this.status));
		}
		if (this.isReadSet) {
			values.put("isRead", Integer.valueOf(this.isRead));
		}
		// An object with rowId 0 or below writes no rowid entry.
		if (this.rowId > 0) {
			values.put("rowid", Long.valueOf(this.rowId));
		}
		return values;
	}

	public static final String[] NO_COLUMNS = new String[0];

	public void reset() {
	}
}
