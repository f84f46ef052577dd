package com.seltazo.sdk.bmtools.download;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.file.FileUtil;
import com.seltazo.sdk.bmtools.thread.BMHandlerThread;
import com.seltazo.sdk.bmtools.thread.TimedLooperHandler;
import com.seltazo.sdk.bmtools.log.Logger;
import com.seltazo.sdk.bmtools.net.DeviceInfo;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 文件下载类，使用DownloadManager实现
 */
public class ResourceDownloader {
	private static final String TAG = ResourceDownloader.class.getName();
	private static final int INVALID_ID = -1;
	private static ResourceDownloader instance;
	private static final long WAIT_TIMEOUT_MS = 3000; // 3s
	private static final long MAX_IDLE_CHECKS = 10;
	private HashSet<Long> nonVisibleIds = new HashSet<Long>();
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				
				// first remove all the download completed task from hash set
				HashSet<Long> removeSet = new HashSet<Long>();					
				for (Iterator<Long> it = nonVisibleIds.iterator(); it != null && it.hasNext();) {					
					Long id = it.next();					
					DownloadInfoStore.DownloadInfo info = DownloadInfoStore.getInfoById(id);
					if ((null != info) && DownloadInfoStore.isResourceReady(info)) {
						Logger.debug(TAG, "resourc(" + info.resourceUrl + ") is download completed. " +
								"remove from hash set");
						removeSet.add(id);
					}
				}
				nonVisibleIds.removeAll(removeSet);
				
				// second remove all the download task which is not completed
				if (DeviceInfo.isMobileNetwork(AppContext.getContext())) {
					Logger.debug(TAG, "is in mobile network ");
					DownloadManager manager = (DownloadManager) AppContext
							.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
					if (manager == null) {
						Logger.error(TAG, "DownloadManager obj is null");
						return;
					} else {
						for (Iterator<Long> it = nonVisibleIds.iterator(); it != null && it.hasNext();) {
							Long id = it.next();
							int removedCount = manager.remove(id);
							DownloadInfoStore.DownloadInfo info = DownloadInfoStore.getInfoById(id);
							Logger.debug(TAG, "resourc(" + ((null == info) ? "" : info.resourceUrl) + ") " +
									"is to be deleted. because of mobile network. delete size = " + removedCount);
						}
						nonVisibleIds.clear();
					}
				} else {
					// other conditions
					Logger.debug(TAG, "current network type is " + DeviceInfo.getNetworkType(AppContext.getContext()));
				}
			}
		}
	};

	private ResourceDownloader() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		AppContext.getContext().registerReceiver(connectivityReceiver, filter);
	}

	public static ResourceDownloader getInstance() {
		
		if (instance == null) {
			instance = new ResourceDownloader();
		}
		return instance;
	}

	private void monitorDownload(final long downloadId) {		
		
		// record current download progress
    	int[] lastDownloadedBytes = new int[] { 0 };
    	
    	// the number of checks without new data
        int[] idleCount = new int[] { 0 };
        
    	// handler
    	BMHandlerThread worker = new BMHandlerThread("file_download" + downloadId);
		
		TimedLooperHandler handler = new TimedLooperHandler(worker.getLooper(), new TimedLooperHandler.TimedLooperCallback() {			
			@Override
			public boolean onTick() {

				boolean ret = true;
				
				DownloadInfoStore.DownloadInfo info = DownloadInfoStore.getInfoById(downloadId);
				
				DownloadManager downloadManager = (DownloadManager) AppContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
				if (Util.isNull(downloadManager)) {
					ret = false;
					Logger.error(TAG, "can not get DownloadManager");
					if (!Util.isNull(info)) {
						info.status = DownloadInfoStore.DownloadStatus.STATE_FAILED;
						if (!DownloadInfoStore.saveInfo(info)) {
							Logger.errorf(TAG, "update resource info error. resource url = %s", info.resourceUrl);
						}
					} else {
						Logger.error(TAG, "resource info not found");
					}					
					return ret;
				}
				
				// get current download status
				int[] downloadStatus = queryDownloadStatus(downloadId);
				
				if (Util.isNull(downloadStatus)) {
					
					ret = false;

					Logger.error(TAG, "getCurrentDownloadStatus fail");
					
					// first stop downloading
					downloadManager.remove(downloadId);
					worker.getLooper().quit();
					
					if (!Util.isNull(info)) {
						info.status = DownloadInfoStore.DownloadStatus.STATE_FAILED;
						if (!DownloadInfoStore.saveInfo(info)) {
							Logger.errorf(TAG, "update resource info error. resource url = %s", info.resourceUrl);
						}
					} else {
						Logger.error(TAG, "resource info not found");
					}
					
					return ret;
				}
				
				if (!Util.isNull(info)) {
					Logger.debug(TAG, "resource info. downloadId = " + info.downloadId + ", AutoRun = " + info.autoRun + ", resource url = " + info.resourceUrl 
							+ ", store name = " + info.storeName + ", status = " + info.status);
				} else {
					Logger.error(TAG, "resource info not found");
				}

				Logger.debugf(TAG, "download(id = %d) status = %d, reason = %d, recvLen = %d, totalLen = %d", 
						downloadId, downloadStatus[2], downloadStatus[3], downloadStatus[0], downloadStatus[1]);

				// stop the download when no data was received for too long
				if ((DownloadManager.STATUS_RUNNING == downloadStatus[2]) || (DownloadManager.STATUS_PAUSED == downloadStatus[2]) || (DownloadManager.STATUS_PENDING == downloadStatus[2])) {

					Logger.debugf(TAG, "status = %s", ((DownloadManager.STATUS_RUNNING == downloadStatus[2]) ? "running" : "paused"));

					if (lastDownloadedBytes[0] == downloadStatus[0]) {
						idleCount[0]++;
					} else {
						lastDownloadedBytes[0] = downloadStatus[0];
						idleCount[0] = 0;
					}
					
					if (idleCount[0] > MAX_IDLE_CHECKS) {
						
						ret = false;

						Logger.error(TAG, "no data recv for a long time. so stop it");

						// stop downloading
						downloadManager.remove(downloadId);
						
						if (!Util.isNull(info)) {
							info.status = DownloadInfoStore.DownloadStatus.STATE_FAILED;
							if (!DownloadInfoStore.saveInfo(info)) {
								Logger.errorf(TAG, "update resource info error. resource url = %s", info.resourceUrl);
							}
						} else {
							Logger.error(TAG, "resource info not found");
						}
					} else {
						// keep monitoring
						return ret;
					}
				}
				
				if (DownloadManager.STATUS_FAILED == downloadStatus[2]) {
					
					ret = false;

					Logger.debug(TAG, "status = failed");
					
					// download failed
					downloadManager.remove(downloadId);
					
					if (!Util.isNull(info)) {
						info.status = DownloadInfoStore.DownloadStatus.STATE_FAILED;
						if (!DownloadInfoStore.saveInfo(info)) {
							Logger.errorf(TAG, "update resource info error. resource url = %s", info.resourceUrl);
						}
					} else {
						Logger.error(TAG, "resource info not found");
					}					
				}
				
				if (DownloadManager.STATUS_SUCCESSFUL == downloadStatus[2]) {
					
					ret = false;
					
					Logger.debug(TAG, "status successful");
					
					if (!Util.isNull(info)) {
						info.status = DownloadInfoStore.DownloadStatus.STATE_FINISHED;
						if (!DownloadInfoStore.saveInfo(info)) {
							Logger.errorf(TAG, "update resource info error. resource url = %s", info.resourceUrl);
						}
					} else {	
						Logger.error(TAG, "resource info not found");
					}
				}

				// any other state ends the monitoring as well
				ret = false;
				worker.getLooper().quit();
		        return ret;
			}			
		}, true);
		
		handler.start(WAIT_TIMEOUT_MS);
	}

	private static int[] queryDownloadStatus(long downloadId) {
		
		int[] ret = null;
		
		int status[] = new int[] {0, -1, 1,
				0};

		DownloadManager downloadManager = (DownloadManager) AppContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		
		if (Util.isNull(downloadManager)) {
			Logger.error(TAG,"can not get DownloadManager");
			return ret;
		}

		Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
		if (null != c) {

			if (c.moveToFirst()) {
				status[0] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				status[1] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				status[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				status[3] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
			}

			c.close();

			ret = status;

		} else {
			Logger.error(TAG, "query local download task failed");
		}

		return ret;
	}

	public long startDownload(String url, String extra, boolean showNotification, boolean autoRun) {
		
		if (Util.isNullOrNil(url)) {
			Logger.error(TAG, "download url is null");
			return INVALID_ID;
		}
		
		String[] strArr = url.split("/");
    	String fileName = strArr[strArr.length - 1]; 
    	
    	Logger.debugf(TAG, "download filename = %s", fileName);
    	
    	if (Util.isNullOrNil(fileName)) {
			Logger.error(TAG, "fileName is null");
			return INVALID_ID;
		}

    	DownloadInfoStore.DownloadInfo info = DownloadInfoStore.getDownloadInfo(url);
    	
    	if (!Util.isNull(info)) {
    		Logger.debug(TAG, "resource info1. downloadId = " + info.downloadId + ", AutoRun = " + info.autoRun + ", resource url = " + info.resourceUrl 
					+ ", store name = " + info.storeName + ", status = " + info.status);
    	}
    	
    	if (!Util.isNull(info)) {
    		// check if downloading. if it is false. run on to the code till check the file exist
    		if (DownloadInfoStore.DownloadStatus.STATE_DOWNLOADING == info.status) {
    			Logger.warn(TAG, "resource is downloading. can not do it right now. res url = " + url);
    			return INVALID_ID;
    		} else {
    			// check the file is or not been download again
            	Logger.warn(TAG, "the resource has been marked. now begin to check if the resource is exist. storage name = " + info.storeName);
            	if (!Util.isNullOrNil(info.storeName)) {
            		if (FileUtil.fileExists(info.storeName)) {
            			Logger.warnf(TAG, "resource(%s) is exist. no need to download again", fileName);
            			if (autoRun) {
            				Logger.debug(TAG, "run apk directly");
            				Util.installPack(info.storeName, AppContext.getContext());
            			}
            			return info.downloadId;
            		}
            	}
    		}    		
    	}
    	
		DownloadManager downloadManager = (DownloadManager) AppContext.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		
		if (Util.isNull(downloadManager)) {
			Logger.error(TAG,"can not get DownloadManager");
			return INVALID_ID;
		}
		
        Request request = new Request(Uri.parse(url));
        
        request.setVisibleInDownloadsUi(false);
        request.setTitle("download");
        
        if (showNotification) {
        	request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
        } else {
        	request.setNotificationVisibility(Request.VISIBILITY_HIDDEN);
        }		

        
        // enqueue this request
        long id = downloadManager.enqueue(request);
        
        Logger.infof(TAG, "add download task %s, %d", id, id);
        
        // remeber it
        if (!showNotification) {
        	// hidden downloads are cancelled when on a mobile network
        	nonVisibleIds.add(id);
        }
        
        if (Util.isNull(info)) {
        	info = new DownloadInfoStore.DownloadInfo();
        }
        
        info.downloadId = id;
        info.autoRun = autoRun;
        info.resourceUrl = url;
        info.storeName = "";
        info.extra = extra;
        info.status = DownloadInfoStore.DownloadStatus.STATE_DOWNLOADING;
        
        if (!DownloadInfoStore.saveInfo(info)) {
        	Logger.error(TAG, "resource download info update error");
        }
        
        // keep monitoring the download status
        monitorDownload(id);
        return id;
	}
	
	@Override
	public void finalize() {
		AppContext.getContext().unregisterReceiver(connectivityReceiver);
	}
}
