/*
 * Maps one row of the SnsCommentInfo SQLite table to and from a Java object. fromCursor fills the
 * fields from whichever columns a query returns. toContentValues turns the fields back into
 * ContentValues keyed by the same names, and adds rowid only when it is positive. getTableInfo
 * gives the matching schema, with clientId as the TEXT primary key and ten typed columns followed
 * by the implicit rowid.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class SnsCommentInfoRecord extends DBItem {

	private static final String TAG = "MicroMsg.SDK.BaseSnsCommentInfo";

	public static final String TABLE_NAME = "SnsCommentInfo";

	/**
	 * COL_REPLAY_USER_ID and COL_REPLY_NICK_NAME use different spellings. Their exact strings are
	 * the column names in the schema, the values and the cursor match, so they must stay as they
	 * are.
	 */
	public static final String COL_CLIENT_ID = "clientId";
	public static final String COL_SNS_ID = "snsId";
	public static final String COL_USER_ID = "userId";
	public static final String COL_NICK_NAME = "nickName";
	public static final String COL_CONTENT = "content";
	public static final String COL_CREATE_TIME = "createTime";
	public static final String COL_COMMENT_ID = "commentId";
	public static final String COL_REPLY_COMMENT_ID = "replyCommentId";
	public static final String COL_REPLAY_USER_ID = "replayUserId";
	public static final String COL_REPLY_NICK_NAME = "replyNickName";

	public static final String[] EMPTY_COLUMNS = new String[0];

	/**
	 * Precomputed name hashes that fromCursor compares against each cursor column's hash. A match
	 * depends on the hash alone, not on string equality.
	 */
	private static final int HASH_CLIENT_ID = COL_CLIENT_ID.hashCode();
	private static final int HASH_SNS_ID = COL_SNS_ID.hashCode();
	private static final int HASH_USER_ID = COL_USER_ID.hashCode();
	private static final int HASH_NICK_NAME = COL_NICK_NAME.hashCode();
	private static final int HASH_CONTENT = COL_CONTENT.hashCode();
	private static final int HASH_CREATE_TIME = COL_CREATE_TIME.hashCode();
	private static final int HASH_COMMENT_ID = COL_COMMENT_ID.hashCode();
	private static final int HASH_REPLY_COMMENT_ID = COL_REPLY_COMMENT_ID
			.hashCode();
	private static final int HASH_REPLAY_USER_ID = COL_REPLAY_USER_ID
			.hashCode();
	private static final int HASH_REPLY_NICK_NAME = COL_REPLY_NICK_NAME
			.hashCode();
	/**
	 * Hash for SQLite's implicit rowid column, so a query that selects it restores the inherited
	 * rowId.
	 */
	private static final int HASH_ROWID = "rowid".hashCode();

	/**
	 * Each field is written by toContentValues only while its paired flag is true. The flags start
	 * true and no method here sets one to false, so all ten columns are always written.
	 */
	public String clientId;
	private boolean clientIdSet = true;

	public String snsId;
	private boolean snsIdSet = true;

	public long userId;
	private boolean userIdSet = true;

	public String nickName;
	private boolean nickNameSet = true;

	public String content;
	private boolean contentSet = true;

	public long createTime;
	private boolean createTimeSet = true;

	public int commentId;
	private boolean commentIdSet = true;

	public int replyCommentId;
	private boolean replyCommentIdSet = true;

	public long replayUserId;
	private boolean replayUserIdSet = true;

	public String replyNickName;
	private boolean replyNickNameSet = true;

	@Override
	public void fromCursor(Cursor cursor) {
		final String[] cols = cursor.getColumnNames();
		// A null column-name array leaves the record untouched instead of throwing.
		if (null != cols) {
			final int size = cols.length;
			for (int i = 0; i < size; i++) {
				final String colName = cols[i];
				// columns are matched by the hash code of their name
				final int hash = colName.hashCode();
				// Unknown cursor columns are skipped. A field whose column is absent from the
				// cursor keeps whatever value the object already held, so reusing an object across
				// rows with different projections can carry values over.
				if (HASH_CLIENT_ID == hash) {
					clientId = cursor.getString(i);
					clientIdSet = true;
				} else if (HASH_SNS_ID == hash) {
					snsId = cursor.getString(i);
				} else if (HASH_USER_ID == hash) {
					userId = cursor.getLong(i);
				} else if (HASH_NICK_NAME == hash) {
					nickName = cursor.getString(i);
				} else if (HASH_CONTENT == hash) {
					content = cursor.getString(i);
				} else if (HASH_CREATE_TIME == hash) {
					createTime = cursor.getLong(i);
				} else if (HASH_COMMENT_ID == hash) {
					commentId = cursor.getInt(i);
				} else if (HASH_REPLY_COMMENT_ID == hash) {
					replyCommentId = cursor.getInt(i);
				} else if (HASH_REPLAY_USER_ID == hash) {
					replayUserId = cursor.getLong(i);
				} else if (HASH_REPLY_NICK_NAME == hash) {
					replyNickName = cursor.getString(i);
				} else if (HASH_ROWID == hash) {
					rowId = cursor.getLong(i);
				}
			}
		}
	}

	@Override
	public ContentValues toContentValues() {
		// prepareValues runs before the ContentValues is built, so it sees the fields first.
		prepareValues();
		final ContentValues cv = new ContentValues();

		// Null String fields are still put when their flag is set, which writes SQL NULL into that
		// column.
		if (clientIdSet) {
			cv.put(COL_CLIENT_ID, clientId);
		}

		if (snsIdSet) {
			cv.put(COL_SNS_ID, snsId);
		}

		if (userIdSet) {
			cv.put(COL_USER_ID, userId);
		}

		if (nickNameSet) {
			cv.put(COL_NICK_NAME, nickName);
		}

		if (contentSet) {
			cv.put(COL_CONTENT, content);
		}

		if (createTimeSet) {
			cv.put(COL_CREATE_TIME, createTime);
		}

		if (commentIdSet) {
			cv.put(COL_COMMENT_ID, commentId);
		}

		if (replyCommentIdSet) {
			cv.put(COL_REPLY_COMMENT_ID, replyCommentId);
		}
		if (replayUserIdSet) {
			cv.put(COL_REPLAY_USER_ID, replayUserId);
		}
		if (replyNickNameSet) {
			cv.put(COL_REPLY_NICK_NAME, replyNickName);
		}

		// A rowId of 0 or less is left out so SQLite picks the rowid on insert. A positive rowId,
		// such as 12, is written as "rowid"=12.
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
	 * Column order, columnMap types and the definition text are built side by side, one step per
	 * column.
	 */
	public static DBItem.TableInfo getTableInfo(Class<?> clazz) {
		final DBItem.TableInfo tableInfo = new DBItem.TableInfo();
		final StringBuilder sBuilder = new StringBuilder();
		tableInfo.fields = new Field[10];
		// Eleven slots hold the ten declared columns plus the trailing "rowid".
		tableInfo.columns = new String[11];

		tableInfo.columns[0] = COL_CLIENT_ID;
		tableInfo.columnMap.put(COL_CLIENT_ID, "TEXT PRIMARY KEY ");
		sBuilder.append(" " + COL_CLIENT_ID + " TEXT PRIMARY KEY ").append(", ");

		// Names the same column that columns[0] marks TEXT PRIMARY KEY.
		tableInfo.primaryKey = "clientId";

		tableInfo.columns[1] = COL_SNS_ID;
		tableInfo.columnMap.put(COL_SNS_ID, "TEXT");
		sBuilder.append(" " + COL_SNS_ID + " TEXT").append(", ");

		tableInfo.columns[2] = COL_USER_ID;
		tableInfo.columnMap.put(COL_USER_ID, "LONG");
		sBuilder.append(" " + COL_USER_ID + " LONG").append(", ");

		tableInfo.columns[3] = COL_NICK_NAME;
		tableInfo.columnMap.put(COL_NICK_NAME, "TEXT");
		sBuilder.append(" " + COL_NICK_NAME + " TEXT").append(", ");

		tableInfo.columns[4] = COL_CONTENT;
		tableInfo.columnMap.put(COL_CONTENT, "TEXT");
		sBuilder.append(" " + COL_CONTENT + " TEXT").append(", ");

		tableInfo.columns[5] = COL_CREATE_TIME;
		tableInfo.columnMap.put(COL_CREATE_TIME, "LONG");
		sBuilder.append(" " + COL_CREATE_TIME + " LONG").append(", ");

		tableInfo.columns[6] = COL_COMMENT_ID;
		tableInfo.columnMap.put(COL_COMMENT_ID, "INTEGER");
		sBuilder.append(" " + COL_COMMENT_ID + " INTEGER").append(", ");

		tableInfo.columns[7] = COL_REPLY_COMMENT_ID;
		tableInfo.columnMap.put(COL_REPLY_COMMENT_ID, "INTEGER");
		sBuilder.append(" " + COL_REPLY_COMMENT_ID + " INTEGER").append(", ");

		tableInfo.columns[8] = COL_REPLAY_USER_ID;
		tableInfo.columnMap.put(COL_REPLAY_USER_ID, "LONG");
		sBuilder.append(" " + COL_REPLAY_USER_ID + " LONG").append(", ");

		tableInfo.columns[9] = COL_REPLY_NICK_NAME;
		tableInfo.columnMap.put(COL_REPLY_NICK_NAME, "TEXT");
		// Ends without ", ", so the joined text finishes at "replyNickName TEXT" with no trailing
		// comma.
		sBuilder.append(" " + COL_REPLY_NICK_NAME + " TEXT");

		// rowid is in the column list only; SQLite provides it without a definition.
		tableInfo.columns[10] = "rowid";
		tableInfo.columnDefinitions = sBuilder.toString();
		return tableInfo;
	}
}
