/*
 * Maps one row of the SnsAction SQLite table to and from a Java object. fromCursor copies each
 * cursor column into the field whose column-name hash it matches. toContentValues writes every
 * flagged field, plus a positive rowId, into a ContentValues for an insert or update. getTableInfo
 * describes the same eleven columns, plus the implicit rowid, as a TableInfo with an ordered
 * column list, a name-to-type map and one column-definition string. All three rely on the same
 * COL_ constants, so renaming a constant changes the read, write and schema paths together.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class SnsActionRecord extends DBItem {

	private static final String TAG = "MicroMsg.SDK.BaseSnsAction";

	public static final String TABLE_NAME = "SnsAction";

	/**
	 * These names are the ContentValues keys and the schema column names, and fromCursor matches
	 * on their hashes. String.hashCode is case-sensitive, so COL_CONTENT ("Content") is only read
	 * from a cursor column spelled exactly "Content", not "content".
	 */
	public static final String COL_SNS_ACTION_ID = "snsActionId";
	public static final String COL_SNS_ID = "snsId";
	public static final String COL_FROM_USER_ID = "fromUserId";
	public static final String COL_TO_USER_ID = "toUserId";
	public static final String COL_FROM_NICK_NAME = "fromNickName";
	public static final String COL_TO_NICK_NAME = "toNickName";
	public static final String COL_TYPE = "type";
	public static final String COL_CREATE_TIME = "createTime";
	public static final String COL_REPLY_COMMENT_ID = "replyCommentId";
	public static final String COL_COMMENT_ID = "commentId";
	public static final String COL_CONTENT = "Content";

	public static final String[] EMPTY_COLUMNS = new String[0];

	/**
	 * Each hash is computed once when the class loads, so fromCursor compares one int per cursor
	 * column instead of comparing strings. Only the hash is compared, so a differently named
	 * column with an equal hash would fill that field.
	 */
	private static final int HASH_SNS_ACTION_ID = COL_SNS_ACTION_ID.hashCode();
	private static final int HASH_SNS_ID = COL_SNS_ID.hashCode();
	private static final int HASH_FROM_USER_ID = COL_FROM_USER_ID.hashCode();
	private static final int HASH_TO_USER_ID = COL_TO_USER_ID.hashCode();
	private static final int HASH_FROM_NICK_NAME = COL_FROM_NICK_NAME
			.hashCode();
	private static final int HASH_TO_NICK_NAME = COL_TO_NICK_NAME.hashCode();
	private static final int HASH_TYPE = COL_TYPE.hashCode();
	private static final int HASH_CREATE_TIME = COL_CREATE_TIME.hashCode();
	private static final int HASH_REPLY_COMMENT_ID = COL_REPLY_COMMENT_ID
			.hashCode();
	private static final int HASH_COMMENT_ID = COL_COMMENT_ID.hashCode();
	private static final int HASH_CONTENT = COL_CONTENT.hashCode();
	/**
	 * Lets fromCursor read SQLite's implicit rowid back into the inherited rowId when a query
	 * selects it.
	 */
	private static final int HASH_ROWID = "rowid".hashCode();

	/**
	 * Each value field has a flag that decides whether toContentValues writes it. Every flag
	 * starts true and nothing in this class clears one, so all eleven columns are written every
	 * time.
	 */
	public String snsActionId;
	private boolean snsActionIdSet = true;

	public String snsId;
	private boolean snsIdSet = true;

	public long fromUserId;
	private boolean fromUserIdSet = true;

	public long toUserId;
	private boolean toUserIdSet = true;

	public String fromNickName;
	private boolean fromNickNameSet = true;

	public String toNickName;
	private boolean toNickNameSet = true;

	public int type;
	private boolean typeSet = true;

	public long createTime;
	private boolean createTimeSet = true;

	public int replyCommentId;
	private boolean replyCommentIdSet = true;

	public int commentId;
	private boolean commentIdSet = true;

	public String content;
	private boolean contentSet = true;

	@Override
	public void fromCursor(Cursor cursor) {
		final String[] cols = cursor.getColumnNames();
		// If the cursor reports no column names, the loop is skipped and every field keeps its
		// previous value.
		if (null != cols) {
			final int size = cols.length;
			for (int i = 0; i < size; i++) {
				final String colName = cols[i];
				// columns are matched by the hash code of their name
				final int hash = colName.hashCode();
				// Cursor columns that match no hash are ignored, and fields with no column in the
				// cursor keep their old values. For example, a cursor with only "snsId" and
				// "rowid" updates just snsId and rowId.
				if (HASH_SNS_ACTION_ID == hash) {
					snsActionId = cursor.getString(i);
					snsActionIdSet = true;
				} else if (HASH_SNS_ID == hash) {
					snsId = cursor.getString(i);
				} else if (HASH_FROM_USER_ID == hash) {
					fromUserId = cursor.getLong(i);
				} else if (HASH_TO_USER_ID == hash) {
					toUserId = cursor.getLong(i);
				} else if (HASH_FROM_NICK_NAME == hash) {
					fromNickName = cursor.getString(i);
				} else if (HASH_TO_NICK_NAME == hash) {
					toNickName = cursor.getString(i);
				} else if (HASH_TYPE == hash) {
					type = cursor.getInt(i);
				} else if (HASH_CREATE_TIME == hash) {
					createTime = cursor.getLong(i);
				} else if (HASH_REPLY_COMMENT_ID == hash) {
					replyCommentId = cursor.getInt(i);
				} else if (HASH_COMMENT_ID == hash) {
					commentId = cursor.getInt(i);
				} else if (HASH_CONTENT == hash) {
					content = cursor.getString(i);
				} else if (HASH_ROWID == hash) {
					rowId = cursor.getLong(i);
				}
			}
		}
	}

	@Override
	public ContentValues toContentValues() {
		// Runs before any field is read, so anything it adjusts is what gets written.
		prepareValues();
		final ContentValues cv = new ContentValues();

		// The flag is the only test here, so a null snsActionId is still put and the column is
		// written as NULL.
		if (snsActionIdSet) {
			cv.put(COL_SNS_ACTION_ID, snsActionId);
		}

		if (snsIdSet) {
			cv.put(COL_SNS_ID, snsId);
		}

		if (fromUserIdSet) {
			cv.put(COL_FROM_USER_ID, fromUserId);
		}

		if (toUserIdSet) {
			cv.put(COL_TO_USER_ID, toUserId);
		}

		if (fromNickNameSet) {
			cv.put(COL_FROM_NICK_NAME, fromNickName);
		}

		if (toNickNameSet) {
			cv.put(COL_TO_NICK_NAME, toNickName);
		}

		if (typeSet) {
			cv.put(COL_TYPE, type);
		}

		if (createTimeSet) {
			cv.put(COL_CREATE_TIME, createTime);
		}

		if (replyCommentIdSet) {
			cv.put(COL_REPLY_COMMENT_ID, replyCommentId);
		}

		if (commentIdSet) {
			cv.put(COL_COMMENT_ID, commentId);
		}

		if (contentSet) {
			cv.put(COL_CONTENT, content);
		}

		// rowid is added only when positive. A record with rowId 0 leaves it out so SQLite assigns
		// one on insert, while rowId 5 puts "rowid"=5 into the values.
		if (rowId > 0) {
			cv.put("rowid", rowId);
		}

		return cv;
	}

	public void reset() {

	}

	private final void prepareValues() {

	}

	private final void onBeforeSave() {
	}

	/**
	 * Columns are filled in the same order as the COL_ constants. Index 0 is also the primary key,
	 * and the definition string joins each " name TYPE" with ", ".
	 */
	public static DBItem.TableInfo getTableInfo(Class<?> clazz) {
		final DBItem.TableInfo tableInfo = new DBItem.TableInfo();
		final StringBuilder sBuilder = new StringBuilder();
		tableInfo.fields = new Field[11];
		// There are twelve slots: the eleven declared columns plus "rowid" at the end.
		tableInfo.columns = new String[12];

		tableInfo.columns[0] = COL_SNS_ACTION_ID;
		tableInfo.columnMap.put(COL_SNS_ACTION_ID, "TEXT PRIMARY KEY ");
		sBuilder.append(" " + COL_SNS_ACTION_ID + " TEXT PRIMARY KEY ")
				.append(", ");

		// Must name the same column as columns[0], whose definition carries PRIMARY KEY.
		tableInfo.primaryKey = "snsActionId";

		tableInfo.columns[1] = COL_SNS_ID;
		tableInfo.columnMap.put(COL_SNS_ID, "TEXT");
		sBuilder.append(" " + COL_SNS_ID + " TEXT").append(", ");

		tableInfo.columns[2] = COL_FROM_USER_ID;
		tableInfo.columnMap.put(COL_FROM_USER_ID, "LONG");
		sBuilder.append(" " + COL_FROM_USER_ID + " LONG").append(", ");

		tableInfo.columns[3] = COL_TO_USER_ID;
		tableInfo.columnMap.put(COL_TO_USER_ID, "LONG");
		sBuilder.append(" " + COL_TO_USER_ID + " LONG").append(", ");

		tableInfo.columns[4] = COL_FROM_NICK_NAME;
		tableInfo.columnMap.put(COL_FROM_NICK_NAME, "TEXT");
		sBuilder.append(" " + COL_FROM_NICK_NAME + " TEXT").append(", ");

		tableInfo.columns[5] = COL_TO_NICK_NAME;
		tableInfo.columnMap.put(COL_TO_NICK_NAME, "TEXT");
		sBuilder.append(" " + COL_TO_NICK_NAME + " TEXT").append(", ");

		tableInfo.columns[6] = COL_TYPE;
		tableInfo.columnMap.put(COL_TYPE, "INTEGER");
		sBuilder.append(" " + COL_TYPE + " INTEGER").append(", ");

		tableInfo.columns[7] = COL_CREATE_TIME;
		tableInfo.columnMap.put(COL_CREATE_TIME, "LONG");
		sBuilder.append(" " + COL_CREATE_TIME + " LONG").append(", ");

		tableInfo.columns[8] = COL_REPLY_COMMENT_ID;
		tableInfo.columnMap.put(COL_REPLY_COMMENT_ID, "INTEGER");
		sBuilder.append(" " + COL_REPLY_COMMENT_ID + " INTEGER").append(", ");

		tableInfo.columns[9] = COL_COMMENT_ID;
		tableInfo.columnMap.put(COL_COMMENT_ID, "INTEGER");
		sBuilder.append(" " + COL_COMMENT_ID + " INTEGER").append(", ");

		tableInfo.columns[10] = COL_CONTENT;
		tableInfo.columnMap.put(COL_CONTENT, "TEXT");
		// The last definition gets no trailing ", ", so the string reads " snsActionId TEXT
		// PRIMARY KEY ,  snsId TEXT, … Content TEXT" with no dangling separator.
		sBuilder.append(" " + COL_CONTENT + " TEXT");

		// rowid is listed in columns but has no entry in columnDefinitions, because SQLite
		// supplies the rowid column itself.
		tableInfo.columns[11] = "rowid";
		tableInfo.columnDefinitions = sBuilder.toString();
		return tableInfo;
	}
}
