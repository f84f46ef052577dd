package com.seltazo.sdk.bmtools.download;

import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.constants.StoragePaths;
import com.seltazo.sdk.bmtools.file.FileUtil;
import com.seltazo.sdk.bmtools.file.HttpUtil;
import com.seltazo.sdk.bmtools.file.PathUtil;
import com.seltazo.sdk.bmtools.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class FileDownloadTask extends CallbackTask<String, Void, Boolean>{
	
	private static final String TAG = FileDownloadTask.class.getName();

	public interface DownloadCallback {
		
	    void onDownloadSucceeded(String url, String localPath);
	    void onDownloadFailed(String url);
	}
	
	private String tmpFilePath = PathUtil.buildTempPath(StoragePaths.sdkRootDir + "tmp/", null, "tmpfile", null, 
			2);
	
	private String url;
	private String localPath;
	private DownloadCallback downloadCallback;

	public FileDownloadTask(String url, String localPath, DownloadCallback downloadCallback, OnFinishListener finishListener) {
		super(finishListener);
		
		this.url = url;
		this.localPath = localPath;		
		this.downloadCallback = downloadCallback;
		
		String[] strArr = this.url.split("/");
    	String fileName = strArr[strArr.length - 1];
		
		this.tmpFilePath = PathUtil.buildTempPath(StoragePaths.sdkRootDir + "tmp/", null, "tmpfile_", fileName, 
				2);
	}
	
	@Override
	protected Boolean doInBackground(String... params) {		

		Boolean ret = true;
		
		OutputStream os = null;
		InputStream is = null;
		HttpURLConnection connection = null; 

		if (Util.isNullOrNil(this.url)) {
			ret = false;
			Logger.error(TAG, "url should not be null");
			return ret;
		}
		
		if (Util.isNullOrNil(this.localPath)) {
			ret = false;
			Logger.error(TAG, "local storage path should not be null");
			return ret;
		}
		
		try {
			connection = HttpUtil.openConnection(this.url);
			is = connection.getInputStream();
			int len = 0;
			byte[] data = new byte[1024];
			os = new FileOutputStream(this.tmpFilePath, true);
			while ((len = is.read(data)) != -1) {
				os.write(data, 0, len);
			}

			os.flush();
			os.close();
			is.close();

			FileUtil.copyFile(this.tmpFilePath, this.localPath);

			Logger.debug(TAG, "download finish. filePath = " + this.localPath + ", serverUrl = " + this.url);

		} catch (Exception e) {
			ret = false;
			Logger.error(TAG , "Exception:" + e.getMessage() + ", tmpFile = " + this.tmpFilePath + ", localPath = " + this.localPath);
			File f = new File(this.localPath);
			if (f != null && f.exists() && f.isFile()) {
				f.delete();
			}
		} finally {
		    if (connection != null) {		    	
		    	connection.disconnect();
		    }
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileUtil.deleteFile(this.tmpFilePath);
		}
		
		return ret;
	}
	    
    // notify the download callback first, then the finish listener
    @Override
    protected void onPostExecute(Boolean result) {
        try {
            if (null != downloadCallback) {
            	if (result) {
	                downloadCallback.onDownloadSucceeded(url, localPath);
	            } else {
	                downloadCallback.onDownloadFailed(url);
	            }
            }               
        } finally {
            super.onPostExecute(result);
        }
    }	
}
