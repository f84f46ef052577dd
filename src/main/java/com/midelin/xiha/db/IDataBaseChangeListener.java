/*
 * Callback that the database helper calls after it inserts or deletes a media row.
 */
package com.midelin.xiha.db;

import com.midelin.xiha.bean.OnlineMediaItem;

public interface IDataBaseChangeListener {
    void onDataInsert(OnlineMediaItem item);
    void onDataDelete(OnlineMediaItem item);
}
