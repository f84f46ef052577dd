/*
 * Maps one row of the AlbumInfo table, an album keyed by an integer albumId with text fields,
 * counters, flags, spare reserve columns and a binary lvbuffer, to and from Android database
 * objects. buildTableInfo produces the column list, per-column types and the column SQL;
 * fromCursor copies whatever matching columns a query row holds into the public fields;
 * toContentValues packs the fields back into ContentValues for an insert or update. The rowId
 * inherited from DBItem is read from and written to the rowid column alongside the sixteen
 * declared columns.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class BaseAlbumInfo
  extends DBItem
{
  public static final String COLUMN_ALBUM_ID = "albumId";
  public static final String COLUMN_COLLECT_COUNT = "collectCount";
  public static final String COLUMN_DESC = "desc";
  public static final String COLUMN_DISPLAY_RECOMMEND_ALBUM = "display_recommend_album";
  public static final String COLUMN_IMG_URL = "imgUrl";
  public static final String COLUMN_IS_COLLECT = "isCollect";
  public static final String COLUMN_LVBUFFER = "lvbuffer";
  public static final String COLUMN_MD5 = "md5";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_PLAY_COUNT = "playCount";
  public static final String COLUMN_PREVIEW_IMG_URL = "previewImgUrl";
  public static final String COLUMN_RESERVE1 = "reserve1";
  public static final String COLUMN_RESERVE2 = "reserve2";
  public static final String COLUMN_RESERVE3 = "reserve3";
  public static final String COLUMN_SHARE_WEB_URL = "shareWebUrl";
  public static final String COLUMN_UV_TIME = "UVTime";
  /**
   * No secondary indexes are declared for this table, so the array is empty.
   */
  public static final String[] INDEX_SQL = new String[0];
  /**
   * Each name's hash is computed once when the class loads, so fromCursor compares plain ints for
   * every column of every row.
   */
  private static final int COLLECT_COUNT_HASH = "collectCount".hashCode();
  private static final int DESC_HASH = "desc".hashCode();
  private static final int DISPLAY_RECOMMEND_ALBUM_HASH = "display_recommend_album".hashCode();
  private static final int IMG_URL_HASH = "imgUrl".hashCode();
  private static final int LVBUFFER_HASH = "lvbuffer".hashCode();
  private static final int MD5_HASH = "md5".hashCode();
  private static final int NAME_HASH = "name".hashCode();
  private static final int PLAY_COUNT_HASH = "playCount".hashCode();
  private static final int PREVIEW_IMG_URL_HASH = "previewImgUrl".hashCode();
  private static final int RESERVE1_HASH = "reserve1".hashCode();
  private static final int RESERVE2_HASH = "reserve2".hashCode();
  private static final int RESERVE3_HASH = "reserve3".hashCode();
  private static final int ROWID_HASH = "rowid".hashCode();
  private static final int SHARE_WEB_URL_HASH = "shareWebUrl".hashCode();
  private static final int UV_TIME_HASH = "UVTime".hashCode();
  private static final int IS_COLLECT_HASH = "isCollect".hashCode();
  private static final int ALBUM_ID_HASH = "albumId".hashCode();
  public static final String TABLE_NAME = "AlbumInfo";
  private static final String TAG = "MicroMsg.SDK.BaseAlbumInfo";
  public int albumId;
  public String collectCount;
  public String desc;
  public boolean displayRecommendAlbum;
  /**
   * Each has flag starts true and only fromCursor touches one of them, setting hasAlbumId to true
   * again, so toContentValues writes every column.
   */
  private boolean hasAlbumId = true;
  private boolean hasCollectCount = true;
  private boolean hasDesc = true;
  private boolean hasDisplayRecommendAlbum = true;
  private boolean hasImgUrl = true;
  private boolean hasIsCollect = true;
  private boolean hasLvbuffer = true;
  private boolean hasMd5 = true;
  private boolean hasName = true;
  private boolean hasPlayCount = true;
  private boolean hasPreviewImgUrl = true;
  private boolean hasReserve1 = true;
  private boolean hasReserve2 = true;
  private boolean hasReserve3 = true;
  private boolean hasShareWebUrl = true;
  private boolean hasUvTime = true;
  public String imgUrl;
  public int isCollect;
  /**
   * Raw bytes kept in the BLOB column lvbuffer; it is read with getBlob and written as a byte
   * array.
   */
  public byte[] lvbuffer;
  public String md5;
  public String name;
  public String playCount;
  public String previewImgUrl;
  public int reserve1;
  public long reserve2;
  public String reserve3;
  public String shareWebUrl;
  public long uvTime;
  
  /**
   * Both hooks are empty; beforeWrite runs first in toContentValues and so has no effect there.
   */
  private final void afterRead() {}
  
  private final void beforeWrite() {}
  
  // Describes the table's columns, their types and the SQL that declares them.
  public static TableInfo buildTableInfo(Class<?> clazz)
  {
    // The clazz argument is not read; columns has 17 slots, the 16 table columns at indexes 0 to
    // 15 and rowid at 16.
    TableInfo info = new TableInfo();
    info.fields = new Field[16];
    info.columns = new String[17];
    StringBuilder builder = new StringBuilder();
    info.columns[0] = "albumId";
    // In SQLite an INTEGER PRIMARY KEY column stands in for the rowid, so albumId is the key other
    // tables can refer to.
    info.columnTypes.put("albumId", "INTEGER PRIMARY KEY ");
    builder.append(" albumId INTEGER PRIMARY KEY ").append(", ");
    info.primaryKey = "albumId";
    info.columns[1] = "name";
    info.columnTypes.put("name", "TEXT");
    builder.append(" name TEXT").append(", ");
    info.columns[2] = "previewImgUrl";
    info.columnTypes.put("previewImgUrl", "TEXT");
    builder.append(" previewImgUrl TEXT").append(", ");
    info.columns[3] = "playCount";
    info.columnTypes.put("playCount", "TEXT");
    builder.append(" playCount TEXT").append(", ");
    info.columns[4] = "md5";
    info.columnTypes.put("md5", "TEXT");
    builder.append(" md5 TEXT").append(", ");
    info.columns[5] = "imgUrl";
    info.columnTypes.put("imgUrl", "TEXT");
    builder.append(" imgUrl TEXT").append(", ");
    info.columns[6] = "desc";
    info.columnTypes.put("desc", "TEXT");
    builder.append(" desc TEXT").append(", ");
    info.columns[7] = "shareWebUrl";
    info.columnTypes.put("shareWebUrl", "TEXT");
    builder.append(" shareWebUrl TEXT").append(", ");
    info.columns[8] = "collectCount";
    info.columnTypes.put("collectCount", "TEXT");
    builder.append(" collectCount TEXT").append(", ");
    info.columns[9] = "isCollect";
    info.columnTypes.put("isCollect", "INTEGER");
    builder.append(" isCollect INTEGER").append(", ");
    info.columns[10] = "display_recommend_album";
    info.columnTypes.put("display_recommend_album", "INTEGER");
    builder.append(" display_recommend_album INTEGER").append(", ");
    info.columns[11] = "UVTime";
    info.columnTypes.put("UVTime", "LONG");
    builder.append(" UVTime LONG").append(", ");
    info.columns[12] = "reserve1";
    info.columnTypes.put("reserve1", "INTEGER");
    builder.append(" reserve1 INTEGER").append(", ");
    info.columns[13] = "reserve2";
    info.columnTypes.put("reserve2", "LONG");
    builder.append(" reserve2 LONG").append(", ");
    info.columns[14] = "reserve3";
    info.columnTypes.put("reserve3", "TEXT");
    builder.append(" reserve3 TEXT").append(", ");
    info.columns[15] = "lvbuffer";
    info.columnTypes.put("lvbuffer", "BLOB");
    // The last definition gets no trailing separator, so the string ends in " lvbuffer BLOB" and
    // can be placed straight inside a column list.
    builder.append(" lvbuffer BLOB");
    // rowid goes into columns but not into columnDefinitions, as SQLite provides that column
    // itself.
    info.columns[16] = "rowid";
    info.columnDefinitions = builder.toString();
    return info;
  }
  
  @Override
  public void fromCursor(Cursor cursor)
  {
    // A cursor that selects only some columns updates only those fields; the rest keep their
    // earlier values, and names not listed here are ignored.
    String[] columnNames = cursor.getColumnNames();
    if (columnNames != null)
    {
      int length = columnNames.length;
      int i = 0;
      while (i < length)
      {
        // Columns are matched by the hash code of their name.
        int hashCode = columnNames[i].hashCode();
        if (ALBUM_ID_HASH == hashCode)
        {
          this.albumId = cursor.getInt(i);
          this.hasAlbumId = true;
        }
        else if (NAME_HASH == hashCode)
        {
          this.name = cursor.getString(i);
        }
        else if (PREVIEW_IMG_URL_HASH == hashCode)
        {
          this.previewImgUrl = cursor.getString(i);
        }
        else if (PLAY_COUNT_HASH == hashCode)
        {
          this.playCount = cursor.getString(i);
        }
        else if (MD5_HASH == hashCode)
        {
          this.md5 = cursor.getString(i);
        }
        else if (IMG_URL_HASH == hashCode)
        {
          this.imgUrl = cursor.getString(i);
        }
        else if (DESC_HASH == hashCode)
        {
          this.desc = cursor.getString(i);
        }
        else if (SHARE_WEB_URL_HASH == hashCode)
        {
          this.shareWebUrl = cursor.getString(i);
        }
        else if (COLLECT_COUNT_HASH == hashCode)
        {
          this.collectCount = cursor.getString(i);
        }
        else if (IS_COLLECT_HASH == hashCode)
        {
          this.isCollect = cursor.getInt(i);
        }
        else if (DISPLAY_RECOMMEND_ALBUM_HASH == hashCode)
        {
          // Stored as an integer, so any non-zero value reads as true: 1 or 2 give true, 0 gives
          // false.
          this.displayRecommendAlbum = cursor.getInt(i) != 0;
        }
        else if (UV_TIME_HASH == hashCode)
        {
          // UVTime is read with getLong to fit the long field.
          this.uvTime = cursor.getLong(i);
        }
        else if (RESERVE1_HASH == hashCode)
        {
          this.reserve1 = cursor.getInt(i);
        }
        else if (RESERVE2_HASH == hashCode)
        {
          this.reserve2 = cursor.getLong(i);
        }
        else if (RESERVE3_HASH == hashCode)
        {
          this.reserve3 = cursor.getString(i);
        }
        else if (LVBUFFER_HASH == hashCode)
        {
          this.lvbuffer = cursor.getBlob(i);
        }
        else if (ROWID_HASH == hashCode)
        {
          // rowId is the field inherited from DBItem, filled when the query selects rowid.
          this.rowId = cursor.getLong(i);
        }
        i += 1;
      }
    }
  }
  
  @Override
  public ContentValues toContentValues()
  {
    beforeWrite();
    ContentValues values = new ContentValues();
    // The has checks leave a column out only when its flag is false; with all flags true every
    // column is put, string fields included even when null.
    if (this.hasAlbumId) {
      values.put("albumId", Integer.valueOf(this.albumId));
    }
    if (this.hasName) {
      values.put("name", this.name);
    }
    if (this.hasPreviewImgUrl) {
      values.put("previewImgUrl", this.previewImgUrl);
    }
    if (this.hasPlayCount) {
      values.put("playCount", this.playCount);
    }
    if (this.hasMd5) {
      values.put("md5", this.md5);
    }
    if (this.hasImgUrl) {
      values.put("imgUrl", this.imgUrl);
    }
    if (this.hasDesc) {
      values.put("desc", this.desc);
    }
    if (this.hasShareWebUrl) {
      values.put("shareWebUrl", this.shareWebUrl);
    }
    if (this.hasCollectCount) {
      values.put("collectCount", this.collectCount);
    }
    if (this.hasIsCollect) {
      values.put("isCollect", Integer.valueOf(this.isCollect));
    }
    if (this.hasDisplayRecommendAlbum) {
      // Passed as a Boolean, while fromCursor reads the same column back as an int and tests it
      // against zero.
      values.put("display_recommend_album", Boolean.valueOf(this.displayRecommendAlbum));
    }
    if (this.hasUvTime) {
      values.put("UVTime", Long.valueOf(this.uvTime));
    }
    if (this.hasReserve1) {
      values.put("reserve1", Integer.valueOf(this.reserve1));
    }
    if (this.hasReserve2) {
      values.put("reserve2", Long.valueOf(this.reserve2));
    }
    if (this.hasReserve3) {
      values.put("reserve3", this.reserve3);
    }
    if (this.hasLvbuffer) {
      values.put("lvbuffer", this.lvbuffer);
    }
    // A rowId of zero or less is omitted, which leaves the database to assign the rowid when a new
    // row is inserted.
    if (this.rowId > 0L) {
      values.put("rowid", Long.valueOf(this.rowId));
    }
    return values;
  }
  
  /**
   * Empty here, so calling it clears no field.
   */
  public void reset() {}
}
