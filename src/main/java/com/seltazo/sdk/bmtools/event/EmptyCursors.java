/*
 * Returns a new MatrixCursor with no columns and no rows on each call, so callers need no null
 * check.
 */
package com.seltazo.sdk.bmtools.event;

import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * The cursor SqliteDatabase hands back when a query cannot run: no columns, no rows.
 */
class EmptyCursors {
	public static Cursor create() {
		return new MatrixCursor(new String[0]);
	}
}
