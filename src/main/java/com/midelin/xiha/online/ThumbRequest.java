package com.midelin.xiha.online;

import android.graphics.Bitmap;

import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.util.ThreadPool;

/**
 * Base for thumbnail jobs run on the ThreadPool. run hands the job context straight to
 * onThumbLoad, so subclasses only supply the loading step.
 */
public abstract class ThumbRequest implements ThreadPool.Job<Bitmap> {

    public static final String TAG = "datarequest";

    protected XihaApplication myApplication;

    protected OnlineMediaItem mData;

    public ThumbRequest(XihaApplication myApplication, OnlineMediaItem data) {
        this.myApplication = myApplication;
        this.mData = data;
    }

    @Override
    public Bitmap run(ThreadPool.JobContext jobcontext) {
        return onThumbLoad(jobcontext);
    }

    /**
     * Override this method and do some operations. If return thumbnail is not
     * null, it would be cached.
     *
     * @param jobcontext
     * @return The decoded Bitmap.
     */
    public abstract Bitmap onThumbLoad(ThreadPool.JobContext jobcontext);

}
