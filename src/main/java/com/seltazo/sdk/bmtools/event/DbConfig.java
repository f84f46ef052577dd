/*
 * Opens the database file, retrying once after deleting the file if the first open fails and
 * recovery is allowed. On success it records the path as the key and keeps the histories map.
 * isReady tells callers whether the database is usable. clearIniCache drops the histories while
 * the database stays open.
 */
package com.seltazo.sdk.bmtools.event;

import com.seltazo.sdk.bmtools.log.Logger;

import java.io.File;
import java.util.HashMap;

/**
 * Opens the database file for SqliteDatabase and keeps what it opened: the database, its path
 * (the key) and the column-name histories handed in with it.
 */
class DbConfig {
	private static final String TAG = "bm.sdk.storage.DbConfig";
	private SqlDatabase database = null;
	private String key = null;
	private HashMap<Integer, SqliteDatabase.NameListProvider> histories = null;

	/**
	 * Opens (or creates) the file at path. A file that cannot be opened is deleted and created
	 * anew when tryRecoverCorrupt is set, unless an earlier recovery already failed.
	 */
	public boolean initDb(String path, HashMap<Integer, SqliteDatabase.NameListProvider> histories,
			boolean tryRecoverCorrupt, boolean tryRecoverFailed) {
		// The result replaces any database held before, even on failure; a failed call leaves
		// database null but keeps the key and histories of an earlier success.
		database = SqlDatabase.open(path);
		if (database == null && tryRecoverCorrupt && !tryRecoverFailed) {
			Logger.error(TAG, "open db failed, recreate it: " + path);
			// The retry happens only if the delete succeeds; a file that is missing or cannot be
			// deleted makes initDb return false.
			if (new File(path).delete()) {
				database = SqlDatabase.open(path);
			}
		}
		if (database == null) {
			return false;
		}
		this.key = path;
		this.histories = histories;
		return true;
	}

	public boolean isReady() {
		// A null database and a closed one both count as not ready.
		return database != null && database.isOpen();
	}

	public SqlDatabase getDatabase() {
		return database;
	}

	public String getKey() {
		return key;
	}

	public void clearIniCache() {
		histories = null;
	}
}
