/*
 * Maps one row of the AccountConfig table, with an integer id key, an integer type and a text
 * value, to and from Android database objects. buildTableInfo describes the schema, fromCursor
 * fills the public fields from a query row, and toContentValues turns them back into values for a
 * write, with the rowId inherited from DBItem carried both ways.
 */
package com.seltazo.sdk.bmtools.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.seltazo.sdk.bmtools.event.DBItem;

import java.lang.reflect.Field;

public abstract class BaseAccountConfig
  extends DBItem
{
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_TYPE = "type";
  public static final String COLUMN_VALUE = "value";
  public static final String[] INDEX_SQL = new String[0];
  private static final int ID_HASH = "id".hashCode();
  private static final int ROWID_HASH = "rowid".hashCode();
  private static final int TYPE_HASH = "type".hashCode();
  private static final int VALUE_HASH = "value".hashCode();
  public static final String TABLE_NAME = "AccountConfig";
  private static final String TAG = "MicroMsg.SDK.BaseAccountConfig";
  public int id;
  /**
   * Every has flag starts true and nothing here clears it, so toContentValues always writes all
   * three columns.
   */
  private boolean hasId = true;
  private boolean hasType = true;
  private boolean hasValue = true;
  public int type;
  public String value;
  
  private final void afterRead() {}
  
  private final void beforeWrite() {}
  
  // Describes the table's columns, their types and the SQL that declares them.
  public static TableInfo buildTableInfo(Class<?> clazz)
  {
    // The clazz argument is not read; columns gets the three table columns plus rowid at index 3,
    // while columnDefinitions lists only the three, yielding " id INTEGER PRIMARY KEY ,  type
    // INTEGER,  value TEXT".
    TableInfo info = new TableInfo();
    info.fields = new Field[3];
    info.columns = new String[4];
    StringBuilder builder = new StringBuilder();
    info.columns[0] = "id";
    info.columnTypes.put("id", "INTEGER PRIMARY KEY ");
    builder.append(" id INTEGER PRIMARY KEY ").append(", ");
    info.primaryKey = "id";
    info.columns[1] = "type";
    info.columnTypes.put("type", "INTEGER");
    builder.append(" type INTEGER").append(", ");
    info.columns[2] = "value";
    info.columnTypes.put("value", "TEXT");
    builder.append(" value TEXT");
    info.columns[3] = "rowid";
    info.columnDefinitions = builder.toString();
    return info;
  }
  
  @Override
  public void fromCursor(Cursor cursor)
  {
    // Only columns present in the cursor are copied: a row with just rowid and value leaves id and
    // type as they were, unknown names are skipped, and a null name array changes nothing.
    String[] columnNames = cursor.getColumnNames();
    if (columnNames != null)
    {
      int length = columnNames.length;
      int i = 0;
      while (i < length)
      {
        // Columns are matched by the hash code of their name.
        int hashCode = columnNames[i].hashCode();
        if (ID_HASH == hashCode)
        {
          this.id = cursor.getInt(i);
          this.hasId = true;
        }
        else if (TYPE_HASH == hashCode)
        {
          this.type = cursor.getInt(i);
        }
        else if (VALUE_HASH == hashCode)
        {
          this.value = cursor.getString(i);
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
    if (this.hasId) {
      values.put("id", Integer.valueOf(this.id));
    }
    if (this.hasType) {
      values.put("type", Integer.valueOf(this.type));
    }
    if (this.hasValue) {
      values.put("value", this.value);
    }
    // A rowId of zero or less is left out, so on insert the database picks the rowid.
    if (this.rowId > 0L) {
      values.put("rowid", Long.valueOf(this.rowId));
    }
    return values;
  }
  
  /**
   * Empty here, so calling it changes no field.
   */
  public void reset() {}
}
