/*
 * Maps one row of the StrangerInfo table to public fields and back. fromCursor copies each
 * recognised column by matching the hash of its name, then decodes lvBuffer into two private
 * strings. toContentValues first re-encodes those strings into lvBuffer, then emits every column
 * whose dirty flag is set. buildTableInfo describes the same columns, their SQL types and the
 * userName primary key for the DBItem layer. The two strings reach storage only through lvBuffer,
 * so their setters mark it dirty and the encode step must run before the values are built.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;
import com.seltazo.sdk.bmtools.file.LvBuffer;
import com.seltazo.sdk.bmtools.log.Logger;

import java.lang.reflect.Field;

public abstract class BaseStrangerInfo extends DBItem {
	private static final String TAG = "MicroMsg.SDK.BaseStrangerInfo";

	@Override
	public void reset() {
	}

	/**
	 * 解析lvBuffer，按顺序读出两个字符串，<br/>
	 * 第一个保存到lvFirstString中，后一个保存到lvSecondString中<br/>
	 */
	private final void parseLvBuffer() {
		// Any exception thrown while parsing is caught and logged, leaving lvFirstString and
		// lvSecondString with whatever values they had; a null or empty buffer returns early with
		// them unchanged too.
		try {
			if (lvBuffer == null || lvBuffer.length == 0) {
				return;
			}
			LvBuffer lvBuf = new LvBuffer();
			int retCode = lvBuf.parse(this.lvBuffer);
			// A nonzero parse result is logged and nothing is read, so both strings keep their
			// previous values.
			if (retCode != 0) {
				Logger.error(TAG, "parse LVBuffer error:" + retCode);
				return;
			}
			// Strings are read in the order encodeLvBuffer writes them, first then second, and
			// each read is guarded by isNull, so a field whose read is skipped keeps its old
			// value.
			if (!lvBuf.isNull()) {
				lvFirstString = lvBuf.getString();
			}
			if (!lvBuf.isNull()) {
				lvSecondString = lvBuf.getString();
			}
		} catch (Exception e) {
			Logger.error(TAG, "get value failed");
			e.printStackTrace();
		}

	}

	/**
	 * 序列化lvBuffer
	 */
	private final void encodeLvBuffer() {
		try {
			// 要写入到key-value中的文字，并不是每次都改变的，只有lvBufferDirty为true的时候才改变
			if (lvBufferDirty) {
				LvBuffer lvBuf = new LvBuffer();
				lvBuf.beginWrite();
				// This write order must match the read order in parseLvBuffer, or the two strings
				// come back swapped.
				lvBuf.writeString(lvFirstString);
				lvBuf.writeString(lvSecondString);
				lvBuffer = lvBuf.toByteArray();
			}
		} catch (Exception e) {
			// On failure lvBuffer keeps its earlier bytes, and toContentValues still stores them.
			Logger.errorf(TAG, "get value failed, %s", e.getMessage());
		}
	}

	@Override
	public void fromCursor(Cursor cursor) {

		// Reads only the cursor's current row. Each column name's String.hashCode is compared with
		// the precomputed hashes below, and a name matching none of them is skipped, so a
		// projection holding only some columns fills only those fields.
		String columns[] = cursor.getColumnNames();
		if (columns != null) {
			int size = columns.length;
			for (int i = 0; i < size; i++) {
				int colnameHash = columns[i].hashCode();
				if (BaseStrangerInfo.USER_NAME_HASH == colnameHash) {
					this.userName = cursor.getString(i);
					// Only userName touches its dirty flag here; the other fields are assigned
					// without changing theirs.
					this.userNameDirty = true;
				} else if (BaseStrangerInfo.USER_ID_HASH == colnameHash) {
					this.userId = cursor.getLong(i);
				} else if (BaseStrangerInfo.NICK_NAME_HASH == colnameHash) {
					this.nickName = cursor.getString(i);
				} else if (BaseStrangerInfo.PROVINCE_HASH == colnameHash) {
					this.province = cursor.getString(i);
				} else if (BaseStrangerInfo.CITY_HASH == colnameHash) {
					this.city = cursor.getString(i);
				} else if (BaseStrangerInfo.COUNTRY_HASH == colnameHash) {
					this.country = cursor.getString(i);
				} else if (BaseStrangerInfo.BIND_PHONE_HASH == colnameHash) {
					this.bindPhone = cursor.getString(i);
				} else if (BaseStrangerInfo.BIND_MAIL_HASH == colnameHash) {
					this.bindMail = cursor.getString(i);
				} else if (BaseStrangerInfo.SEX_HASH == colnameHash) {
					this.sex = cursor.getInt(i);
				} else if (BaseStrangerInfo.BIRTHDATE_HASH == colnameHash) {
					this.birthdate = cursor.getInt(i);
				} else if (BaseStrangerInfo.HEAD_IMG_BUFFER_HASH == colnameHash) {
					this.headImgBuffer = cursor.getBlob(i);
				} else if (BaseStrangerInfo.LVBUFFER_HASH == colnameHash) {
					this.lvBuffer = cursor.getBlob(i);
				} else if (BaseStrangerInfo.ROWID_HASH == colnameHash) {
					this.rowId = cursor.getLong(i);
				}
			}

			// Decoding runs after the loop so that lvBuffer is already filled wherever its column
			// sits in the projection; if that column was absent, the parse uses whatever lvBuffer
			// the object already held.
			parseLvBuffer();
		}
	}

	@Override
	public ContentValues toContentValues() {
		// lvBuffer is rebuilt from the two strings before it is copied into the values, so a
		// change made through setLvFirstString or setLvSecondString is what gets stored.
		encodeLvBuffer();
		ContentValues values = new ContentValues();
		// Each flag starts true and the code here only ever sets flags to true, so every table
		// column is put into the values on each call.
		if (userNameDirty)
			values.put(USER_NAME_COLUMN, userName);
		if (userIdDirty)
			values.put(USER_ID_COLUMN, userId);
		if (nickNameDirty)
			values.put(NICK_NAME_COLUMN, nickName);
		if (provinceDirty)
			values.put(PROVINCE_COLUMN, province);
		if (cityDirty)
			values.put(CITY_COLUMN, city);
		if (countryDirty)
			values.put(COUNTRY_COLUMN, country);
		if (bindPhoneDirty)
			values.put(BIND_PHONE_COLUMN, bindPhone);
		if (bindMailDirty)
			values.put(BIND_MAIL_COLUMN, bindMail);
		if (sexDirty)
			values.put(SEX_COLUMN, sex);
		if (birthdateDirty)
			values.put(BIRTHDATE_COLUMN, birthdate);
		if (headImgBufferDirty)
			values.put(HEAD_IMG_BUFFER_COLUMN, headImgBuffer);
		if (lvBufferDirty)
			values.put(LVBUFFER_COLUMN, lvBuffer);
		// rowid is added only when positive; an object whose rowId is still 0 leaves it out of the
		// values.
		if (rowId > 0)
			values.put("rowid", rowId);
		return values;
	}

	/**
	 * Builds the schema description: columns lists the twelve table columns in declaration order
	 * followed by rowid, and columnMap maps each table column to its SQL type text.
	 * columnDefinitions joins pieces of the form ' name TYPE, ', giving ' userName TEXT PRIMARY
	 * KEY ,  userId LONG, ... lvbuffer BLOB'.
	 */
	public static DBItem.TableInfo buildTableInfo(Class<?> type) {
		DBItem.TableInfo ti = new DBItem.TableInfo();
		// columns gets one slot more than fields, for the trailing rowid entry.
		ti.fields = new Field[12];
		ti.columns = new String[13];
		StringBuilder sb = new StringBuilder();
		int position = 0;

		ti.columns[position] = USER_NAME_COLUMN;
		ti.columnMap.put(USER_NAME_COLUMN, "TEXT PRIMARY KEY ");
		sb.append(" " + USER_NAME_COLUMN + " TEXT PRIMARY KEY " + ", ");
		ti.primaryKey = USER_NAME_COLUMN;
		position++;

		ti.columns[position] = USER_ID_COLUMN;
		ti.columnMap.put(USER_ID_COLUMN, "LONG");
		sb.append(" " + USER_ID_COLUMN + " LONG" + ", ");
		position++;

		ti.columns[position] = NICK_NAME_COLUMN;
		ti.columnMap.put(NICK_NAME_COLUMN, "TEXT");
		sb.append(" " + NICK_NAME_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = PROVINCE_COLUMN;
		ti.columnMap.put(PROVINCE_COLUMN, "TEXT");
		sb.append(" " + PROVINCE_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = CITY_COLUMN;
		ti.columnMap.put(CITY_COLUMN, "TEXT");
		sb.append(" " + CITY_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = COUNTRY_COLUMN;
		ti.columnMap.put(COUNTRY_COLUMN, "TEXT");
		sb.append(" " + COUNTRY_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = BIND_PHONE_COLUMN;
		ti.columnMap.put(BIND_PHONE_COLUMN, "TEXT");
		sb.append(" " + BIND_PHONE_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = BIND_MAIL_COLUMN;
		ti.columnMap.put(BIND_MAIL_COLUMN, "TEXT");
		sb.append(" " + BIND_MAIL_COLUMN + " TEXT" + ", ");
		position++;

		ti.columns[position] = SEX_COLUMN;
		ti.columnMap.put(SEX_COLUMN, "INTEGER");
		sb.append(" " + SEX_COLUMN + " INTEGER" + ", ");
		position++;

		ti.columns[position] = BIRTHDATE_COLUMN;
		ti.columnMap.put(BIRTHDATE_COLUMN, "INTEGER");
		sb.append(" " + BIRTHDATE_COLUMN + " INTEGER" + ", ");
		position++;

		ti.columns[position] = HEAD_IMG_BUFFER_COLUMN;
		ti.columnMap.put(HEAD_IMG_BUFFER_COLUMN, "BLOB");
		sb.append(" " + HEAD_IMG_BUFFER_COLUMN + " BLOB" + ", ");
		position++;

		ti.columns[position] = LVBUFFER_COLUMN;
		ti.columnMap.put(LVBUFFER_COLUMN, "BLOB");
		// The last definition carries no trailing comma, so appending another column means adding
		// ', ' here.
		sb.append(" " + LVBUFFER_COLUMN + " BLOB");
		position++;

		// rowid is listed in columns but not in columnMap or columnDefinitions, because SQLite
		// supplies it for an ordinary table.
		ti.columns[position] = "rowid";

		ti.columnDefinitions = sb.toString();

		return ti;
	}

	/**
	 * 陌生人的用户名
	 */
	public String userName;
	/**
	 * 用户id
	 */
	public long userId;
	/**
	 * 昵称
	 */
	public String nickName;
	/**
	 * 省
	 */
	public String province;
	/**
	 * 市
	 */
	public String city;
	/**
	 * 国家
	 */
	public String country;
	/**
	 * 绑定手机号
	 */
	public String bindPhone;
	/**
	 * 绑定邮箱
	 */
	public String bindMail;
	/**
	 * 性别
	 */
	public int sex;
	/**
	 * 生日
	 */
	public int birthdate;
	/**
	 * 头像
	 */
	public byte[] headImgBuffer;
	/**
	 * lvBuffer，保存了两个字符串
	 */
	public byte[] lvBuffer;
	/**
	 * lvBuffer中的第一个字符串
	 */
	private String lvFirstString;
	/**
	 * lvBuffer中的第二个字符串
	 */
	private String lvSecondString;

	/**
	 * 各个字段是否脏的标志
	 */
	private boolean userNameDirty = true;
	private boolean userIdDirty = true;
	private boolean nickNameDirty = true;
	private boolean provinceDirty = true;
	private boolean cityDirty = true;
	private boolean countryDirty = true;
	private boolean bindPhoneDirty = true;
	private boolean bindMailDirty = true;
	private boolean sexDirty = true;
	private boolean birthdateDirty = true;
	private boolean headImgBufferDirty = true;
	private boolean lvBufferDirty = true;

	/**
	 * 表名与数据库中的字段的名称
	 */
	public static final String TABLE_NAME = "StrangerInfo";

	public static final String USER_NAME_COLUMN = "userName";
	public static final String USER_ID_COLUMN = "userId";
	public static final String NICK_NAME_COLUMN = "nickName";
	public static final String PROVINCE_COLUMN = "province";
	public static final String CITY_COLUMN = "city";
	public static final String COUNTRY_COLUMN = "country";
	public static final String BIND_PHONE_COLUMN = "bindPhone";
	public static final String BIND_MAIL_COLUMN = "bindMail";
	public static final String SEX_COLUMN = "sex";
	public static final String BIRTHDATE_COLUMN = "birthdate";
	public static final String HEAD_IMG_BUFFER_COLUMN = "headImgBuffer";
	public static final String LVBUFFER_COLUMN = "lvbuffer";

	public static final String[] EMPTY_STRINGS = new String[0];

	/**
	 * 表的字段名的hash值
	 */
	private static final int USER_NAME_HASH = USER_NAME_COLUMN.hashCode();
	private static final int USER_ID_HASH = USER_ID_COLUMN.hashCode();
	private static final int NICK_NAME_HASH = NICK_NAME_COLUMN.hashCode();
	private static final int PROVINCE_HASH = PROVINCE_COLUMN.hashCode();
	private static final int CITY_HASH = CITY_COLUMN.hashCode();
	private static final int COUNTRY_HASH = COUNTRY_COLUMN.hashCode();
	private static final int BIND_PHONE_HASH = BIND_PHONE_COLUMN.hashCode();
	private static final int BIND_MAIL_HASH = BIND_MAIL_COLUMN.hashCode();
	private static final int SEX_HASH = SEX_COLUMN.hashCode();
	private static final int BIRTHDATE_HASH = BIRTHDATE_COLUMN.hashCode();
	private static final int HEAD_IMG_BUFFER_HASH = HEAD_IMG_BUFFER_COLUMN.hashCode();
	private static final int LVBUFFER_HASH = LVBUFFER_COLUMN.hashCode();
	/**
	 * rowid has no column constant, so its hash comes from the same literal that toContentValues
	 * and buildTableInfo use.
	 */
	private static final int ROWID_HASH = "rowid".hashCode();

	public String getLvFirstString() {
		return lvFirstString;
	}

	public String getLvSecondString() {
		return lvSecondString;
	}

	/**
	 * 设置lvBuffer的第一个字符串
	 */
	public void setLvFirstString(String s) {
		lvFirstString = s;
		// Marking lvBuffer dirty makes the next toContentValues re-encode both strings and include
		// the lvbuffer column.
		lvBufferDirty = true;
	}

	/**
	 * 设置lvBuffer的第二个字符串
	 */
	public void setLvSecondString(String s) {
		// Like the first setter, this only changes the in-memory string; lvBuffer itself is not
		// rebuilt until toContentValues runs.
		lvSecondString = s;
		lvBufferDirty = true;
	}
}
