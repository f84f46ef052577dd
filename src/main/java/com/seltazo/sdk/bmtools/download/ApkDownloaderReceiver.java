/*
 * Handles the system DownloadManager completion broadcast for downloads that DownloadInfoStore
 * tracks. onReceive reads the download id and opens the default preferences, then
 * queryDownloadTask reads that task's status, local URI and reason. On success,
 * handleDownloadedFile turns the URI into a file path and checks its MD5 against the value stored
 * in the record's extra field. It then saves the finished record, calls retainOnly for its URL and
 * installs the package if autoRun is set. A failed download, or a file that fails handling, is
 * removed from DownloadManager; a failed download is also marked STATE_FAILED.
 */
package com.seltazo.sdk.bmtools.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.constants.PrefKeys;
import com.seltazo.sdk.bmtools.file.Digest;
import com.seltazo.sdk.bmtools.log.Logger;

public class ApkDownloaderReceiver extends BroadcastReceiver {
	private static final String TAG = ApkDownloaderReceiver.class.getName();

	/**
	 * Reads at most one row, the one matching downloadId. A column that is missing leaves its
	 * default in place: status and reason stay -1 and localUri stays null.
	 */
	private void queryDownloadTask(long downloadId, SharedPreferences sp) {
		DownloadManager downloadManager = (DownloadManager) AppContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		if (Util.isNull(downloadManager)) {
			Logger.error(TAG, "can not get DownloadManager");
			return;
		}

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor cursor = downloadManager.query(query);
		if (cursor == null) {
			Logger.error(TAG, "query local download task failed");
			return;
		}

		// An empty cursor means DownloadManager has no task with this id, so there is nothing to
		// update.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}

		int status = -1;
		String localUri = null;
		int reason = -1;

		int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
		if (statusIndex != -1) {
			status = cursor.getInt(statusIndex);
		}

		int localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
		if (localUriIndex != -1) {
			localUri = cursor.getString(localUriIndex);
			// An empty local URI removes the task and returns before the status is examined, so
			// the stored record is not changed.
			if (Util.isNullOrNil(localUri)) {
				Logger.error(TAG, "localUri is null");

				downloadManager.remove(downloadId);

				cursor.close();
				return;
			}

		}

		int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
		if (reasonIndex != -1) {
			reason = cursor.getInt(reasonIndex);
		}

		cursor.close();
		// cursor已被关闭，后续不能再使用它

		// 文件已存在,按下载成功处理
		if (reason == DownloadManager.ERROR_FILE_ALREADY_EXISTS) {
			status = DownloadManager.STATUS_SUCCESSFUL;
		}

		Logger.infof(TAG, "query status = %d, reason = %d, local uri = %s", status, reason, localUri);

		DownloadInfoStore.DownloadInfo info = DownloadInfoStore.getInfoById(downloadId);

		// Other statuses, such as pending, running or paused, fall through to default and are left
		// alone.
		switch (status) {
		case DownloadManager.STATUS_SUCCESSFUL:
			Logger.debug(TAG, "resource download successfully");
			if (handleDownloadedFile(localUri, downloadId, sp)) {
				Logger.debug(TAG, "handle resource successfully");
			} else {
				// 删除系统下载的文件
				Logger.error(TAG, "handle resource error. remove it");
				// Removing the task also makes DownloadManager delete its file, so a download that
				// fails its MD5 check is not kept.
				downloadManager.remove(downloadId);
			}
			break;
		case DownloadManager.STATUS_FAILED:
			Logger.info(TAG, "STATUS_FAILED, just remove the download task");
			downloadManager.remove(downloadId);

			// The record may be absent when the store holds no entry for this id. In that case the
			// task is still removed, but no status is saved.
			if (!Util.isNull(info)) {
				info.status = DownloadInfoStore.DownloadStatus.STATE_FAILED;
				if (!DownloadInfoStore.saveInfo(info)) {
					Logger.errorf(TAG, "update resource info error. resource url = %s", info.resourceUrl);
				}

				Logger.debug(TAG, "downloadId = " + info.downloadId + ", autoRun = " + info.autoRun + ", resName = " + info.resourceUrl + ", storeName = "
						+ info.storeName + ", status = " + info.status);
			} else {
				Logger.error(TAG, "resource info not found");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * parse local uri, change info status, and do install job
	 * 
	 * @param localUri
	 * @return true if ok; else return false
	 */
	private boolean handleDownloadedFile(String localUri, long downloadId, SharedPreferences sp) {
		String realFileName = null;
		if (localUri.startsWith("content:")) {
			realFileName = Util.getRealPathFromUri(Uri.parse(localUri));
		} else if (localUri.startsWith("file:")) {
			realFileName = localUri.substring("file://".length());
		}

		DownloadInfoStore.DownloadInfo info = DownloadInfoStore.getInfoById(downloadId);

		if (Util.isNull(info)) {
			Logger.error(TAG, "resource info not found");
			return false;
		}

		// Status and storeName are changed only on the in-memory record. They are saved after the
		// MD5 check passes, so a failed check leaves the stored status unchanged.
		info.status = DownloadInfoStore.DownloadStatus.STATE_FINISHED;

		info.storeName = realFileName;
		if (Util.isNullOrNil(realFileName)) {
			Logger.error(TAG, "realFileName is null");
			return false;
		} else {
			Logger.debugf(TAG, "real file name = %s", realFileName);

			// The record's extra field is used as the expected MD5 of the file.
			if (!checkFileMd5(info.storeName, info.extra)) {
				Logger.error(TAG, "md5 of the resource is not equal to expected. resource url = " + info.resourceUrl + ", download path = " + info.storeName
						+ ", expected md5 = " + info.extra);
				return false;
			} else {

				if (!DownloadInfoStore.saveInfo(info)) {
					Logger.errorf(TAG, "update resource info error. resource url = %s", info.resourceUrl);
				}

				Logger.debug(TAG, "downloadId = " + info.downloadId + ", autoRun = " + info.autoRun + ", resName = " + info.resourceUrl + ", storeName = "
						+ info.storeName + ", status = " + info.status);

				DownloadInfoStore.retainOnly(info.resourceUrl);

				// install the downloaded apk when autoRun is set
				if (info.autoRun) {
					Logger.infof(TAG, "download finished, install the apk : %s", info.resourceUrl);
					Util.installPack(info.storeName, AppContext.getContext());
				}

			}

		}

		// A failure from saveInfo is only logged and still returns true. Only a missing record, an
		// unresolved path or an MD5 mismatch makes the caller remove the download.
		return true;
	}

	/**
	 * Returns false when either input is empty or the file hash cannot be computed. The comparison
	 * uses String.equals, so the expected hash must match the case of Digest.getFileMD5's output.
	 */
	private boolean checkFileMd5(String resName, String md5) {
		if (Util.isNullOrNil(resName) || Util.isNullOrNil(md5)) {
			Logger.debug(TAG, "error input. resName = " + resName + ", md5 = " + md5);
			return false;
		}

		String md5FromFile = Digest.getFileMD5(resName);
		if (Util.isNullOrNil(md5FromFile)) {
			return false;
		}

		return md5FromFile.equals(md5);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (context == null || intent == null) {
			Logger.error(TAG, "intent or context is null");
			return;
		}

		// -1 is the default used when the broadcast carries no download id extra.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
		if (downloadId == -1L) {
			Logger.error(TAG, "error download id");
			return;
		}

		// The preferences come from AppContext's context, not from the context passed to
		// onReceive.
		SharedPreferences sp = AppContext.getContext().getSharedPreferences(PrefKeys.getDefaultPrefsName(), Context.MODE_PRIVATE);
		if (Util.isNull(sp)) {
			Logger.error(TAG, "query download task : getSharedPreferences failed, sp is null");
			return;
		}

		queryDownloadTask(downloadId, sp);
	}

}
