/*
 * Base for background jobs that build a list of online media items from a parent item and an
 * offset. The thread pool calls run, which passes the job context straight to the subclass's
 * onDataLoad; that method reads its inputs from the protected fields.
 */
package com.midelin.xiha.online;

import com.midelin.xiha.XihaApplication;
import com.midelin.xiha.bean.OnlineMediaItem;
import com.midelin.xiha.util.ThreadPool;

import java.util.ArrayList;

public abstract class DataRequest implements ThreadPool.Job<ArrayList<OnlineMediaItem>> {

    public static final String TAG = "datarequest";
    protected OnlineMediaItem mData;
    protected XihaApplication myApplication;
    protected int mOffset;

    public DataRequest(XihaApplication application, OnlineMediaItem data, int offset) {
        myApplication = application;
        mData = data;
        mOffset = offset;
    }

    public abstract ArrayList<OnlineMediaItem> onDataLoad(ThreadPool.JobContext jobc);

    public ArrayList<OnlineMediaItem> run(ThreadPool.JobContext jobc) {
        return onDataLoad(jobc);
    }
}
