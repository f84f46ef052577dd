package com.seltazo.sdk.bmtools.download;

import android.os.AsyncTask;

/**
 * Base class for AsyncTasks with callbacks
 */
public abstract class CallbackTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {	
		
	public interface OnFinishListener {		
	    void onFinished();
	}		
	
	protected OnFinishListener  callback;
	
	public CallbackTask(OnFinishListener callback) {		
		this.callback = callback;
	}			
		
	@Override
	protected void onPostExecute(Result result) {		
		if (null != callback) {
			callback.onFinished();
		}
	}
}
