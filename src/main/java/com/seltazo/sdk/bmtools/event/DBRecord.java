/*
 * Two-way conversion between an object and a database row.
 */
package com.seltazo.sdk.bmtools.event;

import android.content.ContentValues;
import android.database.Cursor;

public interface DBRecord {

    public void fromCursor(Cursor cursor);

    public ContentValues toContentValues();
}
