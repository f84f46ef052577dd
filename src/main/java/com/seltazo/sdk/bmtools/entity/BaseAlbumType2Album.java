/*
 * Maps one row of the AlbumType2Album link table, which pairs an albumTypeId with an albumId and
 * an albumType, to and from Android database objects. buildTableInfo gives the three integer
 * columns, fromCursor reads whichever of them a query row holds, and toContentValues writes them
 * back, adding the inherited rowId when it is positive.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class BaseAlbumType2Album
  extends DBItem
{
  public static final String COLUMN_ALBUM_TYPE = "albumType";
  public static final String COLUMN_ALBUM_TYPE_ID = "albumTypeId";
  public static final String COLUMN_ALBUM_ID = "albumId";
  private static final int ALBUM_TYPE_ID_HASH = "albumTypeId".hashCode();
  private static final int ALBUM_TYPE_HASH = "albumType".hashCode();
  private static final int ROWID_HASH = "rowid".hashCode();
  private static final int ALBUM_ID_HASH = "albumId".hashCode();
  public static final String TABLE_NAME = "AlbumType2Album";
  private static final String TAG = "MicroMsg.SDK.BaseAlbumType2Album";
  public int albumId;
  private boolean hasAlbumType = true;
  private boolean hasAlbumId = true;
  private boolean hasAlbumTypeId = true;
  public int albumType;
  public int albumTypeId;
  /**
   * Index on albumTypeId, which speeds up finding all albums linked to one album type.
   */
  public static final String[] INDEX_SQL = { "CREATE INDEX IF NOT EXISTS albumTypeId_index ON AlbumType2Album(albumTypeId)" };
  
  private final void afterRead() {}
  
  private final void beforeWrite() {}
  
  // Describes the table's columns, their types and the SQL that declares them.
  public static TableInfo buildTableInfo(Class<?> clazz)
  {
    TableInfo info = new TableInfo();
    // No primary key is named for this table, so rows are told apart only by the rowid SQLite
    // gives them; columns holds the three columns plus rowid at index 3.
    info.fields = new Field[3];
    info.columns = new String[4];
    StringBuilder builder = new StringBuilder();
    info.columns[0] = "albumTypeId";
    info.columnTypes.put("albumTypeId", "INTEGER");
    builder.append(" albumTypeId INTEGER").append(", ");
    info.columns[1] = "albumId";
    info.columnTypes.put("albumId", "INTEGER");
    builder.append(" albumId INTEGER").append(", ");
    info.columns[2] = "albumType";
    info.columnTypes.put("albumType", "INTEGER");
    builder.append(" albumType INTEGER");
    info.columns[3] = "rowid";
    info.columnDefinitions = builder.toString();
    return info;
  }
  
  @Override
  public void fromCursor(Cursor cursor)
  {
    String[] columnNames = cursor.getColumnNames();
    if (columnNames != null)
    {
      int length = columnNames.length;
      // Unlike the other fields, no has flag is touched here, since all three stay true from their
      // declarations.
      for (int i = 0; i < length; i++)
      {
        // Columns are matched by the hash code of their name.
        int hashCode = columnNames[i].hashCode();
        if (ALBUM_TYPE_ID_HASH == hashCode) {
          this.albumTypeId = cursor.getInt(i);
        } else if (ALBUM_ID_HASH == hashCode) {
          this.albumId = cursor.getInt(i);
        } else if (ALBUM_TYPE_HASH == hashCode) {
          this.albumType = cursor.getInt(i);
        } else if (ROWID_HASH == hashCode) {
          this.rowId = cursor.getLong(i);
        }
      }
    }
  }
  
  @Override
  public ContentValues toContentValues()
  {
    beforeWrite();
    ContentValues values = new ContentValues();
    // With every has flag true, all three columns are written each time.
    if (this.hasAlbumTypeId) {
      values.put("albumTypeId", Integer.valueOf(this.albumTypeId));
    }
    if (this.hasAlbumId) {
      values.put("albumId", Integer.valueOf(this.albumId));
    }
    if (this.hasAlbumType) {
      values.put("albumType", Integer.valueOf(this.albumType));
    }
    // Omitting a non-positive rowId lets the database choose the rowid of a new row.
    if (this.rowId > 0L) {
      values.put("rowid", Long.valueOf(this.rowId));
    }
    return values;
  }
  
  /**
   * Empty here, so it has no effect on the fields.
   */
  public void reset() {}
}
