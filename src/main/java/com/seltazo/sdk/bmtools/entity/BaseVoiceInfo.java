/*
 * Maps one voice record between an Android database row and Java fields, and describes the
 * VoiceInfo table schema. fromCursor copies columns out of a Cursor by comparing precomputed
 * hashes of their names. toContentValues turns the fields back into ContentValues for writing.
 * buildDbInfo builds the column list, the column types, the primary key and the definition string.
 * Each stored column has a companion boolean flag that decides whether toContentValues includes
 * it.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

/**
 * Abstract, so a subclass supplies the concrete record; the rowId field read and written below is
 * inherited from DBItem.
 */
public abstract class BaseVoiceInfo
  extends DBItem
{
  private static final String TAG = "MicroMsg.SDK.BaseVoiceInfo";
  public static final String TABLE_NAME = "VoiceInfo";
  /**
   * Each *_HASH holds String.hashCode of a column name, computed once when the class loads, so
   * fromCursor compares ints instead of strings for every column.
   */
  private static final int CLIENT_ID_HASH = "clientId".hashCode();
  public static final String COL_CLIENT_ID = "clientId";
  private static final int CREATE_TIME_HASH = "createTimeBySecond".hashCode();
  public static final String COL_CREATE_TIME_BY_SECOND = "createTimeBySecond";
  private static final int FILE_NAME_HASH = "fileName".hashCode();
  public static final String COL_FILE_NAME = "fileName";
  private static final int LAST_MODIFY_TIME_HASH = "lastModifyTimeBySecond".hashCode();
  public static final String COL_LAST_MODIFY_TIME_BY_SECOND = "lastModifyTimeBySecond";
  private static final int LOCAL_ID_HASH = "localId".hashCode();
  public static final String COL_LOCAL_ID = "localId";
  private static final int NET_OFFSET_HASH = "netOffset".hashCode();
  public static final String COL_NET_OFFSET = "netOffset";
  private static final int NET_TIMES_HASH = "netTimes".hashCode();
  public static final String COL_NET_TIMES = "netTimes";
  /**
   * rowid has a hash but no COL_ constant; it maps to the inherited rowId field rather than to a
   * field declared here.
   */
  private static final int ROWID_HASH = "rowid".hashCode();
  private static final int STATUS_HASH = "status".hashCode();
  public static final String COL_STATUS = "status";
  private static final int SVR_ID_HASH = "svrId".hashCode();
  public static final String COL_SVR_ID = "svrId";
  private static final int TALKER_HASH = "talker".hashCode();
  public static final String COL_TALKER = "talker";
  private static final int TOTAL_LENGTH_HASH = "totalLength".hashCode();
  public static final String COL_TOTAL_LENGTH = "totalLength";
  private static final int VOICE_LENGTH_HASH = "voiceLengthBySecond".hashCode();
  public static final String COL_VOICE_LENGTH_BY_SECOND = "voiceLengthBySecond";
  public static final String[] COLUMNS = new String[0];
  /**
   * Each *Set flag decides whether toContentValues writes the matching column; a false flag leaves
   * that column out of the values.
   */
  private boolean clientIdSet;
  private boolean createTimeBySecondSet;
  public String fileName;
  private boolean fileNameSet;
  private boolean lastModifyTimeBySecondSet;
  public long localId;
  private boolean localIdSet;
  public int netOffset;
  private boolean netOffsetSet;
  public int netTimes;
  private boolean netTimesSet;
  public long svrId;
  private boolean svrIdSet;
  public String talker;
  private boolean talkerSet;
  public int totalLength;
  private boolean totalLengthSet;
  public int voiceLengthBySecond;
  private boolean voiceLengthBySecondSet;
  public long createTimeBySecond;
  public long lastModifyTimeBySecond;
  public int status;
  private boolean statusSet;
  public String clientId;
  
  /**
   * Sets every flag true, so a fresh object contributes all twelve columns to toContentValues even
   * before any field is assigned, writing defaults such as 0 and null.
   */
  public BaseVoiceInfo()
  {
    this.fileNameSet = true;
    this.localIdSet = true;
    this.svrIdSet = true;
    this.clientIdSet = true;
    this.talkerSet = true;
    this.totalLengthSet = true;
    this.statusSet = true;
    this.voiceLengthBySecondSet = true;
    this.createTimeBySecondSet = true;
    this.lastModifyTimeBySecondSet = true;
    this.netTimesSet = true;
    this.netOffsetSet = true;
  }
  
  @Override
  public void fromCursor(Cursor cursor)
  {
    // A column the cursor lacks leaves its field at its previous value, and names matching no hash
    // are skipped, so the cursor may carry extra columns in any order.
    String[] columnNames = cursor.getColumnNames();
    if (columnNames == null) {
      return;
    }
    int count = columnNames.length;
    // Columns are matched by the hash of their names.
    for (int i = 0; i < count; i++)
    {
      int hash = columnNames[i].hashCode();
      if (FILE_NAME_HASH == hash)
      {
        this.fileName = cursor.getString(i);
        // fileName is the only column that sets its flag again on read; the other branches assign
        // the field alone.
        this.fileNameSet = true;
      }
      else if (LOCAL_ID_HASH == hash)
      {
        this.localId = cursor.getLong(i);
      }
      else if (SVR_ID_HASH == hash)
      {
        this.svrId = cursor.getLong(i);
      }
      else if (CLIENT_ID_HASH == hash)
      {
        this.clientId = cursor.getString(i);
      }
      else if (TALKER_HASH == hash)
      {
        this.talker = cursor.getString(i);
      }
      else if (TOTAL_LENGTH_HASH == hash)
      {
        this.totalLength = cursor.getInt(i);
      }
      else if (STATUS_HASH == hash)
      {
        this.status = cursor.getInt(i);
      }
      else if (VOICE_LENGTH_HASH == hash)
      {
        this.voiceLengthBySecond = cursor.getInt(i);
      }
      else if (CREATE_TIME_HASH == hash)
      {
        this.createTimeBySecond = cursor.getLong(i);
      }
      else if (LAST_MODIFY_TIME_HASH == hash)
      {
        this.lastModifyTimeBySecond = cursor.getLong(i);
      }
      else if (NET_TIMES_HASH == hash)
      {
        this.netTimes = cursor.getInt(i);
      }
      else if (NET_OFFSET_HASH == hash)
      {
        this.netOffset = cursor.getInt(i);
      }
      else if (ROWID_HASH == hash)
      {
        // rowid is read only when the cursor has a column of exactly that name.
        this.rowId = cursor.getLong(i);
      }
    }
  }
  
  private final void clearPending() {}
  
  /**
   * Builds a fresh TableInfo on each call: columns holds thirteen names in order with rowid last
   * at index 12, columnMap maps the twelve stored columns to their SQL types, and
   * columnDefinitions joins name-type pairs with ", ".
   */
  public static DBItem.TableInfo buildDbInfo(Class<?> clazz)
  {
    DBItem.TableInfo info = new DBItem.TableInfo();
    info.fields = new Field[12];
    info.columns = new String[13];
    StringBuilder builder = new StringBuilder();
    info.columns[0] = "fileName";
    info.columnMap.put("fileName", "TEXT PRIMARY KEY ");
    builder.append(" fileName TEXT PRIMARY KEY ");
    builder.append(", ");
    // fileName is the primary key, so its value must be unique in the table.
    info.primaryKey = "fileName";
    info.columns[1] = "localId";
    info.columnMap.put("localId", "LONG");
    builder.append(" localId LONG");
    builder.append(", ");
    info.columns[2] = "svrId";
    info.columnMap.put("svrId", "LONG");
    builder.append(" svrId LONG");
    builder.append(", ");
    info.columns[3] = "clientId";
    info.columnMap.put("clientId", "TEXT");
    builder.append(" clientId TEXT");
    builder.append(", ");
    info.columns[4] = "talker";
    info.columnMap.put("talker", "TEXT");
    builder.append(" talker TEXT");
    builder.append(", ");
    info.columns[5] = "totalLength";
    info.columnMap.put("totalLength", "INTEGER");
    builder.append(" totalLength INTEGER");
    builder.append(", ");
    info.columns[6] = "status";
    info.columnMap.put("status", "INTEGER");
    builder.append(" status INTEGER");
    builder.append(", ");
    info.columns[7] = "voiceLengthBySecond";
    info.columnMap.put("voiceLengthBySecond", "INTEGER");
    builder.append(" voiceLengthBySecond INTEGER");
    builder.append(", ");
    info.columns[8] = "createTimeBySecond";
    info.columnMap.put("createTimeBySecond", "LONG");
    builder.append(" createTimeBySecond LONG");
    builder.append(", ");
    info.columns[9] = "lastModifyTimeBySecond";
    info.columnMap.put("lastModifyTimeBySecond", "LONG");
    builder.append(" lastModifyTimeBySecond LONG");
    builder.append(", ");
    info.columns[10] = "netTimes";
    info.columnMap.put("netTimes", "INTEGER");
    builder.append(" netTimes INTEGER");
    builder.append(", ");
    info.columns[11] = "netOffset";
    info.columnMap.put("netOffset", "INTEGER");
    // netOffset comes last and gets no separator, so the string ends with " netOffset INTEGER" and
    // has no trailing comma.
    builder.append(" netOffset INTEGER");
    // rowid gets no columnMap entry and no definition; it appears only in columns.
    info.columns[12] = "rowid";
    info.columnDefinitions = builder.toString();
    return info;
  }
  
  public void reset() {}
  
  private final void prepareValues() {}
  
  @Override
  public ContentValues toContentValues()
  {
    prepareValues();
    ContentValues values = new ContentValues();
    // These keys match the COL_ constants, the hashed names and the names in buildDbInfo; renaming
    // a column in one place alone makes reads and writes disagree.
    if (this.fileNameSet) {
      values.put("fileName", this.fileName);
    }
    if (this.localIdSet) {
      // Primitives are boxed because ContentValues.put takes wrapper types; with the flags true,
      // an unassigned number is written as 0 rather than omitted.
      values.put("localId", Long.valueOf(this.localId));
    }
    if (this.svrIdSet) {
      values.put("svrId", Long.valueOf(this.svrId));
    }
    if (this.clientIdSet) {
      values.put("clientId", this.clientId);
    }
    if (this.talkerSet) {
      values.put("talker", this.talker);
    }
    if (this.totalLengthSet) {
      values.put("totalLength", Integer.valueOf(this.totalLength));
    }
    if (this.statusSet) {
      values.put("status", Integer.valueOf(this.status));
    }
    if (this.voiceLengthBySecondSet) {
      values.put("voiceLengthBySecond", Integer.valueOf(this.voiceLengthBySecond));
    }
    if (this.createTimeBySecondSet) {
      values.put("createTimeBySecond", Long.valueOf(this.createTimeBySecond));
    }
    if (this.lastModifyTimeBySecondSet) {
      values.put("lastModifyTimeBySecond", Long.valueOf(this.lastModifyTimeBySecond));
    }
    if (this.netTimesSet) {
      values.put("netTimes", Integer.valueOf(this.netTimes));
    }
    if (this.netOffsetSet) {
      values.put("netOffset", Integer.valueOf(this.netOffset));
    }
    // A rowId of 0 or less is left out, so an insert from an object without a stored row id does
    // not set rowid.
    if (this.rowId > 0L) {
      values.put("rowid", Long.valueOf(this.rowId));
    }
    return values;
  }
}
