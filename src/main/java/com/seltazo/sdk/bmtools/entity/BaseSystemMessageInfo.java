/*
 * Maps one row of the SystemMessageInfo table to public fields and back. fromCursor copies every
 * recognised column of the current cursor row by matching the hash of its name. toContentValues
 * emits each column whose dirty flag is set, plus rowid when it is positive. buildTableInfo
 * describes the eighteen columns, their SQL types and the defaults on status, isRead,
 * createTimeBySeconds and serverId. There is no lvBuffer column, so the parse and encode steps are
 * empty and every value goes straight between a field and its column.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class BaseSystemMessageInfo extends DBItem {
	private static final String TAG = "MicroMsg.SDK.BaseSystemMessageInfo";

	/**
	 * Clears nothing; the fields keep their values until fromCursor or a caller overwrites them.
	 */
	@Override
	public void reset() {
	}

	/**
	 * 此表没有lvBuffer，无需解析
	 */
	private final void parseLvBuffer() {
	}

	/**
	 * 此表没有lvBuffer，无需序列化
	 */
	private final void encodeLvBuffer() {
	}

	@Override
	public void fromCursor(Cursor cursor) {

		// Same hash-matching scheme as the stranger table, but with no decoding step after the
		// loop, since every column maps directly to one field. Columns absent from the cursor
		// leave their fields untouched.
		String columns[] = cursor.getColumnNames();
		if (columns != null) {
			int size = columns.length;
			for (int i = 0; i < size; i++) {
				int colnameHash = columns[i].hashCode();
				if (FROM_USER_ID_HASH == colnameHash) {
					this.fromUserId = cursor.getLong(i);
				} else if (FROM_USER_OPEN_ID_HASH == colnameHash) {
					this.fromUserOpenId = cursor.getString(i);
				} else if (TO_USER_ID_HASH == colnameHash) {
					this.toUserId = cursor.getLong(i);
				} else if (GROUP_ID_HASH == colnameHash) {
					this.groupId = cursor.getLong(i);
				} else if (MESSAGE_TYPE_HASH == colnameHash) {
					this.messageType = cursor.getString(i);
				} else if (INSERT_TIME_HASH == colnameHash) {
					// The column and the field are both spelled inserTime; the constant and its
					// hash must keep that spelling for rows to be read back into this field.
					this.inserTime = cursor.getLong(i);
				} else if (TITLE_HASH == colnameHash) {
					this.title = cursor.getString(i);
				} else if (CONTENT_HASH == colnameHash) {
					this.content = cursor.getString(i);
				} else if (ACTION_HASH == colnameHash) {
					this.action = cursor.getString(i);
				} else if (URL_HASH == colnameHash) {
					this.url = cursor.getString(i);
				} else if (MD5_HASH == colnameHash) {
					this.md5 = cursor.getString(i);
				} else if (IDENTITY_HASH == colnameHash) {
					this.identity = cursor.getString(i);
				} else if (CLASS_ID_HASH == colnameHash) {
					this.classId = cursor.getString(i);
				} else if (STATUS_HASH == colnameHash) {
					// status, isRead, createTimeBySeconds and serverId carry SQL defaults in
					// buildTableInfo, but here each field simply takes whatever the row holds.
					this.status = cursor.getInt(i);
				} else if (IS_READ_HASH == colnameHash) {
					this.isRead = cursor.getInt(i);
				} else if (EXCHANGE_ID_HASH == colnameHash) {
					this.exchangeId = cursor.getString(i);
				} else if (CREATE_TIME_BY_SECONDS_HASH == colnameHash) {
					this.createTimeBySeconds = cursor.getLong(i);
				} else if (SERVER_ID_HASH == colnameHash) {
					this.serverId = cursor.getLong(i);
				} else if (ROWID_HASH == colnameHash) {
					this.rowId = cursor.getLong(i);
				}
			}
		}
	}

	@Override
	public ContentValues toContentValues() {
		// encodeLvBuffer has an empty body for this table, so this call changes nothing and the
		// values come straight from the fields.
		encodeLvBuffer();
		ContentValues values = new ContentValues();
		// Every flag starts true and nothing in this class sets one to false, so all eighteen
		// columns are put into the values on each call, each under its column constant.
		if (fromUserIdDirty)
			values.put(FROM_USER_ID_COLUMN, fromUserId);
		if (fromUserOpenIdDirty)
			values.put(FROM_USER_OPEN_ID_COLUMN, fromUserOpenId);
		if (toUserIdDirty)
			values.put(TO_USER_ID_COLUMN, toUserId);
		if (groupIdDirty)
			values.put(GROUP_ID_COLUMN, groupId);
		if (messageTypeDirty)
			values.put(MESSAGE_TYPE_COLUMN, messageType);
		if (inserTimeDirty)
			values.put(INSERT_TIME_COLUMN, inserTime);
		if (titleDirty)
			values.put(TITLE_COLUMN, title);
		if (contentDirty)
			values.put(CONTENT_COLUMN, content);
		if (actionDirty)
			values.put(ACTION_COLUMN, action);
		if (urlDirty)
			values.put(URL_COLUMN, url);
		if (md5Dirty)
			values.put(MD5_COLUMN, md5);
		if (identityDirty)
			values.put(IDENTITY_COLUMN, identity);
		if (classIdDirty)
			values.put(CLASS_ID_COLUMN, classId);
		if (statusDirty)
			values.put(STATUS_COLUMN, status);
		if (isReadDirty)
			values.put(IS_READ_COLUMN, isRead);
		if (exchangeIdDirty)
			values.put(EXCHANGE_ID_COLUMN, exchangeId);
		if (createTimeBySecondsDirty)
			values.put(CREATE_TIME_BY_SECONDS_COLUMN, createTimeBySeconds);
		if (serverIdDirty)
			values.put(SERVER_ID_COLUMN, serverId);
		// rowid is added only when positive; a rowId of 0 is left out of the values.
		if (rowId > 0)
			values.put("rowid", rowId);
		return values;
	}

	/**
	 * columns lists the eighteen table columns in declaration order followed by rowid, and
	 * columnMap maps each table column to its SQL type text. columnDefinitions joins pieces of the
	 * form ' name TYPE' with ', ', for example ' fromUserId LONG,  fromUserOpenId TEXT, ...'. No
	 * primaryKey is set here, unlike the stranger table.
	 */
	public static DBItem.TableInfo buildTableInfo(Class<?> type) {
		DBItem.TableInfo ti = new DBItem.TableInfo();
		// fields gets 18 slots and columns 19, the extra one holding rowid.
		ti.fields = new Field[18];
		ti.columns = new String[19];
		StringBuilder sb = new StringBuilder();
		int position = 0;

		ti.columns[position] = FROM_USER_ID_COLUMN;
		ti.columnMap.put(FROM_USER_ID_COLUMN, "LONG");
		sb.append(" " + FROM_USER_ID_COLUMN + " LONG" + ", ");
		position++;

		ti.columns[position] = FROM_USER_OPEN_ID_COLUMN;
		ti.columnMap.put(FROM_USER_OPEN_ID_COLUMN, "TEXT");
		sb.append(" " + FROM_USER_OPEN_ID_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = TO_USER_ID_COLUMN;
		ti.columnMap.put(TO_USER_ID_COLUMN, "LONG");
		sb.append(" " + TO_USER_ID_COLUMN + " LONG" + ", ");
		position++;

		ti.columns[position] = GROUP_ID_COLUMN;
		ti.columnMap.put(GROUP_ID_COLUMN, "LONG");
		sb.append(" " + GROUP_ID_COLUMN + " LONG" + ", ");
		position++;

		ti.columns[position] = MESSAGE_TYPE_COLUMN;
		ti.columnMap.put(MESSAGE_TYPE_COLUMN, "TEXT");
		sb.append(" " + MESSAGE_TYPE_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = INSERT_TIME_COLUMN;
		ti.columnMap.put(INSERT_TIME_COLUMN, "LONG");
		sb.append(" " + INSERT_TIME_COLUMN + " LONG" + ", ");
		position++;

		ti.columns[position] = TITLE_COLUMN;
		ti.columnMap.put(TITLE_COLUMN, "TEXT");
		sb.append(" " + TITLE_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = CONTENT_COLUMN;
		ti.columnMap.put(CONTENT_COLUMN, "TEXT");
		sb.append(" " + CONTENT_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = ACTION_COLUMN;
		ti.columnMap.put(ACTION_COLUMN, "TEXT");
		sb.append(" " + ACTION_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = URL_COLUMN;
		ti.columnMap.put(URL_COLUMN, "TEXT");
		sb.append(" " + URL_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = MD5_COLUMN;
		ti.columnMap.put(MD5_COLUMN, "TEXT");
		sb.append(" " + MD5_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = IDENTITY_COLUMN;
		ti.columnMap.put(IDENTITY_COLUMN, "TEXT");
		sb.append(" " + IDENTITY_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = CLASS_ID_COLUMN;
		ti.columnMap.put(CLASS_ID_COLUMN, "TEXT");
		sb.append(" " + CLASS_ID_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = STATUS_COLUMN;
		// The default is a quoted literal, '-1'; the same text goes into columnMap and into the
		// definition so that both describe the column identically.
		ti.columnMap.put(STATUS_COLUMN, "INTEGER default '-1' ");
		sb.append(" " + STATUS_COLUMN + " INTEGER default '-1' " + ", ");
		position++;

		ti.columns[position] = IS_READ_COLUMN;
		ti.columnMap.put(IS_READ_COLUMN, "INTEGER default '0' ");
		sb.append(" " + IS_READ_COLUMN + " INTEGER default '0' " + ", ");
		position++;

		ti.columns[position] = EXCHANGE_ID_COLUMN;
		ti.columnMap.put(EXCHANGE_ID_COLUMN, "TEXT");
		sb.append(" " + EXCHANGE_ID_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = CREATE_TIME_BY_SECONDS_COLUMN;
		// A LONG column with default '-1', written the same way into columnMap and the definition.
		ti.columnMap.put(CREATE_TIME_BY_SECONDS_COLUMN, "LONG default '-1' ");
		sb.append(" " + CREATE_TIME_BY_SECONDS_COLUMN + " LONG default '-1' " + ", ");
		position++;

		ti.columns[position] = SERVER_ID_COLUMN;
		ti.columnMap.put(SERVER_ID_COLUMN, "LONG default '0' ");
		// This is the last definition, so it has no trailing comma; a column appended after it
		// needs one added here.
		sb.append(" " + SERVER_ID_COLUMN + " LONG default '0' ");
		position++;

		// rowid is listed in columns but not in columnMap or columnDefinitions, because SQLite
		// supplies it for an ordinary table.
		ti.columns[position] = "rowid";

		ti.columnDefinitions = sb.toString();

		return ti;
	}

	public long fromUserId;
	public String fromUserOpenId;
	public long toUserId;
	public long groupId;
	public String messageType;
	public long inserTime;
	public String title;
	public String content;
	public String action;
	public String url;
	public String md5;
	public String identity;
	public String classId;
	public int status;
	public int isRead;
	public String exchangeId;
	public long createTimeBySeconds;
	public long serverId;

	/**
	 * Per-column flags read by toContentValues; a column goes into the values only while its flag
	 * is true.
	 */
	private boolean fromUserIdDirty = true;
	private boolean fromUserOpenIdDirty = true;
	private boolean toUserIdDirty = true;
	private boolean groupIdDirty = true;
	private boolean messageTypeDirty = true;
	private boolean inserTimeDirty = true;
	private boolean titleDirty = true;
	private boolean contentDirty = true;
	private boolean actionDirty = true;
	private boolean urlDirty = true;
	private boolean md5Dirty = true;
	private boolean identityDirty = true;
	private boolean classIdDirty = true;
	private boolean statusDirty = true;
	private boolean isReadDirty = true;
	private boolean exchangeIdDirty = true;
	private boolean createTimeBySecondsDirty = true;
	private boolean serverIdDirty = true;

	public static final String TABLE_NAME = "SystemMessageInfo";

	/**
	 * These constants are declared in a different order from the columns; the order used for the
	 * schema is the one in buildTableInfo.
	 */
	public static final String MD5_COLUMN = "md5";
	public static final String EXCHANGE_ID_COLUMN = "exchangeId";
	public static final String CONTENT_COLUMN = "content";
	public static final String INSERT_TIME_COLUMN = "inserTime";
	public static final String TITLE_COLUMN = "title";
	public static final String FROM_USER_ID_COLUMN = "fromUserId";
	public static final String GROUP_ID_COLUMN = "groupId";
	public static final String STATUS_COLUMN = "status";
	public static final String IS_READ_COLUMN = "isRead";
	public static final String TO_USER_ID_COLUMN = "toUserId";
	public static final String URL_COLUMN = "url";
	public static final String MESSAGE_TYPE_COLUMN = "messageType";
	public static final String FROM_USER_OPEN_ID_COLUMN = "fromUserOpenId";
	public static final String ACTION_COLUMN = "action";
	public static final String IDENTITY_COLUMN = "identity";
	public static final String CLASS_ID_COLUMN = "classId";
	public static final String CREATE_TIME_BY_SECONDS_COLUMN = "createTimeBySeconds";
	public static final String SERVER_ID_COLUMN = "serverId";

	public static final String[] EMPTY_STRINGS = new String[0];

	/**
	 * Hashes are computed once when the class loads. fromCursor compares them with each column
	 * name's hash and assigns the value to the first field in its chain whose hash matches.
	 */
	private static final int FROM_USER_ID_HASH = FROM_USER_ID_COLUMN.hashCode();
	private static final int FROM_USER_OPEN_ID_HASH = FROM_USER_OPEN_ID_COLUMN.hashCode();
	private static final int TO_USER_ID_HASH = TO_USER_ID_COLUMN.hashCode();
	private static final int GROUP_ID_HASH = GROUP_ID_COLUMN.hashCode();
	private static final int MESSAGE_TYPE_HASH = MESSAGE_TYPE_COLUMN.hashCode();
	private static final int INSERT_TIME_HASH = INSERT_TIME_COLUMN.hashCode();
	private static final int TITLE_HASH = TITLE_COLUMN.hashCode();
	private static final int CONTENT_HASH = CONTENT_COLUMN.hashCode();
	private static final int ACTION_HASH = ACTION_COLUMN.hashCode();
	private static final int URL_HASH = URL_COLUMN.hashCode();
	private static final int MD5_HASH = MD5_COLUMN.hashCode();
	private static final int IDENTITY_HASH = IDENTITY_COLUMN.hashCode();
	private static final int CLASS_ID_HASH = CLASS_ID_COLUMN.hashCode();
	private static final int STATUS_HASH = STATUS_COLUMN.hashCode();
	private static final int IS_READ_HASH = IS_READ_COLUMN.hashCode();
	private static final int EXCHANGE_ID_HASH = EXCHANGE_ID_COLUMN.hashCode();
	private static final int CREATE_TIME_BY_SECONDS_HASH = CREATE_TIME_BY_SECONDS_COLUMN.hashCode();
	private static final int SERVER_ID_HASH = SERVER_ID_COLUMN.hashCode();
	/**
	 * rowid has no column constant, so its hash comes from the same literal that toContentValues
	 * and buildTableInfo use.
	 */
	private static final int ROWID_HASH = "rowid".hashCode();
}
