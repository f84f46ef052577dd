/*
 * Keeps a record of resource downloads, keyed by resource URL, in one HashMap that is cached in a
 * static field and persisted as a Base64 string under a single SharedPreferences key. loadInfoMap
 * fills the cache lazily on first use. The lookup and check methods read from that cache, while
 * saveInfo and retainOnly change it and then write the whole map back through saveMap. Records
 * handed out by the getters are the objects inside the cached map, so edits to them are seen by
 * later reads but reach storage only with the next save. saveInfo also marks the recommended
 * update as ready when a finished download's URL appears in the stored recommendation JSON.
 */
package com.seltazo.sdk.bmtools.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.constants.PrefKeys;
import com.seltazo.sdk.bmtools.file.FileUtil;
import com.seltazo.sdk.bmtools.log.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class DownloadInfoStore {

    /**
     * Status codes kept in DownloadInfo.status; a new record starts at DEFAULT, and
     * isResourceReady treats only STATE_DOWNLOADING specially.
     */
    public interface DownloadStatus {

        int DEFAULT = 1;

        int STATE_QUEUED = 2;

        int STATE_DOWNLOADING = 3;

        int STATE_FINISHED = 4;

        int STATE_FAILED = 5;
    }

    private static final String TAG = DownloadInfoStore.class.getName();

    /**
     * One download record; it is stored inside the serialized map, so its fields are written and
     * read as part of that map's bytes.
     */
    public static class DownloadInfo implements Serializable {

        public long downloadId;
        public boolean autoRun;
        public String resourceUrl;
        public String storeName;
        public String extra;
        public int status;

        /**
         * A downloadId of -1 and null strings mark a record that has not been filled in, so
         * getInfoById(-1) would match such a record.
         */
        public DownloadInfo() {
            downloadId = -1;
            autoRun = false;
            resourceUrl = null;
            storeName = null;
            extra = null;
            status = DownloadStatus.DEFAULT;
        }
    }

    /**
     * In-memory copy of the stored map, shared by every static method here; it stays null until
     * loadInfoMap succeeds.
     */
    private static HashMap<String, DownloadInfo> infoMap = null;

    /**
     * Returns the cached map, building it once from preferences; it returns null only when the
     * preferences object is null, and then leaves the cache unset so the next call tries again.
     */
    private static HashMap<String, DownloadInfo> loadInfoMap() {
        if (Util.isNull(infoMap)) {
            SharedPreferences sp = AppContext.getContext().getSharedPreferences(PrefKeys.getDefaultPrefsName(),
                    Context.MODE_PRIVATE);
            if (Util.isNull(sp)) {
                Logger.error(TAG, "add download task : getSharedPreferences failed, sp is null");
                return null;
            }
            String ret = sp.getString(PrefKeys.AppKeys.defaultPreferenceKeyAppDownloadInfo, "");
            // When nothing is stored yet, an empty map is used, kept in memory and written only on
            // the next save.
            if (Util.isNullOrNil(ret)) {
                Logger.debug(TAG, "create new resource info hashmap");
                infoMap = new HashMap<String, DownloadInfo>();
            } else {
                byte[] bytes = Base64.decode(ret, Base64.DEFAULT);
                Logger.debugf(TAG, "obj2bytes = %s", Util.byteArray2HexString(bytes));
                Object obj = Util.bytes2object(bytes);
                // Data that does not come back as a HashMap is replaced by an empty map in memory;
                // the stored string is overwritten only when saveMap next runs.
                if (!Util.isNull(obj) && obj instanceof HashMap<?, ?>) {
                    infoMap = (HashMap<String, DownloadInfo>) obj;
                } else {
                    Logger.error(TAG, "resource download info is not instanceof HasMap. reset it");
                    infoMap = new HashMap<String, DownloadInfo>();
                }
            }
        }

        return infoMap;
    }

    /**
     * Scans every record because the map is keyed by URL, not by id; it returns the first record
     * whose downloadId matches, or null.
     */
    public static DownloadInfo getInfoById(long downloadId) {
        DownloadInfo info = null;

        HashMap<String, DownloadInfo> resInfoMap = loadInfoMap();
        if (Util.isNull(resInfoMap)) {
            Logger.error(TAG, "resource download info map is null");
            return info;
        }

        Iterator<DownloadInfo> iterator = resInfoMap.values().iterator();
        while (iterator.hasNext()) {
            info = iterator.next();
            if (!Util.isNull(info)) {
                if (info.downloadId == downloadId) {
                    Logger.debug(TAG, "found resource info. downloadId = " + info.downloadId + ", AutoRun = "
                            + info.autoRun + ", resource url = " + info.resourceUrl + ", store name = " + info.storeName
                            + ", status = " + info.status);
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Direct lookup by exact URL key; returns null when the map cannot be loaded or holds no
     * record for the URL.
     */
    public static DownloadInfo getDownloadInfo(String resUrl) {
        DownloadInfo info = null;

        HashMap<String, DownloadInfo> resInfoMap = loadInfoMap();
        if (Util.isNull(resInfoMap)) {
            Logger.error(TAG, "resource download info map is null");
            return info;
        }

        info = resInfoMap.get(resUrl);
        if (Util.isNull(info)) {
            return null;
        }

        Logger.debug(TAG, "found resource info. downloadId = " + info.downloadId + ", AutoRun = " + info.autoRun
                + ", resource url = " + info.resourceUrl + ", store name = " + info.storeName + ", status = "
                + info.status);
        return info;
    }

    /**
     * 删除其他的下载任务, 只保留此资源
     */
    public static void retainOnly(String resUrl) {
        if (Util.isNullOrNil(resUrl)) {
            return;
        }

        HashMap<String, DownloadInfo> resInfoMap = loadInfoMap();
        if (Util.isNull(resInfoMap)) {
            Logger.error(TAG, "resource download info map is null");
        } else {
            // Keys are gathered first and removed after the loop, because removing from the map
            // while iterating its keySet would throw ConcurrentModificationException.
            HashSet<Object> set = new HashSet<Object>();
            for (String key : resInfoMap.keySet()) {
                // The match ignores case: with keys "A" and "B", retainOnly("a") keeps "A",
                // deletes the file named in B's storeName and drops B.
                if (!resUrl.equalsIgnoreCase(key)) {
                    DownloadInfo download = resInfoMap.get(key);
                    if (null != download) {
                        Logger.debug(TAG, "del file = " + download.storeName);
                        FileUtil.deleteFile(download.storeName);
                    }
                    // A key is removed even when its record is null, so only the kept URL remains
                    // afterwards.
                    set.add(key);
                }
            }

            Iterator<Object> it = set.iterator();
            while (it.hasNext()) {
                resInfoMap.remove(it.next());
            }
            // The pruned map is written back; its commit result is not reported to the caller.
            saveMap(resInfoMap);
        }
    }

    /**
     * Returns whether the stored resource whose URL occurs as a substring of the given JSON is
     * present on disk.
     */
    public static boolean isRecommendedReady(String json) {
        if (Util.isNullOrNil(json)) {
            Logger.error(TAG, "update json is null");
            return false;
        } else {
            Logger.debug(TAG, "update json = " + json);
        }

        HashMap<String, DownloadInfo> resInfoMap = loadInfoMap();
        if (Util.isNull(resInfoMap)) {
            Logger.error(TAG, "resource download info map is null");
            return false;
        }

        // Only the first key found in the JSON is checked, in HashMap iteration order, and its
        // result is returned even if another matching key would pass.
        for (String url : resInfoMap.keySet()) {
            if (json.contains(url)) {
                DownloadInfo download = resInfoMap.get(url);
                return isResourceReady(download);
            }
        }

        return false;
    }

    /**
     * True only when the record is non-null, is not in STATE_DOWNLOADING, names a non-empty
     * storeName and that file exists; every other status goes on to the file check.
     */
    public static boolean isResourceReady(DownloadInfo info) {
        boolean fileExist = false;
        if (Util.isNull(info)) {
            Logger.error(TAG, "resource info is null");
        } else {
            Logger.debug(TAG, "resource info1. downloadId = " + info.downloadId + ", AutoRun = " + info.autoRun
                    + ", resource url = " + info.resourceUrl + ", store name = " + info.storeName + ", status = "
                    + info.status);
            if (DownloadStatus.STATE_DOWNLOADING == info.status) {
                Logger.warn(TAG, "resource is downloading. can not do it right now. res url = " + info.resourceUrl);
            } else {
                Logger.warn(TAG, "the resource has been marked. now begin to check if the resource is exist. storage name = "
                        + info.storeName);
                if (!Util.isNullOrNil(info.storeName) && FileUtil.fileExists(info.storeName)) {
                    fileExist = true;
                    Logger.warnf(TAG, "resource(%s) is exist. no need to download again", info.resourceUrl);
                }
            }
        }
        return fileExist;
    }

    /**
     * Serializes the whole map, Base64-encodes it and stores it under one key with commit(), so
     * the write finishes before returning and the result tells whether it succeeded; a null map
     * returns false without touching storage.
     */
    private static boolean saveMap(HashMap<String, DownloadInfo> resInfoMap) {
        boolean commit = false;
        if (null != resInfoMap) {
            SharedPreferences sp = AppContext.getContext().getSharedPreferences(PrefKeys.getDefaultPrefsName(),
                    Context.MODE_PRIVATE);
            if (Util.isNull(sp)) {
                Logger.error(TAG, "add download task : getSharedPreferences failed, sp is null");
            } else {
                byte[] bytes = Util.object2bytes(resInfoMap);
                Logger.debugf(TAG, "obj2bytes2 = %s", Base64.encodeToString(bytes, Base64.DEFAULT));
                commit = sp.edit().putString(PrefKeys.AppKeys.defaultPreferenceKeyAppDownloadInfo,
                        Base64.encodeToString(bytes, Base64.DEFAULT)).commit();
            }
        }

        return commit;
    }

    /**
     * Adds or replaces the record under its resourceUrl, then persists the whole map; it returns
     * false for a null record, an empty URL or an unavailable map, and otherwise the commit
     * result.
     */
    public static boolean saveInfo(DownloadInfo info) {
        boolean commit = false;

        if (Util.isNull(info)) {
            Logger.error(TAG, "resource download info is null");
            return commit;
        }

        if (Util.isNullOrNil(info.resourceUrl)) {
            Logger.debug(TAG, "resource url is null or nil");
            return commit;
        }

        HashMap<String, DownloadInfo> resInfoMap = loadInfoMap();
        if (Util.isNull(resInfoMap)) {
            Logger.error(TAG, "resource download info map is null");
            return commit;
        }

        // The earlier record for the same URL is read before being overwritten, so the change to
        // the finished state can be detected.
        DownloadInfo oldInfo = resInfoMap.get(info.resourceUrl);
        // Runs only when a non-autoRun download is saved as FINISHED and was not stored so before;
        // callers often change the stored entry itself, so that entry counts as not finished.
        if ((null == oldInfo || oldInfo == info || oldInfo.status != DownloadStatus.STATE_FINISHED) && info.status == DownloadStatus.STATE_FINISHED && !info.autoRun) {
            // 若推荐更新的 json 包含此资源地址, 则标记更新包已就绪
            SharedPreferences sp = AppContext.getContext().getSharedPreferences(PrefKeys.getDefaultPrefsName(),
                    Context.MODE_PRIVATE);
            if (null != sp) {
                String recommend = sp.getString(PrefKeys.AppKeys.defaultPreferenceKeyRecommendUpdateJson, "");
                // The ready key receives the whole recommendation JSON, not the URL; when the JSON
                // does not contain the URL, nothing is written.
                if (!Util.isNullOrNil(recommend) && recommend.contains(info.resourceUrl)) {
                    sp.edit().putString(PrefKeys.AppKeys.defaultPreferenceKeyRecommendUpdateApkReady,
                            recommend).commit();
                } else {
                    Logger.warn(TAG, "not equal. download resource url = " + info.resourceUrl
                            + "recommend update json = " + recommend);
                }
            }
        }

        // The map is saved after the ready flag, so a failed save still leaves the flag written.
        resInfoMap.put(info.resourceUrl, info);
        commit = saveMap(resInfoMap);

        return commit;
    }
}
