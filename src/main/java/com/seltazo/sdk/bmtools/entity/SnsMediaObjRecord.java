/*
 * Maps one row of the SnsMediaObj SQLite table to and from a Java object. fromCursor reads cursor
 * columns into fields by comparing name hashes. toContentValues writes each flagged field and a
 * positive rowId under the same column names. getTableInfo returns the schema: clientId as the
 * TEXT primary key, nine more typed columns, and "rowid" appended to the column list.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class SnsMediaObjRecord extends DBItem {

	private static final String TAG = "MicroMsg.SDK.BaseSnsMediaObj";

	public static final String TABLE_NAME = "SnsMediaObj";

	/**
	 * The column names mix letter case ("MediaId", "Desc", "MediaUrl" next to "url"). The hash
	 * matching in fromCursor is case-sensitive, so a cursor must report these exact spellings.
	 */
	public static final String COL_CLIENT_ID = "clientId";
	public static final String COL_SNS_ID = "snsId";
	public static final String COL_MEDIA_ID = "MediaId";
	public static final String COL_TYPE = "type";
	public static final String COL_DESC = "Desc";
	public static final String COL_URL = "url";
	public static final String COL_THUMB_URL = "thumbUrl";
	public static final String COL_MEDIA_URL = "MediaUrl";
	public static final String COL_PRIVATED = "privated";
	public static final String COL_UPLOAD_STATE = "uploadState";

	public static final String[] EMPTY_COLUMNS = new String[0];

	/**
	 * Computed once at class load. In fromCursor, an int equality on the hash is the whole test
	 * for which field a column fills.
	 */
	private static final int HASH_CLIENT_ID = COL_CLIENT_ID.hashCode();
	private static final int HASH_SNS_ID = COL_SNS_ID.hashCode();
	private static final int HASH_MEDIA_ID = COL_MEDIA_ID.hashCode();
	private static final int HASH_TYPE = COL_TYPE.hashCode();
	private static final int HASH_DESC = COL_DESC.hashCode();
	private static final int HASH_URL = COL_URL.hashCode();
	private static final int HASH_THUMB_URL = COL_THUMB_URL.hashCode();
	private static final int HASH_MEDIA_URL = COL_MEDIA_URL.hashCode();
	private static final int HASH_PRIVATED = COL_PRIVATED.hashCode();
	private static final int HASH_UPLOAD_STATE = COL_UPLOAD_STATE.hashCode();
	/**
	 * Allows the implicit SQLite rowid to be read back into the inherited rowId.
	 */
	private static final int HASH_ROWID = "rowid".hashCode();

	/**
	 * Every flag is initialised true and no code in this class sets one false, so toContentValues
	 * always emits all ten columns.
	 */
	public String clientId;
	private boolean clientIdSet = true;

	public String snsId;
	private boolean snsIdSet = true;

	public String mediaId;
	private boolean mediaIdSet = true;

	public int type;
	private boolean typeSet = true;

	public String desc;
	private boolean descSet = true;

	public String url;
	private boolean urlSet = true;

	public String thumbUrl;
	private boolean thumbUrlSet = true;

	public String mediaUrl;
	private boolean mediaUrlSet = true;

	public int privated;
	private boolean privatedSet = true;

	public int uploadState;
	private boolean uploadStateSet = true;

	@Override
	public void fromCursor(Cursor cursor) {
		final String[] cols = cursor.getColumnNames();
		// With no column names, nothing is read and earlier field values remain.
		if (null != cols) {
			final int size = cols.length;
			for (int i = 0; i < size; i++) {
				final String colName = cols[i];
				// columns are matched by the hash code of their name
				final int hash = colName.hashCode();
				// Columns outside this list are ignored, and fields missing from the cursor are
				// left as they were. For example, a cursor of {"url","thumbUrl"} changes only url
				// and thumbUrl.
				if (HASH_CLIENT_ID == hash) {
					clientId = cursor.getString(i);
					clientIdSet = true;
				} else if (HASH_SNS_ID == hash) {
					snsId = cursor.getString(i);
				} else if (HASH_MEDIA_ID == hash) {
					mediaId = cursor.getString(i);
				} else if (HASH_TYPE == hash) {
					type = cursor.getInt(i);
				} else if (HASH_DESC == hash) {
					desc = cursor.getString(i);
				} else if (HASH_URL == hash) {
					url = cursor.getString(i);
				} else if (HASH_THUMB_URL == hash) {
					thumbUrl = cursor.getString(i);
				} else if (HASH_MEDIA_URL == hash) {
					mediaUrl = cursor.getString(i);
				} else if (HASH_PRIVATED == hash) {
					privated = cursor.getInt(i);
				} else if (HASH_UPLOAD_STATE == hash) {
					uploadState = cursor.getInt(i);
				} else if (HASH_ROWID == hash) {
					rowId = cursor.getLong(i);
				}
			}
		}
	}

	@Override
	public ContentValues toContentValues() {
		// prepareValues is called first, so it runs before any field is copied.
		prepareValues();
		final ContentValues cv = new ContentValues();

		// A set flag writes the value even when it is null, storing SQL NULL for that column.
		if (clientIdSet) {
			cv.put(COL_CLIENT_ID, clientId);
		}

		if (snsIdSet) {
			cv.put(COL_SNS_ID, snsId);
		}

		if (mediaIdSet) {
			cv.put(COL_MEDIA_ID, mediaId);
		}

		if (typeSet) {
			cv.put(COL_TYPE, type);
		}

		if (descSet) {
			cv.put(COL_DESC, desc);
		}

		if (urlSet) {
			cv.put(COL_URL, url);
		}

		if (thumbUrlSet) {
			cv.put(COL_THUMB_URL, thumbUrl);
		}

		if (mediaUrlSet) {
			cv.put(COL_MEDIA_URL, mediaUrl);
		}

		if (privatedSet) {
			cv.put(COL_PRIVATED, privated);
		}

		if (uploadStateSet) {
			cv.put(COL_UPLOAD_STATE, uploadState);
		}

		// Leaving out a non-positive rowId lets SQLite assign one on insert. A rowId of 3 would be
		// put as "rowid"=3.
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
	 * Builds the column array, the name-to-type map and the comma-joined definition text in one
	 * pass, keeping the same order as the COL_ constants.
	 */
	public static DBItem.TableInfo getTableInfo(Class<?> clazz) {
		final DBItem.TableInfo tableInfo = new DBItem.TableInfo();
		final StringBuilder sBuilder = new StringBuilder();
		tableInfo.fields = new Field[10];
		// One slot per declared column, plus a final slot for "rowid".
		tableInfo.columns = new String[11];

		tableInfo.columns[0] = COL_CLIENT_ID;
		tableInfo.columnMap.put(COL_CLIENT_ID, "TEXT PRIMARY KEY ");
		sBuilder.append(" " + COL_CLIENT_ID + " TEXT PRIMARY KEY ").append(", ");

		// Must match columns[0], the column defined as TEXT PRIMARY KEY.
		tableInfo.primaryKey = "clientId";

		tableInfo.columns[1] = COL_SNS_ID;
		tableInfo.columnMap.put(COL_SNS_ID, "TEXT");
		sBuilder.append(" " + COL_SNS_ID + " TEXT").append(", ");

		tableInfo.columns[2] = COL_MEDIA_ID;
		tableInfo.columnMap.put(COL_MEDIA_ID, "TEXT");
		sBuilder.append(" " + COL_MEDIA_ID + " TEXT").append(", ");

		tableInfo.columns[3] = COL_TYPE;
		tableInfo.columnMap.put(COL_TYPE, "INTEGER");
		sBuilder.append(" " + COL_TYPE + " INTEGER").append(", ");

		tableInfo.columns[4] = COL_DESC;
		tableInfo.columnMap.put(COL_DESC, "TEXT");
		sBuilder.append(" " + COL_DESC + " TEXT").append(", ");

		tableInfo.columns[5] = COL_URL;
		tableInfo.columnMap.put(COL_URL, "TEXT");
		sBuilder.append(" " + COL_URL + " TEXT").append(", ");

		tableInfo.columns[6] = COL_THUMB_URL;
		tableInfo.columnMap.put(COL_THUMB_URL, "TEXT");
		sBuilder.append(" " + COL_THUMB_URL + " TEXT").append(", ");

		tableInfo.columns[7] = COL_MEDIA_URL;
		tableInfo.columnMap.put(COL_MEDIA_URL, "TEXT");
		sBuilder.append(" " + COL_MEDIA_URL + " TEXT").append(", ");

		tableInfo.columns[8] = COL_PRIVATED;
		tableInfo.columnMap.put(COL_PRIVATED, "INTEGER");
		sBuilder.append(" " + COL_PRIVATED + " INTEGER").append(", ");

		tableInfo.columns[9] = COL_UPLOAD_STATE;
		tableInfo.columnMap.put(COL_UPLOAD_STATE, "INTEGER");
		// No trailing ", " after the last definition, so the text ends at "uploadState INTEGER".
		sBuilder.append(" " + COL_UPLOAD_STATE + " INTEGER");

		// rowid appears only in columns, since SQLite creates that column on its own.
		tableInfo.columns[10] = "rowid";
		tableInfo.columnDefinitions = sBuilder.toString();
		return tableInfo;
	}
}
