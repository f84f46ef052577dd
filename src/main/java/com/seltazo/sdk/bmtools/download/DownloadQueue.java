package com.seltazo.sdk.bmtools.download;

import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.download.CallbackTask.OnFinishListener;
import com.seltazo.sdk.bmtools.download.FileDownloadTask.DownloadCallback;
import com.seltazo.sdk.bmtools.log.Logger;

import java.util.ArrayList;

/**
 * Singleton class for download queue management
 */
public enum DownloadQueue implements OnFinishListener {

	INSTANCE ;

	private static final String TAG = DownloadQueue.class.getName();
    
	private int maxConcurrent = 1;

    private int runningCount = 0;

    private ArrayList<PendingDownload> pendingTasks = new ArrayList<PendingDownload>();        
    
    public class PendingDownload {
    	
    	String url;
        String localPath;
        DownloadCallback callback;

        public PendingDownload(String url,
                                String localPath,
                                DownloadCallback callback) {
            this.url = url;
            this.localPath = localPath;
            this.callback = callback;            
        }
    }
    
    private boolean startTask(String url, String localStoragePath, DownloadCallback callback)  {

    	boolean result = false;
    	
    	Logger.debug(TAG, "startDownloadTask. url = " + url + ", localStoragePath = " + localStoragePath);
    	
    	if (new FileDownloadTask(url, localStoragePath, callback, this).execute() != null) {
            runningCount ++;
            result = true;
    	}
            
        return result;
    }
    
    private void startNextTask() {

        if (runningCount >= maxConcurrent) {
            Logger.warn(TAG, "current used threads is more than expired. skip start next download task");
            return;
        }

        if (!pendingTasks.isEmpty()) {
        	PendingDownload task = pendingTasks.remove(0);
            startTask(task.url, task.localPath, task.callback);
        }
    }
    
    public synchronized boolean enqueue(String url, String localStoragePath, DownloadCallback callback) {

    	boolean result = false;
    	
    	if (Util.isNullOrNil(url) || Util.isNullOrNil(localStoragePath)) {
    		Logger.error(TAG, "input parameters error, url = " + url + ", localStoragePath = " + localStoragePath);
    		return result;
    	}
    	
        if (runningCount < maxConcurrent) {
            result = startTask(url, localStoragePath, callback);
        }
        else {
        	PendingDownload task = new PendingDownload(url, localStoragePath, callback);
            result = pendingTasks.add(task);
        }
        
        return result;
    }
    
    /**
     * Called when a download task has finished; starts the next pending task
     */
    @Override
    public synchronized void onFinished() {
        runningCount --;
        startNextTask();
    }
    
    /**
     * Sets the maximum number of concurrent downloads
     */    
    public void setMaxConcurrent(int maxConcurrent) {
    	if (maxConcurrent <= 0) {
    		Logger.warn(TAG, "max concurrent < 0");
    	}

    	this.maxConcurrent = maxConcurrent;
    }    
}
