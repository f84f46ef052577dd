/*
 * Maps one row of the AlbumTypeInfo table, an album type keyed by an integer albumTypeId with
 * image, name, style, colour, checksum, song count, three reserve columns and a binary lvbuffer,
 * to and from Android database objects. buildTableInfo lists eleven columns with their SQL types
 * and the primary key; fromCursor matches a query row's column names by hash and copies the
 * matching values into the public fields; toContentValues returns the fields as ContentValues,
 * adding the inherited rowId only when it is positive. The has flags all start true and are never
 * cleared in this class, so every column is written.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class BaseAlbumTypeInfo
  extends DBItem
{
  public static final String COLUMN_ALBUM_TYPE_ID = "albumTypeId";
  public static final String COLUMN_BG_COLOR = "bgColor";
  public static final String COLUMN_IMG_URL = "imgUrl";
  public static final String COLUMN_LVBUFFER = "lvbuffer";
  public static final String COLUMN_MD5 = "md5";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_RESERVE1 = "reserve1";
  public static final String COLUMN_RESERVE2 = "reserve2";
  public static final String COLUMN_RESERVE3 = "reserve3";
  public static final String COLUMN_SONG_COUNT = "songCount";
  public static final String COLUMN_STYLE = "style";
  /**
   * No secondary indexes are declared, so the array is empty.
   */
  public static final String[] INDEX_SQL = new String[0];
  private static final int ALBUM_TYPE_ID_HASH = "albumTypeId".hashCode();
  private static final int IMG_URL_HASH = "imgUrl".hashCode();
  private static final int NAME_HASH = "name".hashCode();
  private static final int STYLE_HASH = "style".hashCode();
  private static final int BG_COLOR_HASH = "bgColor".hashCode();
  private static final int MD5_HASH = "md5".hashCode();
  private static final int SONG_COUNT_HASH = "songCount".hashCode();
  private static final int ROWID_HASH = "rowid".hashCode();
  private static final int RESERVE1_HASH = "reserve1".hashCode();
  private static final int RESERVE2_HASH = "reserve2".hashCode();
  private static final int RESERVE3_HASH = "reserve3".hashCode();
  private static final int LVBUFFER_HASH = "lvbuffer".hashCode();
  public static final String TABLE_NAME = "AlbumTypeInfo";
  private static final String TAG = "MicroMsg.SDK.BaseAlbumTypeInfo";
  /**
   * Kept as text, read with getString and written as a string.
   */
  public String bgColor;
  public int albumTypeId;
  private boolean hasAlbumTypeId = true;
  private boolean hasBgColor = true;
  private boolean hasImgUrl = true;
  private boolean hasLvbuffer = true;
  private boolean hasMd5 = true;
  private boolean hasName = true;
  private boolean hasReserve1 = true;
  private boolean hasReserve2 = true;
  private boolean hasReserve3 = true;
  private boolean hasSongCount = true;
  private boolean hasStyle = true;
  public String imgUrl;
  public byte[] lvbuffer;
  public String md5;
  public String name;
  public int reserve1;
  public long reserve2;
  public String reserve3;
  public String songCount;
  /**
   * style is an integer column, read with getInt.
   */
  public int style;
  
  /**
   * Both hooks are empty; only beforeWrite is called here, at the start of toContentValues, where
   * it does nothing.
   */
  private final void afterRead() {}
  
  private final void beforeWrite() {}
  
  // Describes the table's columns, their types and the SQL that declares them.
  public static TableInfo buildTableInfo(Class<?> clazz)
  {
    TableInfo info = new TableInfo();
    // The clazz argument is not read; columns has 12 slots, the 11 table columns at indexes 0 to
    // 10 and rowid at 11.
    info.fields = new Field[11];
    info.columns = new String[12];
    StringBuilder builder = new StringBuilder();
    info.columns[0] = "albumTypeId";
    // In SQLite an INTEGER PRIMARY KEY column takes the place of the rowid, so albumTypeId and
    // rowid hold the same number for a row.
    info.columnTypes.put("albumTypeId", "INTEGER PRIMARY KEY ");
    builder.append(" albumTypeId INTEGER PRIMARY KEY ").append(", ");
    info.primaryKey = "albumTypeId";
    info.columns[1] = "imgUrl";
    info.columnTypes.put("imgUrl", "TEXT");
    builder.append(" imgUrl TEXT").append(", ");
    info.columns[2] = "name";
    info.columnTypes.put("name", "TEXT");
    builder.append(" name TEXT").append(", ");
    info.columns[3] = "style";
    info.columnTypes.put("style", "INTEGER");
    builder.append(" style INTEGER").append(", ");
    info.columns[4] = "bgColor";
    info.columnTypes.put("bgColor", "TEXT");
    builder.append(" bgColor TEXT").append(", ");
    info.columns[5] = "md5";
    info.columnTypes.put("md5", "TEXT");
    builder.append(" md5 TEXT").append(", ");
    info.columns[6] = "songCount";
    info.columnTypes.put("songCount", "TEXT");
    builder.append(" songCount TEXT").append(", ");
    info.columns[7] = "reserve1";
    info.columnTypes.put("reserve1", "INTEGER");
    builder.append(" reserve1 INTEGER").append(", ");
    info.columns[8] = "reserve2";
    info.columnTypes.put("reserve2", "LONG");
    builder.append(" reserve2 LONG").append(", ");
    info.columns[9] = "reserve3";
    info.columnTypes.put("reserve3", "TEXT");
    builder.append(" reserve3 TEXT").append(", ");
    info.columns[10] = "lvbuffer";
    info.columnTypes.put("lvbuffer", "BLOB");
    // No separator after the last column, so the definitions end in " lvbuffer BLOB".
    builder.append(" lvbuffer BLOB");
    // rowid is listed for reading but is not part of columnDefinitions, because SQLite supplies
    // it.
    info.columns[11] = "rowid";
    info.columnDefinitions = builder.toString();
    return info;
  }
  
  @Override
  public void fromCursor(Cursor cursor)
  {
    // Only the columns a query selects are copied; a row holding just name and style updates those
    // two fields and leaves the others unchanged, and a null name array copies nothing.
    String[] columnNames = cursor.getColumnNames();
    if (columnNames != null)
    {
      int length = columnNames.length;
      int i = 0;
      while (i < length)
      {
        // Columns are matched by the hash code of their name.
        int hashCode = columnNames[i].hashCode();
        if (ALBUM_TYPE_ID_HASH == hashCode)
        {
          this.albumTypeId = cursor.getInt(i);
          // Set to true again on reading the key; the flag already starts true.
          this.hasAlbumTypeId = true;
        }
        else if (IMG_URL_HASH == hashCode)
        {
          this.imgUrl = cursor.getString(i);
        }
        else if (NAME_HASH == hashCode)
        {
          this.name = cursor.getString(i);
        }
        else if (STYLE_HASH == hashCode)
        {
          this.style = cursor.getInt(i);
        }
        else if (BG_COLOR_HASH == hashCode)
        {
          this.bgColor = cursor.getString(i);
        }
        else if (MD5_HASH == hashCode)
        {
          this.md5 = cursor.getString(i);
        }
        else if (SONG_COUNT_HASH == hashCode)
        {
          this.songCount = cursor.getString(i);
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
          // getBlob returns the stored bytes, or null when the column is null.
          this.lvbuffer = cursor.getBlob(i);
        }
        else if (ROWID_HASH == hashCode)
        {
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
    // Each column is put only while its has flag is true, which, with the flags as declared, is
    // every time.
    if (this.hasAlbumTypeId) {
      values.put("albumTypeId", Integer.valueOf(this.albumTypeId));
    }
    if (this.hasImgUrl) {
      values.put("imgUrl", this.imgUrl);
    }
    if (this.hasName) {
      values.put("name", this.name);
    }
    if (this.hasStyle) {
      values.put("style", Integer.valueOf(this.style));
    }
    if (this.hasBgColor) {
      values.put("bgColor", this.bgColor);
    }
    if (this.hasMd5) {
      values.put("md5", this.md5);
    }
    if (this.hasSongCount) {
      values.put("songCount", this.songCount);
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
    // lvbuffer is written as a byte array into the BLOB column.
    if (this.hasLvbuffer) {
      values.put("lvbuffer", this.lvbuffer);
    }
    // A rowId of zero or less is left out, so an insert lets the database assign the rowid.
    if (this.rowId > 0L) {
      values.put("rowid", Long.valueOf(this.rowId));
    }
    return values;
  }
  
  /**
   * Empty here; calling it leaves every field as it is.
   */
  public void reset() {}
}
